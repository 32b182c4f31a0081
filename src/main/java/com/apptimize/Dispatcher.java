/*
 * Runs tasks on one daemon thread, taken from an unbounded FIFO queue. enqueue is fire-and-forget.
 * execute instead borrows the thread's turn: it queues a blocker, waits for the thread to reach
 * it, runs the task on the caller while the thread sits blocked, and then releases the thread.
 * turnHolder marks the borrowing caller, so nested execute calls run inline.
 */
package com.apptimize;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/** A serial SDK thread: tasks run one at a time, in the order they came. */
class Dispatcher implements Executor {
    static final String TAG = "Dispatcher";
    volatile Thread thread;
    volatile long threadId;
    /** The thread that runs an executed task in this thread's turn. */
    private volatile Thread turnHolder;
    private final BlockingQueue<Callbacks> queue = new LinkedBlockingQueue<>();

    Dispatcher(String name) {
        CountDownLatch started = new CountDownLatch(1);
        Thread t = new Thread(new ThreadInitTask(this, started), name);
        // A daemon thread does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        try {
            // The constructor returns only after ThreadInitTask counts the latch down, or when
            // this wait is interrupted.
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void processQueue() {
        // Ends once this thread is interrupted; dispatch restores the flag when take is
        // interrupted.
        while (!Thread.currentThread().isInterrupted()) {
            new DispatcherRunTask(this).run();
        }
    }

    /** Takes the next task, waiting for one, and runs it. */
    void dispatch() {
        Callbacks slot;
        try {
            slot = queue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        ThreadPoster.runGuarded(TAG, slot.callback);
    }

    /** Runs the task on this thread later and returns at once. */
    void enqueue(BaseTask task) {
        // The queue is unbounded, so add never blocks the caller.
        queue.add(new Callbacks(this, task));
    }

    /**
     * Runs the task on the calling thread in its turn among this thread's tasks, and returns once it ran;
     * this thread waits meanwhile. On this thread, or from within such a task, it runs at once.
     */
    @Override
    public void execute(Runnable task) {
        BaseTask base = task instanceof BaseTask ? (BaseTask) task : new BaseTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        Thread caller = Thread.currentThread();
        // Running inline here avoids a deadlock, since the queue thread or the turn holder would
        // otherwise wait for a blocker that only it could reach.
        if (caller == thread || caller == turnHolder) {
            ThreadPoster.runGuarded(TAG, base);
            return;
        }
        CountDownLatch reached = new CountDownLatch(1);
        CountDownLatch ran = new CountDownLatch(1);
        enqueue(new BaseTask() {
            @Override
            public void run() {
                // Tells the caller the thread has arrived, then holds the thread until the
                // caller's task is done.
                reached.countDown();
                try {
                    ran.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        try {
            reached.await();
            // Only one caller holds the turn at a time, because the thread is parked in this
            // caller's blocker.
            turnHolder = caller;
            ThreadPoster.runGuarded(TAG, base);
        } catch (InterruptedException e) {
            // If the caller is interrupted before its turn comes, the task is not run and the
            // interrupt flag is restored.
            caller.interrupt();
        } finally {
            turnHolder = null;
            // Runs in every case, so the blocker never waits forever, even when the caller was
            // interrupted.
            ran.countDown();
        }
    }

    void checkThread() {
        if (Thread.currentThread() != thread) {
            // Thrown with the dispatcher thread's name when called from any other thread.
            throw new IllegalStateException(thread.getName());
        }
    }

    /** A runner that runs the task on this thread when armed. */
    GuardedRunner create(BaseTask task) {
        return new GuardedRunner(this, task);
    }
}
