/*
 * Keeps one socket link to a server endpoint and tracks it as STOPPED, then WAITING, then
 * CONNECTED. connect() moves a stopped client to WAITING, opens the socket through start(), and
 * schedules a daemon timer that runs a task given this client every RETRY_MILLIS. The socket's
 * listener reports back through handleOpen, handleText or handleBytes, handleError and
 * handleFailure. handleOpen turns WAITING into CONNECTED and calls onOpen, handleError turns
 * CONNECTED back into WAITING and calls onClose, and close() returns to STOPPED and cancels the
 * timer. State changes and socket use are synchronized on the instance, and messages go out only
 * while CONNECTED.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/** The live link to the dashboard: opens the socket, hands its commands on, and retries on a timer until it is open. */
class ApptimizeNetworkClient {
    static final String TAG = ApptimizeNetworkClient.class.getSimpleName();
    static final long RETRY_MILLIS = 5000;
    static final Handler handler;
    final String userId;
    final ConnectionFactory factory;
    final ClientCallbacks callbacks;
    final ApptimizeContext context;
    /**
     * Guarded by the instance lock; connect() is the only way out of STOPPED.
     */
    LifecycleState state = LifecycleState.STOPPED;
    /**
     * Created once in start() and then reused: disconnect() closes it but keeps the reference, so
     * a later start() reconnects the same object.
     */
    private SocketConnection socket;
    private Timer timer;
    private String endpoint;

    static {
        // Runs once, when the class loads, so every client shares this one background thread and
        // its looper.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    ApptimizeNetworkClient(String userId, ConnectionFactory factory, ClientCallbacks callbacks, ApptimizeContext context) {
        this.userId = userId;
        this.factory = factory;
        this.callbacks = callbacks;
        this.context = context;
    }

    String getEndpoint() {
        // Before start() has stored an endpoint, this falls back to the default.
        return endpoint != null ? endpoint : ServerEndpoints.getDefault();
    }

    synchronized boolean isConnected() {
        return state == LifecycleState.CONNECTED;
    }

    // Asks for the link; the timer retries until the socket opens.
    synchronized void connect() {
        // A client that is already waiting or connected ignores the call, so at most one timer
        // exists per connect/close cycle.
        if (state != LifecycleState.STOPPED) {
            return;
        }
        state = LifecycleState.WAITING;
        start();
        // The daemon flag keeps the timer thread from holding the process open; the first run
        // comes 5000 ms after connect() and the next every 5000 ms after that.
        timer = new Timer(TAG, true);
        timer.schedule(new ReconnectTimerTask(this), RETRY_MILLIS, RETRY_MILLIS);
    }

    synchronized void start() {
        if (socket == null) {
            endpoint = ServerEndpoints.getDefault();
            // With no default endpoint nothing is opened and the state stays WAITING; a later
            // start() call tries the lookup again.
            if (endpoint == null) {
                return;
            }
            socket = factory.openRequest(URI.create(endpoint), new ClientConnectionListener(this), null);
        }
        socket.connect();
    }

    synchronized void close() {
        // STOPPED is set before the socket closes, so a handleError that follows finds no
        // CONNECTED state and does not call onClose.
        state = LifecycleState.STOPPED;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        disconnect();
    }

    // Drops the socket; the timer opens it again.
    synchronized void resetConnection() {
        disconnect();
        // The state stays WAITING and the timer keeps running, so the link is retried. onClose
        // fires only if the client was CONNECTED.
        handleError(null);
    }

    synchronized void disconnect() {
        if (socket != null) {
            socket.close();
        }
    }

    synchronized void send(JSONObject message) {
        // While not connected, messages are dropped without notice; the JSON text is sent as UTF-8
        // bytes.
        if (socket != null && state == LifecycleState.CONNECTED) {
            socket.send(message.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized void handleOpen() {
        // An open that arrives after close() finds STOPPED and is ignored, so onOpen never fires
        // for a stopped client.
        if (state == LifecycleState.WAITING) {
            state = LifecycleState.CONNECTED;
            callbacks.onOpen();
        }
    }

    void handleText(String text) {
        try {
            callbacks.onMessage(new JSONObject(text));
        } catch (JSONException e) {
            LogHelper.logWarningWithThrowable(TAG, text, e);
        }
    }

    void handleBytes(byte[] data) {
        handleText(new String(data, StandardCharsets.UTF_8));
    }

    synchronized void handleError(String reason) {
        // Only the first error after a connection opens calls onClose; later errors find WAITING
        // and do nothing. The reason is not used.
        if (state == LifecycleState.CONNECTED) {
            state = LifecycleState.WAITING;
            callbacks.onClose();
        }
    }

    void handleFailure(Exception e) {
        // The state at the time of the failure goes into the debug log, and the failure is then
        // handled like an error.
        LogHelper.logDebugWithThrowable(TAG, String.valueOf(state), e);
        handleError(null);
    }
}
