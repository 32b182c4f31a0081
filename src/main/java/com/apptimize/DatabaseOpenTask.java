/*
 * Task that calls EventDatabase.openDatabase on whatever thread runs it.
 */
package com.apptimize;

/** Opens (and creates) the event database off the caller's thread. */
class DatabaseOpenTask extends BaseTask {
    final EventDatabase owner;

    DatabaseOpenTask(EventDatabase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.openDatabase();
    }
}
