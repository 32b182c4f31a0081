/*
 * Tracks activity lifecycle events for the whole application. The constructor registers a
 * LifecycleDispatcher with the Application, and that dispatcher forwards each callback to the
 * listeners held in this tracker's list. When FeatureFlags is active, the constructor also wraps
 * the given class loader in a ClassLoaderHook, and register passes hook targets through it. It
 * also queues an ActivityResumeTask for an activity that already has a focused window, so
 * listeners get a resume event for it. getInstance builds the tracker indirectly: the dispatcher
 * executes a ManagerInitTask, and that task fills a shared reference with the tracker.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ActivityLifecycleTracker implements LifecycleSource {
    private static final String logTag = ActivityLifecycleTracker.class.getSimpleName();
    /**
     * Message table filled once by the static block below; entry i is the i-th literal passed
     * through unscramble, in order. getInstance logs entry 0 and the constructor logs entry 1.
     */
    private static final String[] strings;

    static {
        String[] foo = new String[2];
        int i = 0;

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        strings = foo;
    }

    // XOR-decodes an obfuscated string constant in place
    private static char[] unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return chars;
    }

    /**
     * CopyOnWriteArrayList lets LifecycleDispatcher iterate over a snapshot while addListener
     * appends, so no ConcurrentModificationException can occur.
     */
    List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Stays null when FeatureFlags is inactive at construction, and register checks for that.
     */
    private ClassLoaderHook dexLoader;

    ActivityLifecycleTracker(Application application, ClassLoader classLoader, Dispatcher commandQueue) {
        LifecycleDispatcher dispatcher = new LifecycleDispatcher(this);
        // Registration comes before the feature check, so lifecycle callbacks still reach
        // listeners when the early return below skips the class loader hook.
        application.registerActivityLifecycleCallbacks(dispatcher);
        if (!FeatureFlags.isActive()) {
            LogHelper.logWarning(logTag, String.format(strings[1]));
            return;
        }
        dexLoader = new ClassLoaderHook(classLoader);
        // Covers an activity that was already showing when the tracker was created, since its
        // resume callback has already fired.
        if (ActivityFilter.hasFocusedWindow(application)) {
            Activity activity = ActivityFilter.getCurrentActivity(application);
            if (activity != null) {
                commandQueue.enqueue(new ActivityResumeTask(this, dispatcher, activity));
            }
        }
    }

    public static ActivityLifecycleTracker getInstance(Context context, final Dispatcher commandQueue) {
        Context applicationContext = context.getApplicationContext();

        if (applicationContext instanceof Application) {
            // Filled in by ManagerInitTask when the dispatcher runs it.
            final AtomicReference<ActivityLifecycleTracker> trackerRef = new AtomicReference<>();
            commandQueue.execute(new ManagerInitTask(applicationContext, context, commandQueue, trackerRef));
            // Returns null unless ManagerInitTask has stored a tracker in the reference by the
            // time execute returns.
            return trackerRef.get();
        } else {
            LogHelper.releaseWarning(logTag, strings[0]);
            return null;
        }
    }

    @Override
    public synchronized void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void register(HookTarget reg) {
        // A hook target is dropped without notice when the hook was never created.
        if (dexLoader != null) {
            dexLoader.register(reg);
        }
    }
}
