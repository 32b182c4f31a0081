/*
 * encode maps S to T and decode maps T back to S; the two Class accessors report the types
 * involved.
 */
package com.apptimize;

/** Converts a property value between its JSON-side form S and the form T that the view takes. */
public interface Serializer<S, T> {
    T encode(S value);

    S decode(T value);

    Class<S> getInputType();

    Class<? extends T> getValueType();
}
