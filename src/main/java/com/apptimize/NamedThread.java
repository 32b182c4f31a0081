/*
 * A Thread subclass that only passes its runnable and name to Thread.
 */
package com.apptimize;

/** A thread with a name. */
class NamedThread extends Thread {
    NamedThread(Runnable task, String name) {
        super(task, name);
    }
}
