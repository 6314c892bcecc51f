/*
 * Builds a SQL statement selecting FILE_URL from aao.AAO, then appends the inherited joins, filter
 * and sort clauses in the order SQL requires.
 */
package it.raldedex.ia2.query.aao;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class AsiagoFilesListQueryBuilder extends AsiagoQueryBuilder {

    public AsiagoFilesListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {

        append("SELECT FILE_URL FROM aao.AAO");
        appendJoins();
        appendWhere();
        appendSort();

        return this;
    }

}
