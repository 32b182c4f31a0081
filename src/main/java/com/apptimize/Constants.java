/*
 * Base for recorded events: the constructor copies the common fields from a Builder, toJson writes
 * them under short keys and then lets the subclass add its own through writeTo, and the static
 * readers pull the same fields back out of stored JSON. Only sequenceNumber is not final, so it
 * can be reassigned after construction. normalizeEvents strips the begin value from each event of
 * an upload batch.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A recorded event: the fields every event has, then its own (writeTo); stored and uploaded as JSON. */
abstract class Constants {
    static int flag;
    static int skip;
    static int FLAG;
    static int branchFlag;
    static int debugFlag;
    static int flowFlag;

    private static final String TYPE = "t";
    private static final String SEQUENCE = "n";
    private static final String TIMESTAMP = "ts";
    private static final String CLIENT_TIME = "ct";
    private static final String SESSION = "s";
    private static final String BEGIN = "b";
    private static final String DATA = "d";

    final Core type;
    long sequenceNumber;
    final long timestamp;
    final long clientTime;
    final String sessionId;
    final String beginTs;
    final Map<String, Object> data;

    protected Constants(Builder<?, ?> builder) {
        this.type = builder.getType();
        this.sequenceNumber = builder.getSequence();
        this.timestamp = builder.getTimestamp();
        this.clientTime = builder.getClientTime();
        this.sessionId = builder.getSessionId();
        this.beginTs = builder.getBeginTs();
        this.data = builder.getData();
    }

    protected abstract void writeTo(JSONObject json) throws JSONException;

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The constant's name is what gets stored, so renaming a Core constant changes the type
        // written for its events.
        json.put(TYPE, type.name());
        json.put(SEQUENCE, sequenceNumber);
        json.put(TIMESTAMP, timestamp);
        json.put(CLIENT_TIME, clientTime);
        // putOpt skips null values, so events without a session or begin value have no "s" or "b"
        // key.
        json.putOpt(SESSION, sessionId);
        json.putOpt(BEGIN, beginTs);
        json.put(DATA, new JSONObject(data));
        // Runs last, so a subclass that writes one of the common keys replaces its value.
        writeTo(json);
        return json;
    }

    static long getSequenceNumber(JSONObject json) throws JSONException {
        // Throws JSONException when "n" is missing or is not a number.
        return json.getLong(SEQUENCE);
    }

    static long readSequence(JSONObject json) throws JSONException {
        return getSequenceNumber(json);
    }

    static long readTimestamp(JSONObject json) throws JSONException {
        return json.getLong(TIMESTAMP);
    }

    static String readSessionId(JSONObject json) throws JSONException {
        // Returns null for an event that was stored without a session.
        return json.has(SESSION) ? json.getString(SESSION) : null;
    }

    static Map<String, Object> readData(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject(DATA);
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values are copied as org.json returns them, so nested values stay JSONObject or
            // JSONArray.
            map.put(key, data.get(key));
        }
        return map;
    }

    static String getBeginTs(JSONObject json) {
        // The null default gives null, not "", when "b" is absent.
        return json.optString(BEGIN, null);
    }

    /** The upload's wrapper carries the begin value once, so its events drop theirs. */
    static void normalizeEvents(List<JSONObject> events) throws JSONException {
        for (JSONObject event : events) {
            // Changes the passed objects themselves; no copies are made.
            event.remove(BEGIN);
        }
    }
}
