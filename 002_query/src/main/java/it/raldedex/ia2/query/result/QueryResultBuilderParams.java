/*
 * Carries what a result builder needs: the TAP client, the list and count query texts and the
 * output column names. Each setter returns this so calls can be chained, as DefaultQueryExecutor
 * does.
 */
package it.raldedex.ia2.query.result;

import it.raldedex.ia2.tapclient.TAPClient;

import java.util.List;

public class QueryResultBuilderParams {
    
    private TAPClient tapClient;
    private String queryList;
    private String queryCount;
    /**
     * Order matters: the composite builder maps column names to their index in this list.
     */
    private List<String> outColumns;

    public TAPClient getTapClient() {
        return tapClient;
    }

    public QueryResultBuilderParams setTapClient(TAPClient tapClient) {
        this.tapClient = tapClient;
        return this;
    }

    public String getQueryList() {
        return queryList;
    }

    public QueryResultBuilderParams setQueryList(String queryList) {
        this.queryList = queryList;
        return this;
    }

    public String getQueryCount() {
        return queryCount;
    }

    public QueryResultBuilderParams setQueryCount(String queryCount) {
        this.queryCount = queryCount;
        return this;
    }

    public List<String> getOutColumns() {
        return outColumns;
    }

    public QueryResultBuilderParams setOutColumns(List<String> outColumns) {
        this.outColumns = outColumns;
        return this;
    }
    
}
