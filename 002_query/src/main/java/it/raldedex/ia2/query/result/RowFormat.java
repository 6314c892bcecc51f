/*
 * Names the two row layouts a portal can use: SIMPLE and COMPOSITE.
 */
package it.raldedex.ia2.query.result;

public enum RowFormat {
    SIMPLE, COMPOSITE;
}
