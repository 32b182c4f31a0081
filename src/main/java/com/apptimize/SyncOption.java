/*
 * A plain enum: its constants name the sync kinds and carry no data.
 */
package com.apptimize;

/** What the scheduler keeps in sync with the server. */
enum SyncOption {
    EVENTS, CONFIG, VARIABLES
}
