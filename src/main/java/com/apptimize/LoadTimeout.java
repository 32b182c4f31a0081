/*
 * A task that ends the pending load for one URI by finishing it with null.
 */
package com.apptimize;

import java.net.URI;

/** The dashboard did not send a requested image in time: the load ends without it. */
final class LoadTimeout extends BaseTask {
    private final HostContext host;
    private final URI uri;

    LoadTimeout(HostContext host, URI uri) {
        this.host = host;
        this.uri = uri;
    }

    @Override
    public void run() {
        host.finishLoad(uri, null);
    }
}
