/*
 * A generic named node for a tree of metadata entities. Each node holds a property map and, unless
 * it is built as a leaf, a map of children keyed by name. Subclasses fix the child type to form
 * the hierarchy.
 */
package it.raldedex.ia2.tapclient.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TAPEntity<T extends TAPEntity> implements Serializable {
    
    private static final long serialVersionUID = -5920720569836415636L;
    
    private final String name;
    private final Map<String, T> children;
    private final Map<String,Object> properties;

    protected TAPEntity(String name) {
        this(name, true);
    }
    
    protected TAPEntity(String name, boolean hasChildren) {
        this.name = name;
        this.properties = new HashMap<>();
        // leaf entities (e.g. columns) keep no children map
        if (hasChildren) {
            children = new HashMap<>();
        } else {
            children = null;
        }        
    }
    
    public String getName() {
        return name;
    }
    
    public List<T> getChildren() {
        // Returns a copy taken now, in the map's unspecified order; later additions don't appear
        // in it, and it cannot be modified.
        return Collections.unmodifiableList(new ArrayList<>(children.values()));
    }
    
    public T getChild(String name) {
        return children.get(name);
    }
   
    public void addChild(T child) {
        // A child whose name is already present replaces the earlier one.
        children.put(child.getName(), child);
    }
    
    public void addProperty(String key, Object value) {
        properties.put(key, value);
    }
    
    public Object getProperty(String key) {
        return properties.get(key);
    }
    
}
