/*
 * Parses, holds and writes a list of Ranges: fromJson reads an array of pairs into an unmodifiable
 * list, and toJson writes them back in the same order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** The allocation-bucket ranges of a config node, each written as [start, end]. */
final class RuleSet {
    /**
     * One shared, immutable empty instance.
     */
    private static final RuleSet EMPTY = new RuleSet(Collections.<Range>emptyList());
    private final List<Range> ranges;

    private RuleSet(List<Range> ranges) {
        this.ranges = ranges;
    }

    static RuleSet empty() {
        return EMPTY;
    }

    static RuleSet fromJson(JSONArray json) throws JSONException {
        List<Range> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // Each element must be an array of at least two ints; extra entries are ignored and a
            // missing one throws, so [[0, 50], [70, 100]] gives [0, 50) and [70, 100).
            JSONArray r = json.getJSONArray(i);
            list.add(new Range(r.getInt(0), r.getInt(1)));
        }
        return new RuleSet(Collections.unmodifiableList(list));
    }

    List<Range> getRanges() {
        return ranges;
    }

    JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (Range r : ranges) {
            json.put(new JSONArray().put(r.getStart()).put(r.getEnd()));
        }
        return json;
    }
}
