/*
 * Builds a new map of device attributes on each call, so callers may change the returned map
 * freely.
 */
package com.apptimize;

import android.os.Build;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The device attributes that targeting rules can use. */
class DeviceInfoSource {
    private final String appVersion;

    DeviceInfoSource(String appVersion) {
        this.appVersion = appVersion;
    }

    Map<String, Object> getAttributes() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("appVersion", appVersion);
        attributes.put("osVersion", Build.VERSION.RELEASE);
        // Stored as an Integer, unlike the other attributes, which are strings.
        attributes.put("apiLevel", Build.VERSION.SDK_INT);
        attributes.put("model", Build.MODEL);
        attributes.put("manufacturer", Build.MANUFACTURER);
        // Read at call time, so a locale change shows on the next call; this is the language code
        // only, without a country.
        attributes.put("language", Locale.getDefault().getLanguage());
        return attributes;
    }
}
