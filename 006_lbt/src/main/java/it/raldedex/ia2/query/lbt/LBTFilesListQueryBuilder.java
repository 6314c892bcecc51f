/*
 * Builds SQL listing the file_url of lbt.lbt rows, appending joins, filters and sort order after
 * FROM in the order SQL requires.
 */
package it.raldedex.ia2.query.lbt;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class LBTFilesListQueryBuilder extends LBTQueryBuilder {

    public LBTFilesListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT file_url FROM lbt.lbt lbt");
        appendJoins();
        appendWhere();
        appendSort();
        return this;
    }
}
