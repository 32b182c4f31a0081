package com.apptimize;

public class IntegerColorDrawableInfoConverter implements Serializer<Integer, ColorDrawableInfo> {

    @Override
    public ColorDrawableInfo wrap(Integer value) {
        return new ColorDrawableInfo(null, value);
    }

    @Override
    public Integer unwrap(ColorDrawableInfo wrapper) {
        return wrapper.getValue();
    }

    @Override
    public Class<Integer> getValueType() {
        return Integer.class;
    }

    @Override
    public Class<ColorDrawableInfo> getWrapperType() {
        return ColorDrawableInfo.class;
    }
}
