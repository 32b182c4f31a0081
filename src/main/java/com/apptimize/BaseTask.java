/*
 * Abstract Runnable base; each subclass supplies run().
 */
package com.apptimize;

/** Base of the SDK's tasks: a Runnable that the dispatcher, timers and runners take. */
abstract class BaseTask extends CallDepth {
    static int controlFlag;
    static int counter;
    static int state;

    @Override
    public abstract void run();
}
