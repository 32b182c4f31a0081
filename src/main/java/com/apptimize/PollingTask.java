/*
 * Builds a PollingTimer bound to this object and schedules a PollingStartTask on the shared SDK
 * scheduler one minute after construction. Its Stopwatch methods report zero elapsed time and do
 * nothing on pause, resume or stop.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

/**
 * Starts polling through a PollingTimer.
 */
public class PollingTask implements Stopwatch {
    static final String TAG = PollingTask.class.getSimpleName();

    private final Environment environment;
    PollingTimer poller;
    private final DatabaseInstance database;

    PollingTask(DatabaseInstance database, Environment environment) {
        this.database = database;
        this.environment = environment;

        // The poller field is assigned before the start task is scheduled, so the field is already
        // set when the task receives this object.
        poller = new PollingTimer(this, database, environment);

        // schedules the start task one minute after creation
        SdkExecutors.scheduler.schedule(new PollingStartTask(this), 1, TimeUnit.MINUTES);
    }

    @Override
    public long getElapsedMillis() {
        return 0L;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

}
