/*
 * Concrete no-op event builder; self() returns this so chained calls keep this exact type.
 */
package com.apptimize;

final class NoopEventImpl extends NoopEventBuilder<NoopEventImpl> {
    NoopEventImpl(Core type) {
        super(type);
    }

    @Override
    NoopEventImpl self() {
        return this;
    }
}
