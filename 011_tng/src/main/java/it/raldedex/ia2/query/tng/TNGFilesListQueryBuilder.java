package it.raldedex.ia2.query.tng;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class TNGFilesListQueryBuilder extends TNGQueryBuilder {

    public TNGFilesListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        // tng table is aliased in order to avoid ambiguous column names in order by or where clause
        append("SELECT file_url FROM tng.TNG_TAP tng");
        appendJoins();
        appendWhere();
        appendSort();
        return this;
    }
    
}
