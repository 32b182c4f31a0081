/*
 * A ResourceParser request carrying a url and an entity tag, logged under its own class name. It
 * reads the whole body as UTF-8 and parses a single JSON object from it.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import org.json.JSONObject;

/** A GET whose answer is a JSON object, sent with the stored entity tag. */
class JsonObjectRequest extends ResourceParser<JSONObject> {
    JsonObjectRequest(ApiClient apiClient, String url, String etag) {
        super(apiClient);
        this.url = url;
        this.etag = etag;
        this.location = JsonObjectRequest.class.getSimpleName();
    }

    @Override
    public JSONObject parse(InputStream input) {
        try {
            return new JSONObject(new String(IoUtils.readFully(input), "UTF-8"));
        } catch (IOException | JSONException e) {
            LogHelper.logWarningWithThrowable(ApiClient.TAG, location, e);
            return null;
        }
    }
}
