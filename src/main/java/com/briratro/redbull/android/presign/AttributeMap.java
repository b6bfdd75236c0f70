package com.briratro.redbull.android.presign;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores miscellaneous attributes of a given type.
 * Attributes are identified by string keys.
 */
public abstract class AttributeMap implements Serializable
{
    /**
     * This is a raw HashMap, so null keys and values are accepted and values of any type can be
     * stored.
     */
    private Map attributes = new HashMap();

    /**
     * Get an attribute with the given name.
     *
     * @param key
     * the name identifying the attribute.
     *
     * @return
     * the attribute object, or null if the attribute is not found.
     */
    public final Object get(String key)
    {
        return this.attributes.get(key);
    }

    /**
     * Get all attributes.
     *
     * @return
     * an unmodifiable Map of attributes, where the name of each attribute is a key in the Map.
     * The keys of the Map are Strings, and the attribute objects are the values.
     */
    public final Map getAll() {
        // The view is read-only but backed by the live map, so later puts show through it.
        return Collections.unmodifiableMap(this.attributes);
    }

    /**
     * Add or replace an attribute.
     *
     * @param key
     * name of the attribute.
     * @param attribute
     * attribute object to store.
     */
    public void put(String key, Object attribute) {
        this.attributes.put(key, attribute);
    }

    /**
     * Add or replace all attributes in the given Map.
     *
     * @param m
     * map of attributes to store.
     */
    public void putAll(Map m) {
        this.attributes.putAll(m);
    }

    /**
     * Clear all existing attributes and add those in the given Map.
     *
     * @param m
     * a Map whose keys are attribute names and values are attribute objects.
     */
    public final void replaceAll(Map m) {
        this.attributes.clear();
        // Goes through putAll, so a subclass override of putAll also applies here. Because clear
        // runs first, passing this object's own getAll() leaves the map empty.
        putAll(m);
    }
}
