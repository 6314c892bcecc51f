/*
 * Builds the filtering and joining parts of queries on the aao observation table from a map of
 * request parameters, on top of DefaultQueryBuilder. appendWhere adds LIKE filters on file name
 * and instrument, then a date window, a cone search, secondary-tab filters and a program
 * restriction, and finally defers to the superclass. The single_night flag changes both how date
 * strings are parsed and which date parameters are read. The secondary_tab parameter picks the
 * table joined by appendJoins and the prefix for columns outside the main grid.
 */
package it.raldedex.ia2.query.aao;

import it.raldedex.ia2.query.builder.DefaultQueryBuilder;
import it.raldedex.ia2.query.util.RADecConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AsiagoQueryBuilder extends DefaultQueryBuilder {

    /**
     * getKeywordsToIgnore returns these keys because this class consumes them itself, in the date
     * and position logic.
     */
    private static final List<String> AAO_KEYWORDS_TO_IGNORE = createKeywordsToIgnoreList("single_night", "ra_sel", "dec_sel", "program_sel", "DATE_OBS", "DATE_OBS_min", "DATE_OBS_max");

    /**
     * Column keys stored on the aao table; getFullColumnName prefixes these with "aao." and
     * qualifies every other key with the secondary tab.
     */
    private final Set<String> mainGridColumns = new HashSet<>(Arrays.asList("PROGRAM", "DATE_OBS", "EXP_TIME", "FLT", "DETECTOR", "INSTRUMENT", "OBJECT", "OBS_MODE", "OBSERVER"));

    public AsiagoQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    /**
     * A Date passes through unchanged; a string is parsed by getDate. The result is rendered to
     * the millisecond with a literal 'T' separator.
     */
    private String formatDate(Object dateObj) {
        Date date;
        if (dateObj instanceof Date) {
            date = (Date) dateObj;
        } else {
            date = getDate(dateObj);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return sdf.format(date);
    }

    private Date addDay(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * The hour is set to 12 but minutes and seconds are kept; a single-night string parses to
     * midnight, so the result is exactly noon in the default time zone.
     */
    private Date setNoon(Object date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(getDate(date));
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTime();
    }

    private Date getDate(Object date) {
        if (date instanceof Date) {
            return (Date) date;
        }

        try {
            // In single-night mode only a day is supplied, while min and max bounds carry hour and
            // minute. Any unparseable string fails the whole build as a RuntimeException.
            String dateFormat = singleNight() ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            return sdf.parse((String) date);
        } catch (ParseException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void appendWhere() {

        addLikeCondition("aao.file_name", "file_name", true, true);
        addLikeCondition("aao.INSTRUMENT", "INSTRUMENT", false, true);

        addDateCondition();

        appendPositionalSearch();

        appendTabCondition();

        appendGroupsCondition();

        super.appendWhere();
    }

    private void addDateCondition() {
        if (singleNight()) {
            // The window runs from noon of the given day to noon of the next, both bounds
            // inclusive, so one night spans the midnight boundary.
            addCondition("aao.DATE_OBS", ">=", "DATE_OBS", date -> formatDate(setNoon(date)));
            addCondition("aao.DATE_OBS", "<=", "DATE_OBS", date -> formatDate(addDay(setNoon(date))));
        } else {
            addCondition("aao.DATE_OBS", ">=", "DATE_OBS_min", this::formatDate);
            addCondition("aao.DATE_OBS", "<=", "DATE_OBS_max", this::formatDate);
        }
    }

    private boolean singleNight() {
        // A missing flag counts as false.
        return has("single_night") && getBool("single_night");
    }

    private void appendPositionalSearch() {

        if (has("ra") && has("dec") && has("radius")) {

            double ra = RADecConverter.getRADegrees(get("ra", String.class));
            double dec = RADecConverter.getDecDegrees(get("dec", String.class));
            // The radius is divided by 60 because the ADQL CIRCLE takes degrees: 30 becomes 0.5.
            double radius = getDouble("radius") / 60.0;

            // CONTAINS yields 1 when the point lies inside the circle; rows with no position are
            // excluded first.
            addToWhere("s_point IS NOT NULL AND 1=CONTAINS(s_point, CIRCLE('ICRS'," + ra + "," + dec + "," + radius + "))");
        }
    }

    private void appendTabCondition() {
        // Only the afo tab has extra filters, and they use the same afo alias that appendJoins
        // defines.
        if (has("secondary_tab") && "afo".equals(get("secondary_tab", String.class))) {
            addLikeCondition("AFO.HA", "HA", false, true);
            addLikeCondition("AFO.SLIT", "SLIT", false, false);
            addLikeCondition("AFO.LAMP", "LAMP", false, false);
        }
    }

    private void appendGroupsCondition() {
        if (has("user_groups")) {
            List<String> groups = get("user_groups", List.class);
            // An empty group list adds no restriction at all, rather than matching no programs.
            if (!groups.isEmpty()) {
                addToWhere("aao.PROGRAM IN(" + getSafeParamList(groups) + ")");
            }
        }
    }

    @Override
    protected String getFullColumnName(String columnKey) {
        if ("program".equals(columnKey)) {
            return "aao.PROGRAM";
        }

        if (mainGridColumns.contains(columnKey)) {
            return "aao." + columnKey;
        }

        // The tab value itself becomes the table alias, matching the aliases afo, ech and sbi in
        // appendJoins.
        String tab = get("secondary_tab", String.class);
        if (tab == null) {
            throw new IllegalStateException("Unable to find a table for the column " + columnKey);
        }
        return tab + "." + columnKey;
    }

    @Override
    protected List<String> getKeywordsToIgnore() {
        return AAO_KEYWORDS_TO_IGNORE;
    }

    public void appendJoins() {
        if (has("secondary_tab")) {
            // Any other tab value adds no join.
            switch (get("secondary_tab", String.class)) {
                case "afo":
                    append("JOIN aao.AFO afo ON aao.file_name = afo.file_name");
                    break;
                case "ech":
                    append("JOIN aao.ECH ech ON aao.file_name = ech.file_name");
                    break;
                case "sbi":
                    append("JOIN aao.SBI sbi ON aao.file_name = sbi.file_name");
                    break;
            }
        }
    }

}
