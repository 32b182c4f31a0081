package com.apptimize;

class ExpectedActivityRunnable extends BaseTask {
    final ActivityScheduleRunnable scheduleRunnable;

    ExpectedActivityRunnable(ActivityScheduleRunnable activityScheduleRunnable) {
        this.scheduleRunnable = activityScheduleRunnable;
    }

    @Override
    public void run() {
        ActivityDispatcher.access$300(this.scheduleRunnable.dispatcher, this.scheduleRunnable.expectedActivity);
    }
}
