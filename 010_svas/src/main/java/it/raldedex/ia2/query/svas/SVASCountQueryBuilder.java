/*
 * Builds a count of svas.SVAS rows by file_name, narrowed by the WHERE clause that appendWhere
 * derives from the params; no sort is added because ordering does not change a count.
 */
package it.raldedex.ia2.query.svas;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class SVASCountQueryBuilder extends SVASQueryBuilder {

    public SVASCountQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT COUNT(file_name) FROM svas.SVAS");

        appendWhere();

        return this;
    }

}
