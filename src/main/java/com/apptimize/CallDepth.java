/*
 * Abstract Runnable base that BaseTask builds on; run() is left to subclasses.
 */
package com.apptimize;

/** The task type under its older name; its static counters stay inert. */
abstract class CallDepth implements Runnable {
    static int depth;
    static int counter;
}
