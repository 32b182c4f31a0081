/*
 * Runs a message loop on its own thread and hands its Looper to other threads. getLooper blocks on
 * a one-shot latch until run has prepared the looper, so start must be called first or the caller
 * waits forever. An interrupt during that wait returns null.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread
{
    private Looper looper;
    private CountDownLatch ready;
    final EventRecorder owner;
    
    LooperThread(final EventRecorder owner) {
        super();
        this.ready = new CountDownLatch(1);
        this.owner = owner;
    }
    
    public Looper getLooper() {
        try {
            this.ready.await();
        }
        catch (InterruptedException ex) {
            return null;
        }
        return this.looper;
    }
    
    @Override
    public void run() {
        Looper.prepare();
        this.looper = Looper.myLooper();
        this.ready.countDown();
        Looper.loop();
    }
}
