/*
 * Callback interface for socket events; ClientConnectionListener implements it.
 */
package com.apptimize;

/** Events of the dashboard socket: open, a text or binary frame, a close frame, a failure. */
interface ConnectionListener {
    void onStart();

    void onText(String data);

    void onBytes(byte[] data);

    void onError(int code, String reason);

    void onFailure(Exception e);
}
