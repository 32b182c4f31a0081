/*
 * Decides whether the assigned bucket value falls inside any range of the session event's range
 * group.
 */
package com.apptimize;

import java.util.List;

class RangeCondition extends EventEvaluator<SessionEvent, Boolean> {
    private Bucket bucket;
    ConfigVisitor next;

    public RangeCondition() {
        super(SessionEvent.class, true);
    }

    @Override
    protected Boolean evaluate(final SessionEvent event) {
        // Its own value, true by default, gates the check; when it is false, no range can match.
        final boolean enabled = getValue().booleanValue();
        final List<Range> ranges = event.getRangeGroup().getRanges();
        for (final Range range : ranges) {
            if (enabled) {
                // Start is inclusive and end is exclusive: bucket 42 matches a range of 40 to 50
                // but not one of 30 to 42.
                if (Bucket.getValue(bucket).intValue() >= range.getStart() && Bucket.getValue(bucket).intValue() < range.getEnd()) {
                    return true;
                }
            }
            // A nonzero ControlFlags.flag ends the scan after the first range.
            if (ControlFlags.flag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Static setter that also returns the bucket it stored.
     */
    static Bucket setBucket(RangeCondition condition, Bucket bucket) {
        condition.bucket = bucket;
        return bucket;
    }
}
