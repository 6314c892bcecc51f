/*
 * Runs TNGSearchExample.main against a TapStub loaded from tng.sql and checks the whole text it
 * prints: a table of matching files, the total count and the list of file URLs.
 */
package it.raldedex.ia2.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.raldedex.ia2.stubs.tap.TapStub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TNGSearchExampleTest {

    @Test
    void printsTheSearchAndTheFilesListOfTheShippedData() throws Exception {
        TapStub tapService = new TapStub(0, "tng.sql");
        // Standard output is swapped for a UTF-8 buffer and put back in finally, even if main
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            TNGSearchExample.main(new String[]{tapService.getURL()});
        } finally {
            // Restored before the assertion, so the report of a failure is printed to the real
            // console.
            System.setOut(out);
            tapService.stop();
        }
        // Columns are joined with " | ", lines end in "\n", and the files list repeats the
        // file_url of each row, in row order.
        assertEquals("file_name | file_url | program | policy | AIRMASS\n"
                + "HARPN.2020-01-01T21:00:00 | http://tng.example/HARPN.2020-01-01T21:00:00.fits | A40TAC_1 | PUBLIC | 1.12\n"
                + "HARPN.2020-01-04T19:45:00 | http://tng.example/HARPN.2020-01-04T19:45:00.fits | A40TAC_3 | PUBLIC | 1.05\n"
                + "Total count: 2\n"
                + "Files:\n"
                + "http://tng.example/HARPN.2020-01-01T21:00:00.fits\n"
                + "http://tng.example/HARPN.2020-01-04T19:45:00.fits\n", printed.toString(StandardCharsets.UTF_8));
    }

}
