package app.util.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension of {@link SafeIterableMap} which maintains a {@link HashMap} of key, node pairs,
 * allowing for faster lookups of entries in the given map.
 */

public class IndexedSafeIterableMap<K, V> extends SafeIterableMap<K, V> {
    /**
     * Mirrors the linked list key for key, so findNode is a hash lookup instead of the base
     * class's linear scan.
     */
    private HashMap<K, Node<K, V>> mNodeMap = new HashMap<>();

    @Override
    protected Node<K, V> findNode(K k) {
        return mNodeMap.get(k);
    }

    /**
     * Determines if the map has an entry associated with the given key.
     *
     * @param key key to check for
     * @return if the map contains an entry associated with the given key
     */
    public boolean contains(K key) {
        return mNodeMap.containsKey(key);
    }

    @Override
    public V putIfAbsent(K k, V v) {
        Node<K, V> current = findNode(k);
        if (current != null) {
            return current.value;
        }
        // The node returned by addNode is the one indexed, so lookups return the same object the
        // list links.
        mNodeMap.put(k, addNode(k, v));
        return null;
    }

    @Override
    public V remove(K k) {
        // super.remove finds the node through the overridden findNode, so the key may leave
        // mNodeMap only after this call.
        V removed = super.remove(k);
        mNodeMap.remove(k);
        return removed;
    }

    /**
     * Returns the entry added just before the entry for the given key.
     *
     * @param key the key to look up
     * @return the previous entry, or null if the key is absent or its entry is the first one
     */
    public Map.Entry<K, V> getEntry(K key) {
        return contains(key) ? mNodeMap.get(key).prev : null;
    }
}
