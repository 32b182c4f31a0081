/*
 * Opens a SocketConnection to a URI with headers, reporting to a listener.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface ConnectionFactory
{
    SocketConnection openRequest(final URI uri, final ConnectionListener handler, final List<Pair<String, String>> headers);
}
