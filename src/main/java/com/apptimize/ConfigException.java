/*
 * Checked exception that carries only a message; ConfigProvider.load catches it from config
 * parsing.
 */
package com.apptimize;

/** A config, or a part of it, that the SDK can't use. */
class ConfigException extends Exception {
    ConfigException(String message) {
        super(message);
    }
}
