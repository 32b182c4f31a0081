/*
 * Serializes an event's query limits. The constructor copies the limit, ids and timing filters
 * from a QueryBuilder after the base class reads its own part. writeTo then adds them under three
 * JSON keys.
 */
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
        this.limit = QueryBuilder.limitOf(builder);
        this.ids = QueryBuilder.idsOf(builder);
        this.filters = QueryBuilder.filtersOf(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("limit", limit);
        json.put("ids", new JSONArray(ids));
        JSONArray entries = new JSONArray();
        for (TimingSnapshot filter : filters) {
            // Each filter becomes its own JSON object, in list order.
            entries.put(filter.toJson());
        }
        json.put("filters", entries);
    }
}
