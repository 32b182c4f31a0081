/*
 * A four-value enum with no fields or methods. Its declaration order fixes the constants' ordinal
 * values.
 */
package com.apptimize;

/** What ActivityLifecycleManager last told its listeners. */
enum VisibilityState {
    NONE, FOREGROUND, FOREGROUND_AFTER_BACKGROUND, BACKGROUND
}
