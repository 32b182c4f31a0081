/*
 * Holds only a reference to its Environment and has no methods of its own.
 */
package com.apptimize;

/** The host process's side of result delivery: its owner's channel carries results to the app's other processes. */
class ResultsHandler {
    final Environment owner;

    ResultsHandler(Environment owner) {
        this.owner = owner;
    }
}
