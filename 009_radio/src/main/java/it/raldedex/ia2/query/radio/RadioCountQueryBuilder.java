/*
 * Builds a SQL query that counts the radio files matching the request parameters, picking the
 * source table by the selected tab and then adding the inherited filter clause.
 */
package it.raldedex.ia2.query.radio;

import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class RadioCountQueryBuilder extends RadioQueryBuilder {

    public RadioCountQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        switch (getTab()) {
            case PULSAR:
                append("SELECT COUNT(*) FROM pulsar.pulsar");
                break;
            case SIMPLE:
                // DISTINCT on file_name makes a file that appears in several rows count once.
                append("SELECT COUNT(DISTINCT(file_name)) FROM \"all\".radio AS a");
                break;
            default:
                append("SELECT COUNT(DISTINCT(fi.file_name)) FROM radio.file_info AS fi");
                appendJoins();
        }
        appendWhere();

        return this;
    }

}
