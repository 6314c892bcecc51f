/*
 * Builds the count query, runs it through a CountQueryResultsParser over the TAP client and
 * returns the single number read back. Any failure, in building, running or reading, comes back as
 * a QueryExecutionException carrying the query text if it was built.
 */
package it.raldedex.ia2.query.executor;

import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.conf.PortalConfig;
import it.raldedex.ia2.query.exception.QueryExecutionException;
import it.raldedex.ia2.query.result.CountQueryResultsParser;
import it.raldedex.ia2.tapclient.TAPClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountQueryExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(CountQueryExecutor.class);
    private final QueryBuilder countQueryBuilder;
    private final TAPClient tapClient;

    public CountQueryExecutor(PortalConfig portalConfig, TAPClient tapClient, QueryBuilder countQueryBuilder) {
        this.countQueryBuilder = countQueryBuilder;
        this.tapClient = tapClient;
    }

    public long execute() {
        // Declared outside the try so the catch can attach it; if buildQuery fails it is still
        // null and the exception lists no query.
        String countQuery = null;
        try {
            countQuery = countQueryBuilder.buildQuery().get();
            LOG.debug("Count Query " + countQuery);

            CountQueryResultsParser countParser = new CountQueryResultsParser(
                    tapClient, countQuery);
            countParser.parseQuery();
            return countParser.getCount();
        } catch (Throwable t) {
            throw new QueryExecutionException(t, countQuery);
        }
    }

}
