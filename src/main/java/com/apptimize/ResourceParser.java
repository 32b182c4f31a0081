package com.apptimize;

import java.io.InputStream;

abstract class ResourceParser<T> {
    public String fileName;
    public String label;
    public String hash;
    public String location;
    final ApiClient apiClient;

    ResourceParser(ApiClient apiClient) {
        this.apiClient = apiClient;
        this.fileName = null;
        this.label = null;
        this.hash = null;
        this.location = null;
    }

    public abstract T parse(InputStream input);
}
