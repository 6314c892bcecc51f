/*
 * Builds the SQL list query over aao.AAO. The SELECT part comes first, with paging from
 * appendTopAndOffset, four fixed columns and optional sky-position columns. The FROM, join, filter
 * and sort clauses follow it.
 */
package it.raldedex.ia2.query.aao;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class AsiagoListQueryBuilder extends AsiagoQueryBuilder implements ListQueryBuilder {

    public AsiagoListQueryBuilder(Map<String, Object> params) {
        super(params);
    }
    
    @Override
    public QueryBuilder buildQuery() {
        append("SELECT");
        // Called right after the SELECT keyword and before any column is named.
        appendTopAndOffset();
        addDefaultSelects();
        addSkyPosition();
        appendSelectList();

        append("FROM aao.AAO aao");
        appendJoins();

        appendWhere();
        appendSort();

        return this;
    }

    private void addDefaultSelects() {
        addToSelect("aao.file_name", "file_name");
        addToSelect("aao.FILE_URL", "file_url");
        addToSelect("aao.PROGRAM", "program");
        addToSelect("aao.POLICY", "policy");
    }

    /**
     * The ra and dec columns are each added only when their own _sel flag is true, so either can
     * appear without the other.
     */
    private void addSkyPosition() {
        if (getBool("ra_sel")) {
            addToSelect("aao.RA_C", "ra");
        }

        if (getBool("dec_sel")) {
            addToSelect("aao.DEC_C", "dec");
        }
    }

}
