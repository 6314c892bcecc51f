/*
 * Builds the paged, sorted list query. The select list always carries file_name and the URL as
 * file_url, and flag parameters add the sky coordinates and every abundance column.
 */
package it.raldedex.ia2.query.mince;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class MinceListQueryBuilder extends MinceQueryBuilder implements ListQueryBuilder {

    public MinceListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public QueryBuilder buildQuery() {
        append("SELECT");
        appendTopAndOffset();
        addToSelect("file_name");
        addToSelect("URL", "file_url");
        addSkyPosition();
        addAbundances();
        // The select items added above are written out here, so any new addToSelect call must come
        // before this line.
        appendSelectList();
        append("FROM mince.mince");
        appendWhere();
        appendSort();
        return this;
    }
    
    private void addAbundances() {
        if (getBool("abundances_sel")) {
            // The loop follows the column-name set, whose order Collectors.toSet does not fix, so
            // the order of abundance columns may vary.
            for (String cn : ChemicalAbundancesEnum.getColumnNames()) {
                addToSelect("mince." + cn, cn);
            }
        }
    }
    
    private void addSkyPosition() {
        if (getBool("ra_sel")) {
            addToSelect("mince.RAdeg", "ra");
        }
    
        if (getBool("dec_sel")) {
            addToSelect("mince.DEdeg", "dec");
        }
    }

}
