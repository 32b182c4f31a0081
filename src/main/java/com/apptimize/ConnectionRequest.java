/*
 * ResourceParser for a POST whose response body is ignored: it sets the target URL, the request
 * body and a log location, and parse always returns null.
 */
package com.apptimize;

import java.io.InputStream;

/** A POST of a body whose answer is only the connection's status. */
class ConnectionRequest extends ResourceParser<Void> {
    ConnectionRequest(ApiClient apiClient, String url, String body) {
        super(apiClient);
        this.url = url;
        this.body = body;
        this.location = ConnectionRequest.class.getSimpleName();
    }

    @Override
    public Void parse(InputStream input) {
        return null;
    }
}
