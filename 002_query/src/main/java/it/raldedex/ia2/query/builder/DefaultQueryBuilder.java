/*
 * Extends the base builder so request parameters without explicit handling become default WHERE
 * conditions and SELECT columns. Keys a subclass handles itself are tracked in a set, and keys in
 * an ignore list are skipped. Both the where and the select steps walk the parameter map first and
 * then defer to the base class.
 */
package it.raldedex.ia2.query.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

public abstract class DefaultQueryBuilder extends BaseQueryBuilder {

    /**
     * Parameters with these names are never turned into conditions or columns by the default
     * steps.
     */
    protected static final List<String> KEYWORDS_TO_IGNORE = Collections.unmodifiableList(Arrays.asList("top", "offset", "tab", "secondary_tab", "sort", "total_count", "user_groups", "radius", "ra", "dec"));

    private static final Pattern ALIAS_PATTERN = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_$]*");

    /**
     * Keys registered here before appendWhere runs get no default condition, so a subclass can
     * replace the default for a parameter.
     */
    private final Set<String> usedKeys = new HashSet<>();

    /**
     * Subclasses extend the shared list with their own keys and get back an unmodifiable copy,
     * leaving the base list untouched.
     */
    protected static List<String> createKeywordsToIgnoreList(String... keys) {
        List<String> keywordsToIgnore = new ArrayList<>(KEYWORDS_TO_IGNORE);
        keywordsToIgnore.addAll(Arrays.asList(keys));
        return Collections.unmodifiableList(keywordsToIgnore);
    }

    public DefaultQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void addCondition(String column, String operator, String key, Function paramTransf) {
        usedKeys.add(key);
        super.addCondition(column, operator, key, paramTransf);
    }

    @Override
    protected void addLikeCondition(String column, String key, boolean wildCardBefore, boolean wildCardAfter) {
        usedKeys.add(key);
        super.addLikeCondition(column, key, wildCardBefore, wildCardAfter);
    }

    protected void addUsedKey(String key) {
        usedKeys.add(key);
    }

    protected String getFullColumnName(String columnKey) {
        return COL_ESCAPE + escapeIdentifier(columnKey) + COL_ESCAPE;
    }

    private String escapeIdentifier(String name) {
        // Doubles each embedded quote, so a"b becomes "a""b" once getFullColumnName wraps it.
        return name.replace(COL_ESCAPE, COL_ESCAPE + COL_ESCAPE);
    }

    protected List<String> getKeywordsToIgnore() {
        return KEYWORDS_TO_IGNORE;
    }

    private String removePart(String value, String partToRemove) {
        // Only cuts the suffix length off the end, so callers check endsWith first; for example
        // "mag_min" gives "mag".
        return value.substring(0, value.length() - partToRemove.length());
    }

    // Adds default conditions for every parameter not already handled by an explicit condition
    @Override
    protected void appendWhere() {
        getParams().entrySet().forEach((entry) -> {
            String key = entry.getKey();
            if (!getKeywordsToIgnore().contains(key) && !key.endsWith("_sel")) {
                // A _min or _max key becomes a range bound on its base column, so mag_max gives
                // "mag" <= the value of mag_max. An explicit condition on mag suppresses both
                // bounds, because the check uses the base key.
                if (key.endsWith("_min")) {
                    String baseKey = removePart(key, "_min");
                    if (!usedKeys.contains(baseKey)) {
                        addCondition(getFullColumnName(baseKey), ">=", key);
                    }
                } else if (key.endsWith("_max")) {
                    String baseKey = removePart(key, "_max");
                    if (!usedKeys.contains(baseKey)) {
                        addCondition(getFullColumnName(baseKey), "<=", key);
                    }
                } else if (!usedKeys.contains(key)) {
                    addCondition(getFullColumnName(key), "=", key);
                }
            }
        });
        super.appendWhere();
    }

    // Selects every column whose "_sel" flag is set
    @Override
    protected void appendSelectList() {
        getParams().entrySet().forEach((entry) -> {
            String key = entry.getKey();
            if (!getKeywordsToIgnore().contains(key) && key.endsWith("_sel")) {
                // A column is added only when getBool reads the _sel flag as true.
                if (getBool(key)) {
                    String columnKey = removePart(key, "_sel");
                    String fullColumnName = getFullColumnName(columnKey);
                    // This branch runs only when getFullColumnName returns the key unchanged. The
                    // default adds quotes, which leads to the alias branch, where the key must
                    // start with a letter or underscore before it can serve as the alias.
                    if (columnKey.equals(fullColumnName)) {
                        addToSelect(COL_ESCAPE + escapeIdentifier(columnKey) + COL_ESCAPE);
                    } else {
                        if (!ALIAS_PATTERN.matcher(columnKey).matches()) {
                            throw new IllegalArgumentException("Invalid column name: " + columnKey);
                        }
                        addToSelect(fullColumnName, columnKey);
                    }
                }
            }
        });
        super.appendSelectList();
    }
}
