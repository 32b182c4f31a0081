/*
 * Body of the dispatcher's worker thread: it records this thread and its id, releases the latch,
 * then processes the queue.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadInitTask extends BaseTask {
    final CountDownLatch threadConditionLatch;
    final Dispatcher dispatcher;

    ThreadInitTask(Dispatcher dispatcher, CountDownLatch threadConditionLatch) {
        this.dispatcher = dispatcher;
        this.threadConditionLatch = threadConditionLatch;
    }

    @Override
    public void run() {
        this.dispatcher.thread = Thread.currentThread();
        this.dispatcher.threadId = this.dispatcher.thread.getId();
        // Released only after thread and threadId are set, so waiters can read both.
        this.threadConditionLatch.countDown();
        this.dispatcher.processQueue();
    }
}
