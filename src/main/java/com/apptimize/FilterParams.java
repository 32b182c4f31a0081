package com.apptimize;

import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An event that carries a limit, a set of ids and timing entries, built by a QueryBuilder. */
class FilterParams extends Constants {
    private final int limit;
    private final Set<Long> ids;
    private final List<TimingSnapshot> filters;

    protected FilterParams(QueryBuilder<?> builder) {
        super(builder);
        this.limit = QueryBuilder._access$1500(builder);
        this.ids = QueryBuilder._access$1600(builder);
        this.filters = QueryBuilder._access$1700(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("limit", limit);
        json.put("ids", new JSONArray(ids));
        JSONArray entries = new JSONArray();
        for (TimingSnapshot filter : filters) {
            entries.put(filter.toJson());
        }
        json.put("filters", entries);
    }
}
