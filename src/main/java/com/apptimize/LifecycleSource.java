/*
 * Contract with two registration points: lifecycle listeners and hook targets.
 */
package com.apptimize;

/** A source of per-activity callbacks, and of the classes the hook engine may hook. */
interface LifecycleSource {
    void addListener(ActivityLifecycleListener listener);

    void register(HookTarget target);
}
