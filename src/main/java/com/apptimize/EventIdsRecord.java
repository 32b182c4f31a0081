/*
 * Event carrying a set of numeric ids and a list of timing snapshots, both copied from the builder
 * when it is constructed. writeTo emits the ids as a JSON array. It adds the snapshots under a
 * second key, but only those whose elapsed time and end time are both set, and only when at least
 * one snapshot qualifies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventIdsRecord extends Constants {

    private final Set<Long> ids;
    private final List<TimingSnapshot> entries;
    private static final String entriesKey;

    static {
        // JSON key, stored XOR-encoded
        final char[] chars = "".toCharArray();
        int i = 0;
        // Without this guard the do-while would index chars[0] of a zero-length array.
        if (chars.length > 0)
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        entriesKey = new String(chars).intern();
    }

    public static IdsEventBuilder<?> newBuilder() {
        return new IdsEventImpl(Core.idsEventType);
    }
    
    protected EventIdsRecord(IdsEventBuilder<?> builder) {
        super(builder);
        // Copying into a HashSet drops duplicate ids, so builder ids 5, 5 and 7 become two
        // entries, and the builder's order is not kept.
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(IdsEventBuilder.getIds(builder)));
        // The snapshots are copied in order, so later changes to the builder's list do not affect
        // this record.
        this.entries = new ArrayList<TimingSnapshot>(IdsEventBuilder.getEntries(builder));
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        final int skip = Constants.skip;
        json.put("", new JSONArray(this.ids));
        final JSONArray jsonArray = new JSONArray();
        for (final TimingSnapshot timingSnapshot : this.entries) {
            // -1 marks a time that is not set. For example, elapsed 120 with end -1 is skipped,
            // while elapsed 120 with end 500 is written.
            if (timingSnapshot.getElapsedMillis() != -1L && timingSnapshot.getEndMillis() != -1L) {
                jsonArray.put(timingSnapshot.toJson());
            }
            if (skip != 0) {
                break;
            }
        }
        // The snapshot key is left out entirely rather than written as an empty array.
        if (jsonArray.length() > 0) {
            json.put(EventIdsRecord.entriesKey, jsonArray);
        }
    }
}
