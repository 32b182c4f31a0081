/*
 * Static helpers that answer questions about the running app and device. They report whether this
 * is a first launch or a new app version, whether the signing certificate passes a check, which
 * process and activity are current, and which CPU ABI the device reports. The first-run and
 * version flags, the trust result and the ABI are cached in static fields after the first call, so
 * later calls return that first answer. Every package lookup goes through getPackageInfo, whose
 * countdown can make one chosen call throw instead of querying. Preference keys, log messages and
 * reflective names all come from stringTable, which the static initializer builds once.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, package and process helpers.
 */
public class ActivityFilter
{
    public static final String TAG = ActivityFilter.class.getSimpleName();
    /**
     * Stays null until checkVersion runs; checkVersion then assigns it together with
     * versionChanged.
     */
    private static Boolean firstRun;
    private static Boolean versionChanged;
    private static Thread thread;
    private static Set<Integer> runningPids;

    private static Handler mainLooperHandler;
    /**
     * Null until isTrustedBuild first calls verifySignature; after that it holds the result.
     */
    private static Boolean trustedBuild;
    /**
     * Null until getCpuAbi first reads the ABI from Build.
     */
    private static String cpuAbi;
    /**
     * Assigned once in the static initializer; every numeric index used in this class points into
     * this array.
     */
    static final String[] stringTable;

    /**
     * Synchronized so that concurrent first callers run verifySignature only once. A false result
     * is cached just like a true one, so the check is not repeated while the process lives.
     */
    public static synchronized boolean isTrustedBuild(Context context, ApptimizeContext apptimizeContext)
    {
        return trustedBuild == null ? (trustedBuild = verifySignature(context, apptimizeContext)) : trustedBuild;
    }

    /**
     * Holds three stringTable entries. verifySignature requires all three to appear among the
     * one-character pieces of a certificate's subject name.
     */
    private static final Set<String> requiredSignatureChars;
    static {
        String[] encodedStrings = new String[] {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
        };
        // The output array has the same length as the input, so each index keeps the same meaning
        // after decoding.
        String[] decodedStrings = new String[encodedStrings.length];
        // Each string is XOR-ed with a repeating five-value key
        for (int index = 0; index < encodedStrings.length; index++) {
            char[] chars = encodedStrings[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key depends only on the character's position modulo 5. For example, position
                // 7 gives 7 % 5 = 2, so that character is XOR-ed with 0x2e.
                switch (position % 5){
                    case 0:
                        key = 0x4;
                        break;
                    case 1:
                        key = 0x61;
                        break;
                    case 2:
                        key = 0x2e;
                        break;
                    case 3:
                        key = 0x1f;
                        break;
                    default:
                        key = 0x3f;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning makes equal table strings share one instance.
            decodedStrings[index] = new String(chars).intern();
        }

        stringTable = decodedStrings;
        firstRun = null;
        versionChanged = null;
        thread = null;
        runningPids = null;
        // This must come after stringTable is assigned, because it reads three entries from it.
        requiredSignatureChars = new HashSet<>( Arrays.asList(new String[]{ stringTable[0x35], stringTable[0x34], stringTable[0x36] } ));
        // The handler exists only when a main looper exists. Without one, postRunnable falls back
        // to the background executor.
        mainLooperHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
        trustedBuild = null;
        cpuAbi = null;
    }

    /**
     * Reads the stored value first. If it is missing, passes the same AtomicReference to
     * ReferenceCallback through applyEdits. Whatever the reference holds after applyEdits returns
     * is the result, so the result stays null unless something set it.
     */
    public static String getStoredToken(Context context, ApptimizeContext apptimizeContext)
    {
        Context applicationContext = context.getApplicationContext();
        AtomicReference<String> atomicReference = new AtomicReference<>(null);

        atomicReference.set(SharedPreferenceStore.getInstance().getString(applicationContext, stringTable[11], null));

        if(atomicReference.get() == null)
        {
            SharedPreferenceStore.getInstance().applyEdits(applicationContext,
                new ReferenceCallback(atomicReference));
        }

        return atomicReference.get();
    }

    /**
     * The lazy check works because checkVersion assigns both fields before any return, so the
     * unboxing below never sees null.
     */
    public static boolean isFirstRun(Context context, ApptimizeContext apptimizeContext)
    {
        if(firstRun == null)
        {
            checkVersion(context, apptimizeContext);
        }
        return firstRun.booleanValue();
    }

    public static boolean isVersionChanged(Context context, ApptimizeContext apptimizeContext)
    {
        if(versionChanged == null)
        {
            checkVersion(context, apptimizeContext);
        }
        return versionChanged.booleanValue();
    }

    /**
     * Both flags default to false first, so a failed package lookup leaves both false and the
     * check is not retried. firstRun is true only when no stored version exists. For example,
     * stored "1.2 12" and current "1.3 13" give versionChanged true and firstRun false.
     */
    private static void checkVersion(Context context, ApptimizeContext apptimizeContext)
    {
        firstRun = Boolean.valueOf(false);
        versionChanged = Boolean.valueOf(false);
        PackageInfo packageInfo;
        try
        {
            packageInfo = getPackageInfo(context, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            LogHelper.logErrorWithThrowable(TAG, stringTable[14], e);
            return;
        }
        // The version key joins versionName and versionCode with a space, for example "2.1 40". A
        // change in either part counts as a new version.
        String currentVersion = (new StringBuilder()).append(packageInfo.versionName).append(" ").append(packageInfo.versionCode).toString();
        String storedVersion = SharedPreferenceStore.getInstance().getString(context, stringTable[13], null);

        firstRun = Boolean.valueOf(storedVersion == null);
        if(storedVersion == null || !currentVersion.equals(storedVersion))
        {
            versionChanged = Boolean.valueOf(true);
            SharedPreferenceStore.getInstance().setString(context, stringTable[15], currentVersion);
        }
    }

    /**
     * Returns null when nothing is stored under stringTable[51].
     */
    public static String getStoredValue(Context context){
        return SharedPreferenceStore.getInstance().getString(context, stringTable[51], null);
    }

    /**
     * The write goes through applyEdits, with StringValueSetter carrying the value.
     */
    public static void storeValue(Context context, String value){
        SharedPreferenceStore.getInstance().applyEdits(context, new StringValueSetter(value));
    }

    /**
     * A worker thread without a looper gets null from myLooper, so the result is false for it.
     */
    public static boolean isMainThread()
    {
        return Looper.getMainLooper() == Looper.myLooper();
    }
    /**
     * Returns false when no activity can be found for the context.
     */
    public static boolean hasFocusedWindow(Context context)
    {
        Activity currentActivity = getCurrentActivity(context);
        return currentActivity != null ? currentActivity.hasWindowFocus() : false;
    }

    /**
     * Tries three sources in order. First the context itself, then the base context of a wrapper
     * (one level only), then, while a session is active, a reflective lookup. The lookup loads a
     * class by name and calls its static no-argument method to get an instance. It reads a private
     * map field and returns the current-activity field of the first entry whose skip flag is
     * false. Every failure is logged, and the method returns null.
     */
    public static Activity getCurrentActivity(Context context) {
        if(context instanceof Activity) {
            return (Activity) context;
        }
        if(context instanceof ContextWrapper) {
            Context activity = ((ContextWrapper) context).getBaseContext();
            if (activity instanceof Activity) {
                return (Activity) activity;
            }
        }

        if (FeatureFlags.isSessionActive()) {
            try {
                Class<?> cClass = Class.forName(stringTable[0x1c]);
                // Passing null to invoke works only because the named method is static.
                Object engine = cClass.getMethod(stringTable[0x1e]).invoke(null);
                Field activityCacheField = cClass.getDeclaredField(stringTable[0x26]);
                activityCacheField.setAccessible(true);

                Map<?, ?> cache = (Map<?, ?>) activityCacheField.get(engine);
                if (cache != null) {
                    // Which entry is found first depends on the map's iteration order.
                    for (Object object : cache.values()) {
                        Class<?> aClass = object.getClass();
                        Field activityCacheItemIsSkipField = aClass.getDeclaredField(stringTable[0x21]);
                        activityCacheItemIsSkipField.setAccessible(true);
                        if (!activityCacheItemIsSkipField.getBoolean(object)) {
                            Field activityCacheItemCurrentActivityField = aClass.getDeclaredField(stringTable[0x22]);
                            activityCacheItemCurrentActivityField.setAccessible(true);
                            return (Activity) activityCacheItemCurrentActivityField.get(object);
                        }
                        if (Apptimize.D) {
                            break;
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                LogHelper.unrecordedErrorWithThrowable(TAG, stringTable[0x25], e);
            } catch (IllegalAccessException e) {
                LogHelper.unrecordedErrorWithThrowable(TAG, stringTable[0x1b], e);
            } catch (InvocationTargetException e) {
                LogHelper.unrecordedErrorWithThrowable(TAG, stringTable[0x23], e);
            } catch (NoSuchFieldException e) {
                LogHelper.unrecordedErrorWithThrowable(TAG, stringTable[0x24], e);
            } catch (NoSuchMethodException e) {
                LogHelper.unrecordedErrorWithThrowable(TAG, stringTable[0x27], e);
            } catch (ClassCastException e) {
                LogHelper.unrecordedErrorWithThrowable(TAG, stringTable[0x20], e);
            } catch (NullPointerException e) {
                LogHelper.unrecordedErrorWithThrowable(TAG, stringTable[0x1f], e);
            } catch (Exception e) {
                LogHelper.unrecordedErrorWithThrowable(TAG, stringTable[0x1d], e);
            } finally {
                // The finally block releases the engine after every outcome, including the early
                // return inside the loop.
                FeatureFlags.releaseEngine();
            }
        }

        return null;
    }
    /**
     * Debuggable apps pass at once. Otherwise the method reads the package signatures and parses
     * each one as a certificate. It splits the subject name into one-character strings with
     * split(""), and passes if that set contains every required entry. A failure to get the
     * package or the certificate factory returns false.
     */
    private static boolean verifySignature(Context context, ApptimizeContext apptimizeContext) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            LogHelper.releaseWarningWithThrowable(TAG, stringTable[9], e);
            return false;
        }
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance(stringTable[7]);
        } catch (CertificateException e) {
            LogHelper.releaseWarningWithThrowable(TAG, stringTable[8], e);
            return false;
        }
        Signature[] signatureList = packageInfo.signatures;
        for (int i = 0; i < signatureList.length; i++) {
            try {
                Signature signature = signatureList[i];
                X509Certificate certificate = (X509Certificate) certificateFactory
                        .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                Set<String> chars = new HashSet<>( Arrays.asList(certificate
                        .getSubjectX500Principal().getName().split("")));
                if (chars.containsAll(requiredSignatureChars)) {
                    return true;
                }

                // The certificate is reported as an event only for a debuggable package and a
                // non-null ApptimizeContext.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && apptimizeContext != null) {
                    IssuerCertificateParams params = new IssuerCertificateParams(certificate);
                    apptimizeContext.getEventReporter().sendEvent(SdkEventType.SIGNING_CERTIFICATE, params);
                }
            } catch (CertificateException e) {
                LogHelper.logWarningWithThrowable(TAG, stringTable[10], e);
            }
            if (Apptimize.D) {
                return false;
            }
        }
        return false;
    }

    /**
     * The configured name wins. Otherwise the result is the model plus the first six characters of
     * s, so s must have at least six characters or substring throws. For example, model "Pixel 7"
     * and s "a1b2c3d4" give "Pixel 7 a1b2c3".
     */
    public static String getDeviceName(ApptimizeOptions apptimizeOptions, String s)
    {
        if(apptimizeOptions.getDeviceName() != null)
        {
            return apptimizeOptions.getDeviceName();
        } else
        {
            StringBuilder stringbuilder = new StringBuilder();
            return stringbuilder.append(Build.MODEL).append(" ").append(s.substring(0, 6)).toString();
        }
    }

    public static JSONObject getDeviceInfoJson(Context context, boolean flag) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(stringTable[18], stringTable[17]);
        deviceInfo.put(stringTable[16], stringTable[19]);
        deviceInfo.put(stringTable[20], Build.VERSION.RELEASE);
        // The flag is stored as a JSON boolean, not a string.
        deviceInfo.put(stringTable[21], flag);
        deviceInfo.put(stringTable[22], getVersionName(context));
        return deviceInfo;
    }

    /**
     * The first answer is cached. Before Lollipop, the single Build.CPU_ABI is used. From Lollipop
     * on, the first entry of SUPPORTED_ABIS is used, which is the most preferred ABI.
     */
    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            cpuAbi = Build.CPU_ABI;
            if (!Apptimize.D) {
                return cpuAbi;
            }
        }
        cpuAbi = Build.SUPPORTED_ABIS[0];
        return cpuAbi;
    }

    /**
     * Rejects an ABI in three cases: it lacks the stringTable[5] prefix, it exactly equals
     * stringTable[6], or isX86 reports true.
     */
    public static boolean isArmDevice() {
        String cpuAbi = getCpuAbi();
        if(!cpuAbi.startsWith(stringTable[5])){
            return false;
        }

        if(cpuAbi.equals(stringTable[6])){
            return false;
        }
        if(isX86()){
            return false;
        }
        return true;
    }

    public static boolean isX86() {
        String cpuAbi = getCpuAbi();
        return cpuAbi.equals(stringTable[42]) || cpuAbi.startsWith(stringTable[43]);
    }

    public static boolean isArm64() {
        return getCpuAbi().endsWith(stringTable[12]);
    }

    public static boolean isLegacyCpu() {
        return getCpuAbi().equals(stringTable[0]);
    }

    /**
     * On the main thread the clipboard action runs inline. Otherwise it runs on a new NamedThread,
     * not on the main looper, and join blocks the caller until it ends.
     */
    public static void runAndWait(Context context, ClipData clipData, String kind)
    {
        Runnable runnable =
                    new CopyToClipboardAction(context, clipData, kind);
        if(isMainThread())
        {
            runnable.run();
        } else
        {
            Thread thread = new NamedThread(runnable, kind);
            thread.start();
            try
            {
                thread.join();
            } catch(InterruptedException e)
            {
                LogHelper.releaseInfo(TAG, (new StringBuilder()).append(stringTable[2]).append(kind).append(stringTable[1]).toString());
                // The interrupt flag is restored so callers can still see the interruption. The
                // started thread is not stopped and may still be running.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * getCurrentProcessName returns "" when it cannot find this process, which normally makes the
     * comparison false. A lookup failure also returns false.
     */
    public static boolean isMainProcess(Context context)
    {
        try
        {
            return getPackageInfo(context, 0).applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch(PackageManager.NameNotFoundException | RuntimeException e)
        {
            LogHelper.releaseError(TAG, stringTable[40]);
        }
        return false;
    }

    /**
     * Returns true as soon as one declared activity names a process other than the application's.
     * On a lookup failure it returns true, the opposite default from isMainProcess.
     */
    public static boolean isActivityInOtherProcess(Context context) {
        try {
            PackageInfo packageinfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activity = packageinfo.activities;
            int i = activity.length;
            for (int j = 0; j < i; j++) {
                if (!activity[j].processName.equals(packageinfo.applicationInfo.processName)) {
                    return true;
                }
                if (Apptimize.D) {
                    break;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            LogHelper.releaseError(TAG, ActivityFilter.stringTable[26]);
            return true;
        }
    }
    /**
     * Scans the running app processes for this process's pid and returns its name. Returns "" both
     * when the list is null and when no entry matches.
     */
    public static String getCurrentProcessName(Context context)
    {
        ActivityManager activitymanager = (ActivityManager)context.getSystemService(ActivityFilter.stringTable[23]);
        List list = activitymanager.getRunningAppProcesses();
        if(list == null){
            LogHelper.releaseWarning(TAG, ActivityFilter.stringTable[24]);
            return "";
        }

        for (Object o : list) {
            ActivityManager.RunningAppProcessInfo processInfo =
                    (ActivityManager.RunningAppProcessInfo) o;
            if (processInfo.pid == android.os.Process.myPid())
                return processInfo.processName;
            if (Apptimize.D)
                break;
        }

        LogHelper.releaseWarning(TAG, ActivityFilter.stringTable[25]);
        return "";
    }

    /**
     * Matches the service by exact class name and returns its process name. A missing service or a
     * failed lookup both yield "".
     */
    public static String getServiceProcessName(Context context, String serviceName)
    {
        try
        {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceName)) {
                        return serviceInfo.processName;
                    }
                    if (Apptimize.D) {
                        break;
                    }
                }
            }

            LogHelper.releaseWarning(ActivityFilter.TAG, (new StringBuilder()).
                    append(ActivityFilter.stringTable[48]).
                    append(serviceName).
                    append(ActivityFilter.stringTable[50]).toString());
            return "";
        } catch(PackageManager.NameNotFoundException | RuntimeException e)
        {
            LogHelper.releaseError(TAG, stringTable[49]);
            return "";
        }
    }

    public static String getVersionName(Context context)
    {
        try
        {
            // When the lookup fails, the method falls back to stringTable[44].
            return getPackageInfo(context, 0).versionName;
        } catch(PackageManager.NameNotFoundException | RuntimeException e)
        {
            LogHelper.logErrorWithThrowable(TAG, stringTable[45], e);
        }
        return stringTable[44];
    }

    /**
     * Capitalizes only a lowercase first letter. For example, "samsung" with model "SM-G991B"
     * gives "Samsung SM-G991B". An empty manufacturer makes charAt(0) throw.
     */
    public static String getDeviceDisplayName()
    {
        String manufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + ' ' + Build.MODEL;
    }

    public static boolean isNullOrEmpty(List list)
    {
        return list == null || list.isEmpty();
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity){
        // A null activity gives false. The annotation is checked on the activity's runtime class.
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * The call returns right away in both branches; the task runs later on the main looper or on
     * the background executor.
     */
    public static void postRunnable(BaseTask task)
    {
        RunnableWrapper runnableWrapper = new RunnableWrapper(task);
        if(mainLooperHandler != null)
        {
            mainLooperHandler.post(runnableWrapper);
        } else
        {
            SdkExecutors.background.submit(runnableWrapper);
        }
    }

    public static File getStorageDir(Context context) {
        File file = null;
        // Disk writes are allowed under StrictMode only for this block. The previous policy is
        // restored in finally, even if mkdirs throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            file = new File(context.getExternalFilesDir(null), stringTable[41]);
            // The boolean result of mkdirs is ignored, so the File is returned whether or not the
            // directory now exists.
            file.mkdirs();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        return file;
    }

    public static void applyTrafficStatsTag()
    {
        // The long thread id is truncated to an int. For example, id 0xFFFFFF00 becomes -256. The
        // loop then steps it to -156, -56 and finally 44.
        int threadId = (int)Thread.currentThread().getId();
        // Move the tag out of the range -256..-1, which the system reserves
        while(threadId >= -256 && threadId <= -1){
            threadId += 100;
            if (Apptimize.D){
                break;
            }
        }

        TrafficStats.setThreadStatsTag(threadId);
    }

    /**
     * The separator goes only between elements, and an empty collection yields "". For example,
     * ["a","b","c"] with ", " gives "a, b, c".
     */
    public static String joinStrings(Collection<String> collection, String separator)
    {
        StringBuilder stringbuilder = new StringBuilder();
        Iterator<String> iterator = collection.iterator();
        while (iterator.hasNext()) {
            stringbuilder.append(iterator.next());
            if (!iterator.hasNext())
                continue;
            stringbuilder.append(separator);
            if (Apptimize.D)
                break;
        }

        return stringbuilder.toString();
    }

    public static Date toDate(Long date)
    {
        // Unboxing a null Long throws a NullPointerException.
        return new Date(date);
    }

    /**
     * A countdown of zero or less always queries the package manager. A positive countdown is
     * decremented on each call, and the call that brings it to zero throws a RuntimeException
     * instead. For example, starting at 3, the third call throws and later calls query normally.
     * Callers catch RuntimeException alongside NameNotFoundException, so they treat this like a
     * failed lookup.
     */
    public static PackageInfo getPackageInfo(Context c, int flags) throws PackageManager.NameNotFoundException {
        if (CachedSettings.packageInfoFailureCountdown <= 0 || --CachedSettings.packageInfoFailureCountdown != 0)
            return c.getPackageManager().getPackageInfo(c.getPackageName(), flags);
        LogHelper.unrecordedDebug(TAG, stringTable[3]);
        throw new RuntimeException(stringTable[4]);
    }

    /**
     * Returns the cached set when runningPids is set. Otherwise it builds a new set from the
     * running app processes. A null process list gives an empty set.
     */
    public static Set<Integer> getRunningPids(Context context)
    {
        if(runningPids != null){
            return runningPids;
        }

        Set<Integer> pids = new HashSet<>();
        List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager)context.getSystemService(stringTable[47])).getRunningAppProcesses();
        if(list == null){
            LogHelper.logWarning(TAG, stringTable[46]);
            return pids;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : list) {
            pids.add(processInfo.pid);
            if (Apptimize.D)
                break;
        }

        return pids;
    }


}
