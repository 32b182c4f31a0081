package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists events and string key-value settings in an on-device SQLite database, with one cached
 * instance per environment type. Events are written as a sequence number plus the event's JSON
 * text, and can be read back in bulk, counted, read singly with a consistency check, or deleted by
 * sequence number. The first time no database file exists, getStorage hands out a pending session
 * and queues a single background open on the executor. Once the open has run through openDatabase,
 * or a database file already exists, callers get a SQLite-backed session instead. Every SQL
 * statement, table and column name, file name and log message is taken from the decoded strings
 * table.
 */
public class EventDatabase extends SQLiteOpenHelper implements StorageProvider {
    private final String databaseName;
    private final ThreadPoolExecutor executor;
    private Context context;
    /**
     * Set exactly once, by the compare-and-set in openAsync, so at most one open task is ever
     * submitted for this instance.
     */
    private AtomicBoolean openRequested = new AtomicBoolean(false);
    /**
     * Becomes true after openDatabase has run onCreate; databaseExists then short-circuits to true
     * without touching the file system.
     */
    private AtomicBoolean opened = new AtomicBoolean(false);

    /**
     * Built once during class initialisation; the methods below pick entries by fixed index, so
     * reordering entries changes which statement or message each method uses.
     */
    private static final String[] strings= {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    static final String logTag = EventDatabase.class.getSimpleName();

    /**
     * Guarded by the class monitor through the synchronized getInstance; at most one provider is
     * created per environment type.
     */
    static private Map<EnvironmentType, StorageProvider> instances = new HashMap<>();

    // Strings are XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        // Each character is XORed with a mask picked by its position modulo 5; for example
        // position 7 gives 7 % 5 = 2, which selects the third case. Applying the same masks again
        // restores the input. The result is interned, so equal decoded strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 51;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    synchronized public static StorageProvider getInstance(Context context, EnvironmentType environmentType, ThreadPoolExecutor executor) {
        // The first caller for an environment type fixes the context and executor; later calls
        // with other arguments still get that same cached instance.
        if (!instances.containsKey(environmentType)) {
            StorageProvider instance = new EventDatabase(context, environmentType, executor);
            instances.put(environmentType, instance);
        }
        return instances.get(environmentType);
    }

    public EventDatabase(Context context, EnvironmentType environmentType, ThreadPoolExecutor executor) {
        // Schema version 6 is handed to SQLiteOpenHelper, which calls onUpgrade when an existing
        // file records an older version.
        super(context, databaseNameFor(environmentType), null, 6);
        databaseName= databaseNameFor(environmentType);
        this.context = context;
        this.executor = executor;
    }

    private static String databaseNameFor(EnvironmentType environment) {
        // SECONDARY maps to one file name and every other environment type to the other, so the
        // two never share a database.
        if (environment == EnvironmentType.SECONDARY) {
            return strings[10];
        }
        return strings[9];
    }


    @Override
    public void resetDatabase() {
        final SQLiteDatabase db = getWritableDatabase();
        LogHelper.logWarning(logTag, strings[25] + databaseName);
        // Both statements run on the same writable handle before onCreate rebuilds the schema on
        // it.
        db.execSQL(strings[24]);
        db.execSQL(strings[26]);
        onCreate(db);
    }

    /**
     * Runs both when SQLiteOpenHelper creates the file and again on existing files from
     * openDatabase, resetDatabase and onUpgrade. Its statements must therefore succeed when the
     * schema is already present, or execSQL throws.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(strings[19]);
        db.execSQL(strings[20]);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(strings[28]);
        db.execSQL(strings[33]);
        db.execSQL(strings[30]);
        db.execSQL(strings[31]);
        db.execSQL(strings[29]);
        // Only upgrades from a version below 5 run this extra statement; going from 4 to 6 runs
        // all six statements, while going from 5 to 6 runs five.
        if (oldVersion < 5) {
            db.execSQL(strings[32]);
        }
        onCreate(db);
    }

    /**
     * Null is rejected outright, while a failed insert, signalled by -1, is only logged. A
     * JSONException from toJson is passed up to insertEvents.
     */
    private void insertEvent(SQLiteDatabase db, Constants eventObject) throws JSONException {
        if (eventObject == null) {
            throw new NullPointerException();
        }

        ContentValues cv = new ContentValues();
        cv.put(strings[11], Long.valueOf(eventObject.sequenceNumber));
        cv.put(strings[13], eventObject.toJson().toString());

        if (db.insert(strings[14], null, cv) == -1) {
            LogHelper.releaseError(logTag, strings[12]);
        }
    }

    void insertEvents(SQLiteDatabase db, List<Constants> eventObjects) {
        if (eventObjects == null) {
            LogHelper.logWarning(logTag, strings[1]);
            return;
        }
        // Null and empty lists are both logged and ignored without touching the database.
        if (eventObjects.isEmpty()) {
            LogHelper.logWarning(logTag, strings[2]);
            return;
        }

        for (Constants eventObject : eventObjects) {
            // A JSON failure skips only that event and the loop continues. A null element makes
            // insertEvent throw a NullPointerException, which is not caught here and ends the
            // loop.
            try {
                insertEvent(db, eventObject);
            } catch (JSONException e) {
                LogHelper.releaseErrorWithThrowable(logTag, strings[0], e);
            }
        }
    }

    final List<JSONObject> loadEvents(SQLiteDatabase db) {
        List<JSONObject> allEvents = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strings[40], new String[]{});
            cursor.moveToFirst();
            // Rows whose first column fails to parse are logged and skipped. Any other failure
            // ends the scan, and the events gathered so far are still returned.
            while (!cursor.isAfterLast()) {
                try {
                    allEvents.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    LogHelper.releaseErrorWithThrowable(logTag, strings[38], e);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            LogHelper.releaseErrorWithThrowable(logTag, strings[39], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allEvents;
    }

    final int countEvents(SQLiteDatabase db) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strings[22], new String[]{});
            cursor.moveToFirst();
            // An empty result or any exception leaves the count at 0.
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogHelper.releaseErrorWithThrowable(logTag, strings[21], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    JSONObject loadLatestEvent(SQLiteDatabase db) {
        JSONObject latestEvent = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strings[17], new String[]{});
            // Column 0 holds the stored sequence number and column 1 the JSON. A mismatch between
            // the two is logged, but the parsed event is still returned. The method returns null
            // when there is no row or on any failure.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                JSONObject encoded = new JSONObject(cursor.getString(1));
                if (Constants.getSequenceNumber(encoded) != cursor.getLong(0)) {
                    LogHelper.releaseError(logTag, strings[15]);
                }
                latestEvent = encoded;
            }
        } catch (JSONException e) {
            LogHelper.releaseErrorWithThrowable(logTag, strings[16], e);
        } catch (Exception e) {
            LogHelper.releaseErrorWithThrowable(logTag, strings[18], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return latestEvent;
    }

    void deleteEvents(SQLiteDatabase db, List<JSONObject> eventsToDelete) {
        StringBuilder exclude = new StringBuilder();
        // Events whose sequence number cannot be read are left out of the list. For example, 3
        // events with one unreadable give a 2-number list, so at most 2 rows go and the count
        // difference is logged.
        for (int i = 0; i != eventsToDelete.size(); ++i) {
            long seqNum;
            try {
                seqNum = Constants.getSequenceNumber(eventsToDelete.get(i));
                if (exclude.length() != 0) {
                    exclude.append(strings[6]);
                }
                exclude.append(seqNum);
            } catch( JSONException e ) {
                LogHelper.releaseErrorWithThrowable(logTag, strings[5], e);
                continue;
            }
        }

        // The joined sequence numbers are appended directly to the where-clause prefix rather than
        // bound as arguments.
        int rowsDeleted = db.delete(strings[8], strings[3] + exclude.toString() + "", new String[]{});
        if (rowsDeleted != eventsToDelete.size()) {
            LogHelper.logInfo(logTag, strings[4] + eventsToDelete.size() + strings[7] + rowsDeleted);
        }
    }

    void insertSetting(SQLiteDatabase db, String key, String value) {
        // Both arguments are required; a failed insert is logged but not reported to the caller.
        if (key == null) {
            throw new NullPointerException();
        }
        if (value == null) {
            throw new NullPointerException();
        }

        ContentValues cv = new ContentValues();
        cv.put("", key);
        cv.put("", value);

        if (db.insert(strings[34], null, cv) == -1) {
            LogHelper.releaseError(logTag, strings[35]);
            return;
        }
    }

    void deleteSetting(SQLiteDatabase db, String key) {
        if (key == null) {
            throw new NullPointerException();
        }

        // The key is bound as an argument, not concatenated into the statement.
        db.execSQL(strings[23], new Object[]{key});
    }

    String loadSetting(SQLiteDatabase db, String key) {
        String value = null;
        Cursor cursor = null;
        try {
            String[] selectionArgs = {key};

            // Only the first column of the first matching row is read; no row or any failure
            // yields null.
            cursor = db.rawQuery(strings[37], selectionArgs);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            LogHelper.releaseErrorWithThrowable(logTag, strings[36] + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * While an open is pending this returns false even if the file exists, so getStorage keeps
     * returning pending sessions until openDatabase marks the database opened.
     */
    synchronized private boolean databaseExists() {
        if (opened.get()) {
            return true;
        }
        if (openRequested.get()) {
            return false;
        }
        return this.context.getDatabasePath(this.databaseName).exists();
    }

    private void openAsync() {
        if (opened.get()) {
            return;
        }

        // Losing the compare-and-set means another call already queued the open, so no second task
        // is submitted.
        if (!openRequested.compareAndSet(false,true)) {
            return;
        }

        LogHelper.unrecordedInfo(logTag, strings[27] + databaseName);

        executor.submit(new DatabaseOpenTask(this));
    }

    final SQLiteDatabase openDatabase() {
        // getWritableDatabase creates or upgrades the file as needed. The onCreate call and the
        // opened flag are applied only on this instance's first open.
        SQLiteDatabase db = getWritableDatabase();
        if (!opened.get()) {
            onCreate(db);
            opened.set(true);
        }

        return db;
    }


    @Override
    synchronized
    public TransactionSession getStorage() {
        // On first use with no file, this queues the open and returns a pending session. Later
        // calls keep getting pending sessions until opened becomes true, and after that a
        // SQLite-backed session.
        if (!databaseExists()) {
            openAsync();
            return new PendingTransactionSession(this);
        }

        return new SqliteTransactionSession(this);
    }

    @Override
    public EventStore getStore() {
        // Each call wraps this provider in a new object, and the same holds for createAdapter.
        return new EventStore(this);
    }

    @Override
    public EventSinkAdapter createAdapter() {
        return new EventSinkAdapter(this);
    }
}
