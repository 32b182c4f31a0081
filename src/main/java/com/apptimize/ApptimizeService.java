/*
 * On creation the service looks up the current environment's message sender and keeps its
 * Messenger; onBind leaves the choice of binder to a resolver built on this service.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/** The service that the app's other processes bind to; its binder carries the SDK's cross-process messages. */
public class ApptimizeService extends Service {
    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // Each lookup step allows null: with no environment or no sender, messenger stays null and
        // creation still succeeds.
        final Environment core = Environment.current();
        final MessageSender sender = core == null ? null : core.getMessageSender();
        messenger = sender == null ? null : sender.getMessenger();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinderResolver(this).resolve();
    }
}
