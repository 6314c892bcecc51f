/*
 * Runs a files-list query over the TAP client and streams each result value to the caller's output
 * as one line of text. A private parser subclass ignores metadata and demands exactly one column
 * per row.
 */
package it.raldedex.ia2.query.executor;

import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.conf.PortalConfig;
import it.raldedex.ia2.query.exception.QueryExecutionException;
import it.raldedex.ia2.tapclient.QueryResultsParser;
import it.raldedex.ia2.tapclient.TAPClient;
import it.raldedex.ia2.tapclient.TAPServiceException;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

public class FilesListQueryExecutor {
    
    private final QueryBuilder filesListQueryBuilder;
    private final TAPClient tapClient;

    public FilesListQueryExecutor(PortalConfig portalConfig, TAPClient tapClient, QueryBuilder filesListQueryBuilder) {
        this.filesListQueryBuilder = filesListQueryBuilder;
        this.tapClient = tapClient;
    }

    public void execute(OutputStream out) {
        // Built outside both try blocks, so a failure here propagates as is rather than wrapped in
        // QueryExecutionException.
        String query = filesListQueryBuilder.buildQuery().get();
        // Closing the PrintWriter at the end flushes buffered lines and also closes the caller's
        // stream.
        try (PrintWriter pw = new PrintWriter(out)) {
            FilesListQueryResultsParser parser = new FilesListQueryResultsParser(tapClient, query, pw);
            try {
                parser.parseQuery();
            } catch (TAPServiceException e) {
                // Only TAPServiceException is caught here and wrapped with the query text.
                throw new QueryExecutionException(e, query);
            }
        }
    }
    
    private static class FilesListQueryResultsParser extends QueryResultsParser {
        
        private final PrintWriter pw;
        
        public FilesListQueryResultsParser(TAPClient client, String query, PrintWriter pw) {
            super(client, query);
            this.pw = pw;
        }

        @Override
        public void readMetadataItem(Map<String, Object> rowItem) {
        }

        @Override
        public void readDataRow(List<Object> rowItems) {
            if (rowItems.size() != 1) {
                throw new IllegalStateException(
                        "Files list query must return a single column, " 
                                + rowItems.size() + " found!");
            }
            // The single value must be a String or the cast fails; a row holding x is written as x
            // followed by a newline.
            pw.write((String) rowItems.get(0) + "\n");
        }
        
    }

}
