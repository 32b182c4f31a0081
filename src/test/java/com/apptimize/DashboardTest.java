/*
 * Robolectric tests for the dashboard link and the parts beneath it: the WebSocket frame codec,
 * the cross-process hub, the network client's reconnect timer and the trace logger. A log monitor
 * installed in setUp records each log call as level, tag and exception class, so tests can assert
 * on what was logged. Small recording listeners (Events, Commands, Sockets) turn callbacks into
 * string lists that tests compare in order. Static settings that a test changes are restored in
 * tearDown or in finally blocks.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import android.os.Bundle;
import android.util.Pair;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Each entry is the level and tag, plus the throwable's simple class name when one was given.
     * The message text is not kept.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static setting, turned back off in tearDown.
        InternalSettings.debugLogging = true;
        LogHelper.setLogMonitor((level, tag, message, t) -> logs.add(level + " " + tag + (t == null ? "" : " " + t.getClass().getSimpleName())), false);
    }

    @After
    public void tearDown() {
        LogHelper.setLogMonitor(null, false);
        InternalSettings.debugLogging = false;
    }

    /** Records what the socket reports. */
    static class Events implements ConnectionListener {
        final List<String> log = new CopyOnWriteArrayList<>();

        @Override public void onStart() { log.add("open"); }
        @Override public void onText(String data) { log.add("text:" + data); }
        @Override public void onBytes(byte[] data) { log.add("bytes:" + data.length); }
        @Override public void onError(int code, String reason) { log.add("close:" + code + ":" + reason); }
        @Override public void onFailure(Exception e) { log.add("failure:" + e.getClass().getSimpleName()); }
    }

    // An unmasked server frame.
    private static void frame(ByteArrayOutputStream out, int first, byte[] payload) {
        out.write(first);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
    }

    /**
     * Reads one client frame. It skips the first byte, takes the 7-bit length, or the 16-bit
     * extended length when that is 126, and then XORs each payload byte with mask byte i & 3. For
     * example, a 200-byte payload has the length byte 0x80|126 followed by 0x00 0xC8. It expects
     * frames shorter than 65536 bytes.
     */
    private static byte[] unmask(InputStream in) throws Exception {
        in.read();
        // & 0x7F drops the mask bit, which the client's frames set.
        int len = in.read() & 0x7F;
        if (len == 126) {
            len = (in.read() << 8) | in.read();
        }
        // readNBytes blocks until it has the requested count or the stream ends.
        byte[] mask = in.readNBytes(4);
        byte[] data = in.readNBytes(len);
        for (int i = 0; i < len; i++) {
            data[i] ^= mask[i & 3];
        }
        return data;
    }

    @Test
    public void frameCodecJoinsFragmentsAnswersPingAndClose() throws Exception {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        // Input frames: a non-final text fragment (0x01), a ping (0x89) in between, the final
        // continuation (0x80), a 3-byte binary frame (0x82), a close (0x88) with code 0x03E8 =
        // 1000 and reason "bye", and then a text frame after the close.
        frame(in, 0x01, "{\"a\":".getBytes(StandardCharsets.UTF_8));
        frame(in, 0x89, "hi".getBytes(StandardCharsets.UTF_8));
        frame(in, 0x80, "1}".getBytes(StandardCharsets.UTF_8));
        frame(in, 0x82, new byte[3]);
        frame(in, 0x88, new byte[] {0x03, (byte) 0xE8, 'b', 'y', 'e'});
        frame(in, 0x81, "after close".getBytes(StandardCharsets.UTF_8));
        Events events = new Events();
        WebSocketClient client = new WebSocketClient(URI.create("ws://localhost/"), events, null);
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A real loopback socket pair gives the codec somewhere to write its pong and close
            // replies, which the test reads from the accepted side.
            client.socket = new Socket(peer.getInetAddress(), peer.getLocalPort());
            try (Socket side = peer.accept()) {
                // Frames are read from the byte array, not the socket; only the replies travel
                // over the socket.
                new FrameCodec(client).readFrames(new SocketReader(new ByteArrayInputStream(in.toByteArray())));
                // The ping does not split the text message, the fragments join into one string,
                // and the text after the close is never delivered.
                assertEquals(List.of("text:{\"a\":1}", "bytes:3", "close:1000:bye"), events.log);
                InputStream replies = side.getInputStream();
                // The pong echoes the ping payload, and the close reply echoes the code and
                // reason, both masked as client frames are.
                assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), unmask(replies));
                assertArrayEquals(new byte[] {0x03, (byte) 0xE8, 'b', 'y', 'e'}, unmask(replies));
            }
        }
    }

    @Test
    public void frameCodecMasksLongPayloadsAndReportsEndOfStream() throws Exception {
        Events events = new Events();
        WebSocketClient client = new WebSocketClient(URI.create("ws://localhost/"), events, null);
        byte[] payload = new byte[200];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        byte[] frame = new FrameCodec(client).encode(payload);
        // 0x81 marks a final text frame.
        assertEquals(0x81, frame[0] & 0xFF);
        // 200 bytes do not fit in the 7-bit length, so the second byte is the mask bit plus 126,
        // and a 16-bit length follows.
        assertEquals(0x80 | 126, frame[1] & 0xFF);
        assertArrayEquals(payload, unmask(new ByteArrayInputStream(frame)));

        // A stream that holds only the first header byte ends mid-frame, which is reported once as
        // an EOFException failure.
        new FrameCodec(client).readFrames(new SocketReader(new ByteArrayInputStream(new byte[] {(byte) 0x81})));
        assertEquals(List.of("failure:" + EOFException.class.getSimpleName()), events.log);
    }

    // The clip is handed to a clipboard service whose hidden name resolves to none.
    @Test
    public void clipboardCopyStopsAtHiddenServiceName() {
        ActivityFilter.runAndWait(app, ClipData.newPlainText("label", "text"), "kind");
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        // Matched on level and ActivityFilter's tag only, since the monitor keeps no message text.
        assertTrue(logs.contains("WARNING " + ActivityFilter.TAG));
    }

    // A process of the app: a Messenger whose handler keeps the `what` of each message the hub sends it.
    private static Messenger process(BlockingQueue<Integer> received) {
        // Each process gets its own HandlerThread, so the hub's replies are handled off the test
        // thread.
        HandlerThread thread = new HandlerThread("process");
        thread.start();
        return new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
    }

    // The hub's bundle key for the process id (ProcessHub.p[13]) is hidden, so it is the empty string.
    private static void toHub(int what, int arg1, Messenger replyTo) throws Exception {
        // The process id is sent as arg1 and is also put in the data bundle. replyTo is where the
        // hub sends its answers.
        Message msg = Message.obtain(null, what, arg1, 0);
        msg.replyTo = replyTo;
        Bundle data = new Bundle();
        data.putInt("", arg1);
        msg.setData(data);
        ProcessHub.getHostMessenger().send(msg);
    }

    /**
     * Returns -1 when nothing arrives within five seconds, so a missing reply fails assertEquals
     * with -1 rather than with an unboxing NullPointerException.
     */
    private static int next(BlockingQueue<Integer> q) throws InterruptedException {
        Integer what = q.poll(5, TimeUnit.SECONDS);
        return what == null ? -1 : what;
    }

    // The hub registers the app's processes; replaying a call stops where it looks up the running
    // processes through a system service whose hidden name resolves to none.
    @Test
    public void processHubRegistersAndStopsAtHiddenProcessService() throws Exception {
        // Building the hub is enough for messages sent to ProcessHub.getHostMessenger() to be
        // answered.
        ProcessHub hub = new ProcessHub(MethodTarget.create(), app, new EventReporter(), -1, true);
        BlockingQueue<Integer> a = new LinkedBlockingQueue<>();
        toHub(1, 11, process(a));
        // Registration, message 1 from process 11, is answered with 1.
        assertEquals(1, next(a));
        assertThrows(NullPointerException.class, () -> hub.logEvent("key", "method", "arg"));
    }

    /**
     * Worked sequence. Both processes register with 1 and each gets 1 back. Process 11 sends 4 and
     * gets 4. Process 12 then sends 4 while 11 still holds the start and gets 5. After 11 sends 5,
     * a new 4 from 12 is answered with 4. reset sends 6 to every registered process, and a process
     * that registers after reset receives 1 and then 6.
     */
    @Test
    public void processHubGrantsOneStartAtATimeAndPausesEveryProcess() throws Exception {
        ProcessHub hub = new ProcessHub(MethodTarget.create(), app, new EventReporter(), -1, true);
        BlockingQueue<Integer> a = new LinkedBlockingQueue<>();
        BlockingQueue<Integer> b = new LinkedBlockingQueue<>();
        Messenger ma = process(a);
        Messenger mb = process(b);
        toHub(1, 11, ma);
        toHub(1, 12, mb);
        assertEquals(1, next(a));
        assertEquals(1, next(b));
        toHub(4, 11, ma);
        assertEquals(4, next(a));
        toHub(4, 12, mb);
        // 12 is refused with 5 while 11 has not yet sent its 5.
        assertEquals(5, next(b));
        // Message 5 from 11 releases the start, so 12's repeated 4 is granted.
        toHub(5, 11, ma);
        toHub(4, 12, mb);
        assertEquals(4, next(b));
        // reset reaches every registered process with 6.
        hub.reset();
        assertEquals(6, next(a));
        assertEquals(6, next(b));
        BlockingQueue<Integer> late = new LinkedBlockingQueue<>();
        toHub(1, 13, process(late));
        assertEquals(1, next(late));
        // A process that registers after reset is still sent the 6.
        assertEquals(6, next(late));
    }

    // An experiment definition is read on its hidden keys, which are all the empty key: one value
    // stands for id, name and group, and the definition is written back under that one key.
    @Test
    public void experimentDefinitionReadsEveryFieldFromTheHiddenKey() throws Exception {
        Apptimize.setup(app, "test-app-key");
        VariantDefinition definition = VariantDefinition.fromJson(new JSONObject().put("", 7), (Environment) Apptimize.core);
        assertEquals(7L, definition.getVariantId());
        assertEquals("7", definition.getName());
        assertEquals(7L, definition.toJson().getLong(""));
        // A user context with empty attribute maps and the current experiment state.
        UserContext context = new UserContext("user", null, new HashMap<>(), null, new HashMap<>(), ExperimentState.current(), -1);
        assertEquals(0, definition.buildJsonArray(context).length());
        assertEquals(0, definition.toJsonArray(context).length());
    }

    /** Records the dashboard commands ConfigSource hands on. */
    static class Commands implements Listener {
        final List<String> log = new CopyOnWriteArrayList<>();

        @Override public void onReport(JSONObject p) { log.add("report"); }
        @Override public void onReset(JSONObject p) { log.add("reset"); }
        @Override public void onFinish() { log.add("finish"); }
        @Override public void onDispatch(JSONObject p) { log.add("dispatch"); }
        @Override public void onPauseRequested(JSONObject p) { log.add("pause"); }
        @Override public void onMessage(JSONObject p) { log.add("message"); }
        @Override public void onHostUpdate(JSONObject p) { log.add("update"); }
        @Override public void onStop() { log.add("stop"); }
    }

    /** A socket factory that counts the opens and connects the SDK asks for. */
    static class Sockets implements ConnectionFactory {
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public SocketConnection openRequest(URI uri, ConnectionListener listener, List<Pair<String, String>> headers) {
            calls.add("open " + uri);
            return new SocketConnection() {
                @Override public void connect() { calls.add("connect"); }
                @Override public void close() { calls.add("close"); }
                @Override public void send(byte[] data) { calls.add("send"); }
                @Override public void sendRaw(byte[] frame) { }
                // Returns the listener given to openRequest, so the client's callbacks can reach
                // it.
                @Override public ConnectionListener getListener() { return listener; }
            };
        }
    }

    /**
     * Each call runs setup again, and the returned source belongs to the core that setup left in
     * Apptimize.core.
     */
    private ConfigSource startedSource() {
        Apptimize.setup(app, "test-app-key");
        return Apptimize.core.configSource;
    }

    // The foregrounded app opens the link to the dashboard set in the setting; the socket's handshake
    // stops at its hidden scheme strings (the Origin URI), before any byte reaches the server, and the link hears it.
    @Test
    public void dashboardLinkStopsAtHiddenHandshakeStrings() throws Exception {
        try (DashboardServer server = new DashboardServer()) {
            // Set before setup so the source's transport is aimed at this server. The finally
            // block clears it because it is static.
            ServerEndpoints.dashboard = server.url();
            ConfigSource source = startedSource();
            // setActive(false) leaves the transport WAITING, and the later setActive(true) moves
            // it to STOPPED.
            source.setActive(false);
            assertEquals(LifecycleState.WAITING, source.transport.state);
            assertEquals(server.url(), source.transport.getEndpoint());
            // the socket tells the link of that stop
            String failure = ApptimizeNetworkClient.TAG + " URISyntaxException";
            // Polls the log every 50 ms for up to five seconds, because the failure is logged
            // asynchronously.
            long end = System.currentTimeMillis() + 5000;
            while (logs.stream().noneMatch(l -> l.endsWith(failure)) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue(logs.toString(), logs.stream().anyMatch(l -> l.endsWith(failure)));
            assertFalse(source.isConnected());
            // The dashboard server recorded no request.
            assertTrue(server.requests.isEmpty());
            source.setActive(true);
            assertEquals(LifecycleState.STOPPED, source.transport.state);
        } finally {
            ServerEndpoints.dashboard = null;
        }
    }

    // A dashboard command is dispatched on its hidden type key: every command is taken as the first
    // branch (refresh), so the metadata is fetched (up to the hidden request method) and the visual-editor listener hears onFinish only.
    @Test
    public void dashboardCommandsAllTakeTheRefreshBranch() throws Exception {
        ConfigSource source = startedSource();
        Commands commands = new Commands();
        source.addObserver(commands);
        Scheduler scheduler = Apptimize.core.getScheduler();
        scheduler.lastResult.set(null);
        source.handleCommand(new JSONObject().put("type", "view"), Apptimize.core);
        // A barrier: once it returns, the fetch the command queued has finished and lastResult
        // holds its outcome.
        scheduler.execute(() -> { });
        assertEquals(FetchResult.HTTP_ERROR, scheduler.lastResult.get());
        assertEquals(List.of("finish"), commands.log);
    }

    @Test
    public void networkClientRetriesOnItsTimerUntilTheSocketOpens() throws Exception {
        // Only the URL string is needed, because the recording factory below never opens a network
        // connection.
        ServerEndpoints.dashboard = "ws://localhost/";
        try {
            ConfigSource source = startedSource();
            Sockets sockets = new Sockets();
            // The client is built directly with the recording factory, so every open and connect
            // it asks for is logged.
            ApptimizeNetworkClient client = new ApptimizeNetworkClient("user", sockets, new ClientCallbacks(source), Apptimize.core);
            client.connect();
            // connect opens one request for the dashboard URL and connects it once.
            assertEquals(List.of("open ws://localhost/", "connect"), sockets.calls);
            // A timer tick while disconnected posts a reconnect to the client's handler. Idling
            // that looper runs it, which adds a second connect.
            new ReconnectTimerTask(client).run();
            shadowOf(ApptimizeNetworkClient.handler.getLooper()).idle();
            assertEquals("connect", sockets.calls.get(2));
            // After handleOpen the client counts as connected, so the next tick adds nothing and
            // the call count stays at three.
            client.handleOpen();
            assertTrue(client.isConnected());
            new ReconnectTimerTask(client).run();
            shadowOf(ApptimizeNetworkClient.handler.getLooper()).idle();
            assertEquals(3, sockets.calls.size());
            // A failure moves the client back to WAITING.
            client.handleFailure(new java.io.IOException());
            assertEquals(LifecycleState.WAITING, client.state);
            // close moves the client to STOPPED and closes the socket, which is the last call
            // recorded.
            client.close();
            assertEquals(LifecycleState.STOPPED, client.state);
            assertEquals("close", sockets.calls.get(sockets.calls.size() - 1));
        } finally {
            ServerEndpoints.dashboard = null;
        }
    }

    // The trace file is opened in the app's files dir under its hidden name, i.e. the files path itself, which
    // a fresh start has made a plain file (the config cache's marker under its hidden name); the writer then stops
    // at the hidden charset, and that is logged; nothing is written.
    @Test
    public void traceFileStopsAtHiddenFileName() throws Exception {
        // Flags.enabled is static, so finally resets it together with Logger.disable.
        Flags.enabled = true;
        try {
            Apptimize.core = null;
            // A fresh setup recreates the start-up state of the files directory that the trace
            // writer then meets.
            Apptimize.setup(app, "test-app-key");
            Logger.init((Environment) Apptimize.core, app, ((Environment) Apptimize.core).getAppContext(), null);
            Logger.enable();
            Logger.logStack("event");
            assertTrue(app.getFilesDir().isFile());
            // The stop is logged at INFO under Logger's tag with the exception's class name, in
            // the format setUp's monitor records.
            assertTrue(logs.contains("INFO " + Logger.TAG + " UnsupportedEncodingException"));
        } finally {
            Logger.disable();
            Flags.enabled = false;
        }
    }
}
