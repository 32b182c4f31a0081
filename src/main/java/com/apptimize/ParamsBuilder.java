/*
 * Fluent builder that collects a key and a property map for RequestParams. Its setters return
 * self(), so calls chain in the subclass type, and build passes the builder itself to
 * RequestParams.
 */
package com.apptimize;

import java.util.Map;

public abstract class ParamsBuilder<T extends ParamsBuilder<T>> extends Builder<T, RequestParams> {
    private String key;
    private Map<String, Object> params;

    public ParamsBuilder(final Core core) {
        super(core);
    }

    public T setKey(final String key) {
        this.key = key;
        return self();
    }

    public T setProperties(final Map<String, Object> params) {
        // Keeps the caller's map reference rather than a copy.
        this.params = params;
        return self();
    }

    @Override
    public RequestParams build() {
        return new RequestParams(this);
    }

    /**
     * Package-level static readers expose the collected fields without public getters; any field
     * never set reads as null.
     */
    static String keyOf(ParamsBuilder builder) {
        return builder.key;
    }

    static Map paramsOf(ParamsBuilder builder) {
        return builder.params;
    }
}
