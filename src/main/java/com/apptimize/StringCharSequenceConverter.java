package com.apptimize;

public class StringCharSequenceConverter implements Serializer<String,CharSequence> {
    @Override
    public String convertBack(CharSequence sequence) {
        return sequence.toString();
    }

    @Override
    public CharSequence convert(String value) {
        return value;
    }

    @Override
    public Class<String> getSourceClass() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetClass() {
        return CharSequence.class;
    }
}
