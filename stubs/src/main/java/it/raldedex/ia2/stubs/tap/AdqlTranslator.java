package it.raldedex.ia2.stubs.tap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the TAP service stand-in: rewrites the ADQL that H2 doesn't take as
 * it is. {@code SELECT [DISTINCT] TOP n [OFFSET m]} becomes
 * {@code LIMIT n [OFFSET m]} at the end of that SELECT, subqueries included.
 */
public class AdqlTranslator {

    private static final Pattern TOP_PATTERN = Pattern.compile(
            "\\bSELECT\\s+(DISTINCT\\s+)?TOP\\s+(\\d+)(?:\\s+OFFSET\\s+(\\d+))?\\b", Pattern.CASE_INSENSITIVE);

    public static String translate(String adql) {
        String sql = adql;
        Matcher matcher = TOP_PATTERN.matcher(sql);
        int from = 0;
        while (matcher.find(from)) {
            if (isInsideLiteral(sql, matcher.start())) {
                from = matcher.end();
                continue;
            }
            String limit = " LIMIT " + matcher.group(2) + (matcher.group(3) == null ? "" : " OFFSET " + matcher.group(3)) + " ";
            String select = "SELECT " + (matcher.group(1) == null ? "" : "DISTINCT ");
            int end = findSelectEnd(sql, matcher.end());
            sql = sql.substring(0, matcher.start()) + select + sql.substring(matcher.end(), end) + limit + sql.substring(end);
            from = matcher.start();
            matcher = TOP_PATTERN.matcher(sql);
        }
        return sql;
    }

    private static boolean isInsideLiteral(String sql, int position) {
        return sql.substring(0, position).chars().filter(c -> c == '\'').count() % 2 == 1;
    }

    // The SELECT ends where its parenthesis closes, or at the end of the query
    private static int findSelectEnd(String sql, int start) {
        int depth = 0;
        boolean inLiteral = false;
        for (int i = start; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                inLiteral = !inLiteral;
            } else if (!inLiteral && c == '(') {
                depth++;
            } else if (!inLiteral && c == ')') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return sql.length();
    }

}
