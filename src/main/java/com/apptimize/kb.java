package com.apptimize;

import android.view.View;

class kb implements st
{
    final lq this$0;
    
    private kb(final lq tracker) {
        this.this$0 = tracker;
    }
    
    @Override
    public void a(final v_ viewHandle, final View view) {
        lq.access$3400(this.this$0, viewHandle, view);
    }
    
    @Override
    public void a(final v_ viewHandle) {
        lq.access$3500(this.this$0, viewHandle);
    }
    
    kb(final lq tracker, final f2 marker) {
        this(tracker);
    }
}
