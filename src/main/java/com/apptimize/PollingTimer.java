/*
 * Wraps a RepeatingTimer that runs the database's upkeep on the shared scheduler. start sets the
 * timer's interval from ExperimentState's delay and then starts it.
 */
package com.apptimize;

/** Runs a store's upkeep at the server's sync interval once started. */
class PollingTimer {
    final PollingTask owner;
    final Environment environment;
    private final RepeatingTimer timer;

    PollingTimer(PollingTask owner, DatabaseInstance database, Environment environment) {
        this.owner = owner;
        this.environment = environment;
        timer = new RepeatingTimer(SdkExecutors.scheduler, database.upkeep, null, new Clock());
    }

    void start() {
        // In a disabled environment, start returns before any interval is set, so upkeep is not
        // scheduled.
        if (!environment.isEnabled()) {
            return;
        }
        // The delay is read anew on each start, so a later start picks up a changed sync interval.
        timer.setInterval(ExperimentState.current().getDelay(), false);
        timer.start();
    }

}
