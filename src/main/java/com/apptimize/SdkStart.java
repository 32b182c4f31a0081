/*
 * Builds the Environment, publishes it as Apptimize.core and then wires the parts onto it in
 * order. The parts are preferences, host context, the Scheduler's config stack, event upload, the
 * cross-process hub and client, lifecycle tracking, config source, event sink, view tracking and
 * logging. Each step reads what an earlier one set, such as the scheduler's ApiClient and Clock
 * for the uploader. The core is marked started and only then is the config source started.
 */
package com.apptimize;

import android.content.Context;
import android.os.Process;

import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

/** Starts each part of the SDK on a new core, in the order their code needs. */
final class SdkStart {
    /**
     * Static, so the lifecycle objects outlive this call; the tracker is checked for null before a
     * listener is added to it.
     */
    static ActivityLifecycleTracker lifecycleTracker;
    static ActivityLifecycleManager lifecycleManager;

    private SdkStart() {
    }

    /** Builds the core and starts the parts on it (called by name from Apptimize.setup). */
    static void start(Context context, String appKey, ApptimizeOptions options) {
        Environment env = new Environment(context, appKey, options);
        // Published before any part is built.
        Apptimize.core = env;
        SharedPreferenceStore.init(env);
        env.hostContext = new HostContext(context, Executors.newCachedThreadPool(), new ConnectionProvider(), env);
        // Makes the ApiClient and Clock that the uploader and event recording below reuse.
        Scheduler scheduler = Scheduler.start(env);
        env.scheduler = scheduler;
        EventUploader uploader = new EventUploader(appKey, ActivityFilter.getVersionName(context), scheduler.apiClient, scheduler.clock, new Properties(), env);
        uploader.setListener(env.getAppContext());
        env.events = new SyncCoordinator(env, uploader::openConnection, scheduler.apiClient.config.getUploadHosts());
        // From here on, the event reporter and the clock both record into the SyncCoordinator made
        // just above.
        env.getEventReporter().sink = env.events::record;
        scheduler.clock.recorder = env.events::record;
        ProcessHub hub = new ProcessHub(env.getMethodTarget(), context, env.getEventReporter(), Process.myPid(), ActivityFilter.isMainProcess(context));
        env.channel = hub;
        env.processClient = new ProcessClient(hub, env, Process.myPid());
        // In the hosting process the client connects to the hub's messenger directly; in any other
        // process it binds through the context.
        if (hub.hosting) {
            env.processClient.connect(hub.getMessenger());
        } else {
            env.processClient.bind(context);
        }
        lifecycleTracker = ActivityLifecycleTracker.getInstance(context, env.getDispatcher());
        lifecycleManager = new ActivityLifecycleManager(lifecycleTracker, env, null);
        env.configSource = new ConfigSource(appKey, ActivityFilter.getVersionName(context), context.getPackageName(), null, WebSocketClient::new,
                env.getAppContext(), env, !env.isEnabled(), true, false);
        env.configSource.attach(lifecycleManager);
        env.eventSink = new EventSink(env.disabled, new ActivityTracker(), env.getAppContext(), env.options.isExplicitActivitiesOnly(), scheduler);
        ActivityLifecycleListener listener = new ActivityLifecycleListener(env.eventSink);
        if (lifecycleTracker != null) {
            lifecycleTracker.addListener(listener);
        }
        lifecycleManager.addListener(new ForegroundCallbacks(listener));
        // Crash hooks are installed only when FeatureFlags is active.
        if (FeatureFlags.isActive()) {
            CrashHooks.installCrashHooks();
        }
        // A new random UUID is passed on each start.
        RolloutManager.initialize(context, RolloutState.UNSET, UUID.randomUUID().toString(), new Eligibility(true, false));
        env.viewTracker = new ViewTracker(context.getClassLoader(), lifecycleTracker, env.configSource, env, env.eventSink, new ActivityDispatcher(), env.hostContext, env.options.isExplicitActivitiesOnly());
        env.viewTracker.recorder = env.events;
        Logger.init(env, context, env.getAppContext(), env.viewTracker);
        env.invocationTracker = new InvocationTracker(env);
        env.addTask(new InitializationTask(env.getAppContext()));
        // The core is marked started before the config source is started, which is the last step.
        env.markStarted();
        env.configSource.start();
    }
}
