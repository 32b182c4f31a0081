/*
 * Generic builder base that produces IntValueEvent instances; T is the concrete subclass, so
 * inherited chained calls return that subclass.
 */
package com.apptimize;

/** Builds an IntValueEvent; no caller gives it a value, so it is 0. */
abstract class IntEventBuilder<T extends IntEventBuilder<T>> extends Builder<T, IntValueEvent> {
    IntEventBuilder(Core type) {
        super(type);
    }

    @Override
    IntValueEvent build() {
        return new IntValueEvent(this);
    }

    static int getValue(IntEventBuilder<?> builder) {
        return 0;
    }
}
