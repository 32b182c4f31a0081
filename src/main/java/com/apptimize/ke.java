package com.apptimize;

class ke
{
    private static void a(final String s) {
        k7.B();
        k7.g = true;
    }
    
    private ke() {
    }
    
    static void _access$300(final String s) {
        a(s);
    }
    
    static {
        k7.s = false;
        k7.g = false;
    }
}
