/*
 * Plain enum of seven event kinds, whose ordinals follow the order they are declared in.
 */
package com.apptimize;

/** Kinds of SDK events reported to the server. */
enum SdkEventType {
    HOOK_FAILURE, SIGNING_CERTIFICATE, PRIMARY_CONFIG_FOUND, DEVICE_EXCLUDED, LIST_VIEW_INDEXED, CHECKSUM_MISMATCH, SDK_ERROR
}
