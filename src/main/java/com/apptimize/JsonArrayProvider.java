package com.apptimize;

import org.json.JSONArray;

public interface JsonArrayProvider extends SnapshotViewSource {

    Long getTimestamp();

    JSONArray buildJsonArray(Context2 ctx);

    JSONArray toJsonArray(Context2 ctx);
}
