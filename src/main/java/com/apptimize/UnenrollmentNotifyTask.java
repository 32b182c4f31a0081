/*
 * Defers an unenrollment notification: when run, it hands the context, listener, test definition
 * and reason to the static AppContext.notifyUnenrollment and adds nothing itself.
 */
package com.apptimize;

class UnenrollmentNotifyTask extends BaseTask {
    final AppContext context;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final Apptimize.UnenrollmentReason reason;
    /**
     * Holds a test definition, not the ApptimizeTestInfo that UnenrolledNotifyTask passes to its
     * listener directly.
     */
    final ApptimizeTestDefinition variant;

    UnenrollmentNotifyTask(AppContext context, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestDefinition variant, Apptimize.UnenrollmentReason unenrollmentReason) {
        this.context = context;
        this.listener = listener;
        this.variant = variant;
        this.reason = unenrollmentReason;
    }

    @Override
    public void run() {
        AppContext.notifyUnenrollment(this.context, this.listener, this.variant, this.reason);
    }
}
