/*
 * Keeps image bytes in memory by URI until flush writes them to files in the directory, with file
 * names derived from the URI's text. The directory may be null, in which case nothing is written
 * and fileFor returns null.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/** Image bytes kept on disk by URI: stored ones are written at flush; release drops the file on disk. */
final class DiskCache {
    private static final String TAG = DiskCache.class.getSimpleName();
    private final Map<URI, byte[]> pending = new HashMap<>();
    File directory;

    static String fileNameFor(URI uri) {
        // Example: a 20-character URI text whose hash is 255 maps to "ff_20"; a negative hash
        // prints as eight hex digits.
        return Integer.toHexString(uri.toString().hashCode()) + "_" + uri.toString().length();
    }

    synchronized void store(URI uri, byte[] data) {
        // A second store for the same URI replaces the earlier bytes.
        pending.put(uri, data);
    }

    synchronized void release(URI uri) {
        if (directory != null) {
            // Only the file is removed; bytes still pending from store are written at the next
            // flush.
            new File(directory, fileNameFor(uri)).delete();
        }
    }

    File fileFor(URI uri) {
        return directory == null ? null : new File(directory, fileNameFor(uri));
    }

    synchronized void flush() {
        if (directory == null || (!directory.isDirectory() && !directory.mkdirs())) {
            // Without a usable directory, the pending bytes are discarded rather than kept for
            // later.
            pending.clear();
            return;
        }
        for (Map.Entry<URI, byte[]> e : pending.entrySet()) {
            try (FileOutputStream out = new FileOutputStream(fileFor(e.getKey()))) {
                out.write(e.getValue());
            } catch (IOException x) {
                // A failed write is logged and the loop goes on; that entry is still cleared
                // below.
                LogHelper.logWarningWithThrowable(TAG, String.valueOf(e.getKey()), x);
            }
        }
        pending.clear();
    }
}
