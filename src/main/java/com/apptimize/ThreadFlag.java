/*
 * A per-thread Boolean that starts as false, so get never returns null on a thread that has not
 * set it.
 */
package com.apptimize;

final class ThreadFlag extends ThreadLocal<Boolean> {
  @Override
  protected Boolean initialValue() {
    return false;
  }
}
