/*
 * A single-method interface; implementers decide how the foreground is announced.
 */
package com.apptimize;

/** What tells the app that it came to the foreground. */
interface ForegroundNotifier {
    void notifyForeground();
}
