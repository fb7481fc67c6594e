/*
 * Holds a key and a value that are set once in the constructor and never change afterwards; either
 * of them may be null.
 */
package com.belraria.automation.utils;

import java.io.Serializable;

/**
 * An immutable key and value.
 */
public class Pair<K, V> implements Serializable {
    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
