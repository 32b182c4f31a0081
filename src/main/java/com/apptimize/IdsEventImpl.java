/*
 * The concrete builder: self returns this, closing the generic self-type.
 */
package com.apptimize;

final class IdsEventImpl extends IdsEventBuilder<IdsEventImpl> {
    IdsEventImpl(Core type) {
        super(type);
    }

    @Override
    IdsEventImpl self() {
        return this;
    }
}
