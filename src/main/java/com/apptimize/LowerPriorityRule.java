/*
 * An event evaluator that answers true for events whose name was passed to take earlier; take must
 * run before evaluate for that name to count.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** True for a variant of an experiment that already got a variant of higher priority (earlier in the config). */
class LowerPriorityRule extends EventEvaluator<Event, Boolean> {
    private final Set<String> taken = new HashSet<>();

    LowerPriorityRule() {
        super(Event.class, false);
    }

    void take(String experimentName) {
        taken.add(experimentName);
    }

    @Override
    protected Boolean evaluate(Event event) {
        return taken.contains(event.getName());
    }
}
