package com.apptimize;

import java.util.TimerTask;

class ka extends TimerTask
{
    final ApptimizeNetworkClient this$0;
    
    ka(final ApptimizeNetworkClient client) {
        this.this$0 = client;
    }
    
    @Override
    public void run() {
        ApptimizeNetworkClient.h.post(new e4(this));
    }
}
