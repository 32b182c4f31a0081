/*
 * Finds the image URIs named by experiment commands, loads them, and reports to each caller once
 * its batch settles. resolveUris runs each ValueCommand's value through a converter that shares
 * one UriCollector. enqueueRequests then starts one load per new URI: one scheme goes to the
 * listener with a 500 ms timeout, two go to the ImageDownloader, and any other is dropped. Each
 * outcome ends in finishLoad, which records the drawable or marks a failure and calls
 * flushCallbacks. Once nothing is pending, that settles every waiting Completion by comparing its
 * request ID with latestRequestId.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages loading images.
 */
public class HostContext implements ConfigValidator, Stopwatch {
    static final String logTag = HostContext.class.getSimpleName();

    /**
     * Static flag read throughout the class: when true, the early returns and continues are
     * skipped, and several loops stop after one pass.
     */
    public static boolean bypassLoops = false;

    // May be null if registration failed
    final BoundMethodProxy responseHandler;
    /**
     * Null if either registration in the constructor throws, because the builder assigns it
     * second.
     */
    final FlushTask errorHandler;

    // Loading State
    final DiskCache diskCache;
    final ImageDownloader downloader;
    /**
     * A key here means the image is loaded; enqueueRequests, onEvent and isLoaded skip or accept
     * URIs on this test alone.
     */
    final Map<URI, Drawable> drawablesByUri = new ConcurrentHashMap<URI, Drawable>();
    /**
     * Reverse lookup with weak drawable keys, wrapped in a synchronized map because WeakHashMap
     * alone is not thread-safe.
     */
    final Map<Drawable, URI> uriByDrawable = Collections.synchronizedMap(new WeakHashMap<Drawable, URI>());
    /**
     * URIs with a load in flight. add returning false stops a second load of the same URI, and
     * flushCallbacks waits until this set is empty.
     */
    private final Set<URI> pendingUris = Collections.newSetFromMap(new ConcurrentHashMap<URI, Boolean>());
    /**
     * Timeout futures from scheduleDownload, removed and cancelled in onImageLoaded.
     */
    private final Map<URI, ScheduledFuture<?>> timeouts = new ConcurrentHashMap<URI, ScheduledFuture<?>>();
    /**
     * Incremented before use, so request IDs start at 1.
     */
    private final AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Request counter value at the most recent failed load; -1 means nothing has failed, so every
     * request ID is greater and succeeds.
     */
    private final AtomicInteger latestRequestId = new AtomicInteger(-1);
    private final Map<Integer, Completion> pendingCallbacks = new ConcurrentHashMap<Integer, Completion>();

    /**
     * May be null; scheduleDownload then finishes the URI as a failed load.
     */
    ReportingHelper listener;

    final ApptimizeContext host;

    private final Context appContext;

    private final UriCollector uriCollector;
    /**
     * One converter per allowed name; all of them feed uriCollector.
     */
    private final Map<String, BitmapDrawableJsonConverter> handlersByType;

    /**
     * The same set serves as the scheme check in isAllowedScheme and as the type names given
     * handlers.
     */
    private static final Set<String> allowedNames = Collections.unmodifiableSet(new ReservedKeys());

    public static boolean isAllowedScheme(String scheme) {
        return allowedNames.contains(scheme);
    }

    /**
     * A malformed string is only logged, and nothing is released for it.
     */
    private void releaseImage(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            LogHelper.releaseWarningWithThrowable(logTag, strings[13], e);
        }
        if (uri != null) {
            diskCache.release(uri);
        }
    }

    /**
     * Must run on the dispatcher thread; wraps the one URI in a batch whose completion is a
     * RequestCompletion for this object.
     */
    private void requestImage(String uriString) {
        host.getDispatcher().checkThread();
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            LogHelper.releaseWarningWithThrowable(logTag, strings[26], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(uri);
            enqueueRequests(uris, new RequestCompletion(this));
        }
    }

    public HostContext(Context appContext, ExecutorService es, ConnectionProvider cp, ApptimizeContext host) {
        this.diskCache = new DiskCache();
        // Keeps the application context, so this object does not hold on to the possibly
        // shorter-lived context it was given.
        this.appContext = appContext.getApplicationContext();
        this.host = host;
        this.downloader = new ImageDownloader(new DownloadCallback(this), appContext, es, cp, diskCache);

        uriCollector = new UriCollector();
        handlersByType = new HashMap<String, BitmapDrawableJsonConverter>();
        // Sharing one collector lets resolveUris read every URI that any converter found from a
        // single place.
        for (String name : allowedNames) {
            handlersByType.put(name, new BitmapDrawableJsonConverter(uriCollector));
            if (bypassLoops) {
                break;
            }
        }

        // These registrations can fail
        BoundMethodProxy br = null;
        FlushTask je = null;
        // If a method lookup throws, the error is only logged and the fields take whatever was
        // built so far, so construction itself never fails.
        try {
            br = new ProxyBuilder(this)
                    .registerMethod(strings[16], HostContext.class.getDeclaredMethod("", String.class)).build(host.getDispatcher());
            je = new JobBuilder(this).registerMethod(strings[15], HostContext.class.getDeclaredMethod("", String.class))
                    .build(host.getDispatcher());
        } catch (NoSuchMethodException e) {
            LogHelper.releaseErrorWithThrowable(logTag, strings[14], e);
        }
        responseHandler = br;
        errorHandler = je;
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    /**
     * The Stopwatch methods do nothing here, and getElapsedMillis always reports 0.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public long getElapsedMillis() {
        return 0;
    }

    public void setListener(ReportingHelper listener) {
        this.listener = listener;
    }

    // ///
    // Downloading
    // ///

    private static <S, T> void dispatchResult(Serializer<S, T> handler, Object node) throws JSONException {
        LogHelper.unrecordedDebug(logTag, strings[11] + handler + strings[12] + node);
        // Encodes the node only if it is an instance of the handler's input type; otherwise it
        // throws JSONException so the caller can try another handler.
        final Class<S> inputType = handler.getInputType();
        if (inputType.isInstance(node)) {
            handler.encode(inputType.cast(node));
            if (!bypassLoops) {
                return;
            }
        }
        throw new JSONException(strings[10] + node);
    }

    /**
     * Flattens the experiments into commands and passes each ValueCommand value with a known type
     * name to its converter. On a type mismatch it retries with the handler for the declared type,
     * or logs a warning and moves on if there is none. A failed retry escapes to the outer catch,
     * which ends the loop and returns whatever URIs were collected before it.
     */
    private List<URI> resolveUris(List<ChildExperiment> cmds) {
        final List<Command> commands = ChildExperiment.collectCommands(cmds);
        // Clears URIs left by an earlier call, so the result reflects only this call's commands.
        uriCollector.reset();
        try {
            for (Command cmd : commands) {
                if (cmd instanceof ValueCommand) {
                    final ValueCommand mc = (ValueCommand) cmd;
                    if (handlersByType.containsKey(mc.getTypeName())) {
                        final BitmapDrawableJsonConverter handler = handlersByType.get(mc.getTypeName());
                        try {
                            dispatchResult(handler, mc.getValue());
                        } catch (JSONException ex) {
                            Serializer<?, ?> declaredHandler = handler.forDeclaredType(mc.getDeclaredType());
                            // A failure with the declared type ends the whole parse
                            if (declaredHandler != null) {
                                dispatchResult(declaredHandler, mc.getValue());
                                if (!bypassLoops) {
                                    continue;
                                }
                            }
                            LogHelper.releaseWarningWithThrowable(logTag, strings[8], ex);
                        }
                    }
                }
                if (bypassLoops) {
                    break;
                }
            }
        } catch (JSONException | CommandException e) {
            // Reached on a failed declared-type retry or a CommandException; the partial result
            // below is still returned.
            LogHelper.releaseWarningWithThrowable(logTag, strings[7], e);
        }

        LogHelper.unrecordedDebug(logTag, strings[9] + uriCollector.getUris());
        return uriCollector.getUris();
    }

    /**
     * Both steps run on the caller's thread, and resolveUris reuses the shared collector.
     */
    public void loadImages(List<ChildExperiment> feed, Completion callback) {
        final List<URI> uris = resolveUris(feed);
        requestImages(uris, callback);
    }

    public void requestImages(List<URI> uris, Completion callback) {

        // An empty list succeeds at once without taking a request ID or registering the callback.
        if (uris.isEmpty()) {
            callback.onSuccess();
            if (!HostContext.bypassLoops) {
                return;
            }
        }

        enqueueRequests(uris, callback);
    }

    /**
     * Gives the whole batch one request ID. It skips URIs that are already loaded or pending and
     * starts a load for each remaining URI by its scheme. Registering the callback and flushing
     * afterwards means that a batch with nothing pending settles right away.
     */
    private void enqueueRequests(List<URI> uris, Completion callback) {
        int requestId = requestCounter.incrementAndGet();

        for (final URI uri : uris) {
            // Non-blocking if we're already downloading it
            // Otherwise add it to the set of things to add
            if (!drawablesByUri.containsKey(uri) && (pendingUris.add(uri) || HostContext.bypassLoops)) {
                LogHelper.releaseDebug(logTag, strings[17] + uri);
                final String scheme = uri.getScheme();
                // This scheme is fetched through the listener rather than the downloader.
                if (scheme.equals(strings[21])) {
                    scheduleDownload(uri, requestId);
                    if (!HostContext.bypassLoops) {
                        continue;
                    }
                }
                if (scheme.equals(strings[22]) || scheme.equals(strings[20])) {
                    this.downloader.download(uri);
                    if (!HostContext.bypassLoops) {
                        continue;
                    }
                }
                // An unsupported scheme leaves the pending set so it cannot block flushCallbacks,
                // but it never enters drawablesByUri.
                this.pendingUris.remove(uri);
                if (!scheme.equals(strings[18])) {
                    LogHelper.releaseWarning(logTag, strings[19] + uri);
                }
                if (HostContext.bypassLoops) {
                    break;
                }
            }
        }

        // Registered after the loop: a synchronous finishLoad inside scheduleDownload flushes
        // before this entry exists, so the flush on the next line settles it instead.
        pendingCallbacks.put(requestId, callback);

        flushCallbacks();
    }

    private void scheduleDownload(final URI uri, int requestId) {
        if (listener != null && listener.isConnected()) {
            // The timeout is stored before the request is sent, so a response handled by
            // onImageLoaded finds it and cancels it.
            final ScheduledFuture<?> timeout = SdkExecutors.scheduler.schedule(new LoadTimeout(this, uri), 500, TimeUnit.MILLISECONDS);
            this.timeouts.put(uri, timeout);
            listener.sendImageRequest(uri);
            if (!HostContext.bypassLoops) {
                return;
            }
        }

        // Either the listener failed to start the
        // message-delivery, or no listener was connected. Note
        // that we don't actually "load" the image, but we
        // still need to remove the URI from the
        // pending-downloads set.
        finishLoad(uri, null);
    }

    /**
     * Acts only when no load is pending. It works on a snapshot of the keys, so callbacks added
     * during the loop wait for a later flush. Example: with latestRequestId at 2, requests 1 and 2
     * fail and request 3 succeeds.
     */
    private void flushCallbacks() {
        if (pendingUris.isEmpty()) {
            final List<Integer> keys = new ArrayList<Integer>(pendingCallbacks.keySet());
            final Integer latestId = latestRequestId.get();
            for (Integer requestId : keys) {
                // remove returns null if another flush already took this entry, so each callback
                // runs once.
                final Completion cb = pendingCallbacks.remove(requestId);
                if (cb != null) {
                    if (requestId > latestId) {
                        // no load has failed since this request was made
                        cb.onSuccess();
                        if (HostContext.bypassLoops) {
                            cb.onFailure();
                        }
                    } else {
                        cb.onFailure();
                    }
                }
                if (HostContext.bypassLoops) {
                    break;
                }
            }
            diskCache.flush();
        }
    }

    /**
     * A load outcome clears the URI from the disk cache hold, the pending set and the timeout map
     * whether or not a bitmap arrived. A null bitmap counts as a failure only if no earlier
     * drawable exists for the URI.
     */
    private void onImageLoaded(URI uri, Bitmap bmp) {
        diskCache.release(uri);
        pendingUris.remove(uri);

        final ScheduledFuture<?> timeout = timeouts.remove(uri);
        if (timeout != null) {
            // false lets a timeout that is already running finish rather than interrupting it.
            timeout.cancel(false);
        }

        if (bmp != null) {
            BitmapDrawable d = new BitmapDrawable(appContext.getResources(), bmp);
            drawablesByUri.put(uri, d);
            uriByDrawable.put(d, uri);
            if (!HostContext.bypassLoops) {
                return;
            }
        }

        if (drawablesByUri.get(uri) == null) {
            // Nothing loaded for this URI: requests made so far count as failed
            updateLatestId(requestCounter.get());
        }
    }

    /**
     * Common end point for every load; a null bitmap means the load failed.
     */
    void finishLoad(URI uri, Bitmap bmp) {
        LogHelper.releaseInfo(logTag, ((bmp != null) ? strings[5] : strings[6]) + uri);
        onImageLoaded(uri, bmp);
        flushCallbacks();
    }

    /**
     * Only ever raises the value. If another thread has already stored an equal or higher ID, the
     * loop exits without writing. Example: a current value of 3 and a new ID of 5 stores 5, but a
     * current value of 6 stays 6.
     */
    private void updateLatestId(int newId) {
        int cur = latestRequestId.get();
        while (cur < newId && !latestRequestId.compareAndSet(cur, newId)) {
            cur = latestRequestId.get();
        }
    }

    /**
     * Decodes the image bytes from a data string, stores the raw bytes in the disk cache, and
     * finishes the load with the decoded bitmap. BitmapFactory returns null for bytes it cannot
     * decode, so such a load counts as failed. On any exception the error is logged and nothing
     * here finishes the URI.
     */
    public void handleJsonResponse(final JSONObject json) {
        final String imgData;
        try {
            imgData = json.getString(strings[0]);
            final byte[] data = decodeDataUri(imgData);

            final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            final URI uri = new URI(json.getString(strings[1]));
            diskCache.store(uri, data);
            finishLoad(uri, bmp);
            return;
        } catch (JSONException e) {
            LogHelper.releaseInfoWithThrowable(logTag, strings[4], e);
            return;
        } catch (IOException ex) {
            LogHelper.releaseInfoWithThrowable(logTag, strings[3], ex);
            return;
        } catch (URISyntaxException e) {
            LogHelper.releaseInfoWithThrowable(logTag, strings[2], e);
            return;
        }
    }

    private byte[] decodeDataUri(final String s) throws IOException {
        // Input without the expected prefix is rejected with an IOException, which
        // handleJsonResponse catches.
        if (!s.startsWith(strings[23])) {
            throw new IOException(strings[24] + s);
        }

        // Strips a prefix as long as strings[25] and decodes the remainder with DataDecoder.
        return DataDecoder.decode(s.substring(strings[25].length()));
    }

    /** Whether every image that the configs' changes name is loaded (they may be applied). */
    public boolean isValid(List<ChildExperiment> configs) {
        return isLoaded(configs);
    }

    /**
     * Returns a new bridge on each call.
     */
    public DrawableUriBridge createListener() {
        return new ImageDrawableBridge(this);
    }

    @Override
    public void onEvent(EventType evt, ServerMessage addendum, UserContext vc, Completion callback) {
        // For a CACHED event, URIs not yet loaded are filled from the downloader's cache before
        // the request. requestImages then skips those that were found, so only cache misses start
        // loads. A miss is neither loaded nor marked as failed here.
        final List<URI> uris = resolveUris(addendum.getActions());
        if (evt == EventType.CACHED) {
            for (URI uri : uris) {
                if (!drawablesByUri.containsKey(uri) || HostContext.bypassLoops) {
                    final Bitmap b = downloader.loadCached(uri);
                    if (b != null) {
                        onImageLoaded(uri, b);
                    }
                }
                if (HostContext.bypassLoops) {
                    break;
                }
            }
        }

        requestImages(uris, callback);
    }

    /**
     * Resolves the URIs afresh, so it resets the shared collector; an empty list counts as loaded.
     */
    public boolean isLoaded(List<ChildExperiment> cmds) {
        for (final URI uri : resolveUris(cmds)) {
            if (!drawablesByUri.containsKey(uri)) {
                return false;
            }
            if (HostContext.bypassLoops) {
                return true;
            }
        }
        return true;
    }

    /**
     * Indexed by position throughout the class, so reordering entries changes the text or key at
     * every call site.
     */
    private static final String[] strings = new String[] {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
    };
}
