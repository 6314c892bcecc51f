/*
 * Submits ADQL queries to a TAP service over HTTP/1.1 and returns the result body as an
 * InputStream, which the caller must close. In synchronous mode one form POST goes to the sync
 * endpoint. In asynchronous mode the POST to async must answer 303, and the redirected job must be
 * PENDING. The job is then started with PHASE=RUN and polled every 500 ms until it leaves PENDING,
 * QUEUED and EXECUTING, after which its first result link is fetched. Each HTTP call is joined at
 * once, and its response handling runs on the JAXB executor, which also backs the HttpClient.
 * Error answers become TAPServiceException, using the QUERY_STATUS text of a VOTable error
 * document when one can be read.
 */
package it.raldedex.ia2.tapclient;

import it.raldedex.ia2.tapclient.datamodel.TapSchema;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.xml.bind.JAXB;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class TAPClient {

    /**
     * MIME types for the FORMAT parameter. The VOTable variants append a serialization parameter
     * to the base type.
     */
    public final static String FORMAT_VOTABLE_XML = "application/x-votable+xml";
    public final static String FORMAT_VOTABLE_FITS = FORMAT_VOTABLE_XML + ";serialization=FITS";
    public final static String FORMAT_VOTABLE_BINARY2 = FORMAT_VOTABLE_XML + ";serialization=BINARY2";
    public final static String FORMAT_VOTABLE_TABLEDATA = FORMAT_VOTABLE_XML + ";serialization=TABLEDATA";
    public final static String FORMAT_CSV = "text/csv";
    public final static String FORMAT_TSV = "text/tab-separated-values";
    public final static String FORMAT_TEXT = "text/plain";
    /**
     * The format QueryResultsParser requests and expects to parse.
     */
    public final static String FORMAT_JSON = "application/json";
    public final static String FORMAT_FITS = "application/fits";
    public final static String FORMAT_HTML = "text/html";

    private final static Logger LOG = LoggerFactory.getLogger(TAPClient.class);    
    
    /**
     * Always ends with "/", so the endpoint helpers can append "sync", "async" or "async/<jobId>"
     * directly.
     */
    private final String tapServiceURL;
    /**
     * Chooses both the query endpoint and whether query runs the job flow or returns the body
     * directly.
     */
    private final boolean asynchronous;
    private final HttpClient httpClient;
    private final Executor jaxbExecutor;

    /**
     * A null URL throws IllegalArgumentException. A URL ending in "tap" is stored ending in
     * "tap/", so queries go to "tap/sync" or "tap/async".
     */
    public TAPClient(String tapServiceURL, boolean asynchronous) {
        if (tapServiceURL == null) {
            throw new IllegalArgumentException("TAP service URL not configured");
        }
        
        if (!tapServiceURL.endsWith("/")) {
            tapServiceURL += "/";
        }
        
        this.tapServiceURL = tapServiceURL;
        this.asynchronous = asynchronous;
        this.jaxbExecutor = JaxbForkJoinWorkerThreadFactory.getJaxbExecutor();
        this.httpClient = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_1_1)
                .executor(jaxbExecutor)
                .build();
    }
    
    /**
     * Sends no FORMAT parameter, leaving the output format to the service.
     */
    public InputStream query(String sqlQuery) {
        return query(sqlQuery, null);
    }

    /**
     * When the "format" parameter, from the TAP specification, is omitted, the
     * server should output the result of the query in its own choice of format,
     * which may or may not be VOTable.
     */
    public InputStream query(String sqlQuery, String format) {
        // Every failure, including a TAPServiceException raised inside the chain and the
        // CompletionException that join wraps around it, is logged and rethrown wrapped in a new
        // TAPServiceException.
        try {
            // The parameters go in the order REQUEST, LANG, optional FORMAT, QUERY, each value
            // URL-encoded. For example, "application/json" becomes "application%2Fjson".
            String bodyParams = "REQUEST=doQuery&LANG=" + urlEncode("ADQL-2.0");
            if (format != null) {
                bodyParams += "&FORMAT=" + urlEncode(format);
            }
            bodyParams += "&QUERY=" + urlEncode(sqlQuery);

            HttpRequest httpRequest = HttpRequest.newBuilder()
                    .uri(getQueryEndpoint())
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(bodyParams))
                    .build();

            if (asynchronous) {
                // The first body is discarded because only the 303 status and its Location header
                // are used. The redirect yields the job document.
                return httpClient.sendAsync(httpRequest, HttpResponse.BodyHandlers.discarding())
                        .thenApplyAsync(response -> followRedirect(response), jaxbExecutor)
                        .thenApplyAsync(stream -> performAsyncQuery(stream), jaxbExecutor)
                        .join();
            } else {
                // The body stream is returned open only on status 200. Otherwise
                // getSuccessInputStreamOrThrowException throws.
                return httpClient.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofInputStream())
                        .thenApplyAsync(getSuccessInputStreamOrThrowException(), jaxbExecutor)
                        .join();
            }
        } catch (Throwable t) {
            LOG.error("Exception caught", t);
            throw new TAPServiceException(t);
        }
    }

    private String urlEncode(String value) {
        // Form encoding with UTF-8, so a space in the query becomes "+".
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Each step consumes the previous stream: getJob closes the job document, startJob returns the
     * document reached through the RUN redirect, and followAsyncQuery polls from it until the job
     * finishes.
     */
    private InputStream performAsyncQuery(InputStream response) {
        Job job = getJob(response);
        checkJobPhase(JobPhase.PENDING, job);
        response = startJob(job.getJobId());
        job = followAsyncQuery(response);

        String jobResultURL = getJobResultURL(job);
        return getStream(jobResultURL);
    }

    private String getJobResultURL(Job completedJob) {
        // Only the first job result is used
        if (completedJob.getResults().isEmpty()) {
            throw new TAPServiceException("Job result missing");
        }
        String jobResultURL = completedJob.getResults().get(0).getHref();
        if (jobResultURL == null || jobResultURL.isEmpty()) {
            throw new TAPServiceException("Job result missing");
        }

        return jobResultURL;
    }

    private void checkJobPhase(JobPhase expectedPhase, Job job) {
        if (!expectedPhase.equals(job.getPhase())) {
            throw new TAPServiceException("Wrong job phase. Expected " + expectedPhase + ", found " + job.getPhase());
        }
    }

    /**
     * Posts PHASE=RUN to async/<jobId>/phase. The service must answer 303, and the redirect is
     * followed to return the job document.
     */
    private InputStream startJob(String jobId) {
        String bodyParams = "PHASE=RUN";

        HttpRequest httpRequest = HttpRequest.newBuilder()
                .uri(getStartJobEndpoint(jobId))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(bodyParams))
                .build();

        return httpClient.sendAsync(httpRequest, HttpResponse.BodyHandlers.discarding())
                .thenApplyAsync(response -> followRedirect(response), jaxbExecutor)
                .join();
    }

    /**
     * Each pass waits 500 ms, parses and closes the current document, and then fetches a fresh
     * status. After the job leaves the running phases, the last fetched status is never parsed and
     * is closed below.
     */
    private Job followAsyncQuery(InputStream initialResponse) {
        InputStream response = initialResponse;
        Job job;
        do {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag before aborting, so callers up the stack can still
                // see the interruption.
                Thread.currentThread().interrupt();
                throw new TAPServiceException(ex);
            }

            job = getJob(response);
            response = checkAsyncJobStatus(job);
        } while (JobPhase.EXECUTING.equals(job.getPhase()) || JobPhase.QUEUED.equals(job.getPhase())
                || JobPhase.PENDING.equals(job.getPhase()));

        try {
            response.close();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }

        // COMPLETED returns the job. ERROR or any other phase throws, using the job's error
        // summary message when it is present.
        if (JobPhase.COMPLETED.equals(job.getPhase())) {
            return job;
        } else {
            String msg;
            if (job.getErrorSummary() != null && job.getErrorSummary().getMessage() != null) {
                msg = job.getErrorSummary().getMessage();
            } else {
                msg = "Error while performing async query. Job phase is " + job.getPhase();
            }
            throw new TAPServiceException(msg);
        }
    }

    /**
     * Always closes the stream. A null unmarshal result or any exception, which is logged, ends in
     * the same "Unable to parse job info" failure.
     */
    private Job getJob(InputStream stream) {
        try (InputStream in = stream) {
            Job job = JAXB.unmarshal(in, Job.class);
            if (job == null) {
                LOG.warn("Job unmarshalling returned null");
            } else {
                return job;
            }            
        } catch (Throwable t) {
            LOG.error("Exception caught", t);
        }
        
        throw new TAPServiceException("Unable to parse job info");
    }

    private InputStream checkAsyncJobStatus(Job job) {
        // Fetches the current job document from async/<jobId>. A status other than 200 throws.
        HttpRequest httpRequest = HttpRequest.newBuilder()
                .uri(getJobStatusEndpoint(job))
                .GET()
                .build();

        return httpClient.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofInputStream())
                .thenApplyAsync(getSuccessInputStreamOrThrowException(), jaxbExecutor)
                .join();
    }

    private InputStream followRedirect(HttpResponse<?> response) {
        // Only 303 is accepted. A missing Location header makes Optional.get throw
        // NoSuchElementException.
        if (response.statusCode() != 303) {
            throw new IllegalStateException("Unexpected status code: " + response.statusCode());
        }

        String url = response.headers().firstValue("Location").get();
        return getStream(url);
    }

    private InputStream getStream(String url) {
        HttpRequest httpRequest = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .GET()
                .build();

        // Sends a GET to the given URL and returns its open body on status 200.
        return httpClient.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofInputStream())
                .thenApplyAsync(getSuccessInputStreamOrThrowException(), jaxbExecutor)
                .join();
    }

    /**
     * Returns the response body when the status code is 200, otherwise throws
     * a TAPServiceException describing the error.
     */
    private Function<HttpResponse<InputStream>, InputStream> getSuccessInputStreamOrThrowException() {
        // This method builds the response handler that the synchronous query, getStream and the
        // status polling all share.
        return response -> {
            if (response.statusCode() == 200) {
                return response.body();
            } else if (response.statusCode() == 503) {                
                try {
                    // On 503 the unread body is closed before throwing, so the connection is not
                    // left holding it.
                    response.body().close();
                } catch (IOException ex) {
                    throw new RuntimeException();
                }                
                throw new TAPServiceException("TAP service temporarily unavailable");
            } else {
                // The error body is handed to generateExceptionFromErrorResponse, which closes it
                // while building the exception.
                throw generateExceptionFromErrorResponse(response.body(), response.statusCode()).get();
            }
        };
    }
    
    private URI getQueryEndpoint() {
        // Selects the endpoint by mode, for example "<base>/async" when asynchronous is true.
        return URI.create(tapServiceURL + (asynchronous ? "async" : "sync"));        
    }
    
    private URI getStartJobEndpoint(String jobId) {
        return URI.create(tapServiceURL + "async/" + jobId + "/phase");        
    }
    
    private URI getJobStatusEndpoint(Job job) {
        return URI.create(tapServiceURL + "async/" + job.getJobId());        
    }

    /**
     * Returns a Supplier so the lambda can throw the exception with a single throw statement. The
     * stream is closed in every case.
     */
    private Supplier<TAPServiceException> generateExceptionFromErrorResponse(InputStream in, int statusCode) {
        try (InputStream stream = in) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Don't resolve external entities or DTDs from the service response
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource(in);
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();

            XPathFactory xPathfactory = XPathFactory.newInstance();
            XPath xpath = xPathfactory.newXPath();
            // Selects the first INFO element with name QUERY_STATUS under VOTABLE/RESOURCE. Its
            // text becomes the exception message.
            XPathExpression expr = xpath.compile("/VOTABLE/RESOURCE/INFO[@name='QUERY_STATUS']");
            Node node = (Node) expr.evaluate(doc, XPathConstants.NODE);
            String errorMsg = node.getTextContent();            
            return () -> new TAPServiceException(errorMsg);
        } catch (SAXParseException ex) {
            // Response is not a valid xml
            return () -> new TAPServiceException("TAP service response is not a VOTable. Status code is " + statusCode);
        } catch (Throwable t) {
            LOG.error("Exception caught", t);            
            return () -> new TAPServiceException(t);
        }        
    }

    /**
     * @param columnProperties additional TAP_SCHEMA.columns properties to load;
     * they are inserted into the query as written
     * @return the loaded TAP_SCHEMA
     */
    public TapSchema getTapSchema(String...columnProperties) {
        // Builds a new loader on each call, so every call sends a new query and returns a new
        // tree.
        return new TapSchemaLoader(this, columnProperties).load();
    }

    public Executor getJaxbExecutor() {
        // Also used by QueryResultsParser.parseQueryRx to run its parse.
        return jaxbExecutor;
    }
    
}
