/*
 * Tells every registered metadata-state listener that the app came to the foreground, passing
 * along whether metadata will be refreshed. The tag string is recorded through StreamHolder once,
 * before any listener is called. Listeners are then invoked in the iteration order of the
 * context's collection, on whatever thread runs this task.
 */
package com.apptimize;

import java.util.Iterator;

class ForegroundNotifyTask extends BaseTask {
    private static final String tag;
    final AppContext context;
    final boolean willRefreshMetadata;

    static {
        // Decodes the obfuscated message with a repeating five-value XOR key.
        char[] chars = "".toCharArray();
        // Each char is XORed with a key picked by its index modulo 5; index 6, for example, uses
        // the case-1 key.
        int index = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        tag = new String(chars).intern();
    }

    ForegroundNotifyTask(AppContext context, boolean willRefreshMetadata) {
        this.context = context;
        this.willRefreshMetadata = willRefreshMetadata;
    }

    @Override
    public void run() {
        // Recorded exactly once per run, no matter how many listeners are registered, including
        // when there are none.
        StreamHolder.record(tag);
        for (Iterator iterator = this.context.metadataStateChangedListeners.iterator(); iterator.hasNext();) {
            Apptimize.MetadataStateChangedListener listener = (Apptimize.MetadataStateChangedListener) iterator.next();
            listener.onApptimizeForegrounded(this.willRefreshMetadata);
        }
    }
}
