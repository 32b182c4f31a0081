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
    private final BlockingQueue<Callbacks> queue = new LinkedBlockingQueue<>();

    Dispatcher(String name) {
        CountDownLatch started = new CountDownLatch(1);
        Thread t = new Thread(new ThreadInitTask(this, started), name);
        t.setDaemon(true);
        t.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void processQueue() {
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
        synchronized (slot) {
            slot.done = true;
            slot.notifyAll();
        }
    }

    /** Runs the task on this thread later and returns at once. */
    void enqueue(BaseTask task) {
        queue.add(new Callbacks(this, task));
    }

    /** Runs the task on this thread and returns once it ran. */
    @Override
    public void execute(Runnable task) {
        BaseTask base = task instanceof BaseTask ? (BaseTask) task : new BaseTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        if (Thread.currentThread() == thread) {
            ThreadPoster.runGuarded(TAG, base);
            return;
        }
        Callbacks slot = new Callbacks(this, base);
        queue.add(slot);
        synchronized (slot) {
            while (!slot.done) {
                try {
                    slot.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException(thread.getName());
        }
    }

    /** A runner that runs the task on this thread when armed. */
    GuardedRunner create(BaseTask task) {
        return new GuardedRunner(this, task);
    }

    GuardedRunner createRunner(BaseTask task) {
        return create(task);
    }
}
