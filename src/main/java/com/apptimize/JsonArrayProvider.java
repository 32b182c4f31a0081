package com.apptimize;

import org.json.JSONArray;

public interface JsonArrayProvider extends SnapshotViewSource {

    Long getTimestamp();

    JSONArray buildJsonArray(UserContext ctx);

    JSONArray toJsonArray(UserContext ctx);
}
