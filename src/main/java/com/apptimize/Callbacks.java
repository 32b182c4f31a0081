/*
 * Mutable holder pairing a task with its dispatcher and a done flag that starts false.
 */
package com.apptimize;

class Callbacks
{
    BaseTask callback;
    final Dispatcher dispatcher;
    boolean done;

    Callbacks(Dispatcher dispatcher, BaseTask callback)
    {
        this.dispatcher = dispatcher;
        done = false;
        this.callback = callback;
    }
}
