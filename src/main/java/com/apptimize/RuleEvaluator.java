/*
 * Passes the UserContext to NetworkState and also keeps it in its own field, context.
 */
package com.apptimize;

/** The NetworkState rule evaluator, keeping the context it evaluates against for allocation. */
class RuleEvaluator extends NetworkState {
    final UserContext context;

    RuleEvaluator(UserContext context) {
        super(context);
        this.context = context;
    }
}
