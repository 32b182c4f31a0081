/*
 * Flushes the StreamHolder's two writers and then clears its flushing flag. Each writer is flushed
 * only when it is non-null. The flush holds that writer's monitor, so other code synchronizing on
 * the same writer cannot interleave with it. A failed flush is logged under the holder's tag and
 * does not stop the other writer or the flag reset.
 */
package com.apptimize;

class StreamFlushTask extends BaseTask {
    final StreamHolder holder;
    /**
     * Two log messages: index 1 is used when writer fails to flush, index 0 when errorWriter does.
     */
    private static final String[] flushMessages = new String[2];

    static {
        flushMessages[0] = decode("");

        flushMessages[1] = decode("");
    }

    StreamFlushTask(StreamHolder holder) {
        this.holder = holder;
    }

    // Strings are kept XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        if (this.holder.writer != null) {
            // Locking the writer object itself matches any other code that synchronizes on the
            // same writer.
            synchronized (this.holder.writer) {
                try {
                    this.holder.writer.flush();
                } catch (Exception ex) {
                    LogHelper.unrecordedDebugWithThrowable(StreamHolder.logTag, flushMessages[1], ex);
                }
            }
        }
        if (this.holder.errorWriter != null) {
            synchronized (this.holder.errorWriter) {
                try {
                    this.holder.errorWriter.flush();
                } catch (Exception ex) {
                    LogHelper.unrecordedDebugWithThrowable(StreamHolder.logTag, flushMessages[0], ex);
                }
            }
        }
        // Cleared after both flush attempts, including when either one failed, so the flag is
        // false whenever a run finishes.
        this.holder.flushing = false;
    }
}
