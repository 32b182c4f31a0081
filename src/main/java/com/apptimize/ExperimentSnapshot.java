/*
 * Holds one point-in-time view of experiment state: the remote config, two variant maps, enrolled
 * and paused ids, tags, timestamps, child experiments, a user id and an enabled flag. The
 * constructor copies every collection into an unmodifiable container, so the getters hand out
 * read-only views. toJson and its private helpers write that state into one JSONObject, and
 * fromJson rebuilds it through the static parse helpers; toJsonString and fromJsonString wrap both
 * for string form. reconcileEnrollments compares two snapshots through their Session config roots
 * and reports enroll and unenroll events to a listener.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is immutable.
 */
public class ExperimentSnapshot {
    public static final String CLASS_NAME;
    /**
     * Unmasked key and label strings: indices 0 to 9 are the keys fromJson reads, 10 to 19 the
     * keys toJson writes, and 20 and 21 are log labels. A snapshot survives a round trip only if
     * each written key equals its read counterpart, for example config at 10 and 5, or variants at
     * 19 and 4.
     */
    private static final String[] STRINGS;
    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        // Sized to match the 22 encoded entries; an encoded array longer than this throws
        // ArrayIndexOutOfBoundsException while the class initializes.
        final String[] array = new String[22];
        for (int n = 0; n < encoded.length; n++) {
            // Each character is XOR-masked with a repeating five-value key.
            final char[] charArray = encoded[n].toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 83;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 124;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 24;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ key);
            }
            array[n] = new String(charArray).intern();
        }
        STRINGS = array;
        CLASS_NAME = ExperimentSnapshot.class.getSimpleName();
    }
    private final RemoteConfig config;
    private final Map<String, NamedAttribute> variants;
    /**
     * Fallback values by key; getValue reads this map when variants lacks the key, and
     * getActiveKeys matches its values against each action's attributes.
     */
    private final Map<String, NamedAttribute> secondaryVariants;
    private final List<ChildExperiment> experiments;
    /**
     * Ids that reconcileEnrollments resolves to Event objects through the Session config root and
     * compares across snapshots.
     */
    private final Set<Long> enrolledIds;
    private final Set<Long> pausedIds;
    private final Set<String> tags;
    private final String userId;
    private final boolean enabled;
    private final Map<String, Long> timestamps;
    
    public ExperimentSnapshot(final RemoteConfig remoteConfig, final Map<String, NamedAttribute> variants, final Map<String, NamedAttribute> secondaryVariants, final Map<String, Long> timestamps, final Set<Long> enrolledIds, final Set<Long> pausedIds, final Set<String> tags, final List<ChildExperiment> experiments, final String userId, final boolean enabled) {
        super();
        this.config = remoteConfig;
        // Each argument is copied before wrapping, so later changes the caller makes to its own
        // map or set don't show through; the elements themselves are shared.
        this.variants = Collections.unmodifiableMap(new HashMap<String, NamedAttribute>(variants));
        this.secondaryVariants = Collections.unmodifiableMap(new HashMap<String, NamedAttribute>(secondaryVariants));
        this.timestamps = Collections.unmodifiableMap(new HashMap<String, Long>(timestamps));
        this.enrolledIds = Collections.unmodifiableSet(new HashSet<Long>(enrolledIds));
        this.pausedIds = Collections.unmodifiableSet(new HashSet<Long>(pausedIds));
        this.tags = Collections.unmodifiableSet(new HashSet<String>(tags));
        this.experiments = Collections.unmodifiableList(new ArrayList<ChildExperiment>(experiments));
        this.userId = userId;
        this.enabled = enabled;
        Logger.logList(ExperimentSnapshot.STRINGS[21], this.experiments);
        // Of the checked arguments only remoteConfig is not copied above, so a null config reaches
        // this check and throws NullPointerException; null collections already throw inside their
        // copy constructors. userId may be null.
        if (remoteConfig != null && variants != null && secondaryVariants != null && timestamps != null && enrolledIds != null && tags != null) {
            return;
        }
        throw new NullPointerException();
    }
    
    public List<ChildExperiment> getExperiments() {
        Logger.logStack(ExperimentSnapshot.STRINGS[20]);
        // This is the unmodifiable copy from the constructor; add or remove on it throws
        // UnsupportedOperationException, as do mutations through the other collection getters.
        return this.experiments;
    }
    
    public RemoteConfig getConfig() {
        return this.config;
    }
    
    public Map<String, NamedAttribute> getVariants() {
        return this.variants;
    }
    
    public Map<String, NamedAttribute> getSecondaryVariants() {
        return this.secondaryVariants;
    }
    
    public Set<String> getTags() {
        return this.tags;
    }
    
    public Map<String, Long> getTimestamps() {
        return this.timestamps;
    }
    
    public String getUserId() {
        return this.userId;
    }
    
    public Set<Long> getEnrolledIds() {
        return this.enrolledIds;
    }
    
    public Set<Long> getPausedIds() {
        return this.pausedIds;
    }
    
    /**
     * Reports how enrollment changed between two snapshots: each previous experiment gets
     * onUnenroll with one reason unless its rollout is still live, not won and its variant still
     * enrolled, and each current experiment gets onEnroll when its rollout is new or changed
     * variant. A null listener means no work. A null previous counts as no prior enrollments, so
     * every current experiment is enrolled; a null current leaves no live rollouts, so every
     * previous experiment is unenrolled as EXPERIMENT_STOPPED.
     */
    public static void reconcileEnrollments(final ExperimentSnapshot previous, final ExperimentSnapshot current, final EnrollmentListener enrollmentListener) {
        // Every loop in this method stops after its first element when Constants.FLAG is nonzero;
        // at zero, each previous event gets at most one callback because each labeled check exits
        // once a reason is reported.
        final int flag = Constants.FLAG;
        if (enrollmentListener == null) {
            return;
        }
        final Set<Long> previousIds = new HashSet<Long>();
        if (previous != null) {
            previousIds.addAll(previous.getEnrolledIds());
        }
        final Set<Long> currentIds = new HashSet<Long>();
        final Set<String> currentRolloutIds = new HashSet<String>();
        final Set<String> liveRolloutIds = new HashSet<String>();
        if (current != null) {
            currentIds.addAll(current.getEnrolledIds());
            // Rollout ids of the current Session's listeners mark which rollouts are still live; a
            // previous experiment outside this set counts as stopped.
            final Session configRoot = current.getConfigRoot();
            if (configRoot != null) {
                final Iterator<?> iterator = configRoot.getListeners().iterator();
                while (iterator.hasNext()) {
                    liveRolloutIds.add(((Event) iterator.next()).getRolloutId());
                    if (flag != 0) {
                        break;
                    }
                }
            }
        }
        List<Event> previousExperiments;
        if (previous != null) {
            // Resolved against the previous snapshot's own Session, so experiments no longer in
            // the current config still resolve; ids with no matching experiment drop out.
            previousExperiments = previous.getExperimentsById(previousIds);
        }
        else {
            previousExperiments = new ArrayList<Event>();
        }
        Set<String> activeKeys;
        if (current != null) {
            // Names of current experiment actions whose attributes include one of the current
            // secondary-variant values; a previous experiment whose name is here had a winner
            // selected.
            activeKeys = current.getActiveKeys();
        }
        else {
            activeKeys = new HashSet<String>();
        }
        List<Event> currentExperiments;
        if (current != null) {
            currentExperiments = current.getExperimentsById(currentIds);
        }
        else {
            currentExperiments = new ArrayList<Event>();
        }
        new HashSet<Long>(previousIds).removeAll(currentIds);
        // Rollouts the current snapshot is enrolled in, used to tell a variant change from other
        // unenrollment.
        for (final Event event : currentExperiments) {
            currentRolloutIds.add(event.getRolloutId());
            if (flag != 0) {
                break;
            }
        }
        final Set<String> changedRolloutIds = new HashSet<String>();
        final Set<String> seenRolloutIds = new HashSet<String>();
        for (final Event event : previousExperiments) {
            handled: {
                seenRolloutIds.add(event.getRolloutId());
                // Reasons are checked in fixed order: winner selected, then stopped, then variant
                // changed, then other. Example: previous variant 5 in live rollout r with no
                // winner, and current enrolled ids {6} with variant 6 also in r, gives
                // VARIANT_CHANGED for variant 5, and r is recorded for re-enrollment below.
                if (activeKeys.contains(event.getName())) {
                    enrollmentListener.onUnenroll(event, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
                    if (flag == 0) {
                        break handled;
                    }
                }
                if (!liveRolloutIds.contains(event.getRolloutId())) {
                    enrollmentListener.onUnenroll(event, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
                    if (flag == 0) {
                        break handled;
                    }
                }
                if (currentRolloutIds.contains(event.getRolloutId())) {
                    // Same rollout and same variant still enrolled: no callback.
                    if (currentIds.contains(event.getVariantId())) {
                        break handled;
                    }
                    enrollmentListener.onUnenroll(event, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                    changedRolloutIds.add(event.getRolloutId());
                    if (flag == 0) {
                        break handled;
                    }
                }
                // Reached when the rollout is live, not won and absent from the current
                // enrollments.
                enrollmentListener.onUnenroll(event, Apptimize.UnenrollmentReason.OTHER);
            }
            if (flag != 0) {
                break;
            }
        }
        final Set<String> previousRolloutIds = new HashSet<String>();
        for (final Event event : previousExperiments) {
            previousRolloutIds.add(event.getRolloutId());
            if (flag != 0) {
                break;
            }
        }
        // Enrolls experiments from rollouts the previous snapshot lacked, plus rollouts recorded
        // as VARIANT_CHANGED; in the earlier example variant 6 gets onEnroll, while an unchanged
        // enrollment gets neither callback.
        for (final Event event : currentExperiments) {
            if (!previousRolloutIds.contains(event.getRolloutId()) || changedRolloutIds.contains(event.getRolloutId())) {
                enrollmentListener.onEnroll(event);
            }
            if (flag != 0) {
                break;
            }
        }
    }
    
    /**
     * Returns the config's server message only when it is a Session; a null config or any other
     * message type yields null, which makes the lookup methods below return empty results.
     */
    public Session getConfigRoot() {
        final RemoteConfig config = this.getConfig();
        if (config == null) {
            return null;
        }
        final ServerMessage serverMessage = config.getServerMessage();
        if (!(serverMessage instanceof Session)) {
            return null;
        }
        return (Session) serverMessage;
    }
    
    public List<Event> getExperimentsById(final Set<Long> set) {
        final int flag = Constants.FLAG;
        final ArrayList<Event> list = new ArrayList<Event>();
        // A null set or missing Session gives an empty, mutable list rather than null.
        if (set == null) {
            return list;
        }
        final Session configRoot = this.getConfigRoot();
        if (configRoot == null) {
            return list;
        }
        // Order follows the set's iteration order; ids the Session can't resolve are skipped, so
        // the list may be shorter than the set.
        for (final Long n : set) {
            final Event experiment = configRoot.getExperiment(n.longValue());
            if (experiment != null) {
                list.add(experiment);
            }
            if (flag != 0) {
                break;
            }
        }
        return list;
    }
    
    public Set<String> getActiveKeys() {
        final int flag = Constants.FLAG;
        final Set<String> set = new HashSet<String>();
        final Session configRoot = this.getConfigRoot();
        if (configRoot == null) {
            return set;
        }
        // Membership uses the attribute's equals against the secondary-variant values.
        final Collection<NamedAttribute> secondaryValues = this.getSecondaryVariants().values();
        for (final Action action : configRoot.getExperimentActions()) {
            // Actions with null attributes are skipped when Constants.FLAG is zero.
            if (action.getAttributes() == null && flag == 0) {
                continue;
            }
            for (final Attribute attribute : action.getAttributes()) {
                // One matching attribute is enough; with Constants.FLAG at zero the inner loop
                // stops at the first match, so each action adds its name once.
                if (secondaryValues.contains(attribute)) {
                    set.add(action.getName());
                    if (flag == 0) {
                        break;
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
            if (flag != 0) {
                return set;
            }
        }
        return set;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }

    /** The value that the applied variants, or else the baseline and winner values, give the key; null if none. */
    public Object getValue(final String key) {
        NamedAttribute attribute = this.variants.get(key);
        if (attribute == null) {
            attribute = this.secondaryVariants.get(key);
        }
        // Null both when neither map has the key and when the stored attribute's value is null;
        // callers can't tell these apart.
        return attribute == null ? null : attribute.getValue();
    }

    /** The snapshot's JSON, for the log. */
    public String describe() {
        return toJsonString(this);
    }
    
    /**
     * Static and synchronized, so it locks the class, not the snapshot; returns null for a null
     * snapshot or when toJson throws JSONException.
     */
    public static synchronized String toJsonString(final ExperimentSnapshot experimentSnapshot) {
        if (experimentSnapshot == null) {
            return null;
        }
        try {
            return experimentSnapshot.toJson().toString();
        }
        catch (JSONException ex) {
            return null;
        }
    }
    
    /**
     * Returns null instead of throwing when the text is not valid JSON or a nested config fails
     * with ConfigException.
     */
    public static synchronized ExperimentSnapshot fromJsonString(final String s, final Environment environment) {
        try {
            return fromJson(new JSONObject(s), environment);
        }
        catch (JSONException | ConfigException ex) {
            return null;
        }
    }
    
    /**
     * config is never null here because the constructor rejects it. A null userId passed to put
     * makes org.json leave that key out, so fromJson reads it back as null.
     */
    public synchronized JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(ExperimentSnapshot.STRINGS[10], this.config.toJson());
        jsonObject.put(ExperimentSnapshot.STRINGS[19], this.variantsToJson());
        jsonObject.put(ExperimentSnapshot.STRINGS[15], this.secondaryVariantsToJson());
        jsonObject.put(ExperimentSnapshot.STRINGS[17], this.experimentsToJson());
        jsonObject.put(ExperimentSnapshot.STRINGS[16], this.enrolledIdsToJson());
        jsonObject.put(ExperimentSnapshot.STRINGS[14], this.pausedIdsToJson());
        jsonObject.put(ExperimentSnapshot.STRINGS[12], this.tagsToJson());
        jsonObject.put(ExperimentSnapshot.STRINGS[13], this.userId);
        jsonObject.put(ExperimentSnapshot.STRINGS[18], this.enabled);
        jsonObject.put(ExperimentSnapshot.STRINGS[11], this.timestampsToJson());
        return jsonObject;
    }
    
    /**
     * Each value goes through its own toJson, in the map's iteration order; like the other
     * helpers, it copies only the first entry when Constants.FLAG is nonzero.
     */
    private synchronized JSONObject variantsToJson() throws JSONException {
        final int flag = Constants.FLAG;
        if (this.variants == null) {
            return null;
        }
        final JSONObject jsonObject = new JSONObject();
        for (final Map.Entry<String, NamedAttribute> entry : this.variants.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue().toJson());
            if (flag != 0) {
                break;
            }
        }
        return jsonObject;
    }
    
    private synchronized JSONObject secondaryVariantsToJson() throws JSONException {
        final int flag = Constants.FLAG;
        if (this.secondaryVariants == null) {
            return null;
        }
        final JSONObject jsonObject = new JSONObject();
        for (final Map.Entry<String, NamedAttribute> entry : this.secondaryVariants.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue().toJson());
            if (flag != 0) {
                break;
            }
        }
        return jsonObject;
    }
    
    /**
     * Each child experiment is written as whatever its toJson returns, in list order.
     */
    private synchronized JSONArray experimentsToJson() {
        final int flag = Constants.FLAG;
        if (this.experiments == null) {
            return null;
        }
        final JSONArray jsonArray = new JSONArray();
        for (final ChildExperiment childExperiment : this.experiments) {
            jsonArray.put(childExperiment.toJson());
            if (flag != 0) {
                break;
            }
        }
        return jsonArray;
    }
    
    /**
     * Ids are written as JSON numbers in set iteration order, so the array order can differ
     * between runs; parseIds reads them back into a set, where order doesn't matter.
     */
    private synchronized JSONArray enrolledIdsToJson() {
        final int flag = Constants.FLAG;
        if (this.enrolledIds == null) {
            return null;
        }
        final JSONArray jsonArray = new JSONArray();
        for (final Long n : this.enrolledIds) {
            jsonArray.put(n);
            if (flag != 0) {
                break;
            }
        }
        return jsonArray;
    }
    
    private synchronized JSONArray pausedIdsToJson() {
        final int flag = Constants.FLAG;
        if (this.pausedIds == null) {
            return null;
        }
        final JSONArray jsonArray = new JSONArray();
        for (final Long n : this.pausedIds) {
            jsonArray.put(n);
            if (flag != 0) {
                break;
            }
        }
        return jsonArray;
    }
    
    private synchronized JSONArray tagsToJson() {
        final int flag = Constants.FLAG;
        if (this.tags == null) {
            return null;
        }
        final JSONArray jsonArray = new JSONArray();
        for (final String s : this.tags) {
            jsonArray.put(s);
            if (flag != 0) {
                break;
            }
        }
        return jsonArray;
    }
    
    private synchronized JSONObject timestampsToJson() throws JSONException {
        final int flag = Constants.FLAG;
        if (this.timestamps == null) {
            return null;
        }
        final JSONObject jsonObject = new JSONObject();
        for (final Map.Entry<String, Long> entry : this.timestamps.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
            if (flag != 0) {
                break;
            }
        }
        return jsonObject;
    }
    
    /**
     * Missing keys don't fail: absent objects and arrays become empty collections, userId becomes
     * null and enabled false. Malformed contents still throw JSONException or ConfigException from
     * the helpers, and a null from RemoteConfig.fromJson makes the constructor throw
     * NullPointerException.
     */
    public static ExperimentSnapshot fromJson(final JSONObject jsonObject, final Environment environment) throws JSONException, ConfigException {
        if (jsonObject == null) {
            return null;
        }
        final RemoteConfig remoteConfig = parseConfig(jsonObject.optJSONObject(ExperimentSnapshot.STRINGS[5]), environment);
        final Map<String, NamedAttribute> variants = parseVariants(jsonObject.optJSONObject(ExperimentSnapshot.STRINGS[4]), environment);
        final Map<String, NamedAttribute> secondaryVariants = parseVariants(jsonObject.optJSONObject(ExperimentSnapshot.STRINGS[3]), environment);
        final List<ChildExperiment> experiments = parseExperiments(jsonObject.optJSONArray(ExperimentSnapshot.STRINGS[2]), environment);
        final Set<Long> enrolledIds = parseIds(jsonObject.optJSONArray(ExperimentSnapshot.STRINGS[6]));
        final Set<Long> pausedIds = parseIds(jsonObject.optJSONArray(ExperimentSnapshot.STRINGS[9]));
        final Set<String> tags = parseTags(jsonObject.optJSONArray(ExperimentSnapshot.STRINGS[8]));
        final String userId = jsonObject.optString(ExperimentSnapshot.STRINGS[7], null);
        final boolean enabled = jsonObject.optBoolean(ExperimentSnapshot.STRINGS[1], false);
        final Map<String, Long> timestamps = parseTimestamps(jsonObject.optJSONObject(ExperimentSnapshot.STRINGS[0]));
        return new ExperimentSnapshot(remoteConfig, variants, secondaryVariants, timestamps, enrolledIds, pausedIds, tags, experiments, userId, enabled);
    }
    
    private static RemoteConfig parseConfig(final JSONObject jsonObject, final Environment environment) throws JSONException, ConfigException {
        return RemoteConfig.fromJson(jsonObject, environment);
    }
    
    private static Map<String, NamedAttribute> parseVariants(final JSONObject jsonObject, final Environment environment) throws JSONException, ConfigException {
        final int flag = Constants.FLAG;
        final Map<String, NamedAttribute> hashMap = new HashMap<String, NamedAttribute>();
        if (jsonObject != null) {
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String s = keys.next();
                // getJSONObject throws JSONException when a value is not an object, and the cast
                // throws ClassCastException if Attribute.fromJson returns a different subtype.
                hashMap.put(s, (NamedAttribute) Attribute.fromJson(jsonObject.getJSONObject(s), environment));
                if (flag != 0) {
                    break;
                }
            }
        }
        return hashMap;
    }
    
    private static List<ChildExperiment> parseExperiments(final JSONArray jsonArray, final Environment environment) throws JSONException, ConfigException {
        final int flag = Constants.FLAG;
        final List<ChildExperiment> list = new ArrayList<ChildExperiment>();
        if (jsonArray != null) {
            int n = 0;
            while (n < jsonArray.length()) {
                // Each element must be a JSON object or getJSONObject throws JSONException.
                list.add(ChildExperiment.fromJson(jsonArray.getJSONObject(n)));
                ++n;
                if (flag != 0) {
                    break;
                }
            }
        }
        return list;
    }
    
    private static Set<Long> parseIds(final JSONArray jsonArray) throws JSONException {
        final int flag = Constants.FLAG;
        final Set<Long> set = new HashSet<Long>();
        if (jsonArray != null) {
            int n = 0;
            while (n < jsonArray.length()) {
                // getLong throws JSONException for a value that can't be read as a number;
                // duplicates collapse, so [3, 3, 4] yields {3, 4}.
                set.add(jsonArray.getLong(n));
                ++n;
                if (flag != 0) {
                    break;
                }
            }
        }
        return set;
    }
    
    private static Set<String> parseTags(final JSONArray jsonArray) throws JSONException {
        final int flag = Constants.FLAG;
        final Set<String> set = new HashSet<String>();
        if (jsonArray != null) {
            int n = 0;
            while (n < jsonArray.length()) {
                set.add(jsonArray.getString(n));
                ++n;
                if (flag != 0) {
                    break;
                }
            }
        }
        return set;
    }
    
    private static Map<String, Long> parseTimestamps(final JSONObject jsonObject) {
        final int flag = Constants.FLAG;
        final Map<String, Long> hashMap = new HashMap<String, Long>();
        if (jsonObject != null) {
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String s = keys.next();
                // optLong yields 0 for a value that isn't a number, so a key t holding the text x
                // becomes t mapped to 0 instead of failing, unlike parseIds.
                hashMap.put(s, jsonObject.optLong(s));
                if (flag != 0) {
                    break;
                }
            }
        }
        return hashMap;
    }
}
