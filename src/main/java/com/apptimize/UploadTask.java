/*
 * Carries a batch and its connection to the recorder's thread, where run hands both to
 * uploadBatch. It does no work of its own.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/** Takes an uploaded batch out of the store on the recorder's thread. */
class UploadTask extends BaseTask {
    final EventRecorder recorder;
    final List<JSONObject> batch;
    final HttpURLConnection connection;

    UploadTask(EventRecorder recorder, List<JSONObject> batch, HttpURLConnection connection) {
        this.recorder = recorder;
        this.batch = batch;
        this.connection = connection;
    }

    @Override
    public void run() {
        recorder.uploadBatch(batch, connection);
    }
}
