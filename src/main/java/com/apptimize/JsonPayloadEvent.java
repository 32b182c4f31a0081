/*
 * Holds a JSON payload in an attribute with empty primary rules and default secondary rules, but
 * addFields writes nothing from it.
 */
package com.apptimize;

import org.json.JSONObject;

public class JsonPayloadEvent extends Attribute {

    @Override
    public String getTypeName() {
        return typeName;
    }

    private final JSONObject payload;

    private JsonPayloadEvent(JSONObject payload) {
        super(PrimaryRules.EMPTY, SecondaryRules.DEFAULT);

        this.payload = payload;
    }

    @Override
    protected void addFields(JSONObject json) {
    }

    private static final String typeName = "";
}
