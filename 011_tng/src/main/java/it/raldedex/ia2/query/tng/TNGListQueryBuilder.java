/*
 * Builds a list query over the TNG_TAP table from a request parameter map, emitting the SELECT
 * clauses in SQL order: row limit and offset, columns, FROM, joins, WHERE and sort.
 */
package it.raldedex.ia2.query.tng;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class TNGListQueryBuilder extends TNGQueryBuilder implements ListQueryBuilder {

    public TNGListQueryBuilder(Map<String, Object> params) {
        super(params);
    }
    
    @Override
    public QueryBuilder buildQuery() {
        append("SELECT");
        appendTopAndOffset();
        addDefaultSelects();
        addSkyPosition();
        appendSelectList();
        // tng table is aliased in order to avoid ambiguous column names in order by or where clause
        append("FROM tng.TNG_TAP tng");
        appendJoins();
        appendWhere();
        appendSort();
        return this;
    }

    private void addDefaultSelects() {
        addToSelect("tng.EXP_ID", "file_name");
        addToSelect("tng.file_url", "file_url");
        addToSelect("tng.PROGRAM", "program");
        addToSelect("tng.policy", "policy");
    }

    private void addSkyPosition() {
        // RA and DEC are selected only when the ra_sel or dec_sel flag is set, so a request with
        // neither flag gets no sky-position columns.
        if (getBool("ra_sel")) {
            addToSelect("tng.RA", "ra");
        }
        if (getBool("dec_sel")) {
            addToSelect("tng.DEC", "dec");
        }
    }

}
