/*
 * Collapses three evaluator results into booleans, each true for exactly one enum value.
 */
package com.apptimize;

/** What the rule evaluator decided for a config node: excluded, forced by an override rule, targeted. */
final class Verdict {
    final boolean enabled;
    final boolean allowed;
    final boolean visible;

    /**
     * A value other than ENABLED or MATCHED, including null, gives false.
     */
    Verdict(Outcome outcome, Decision decision, TargetingMatch targeting) {
        this.enabled = outcome == Outcome.ENABLED;
        this.allowed = decision == Decision.MATCHED;
        this.visible = targeting == TargetingMatch.MATCHED;
    }

    /** The root of the tree: not excluded, not forced, targeted. */
    static Verdict createDefault() {
        // Gives enabled false, allowed false and visible true.
        return new Verdict(Outcome.DISABLED, Decision.NOT_MATCHED, TargetingMatch.MATCHED);
    }
}
