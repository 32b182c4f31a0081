package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the last fetched metadata with the entity tag it came with (per list of URLs), and the session
 * attributes that the evaluated config sets for targeting.
 */
class SessionStore {
    private Session session;
    private String urlsHash;
    private String etag;
    private final Map<String, Object> attributes = new HashMap<>();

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
        return urlsHash != null && urlsHash.equals(this.urlsHash) ? etag : null;
    }

    /** Takes the session attributes of a config about to be evaluated in this context. */
    synchronized void update(Map<String, Object> nodes, Context2 context) {
        attributes.clear();
        attributes.putAll(nodes);
    }

    synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(new HashMap<>(attributes));
    }
}
