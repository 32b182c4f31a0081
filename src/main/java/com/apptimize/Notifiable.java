/*
 * Declares a handler that receives EventData and reports through isReady whether it is ready.
 */
package com.apptimize;

public interface Notifiable {
    void onEvent(EventData data);

    boolean isReady();
}
