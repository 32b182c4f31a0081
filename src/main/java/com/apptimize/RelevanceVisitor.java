/*
 * Adds nothing to ApplyVisitor; it only narrows the constructor to a RelevanceCollector.
 */
package com.apptimize;

/** Walks a config for the RelevanceCollector. */
class RelevanceVisitor extends ApplyVisitor {
    RelevanceVisitor(RelevanceCollector collector) {
        super(collector);
    }
}
