package com.apptimize;

class VariantEnrollmentNotifyTask extends BaseTask {
    final ApptimizeTestDefinition variant;
    final AppContext context;
    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;

    VariantEnrollmentNotifyTask(AppContext context, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy2, ApptimizeTestDefinition variant) {
        this.context = context;
        this.onTestEnrollmentChangedListenerCopy = onTestEnrollmentChangedListenerCopy2;
        this.variant = variant;
    }

    @Override
    public void run() {
        AppContext.notifyEnrollment(this.context, this.onTestEnrollmentChangedListenerCopy, this.variant);
    }
}
