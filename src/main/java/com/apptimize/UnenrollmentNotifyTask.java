package com.apptimize;

class UnenrollmentNotifyTask extends BaseTask {
    final AppContext context;
    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;
    final Apptimize.UnenrollmentReason reason;
    final ApptimizeTestDefinition variant;

    UnenrollmentNotifyTask(AppContext context, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy2, ApptimizeTestDefinition variant, Apptimize.UnenrollmentReason unenrollmentReason) {
        this.context = context;
        this.onTestEnrollmentChangedListenerCopy = onTestEnrollmentChangedListenerCopy2;
        this.variant = variant;
        this.reason = unenrollmentReason;
    }

    @Override
    public void run() {
        AppContext.notifyUnenrollment(this.context, this.onTestEnrollmentChangedListenerCopy, this.variant, this.reason);
    }
}
