/*
 * Uses Base64.DEFAULT, which wraps longer output into lines and ends it with a newline.
 */
package com.apptimize;

import android.util.Base64;

/** Base64 for the socket handshake's key. */
final class ByteEncoder {
    private ByteEncoder() {
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
