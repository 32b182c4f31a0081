/*
 * Base for parsers that turn a response stream into a T; the url, etag, body and location fields
 * start null for subclasses to set.
 */
package com.apptimize;

import java.io.InputStream;

abstract class ResourceParser<T> {
    public String url;
    public String etag;
    public String body;
    public String location;
    final ApiClient apiClient;

    ResourceParser(ApiClient apiClient) {
        this.apiClient = apiClient;
        this.url = null;
        this.etag = null;
        this.body = null;
        this.location = null;
    }

    public abstract T parse(InputStream input);
}
