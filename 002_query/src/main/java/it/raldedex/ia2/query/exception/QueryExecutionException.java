/*
 * Unchecked wrapper that keeps the underlying failure as its cause plus the query strings that
 * were in play, so callers can report which queries ran.
 */
package it.raldedex.ia2.query.exception;

import java.util.ArrayList;
import java.util.List;

public class QueryExecutionException extends RuntimeException {
    
    private final List<String> executedQueries = new ArrayList<>();

    public QueryExecutionException(Throwable wrapped, String... executedQueries) {
        super(wrapped);
        for (String executedQuery : executedQueries) {
            // Null entries are skipped, so a query never built leaves no placeholder.
            if (executedQuery != null) {
                this.executedQueries.add(executedQuery);
            }
        }
    }
    
    public List<String> getExecutedQueries() {
        return executedQueries;
    }

}
