/*
 * Declares the callbacks fired on enrollment and on unenrollment, the latter with a reason.
 */
package com.apptimize;

public interface EnrollmentListener {
    void onEnroll(Event event);

    void onUnenroll(Event event, Apptimize.UnenrollmentReason reason);
}
