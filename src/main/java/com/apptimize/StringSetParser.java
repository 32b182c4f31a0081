/*
 * Parses a response body holding a JSON array of strings into a set, for the URL it is built with.
 * The stream is read fully, turned into text with the charset named in its string table, and each
 * element is added to a HashSet, so duplicates collapse and order is lost.
 */
package com.apptimize;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

class StringSetParser extends ResourceParser<Set<String>> {

    public StringSetParser(ApiClient apiClient, String url) {
        super(apiClient);

        this.url = url;
        this.location = keys[0];
    }

    @Override
    public Set<String> parse(InputStream input) {
        // The inner catch handles only JSON errors, which become a logged warning and a null
        // result; anything else, including read or charset failures, reaches the outer catch and
        // is rethrown unchanged as an unchecked throw.
        try {
            try {
                JSONArray jsonas = new JSONArray(new String(IoUtils.readFully(input), keys[1]));
                Set<String> set = new HashSet<String>();
                for (int i = 0; jsonas != null && i < jsonas.length(); i++) {
                    set.add(jsonas.getString(i));
                }
                return set;
            } catch (JSONException e) {
                LogHelper.logWarning(ApiClient.TAG, keys[2]);
                return null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception is thrown as it is without
        // the compiler requiring a throws clause; the return type only lets callers write throw.
        throw (T) thrown;
    }

    private static final String[] keys;

    // decodes the XOR-obfuscated string constants, in order
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[3];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            if (chars.length > 0)
            do {
                int mask;
                switch (index % 5) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                chars[index] = (char) (chars[index] ^ mask);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        keys = decoded;
    }
}
