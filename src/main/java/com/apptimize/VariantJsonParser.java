/*
 * Recognises the earlier format by the presence of variantId alone and builds a Metadata from it.
 */
package com.apptimize;

import org.json.JSONObject;

/** Reads a variant entry written in the earlier results format, or null when it is not one. */
final class VariantJsonParser {
    private VariantJsonParser() {
    }

    static VariantInfo.Metadata parse(JSONObject json) {
        if (!json.has("variantId")) {
            return null;
        }
        // Missing names come back as null rather than empty strings, because optString is given a
        // null fallback.
        return new VariantInfo.Metadata(json.optLong("variantId"), json.optString("experimentName", null), json.optString("variantName", null));
    }
}
