/*
 * Records SDK events in order and stores them for upload. Most public methods only post task
 * objects to the coordinator's executor, and the static forwarders let those tasks run the private
 * methods there; processEvent, trackEventData and uploadBatch assert the worker thread, so
 * sequence, timestamp, session and count fields are kept without locks. Each event gets the
 * current session id and a strictly increasing timestamp, then the next sequence number when it
 * enters EventQueue. A cap of 1000 pending events, checked before dispatch, turns further
 * recording into a single limit event until uploads empty the store.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class EventRecorder implements ExperimentSender {
    /**
     * Holds the messages, the response header name and the date pattern used below, filled once by
     * index in the static initializer.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[8];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        STRINGS = strings;
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        // An empty input returns at once, because the do-while would otherwise touch chars[0] of
        // an empty array before checking the length.
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // Results are interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    final SyncCoordinator coordinator;
    /**
     * Sequence number of the newest enqueued event; the next event gets one more. loadState
     * restores it from the store.
     */
    private long lastSequence;
    /**
     * Timestamp of the newest dispatched event; assignTimestamp keeps later timestamps strictly
     * above it.
     */
    private long lastTimestamp;
    /**
     * Stored plus queued events, compared against the cap in hasCapacity.
     */
    private int pendingCount;
    /**
     * Set once the limit event has been dispatched; while it is set, hasCapacity refuses
     * everything. It is cleared only when an upload leaves nothing pending.
     */
    private boolean capped;
    /**
     * The session stamped on events. currentSessionId is the latest one reported; uploadBatch
     * applies it when the two differ, for example after the cap blocked a switch.
     */
    private String sessionId;
    private String currentSessionId;
    /**
     * Holds the latch of an open sync barrier, or null; compareAndSet in beginSync allows only one
     * barrier at a time.
     */
    private AtomicReference<CountDownLatch> syncLatch;
    /**
     * Lets processEvent drop a SYNC event that directly follows another.
     */
    private boolean lastWasSyncEvent;
    private Map<String, Object> lastEventData;
    private boolean deferred;
    /**
     * While deferred is true, dispatched events wait here instead of entering the queue, until
     * flushPending releases them.
     */
    private List<Builder<?, ?>> deferredEvents;
    /**
     * Created lazily by ensureHandlerThread on a LooperThread and reused afterwards.
     */
    private Handler handler;


    private final ExperimentSender owner;
    private volatile boolean stopped;

    EventRecorder(SyncCoordinator coordinator) {
        this.coordinator = coordinator;
        this.owner = this;
        this.stopped = false;
        this.lastSequence = 0;
        this.lastTimestamp = 0;
        this.pendingCount = 0;
        this.capped = false;
        this.sessionId = null;
        this.currentSessionId = null;
        this.syncLatch = new AtomicReference<CountDownLatch>(null);
        this.lastWasSyncEvent = false;
        this.deferred = false;
        this.deferredEvents = new ArrayList<Builder<?, ?>>();
        // Posts LoadStateTask only when the worker is active, so recording continues from the
        // stored sequence, timestamp and count.
        this.scheduleIfEnabled();
        this.handler = null;
    }

    @Override
    public synchronized void stop() {
        // The first call sets stopped and shuts down the queue's upload scheduling; later calls do
        // nothing, and later recording tasks return early.
        if (!this.stopped) {
            this.stopped = true;
            coordinator.eventQueue.shutdown();
        }
    }

    @Override
    public synchronized boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void beginSync() {
        final CountDownLatch latch = new CountDownLatch(1);

        // A new latch is made on each call but posted to SyncBarrierTask only if no barrier is
        // open, so a second call while one is open does nothing.
        if (syncLatch.compareAndSet(null, latch)) {
            this.coordinator.executor.execute(new SyncBarrierTask(this, latch));
        }
    }

    @Override
    public void releaseSync() {
        // getAndSet clears the slot so the next beginSync can open a new barrier; with no barrier
        // open, this does nothing.
        final CountDownLatch latch = syncLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void onSessionChanged(String sessionId) {
        // Hands the new id to a UserIdTask on the executor; the caller does not wait.
        coordinator.executor.execute(new UserIdTask(this, sessionId));
    }

    @Override
    public void recordEvent(Builder<?, ?> builder, SyncMode syncMode) {
        coordinator.executor.execute(new RecordEventTask(this, builder, syncMode));
    }

    @Override
    public void enqueueUpload(List<JSONObject> batch, HttpURLConnection urlConnection) {
        coordinator.executor.execute(new UploadTask(this, batch, urlConnection));
    }

    private void scheduleIfEnabled() {
        if (coordinator.context.getWorker().isActive()) {
            this.coordinator.executor.execute(new LoadStateTask(this));
        }
    }

    private void loadState() {
        // Disk access on this thread is permitted while the store is read; the previous policy is
        // restored in the outer finally.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final EventStore store = this.coordinator.storeProvider.getStore();
            final TransactionSession session = store.openSession();
            try {
                final JSONObject latestJson = session.getLatestEvent();
                final int count = session.getCount();
                try {
                    // The session is marked successful right after reading, before any parsing; a
                    // JSONException while parsing is logged, and the session still ends.
                    session.markSuccessful();

                    // With an empty store the fields keep their defaults: sequence 0, timestamp 0,
                    // count 0 and no session.
                    if (latestJson != null) {
                        this.lastSequence = Constants.readSequence(latestJson);
                        this.lastTimestamp = Constants.readTimestamp(latestJson);
                        this.lastEventData = Collections.unmodifiableMap(new HashMap<String, Object>(Constants.readData(latestJson)));
                        this.pendingCount = count;
                        // Both session ids start as the stored one, so no session-change events
                        // are emitted until a different id arrives.
                        this.currentSessionId = this.sessionId = Constants.readSessionId(latestJson);
                    }
                } catch (JSONException ex) {
                    throw ex;
                }
            } catch (JSONException ex) {
                LogHelper.releaseErrorWithThrowable(SyncCoordinator.TAG, STRINGS[0], ex);
            } finally {
                session.end();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private void updateSessionId(String newSessionId) {
        if (stopped) {
            return;
        }

        // The latest id is kept even when the switch below cannot happen, so uploadBatch can retry
        // it later.
        this.currentSessionId = newSessionId;

        if (IoUtils.sameString(this.sessionId, newSessionId)) {
            return;
        }

        // Two slots are needed because a switch emits both a started and an ended event; with
        // fewer, nothing is emitted and sessionId keeps its old value.
        if (hasCapacity(2)) {
            // The started event is dispatched while sessionId is still the old one, so
            // dispatchEvent stamps it with the old session. sessionId then changes, so the ended
            // event, which names the old id, carries the new session.
            final SessionStartedBuilder sessionStartedEvent = SessionStartedEvent.builder();
            sessionStartedEvent.setStartedSessionId(newSessionId);
            this.coordinator.fillEvent(sessionStartedEvent);
            this.dispatchEvent(sessionStartedEvent);

            final String oldSessionId = this.sessionId;
            this.sessionId = newSessionId;

            final SessionEndedBuilder sessionEndedEvent = SessionEndedEvent.builder();
            sessionEndedEvent.setEndedSessionId(oldSessionId);
            this.coordinator.fillEvent(sessionEndedEvent);
            this.dispatchEvent(sessionEndedEvent);
        }
    }

    private void processEvent(Builder<?, ?> builder, SyncMode syncMode) {
        // Must run on the worker thread, since all the state below is kept without locks.
        this.coordinator.context.getWorker().assertOnThread();
        if (this.stopped) {
            return;
        }
        // Data is tracked before the duplicate-sync and capacity checks, so even dropped events
        // update lastEventData.
        this.trackEventData(builder);

        final boolean isSyncEvent = builder.getType() == Core.SYNC;

        // When two SYNC events arrive in a row, the second is dropped; any other event in between
        // resets the flag.
        if (isSyncEvent && this.lastWasSyncEvent) {
            LogHelper.logDebug(SyncCoordinator.TAG, STRINGS[1]);
            return;
        }

        this.lastWasSyncEvent = isSyncEvent;

        // Asks for two slots although one event is dispatched here, because checkTimestampGap may
        // dispatch a gap event first.
        if (this.hasCapacity(2)) {
            this.checkTimestampGap(builder);
            this.dispatchEvent(builder);

            // IMMEDIATE requests an upload right after queuing; other modes leave the event for a
            // later upload.
            if (syncMode == SyncMode.IMMEDIATE) {
                this.coordinator.eventQueue.scheduleUpload();
            }
        }
    }

    private void dispatchEvent(Builder<?, ?> builder) {
        // The session and timestamp are assigned at dispatch, but the sequence number only when
        // the event is enqueued, so deferred events get their numbers in release order.
        builder.setSessionId(this.sessionId);
        this.assignTimestamp(builder);
        if (this.deferred) {
            this.deferredEvents.add(builder);
            if (Constants.flag == 0) {
                return;
            }
        }
        enqueueEvent(builder);
    }

    private void enqueueEvent(Builder<?, ?> builder) {
        // Sequence numbers continue from the stored last one; for example, after loading 41 the
        // next event gets 42.
        builder.setSequence(this.lastSequence + 1);

        this.lastSequence++;
        coordinator.eventQueue.add(builder.build());
        // Deferred events are not counted here; hasCapacity adds them through
        // deferredEvents.size().
        this.pendingCount++;
    }

    private void trackEventData(Builder<?, ?> builder) {
        this.coordinator.context.getWorker().assertOnThread();

        final Map<String, Object> eventData = builder.getData();

        // A change in data between consecutive events is reported unless the new event is a
        // DATA_UPDATE. When no earlier data exists, because none was stored, nothing is reported.
        if (this.lastEventData != null && !MapUtils.areEqual(eventData, this.lastEventData)
                && builder.getType() != Core.DATA_UPDATE) {
            LogHelper.unrecordedError(SyncCoordinator.TAG, STRINGS[7]);
        }

        this.lastEventData = eventData;
    }

    // At most 1000 events may be pending; past that a single limit event is logged.
    private boolean hasCapacity(int neededSlots) {
        // Deferred events are counted too, since they will be enqueued later.
        final int currentCount = pendingCount + deferredEvents.size();

        // Example: with 999 pending and 2 needed, 1001 > 1000, so one limit event with count 999
        // is dispatched and capped is set; later calls return false at once.
        if (capped || currentCount + neededSlots > 1000) {
            if (capped) {
                return false;
            }

            final EventLimitBuilder event = EventLimitEvent.builder();
            coordinator.fillEvent(event);
            event.setEventCount(currentCount);
            // The limit event itself skips the check, so the total may end up one above the cap.
            dispatchEvent(event);
            capped = true;
            return false;
        } else {
            return true;
        }
    }

    private void checkTimestampGap(Builder<?, ?> event) {
        // A clock at least a minute behind the last timestamp triggers a gap record. Example: last
        // is 1,000,000 ms and the new client time is 930,000; 930,000 ≤ 940,000, so a gap is sent.
        if (event.getClientTime() <= (lastTimestamp - 60 * 1000)) {
            sendTimestampRange(event.getClientTime(), event.getTimestamp());
        }
    }

    private void assignTimestamp(Builder<?, ?> builder) {
        // The client time is used when it is ahead of the last timestamp; otherwise the event gets
        // last + 1. Example: last 500 and client time 480 give timestamp 501, and last becomes
        // 501.
        if (builder.getClientTime() > this.lastTimestamp) {
            builder.setTimestamp(builder.getClientTime());
            this.lastTimestamp = builder.getClientTime();
            if (Constants.flag == 0) {
                return;
            }
        }
        builder.setTimestamp(this.lastTimestamp + 1);
        this.lastTimestamp++;
    }

    private void sendTimestampRange(long startTimestamp, long endTimestamp) {
        if (this.stopped) {
            return;
        }
        final TimestampGapBuilder gapEvent = TimestampGapEvent.builder();
        this.coordinator.fillTimestampEvent(gapEvent);

        gapEvent.setEventClientTime(startTimestamp);
        gapEvent.setEventTimestamp(endTimestamp);
        gapEvent.setClientInfo(this.coordinator.clientInfo);

        // The gap runs from just after the last timestamp to the new client time, so it runs
        // backwards; in the example above it starts at 1,000,001 and ends at 930,000.
        gapEvent.setGapStart(this.lastTimestamp + 1).setGapEnd(startTimestamp);

        // Moving lastTimestamp back to just below the new client time lets later timestamps follow
        // the rewound clock instead of staying ahead of it.
        this.lastTimestamp = startTimestamp - 1;

        dispatchEvent(gapEvent);
    }

    public void uploadBatch(List<JSONObject> batch, HttpURLConnection urlConnection) {
        final int flag = Constants.flag;
        boolean success = false;
        boolean oldCapped = this.capped;

        // Runs on the worker thread like the recording methods, since it changes the same
        // counters.
        this.coordinator.context.getWorker().assertOnThread();

        // An empty batch changes nothing, and the timing event below needs the batch's first
        // element.
        if (batch.size() == 0) {
            return;
        }

        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final EventStore store = this.coordinator.storeProvider.getStore();
            // Holding the queue's lock keeps its synchronized methods out while the store is
            // updated and the queue is copied and cleared.
            synchronized (this.coordinator.eventQueue) {
                StoreTransaction transaction = store.beginTransaction();
                try {
                    transaction.delete(batch);
                    // After the sent rows are deleted, the count is rebuilt from the rows left
                    // plus the queued events; a count of zero lifts the cap.
                    this.pendingCount = transaction.getCount() + coordinator.eventQueue.size();
                    if (pendingCount == 0) {
                        capped = false;
                    }

                    // The upload's timing event is queued for this same transaction when there is
                    // room.
                    if (hasCapacity(1)) {
                        dispatchEvent(this.createTimingEvent(batch, urlConnection));
                    }

                    // A session switch that was refused earlier for lack of room is retried now
                    // that space may have been freed.
                    if (!IoUtils.sameString(currentSessionId, sessionId)) {
                        this.updateSessionId(currentSessionId);
                    }
                    // The queue, now including the timing and any session events, is written in
                    // the same transaction, so deletion and insertion commit together.
                    coordinator.eventQueue.writeTo(transaction);
                    transaction.markSuccessful();
                    success = true;
                } finally {
                    transaction.end();
                    // On success, the written events leave the queue. On failure, capped returns
                    // to its value from before the upload and the queue is kept for the next
                    // attempt.
                    if (success) {
                        coordinator.eventQueue.clear();
                        if (flag != 0) {
                            this.capped = oldCapped;
                        }
                    } else {
                        this.capped = oldCapped;
                    }

                    // Either way, pendingCount is finally taken from the coordinator's count,
                    // replacing the estimate above.
                    this.pendingCount = coordinator.countPendingEvents();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private Builder<?, ?> createTimingEvent(List<JSONObject> batch, HttpURLConnection urlConnection) {
        this.coordinator.context.getWorker().assertOnThread();
        // -1 stands for any value that could not be read: an unparsable sequence, a missing header
        // or an unparsable date.
        long firstSequence = -1;
        long lastSequence = -1;
        try {
            firstSequence = Constants.readSequence(batch.get(0));
            lastSequence = Constants.readSequence(batch.get(batch.size() - 1));
        } catch (JSONException ex) {
            LogHelper.releaseErrorWithThrowable(SyncCoordinator.TAG, STRINGS[2], ex);
        }
        long serverTimestamp = -1;
        // The server time comes from one response header, parsed with the stored date pattern; a
        // missing header is only logged.
        final String headerValue = urlConnection.getHeaderField(STRINGS[3]);
        if (headerValue != null) {
            try {
                final SimpleDateFormat parser = new SimpleDateFormat(STRINGS[6]);
                final Date date = parser.parse(headerValue);
                serverTimestamp = date.getTime();
            } catch (ParseException ex) {
                LogHelper.logErrorWithThrowable(SyncCoordinator.TAG, STRINGS[5] + headerValue, ex);
                if (Constants.flag != 0) {
                    LogHelper.logInfo(SyncCoordinator.TAG, STRINGS[4]);
                }
            }

        } else {
            LogHelper.logInfo(SyncCoordinator.TAG, STRINGS[4]);
        }

        final UploadBuilder timingEvent = UploadEvent.builder();
        this.coordinator.fillEvent(timingEvent);
        return timingEvent
                .setServerTime(serverTimestamp)
                .setFirstSequence(firstSequence)
                .setLastSequence(lastSequence);
    }

    @Override
    public void flushEvents() {
        // Posts a SetupTask to the executor; the caller does not wait.
        this.coordinator.executor.execute(new SetupTask(this));
    }

    @Override
    public void filterEvents(Set<EventKey> keys) {
        // Hands the keys to a WhitelistApplyTask on the executor.
        this.coordinator.executor.execute(new WhitelistApplyTask(this, keys));
    }

    private void flushPending(Set<EventKey> keys) {
        final int flag = Constants.flag;
        // Does nothing unless events are being deferred; after this, deferral stays off.
        if (!deferred) {
            return;
        }

        deferred = false;

        for (Builder<?, ?> event : deferredEvents) {
            EventKey key = event.getKey();
            // Keyless events are always enqueued; keyed events whose key is not in the set are
            // skipped.
            if ((key != null) && !keys.contains(key) && flag == 0) {
                continue;
            }
            enqueueEvent(event);
            if (flag != 0) {
                break;
            }
        }
        // Skipped events are discarded with the rest and are never kept for a later key set.
        deferredEvents.clear();

        // An upload is requested once after release, whether or not anything was enqueued.
        this.coordinator.eventQueue.scheduleUpload();
    }

    private void ensureHandlerThread() {
        // Does nothing unless SyncCoordinator.useHandlerThread is set.
        if (!SyncCoordinator.useHandlerThread) {
            return;
        }
        // The looper thread and its Handler are created on the first call and reused afterwards.
        if (handler == null) {
            final LooperThread thread = new LooperThread(this);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        final CountDownLatch latch = new CountDownLatch(1);
        // The caller blocks until the latch given to HandlerSyncTask is counted down; an interrupt
        // ends the wait early.
        handler.post(new HandlerSyncTask(this, latch));
        try {
            latch.await();
        } catch (InterruptedException iex) {
        }
    }

    /**
     * These static forwarders let the task classes in this package call the private methods.
     */
    static void ensureHandlerThread(EventRecorder recorder) {
        recorder.ensureHandlerThread();
    }

    static void scheduleIfEnabled(EventRecorder recorder) {
        recorder.scheduleIfEnabled();
    }

    static void loadState(EventRecorder recorder) {
        recorder.loadState();
    }

    static void processEvent(EventRecorder recorder, Builder<?, ?> builder, SyncMode syncMode) {
        recorder.processEvent(builder, syncMode);
    }

    static void updateSessionId(EventRecorder recorder, String sessionId) {
        recorder.updateSessionId(sessionId);
    }

    static void flushPending(EventRecorder recorder, Set<EventKey> keys) {
        recorder.flushPending(keys);
    }
}
