/*
 * Identity evaluator for Action inputs: each action is returned unchanged, with null as the
 * default value.
 */
package com.apptimize;

class PassThroughFilter extends EventEvaluator<Action, Action> {
    public PassThroughFilter() {
        super(Action.class, null);
    }

    @Override
    protected Action evaluate(final Action action) {
        return action;
    }
}
