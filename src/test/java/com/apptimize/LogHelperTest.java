/*
 * Checks how LogHelper routes a message: whether it reaches a monitor the app installs, whether it
 * is dropped for being under the level or debug-only, and when it also goes to logcat. Each test
 * clears the static SDK core first. The monitor and the level are static too, so tearDown removes
 * the monitor and restores VERBOSE, keeping one test's settings out of the next.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    @Before
    public void noSdk() {
        Apptimize.core = null;
    }

    @After
    public void tearDown() {
        LogHelper.setLogMonitor(null, false);
        LogHelper.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    @Test
    public void releaseMessagesAboveTheLevelReachTheMonitorAndDebugOnlyOnesDoNot() {
        List<String> seen = new ArrayList<>();
        // With WARNING set, the release info is under the level and logError is debug-only, so the
        // monitor should record ERROR:shown alone.
        LogHelper.setLogMonitor((level, tag, message, t) -> seen.add(level + ":" + message), true);
        LogHelper.setLogLevel(ApptimizeOptions.LogLevel.WARNING);

        LogHelper.releaseInfo("t", "below the level");
        LogHelper.releaseError("t", "shown");
        LogHelper.logError("t", "debug builds only");

        assertEquals(List.of("ERROR:shown"), seen);
    }

    @Test
    public void withoutAMonitorReleaseMessagesGoToLogcatAndUnconsumedOnesToo() {
        // A monitor registered with false still lets the release warning reach logcat, and once
        // the monitor is removed the error goes there too; the expected list holds both, in that
        // order.
        LogHelper.setLogMonitor((level, tag, message, t) -> { }, false);
        LogHelper.releaseWarning("t", "to logcat");
        LogHelper.setLogMonitor(null, true);
        LogHelper.releaseError("t", "also to logcat");

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("")) {
            logged.add(item.type + ":" + item.msg);
        }
        assertEquals(List.of(Log.WARN + ":to logcat", Log.ERROR + ":also to logcat"), logged);
    }
}
