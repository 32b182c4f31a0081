/*
 * contains lets callers tell an absent name apart from a name whose value is null.
 */
package com.apptimize;

/** Name to value store of an evaluation context. */
interface VariableProvider {
    boolean contains(String name);

    Object getValue(String name);
}
