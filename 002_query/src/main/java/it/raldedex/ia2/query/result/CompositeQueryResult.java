/*
 * Extends QueryResult with the zero-based positions, in the output column list, of columns whose
 * values span grouped sub-rows.
 */
package it.raldedex.ia2.query.result;

import java.util.Set;

public class CompositeQueryResult extends QueryResult {
    
    private Set<Integer> rowspanColumns;

    public Set<Integer> getRowspanColumns() {
        return rowspanColumns;
    }

    public void setRowspanColumns(Set<Integer> rowspanColumns) {
        this.rowspanColumns = rowspanColumns;
    }

}
