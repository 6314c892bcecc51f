/*
 * Holds a query's rows with their column names, the query text and a total count kept apart from
 * the row count.
 */
package it.raldedex.ia2.query.result;

import java.util.ArrayList;
import java.util.List;

public class QueryResult {

    /**
     * Rows are added through getRows(), as the list has no setter; columns and query stay null
     * until set.
     */
    private final List<List<Object>> rows = new ArrayList<>();
    private List<String> columns;
    private String query;
    private long totalCount;

    public List<List<Object>> getRows() {
        return rows;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

}
