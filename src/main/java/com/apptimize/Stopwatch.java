/*
 * Timer interface: stop, pause, resume and read elapsed milliseconds.
 */
package com.apptimize;

public interface Stopwatch {

	void stop();

	void pause();

	void resume();

    long getElapsedMillis();
}
