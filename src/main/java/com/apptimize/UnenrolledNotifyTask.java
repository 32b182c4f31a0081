/*
 * Tells a single enrollment listener that the user was unenrolled from a test, passing the test
 * info and reason captured at construction. A fixed message is recorded through StreamHolder
 * before the callback runs, so the record is made even if the listener then throws.
 */
package com.apptimize;

class UnenrolledNotifyTask extends BaseTask {
    private static final String message;
    final AppContext context;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final Apptimize.UnenrollmentReason reason;
    final ApptimizeTestInfo testInfo;

    static {
        // Decodes the obfuscated message with a repeating five-value XOR key.
        char[] chars = "".toCharArray();
        // Each char is XORed with a key picked by its index modulo 5; index 3 uses the case-3 key,
        // and index 8 does too.
        int index = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        message = new String(chars).intern();
    }

    UnenrolledNotifyTask(AppContext context, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason unenrollmentReason) {
        this.context = context;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = unenrollmentReason;
    }

    @Override
    public void run() {
        StreamHolder.record(message);
        // Only this one listener is called, unlike the metadata tasks, which loop over every
        // listener on the context.
        this.listener.onUnenrolledInTest(this.testInfo, this.reason);
    }
}
