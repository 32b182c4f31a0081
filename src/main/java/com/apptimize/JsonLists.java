/*
 * Recursively converts an org.json array into Java lists, keeping element order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads JSON arrays into plain lists. */
final class JsonLists {
    private JsonLists() {
    }

    /** The items of the array; nested arrays become lists and JSON null becomes null. */
    static List<Object> parseList(JSONArray array) {
        final List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            final Object item = array.opt(i);
            // Nested arrays recurse, so [1,[2,null]] becomes a list holding 1 and a list of 2 and
            // null. Objects stay JSONObject.
            if (item instanceof JSONArray) {
                list.add(parseList((JSONArray) item));
            } else {
                list.add(item == JSONObject.NULL ? null : item);
            }
        }
        return list;
    }
}
