/*
 * Funnels every typed visit overload of ConfigVisitor into one abstract visit(ConfigElement), so a
 * subclass writes a single method for all node kinds.
 */
package com.apptimize;

/** A ConfigVisitor that handles every kind of node in one method. */
abstract class Visitor implements ConfigVisitor {
    public abstract boolean visit(ConfigElement element);

    @Override
    public boolean visit(ExperimentConfig config) {
        // The upcast picks the ConfigElement overload. Without it Java would pick this same method
        // again and recurse until the stack overflows. The same holds for each overload below.
        return visit((ConfigElement) config);
    }

    @Override
    public boolean visit(Action action) {
        return visit((ConfigElement) action);
    }

    @Override
    public boolean visit(Phase phase) {
        return visit((ConfigElement) phase);
    }

    @Override
    public boolean visit(ActionNode node) {
        return visit((ConfigElement) node);
    }

    @Override
    public boolean visit(Event event) {
        return visit((ConfigElement) event);
    }

    @Override
    public boolean visit(Attribute attribute) {
        return visit((ConfigElement) attribute);
    }

    @Override
    public boolean visit(Variant variant) {
        return visit((ConfigElement) variant);
    }

    @Override
    public boolean visit(ListingResponse response) {
        return visit((ConfigElement) response);
    }
}
