/*
 * Checks the TNG archive's searches and, after the marker comment, the rules of the query library
 * that all archives share: validation, paging, sort checks, escaping in LIKE matches, failure
 * reports, the count and CSV executors, and composite rows. One Portal serves every test. params
 * puts each form over tab "main" sorted by tng.EXP_ID and strips the main and harpn prefixes. The
 * composite-row test changes the shared config and, in its finally block, sets only the row format
 * back to simple; the rowspan and index columns stay set for any test that runs after it.
 */
package it.raldedex.ia2.query.tng;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.raldedex.ia2.query.Portal;
import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.exception.QueryExecutionException;
import it.raldedex.ia2.query.executor.CountQueryExecutor;
import it.raldedex.ia2.query.executor.ProxyQueryExecutor;
import it.raldedex.ia2.query.result.CompositeQueryResult;
import it.raldedex.ia2.query.result.QueryResult;
import it.raldedex.ia2.query.result.RowFormat;
import it.raldedex.ia2.tapclient.TAPClient;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TNGQueryTest {

    static Portal portal;

    @BeforeAll
    static void startPortal() throws Exception {
        portal = new Portal(new TNGQueryLibFactory(), "classpath:tng.sql");
    }

    @AfterAll
    static void stopPortal() {
        portal.close();
    }

    /**
     * The builders' values of a TNG search form, sorted by exposure
     */
    static Map<String, Object> params(Object... form) {
        Map<String, Object> fields = Portal.form("tab", "main", "sort", List.of(new SortInfo("tng.EXP_ID", SortInfo.ASC)));
        fields.putAll(Portal.form(form));
        return portal.params(fields, "main", "harpn");
    }

    static List<Object> fileNames(QueryResult result) {
        return Portal.column(result, 0);
    }

    @Test
    void searchWithAConditionAndASelectedColumn() {
        // EXPTIME_min 100 leaves two files, and AIRMASS_sel adds AIRMASS, which the select order
        // moves to second place.
        Map<String, Object> params = params("main_EXPTIME_min", "100", "main_AIRMASS_sel", true);
        QueryResult result = portal.search(params);

        // the order of sorted_select.txt, then the columns that it doesn't list
        assertEquals(List.of("file_name", "AIRMASS", "program", "file_url", "policy"), result.getColumns());
        // The program "A'1" comes back with its quote as stored.
        assertEquals(List.of(
                List.of("HARPN.001", 1.1, "A'1", "http://tng/HARPN.001", "PUBLIC"),
                List.of("HARPN.002", 2.0, "SOLAR", "http://tng/HARPN.002", "PUBLIC")), result.getRows());
        assertEquals(2, result.getTotalCount());
        assertEquals(List.of("http://tng/HARPN.001", "http://tng/HARPN.002"), portal.filesList(params));
    }

    @Test
    void secondaryTableLeavesOutSolarProgramsUnlessAsked() {
        // Joining harpn gives one row per harpn row, so HARPN.001 appears twice, with X_SEE 0.8
        // and 1.2. The total count of 2 here matches the rows, not the files.
        QueryResult result = portal.search(params("secondary_tab", "harpn", "harpn_X_SEE_min", "0.5", "harpn_X_SEE_sel", true));
        assertEquals(List.of("file_name", "program", "X_SEE", "file_url", "policy"), result.getColumns());
        assertEquals(List.of("HARPN.001", "HARPN.001"), fileNames(result));
        assertEquals(List.of(0.8, 1.2), Portal.column(result, 2));
        assertEquals(2, result.getTotalCount());

        // include_solar adds HARPN.002, whose program is SOLAR, and the count rises to 3.
        result = portal.search(params("secondary_tab", "harpn", "harpn_X_SEE_min", "0.5", "include_solar", true));
        assertEquals(List.of("HARPN.001", "HARPN.001", "HARPN.002"), fileNames(result));
        assertEquals(3, result.getTotalCount());
    }

    @Test
    void boxSearchInRadians() {
        // Among the three files, only HARPN.001 falls inside the area around these sexagesimal
        // coordinates.
        QueryResult result = portal.search(params("ra", "00:40:00", "dec", "41:00:00", "radius", "30"));
        assertEquals(List.of("HARPN.001"), fileNames(result));
    }

    @Test
    void programsOfTheUserGroupsOnly() {
        // The groups A'1 and B2 give HARPN.001 and NICS_003, and the SOLAR file is left out.
        assertEquals(List.of("HARPN.001", "NICS_003"), fileNames(portal.search(params("user_groups", List.of("A'1", "B2")))));
        // a program asked for is looked for among them
        assertEquals(List.of(), fileNames(portal.search(params("user_groups", List.of("B2"), "main_PROGRAM", "SOL"))));
        // "B" matches the group program B2 as a partial value, so NICS_003 is found.
        assertEquals(List.of("NICS_003"), fileNames(portal.search(params("user_groups", List.of("A'1", "B2"), "main_PROGRAM", "B"))));
    }

    // The rules of the query library (002_query) that the searches rest on

    @Test
    void validationGivesTheErrorsByFieldAndConvertsValidValues() {
        // ra 24:00:00 and dec -91:00:00 are out of range, "01/02/2020" is not in the date form
        // used elsewhere, and "ten" is not a number, while EXPTIME_max and NIGHT_DATE_max are
        // valid.
        Map<String, Object> form = new HashMap<>(Map.of("ra", "24:00:00", "dec", "-91:00:00", "main_DATE_OBS_min", "01/02/2020",
                "main_EXPTIME_min", "ten", "main_EXPTIME_max", "100", "main_NIGHT_DATE_max", "2020-01-02"));
        // orElseThrow fails the test if the validator finds no errors.
        Map<String, String> errors = portal.getFactory().getParametersValidator(form).validateParameters().orElseThrow();
        // Only the failing fields are keys in the map; the valid ones are absent.
        assertEquals(Set.of("ra", "dec", "main_DATE_OBS_min", "main_EXPTIME_min"), errors.keySet());
        assertEquals("Should be a number", errors.get("main_EXPTIME_min"));
        // Valid values are replaced in the map itself: "100" becomes the Double 100.0 and the
        // night date becomes a Date.
        assertEquals(100.0, form.get("main_EXPTIME_max"));
        assertInstanceOf(Date.class, form.get("main_NIGHT_DATE_max"));

        // Values just inside the limits, 23:59:59.9 and -89:59:59, pass.
        Map<String, Object> valid = new HashMap<>(Map.of("ra", "23:59:59.9", "dec", "-89:59:59"));
        assertTrue(portal.getFactory().getParametersValidator(valid).validateParameters().isEmpty());
    }

    @Test
    void topAndOffsetPageTheRowsButNotTheTotalCount() {
        // top 1 and offset 1 give the second file in EXP_ID order, while the total count stays at
        // all 3 files.
        QueryResult result = portal.search(params("top", 1L, "offset", 1L));
        assertEquals(List.of("HARPN.002"), fileNames(result));
        assertEquals(3, result.getTotalCount());
    }

    @Test
    void sortAndSortColumnsChecked() {
        // Ascending EXPTIME reverses the EXP_ID order of the files.
        QueryResult result = portal.search(params("sort", List.of(new SortInfo("EXPTIME", SortInfo.ASC))));
        assertEquals(List.of("NICS_003", "HARPN.002", "HARPN.001"), fileNames(result));

        // A sort column that carries extra SQL text is refused, and the cause's message names the
        // whole column text.
        QueryExecutionException ex = assertThrows(QueryExecutionException.class,
                () -> portal.search(params("sort", List.of(new SortInfo("EXPTIME; DROP TABLE tng.harpn", SortInfo.ASC)))));
        assertEquals("Invalid sort column: EXPTIME; DROP TABLE tng.harpn", ex.getCause().getMessage());
    }

    @Test
    void likeWildcardsAndQuotesAreEscaped() {
        // an unescaped _ would match the dot of HARPN.001
        assertEquals(List.of(), fileNames(portal.search(params("main_EXP_ID", "N_0"))));
        // A program value holding a quote still runs, and it finds HARPN.001, whose program is
        // A'1.
        assertEquals(List.of("HARPN.001"), fileNames(portal.search(params("main_PROGRAM", "A'"))));
    }

    @Test
    void failingQueryReachesTheCallerWithTheExecutedQueries() {
        // A secondary tab with no table in the data makes the service fail, and the exception
        // reports the queries run before the failure.
        QueryExecutionException ex = assertThrows(QueryExecutionException.class, () -> portal.search(params("secondary_tab", "oig")));
        // Two queries were run, and the first holds the join.
        assertEquals(2, ex.getExecutedQueries().size());
        assertTrue(ex.getExecutedQueries().get(0).contains("JOIN tng.oig oig"), ex.getExecutedQueries().get(0));
        assertTrue(ex.getMessage().contains("Table \"oig\" not found"), ex.getMessage());
    }

    @Test
    void countAndExportInCsv() throws Exception {
        Map<String, Object> params = params("main_INSTRUMENT", "HARPN");
        // CountQueryExecutor returns the count on its own, 2 files with instrument HARPN.
        assertEquals(2, new CountQueryExecutor(portal.getConfig(), portal.getTapClient(),
                portal.getFactory().getCountQueryBuilder(params)).execute());

        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        // ProxyQueryExecutor writes the list query's output in the given format. No select order
        // is set on this builder, so the CSV columns keep the builder's own order, and each line
        // ends in CRLF.
        new ProxyQueryExecutor(portal.getConfig(), portal.getTapClient(), portal.getFactory().getListQueryBuilder(params))
                .execute(csv, TAPClient.FORMAT_CSV);
        assertEquals("file_name,file_url,program,policy\r\n"
                + "HARPN.001,http://tng/HARPN.001,A'1,PUBLIC\r\n"
                + "HARPN.002,http://tng/HARPN.002,SOLAR,PUBLIC\r\n", csv.toString(StandardCharsets.UTF_8));
    }

    @Test
    void compositeRowsGroupTheRowsOfOneIndexValue() {
        // These settings change the shared config for the searches that follow, which is why the
        // row format is set back in finally.
        portal.getConfig().setRowFormat(RowFormat.COMPOSITE);
        portal.getConfig().setRowspanColumns(Set.of("file_name", "program"));
        portal.getConfig().setCompositeRowIndexColumn("file_name");
        try {
            QueryResult result = portal.search(params("secondary_tab", "harpn", "harpn_X_SEE_sel", true, "include_solar", true));
            // The rowspan columns are given by index: file_name and program are columns 0 and 1.
            assertEquals(Set.of(0, 1), ((CompositeQueryResult) result).getRowspanColumns());
            // Two rows, one per file_name value; HARPN.001's row holds its two sub-rows, with
            // X_SEE 0.8 and 1.2.
            assertEquals(2, result.getRows().size());
            assertEquals(List.of(List.of("HARPN.001", "A'1", 0.8, "http://tng/HARPN.001", "PUBLIC"),
                    List.of("HARPN.001", "A'1", 1.2, "http://tng/HARPN.001", "PUBLIC")), result.getRows().get(0));
            assertEquals(List.of(List.of("HARPN.002", "SOLAR", 2.5, "http://tng/HARPN.002", "PUBLIC")), result.getRows().get(1));
        } finally {
            portal.getConfig().setRowFormat(RowFormat.SIMPLE);
        }
    }

}
