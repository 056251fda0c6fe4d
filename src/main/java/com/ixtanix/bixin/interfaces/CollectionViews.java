/*
 * Supplies Set and Collection views for a map stored as key/value pairs by index. A subclass binds
 * the views to its storage by implementing the abstract methods. EntrySet, KeySet and
 * ValuesCollection all iterate with ArrayIterator, which reads through getEntry and removes
 * through removeEntryAt. Writes made while iterating, through setValue or remove, land in the map
 * directly.
 */
package com.ixtanix.bixin.interfaces;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * Live entry, key and value views over an array-backed map. The views hold no data of their own:
 * every read and edit goes through the abstract methods, so the map sees it at once.
 */
public abstract class CollectionViews<K, V> {

    protected abstract int getSize();

    /**
     * findKey and findValue return the pair index, or a negative value when absent; the views test
     * for >= 0.
     */
    protected abstract int findKey(Object key);

    protected abstract int findValue(Object value);

    /**
     * offset 0 reads the key of pair index, offset 1 its value.
     */
    protected abstract Object getEntry(int index, int offset);

    protected abstract V setValueAtIndex(int index, V value);

    protected abstract void removeEntryAt(int index);

    protected abstract void clearMap();

    protected abstract void putEntry(K key, V value);

    /**
     * Needed by KeySet.removeAll, which edits the map through its Map interface.
     */
    protected abstract Map<K, V> getMap();

    public Set<Map.Entry<K, V>> getEntrySet() {
        return new EntrySet();
    }

    public Set<K> getKeySet() {
        return new KeySet();
    }

    public Collection<V> getValues() {
        return new ValuesCollection();
    }

    /**
     * Removes each of the given keys from the map; true when the map changed.
     */
    public static <K, V> boolean removeAllFrom(Map<K, V> map, Collection<?> keys) {
        // Compares sizes instead of each result, so duplicate or missing keys in the collection do
        // not matter.
        int oldSize = map.size();
        for (Object key : keys) {
            map.remove(key);
        }
        return oldSize != map.size();
    }

    /**
     * Walks the pairs by index; remove steps back one place, since the later pairs move down.
     */
    private class ArrayIterator<T> implements Iterator<T> {
        private final int offset;
        int index = -1;
        /**
         * Set by next and cleared by remove, so calling remove twice in a row, or before any next,
         * throws.
         */
        boolean canRemove;

        ArrayIterator(int offset) {
            this.offset = offset;
        }

        @Override
        public boolean hasNext() {
            // Reads getSize each time, so removals made through this iterator are seen at once.
            return index + 1 < getSize();
        }

        @SuppressWarnings("unchecked")
        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            index++;
            canRemove = true;
            return (T) getEntry(index, offset);
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            // After pair i is removed, the next pair moves into i; index becomes i-1, so next
            // reads it: with A, B, C and B removed, next returns C.
            removeEntryAt(index--);
            canRemove = false;
        }
    }

    /**
     * Each step returns the iterator itself as the current entry, so setValue writes to the map.
     */
    private final class EntryIterator extends ArrayIterator<Map.Entry<K, V>> implements Map.Entry<K, V> {
        /**
         * Offset 0 makes the base class step by keys; the entry methods below read both parts of
         * the current index.
         */
        EntryIterator() {
            super(0);
        }

        @Override
        public Map.Entry<K, V> next() {
            super.next();
            // The same object is returned at each step, so an entry kept from an earlier step
            // reads the current pair.
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public K getKey() {
            return (K) getEntry(index, 0);
        }

        @SuppressWarnings("unchecked")
        @Override
        public V getValue() {
            return (V) getEntry(index, 1);
        }

        @Override
        public V setValue(V value) {
            return setValueAtIndex(index, value);
        }
    }

    private final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return getSize();
        }

        @Override
        public boolean add(Map.Entry<K, V> entry) {
            int oldSize = getSize();
            putEntry(entry.getKey(), entry.getValue());
            // Adding an entry whose key already exists replaces the value but returns false, since
            // the size does not change.
            return oldSize != getSize();
        }

        @Override
        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
            int index = findKey(entry.getKey());
            // True only when the key is present and its value equals the entry's, null included.
            return index >= 0 && Objects.equals(getEntry(index, 1), entry.getValue());
        }

        @Override
        public void clear() {
            clearMap();
        }
    }

    private final class KeySet extends AbstractSet<K> {
        @Override
        public Iterator<K> iterator() {
            return new ArrayIterator<>(0);
        }

        @Override
        public int size() {
            return getSize();
        }

        @Override
        public boolean contains(Object o) {
            return findKey(o) >= 0;
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            // Goes through the map's remove for each key instead of through this set's iterator.
            return removeAllFrom(getMap(), c);
        }

        @Override
        public void clear() {
            clearMap();
        }
    }

    private final class ValuesCollection extends AbstractCollection<V> {
        @Override
        public Iterator<V> iterator() {
            return new ArrayIterator<>(1);
        }

        @Override
        public int size() {
            return getSize();
        }

        @Override
        public boolean contains(Object o) {
            // Finds any pair with an equal value; the first match is enough.
            return findValue(o) >= 0;
        }

        @Override
        public void clear() {
            clearMap();
        }
    }
}
