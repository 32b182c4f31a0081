/*
 * Sets the SDK up in onCreate, then reads a feature flag and an integer variable with a default of
 * 20, and runs a test whose methods set buttonColour. Each result is kept in a public field so
 * that a test can read it after onCreate.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;

/** An app's activity that sets the SDK up; best done in Application.onCreate, here for brevity. */
public class ExampleActivity extends Activity {
    static final String APP_KEY = "example-app-key";
    public boolean newCheckout;
    public int itemsPerPage;
    public String buttonColour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Apptimize.setup(getApplication(), APP_KEY, new ApptimizeOptions());
        newCheckout = Apptimize.isFeatureFlagOn("new_checkout");
        itemsPerPage = Apptimize.getIntegerVariable("items_per_page", 20);
        Apptimize.runTest("button_colour", new ApptimizeTest() {
            @Override
            public void baseline() {
                buttonColour = "blue";
            }

            public void green() {
                buttonColour = "green";
            }
        });
    }
}
