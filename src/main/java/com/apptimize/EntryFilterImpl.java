/*
 * An EntryFilter that keeps every entry, so filtering with it changes nothing.
 */
package com.apptimize;

import java.util.Map;

/** Accepts every attribute entry. */
final class EntryFilterImpl implements EntryFilter {
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        return true;
    }
}
