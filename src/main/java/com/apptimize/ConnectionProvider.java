/*
 * Opens an HttpURLConnection for a URL. The cast fails for non-HTTP schemes, and openConnection
 * does not yet connect.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the HTTP connections that images are downloaded over. */
class ConnectionProvider {
    HttpURLConnection open(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
