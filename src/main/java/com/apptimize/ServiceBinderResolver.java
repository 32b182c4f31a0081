/*
 * Returns the binder of the service's messenger, or null when the service has no messenger.
 */
package com.apptimize;

import android.os.IBinder;

class ServiceBinderResolver extends ParseFlags<IBinder> {

    final ApptimizeService service;

    ServiceBinderResolver(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public IBinder resolve() {
        return (service.messenger != null) ? service.messenger.getBinder() : null;
    }

}
