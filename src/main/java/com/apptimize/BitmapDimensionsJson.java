/*
 * Builds a JSON object holding a bitmap drawable's intrinsic width and height, written at
 * construction under two keys from a string table that the static block decodes once when the
 * class loads.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

class BitmapDimensionsJson extends JSONObject
{
    final BitmapDrawableJsonConverter owner;
    final BitmapDrawable bitmap;
    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 46;
                    break;
            }
            // XOR with the same key undoes itself; index 7, for example, uses key 16 because 7 % 5
            // is 2.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    BitmapDimensionsJson(final BitmapDrawableJsonConverter owner, final BitmapDrawable bitmap) throws JSONException {
        this.owner = owner;
        this.bitmap = bitmap;
        // put can throw JSONException, which the constructor passes on, and sizes are stored
        // unchanged, including -1 for a drawable with no intrinsic size.
        this.put(BitmapDimensionsJson.STRINGS[0], this.bitmap.getIntrinsicWidth());
        this.put(BitmapDimensionsJson.STRINGS[1], this.bitmap.getIntrinsicHeight());
    }
}
