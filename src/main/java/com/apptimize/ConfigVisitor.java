/*
 * Double-dispatch target for ConfigElement.accept; adding a node type means adding a visit
 * overload here and in every implementer.
 */
package com.apptimize;

/** Visits the nodes of a parsed config, one method per kind of node; true lets a walk go on into the node's children. */
interface ConfigVisitor {
    boolean visit(ExperimentConfig config);

    boolean visit(Action action);

    boolean visit(Phase phase);

    boolean visit(ActionNode node);

    boolean visit(Event event);

    boolean visit(Attribute attribute);

    boolean visit(Variant variant);

    boolean visit(ListingResponse response);
}
