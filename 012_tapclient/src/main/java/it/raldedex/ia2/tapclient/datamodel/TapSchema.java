/*
 * The root node of the tree, whose children are schemas keyed by name.
 */
package it.raldedex.ia2.tapclient.datamodel;

public class TapSchema extends TAPEntity<Schema> {

    private static final long serialVersionUID = -2357388924014958487L;

    public TapSchema(String name) {
        super(name);
    }
    
}
