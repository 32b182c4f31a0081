/*
 * Adapts socket events to ApptimizeNetworkClient, one client call per event.
 */
package com.apptimize;

class ClientConnectionListener implements ConnectionListener {

    final ApptimizeNetworkClient client;

    ClientConnectionListener(ApptimizeNetworkClient client) {
        this.client = client;
    }

    @Override
    public void onStart() {
        client.handleOpen();
    }

    @Override
    public void onText(String data) {
        client.handleText(data);
    }

    @Override
    public void onBytes(byte[] data) {
        client.handleBytes(data);
    }

    @Override
    public void onError(int code, String error) {
        // Only the reason text is passed on; the close code is dropped.
        client.handleError(error);
    }

    @Override
    public void onFailure(final Exception e) {
        client.handleFailure(e);
        // The failure is reported first and the client disconnected after, so handleFailure runs
        // before the disconnect.
        client.disconnect();
    }
}
