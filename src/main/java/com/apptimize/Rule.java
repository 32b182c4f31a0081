/*
 * Base of the targeting rule sources: it keeps the rule's name and an int key that picks the JSON
 * field name, and leaves getValue to subclasses. attribute looks the name up in the context's
 * attributes and gives null when there are none.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/** The source of the value that a targeting rule compares: a property of the user or device, or a server-hosted list. */
abstract class Rule {
    final String name;
    private final int key;

    Rule(String name, int key) {
        this.name = name;
        this.key = key;
    }

    /** Writes the name under the same key that ValueRule.fromJson reads it from. */
    @SneakyThrows
    void writeTo(JSONObject json) {
        json.put(ValueRule.key(key), name);
    }

    abstract Object getValue(EvaluationContext context);

    boolean comparesVersions(EvaluationContext context) {
        return false;
    }

    void onValueMissing() {
        Log.debug(ValueRule.TAG, name);
    }

    Object attribute(EvaluationContext context) {
        return context.getAttributes() == null ? null : context.getAttributes().get(name);
    }
}
