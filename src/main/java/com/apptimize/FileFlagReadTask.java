/*
 * Consumes a one-shot marker file. If the named app file exists, its text and last-modified time
 * are stored in the shared AtomicReference as a TimestampedValue, and then the file is deleted.
 * When reset is set, a new empty file is afterwards created at the same path. StrictMode is
 * relaxed for this disk work, and the old policy is restored in finally.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

final class FileFlagReadTask extends BaseTask {
    private static final String[] messages;
    final Context ctx;
    final AtomicReference fileFlagInfo;
    final String filename;
    final boolean reset;

    static {
        // Decodes the obfuscated messages with a repeating five-value XOR key.
        String[] encoded = {"", ""};
        // Builds one decoded string for each encoded entry; messages[1] is logged after the file
        // is consumed, and messages[0] after it is recreated.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // The do-while body indexes chars[0] before its first test, so it is entered only when
            // there is at least one char.
            if (chars.length > 0)
            do {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 28;
                        break;
                }
                // Each char is XORed with the key chosen by its position modulo 5; position 7, for
                // example, uses the case-2 key.
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }

    FileFlagReadTask(Context ctx, String filename, AtomicReference fileFlagInfo, boolean reset) {
        this.ctx = ctx;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            File file = AppFiles.getFile(this.ctx, this.filename);
            if (file.exists()) {
                String contents = IoUtils.readText(file);
                // The contents are read before the delete, so they are captured first; the
                // last-modified time, converted to a Date, becomes the value's timestamp.
                this.fileFlagInfo.set(new TimestampedValue(ActivityFilter.toDate(Long.valueOf(file.lastModified())), contents));
                file.delete();
                LogHelper.logDebug(AppFiles.TAG, messages[1] + file.getAbsolutePath());
            }
            if (this.reset) {
                try {
                    // createNewFile returns false and creates nothing if a file is already there;
                    // any exception is swallowed, and in that case the debug line below is
                    // skipped.
                    file.createNewFile();
                    LogHelper.logDebug(AppFiles.TAG, messages[0] + file.getAbsolutePath());
                } catch (Exception e) {
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
