/*
 * A leaf ConfigElement holding a read-only view of a rule list; visitors reach it through accept,
 * and it reports no children.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/** A config node that holds only rules, such as rules that name server-hosted lists. */
class ListingResponse implements ConfigElement {
    private final List<ValueRule> views;

    ListingResponse(List<ValueRule> views) {
        // unmodifiableList wraps the list instead of copying it, so later changes the caller makes
        // to the passed list still show through.
        this.views = Collections.unmodifiableList(views);
    }

    List<ValueRule> getViews() {
        return views;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        return Collections.emptyList();
    }
}
