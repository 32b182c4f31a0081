/*
 * Defers an enrollment notification: when run, it passes the captured context, listener and test
 * definition to the static AppContext.notifyEnrollment and does nothing else.
 */
package com.apptimize;

class VariantEnrollmentNotifyTask extends BaseTask {
    final ApptimizeTestDefinition variant;
    final AppContext context;
    final Apptimize.OnTestEnrollmentChangedListener listener;

    VariantEnrollmentNotifyTask(AppContext context, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestDefinition variant) {
        this.context = context;
        this.listener = listener;
        this.variant = variant;
    }

    @Override
    public void run() {
        AppContext.notifyEnrollment(this.context, this.listener, this.variant);
    }
}
