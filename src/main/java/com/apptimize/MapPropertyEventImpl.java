/*
 * Concrete EventBuilder whose self() returns this for chained calls.
 */
package com.apptimize;

final class MapPropertyEventImpl extends EventBuilder<MapPropertyEventImpl> {
    MapPropertyEventImpl(Core type) {
        super(type);
    }

    @Override
    MapPropertyEventImpl self() {
        return this;
    }
}
