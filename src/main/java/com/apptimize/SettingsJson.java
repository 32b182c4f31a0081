/*
 * A JSONObject that starts out holding four fixed integer settings under keys taken from its own
 * key table.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class SettingsJson extends JSONObject {
  private static final String[] keys = {
          decode(""),
          decode(""),
          decode(""),
          decode(""),
          decode("")
  };

  // Decodes the XOR-masked string constants
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 101;
          break;
        case 1:
          mask = 106;
          break;
        case 2:
          mask = 18;
          break;
        case 3:
          mask = 7;
          break;
        default:
          mask = 6;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  SettingsJson() {
    try {
      // put can throw JSONException; if it does, the remaining puts are skipped and the object
      // keeps only the entries already set, with keys[1] used as the logged message.
      put(keys[0], 0);
      put(keys[4], 0x10);
      put(keys[3], 0x30);
      put(keys[2], 0x50);
    } catch (JSONException e) {
      LogHelper.logErrorWithThrowable(ContextInstaller.TAG, keys[1], e);
    }
  }
}
