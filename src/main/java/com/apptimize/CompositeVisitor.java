/*
 * ApplyVisitor for a BasicApplicator whose add returns this type, so calls can be chained.
 */
package com.apptimize;

/** Walks a config for the BasicApplicator. */
class CompositeVisitor extends ApplyVisitor {
    CompositeVisitor(BasicApplicator applicator) {
        super(applicator);
    }

    @Override
    CompositeVisitor add(EventEvaluator<?, ?> evaluator) {
        super.add(evaluator);
        return this;
    }
}
