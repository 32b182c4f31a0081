/*
 * Single-method interface; implementers undo their registration in onRelease.
 */
package com.apptimize;

/** A registered listener; releasing it removes the listener. */
interface ListenerRegistration {
    void onRelease();
}
