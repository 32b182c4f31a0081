/*
 * Requests enter through enqueue into a concurrent queue, and the enqueue that flips draining from
 * false starts one DrainTask on the background executor, which calls drainQueue. drainQueue polls
 * a head request and folds later ones in with mergeRequests while the queue is non-empty or the
 * newest request is younger than 100,000 ns. It then hands the merged request to dispatchResult.
 * FETCH and CACHED requests pass the validators and build a payload and snapshot through rule
 * visitors, and every dispatch ends in a ResultTask given to ThreadPoster. Two providers share
 * activeTarget: the primary stores server configs, and the fallback is switched in by FALLBACK
 * requests or at construction. lastResult keeps the previous snapshot so that an unchanged one is
 * posted as null.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

//This class queues sync requests, merges requests that arrive close together
//and posts the results to the listeners
public class SyncController
{
    /**
     * Used as the tag on the log calls in this class and on the ThreadPoster post in postResult.
     */
    static final String TAG = SyncController.class.getSimpleName();

    private final SessionStore sessionStore;
    private final String apiKey;
    private final Clock eventLog;
    private final List<ConfigValidator> validators;
    final DeviceInfoSource deviceInfo;

    private final String appVersion;
    private final Environment settings;

    /**
     * Holds the last snapshot that dispatchResult built. It is swapped with getAndSet and compared
     * by reference, so a new but equal object still counts as changed.
     */
    private final AtomicReference<ExperimentSnapshot> lastResult;

    /**
     * A copy-on-write list, so a listener added on one thread does not disturb another thread
     * iterating the list.
     */
    final List<SyncListener> listeners;

    /**
     * Filled by enqueue and emptied only by drainQueue.
     */
    private final ConcurrentLinkedQueue<SyncRequest> pendingTasks;
    /**
     * True from the enqueue that schedules a DrainTask until drainQueue finds the queue empty, so
     * one drain loop serves every request queued meanwhile.
     */
    private final AtomicBoolean draining;

    private final ConfigProvider primaryTarget;
    private final ConfigProvider fallbackTarget;
    /**
     * Set only to primaryTarget or fallbackTarget here. SERVER requests are kept only while it
     * names the primary, and the outdated flag passed to postResult is read from whichever
     * provider it names.
     */
    private final AtomicReference<ConfigProvider> activeTarget;

    private static final String[] MESSAGES;

    static {
        // The same five-key walk as the tasks, run seventeen times: steps -1 through 15 fill slots
        // 0 through 16 in order, and the pass with step 15 publishes the table as MESSAGES.
        String[] table = new String[17];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            if (length == 0) state = 1;
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 52;
                                break;
                            case 1:
                                key = 64;
                                break;
                            case 2:
                                key = 5;
                                break;
                            case 3:
                                key = 75;
                                break;
                            default:
                                key = 127;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String decoded = new String(buffer).intern();
                    int last = end;
                    // Each case stores the pass's string, then raises index and step together, so
                    // slot n is always written by the pass whose step is n minus 1.
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = table;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = table;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            target[index] = decoded;
                            target = table;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            target[index] = decoded;
                            target = table;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            target[index] = decoded;
                            target = table;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            target[index] = decoded;
                            target = table;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            target[index] = decoded;
                            target = table;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        case 9:
                            target[index] = decoded;
                            target = table;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        case 10:
                            target[index] = decoded;
                            target = table;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        case 11:
                            target[index] = decoded;
                            target = table;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue outer;
                        case 12:
                            target[index] = decoded;
                            target = table;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue outer;
                        case 13:
                            target[index] = decoded;
                            target = table;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue outer;
                        case 14:
                            target[index] = decoded;
                            target = table;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue outer;
                        case 15:
                            target[index] = decoded;
                            MESSAGES = table;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    public SyncController(Environment environment,
                          ConfigProvider primaryTarget,
                          ConfigProvider fallbackTarget,
                          List<ConfigValidator> validators,
                          Clock eventLog,
                          SessionStore sessionStore,
                          String apiKey,
                          String appVersion,
                          DeviceInfoSource deviceInfo)
    {
        // The concurrent holders are created before any provider is touched, because the fallback
        // check at the end of the constructor already uses activeTarget.
        lastResult = new AtomicReference<ExperimentSnapshot>();
        listeners = new CopyOnWriteArrayList<SyncListener>();
        pendingTasks = new ConcurrentLinkedQueue<SyncRequest>();
        draining = new AtomicBoolean(false);
        activeTarget = new AtomicReference<ConfigProvider>();

        this.primaryTarget = primaryTarget;
        this.fallbackTarget = fallbackTarget;
        // The primary stays active unless the check below finds a stored fallback config.
        activeTarget.set(this.primaryTarget);

        this.validators = validators;
        this.eventLog = eventLog;
        this.sessionStore = sessionStore;
        this.apiKey = apiKey;
        this.appVersion = appVersion;
        this.settings = environment;
        this.deviceInfo = deviceInfo;

        //If the fallback provider has a stored config, make it the active provider and load it
        if (fallbackTarget.getConfig() != null)
        {
            // While the fallback is active, SERVER requests merged later are still saved to the
            // primary but are dropped until a PRIMARY request switches back.
            FileUtils.setActive(activeTarget, fallbackTarget).load();
        }
    }

    public void addListener(SyncListener listener)
    {
        listeners.add(listener);
    }

    //Queues a request and starts draining the queue if it is not already being drained
    public synchronized void enqueue(RequestMode mode,
                                     Integer requestId,
                                     ExperimentConfig experimentConfig,
                                     boolean fromServer,
                                     String key,
                                     String message,
                                     boolean force,
                                     ConfigPayload previousResults,
                                     Set<Long> ids,
                                     Set<Long> seenIds,
                                     boolean cached,
                                     UserContext context,
                                     String label,
                                     Map<Integer, Integer> moduleVersions)
    {
        // drainQueue later measures this request's age from its startNanos to decide how long to
        // wait for more requests.
        SyncRequest request = new SyncRequest(this, mode, requestId, experimentConfig, fromServer, key, message, force, previousResults, ids, seenIds, cached, context, label, moduleVersions);
        pendingTasks.add(request);
        // Only the caller that flips the flag from false to true schedules a drain. enqueue and
        // the empty check in drainQueue share this object's lock, so a new request is either
        // polled by the running drain or arrives after the flag is cleared and schedules a new
        // drain.
        if (draining.compareAndSet(false, true))
        {
            //drain on a background executor so that requests queued in the meantime get merged into one work item
            SdkExecutors.background.execute(new DrainTask(this));
        }
    }

    //Loads the fallback provider
    public void start()
    {
        // If the fallback already held a config at construction, the constructor loaded it, so
        // this loads it a second time.
        fallbackTarget.load();
    }

    //This is the core function of this class. It pops a request off the queue, merges it with the requests
    //queued before its wait time runs out and then dispatches the merged request
    final void drainQueue()
    {
        while(true)
        {
            final SyncRequest head;
            synchronized (this)
            {
                // Polling and clearing the flag under the lock that enqueue holds means no request
                // can be added between seeing an empty queue and clearing draining.
                head = pendingTasks.poll();
                if (head == null)
                {
                    draining.set(false);
                    break;
                }
            }
            // Merging the head into an empty SyncRequest lets the first request take the same path
            // as the later ones.
            SyncRequest merged = mergeRequests(new SyncRequest(this), head);
            // waitObject is the newest request merged so far. The batch stays open while the queue
            // is non-empty, or until that request is 100,000 ns old as measured against
            // System.nanoTime.
            SyncRequest waitObject = head;
            //While there are other tasks in the queue or the latest request still has time left, merge them into one request
            while (pendingTasks.peek() != null
                    || FileUtils.diffNanos(waitObject.startNanos, System.nanoTime()) < 100000L)
            {
                // Every request already queued is merged before the age check, and each newer one
                // resets the wait to its own start time.
                while(pendingTasks.peek() != null) {
                    waitObject = pendingTasks.poll();
                    merged = mergeRequests(merged, waitObject);
                }

                // Example: the newest request is 40,000 ns old, so remainingTime is 60,000,
                // sleepMs is 0 and sleepNs is 60,000. Thread.sleep(0, 60000) then waits out
                // roughly the rest of the window.
                long remainingTime = 100000L - FileUtils.diffNanos(waitObject.startNanos, System.nanoTime());
                if (remainingTime > 0)
                {
                    long sleepMs = remainingTime / 1000000;
                    // The remainder always falls between 0 and 999,999, which is the range
                    // Thread.sleep accepts for its nanosecond argument.
                    long sleepNs = remainingTime - sleepMs * 1000000;
                    try
                    {
                        // An interrupt only cuts the sleep short; the loop condition is then
                        // checked again.
                        Thread.sleep(sleepMs, (int)sleepNs);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
            // After each dispatch the outer loop polls again, so the drain thread leaves only when
            // the queue is empty.
            dispatchResult(merged);
        }
    }

    //This merges a request from the queue into the accumulated request. Depending on the mode it may
    //store a config or switch the active provider
    private SyncRequest mergeRequests(SyncRequest request, SyncRequest other)
    {
        LogHelper.unrecordedDebug(TAG, MESSAGES[1] + other.requestId);
        RequestMode nextMode = other.mode;
        Integer requestId = other.requestId;
        // Starts null. SERVER, FALLBACK, FETCH, CACHED and IDLE take other.source, PRIMARY takes
        // the primary's stored payload, and any other mode leaves it null.
        ExperimentConfig experimentConfig = null;
        boolean experimentConfigWasFromServer = other.fromServer;
        Set<Long> experiments = other.ids;
        Set<Long> pendingIds = other.seenIds;
        switch (other.mode)
        {
            case SERVER:
            {
                //Build a config from the request
                RemoteConfig remoteConfig = new RemoteConfig(appVersion,
                        other.key,
                        other.message,
                        settings.getIdentity().getPrimaryId(),
                        settings.getIdentity().getSecondaryId(),
                        other.source,
                        other.ids,
                        other.seenIds,
                        FileUtils.currentTime(),
                        other.fromServer);

                //store it in the primary provider
                primaryTarget.save(remoteConfig);
                //if the active provider is no longer the primary one, this request is discarded
                if (activeTarget.get() != primaryTarget)
                {
                    // The primary already holds the saved config at this point; only the merge is
                    // skipped.
                    LogHelper.unrecordedDebug(SyncController.TAG, MESSAGES[3]);
                    // Returning the accumulated request unchanged discards all of other's fields,
                    // including forced, key and previousResults.
                    return request;
                }
                // SERVER becomes FETCH, so dispatchResult runs fetchResult with the same source
                // that was just saved.
                nextMode = RequestMode.FETCH;
                experimentConfig = other.source;
                break;
            }
            case FALLBACK:
            {
                //make the fallback provider active and load it
                ConfigProvider nextTarget = FileUtils.setActive(activeTarget, fallbackTarget);
                LogHelper.logInfo(TAG, MESSAGES[2]);
                nextTarget.load();
                nextTarget.refresh();

                // After the switch, the fallback is loaded and refreshed, and the request is then
                // dispatched as FETCH with its own source.
                nextMode = RequestMode.FETCH;
                experimentConfig = other.source;
                break;
            }
            case PRIMARY:
            {
                //make the primary provider active again and take its stored config
                fallbackTarget.load();
                // The fallback is loaded before the primary is made active, and the config is then
                // read from the provider that setActive returned.
                ConfigProvider target = FileUtils.setActive(activeTarget, primaryTarget);
                RemoteConfig remoteConfig = target.getConfig();

                nextMode = RequestMode.FETCH;
                // With no stored config this is null, so fetchResult returns null unless a request
                // merged later supplies a source.
                experimentConfig = remoteConfig != null ? (ExperimentConfig) remoteConfig.getPayload() : null;
                experimentConfigWasFromServer = remoteConfig != null ? remoteConfig.wasFromServer() : false;

                // Without a stored config, the ids and seen ids stay those of the request itself.
                experiments = remoteConfig != null ? remoteConfig.getIds() : experiments;
                pendingIds = remoteConfig != null ? remoteConfig.getSeenIds() : pendingIds;
                break;
            }
            case FETCH:
            case CACHED:
            case IDLE:
            {
                // Once the accumulated mode is FETCH, a later CACHED or IDLE request keeps it
                // FETCH; otherwise the newer mode wins. Example: CACHED then IDLE gives IDLE, and
                // FETCH then CACHED gives FETCH.
                nextMode = request.mode == RequestMode.FETCH ? RequestMode.FETCH : other.mode;
                experimentConfig = other.source;
                break;
            }
            default:
            {
                break;
            }
        }
        LogHelper.unrecordedDebug(TAG, MESSAGES[0] + nextMode);
        // A null or empty key in the newer request keeps the key merged so far.
        String key = (other.key != null) && !other.key.isEmpty() ? other.key : request.key;
        // forced stays set once any merged request set it, and previousResults keeps the latest
        // non-null value. message, cached, context, label and moduleVersions always come from the
        // newer request.
        return new SyncRequest(
                this,
                nextMode,
                requestId,
                experimentConfig,
                experimentConfigWasFromServer,
                key,
                other.message,
                request.forced || other.forced,
                other.previousResults != null ? other.previousResults : request.previousResults,
                experiments,
                pendingIds,
                other.cached,
                other.context,
                other.label,
                other.moduleVersions);
    }

    //This executes the request after we've merged everything in the queue
    //and posts the results
    private void dispatchResult(SyncRequest request)
    {
        LogHelper.unrecordedDebug(TAG, MESSAGES[14] + request.requestId);
        SyncResult result = null;
        // Only FETCH and CACHED produce a result. SERVER, FALLBACK and PRIMARY just log and fall
        // through into default's break, and IDLE does nothing, so those modes reach postResult
        // with no payload.
        switch (request.mode)
        {
            case SERVER:
            case FALLBACK:
            case PRIMARY:
            {
                LogHelper.logInfo(TAG, MESSAGES[16] + request.mode);
            }
            default:
            {
                break;
            }
            case FETCH:
            {
                result = fetchResult(request);
                break;
            }
            case CACHED:
            {
                result = fetchCachedResult(request);
                break;
            }
            case IDLE:
            {
                break;
            }
        }
        // Every dispatch posts exactly once, under the id of the last request merged. The snapshot
        // goes out as null when getAndSet hands back the very same object.
        if (result != null)
        {
            //swap in the new snapshot
            ExperimentSnapshot lastSnapshot = lastResult.getAndSet(result.snapshot);
            //we post the result to the listeners; an unchanged snapshot is posted as null
            postResult(request.requestId, result.payload, activeTarget.get().mayHaveOutdatedResults(), result.snapshot == lastSnapshot ? null : result.snapshot, request.moduleVersions);
            LogHelper.releaseVerbose(TAG, MESSAGES[13] + lastResult.get().describe());
            LogHelper.releaseInfo(TAG, MESSAGES[15]);
        }
        else
        {
            postResult(request.requestId, null, activeTarget.get().mayHaveOutdatedResults(), null, request.moduleVersions);
        }
    }

    private SyncResult fetchResult(SyncRequest request) {
        // Without a source config nothing is saved, validated or built.
        if (request.source == null) {
            LogHelper.logDebug(TAG, MESSAGES[10]);
            return null;
        }
        ConfigProvider target = activeTarget.get();
        ExperimentConfig experimentConfig = request.source;
        // Built from the request and the current identity and stamped with the current time. It
        // may be saved below, and it is always the remoteConfig handed to buildResult.
        RemoteConfig remoteConfig = new RemoteConfig(appVersion,
                request.key,
                request.message,
                settings.getIdentity().getPrimaryId(),
                settings.getIdentity().getSecondaryId(),
                experimentConfig,
                request.ids,
                request.seenIds,
                FileUtils.currentTime(),
                request.fromServer);

        // Taken from the incoming config, and kept even when the stored payload replaces
        // experimentConfig below.
        int typeWeWant = experimentConfig.getType();//the type from the payload

        RemoteConfig storedRemoteConfig = target.getConfig();
        //Unless the request is marked as forced, keep the stored config when it has a higher type,
        //or the same type and the same ids
        if (!request.forced && storedRemoteConfig != null) {
            // Unless the request is forced, a stored payload with a higher type wins, and so does
            // an equal type when both ids match. Example: stored 3 with incoming 2 keeps the
            // stored payload, and both at 2 with the same ids also keeps it. Both at 2 with a
            // different primary id saves and uses the incoming config, as does incoming 4 over
            // stored 3.
            if (storedRemoteConfig.getPayload() != null
                    && (typeWeWant < storedRemoteConfig.getPayload().getType()
                    || (typeWeWant == storedRemoteConfig.getPayload().getType()
                    && (FileUtils.equal(remoteConfig.getPrimaryId(), storedRemoteConfig.getPrimaryId()) && FileUtils.equal(remoteConfig.getSecondaryId(), storedRemoteConfig.getSecondaryId()))
            ))
                    ) {
                LogHelper.unrecordedDebug(TAG, MESSAGES[11]);

                // Only the payload used for the rules is swapped; the snapshot still records the
                // newly built remoteConfig.
                experimentConfig = (ExperimentConfig) storedRemoteConfig.getPayload();
                // A non-zero Constants.flowFlag saves the new config even when the stored payload
                // is the one used.
                if (Constants.flowFlag != 0) {
                    LogHelper.unrecordedDebug(TAG, MESSAGES[12]);
                    target.save(remoteConfig);
                }
            } else {
                LogHelper.unrecordedDebug(TAG, MESSAGES[12]);
                target.save(remoteConfig);
            }
        } else {
            LogHelper.unrecordedDebug(TAG, MESSAGES[12]);
            target.save(remoteConfig);
        }

        // Validation checks request.source, the incoming config, rather than any stored payload
        // chosen above, and it runs after any save.
        if (!validateWith(EventType.SESSION,
                request.source,
                request.context)) {
            LogHelper.logDebug(TAG, MESSAGES[9]);
            return null;
        }

        // This carries the incoming config's type. buildResult replaces it with experimentConfig's
        // type, which differs when the stored payload was kept.
        UserContext context = request.context.withType(typeWeWant);

        return buildResult(
                experimentConfig,
                request.previousResults,
                remoteConfig,
                request.seenIds,
                request.cached,
                context,
                request.label);
    }

    /**
     * {@link RequestMode#CACHED}: Uses the config stored in the currently active provider
     */
    private SyncResult fetchCachedResult(SyncRequest request)
    {
        ConfigProvider target = activeTarget.get();
        // Nothing is saved on this path; the stored config is only read.
        RemoteConfig remoteConfig = target.getConfig();

        if (remoteConfig == null)
        {
            LogHelper.releaseDebug(TAG, MESSAGES[5]);
            return null;
        }

        ServerMessage source = remoteConfig.getPayload();
        // instanceof also rejects a null payload.
        if (!(source instanceof ExperimentConfig))
        {
            LogHelper.releaseDebug(TAG, MESSAGES[6]);
            return null;
        }

        // Validators receive EventType.CACHED here, whereas fetchResult sends SESSION.
        if (!validateWith(EventType.CACHED,
                source,
                request.context))
        {
            LogHelper.logDebug(TAG, MESSAGES[4]);
            return null;
        }

        LogHelper.logDebug(TAG, MESSAGES[7]);

        // A second read of the same provider; a result is built only if it still returns a config
        // with a payload.
        RemoteConfig storedRemoteConfig = target.getConfig();
        if (storedRemoteConfig != null && storedRemoteConfig.getPayload() != null && remoteConfig.getPayload().getType() <= source.getType())
        {
            final ExperimentConfig experimentConfig = (ExperimentConfig)source;
            // The request's context is passed unchanged, because buildResult sets its type from
            // the config.
            return buildResult(
                    experimentConfig,
                    request.previousResults,
                    remoteConfig,
                    request.seenIds,
                    request.cached,
                    request.context,
                    request.label
            );
        }

        // Reached when the second read finds no config or no payload.
        return null;
    }

    /**
     * Both fetch paths end here. It evaluates the config's rules against the enriched context and
     * returns the new payload with a snapshot of what applied.
     */
    private SyncResult buildResult(final ExperimentConfig experimentConfig,
                                                   final ConfigPayload previousResults,
                                                   RemoteConfig remoteConfig,
                                                   final Set<Long> seenIds,
                                                   final boolean cached,
                                                   final UserContext context,
                                                   final String label
    ) {
        // These include rules act as the default rules: if any one fails, variants matched only by
        // targeting rules are not marked active below.
        final List<ValueRule> defaultRules = experimentConfig.getIncludeRules();

        // A copy, so the previous results' list stays as it was; entries from the by-id map are
        // appended below.
        List<VariantInfo> variants = new ArrayList<VariantInfo>(previousResults.getVariants());
        Map<Long, VariantInfo> presentIds = previousResults.getVariantsById();

        UserContext newContext = context.withType(experimentConfig.getType());
        // The store is updated before its attributes are read, so the context sees attributes from
        // this config's nodes.
        sessionStore.update(experimentConfig.getNodes(), newContext);
        newContext = newContext.withSessionAttributes(sessionStore.getAttributes()).withDeviceAttributes(deviceInfo.getAttributes());

        Map<String, NamedAttribute> primaryVariants = new HashMap<String, NamedAttribute>();
        Map<String, NamedAttribute> secondaryVariants = new HashMap<String, NamedAttribute>();
        Map<String, Long> customActionTimestamps = new HashMap<String, Long>();
        Map<Long, VariantInfo> rangeMismatchedVariantObjs = new HashMap<Long, VariantInfo>();
        Set<Long> appliedVarIds = new HashSet<Long>();
        Set<String> uncommittedTrackedAttributes = new HashSet<String>();
        List<ChildExperiment> activeExperimentDetails = new ArrayList<ChildExperiment>();

        // Collects events during the rule walk; they go to the event log once all walks finish.
        final PendingEvents recentEvents = PendingEvents.create();

        //true when the config's default rules do not all match this context
        final boolean containsInactiveRanges = !allMatch(defaultRules, newContext);

        // Basic rules run only when no ids have been seen yet or the request is cached; they fill
        // secondaryVariants.
        if (seenIds.isEmpty() || cached)
        {
            applyBasicRules(
                    experimentConfig,
                    secondaryVariants,
                    customActionTimestamps,
                    activeExperimentDetails,
                    newContext,
                    settings);
        }

        //Collect the keys that are relevant for the seen ids in this context
        Set<String> activeKeys = collectKeys(experimentConfig, seenIds, newContext);

        //Apply the config's experiments and variants
        applyRules(experimentConfig,
                presentIds,
                rangeMismatchedVariantObjs,
                primaryVariants,
                appliedVarIds,
                customActionTimestamps,
                activeExperimentDetails,
                recentEvents,
                seenIds,
                newContext,
                apiKey,
                label,
                settings);

        for (Variant variant : experimentConfig.getVariants()) {
            List<ValueRule> rules = variant.getForceRules();

            // Example: a variant whose force rule matches is active even when a default rule
            // fails. A variant matched only by its targeting rules is active only if every default
            // rule matched too, and a null targeting list counts as matched.
            if (anyMatches(rules, newContext)) {
                activeExperimentDetails.add(variant.getExperiment());
            } else if (allMatch(variant.getTargetingRules(), newContext)) {
                //the variant's own rules all match; it is only added when the default rules match as well
                if (!containsInactiveRanges) {
                    activeExperimentDetails.add(variant.getExperiment());
                }
            }
        }

        //Carry over the previous results' variants that were not put into the mismatched map
        for (Map.Entry<Long, VariantInfo> mapEntry : presentIds.entrySet()) {
            // Entries that the walk put in the mismatched map reach the results through that map
            // instead of through this list.
            if (!rangeMismatchedVariantObjs.containsKey(mapEntry.getKey())) {
                variants.add(mapEntry.getValue());
            }
        }

        //Hand the collected events to the event log
        eventLog.record(recentEvents.getEvents());

        // The snapshot stores the remoteConfig passed in, while its variants come from
        // experimentConfig, which fetchResult may have taken from the stored config.
        final ConfigPayload results = new ConfigPayload(rangeMismatchedVariantObjs, variants, -1L);
        final ExperimentSnapshot snapshot = new ExperimentSnapshot(remoteConfig,
                primaryVariants,
                secondaryVariants,
                customActionTimestamps,
                appliedVarIds,
                seenIds,
                activeKeys,
                activeExperimentDetails,
                label,
                activeTarget.get().mayHaveOutdatedResults());
        return new SyncResult(this, results, snapshot);
    }

    //This passes the payload to every validator and waits until all of them have reported back.
    //Interrupts do not end the wait
    private boolean validateWith(EventType type,
                                 ServerMessage payload,
                                 UserContext context)
    {
        // One count per validator; with no validators the count is zero and the method returns
        // true at once.
        final CountDownLatch latch = new CountDownLatch(validators.size());
        // Starts true and is shared with every callback; the method returns whatever the callbacks
        // leave in it.
        final AtomicBoolean isValid = new AtomicBoolean(true);
        for (ConfigValidator validator : validators)
        {
            validator.onEvent(type, payload, context, new ValidationCallback(this, latch, isValid));
        }

        // Blocks the drain thread, with no timeout, until every callback has counted down. Because
        // the count is re-checked, an interrupt just leads to another await.
        while(latch.getCount() > 0)
        {
            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                // keep waiting
            }
        }
        return isValid.get();
    }

    private static boolean anyMatches(List<ValueRule> rules, UserContext context) {
        for (ValueRule rule : rules) {
            // A null result counts as no match, and an empty list returns false.
            Boolean result = rule.evaluate(context);
            if (result != null && result) {
                return true;
            }
        }
        return false;
    }

    private static boolean allMatch(List<ValueRule> rules, UserContext context) {
        // A null list matches, and so does an empty list, since the loop never runs. A null result
        // from any rule counts as a failure.
        if (rules == null) {
            return true;
        }
        for (ValueRule rule : rules) {
            Boolean result = rule.evaluate(context);
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }

    private static Set<String> collectKeys(ExperimentConfig experimentConfig, Set<Long> experiments, UserContext context) {
        final RelevanceCollector collector = new RelevanceCollector();
        final IdSetFilter idFilter = new IdSetFilter(experiments);
        // The same IdSetFilter and RuleEvaluator are given to the collector and registered on the
        // visitor, so the collector reads their state during the walk. The returned set is the
        // collector's own results.
        collector.recentlySeenIds = idFilter;

        final RuleEvaluator rules = new RuleEvaluator(context);
        collector.rules = rules;

        final RelevanceVisitor visitor = new RelevanceVisitor(collector);
        visitor.add(idFilter);
        visitor.add(rules);
        experimentConfig.accept(visitor);

        return collector.results;
    }

    /**
     * buildResult passes presentIds as studyVariants, rangeMismatchedVariantObjs as
     * unapplicableVariants, primaryVariants as attributes, appliedVarIds as persisted and seenIds
     * as experimentIds.
     */
    private static void applyRules(final ExperimentConfig config,
                                   final Map<Long, VariantInfo> studyVariants,
                                   final Map<Long, VariantInfo> unapplicableVariants,
                                   final Map<String, NamedAttribute> attributes,
                                   final Set<Long> persisted,
                                   final Map<String, Long> timestamps,
                                   final List<ChildExperiment> applied,
                                   final PendingEvents replayEvents,
                                   final Set<Long> experimentIds,
                                   final UserContext context,
                                   final String apiKey,
                                   final String label,
                                   final Environment info)
    {
        final VariantApplicator variantApplicator = new VariantApplicator(studyVariants, unapplicableVariants, persisted, attributes, timestamps, applied, info);
        final LogCallback logCallback = new LogCallback();
        final CommitHandler commitHandler = new CommitHandler(replayEvents);

        // Callbacks run as a chain: LogCallback first, then VariantApplicator, then CommitHandler.
        final CallbackChain callbackChain = new CallbackChain(logCallback, new CallbackChain(variantApplicator, commitHandler));

        final RuleEvaluator rules = new RuleEvaluator(context);
        final RangeCondition rangeRule = new RangeCondition();
        final Flag flagRule = new Flag();
        final IdSetFilter idFilter = new IdSetFilter(experimentIds);
        final LowerPriorityRule lowerPriorityRule = new LowerPriorityRule();

        final ApplyVisitor applyVisitor = new ApplyVisitor(apiKey, label, callbackChain);
        applyVisitor.add(rules);
        applyVisitor.add(idFilter);
        applyVisitor.add(rangeRule);
        applyVisitor.add(flagRule);
        applyVisitor.add(lowerPriorityRule);

        // Links flagRule to rangeRule and rangeRule to applyVisitor, then shares rules, idFilter
        // and flagRule with the callbacks.
        flagRule.next = rangeRule;
        flagRule.rules = rules;
        flagRule.recentlySeenIds = idFilter;
        rangeRule.next = applyVisitor;
        logCallback.rules = rules;
        logCallback.idFilter = idFilter;
        logCallback.flagRule = flagRule;
        commitHandler.flagRule = flagRule;
        variantApplicator.next = lowerPriorityRule;
        variantApplicator.flagRule = flagRule;

        // The walk starts only after every link is set, so this call must stay last.
        config.accept(applyVisitor);
    }

    /**
     * buildResult passes secondaryVariants as attributes here, which keeps basic-rule values apart
     * from the primaryVariants that applyRules fills.
     */
    private static void applyBasicRules(final ExperimentConfig config,
                                        final Map<String, NamedAttribute> attributes,
                                        final Map<String, Long> timestamps,
                                        final List<ChildExperiment> applied,
                                        final UserContext context,
                                        final Environment info)
    {
        final BasicApplicator applicator = new BasicApplicator(attributes, timestamps, applied, info);
        final PassThroughFilter filter = new PassThroughFilter();
        applicator.filter = filter;

        final RuleEvaluator rules = new RuleEvaluator(context);
        applicator.rules = rules;

        // add returns the visitor, so rules and filter are registered in that order in one
        // expression.
        final CompositeVisitor visitor = new CompositeVisitor(applicator).add(rules).add(filter);
        config.accept(visitor);
    }

    /**
     * requestId is an int, so the caller's Integer id is unboxed at the call and must not be null.
     */
    private void postResult(final int requestId,
                            final ConfigPayload payload,
                            final boolean mayHaveOutdatedResults,
                            final ExperimentSnapshot snapshot,
                            final Map<Integer, Integer> moduleVersions)
    {
        LogHelper.unrecordedDebug(TAG, MESSAGES[8] + requestId);
        final ResultTask r = new ResultTask(
            this,
            requestId,
            payload,
            snapshot,
            moduleVersions);

        // Listeners are not called on the drain thread; the ResultTask built above, which holds
        // this controller, is handed to ThreadPoster instead.
        ThreadPoster.post(TAG, r);
    }
}
