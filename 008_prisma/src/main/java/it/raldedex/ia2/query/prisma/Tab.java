/*
 * Lists the two tab values, EVENTS and CAPTURES.
 */
package it.raldedex.ia2.query.prisma;

public enum Tab {
    EVENTS, CAPTURES;
}
