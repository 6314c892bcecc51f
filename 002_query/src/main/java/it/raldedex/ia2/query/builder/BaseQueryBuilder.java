/*
 * Builds a SQL query string from a map of request parameters for subclasses that implement
 * buildQuery. Subclass code collects select entries with their output column names and WHERE
 * conditions, then writes clauses into one shared StringBuilder, which get returns. String
 * parameter values are wrapped in single quotes with embedded quotes doubled, and LIKE values also
 * have % and _ escaped with a backslash. When a select order map is set, appendSelectList reorders
 * the selects by the "main" list, then by the lists named by the "tab" and "secondary_tab"
 * parameters. Sort columns must match an identifier pattern, or an exception is thrown.
 */
package it.raldedex.ia2.query.builder;

import it.raldedex.ia2.query.SortInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseQueryBuilder implements QueryBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(BaseQueryBuilder.class);
    private static final Pattern WILDCARD_PATTERN = Pattern.compile("(?:%|_)");
    /**
     * Either a bare name starting with a letter or underscore and continuing with letters, digits,
     * underscore or $, or a double-quoted name with inner quotes doubled.
     */
    private static final String IDENTIFIER_REGEX = "(?:[\\p{L}_][\\p{L}\\p{N}_$]*|\"(?:[^\"]|\"\")+\")";
    /**
     * Accepts a column position such as 2 or a dotted chain of identifiers such as t.name, and
     * must match the whole sort column.
     */
    private static final Pattern COLUMN_REFERENCE_PATTERN = Pattern.compile("\\d+|" + IDENTIFIER_REGEX + "(?:\\." + IDENTIFIER_REGEX + ")*");

    private final Map<String, Object> params;
    /**
     * selects and outputColumns are parallel: entry i of selects produces output column i, which
     * is the alias or the plain column name.
     */
    private final List<String> selects;
    private final List<String> outputColumns;
    private final List<String> wheres;
    private final StringBuilder stringBuilder;
    /**
     * Maps a section name ("main" or a tab value) to output column names in display order; null
     * keeps insertion order.
     */
    private Map<String, List<String>> selectOrder;

    protected BaseQueryBuilder(Map<String, Object> params) {
        this.params = params;
        this.selects = new ArrayList<>();
        this.outputColumns = new ArrayList<>();
        this.wheres = new ArrayList<>();
        this.stringBuilder = new StringBuilder();
    }

    public void setSelectOrder(Map<String, List<String>> selectOrder) {
        this.selectOrder = selectOrder;
    }

    @Override
    public abstract QueryBuilder buildQuery();

    @Override
    public final String get() {
        return stringBuilder.toString();
    }

    protected final BaseQueryBuilder append(Object value) {
        // Every fragment gets a trailing space, so callers never add separators between keywords
        // and the final text ends with a space.
        stringBuilder.append(value).append(" ");
        return this;
    }

    protected Object get(String key) {
        return params.get(key);
    }

    protected <T> T get(String key, Class<T> type) {
        // Unchecked cast: a value of another type only fails with ClassCastException where the
        // caller uses the result.
        return (T) get(key);
    }

    protected double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Double) {
            return (double) value;
        }
        if (value instanceof Integer) {
            return ((Integer) value).doubleValue();
        }
        // Any other type is cast to String, so a non-String value throws ClassCastException and a
        // missing key throws NullPointerException from parseDouble.
        return Double.parseDouble((String) value);
    }

    protected boolean getBool(String key) {
        Boolean value = get(key, Boolean.class);
        if (value != null) {
            return value;
        }
        return false;
    }

    protected boolean has(String key) {
        // A key mapped to null counts as absent, the same as a missing key.
        return params.get(key) != null;
    }

    protected void appendList(List<String> values, String delimiter) {
        append(String.join(delimiter, values));
    }

    protected void conditionalAddToSelect(String columnName) {
        // The flag key is the column name plus "_sel", so column price is selected only when
        // price_sel is true.
        if (getBool(columnName + "_sel")) {
            addToSelect(columnName);
        }
    }

    protected void conditionalAddToSelect(String column, String columnAlias) {
        if (getBool(columnAlias + "_sel")) {
            addToSelect(column, columnAlias);
        }
    }

    protected void addToSelect(String columnName) {
        // Duplicates are detected by output name, so a second entry with the same name is dropped
        // even if its expression differs.
        if (!outputColumns.contains(columnName)) {
            selects.add(columnName);
            outputColumns.add(columnName);
        }
    }

    protected void addToSelect(String column, String columnAlias) {
        if (!outputColumns.contains(columnAlias)) {
            selects.add(column + " AS " + columnAlias);
            outputColumns.add(columnAlias);
        }
    }

    protected void appendTopAndOffset() {
        if (has("top")) {
            // OFFSET is written only together with top, so an offset alone is ignored; top 10 and
            // offset 20 give "TOP 10 OFFSET 20 ".
            append("TOP").append(get("top", Long.class));
            if (has("offset")) {
                append("OFFSET").append(get("offset", Long.class));
            }
        }
    }

    private Object getSafeParam(String key, Function paramTransf) {
        Object value = params.get(key);
        if (paramTransf != null) {
            // The transform gets the raw value of any type, and only a String result is quoted.
            value = paramTransf.apply(params.get(key));
        }

        if (value instanceof String) {
            String stringParam = sanitizeQuotes((String) value);
            // Non-String values pass through and are rendered by toString. For example, O'Brien
            // becomes 'O''Brien'.
            return String.format("'%s'", stringParam);
        }
        return value;
    }

    private Object getSafeLikeParam(String key, String wildCardBefore, String wildCardAfter) {
        return getSafeLikeParam(key, wildCardBefore, wildCardAfter, null);
    }

    private Object getSafeLikeParam(String key, String wildCardBefore, String wildCardAfter, Function paramTransf) {
        Object value = params.get(key);
        if (paramTransf != null) {
            value = paramTransf.apply(params.get(key));
        }

        if (value instanceof String) {
            // Wildcards in the value are escaped before the requested % are added, so only the
            // added ones stay active. For example, 50%_off with both wildcards gives
            // '%50\%\_off%'.
            String stringParam = sanitizeForLike((String) value);
            if (wildCardBefore != null) {
                stringParam = wildCardBefore + stringParam;
            }
            if (wildCardAfter != null) {
                stringParam += wildCardAfter;
            }
            return String.format("'%s'", stringParam);
        }
        return value;
    }

    protected String sanitizeForLike(String input) {
        String sanitizedInput = sanitizeQuotes(input);
        sanitizedInput = sanitizeWildcards(sanitizedInput);
        return sanitizedInput;
    }

    protected String sanitizeQuotes(String input) {
        return input.replace("'", "''");
    }

    // Escapes LIKE wildcards (% and _) with a backslash
    private String sanitizeWildcards(String input) {
        // The replacement puts a literal backslash before each matched character.
        return WILDCARD_PATTERN.matcher(input).replaceAll("\\\\$0");
    }

    /**
     * Each value becomes a quoted literal, and an empty list yields an empty string.
     */
    protected String getSafeParamList(List<String> values) {
        return values.stream()
            .map(value -> String.format("'%s'", sanitizeQuotes(value)))
            .collect(Collectors.joining(","));
    }

    protected void addCondition(String column, String operator, String key) {
        addCondition(column, operator, key, null);
    }

    protected void addCondition(String column, String operator, String key, Function paramTransf) {
        if (has(key)) {
            // For example, column age, operator ">=" and age_min set to 18 give "age >= 18".
            String whereCond = String.format("%s %s %s", column, operator, getSafeParam(key, paramTransf));
            wheres.add(whereCond);
        }
    }

    protected void addCondition(String colKey, String operator) {
        addCondition(colKey, operator, colKey, null);
    }

    protected void addCondition(String colKey, String operator, Function paramTransf) {
        addCondition(colKey, operator, colKey, paramTransf);
    }

    protected void addLikeCondition(String column, String key, boolean wildCardBefore, boolean wildCardAfter) {
        if (has(key)) {
            String whereCond = String.format("%s LIKE %s", column, getSafeLikeParam(key, wildCardBefore ? "%" : null, wildCardAfter ? "%" : null));
            wheres.add(whereCond);
        }
    }

    protected void addLikeCondition(String colKey, boolean wildCardBefore, boolean wildCardAfter) {
        addLikeCondition(colKey, colKey, wildCardBefore, wildCardAfter);
    }

    protected void addRangeCondition(String column, String key) {
        addRangeCondition(column, key, null);
    }

    protected void addRangeCondition(String column, String key, Function paramTransf) {
        // Each bound is added on its own, so a lone _min or _max key gives a one-sided condition.
        // For example, price_min 5 and price_max 9 give "price >= 5 AND price <= 9".
        addCondition(column, ">=", key + "_min", paramTransf);
        addCondition(column, "<=", key + "_max", paramTransf);
    }

    protected void addRangeCondition(String colKey) {
        addRangeCondition(colKey, colKey, null);
    }

    protected void addRangeCondition(String colKey, Function paramTransf) {
        addRangeCondition(colKey, colKey, paramTransf);
    }

    protected void appendSelectList() {
        // Sorting replaces both lists before writing, so later getOutputColumns calls see the
        // sorted order.
        sortSelectList();
        appendList(selects, ", ");
    }

    protected void sortSelectList() {
        if (selectOrder != null) {
            List<String> sortedSelects = new ArrayList<>();
            List<String> sortedOutputColumns = new ArrayList<>();
            addToSorted(sortedSelects, sortedOutputColumns);
            // Using clear and addAll keeps the same list instances, so a list already returned by
            // getOutputColumns shows the new order.
            selects.clear();
            selects.addAll(sortedSelects);
            outputColumns.clear();
            outputColumns.addAll(sortedOutputColumns);
        }
    }

    private void addToSorted(List<String> sortedSelects, List<String> sortedOutputColumns) {
        addToSorted(sortedSelects, sortedOutputColumns, selectOrder.get("main"));
        // tab and secondary_tab must be Strings if present, and a name with no entry in
        // selectOrder adds nothing.
        String tab = (String) params.get("tab");
        if (tab != null) {
            addToSorted(sortedSelects, sortedOutputColumns, selectOrder.get(tab));
        }
        String secondaryTab = (String) params.get("secondary_tab");
        if (secondaryTab != null) {
            addToSorted(sortedSelects, sortedOutputColumns, selectOrder.get(secondaryTab));
        }
        // Columns not listed in the select order are appended at the end
        if (sortedSelects.size() != selects.size()) {
            for (String value : selects) {
                if (!sortedSelects.contains(value)) {
                    LOG.debug("key {} not found in sorted_select.txt", value);
                    sortedSelects.add(value);
                    // The output name is taken at the index of the first equal select entry, which
                    // keeps the two lists aligned.
                    sortedOutputColumns.add(outputColumns.get(selects.indexOf(value)));
                }
            }
        }
    }

    private void addToSorted(List<String> sortedSelects, List<String> sortedOutputColumns, List<String> formPartList) {
        if (formPartList != null) {
            for (String key : formPartList) {
                // Aliased entries are found by the suffix "AS key", and the first match wins;
                // plain entries must equal the key exactly.
                String value = getStringEndingWith(selects, "AS " + key);
                if (value == null && selects.contains(key)) {
                    value = key;
                }
                // A key already placed by an earlier section is skipped, so each entry appears
                // once even if several sections list it.
                if (value != null && !sortedOutputColumns.contains(key)) {
                    sortedSelects.add(value);
                    sortedOutputColumns.add(key);
                }
            }
        }
    }

    private String getStringEndingWith(List<String> values, String value) {
        for (String val : values) {
            if (val.endsWith(value)) {
                return val;
            }
        }
        return null;
    }

    protected void addToWhere(String whereCond) {
        wheres.add(whereCond);
    }

    protected void appendWhere() {
        if (!wheres.isEmpty()) {
            // Conditions are joined with AND, and no WHERE is written when there are none.
            append("WHERE");
            appendList(wheres, " AND ");
        }
    }

    protected void appendSort() {
        List<String> sorts = new ArrayList<>();
        List<SortInfo> sortInfos;
        // "sort" must hold a List of SortInfo, and the assignment inside the condition fetches and
        // checks it in one step.
        if (has("sort") && (sortInfos = get("sort", List.class)) != null && !sortInfos.isEmpty()) {
            // The getSort value is written as it stands after the checked column.
            sortInfos.forEach(sortInfo -> sorts.add(String.format("%s %s", checkSortColumn(sortInfo.getColumnName()), sortInfo.getSort())));
            append("ORDER BY");
            appendList(sorts, ", ");
        }
    }

    private String checkSortColumn(String columnName) {
        // "t.created" and "3" pass, but "name desc" fails because a space cannot match.
        if (columnName == null || !COLUMN_REFERENCE_PATTERN.matcher(columnName).matches()) {
            throw new IllegalArgumentException("Invalid sort column: " + columnName);
        }
        return columnName;
    }

    public List<String> getOutputColumns() {
        // Returns the live list itself, which sortSelectList may reorder.
        return outputColumns;
    }

    protected Map<String, Object> getParams() {
        return params;
    }
}
