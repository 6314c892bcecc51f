/*
 * Maps each measured chemical species to its abundance column in the mince table and keeps the set
 * of those column names, built once at class load. Query builders use the set to add every
 * abundance column to a select list and to check a requested column name before it enters a
 * condition.
 */
package it.raldedex.ia2.query.mince;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

public enum ChemicalAbundancesEnum {
    OXYGEN_I("OI_H"),
    SODIUM_I("NaI_H"),
    MAGNESIUM_I("MgI_H"),
    ALUMINUM_I("AlI_H"),
    SILICON_I("SiI_H"),
    CALCIUM_I("CaI_H"),
    SCANDIUM_II("ScII_H"),
    TITANIUM_I("TiI_H"),
    TITANIUM_II("TiII_H"),
    VANADIUM_I("VI_H"),
    CHROMIUM_I("CrI_H"),
    CHROMIUM_II("CrII_H"),
    MANGANESE_I("MnI_H"),
    IRON_II("FeII_H"),
    COBALT_I("CoI_H"),
    NICHEL_I("NiI_H"),
    COPPER_I("CuI_H"),
    ZINC_I("ZnI_H");

    private final String columnName;
    /**
     * Java creates enum constants before other static fields, so this stream sees all eighteen
     * entries; it is read-only because getColumnNames hands out this same instance.
     */
    private static final Set<String> columnNames = Collections.unmodifiableSet(
            EnumSet.allOf(ChemicalAbundancesEnum.class)
                    .stream()
                    .map(c -> c.getColumnName())
                    .collect(Collectors.toSet())
    );
    
    public static Set<String> getColumnNames() {
        return columnNames;
    }
    
    public static boolean isColumnNameValid(String columnName) {
        return columnNames.contains(columnName);
    }

    private ChemicalAbundancesEnum(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

}
