/*
 * A plain enum of six constants with no fields or behavior.
 */
package com.apptimize;

/** The kind of value a targeting rule's operator works on. */
enum ValueType {
    SINGLE, LIST, SET, GROUP, VARIABLE, INVALID
}
