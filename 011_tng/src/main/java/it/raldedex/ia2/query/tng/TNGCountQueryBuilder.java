package it.raldedex.ia2.query.tng;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class TNGCountQueryBuilder extends TNGQueryBuilder {

    public TNGCountQueryBuilder(Map<String, Object> params) {
        super(params);
    }
    
    @Override
    public QueryBuilder buildQuery() {
        // tng table is aliased in order to avoid ambiguous column names in where clause
        append("SELECT COUNT(tng.EXP_ID) FROM tng.TNG_TAP tng");
        appendJoins();
        appendWhere();
        return this;
    }

}
