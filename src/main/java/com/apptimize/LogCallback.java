/*
 * Writes diagnostic log lines while a configuration tree is visited, choosing messages from the
 * state of its rules, idFilter and flagRule fields. The constructor leaves these fields null, so
 * they must be assigned before any visit, or the visit throws NullPointerException.
 */
package com.apptimize;

class LogCallback extends DefaultVisitor {
    private static final String[] LOOKUP = {"rĨġĢĨīıŎıııĶĴĿĶĨ", "HĬıīįıĜĨŎĩīĨĞġįŀłţĖġĞćĝĖĥģĢŏģĢģĜŭğıĜŎĨīĤİļĖġĞ", "ĴİŎħġįěĴĝģĢėŎďĖĞţľļďĕĚľIJ", "EĪİĨīĬıĜĨŎ", "\u0087ĨįĭIJļĨŎ", "$RĨįįı", " įĜĬĶĬĝĨŎ", ""};
    Flag flagRule;
    IdSetFilter idFilter;
    NetworkState rules;

    LogCallback() {

    }

    @Override
    public boolean visit(ActionNode ruleNode) {
        // Logs only when the network state is neither visible nor allowed.
        if (!rules.isVisible() && !rules.isAllowed()) {
            LogHelper.releaseVerbose(SyncController.TAG, LOOKUP[0]);
        }

        return true;
    }

    @Override
    public boolean visit(Event event) {
        if (!rules.isVisible() && !rules.isAllowed()) {
            LogHelper.releaseVerbose(SyncController.TAG, LOOKUP[3] + event.getName() + LOOKUP[7] + event.getGroup());
            // The warning needs both the hidden, disallowed state and an enabled id filter.
            if (idFilter.isEnabled()) {
                LogHelper.releaseWarning(SyncController.TAG, LOOKUP[1]);
            }
        }

        if (idFilter.isEnabled()) {
            LogHelper.releaseVerbose(SyncController.TAG, LOOKUP[5] + event.getGroup() + LOOKUP[6] + event.getName());
            // When the id filter is on and LogMode.value is 0, the visit returns early and skips
            // the flag check below. Every path still returns true.
            if (LogMode.value == 0) {
                return true;
            }
        }

        if (flagRule.getValue()) {
            LogHelper.releaseVerbose(SyncController.TAG, LOOKUP[4] + event.getGroup() + LOOKUP[2] + event.getName());
        }

        return true;
    }
}
