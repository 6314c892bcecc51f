/*
 * Mutable holder of per-portal settings: the TAP service URL, the row layout, which columns span
 * grouped rows and which one indexes the groups, the factory for query builders, free-form field
 * values, column labels, columns to hide, and two boolean flags. Fields are written only through
 * setters and read back through getters, with no defaults beyond Java's null and false.
 */
package it.raldedex.ia2.query.conf;

import it.raldedex.ia2.query.QueryLibFactory;
import it.raldedex.ia2.query.result.RowFormat;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Getters hand back the very collection instances passed to the setters, so changes made through
 * either side are seen by every holder of the config; nothing here copies or validates.
 */
public class PortalConfig {
    
    private String tapServiceURL;
    /**
     * Stays null until setRowFormat is called; no default layout is filled in here.
     */
    private RowFormat rowFormat;
    private Set<String> rowspanColumns;
    /**
     * Holds a single column name; nothing here checks that it names a real column.
     */
    private String compositeRowIndexColumn;
    private QueryLibFactory queryBuildersFactory;
    private Map<String, Object> fields;
    private Map<String, String> columnLabels;
    private List<String> columnsToHide;
    /**
     * Both flags read false until their setters are called.
     */
    private boolean login;
    private boolean nestedGroups;
    
    public String getTapServiceURL() {
        return tapServiceURL;
    }

    public void setTapServiceURL(String tapServiceURL) {
        this.tapServiceURL = tapServiceURL;
    }

    public RowFormat getRowFormat() {
        return rowFormat;
    }

    public void setRowFormat(RowFormat rowFormat) {
        this.rowFormat = rowFormat;
    }

    public Set<String> getRowspanColumns() {
        return rowspanColumns;
    }

    public void setRowspanColumns(Set<String> rowspanColumns) {
        this.rowspanColumns = rowspanColumns;
    }

    public String getCompositeRowIndexColumn() {
        return compositeRowIndexColumn;
    }

    public void setCompositeRowIndexColumn(String compositeRowIndexColumn) {
        this.compositeRowIndexColumn = compositeRowIndexColumn;
    }

    public QueryLibFactory getQueryBuildersFactory() {
        return queryBuildersFactory;
    }

    public void setQueryBuildersFactory(QueryLibFactory queryBuildersFactory) {
        this.queryBuildersFactory = queryBuildersFactory;
    }

    public Map<String, String> getColumnLabels() {
        return columnLabels;
    }

    public void setColumnLabels(Map<String, String> columnLabels) {
        this.columnLabels = columnLabels;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public void setFields(Map<String, Object> fields) {
        this.fields = fields;
    }

    public List<String> getColumnsToHide() {
        return columnsToHide;
    }

    public void setColumnsToHide(List<String> columnsToHide) {
        this.columnsToHide = columnsToHide;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isNestedGroups() {
        return nestedGroups;
    }

    public void setNestedGroups(boolean nestedGroups) {
        this.nestedGroups = nestedGroups;
    }

}
