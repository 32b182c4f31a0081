/*
 * A plain holder whose variant id is written by VariantDefinition's constructor.
 */
package com.apptimize;

/** An entry of a VariantTaggedAttribute: it keeps the id of its variant. */
class VariantTaggedEntry {
    /**
     * Stays 0 until setVariantId is called.
     */
    long variantId;

    void setVariantId(long variantId) {
        this.variantId = variantId;
    }
}
