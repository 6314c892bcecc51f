/*
 * Checks the mince archive's searches through one Portal that all tests share, with tab "main" and
 * file_name ascending as defaults and main as the only prefixed tab. The tests cover a bounded
 * search with a selected column, the abundances field, and a search around a sky position.
 */
package it.raldedex.ia2.query.mince;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.raldedex.ia2.query.Portal;
import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.result.QueryResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MinceQueryTest {

    static Portal portal;

    @BeforeAll
    static void startPortal() throws Exception {
        portal = new Portal(new MinceQueryLibFactory(), "classpath:mince.sql");
    }

    @AfterAll
    static void stopPortal() {
        portal.close();
    }

    static Map<String, Object> params(Object... form) {
        Map<String, Object> fields = Portal.form("tab", "main", "sort", List.of(new SortInfo("file_name", SortInfo.ASC)));
        fields.putAll(Portal.form(form));
        return portal.params(fields, "main");
    }

    @Test
    void searchWithAConditionAndASelectedColumn() {
        // Teff_min 5000 leaves two files, and Logg_sel adds Logg as the third column.
        Map<String, Object> params = params("main_Teff_min", "5000", "main_Logg_sel", true);
        QueryResult result = portal.search(params);
        assertEquals(List.of("file_name", "file_url", "Logg"), result.getColumns());
        assertEquals(List.of(
                List.of("hd001.fits", "http://mince/hd001.fits", 4.4),
                List.of("hd003.fits", "http://mince/hd003.fits", 4.1)), result.getRows());
        assertEquals(2, result.getTotalCount());
        // The files list is sorted before comparing, so only its content is checked.
        assertEquals(List.of("http://mince/hd001.fits", "http://mince/hd003.fits"), portal.filesList(params).stream().sorted().toList());
    }

    @Test
    void abundancesSelectionAndRange() {
        // main_abundances names the column that the _min and _max bounds apply to, here FeII_H
        // between -0.5 and 0.2. abundances_sel adds the abundance columns.
        QueryResult result = portal.search(params("main_abundances", "FeII_H", "main_abundances_min", "-0.5",
                "main_abundances_max", "0.2", "main_abundances_sel", true));
        // The two fixed columns are file_name and file_url; every other column is one per
        // ChemicalAbundancesEnum constant.
        assertEquals(2 + ChemicalAbundancesEnum.values().length, result.getColumns().size());
        assertEquals(List.of("hd001.fits"), Portal.column(result, 0));
        // The column is looked up by name because its position follows the enum order.
        assertEquals(-0.2, result.getRows().get(0).get(result.getColumns().indexOf("FeII_H")));

        // a column that is not an abundance sets no condition
        result = portal.search(params("main_abundances", "Teff", "main_abundances_min", "-0.5", "main_abundances_max", "0.2"));
        // All three files come back, so the bounds on Teff were not applied.
        assertEquals(3, result.getTotalCount());
    }

    @Test
    void boxSearchOnRaDec() {
        // ra_sel and dec_sel add the stored coordinates 10.0 and 20.0 of the only file inside the
        // search area.
        QueryResult result = portal.search(params("ra", "00:40:30", "dec", "20:00:00", "radius", "10", "ra_sel", true, "dec_sel", true));
        assertEquals(List.of(List.of("hd001.fits", "http://mince/hd001.fits", 10.0, 20.0)), result.getRows());
    }

}
