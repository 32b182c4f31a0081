/*
 * Exercises the event pipeline of a freshly started core under Robolectric. Each test records
 * events through the SyncCoordinator's recorder, waits for the core's worker with drain(), then
 * inspects the event queue. setUp resets the static core, starts it, and drains once so the
 * start-up events have settled. It then remembers how many events the start queued, so queued()
 * returns only what a test added. Recording is asynchronous, so every assertion on the queue
 * follows a drain(). Later tests cover the preferences, marker files, the analytics forwarder,
 * error reports and the crash hook.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private Context app;
    private ApptimizeContext core;
    private SyncCoordinator events;
    /** How many events the start itself queued (the config cache's findings), and a time after theirs. */
    private int atStart;
    private long now;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the static core left by an earlier test, so each test runs its own setup.
        Apptimize.core = null;
        Apptimize.setup(app, "test-app-key");
        core = Apptimize.core;
        // The core is an Environment here; its events field holds the coordinator that every test
        // drives.
        events = ((Environment) core).events;
        // Draining before counting makes sure the events the start queued are included in atStart.
        drain();
        atStart = events.eventQueue.size();
        now = System.currentTimeMillis() + 1_000;
    }

    private void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a countdown behind the work already on the worker. The five-second await turns a
        // stuck worker into a failed assertion rather than a hung test.
        core.getWorker().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** The events queued since the start. */
    private List<Constants> queued() {
        // The worker appends to the queue, so the copy is taken under the queue's lock and skips
        // the first atStart start-up entries.
        synchronized (events.eventQueue) {
            return new ArrayList<>(events.eventQueue.events.subList(atStart, events.eventQueue.events.size()));
        }
    }

    private Builder<?, ?> event(String name, long clientTime) {
        // fillEvent stamps the builder with the coordinator's shared fields before the per-event
        // name, key and client time are set. The key uses the same name, so a filter built from
        // EventKey("a") matches events named "a".
        EventBuilder<?> builder = MapPropertyEvent.newBuilder();
        events.fillEvent(builder);
        builder.setEventName(name).setKey(new EventKey(name)).setClientTime(clientTime);
        return builder;
    }

    // A recorded event gets the next sequence number and its client time, and is queued.
    @Test
    public void recordedEventsAreNumberedStampedAndQueued() throws Exception {
        events.recorder.recordEvent(event("a", now), SyncMode.DEFAULT);
        // The second client time is one second earlier than the first, yet its timestamp comes out
        // as now + 1. A slightly earlier clock is raised to one past the previous stamp, so
        // timestamps keep increasing.
        events.recorder.recordEvent(event("b", now - 1_000), SyncMode.DEFAULT);
        drain();

        List<Constants> queue = queued();
        assertEquals(2, queue.size());
        // Sequence numbers continue after the start-up events: with atStart already queued, the
        // first recorded event is atStart + 1.
        assertEquals(atStart + 1, queue.get(0).sequenceNumber);
        assertEquals(now, queue.get(0).timestamp);
        assertEquals(atStart + 2, queue.get(1).sequenceNumber);
        assertEquals(now + 1, queue.get(1).timestamp);
        // The JSON form carries the sequence number, the coordinator's beginTs and, under "t", the
        // event type's name.
        JSONObject json = queue.get(1).toJson();
        assertEquals(atStart + 2, Constants.readSequence(json));
        assertEquals(events.beginTs, Constants.getBeginTs(json));
        assertEquals(Core.mapPropertyEventType.name(), json.getString("t"));
    }

    // The store's database file name is a hidden string (""), which Android can't resolve to a path.
    @Test
    public void theStoreCannotOpenItsDatabaseUnderTheHiddenName() {
        assertThrows(StringIndexOutOfBoundsException.class, () -> events.storeProvider.getStorage());
    }

    // An immediate event starts an upload, which stops where the store can't be opened: the event stays queued.
    @Test
    public void anImmediateUploadStopsAtTheStoreAndKeepsTheEventQueued() throws Exception {
        events.recorder.recordEvent(event("now", now), SyncMode.IMMEDIATE);
        // The first drain lets the recorder queue the event and start the upload. The second waits
        // for any task that the upload placed behind it.
        drain();
        drain();

        // The failed upload did not remove the event, so it is still pending.
        assertEquals(1, queued().size());
    }

    // The app's new user id changes the session: a started/ended pair links the two sessions.
    @Test
    public void aSessionChangeRecordsTheLinkEventsAndStampsLaterEvents() throws Exception {
        Apptimize.setUserId("user-2");
        // Recorded after setUserId returns, so its session id shows the session in force after the
        // change.
        events.recorder.recordEvent(event("after", now), SyncMode.DEFAULT);
        drain();

        List<Constants> queue = queued();
        assertEquals(3, queue.size());
        assertTrue(queue.get(0) instanceof SessionStartedEvent);
        assertNull(queue.get(0).sessionId);
        assertTrue(queue.get(1) instanceof SessionEndedEvent);
        assertEquals("user-2", queue.get(1).sessionId);
        assertEquals("user-2", queue.get(2).sessionId);
    }

    @Test
    public void whileDisabledASessionChangeRecordsNothing() throws Exception {
        Apptimize.disable();
        // Calls the recorder directly, skipping setUserId, to show that the disabled check sits in
        // the recorder itself.
        events.recorder.onSessionChanged("user-2");
        drain();

        assertTrue(queued().isEmpty());
    }

    // A whitelist releases only deferred events (none are), a sync barrier holds the recorder, stop ends it.
    @Test
    public void aBarrierHoldsEventsUntilReleasedAndStopEndsRecording() throws Exception {
        events.recorder.filterEvents(Collections.singleton(new EventKey("a")));
        events.recorder.beginSync();
        events.recorder.recordEvent(event("held", now), SyncMode.DEFAULT);
        // A fixed sleep rather than drain(): a recorder that was not held would have queued the
        // event by now, so an empty queue shows that the barrier held it.
        Thread.sleep(100);
        assertTrue(queued().isEmpty());

        events.recorder.releaseSync();
        drain();
        assertEquals(1, queued().size());

        events.recorder.stop();
        // Recorded after stop, so it is dropped and the count stays at one.
        events.recorder.recordEvent(event("late", now), SyncMode.DEFAULT);
        drain();
        assertTrue(events.recorder.isStopped());
        assertEquals(1, queued().size());
    }

    // Event cap: past 1000 pending events one limit event is queued and later events are dropped.
    @Test
    public void pastTheCapOneLimitEventIsQueuedAndTheRestDropped() throws Exception {
        // Worked example: with atStart = 2, recorded events fill positions 2 to 998, the limit
        // event takes position 999 with count 999, and the remaining eight recorded events are
        // dropped.
        for (int i = 0; i < 1005; i++) {
            events.recorder.recordEvent(event("e", now + i), SyncMode.DEFAULT);
        }
        drain();

        List<Constants> queue = queued();
        assertEquals(1000 - atStart, queue.size());
        assertTrue(queue.get(999 - atStart) instanceof EventLimitEvent);
        assertEquals(999, queue.get(999 - atStart).toJson().getInt("count"));
    }

    // Clock going back a minute or more: a gap event is queued before the late event.
    @Test
    public void aClockThatGoesBackAMinuteQueuesAGapEvent() throws Exception {
        events.recorder.recordEvent(event("first", now), SyncMode.DEFAULT);
        events.recorder.recordEvent(event("second", now - 30_000), SyncMode.DEFAULT);
        events.recorder.recordEvent(event("third", now - 120_000), SyncMode.DEFAULT);
        drain();

        List<Constants> queue = queued();
        assertEquals(4, queue.size());
        assertTrue(queue.get(2) instanceof TimestampGapEvent);
        JSONObject gap = queue.get(2).toJson();
        // The second event, 30 s back, was raised to now + 1 as in the first test. The gap
        // therefore starts one past it, at now + 2, and ends at the third event's client time.
        assertEquals(now + 2, gap.getLong("gapStart"));
        assertEquals(now - 120_000, gap.getLong("gapEnd"));
        // The late event itself is stamped after the gap event, so timestamps still increase
        // across the jump.
        assertTrue(queue.get(3).timestamp > queue.get(2).timestamp);
    }

    // The SDK's preferences keep typed values until cleared.
    @Test
    public void preferencesKeepTypedValuesUntilCleared() {
        SharedPreferenceStore prefs = SharedPreferenceStore.getInstance();
        prefs.setString(app, "s", "v");
        prefs.setBoolean(app, "b", true);
        prefs.setLong(app, "l", 7L);
        prefs.setDate(app, "d", new Date(1234));

        assertEquals("v", prefs.getString(app, "s", null));
        assertTrue(prefs.getBoolean(app, "b", false));
        assertEquals(7L, prefs.getLong(app, "l", 0));
        assertEquals(new Date(1234), prefs.getDate(app, "d", null));

        // clear removes every key, so the getters fall back to their defaults, here null.
        prefs.clear(app);
        assertNull(prefs.getString(app, "s", null));
        assertNull(prefs.getDate(app, "d", null));
    }

    // A marker file is read once and deleted; loadAndSave leaves a fresh one for the next run.
    @Test
    public void aMarkerFileIsReadOnceAndRecreatedOnlyWhenSaving() throws Exception {
        // getFile places the named file in the app's files directory.
        File file = AppFiles.getFile(app, "marker");
        // the SDK's own marker name is hidden (""), so at setup its marker file takes the files dir's own path
        if (file.getParentFile().isFile()) {
            // Replaces the plain file with a directory so that the marker can be written inside
            // it.
            assertTrue(file.getParentFile().delete() && file.getParentFile().mkdirs());
        }
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("last run");
        }

        // loadAndSave returns what the previous run left and then writes a new marker in its
        // place.
        TimestampedValue first = AppFiles.loadAndSave(app, core, "marker");
        assertEquals("last run", first.getValue());
        assertTrue(file.exists());
        // loadWithoutSaving reads the marker that loadAndSave just wrote and deletes it without
        // writing another.
        assertEquals("", AppFiles.loadWithoutSaving(app, core, "marker").getValue());
        assertFalse(file.exists());
        // With no marker file left, the load returns null instead of a value.
        assertNull(AppFiles.loadWithoutSaving(app, core, "marker"));
    }

    // The analytics library is looked up by a hidden class name, so forwarding stays off and events are still recorded;
    // the app context's listeners (the dashboard's) hear each SDK event.
    @Test
    public void theAnalyticsForwarderStaysOffAndTheEventIsStillRecorded() throws Exception {
        List<String> heard = new ArrayList<>();
        ((Environment) core).getAppContext().configListeners.add(new ConfigEventSink(null) {
            @Override
            public void onEvent(String name, EventKey key, Map<String, Object> attributes) {
                heard.add(name + attributes);
            }
        });
        assertFalse(events.logger.isEnabled());
        // The event is queued even though the logger reports that it is disabled.
        events.record(SdkEventType.LIST_VIEW_INDEXED, Collections.singletonMap("k", "v"));
        drain();

        assertEquals(1, queued().size());
        assertEquals(Collections.singletonList("LIST_VIEW_INDEXED{k=v}"), heard);
    }

    // An error report becomes a recorded event; the crash hooks reach the hooking engine.
    @Test
    public void anErrorReportIsRecordedAsAnEvent() throws Exception {
        core.getEventReporter().report(SdkEventType.HOOK_FAILURE, new IllegalStateException("boom"));
        core.getEventReporter().report(ErrorCode.EMPTY_REQUEST_BODY);
        drain();

        List<Constants> queue = queued();
        assertEquals(2, queue.size());
        // A report that carries a throwable is queued as a map-property event.
        assertTrue(queue.get(0) instanceof MapPropertyEvent);
        // a bare code is sent as the error payload; the hidden keys ("") leave the properties, holding the code, last
        assertEquals("EMPTY_REQUEST_BODY", queue.get(1).toJson().getJSONObject("").getString(""));
    }

    // The crash hook on the throwable's method, called as the hook engine calls it, records the throwable as an SDK error.
    @Test
    public void theCrashHookRecordsTheThrowable() throws Exception {
        // Installs hooks keyed by the reflected Method they intercept, which is how the lookup
        // below finds this one.
        CrashHooks.installCrashHooks();
        Method method = Throwable.class.getDeclaredMethod(Hooks.THROWABLE_METHOD_NAME);
        // The throwable is passed as the receiver with an empty argument array, the same shape the
        // hook engine uses.
        Hooks.hooks.get(method).invoke(method, new IllegalStateException("crash"), new Object[0]);
        drain();

        // Scans the whole queue, start-up events included, for the throwable's text in each
        // event's JSON.
        SyncCoordinator started = ((Environment) core).events;
        boolean recorded = false;
        synchronized (started.eventQueue) {
            for (Constants event : started.eventQueue.events) {
                recorded |= event.toJson().toString().contains("IllegalStateException: crash");
            }
        }
        assertTrue(recorded);
    }
}
