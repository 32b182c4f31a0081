/*
 * Maps an operator name to its constant with an exact, case-sensitive match. Any unmatched name,
 * including null, maps to UNKNOWN.
 */
package com.apptimize;

/** Operators of a targeting rule; the wire name of each is its enum name. */
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL,
    IS_TRUE, IN, NOT_IN, INTERSECTS, AND, OR, NOT, IS_UNDEFINED, IS_DEFINED, VARIABLE_IS_NULL, VARIABLE_IS_NOT_NULL,
    VARIABLE_EXISTS, VARIABLE_NOT_EXISTS, IS_OPERATOR, IS_NOT_OPERATOR, UNKNOWN;

    static Operator fromString(String name) {
        for (Operator operator : values()) {
            // UNKNOWN is skipped in the loop but is still the result when nothing else matches, so
            // the name "UNKNOWN" maps to it either way.
            if (operator != UNKNOWN && operator.name().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
