/*
 * Passes a query's raw response straight to the caller: the query is sent through the TAP client
 * in the requested media type, and the returned stream is copied chunk by chunk into the given
 * output.
 */
package it.raldedex.ia2.query.executor;

import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.conf.PortalConfig;
import it.raldedex.ia2.query.exception.QueryExecutionException;
import it.raldedex.ia2.tapclient.TAPClient;
import it.raldedex.ia2.tapclient.TAPServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProxyQueryExecutor {
    
    private static final int BUFFER_SIZE = 1024 * 100; // 100 KB

    private final QueryBuilder queryBuilder;
    private final TAPClient tapClient;

    public ProxyQueryExecutor(PortalConfig portalConfig, TAPClient tapClient, QueryBuilder listQueryBuilder) {
        this.queryBuilder = listQueryBuilder;
        this.tapClient = tapClient;
    }

    public void execute(OutputStream out, String mediaType) throws TAPServiceException, IOException {
        String sqlQuery = queryBuilder.buildQuery().get();
        try {
            // The input stream is closed by try-with-resources; the output stream is left open for
            // the caller.
            try (InputStream in = tapClient.query(sqlQuery, mediaType)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (Throwable t) {
            throw new QueryExecutionException(t, sqlQuery);
        }
    }

}
