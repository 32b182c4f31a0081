/*
 * Adapts EnrollmentListener callbacks to an AppContext by passing each enroll and unenroll event,
 * along with its reason, straight to AppContext's method of the same name.
 */
package com.apptimize;

class ForwardingListener implements EnrollmentListener {
    final AppContext appContext;

    ForwardingListener(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onEnroll(Event testDefinition) {
        this.appContext.onEnroll(testDefinition);
    }

    @Override
    public void onUnenroll(Event testDefinition, Apptimize.UnenrollmentReason reason) {
        this.appContext.onUnenroll(testDefinition, reason);
    }

}
