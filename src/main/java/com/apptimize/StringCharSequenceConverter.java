/*
 * Converts between String and CharSequence: encode returns the same String object, since a String
 * is a CharSequence, and decode calls toString.
 */
package com.apptimize;

public class StringCharSequenceConverter implements Serializer<String,CharSequence> {
    @Override
    public String decode(CharSequence sequence) {
        return sequence.toString();
    }

    @Override
    public CharSequence encode(String value) {
        return value;
    }

    @Override
    public Class<String> getInputType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getValueType() {
        return CharSequence.class;
    }
}
