/*
 * Template for turning a list query and a count query into a QueryResult: subclasses supply the
 * result object and a parser that fills its rows, while buildResult sets columns and query text,
 * runs both parsers concurrently and stores the total count.
 */
package it.raldedex.ia2.query.result;

import it.raldedex.ia2.tapclient.QueryResultsParser;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QueryResultBuilder<T extends QueryResult> {
    
    private static final Logger LOG = LoggerFactory.getLogger(QueryResultBuilder.class);
    protected final QueryResultBuilderParams params;

    public QueryResultBuilder(QueryResultBuilderParams params) {
        this.params = params;
    }
    
    protected abstract T getQueryResult();
    
    protected abstract QueryResultsParser getQueryResultsParser();
    
    public T buildResult() {
        T queryResult = getQueryResult();
        queryResult.setColumns(params.getOutColumns());
        queryResult.setQuery(params.getQueryList());
        writeRowsAndCount();
        return queryResult;
    }

    private void writeRowsAndCount() {

        QueryResultsParser listParser = getQueryResultsParser();

        CountQueryResultsParser countParser = new CountQueryResultsParser(params.getTapClient(),
                params.getQueryCount());

        // join blocks until both finish and throws CompletionException if either failed, so the
        // count is set only once rows and count are complete.
        CompletableFuture.allOf(listParser.parseQueryRx(), countParser.parseQueryRx()).join();

        // Relies on getQueryResult returning the same instance on every call, as the subclasses
        // here do.
        getQueryResult().setTotalCount(countParser.getCount());
    }
    
}
