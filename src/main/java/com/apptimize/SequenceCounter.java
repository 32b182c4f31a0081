/*
 * Holds one shared atomic int that starts at 0.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/** A sequence number that IncrementTask advances, wrapping to 0 past the largest int. */
class SequenceCounter {
    final AtomicInteger sequence = new AtomicInteger();
}
