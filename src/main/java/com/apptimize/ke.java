package com.apptimize;

class ke
{
    private static void a(final String s) {
        Logger.enable();
        Logger.active = true;
    }
    
    private ke() {
    }
    
    static void _access$300(final String s) {
        a(s);
    }
    
    static {
        Logger.started = false;
        Logger.active = false;
    }
}
