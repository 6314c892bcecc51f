/*
 * Runs a single svas search in try-with-resources, so the service stops even when an assertion
 * fails. The form sets a lower date bound, a filter and an EXPTIME selection, sorted by file_name.
 */
package it.raldedex.ia2.query.svas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.raldedex.ia2.query.Portal;
import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.result.QueryResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SVASQueryTest {

    @Test
    void searchWithDefaultConditionsAndSelections() throws Exception {
        try (Portal portal = new Portal(new SVASQueryLibFactory(), "classpath:svas.sql")) {
            // The date bound is a date without a time, and FILTER V together with it leaves one
            // file.
            Map<String, Object> params = portal.params(Portal.form("tab", "main", "main_DATE_OBS_min", "2021-03-01",
                    "main_FILTER", "V", "main_EXPTIME_sel", true, "sort", List.of(new SortInfo("file_name", SortInfo.ASC))), "main");
            QueryResult result = portal.search(params);
            assertEquals(List.of("file_name", "file_url", "program", "policy", "EXPTIME"), result.getColumns());
            // EXPTIME_sel adds the exposure time, 120.0, after the four fixed columns.
            assertEquals(List.of(List.of("sv002.fits", "http://svas/sv002.fits", "SV1", "PUBLIC", 120.0)), result.getRows());
            assertEquals(1, result.getTotalCount());
            assertEquals(List.of("http://svas/sv002.fits"), portal.filesList(params));
        }
    }

}
