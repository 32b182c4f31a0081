package com.apptimize;

import java.util.HashMap;
import java.util.Map;

class PendingChanges {
    private boolean changed = false;
    private final Map<String,Object> values = new HashMap<String,Object>();

    private PendingChanges() {}

    public synchronized boolean isChanged() {
        return changed;
    }

    public synchronized Map<String, Object> getValues() {
        return values;
    }

    public synchronized void reset() {
        changed = true;
        values.clear();
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void merge(boolean reset, Map<String, Object> data) {
        if (reset) {
            // set changed flag and clear values
            reset();
        }
        // merge in the new data, overwriting values with the same keys
        values.putAll(data);
    }

    public synchronized boolean drainTo(Map<String, Object> map) {
        // copy the changed flag
        boolean changedCache = changed;

        // clear the target map if there were changes
        if (changed) {
            map.clear();
        }
        // copy values and reset state
        map.putAll(values);
        changed = false;
        values.clear();

        return changedCache;
    }
}
