/*
 * Wraps a JSON payload as a Number-typed setting and serializes it by adding the payload and a
 * forced flag to the JSON produced by the parent class.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Represents a numeric setting.
 */
public class NumberSetting extends TypedValue<Number> {
    private static final String[] DECODED = {"Ĕįġ", "ĖįĞĤĢ", "įĐħĥĦ"};

    private final JSONObject payload;
    private final boolean forced;

    private NumberSetting(JSONObject payload, boolean forced) {
        super(DECODED[0], Number.class);
        this.payload = payload;
        this.forced = forced;
    }

    /**
     * The constructor is private and this factory is its only caller, so forced is always false.
     */
    public static NumberSetting of(JSONObject payload) {
        return new NumberSetting(payload, false);
    }

    @Override
    @SneakyThrows
    protected JSONObject toJson(String name) {
        // Starts from the parent's JSON for this name, so the two keys below sit beside whatever
        // the parent writes. SneakyThrows lets a JSONException from put escape without a throws
        // clause.
        JSONObject json = super.toJson(name);
        json.put(DECODED[2], payload);
        json.put(DECODED[1], forced);
        return json;
    }

    public JSONObject getPayload() {
        return payload;
    }

}
