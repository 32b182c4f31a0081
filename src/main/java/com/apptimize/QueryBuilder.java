/*
 * Fluent builder that gathers a limit, a variant id set and a list of TimingSnapshot filters for
 * FilterParams. It has chainable setters and package-level static readers for each field.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class QueryBuilder<T extends QueryBuilder<T>> extends Builder<T, FilterParams> {
    /**
     * The limit stays 0 if setLimit is never called, while ids and filters stay null.
     */
    private int limit;
    private Set<Long> ids;
    private List<TimingSnapshot> filters;

    public QueryBuilder(final Core core) {
        super(core);
    }

    public T setLimit(final int limit) {
        this.limit = limit;
        return self();
    }

    /**
     * Stores the set by reference, as setFilters does the list, so later changes by the caller
     * show through the readers.
     */
    public T setIds(final Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setFilters(final List<TimingSnapshot> filters) {
        this.filters = filters;
        return self();
    }

    @Override
    public FilterParams build() {
        return new FilterParams(this);
    }

    static int limitOf(QueryBuilder builder) {
        return builder.limit;
    }

    static Set idsOf(QueryBuilder builder) {
        return builder.ids;
    }

    static List filtersOf(QueryBuilder builder) {
        return builder.filters;
    }
}
