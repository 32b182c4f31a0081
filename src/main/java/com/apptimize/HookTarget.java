/*
 * A callback interface that takes each Class object as it becomes available.
 */
package com.apptimize;

/** Something that hooks methods of the app's classes once they are loaded. */
interface HookTarget {
    void onClassLoaded(Class<?> cls);
}
