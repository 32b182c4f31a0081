/*
 * A read-only view of the inputs that targeting rules read: variables, experiment state,
 * attributes and a version number.
 */
package com.apptimize;

import java.util.Map;

/** What targeting rules are evaluated against: the user's attributes, variables and the config's URL templates. */
interface EvaluationContext {
    VariableProvider getVariableProvider();

    ExperimentState getConfiguration();

    Map<String, Object> getAttributes();

    int getVersion();
}
