/*
 * Decides, per device, whether the SDK is ready, whether the device is excluded or included, and
 * what cached note goes with released log lines. The constructor does all the loading. It may
 * resolve the current process name, loads a primary and a secondary timestamped record through
 * AppFiles, reads and deletes a leftover cache file, and derives cachedJson from these. Each time
 * it sets cachedJson it also adds the device id to a stored list. Device lists are kept as JSON
 * arrays in SharedPreferenceStore, and applyServerConfig rewrites one of them. Readiness is
 * guarded by the instance lock and gates logMessage; sendPendingEvents reports what the
 * constructor found.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCache implements ApptimizeConfigCache {
    private static final String logTag = ConfigCache.class.getSimpleName();

    /**
     * Decoded once during class initialization, so each later lookup by index returns a decoded,
     * interned string; the indexes are fixed positions, so reordering entries changes which text
     * every call site gets.
     */
    private static final String[] stringTable = decodeAll(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
    });
    /**
     * Set once in the constructor from stored list membership, or false on the early-return paths,
     * and never changed afterwards.
     */
    private final boolean excluded;
    /**
     * Read and written under the instance lock by isReady, setReady, isActive and
     * applyServerConfig; the constructor assigns it directly.
     */
    private boolean ready;
    private boolean whitelisted;
    private final boolean standalone;
    private final Context appContext;
    /**
     * When non-null it is attached to every released log line and sent as a property of the
     * DEVICE_EXCLUDED event.
     */
    private String cachedJson;
    private final File cacheFile;
    /**
     * Empty unless snapshot mode found this process's entry; it selects the plain or
     * process-specific keys and file names, so it must be settled before any key getter runs.
     */
    private String processName;
    /**
     * Package-visible; sendPendingEvents nulls it after reporting, so PRIMARY_CONFIG_FOUND goes
     * out at most once unless it is set again.
     */
    TimestampedValue primaryConfig;
    TimestampedValue secondaryConfig;

    /**
     * Returns a new array of the same length, with each entry passed through decode in order.
     */
    private static String[] decodeAll(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        return decoded;
    }

    // Each character is XORed with a key that cycles every five characters.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
        }
        // intern returns the pooled canonical instance of the decoded text.
        return new String(chars).intern();
    }

    /**
     * Picks the key from a five-entry cycle by index modulo 5; for example, index 7 gives 7 % 5 =
     * 2 and returns 13, and index 9 gives 4 and falls to the default, 31.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 75;
            case 1:
                return 122;
            case 2:
                return 13;
            case 3:
                return 48;
            default:
                return 31;
        }
    }

    /**
     * On the two early-return paths cacheFile stays null, so readCache, writeCache and deleteCache
     * need an instance built through the full path.
     */
    public ConfigCache(Context context, Environment environment, boolean productionSnapshot, boolean stickyStandalone) {
        processName = "";
        primaryConfig = null;
        secondaryConfig = null;
        cachedJson = null;
        ready = false;
        whitelisted = false;

        this.appContext = context.getApplicationContext();
        standalone = stickyStandalone;

        // Neither mode was asked for, so nothing is loaded and the instance is ready at once:
        // logMessage works immediately and isActive returns false.
        if(!standalone && !productionSnapshot) {
            cacheFile = null;
            excluded = false;
            cachedJson = null;
            whitelisted = false;
            ready = true;
            return;
        }

        // API levels below 23 take the same ready, no-file path and also log an error through
        // Apptimize.
        if (Build.VERSION.SDK_INT < 23) {
            cacheFile = null;
            excluded = false;
            cachedJson = null;
            whitelisted = false;
            ready = true;
            Apptimize.logError(stringTable[14]);
            return;
        }

        // Only snapshot mode looks up the process name, by matching this pid against the running
        // processes; any exception leaves processName empty, so the default keys are used.
        if (productionSnapshot) {
            try {
                int pid = android.os.Process.myPid();
                List<ActivityManager.RunningAppProcessInfo> procInfo =
                        ((ActivityManager) context.getSystemService(stringTable[8])).getRunningAppProcesses();

                for (ActivityManager.RunningAppProcessInfo processInfo : procInfo) {
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            } catch (Exception exception) {
            }
        }

        // The keys depend on processName, so this must come after the lookup above.
        primaryConfig = AppFiles.loadWithoutSaving(context, environment, getPrimaryKey());
        if (primaryConfig != null) {
            LogHelper.unrecordedDebug(logTag, stringTable[18] + primaryConfig.getTimestamp().getTime() + " " + primaryConfig.getTimestamp() + stringTable[17] + primaryConfig.getValue());
        }

        secondaryConfig = AppFiles.loadAndSave(context, environment, getSecondaryKey());
        if (secondaryConfig != null) {
            LogHelper.unrecordedDebug(logTag, stringTable[15] + secondaryConfig.getTimestamp().getTime() + " " + secondaryConfig.getTimestamp());
        }

        // getCacheDir() and reading the cache file touch the disk
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            // If reading throws, the finally block still restores the caller's thread policy.
            cacheFile = new File(context.getCacheDir(), getCacheFileName());
            cachedJson = readCache();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        // A leftover cache file is used only once: its text becomes cachedJson, the device id is
        // recorded, and the file is deleted so the next start does not see it.
        if (cachedJson != null) {
            saveDeviceId();
            cacheFile.delete();
        }

        if (primaryConfig != null && primaryConfig.getValue() != null && primaryConfig.getValue().length() > 0) {
            // Text from a matching primary value overrides any text read from the cache file.
            final String[] mPrimaryConfig = primaryConfig.getValue().split("");
            if (mPrimaryConfig.length > 0 && mPrimaryConfig[0].equals(stringTable[13])) {
                cachedJson = stringTable[12];
                saveDeviceId();
            }
        }

        // The primary record came less than a minute after the secondary one
        if (cachedJson == null &&
                primaryConfig != null &&
                secondaryConfig != null &&
                primaryConfig.getTimestamp().getTime() < secondaryConfig.getTimestamp().getTime() + 60000) {
            // Runs only if no earlier step set cachedJson; for example, secondary at 1,000,000 ms
            // and primary at 1,030,000 ms gives 1,030,000 < 1,060,000, so this branch runs, while
            // a primary at 1,060,000 or later does not.
            cachedJson = stringTable[16];
            saveDeviceId();
        }

        // Whether this device id is in this stored list fixes excluded for the life of the
        // instance.
        Set<String> excludedDevices = loadDeviceSet(stringTable[11]);
        this.excluded = excludedDevices.contains(FileUtils.getDeviceId());
        LogHelper.unrecordedDebug(logTag, stringTable[9] + this.excluded + stringTable[7] + excludedDevices);

        Set<String> includedDevices = loadDeviceSet(stringTable[10]);
        whitelisted = includedDevices.contains(FileUtils.getDeviceId());
        // With either mode on, readiness starts equal to inclusion in a second stored list; if it
        // is false, only applyServerConfig or setReady can make it true.
        ready = whitelisted;
    }

    /**
     * Returns the first token under the given delimiter, or null when the file is missing or
     * reading fails; an empty file makes next() throw, which is caught and gives null.
     */
    public String readCache() {
        if (!cacheFile.exists()) {
            return null;
        }

        String result = null;
        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, stringTable[33]);
            result = scanner.useDelimiter(stringTable[35]).next();
        } catch (Exception e) {
            LogHelper.unrecordedDebug(logTag, stringTable[34] + FileUtils.getStackTrace(e));
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return result;
    }

    /**
     * Logs cachedJson first, so callers assign it before calling. It then loads a stored set, adds
     * the device id and writes the set back as a JSON array; because it is a HashSet, a repeated
     * id is stored only once.
     */
    private void saveDeviceId() {
        final String deviceId = FileUtils.getDeviceId();
        LogHelper.releaseWarning(logTag, stringTable[1] + cachedJson);
        Set<String> excludedDevices = loadDeviceSet(stringTable[2]);
        excludedDevices.add(deviceId);
        saveToStorage(stringTable[0], (new JSONArray(excludedDevices)).toString());
    }

    /**
     * Saves one server device set to storage. Then, in finally so it runs even if saving throws,
     * it checks the other set for this device id. A match sets whitelisted, and the first change
     * from not ready calls Apptimize.onConfigCacheReady after the lock is released.
     */
    public void applyServerConfig(JSONObject jsonObject) {
        Set<String> excludeDevices = parseDeviceSet(jsonObject, stringTable[41]);
        try {
            final Set<String> includeDevices = parseDeviceSet(jsonObject, stringTable[40]);
            saveToStorage(stringTable[42], (new JSONArray(includeDevices)).toString());
        } finally {
            if (excludeDevices.contains(FileUtils.getDeviceId())) {
                boolean sendInitHit = false;
                synchronized (this) {
                    if (!ready) {
                        ready = true;
                        sendInitHit = true;
                    }
                    whitelisted = true;
                }
                if (sendInitHit) {
                    Apptimize.onConfigCacheReady();
                }
            }
        }
    }

    /**
     * Without a process name, the name is a fixed prefix plus the device id; otherwise it is
     * another prefix, the process name and the device id, so each process gets its own file.
     */
    private String getCacheFileName() {
        if (processName.equals("")) {
            return stringTable[27] + FileUtils.getDeviceId();
        } else {
            return stringTable[28] + processName + "" + FileUtils.getDeviceId();
        }
    }

    /**
     * Uses the same process-name split as the cache file name.
     */
    private String getPrimaryKey() {
        if (processName.equals("")) {
            return stringTable[26];
        } else {
            return stringTable[25] + processName;
        }
    }

    private String getConfigFileName() {
        return stringTable[29];
    }

    private String getSecondaryKey() {
        if (processName.equals("")) {
            return stringTable[36];
        } else {
            return stringTable[37] + processName;
        }
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /**
     * Resolves through AppFiles with the same key that was used to load primaryConfig.
     */
    public String getPrimaryFilePath(Context context) {
        File filePath = AppFiles.getFile(context, getPrimaryKey());
        return filePath.getAbsolutePath();
    }

    public String getConfigPath(Context context)
    {
        File result;

        // Both branches use the same file name and differ only in the directory.
        if(Flags.useStorageDir)
        {
            File directory = ActivityFilter.getStorageDir(context);
            result = new File(directory, getConfigFileName());
        }
        else
        {
            result = AppFiles.getFile(context, getConfigFileName());
        }
        
        return result.getAbsolutePath();
    }

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Returns false without logging until ready. Once ready, it prefixes the message with a
     * header, choosing whitelisted first, then standalone, then a default, adds the cached note
     * when present, and sends it to the release logger for the level. A level with no case logs
     * nothing but still returns true.
     */
    public boolean logMessage(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (!isReady()) {
            return false;
        }
        
        String cachedConfigString = "";
        String logHeader = stringTable[19];

        if (whitelisted) {
            logHeader = stringTable[20] + FileUtils.getDeviceId() + stringTable[21];
        } else if (standalone) {
            logHeader = stringTable[24];
        }

        if (cachedJson != null) {
            cachedConfigString = stringTable[22] + cachedJson + "";
        }

        final String logMessage = logHeader + cachedConfigString + stringTable[23] + message;

        switch (level) {
            case DEBUG:
                LogHelper.releaseUnrecordedDebug(tag, logMessage);
                break;
            case INFO:
                LogHelper.releaseUnrecordedInfo(tag, logMessage);
                break;
            case WARNING:
                LogHelper.releaseUnrecordedWarning(tag, logMessage);
                break;
            case ERROR:
                LogHelper.releaseUnrecordedError(tag, logMessage);
                break;
            case VERBOSE:
                LogHelper.releaseUnrecordedVerbose(tag, logMessage);
                break;
        }

        return true;
    }

    /**
     * An IOException from opening, charset encoding or writing returns false. A failure in close
     * also returns false even after a successful write, because the return in finally overrides
     * the one in try.
     */
    public synchronized boolean writeCache(String json) {
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(cacheFile);
                byte[] buffer = json.getBytes(stringTable[6]);
                outputStream.write(buffer, 0, buffer.length);
                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized void deleteCache() {
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // A missing file is ignored, since File.delete then just returns false.
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized boolean isActive() {
        // True only while the device is neither excluded nor ready.
        return !excluded && !ready;
    }

    /**
     * Missing data gives an empty set; a parse error is logged and the set returns with any
     * entries added before the failure.
     */
    private synchronized Set<String> loadDeviceSet(String key) {
        final Set<String> deviceSet = new HashSet<>();
        String data = SharedPreferenceStore.getInstance().getString(appContext, key, null);
        if (data != null) {
            try {
                final JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i != jsonArray.length(); i++) {
                    deviceSet.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                LogHelper.logErrorWithThrowable(logTag, stringTable[32], e);
            }
        }
        return deviceSet;
    }

    private synchronized void saveToStorage(String key, String data) {
        SharedPreferenceStore.getInstance().setString(appContext, key, data);
    }

    /**
     * Each entry that fails getString is logged and skipped. When the named boolean is true, this
     * device id is added even if the array is absent.
     */
    private static Set<String> parseDeviceSet(JSONObject jsonObject, String key) {
        final Set<String> deviceSet = new HashSet<>();
        final JSONArray deviceList = jsonObject.optJSONArray(key);
        if (deviceList != null) {
            for (int i = 0; i != deviceList.length(); i++) {
                try {
                    deviceSet.add(deviceList.getString(i));
                } catch (final JSONException e) {
                    LogHelper.logErrorWithThrowable(logTag, stringTable[39], e);
                }
            }
        }
        if (jsonObject.optBoolean(stringTable[38])) {
            deviceSet.add(FileUtils.getDeviceId());
        }
        return deviceSet;
    }

    /**
     * The exclusion part is never cleared, so repeated calls send it again. cachedJson goes as a
     * property when non-empty; otherwise a bare event is sent only if excluded is set.
     */
    public void sendPendingEvents(Environment environment) {
        if (primaryConfig != null) {
            final Map<String, String> props = new HashMap<>();
            if (primaryConfig.getValue() != null && primaryConfig.getValue().length() > 0) {
                props.put(stringTable[31], primaryConfig.getValue());
            }
            environment.getEventReporter().sendEvent(SdkEventType.PRIMARY_CONFIG_FOUND, props);
            primaryConfig = null;
        }

        if (cachedJson != null && cachedJson.length() != 0) {
            final Map<String, String> props = new HashMap<>();
            props.put(stringTable[30], cachedJson);
            environment.getEventReporter().sendEvent(SdkEventType.DEVICE_EXCLUDED, props);
        } else if (excluded) {
            environment.getEventReporter().sendEvent(SdkEventType.DEVICE_EXCLUDED);
        }
    }

    /**
     * Passes each file whose name starts with any of three prefixes to AppFiles.loadWithoutSaving,
     * using the name as the key; a null or empty listing does nothing.
     */
    public static void cleanupOldFiles(Context context, Environment environment) {
        final File[] files = AppFiles.getFilesDirUnchecked(context).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith(stringTable[4]) || file.getName().startsWith(stringTable[5])
                        || file.getName().startsWith(stringTable[3])) {
                    AppFiles.loadWithoutSaving(context, environment, file.getName());
                }
            }
        }
    }
}
