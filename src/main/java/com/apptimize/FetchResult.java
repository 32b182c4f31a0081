/*
 * Four outcomes of a metadata fetch: success, HTTP error, failure or cancellation.
 */
package com.apptimize;

/** How the last metadata request ended. */
enum FetchResult {
    SUCCESS, HTTP_ERROR, FAILURE, CANCELLED
}
