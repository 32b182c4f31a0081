/*
 * Links this process to the hub. connect registers clientId with a replyTo messenger whose handler
 * runs on the main looper, and bind reaches the hub through the SDK's service. Every outgoing
 * message goes through send, which drops it while no hub is known. Messages arriving from the hub
 * are copied and queued on the core's dispatcher for the channel.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * This process's side of the ProcessHub: it registers with the hub, hands the calls and values
 * that other processes share to this process's channel, and pauses every process when this one is disabled.
 */
class ProcessClient {
    static final String TAG = ProcessClient.class.getSimpleName();
    final IdMessageHandler channel;
    final ApptimizeContext core;
    final int clientId;
    /**
     * Attached to every outgoing message so the hub can answer; its handler runs on the main
     * thread.
     */
    final Messenger replyTo = new Messenger(new ProcessClientHandler(this, Looper.getMainLooper()));
    private Messenger hub;
    /** Told when the hub grants or refuses this process the started role; null: nobody asks for it. */
    RoleListener listener;
    volatile boolean registered;
    volatile boolean disabled;

    interface RoleListener {
        void onStarted();

        void onStopped();
    }

    ProcessClient(IdMessageHandler channel, ApptimizeContext core, int clientId) {
        this.channel = channel;
        this.core = core;
        this.clientId = clientId;
    }

    /** Registers with the hub, which answers with what=1 and replays the shared state. */
    void connect(Messenger hub) {
        this.hub = hub;
        Message register = Message.obtain();
        register.what = 1;
        Bundle data = new Bundle();
        data.putInt(ProcessHub.clientIdKey(), clientId);
        register.setData(data);
        send(register);
    }

    /** A process other than the main one reaches the hub through the SDK's service, which runs in the main process. */
    void bind(Context context) {
        context.bindService(new Intent(context, ApptimizeService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null binder leaves the client without a hub, so nothing is registered or sent.
                if (binder != null) {
                    connect(new Messenger(binder));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After the service disconnects, send drops every message until a new connection
                // calls connect again.
                hub = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** This process was disabled: the hub pauses every process. */
    void pauseAll() {
        Message pause = Message.obtain();
        pause.what = 6;
        send(pause);
    }

    private void send(Message msg) {
        if (hub == null) {
            return;
        }
        msg.replyTo = replyTo;
        try {
            hub.send(msg);
        } catch (RemoteException e) {
            LogHelper.logDebugWithThrowable(TAG, String.valueOf(msg.what), e);
        }
    }

    void refresh() {
        // Only marks the client as registered; no message is sent.
        registered = true;
    }

    void deliverMessage(Message msg) {
        // Message.obtain(msg) copies the message because the looper recycles the original once
        // handleMessage returns, while the task runs later on the dispatcher.
        core.getDispatcher().enqueue(new IdMessageDeliveryTask(channel, Message.obtain(msg)));
    }

    void processMessage(Message msg) {
        core.getDispatcher().enqueue(new IdMessageTask(channel, Message.obtain(msg)));
    }
}
