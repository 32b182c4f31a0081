/*
 * Sends HTTP requests described by request objects and routes each outcome to a typed callback.
 * The public fetch and send methods wrap a URL, an optional etag, body or location in a request
 * object and pass it to performRequest. performRequest opens the connection, applies headers,
 * writes any body, reads the status code and hands the result to the callback, then disconnects
 * and leaves a timed breadcrumb. Every entry point is synchronized on the same instance, so
 * requests run one at a time on the calling thread.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * When nonzero, a 304 or 200 response is also passed on to the later branches in
     * performRequest; it is read on every request.
     */
    public static int debugFlag;

    final String apiKey;
    private final AppInfo appInfo;
    final Config config;
    final Random random;

    private final ServiceRegistry services;
    private final NetworkMonitor network;

    /**
     * Decoded strings read by fixed index in every log, header and breadcrumb call; filled by the
     * static initializer before any instance exists.
     */
    private static final String[] stringTable;
    static final String TAG;

    public ApiClient(final Config config, final Random random, final AppInfo appInfo, final String apiKey, final ServiceRegistry services, final NetworkMonitor network) {
        this.config = config;
        this.random = random;
        this.appInfo = appInfo;
        this.apiKey = apiKey;
        this.services = services;
        this.network = network;
    }

    /**
     * Reads the whole stream into memory and decodes it with the charset named by stringTable[36];
     * malformed JSON is logged and yields null, while read failures propagate as IOException.
     */
    JSONArray parseJsonArray(final InputStream inputStream) throws IOException {
        try {
            return new JSONArray(new String(IoUtils.readFully(inputStream), ApiClient.stringTable[36]));
        }
        catch (JSONException ex) {
            LogHelper.logErrorWithThrowable(ApiClient.TAG, ApiClient.stringTable[35], ex);
            return null;
        }
    }

    /**
     * Sets four request properties, one combining the app version with the platform version and
     * one carrying apiKey; a fifth, carrying the etag, is added only when etag is non-null.
     */
    private void applyHeaders(final HttpURLConnection httpURLConnection, final String etag) {
        httpURLConnection.setRequestProperty(ApiClient.stringTable[34], ApiClient.stringTable[28] + this.appInfo.version + ApiClient.stringTable[26] + FileUtils.getPlatformVersion());
        httpURLConnection.setRequestProperty(ApiClient.stringTable[32], this.apiKey);
        httpURLConnection.setRequestProperty(ApiClient.stringTable[30], ApiClient.stringTable[27]);
        httpURLConnection.setRequestProperty(ApiClient.stringTable[29], ApiClient.stringTable[31]);
        if (etag != null) {
            httpURLConnection.setRequestProperty(ApiClient.stringTable[33], etag);
        }
    }

    /**
     * Calls ActivityFilter.applyTrafficStatsTag first, then opens without connecting; the network
     * exchange starts later, when performRequest asks for the output stream or the response code.
     */
    public HttpURLConnection openConnection(final URL url) throws IOException {
        ActivityFilter.applyTrafficStatsTag();
        return (HttpURLConnection)url.openConnection();
    }

    /**
     * Runs one request end to end on the calling thread. When the network monitor reports
     * disabled, only onDisabled runs: no connection, no timer reading and no breadcrumb.
     */
    private synchronized <T> void performRequest(final ResourceParser<T> resourceParser, final RequestCallback<T> callback) {
        if (!this.network.isDisabled()) {
            final long startTime = this.services.getTimer().now();
            LogHelper.logVerbose(ApiClient.TAG, ApiClient.stringTable[4] + resourceParser.location + ApiClient.stringTable[0] + resourceParser.url);
            HttpURLConnection openConnection = null;
            // Labels separate the exits: normal completion reaches the cleanup after the outer
            // try, an I/O failure jumps to the cleanup after ioFailure, and a bad URL to the one
            // after malformedUrl, each with its own breadcrumb strings.
            malformedUrl: {
                ioFailure: {
                    try {
                        try {
                            openConnection = this.openConnection(new URL(resourceParser.url));
                            this.applyHeaders(openConnection, resourceParser.etag);
                            // The default method is set first and a request with a body overrides
                            // it below; setDoOutput must precede getOutputStream or opening the
                            // stream fails.
                            openConnection.setRequestMethod(ApiClient.stringTable[23]);
                            if (resourceParser.body != null) {
                                openConnection.setDoOutput(true);
                                openConnection.setRequestMethod(ApiClient.stringTable[15]);
                                openConnection.setRequestProperty(ApiClient.stringTable[2], ApiClient.stringTable[12]);
                                final DataOutputStream dataOutputStream = new DataOutputStream(openConnection.getOutputStream());
                                final byte[] body = IoUtils.toBytes(resourceParser.body);
                                // An empty body is reported but still sent.
                                if (body.length == 0) {
                                    this.services.getErrorReporter().report(ErrorCode.EMPTY_REQUEST_BODY);
                                }
                                dataOutputStream.write(body);
                                dataOutputStream.flush();
                                dataOutputStream.close();
                            }
                            final int responseCode = openConnection.getResponseCode();
                            // While debugFlag is set, a handled response also falls through to the next branches.
                            handled: {
                                // Example with debugFlag set: a 304 calls onNotModified, then
                                // fails the 200 test, so it is also logged and passed to onError.
                                if (responseCode == 304) {
                                    LogHelper.logDebug(ApiClient.TAG, ApiClient.stringTable[17] + resourceParser.location);
                                    callback.onNotModified();
                                    if (ApiClient.debugFlag == 0) {
                                        break handled;
                                    }
                                }
                                if (responseCode == 200) {
                                    // The parsed result goes out with the still-open connection,
                                    // so the callback can read its headers before disconnect runs.
                                    callback.onResponse(resourceParser.parse(new BufferedInputStream(openConnection.getInputStream())), openConnection);
                                    if (ApiClient.debugFlag == 0) {
                                        break handled;
                                    }
                                }
                                // Any other status, such as 404 or 500, is logged with location,
                                // URL and code and reported through onError.
                                LogHelper.logInfo(ApiClient.TAG, ApiClient.stringTable[10] + resourceParser.location + ApiClient.stringTable[18] + resourceParser.url + ApiClient.stringTable[6] + responseCode);
                                callback.onError(openConnection);
                            }
                        }
                        catch (MalformedURLException ex) {
                            // The connection is normally still null here, because a bad URL fails
                            // before one is opened.
                            LogHelper.logWarningWithThrowable(ApiClient.TAG, ApiClient.stringTable[7] + resourceParser.location + ApiClient.stringTable[20], ex);
                            callback.onError(openConnection);
                            break malformedUrl;
                        }
                        catch (IOException ex) {
                            // Covers failures while opening, writing, reading the code or parsing;
                            // the connection passed on is null if opening failed.
                            LogHelper.logWarningWithThrowable(ApiClient.TAG, ApiClient.stringTable[21] + resourceParser.location + ApiClient.stringTable[25], ex);
                            callback.onError(openConnection);
                            break ioFailure;
                        }
                    }
                    catch (Throwable t) {
                        // Anything else thrown, including from the callbacks or the catch blocks
                        // above, still disconnects and leaves a breadcrumb before being rethrown
                        // unchanged.
                        if (openConnection != null) {
                            openConnection.disconnect();
                        }
                        Breadcrumbs.add(ApiClient.stringTable[5] + this.services.getTimer().formatElapsed(startTime) + ApiClient.stringTable[19] + resourceParser.location + ApiClient.stringTable[22] + resourceParser.url);
                        throw t;
                    }
                    if (openConnection != null) {
                        openConnection.disconnect();
                    }
                    Breadcrumbs.add(ApiClient.stringTable[13] + this.services.getTimer().formatElapsed(startTime) + ApiClient.stringTable[8] + resourceParser.location + ApiClient.stringTable[14] + resourceParser.url);
                    return;
                }
                if (openConnection != null) {
                    openConnection.disconnect();
                }
                Breadcrumbs.add(ApiClient.stringTable[9] + this.services.getTimer().formatElapsed(startTime) + ApiClient.stringTable[24] + resourceParser.location + ApiClient.stringTable[16] + resourceParser.url);
                return;
            }
            if (openConnection != null) {
                openConnection.disconnect();
            }
            Breadcrumbs.add(ApiClient.stringTable[1] + this.services.getTimer().formatElapsed(startTime) + ApiClient.stringTable[11] + resourceParser.location + ApiClient.stringTable[3] + resourceParser.url);
        }
        else {
            callback.onDisabled();
        }
    }

    /**
     * The monitor is reentrant, so the nested synchronized performRequest call does not block.
     */
    public synchronized void fetchStringSet(final String url, final RequestCallback<Set<String>> callback) {
        this.performRequest(new StringSetParser(this, url), callback);
    }

    public synchronized void fetchJsonObject(final String url, final String etag, final RequestCallback<JSONObject> callback) {
        this.performRequest(new JsonObjectRequest(this, url, etag), callback);
    }

    public synchronized void fetchJsonArray(final String url, final String etag, final String location, final RequestCallback<JSONArray> callback) {
        this.performRequest(new JsonArrayRequest(this, url, etag, location), callback);
    }

    /**
     * Returns whatever ConnectionCallback stored in the reference during the synchronous call, or
     * null if nothing was stored; performRequest has already disconnected that connection by then.
     */
    public synchronized HttpURLConnection sendRequest(final String url, final String body, final BackoffState backoff) {
        final AtomicReference<HttpURLConnection> atomicReference = new AtomicReference<HttpURLConnection>();
        this.performRequest(new ConnectionRequest(this, url, body), new ConnectionCallback(this, atomicReference, backoff));
        return atomicReference.get();
    }

    static {
        // Entries are XOR-encoded with a repeating five-character key and decoded once here.
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                final int key;
                // The key is picked by position modulo 5: position 7 gives 7 % 5 = 2 and key 103,
                // and position 10 wraps back to 60.
                switch (position % 5) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 26;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        stringTable = decoded;
        // Log tag used by every log call here.
        TAG = ApiClient.class.getSimpleName();
    }
}
