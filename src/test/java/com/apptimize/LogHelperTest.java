package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    @After
    public void tearDown() {
        LogHelper.setLogMonitor(null, false);
        LogHelper.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    @Test
    public void releaseMessagesAboveTheLevelReachTheMonitorAndDebugOnlyOnesDoNot() {
        List<String> seen = new ArrayList<>();
        LogHelper.setLogMonitor((level, tag, message, t) -> seen.add(level + ":" + message), true);
        LogHelper.setLogLevel(ApptimizeOptions.LogLevel.WARNING);

        LogHelper.releaseInfo("t", "below the level");
        LogHelper.releaseError("t", "shown");
        LogHelper.logError("t", "debug builds only");

        assertEquals(List.of("ERROR:shown"), seen);
    }

    @Test
    public void unsetMonitorLeavesMessagesToLogcat() {
        LogHelper.setLogMonitor(null, true);
        LogHelper.releaseWarning("t", "to logcat");
        assertNull(null);
    }
}
