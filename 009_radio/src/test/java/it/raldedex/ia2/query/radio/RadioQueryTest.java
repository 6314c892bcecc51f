/*
 * Checks the radio archive's searches, whose rows are lists of sub-rows, through one Portal that
 * all tests share. Before any test runs, the config gets file_name and file_url as rowspan columns
 * and file_name as the index column. params adds no default tab or sort, so each test gives its
 * own, and it strips the prefixes of the simple, vlbi, sd and pulsar tabs. The tests cover the
 * simple search, the sorting and paging of files, range validation, antenna modes, pulsar bands
 * and backends, and the folding of single-dish frequency rows.
 */
package it.raldedex.ia2.query.radio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.raldedex.ia2.query.Portal;
import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.exception.QueryExecutionException;
import it.raldedex.ia2.query.result.QueryResult;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RadioQueryTest {

    static Portal portal;

    @BeforeAll
    static void startPortal() throws Exception {
        portal = new Portal(new RadioQueryLibFactory(), "classpath:radio.sql");
        // These are set after the constructor and before any search, since each search reads the
        // config.
        portal.getConfig().setRowspanColumns(Set.of("file_name", "file_url"));
        portal.getConfig().setCompositeRowIndexColumn("file_name");
    }

    @AfterAll
    static void stopPortal() {
        portal.close();
    }

    static Map<String, Object> params(Object... form) {
        return portal.params(Portal.form(form), "simple", "vlbi", "sd", "pulsar");
    }

    // the rows are composite: the file name of the first sub-row of each
    @SuppressWarnings("unchecked")
    static List<Object> fileNames(Map<String, Object> params) {
        // A row whose first element is not a list throws ClassCastException here.
        return portal.search(params).getRows().stream().map(row -> ((List<Object>) row.get(0)).get(0)).collect(Collectors.toList());
    }

    @Test
    void simpleSearch() {
        // program SD and the date bound leave sd1.fits, and freq_sel adds min_freq and max_freq.
        Map<String, Object> params = params("tab", "simple", "simple_program", "SD", "simple_date_obs_min", "2019-01-01", "simple_freq_sel", true);
        QueryResult result = portal.search(params);
        assertEquals(List.of("file_name", "file_url", "type", "policy", "program", "min_freq", "max_freq"), result.getColumns());
        // One row that holds a single sub-row with seven cells.
        assertEquals(List.of(List.of(List.of("sd1.fits", "http://radio/sd1.fits", "SD", "PUBLIC", "SD001", 1400.0, 5000.0))), result.getRows());
        assertEquals(1, result.getTotalCount());
        assertEquals(List.of("http://radio/sd1.fits"), portal.filesList(params));
        // a program asked for is looked for among the programs of the user's groups
        assertEquals(List.of(), fileNames(params("tab", "simple", "simple_program", "EV", "user_groups", List.of("SD001"))));
    }

    @Test
    void sortedPagesKeepTheOrderOfTheFiles() {
        // The simple tab lists files of several kinds: descending frequency_setup gives sd2.fits,
        // vlbi1.tar, sd1.fits.
        assertEquals(List.of("sd2.fits", "vlbi1.tar", "sd1.fits"),
                fileNames(params("tab", "simple", "sort", List.of(new SortInfo("frequency_setup", SortInfo.DESC)))));
        // Sorting by program descending puts vlbi2.tar first.
        assertEquals(List.of("vlbi2.tar", "vlbi1.tar"), fileNames(params("tab", "vlbi", "sort", List.of(new SortInfo("program", SortInfo.DESC)))));
        // vlbi1.tar has frequency setups below and above vlbi2.tar's: it comes once, by its lowest
        assertEquals(List.of("vlbi1.tar", "vlbi2.tar"),
                fileNames(params("tab", "vlbi", "vlbi_freq_sel", true, "sort", List.of(new SortInfo("frequency_setup", SortInfo.ASC)))));
    }

    @Test
    void simpleFrequencyRangeIsValidatedAndApplied() {
        // Of the simple files, only sd1.fits passes the bounds min_freq at least 1500 and max_freq
        // at most 1550.
        assertEquals(List.of("sd1.fits"), fileNames(params("tab", "simple", "simple_min_freq_min", "1500", "simple_max_freq_max", "1550")));

        // Here the failure comes from Portal.params, before any query runs, as an
        // IllegalArgumentException carrying the validator's field-to-message map.
        IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
                () -> params("tab", "simple", "simple_min_freq_min", "L band"));
        assertEquals("Invalid form: {simple_min_freq_min=Should be a number}", ex.getMessage());
    }

    @Test
    void vlbiAntennasAllOrAny() {
        // With AND, a file needs every listed antenna, and only vlbi1.tar has both Mc and Nt. With
        // OR, below, both files match.
        Map<String, Object> params = params("tab", "vlbi", "vlbi_antennas", List.of("Mc", "Nt"), "vlbi_antennas_query_mode", "AND");
        assertEquals(List.of("vlbi1.tar"), fileNames(params));
        assertEquals(List.of("http://radio/vlbi1.tar"), portal.filesList(params));
        assertEquals(List.of("vlbi1.tar", "vlbi2.tar"),
                fileNames(params("tab", "vlbi", "vlbi_antennas", List.of("Mc", "Nt"), "vlbi_antennas_query_mode", "OR")));
        // paging is done on the files, inside the query
        assertEquals(List.of("vlbi2.tar"), fileNames(params("tab", "vlbi", "vlbi_antennas", List.of("Mc", "Nt"),
                "vlbi_antennas_query_mode", "OR", "top", 1L, "offset", 1L)));

        // An unknown mode passes validation and fails only at execution; the message is on the
        // cause.
        QueryExecutionException ex = assertThrows(QueryExecutionException.class,
                () -> portal.search(params("tab", "vlbi", "vlbi_antennas", List.of("Mc"), "vlbi_antennas_query_mode", "XOR")));
        assertEquals("Invalid antennas query mode value: XOR", ex.getCause().getMessage());
    }

    @Test
    void pulsarFrequenciesAndBackends() {
        List<SortInfo> sort = List.of(new SortInfo("file_name", SortInfo.ASC));
        // In FREE mode, freq_min and freq_max bound the frequency, and only psr_l.ar falls in 1300
        // to 1500.
        assertEquals(List.of("psr_l.ar"), fileNames(params("tab", "pulsar", "sort", sort,
                "pulsar_frequency_query_mode", "FREE", "pulsar_freq_min", "1300", "pulsar_freq_max", "1500")));
        // In BAND mode, freq is a list of "low-high" bands; the 300-400 and 6000-7000 bands find
        // psr_c.ar and psr_p.ar.
        assertEquals(List.of("psr_c.ar", "psr_p.ar"), fileNames(params("tab", "pulsar", "sort", sort,
                "pulsar_frequency_query_mode", "BAND", "pulsar_freq", List.of("300-400", "6000-7000"))));
        Map<String, Object> params = params("tab", "pulsar", "sort", sort, "pulsar_backend", List.of("ROACH"));
        assertEquals(List.of("psr_c.ar", "psr_l.ar"), fileNames(params));
        // The files list gives psr_l.ar before psr_c.ar, unlike the sorted rows, so its order
        // comes from the files list query.
        assertEquals(List.of("http://radio/psr_l.ar", "http://radio/psr_c.ar"), portal.filesList(params));
    }

    @Test
    void singleDishFrequencySetupFoldsTheFrequencyRows() {
        // freq_sel adds the frequency_setup column, and the sd tab adds object and schedule
        // columns.
        Map<String, Object> params = params("tab", "sd", "sd_freq_sel", true);
        QueryResult result = portal.search(params);
        assertEquals(List.of("file_name", "file_url", "policy", "program", "frequency_setup", "object", "schedule_name", "schedule_url"),
                result.getColumns());
        assertEquals(1, result.getRows().size());
        // the three sub-rows differ only in their frequencies: one is kept
        List<?> subRows = result.getRows().get(0);
        // The file has a single sub-row.
        assertEquals(1, subRows.size());
        List<?> subRow = (List<?>) subRows.get(0);
        assertEquals("W3OH", subRow.get(5));
        assertEquals("sched1.tar", subRow.get(6));

        // Cell 4 is a FrequencySupportData object that holds the file's frequency rows, not a
        // plain value.
        FrequencySupportData frequencySetup = (FrequencySupportData) subRow.get(4);
        assertEquals(List.of("Min frequency (MHz)", "Max frequency (MHz)", "Polarization"), frequencySetup.getColumnsLabels());
        // Three frequency rows: 1400 to 1420 MHz in LL and in RR, and 4800 to 5000 MHz in LL.
        assertEquals(List.of(List.of(1400.0, 1420.0, "LL"), List.of(1400.0, 1420.0, "RR"), List.of(4800.0, 5000.0, "LL")),
                frequencySetup.getRows());
        // The text shows the span from the lowest minimum, 1400.0, to the highest maximum, 5000.0.
        // On failure, the message prints the whole string.
        assertTrue(frequencySetup.toString().contains(">1400.0..5000.0 MHz<"), frequencySetup.toString());
        assertEquals(List.of("http://radio/sd1.fits"), portal.filesList(params));

        // a bandwidth bound alone joins the frequency rows
        assertEquals(List.of("sd1.fits"), fileNames(params("tab", "sd", "sd_bandwid_min", "100")));
    }

}
