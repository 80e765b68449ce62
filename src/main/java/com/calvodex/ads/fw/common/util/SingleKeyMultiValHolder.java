/*
 * Pairs one key with a growing list of values.
 */
package com.calvodex.ads.fw.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One key with the values that belong to it.
 */
public class SingleKeyMultiValHolder<K, V> {

    private K key;
    private final List<V> values = new ArrayList<>();

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public List<V> getValues() {
        // Returns the live list, so a caller's changes go into the holder itself.
        return values;
    }

    public void addValue(V value) {
        values.add(value);
    }
}
