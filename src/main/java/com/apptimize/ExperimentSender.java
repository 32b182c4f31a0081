package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

interface ExperimentSender {
    void resume();

    void pause();

    void start();

    void stop();

    void sendMessage(String message);

    boolean isReady();

    void sendKeys(Set<EventKey> keys);

    void sendBatch(List<JSONObject> batch, HttpURLConnection connection);

    void sync(Builder<?, ?> builder, SyncMode mode);
}
