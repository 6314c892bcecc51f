/*
 * A leaf node: it is built without a children map, so it holds only a name and properties.
 */
package it.raldedex.ia2.tapclient.datamodel;

public class Column extends TAPEntity {

    private static final long serialVersionUID = 3264113346588032158L;

    public Column(String name) {
        super(name, false);
    }
    
}
