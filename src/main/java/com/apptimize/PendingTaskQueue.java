/*
 * Posts each task to a Handler on the main looper, wrapped in ThreadPoster.runGuarded under TAG.
 * The config argument is not stored.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/** Runs added tasks later, one by one and in order, on the main thread. */
class PendingTaskQueue {
    static final String TAG = "PendingTaskQueue";
    private final Handler handler = new Handler(Looper.getMainLooper());

    PendingTaskQueue(QueueConfig config) {
    }

    void add(BaseTask task) {
        handler.post(() -> ThreadPoster.runGuarded(TAG, task));
    }
}
