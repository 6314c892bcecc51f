/*
 * Collects rows of frequency data for one table cell and renders them, through toString, as an
 * HTML span holding a clickable link and a hidden popover table. The header comes from
 * columnsLabels, while columns names each row position so the link text can find the min_freq and
 * max_freq values. Both column lists must be set before toString is called, and each row should
 * follow the order of columns.
 */
package it.raldedex.ia2.query.radio;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public class FrequencySupportData {
    
    /**
     * Rows keep insertion order, which is also their order in the rendered table body.
     */
    private final List<List<Object>> rows = new ArrayList<>();
    private List<String> columnsLabels;
    private List<String> columns;

    public List<List<Object>> getRows() {
        return rows;
    }

    public void addRow(List<Object> row) {
        rows.add(row);
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public List<String> getColumnsLabels() {
        return columnsLabels;
    }

    public void setColumnsLabels(List<String> columnsLabels) {
        this.columnsLabels = columnsLabels;
    }
    
    @Override
    public String toString() {
        StringBuilder html = new StringBuilder();
        html.append("<span class=\"frequency-support-cell\">");
        html.append("<a href=\"#\" onclick=\"toggleFrequencySupport(event)\">");
        // The link shows a frequency range when one can be derived, otherwise the text Expand.
        html.append(getCellText());
        html.append("</a>");
        html.append("<div class=\"frequency-support-popover\"><table>");
        html.append("<thead><tr>");
        for (String column: columnsLabels) {
            html.append("<th>");
            html.append(column);
            html.append("</th>");
        }
        html.append("</tr></thead>");
        html.append("<tbody>");
        for (List<Object> row: rows) {
            html.append("<tr>");
            for (Object cell: row) {
                html.append("<td>");
                html.append(cell);
                html.append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</tbody>");
        html.append("</table>");
        html.append("</div>");
        html.append("</span>");
        return html.toString();
    }

    private String getCellText() {
        if (columns.contains("min_freq") && columns.contains("max_freq")) {
            String minFreq = getMinFreq();
            String maxFreq = getMaxFreq();
            // A bound is null when no row holds a parseable value in that column, and then the
            // range text is dropped entirely.
            if (minFreq != null && maxFreq != null) {
                return minFreq + ".." + maxFreq + " MHz";
            }
        }
        return "Expand";
    }

    private String getMinFreq() {
        return getFreqValue("min_freq", (freq, foundFreq) -> freq < foundFreq);
    }

    private String getMaxFreq() {
        return getFreqValue("max_freq", (freq, foundFreq) -> freq > foundFreq);
    }

    /**
     * Scans the column named key across all rows and keeps the value the comparator prefers; for
     * min_freq values "120.5", "abc" and "88" the result is "88", with "abc" skipped. The text is
     * returned as written in the row, not reformatted from the parsed double.
     */
    private String getFreqValue(String key, BiFunction<Double, Double, Boolean> comparator) {
        int freqIndex = columns.indexOf(key);
        Double foundFreq = null;
        String foundFreqString = null;
        for (List<Object> row: rows) {
            if (row.get(freqIndex) != null) {
                String freqString = String.valueOf(row.get(freqIndex));
                if (!freqString.isBlank()) {
                    try {
                        double freq = Double.parseDouble(freqString);
                        // The comparator is strict, so on equal values the first row found is
                        // kept.
                        if (foundFreq == null || comparator.apply(freq, foundFreq)) {
                            foundFreq = freq;
                            foundFreqString = freqString;
                        }
                    } catch (NumberFormatException ignore) {
                        // non-numeric values are skipped
                    }
                }
            }
        }
        return foundFreqString;
    }
    
}
