/*
 * Three accessors. toJson declares JSONException, so callers that build dashboard JSON must handle
 * it.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A node of a tracked view tree: its derived session state, its targeting path and its dashboard JSON. */
interface TreeNode {
    SessionState getState();

    List<Binding> getTargets();

    JSONObject toJson() throws JSONException;
}
