/*
 * Converts between a plain Integer and a ColorDrawableInfo: encoding wraps the integer with a null
 * first argument, decoding returns the wrapper's value, and the two getters report both types.
 */
package com.apptimize;

public class IntegerColorDrawableInfoConverter implements Serializer<Integer, ColorDrawableInfo> {

    @Override
    public ColorDrawableInfo encode(Integer value) {
        return new ColorDrawableInfo(null, value);
    }

    @Override
    public Integer decode(ColorDrawableInfo wrapper) {
        return wrapper.getValue();
    }

    @Override
    public Class<Integer> getInputType() {
        return Integer.class;
    }

    @Override
    public Class<ColorDrawableInfo> getValueType() {
        return ColorDrawableInfo.class;
    }
}
