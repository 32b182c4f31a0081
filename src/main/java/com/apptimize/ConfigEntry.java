/*
 * Immutable holder that pairs an optional ExperimentConfig with an enabled flag, a string value
 * and a label; the no-argument form gives a disabled entry with no rule or label.
 */
package com.apptimize;

class ConfigEntry {

    final ExperimentConfig rule;
    final boolean enabled;
    final String value;
    final String label;

    // instantiate an empty entry
    ConfigEntry() {
        rule = null;
        this.enabled = false;
        this.value = "";
        this.label = null;
    }

    ConfigEntry(ExperimentConfig source, boolean enabled, String value, String label) {
        this.rule = source;
        this.enabled = enabled;
        this.value = value;
        this.label = label;
    }
}
