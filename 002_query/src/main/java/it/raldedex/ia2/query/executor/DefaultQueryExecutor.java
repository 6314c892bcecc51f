/*
 * Builds a list query and a count query, packs them with the TAP client and the list builder's
 * output columns into QueryResultBuilderParams, and hands those together with the portal config to
 * a supplied function that returns the result builder. The returned builder's result is what
 * execute gives back, so the choice of concrete builder lies with the provider, not this class.
 * Any failure is rethrown as a QueryExecutionException listing whichever queries were built before
 * it.
 */
package it.raldedex.ia2.query.executor;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.conf.PortalConfig;
import it.raldedex.ia2.query.exception.QueryExecutionException;
import it.raldedex.ia2.query.result.QueryResult;
import it.raldedex.ia2.query.result.QueryResultBuilder;
import it.raldedex.ia2.query.result.QueryResultBuilderParams;
import it.raldedex.ia2.tapclient.TAPClient;

import java.util.List;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultQueryExecutor {
    
    private static final Logger LOG = LoggerFactory.getLogger(DefaultQueryExecutor.class);
    private final ListQueryBuilder listQueryBuilder;
    private final QueryBuilder countQueryBuilder;
    /**
     * Applied once per execute call with fresh params and the portal config, and must return a
     * builder ready to run both queries.
     */
    private final BiFunction<QueryResultBuilderParams, PortalConfig, QueryResultBuilder> queryResultBuilderProvider;
    private final PortalConfig portalConfig;
    private final TAPClient tapClient;

    public DefaultQueryExecutor(PortalConfig portalConfig, TAPClient tapClient, ListQueryBuilder listQueryBuilder,
            QueryBuilder countQueryBuilder, BiFunction<QueryResultBuilderParams, PortalConfig, QueryResultBuilder> queryResultBuilderProvider) {
        this.listQueryBuilder = listQueryBuilder;
        this.countQueryBuilder = countQueryBuilder;
        this.portalConfig = portalConfig;
        this.tapClient = tapClient;
        this.queryResultBuilderProvider = queryResultBuilderProvider;
    }

    public QueryResult execute() {
        // Both start null so the catch reports only the queries built so far: if the count query
        // fails to build, only the list query is listed.
        String listQuery = null;
        String countQuery = null;
        try {
            listQuery = listQueryBuilder.buildQuery().get();
            countQuery = countQueryBuilder.buildQuery().get();

            LOG.debug("List Query " + listQuery);
            LOG.debug("Count Query " + countQuery);

            List<String> outColumns = listQueryBuilder.getOutputColumns();
            QueryResultBuilderParams params = new QueryResultBuilderParams()
                    .setTapClient(tapClient)
                    .setQueryList(listQuery)
                    .setQueryCount(countQuery)
                    .setOutColumns(outColumns);
            QueryResultBuilder resultBuilder = queryResultBuilderProvider.apply(params, portalConfig);
            return resultBuilder.buildResult();
        } catch (Throwable t) {
            throw new QueryExecutionException(t, listQuery, countQuery);
        }
    }
    
}
