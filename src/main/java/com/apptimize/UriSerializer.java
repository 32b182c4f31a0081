package com.apptimize;

import java.net.URI;

import org.json.JSONObject;

/** Runs an image value through the image converter over a UriCollector, so that the collector notes its URI. */
final class UriSerializer implements Serializer<JSONObject, BitmapDrawableInfo> {
    private final UriCollector collector;
    private final BitmapDrawableJsonConverter converter;

    private UriSerializer(UriCollector collector) {
        this.collector = collector;
        this.converter = new BitmapDrawableJsonConverter(collector);
    }

    static UriSerializer create(UriCollector collector) {
        return new UriSerializer(collector);
    }

    /** A value declared as a plain URI string: the collector notes it as it is. */
    Serializer<String, URI> forDeclaredType(String declaredType) {
        if (declaredType == null) return null;
        return new Serializer<String, URI>() {
            @Override
            public URI encode(String value) {
                URI uri = URI.create(value);
                collector.loadDrawable(uri);
                return uri;
            }

            @Override
            public String decode(URI value) {
                return value.toString();
            }

            @Override
            public Class<String> getInputType() {
                return String.class;
            }

            @Override
            public Class<URI> getValueType() {
                return URI.class;
            }
        };
    }

    @Override
    public BitmapDrawableInfo encode(JSONObject value) {
        return converter.encode(value);
    }

    @Override
    public JSONObject decode(BitmapDrawableInfo value) {
        return converter.decode(value);
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<BitmapDrawableInfo> getValueType() {
        return BitmapDrawableInfo.class;
    }
}
