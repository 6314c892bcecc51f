/*
 * Builds a query returning only the URL column of svas.SVAS, filtered by appendWhere and then
 * ordered by appendSort, an order the SQL text requires since ORDER BY must follow WHERE.
 */
package it.raldedex.ia2.query.svas;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class SVASFilesListQueryBuilder extends SVASQueryBuilder {

    public SVASFilesListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT URL FROM svas.SVAS");

        appendWhere();
        appendSort();

        return this;
    }

}
