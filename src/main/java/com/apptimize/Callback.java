/*
 * Declares a single no-argument completion notification, onComplete, for implementers.
 */
package com.apptimize;

public interface Callback {
    void onComplete();
}
