/*
 * A HashMap that keeps an error code both in a final field and as a map entry, under a key built
 * once in the static initializer, so the code travels with whatever else callers put in the map.
 */
package com.apptimize;

import java.util.HashMap;

final class ErrorPayload extends HashMap<String, Object> {
    private static final String errorCodeKey;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR-decode the key in place
        if (chars.length > 0)
        do {
            int key;
            // The key repeats through five values by character position; for example, index 7
            // gives 7 % 5 = 2 and so key 70.
            switch(index % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 15;
            }

            chars[index] = (char)(chars[index] ^ key);
            ++index;
        } while(index < chars.length);

        errorCodeKey = (new String(chars)).intern();
    }

    final String errorCode;

    ErrorPayload(String errorCode) {
        this.errorCode = errorCode;
        this.put(errorCodeKey, errorCode);
    }
}
