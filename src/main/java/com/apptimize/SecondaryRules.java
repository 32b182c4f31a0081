/*
 * Reads an optional JSON array of ValueRule objects from a config node and writes it back, keeping
 * the list unmodifiable. A node without the array maps to the shared DEFAULT. An empty list writes
 * no key, so reading an empty array and writing it back drops the array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A config node's second list of value rules, read from and written to the node's JSON. */
public class SecondaryRules {
    static final SecondaryRules DEFAULT = new SecondaryRules(Collections.<ValueRule>emptyList());
    private static final String KEY = "secondaryRules";
    private final List<ValueRule> rules;

    private SecondaryRules(List<ValueRule> rules) {
        // Copies the caller's list, so later changes to that list do not reach this one.
        this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
    }

    static SecondaryRules fromJson(JSONObject json, Environment environment) throws JSONException {
        // optJSONArray gives null both when the key is missing and when its value is not an array;
        // either way DEFAULT is returned.
        JSONArray array = json.optJSONArray(KEY);
        if (array == null) {
            return DEFAULT;
        }
        List<ValueRule> rules = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // An element that is not an object makes getJSONObject throw, and the whole parse
            // fails.
            rules.add(ValueRule.fromJson(array.getJSONObject(i), environment));
        }
        return new SecondaryRules(rules);
    }

    void toJson(JSONObject json) throws JSONException {
        if (!rules.isEmpty()) {
            JSONArray array = new JSONArray();
            for (ValueRule rule : rules) {
                array.put(rule.toJson());
            }
            json.put(KEY, array);
        }
    }

    List<ValueRule> getAll() {
        return rules;
    }
}
