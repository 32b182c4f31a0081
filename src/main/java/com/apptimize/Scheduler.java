/*
 * Runs the metadata sync and builds the config stack around it. requestConfig hashes the metadata
 * URL list, marks a fetch as running and runs the fetch task on the calling thread. A request that
 * arrives while a fetch runs is only remembered, and runPending replays it after finishFetch
 * clears the flag. handleErrorResponse and handleFailure end a fetch with no new config.
 * finishFetch, given a stored session, downloads the lists that session names and queues an
 * evaluation with the SyncController. The enabled and due option sets, under the same instance
 * lock as the fetch flags, decide whether a tick fetches at all.
 */
package com.apptimize;

import android.content.pm.ApplicationInfo;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;

/**
 * Fetches the experiment metadata from the server's URLs, stores it with its entity tag and hands each
 * new config to the SyncController; once started it repeats the fetch at the server's sync interval.
 * It is also the SDK thread that runs the sync's tasks.
 */
class Scheduler extends Dispatcher {
    static final String logTag = Scheduler.class.getSimpleName();

    /** Sees a fetched metadata body first; when it is done with it, the body is not stored. */
    interface Callback {
        void handle(JSONObject response);

        boolean isDone();
    }

    final ApptimizeContext context;
    final ApiClient apiClient;
    final SessionStore sessionStore;
    final SyncController controller;
    final Clock clock;
    ConfigCache configCache;
    /**
     * Built with this scheduler as owner; finishFetch fills it and evaluate passes it as the
     * variable source for rule evaluation.
     */
    final StringLists lists = new StringLists(this);
    /**
     * This class only reads it, to log an error response or a cancellation.
     */
    final AtomicReference<FetchResult> lastResult = new AtomicReference<>();
    Callback callback;
    BaseTask pendingTask;
    /**
     * Hex hash of the URL list from the latest requestConfig, which keys the stored entity tag; a
     * list whose hashCode is 255 gives "ff", and -1 gives "ffffffff".
     */
    String urlsHash;
    /** The processed results of the latest evaluation, which the next one carries on. */
    volatile ConfigPayload results = new ConfigPayload();

    /**
     * Options that fetch on every tick until switched off.
     */
    private final Set<SyncOption> enabled = EnumSet.noneOf(SyncOption.class);
    /**
     * Options that fetch once: refresh removes CONFIG from this set each tick, whether or not it
     * was there.
     */
    private final Set<SyncOption> due = EnumSet.noneOf(SyncOption.class);
    /**
     * Numbers the evaluations handed to the controller, so the first is 1.
     */
    private final AtomicInteger requestIds = new AtomicInteger();
    /**
     * Open requests: prepareRequest adds one, and completion or failure takes one away.
     */
    private int inFlight;
    private boolean fetching;
    private boolean pending;
    /**
     * Created lazily by startSync and reused after that.
     */
    private RepeatingTimer timer;

    Scheduler(ApptimizeContext context, ApiClient apiClient, SessionStore sessionStore, SyncController controller, Clock clock) {
        super(logTag);
        this.context = context;
        this.apiClient = apiClient;
        this.sessionStore = sessionStore;
        this.controller = controller;
        this.clock = clock;
    }

    /**
     * Done under the instance lock, which refresh also holds when it reads the sets.
     */
    synchronized void setOptions(SyncOption a, boolean onA, SyncOption b, boolean onB, SyncOption c, boolean onC) {
        set(enabled, a, onA);
        set(enabled, b, onB);
        set(enabled, c, onC);
    }

    /** Marks which options are due for a sync at the next tick. */
    static void syncOptions(Scheduler scheduler, SyncOption a, boolean dueA, SyncOption b, boolean dueB) {
        // Locks the scheduler's own monitor, the one its synchronized methods use, so refresh sees
        // both changes together.
        synchronized (scheduler) {
            set(scheduler.due, a, dueA);
            set(scheduler.due, b, dueB);
        }
    }

    private static void set(Set<SyncOption> options, SyncOption option, boolean on) {
        if (on) {
            options.add(option);
        } else {
            options.remove(option);
        }
    }

    boolean hasConfig() {
        return sessionStore.getSession() != null;
    }

    /** Fetches the metadata now. */
    void requestConfig() {
        // Read before taking the lock; its hash is the key of the entity tag.
        List<String> urls = apiClient.config.getMetadataUrls();
        synchronized (this) {
            // A fetch is already running, so the request is only marked for runPending to repeat
            // once that fetch ends.
            if (fetching) {
                pending = true;
                return;
            }
            fetching = true;
            urlsHash = Integer.toHexString(urls.hashCode());
        }
        // Runs on the calling thread with the tag stored for this same URL list, which is null
        // when the list has changed since the last save.
        fetchTask(urls, urlsHash, sessionStore.getEtag(urlsHash)).run();
    }

    BaseTask fetchTask(List<String> urls, String urlsHash, String etag) {
        return new UrlFetchTask(this, urls, apiClient, urlsHash);
    }

    /** Starts the periodic sync at the server's interval. */
    synchronized void startSync() {
        // The timer is made once; later calls only set a new interval and start it again.
        if (timer == null) {
            timer = new RepeatingTimer(SdkExecutors.scheduler, new PollTask(this), null, clock);
        }
        // The interval is read from the current ExperimentState each call, and SessionStore.save
        // replaces that state.
        timer.setInterval(ExperimentState.current().getDelay(), false);
        timer.start();
    }

    /**
     * Builds the config part of this core (server client at the server URL setting, config stores and
     * evaluation, kill switch) and queues the start of its sync; the kill switch's findings are reported once the SDK has started.
     */
    static Scheduler start(final Environment core) {
        Clock clock = new Clock();
        String appVersion = ActivityFilter.getVersionName(core.context);
        // This Clock is shared with the ServiceRegistry, the SyncController and the scheduler
        // itself.
        ApiClient apiClient = new ApiClient(new Config(Config.baseUrl), new Random(), new AppInfo(appVersion), core.appKey,
                new ServiceRegistry(clock, core.getEventReporter()), new NetworkMonitor());
        File dir = core.context.getFilesDir();
        List<ConfigValidator> validators = new ArrayList<>();
        validators.add(new ResultListener(clock));
        validators.add(core.hostContext);
        SessionStore sessionStore = new SessionStore(core.getAppContext().attributes);
        // Two config files in the app's private files dir, both given to the controller.
        ConfigProvider primary = new ConfigProvider(new File(dir, "config-primary.json"), core);
        ConfigProvider fallback = new ConfigProvider(new File(dir, "config-fallback.json"), core);
        SyncController controller = new SyncController(core, primary, fallback, validators, clock, sessionStore, core.appKey, appVersion,
                new DeviceInfoSource(appVersion));
        controller.start();
        final Scheduler scheduler = new EtagSyncTask(core, apiClient, sessionStore, controller, clock);
        // A non-null payload becomes the results the next evaluate carries, and a null one keeps
        // the previous results. A non-null snapshot goes to the app context, and its processing is
        // queued on the core's dispatcher, possibly with a null payload.
        controller.addListener((requestId, payload, snapshot, moduleVersions) -> {
            if (payload != null) {
                scheduler.results = payload;
            }
            if (snapshot != null) {
                core.getAppContext().onResult(snapshot);
                core.getDispatcher().execute(new ProcessedResultsTask(new ResultsHandler(core), payload, snapshot, moduleVersions));
            }
        });
        // a config kept from an earlier run gives results at once: the active provider's (the fallback's when it holds one)
        if (primary.getConfig() != null || fallback.getConfig() != null) {
            // No config, key or message is passed, and neither fromServer nor force is set.
            scheduler.evaluate(RequestMode.CACHED, null, false, false, null, null);
        }
        // Production means the app was not built debuggable, that is, the FLAG_DEBUGGABLE bit is
        // clear.
        boolean production = (core.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        // Must be set before any response arrives, because handleResponse and the deferred task
        // below call it.
        scheduler.configCache = new ConfigCache(core.context, core, production, false);
        scheduler.enqueue(new EnvironmentSyncTask(scheduler, core));
        core.addTask(new BaseTask() {
            @Override
            public void run() {
                scheduler.configCache.sendPendingEvents(core);
            }
        });
        return scheduler;
    }

    /** Syncs now, as if the timer had ticked. */
    void trigger() {
        new PollTask(this).run();
    }

    /** One tick: fetches the config when it is due or enabled. */
    void refresh() {
        boolean fetch;
        synchronized (this) {
            // remove runs first, so a due CONFIG is used up even when CONFIG is also enabled and
            // cannot cause a second fetch later.
            fetch = due.remove(SyncOption.CONFIG) || enabled.contains(SyncOption.CONFIG);
        }
        if (fetch) {
            // Called outside the lock, since requestConfig takes the lock itself.
            requestConfig();
        }
    }

    synchronized void prepareRequest() {
        inFlight++;
    }

    synchronized void onRequestCompleted() {
        inFlight--;
    }

    synchronized void onRequestFailed() {
        inFlight--;
    }

    void handleResponse(JSONObject json, HttpURLConnection connection, String urlsHash) {
        // The cache takes the server config before the response task runs, on this same thread.
        configCache.applyServerConfig(json);
        new ApiResponseTask(this, json, connection, urlsHash).run();
    }

    void handleErrorResponse(HttpURLConnection connection) {
        // The fetch then ends without a stored config, and any pending request is replayed.
        LogHelper.logWarning(logTag, String.valueOf(lastResult.get()));
        finishFetch(false);
    }

    void handleFailure() {
        finishFetch(false);
    }

    void handleCancellation() {
        LogHelper.logDebug(logTag, String.valueOf(lastResult.get()));
    }

    synchronized void onFetchFinished() {
        // Clears the flag only when no request is open; a count driven below zero by extra
        // completions is reset to 0.
        if (inFlight <= 0) {
            inFlight = 0;
            fetching = false;
        }
    }

    void runPending() {
        synchronized (this) {
            // Returns when nothing is waiting, or when a fetch is still running.
            if (!pending || fetching) {
                return;
            }
            // Cleared before calling requestConfig, so the replayed request does not trigger
            // itself again.
            pending = false;
        }
        requestConfig();
    }

    /** Ends a fetch; for a stored new config, downloads the lists its rules name and hands it to the SyncController. */
    void finishFetch(boolean stored) {
        synchronized (this) {
            // Cleared first, so runPending at the end can start a waiting request.
            fetching = false;
        }
        Session session = sessionStore.getSession();
        // Nothing is downloaded or evaluated for a fetch that stored nothing, or when the store
        // holds no session.
        if (stored && session != null) {
            // Walks the session's actions with an ActionVisitor to gather the list URLs they name.
            UrlCollector collector = new UrlCollector(userContext());
            session.accept(new ActionVisitor(collector));
            lists.fetch(collector.getCollectedUrls());
            // Uses SERVER mode, marked as from the server and not forced, with the stored tag for
            // this URL hash as key and the hash itself as message.
            evaluate(RequestMode.SERVER, session, true, false, sessionStore.getEtag(urlsHash), urlsHash);
        }
        // Runs after the evaluation is queued, so a replayed request starts once this fetch's work
        // is handed off.
        runPending();
    }

    /**
     * The context a request is evaluated in: the app context's ids and the controller's device attributes. The session attributes
     * are the SyncController's to set at evaluation; as user attributes, the last ones would outrank the new.
     */
    UserContext userContext() {
        // context must be an Environment; any other ApptimizeContext makes this cast throw.
        AppContext app = ((Environment) context).getAppContext();
        // Each call gets a fresh, empty attribute map.
        return new UserContext(app.getUserId(), app.getAnonymousId(), new HashMap<String, Object>(), app.getPilotId(), controller.deviceInfo.getAttributes(),
                ExperimentState.current(), -1);
    }

    /** Hands a config to the SyncController in this mode, for this install, with what the current result holds. */
    void evaluate(RequestMode mode, ExperimentConfig config, boolean fromServer, boolean force, String key, String message) {
        AppContext app = ((Environment) context).getAppContext();
        ExperimentSnapshot current = app.getExperimentSnapshot();
        // With no snapshot yet, both id sets start empty.
        Set<Long> ids = current == null ? new HashSet<Long>() : current.getEnrolledIds();
        // Seen ids are the enrolled ids plus the paused ones, so enrolled {1, 2} with paused {3}
        // gives seen {1, 2, 3}.
        Set<Long> seenIds = new HashSet<>(ids);
        if (current != null) {
            seenIds.addAll(current.getPausedIds());
        }
        // Each call takes the next request id and the latest results. Its variables include the
        // string lists, and a list whose download has not finished is simply absent.
        controller.enqueue(mode, requestIds.incrementAndGet(), config, fromServer, key, message, force, results, ids, seenIds, false,
                userContext().withVariables(lists), app.getId(), null);
    }
}
