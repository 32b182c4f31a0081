/*
 * A value type over one string. equals and hashCode use only that string, so keys built separately
 * from equal strings match in sets such as the one passed to filterEvents. A null string makes
 * equals and hashCode throw.
 */
package com.apptimize;

/** Names the source of a recorded event; deferred events are released when their key is whitelisted. */
final class EventKey {
    private final String key;

    EventKey(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EventKey && key.equals(((EventKey) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
