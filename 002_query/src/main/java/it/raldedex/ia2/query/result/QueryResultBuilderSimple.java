/*
 * Result builder that keeps the list query's rows as parsed, one result row per data row, with no
 * grouping.
 */
package it.raldedex.ia2.query.result;

import it.raldedex.ia2.tapclient.QueryResultsParser;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryResultBuilderSimple extends QueryResultBuilder<QueryResult> {
    
    private static final Logger LOG = LoggerFactory.getLogger(QueryResultBuilderSimple.class);
    
    /**
     * Created once per builder and returned by every getQueryResult call, so rows added by the
     * parser and the count set by the base class land on the same object.
     */
    private final QueryResult queryResult = new QueryResult();

    public QueryResultBuilderSimple(QueryResultBuilderParams params) {
        super(params);
    }

    @Override
    protected QueryResultsParser getQueryResultsParser() {
        return new QueryResultsParser(params.getTapClient(), params.getQueryList()) {
            @Override
            public void readMetadataItem(Map<String, Object> rowItem) {
            }
            @Override
            public void readDataRow(List<Object> rowItems) {
                List<List<Object>> rows = getQueryResult().getRows();
                rows.add(rowItems);
            }
        };
    }
    
    @Override
    public QueryResult getQueryResult() {
        return queryResult;
    }

}
