/*
 * Keeps two maps over the same key type, one to an ActivityState and one to a list of Bindings; a
 * key can sit in either map or in both. When weak is set, both are WeakHashMaps, so an entry drops
 * out once its key is no longer strongly reachable. remove clears a key from both maps.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Root states and root bindings per key (activity, window handle, fragment); weak keys if asked. */
final class ReferenceCache<K> {
    private final Map<K, ActivityState> states;
    private final Map<K, List<Binding>> bindings;

    ReferenceCache(boolean weak) {
        states = weak ? new WeakHashMap<K, ActivityState>() : new HashMap<K, ActivityState>();
        bindings = weak ? new WeakHashMap<K, List<Binding>>() : new HashMap<K, List<Binding>>();
    }

    ActivityState getState(K key) {
        return states.get(key);
    }

    void putState(K key, ActivityState state) {
        states.put(key, state);
    }

    List<Binding> getBindings(K key) {
        return bindings.get(key);
    }

    void putBindings(K key, List<Binding> list) {
        bindings.put(key, list);
    }

    Collection<ActivityState> getStates() {
        // Returns a copy, so callers can iterate it while the cache changes.
        return new ArrayList<>(states.values());
    }

    Iterable<K> getKeys() {
        // The LinkedHashSet lists a key found in both maps once, with the state keys first; states
        // {a} and bindings {a, b} give [a, b].
        Set<K> keys = new LinkedHashSet<>(states.keySet());
        keys.addAll(bindings.keySet());
        return keys;
    }

    void remove(K key) {
        states.remove(key);
        bindings.remove(key);
    }
}
