package com.sun.javacard.jcasm;

import java.util.Hashtable;
import java.util.Map;

/**
 * Finds classes, methods or fields by name and by identifier.
 */
public class SymbolTable<K, V> extends Hashtable<K, V> {

    /**
     * Adds every entry of another table. A key that is already here keeps its first value.
     */
    public void merge(Map<? extends K, ? extends V> table) {
        for (Map.Entry<? extends K, ? extends V> e : table.entrySet()) {
            putIfAbsent(e.getKey(), e.getValue());
        }
    }
}
