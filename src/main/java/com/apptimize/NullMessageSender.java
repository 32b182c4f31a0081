/*
 * Implements MessageSender with no-op methods, so the inherited send does nothing either; only
 * getMessenger does work, building one Messenger lazily and reusing it.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class NullMessageSender extends MessageSender
{
    private Messenger mMessenger;
    
    public NullMessageSender() {
        this.mMessenger = null;
    }
    
    @Override
    public void recordValue(final String name, final long value) {
    }
    
    @Override
    public Messenger getMessenger() {
        if (this.mMessenger == null) {
            // new Handler() uses the calling thread's Looper and throws if that thread has none.
            this.mMessenger = new Messenger(new Handler());
        }
        return this.mMessenger;
    }
    
    @Override
    public void handleMessage(final Message message) {
    }
    
    @Override
    public void sendMessage(final Message message, final boolean flag) {
    }
    
    @Override
    public void logEvent(final String tag, final String format, final Object... args) {
    }
}
