/*
 * Robolectric tests of SDK start-up. Setup builds the shared core Environment, its SDK thread, the
 * settings store and activity tracking. Later tests drive that core through activity transitions,
 * app listeners, disabling, invocation tracking and a failing task. Each test nulls the static
 * Apptimize.core first so setup builds a new one. Most results are read back through
 * Environment.current() and its dispatcher or scheduler. Latches and short polling loops wait for
 * work that finishes on the SDK thread rather than the test thread.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void reset() {
        // setup keeps an existing core, as setupBuildsCoreOnce shows, so without this reset every
        // test would reuse the first test's core.
        Apptimize.core = null;
    }

    /**
     * Every current caller passes null options; the core that setup just built is returned.
     */
    private Environment setup(ApptimizeOptions options) {
        Context app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "test-key", options);
        return Environment.current();
    }

    // Setup builds the core, the SDK thread, the settings store and activity tracking, once.
    @Test
    public void setupBuildsCoreOnce() {
        Environment env = setup(null);
        assertNotNull(SharedPreferenceStore.getInstance());
        assertNotNull(SdkStart.lifecycleTracker);
        AtomicReference<Thread> ran = new AtomicReference<>();
        env.getDispatcher().enqueue(new BaseTask() {
            @Override
            public void run() {
                ran.set(Thread.currentThread());
            }
        });
        // The asserts below need execute not to return before its no-op has run, and so before the
        // task queued ahead of it has run too.
        env.getDispatcher().execute(new NoOpRunnable());
        assertSame(env.getDispatcher().thread, ran.get());
        assertNotSame(Thread.currentThread(), ran.get());
        // A second setup with another key and no options must leave the first core in place.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "other-key");
        assertSame(env, Apptimize.core);
    }

    // The last activity leaving sends the app to the background; the next one brings it back.
    @Test
    public void backgroundAndForeground() throws Exception {
        Environment env = setup(null);
        CountDownLatch backgrounded = new CountDownLatch(1);
        CountDownLatch resumed = new CountDownLatch(1);
        SdkStart.lifecycleManager.addListener(new ActivityLifecycleCallbacks() {
            @Override
            public void onBackgrounded() {
                backgrounded.countDown();
            }

            @Override
            public void onResumedFromBackground(Activity activity) {
                resumed.countDown();
            }
        });
        // setup() drives the activity to resumed, so pausing and stopping it leaves no started
        // activity, which should fire onBackgrounded.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        // The latches have timeouts, so a callback that never comes fails the test instead of
        // hanging it.
        assertTrue(backgrounded.await(5, TimeUnit.SECONDS));
        controller.start().resume();
        assertTrue(resumed.await(5, TimeUnit.SECONDS));
    }

    // The app's metadata listener hears that the app came to the foreground, and the metadata is fetched again.
    @Test
    public void foregroundReachesAppListenerAndRefetches() throws Exception {
        Scheduler scheduler = setup(null).getScheduler();
        // Running a no-op through the scheduler and then clearing lastResult means the next
        // non-null result comes from the fetch the foreground starts, not from an earlier one.
        scheduler.execute(new NoOpRunnable());
        scheduler.lastResult.set(null);
        CountDownLatch foregrounded = new CountDownLatch(1);
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<?> flags) {
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
                if (willRefreshMetadata) {
                    foregrounded.countDown();
                }
            }
        });
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(foregrounded.await(5, TimeUnit.SECONDS));
        // Polls for up to about two seconds (100 tries of 20 ms) for that refetch to finish.
        for (int i = 0; i < 100 && scheduler.lastResult.get() == null; i++) {
            Thread.sleep(20);
        }
        // The test only needs the refetch to have completed, and it expects that fetch to end in
        // HTTP_ERROR.
        assertEquals(FetchResult.HTTP_ERROR, scheduler.lastResult.get());
    }

    // The first processed results reach the app's listener once and mark the experiments processed.
    @Test
    public void experimentsProcessedReachAppOnce() throws Exception {
        Environment env = setup(null);
        List<Thread> calls = new CopyOnWriteArrayList<>();
        Apptimize.setOnExperimentsProcessedListener(() -> calls.add(Thread.currentThread()));
        try {
            env.getAppContext().onExperimentsProcessed();
            // The second call checks that the listener still runs only once.
            env.getAppContext().onExperimentsProcessed();
            // Flushes the dispatcher so that the listener call, which is expected on the SDK
            // thread, has happened before the asserts.
            env.getDispatcher().execute(new NoOpRunnable());
            assertTrue(Apptimize.experimentsProcessed.get());
            assertEquals(1, calls.size());
            assertSame(env.getDispatcher().thread, calls.get(0));
        } finally {
            // The listener is static, so it is cleared even when an assert fails.
            Apptimize.setOnExperimentsProcessedListener(null);
        }
    }

    // Once disabled, the SDK reports itself off, the dashboard link stops and a sync tick fetches nothing; the process hub
    // pauses every process, so this process's client hears the pause back. (Under Robolectric the hidden
    // activity service name makes this a secondary process: it binds the SDK's service, here the main process's hub.)
    @Test
    public void disableSilencesTracking() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProcessHub mainHub = new ProcessHub(MethodTarget.create(), app, new EventReporter(), 1, true);
        // Any bind to ApptimizeService now receives mainHub's binder, which is what lets the SDK's
        // client reach this hub.
        org.robolectric.Shadows.shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, ApptimizeService.class), mainHub.getMessenger().getBinder());
        Environment env = setup(null);
        // The SDK's own channel must be a non-hosting ProcessHub, that is, a client of mainHub.
        assertFalse(((ProcessHub) env.channel).hosting);
        // Idling the main looper lets the bind complete and the client register.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Scheduler scheduler = env.getScheduler();
        Robolectric.buildActivity(Activity.class).setup();
        // Waits until the scheduler has no pending task, after which the transport is expected to
        // be in WAITING.
        for (int i = 0; i < 100 && scheduler.pendingTask != null; i++) {
            Thread.sleep(20);
        }
        assertEquals(LifecycleState.WAITING, env.configSource.transport.state);
        Apptimize.disable();
        assertFalse(env.getConfig().isEnabled());
        assertEquals(LifecycleState.STOPPED, env.configSource.transport.state);
        // A manual sync tick after disabling must schedule nothing.
        scheduler.trigger();
        assertNull(scheduler.pendingTask);
        // The pause travels back through hub messages, so each pass idles the main looper to
        // deliver them.
        for (int i = 0; i < 100 && !env.processClient.disabled; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(env.processClient.registered && env.processClient.disabled);
    }

    // Invocation tracking finds a method on the stack; its start-up stack cache is dropped once started.
    @Test
    public void invocationTracking() throws Exception {
        Environment env = setup(null);
        assertNull(env.invocationTracker.threadStackCache);
        // This test method is on the current stack, so it is found; disableSilencesTracking is not
        // running, so it is not found.
        assertTrue(env.invocationTracker.isCalledFrom(StartTest.class.getMethod("invocationTracking")));
        assertFalse(env.invocationTracker.isCalledFrom(StartTest.class.getMethod("disableSilencesTracking")));
    }

    // A task that throws on the SDK thread is logged once to the app's log monitor (which hears every SDK thread), and the thread goes on.
    @Test
    public void failingTaskIsLoggedAndSdkThreadGoesOn() {
        Environment env = setup(null);
        List<Throwable> logged = new CopyOnWriteArrayList<>();
        // Only messages that carry a throwable are kept, so the count below ignores logs without
        // one.
        LogHelper.setLogMonitor((level, tag, message, throwable) -> {
            if (throwable != null) {
                logged.add(throwable);
            }
        }, true);
        try {
            IllegalStateException boom = new IllegalStateException("boom");
            env.getDispatcher().enqueue(new BaseTask() {
                @Override
                public void run() {
                    throw boom;
                }
            });
            AtomicReference<Boolean> ran = new AtomicReference<>(false);
            // execute returns only after this task has run, so ran being true shows the SDK thread
            // survived the throw and kept taking tasks.
            env.getDispatcher().execute(new BaseTask() {
                @Override
                public void run() {
                    ran.set(true);
                }
            });
            assertTrue(ran.get());
            // Throwable equality is identity, so this counts logs of this exact exception object:
            // it must be logged once, neither dropped nor repeated.
            assertEquals(1, Collections.frequency(logged, boom));
        } finally {
            // The monitor is static; clearing it keeps later tests' logs out of this list.
            LogHelper.setLogMonitor(null, false);
        }
    }
}
