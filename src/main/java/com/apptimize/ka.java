package com.apptimize;

import java.util.TimerTask;

class ka extends TimerTask
{
    final md this$0;
    
    ka(final md client) {
        this.this$0 = client;
    }
    
    @Override
    public void run() {
        nn.a(md.h, new e4(this));
    }
}
