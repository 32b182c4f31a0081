/*
 * Registering a listener returns a ListenerRegistration tied to that listener.
 */
package com.apptimize;

/** A source of app-state callbacks (started, resumed from background, backgrounded). */
interface AppStateSource {
    ListenerRegistration addListener(ActivityLifecycleCallbacks listener);
}
