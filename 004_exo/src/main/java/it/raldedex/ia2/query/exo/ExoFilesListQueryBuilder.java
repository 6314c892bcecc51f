/*
 * Builds a SQL statement selecting only the URL column from exo.EXO, then appends the inherited
 * where and sort text, in that order.
 */
package it.raldedex.ia2.query.exo;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class ExoFilesListQueryBuilder extends ExoQueryBuilder {

    public ExoFilesListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT URL FROM exo.EXO");
        appendWhere();
        appendSort();
        return this;
    }   
    
}
