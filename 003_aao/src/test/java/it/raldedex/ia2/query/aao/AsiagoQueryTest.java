/*
 * Checks the searches of the aao archive through one Portal that all tests share, started before
 * them and closed after. params puts the test's fields over defaults of tab "main" sorted by
 * aao.file_name ascending, and passes main and afo as the tabs whose prefix is removed. Most tests
 * compare only column 0, the file names, which come in that sort order.
 */
package it.raldedex.ia2.query.aao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.raldedex.ia2.query.Portal;
import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.result.QueryResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AsiagoQueryTest {

    static Portal portal;

    @BeforeAll
    static void startPortal() throws Exception {
        portal = new Portal(new AsiagoQueryLibFactory(), "classpath:aao.sql");
    }

    @AfterAll
    static void stopPortal() {
        portal.close();
    }

    static Map<String, Object> params(Object... form) {
        // The default sort fixes the row order so that lists can be compared. A "sort" given by a
        // test replaces it through putAll.
        Map<String, Object> fields = Portal.form("tab", "main", "sort", List.of(new SortInfo("aao.file_name", SortInfo.ASC)));
        fields.putAll(Portal.form(form));
        return portal.params(fields, "main", "afo");
    }

    static List<Object> fileNames(Map<String, Object> params) {
        return Portal.column(portal.search(params), 0);
    }

    @Test
    void searchOnADateRangeWithASelectedColumn() {
        // The _min and _max fields bound DATE_OBS to two days, and EXP_TIME_sel adds EXP_TIME
        // after the four fixed columns.
        Map<String, Object> params = params("main_DATE_OBS_min", "2020-01-01 00:00", "main_DATE_OBS_max", "2020-01-03 00:00",
                "main_INSTRUMENT", "AFO", "main_EXP_TIME_sel", true);
        QueryResult result = portal.search(params);
        assertEquals(List.of("file_name", "file_url", "program", "policy", "EXP_TIME"), result.getColumns());
        assertEquals(List.of(
                List.of("AF001.fits", "http://aao/AF001.fits", "P1", "PUBLIC", 300.0),
                List.of("AF002.fits", "http://aao/AF002.fits", "P2", "PRIVATE", 120.0)), result.getRows());
        assertEquals(2, result.getTotalCount());
        // The files list holds the same two files, in the same order as the rows.
        assertEquals(List.of("http://aao/AF001.fits", "http://aao/AF002.fits"), portal.filesList(params));
    }

    @Test
    void singleNightRunsFromNoonToNoon() {
        // single_night has no tab prefix, so it reaches the builders under its own name. Both
        // files fall in the night dated 2020-01-01 and none in the one dated 2020-01-02.
        assertEquals(List.of("AF001.fits", "AF002.fits"), fileNames(params("single_night", true, "main_DATE_OBS", "2020-01-01")));
        assertEquals(List.of(), fileNames(params("single_night", true, "main_DATE_OBS", "2020-01-02")));
    }

    @Test
    void coneSearch() {
        // ra, dec and radius have no tab prefix either; these values find AF001.fits only.
        assertEquals(List.of("AF001.fits"), fileNames(params("ra", "00:42:44", "dec", "41:16:09", "radius", "5")));
    }

    @Test
    void secondaryTableIsJoined() {
        // secondary_tab "afo" joins the afo table. Its fields lose the afo_ prefix because afo is
        // a listed tab, and CAMERA_sel adds the CAMERA value 1.0 as the last column.
        Map<String, Object> params = params("secondary_tab", "afo", "afo_HA", "+01", "afo_CAMERA_sel", true);
        QueryResult result = portal.search(params);
        assertEquals(List.of(List.of("AF001.fits", "http://aao/AF001.fits", "P1", "PUBLIC", 1.0)), result.getRows());
        assertEquals(List.of("http://aao/AF001.fits"), portal.filesList(params));
    }

    @Test
    void programsOfTheUserGroups() {
        // user_groups limits the rows to program P2. Asking for P1 outside those groups gives no
        // rows.
        assertEquals(List.of("AF002.fits"), fileNames(params("user_groups", List.of("P2"))));
        assertEquals(List.of(), fileNames(params("user_groups", List.of("P2"), "main_PROGRAM", "P1")));
    }

}
