/*
 * Manages one app's configuration connection. It decides when the network client may connect,
 * turns incoming JSON commands into context updates, listener calls or replies, and wraps outgoing
 * messages. Each lifecycle setter (setActive, setDisabled, setOnline, stop) ends in either
 * startIfReady, which connects, or flush, which closes the transport. Outgoing traffic goes either
 * straight through send or through enqueue, which holds messages in a ten-entry queue until a
 * ready command sets the paused flag and drains it. After construction the boolean flags are read
 * and written under the instance lock, while lastTimestamp is kept in an atomic reference.
 */
package com.apptimize;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Stopwatch only with fixed answers: elapsed time is always zero and the timer calls do
 * nothing.
 */
public class ConfigSource implements Stopwatch {
    static final String logTag;
    final String appKey;
    final String appName;
    final ApptimizeNetworkClient transport;
    final String appVersion;
    private final String userId;
    private final AppContext context;
    private final Scheduler scheduler;
    private final FlushTask flushTask;
    final BoundMethodProxy refreshTask;
    /**
     * Latest time seen so far; resolveServerTime only ever moves it forward.
     */
    final AtomicReference<Date> lastTimestamp;
    ApptimizeContext apptimizeContext;
    /**
     * Holds up to ten messages sent through enqueue before the paused flag is set; flushPending
     * empties it.
     */
    private final BoundedQueue<JSONObject> pendingQueue;
    Listener listener;
    /**
     * Despite its name, a true value means messages may be sent at once; it is set only by the
     * ready command or by accessSetPaused.
     */
    private boolean paused;
    /**
     * Starts true, which keeps startIfReady from connecting until setActive(false) is called.
     */
    private boolean active;
    private boolean disabled;
    /**
     * Set by stop and never cleared in this class, so after stop no later call can reconnect.
     */
    private boolean stopped;
    private boolean online;
    /**
     * Makes the start log and the debug message happen only once, even if startIfReady connects
     * many times.
     */
    private boolean started;
    private boolean debugMode;
    // Control-flow guard counter checked throughout the class.
    public static int guardCount;
    private static final String[] strings;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        // Every entry is decoded once, at class load, so later lookups by index cost nothing.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        // The log tag is simply the class's simple name.
        logTag = ConfigSource.class.getSimpleName();
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index modulo five, so the character at
        // index 7 uses the same key as index 2; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Builds the object in an idle state: active, not started, not stopped, with an empty ten-slot
     * queue. The transport gets callbacks bound to this instance, and a sink registered on the
     * context feeds context events back here.
     */
    public ConfigSource(String appKey, String appVersion, String appName, String userId, ConnectionFactory connectionFactory, AppContext context, ApptimizeContext apptimizeContext, boolean disabled, boolean online, boolean debugMode) {
        int guard = guardCount;
        this.lastTimestamp = new AtomicReference<>(new Date());
        this.pendingQueue = new BoundedQueue<>(10);
        this.paused = false;
        this.active = true;
        this.stopped = false;
        this.started = false;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.appName = appName;
        this.userId = userId;
        this.transport = new ApptimizeNetworkClient(userId, connectionFactory, new ClientCallbacks(this), apptimizeContext);
        this.context = context;
        // The scheduler comes from the shared context; handleCommand still checks it for null.
        this.scheduler = apptimizeContext.getScheduler();
        // This must be assigned before the two tasks are created below, because both builders ask
        // it for a dispatcher.
        this.apptimizeContext = apptimizeContext;
        this.disabled = disabled;
        this.online = online;
        this.debugMode = debugMode;
        // Either task can end up null if the reflective method lookup fails, since the builders
        // only log that case.
        this.flushTask = createFlushTask();
        this.refreshTask = createRefreshTask();
        context.addListener(new ConfigEventSink(this));
        if (guard != 0) {
            GuardCounter.count++;
        }
    }

    /**
     * Connects only if the flags allow it; with the initial active flag set, this call does
     * nothing.
     */
    public synchronized void start() {
        startIfReady();
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    private synchronized boolean isPaused() {
        return this.paused;
    }

    public void attach(Attachable attachable) {
        attachable.register(new ConfigLifecycleCallbacks(this));
    }

    public void addObserver(Listener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the later of the stored and given time and returns it. With 1000 stored, a date of
     * 1500 is stored, marks the source active and returns 1500; a date of 900 returns 1000 and
     * changes nothing.
     */
    public long resolveServerTime(Date date) {
        LogHelper.logDebug(logTag, strings[46] + this.lastTimestamp.get().getTime() + strings[45] + date.getTime());
        if (date.after(this.lastTimestamp.get())) {
            this.lastTimestamp.set(date);
            setActive(true);
            return date.getTime();
        }
        return this.lastTimestamp.get().getTime();
    }

    /**
     * Becoming active closes the transport; becoming inactive tries to connect.
     */
    synchronized void setActive(boolean active) {
        LogHelper.logDebug(logTag, strings[0] + active);
        this.active = active;
        if (active) {
            flush();
            if (guardCount == 0) {
                return;
            }
        }
        startIfReady();
    }

    /**
     * Repeating the current value is ignored. Disabling closes the transport, and enabling tries
     * to connect.
     */
    public synchronized void setDisabled(boolean disabled) {
        if (this.disabled == disabled) {
            return;
        }
        this.disabled = disabled;
        if (disabled) {
            flush();
            if (guardCount == 0) {
                return;
            }
        }
        startIfReady();
    }

    /**
     * Going online tries to connect, and going offline closes the transport; repeating the current
     * value does nothing.
     */
    public synchronized void setOnline(boolean online) {
        if (this.online == online) {
            return;
        }
        this.online = online;
        if (online) {
            startIfReady();
            if (guardCount == 0) {
                return;
            }
        }
        flush();
    }

    /**
     * Closes the transport after marking the source stopped, so a connect attempt in between is
     * refused.
     */
    public synchronized void stop() {
        this.stopped = true;
        flush();
    }

    /**
     * Only closes the transport; messages waiting in the pending queue are left in place.
     */
    private void flush() {
        this.transport.close();
    }

    /**
     * Connects only when all four gates pass: not stopped, not disabled, not active and online. On
     * the first pass it logs the app name and, in debug mode, queues a message before marking the
     * source started.
     */
    private synchronized void startIfReady() {
        if (this.stopped) {
            return;
        }
        if (this.disabled) {
            return;
        }
        if (this.active) {
            return;
        }
        if (!this.online) {
            return;
        }
        if (!this.started) {
            LogHelper.logInfo(logTag, String.format(strings[47], this.appName));
            if (this.debugMode) {
                sendMessage(strings[49]);
            }
            LogHelper.logError(logTag, strings[48] + this.userId);
            this.started = true;
        }
        this.transport.connect();
    }

    /**
     * Dispatches on the command's type field. When guardCount is zero each matched branch returns
     * after its work; otherwise control goes on into the later checks and reaches the final
     * warning and reset.
     */
    public void handleCommand(JSONObject command, ApptimizeContext env) {
        String type = command.optString(strings[6]);
        if (type == null) {
            LogHelper.releaseError(logTag, strings[28]);
            this.transport.resetConnection();
            if (guardCount == 0) {
                return;
            }
        }
        // Refreshes the context, then tells the listener it is finished if one is registered.
        if (type.equals(strings[19])) {
            this.context.refresh();
            if (this.listener == null) {
                return;
            }
            this.listener.onFinish();
            if (guardCount == 0) {
                return;
            }
        }
        if (type.equals(strings[4])) {
            logRemoteMessage(command);
            if (guardCount == 0) {
                return;
            }
        }
        // handleUnsupported always throws, so the exception reaches the caller of this method.
        if (type.equals(strings[23])) {
            handleUnsupported(command);
            if (guardCount == 0) {
                return;
            }
        }
        if (type.equals(strings[31])) {
            refreshContext();
            if (guardCount == 0) {
                return;
            }
        }
        if (type.equals(strings[29])) {
            return;
        }
        // Runs the scheduler when there is one; without it, the flush task is run by name instead.
        if (type.equals(strings[25])) {
            if (this.scheduler != null) {
                this.scheduler.trigger();
                if (guardCount == 0) {
                    return;
                }
            }
            this.flushTask.run(strings[26]);
            if (guardCount == 0) {
                return;
            }
        }
        // This branch and the ones after it follow one pattern: with no listener a verbose note is
        // logged, and with a listener the matching callback receives the whole command.
        if (type.equals(strings[27])) {
            if (this.listener == null) {
                LogHelper.logVerbose(logTag, strings[14]);
                if (guardCount == 0) {
                    return;
                }
            }
            this.listener.onReport(command);
            if (guardCount == 0) {
                return;
            }
        }
        if (type.equals(strings[34])) {
            if (this.listener == null) {
                LogHelper.logVerbose(logTag, strings[24]);
                if (guardCount == 0) {
                    return;
                }
            }
            this.listener.onDispatch(command);
            if (guardCount == 0) {
                return;
            }
        }
        if (type.equals(strings[30])) {
            if (this.listener == null) {
                LogHelper.logVerbose(logTag, strings[15]);
                if (guardCount == 0) {
                    return;
                }
            }
            this.listener.onMessage(command);
            if (guardCount == 0) {
                return;
            }
        }
        if (type.equals(strings[20])) {
            if (this.listener == null) {
                LogHelper.logVerbose(logTag, strings[8]);
                if (guardCount == 0) {
                    return;
                }
            }
            this.listener.onPauseRequested(command);
            if (guardCount == 0) {
                return;
            }
        }
        if (type.equals(strings[11])) {
            if (this.listener == null) {
                LogHelper.logVerbose(logTag, strings[32]);
                if (guardCount == 0) {
                    return;
                }
            }
            // A host update also counts as a finish, so the listener gets both calls in this
            // order.
            this.listener.onHostUpdate(command);
            this.listener.onFinish();
            if (guardCount == 0) {
                return;
            }
        }
        // Marks sending as allowed before draining the queue, so messages queued during the drain
        // are sent at once.
        if (type.equals(strings[21])) {
            setPaused(true);
            ConnectionEvents.onReady();
            flushPending();
            if (guardCount == 0) {
                return;
            }
        }
        if (type.equals(strings[22])) {
            if (this.listener == null) {
                LogHelper.logVerbose(logTag, strings[3]);
                if (guardCount == 0) {
                    return;
                }
            }
            this.listener.onReset(command);
            if (guardCount == 0) {
                return;
            }
        }
        // Parses the nested config object, applies it to the context, then reports the items back
        // with a user context built from the context's current identifiers and attributes, the
        // current experiment state and -1.
        if (type.equals(strings[16])) {
            try {
                ExperimentConfig config = ExperimentConfig.parse(command.getJSONObject(strings[7]), env);
                this.context.applyConfig(config);
                sendBatch(config.getItems(), new UserContext(this.context.getUserId(), this.context.getAnonymousId(), this.context.getUserAttributes(), this.context.getPilotId(), this.context.getDeviceAttributes(), ExperimentState.current(), -1));
                return;
            } catch (ConfigException e) {
                // A config error ends handling here, while a JSON error returns only when
                // guardCount is zero.
                LogHelper.logErrorWithThrowable(logTag, strings[10], e);
                return;
            } catch (JSONException e) {
                LogHelper.logErrorWithThrowable(logTag, strings[2], e);
                if (guardCount == 0) {
                    return;
                }
            }
        }
        if (type.equals(strings[13])) {
            sendKeys();
            if (guardCount == 0) {
                return;
            }
        }
        // An integer field equal to 8 stops the source for good. The log then names the transport
        // endpoint only when it differs from the default one.
        if (type.equals(strings[1])) {
            if (command.optInt(strings[12]) == 8) {
                stop();
                String endpointSuffix = "";
                if (!ServerEndpoints.getDefault().equals(this.transport.getEndpoint())) {
                    endpointSuffix = strings[5] + this.transport.getEndpoint();
                }
                LogHelper.releaseInfo(logTag, strings[18] + endpointSuffix + strings[33]);
                if (guardCount == 0) {
                    return;
                }
            }
            // Any other value of that field is logged and the connection is reset.
            LogHelper.logWarning(logTag, strings[17] + command);
            this.transport.resetConnection();
            if (guardCount == 0) {
                return;
            }
        }
        // Unknown types are logged with the full command, and the connection is reset.
        LogHelper.logWarning(logTag, strings[9] + command);
        this.transport.resetConnection();
    }

    public void runScheduler() {
        this.scheduler.trigger();
    }

    public boolean isConnected() {
        return this.transport.isConnected();
    }

    /**
     * Wraps the message in a two-field envelope and hands it straight to the transport, bypassing
     * the pending queue.
     */
    public void send(JSONObject msg) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put(strings[50], strings[51]);
            envelope.put(strings[53], msg);
            this.transport.send(envelope);
        } catch (JSONException e) {
            LogHelper.logErrorWithThrowable(logTag, strings[52], e);
        }
    }

    // Sends right away once allowed, otherwise keeps the message for later.
    public void enqueue(JSONObject msg) {
        // Before the ready command has set the flag, the message is queued instead of sent.
        if (isPaused()) {
            send(msg);
            if (guardCount == 0) {
                return;
            }
        }
        this.pendingQueue.add(msg);
    }

    /**
     * Each drained message goes out through send; when guardCount is nonzero only the first one is
     * sent.
     */
    private void flushPending() {
        for (JSONObject msg : this.pendingQueue.drain()) {
            send(msg);
            if (guardCount != 0) {
                break;
            }
        }
    }

    /**
     * Logs a text field from the message at release level; a missing field is logged as an error
     * instead of being thrown.
     */
    public void logRemoteMessage(JSONObject msg) {
        try {
            String text = msg.getString(strings[78]);
            String prefix = strings[76];
            LogHelper.releaseInfo(logTag, prefix + text);
        } catch (JSONException e) {
            LogHelper.logErrorWithThrowable(logTag, strings[77], e);
        }
    }

    private void handleUnsupported(JSONObject msg) {
        throw new UnsupportedOperationException(strings[67]);
    }

    /**
     * Same as the refresh done for the earlier command type, kept as a separate method for the
     * refresh command.
     */
    private void refreshContext() {
        this.context.refresh();
    }

    /**
     * Builds an event from the type, the key's string form and the context map, then sends it at
     * once rather than queueing it.
     */
    public void sendEvent(String eventType, EventKey eventKey, Map<String, Object> context) {
        try {
            JSONObject jsonEvent = new JSONObject();
            jsonEvent.put(strings[39], strings[38]);
            jsonEvent.put(strings[35], eventType);
            jsonEvent.put(strings[37], eventKey.getKey());
            jsonEvent.put(strings[36], new JSONObject(context));
            send(jsonEvent);
        } catch (JSONException e) {
            LogHelper.releaseError(logTag, strings[40]);
        }
    }

    /**
     * Goes through enqueue, so before the ready command this message waits in the queue.
     */
    public void sendMessage(String message) {
        try {
            JSONObject jsonEvent = new JSONObject();
            jsonEvent.put(strings[75], strings[74]);
            jsonEvent.put(strings[72], message);
            enqueue(jsonEvent);
        } catch (JSONException e) {
            LogHelper.releaseError(logTag, strings[73]);
        }
    }

    /**
     * The heartbeat is queued like sendMessage, and the current stack is then logged.
     */
    public void sendHeartbeat(long commitId) {
        try {
            JSONObject jsonMessage = new JSONObject();
            jsonMessage.put(strings[62], strings[61]);
            jsonMessage.put(strings[58], commitId);
            enqueue(jsonMessage);
            Logger.logStack(strings[60]);
        } catch (JSONException e) {
            LogHelper.releaseError(logTag, strings[59]);
        }
    }

    /**
     * Items without a variant id are skipped when guardCount is zero; each kept item is wrapped
     * with this source, its id and the user context.
     */
    public void sendBatch(List<JsonArrayProvider> items, UserContext context) {
        try {
            JSONObject outer = new JSONObject();
            outer.put(strings[57], strings[54]);
            JSONArray values = new JSONArray();
            for (JsonArrayProvider item : items) {
                Long variantId = item.getVariantId();
                if (variantId != null || ConfigSource.guardCount != 0) {
                    values.put(new JsonWrapperOwner(this, variantId, item, context));
                    if (ConfigSource.guardCount != 0) {
                        break;
                    }
                }
            }
            outer.put(strings[55], values);
            send(outer);
        } catch (JSONException e) {
            LogHelper.releaseError(logTag, strings[56]);
        }
    }

    /**
     * Collects the keys of the context's filtered attributes and sends them directly on the
     * transport, without the envelope that send adds.
     */
    public void sendKeys() {
        try {
            JSONObject outer = new JSONObject();
            outer.put(strings[70], strings[69]);
            JSONArray values = new JSONArray();
            for (String key : this.context.getAttributes(AttributeMap.newFilter()).keySet()) {
                values.put(key);
                if (ConfigSource.guardCount != 0) {
                    break;
                }
            }
            outer.put(strings[71], values);
            this.transport.send(outer);
        } catch (JSONException e) {
            LogHelper.releaseError(logTag, strings[68]);
        }
    }

    /**
     * Flattens every registered variable list into one array of name and value entries, then sends
     * it directly on the transport, as sendKeys does.
     */
    public void sendVariables() {
        try {
            JSONObject outer = new JSONObject();
            outer.put(strings[65], strings[63]);
            JSONArray values = new JSONArray();
            for (List<ApptimizeVar> vars : VarRegistry.getAll().values()) {
                for (ApptimizeVar var : vars) {
                    String fullName = ApptimizeVarAccessor.getName(var);
                    Object value = ApptimizeVarAccessor.getValue(var);
                    values.put(new DynamicVariableJson(this, var, fullName, value));
                    if (ConfigSource.guardCount != 0) {
                        break;
                    }
                }
                if (ConfigSource.guardCount != 0) {
                    break;
                }
            }
            outer.put(strings[64], values);
            this.transport.send(outer);
        } catch (JSONException e) {
            LogHelper.releaseError(logTag, strings[66]);
        }
    }

    /**
     * Registers a method taking a Date with the dispatcher; if the lookup fails the result is
     * null.
     */
    private BoundMethodProxy createRefreshTask() {
        BoundMethodProxy boundMethodProxy = null;
        try {
            boundMethodProxy = new ProxyBuilder(this).registerMethod(strings[41], ConfigSource.class.getDeclaredMethod("", Date.class)).build(this.apptimizeContext.getDispatcher());
        } catch (NoSuchMethodException e) {
            LogHelper.logDebugWithThrowable(logTag, strings[42], e);
        }
        return boundMethodProxy;
    }

    /**
     * Same as createRefreshTask, but for a method with no parameters, built as a FlushTask.
     */
    private FlushTask createFlushTask() {
        FlushTask flushTask = null;
        try {
            flushTask = new JobBuilder(this).registerMethod(strings[44], ConfigSource.class.getDeclaredMethod("")).build(this.apptimizeContext.getDispatcher());
        } catch (NoSuchMethodException e) {
            LogHelper.logDebugWithThrowable(logTag, strings[43], e);
        }
        return flushTask;
    }

    @Override
    public long getElapsedMillis() {
        return 0L;
    }

    @Override
    public void resume() {}

    @Override
    public void pause() {}

    public void resetTimer() {}

    /**
     * Static access to the paused flag, for callers outside this instance.
     */
    static void accessSetPaused(ConfigSource source, boolean paused) {
        source.setPaused(paused);
    }
}
