/*
 * Builds a SQL statement that counts aao.AAO rows by file_name and adds the inherited join and
 * filter clauses, with no sorting since order cannot change a count.
 */
package it.raldedex.ia2.query.aao;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class AsiagoCountQueryBuilder extends AsiagoQueryBuilder {

    public AsiagoCountQueryBuilder(Map<String, Object> params) {
        super(params);
    }
    
    @Override
    public QueryBuilder buildQuery() {
        
        append("SELECT COUNT(aao.file_name) FROM aao.AAO aao");
        appendJoins();
        
        appendWhere();
        
        return this;
    }

}
