/*
 * Groups consecutive list-query rows that share a value in the composite index column into one
 * composite row, whose elements are the full original rows. Each parsed row's index value is
 * compared with the previous one; a change flushes the group built so far into the result and
 * starts a new one. buildResult flushes the last open group once parsing ends, and the positions
 * of the rowspan columns are recorded on the result.
 */
package it.raldedex.ia2.query.result;

import it.raldedex.ia2.tapclient.QueryResultsParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryResultBuilderComposite extends QueryResultBuilder<CompositeQueryResult> {

    private static final Logger LOG = LoggerFactory.getLogger(QueryResultBuilderComposite.class);
    private final Set<Integer> rowspanColumnsPos;
    private final int compositeIndexPos;
    private String currentCompositeRowIndex;
    private List<List<Object>> compositeRow;

    private final CompositeQueryResult queryResult;

    public QueryResultBuilderComposite(QueryResultBuilderParams params, Set<String> rowspanColumns, 
            String compositeRowIndexName) {
        super(params);
        queryResult = new CompositeQueryResult();
        Map<String, Integer> rowspanColumnsPosMap = new HashMap<>();
        for (int i = 0; i < params.getOutColumns().size(); i++) {
            String columnName = params.getOutColumns().get(i);
            if (rowspanColumns.contains(columnName)) {
                rowspanColumnsPosMap.put(columnName, i);
            }
        }

        this.rowspanColumnsPos = new HashSet<>(rowspanColumnsPosMap.values());
        // Only names present in both rowspanColumns and the output columns get positions, so the
        // index column must be among them; otherwise get returns null and unboxing throws
        // NullPointerException.
        this.compositeIndexPos = rowspanColumnsPosMap.get(compositeRowIndexName);
        queryResult.setRowspanColumns(rowspanColumnsPos);
    }

    @Override
    public CompositeQueryResult getQueryResult() {
        return queryResult;
    }

    private void addCompositeRow() {
        List<List<Object>> rows = queryResult.getRows();
        rows.add(compositeRowToSimpleList());
    }

    private List<Object> compositeRowToSimpleList() {
        List<Object> list = new ArrayList<>();
        compositeRow.forEach((subRow) -> {
            list.add(subRow);
        });
        return list;
    }

    @Override
    public CompositeQueryResult buildResult() {
        CompositeQueryResult result = super.buildResult();
        // Flushing otherwise happens only when a new index value appears, so without this step the
        // final group would never reach the result.
        if (compositeRow != null) {
            addCompositeRow();
        }
        return result;
    }

    @Override
    protected QueryResultsParser getQueryResultsParser() {
        return new QueryResultsParser(params.getTapClient(),
                params.getQueryList()) {
            @Override
            public void readMetadataItem(Map<String, Object> rowItem) {
            }

            @Override
            public void readDataRow(List<Object> rowItems) {
                String previousPrimaryRowIndex = currentCompositeRowIndex;
                // The index value must be a String. For the first row the previous value is null,
                // so a group always starts.
                currentCompositeRowIndex = (String) rowItems.get(compositeIndexPos);
                // Example: index values A, A, B give a group of two rows for A, flushed when B
                // arrives, and a group of one row for B, flushed by buildResult. Only adjacent
                // equal values join, so A, B, A yields three groups.
                if (!currentCompositeRowIndex.equals(previousPrimaryRowIndex)) {
                    if (compositeRow != null) {
                        addCompositeRow();
                    }
                    compositeRow = new ArrayList<>();
                }
                addItemsToCompositeRow(rowItems);
            }
        };
    }

    private void addItemsToCompositeRow(List<Object> rowItems) {
        List<Object> subrow = new ArrayList<>();
        compositeRow.add(subrow);
        for (int i = 0; i < rowItems.size(); i++) {
            subrow.add(rowItems.get(i));
        }
    }
}
