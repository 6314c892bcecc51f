/*
 * Builds SQL over the TNG_TAP table, aliased as tng, for subclasses that append their own SELECT
 * and then call appendJoins, appendWhere and sometimes appendSort, in that order, so the JOIN
 * comes before WHERE. appendJoins joins at most one secondary table, picked by the secondary_tab
 * parameter and aliased with its own name. getFullColumnName depends on that alias: it qualifies
 * main-grid columns with tng and any other column with the secondary_tab value. appendWhere adds
 * alias-qualified filters for IDs, dates, position, user groups and solar exposures before calling
 * the superclass version.
 */
package it.raldedex.ia2.query.tng;

import it.raldedex.ia2.query.builder.DefaultQueryBuilder;
import it.raldedex.ia2.query.util.RADecConverter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TNGQueryBuilder extends DefaultQueryBuilder {

    /**
     * Returned from getKeywordsToIgnore. The date ranges and include_solar listed here are turned
     * into conditions by this class.
     */
    private static final List<String> TNG_KEYWORDS_TO_IGNORE = createKeywordsToIgnoreList(
        "ra_sel", "dec_sel", 
        "DATE_OBS", "DATE_OBS_min", "DATE_OBS_max",
        "NIGHT_DATE", "NIGHT_DATE_min", "NIGHT_DATE_max", 
        "include_solar"
    );

    private final Set<String> mainGridColumns = new HashSet<>(Arrays.asList(
            "EXP_ID", "DATE_OBS", "OBS_MODE", "INSTRUMENT", "PROGRAM", "OBJECT", "EXPTIME", "NIGHT_DATE", "AIRMASS"
    ));

    public TNGQueryBuilder(Map<String, Object> params) {
        super(params);
    }
    
    private String formatDate(Object date) {
        // DateFormat.format accepts a Date or a Number and throws IllegalArgumentException for
        // anything else. A new formatter on each call avoids sharing a SimpleDateFormat, which is
        // not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return sdf.format(date);
    }
    
    /**
     * Keeps only the day, so the time of day in the parameter is dropped.
     */
    private String formatNightDate(Object date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
    
    // Conditions on the main table are qualified with the tng alias, since a secondary table may be joined.
    @Override
    protected void appendWhere() {
        addLikeCondition("tng.EXP_ID", "EXP_ID", true, true);
        addLikeCondition("tng.INSTRUMENT", "INSTRUMENT", false, false);
        addLikeCondition("tng.OBS_MODE", "OBS_MODE", false, false);
        addLikeCondition("tng.PROGRAM", "PROGRAM", false, true);
        addDateCondition();
        addNightDateCondition();
        appendPositionalSearch();
        appendGroupsCondition();
        appendSolarCondition();
        super.appendWhere();
    }
    
    private void addDateCondition() {
        addCondition("tng.DATE_OBS", ">=", "DATE_OBS_min", this::formatDate);
        addCondition("tng.DATE_OBS", "<=", "DATE_OBS_max", this::formatDate);
    }
    
    private void addNightDateCondition() {
        addCondition("tng.NIGHT_DATE", ">=", "NIGHT_DATE_min", this::formatNightDate);
        addCondition("tng.NIGHT_DATE", "<=", "NIGHT_DATE_max", this::formatNightDate);
    }
    
    private void appendPositionalSearch() {
        // All three parameters are needed; if any one is missing, no positional filter is added.
        if (has("ra") && has("dec") && has("radius")) {
            double ra = RADecConverter.getRARadians(get("ra", String.class));
            double dec = RADecConverter.getDecRadians(get("dec", String.class));
            double radius = RADecConverter.getRadiusRadians(getDouble("radius"));

            // Matches a square in radians, not a circle. For example, ra 1.0 and radius 0.01 give
            // RA_RAD BETWEEN 0.99 AND 1.01.
            addToWhere(String.format("(\"%s\".\"%s\" BETWEEN %s AND %s) AND (\"%s\".\"%s\" BETWEEN %s AND %s)",
                    "tng", "RA_RAD", ra - radius, ra + radius,
                    "tng", "DEC_RAD", dec - radius, dec + radius
            ));
        }
    }

    private void appendGroupsCondition() {
        if (has("user_groups")) {
            List<String> groups = get("user_groups", List.class);
            // An empty list adds nothing, which avoids writing an IN() with nothing inside it.
            if (!groups.isEmpty()) {
                addToWhere("tng.PROGRAM IN(" + getSafeParamList(groups) + ")");
            }
        }
    }

    private void appendSolarCondition() {
        // SOLAR exposures are left out only when the joined table is harpn and include_solar is
        // not true.
        if (has("secondary_tab") && "harpn".equals(get("secondary_tab", String.class))) {
            if (!getBool("include_solar")) {
                addToWhere("tng.PROGRAM <> 'SOLAR'");
            }
        }
    }

    @Override
    protected String getFullColumnName(String columnKey) {
        if (mainGridColumns.contains(columnKey)) {
            return "tng." + columnKey;
        }
        // Any column outside the main grid is taken to live in the joined table. Its prefix is the
        // secondary_tab value, for example harpn.COL, which matches the alias given in
        // appendJoins.
        String tab = get("secondary_tab", String.class);
        if (tab == null) {
            throw new IllegalStateException("Unable to find a table for the column " + columnKey);
        }
        return tab + "." + columnKey;
    }

    @Override
    protected List<String> getKeywordsToIgnore() {
        return TNG_KEYWORDS_TO_IGNORE;
    }

    public void appendJoins() {
        if (has("secondary_tab")) {
            // Each table is aliased with the same name as the secondary_tab value. A value that is
            // not listed here appends no join.
            switch (get("secondary_tab", String.class)) {
                case "gianob":
                    append("JOIN tng.gianob gianob ON tng.EXP_ID = gianob.EXP_ID");
                    break;
                case "giano":
                    append("JOIN tng.giano giano ON tng.EXP_ID = giano.EXP_ID");
                    break;
                case "harpn":
                    append("JOIN tng.harpn harpn ON tng.EXP_ID = harpn.EXP_ID");
                    break;
                case "sarg":
                    append("JOIN tng.sarg sarg ON tng.EXP_ID = sarg.EXP_ID");
                    break;
                case "oig":
                    append("JOIN tng.oig oig ON tng.EXP_ID = oig.EXP_ID");
                    break;
                case "nics":
                    append("JOIN tng.nics nics ON tng.EXP_ID = nics.EXP_ID");
                    break;
                case "lrs":
                    append("JOIN tng.lrs lrs ON tng.EXP_ID = lrs.EXP_ID");
                    break;
            }
        }
    }

}
