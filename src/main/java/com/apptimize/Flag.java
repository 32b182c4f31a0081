/*
 * Evaluates config nodes to a yes-or-no result for each variant, using three helpers held in its
 * fields: rules, recentlySeenIds and the range condition next.
 */
package com.apptimize;

/**
 * Decides, per variant, whether the user gets it: not excluded by the rules, and forced, or previously
 * enrolled, or allocated (the user's bucket in the phase falls in one of the node's ranges).
 * Entering a phase sets the user's bucket for the range condition.
 */
class Flag extends EventEvaluator<ConfigElement, Boolean> {
    /**
     * Set from outside before any evaluation; evaluate reads all three without null checks.
     */
    RangeCondition next;
    RuleEvaluator rules;
    IdSetFilter recentlySeenIds;

    Flag() {
        super(ConfigElement.class, false);
    }

    @Override
    protected Boolean evaluate(ConfigElement node) {
        if (node instanceof Phase) {
            UserContext context = rules.context;
            // Returning false means a phase never counts as granted; its only effect is the
            // bucket, which next.getValue() reads for later events.
            RangeCondition.setBucket(next, new Bucket(((Phase) node).getScope(context.anonymousId, context.userId)));
            return false;
        }
        if (node instanceof Event) {
            return !rules.isEnabled() && (rules.isAllowed() || recentlySeenIds.isEnabled() || next.getValue());
        }
        return getValue();
    }
}
