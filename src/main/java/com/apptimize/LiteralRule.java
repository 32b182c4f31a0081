/*
 * A Rule that returns the raw attribute unchanged, with no conversion.
 */
package com.apptimize;

/** A named attribute of the user or device, compared as it is. */
class LiteralRule extends Rule {
    LiteralRule(String name) {
        super(name, 50);
    }

    @Override
    Object getValue(EvaluationContext context) {
        return attribute(context);
    }
}
