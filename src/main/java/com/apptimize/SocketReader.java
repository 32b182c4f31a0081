/*
 * Adds a read of an exact number of bytes to a BufferedInputStream.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Buffered reads from the socket: single bytes for the handshake, whole blocks for frames. */
class SocketReader extends BufferedInputStream {
    SocketReader(InputStream in) {
        super(in);
    }

    byte[] readFully(int length) throws IOException {
        byte[] data = new byte[length];
        int off = 0;
        // read may return fewer bytes than asked, so the loop repeats until length bytes have
        // arrived. If the stream ends first, EOFException is thrown, and a length of 0 returns an
        // empty array at once.
        while (off < length) {
            int n = read(data, off, length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
        return data;
    }
}
