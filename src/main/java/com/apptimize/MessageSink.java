/*
 * Abstract contract for sinks that record named events and metrics, run start, stop, flush, reset
 * and close calls, and report through a response listener.
 */
package com.apptimize;

abstract class MessageSink {

    abstract int getQueueSize();

    abstract void recordEvent(String name, String encodedProperties, long timestamp, Object[] args);

    abstract void recordMetric(String name, String encodedProperties, long timestamp, Object[] args);

    abstract void start();

    abstract void stop();

    abstract void flush();

    abstract void setListener(ResponseCallback listener);

    abstract void reset();

    abstract void close();
}
