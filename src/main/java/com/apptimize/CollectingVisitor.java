/*
 * Walks a configuration tree and copies what it meets into the shared ExperimentConfig and
 * ExperimentLoader given at construction. Events go into the id map, the listener list and the
 * event list. Actions go only into the event list, attributes and variants into the children
 * collection, and action-node metadata into the loader. Every overridden visit returns true.
 */
package com.apptimize;

class CollectingVisitor extends DefaultVisitor {

    final ExperimentConfig session;
    final ExperimentLoader sdkParametersBuilder;

    CollectingVisitor(ExperimentConfig session, ExperimentLoader sdkParametersBuilder) {
        this.session = session;
        this.sdkParametersBuilder = sdkParametersBuilder;
    }

    @Override
    public boolean visit(Event event) {
        // Events are keyed by their variant id here and are also appended to both lists below.
        session.experimentsById.put(event.getVariantId(), event);
        session.listeners.add(event);
        session.events.add(event);
        return true;
    }

    @Override
    public boolean visit(Action action) {
        session.events.add(action);
        return true;
    }

    @Override
    public boolean visit(Attribute attribute) {
        // The attribute writes itself into the children collection, so this visitor does not
        // decide what is stored.
        attribute.addTo(session.children);
        return true;
    }

    @Override
    public boolean visit(Variant variant) {
        session.children.add(variant.getId());
        session.children.add(variant.getExperiment());
        return true;
    }

    @Override
    public boolean visit(ActionNode ruleNode) {
        sdkParametersBuilder.addParameters(ruleNode.getMetadata());
        return true;
    }



}
