/*
 * Implements MessageSink without queuing anything. The queue size is always zero, and recording an
 * event only touches the tracker entry for that name. Metrics, stop, flush, reset and close do
 * nothing, while start reports success to whichever listener was set.
 */
package com.apptimize;

/**
 * Message sink that queues nothing.
 */
class DefaultMessageSink extends MessageSink {
    private MethodTarget tracker;
    private ResponseCallback listener = null;

    public DefaultMessageSink(MethodTarget tracker) {
        this.tracker = tracker;
    }

    @Override
    public int getQueueSize() {
        return 0;
    }

    @Override
    public void recordEvent(String name, String encodedProperties, long timestamp, Object[] args) {
        tracker.get(name).getEntry().touch();
    }

    @Override
    public void recordMetric(String name, String encodedProperties, long timestamp, Object[] args) {

    }

    @Override
    public void start() {
        // Start succeeds immediately because nothing needs sending; a listener set after start is
        // never notified.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void flush() {

    }

    @Override
    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {

    }

    @Override
    public void close() {

    }

}
