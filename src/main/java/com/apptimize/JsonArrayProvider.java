/*
 * Snapshot view source with a variant id that yields JSON arrays for a user context.
 */
package com.apptimize;

import org.json.JSONArray;

public interface JsonArrayProvider extends SnapshotViewSource {

    long getVariantId();

    JSONArray buildJsonArray(UserContext ctx);

    JSONArray toJsonArray(UserContext ctx);
}
