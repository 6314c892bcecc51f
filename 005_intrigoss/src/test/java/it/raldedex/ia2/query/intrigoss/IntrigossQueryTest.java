/*
 * Runs a single intrigoss search and checks that the list rows may repeat a file while the count
 * and the files list do not. The form bounds TEFF from below, selects LOG_G and sorts by
 * file_name.
 */
package it.raldedex.ia2.query.intrigoss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import it.raldedex.ia2.query.Portal;
import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.result.QueryResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IntrigossQueryTest {

    @Test
    void searchWithDefaultConditionsAndSelections() throws Exception {
        try (Portal portal = new Portal(new IntrigossQueryLibFactory(), "classpath:intrigoss.sql")) {
            Map<String, Object> params = portal.params(Portal.form("tab", "main", "main_TEFF_min", "4500", "main_LOG_G_sel", true,
                    "sort", List.of(new SortInfo("file_name", SortInfo.ASC))), "main");
            QueryResult result = portal.search(params);
            assertEquals(List.of("file_name", "file_url", "LOG_G"), result.getColumns());
            // t5000g45.fits comes back twice, so the list rows are not one per file; the first
            // LOG_G value below belongs to each of its two rows.
            assertEquals(List.of("t5000g45.fits", "t5000g45.fits", "t6000g40.fits"), Portal.column(result, 0));
            assertEquals(List.of(4.5, 4.5, 4.0), Portal.column(result, 2));
            // the count and the files list take each file once
            assertEquals(2, result.getTotalCount());
            assertEquals(List.of("http://intrigoss/t5000g45.fits", "http://intrigoss/t6000g40.fits"),
                    portal.filesList(params).stream().sorted().toList());
            // A builders factory created apart from the portal's factory returns
            // IntrigossFilesListQueryBuilder for the files list.
            assertInstanceOf(IntrigossFilesListQueryBuilder.class, new IntrigossQueryBuildersFactory().getFilesListQueryBuilder(params));
        }
    }

}
