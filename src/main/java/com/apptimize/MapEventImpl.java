/*
 * Concrete ParamsBuilder whose self() returns this, closing its generic self type.
 */
package com.apptimize;

/** The concrete builder of the named event with properties (RequestParams). */
final class MapEventImpl extends ParamsBuilder<MapEventImpl> {
    MapEventImpl(Core type) {
        super(type);
    }

    @Override
    MapEventImpl self() {
        return this;
    }
}
