/*
 * Keeps key/value pairs in a doubly linked list in insertion order, and finds keys by a linear
 * scan that a subclass can replace by overriding findNode. Every iterator handed out is registered
 * in a weak map. remove tells each live iterator about the node before unlinking it, so an
 * iterator can step past the node through its still-intact links. The ascending and descending
 * iterators stop at the end node seen when they were created. iteratorWithAdditions reads next
 * links lazily, so it also reaches nodes appended later.
 */
package app.util.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Linked map, which allows iteration over key/value pairs while concurrently modifying the map.
 *
 * Instances of this class hold weak references to all internal iterators,
 * so that removals can update them.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * head is the eldest entry and tail the newest; addNode and remove keep both null exactly when
     * the map is empty.
     */
    Node<K, V> head;
    private Node<K, V> tail;
    private int count = 0;

    public int size() {
        return count;
    }

    /**
     * Walks from head comparing keys with equals, so the cost grows with size; it returns null
     * when the key is absent.
     */
    protected Node<K, V> findNode(K key) {
        Node<K, V> node = head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    /**
     * Never replaces a value: it returns the existing value, or null after appending a new node.
     */
    public V putIfAbsent(K k, V v) {
        Node<K, V> current = findNode(k);
        if (current != null) {
            return current.value;
        }
        addNode(k, v);
        return null;
    }

    /**
     * Appends at the tail and returns the node so that a subclass can index it.
     */
    protected Node<K, V> addNode(K k, V v) {
        Node<K, V> newNode = new Node<>(k, v);
        ++count;
        if (tail == null) {
            head = newNode;
            tail = head;
        } else {
            tail.next = newNode;
            newNode.prev = tail;
            tail = newNode;
        }
        return newNode;
    }

    public V remove(K key) {
        Node<K, V> toRemove = findNode(key);
        if (toRemove == null) {
            return null;
        }
        --count;
        // Iterators are notified while the removed node still links to its neighbours, because
        // their onNodeRemoved reads those links to move past it.
        if (!mIterators.isEmpty()) {
            for (SupportRemove<K, V> iter : mIterators.keySet()) {
                iter.onNodeRemoved(toRemove);
            }
        }

        if (toRemove.prev != null) {
            toRemove.prev.next = toRemove.next;
        } else {
            head = toRemove.next;
        }

        if (toRemove.next != null) {
            toRemove.next.prev = toRemove.prev;
        } else {
            tail = toRemove.prev;
        }

        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Uses the current tail as the end point, so nodes added after this call are not visited.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        mIterators.put(iterator, false);
        return iterator;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Walks from the newest node back to the eldest present when the iterator is created.
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        mIterators.put(iterator, false);
        return iterator;
    }

    /**
     * Has no fixed end point, so it keeps following next links as nodes are appended.
     */
    public IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions iterator = new IteratorWithAdditions();
        mIterators.put(iterator, false);
        return iterator;
    }

    /**
     * Returns null for an empty map; newest behaves the same way.
     */
    public Map.Entry<K, V> eldest() {
        return head;
    }

    public Map.Entry<K, V> newest() {
        return tail;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // This call registers an iterator in mIterators, like any other iteration.
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Weak keys let an iterator be garbage-collected once callers drop it, after which it gets no
     * more removal notices; the Boolean values are not read.
     */
    private WeakHashMap<SupportRemove<K, V>, Boolean> mIterators = new WeakHashMap<>();

    interface SupportRemove<K, V> {
        void onNodeRemoved(Node<K, V> entry);
    }

    private abstract static class ListIteratorBase<K, V> implements Iterator<Map.Entry<K, V>>,SupportRemove<K, V> {
        /**
         * next is the node the following next() call returns, and end is the last node to visit;
         * hasNext is true only while next is non-null.
         */
        Node<K, V> next;
        Node<K, V> end;

        ListIteratorBase(Node<K, V> start, Node<K, V> expectedEnd) {
            end = expectedEnd;
            next = start;
        }

        /**
         * Returns null once end has just been returned or end is null; otherwise it moves one step
         * in this iterator's direction through prevNode.
         */
        private Node<K, V> computeNext() {
            if (next == end || end == null) {
                return null;
            }
            return prevNode(next);
        }

        @Override
        public void onNodeRemoved(Node<K, V> entry) {
            // When the node being removed is both the pending node and the end, both are cleared,
            // so hasNext becomes false.
            if (end == entry && entry == next) {
                next = null;
                end = null;
            }

            // Pulls end back one step toward the start; for an ascending walk over A, B, C with
            // end C, removing C makes end B.
            if (end == entry) {
                end = nextNode(end);
            }

            // For an ascending walk over A, B, C with next B, removing B makes next C, because
            // B.next is read before remove cuts it.
            if (next == entry) {
                next = computeNext();
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> result = next;
            next = computeNext();
            return result;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        abstract Node<K, V> nextNode(Node<K, V> node);
        abstract Node<K, V> prevNode(Node<K, V> node);
    }

    /**
     * Here nextNode moves toward the head and prevNode toward the tail, so computeNext walks
     * forward from head.
     */
    static class AscendingIterator<K, V> extends ListIteratorBase<K, V> {

        AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> nextNode(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> prevNode(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * Swaps the directions of AscendingIterator, so iteration runs from tail toward head.
     */
    private static class DescendingIterator<K, V> extends ListIteratorBase<K, V> {

        DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> nextNode(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> prevNode(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * Holds the last node returned rather than the next one, and reads that node's next link only
     * when asked.
     */
    private class IteratorWithAdditions implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        private Node<K, V> current;
        private boolean beforeStart = true;

        @Override
        public void onNodeRemoved(Node<K, V> entry) {
            // Steps back to the predecessor so the following next() yields the successor; if the
            // removed node was first, iteration restarts from head.
            if (entry == current) {
                current = current.prev;
                beforeStart = current == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (beforeStart) {
                return head != null;
            }
            return current != null && current.next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (beforeStart) {
                beforeStart = false;
                current = head;
            } else {
                // Past the end, this returns null instead of throwing NoSuchElementException.
                current = current != null ? current.next : null;
            }
            return current;
        }
    }

    /**
     * key and value are final and setValue throws, so changing a value means removing the entry
     * and adding it again.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Node<K, V> next;
        Node<K, V> prev;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node<?,?> entry = (Node<?,?>) obj;
            return key.equals(entry.key) &&
                value.equals(entry.value);
        }

        @Override
        public int hashCode() {
            // Follows the Map.Entry hash rule: the XOR of the key hash and the value hash.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    @Override
    public int hashCode() {
        // The sum of the entry hashes gives the same result in any order, while equals compares
        // the entries in sequence.
        int h = 0;
        for (Map.Entry<K, V> entry : this) {
            h += entry.hashCode();
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }

        SafeIterableMap<?, ?> m = (SafeIterableMap<?, ?>) obj;

        // Unequal sizes are rejected before any iterators are created.
        if (size() != m.size()) {
            return false;
        }

        Iterator<Map.Entry<K, V>> iterator = iterator();
        Iterator<?> otherIterator = m.iterator();

        while (iterator.hasNext() && otherIterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            Object otherEntry = otherIterator.next();
            if ((entry == null && otherEntry != null) || (entry != null && !entry.equals(otherEntry))) {
                return false;
            }
        }

        // Equal only if both walks end together with every pair of entries matching.
        return !(iterator.hasNext() || otherIterator.hasNext());
    }
}
