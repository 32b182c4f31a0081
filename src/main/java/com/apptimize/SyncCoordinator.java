/*
 * Gathers launch events into an in-memory queue, moves them into the event store on the recorder's
 * thread, and posts what the store holds. Both record paths stamp the builder through fillEvent
 * before EventRecorder takes it. upload drains the queue under the queue's lock, reads the stored
 * rows, calls the uploader outside the lock, and passes the rows and the connection back to the
 * recorder. eventQueue is the state that recording and uploading share.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import org.json.JSONObject;

/** Ties the event recorder to its thread, its store and the uploader, and runs the uploads. */
class SyncCoordinator {
    static final String TAG = SyncCoordinator.class.getSimpleName();
    static boolean useHandlerThread;

    final ApptimizeContext env;
    final ApptimizeContext context;
    final Executor executor;
    final StorageProvider storeProvider;
    final EventStore storage;
    /**
     * Holds events not yet written; upload writes and clears it while holding its monitor.
     */
    final EventQueue eventQueue = new EventQueue(this);
    final String clientInfo = IoUtils.describe();
    /**
     * Captured once when the coordinator is built, so every event of this launch carries the same
     * begin time.
     */
    final String beginTs = String.valueOf(System.currentTimeMillis());
    /** EventUploader.openConnection: posts a batch to one of the hosts. */
    final BiFunction<List<String>, List<JSONObject>, HttpURLConnection> uploader;
    final List<String> hosts;
    final EventRecorder recorder;
    final EventLogger logger = new ReflectiveEventLogger();

    SyncCoordinator(ApptimizeContext env, BiFunction<List<String>, List<JSONObject>, HttpURLConnection> uploader, List<String> hosts) {
        this.env = env;
        this.context = env;
        this.executor = env.getWorker();
        this.storeProvider = EventDatabase.getInstance(env.context, EnvironmentType.PRIMARY,
                new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        this.storage = storeProvider.getStore();
        this.uploader = uploader;
        this.hosts = hosts;
        this.recorder = new EventRecorder(this);
    }

    /** Sets what every event of this launch shares. */
    void fillEvent(Builder<?, ?> builder) {
        builder.setBeginTs(beginTs);
        builder.setData(Collections.<String, Object>emptyMap());
    }

    void fillTimestampEvent(TimestampGapBuilder builder) {
        fillEvent(builder);
    }

    /** Events in the store plus those not written yet. */
    int countPendingEvents() {
        TransactionSession session = storage.openSession();
        try {
            // Example: 5 stored rows and 2 queued events give 7.
            return session.getCount() + eventQueue.size();
        } finally {
            // Ends the session even when counting throws.
            session.end();
        }
    }

    /** Records one of the SDK's own events (the reporters' sink), tells the app context's listeners (the dashboard) and hands it to the app's analytics library. */
    void record(SdkEventType type, Map<String, ?> properties) {
        // Property values are converted to strings only when the logger is enabled, so disabled
        // logging costs no conversion.
        if (logger.isEnabled()) {
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            logger.logEvent(type.name(), values);
        }
        EventKey key = new EventKey(type.name());
        for (RecordedEventListener sink : ((Environment) env).getAppContext().configListeners) {
            // Each listener gets its own copy, so a listener that changes its map changes neither
            // the other listeners nor the recorded event.
            sink.onEvent(type.name(), key, new HashMap<String, Object>(properties));
        }
        EventBuilder<?> builder = MapPropertyEvent.newBuilder();
        builder.setEventName(type.name()).setProperties(new HashMap<String, Object>(properties)).setKey(key);
        record(builder);
    }

    /** Records one event of this launch. */
    void record(Builder<?, ?> builder) {
        // Replaces any data the builder already holds with an empty map.
        fillEvent(builder);
        recorder.recordEvent(builder, SyncMode.DEFAULT);
    }

    /** On the recorder's thread: writes the queue to the store, sends what the store holds, and hands a sent batch back. */
    void upload() {
        // Precondition: the caller is on the worker's thread.
        context.getWorker().assertOnThread();
        List<JSONObject> batch;
        // The monitor is held from the write through the clear, so nothing else that synchronizes
        // on the queue can slip between them.
        synchronized (eventQueue) {
            StoreTransaction transaction = storage.beginTransaction();
            try {
                eventQueue.writeTo(transaction);
                batch = transaction.getRows();
                transaction.markSuccessful();
            } finally {
                transaction.end();
            }
            // Reached only if the transaction block completed. An exception there leaves the
            // queued events for the next upload.
            eventQueue.clear();
        }
        // If nothing is stored, no request is made.
        if (batch.isEmpty()) {
            return;
        }
        // Runs outside the lock, so the queue stays available during the request.
        HttpURLConnection connection = uploader.apply(hosts, batch);
        // With no connection, this batch is not handed back to the recorder.
        if (connection != null) {
            recorder.enqueueUpload(batch, connection);
        }
    }
}
