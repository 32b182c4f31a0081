/*
 * All methods lock the queue. add drops the oldest entry once capacity is reached, and drain
 * returns a snapshot and empties the queue.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** A queue that keeps the newest entries up to its capacity. */
class BoundedQueue<E> {
    private final int capacity;
    private final ArrayDeque<E> items = new ArrayDeque<>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(E item) {
        // With capacity 3, adding a, b, c, d leaves b, c, d. The capacity must be at least 1,
        // because with 0 the first add calls removeFirst on an empty deque and throws.
        if (items.size() == capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    synchronized List<E> drain() {
        List<E> all = new ArrayList<>(items);
        items.clear();
        return all;
    }
}
