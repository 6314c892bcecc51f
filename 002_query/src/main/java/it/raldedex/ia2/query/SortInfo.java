/*
 * Holds a column name and a sort direction that the two-argument constructor restricts to ASC or
 * DESC.
 */
package it.raldedex.ia2.query;

public class SortInfo {

    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    private String columnName;
    private String sort;

    public SortInfo() {
    }

    public SortInfo(String columnName, String sort) {
        this.columnName = columnName;
        if (!ASC.equals(sort) && !DESC.equals(sort)) {
            throw new IllegalArgumentException("Invalid sort keyword: " + sort);
        }
        this.sort = sort;
    }

    public String getSort() {
        return sort;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Any value other than ASC becomes ASC, including the null left by the no-arg constructor.
     */
    public void invert() {
        if (ASC.equals(sort)) {
            sort = DESC;
        } else {
            sort = ASC;
        }
    }

}
