/*
 * Callback for a finished step, with one plain method and two outcome methods.
 */
package com.apptimize;

/** Told when a step that was handed it has finished: complete(), or onSuccess()/onFailure(). */
interface Completion {
    void complete();

    void onSuccess();

    void onFailure();
}
