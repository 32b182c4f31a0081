package com.apptimize;

import android.os.Message;
import android.os.Messenger;

public abstract class MessageSender
{
    abstract Messenger getMessenger();
    
    abstract void recordValue(final String name, final long value);
    
    abstract void handleMessage(final Message message);
    
    abstract void sendMessage(final Message message, final boolean flag);
    
    abstract void logEvent(final String tag, final String format, final Object... args);

    // Replays a named call with its arguments in the app's other processes.
    void send(final String name, final Object[] args) {
        logEvent(name, name, args);
    }
}
