/*
 * Four states, declared in the order INITIAL, FOREGROUND, BACKGROUND_PENDING, BACKGROUND.
 */
package com.apptimize;

/** The app's state as ActivityLifecycleManager sees it. */
enum AppState {
    INITIAL, FOREGROUND, BACKGROUND_PENDING, BACKGROUND
}
