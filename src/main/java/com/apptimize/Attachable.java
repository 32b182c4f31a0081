/*
 * register() is just addListener() from AppStateSource under another name, and it returns the same
 * registration.
 */
package com.apptimize;

/** What a part attaches its app-state callbacks to. */
interface Attachable extends AppStateSource {
    default ListenerRegistration register(ActivityLifecycleCallbacks listener) {
        return addListener(listener);
    }
}
