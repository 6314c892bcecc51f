/*
 * Shared base for the mince queries, adding a positional box filter and an abundance-range filter
 * to the inherited WHERE conditions. Subclasses write their own SELECT and FROM, then call
 * appendWhere; the keys this class reads itself are reported through getKeywordsToIgnore.
 */
package it.raldedex.ia2.query.mince;

import it.raldedex.ia2.query.builder.DefaultQueryBuilder;
import it.raldedex.ia2.query.util.RADecConverter;

import java.util.List;
import java.util.Map;

public abstract class MinceQueryBuilder extends DefaultQueryBuilder {
    
    /**
     * Selection flags and abundance keys read by the builders in this package, handed to the
     * inherited code through getKeywordsToIgnore.
     */
    private static final List<String> MINCE_KEYWORDS_TO_IGNORE = createKeywordsToIgnoreList(
            "ra_sel",
            "dec_sel",
            "abundances_sel",
            "abundances_min",
            "abundances_max",
            "abundances"
    );
    
    public MinceQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected List<String> getKeywordsToIgnore() {
        return MINCE_KEYWORDS_TO_IGNORE;
    }
    
    @Override
    protected void appendWhere() {
        appendPositionalSearch();
        appendAbundancesSearch();
        super.appendWhere();
    }
    
    private void appendAbundancesSearch() {
        // All three keys are required. If any is missing, or the column is not among
        // ChemicalAbundancesEnum's names, no abundance condition is added and no error is raised.
        if (has("abundances") && has("abundances_min") && has("abundances_max")) {
            String fullColumnName = get("abundances", String.class);
            if (ChemicalAbundancesEnum.isColumnNameValid(fullColumnName)) {
                addCondition(fullColumnName, ">=",  "abundances_min");
                addCondition(fullColumnName, "<=", "abundances_max");
            }
        }
    }
    
    private void appendPositionalSearch() {
        if (has("ra") && has("dec") && has("radius")) {
            double ra = RADecConverter.getRADegrees(get("ra", String.class));
            double dec = RADecConverter.getDecDegrees(get("dec", String.class));
            // radius is given in arcminutes, converted to degrees
            double radius = getDouble("radius") / 60;
            // Matches a square in degrees, not a circle: ra 10, dec 20 and radius 30 arcmin give
            // RAdeg between 9.5 and 10.5 and DEdeg between 19.5 and 20.5.
            addToWhere(String.format("(\"%s\".\"%s\" BETWEEN %s AND %s) AND (\"%s\".\"%s\" BETWEEN %s AND %s)",
                    "mince",
                    "RAdeg",
                    ra - radius,
                    ra + radius,
                    "mince",
                    "DEdeg",
                    dec - radius,
                    dec + radius));
        }
    }
}
