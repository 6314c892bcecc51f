/*
 * Builds the JOIN and WHERE parts of radio archive queries from a map of request parameters, with
 * behaviour chosen by the "tab" parameter: simple, vlbi, sd or pulsar. The constructor passes the
 * map to the base builder and then decides once which optional tables (arraydata, febe, baseband,
 * subscan) must be joined, based on whether the matching filter keys are present. appendJoins uses
 * those flags, and appendWhere adds filters for each tab, plus a cone search on ra/dec/radius,
 * before handing over to the base class appendWhere. Conditions on joined columns use the aliases
 * created by the joins, so such a filter only works when its flag was raised by the same parameter
 * key.
 */
package it.raldedex.ia2.query.radio;

import it.raldedex.ia2.query.builder.BaseQueryBuilder;
import it.raldedex.ia2.query.util.RADecConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public abstract class RadioQueryBuilder extends BaseQueryBuilder {
    
    /**
     * Join flags, computed once in the constructor from the parameter map and read by appendJoins.
     */
    private boolean joinArraydata;
    private boolean joinBaseband;
    private boolean joinFebe;
    private boolean joinSubscan;
    
    public RadioQueryBuilder(Map<String, Object> params) {
        super(params);
        // Runs after super(params), because the checks read the parameters through the base class
        // accessors.
        checkTablesToJoin();
    }

    private void checkTablesToJoin() {
        joinArraydata = hasToJoinArraydata();
        joinBaseband = hasToJoinBaseband();
        // joinBaseband must be set before this line because hasToJoinFebe reads it; swapping the
        // two would leave febe unjoined for a baseband-only filter, and the bb join refers to fe.
        joinFebe = hasToJoinFebe();
        joinSubscan = hasToJoinSubscan();
    }
    
    private boolean hasToJoinArraydata() {
        // Arraydata is needed for any of its simple fields and for the frequency bounds
        // min_freq_min/max_freq_max, which addDefaultFrequencyCondition tests on ad columns.
        return checkSimpleFields("polatype", "freqres", "restfreq", "bandwid", "freq_bin")
            || getBool("freq_sel")
            || has("min_freq_min")
            || has("max_freq_max");
    }
    
    private boolean hasToJoinBaseband() {
        return checkSimpleFields("baseband");
    }
    
    private boolean hasToJoinFebe() {
        // Baseband is joined through fe.febe_id, so a baseband filter forces the febe join too.
        if (joinBaseband) {
            return true;
        }
        return checkSimpleFields("frontend", "backend", "swtchmod");
    }
    
    private boolean hasToJoinSubscan() {
        return checkSimpleFields("usrframe");
    }
    
    /**
     * Returns true as soon as any key has its key_sel flag set or a value, minimum or maximum
     * given. For example, "freqres" checks freqres_sel, freqres, freqres_min and freqres_max. With
     * no keys it returns false.
     */
    private boolean checkSimpleFields(String... keys) {
        for (String key : keys) {
            if (getBool(key + "_sel") || has(key) || has(key + "_min") || has(key + "_max")) {
                return true;
            }
        }
        return false;
    }

    protected Tab getTab() {
        String tab = get("tab", String.class);

        // A value outside the four names throws UnsupportedOperationException, and a null value
        // makes the string switch itself throw NullPointerException.
        switch (tab) {
            case "simple":
                return Tab.SIMPLE;
            case "vlbi":
                return Tab.VLBI;
            case "sd":
                return Tab.SD;
            case "pulsar":
                return Tab.PULSAR;
            default:
                throw new UnsupportedOperationException("Invalid tab: " + tab);
        }
    }

    protected void appendJoins() {
        Tab tab = getTab();
        if (tab == Tab.PULSAR || tab == Tab.SIMPLE) { // simple e pulsar hanno solo la tabella main, non serve aggiungere join
            return;
        }
        
        // Every later join hangs off data_file through the df alias, so this join has to come
        // first.
        append("LEFT JOIN radio.data_file df ON fi.file_info_id = df.file_info_id");

        if (tab == Tab.SD) {
            // Matches the schedule by file name: a schedulename X joins the schedule row whose
            // file_name is X.tar.
            append("LEFT JOIN radio.schedule s ON df.schedulename || '.tar' = s.file_name");
        }
        
        if (joinArraydata) {
            append("LEFT JOIN radio.arraydata ad ON df.data_file_id = ad.data_file_id");
        }
        
        if (joinFebe) {
            append("LEFT JOIN radio.febe fe ON fe.data_file_id = df.data_file_id");
        }
        
        if (joinBaseband) {
            // Relies on the fe alias from the febe join above, which is always present here
            // because joinBaseband makes hasToJoinFebe return true.
            append("LEFT JOIN radio.baseband bb ON bb.febe_id = fe.febe_id");
        }
        
        if (joinSubscan) {
            append("LEFT JOIN radio.subscan ss ON ss.data_file_id = df.data_file_id");
        }
    }

    @Override
    protected void appendWhere() {
        // PULSAR and SIMPLE break out to the shared tail after the switch. The other tabs return
        // from the inner switch once they have done the same tail steps themselves.
        switch (getTab()) {
            case PULSAR:
                addLikeCondition("file_name", false, true);

                addCondition("obs_mode", "=");
                addCondition("telescope", "=");
                addLikeCondition("projid", "program", false, true);
                addPulsarBackendCondition();

                addLikeCondition("observer", true, true);
                // The upper date bound is exclusive, and formatMaxDate moves it one day later, so
                // the whole chosen end day is included.
                addCondition("date_obs", ">=", "date_obs_min", this::formatDate);
                addCondition("date_obs", "<", "date_obs_max", this::formatMaxDate);

                addRangeCondition("obsbw", "obsbw");
                addRangeCondition("chan_bw", "chan_bw");
                addRangeCondition("tbin", "tbin");

                addPulsarFrequencyCondition();
                break;
            case SIMPLE:
                addLikeCondition("file_name", false, true);
                addCondition("date_obs", ">=", "date_obs_min", this::formatDate);
                addCondition("date_obs", "<", "date_obs_max", this::formatMaxDate);
                addProgramCondition();
                addLikeCondition("program", false, true);
                // Overlap test: a row matches when its frequency range reaches at least the
                // requested minimum and starts no later than the requested maximum.
                addCondition("max_freq", ">=", "min_freq_min");
                addCondition("min_freq", "<=", "max_freq_max");
                break;
            default:
                addLikeCondition("fi.file_name", "file_name", false, true);
                addCondition("df.dateobs", ">=", "dateobs_min", this::formatDate);
                addCondition("df.dateobs", "<", "dateobs_max", this::formatMaxDate);
                
                addDefaultFrequencyCondition();
                
                addProgramCondition();
                addLikeCondition("df.projid", "program", false, true);
                
                switch (getTab()) {
                    case VLBI:
                        appendVLBIWhere();
                        addPositionalSearch();
                        super.appendWhere();
                        return;
                    case SD:
                        appendSDWhere();
                        addPositionalSearch();
                        super.appendWhere();
                        return;
                    default:
                        addPositionalSearch();
                        super.appendWhere();
                        return;
                }

        }
        // Reached only by PULSAR and SIMPLE, whose cases break. In every tab the cone search and
        // the base conditions are added last.
        addPositionalSearch();
        super.appendWhere();
    }

    private void addPositionalSearch() {
        // All three of ra, dec and radius are needed, and a radius of zero or less adds no
        // condition.
        if (has("ra") && has("dec") && has("radius")) {
            String raChar = get("ra", String.class);
            String decChar = get("dec", String.class);
            double radius = getDouble("radius");
            
            if (radius > 0) {
                // RA and Dec strings are converted to degrees for the ADQL circle, and the query
                // divides the radius by 60, so a radius of 30 becomes a 0.5 degree circle.
                double ra = RADecConverter.getRADegrees(raChar);
                double dec = RADecConverter.getDecDegrees(decChar);

                if (getTab() == Tab.PULSAR) {
                    String pointCond = String.format("1=CONTAINS(s_point, CIRCLE('ICRS',%s,%s,%s/60))", ra, dec, radius);
                    addToWhere(pointCond);
                } else {
                    // Rows without a region are tested by point containment and rows with a region
                    // by region intersection. The IS NULL checks keep the two cases apart, and the
                    // outer parentheses keep the OR as a single condition.
                    String table = getTab() == Tab.SIMPLE ? "a" : "df";

                    String pointCond = String.format(table + ".s_region IS NULL AND 1=CONTAINS(" + table + ".s_point, CIRCLE('ICRS',%s,%s,%s/60))", ra, dec, radius);
                    String regionCond = String.format(table + ".s_region IS NOT NULL AND 1=INTERSECTS(" + table + ".s_region, CIRCLE('ICRS',%s,%s,%s/60))", ra, dec, radius);
                    
                    addToWhere(String.format("((%s) OR (%s))", pointCond, regionCond));
                }
            }

        }
    }

    private void appendVLBIWhere() {
        addToWhere("df.telescop = 'VLBIT'");        
        addLikeCondition("df.piname", "piname", false, true);
        addCondition("df.telescop", "=", "telescop");
        addAntennasCondition();
        addCondition("df.rate", "=", "rate");
        addCondition("df.channels_vlbi", "=", "channels");
        addRangeCondition("df.ch_resol", "ch_resol");
        addRangeCondition("df.ontime", "ontime");
        addRangeCondition("ad.bandwid", "bandwid");
    }
    
    private void addAntennasCondition() {
        if (has("antennas")) {
            List<String> antennas = get("antennas", List.class);
            // Each antenna becomes a substring match on df.antennas, and antennas_query_mode
            // decides whether all or any must match. Once the list is non-empty, any other mode
            // value, including a missing one, throws IllegalArgumentException.
            if (!antennas.isEmpty()) {
                List<String> antennaConditions = new ArrayList<>();
                for (String antenna : antennas) {
                    antennaConditions.add("df.antennas LIKE '%" + sanitizeForLike(antenna) + "%'");
                }
                String mode = get("antennas_query_mode", String.class);
                if ("AND".equals(mode) || "OR".equals(mode)) {
                    addToWhere("(" + String.join(" " + mode + " ", antennaConditions) + ")");
                } else {
                    throw new IllegalArgumentException("Invalid antennas query mode value: " + mode);
                }
            }
        }
    }
    
    private void appendSDWhere() {
        addToWhere("df.telescop <> 'VLBIT'");
        
        addCondition("df.telescop", "=", "telescop");
        addCondition("fe.frontend", "=", "frontend");
        addCondition("fe.backend", "=", "backend");

        addRangeCondition("ad.bandwid", "bandwid");

        addCondition("df.equinox", "=", "equinox");
        addRangeCondition("df.exptime", "exptime");
        addRangeCondition("df.lst", "lst");
        addCondition("df.scantype", "=", "scantype");
        addCondition("df.scanmode", "=", "scanmode");
        addCondition("df.scangeom", "=", "scangeom");
        addCondition("ss.usrframe", "=", "usrframe");
        addCondition("df.scanxvel", "=", "scanxvel");
        addCondition("fe.swtchmod", "=", "swtchmod");
        addRangeCondition("ad.freqres", "freqres");
        addCondition("ad.restfreq", "=", "restfreq");
        addCondition("ad.freq_bin", "=", "freq_bin");

        // The wobused value is compared in its string form.
        addCondition("df.wobused", "=", "wobused", i -> i.toString());

        addLikeCondition("df.obsid", "obsid", true, true);
        addLikeCondition("df.creator", "creator", true, true);
        addLikeCondition("df.fitsver", "fitsver", true, true);
    }
    
    /**
     * Formats the value to day precision and drops any time of day. SimpleDateFormat.format throws
     * IllegalArgumentException for objects it cannot format.
     */
    private String formatDate(Object date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    } 
    
    /**
     * Reparses the day-only string so any time of day is dropped, then adds one calendar day.
     * Calendar rolls the month and year over, so the last day of a month gives the first day of
     * the next. Parse failures are rethrown unchecked.
     */
    private String formatMaxDate(Object date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(formatDate(date))); 
            c.add(Calendar.DATE, 1);
            return sdf.format(c.getTime());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    private void addProgramCondition() {
        // Restricts results to the listed programs when user_groups is present and non-empty. The
        // column depends on the tab, and pulsar uses the unqualified projid.
        if (has("user_groups")) {
            List<String> groups = get("user_groups", List.class);
            if (!groups.isEmpty()) {
                String programCol;
                switch (getTab()) {
                    case VLBI:
                    case SD:
                        programCol = "df.projid";
                        break;
                    case SIMPLE:
                        programCol = "a.program";
                        break;
                    default:
                        programCol = "projid";
                }
                addToWhere(programCol + " IN(" + getSafeParamList(groups) + ")");
            }
        }
    }
    
    private void addDefaultFrequencyCondition() {
        addCondition("ad.max_freq", ">=", "min_freq_min");
        addCondition("ad.min_freq", "<=", "max_freq_max");        
    }
    
    private void addPulsarFrequencyCondition() {
        String queryMode = get("frequency_query_mode", String.class);
        // FREE filters on an open range and BAND on a list of ranges. Any other mode, or none,
        // adds no frequency condition.
        if ("FREE".equals(queryMode)) {
            if (has("freq_min")) {
                double freqMin = getDouble("freq_min");
                // Overlap with the observed band obsfreq ± obsbw/2: freq_min must not exceed the
                // band's top edge, and freq_max must not fall below its bottom edge.
                addToWhere(freqMin + " <= obsfreq + obsbw/2");
            }
            if (has("freq_max")) {
                double freqMax = getDouble("freq_max");
                addToWhere(freqMax + " >= obsfreq - obsbw/2");
            }
        } else if ("BAND".equals(queryMode)) {
            List<String> bands = get("freq", List.class);
            if (bands != null && !bands.isEmpty()) {
                List<String> conditions = new ArrayList<>();
                for (String band : bands) {
                    // Each band is "min-max" with integer bounds, such as "1000-2000". An
                    // observation at obsfreq 2100 with obsbw 400 spans 1900 to 2300 and matches,
                    // because 1000 <= 2300 and 2000 >= 1900. A band with no dash or with a
                    // non-integer part throws.
                    String[] range = band.split("-");
                    int freqMin = Integer.parseInt(range[0]);
                    int freqMax = Integer.parseInt(range[1]);
                    
                    conditions.add("("
                            + freqMin + " <= obsfreq + obsbw/2" + " AND "
                            + freqMax + " >= obsfreq - obsbw/2"
                            + ")");
                }
                // Bands are joined with OR, so an observation that overlaps any chosen band
                // matches.
                addToWhere("(" + String.join(" OR ", conditions) + ")");
            }
        }        
    }
    
    private void addPulsarBackendCondition() {
        if (has("backend")) {
            List<String> backends = get("backend", List.class);
            if (!backends.isEmpty()) {
                List<String> backendConditions = new ArrayList<>();
                for (String backend : backends) {
                    // A substring match on any listed backend is enough; unlike the antennas
                    // filter, there is no AND mode.
                    backendConditions.add("backend LIKE '%" + sanitizeForLike(backend) + "%'");
                }
                addToWhere("(" + String.join(" OR ", backendConditions) + ")");
            }
        }   
    }
}
