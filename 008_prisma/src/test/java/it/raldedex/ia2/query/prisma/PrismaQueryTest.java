/*
 * Checks the prisma archive's searches through one Portal that all tests share. There is no
 * default tab: each test names "events" or "calib", and the sort on file_url ascending is the only
 * default. Keys without a listed tab prefix, such as PRISMA_ADMIN and multiple_mode, reach the
 * builders under their own names.
 */
package it.raldedex.ia2.query.prisma;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.raldedex.ia2.query.Portal;
import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.result.QueryResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PrismaQueryTest {

    static Portal portal;

    @BeforeAll
    static void startPortal() throws Exception {
        portal = new Portal(new PrismaQueryLibFactory(), "classpath:prisma.sql");
    }

    @AfterAll
    static void stopPortal() {
        portal.close();
    }

    static Map<String, Object> params(Object... form) {
        Map<String, Object> fields = Portal.form("sort", List.of(new SortInfo("file_url", SortInfo.ASC)));
        fields.putAll(Portal.form(form));
        return portal.params(fields, "events", "calib");
    }

    @Test
    void publicSearchOfEventsGivesTheLatestVersions() {
        // station_sel adds station. Columns start with policy, and for these png files preview_url
        // equals file_url. Only one capture of ST1 is left inside the date range.
        Map<String, Object> params = params("tab", "events", "events_station", "ST1", "events_station_sel", true,
                "events_date_obs_min", "2022-05-01 00:00", "events_date_obs_max", "2022-05-02 00:00");
        QueryResult result = portal.search(params);
        assertEquals(List.of("policy", "file_name", "file_url", "preview_url", "station"), result.getColumns());
        assertEquals(List.of(List.of("FREE", "ev1_st1.png", "http://prisma/ev1_st1.png", "http://prisma/ev1_st1.png", "ST1")),
                result.getRows());
        assertEquals(1, result.getTotalCount());
        assertEquals(List.of("http://prisma/ev1_st1.png"), portal.filesList(params));
    }

    @Test
    void adminSearchOfCalibrationCaptures() {
        // PRISMA_ADMIN lets the search reach the PRIV calibration file of ST2, and the calib
        // columns include program.
        Map<String, Object> params = params("tab", "calib", "calib_station", "ST2", "PRISMA_ADMIN", true);
        QueryResult result = portal.search(params);
        assertEquals(List.of("policy", "file_name", "program", "file_url", "preview_url"), result.getColumns());
        assertEquals(List.of(List.of("PRIV", "cal2.fits", "PRISMA", "http://prisma/cal2.fits", "http://prisma/cal2.png")),
                result.getRows());
        assertEquals(List.of("http://prisma/cal2.fits"), portal.filesList(params));
    }

    @Test
    void multipleStationModeTakesEveryCaptureOfTheStationEvents() {
        // Column 1 is file_name because policy comes first. With station ST1 in multiple mode, the
        // ST2 capture of the same event is returned as well.
        QueryResult result = portal.search(params("tab", "events", "events_station", "ST1", "multiple_mode", true));
        assertEquals(List.of("ev1_st1.png", "ev1_st2.png"), Portal.column(result, 1));

        // without a station the parameters modifier leaves the mode off
        result = portal.search(params("tab", "events", "multiple_mode", true));
        // All three captures come back once the mode is dropped.
        assertEquals(List.of("ev1_st1.png", "ev1_st2.png", "ev2_st2.png"), Portal.column(result, 1));
    }

}
