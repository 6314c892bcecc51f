/*
 * Tests TAPClient against two kinds of service: a TapStub built once for the whole class from the
 * tapclient.sql resource, and small JDK HttpServer instances that each test starts and stops
 * itself. RowsParser hooks into QueryResultsParser and records the column names and data rows that
 * parseQuery hands it, so the synchronous and asynchronous paths can be checked against the same
 * two frames. Other tests cover a UWS job that is followed through PENDING and QUERYED phases, the
 * CSV format, service error messages, TAP schema loading and JSON parse errors.
 */
package it.raldedex.ia2.tapclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.raldedex.ia2.stubs.tap.TapStub;
import it.raldedex.ia2.tapclient.datamodel.Column;
import it.raldedex.ia2.tapclient.datamodel.TapSchema;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TAPClientTest {

    private static final String QUERY = "SELECT TOP 2 frame_id, target, exptime FROM obs.frames ORDER BY frame_id";

    private static TapStub tapService;

    @BeforeAll
    static void startTapService() throws Exception {
        // Built once and shared by every test in the class, so no test may change its data.
        tapService = new TapStub(0, "classpath:tapclient.sql");
    }

    @AfterAll
    static void stopTapService() {
        tapService.stop();
    }

    /**
     * Keeps the parsed output in memory in the order the callbacks arrive, so tests can compare
     * whole lists with equals.
     */
    private static class RowsParser extends QueryResultsParser {

        final List<String> columns = new ArrayList<>();
        final List<List<Object>> rows = new ArrayList<>();

        RowsParser(TAPClient client, String query) {
            super(client, query);
        }

        @Override
        public void readMetadataItem(Map<String, Object> metadataItem) {
            // Only the "name" entry of each metadata item is kept, which gives the column order of
            // the result.
            columns.add((String) metadataItem.get("name"));
        }

        @Override
        public void readDataRow(List<Object> rowItems) {
            rows.add(rowItems);
        }
    }

    private void assertFramesRead(boolean asynchronous) {
        RowsParser parser = new RowsParser(new TAPClient(tapService.getURL(), asynchronous), QUERY);
        parser.parseQuery();
        assertEquals(List.of("frame_id", "target", "exptime"), parser.columns);
        // Arrays.asList is needed for the second row because List.of rejects null, and the missing
        // exptime must come back as null. List equality also checks element types, so frame_id
        // must be read as a Long (1L) and exptime as a Double; an Integer 1 would not match.
        assertEquals(List.of(List.of(1L, "M31", 120.5), Arrays.asList(2L, "NGC 1068", null)), parser.rows);
    }

    @Test
    void synchronousQueryIsReadRowByRow() {
        assertFramesRead(false);
    }

    @Test
    void asynchronousQueryRunsThroughAUwsJob() {
        assertFramesRead(true);
    }

    @Test
    void asynchronousJobStillPendingOrQueuedIsFollowedToItsResult() throws Exception {
        // the job's phase at each read: before the run, then after it
        List<String> phases = new ArrayList<>(List.of("PENDING", "PENDING", "QUEUED", "COMPLETED"));
        // Port 0 lets the system pick a free port, so the real port is read back from the server
        // to build the job URL.
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String jobURL = "http://127.0.0.1:" + service.getAddress().getPort() + "/tap/async/1";
        // POST creates the job and answers 303 with the job URL in Location and no body (-1). A
        // path ending in /result returns "done". Any other GET returns the job document, and each
        // read removes the head of phases until only COMPLETED is left. For example, the reads see
        // PENDING, PENDING, QUERYED, then COMPLETED for every later read.
        service.createContext("/tap/async", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            if ("POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Location", jobURL);
                exchange.sendResponseHeaders(303, -1);
            } else if (path.endsWith("/result")) {
                body = "done".getBytes(StandardCharsets.UTF_8);
            } else {
                body = String.format("<uws:job xmlns:uws=\"http://www.ivoa.net/xml/UWS/v1.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
                        + "<uws:jobId>1</uws:jobId><uws:phase>%s</uws:phase><uws:results><uws:result id=\"result\" xlink:href=\"%s\"/>"
                        + "</uws:results></uws:job>", phases.size() > 1 ? phases.remove(0) : phases.get(0), jobURL + "/results/result")
                        .getBytes(StandardCharsets.UTF_8);
            }
            // The POST branch has already sent its 303 and leaves body empty, so it must not send
            // headers a second time.
            if (body.length > 0) {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        service.start();
        // The client reaches "done" only if it keeps reading the job until COMPLETED and then
        // follows the result href from the job document.
        try (InputStream in = new TAPClient("http://127.0.0.1:" + service.getAddress().getPort() + "/tap", true).query(QUERY)) {
            assertEquals("done", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            service.stop(0);
        }
    }

    @Test
    void queryInAChosenFormat() throws Exception {
        try (InputStream in = new TAPClient(tapService.getURL(), false).query(QUERY, TAPClient.FORMAT_CSV)) {
            // CSV rows end in CRLF, and the null exptime of the second frame becomes an empty last
            // field.
            assertEquals("frame_id,target,exptime\r\n1,M31,120.5\r\n2,NGC 1068,\r\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void serviceErrorsReachTheCallerWithTheServiceMessage() throws Exception {
        // Both modes must carry the service's own message in the exception, not only a generic
        // failure.
        for (boolean asynchronous : new boolean[]{false, true}) {
            TAPClient client = new TAPClient(tapService.getURL(), asynchronous);
            TAPServiceException ex = assertThrows(TAPServiceException.class, () -> client.query("SELECT nope FROM obs.frames"));
            assertTrue(ex.getMessage().contains("Column \"nope\" not found"), ex.getMessage());
        }

        // Answers 503 with no body to every request, to check the message the client gives for an
        // unavailable service.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unavailable.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        try {
            TAPClient client = new TAPClient("http://127.0.0.1:" + unavailable.getAddress().getPort() + "/tap", false);
            TAPServiceException ex = assertThrows(TAPServiceException.class, () -> client.query(QUERY));
            assertTrue(ex.getMessage().contains("TAP service temporarily unavailable"), ex.getMessage());
        } finally {
            unavailable.stop(0);
        }
    }

    @Test
    void tapSchemaIsLoadedWithTheColumnProperties() {
        // The argument names the column property to load, and the test then reads that same
        // property.
        TapSchema tapSchema = new TAPClient(tapService.getURL(), false).getTapSchema("datatype");
        Column target = tapSchema.getChild("obs").getChild("frames").getChild("target");
        assertEquals("char", target.getProperty("datatype"));
        assertEquals("double", tapSchema.getChild("obs").getChild("frames").getChild("exptime").getProperty("datatype"));
        // The frames table must have exactly its three columns, with none added or repeated.
        assertEquals(3, tapSchema.getChild("obs").getChild("frames").getChildren().size());
    }

    @Test
    void malformedJsonIsReportedWithItsPosition() {
        for (String[] json : new String[][]{
            {"{\"metadata\": [],\n\"data\": {}}", "Malformed JSON at line 2: expected START_ARRAY, found START_OBJECT"},
            {"{\"metadata\": [],\n\"rows\": []}", "Malformed JSON at line 2: data key not found"}}) {
            // query(String, String) is overridden to return the given bytes, so the address on
            // port 1 is never contacted.
            TAPClient client = new TAPClient("http://127.0.0.1:1/tap", false) {
                @Override
                public InputStream query(String sqlQuery, String format) {
                    return new ByteArrayInputStream(json[0].getBytes(StandardCharsets.UTF_8));
                }
            };
            TAPServiceException ex = assertThrows(TAPServiceException.class, () -> new RowsParser(client, QUERY).parseQuery());
            assertEquals(json[1], ex.getMessage());
        }
    }

}
