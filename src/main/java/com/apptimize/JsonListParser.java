/*
 * Converts a JSON array of objects into ChildExperiment instances, one per element, kept in array
 * order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Reads a change set pushed from the dashboard. */
final class JsonListParser {
    private JsonListParser() {
    }

    static List<ChildExperiment> parse(JSONArray json) throws JSONException {
        List<ChildExperiment> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // getJSONObject throws JSONException on an element that is not an object, which aborts
            // the whole parse instead of skipping that element.
            list.add(ChildExperiment.fromJson(json.getJSONObject(i)));
        }
        return list;
    }
}
