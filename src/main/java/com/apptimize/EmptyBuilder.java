/*
 * Builder for ConfigParams that adds no settings of its own; build hands the builder itself to the
 * ConfigParams constructor.
 */
package com.apptimize;

public abstract class EmptyBuilder<T extends EmptyBuilder<T>> extends Builder<T, ConfigParams> {
    public EmptyBuilder(final Core core) {
        super(core);
    }

    @Override
    public ConfigParams build() {
        return new ConfigParams(this);
    }
}
