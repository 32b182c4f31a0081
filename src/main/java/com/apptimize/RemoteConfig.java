/*
 * Holds a config together with its source and identity fields, and round-trips it through JSON.
 * toJson writes each field under a fixed key; fromJson reads them back and parses the payload with
 * Session.parse against the given Environment. After construction neither id set is null.
 * getPayload and getServerMessage return the same object.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A config as it is stored: the parsed metadata with where and for whom it came, and the ids it was evaluated with. */
class RemoteConfig {
    private final String appVersion;
    private final String key;
    private final String message;
    private final String primaryId;
    private final String secondaryId;
    private final ExperimentConfig payload;
    private final Set<Long> ids;
    private final Set<Long> seenIds;
    private final long time;
    private final boolean fromServer;

    RemoteConfig(String appVersion, String key, String message, String primaryId, String secondaryId, ExperimentConfig payload,
                 Set<Long> ids, Set<Long> seenIds, long time, boolean fromServer) {
        this.appVersion = appVersion;
        this.key = key;
        this.message = message;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.payload = payload;
        // A null set becomes an empty HashSet, so getIds, getSeenIds and toJson never see null.
        this.ids = ids != null ? ids : new HashSet<Long>();
        this.seenIds = seenIds != null ? seenIds : new HashSet<Long>();
        this.time = time;
        this.fromServer = fromServer;
    }

    ServerMessage getPayload() {
        return payload;
    }

    ServerMessage getServerMessage() {
        return payload;
    }

    boolean wasFromServer() {
        return fromServer;
    }

    Set<Long> getIds() {
        return ids;
    }

    Set<Long> getSeenIds() {
        return seenIds;
    }

    String getPrimaryId() {
        return primaryId;
    }

    String getSecondaryId() {
        return secondaryId;
    }

    JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so a null string field is left out
        // here and fromJson reads it back as null. A HashSet gives the ids in no set order.
        return new JSONObject().put("appVersion", appVersion).put("key", key).put("message", message)
                .put("primaryId", primaryId).put("secondaryId", secondaryId).put("payload", payload.toJson())
                .put("ids", new JSONArray(ids)).put("seenIds", new JSONArray(seenIds)).put("time", time).put("fromServer", fromServer);
    }

    static RemoteConfig fromJson(JSONObject json, Environment environment) throws JSONException, ConfigException {
        // optString with a null fallback turns an absent key back into null. The payload is
        // required: getJSONObject throws when it is missing. An absent time reads as 0 and
        // fromServer as false.
        return new RemoteConfig(json.optString("appVersion", null), json.optString("key", null), json.optString("message", null),
                json.optString("primaryId", null), json.optString("secondaryId", null), Session.parse(json.getJSONObject("payload"), environment),
                ids(json.optJSONArray("ids")), ids(json.optJSONArray("seenIds")), json.optLong("time"), json.optBoolean("fromServer"));
    }

    private static Set<Long> ids(JSONArray array) throws JSONException {
        Set<Long> ids = new HashSet<>();
        // The null check sits in the loop condition, so an absent array yields an empty set; [3,
        // 3, 5] gives {3, 5}, and an element that cannot be read as a long throws.
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.getLong(i));
        }
        return ids;
    }
}
