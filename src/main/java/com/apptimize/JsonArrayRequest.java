/*
 * A ResourceParser request that sets the url, the entity tag and a log location chosen by the
 * caller, and parses the body as a JSON array through ApiClient.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import org.json.JSONArray;

/** A GET whose answer is a JSON array. */
class JsonArrayRequest extends ResourceParser<JSONArray> {
    JsonArrayRequest(ApiClient apiClient, String url, String etag, String location) {
        super(apiClient);
        this.url = url;
        this.etag = etag;
        this.location = location;
    }

    @Override
    public JSONArray parse(InputStream input) {
        try {
            return apiClient.parseJsonArray(input);
        } catch (IOException e) {
            // An IOException is logged under the location and turns into null instead of
            // propagating.
            LogHelper.logWarningWithThrowable(ApiClient.TAG, location, e);
            return null;
        }
    }
}
