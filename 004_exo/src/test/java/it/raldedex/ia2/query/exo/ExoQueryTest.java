/*
 * Runs a single exo search inside try-with-resources, so the service stops even when an assertion
 * fails. The form bounds RH and SMA, selects ECC and sorts by ECC descending, which puts
 * eccentric.dat (0.4) before earth_like.dat (0.01).
 */
package it.raldedex.ia2.query.exo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.raldedex.ia2.query.Portal;
import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.result.QueryResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExoQueryTest {

    @Test
    void searchWithDefaultConditionsAndSelections() throws Exception {
        try (Portal portal = new Portal(new ExoQueryLibFactory(), "classpath:exo.sql")) {
            Map<String, Object> params = portal.params(Portal.form("tab", "main", "main_RH", "0.6", "main_SMA_min", "0.5",
                    "main_ECC_sel", true, "sort", List.of(new SortInfo("ECC", SortInfo.DESC))), "main");
            QueryResult result = portal.search(params);
            // Unlike aao, the fixed columns here include preview_url and no program or policy.
            assertEquals(List.of("file_name", "file_url", "preview_url", "ECC"), result.getColumns());
            assertEquals(List.of(
                    List.of("eccentric.dat", "http://exo/eccentric.dat", "http://exo/eccentric.png", 0.4),
                    List.of("earth_like.dat", "http://exo/earth_like.dat", "http://exo/earth_like.png", 0.01)), result.getRows());
            assertEquals(2, result.getTotalCount());
            // The files list follows the same ECC order as the rows.
            assertEquals(List.of("http://exo/eccentric.dat", "http://exo/earth_like.dat"), portal.filesList(params));
        }
    }

}
