package com.apptimize;

class ExpectedActivityRunnable extends BaseTask {
    final ActivityScheduleRunnable scheduleRunnable;

    ExpectedActivityRunnable(ActivityScheduleRunnable activityScheduleRunnable) {
        this.scheduleRunnable = activityScheduleRunnable;
    }

    @Override
    public void run() {
        this.scheduleRunnable.dispatcher.runPending(this.scheduleRunnable.expectedActivity);
    }
}
