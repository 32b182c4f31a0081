package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's side of the running SDK: the listeners the app set, told on the SDK thread. */
class AppContext implements ForegroundNotifier {
    final ApptimizeContext core;
    final List<Apptimize.MetadataStateChangedListener> metadataStateChangedListeners = Apptimize.metadataStateChangedListeners;

    final List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners = new CopyOnWriteArrayList<>();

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
                    experimentsProcessedListeners.remove(listener);
                    listener.onExperimentsProcessed();
                }
            }
        });
    }

    /** The ids results are computed for: the device's persistent token; the app's user id is not set here. */
    String getPrimaryId() {
        return ActivityFilter.getStoredToken(core.context, core);
    }

    String getSecondaryId() {
        return null;
    }

    String getId() {
        return getPrimaryId();
    }

    /** The app came to the foreground; the metadata is refreshed then unless the SDK is off. */
    @Override
    public void notifyForeground() {
        core.getDispatcher().enqueue(new ForegroundNotifyTask(this, core.isEnabled()));
    }
}
