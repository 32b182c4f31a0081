/*
 * Builds a JSON object preset with the integers 0 and 1 under two keys taken from a static string
 * table that is decoded once when the class loads. A JSONException from put is logged as a release
 * warning instead of being thrown.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonFlags extends JSONObject {
    private static final String[] STRINGS;

    static {
        String[] strings = new String[3];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        STRINGS = strings;
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // The key cycles with character position, so position 7 uses key 3 because 7 % 5 is 2.
            switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    JsonFlags() {
        try {
            put(STRINGS[2], 0);
            put(STRINGS[1], 1);
        } catch (JSONException ex) {
            LogHelper.releaseWarningWithThrowable(JsonDefaults.TAG, STRINGS[0], ex);
        }
    }
}
