/*
 * Completion that rebuilds the tracker's session from a list of experiments and pushes it to every
 * tracked activity. onSuccess, which complete calls, posts that work to the tracker's dispatcher,
 * and onFailure only logs the marker.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;


/**
 * Applies change sets to every tracked root: the current results' (getConfigs) or, once their images are
 * in, a set pushed from the dashboard, unless another session started meanwhile (marker).
 */
final class ConfigApplier implements Completion {
    private static final String TAG = ConfigApplier.class.getSimpleName();
    private final ViewTracker tracker;
    private final Integer marker;
    private final List<ChildExperiment> commands;

    ConfigApplier(ViewTracker tracker, Integer marker, List<ChildExperiment> commands) {
        this.tracker = tracker;
        this.marker = marker;
        this.commands = commands;
    }

    List<ChildExperiment> getConfigs() {
        Object current = tracker.eventSink.getCurrent();
        // Anything other than an ExperimentSnapshot, including null, yields an empty list.
        return current instanceof ExperimentSnapshot ? ((ExperimentSnapshot) current).getExperiments()
                : Collections.<ChildExperiment>emptyList();
    }

    void apply(List<ChildExperiment> configs) {
        // The new session is stored on the tracker before the loop, so every state gets the same
        // object and later readers see it.
        tracker.sessionState = SessionState.create(ChildExperiment.collectCommands(configs));
        for (ActivityState state : tracker.getAllStates()) {
            state.applySession(tracker.sessionState);
        }
        // Flushes once, after every state has the new session.
        tracker.flush();
    }

    @Override
    public void onSuccess() {
        tracker.dispatcher.runSafely(new BaseTask() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is posted: a null marker always applies,
                // and otherwise the session's marker must still equal this one.
                if (marker == null || marker.equals(tracker.sessionState.getMarker())) {
                    apply(commands);
                }
            }
        });
    }

    @Override
    public void onFailure() {
        LogHelper.releaseInfo(TAG, String.valueOf(marker));
    }

    @Override
    public void complete() {
        onSuccess();
    }
}
