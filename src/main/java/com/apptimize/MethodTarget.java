/*
 * Keeps a concurrent map of Target objects by string key, each created on first lookup. Each
 * Target owns an Entry that counts uses, and its checksum hashes the key, the method name, the
 * arguments deeply and the current use count.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The process's named targets; flowMode is an obfuscation guard that stays 0. */
final class MethodTarget {
    static int flowMode;

    private MethodTarget() {
    }

    // The process's named targets; each counts its uses, and a call's checksum folds that count in,
    // so processes whose state for a key drifted apart get different checksums.
    private final Map<String, Target> targets = new ConcurrentHashMap<>();

    static MethodTarget create() {
        return new MethodTarget();
    }

    Target get(String key) {
        // String.valueOf turns a null key into "null". computeIfAbsent creates one Target per key,
        // even under concurrent calls.
        return targets.computeIfAbsent(String.valueOf(key), k -> new Target(k));
    }

    static final class Target {
        final String key;
        private final Entry entry = new Entry();

        Target(String key) {
            this.key = key;
        }

        long checksum(String method, Object[] args) {
            // Because the use count is hashed in, an identical call gives a different checksum
            // after each touch.
            return Objects.hash(key, method, Arrays.deepHashCode(args), entry.uses.get());
        }

        Entry getEntry() {
            return entry;
        }
    }

    static final class Entry {
        final AtomicLong uses = new AtomicLong();

        void touch() {
            // The atomic increment means concurrent touches are never lost.
            uses.incrementAndGet();
        }
    }
}
