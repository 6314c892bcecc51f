/*
 * Assembles the listing query for svas.SVAS by appending text in SQL order: SELECT, row limit and
 * offset, the column list, FROM, WHERE, then sort. Columns are queued with addToSelect and only
 * written out by appendSelectList, so every addToSelect call must happen before that step.
 */
package it.raldedex.ia2.query.svas;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class SVASListQueryBuilder extends SVASQueryBuilder implements ListQueryBuilder {

    public SVASListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT");
        appendTopAndOffset();

        addDefaultSelects();

        addSkyPosition();

        appendSelectList();

        append("FROM svas.SVAS");

        appendWhere();
        appendSort();

        return this;
    }

    private void addDefaultSelects() {
        addToSelect("file_name");
        addToSelect("URL", "file_url");
        addToSelect("PROJECT", "program");
        addToSelect("POLICY", "policy");
    }

    private void addSkyPosition() {
        // The sky coordinates are optional columns, each added only when its ra_sel or dec_sel
        // flag is true.
        if (getBool("ra_sel")) {
            addToSelect("RA_C", "ra");
        }
        if (getBool("dec_sel")) {
            addToSelect("DEC_C", "dec");
        }
    }

}
