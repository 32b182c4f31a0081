/*
 * Launches the example activity under Robolectric and waits for the foregrounded callback before
 * checking that the activity kept its baseline values.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apptimize.example.ExampleActivity;

import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the example app's activity under Robolectric: mvn -B test -Dtest=ExampleTest */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {
    @Test
    public void exampleActivityStartsTheSdk() throws Exception {
        // Clears the static core so the activity's own start builds a new one.
        Apptimize.core = null;
        CountDownLatch foregrounded = new CountDownLatch(1);
        // One activity is created before the listener is added, and a second is taken through
        // setup afterwards.
        Robolectric.buildActivity(ExampleActivity.class).create();
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<?> flags) {
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
                foregrounded.countDown();
            }
        });
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The five-second await turns a missing callback into a failure instead of a hang.
        assertTrue(foregrounded.await(5, TimeUnit.SECONDS));
        // no config has been synced: the flag is off, the variable keeps its default, the test runs baseline
        assertFalse(app.newCheckout);
        assertEquals(20, app.itemsPerPage);
        assertEquals("blue", app.buttonColour);
    }
}
