/*
 * Config visitor that, for each Event node, queues a params builder keyed by the event name, with
 * the variant id and the group as variantName, but only while flagRule's value is true.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Records a participation event for each variant the Flag selects. */
class CommitHandler extends DefaultVisitor {
    private final PendingEvents events;
    /**
     * Must be set before a walk; visit dereferences it with no null check.
     */
    Flag flagRule;

    CommitHandler(PendingEvents events) {
        this.events = events;
    }

    @Override
    public boolean visit(Event event) {
        if (flagRule.getValue()) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("variantId", event.getVariantId());
            properties.put("variantName", event.getGroup());
            events.add(RequestParams.newBuilder().setKey(event.getName()).setProperties(properties));
        }
        // Always true, so a walk goes on into the event's children whether or not anything was
        // recorded.
        return true;
    }
}
