/*
 * A rule that reads a named attribute and coerces it to a Boolean.
 */
package com.apptimize;

/** A named attribute read as a Boolean. */
class BooleanRule extends Rule {
    BooleanRule(String name) {
        super(name, 60);
    }

    @Override
    Object getValue(EvaluationContext context) {
        final Object value = attribute(context);
        // Null and Boolean values pass through unchanged; anything else goes through toString, so
        // "TRUE" in any letter case gives true, and values such as "yes" or 1 give false.
        return value == null || value instanceof Boolean ? value : Boolean.valueOf(value.toString());
    }
}
