package com.apptimize;

import org.json.JSONObject;

public class JsonModelConverter<E extends DrawableInfo> implements Serializer<JSONObject, E> {
    private Serializer<JSONObject, E> delegate;

    public static <E extends DrawableInfo> JsonModelConverter wrap(Serializer<JSONObject, E> delegate) {
        return new JsonModelConverter<>(delegate);
    }

    private JsonModelConverter(Serializer<JSONObject, E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject serialize(E obj) {
        JSONObject object = delegate.serialize(obj);
        obj.writeTo(object);
        return object;
    }

    @Override
    public E deserialize(JSONObject object) {
        E obj = delegate.deserialize(object);
        obj.setState(DrawableState.fromJson(object));
        return obj;
    }

    @Override
    public Class<JSONObject> getJsonClass() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getModelClass() {
        return delegate.getModelClass();
    }
}
