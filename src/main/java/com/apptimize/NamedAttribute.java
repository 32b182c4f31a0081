/*
 * An Attribute carrying a key and an arbitrary value, read from and written to JSON under "key"
 * and "value".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An attribute that sets a named value (a variable or feature flag) when its rules match. */
class NamedAttribute extends Attribute {
    private final String key;
    private final Object value;

    NamedAttribute(String key, Object value, PrimaryRules primaryRules, SecondaryRules secondaryRules) {
        super(primaryRules, secondaryRules);
        this.key = key;
        this.value = value;
    }

    static NamedAttribute fromJson(JSONObject json, PrimaryRules primaryRules, SecondaryRules secondaryRules) throws JSONException {
        // "key" is required, and getString throws if it is missing. "value" is optional, and opt
        // gives null when it is absent.
        return new NamedAttribute(json.getString("key"), json.opt("value"), primaryRules, secondaryRules);
    }

    String getKey() {
        return key;
    }

    Object getValue() {
        return value;
    }

    @Override
    public String getTypeName() {
        return "named";
    }

    @Override
    protected void addFields(JSONObject json) throws JSONException {
        json.put("key", key);
        // org.json's put with a null value removes the entry, so a null value is written as
        // absent, which reads back as null.
        json.put("value", value);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NamedAttribute)) {
            return false;
        }
        NamedAttribute attribute = (NamedAttribute) other;
        // Equality compares key and value only and ignores the rules; two null values count as
        // equal.
        return key.equals(attribute.key) && (value == null ? attribute.value == null : value.equals(attribute.value));
    }

    @Override
    public int hashCode() {
        // Hashing only the key is consistent with equals, since equal attributes share a key.
        return key.hashCode();
    }
}
