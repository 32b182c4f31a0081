/*
 * Lifts a Metadata, such as VariantJsonParser.parse returns, into a VariantInfo. A null input
 * passes straight through, so "not this format" stays null.
 */
package com.apptimize;

/** Turns a variant read in the earlier results format into a VariantInfo. */
final class VariantInfoConverter {
    private VariantInfoConverter() {
    }

    static VariantInfo convert(VariantInfo.Metadata metadata) {
        return metadata == null ? null : new VariantInfo(metadata);
    }
}
