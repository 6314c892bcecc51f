/*
 * Builds SQL that counts lbt.lbt rows by non-null file_name, with join and filter text following
 * the FROM clause.
 */
package it.raldedex.ia2.query.lbt;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class LBTCountQueryBuilder extends LBTQueryBuilder {

    public LBTCountQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT COUNT(lbt.file_name) FROM lbt.lbt lbt");
        // Joins go in before the filter text because SQL requires JOIN clauses ahead of WHERE.
        appendJoins();
        appendWhere();
        return this;
    }

}
