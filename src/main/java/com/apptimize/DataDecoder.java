/*
 * Decodes base64 text using Android's default flags.
 */
package com.apptimize;

import android.util.Base64;

import java.io.IOException;

/** Decodes the base64 payload of a data URI. */
final class DataDecoder {
    private DataDecoder() {
    }

    static byte[] decode(String base64) throws IOException {
        try {
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Bad input surfaces as IOException, so callers handle one checked type for both
            // decoding and reading.
            throw new IOException(e);
        }
    }
}
