/*
 * Inspects the current thread's call stack for frames that run one of a view attribute's methods,
 * and logs an error with a fresh Exception whenever such a frame is not accepted. A frame is
 * accepted only when three things hold: it also matches the method passed in, the attribute's
 * method list has no two entries sharing class and name, and that method does not appear twice on
 * the stack at the same line. Frames match by class name and method name alone, so overloads are
 * not told apart.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StackChecker {
  private static final String TAG = StackChecker.class.getSimpleName();
  private static final String[] MESSAGES;

  static {
    String[] strings = new String[2];
    strings[0] = decode("");
    strings[1] = decode("");
    MESSAGES = strings;
  }

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    if (encoded.length() == 0) return "";
    char[] chars = encoded.toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 5) {
        case 0:
          key = 80;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 118;
          break;
        default:
          key = 26;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  private static boolean matchesFrame(StackTraceElement frame, Method method) {
    return frame.getClassName().equals(method.getDeclaringClass().getName())
        && frame.getMethodName().equals(method.getName());
  }

  /**
   * With flag zero, every ordered pair of distinct entries is compared, so two overloads declared
   * in one class count as duplicates. An empty list returns false.
   */
  private static boolean hasDuplicateMethods(List<Method> methods) {
    final int flag = CheckFlags.flag;
    for (Method method : methods) {
      for (Method other : methods) {
        if (method.equals(other) && flag == 0) {
          continue;
        }
        if (method.getDeclaringClass().equals(other.getDeclaringClass())
            && method.getName().equals(other.getName())) {
          return true;
        }
        if (flag != 0) {
          break;
        }
      }
      if (flag != 0) {
        return false;
      }
    }
    return false;
  }

  private static boolean hasRepeatedFrame(StackTraceElement[] frames, Method method) {
    final int flag = CheckFlags.flag;
    Set<Integer> lineNumbers = new HashSet<Integer>();
    for (StackTraceElement frame : frames) {
      if (matchesFrame(frame, method)) {
        if (lineNumbers.contains(frame.getLineNumber())) {
          return true;
        }
        lineNumbers.add(frame.getLineNumber());
      }
      if (flag != 0) {
        break;
      }
    }
    return false;
  }

  public static void checkCallStack(ViewAttribute viewAttribute, Method method) {
    final int flag = CheckFlags.flag;
    final List<Method> methods = viewAttribute.getMethods();
    for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
      for (Method requiredMethod : methods) {
        if (matchesFrame(frame, requiredMethod)) {
          boolean isOK = false;
          // A frame of a required method that does not also match the method passed in leaves isOK
          // false and is always reported.
          if (matchesFrame(frame, method)) {
            isOK = true;
            if (hasDuplicateMethods(methods)) {
              isOK = false;
            }
            if (hasRepeatedFrame(Thread.currentThread().getStackTrace(), requiredMethod)) {
              isOK = false;
            }
          }
          if (!isOK) {
            // The Exception is never thrown and only attaches the current stack trace to the log
            // entry.
            LogHelper.logErrorWithThrowable(TAG, MESSAGES[1] + viewAttribute.getName() + MESSAGES[0],
                new Exception());
          }
        }
        if (flag != 0) {
          break;
        }
      }
      if (flag != 0) {
        return;
      }
    }
  }
}
