/*
 * Concrete subclass of EmptyBuilder; self() returns this so chained calls keep the builder's exact
 * type.
 */
package com.apptimize;

/** The concrete builder of the empty event (ConfigParams). */
final class PlaceholderEventImpl extends EmptyBuilder<PlaceholderEventImpl> {
    PlaceholderEventImpl(Core type) {
        super(type);
    }

    @Override
    PlaceholderEventImpl self() {
        return this;
    }
}
