/*
 * Holds a message name with its received and local checksums; running it executes a
 * ChecksumMismatchTask through Environment.runSafely under the handler's log tag.
 */
package com.apptimize;

class ChecksumReportTask extends BaseTask {
    final String name;
    final long msgChecksum;
    final long myChecksum;
    final IdMessageHandler handler;

    ChecksumReportTask(IdMessageHandler handler, String name, long msgChecksum, long myChecksum) {
        this.handler = handler;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        Environment.runSafely(IdMessageHandler.logTag, new ChecksumMismatchTask(this));
    }
}
