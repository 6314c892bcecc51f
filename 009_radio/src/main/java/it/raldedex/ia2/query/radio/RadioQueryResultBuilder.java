/*
 * Post-processes composite query results for single-dish searches: after the base builder groups
 * rows, the frequency setup cells of each sub-row are pulled out into one FrequencySupportData
 * held by the first sub-row of each composite row. The remaining cells stay in place, and sub-rows
 * that become identical once frequency cells are removed are dropped. The column list is then
 * rewritten so a single frequency_setup column sits where the first frequency column was. Column
 * labels come from a classpath properties file read once when the class loads.
 */
package it.raldedex.ia2.query.radio;

import it.raldedex.ia2.query.result.CompositeQueryResult;
import it.raldedex.ia2.query.result.QueryResultBuilderComposite;
import it.raldedex.ia2.query.result.QueryResultBuilderParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class RadioQueryResultBuilder extends QueryResultBuilderComposite {
    
    /**
     * Order matters: a column's position here is the index used to fetch its label from
     * FREQUENCY_SETUP_COLUMNS_LABELS.
     */
    private final static List<String> FREQUENCY_SETUP_COLUMNS = List.of(
            "min_freq",
            "max_freq",
            "bandwid",
            "freq_bin",
            "freqres",
            "restfreq",
            "polatype"
    );

    /**
     * Filled only by the static block, one label per entry of FREQUENCY_SETUP_COLUMNS at the same
     * index.
     */
    private final static List<String> FREQUENCY_SETUP_COLUMNS_LABELS = new ArrayList<>();

    static {        
        // etichette delle colonne di frequenza lette da columns.properties (default: il nome della colonna)
        try (InputStream in = RadioQueryResultBuilder.class.getClassLoader().getResourceAsStream("columns.properties")) {
            Properties props = new Properties();
            props.load(in);
            
            for (String columnKey: FREQUENCY_SETUP_COLUMNS) {
                FREQUENCY_SETUP_COLUMNS_LABELS.add((String) props.getOrDefault(columnKey, columnKey));
            }
        } catch (IOException ex) {
            // Rethrown unchecked, so a read failure aborts class initialization.
            throw new UncheckedIOException(ex);
        }
        
    }
    
    public RadioQueryResultBuilder(QueryResultBuilderParams params, Set<String> rowspanColumns, String compositeRowIndexName) {
        super(params, rowspanColumns, compositeRowIndexName);
    }
    
    @Override
    public CompositeQueryResult buildResult() {
        CompositeQueryResult result = super.buildResult();
        // Gestiamo solo le ricerche non VLBI (single dish)
        if (!params.getQueryList().contains("telescop <> 'VLBIT'")) {
            return result;
        }
        List<List<Object>> originalCompositeRows = result.getRows();
        List<List<Object>> modifiedCompositeRows = new ArrayList<>();
        // Kept in result column order, which is the order of cells each FrequencySupportData row
        // will hold.
        List<String> frequencyColumns = new ArrayList<>();
        List<String> frequencyColumnLabels = new ArrayList<>();
        for (String column : result.getColumns()) {
            if (FREQUENCY_SETUP_COLUMNS.contains(column)) {
                frequencyColumns.add(column);
                int columnIndex = FREQUENCY_SETUP_COLUMNS.indexOf(column);
                frequencyColumnLabels.add(FREQUENCY_SETUP_COLUMNS_LABELS.get(columnIndex));
            }
        }
        // Index of the first frequency column in the original column list, set once and shared by
        // every composite row and the final column rewrite.
        Integer frequencySupportIndex = null;
        for (List<Object> originalCompositeRow : originalCompositeRows) {
            List<Object> modifiedCompositeRow = new ArrayList<>();
            // Holds the first sub-row of this composite row, which owns the FrequencySupportData
            // collecting frequency cells for all its sub-rows.
            List<Object> firstRowOfComposite = null;
            for (Object originalSubRowObject : originalCompositeRow) {
                List<Object> originalSubRow = (List<Object>) originalSubRowObject;
                
                List<Object> newModifiedSubrow = new ArrayList<>();
                List<Object> frequencyRow = new ArrayList<>();

                for (int i = 0; i < originalSubRow.size(); i++) {
                    Object originalCell = originalSubRow.get(i);
                    String column = result.getColumns().get(i);

                    if (FREQUENCY_SETUP_COLUMNS.contains(column)) {
                        if (frequencySupportIndex == null) {
                            frequencySupportIndex = i;
                        }
                        frequencyRow.add(originalCell);
                    } else {
                        newModifiedSubrow.add(originalCell);
                    }
                }
                
                // Checked before the frequency slot is inserted, so the new sub-row is one cell
                // shorter than the stored ones; isDuplicatedRow compensates for that gap.
                boolean duplicatedRow = isDuplicatedRow(result, frequencySupportIndex, modifiedCompositeRow, newModifiedSubrow);
                if (!duplicatedRow) {
                    modifiedCompositeRow.add(newModifiedSubrow);
                }
                                
                if (frequencySupportIndex != null && !frequencyRow.isEmpty()) {
                    FrequencySupportData compositeFrequencyRow;
                    if (firstRowOfComposite == null) {
                        firstRowOfComposite = newModifiedSubrow;
                        compositeFrequencyRow = new FrequencySupportData();
                        compositeFrequencyRow.setColumns(frequencyColumns);
                        compositeFrequencyRow.setColumnsLabels(frequencyColumnLabels);
                        // Example: columns [a, min_freq, b, max_freq] and sub-row [1, 10, 2, 20]
                        // give index 1, kept cells [1, 2], frequency cells [10, 20] and stored
                        // sub-row [1, data, 2].
                        newModifiedSubrow.add(frequencySupportIndex, compositeFrequencyRow);
                    } else {
                        // Later sub-rows get a null placeholder to keep cells aligned with the
                        // columns, and their frequency cells are appended to the first sub-row's
                        // data.
                        newModifiedSubrow.add(frequencySupportIndex, null);
                        compositeFrequencyRow = (FrequencySupportData) firstRowOfComposite.get(frequencySupportIndex);
                    }
                    compositeFrequencyRow.addRow(frequencyRow);
                }
            }

            modifiedCompositeRows.add(modifiedCompositeRow);
        }

        // The result's own row list is refilled in place rather than replaced.
        result.getRows().clear();
        result.getRows().addAll(modifiedCompositeRows);

        List<String> newColumns = new ArrayList<>();
        for (int i = 0; i < result.getColumns().size(); i++) {
            String column = result.getColumns().get(i);

            if (!FREQUENCY_SETUP_COLUMNS.contains(column)) {
                newColumns.add(column);
            } else if (frequencySupportIndex != null && frequencySupportIndex == i) {
                newColumns.add("frequency_setup");
            }
        }
        result.setColumns(newColumns);

        return result;
    }
    
    /**
     * Reports whether newModifiedSubrow, still without its frequency slot, equals any sub-row
     * already kept in the composite row on every non-frequency cell; with no frequency column
     * nothing counts as a duplicate.
     */
    private boolean isDuplicatedRow(CompositeQueryResult result, Integer frequencySupportIndex, List<Object> modifiedCompositeRow, List<Object> newModifiedSubrow) {
        if (frequencySupportIndex == null) {
            return false;
        }
        boolean duplicatedRow = false;
        for (Object modifiedSubRowObject : modifiedCompositeRow) {
            List<Object> modifiedSubrow = (List<Object>) modifiedSubRowObject;
            int j = 0, k=0;
            for (int i=0; i<result.getColumns().size(); i++) {
                String column = result.getColumns().get(i);                
                // The stored sub-row has the extra slot at this index, so k steps over it; at that
                // point i equals k and points at a frequency column, so no comparison is lost.
                if (k == frequencySupportIndex) {
                    k++;
                } else if (!FREQUENCY_SETUP_COLUMNS.contains(column)) {
                    Object cell = modifiedSubrow.get(k);
                    Object newCell = newModifiedSubrow.get(j);                    
                    // Cells are compared by their string form, so a null matches another null.
                    if (!String.valueOf(cell).equals(String.valueOf(newCell))) {
                        break;
                    }
                    j++;
                    k++;                
                }
                // Reaching the last column without a break means every compared cell matched; the
                // flag is never reset, so one matching stored sub-row suffices.
                if (i == result.getColumns().size()-1) {
                    duplicatedRow = true;
                }
            }
        }
        return duplicatedRow;
    }
    
}
