/*
 * Holds an exception together with its EventReporter as a mutable string-keyed map. The
 * constructor stores one entry under errorKey: the exception's stack trace, read through IoUtils
 * and turned into a JSON string. Further entries can be put as in any HashMap.
 */
package com.apptimize;

import java.util.HashMap;

class ExceptionDetails extends HashMap<String, Object> {

    final EventReporter reporter;
    final Exception exception;

    ExceptionDetails(EventReporter reporter, Exception exception) {
        this.reporter = reporter;
        this.exception = exception;
        this.put(errorKey, Json.toJsonString(IoUtils.readStackTrace(exception)));
    }

    /**
     * Static fields are set when the class loads, before any constructor runs, so the put above
     * already sees this key.
     */
    private static final String errorKey = decode("");

    /** Reverses the XOR encoding of the string constant, cycling through a five-value key. */
    private static String decode(String encoded) {
        // This guard is needed because the do-while touches chars[0] before it tests the length.
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
