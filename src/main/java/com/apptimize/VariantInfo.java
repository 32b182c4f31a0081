/*
 * Holds a variant's id, experiment name and variant name, and converts them to and from a JSON
 * object. fromJson and toJson use the same three keys, so an object written by toJson reads back
 * to the same triple.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of the processed results: a variant the user got, by id, experiment and variant name. */
class VariantInfo {
    /** What identifies the variant. */
    static final class Metadata {
        final long id;
        final String experimentName;
        final String variantName;

        Metadata(long id, String experimentName, String variantName) {
            this.id = id;
            this.experimentName = experimentName;
            this.variantName = variantName;
        }

        /**
         * Boxes the primitive id, so the result is never null.
         */
        Long getId() {
            return id;
        }
    }

    final Metadata metadata;

    /**
     * Shares the given metadata rather than copying it.
     */
    VariantInfo(Metadata metadata) {
        this.metadata = metadata;
    }

    VariantInfo(long id, String experimentName, String variantName) {
        this(new Metadata(id, experimentName, variantName));
    }

    static VariantInfo fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        // All three keys are required: getLong and getString throw JSONException when any is
        // missing. The context argument is not used.
        return new VariantInfo(json.getLong("id"), json.getString("experiment"), json.getString("variant"));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", metadata.id).put("experiment", metadata.experimentName).put("variant", metadata.variantName);
    }
}
