/*
 * A named node whose children are tables, keyed by table name.
 */
package it.raldedex.ia2.tapclient.datamodel;

public class Schema extends TAPEntity<Table> {
    
    private static final long serialVersionUID = 1577692133159514221L;

    public Schema(String name) {
        super(name);
    }
    
}
