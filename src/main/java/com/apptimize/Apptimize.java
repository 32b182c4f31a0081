/*
 * Static entry point for apps. setup creates the SDK core once, and listeners go into static
 * copy-on-write lists that the core reads. The variable, feature-flag and test calls each build a
 * resolver from the core's options and return its result. disable flags the core as disabled and
 * turns off its config source and process client.
 */
package com.apptimize;

import android.content.Context;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** The SDK's public facade. */
public class Apptimize {
    static final String TAG = "Apptimize";
    static boolean D = false;
    static boolean flowFlag = false;
    static boolean loopGuard = false;
    /**
     * setup returns early once this is non-null; the getters below dereference it, so it must be
     * set before they are called.
     */
    static volatile ApptimizeContext core;
    /**
     * Copy-on-write lists, so an app can add listeners from any thread while the SDK iterates
     * them.
     */
    static final List<MetadataStateChangedListener> metadataStateChangedListeners = new CopyOnWriteArrayList<>();
    static final List<OnTestEnrollmentChangedListener> enrollmentListeners = new CopyOnWriteArrayList<>();
    static final AtomicBoolean experimentsProcessed = new AtomicBoolean();
    private static volatile OnExperimentsProcessedListener experimentsProcessedListener;

    /** Receives the SDK's log messages when an app sets one. */
    public interface LogMonitor {
        void log(ApptimizeOptions.LogLevel level, String tag, String message, Throwable throwable);
    }

    /** Told once the SDK has processed the experiments of its first config. */
    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    /** Told when the SDK's metadata changes state, and when the app comes to the foreground. */
    public interface MetadataStateChangedListener {
        void onMetadataStateChanged(EnumSet<?> flags);

        void onApptimizeForegrounded(boolean willRefreshMetadata);
    }

    /** Told when the user enters or leaves a test. */
    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo info);

        void onUnenrolledInTest(ApptimizeTestInfo info, UnenrollmentReason reason);
    }

    /** Why a user left a test. */
    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER
    }

    /**
     * Sets the SDK up; an app calls it once, best from {@code Application.onCreate}.
     * Later calls are ignored.
     */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions options) {
        // Synchronization makes concurrent calls run one after another; once core is set, every
        // later call returns here.
        if (core != null) {
            return;
        }
        SdkStart.start(context, appKey, options);
    }

    public static void setup(Context context, String appKey) {
        setup(context, appKey, null);
    }

    public static void addMetadataStateChangedListener(MetadataStateChangedListener listener) {
        metadataStateChangedListeners.add(listener);
    }

    public static void addOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        enrollmentListeners.add(listener);
    }

    public static void setOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        // Only one listener is kept: setting another replaces it, and null clears it.
        experimentsProcessedListener = listener;
    }

    /** Turns the SDK off in this process. */
    public static void disable() {
        // Read once, so every step below acts on the same core; before setup this does nothing.
        ApptimizeContext env = core;
        if (env != null) {
            env.disabled.set(true);
            if (env.configSource != null) {
                env.configSource.setDisabled(true);
            }
            ProcessClient client = env.processClient;
            // Only a client that is not already disabled is paused.
            if (client != null && !client.disabled) {
                client.pauseAll();
            }
        }
    }

    static void notifyExperimentsProcessed() {
        // Copied to a local, so the null check and the call use the same listener even if it is
        // replaced meanwhile.
        OnExperimentsProcessedListener listener = experimentsProcessedListener;
        if (listener != null) {
            listener.onExperimentsProcessed();
        }
    }

    /** The config cache has become ready on an allow-listed device. */
    static void onConfigCacheReady() {
        LogHelper.releaseInfo(TAG, "d");
    }

    static void logError(String message) {
        LogHelper.releaseError(TAG, message);
    }

    /** Whether the named feature flag is on for this user. */
    public static boolean isFeatureFlagOn(String featureFlagName) {
        // Reads core.options directly, so calling this before setup throws NullPointerException.
        return new ApptimizeBooleanResolver(featureFlagName, core.options).resolve();
    }

    /** The value of the named integer variable for this user, or the default. */
    public static int getIntegerVariable(String name, int defaultValue) {
        return new ApptimizeIntResolver(defaultValue, name, core.options).resolve();
    }

    /** The value of the named string variable for this user, or the default. */
    public static String getStringVariable(String name, String defaultValue) {
        return new ApptimizeStringResolver(defaultValue, name, core.options).resolve();
    }

    /** The user id the latest results were computed for, or null. */
    public static String getUserId() {
        return new ApptimizeNullStringResolver().resolve();
    }

    /** Sets the app's own id for its current user; a change starts a new session of events. */
    public static void setUserId(String userId) {
        ((Environment) core).getAppContext().setUserId(userId);
    }

    /** Runs the variant of a code-block test that this user is in; what the variant threw is thrown here. */
    public static void runTest(String testName, ApptimizeTest test) {
        // A null result means there is nothing to rethrow.
        RuntimeException error = new ApptimizeTestErrorResolver(test, testName, core.options).resolve();
        if (error != null) {
            throw error;
        }
    }
}
