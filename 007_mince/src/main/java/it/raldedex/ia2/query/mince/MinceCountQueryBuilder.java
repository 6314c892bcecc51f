/*
 * Builds a query that counts distinct file_name values in mince.mince under the filters from
 * MinceQueryBuilder, with no paging or sort.
 */
package it.raldedex.ia2.query.mince;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class MinceCountQueryBuilder extends MinceQueryBuilder {

    public MinceCountQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT COUNT(DISTINCT(file_name)) FROM mince.mince");
        appendWhere();
        return this;
    }

}
