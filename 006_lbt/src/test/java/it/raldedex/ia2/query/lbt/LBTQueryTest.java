/*
 * Checks the lbt archive's searches through one Portal that all tests share. params sets tab
 * "main" and a sort on lbt.file_name ascending, and strips the prefixes of main and of the
 * instrument tabs irtc, luci and mods. The tests cover the main search, the join of each
 * instrument table, values that fail during execution, and the partner and group rules.
 */
package it.raldedex.ia2.query.lbt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.raldedex.ia2.query.Portal;
import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.exception.QueryExecutionException;
import it.raldedex.ia2.query.result.QueryResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LBTQueryTest {

    static Portal portal;

    @BeforeAll
    static void startPortal() throws Exception {
        portal = new Portal(new LBTQueryLibFactory(), "classpath:lbt.sql");
    }

    @AfterAll
    static void stopPortal() {
        portal.close();
    }

    static Map<String, Object> params(Object... form) {
        Map<String, Object> fields = Portal.form("tab", "main", "sort", List.of(new SortInfo("lbt.file_name", SortInfo.ASC)));
        fields.putAll(Portal.form(form));
        return portal.params(fields, "main", "irtc", "luci", "mods");
    }

    static List<Object> fileNames(Map<String, Object> params) {
        return Portal.column(portal.search(params), 0);
    }

    @Test
    void searchByObjectWithFullPrograms() {
        // short_program_sel adds short_program right after program. The values show the short name
        // is the part after the dot, as in "LBTB.P1" giving "P1". exptime_min 100 and object M31
        // leave two files.
        Map<String, Object> params = params("main_object", "M31", "main_exptime_min", "100", "main_short_program_sel", true);
        QueryResult result = portal.search(params);
        assertEquals(List.of("file_name", "file_url", "program", "short_program", "policy"), result.getColumns());
        assertEquals(List.of(
                List.of("irt001.fits", "http://lbt/irt001.fits", "LBTB.P1", "P1", "PUBLIC"),
                List.of("luci003.fits", "http://lbt/luci003.fits", "INAF.P3", "P3", "PUBLIC")), result.getRows());
        assertEquals(2, result.getTotalCount());
        assertEquals(List.of("http://lbt/irt001.fits", "http://lbt/luci003.fits"), portal.filesList(params));
    }

    @Test
    void instrumentTableIsJoined() {
        // secondary_tab "irtc" joins the irtc table. mode and instruml filter the rows, and
        // instrumr_sel adds the value R1 as the last column.
        Map<String, Object> params = params("secondary_tab", "irtc", "irtc_mode", "STARE", "irtc_instruml", "L1", "irtc_instrumr_sel", true);
        QueryResult result = portal.search(params);
        assertEquals(List.of(List.of("irt001.fits", "http://lbt/irt001.fits", "LBTB.P1", "PUBLIC", "R1")), result.getRows());
        assertEquals(List.of("http://lbt/irt001.fits"), portal.filesList(params));
    }

    @Test
    void luciGratingsAndMasksFindTheirOtherNames() {
        // A grating given as "G210 HiRes" finds luci002.fits, and "LoRes" finds luci003.fits.
        assertEquals(List.of("luci002.fits"), fileNames(params("secondary_tab", "luci", "luci_gratname", "G210 HiRes")));
        assertEquals(List.of("luci003.fits"), fileNames(params("secondary_tab", "luci", "luci_gratname", "LoRes")));

        // The mask asked for as "LS_0.50arcsec" matches the row whose mask column holds
        // "LS0.50_300um".
        QueryResult result = portal.search(params("secondary_tab", "luci", "luci_mask", "LS_0.50arcsec", "luci_mask_sel", true));
        assertEquals(List.of(List.of("luci002.fits", "http://lbt/luci002.fits", "INAF.P2", "PRIVATE", "10", "LS0.50_300um")),
                result.getRows());
    }

    @Test
    void modsRoiAndBinning() {
        // roi and ccdxybin are both selected and come after policy in the order they were asked
        // for.
        QueryResult result = portal.search(params("secondary_tab", "mods", "mods_roi", "8K x 3K", "mods_roi_sel", true,
                "mods_ccdxybin", "2 x 2", "mods_ccdxybin_sel", true));
        assertEquals(List.of("file_name", "file_url", "program", "policy", "roi", "ccdxybin"), result.getColumns());
        assertEquals(List.of(List.of("mods004.fits", "http://lbt/mods004.fits", "OSURC.P4", "PUBLIC", "8K x 3K", "2 x 2")), result.getRows());

        // An unsupported ROI passes form validation and fails only when the search runs. The
        // message is on the cause of the QueryExecutionException, not on the exception itself.
        QueryExecutionException ex = assertThrows(QueryExecutionException.class,
                () -> portal.search(params("secondary_tab", "mods", "mods_roi", "5K x 5K")));
        assertEquals("Unsupported ROI value: 5K x 5K", ex.getCause().getMessage());
        // The binning value fails in the same way, with its own message.
        ex = assertThrows(QueryExecutionException.class, () -> portal.search(params("secondary_tab", "mods", "mods_ccdxybin", "3 x 3")));
        assertEquals("Unsupported XBIN x YBIN value: 3 x 3", ex.getCause().getMessage());
    }

    @Test
    void calibrationPartnerTakesTheFilesOfAllPartners() {
        // cal007.fits is found in both searches and cal006.fits only in the CALIBRATION one, next
        // to INAF's own luci files.
        assertEquals(List.of("cal006.fits", "cal007.fits"), fileNames(params("main_partner", "CALIBRATION")));
        assertEquals(List.of("cal007.fits", "luci002.fits", "luci003.fits"), fileNames(params("main_partner", "INAF")));
    }

    @Test
    void groupsAndParentProgramGroups() {
        // A group named after a partner, LBTB or OSURC, takes all of that partner's programs,
        // while INAF.P3 takes that one program only.
        assertEquals(List.of("irt001.fits", "luci003.fits"), fileNames(params("user_groups", List.of("LBTB", "INAF.P3"))));
        assertEquals(List.of("mods004.fits", "mods005.fits"), fileNames(params("user_groups", List.of("OSURC"))));
    }

}
