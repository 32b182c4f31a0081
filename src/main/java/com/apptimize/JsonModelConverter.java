/*
 * Wraps another DrawableInfo serializer and adds drawable state in both directions. In decode, the
 * delegate builds the JSON object and then the value writes its own fields into it. In encode, the
 * delegate builds the value and then its state is set from the same JSON object.
 */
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
    public JSONObject decode(E obj) {
        JSONObject object = delegate.decode(obj);
        obj.writeTo(object);
        return object;
    }

    @Override
    public E encode(JSONObject object) {
        E obj = delegate.encode(object);
        obj.setState(DrawableState.fromJson(object));
        return obj;
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getValueType() {
        return delegate.getValueType();
    }
}
