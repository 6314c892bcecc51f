/*
 * A named node whose children are columns, keyed by name.
 */
package it.raldedex.ia2.tapclient.datamodel;

public class Table extends TAPEntity<Column> {

    private static final long serialVersionUID = -1635528490098099967L;

    public Table(String name) {
        super(name);
    }

}
