/*
 * Holds the SDK's shared services: two named dispatchers, a worker, an event reporter, a method
 * target and a session counter. Tasks given to addTask before markStarted are buffered under the
 * startTasks lock. markStarted flips started and runs the buffered tasks in order, each one
 * guarded. After that, addTask runs a task at once on the caller's thread.
 */
package com.apptimize;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

/** The running SDK's core: the app, its key and options, the SDK threads and timers, and the reporters. */
class ApptimizeContext implements SdkContext {
    final Context context;
    final String appKey;
    final ApptimizeOptions options;
    final AtomicBoolean disabled = new AtomicBoolean();
    private final Dispatcher dispatcher = new Dispatcher("Apptimize");
    private final Dispatcher storage = new Dispatcher("Apptimize storage");
    /**
     * The unchecked cast in getScheduler throws ClassCastException at the caller if the installed
     * value is not the type it expects.
     */
    volatile Dispatcher scheduler = dispatcher;
    ConfigSource configSource;
    private final EventReporter reporter = new EventReporter();
    private final Worker worker = new Worker();
    volatile MessageSender channel = new NullMessageSender();
    volatile ProcessClient processClient;
    private final MethodTarget methodTarget = MethodTarget.create();
    /**
     * Yields 1, 2, 3 and so on, one number per next() call, without end.
     */
    private final Iterator<Integer> sessionCounter = IntStream.iterate(1, i -> i + 1).iterator();
    private final List<BaseTask> startTasks = new ArrayList<>();
    private boolean started;

    ApptimizeContext(Context context, String appKey, ApptimizeOptions options) {
        // Prefers the application context, so holding it here does not keep an activity alive; if
        // that is null, the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appKey = appKey;
        // Null options become defaults, so options is never null afterwards.
        this.options = options != null ? options : new ApptimizeOptions();
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    /** The scheduler that setup installs (a Scheduler); the SDK thread until then. */
    @SuppressWarnings("unchecked")
    <T extends Dispatcher> T getScheduler() {
        return (T) scheduler;
    }

    /** The SDK's logger, for code that logs a stack trace it has already turned into text. */
    TraceLogger logger() {
        return new TraceLogger();
    }

    static final class TraceLogger {
        void unrecordedErrorWithThrowable(String tag, String message, String stackTrace) {
            // The trace goes on its own line after the message.
            LogHelper.unrecordedError(tag, message + "\n" + stackTrace);
        }
    }

    Worker getWorker() {
        return worker;
    }

    /** How this process talks to the SDK's other processes (none until setup installs the hub). */
    MessageSender getMessageSender() {
        return channel;
    }

    MethodTarget getMethodTarget() {
        return methodTarget;
    }

    Dispatcher getStorageExecutor() {
        return storage;
    }

    Object getReportingConfig() {
        return options;
    }

    EventReporter getEventReporter() {
        return reporter;
    }

    /** The enabled state: the SDK runs until it is disabled. */
    ApptimizeContext getConfig() {
        return this;
    }

    boolean isEnabled() {
        return !disabled.get();
    }

    Iterator<Integer> getSessionCounter() {
        return sessionCounter;
    }

    static void runSafely(String tag, BaseTask task) {
        ThreadPoster.runGuarded(tag, task);
    }

    /** Runs the task once the SDK has started (at once if it has). */
    @Override
    public void addTask(BaseTask task) {
        // The check and the add share the lock with markStarted, so a task can't be added after
        // the buffer has been drained; the run itself happens outside the lock.
        synchronized (startTasks) {
            if (!started) {
                startTasks.add(task);
                return;
            }
        }
        task.run();
    }

    /** Stack traces are cached per thread only while the SDK starts. */
    @Override
    public boolean shouldCacheStackTraces() {
        synchronized (startTasks) {
            return !started;
        }
    }

    void markStarted() {
        List<BaseTask> tasks;
        synchronized (startTasks) {
            started = true;
            // Copied and cleared under the lock, then run outside it, so the tasks run without
            // holding the lock that addTask and shouldCacheStackTraces use.
            tasks = new ArrayList<>(startTasks);
            startTasks.clear();
        }
        for (BaseTask task : tasks) {
            ThreadPoster.runGuarded(Apptimize.TAG, task);
        }
    }
}
