/*
 * Builds the WHERE clause and the join of an LBT archive query from a map of request parameters.
 * appendWhere turns each parameter it finds into a condition, choosing the table alias from the
 * secondary tab that getTab reads. It also handles several cases by hand: partner, object,
 * instrument masks, gratings, ROI, binning, dates, cone search and user groups. Only after that
 * does it call the base class. appendJoins and getFullColumnName depend on the same tab, so the
 * join, the column names and the conditions all follow that one parameter.
 */
package it.raldedex.ia2.query.lbt;

import it.raldedex.ia2.query.builder.DefaultQueryBuilder;
import it.raldedex.ia2.query.util.RADecConverter;
import it.raldedex.ia2.tapclient.TAPServiceException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LBTQueryBuilder extends DefaultQueryBuilder {

    /**
     * Parameter keys given to the base class through getKeywordsToIgnore. Several of them
     * (single_night, date_obs, mask, masktype, roi, ccdxybin) are read directly by the methods
     * below.
     */
    private static final List<String> LBT_KEYWORDS_TO_IGNORE = createKeywordsToIgnoreList(
            "single_night", "ra_sel", "dec_sel", "short_program_sel",
            "date_obs", "date_obs_min", "date_obs_max",
            "mask", "mask_sel", "masktype",
            "roi_sel", "roi",
            "ccdxybin_sel", "ccdxybin");

    /**
     * Pairs each listed LUCI long-slit mask name with another name, both written with the escaped
     * "\_" form. The static block fills it once and handleLuciMask only reads it.
     */
    private static final Map<String, String> LUCI_OLD_MASKS = new HashMap<>();

    /**
     * Columns held on the main lbt table. getFullColumnName qualifies these with lbt instead of
     * the secondary tab.
     */
    private final Set<String> mainGridColumns = new HashSet<>(Arrays.asList("file_name", "policy", "short_program",
            "date_obs", "exptime", "flt_id", "instrument", "object", "imagetyp", "piname", "partner"));

    static {
        LUCI_OLD_MASKS.put("LS\\_0.25arcsec", "LS0.25\\_150um");
        LUCI_OLD_MASKS.put("LS\\_0.50arcsec", "LS0.50\\_300um");
        LUCI_OLD_MASKS.put("LS\\_0.75arcsec", "LS0.75\\_450um");
        LUCI_OLD_MASKS.put("LS\\_1.00arcsec", "LS1.00\\_600um");
        LUCI_OLD_MASKS.put("LS\\_1.50arcsec", "LS1.50\\_900um");
        LUCI_OLD_MASKS.put("LS\\_2.00arcsec", "LS2.00\\_1200um");
    }

    public LBTQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void appendWhere() {
        addLikeCondition("lbt.file_name", "file_name", true, true);
        addLikeCondition("lbt.instrument", "instrument", false, true);
        addLikeCondition("lbt.piname", "piname", true, true);
        // A CALIBRATION partner is skipped here because the block below replaces the plain partner
        // match with a wider one.
        if (!"CALIBRATION".equals(get("partner", String.class))) {
            addLikeCondition("lbt.partner", "partner", true, true);
        }

        // The object text is matched as a substring against both object and objname, so a row
        // matches if either column holds it.
        String object = get("object", String.class);
        if (object != null && !object.isBlank()) {
            addUsedKey("object");
            String param = sanitizeForLike(object);
            addToWhere("(lbt.object LIKE '%" + param + "%' OR lbt.objname LIKE '%" + param + "%')");
        }

        String partner = get("partner", String.class);
        // For CALIBRATION a row matches if partner contains CALIBRATION or contains the fixed
        // partner list string.
        if (partner != null && !partner.isBlank() && partner.equals("CALIBRATION")) {
            addUsedKey("partner");
            String param = sanitizeForLike(partner);
            addToWhere("(lbt.partner LIKE '%" + param + "%' OR lbt.partner LIKE '%LBTB,INAF,OSURC,AZ,LBTO%')");
        }

        // imagetyp is read from the MODS or LBC table when that tab is selected, otherwise from
        // the main table.
        if (Tab.MODS == getTab()) {
            addLikeCondition("mods.imagetyp", "imagetyp", false, true);
        } else if (Tab.LBC == getTab()) {
            addLikeCondition("lbc.imagetyp", "imagetyp", false, true);
        } else {
            addLikeCondition("lbt.imagetyp", "imagetyp", false, true);
        }

        addLikeCondition("lbt.program", "short_program", false, true);
        // With the LBC tab, flt_id comes from the lbc table, which matches the special case in
        // getFullColumnName.
        if (Tab.LBC == getTab()) {
            addLikeCondition("lbc.flt_id", "flt_id", false, true);
        } else {
            addLikeCondition("lbt.flt_id", "flt_id", true, true);
        }

        if (Tab.LBC == getTab()) {
            addLikeCondition("lbc.objname", "objname", false, false);
            addLikeCondition("lbc.propid", "propid", false, false);
            addLikeCondition("lbc.obid", "obid", false, false);
            addLikeCondition("lbc.obname", "obname", false, false);
        }

        if (Tab.LUCI == getTab()) {
            addLikeCondition("luci.camera", "camera", false, false);
            addLikeCondition("luci.maskslot", "maskslot", false, false);
            addLikeCondition("luci.gratwlen", "gratwlen", false, false);
            addLikeCondition("luci.gratvolt", "gratvolt", false, false);
            addLikeCondition("luci.gratorde", "gratorde", false, false);
            addLikeCondition("luci.optic", "optic", false, false);
            addLikeCondition("luci.mospos", "mospos", false, false);
            handleLuciGratname();
            handleLuciMask();
        }

        if (Tab.MODS == getTab()) {
            addLikeCondition("\"mods\".objname", "objname", false, false);
            handleModsMask();
            handleModsGratName();
            handleModsRoi();
            handleModsCcdXYBin();
        }

        if (Tab.IRT == getTab()) {
            addLikeCondition("irtc.mode", "mode", false, false);
            addLikeCondition("irtc.instruml", "instruml", false, false);
            addLikeCondition("irtc.instrumr", "instrumr", false, false);
        }

        if (Tab.PIS == getTab()) {
            addLikeCondition("pis.flt_id", "flt_id", false, false);
            addLikeCondition("pis.obs_mode", "obs_mode", false, false);
        }

        // Date, cone search and group conditions come last, and the base class adds its own
        // conditions after all the LBT ones.
        addDateCondition();

        appendPositionalSearch();
        appendGroupsCondition();
        super.appendWhere();
    }

    /**
     * Three labels each match either of two exact gratname values. Any other value falls back to
     * the generic LIKE match on gratname.
     */
    private void handleLuciGratname() {
        if (has("gratname")) {
            String gratname = get("gratname", String.class);
            switch (gratname) {
                case "G210 HiRes":
                    addUsedKey("gratname");
                    addToWhere("(luci.gratname = 'G210 HiRes' OR luci.gratname = '210 zJHK')");
                    break;
                case "G200 LoRes":
                    addUsedKey("gratname");
                    addToWhere("(luci.gratname = 'G200 LoRes' OR luci.gratname = '200 H+K')");
                    break;
                case "G150 Ks":
                    addUsedKey("gratname");
                    addToWhere("(luci.gratname = 'G150 Ks' OR luci.gratname = '150 Ks')");
                    break;
                default:
                    addLikeCondition("luci.gratname", "gratname", true, true);
            }
        }
    }

    /**
     * Builds one OR group over maskid and maskname. When the sanitized value is a key of
     * LUCI_OLD_MASKS, the paired name is searched in both columns too, giving four alternatives
     * instead of two.
     */
    private void handleLuciMask() {
        if (has("mask")) {
            String param = sanitizeForLike(get("mask", String.class));
            List<String> orConditions = new ArrayList<>();
            addLuciMaskOrConditions(orConditions, param);
            String oldName = LUCI_OLD_MASKS.get(param);
            if (oldName != null) {
                addLuciMaskOrConditions(orConditions, oldName);
            }
            addToWhere("(" + String.join(" OR ", orConditions) + ")");
        }
    }

    private void addLuciMaskOrConditions(List<String> orConditions, String param) {
        orConditions.add("luci.maskid LIKE '%" + param + "%'");
        orConditions.add("luci.maskname LIKE '%" + param + "%'");
    }

    /**
     * "grating" and "prism" are group labels, each matched exactly against two MODS gratname
     * values. Other values go to the generic LIKE match.
     */
    private void handleModsGratName() {
        if (has("gratname")) {
            String gratname = get("gratname", String.class);
            switch (gratname) {
                case "grating":
                    addUsedKey("gratname");
                    addToWhere("(mods.gratname = 'G400L' OR mods.gratname = 'G670L')");
                    break;
                case "prism":
                    addUsedKey("gratname");
                    addToWhere("(mods.gratname = 'P450L' OR mods.gratname = 'P700L')");
                    break;
                default:
                    addLikeCondition("mods.gratname", "gratname", false, false);
            }
        }
    }

    /**
     * Each accepted ROI label becomes an exact match on the ccdroi string. The key is recorded as
     * used before the switch, and an unknown label throws TAPServiceException, which stops the
     * query from being built.
     */
    private void handleModsRoi() {
        if (has("roi")) {
            String roi = get("roi", String.class);
            addUsedKey("roi");
            switch (roi) {
                case "8K x 3K" ->
                    addToWhere("mods.ccdroi = '[1:8288,1:3088]'");
                case "4K x 3K" ->
                    addToWhere("mods.ccdroi = '[2097:6192,1:3088]'");
                case "3K x 3K" ->
                    addToWhere("mods.ccdroi = '[2601:5688,1:3088]'");
                case "1K x 1K" ->
                    addToWhere("mods.ccdroi = '[3633:4656,1033:2056]'");
                default ->
                    throw new TAPServiceException("Unsupported ROI value: " + roi);
            }
        }
    }

    /**
     * A label "X x Y" becomes equality tests on ccdxbin and ccdybin; for example "1 x 2" gives
     * ccdxbin = 1 and ccdybin = 2. Any other label throws TAPServiceException.
     */
    private void handleModsCcdXYBin() {
        if (has("ccdxybin")) {
            String ccdxybin = get("ccdxybin", String.class);
            addUsedKey("ccdxybin");
            switch (ccdxybin) {
                case "1 x 1" ->
                    addToWhere("(ccdxbin = 1 and ccdybin = 1)");
                case "1 x 2" ->
                    addToWhere("(ccdxbin = 1 and ccdybin = 2)");
                case "2 x 1" ->
                    addToWhere("(ccdxbin = 2 and ccdybin = 1)");
                case "2 x 2" ->
                    addToWhere("(ccdxbin = 2 and ccdybin = 2)");
                default ->
                    throw new TAPServiceException("Unsupported XBIN x YBIN value: " + ccdxybin);
            }
        }
    }

    /**
     * maskid is filtered only when masktype is exactly "custom". Otherwise the maskid parameter
     * adds no condition here.
     */
    private void handleModsMask() {
        if (has("maskid") && "custom".equals(get("masktype", String.class))) {
            addLikeCondition("\"mods\".maskid", "maskid", true, true);
        }
    }

    /**
     * In single-night mode, date_obs selects a window from noon of that day to noon of the next,
     * e.g. day D gives D 12:00:00.000 to D+1 12:00:00.000. Otherwise date_obs_min and date_obs_max
     * give the lower and upper bounds.
     */
    private void addDateCondition() {
        if (singleNight()) {
            addCondition("lbt.date_obs", ">=", "date_obs", (date) -> formatDate(setNoon(date)));
            addCondition("lbt.date_obs", "<=", "date_obs", (date) -> formatDate(addDay(setNoon(date))));
        } else {
            addCondition("lbt.date_obs", ">=", "date_obs_min", this::formatDate);
            addCondition("lbt.date_obs", "<=", "date_obs_max", this::formatDate);
        }
    }

    /**
     * Output has millisecond precision and the default time zone. SimpleDateFormat.format accepts
     * only a Date or a Number, so the value must be one of these.
     */
    private String formatDate(Object date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return sdf.format(date);
    }

    private Date addDay(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    /**
     * Sets only the hour to 12 and keeps minutes, seconds and milliseconds as they are. These are
     * zero for a parsed yyyy-MM-dd string.
     */
    private Date setNoon(Object date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(getDate(date));
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTime();
    }

    /**
     * Strings are parsed with the pattern for the current mode. A parse failure is rethrown as a
     * RuntimeException that wraps the ParseException.
     */
    private Date getDate(Object date) {
        if (date instanceof Date) {
            return (Date) date;
        } else {
            try {
                String dateFormat = singleNight() ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                return sdf.parse((String) date);
            } catch (ParseException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * True only when single_night is present and getBool reports it as true.
     */
    private boolean singleNight() {
        return has("single_night") && getBool("single_night");
    }

    /**
     * Applies only when ra, dec and radius are all present. RA and Dec strings are converted to
     * degrees, and the radius is divided by 60, so 30 becomes 0.5 in the ADQL CIRCLE. Rows with a
     * null s_point are excluded.
     */
    private void appendPositionalSearch() {
        if (has("ra") && has("dec") && has("radius")) {
            double ra = RADecConverter.getRADegrees(get("ra", String.class));
            double dec = RADecConverter.getDecDegrees(get("dec", String.class));
            double radius = getDouble("radius") / 60.0;
            addToWhere("s_point IS NOT NULL AND 1=CONTAINS(s_point, CIRCLE('ICRS'," + ra + "," + dec + "," + radius + "))");
        }
    }

    /**
     * Skipped when a program parameter is given. A group holding a dot contributes the text after
     * its first dot as a program, and other groups count as parent groups; e.g. ["A", "A.P1"]
     * gives parent_group IN A OR program IN P1. With both lists a row may match either one, with
     * one list only that column is tested, and an empty group list adds nothing.
     */
    @SuppressWarnings("unchecked")
    private void appendGroupsCondition() {
        if (has("user_groups") && !has("program")) {
            List<String> groups = get("user_groups", List.class);
            List<String> parentGroups = new ArrayList<>();
            List<String> programs = new ArrayList<>();
            for (String group : groups) {
                if (group.contains(".")) {
                    programs.add(group.substring(group.indexOf(".") + 1));
                } else {
                    parentGroups.add(group);
                }
            }
            if (!programs.isEmpty() && !parentGroups.isEmpty()) {
                addToWhere("(lbt.parent_group IN(" + getSafeParamList(parentGroups)
                        + ") OR lbt.program IN(" + getSafeParamList(programs) + "))");
            } else if (!programs.isEmpty()) {
                addToWhere("lbt.program IN(" + getSafeParamList(programs) + ")");
            } else if (!parentGroups.isEmpty()) {
                addToWhere("lbt.parent_group IN(" + getSafeParamList(parentGroups) + ")");
            }
        }
    }

    /**
     * Resolves a column key in this order: LBC flt_id first, then main-table columns, then the
     * secondary tab's table. With no tab and a column outside the main table it throws
     * IllegalStateException.
     */
    @Override
    protected String getFullColumnName(String columnKey) {
        Tab tab = getTab();
        if (Tab.LBC == tab && "flt_id".equals(columnKey)) {
            return "lbc.flt_id";
        } else if (mainGridColumns.contains(columnKey)) {
            return "lbt.\"" + columnKey + "\"";
        } else if (tab == null) {
            throw new IllegalStateException("Unable to find a table for the column " + columnKey);
        } else {
            return "\"" + tab + "\".\"" + columnKey + "\"";
        }
    }

    @Override
    protected List<String> getKeywordsToIgnore() {
        return LBT_KEYWORDS_TO_IGNORE;
    }

    /**
     * Joins the secondary tab's table on file_name, using the tab's string form as both the table
     * name and the alias. When there is no tab, no join is added.
     */
    public void appendJoins() {
        Tab tab = getTab();
        if (tab != null) {
            append(String.format("JOIN lbt.\"%s\" \"%s\" ON lbt.file_name = \"%s\".file_name", tab, tab, tab));
        }
    }

    /**
     * Returns null when secondary_tab is absent; otherwise Tab.parse decides the value.
     */
    protected Tab getTab() {
        String tab = get("secondary_tab", String.class);
        if (tab == null) {
            return null;
        } else {
            return Tab.parse(tab);
        }
    }

}
