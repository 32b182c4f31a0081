/*
 * Each evaluator's enter runs in the order added, before the handler. Exit runs in reverse order
 * afterwards, inside finally, so evaluators stay balanced like a stack even when a child throws.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a config tree depth first. At each node the evaluators compute their values for it, then the
 * handler visits it; when the handler returns true the walk goes on into the node's children.
 */
class ApplyVisitor extends Visitor {
    private final ConfigVisitor handler;
    private final List<EventEvaluator<?, ?>> evaluators = new ArrayList<>();

    ApplyVisitor(String apiKey, String label, CallbackChain chain) {
        this(chain);
    }

    ApplyVisitor(ConfigVisitor handler) {
        this.handler = handler;
    }

    ApplyVisitor add(EventEvaluator<?, ?> evaluator) {
        evaluators.add(evaluator);
        return this;
    }

    @Override
    public boolean visit(ConfigElement element) {
        for (EventEvaluator<?, ?> evaluator : evaluators) {
            evaluator.enter(element);
        }
        try {
            if (element.accept(handler)) {
                for (ConfigElement child : element.getChildren()) {
                    // Children accept this visitor, not the handler, so the same enter, handle and
                    // exit sequence repeats at every level.
                    child.accept(this);
                }
            }
        } finally {
            for (int i = evaluators.size() - 1; i >= 0; i--) {
                evaluators.get(i).exit(element);
            }
        }
        // Always false; the descent into children has already happened above.
        return false;
    }
}
