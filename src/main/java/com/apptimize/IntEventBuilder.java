package com.apptimize;

/** Builds an IntValueEvent. */
abstract class IntEventBuilder<T extends IntEventBuilder<T>> extends Builder<T, IntValueEvent> {
    private int value;

    IntEventBuilder(Core type) {
        super(type);
    }

    T setValue(int value) {
        this.value = value;
        return self();
    }

    @Override
    IntValueEvent build() {
        return new IntValueEvent(this);
    }

    static int getValue(IntEventBuilder<?> builder) {
        return builder.value;
    }
}
