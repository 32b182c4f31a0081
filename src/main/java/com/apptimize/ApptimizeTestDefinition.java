/*
 * Abstract view of an experiment variant that value lookup reads: the attributes it sets and the
 * rules that include a user.
 */
package com.apptimize;

import java.util.List;

/** An experiment variant as the value lookup sees it: its targeting rules and the values it sets. */
public abstract class ApptimizeTestDefinition extends TestDefinition {
    public abstract List<Attribute> getActions();

    public abstract List<ValueRule> getIncludeRules();
}
