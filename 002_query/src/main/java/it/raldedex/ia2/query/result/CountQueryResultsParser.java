/*
 * Parser for a count query's response that keeps its single numeric value for getCount.
 */
package it.raldedex.ia2.query.result;

import it.raldedex.ia2.tapclient.QueryResultsParser;
import it.raldedex.ia2.tapclient.TAPClient;

import java.util.List;
import java.util.Map;

public class CountQueryResultsParser extends QueryResultsParser {

    private Long count;

    public CountQueryResultsParser(TAPClient client, String query) {
        super(client, query);
    }

    @Override
    public void readMetadataItem(Map<String, Object> rowItem) {
    }

    @Override
    public void readDataRow(List<Object> rowItems) {
        if (rowItems.size() != 1) {
            throw new IllegalStateException("Count query must return a single value, " + rowItems.size() + " found!");
        }
        // The value must arrive as a Long; if several rows come, the last one wins.
        count = (Long) rowItems.get(0);
    }

    public long getCount() {
        // Unboxing throws NullPointerException if no data row was read.
        return count;
    }
}
