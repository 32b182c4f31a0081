/*
 * Callback run when experiments have been processed. It logs a debug message, sets the shared
 * Apptimize.experimentsProcessed flag to true and then calls Apptimize.notifyExperimentsProcessed.
 */
package com.apptimize;

class ProcessedListener implements Apptimize.OnExperimentsProcessedListener {
    private static final String message = decode("");

    final InitializationTask outer;

    ProcessedListener(InitializationTask outer) {
        this.outer = outer;
    }

    @Override
    public void onExperimentsProcessed() {
        LogHelper.releaseDebug(Apptimize.TAG, message);
        // The flag is set before the notify call, so anything reacting to the notification already
        // reads it as true.
        Apptimize.experimentsProcessed.set(true);
        Apptimize.notifyExperimentsProcessed();
    }

    /**
     * Each char is XORed with the mask for its index modulo 5, so index 3 uses 18. Applying the
     * method twice restores the input, and the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
