/*
 * Loads the classpath resource sorted_select.txt into a map from each table name to its listed
 * column names, kept in file order. Lines are trimmed, blank ones skipped, and each is split at
 * its first underscore.
 */
package it.raldedex.ia2.query.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectOrderParser {

    public static Map<String, List<String>> load() {
        Map<String, List<String>> map = new HashMap<>();

        InputStream in = SelectOrderParser.class.getClassLoader().getResourceAsStream("sorted_select.txt");
        if (in == null) {
            // A missing resource yields null, not an empty map, so callers must check for it.
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }

                // each line is <table>_<column>, split on the first underscore
                String tab = line.substring(0, line.indexOf('_'));
                // The column keeps any later underscores, so "orders_created_at" gives table
                // "orders" and column "created_at".
                String key = line.substring(line.indexOf('_') + 1, line.length());
                List<String> columns = map.get(tab);
                if (columns == null) {
                    columns = new ArrayList<>();
                    map.put(tab, columns);
                }
                // Duplicate lines are not filtered and add the column again.
                columns.add(key);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }

        return map;
    }
}
