/*
 * No-op Callback: onComplete has an empty body.
 */
package com.apptimize;

/** A Callback that does nothing on completion. */
class DefaultComponent implements Callback {
    @Override
    public void onComplete() {
    }
}
