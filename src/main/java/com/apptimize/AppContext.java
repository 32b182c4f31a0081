/*
 * Sits between the SDK core and the app's listeners. A new ExperimentSnapshot arrives in onResult,
 * which swaps the stored snapshot and reports enrollment changes between the old and new one. It
 * then updates the event sink and tells the metadata-state and experiments-processed listeners.
 * Notifications to app code are queued as tasks on the core dispatcher. Identity queries read the
 * anonymous id from the stored token and the user id from the value the app set.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's side of the running SDK: the listeners the app set, told on the SDK thread. */
class AppContext implements ForegroundNotifier {
    final ApptimizeContext core;
    /**
     * Shares the static list on Apptimize, so listeners added through the facade are the ones
     * notified here.
     */
    final List<Apptimize.MetadataStateChangedListener> metadataStateChangedListeners = Apptimize.metadataStateChangedListeners;

    final List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.OnTestEnrollmentChangedListener> enrollmentListeners = Apptimize.enrollmentListeners;
    final List<RecordedEventListener> configListeners = new CopyOnWriteArrayList<>();
    /** The session attributes that the evaluated config sets; the SessionStore keeps them here. */
    final AttributeMap attributes = new AttributeMap();
    private volatile ExperimentSnapshot snapshot;
    private volatile String userId;

    AppContext(ApptimizeContext core) {
        this.core = core;
    }

    void addOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentsProcessedListeners.add(listener);
    }

    /** Results have been processed: each listener hears it once, on the SDK thread. */
    void onExperimentsProcessed() {
        core.getDispatcher().enqueue(new BaseTask() {
            @Override
            public void run() {
                for (Apptimize.OnExperimentsProcessedListener listener : experimentsProcessedListeners) {
                    // The loop walks a snapshot of the copy-on-write list, so removing during it
                    // is allowed. Removing before the call means each listener hears only one
                    // round; a listener added later waits for the next call.
                    experimentsProcessedListeners.remove(listener);
                    listener.onExperimentsProcessed();
                }
            }
        });
    }

    ExperimentSnapshot getExperimentSnapshot() {
        return snapshot;
    }

    RemoteConfig getRemoteConfig() {
        ExperimentSnapshot current = snapshot;
        return current == null ? null : current.getConfig();
    }

    /** A new result: the app hears which tests the user entered and left, then that results are processed. */
    void onResult(ExperimentSnapshot current) {
        // The previous snapshot is read before it is replaced so that enrollments can be compared;
        // on the first result it is null.
        ExperimentSnapshot previous = snapshot;
        snapshot = current;
        ExperimentSnapshot.reconcileEnrollments(previous, current, new ForwardingListener(this));
        // core must be an Environment here; an event sink that is null is skipped.
        EventSink sink = ((Environment) core).eventSink;
        if (sink != null) {
            sink.setCurrent(current);
        }
        notifyMetadataState(current.isEnabled() ? EnumSet.of(MetadataState.AVAILABLE, MetadataState.MAY_HAVE_OUTDATED_RESULTS)
                : EnumSet.of(MetadataState.AVAILABLE));
        onExperimentsProcessed();
    }

    void onEnroll(Event event) {
        // One task per listener is queued on the core dispatcher; the event must be an
        // ApptimizeTestDefinition.
        for (Apptimize.OnTestEnrollmentChangedListener listener : enrollmentListeners) {
            core.getDispatcher().enqueue(new VariantEnrollmentNotifyTask(this, listener, (ApptimizeTestDefinition) event));
        }
    }

    void onUnenroll(Event event, Apptimize.UnenrollmentReason reason) {
        for (Apptimize.OnTestEnrollmentChangedListener listener : enrollmentListeners) {
            core.getDispatcher().enqueue(new UnenrollmentNotifyTask(this, listener, (ApptimizeTestDefinition) event, reason));
        }
    }

    static void notifyEnrollment(AppContext context, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestDefinition definition) {
        listener.onEnrolledInTest(infoOf(definition));
    }

    static void notifyUnenrollment(AppContext context, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestDefinition definition, Apptimize.UnenrollmentReason reason) {
        // Unlike notifyEnrollment, which calls the listener directly, this runs an
        // UnenrolledNotifyTask at once on the calling thread.
        new UnenrolledNotifyTask(context, listener, infoOf(definition), reason).run();
    }

    private static ApptimizeTestInfo infoOf(ApptimizeTestDefinition definition) {
        return new ApptimizeTestInfo(definition.getName(), definition.getGroup(), definition.getVariantId(), definition.getRolloutId());
    }

    void notifyMetadataState(EnumSet<?> flags) {
        core.getDispatcher().enqueue(new MetadataStateNotifyTask(this, flags));
    }

    void addListener(RecordedEventListener listener) {
        configListeners.add(listener);
    }

    /** Refetches the metadata now. */
    void refresh() {
        // The config request runs as a task on the scheduler, not on the caller's thread.
        final Scheduler scheduler = core.getScheduler();
        scheduler.enqueue(new BaseTask() {
            @Override
            public void run() {
                scheduler.requestConfig();
            }
        });
    }

    /** Evaluates a config pushed from the dashboard as the fallback provider's, over the kept server config; a later push replaces it. */
    void applyConfig(ExperimentConfig config) {
        ((Scheduler) core.getScheduler()).evaluate(RequestMode.FALLBACK, config, false, true, null, null);
    }

    /** Sets the app's user id; a change starts a new session in the event recorder. */
    void setUserId(String userId) {
        this.userId = userId;
        ((Environment) core).events.recorder.onSessionChanged(userId);
    }

    String getUserId() {
        return getSecondaryId();
    }

    String getAnonymousId() {
        return getPrimaryId();
    }

    /**
     * No pilot id is kept; this always returns null.
     */
    String getPilotId() {
        return null;
    }

    Map<String, ?> getUserAttributes() {
        // Only attributes under KeyScope.DEFAULT, with their keys unqualified.
        return attributes.getUnqualified(KeyScope.DEFAULT);
    }

    Map<String, ?> getDeviceAttributes() {
        return ((Scheduler) core.getScheduler()).controller.deviceInfo.getAttributes();
    }

    Map<String, Object> getAttributes(EntryFilter filter) {
        return attributes.filter(filter);
    }

    /** The ids results are computed for: the device's persistent token and the app's user id. */
    String getPrimaryId() {
        // Read from the stored token on every call; it is not cached here.
        return ActivityFilter.getStoredToken(core.context, core);
    }

    String getSecondaryId() {
        return userId;
    }

    String getId() {
        return getPrimaryId();
    }

    /** The app came to the foreground; the metadata is refreshed then unless the SDK is off. */
    @Override
    public void notifyForeground() {
        // isEnabled is read now, as the app comes forward, and the task receives it as a fixed
        // value.
        core.getDispatcher().enqueue(new ForegroundNotifyTask(this, core.isEnabled()));
    }
}
