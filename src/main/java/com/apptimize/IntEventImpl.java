/*
 * Concrete IntEventBuilder whose self() returns this, closing the generic self type.
 */
package com.apptimize;

final class IntEventImpl extends IntEventBuilder<IntEventImpl> {
    IntEventImpl(Core type) {
        super(type);
    }

    @Override
    IntEventImpl self() {
        return this;
    }
}
