/*
 * Caches one RemoteConfig in memory and persists it as UTF-8 JSON in a file, reading the file
 * lazily when nothing is in memory. The outdated flag marks a config that may not be the server's
 * current one: it stays true for loaded or fallback configs, and turns false only when a server
 * config is saved or refreshed. The read and write methods lock the provider, and both fields are
 * volatile, so mayHaveOutdatedResults reads without the lock.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps one config (the server's, or the fallback) in memory and in a file, so that it outlives the process. */
class ConfigProvider {
    private static final String TAG = ConfigProvider.class.getSimpleName();
    private final File file;
    private final Environment environment;
    private volatile RemoteConfig config;
    private volatile boolean outdated = true;

    ConfigProvider(File file, Environment environment) {
        this.file = file;
        this.environment = environment;
    }

    /** The config in memory, else the stored one. */
    synchronized RemoteConfig getConfig() {
        if (config == null) {
            // Returns null when the file is missing or unreadable, and a later call tries the file
            // again.
            load();
        }
        return config;
    }

    synchronized void save(RemoteConfig config) {
        this.config = config;
        // Memory is updated before the write, so a failed write is logged while getConfig still
        // returns the new config.
        outdated = !config.wasFromServer();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(config.toJson().toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            LogHelper.logErrorWithThrowable(TAG, file.getName(), e);
        }
    }

    /** Reads the stored config, if any; results computed from it may be outdated until the server confirms them. */
    synchronized void load() {
        if (!file.exists()) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // The whole file is read in one go; its length is cast to int.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            config = RemoteConfig.fromJson(new JSONObject(new String(bytes, "UTF-8")), environment);
            // A config read from disk is always treated as possibly outdated, whatever its source.
            outdated = true;
        } catch (IOException | JSONException | ConfigException e) {
            // On a read or parse failure the previous in-memory config is kept.
            LogHelper.logErrorWithThrowable(TAG, file.getName(), e);
        }
    }

    /** Takes the loaded config as current. */
    synchronized void refresh() {
        outdated = config == null || !config.wasFromServer();
    }

    boolean mayHaveOutdatedResults() {
        return outdated;
    }
}
