/*
 * Reports a set of metadata state flags to every metadata-state listener registered on the
 * context. A fixed message is recorded through StreamHolder first. Each listener's
 * onMetadataStateChanged then receives the same EnumSet instance, so a listener that changes the
 * set changes what the listeners after it see.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.Iterator;

class MetadataStateNotifyTask extends BaseTask {
    private static final String message;
    final AppContext context;
    /**
     * Stored as given at construction and handed, uncopied, to every listener in a run.
     */
    final EnumSet metadataStateFlags;

    static {
        // Decodes the obfuscated message with a repeating five-value XOR key.
        char[] chars = "".toCharArray();
        // The key is picked by the index modulo 5: index 4 uses the default key, and index 10
        // wraps back to the case-0 key.
        int index = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        message = new String(chars).intern();
    }

    MetadataStateNotifyTask(AppContext context, EnumSet flags) {
        this.context = context;
        this.metadataStateFlags = flags;
    }

    @Override
    public void run() {
        StreamHolder.record(message);
        for (Iterator iterator = this.context.metadataStateChangedListeners.iterator(); iterator.hasNext();) {
            ((Apptimize.MetadataStateChangedListener) iterator.next()).onMetadataStateChanged(this.metadataStateFlags);
        }
    }
}
