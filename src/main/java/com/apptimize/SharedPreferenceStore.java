/*
 * Keeps one process-wide store of typed values backed by Android SharedPreferences, whose file
 * name is a fixed prefix plus the app's package name. Each getter or setter builds a small reader
 * or writer task and runs it through runStorageOp, which brackets it with the current storage's
 * acquire and release. Getters take their result from an AtomicReference the task fills; setters
 * and clear go through applyEdits as PreferenceMigration objects. getInstance returns null until
 * init has run.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public class SharedPreferenceStore
{
    private static final String TAG = SharedPreferenceStore.class.getSimpleName();
    private static SharedPreferenceStore instance;
    /**
     * Starts as MemoryStorage and can be swapped for FileStorage; every operation acquires and
     * releases whichever is current.
     */
    private Storage storage;
    private ApptimizeContext settings;
    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 114;
                    break;
            }
            // Keys cycle every five characters: index 3 gets key 113, and index 8 gets it too
            // since 8 % 5 is 3.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public static void init(final ApptimizeContext context) {
        // Only the first call creates the instance; later calls keep it and ignore their context.
        if (SharedPreferenceStore.instance == null) {
            SharedPreferenceStore.instance = new SharedPreferenceStore(context);
        }
    }
    
    public static SharedPreferenceStore getInstance() {
        return SharedPreferenceStore.instance;
    }
    
    private SharedPreferenceStore(final ApptimizeContext settings) {
        this.settings = null;
        this.settings = settings;
        this.storage = new MemoryStorage();
    }
    
    SharedPreferences getPreferences(final Context context) {
        // allowThreadDiskReads relaxes StrictMode for this thread and returns the previous policy,
        // which the finally block restores even if opening the file throws.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getSharedPreferences(SharedPreferenceStore.STRINGS[0] + context.getPackageName(), Context.MODE_MULTI_PROCESS);
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
    
    public synchronized boolean getBoolean(final Context context, final String key, final boolean defaultValue) {
        final Context applicationContext = context.getApplicationContext();
        // Seeding the holder with the default means a failed storage operation, which runStorageOp
        // only logs, still returns the default.
        final AtomicReference atomicReference = new AtomicReference(defaultValue);
        this.runStorageOp(new BooleanPrefReader(this, atomicReference, applicationContext, key, defaultValue));
        return (Boolean)atomicReference.get();
    }
    
    public synchronized void setBoolean(final Context context, final String key, final boolean value) {
        // Writes go through applyEdits, so they run under the same synchronized lock and storage
        // bracket as reads.
        this.applyEdits(context.getApplicationContext(), new BooleanPreferenceWriter(this, key, value));
    }
    
    public synchronized long getLong(final Context context, final String key, final long defaultValue) {
        final Context applicationContext = context.getApplicationContext();
        final AtomicReference atomicReference = new AtomicReference(defaultValue);
        this.runStorageOp(new LongPrefReader(this, atomicReference, applicationContext, key, defaultValue));
        return (Long)atomicReference.get();
    }
    
    public synchronized void setLong(final Context context, final String key, final long value) {
        this.applyEdits(context.getApplicationContext(), new LongPreferenceWriter(this, key, value));
    }
    
    public synchronized String getString(final Context context, final String key, final String defaultValue) {
        final Context applicationContext = context.getApplicationContext();
        // Unlike the boolean and long getters, the holder starts empty, so null comes back unless
        // the reader task stores a value.
        final AtomicReference atomicReference = new AtomicReference();
        this.runStorageOp(new StringPrefReader(this, atomicReference, applicationContext, key, defaultValue));
        return (String)atomicReference.get();
    }
    
    public synchronized void setString(final Context context, final String key, final String value) {
        this.applyEdits(context.getApplicationContext(), new StringPreferenceWriter(this, key, value));
    }
    
    public synchronized Date getDate(final Context context, final String key, final Date defaultValue) {
        final Context applicationContext = context.getApplicationContext();
        final AtomicReference atomicReference = new AtomicReference();
        this.runStorageOp(new DatePrefReader(this, applicationContext, key, atomicReference, defaultValue));
        return (Date)atomicReference.get();
    }
    
    public synchronized void setDate(final Context context, final String key, final Date value) {
        this.applyEdits(context.getApplicationContext(), new DatePreferenceWriter(this, key, value));
    }
    
    public synchronized void applyEdits(final Context context, final PreferenceMigration preferenceMigration) {
        this.runStorageOp(new PreferenceMigrationTask(this, context.getApplicationContext(), preferenceMigration));
    }
    
    public synchronized void clear(final Context context) {
        // Clearing is just another migration, so it follows the same path as the typed setters.
        this.applyEdits(context.getApplicationContext(), new ClearPreferencesAction(this));
    }
    
    public void useFileStorage(final Context context) {
        // Later operations acquire and release this file-backed storage, named by a fixed entry in
        // the string table, instead of the in-memory one.
        this.storage = new FileStorage(context, SharedPreferenceStore.STRINGS[1]);
    }
    
    private void runStorageOp(final BaseTask baseTask) {
        try {
            // If acquire throws, the task never runs and release is skipped; an IOException from
            // acquire or release is caught below.
            this.storage.acquire();
            try {
                baseTask.run();
            }
            finally {
                this.storage.release();
            }
        }
        catch (IOException ex) {
            // The failure is logged and swallowed, so getters fall back to whatever their holder
            // already contains.
            LogHelper.logErrorWithThrowable(SharedPreferenceStore.TAG, SharedPreferenceStore.STRINGS[2], ex);
        }
    }
}
