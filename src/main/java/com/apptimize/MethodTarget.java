package com.apptimize;

/** Opaque switch of the decompiled code; it stays 0. */
final class MethodTarget {
    static int flowMode;

    private MethodTarget() {
    }

    // Added by G6 (kd, DefaultMessageSink): the process's named targets; each counts its uses, and a call's
    // checksum folds that count in, so processes whose state for a key drifted apart get different checksums.
    private final java.util.Map<String, Target> targets = new java.util.concurrent.ConcurrentHashMap<>();

    static MethodTarget create() {
        return new MethodTarget();
    }

    Target get(String key) {
        return targets.computeIfAbsent(String.valueOf(key), k -> new Target(k));
    }

    static final class Target {
        final String key;
        private final Entry entry = new Entry();

        Target(String key) {
            this.key = key;
        }

        long checksum(String method, Object[] args) {
            return java.util.Objects.hash(key, method, java.util.Arrays.deepHashCode(args), entry.uses.get());
        }

        Entry getEntry() {
            return entry;
        }
    }

    static final class Entry {
        final java.util.concurrent.atomic.AtomicLong uses = new java.util.concurrent.atomic.AtomicLong();

        void touch() {
            uses.incrementAndGet();
        }
    }
}
