/*
 * Implements java.util.Map on top of BaseArrayMap's flat array storage, adding the Map view
 * methods and bulk insertion. entrySet, keySet and values all come from one CollectionViews object
 * that is built on first request and cached. Its callbacks read and change this map directly, so a
 * change made through any view acts on the map itself and the three views share its state.
 */
package com.ixtanix.bixin.interfaces;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends BaseArrayMap<K, V> implements Map<K, V> {

    CollectionViews<K, V> collectionView;

    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollectionView().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollectionView().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollectionView().getValues();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Requests room for the current count plus the incoming size before the loop, so the puts
        // do not each have to grow storage; incoming keys already present still count toward that
        // figure.
        ensureCapacity(this.count + map.size());
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Builds the adapter once and reuses it afterwards; each hook forwards to this map's own index
     * lookups, removal, clearing and insertion.
     */
    private CollectionViews<K, V> getCollectionView() {
        if (collectionView == null) {
            collectionView = new CollectionViews<K, V>() {
                @Override
                protected int getSize() {
                    return ArrayMap.this.count;
                }

                @Override
                protected int findKey(Object key) {
                    return ArrayMap.this.indexOfKey(key);
                }

                @Override
                protected int findValue(Object value) {
                    return ArrayMap.this.indexOfValue(value);
                }

                @Override
                protected Object getEntry(int index, int offset) {
                    // Reads the flat array at 2*index+offset, so every entry takes two adjacent
                    // slots; index 3 with offset 1 reads slot 7.
                    return ArrayMap.this.keyValues[(index << 1) + offset];
                }

                @Override
                protected V setValueAtIndex(int index, V value) {
                    return ArrayMap.this.setValueAt(index, value);
                }

                @Override
                protected void removeEntryAt(int index) {
                    ArrayMap.this.removeAt(index);
                }

                @Override
                protected void clearMap() {
                    ArrayMap.this.clear();
                }

                @Override
                protected void putEntry(K key, V value) {
                    ArrayMap.this.put(key, value);
                }

                @Override
                protected Map<K, V> getMap() {
                    return ArrayMap.this;
                }
            };
        }
        return collectionView;
    }

    public ArrayMap() {
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }

    public ArrayMap(BaseArrayMap map) {
        super(map);
    }

    public boolean removeAllKeys(Collection<?> keys) {
        return CollectionViews.removeAllFrom(this, keys);
    }
}
