/*
 * Builds the SQL query listing file URLs for radio observations, with the same per-tab table
 * choice, joins and filter step as the count builder.
 */
package it.raldedex.ia2.query.radio;

import it.raldedex.ia2.query.builder.BaseQueryBuilder;

import java.util.Map;

/**
 * Query builder for the files list of radio observations.
 */
public class RadioFilesListQueryBuilder extends RadioQueryBuilder {

    public RadioFilesListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public BaseQueryBuilder buildQuery() {
        switch (getTab()) {
            case PULSAR:
                append("SELECT URL FROM pulsar.pulsar");
                break;
            case SIMPLE:
                append("SELECT DISTINCT(file_url) FROM \"all\".radio AS a");
                break;
            default:
                append("SELECT DISTINCT(fi.file_url) FROM radio.file_info AS fi");
                appendJoins();
        }
        // The WHERE part is appended after the switch for every tab, so it always follows the FROM
        // clause and, in the default case, the joins.
        appendWhere();

        return this;
    }

}
