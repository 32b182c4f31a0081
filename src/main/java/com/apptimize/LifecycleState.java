/*
 * Three link states; declaration order gives them ordinals 0, 1 and 2.
 */
package com.apptimize;

/** Where the dashboard link stands: closed, waiting for the socket to open, or open. */
enum LifecycleState {
    STOPPED, WAITING, CONNECTED
}
