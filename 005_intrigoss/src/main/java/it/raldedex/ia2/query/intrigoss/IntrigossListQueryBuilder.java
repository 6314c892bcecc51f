/*
 * Builds a list query over the intrigoss.intrigoss table by appending clauses in SQL order through
 * inherited helpers: SELECT with top and offset, fixed file columns, filter-driven columns, FROM,
 * WHERE, then sort.
 */
package it.raldedex.ia2.query.intrigoss;

import it.raldedex.ia2.query.builder.DefaultQueryBuilder;
import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class IntrigossListQueryBuilder extends DefaultQueryBuilder implements ListQueryBuilder {

    public IntrigossListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {

        append("SELECT");
        appendTopAndOffset();

        // add misc fields
        addToSelect("file_name");
        addToSelect("URL", "file_url");

        // add required params (from filter) if not already present
        appendSelectList();

        append("FROM intrigoss.intrigoss");

        appendWhere();

        appendSort();

        // Returns this same builder, so the caller reads the assembled query from it.
        return this;
    }

}
