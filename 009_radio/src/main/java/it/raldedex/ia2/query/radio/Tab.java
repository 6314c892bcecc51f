/*
 * Enumerates four fixed search tab kinds: SIMPLE, VLBI, SD and PULSAR.
 */
package it.raldedex.ia2.query.radio;

public enum Tab {
    SIMPLE,
    VLBI,
    SD,
    PULSAR
}
