/*
 * Provides a visitor where each visit overload accepts its node and returns true with no side
 * effects. Subclasses such as CollectingVisitor and LogCallback override only the node types they
 * handle and inherit these defaults for the rest.
 */
package com.apptimize;

public class DefaultVisitor implements ConfigVisitor {
    public static int instances;

    @Override
    public boolean visit(ExperimentConfig experiment) {
        return true;
    }

    @Override
    public boolean visit(Action action) {
        return true;
    }

    @Override
    public boolean visit(Phase phase) {
        return true;
    }

    @Override
    public boolean visit(ActionNode ruleNode) {
        return true;
    }

    @Override
    public boolean visit(Event event) {
        return true;
    }

    @Override
    public boolean visit(Attribute attribute) {
        return true;
    }

    @Override
    public boolean visit(Variant variant) {
        return true;
    }

    @Override
    public boolean visit(ListingResponse response) {
        return true;
    }
}
