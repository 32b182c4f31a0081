/*
 * Event type with no payload of its own: it is built from a placeholder builder, and writeTo adds
 * nothing to the JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class ConfigParams extends Constants {

	public static EmptyBuilder<?> newBuilder() {
		return new PlaceholderEventImpl(Core.emptyEventType);
	}

	protected ConfigParams(EmptyBuilder<?> builder) {
		super(builder);
	}

    @Override
    protected void writeTo(JSONObject json) {
    	//Do nothing
    }
}
