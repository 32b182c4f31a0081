package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Builds an EventIdsRecord: a set of ids and the timings that go with them. */
abstract class IdsEventBuilder<T extends IdsEventBuilder<T>> extends Builder<T, EventIdsRecord> {
    private Set<Long> ids = Collections.emptySet();
    private List<TimingSnapshot> entries = Collections.emptyList();

    IdsEventBuilder(Core type) {
        super(type);
    }

    T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    T setEntries(List<TimingSnapshot> entries) {
        this.entries = entries;
        return self();
    }

    @Override
    EventIdsRecord build() {
        return new EventIdsRecord(this);
    }

    static Set<Long> getIds(IdsEventBuilder<?> builder) {
        return builder.ids;
    }

    static List<TimingSnapshot> getEntries(IdsEventBuilder<?> builder) {
        return builder.entries;
    }
}
