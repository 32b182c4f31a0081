/*
 * Writes diagnostic records as JSON to an append-only file in the app's files directory, but only
 * while Flags.enabled is true and the static active switch is on. init stores the collaborators
 * and starts a one-second timer that runs TraceSessionInfoTask. The public log methods build a
 * JSONObject from a key, a value, an optional stack trace and optional extras, then hand it to
 * write. write opens the file lazily, takes a new session id from the environment's session
 * counter, and writes the indented JSON piece by piece, prefixing each piece with the type, the
 * session id and a running sequence number. disable closes the writer, so the next write reopens
 * the file and starts a new session; every field is static and shared.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger {
    /**
     * Built once at class load; entries are referenced by index across the class, so reordering
     * them changes which text each call uses.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")
    };

    /**
     * Set by init; sendSessionInfo dereferences appCtx and viewTracker, and write returns silently
     * while appContext is null.
     */
    private static Environment environment;
    private static Context appContext;
    private static AppContext appCtx;
    private static ViewTracker viewTracker;
    // set by enable(), cleared by disable().
	static boolean active = false;
    // set once the remote config has been logged.
    static boolean started = false;
    static long lastTime = 0;
    // scheduled task that runs every second
    private static Timer timer = null;
    // writer for the log file
    private static OutputStreamWriter writer = null;
    // incrementing integer to assist when reading the logs.
	private static int sequence = 0;
    /**
     * Reassigned each time write opens a writer, whereas sequence is never reset and keeps
     * counting across sessions.
     */
    private static int sessionId = 0;

	/**
	 * Tag passed to both Log and LogHelper.
	 */
	static final String TAG = Logger.class.getSimpleName();

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position modulo 5, for example index 7 gives 7 % 5 = 2 and key
            // 16; XOR with the same key restores the input.
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

	/**
	 * Does nothing when Flags.enabled is false; repeated calls replace the collaborators but
	 * create the timer only once.
	 */
	public static void init(Environment environment, Context context, AppContext appContext, ViewTracker viewTracker) {
        Boolean enabled = Flags.enabled;
        if (enabled) {
            Logger.environment = environment;
			Logger.appContext = context;
			Logger.appCtx = appContext;
			Logger.viewTracker = viewTracker;

			if (Logger.timer == null) {
                Logger.timer = new Timer();
                // First run after 1000 ms, then every 1000 ms.
                timer.schedule(new TraceSessionInfoTask(), 1000, 1000);
            }
        }
	}

    /**
     * Opening the file is deferred to the first write.
     */
    public static void enable() {
        active = true;
    }

    /**
     * Synchronized with write so closing cannot interleave with a record being written; the final
     * stack record is logged before active is cleared.
     */
    public static synchronized void disable() {
        logStack(STRINGS[22]);
        active = false;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ioe) {
                // ignore
            } finally {
                // Nulling the writer makes the next write reopen the file and draw a new session
                // id.
                writer = null;
            }
        }
    }

    public static void resetLastTime() {
        lastTime = 0;
    }

    /**
     * Remote config is written on each call until one write of it returns without a JSONException;
     * the experiment snapshot is written on every active call, and its JSONException propagates to
     * the caller.
     */
    public static void sendSessionInfo() throws JSONException {
        Boolean enabled = Flags.enabled;
        if (enabled) {
            if (active) {
                Log.i(TAG, STRINGS[4]);
                if (!started) {
                    // remote config
                    RemoteConfig rc = appCtx.getRemoteConfig();
                    if (rc != null) {
                        try {
                            Logger.write(STRINGS[2], rc.toJson());
                            // Set only after the write call returns without throwing.
                            started = true;
                        } catch (JSONException ex) {
                            // ignored
                        }
                    }
                }

                // experiment info
                ExperimentSnapshot es = appCtx.getExperimentSnapshot();
                if (es != null) {
                    Logger.write(STRINGS[3], es.toJson());
                }

                viewTracker.getState().log();
            }
        }
    }

    public static void logPair(String keyName, Object value) {
        logPairWithExtras(keyName, value, null, null);
    }

    /**
     * A null value is replaced by STRINGS[9]; values containing either filtered string are dropped
     * without writing anything.
     */
    public static void logPairWithExtras(String keyName, Object value, Object extra, Object[] extras) {
        Boolean enabled = Flags.enabled;
        if (enabled) {
            if (active) {
                String v = (value == null ? STRINGS[9] : value.toString());
                if (v.contains(STRINGS[10]) || v.contains(STRINGS[8])) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject().put(keyName, v);
                    if (extra != null) {
                        obj.put("", extra.toString());
                    }
                    if (extras != null) {
                        // Extras are keyed by array index, for example {a, null, c} gives keys "0"
                        // and "2"; null entries are skipped.
                        for (int j = 0; j < extras.length; j++) {
                            if (extras[j] != null) {
                                obj.put(((Integer) j).toString(), extras[j].toString());
                            }
                        }
                    }
                    Logger.write("", obj);
                } catch (JSONException ex) {
                    // On a JSON failure an empty object is still written, so the call leaves a
                    // record.
                    Logger.write("", new JSONObject());
                }
            }
        }
    }

    public static void logWithStack(String keyName, Object value) {
        logWithStackExtras(keyName, value, null, null);
    }

    /**
     * Same as logPairWithExtras, plus the current thread's stack trace rendered by
     * Arrays.toString, which includes Logger's own frames.
     */
    public static void logWithStackExtras(String keyName, Object value, Object extra, Object[] extras) {
        Boolean enabled = Flags.enabled;
        if (enabled) {
            if (active) {
                String v = (value == null ? STRINGS[24] : value.toString());
                if (v.contains(STRINGS[26]) || v.contains(STRINGS[23])) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject().put(keyName, v).put(STRINGS[25], Arrays.toString(Thread.currentThread().getStackTrace()));
                    if (extra != null) {
                        obj.put("", extra.toString());
                    }
                    if (extras != null) {
                        for (int j = 0; j < extras.length; j++) {
                            if (extras[j] != null) {
                                obj.put(((Integer) j).toString(), extras[j].toString());
                            }
                        }
                    }
                    Logger.write("", obj);
                } catch (JSONException ex) {
                    Logger.write("", new JSONObject());
                }
            }
        }
    }

    public static void logStack(String keyName) {
        Boolean enabled = Flags.enabled;
        if (enabled) {
            if (active) {
                try {
                    // Records the name together with the caller's stack trace.
                    JSONObject obj = new JSONObject().put(STRINGS[0], keyName).put(STRINGS[1], Arrays.toString(Thread.currentThread().getStackTrace()));
                    Logger.write("", obj);
                } catch (JSONException ex) {
                    Logger.write("", new JSONObject());
                }
            }
        }
    }

    /**
     * list must be non-null; an empty list yields an empty array.
     */
    public static void logList(String keyName, List<ChildExperiment> list) {
        Boolean enabled = Flags.enabled;
        if (enabled) {
            if (active) {
                try {
                    JSONArray a = new JSONArray();
                    for (int j = 0; j < list.size(); j++) {
                        a.put(list.get(j).toJson());
                    }
                    JSONObject obj = new JSONObject().put(STRINGS[5], keyName).put(STRINGS[7], Arrays.toString(Thread.currentThread().getStackTrace())).put(STRINGS[6], a);
                    Logger.write("", obj);
                } catch (JSONException ex) {
                    Logger.write("", new JSONObject());
                }
            }
        }
    }

	// write out a JSONObject with identifier.
	public synchronized static void write(String type, JSONObject obj) {
        // Class-level synchronization means one thread at a time updates writer, sessionId and
        // sequence.
        try {
            Boolean enabled = Flags.enabled;
            if (enabled) {
                // Nothing is written before init supplies a context or while inactive.
                if (active && appContext != null) {
                    String j = type + Logger.sessionId + Logger.sequence + "";
                    String fileName = STRINGS[17];
                    // is there a writer already open?
                    if (writer == null) {
                        try {
                            String path = appContext.getFilesDir().getAbsolutePath();
                            LogHelper.unrecordedInfo(TAG, STRINGS[21] + path);
                            File log = new File(appContext.getFilesDir().getAbsolutePath(), fileName);
                            // Opened in append mode, so lines from earlier sessions are kept.
                            OutputStream stream = new FileOutputStream(log, true);
                            writer = new OutputStreamWriter(stream, STRINGS[20]);
                            System.out.println(STRINGS[11] + writer + STRINGS[16] + log);
                            // new session, need to get a new sessionId.
                            Logger.sessionId = environment.getSessionCounter().next();
                            logStack(STRINGS[14] + Logger.sessionId);
                        } catch (Exception e) {
                            LogHelper.unrecordedInfoWithThrowable(TAG, STRINGS[13], e);
                        }
                    }
                    if (writer != null) {
                        try {
                            // toString(4) indents by four spaces; each split piece gets its own
                            // prefix, for example session 3 with sequence 10 and three pieces
                            // gives 310, 311 and 312 and leaves sequence at 13.
                            String sa[] = obj.toString(4).split(STRINGS[18]);
                            for (int i = 0; i < sa.length; i++) {
                                j = type + Logger.sessionId + Logger.sequence + STRINGS[12] + sa[i];
                                Logger.sequence++;
                                if (writer != null) {
                                    try {
                                        // A failure on one line is swallowed and the remaining
                                        // lines are still attempted.
                                        writer.write(j + "\n");
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            try {
                                // Flushing after every record puts the lines in the file even if
                                // close is never reached.
                                writer.flush();
                            } catch (Exception e) {
                            }
                        } catch (JSONException ex) {
                            // If the object cannot be rendered, the record is dropped and only
                            // reported through LogHelper.
                            LogHelper.unrecordedInfoWithThrowable(TAG, STRINGS[19] + type + STRINGS[15] + obj, ex);
                        }
                    }
                    if (type.startsWith("")) {
                        started = true;
                    }

                    if (!type.startsWith("")) {
                        resetLastTime();
                    }
                }
            }
        } catch (Throwable thr$) {
            throw thr$;
        }
    }

    /**
     * Logs the view's toString as a plain pair.
     */
    public static void logView(String keyName, View view) {
        logPair(keyName, view);
    }

    /**
     * Logs the event's toString as a plain pair.
     */
    public static void logEvent(String keyName, Object event) {
        logPair(keyName, event);
    }
}
