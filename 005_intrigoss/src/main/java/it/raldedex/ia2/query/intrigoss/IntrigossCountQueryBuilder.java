/*
 * Builds an SQL query that counts distinct file names in intrigoss.intrigoss, appending the base
 * SELECT before the inherited WHERE step and returning the builder.
 */
package it.raldedex.ia2.query.intrigoss;

import it.raldedex.ia2.query.builder.DefaultQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class IntrigossCountQueryBuilder extends DefaultQueryBuilder {

    public IntrigossCountQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {

        // DISTINCT makes rows that share a file_name count once, so three rows for one file give a
        // count of 1.
        append("SELECT COUNT(DISTINCT(file_name)) FROM intrigoss.intrigoss");

        appendWhere();

        return this;
    }
}
