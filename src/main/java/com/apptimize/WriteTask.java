/*
 * Sends one prepared frame over the client's socket while holding client.lock, then flushes it.
 * Any I/O error, including a socket that is still null, goes to the listener's onFailure instead
 * of escaping run.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

/** Writes one frame to the client's socket on its writer thread. */
class WriteTask extends BaseTask {
    final WebSocketClient client;
    final byte[] frame;

    WriteTask(WebSocketClient client, byte[] frame) {
        this.client = client;
        this.frame = frame;
    }

    @Override
    public void run() {
        synchronized (client.lock) {
            try {
                if (client.socket == null) {
                    throw new IOException("socket is not open");
                }
                OutputStream out = client.socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                client.getListener().onFailure(e);
            }
        }
    }
}
