/*
 * Holds a string set that starts with two entries taken from a static table decoded once at class
 * load, ready for membership tests with contains.
 */
package com.apptimize;

import java.util.HashSet;

final class ReservedKeys extends HashSet<String> {
    private static final String[] STRINGS;

    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        STRINGS = strings;
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // The key repeats every five characters, so position 5 reuses key 52, like position 0.
            switch (index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    ReservedKeys() {
        // The set drops repeats, so if the two decoded entries are equal it holds one element
        // after construction.
        add(STRINGS[1]);
        add(STRINGS[0]);
    }
}
