/*
 * Decides once per session which RolloutState applies, and exposes it through static queries.
 * initialize sets the caller's backup state first. loadState then fills cachedState from
 * CachedSettings or from a file holding the state's integer. Finally the state is picked from
 * eligibility, the stored states and a sample drawn from the session UUID. isSelected maps that
 * UUID to a number from 0 to 1 and compares it with each state's fraction. All fields are static
 * and shared, so the queries see the initial UNSET until initialize has run.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutManager {

    /**
     * Indices 0, 1, 3 and 4 are log prefixes; indices 2 and 5 name the directory and file of the
     * stored state.
     */
    private static final String[] strings = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    private static final String tag = RolloutManager.class.getSimpleName();

    private static RolloutState state = RolloutState.UNSET;
    /**
     * State recovered by loadState; initialize prefers it over sampling, and isSelected treats it
     * as always selected.
     */
    private static RolloutState cachedState = RolloutState.UNSET;

    /**
     * Determine the initial rollout state.
     * */
    public static void initialize(final Context context, final RolloutState backupState, final String sessionUuid, final Eligibility eligibility) {
        final boolean traversing = Apptimize.flowFlag;
        // Set before anything can fail, so an unparsable session id leaves the backup state in
        // place.
        state = backupState;
        loadState(context);
        UUID uuid;
        try {
            uuid = UUID.fromString(sessionUuid);
        } catch (Exception e) {
            return;
        }
        decide:
        {
            // Resolves to the cached state, else to ACTIVE when eligible, else to the backup
            // state; without flowFlag the UUID is never sampled on this path.
            if (eligibility.skipsSampling()) {
                if (cachedState != RolloutState.UNSET) {
                    state = cachedState;
                    if (!traversing) break decide;
                }
                if (eligibility.isEligible()) {
                    state = RolloutState.ACTIVE;
                    if (!traversing) break decide;
                }
                state = backupState;
                if (!traversing) break decide;
            }
            // Stored states outrank sampling: first the one loaded by loadState, then the caller's
            // backup.
            if (cachedState != RolloutState.UNSET) {
                state = cachedState;
                if (!traversing) break decide;
            }
            if (backupState != RolloutState.UNSET) {
                state = backupState;
                if (!traversing) break decide;
            }
            // The same UUID is sampled for ACTIVE and then, only on success, for RUNNING; e.g.
            // with fractions 0.5 and 0.1, a sample of 0.05 ends RUNNING, 0.3 ends ACTIVE and 0.7
            // ends INACTIVE.
            if (eligibility.isEligible()) {
                if (isSelected(uuid, RolloutState.ACTIVE)) {
                    state = RolloutState.ACTIVE;
                } else {
                    state = RolloutState.INACTIVE;
                }
                // This break ignores flowFlag, so an eligible session never reaches the SUSPENDED
                // and RUNNING samples below.
                if (state != RolloutState.ACTIVE || !isSelected(uuid, RolloutState.RUNNING)) {
                    break decide;
                }
                state = RolloutState.RUNNING;
                if (!traversing) break decide;
            }
            // SUSPENDED is tried before RUNNING, so without flowFlag a sample inside both
            // fractions ends SUSPENDED.
            if (isSelected(uuid, RolloutState.SUSPENDED)) {
                state = RolloutState.SUSPENDED;
                if (!traversing) break decide;
            }
            if (isSelected(uuid, RolloutState.RUNNING)) {
                state = RolloutState.RUNNING;
            }
        }
        // Reached e.g. with no stored states, no eligibility and a sample outside both fractions.
        if (state == RolloutState.UNSET) {
            state = RolloutState.DEFAULT;
        }
        LogHelper.unrecordedDebug(tag, strings[0] + state.getValue());
    }

    /**
     * Current rollout state value.
     * */
    public static int getStateValue() {
        return state.getValue();
    }

    /**
     * Whether the state is ACTIVE or RUNNING.
     * */
    public static boolean isActive() {
        return state == RolloutState.ACTIVE || state == RolloutState.RUNNING;
    }

    /**
     * Whether the state is SUSPENDED.
     * */
    public static boolean isSuspended() {
        return state == RolloutState.SUSPENDED;
    }

    /**
     * Whether the state is RUNNING.
     * */
    public static boolean isRunning() {
        return state == RolloutState.RUNNING;
    }

    /**
     * @param uuid unique session id
     * @param settingsState rollout state, see {@link RolloutState}
     * @return true if uuid is selected for settingsState
     */
    private static boolean isSelected(UUID uuid, RolloutState settingsState) {
        // A stored state is chosen whatever the UUID holds.
        if (RolloutManager.cachedState == settingsState) {
            return true;
        } else {
            long leastSignificantBits = uuid.getLeastSignificantBits();
            // Only the low 28 bits are used, and dividing by their maximum gives 0 to 1; e.g.
            // 0x4000000 gives about 0.25, selected when the fraction exceeds that.
            double bits = leastSignificantBits & 0xFFFFFFFL;
            return bits / 0xFFFFFFF < settingsState.getFraction();
        }
    }

    /** Load the current rollout state into memory from whatever was last stored on disk. */
    private static void loadState(final Context context) {
        final String tag = RolloutManager.tag;
        final boolean traversing = Apptimize.flowFlag;
        // The file is read only when CachedSettings holds no state.
        if (CachedSettings.settingsState == RolloutState.UNSET) {
            /* If we don't have a cached state, load it from disk. */
            RolloutManager.cachedState = RolloutState.UNSET;
            // Starting from UNSET's value means that a missing file or a parse failure falls back
            // to that value.
            long stateInt = RolloutManager.cachedState.getValue();
            // A null result is treated as no stored state, so nothing is parsed or logged.
            String fileContents = IoUtils.readText(new File(strings[2], strings[5]));
            if (fileContents != null) {
                try {
                    /* Attempt to parse the state integer value back out */
                    stateInt = Long.parseLong(fileContents);
                } catch (final Exception exx) {
                    LogHelper.unrecordedDebugWithThrowable(tag, strings[1] + fileContents, exx);
                }
            }
            /* Try to match that integer value to the RolloutState enum. */
            for (final RolloutState state : RolloutState.values()) {
                if (state.getValue() == stateInt) {
                    RolloutManager.cachedState = state;
                    if (!traversing) break;
                }
                if (traversing) break;
            }
            // Logged only when a file was read, whether or not its contents matched.
            if (fileContents != null) {
                LogHelper.unrecordedDebug(tag, strings[4] + RolloutManager.cachedState.getValue());
            }
        } else {
            /* Use the state already held in the cached settings. */
            RolloutManager.cachedState = CachedSettings.settingsState;
            LogHelper.unrecordedDebug(tag, strings[3] + cachedState.getValue());
        }
    }

    /** Reverses the XOR encoding of the string constants, cycling through a five-value key. */
    private static String decode(String encoded) {
        // Without this guard an empty input would make the do-while index past the end of the
        // array.
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        // intern returns the pooled instance, so equal decoded results share one object.
        return new String(chars).intern();
    }
}
