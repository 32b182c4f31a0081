/*
 * Converts numbers between JSON and views. encode narrows any Number to an Integer, and decode
 * widens an Integer back to the Number class given at construction.
 */
package com.apptimize;

/** Number (JSON) to the int a view takes, and back as the given number kind. */
final class IntegerSerializer implements Serializer<Number, Integer> {
    private final Class<? extends Number> numberKind;

    IntegerSerializer(Class<? extends Number> numberKind) {
        this.numberKind = numberKind;
    }

    @Override
    public Integer encode(Number value) {
        return value.intValue();
    }

    @Override
    public Number decode(Integer value) {
        if (numberKind == Long.class) return value.longValue();
        if (numberKind == Double.class) return value.doubleValue();
        // Any other kind, Integer included, gets the Integer itself. For example, 7 decodes to 7L
        // for Long and to 7.0 for Double.
        return value;
    }

    @Override
    public Class<Number> getInputType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getValueType() {
        return Integer.class;
    }
}
