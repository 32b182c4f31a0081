/*
 * Reports a checksum disagreement found by a ChecksumReportTask. It logs a warning holding the
 * message name, the current process name and both checksums, then sends a CHECKSUM_MISMATCH event.
 * That event's callback carries this task and the same process name. All of the data comes from
 * the wrapped report task and its handler.
 */
package com.apptimize;

class ChecksumMismatchTask extends BaseTask {
    final ChecksumReportTask task;
    /**
     * Format with four slots filled in order: message name, process name, checksum from the
     * message, local checksum.
     */
    private static final String mismatchFormat;

    static {
        mismatchFormat = decode("");
    }

    ChecksumMismatchTask(ChecksumReportTask task) {
        this.task = task;
    }

    // Strings are kept XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // Looked up once, so the warning and the event callback report the same process name.
        String currentProcessName = ActivityFilter.getCurrentProcessName(this.task.handler.context);
        LogHelper.logWarning(IdMessageHandler.logTag, String.format(mismatchFormat, new Object[]{this.task.name, currentProcessName, Long.valueOf(this.task.msgChecksum), Long.valueOf(this.task.myChecksum)}));
        this.task.handler.sink.sendEvent(SdkEventType.CHECKSUM_MISMATCH, new ChecksumCallback(this, currentProcessName));
    }
}
