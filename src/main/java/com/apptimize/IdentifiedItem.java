/*
 * A single-method interface exposing a long identifier.
 */
package com.apptimize;

/** Something with an id. */
interface IdentifiedItem {
    long getId();
}
