/*
 * Robolectric tests that drive the SDK's config pipeline. Each test starts a fresh Apptimize setup
 * against a local ConfigServer that already holds type-4 metadata tagged "A". Configs then come in
 * one of two ways: the test fetches the server body itself and hands it to
 * Scheduler.handleResponse, or it enqueues straight into the scheduler's SyncController. Results
 * come back through the controller's listener into a shared blocking queue as {payload, snapshot}
 * pairs. nextSnapshot drains that queue with a timeout, so a test must take results in the order
 * its requests produce them.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private ConfigServer server;
    private Scheduler scheduler;
    /**
     * Filled on the controller's listener thread and read on the test thread. The blocking queue
     * lets a test wait for asynchronous results. In each entry, index 0 is the payload and index 1
     * the snapshot; both are null when a config is rejected.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        // Clearing the singleton makes setup build a new core, so no scheduler, listener or store
        // carries over from the previous test.
        Apptimize.core = null;
        server = ConfigServer.start();
        // Seeds the server before setup, because setup begins the first fetch and later tests
        // deliver this same body.
        server.putMetadata(metadata(4, "A").toString(), "\"v1\"");
        // Set before setup so the start's requests are aimed at this local server.
        Config.baseUrl = server.getUrl();
        Apptimize.setup(RuntimeEnvironment.getApplication(), "test-key");
        scheduler = Apptimize.core.getScheduler();
        // The listener ignores id and versions and keeps only payload and snapshot, in arrival
        // order.
        scheduler.controller.addListener((id, payload, snapshot, versions) -> results.add(new Object[] {payload, snapshot}));
        // Used as a barrier. Tests read setup's fetch result straight after start, so this call
        // has to return only after the scheduler's earlier work is done.
        scheduler.execute(() -> { });
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds metadata in which the tag appears three times: in the tags list, as the tier session
     * attribute and as the variant's experiment change, so a snapshot can be traced back to its
     * source by any of them. The type is the rank compared in
     * aStoredHigherTypeConfigWinsOverAnUnforcedFetch, where a stored type 5 "A" outranks an
     * unforced type 4 "B".
     */
    private static JSONObject metadata(int type, String tag) throws Exception {
        // One action "exp" with color=blue, which serverConfigIsEvaluatedAndPosted reads back as a
        // secondary variant.
        JSONObject attribute = new JSONObject().put("key", "color").put("value", "blue");
        JSONObject action = new JSONObject().put("name", "exp").put("attributes", new JSONArray().put(attribute));
        // Variant id 7 is the same id that aNewResultCarriesTheInstallIdAndTheCurrentVariantIds
        // feeds in as the current result's ids.
        JSONObject variant = new JSONObject().put("id", 7).put("experiment", new JSONObject().put("change", tag));
        return new JSONObject().put("type", type).put("tags", new JSONArray().put(tag)).put("sessionAttributes", new JSONObject().put("tier", tag))
                .put("actions", new JSONArray().put(action)).put("variants", new JSONArray().put(variant));
    }

    private static ExperimentConfig config(int type, String tag) throws Exception {
        // Parses against the live core, so it works only after start has run setup.
        return ExperimentConfig.parse(metadata(type, tag), Apptimize.core);
    }

    /**
     * Only mode, config and force vary. The payload and id sets are fresh and empty, and the user
     * context is read from the scheduler at call time. The result arrives later on the results
     * queue.
     */
    private void enqueue(RequestMode mode, ExperimentConfig config, boolean force) {
        scheduler.controller.enqueue(mode, 1, config, true, null, null, force, new ConfigPayload(), new HashSet<Long>(), new HashSet<Long>(),
                false, scheduler.userContext(), null, null);
    }

    private ExperimentSnapshot nextSnapshot() throws Exception {
        // Waits at most five seconds. A null means nothing was posted, and it fails here with a
        // message rather than as a NullPointerException on the next line.
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result posted", result);
        // Index 1 holds the snapshot, as added by the listener registered in start.
        return (ExperimentSnapshot) result[1];
    }

    private static String tagOf(ExperimentSnapshot snapshot) {
        // Relies on metadata(), whose tags list holds exactly one entry.
        return snapshot.getConfig().getPayload().getTags().get(0);
    }

    /** Answers the server's metadata the way ApiClient would hand it on: the parsed body and its connection. */
    private void deliverMetadata() throws Exception {
        // Opens its own connection to the server instead of going through the SDK's client, then
        // passes that connection on together with the body.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            // Copies the body in 1 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
        }
        // The "urls" key is the one fetchStopsAtHiddenMethodAndStoresDeliveredMetadata later looks
        // up with getEtag.
        scheduler.handleResponse(new JSONObject(body.toString("UTF-8")), connection, "urls");
    }

    // The start's first fetch goes through ApiClient, whose hidden request method stops it before it reaches
    // the server (HTTP_ERROR); a delivered answer is parsed and stored for its URL list.
    @Test
    public void fetchStopsAtHiddenMethodAndStoresDeliveredMetadata() throws Exception {
        // The barrier in start ensures setup's fetch has finished, so lastResult already holds its
        // outcome.
        assertEquals(FetchResult.HTTP_ERROR, scheduler.lastResult.get());
        // The server logged no request, so the failure came before any connection was made.
        assertTrue(server.getRequests().isEmpty());
        // hasConfig changes only once the delivered body has been handled.
        assertFalse(scheduler.hasConfig());
        deliverMetadata();
        assertTrue(scheduler.hasConfig());
        assertEquals("A", scheduler.sessionStore.getSession().getTags().get(0));
        assertNull(scheduler.sessionStore.getEtag("urls"));
    }

    // The sync task fetches a missing config only while the SDK is enabled.
    @Test
    public void syncTaskFetchesOnlyWhenEnabled() {
        // Clearing lastResult first lets the later check tell whether the run tried a fetch at
        // all: if it is still null afterwards, no fetch was attempted.
        scheduler.lastResult.set(null);
        // run is called directly on the test thread, and the assertion after it relies on
        // lastResult being set by the time run returns.
        new EnvironmentSyncTask(scheduler, Apptimize.core).run();
        assertEquals(FetchResult.HTTP_ERROR, scheduler.lastResult.get());
        // After disable, running the same task leaves lastResult untouched.
        Apptimize.disable();
        scheduler.lastResult.set(null);
        new EnvironmentSyncTask(scheduler, Apptimize.core).run();
        assertNull(scheduler.lastResult.get());
    }

    // A fetched config is evaluated into results (experiment defaults, shown variants) for the listeners;
    // the app context holds its session attributes and the device's.
    @Test
    public void serverConfigIsEvaluatedAndPosted() throws Exception {
        deliverMetadata();
        // handleResponse evaluates the config asynchronously, so the test waits for the posted
        // result.
        ExperimentSnapshot snapshot = nextSnapshot();
        assertNotNull(snapshot);
        // color=blue is the attribute of the "exp" action built in metadata().
        assertEquals("blue", snapshot.getSecondaryVariants().get("color").getValue());
        assertEquals("A", snapshot.getExperiments().get(0).toJson().getString("change"));
        AppContext app = Environment.current().getAppContext();
        // The app context keeps the same snapshot instance that was posted to the listeners.
        assertSame(snapshot, app.getExperimentSnapshot());
        // Both views hold exactly the one session attribute tier=A from the delivered metadata.
        assertEquals(Collections.singletonMap("tier", "A"), app.getAttributes(AttributeMap.newFilter()));
        assertEquals(Collections.singletonMap("tier", "A"), app.getUserAttributes());
        // apiLevel comes from the emulated device these tests run on, which reports 35.
        assertEquals(35, app.getDeviceAttributes().get("apiLevel"));
    }

    // Each request is evaluated for this install's id and the app's user id, so each install gets its own buckets.
    @Test
    public void requestsAreEvaluatedForThisInstallAndTheAppsUser() {
        Apptimize.setUserId("user-9");
        // userContext is built at call time, so it picks up a user id set just before.
        UserContext context = scheduler.userContext();
        assertEquals(Environment.current().getAppContext().getId(), context.anonymousId);
        assertEquals("user-9", context.userId);
    }

    // A new result is computed for this install and carries the variant ids of the current one (sticky ids).
    @Test
    public void aNewResultCarriesTheInstallIdAndTheCurrentVariantIds() throws Exception {
        AppContext app = Environment.current().getAppContext();
        // The earlier config is type 4 tagged "A", like the server's metadata.
        RemoteConfig earlier = new RemoteConfig("1", null, null, null, null, config(4, "A"), null, null, 0L, true);
        // Handing the snapshot straight to onResult makes it the current result without a fetch.
        // Its fifth argument, {7}, is what the next snapshot's getPausedIds must return.
        app.onResult(new ExperimentSnapshot(earlier, new HashMap<String, NamedAttribute>(), new HashMap<String, NamedAttribute>(),
                new HashMap<String, Long>(), Collections.singleton(7L), new HashSet<Long>(), new HashSet<String>(), new ArrayList<ChildExperiment>(), null, false));
        deliverMetadata();
        ExperimentSnapshot snapshot = nextSnapshot();
        // The carried ids survive re-evaluation of the delivered metadata.
        assertEquals(Collections.singleton(7L), snapshot.getPausedIds());
        assertEquals(app.getId(), snapshot.getUserId());
        // Apptimize.getUserId reports the same install id that the snapshot was computed for.
        assertEquals(app.getId(), Apptimize.getUserId());
    }

    // The server config is kept in the primary store; switching to the fallback and back uses each one's config.
    @Test
    public void switchesBetweenPrimaryAndFallback() throws Exception {
        // Each request is drained before the next is sent, so the snapshots compare in order.
        enqueue(RequestMode.SERVER, config(4, "A"), false);
        assertEquals("A", tagOf(nextSnapshot()));
        enqueue(RequestMode.FALLBACK, config(4, "B"), false);
        assertEquals("B", tagOf(nextSnapshot()));
        // PRIMARY with a null config evaluates what the primary store already holds, which is the
        // "A" stored by the SERVER request, not the last config "B".
        enqueue(RequestMode.PRIMARY, null, false);
        assertEquals("A", tagOf(nextSnapshot()));
    }

    // A config pushed from the dashboard is evaluated from the fallback store, over the kept server config; the next push replaces it.
    @Test
    public void aPushedConfigIsEvaluatedAndTheNextReplacesIt() throws Exception {
        deliverMetadata();
        // Drains the snapshot from the delivered metadata so that the next poll sees the push's
        // result.
        nextSnapshot();
        AppContext app = Environment.current().getAppContext();
        app.applyConfig(config(4, "P"));
        assertEquals("P", nextSnapshot().getExperiments().get(0).toJson().getString("change"));
        // The second push is evaluated on its own, and "Q" replaces "P" rather than adding to it.
        app.applyConfig(config(4, "Q"));
        assertEquals("Q", nextSnapshot().getExperiments().get(0).toJson().getString("change"));
    }

    // A config kept from an earlier run is evaluated at start, before any fetch; the app's metadata
    // listener hears that results are available and may be outdated.
    @Test
    public void aKeptConfigGivesResultsAtStart() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        dir.delete(); // the start's launch marker, under its hidden (empty) name, takes the files dir's place
        // Recreates the directory so the kept config file can be written before the second setup.
        dir.mkdirs();
        // The kept file wraps the metadata under "payload". The tag "K" lets its snapshot be told
        // apart from the server's "A".
        Files.write(new File(dir, "config-primary.json").toPath(), new JSONObject().put("payload", metadata(4, "K")).toString().getBytes("UTF-8"));
        // Flags arrive from SDK threads, and the queue lets the test wait for the first
        // notification.
        BlockingQueue<EnumSet<?>> states = new LinkedBlockingQueue<>();
        Apptimize.MetadataStateChangedListener listener = new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<?> flags) {
                states.add(flags);
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
            }
        };
        Apptimize.addMetadataStateChangedListener(listener);
        try {
            // A second setup in the same test reads the kept file at start. Clearing the core
            // first makes setup run again instead of reusing the core from start.
            Apptimize.core = null;
            Apptimize.setup(RuntimeEnvironment.getApplication(), "test-key");
            // Only the first notification is checked, and it must carry both flags together.
            assertEquals(EnumSet.of(MetadataState.AVAILABLE, MetadataState.MAY_HAVE_OUTDATED_RESULTS), states.poll(5, TimeUnit.SECONDS));
            assertEquals("K", tagOf(Environment.current().getAppContext().getExperimentSnapshot()));
        } finally {
            // The listener list is static, so the listener is removed to stop it hearing later
            // tests.
            Apptimize.metadataStateChangedListeners.remove(listener);
        }
    }

    // An unforced fetch of a lower-type config keeps evaluating the stored higher-type one; a forced one takes the new config
    @Test
    public void aStoredHigherTypeConfigWinsOverAnUnforcedFetch() throws Exception {
        // A type 5 config "A" is stored first, and its snapshot is drained.
        enqueue(RequestMode.SERVER, config(5, "A"), false);
        nextSnapshot();
        // The unforced type 4 "B" ranks below the stored type 5, so evaluation stays on "A".
        enqueue(RequestMode.FETCH, config(4, "B"), false);
        assertEquals("A", nextSnapshot().getExperiments().get(0).toJson().getString("change"));
        // force=true takes "C" even though its type 4 is still below 5.
        enqueue(RequestMode.FETCH, config(4, "C"), true);
        assertEquals("C", nextSnapshot().getExperiments().get(0).toJson().getString("change"));
    }

    // Error path: a validator that fails the config means no results.
    @Test
    public void rejectedConfigGivesNoResults() throws Exception {
        List<ConfigValidator> validators = new ArrayList<>();
        // The validator reports failure through its completion without looking at the message or
        // context.
        validators.add((type, message, context, completion) -> completion.onFailure());
        // A separate controller with its own files p.json and f.json and only the failing
        // validator, so the scheduler's stores and controller take no part.
        SyncController controller = new SyncController(Environment.current(),
                new ConfigProvider(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "p.json"), Environment.current()),
                new ConfigProvider(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "f.json"), Environment.current()),
                validators, new Clock(), new SessionStore(new AttributeMap()), "k", "1", new DeviceInfoSource("1"));
        // Shares the results queue. The scheduler's controller is idle by now, so the next entry
        // comes from this controller.
        controller.addListener((id, payload, snapshot, versions) -> results.add(new Object[] {payload, snapshot}));
        controller.enqueue(RequestMode.FETCH, 1, config(4, "A"), true, null, null, false, new ConfigPayload(), new HashSet<Long>(),
                new HashSet<Long>(), false, scheduler.userContext(), null, null);
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);
        // Rejection still posts a result, but with a null payload and a null snapshot.
        assertNull(result[0]);
        assertNull(result[1]);
    }

    // Processed results serialise; their hidden keys collapse into one, so they don't parse back.
    @Test
    public void processedResultsSerialiseButDoNotParseBack() throws Exception {
        enqueue(RequestMode.SERVER, config(4, "A"), false);
        // Index 0 is the payload as it was posted to the listeners.
        ConfigPayload payload = (ConfigPayload) results.poll(5, TimeUnit.SECONDS)[0];
        String json = ConfigPayload.toJsonString(payload);
        assertEquals(-1L, new JSONObject(json).getLong(""));
        // parse returns null for this serialised form, so a processed payload cannot be reloaded
        // from its JSON.
        assertNull(ConfigPayload.parse(json, Apptimize.core));
    }

    // The config cache's findings at start (a primary flag record under the hidden file name) are recorded as events.
    @Test
    public void configCacheFindingsAreRecorded() throws Exception {
        SyncCoordinator events = Environment.current().events;
        CountDownLatch drained = new CountDownLatch(1);
        // The test relies on this latch task running after work the worker already holds, so
        // start's events are queued before the list is read.
        Apptimize.core.getWorker().execute(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        // Holds eventQueue's monitor while reading its events list.
        synchronized (events.eventQueue) {
            assertFalse(events.eventQueue.events.isEmpty());
        }
    }

    // Each recorded log line goes to the start's config cache, which writes it again in its release log while it
    // is ready; the server's metadata replaces the cache's device lists (one preference under the hidden names).
    @Test
    public void aReadyConfigCacheWritesEachLineAgainAndMetadataReplacesTheLists() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        LogHelper.setLogMonitor((level, tag, message, t) -> seen.add(message), true);
        try {
            // The same line is logged once before the cache is ready and once after.
            LogHelper.releaseWarning("t", "line");
            scheduler.configCache.setReady(true);
            LogHelper.releaseWarning("t", "line");
            // Worked count: the first call logs once and the second logs once more; the ready
            // cache then writes that second line again, which makes three.
            assertEquals(3, Collections.frequency(seen, "line"));
            deliverMetadata();
            assertEquals("[]", SharedPreferenceStore.getInstance().getString(RuntimeEnvironment.getApplication(), "", null));
        } finally {
            // Removes the monitor so it does not collect lines from later tests.
            LogHelper.setLogMonitor(null, false);
        }
    }

    // A string list download goes through ApiClient and ends, at the hidden request method, as a failure.
    @Test
    public void stringListDownloadFails() {
        String url = server.getUrl() + "list";
        // Serves a one-item list at /list, but the download never reaches the server.
        server.putList("/list", Collections.singletonList("a"));
        // Runs the task on the test thread. scheduler.lists is both the store being asked and the
        // one to be filled.
        new FetchUrlTask(new UrlFetchStep(scheduler.lists, url, scheduler.lists)).run();
        // A failed download adds no entry for the URL.
        assertFalse(scheduler.lists.contains(url));
        assertTrue(server.getRequests().isEmpty());
    }

    // A poll (as the periodic timer ticks) refreshes the config in the background.
    @Test
    public void pollRefreshesConfig() throws Exception {
        scheduler.lastResult.set(null);
        scheduler.trigger();
        // trigger works in the background, so the test polls lastResult every 20 ms for up to 100
        // tries, about two seconds.
        for (int i = 0; i < 100 && scheduler.lastResult.get() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(FetchResult.HTTP_ERROR, scheduler.lastResult.get());
    }

    // An upload that reaches no host sets the uploader's backoff timer, whose tick refetches the metadata.
    @Test
    public void aFailedUploadsBackoffRefetchesTheMetadata() throws Exception {
        ExperimentState state = ExperimentState.current();
        // Installs an ExperimentState with fixed values for the upload. The previous one is put
        // back in finally so later tests keep theirs.
        ExperimentState.setCurrent(new ExperimentState(1, 1, new HashMap<String, String>()));
        try {
            scheduler.lastResult.set(null);
            // Sends one empty event object to the local server's URL. The failed upload arms the
            // backoff timer, and its tick refetches the metadata.
            Environment.current().events.uploader.apply(List.of(server.getUrl()), List.of(new JSONObject()));
            // Polls the same way as pollRefreshesConfig, about two seconds at most.
            for (int i = 0; i < 100 && scheduler.lastResult.get() == null; i++) {
                Thread.sleep(20);
            }
            assertEquals(FetchResult.HTTP_ERROR, scheduler.lastResult.get());
        } finally {
            ExperimentState.setCurrent(state);
        }
    }

    // The repeating timer runs its task at the interval until cancelled.
    @Test
    public void repeatingTimerRunsUntilCancelled() throws Exception {
        // The test owns this executor and shuts it down at the end.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch twice = new CountDownLatch(2);
        RepeatingTimer timer = new RepeatingTimer(executor, new BaseTask() {
            @Override
            public void run() {
                runs.incrementAndGet();
                twice.countDown();
            }
        }, null, new Clock());
        timer.setInterval(10, false);
        timer.start();
        // Waiting for two runs shows that the task repeats rather than firing once.
        assertTrue(twice.await(2, TimeUnit.SECONDS));
        timer.cancel();
        assertFalse(timer.isRunning());
        int after = runs.get();
        Thread.sleep(50);
        // Allows one extra run after cancel, so a tick already under way does not fail the check.
        assertTrue(runs.get() <= after + 1);
        executor.shutdownNow();
    }

    // Config actions; their hidden names collapse, so a value action reads back as generic.
    @Test
    public void configActionsReadBackAsGeneric() throws Exception {
        // A ValueConfigAction written with toJson and read back with fromJson comes back as a
        // GenericConfigAction.
        ConfigAction action = ConfigAction.fromJson(new ValueConfigAction("v").toJson());
        assertTrue(action instanceof GenericConfigAction);
        assertEquals("v", action.toJson().getString(""));
    }
}
