/*
 * Generic builder base that produces NoopEvent; T names the concrete subclass so chained calls
 * return it.
 */
package com.apptimize;

/** Builds a NoopEvent, which has only the common fields. */
abstract class NoopEventBuilder<T extends NoopEventBuilder<T>> extends Builder<T, NoopEvent> {
    NoopEventBuilder(Core type) {
        super(type);
    }

    @Override
    NoopEvent build() {
        return new NoopEvent(this);
    }
}
