/*
 * A dashboard connection: send takes a payload, while sendRaw takes a frame that is already built.
 */
package com.apptimize;

/** A socket to the dashboard that sends and receives frames. */
interface SocketConnection {
    void connect();

    void close();

    void send(byte[] data);

    void sendRaw(byte[] frame);

    ConnectionListener getListener();
}
