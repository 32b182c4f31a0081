/*
 * A static trail of at most 20 entries under the class lock; when full, the oldest is dropped, so
 * the 21st crumb pushes out the 1st.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.Deque;

/** A short trail of the SDK's last network steps, kept for error reports. */
final class Breadcrumbs {
    private static final int CAPACITY = 20;
    private static final Deque<String> trail = new ArrayDeque<>();

    private Breadcrumbs() {
    }

    static synchronized void add(String crumb) {
        if (trail.size() == CAPACITY) {
            trail.removeFirst();
        }
        trail.addLast(crumb);
    }

}
