/*
 * A base builder that creates an EventIdsRecord from itself; its static accessors ignore the
 * builder passed in and return immutable empty collections.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Builds an EventIdsRecord; no caller gives it ids or timings, so they are empty. */
abstract class IdsEventBuilder<T extends IdsEventBuilder<T>> extends Builder<T, EventIdsRecord> {
    IdsEventBuilder(Core type) {
        super(type);
    }

    @Override
    EventIdsRecord build() {
        return new EventIdsRecord(this);
    }

    static Set<Long> getIds(IdsEventBuilder<?> builder) {
        // Collections.emptySet is immutable, so a caller adding to it gets
        // UnsupportedOperationException.
        return Collections.emptySet();
    }

    static List<TimingSnapshot> getEntries(IdsEventBuilder<?> builder) {
        return Collections.emptyList();
    }
}
