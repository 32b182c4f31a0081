/*
 * A HashMap that stores an error code and its details under two fixed keys, and also keeps the
 * reporter, code and details as fields.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorMap extends HashMap<String, Object> {
  private static final String[] keys = {
          decode(""),
          decode("")
  };
  final EventReporter reporter;
  final String errorCode, details;

  // Decodes the XOR-masked string constants
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 7;
          break;
        case 1:
          mask = 75;
          break;
        case 2:
          mask = 107;
          break;
        case 3:
          mask = 44;
          break;
        default:
          mask = 80;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * Reads LogHelper.sequence before filling the map, then writes back that value plus one only
   * when StateCounter.value is nonzero; otherwise the sequence is left as it was.
   */
  ErrorMap(EventReporter reporter, String errorCode, String details) {
    int counter = LogHelper.sequence;
    this.reporter = reporter;
    this.errorCode = errorCode;
    this.details = details;

    put(keys[1], errorCode);
    put(keys[0], details);

    if (StateCounter.value != 0) {
      counter++;
      LogHelper.sequence = counter;
    }
  }
}
