/*
 * Builds the SVAS search conditions on top of DefaultQueryBuilder: appendWhere adds a cone search,
 * observation-date bounds, LIKE filters on FILTER, INSTRUMENT and IMAGETYP, and a project
 * restriction, then lets the parent append its own conditions.
 */
package it.raldedex.ia2.query.svas;

import it.raldedex.ia2.query.builder.DefaultQueryBuilder;
import it.raldedex.ia2.query.util.RADecConverter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public abstract class SVASQueryBuilder extends DefaultQueryBuilder {

    private static final List<String> SVAS_KEYWORDS_TO_IGNORE = createKeywordsToIgnoreList(
            "ra_sel", "dec_sel", "DATE_OBS_min", "DATE_OBS_max"
    );

    public SVASQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected List<String> getKeywordsToIgnore() {
        return SVAS_KEYWORDS_TO_IGNORE;
    }

    @Override
    protected void appendWhere() {
        appendPositionalSearch();

        // formatDate turns each bound into yyyy-MM-dd text; SimpleDateFormat.format accepts a Date
        // or Number and throws IllegalArgumentException for anything else.
        addCondition("DATE_OBS", ">=", "DATE_OBS_min", this::formatDate);
        addCondition("DATE_OBS", "<=", "DATE_OBS_max", this::formatDate);

        addLikeCondition("FILTER", false, true);
        addLikeCondition("INSTRUMENT", false, true);
        addLikeCondition("IMAGETYP", false, true);

        appendGroupsCondition();

        super.appendWhere();
    }

    private String formatDate(Object date) {
        // A new formatter is made per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private void appendPositionalSearch() {
        if (has("ra") && has("dec") && has("radius")) {
            double ra = RADecConverter.getRADegrees(get("ra", String.class));
            double dec = RADecConverter.getDecDegrees(get("dec", String.class));
            // radius is given in arcminutes
            double radius = getDouble("radius") / 60;

            addToWhere("s_point IS NOT NULL AND 1=CONTAINS(s_point, CIRCLE('ICRS'," + ra + "," + dec + "," + radius + "))");
        }
    }

    private void appendGroupsCondition() {
        // Groups limit results only when no program was chosen; an empty group list adds no
        // condition.
        if (has("user_groups") && !has("program")) {
            List<String> groups = get("user_groups", List.class);

            if (!groups.isEmpty()) {
                addToWhere("PROJECT IN(" + getSafeParamList(groups) + ")");
            }
        }
    }

}
