package com.apptimize;

/** The config cache as the app-state tracking sees it. */
interface ApptimizeConfigCache {
}
