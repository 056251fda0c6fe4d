/*
 * Works as a small map: put appends a pair at the end or replaces a value in place, and removeAt
 * closes the gap by shifting later pairs. Every lookup goes through indexOfKey or indexOfValue,
 * which compare with Objects.equals over the first count pairs only, so slots beyond count are
 * never read.
 */
package com.ixtanix.bixin.interfaces;

import java.util.Arrays;
import java.util.Objects;

/**
 * A map kept in one array: pair i sits in keyValues at 2*i (key) and 2*i+1 (value), and count
 * pairs are in use. Lookups are linear; null keys and values are allowed.
 */
public class BaseArrayMap<K, V> {
    Object[] keyValues;
    int count;

    public BaseArrayMap() {
        this(0);
    }

    public BaseArrayMap(int capacity) {
        keyValues = new Object[capacity << 1];
    }

    /**
     * Copies the other map's array, so adding or removing pairs in one map does not show in the
     * other; a null map gives an empty one.
     */
    public BaseArrayMap(BaseArrayMap map) {
        this(0);
        if (map != null) {
            keyValues = Arrays.copyOf(map.keyValues, map.keyValues.length);
            count = map.count;
        }
    }

    /**
     * minimumCapacity counts pairs, so the array gets twice as many slots; it never shrinks.
     */
    public void ensureCapacity(int minimumCapacity) {
        if (keyValues.length < minimumCapacity << 1) {
            keyValues = Arrays.copyOf(keyValues, minimumCapacity << 1);
        }
    }

    public int indexOfKey(Object key) {
        for (int i = 0; i < count; i++) {
            if (Objects.equals(key, keyValues[i << 1])) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < count; i++) {
            if (Objects.equals(value, keyValues[(i << 1) + 1])) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        int index = indexOfKey(key);
        return index < 0 ? null : (V) keyValues[(index << 1) + 1];
    }

    public V put(K key, V value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            // A key already present keeps its place, and the old value is returned.
            return setValueAt(index, value);
        }
        // Grows to max(4, count*2) pairs: an empty map gets 4 pairs (8 slots), and a full map of 4
        // pairs grows to 8 (16 slots).
        if (keyValues.length < (count + 1) << 1) {
            ensureCapacity(Math.max(4, count * 2));
        }
        keyValues[count << 1] = key;
        keyValues[(count << 1) + 1] = value;
        count++;
        return null;
    }

    @SuppressWarnings("unchecked")
    public V setValueAt(int index, V value) {
        int slot = (index << 1) + 1;
        V old = (V) keyValues[slot];
        keyValues[slot] = value;
        return old;
    }

    /**
     * Removes pair index and moves the later pairs down one place; returns the removed value.
     */
    @SuppressWarnings("unchecked")
    public V removeAt(int index) {
        V old = (V) keyValues[(index << 1) + 1];
        // Moves count-index-1 pairs down: removing pair 1 of 3 moves pair 2 into place 1.
        System.arraycopy(keyValues, (index + 1) << 1, keyValues, index << 1, (count - index - 1) << 1);
        count--;
        // The freed last pair is set to null, so the array keeps no reference to it.
        keyValues[count << 1] = null;
        keyValues[(count << 1) + 1] = null;
        return old;
    }

    public V remove(Object key) {
        int index = indexOfKey(key);
        return index < 0 ? null : removeAt(index);
    }

    public void clear() {
        // Nulls every slot but keeps the array's length, so capacity survives a clear.
        Arrays.fill(keyValues, null);
        count = 0;
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }
}
