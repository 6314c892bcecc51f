package it.raldedex.ia2.stubs.tap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A stand-in for an IVOA TAP service, for tests and tries: an HTTP server on
 * 127.0.0.1 in front of an in-memory H2 database filled from SQL scripts. It
 * serves {base}/sync and the UWS jobs of {base}/async, with TAP_SCHEMA.columns
 * taken from the database's own metadata.
 */
public class TapStub {

    private static final Logger LOG = LoggerFactory.getLogger(TapStub.class);
    private static final AtomicInteger DB_COUNTER = new AtomicInteger();
    private static final String CONTEXT = "/tap";

    private final String dbURL;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, AsyncJob> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger jobCounter = new AtomicInteger();

    /**
     * @param port the port to listen on, 0 for any free port
     * @param sqlScripts the scripts that fill the database: file paths, or
     * class path resources as classpath:name
     */
    public TapStub(int port, String... sqlScripts) throws IOException, SQLException {
        dbURL = "jdbc:h2:mem:tap" + DB_COUNTER.incrementAndGet()
                + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
        try (Connection connection = DriverManager.getConnection(dbURL);
                Statement statement = connection.createStatement()) {
            for (String function : Arrays.asList("point", "circle", "contains", "intersects")) {
                statement.execute("CREATE ALIAS " + function + " FOR '" + Geometry.class.getName() + "." + function + "'");
            }
            statement.execute("CREATE ALIAS votable_datatype FOR '" + ResultWriter.class.getName() + ".getDatatype'");
            // TAP_SCHEMA gets only a columns view, not the schemas, tables, keys and key_columns
            // tables that a TAP service publishes.
            statement.execute("CREATE SCHEMA TAP_SCHEMA");
            statement.execute("CREATE VIEW TAP_SCHEMA.columns AS SELECT TABLE_SCHEMA || '.' || TABLE_NAME AS table_name,"
                    + " COLUMN_NAME AS column_name, votable_datatype(DATA_TYPE) AS datatype, REMARKS AS description,"
                    + " ORDINAL_POSITION AS column_index FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'TAP_SCHEMA')");
            for (String sqlScript : sqlScripts) {
                statement.execute("RUNSCRIPT FROM '" + sqlScript.replace("'", "''") + "'");
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CONTEXT + "/", this::handle);
        server.setExecutor(executor);
        server.start();
        LOG.info("TAP service stand-in listening at {}", getURL());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getURL() {
        return "http://127.0.0.1:" + getPort() + CONTEXT;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getPath().substring(CONTEXT.length() + 1).split("/");
            Map<String, String> params = readParams(exchange);
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (path.length == 1 && "sync".equals(path[0])) {
                handleSync(exchange, params);
            } else if (path.length == 1 && "async".equals(path[0]) && post) {
                createJob(exchange, params);
            } else if (path.length > 1 && "async".equals(path[0]) && jobs.containsKey(path[1])) {
                AsyncJob job = jobs.get(path[1]);
                String jobURL = getURL() + "/async/" + path[1];
                if (path.length == 2) {
                    ByteArrayOutputStream xml = new ByteArrayOutputStream();
                    job.writeXml(jobURL, xml);
                    send(exchange, 200, "text/xml", xml);
                } else if (path.length == 3 && "phase".equals(path[2]) && post) {
                    // Only PHASE=RUN acts; PHASE=ABORT, defined by UWS, leaves the job as it is,
                    // and nothing removes entries from jobs, so no job is ever deleted.
                    if ("RUN".equalsIgnoreCase(params.get("PHASE")) && job.start()) {
                        executor.execute(() -> runJob(job));
                    }
                    redirect(exchange, jobURL);
                } else if (path.length == 4 && "results".equals(path[2]) && job.getResult() != null) {
                    send(exchange, 200, job.getMediaType(), job.getResult());
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    private void handleSync(HttpExchange exchange, Map<String, String> params) throws IOException {
        // LANG, REQUEST and MAXREC are never read, so no row limit applies beyond TOP.
        String mediaType = ResultWriter.getMediaType(params.get("FORMAT"));
        String error;
        if (params.get("QUERY") == null) {
            error = "QUERY parameter missing";
        } else if (mediaType == null) {
            error = "Unsupported FORMAT: " + params.get("FORMAT");
        } else {
            try {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                runQuery(params.get("QUERY"), mediaType, result);
                send(exchange, 200, mediaType, result);
                return;
            } catch (SQLException ex) {
                error = ex.getMessage();
            }
        }
        ByteArrayOutputStream errorVOTable = new ByteArrayOutputStream();
        ResultWriter.writeError(error, errorVOTable);
        send(exchange, 400, ResultWriter.VOTABLE, errorVOTable);
    }

    private void createJob(HttpExchange exchange, Map<String, String> params) throws IOException {
        String jobId = String.valueOf(jobCounter.incrementAndGet());
        jobs.put(jobId, new AsyncJob(jobId, params.get("QUERY"), ResultWriter.getMediaType(params.get("FORMAT"))));
        redirect(exchange, getURL() + "/async/" + jobId);
    }

    private void runJob(AsyncJob job) {
        try {
            if (job.getQuery() == null || job.getMediaType() == null) {
                throw new SQLException("QUERY missing or FORMAT not supported");
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            runQuery(job.getQuery(), job.getMediaType(), result);
            job.complete(result);
        } catch (SQLException ex) {
            job.fail(ex.getMessage());
        }
    }

    private void runQuery(String adql, String mediaType, OutputStream out) throws SQLException {
        String sql = AdqlTranslator.translate(adql);
        LOG.debug("Running {}", sql);
        try (Connection connection = DriverManager.getConnection(dbURL);
                Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery(sql)) {
            ResultWriter.write(rs, mediaType, out);
        }
    }

    private Map<String, String> readParams(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals).toUpperCase(),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(303, -1);
    }

    private void send(HttpExchange exchange, int status, String mediaType, ByteArrayOutputStream body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", mediaType);
        exchange.sendResponseHeaders(status, body.size());
        body.writeTo(exchange.getResponseBody());
    }

    /**
     * Starts the stand-in: TapStub PORT SCRIPT.sql... (port 0: any free port)
     */
    public static void main(String[] args) throws Exception {
        TapStub stub = new TapStub(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("TAP service stand-in at " + stub.getURL());
    }

}
