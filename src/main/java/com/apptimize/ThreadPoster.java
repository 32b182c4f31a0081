/*
 * Runs tasks synchronously on the calling thread; post makes the same call as runGuarded.
 */
package com.apptimize;

/** Runs an SDK task so that what it throws is logged under the caller's tag and goes no further. */
final class ThreadPoster {
    private ThreadPoster() {
    }

    static void runGuarded(String tag, BaseTask task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LogHelper.releaseErrorWithThrowable(tag, task.getClass().getName(), e);
        }
    }

    static void post(String tag, BaseTask task) {
        runGuarded(tag, task);
    }
}
