/*
 * Builds a SQL statement that counts file_name values in exo.EXO, then appends the inherited where
 * text taken from the constructor's params map.
 */
package it.raldedex.ia2.query.exo;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class ExoCountQueryBuilder extends ExoQueryBuilder {

    public ExoCountQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT COUNT(file_name) FROM exo.EXO");
        appendWhere();
        return this;
    }
    
}
