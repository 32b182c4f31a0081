package com.apptimize;

/** A numeric property type; its kind tells how a view stores the number. */
final class NumberValueType extends TypedValue<Number> {
    private final Class<? extends Number> numberKind;

    NumberValueType(String name, Class<? extends Number> numberKind) {
        super(name, Number.class);
        this.numberKind = numberKind;
    }

    Class<? extends Number> getNumberKind() {
        return numberKind;
    }
}
