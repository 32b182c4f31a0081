/*
 * A JSON object created with four fixed integer entries, each keyed by an entry of a static key
 * table that is decoded when the class loads. If a put fails, a release warning is logged that
 * uses the one remaining key as its message.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class ExperimentStatusJson extends JSONObject {
    private final static String[] keys = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    ExperimentStatusJson() {
        try {
            put(keys[3], 0);
            put(keys[2], 1);
            put(keys[4], 3);
            put(keys[1], 5);
        } catch (JSONException x) {
            LogHelper.releaseWarningWithThrowable(ContextInstaller.TAG, keys[0], x);
        }
    }

    /**
     * Each char is XORed with a mask picked by its index modulo 5, so index 7 uses the mask for
     * case 2, which is 81. Applying the method twice returns the input, and the result is
     * interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
