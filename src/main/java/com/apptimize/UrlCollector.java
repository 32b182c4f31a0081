/*
 * Visitor that gathers variable names from configuration elements into a set. SnapshotViewSource
 * elements contribute names from their include rules and then their override rules.
 * ListingResponse elements contribute names from their views, and other elements are ignored. Each
 * name is resolved against the UserContext given at construction. A URL, encoding or config error
 * is logged and makes visit return true, while normal handling returns false.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class UrlCollector extends Visitor {

    private final UserContext context;
    /**
     * The HashSet drops names repeated across rules and visits; getCollectedUrls returns this same
     * live set, not a copy.
     */
    private final Set<String> collectedUrls = new HashSet<String>();
    /**
     * Three messages, one for each caught exception type, filled by the static block below.
     */
    private static final String[] logMessages;

    static {
        // Each string is XORed character by character with a key chosen by index % 5 and then
        // interned into the same slot, so logMessages[0..2] match encoded[0..2].
        String[] encoded = {"", "", ""};
        logMessages = new String[encoded.length];
        for (int stringIndex = 0; stringIndex < encoded.length; stringIndex++) {
            char[] chars = encoded[stringIndex].toCharArray();
            int length = chars.length;

            for (int index = 0; length > index; ++index) {
                char current = chars[index];
                byte key;
                switch (index % 5) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 96;
                }

                chars[index] = (char) (current ^ key);
            }

            logMessages[stringIndex] = (new String(chars)).intern();
        }
    }

    public UrlCollector(UserContext context) {
        this.context = context;
    }

    Set<String> getCollectedUrls() {
        return collectedUrls;
    }

    @Override
    public boolean visit(ConfigElement ce) {
        // Read once per visit; when it is nonzero, each loop below stops after its first rule.
        int i = Constants.branchFlag;

        try {
            if (!(ce instanceof SnapshotViewSource) && !(ce instanceof ListingResponse)) {
                return false;
            }

            // Both branches yield a List<ValueRule>, so one loop serves either type; the
            // instanceof check above ensures one of the casts applies.
            List<ValueRule> views = (ce instanceof SnapshotViewSource) ?
                ((SnapshotViewSource) ce).getIncludeRules() : ((ListingResponse) ce).getViews();
            for (ValueRule view : views) {
                collectedUrls.addAll(view.getVariableNames(context));
                if (i != 0) {
                    break;
                }
            }

            // Only SnapshotViewSource has override rules, so listings skip this pass.
            if (ce instanceof SnapshotViewSource) {
                Iterator<ValueRule> iterator = ((SnapshotViewSource) ce).getOverrideRules().iterator();
                while (iterator.hasNext()) {
                    ValueRule dirtyView = iterator.next();
                    collectedUrls.addAll(dirtyView.getVariableNames(context));
                    if (i != 0) {
                        break;
                    }
                }
            }

            // Success returns false; only the catch blocks below return true.
            return false;
        } catch (MalformedURLException e) {
            // Names added before the exception stay in the set.
            LogHelper.logWarningWithThrowable(LogTags.TAG, logMessages[0], e);
            return true;
        } catch (UnsupportedEncodingException e) {
            LogHelper.logWarningWithThrowable(LogTags.TAG, logMessages[1], e);
            return true;
        } catch (ConfigException e) {
            LogHelper.logWarningWithThrowable(LogTags.TAG, logMessages[2], e);
            return true;
        }
    }
}
