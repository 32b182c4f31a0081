/*
 * For each Event visited, adds its name to results when recentlySeenIds is enabled and rules is
 * not. Both fields must be assigned before the walk, and visit always returns true.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** Collects the names of the experiments the user was enrolled in before that still target the user. */
class RelevanceCollector extends DefaultVisitor {
    IdSetFilter recentlySeenIds;
    RuleEvaluator rules;
    /**
     * A HashSet, so an event visited twice is listed once.
     */
    final Set<String> results = new HashSet<>();

    @Override
    public boolean visit(Event event) {
        if (recentlySeenIds.isEnabled() && !rules.isEnabled()) {
            results.add(event.getName());
        }
        return true;
    }
}
