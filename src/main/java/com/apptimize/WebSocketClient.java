/*
 * Client for a WebSocket connection over a plain or TLS socket. connect runs performHandshake on a
 * background executor. That method opens the socket, writes an HTTP upgrade request and checks for
 * a 101 response; it then notifies the listener and hands the input to FrameCodec, which reads
 * frames on the same thread. Outgoing data and close are posted to a Handler on a dedicated
 * HandlerThread, so writes and the close run one at a time, in the order they were posted. The
 * request text comes from a table of strings built once in the static initializer.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class WebSocketClient implements SocketConnection {

    static final String TAG;

    private final URI uri;
    private final Handler handler;
    protected ConnectionListener listener;
    Socket socket;
    private final HandlerThread workerThread;
    private final FrameCodec frameCodec;
    private final List<Pair<String, String>> headers;
    private Future<?> connectTask;
    private static final String[] lookupStrings;
    private static TrustManager[] trustManagers;
    final Object lock = new Object();
    public static boolean flag;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[23];
        // XOR-decode each string in place
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            if (chars.length > 0)
            do {
                int key;
                // Every table entry uses the same five-key cycle by character position; index 3
                // gives key 100.
                switch (index % 5) {
                    case 0: {
                        key = 105;
                        break;
                    }
                    case 1: {
                        key = 103;
                        break;
                    }
                    case 2: {
                        key = 55;
                        break;
                    }
                    case 3: {
                        key = 100;
                        break;
                    }
                    default: {
                        key = 102;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        lookupStrings = decoded;
        TAG = WebSocketClient.class.getSimpleName();
    }
    
    public WebSocketClient(final URI uri, final ConnectionListener listener, final List<Pair<String, String>> headers) {
        final boolean flag = WebSocketClient.flag;
        this.uri = uri;
        this.listener = listener;
        this.headers = headers;
        this.frameCodec = new FrameCodec(this);
        (this.workerThread = new HandlerThread(WebSocketClient.lookupStrings[1])).start();
        this.handler = new Handler(this.workerThread.getLooper());
        if (BaseTask.state != 0) {
            WebSocketClient.flag = !flag;
        }
    }
    
    @Override
    public void close() {
        // Until connect has opened a socket there is nothing to close, so the call does nothing.
        if (this.socket != null) {
            this.handler.post(new StreamCloseTask(this));
        }
    }
    
    @Override
    public void sendRaw(final byte[] array) {
        // The bytes are written as given, without framing; send frames them first.
        this.handler.post(new WriteTask(this, array));
    }
    
    @Override
    public void connect() {
        // A call made while an earlier handshake or frame-reading task is still running is
        // ignored; a new task starts only once the previous one is done.
        if (this.connectTask != null && !this.connectTask.isDone()) {
            return;
        }
        this.connectTask = SdkExecutors.background.submit(new Runnable() {

            @Override
            public void run() {
                WebSocketClient.this.performHandshake();
            }
        });
    }
    
    @Override
    public void send(final byte[] array) {
        this.sendRaw(this.frameCodec.encode(array));
    }
    
    @Override
    public ConnectionListener getListener() {
        return this.listener;
    }
    
    private SSLSocketFactory createSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        final SSLContext instance = SSLContext.getInstance(lookupStrings[0]);
        instance.init(null, WebSocketClient.trustManagers, null);
        return instance.getSocketFactory();
    }
    
    protected void performHandshake() {
        try {
            final boolean flag = WebSocketClient.flag;
            boolean secure;
            if (this.uri.getScheme().equals(WebSocketClient.lookupStrings[13])) {
                secure = true;
            }
            else {
                secure = this.uri.getScheme().equals(WebSocketClient.lookupStrings[4]);
            }
            // When the URI has no port (getPort returns -1), the default is 443 for a secure
            // connection and 80 otherwise.
            int port = (this.uri.getPort() == -1) ? (secure ? 443 : 80) : this.uri.getPort();
            String path;
            if (TextUtils.isEmpty(this.uri.getPath())) {
                path = "";
            }
            else {
                path = this.uri.getPath();
            }
            // resource is the path, plus the query when the URI has one, and it is what goes on
            // the request line.
            String resource = path;
            if (!TextUtils.isEmpty(this.uri.getQuery())) {
                resource = path + "" + this.uri.getQuery();
            }
            String scheme = secure ? WebSocketClient.lookupStrings[11] : WebSocketClient.lookupStrings[22];
            // A second URI is built from a scheme chosen by whether the connection is secure,
            // together with the host, and its string goes into one of the request headers.
            final URI hostUri = new URI(scheme, WebSocketClient.lookupStrings[14] + this.uri.getHost(), null);
            ActivityFilter.applyTrafficStatsTag();
            SocketFactory defaultFactory;
            if (secure) {
                defaultFactory = this.createSslSocketFactory();
            }
            else {
                defaultFactory = SocketFactory.getDefault();
            }
            this.socket = defaultFactory.createSocket(this.uri.getHost(), port);
            if (secure) {
                HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // Asking for the session drives the TLS handshake; the host name is then checked
                // against the peer with the platform's default verifier.
                final SSLSession session = ((SSLSocket)this.socket).getSession();
                if (!defaultHostnameVerifier.verify(this.uri.getHost(), session)) {
                    throw new SSLHandshakeException(WebSocketClient.lookupStrings[17] + this.uri.getHost() + WebSocketClient.lookupStrings[15] + session.getPeerPrincipal());
                }
            }
            final PrintWriter printWriter = new PrintWriter(this.socket.getOutputStream());
            printWriter.print(new StringBuilder().append(WebSocketClient.lookupStrings[3]).append(resource).append(WebSocketClient.lookupStrings[5]).toString());
            printWriter.print(WebSocketClient.lookupStrings[9]);
            printWriter.print(WebSocketClient.lookupStrings[18]);
            printWriter.print(new StringBuilder().append(WebSocketClient.lookupStrings[8]).append(this.uri.getHost()).append(WebSocketClient.lookupStrings[7]).toString());
            printWriter.print(new StringBuilder().append(WebSocketClient.lookupStrings[20]).append(hostUri.toString()).append(WebSocketClient.lookupStrings[12]).toString());
            printWriter.print(new StringBuilder().append(WebSocketClient.lookupStrings[2]).append(this.newNonce()).append(WebSocketClient.lookupStrings[10]).toString());
            printWriter.print(WebSocketClient.lookupStrings[16]);
            extraHeaders:
            {
                if (this.headers != null) {
                    final Iterator<Pair<String, String>> iterator = this.headers.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            break extraHeaders;
                        }
                        final Pair pair = iterator.next();
                        // Each extra header is formatted from a pattern in the table with its name
                        // and value.
                        printWriter.print(String.format(WebSocketClient.lookupStrings[21], new Object[] { pair.first, pair.second }));
                    } while (!flag);
                    BaseTask.state++;
                }
            }
            printWriter.print(WebSocketClient.lookupStrings[6]);
            printWriter.flush();
            final SocketReader inputStream = new SocketReader(this.socket.getInputStream());
            // The response must open with a status line that parses and carries 101, the HTTP code
            // for switching protocols; anything else fails with an IOException.
            final StatusLine statusLine = StatusLine.parse(this.readLine(inputStream));
            if (statusLine == null) {
                throw new IOException(WebSocketClient.lookupStrings[19]);
            }
            if (statusLine.statusCode != 101) {
                throw new IOException(statusLine.statusCode + " " + statusLine.reasonPhrase);
            }
            String line;
            // Response headers are read and discarded up to the blank line; a null at end of
            // stream also ends the loop, because TextUtils.isEmpty treats null as empty.
            do {
                line = this.readLine(inputStream);
            } while (!TextUtils.isEmpty(line));
            this.listener.onStart();
            // readFrames takes the same reader, so the bytes after the headers are read as frames
            // on this background thread.
            this.frameCodec.readFrames(inputStream);
        }
        catch (Exception e) {
            this.listener.onFailure(e);
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    private String newNonce() {
        final boolean flag = WebSocketClient.flag;
        // Sixteen bytes come from Math.random; a value such as 200.0 casts to byte -56, so the
        // full byte range is covered before ByteEncoder turns the bytes into text.
        final byte[] array = new byte[16];
        int index = 0;
        while (index < 16) {
            array[index] = (byte)(Math.random() * 256.0);
            index++;
            if (flag) {
                break;
            }
        }
        return ByteEncoder.encode(array).trim();
    }
    
    private String readLine(final SocketReader reader) throws IOException {
        // Reads one byte at a time until LF (10) and drops every CR (13); each byte becomes one
        // char, so a line ending in CR LF comes back without either.
        final int read = reader.read();
        if (read == -1) {
            return null;
        }
        final StringBuilder sb = new StringBuilder("");
        int next;
        for (int current = read; current != 10; current = next) {
            if (current != 13) {
                sb.append((char)current);
            }
            next = reader.read();
            // If the stream ends before LF, the partial line is discarded and null is returned; an
            // empty stream also returns null.
            if (next == -1) {
                return null;
            }
        }
        return sb.toString();
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
