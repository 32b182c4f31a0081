/*
 * Loading the class clears Logger's started and active flags. accessEnableTrace then enables
 * Logger and sets active.
 */
package com.apptimize;

class TraceLogEnabler
{
    private static void enableTrace(final String s) {
        Logger.enable();
        Logger.active = true;
    }
    
    private TraceLogEnabler() {
    }
    
    static void accessEnableTrace(final String s) {
        enableTrace(s);
    }
    
    static {
        Logger.started = false;
        Logger.active = false;
    }
}
