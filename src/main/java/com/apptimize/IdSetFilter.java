/*
 * Boolean evaluator over Event inputs that yields true when the event's variant id is in a fixed
 * id set, with false as its default value.
 */
package com.apptimize;

import java.util.Set;

public class IdSetFilter extends EventEvaluator<Event, Boolean> {

    private final Set<Long> ids;

    public IdSetFilter(final Set<Long> ids) {
        super(Event.class, false);
        this.ids = ids;
    }

    @Override
    protected Boolean evaluate(final Event event) {
        // This is only a membership test, so an empty set makes every event evaluate to false.
        return this.ids.contains(event.getVariantId());
    }

    public boolean isEnabled() {
        return getValue();
    }

    public boolean hasIds() {
        return !ids.isEmpty();
    }
}
