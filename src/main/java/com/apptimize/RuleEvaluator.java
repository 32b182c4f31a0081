package com.apptimize;

/** The NetworkState rule evaluator, keeping the context it evaluates against for allocation. */
class RuleEvaluator extends NetworkState {
    final Context2 context;

    RuleEvaluator(Context2 context) {
        super(context);
        this.context = context;
    }
}
