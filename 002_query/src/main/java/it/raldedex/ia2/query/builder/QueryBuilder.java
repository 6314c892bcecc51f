/*
 * Builds query text; buildQuery yields a builder whose get returns it.
 */
package it.raldedex.ia2.query.builder;

public interface QueryBuilder {

    String COL_ESCAPE = "\"";

    QueryBuilder buildQuery();

    String get();

}
