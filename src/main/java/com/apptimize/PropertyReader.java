/*
 * Reads the uploadDelay key from the given Properties, giving null when it is absent and a Long
 * when it parses.
 */
package com.apptimize;

import java.util.Properties;

/** Reads the settings that the app's properties may override. */
final class PropertyReader {
    static final String UPLOAD_DELAY = "uploadDelay";

    private PropertyReader() {
    }

    /** The refresh delay in ms that the properties set, or null; a value that is no number is an error. */
    static Long getDelayOverride(Properties properties) throws ConfigException {
        String value = properties.getProperty(UPLOAD_DELAY);
        if (value == null) {
            return null;
        }
        try {
            // Trimming lets " 500 " parse as 500; a sign is accepted too, so "-5" comes back as
            // -5.
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            // The message carries the key and the raw text, e.g. uploadDelay=abc.
            throw new ConfigException(UPLOAD_DELAY + "=" + value);
        }
    }
}
