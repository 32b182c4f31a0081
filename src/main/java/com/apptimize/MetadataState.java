/*
 * Two-value enum; declaration order gives ordinals 0 and 1.
 */
package com.apptimize;

/** What the app's metadata listener is told of new results: they are available, and whether they may be outdated. */
enum MetadataState {
    AVAILABLE, MAY_HAVE_OUTDATED_RESULTS
}
