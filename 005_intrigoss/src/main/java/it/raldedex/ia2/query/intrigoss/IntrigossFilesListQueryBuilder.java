/*
 * Builds an SQL query that lists distinct URLs from intrigoss.intrigoss, appending the base SELECT
 * before the inherited WHERE step and returning the builder.
 */
package it.raldedex.ia2.query.intrigoss;

import it.raldedex.ia2.query.builder.DefaultQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class IntrigossFilesListQueryBuilder extends DefaultQueryBuilder {

    public IntrigossFilesListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {

        // URL values repeated across rows collapse into a single result row.
        append("SELECT DISTINCT(URL) FROM intrigoss.intrigoss");

        appendWhere();

        return this;
    }
}
