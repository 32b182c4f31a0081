package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

/** An app's activity that sets the SDK up; best done in Application.onCreate, here for brevity. */
public class ExampleActivity extends Activity {
    static final String APP_KEY = "example-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Apptimize.setup(getApplication(), APP_KEY, new ApptimizeOptions());
    }
}
