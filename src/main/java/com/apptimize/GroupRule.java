/*
 * A Rule whose value is the named attribute itself and whose comparison is always version-based.
 */
package com.apptimize;

/** A named attribute whose strings are compared as dotted versions. */
class GroupRule extends Rule {
    GroupRule(String name, Environment environment) {
        super(name, 56);
    }

    @Override
    Object getValue(EvaluationContext context) {
        return attribute(context);
    }

    @Override
    boolean comparesVersions(EvaluationContext context) {
        return true;
    }
}
