/*
 * Fetches images on a background executor and reports each result to the callback, writing only
 * bytes that decode as a bitmap into the disk cache. The constructor points the cache at an images
 * folder in the app's cache dir, so fetch and loadCached use the same place. update flushes
 * pending writes.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/** Downloads images over HTTP on an executor, keeps their bytes in the disk cache and reads them back. */
final class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getSimpleName();
    private final DownloadCallback callback;
    final Context context;
    private final ExecutorService executor;
    private final ConnectionProvider connections;
    private final DiskCache cache;

    ImageDownloader(DownloadCallback callback, Context context, ExecutorService executor, ConnectionProvider connections, DiskCache cache) {
        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.connections = connections;
        this.cache = cache;
        cache.directory = directoryOf(context);
    }

    static File directoryOf(Context context) {
        return new File(context.getCacheDir(), "images");
    }

    void download(final URI uri) {
        // fetch blocks on the network, so download only queues it and returns at once.
        executor.execute(new BaseTask() {
            @Override
            public void run() {
                fetch(uri);
            }
        });
    }

    void fetch(URI uri) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection c = connections.open(uri.toURL());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Reads to the end of the stream, 8 KB at a time, into memory before decoding.
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                byte[] data = bytes.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Data that does not decode is dropped instead of cached.
                if (bitmap != null) cache.store(uri, data);
            } finally {
                // Runs whether reading succeeds or not, releasing the connection.
                c.disconnect();
            }
        } catch (IOException | IllegalArgumentException e) {
            // toURL throws IllegalArgumentException for a URI that is not absolute; both kinds of
            // failure are only logged.
            LogHelper.logWarningWithThrowable(TAG, String.valueOf(uri), e);
        }
        // Always called once per fetch, with null when the download failed or the bytes were not
        // an image.
        callback.onDownloaded(uri, bitmap);
    }

    String fileNameFor(URI uri) {
        return DiskCache.fileNameFor(uri);
    }

    /** Writes the images stored since the last flush. */
    void update() {
        cache.flush();
    }

    Bitmap loadCached(URI uri) {
        File f = cache.fileFor(uri);
        // A missing cache entry or a path that is not a file gives null, with no attempt to
        // decode.
        return f == null || !f.isFile() ? null : BitmapFactory.decodeFile(f.getPath());
    }
}
