/*
 * Keeps the last saved Session with the URL hash and entity tag it came with, all under the
 * instance lock. A tag is handed out only for the hash it was saved with. Saving also makes the
 * session's state the current ExperimentState.
 */
package com.apptimize;

import java.util.Map;

/**
 * Holds the last fetched metadata with the entity tag it came with (per list of URLs), and keeps the session
 * attributes that the evaluated config sets for targeting in the app context's attribute store.
 */
class SessionStore {
    private Session session;
    private String urlsHash;
    private String etag;
    private final AttributeMap attributes;

    SessionStore(AttributeMap attributes) {
        this.attributes = attributes;
    }

    synchronized void save(Session session, String urlsHash, String etag) {
        this.session = session;
        this.urlsHash = urlsHash;
        this.etag = etag;
        ExperimentState.setCurrent(session.getState());
    }

    synchronized Session getSession() {
        return session;
    }

    /** The entity tag stored for this list of URLs, or null. */
    synchronized String getEtag(String urlsHash) {
        // After save with hash "ff" and tag t, getEtag("ff") gives t, while getEtag("fe") or
        // getEtag(null) gives null.
        return urlsHash != null && urlsHash.equals(this.urlsHash) ? etag : null;
    }

    /** Takes the session attributes of a config about to be evaluated in this context. */
    synchronized void update(Map<String, Object> nodes, UserContext context) {
        // The old default-scope attributes go first, so keys missing from nodes do not linger.
        attributes.removeKey(KeyScope.DEFAULT);
        attributes.putAll(KeyScope.DEFAULT, nodes);
    }

    synchronized Map<String, Object> getAttributes() {
        return attributes.getUnqualified(KeyScope.DEFAULT);
    }
}
