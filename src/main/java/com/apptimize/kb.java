package com.apptimize;

import android.view.View;

class kb implements WindowListener
{
    final ViewTracker this$0;
    
    private kb(final ViewTracker tracker) {
        this.this$0 = tracker;
    }
    
    @Override
    public void a(final ViewHandle viewHandle, final View view) {
        ViewTracker.accessBindView(this.this$0, viewHandle, view);
    }
    
    @Override
    public void a(final ViewHandle viewHandle) {
        ViewTracker.accessUnbindView(this.this$0, viewHandle);
    }
    
    kb(final ViewTracker tracker, final Object marker) {
        this(tracker);
    }
}
