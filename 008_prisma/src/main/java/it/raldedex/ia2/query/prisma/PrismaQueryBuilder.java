/*
 * Builds the shared FROM, JOIN and WHERE parts of an SQL query over one of two sources, chosen by
 * the "tab" parameter: event files or calibration captures. The tab decides the table, whether
 * joins are added, and which column name each filter uses. Multiple mode, only for events, adds a
 * self-join on event name and moves the station filter onto the joined row.
 */
package it.raldedex.ia2.query.prisma;

import it.raldedex.ia2.query.builder.BaseQueryBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public abstract class PrismaQueryBuilder extends BaseQueryBuilder {

    public PrismaQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    /**
     * Order follows SQL clause order: FROM, then joins, then WHERE.
     */
    protected void appendCommonQueryPart() {
        appendFrom();
        appendJoins();
        appendWhere();
    }

    protected void appendFrom() {
        if (Tab.EVENTS.equals(getTab())) {
            append("FROM prisma.web_2 w2");
        } else {
            append("FROM prisma_calib.PRS captures");
        }
    }

    protected void appendJoins() {
        if (Tab.EVENTS.equals(getTab())) {
            // keep only the latest version of each file
            append("JOIN (\n");
            // For each file_name the subquery yields its highest file_version; joining on both
            // name and version keeps only that version, so a file with versions 1 and 3 keeps only
            // 3.
            append("SELECT file_name f, MAX(file_version) v FROM prisma.web_2 GROUP BY f\n");
            append(") AS j ON w2.file_name = j.f AND w2.file_version = j.v");
            append("JOIN prisma.web_1 w1 ON w1.file_info_id = w2.file_info_id");
            // Pairs each event row with every web_1 row sharing its event name, so the station
            // filter on ew1 (see getStationCol) matches an event if any row of that event has the
            // station.
            if (isMultipleMode()) {
                append("JOIN prisma.web_1 ew1 ON w1.event_name = ew1.event_name");
            }
        }
    }
    
    /**
     * Any tab value other than "events" or "calib" throws UnsupportedOperationException; every
     * column getter calls this, so the parameter is re-read each time.
     */
    protected Tab getTab() {
        String tab = get("tab", String.class);
        switch(tab) {
            case "events": return Tab.EVENTS;
            case "calib": return Tab.CAPTURES;
            default: throw new UnsupportedOperationException("Invalid tab: " + tab);
        }
    }

    @Override
    protected void appendWhere() {
        addLikeCondition(getFileNameCol(), "file_name", false, true);
        addLikeCondition("w1.event_name", "event_name", false, true);
        
        addCondition(getStationCol(), "=", "station");
        addCondition(getObsModeCol(), "=", "obs_mode");
        
        // Range bounds become text with a 'T' separator, seconds and milliseconds, so a
        // "yyyy-MM-dd HH:mm" input ends up as "yyyy-MM-ddTHH:mm:00.000".
        addRangeCondition(getDateObsCol(), "date_obs", date -> formatDate(date).trim().replace(" ", "T"));
        addRangeCondition(getSiteLongCol(), "sitelong");
        addRangeCondition(getSiteLatCol(), "sitelat");
        addRangeCondition(getSiteElevCol(), "siteelev");
        
        super.appendWhere();
    }
    
    private String formatDate(Object dateObj) {
        Date date;
        if (dateObj instanceof Date) {
            date = (Date)dateObj;
        } else {
            date = getDate(dateObj);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return sdf.format(date);
    }
    
    /**
     * Values that are not Date are cast to String and parsed as "yyyy-MM-dd HH:mm" in the default
     * time zone; a parse failure is rethrown unchecked.
     */
    private Date getDate(Object date) {
        if (date instanceof Date) {
            return (Date)date;
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                return sdf.parse((String)date);
            } catch (ParseException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
    
    /**
     * Events columns carry the w1, w2 and ew1 aliases set up in appendJoins; calibration columns
     * are bare names on the captures table.
     */
    private String getColByTab(String eventsColumn, String calibColumn) {
        return Tab.EVENTS.equals(getTab()) ? eventsColumn : calibColumn;
    }
    
    protected String getFileNameCol() {
        return getColByTab("w2.file_name", "file_name");
    }
    
    protected String getPreviewFileNameCol() {
        return getColByTab("w2.PREVIEW_FILE_NAME", "PREVIEW_FILE_NAME");
    }
    
    protected String getStationCol() {
        return getColByTab(isMultipleMode() ? "ew1.station" : "w1.station", "TELESCOP");
    }
    
    protected String getObsModeCol() {
        return getColByTab("w1.obs_mode", "OBS_MODE");
    }
    
    protected String getDateObsCol() {
        return getColByTab("w1.date_obs", "DATE_OBS");
    }
    
    protected String getSiteLongCol() {
        return getColByTab("w1.sitelong", "SITELONG");
    }
    
    protected String getSiteLatCol() {
        return getColByTab("w1.sitelat", "SITELAT");
    }
    
    protected String getSiteElevCol() {
        return getColByTab("w1.siteelev", "SITEELEV");
    }
    
    /**
     * The tab is checked first, so calibration queries never get the ew1 join or column.
     */
    private boolean isMultipleMode() {
        return Tab.EVENTS.equals(getTab()) && has("multiple_mode") && getBool("multiple_mode");
    }

}
