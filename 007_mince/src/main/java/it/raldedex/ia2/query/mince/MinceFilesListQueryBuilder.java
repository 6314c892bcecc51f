/*
 * Builds a query returning each distinct URL in mince.mince that passes the shared position,
 * abundance and inherited filters, unpaged and unsorted.
 */
package it.raldedex.ia2.query.mince;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class MinceFilesListQueryBuilder extends MinceQueryBuilder {

    public MinceFilesListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT DISTINCT(URL) FROM mince.mince");
        appendWhere();
        return this;
    }

}
