/*
 * An abstract variant node of the config tree. accept uses double dispatch: it calls
 * visitor.visit(this), so the visitor's Event overload runs, and the boolean it returns is passed
 * back unchanged.
 */
package com.apptimize;

/** An experiment variant of the config tree, as the enrollment and allocation code sees it; VariantDefinition holds its body. */
public abstract class Event implements ConfigElement {
    /** The experiment's name. */
    public abstract String getName();

    /** The variant's id. */
    public abstract long getVariantId();

    /** The id of the experiment's rollout (the same for all its variants). */
    public abstract String getRolloutId();

    /** The variant's name in its experiment. */
    public abstract String getGroup();

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }
}
