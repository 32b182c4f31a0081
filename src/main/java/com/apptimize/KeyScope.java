/*
 * Wraps a key prefix and strips it from keys that start with it.
 */
package com.apptimize;

/** The scope of an attribute key, stored as a prefix of the key. */
final class KeyScope {
    static final KeyScope DEFAULT = new KeyScope("");
    private final String prefix;

    KeyScope(String prefix) {
        this.prefix = prefix;
    }

    String getPrefix() {
        return prefix;
    }

    /** The key without this scope's prefix, or null if the key is not in this scope. */
    String getUnqualifiedKey(String key) {
        // With prefix "user.", "user.age" becomes "age" and "device.os" becomes null. A null key
        // throws.
        return key.startsWith(prefix) ? key.substring(prefix.length()) : null;
    }
}
