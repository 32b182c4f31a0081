/*
 * Interface with one accessor, which returns the node's RuleSet.
 */
package com.apptimize;

/** A config node that applies its children only to the buckets in its range set. */
interface SessionEvent {
    RuleSet getRangeGroup();
}
