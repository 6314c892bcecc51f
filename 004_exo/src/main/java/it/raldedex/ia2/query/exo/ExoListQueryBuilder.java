/*
 * Builds the listing query over exo.EXO by appending, in order, the SELECT keyword, the top and
 * offset text, three fixed columns, the select list, FROM, where and sort.
 */
package it.raldedex.ia2.query.exo;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class ExoListQueryBuilder extends ExoQueryBuilder implements ListQueryBuilder {

    public ExoListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT");
        // This call sits between SELECT and the columns because top and offset text must come
        // before any column name.
        appendTopAndOffset();
        addDefaultSelects();
        appendSelectList();
        append("FROM exo.EXO");
        appendWhere();
        appendSort();
        return this;
    }
    
    /**
     * Registers file_name, plus URL and URL_PRE under the aliases file_url and preview_url, before
     * appendSelectList runs.
     */
    private void addDefaultSelects() {
        addToSelect("file_name");
        addToSelect("URL", "file_url");
        addToSelect("URL_PRE", "preview_url");
    }
    
}
