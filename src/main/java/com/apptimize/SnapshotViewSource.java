/*
 * Supplies two lists of ValueRule objects, one for includes, one for overrides.
 */
package com.apptimize;

import java.util.List;

public interface SnapshotViewSource {
    List<ValueRule> getIncludeRules();
    List<ValueRule> getOverrideRules();
}
