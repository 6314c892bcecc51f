/*
 * Builds the result-list SQL over lbt.lbt. After SELECT and the row-limit text, it gathers columns
 * in three passes: fields common to every tab, fields for the active tab, then ra and dec when
 * requested. It then writes the column list, FROM, joins, filter and sort. The passes must all run
 * before appendSelectList and the FROM text, so output columns keep that order.
 */
package it.raldedex.ia2.query.lbt;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class LBTListQueryBuilder extends LBTQueryBuilder implements ListQueryBuilder {

    public LBTListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT");
        appendTopAndOffset();
        addDefaultSelects();
        addSpecialSelects();
        addSkyPosition();
        appendSelectList();
        append("FROM lbt.lbt lbt");
        appendJoins();
        appendWhere();
        appendSort();
        return this;
    }

    private void addDefaultSelects() {
        addToSelect("lbt.file_name", "file_name");
        addToSelect("lbt.file_url", "file_url");
        addToSelect("get_full_program(lbt.parent_group, lbt.program)", "program");
        conditionalAddToSelect("lbt.program", "short_program");
        addToSelect("lbt.policy", "policy");
    }

    private void addSpecialSelects() {
        // Mask columns are added only on the LUCI tab, and only when mask_sel is present and true.
        if (Tab.LUCI == getTab() && has("mask_sel") && getBool("mask_sel")) {
            addToSelect("luci.maskid", "maskid");
            addToSelect("luci.maskname", "maskname");
        }
        if (Tab.MODS == getTab()) {
            conditionalAddToSelect("mods.imagetyp", "imagetyp");
            conditionalAddToSelect("get_roi(mods.ccdroi)", "roi");
            // Joins the two bin values in SQL around ' x ', so binning values 2 and 1 give "2 x
            // 1".
            conditionalAddToSelect("ccdxbin || ' x ' || ccdybin", "ccdxybin");
        }
        if (Tab.LBC == getTab()) {
            conditionalAddToSelect("lbc.imagetyp", "imagetyp");
        }
    }

    private void addSkyPosition() {
        if (getBool("ra_sel")) {
            addToSelect("lbt.ra", "ra");
        }
        if (getBool("dec_sel")) {
            addToSelect("lbt.dec", "dec");
        }
    }

}
