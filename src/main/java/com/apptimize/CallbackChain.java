/*
 * Each visit offers the node to both visitors and returns true only if both do. The
 * non-short-circuit & means the second visitor is always called, even after the first declines:
 * with first false and second true, both run and the walk does not go in.
 */
package com.apptimize;

/** Offers each node to two visitors in turn; the walk goes on into the node only if both let it. */
class CallbackChain implements ConfigVisitor {
    private final ConfigVisitor first;
    private final ConfigVisitor second;

    CallbackChain(ConfigVisitor first, ConfigVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(ExperimentConfig config) {
        return first.visit(config) & second.visit(config);
    }

    @Override
    public boolean visit(Action action) {
        return first.visit(action) & second.visit(action);
    }

    @Override
    public boolean visit(Phase phase) {
        return first.visit(phase) & second.visit(phase);
    }

    @Override
    public boolean visit(ActionNode node) {
        return first.visit(node) & second.visit(node);
    }

    @Override
    public boolean visit(Event event) {
        return first.visit(event) & second.visit(event);
    }

    @Override
    public boolean visit(Attribute attribute) {
        return first.visit(attribute) & second.visit(attribute);
    }

    @Override
    public boolean visit(Variant variant) {
        return first.visit(variant) & second.visit(variant);
    }

    @Override
    public boolean visit(ListingResponse response) {
        return first.visit(response) & second.visit(response);
    }
}
