/*
 * Turns lists of event JSON objects into an upload payload, opens an HTTP connection to one of
 * several hosts and times retries through a guarded runner. openConnection builds the payload with
 * buildPayload, which groups consecutive events by begin timestamp and clears nested objects
 * repeated from the previous event. connectToAny then tries the hosts in random order. When no
 * host answers, a retry is scheduled with computeDelay, which combines the clock's experiment
 * state, an optional delay override from properties and the shared BackoffState. flush clears that
 * backoff before scheduling, while reschedule keeps it.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader
{
    private static final String tag = EventUploader.class.getSimpleName();
    private final ApiClient transport;
    private final Clock clock;
    private FlushTask flushTask;
    private final GuardedRunner guardedRunner;
    AppContext listener = null;
    private final String appKey;
    private final String appVersion;
    private final BackoffState backoff = new BackoffState();
    private final Properties properties;
    private final Environment settings;

    // Consecutive events that share the same begin value are batched into one JSON object each.
    private static String buildPayload(List<JSONObject> events, String appKey, String appVersion, Environment environmentHolder) throws JSONException
    {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        // Each outer pass covers events i through j-1. Begin values A, A, B give one object
        // holding two events and a second holding one, appended back to back with no separator.
        while (i < events.size()) {
            int j = i + 1;
            String beginTs = Constants.getBeginTs(events.get(i));
            while (j < events.size() && (IoUtils.sameString(beginTs, Constants.getBeginTs(events.get(j))) || ApiClient.debugFlag != 0)) {
                j++;
                if (ApiClient.debugFlag != 0) {
                    break;
                }
            }
            // subList is a view, so the stripping and normalizing below edit the caller's event
            // objects in place.
            List<JSONObject> partitionOfEvents = events.subList(i, j);
            stripDuplicateFields(partitionOfEvents);
            Constants.normalizeEvents(partitionOfEvents);
            JSONObject eventDto = new JSONObject();
            eventDto.put(prefixes[23], prefixes[20]);
            eventDto.put(prefixes[22], 4);
            eventDto.put("", appKey);
            eventDto.put("", environmentHolder.getIdentity().getId());
            eventDto.put("", appVersion);
            // A null begin value leaves the timestamp out of this group's object.
            if (beginTs != null) {
                eventDto.put("", beginTs);
            }
            final JSONArray userEventArray = new JSONArray(partitionOfEvents);
            eventDto.put("", userEventArray);
            eventDto.put("", prefixes[21] + IoUtils.describe());
            builder.append(eventDto.toString());
            i = j;
            if (ApiClient.debugFlag != 0) {
                break;
            }
        }
        return builder.toString();
    }

    // Strings are XOR-encoded with a repeating five-value key.
    private static String decode(String str) {
        // The early return is needed because the do-while below would read array[0] of an empty
        // string.
        if (str.length() == 0) return "";
        int len = str.length();
        int start = 0;
        char[] array = str.toCharArray();

        do {
            char c = array[start];
            int mod;
            switch (start % 5) {
                case 0:
                    mod = 124;
                    break;
                case 1:
                    mod = 58;
                    break;
                case 2:
                    mod = 105;
                    break;
                case 3:
                    mod = 73;
                    break;
                default:
                    mod = 81;
                    break;
            }
            array[start] = (char) (c ^ mod);
            start++;
        } while (len > start);

        // The result is interned, so equal decoded strings share one instance.
        return new String(array).intern();
    }

    private static final String[] prefixes;
    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        final String[] s = new String[encoded.length];
        // Each table entry is decoded once at class load, and the rest of the class reads the
        // decoded text by index.
        for (int n = 0; n < encoded.length; n++) {
            s[n] = decode(encoded[n]);
        }
        prefixes = s;
    }

    public EventUploader(String applicationKey, String applicationVersion, ApiClient transport, Clock clock, Properties properties, Environment settings)
    {
        this.appKey = applicationKey;
        this.appVersion = applicationVersion;
        this.transport = transport;
        this.clock = clock;
        this.settings = settings;
        this.properties = properties;

        try {
            // Flush work goes to a job built on the environment's scheduler from methods of this
            // class looked up by reflection; a failed lookup is only logged.
            this.flushTask = new JobBuilder(this)
                    .addMethod(prefixes[4], EventUploader.class.getDeclaredMethod(""))
                    .addMethod(prefixes[5], EventUploader.class.getDeclaredMethod(""))
                    .build(settings.getScheduler());
        } catch (NoSuchMethodException e) {
            LogHelper.releaseErrorWithThrowable(tag, prefixes[6], e);
        }
        // Retry timing runs through a runner from the environment's dispatcher that wraps an
        // EnvironmentRefreshTask.
        this.guardedRunner = settings.getDispatcher().create(new EnvironmentRefreshTask(this, settings));
    }

    public void setListener(AppContext listener) {
        this.listener = listener;
    }

    public void cancel() {
        // Only the runner is cancelled; the flush task is left as it is.
        guardedRunner.cancel();
    }

    public void flush() {
        // Resetting first makes computeDelay start from a fresh backoff rather than one shaped by
        // earlier failures.
        this.backoff.reset();
        this.guardedRunner.scheduleIn(this.computeDelay());
        this.flushTask.run(prefixes[0]);
    }

    public void reschedule() {
        // Same steps as flush, but the accumulated backoff is kept, so the delay reflects earlier
        // failures as BackoffState tracks them.
        this.guardedRunner.scheduleIn(this.computeDelay());
        this.flushTask.run(prefixes[1]);
    }

    /**
     * Returns null when the payload cannot be built or when no host returns a connection. Only the
     * second case schedules a retry, and callers must handle both.
     */
    public HttpURLConnection openConnection(List<String> hostnames, List<JSONObject> events) {
        String payload;
        try {
            payload = buildPayload(events, this.appKey, this.appVersion, this.settings);
        }
        catch (JSONException e) {
            LogHelper.releaseErrorWithThrowable(tag, prefixes[3], e);
            return null;
        }
        final HttpURLConnection connection = connectToAny(this.transport, hostnames, payload, this.backoff);
        if (connection == null) {
            LogHelper.releaseWarning(tag, prefixes[2]);
            this.guardedRunner.scheduleIn(this.computeDelay());
            return null;
        }
        return connection;
    }
    
    /**
     * A nested object whose content matches the one seen on the previous event is cleared by
     * putting null, which org.json treats as removing the key, so repeats are not resent. The
     * comparison starts from null, so the first event's non-null objects are kept.
     */
    private static void stripDuplicateFields(List<JSONObject> events) throws JSONException {
        JSONObject attributesBefore = null;
        JSONObject experimentsBefore = null;
        JSONObject userBefore = null;
        for (final JSONObject eventDto : events) {
            final JSONObject attributes = eventDto.optJSONObject(prefixes[15]);
            // On a match the reference stays at the earlier object, which has the same content, so
            // the next event is compared against an equal value.
            if (sameContent(attributesBefore, attributes)) {
                eventDto.put(prefixes[14], (Object)null);
                if (ApiClient.debugFlag != 0) {
                    attributesBefore = attributes;
                }
            }
            else {
                attributesBefore = attributes;
            }
            final JSONObject experiments = eventDto.optJSONObject(prefixes[17]);
            if (sameContent(experimentsBefore, experiments)) {
                eventDto.put(prefixes[19], (Object)null);
                if (ApiClient.debugFlag != 0) {
                    experimentsBefore = experiments;
                }
            }
            else {
                experimentsBefore = experiments;
            }
            final JSONObject user = eventDto.optJSONObject(prefixes[16]);
            if (sameContent(userBefore, user)) {
                eventDto.put(prefixes[18], (Object)null);
                if (ApiClient.debugFlag != 0) {
                    userBefore = user;
                }
            }
            else {
                userBefore = user;
            }
            if (ApiClient.debugFlag != 0) {
                break;
            }
        }
    }
    
    /**
     * Compares key counts, then each value through optString, so values match by their string
     * form. For example, {"a":1} and {"a":"1"} count as equal, and nested objects compare by their
     * text. Two nulls are equal; a single null is not.
     */
    private static boolean sameContent(final JSONObject first, final JSONObject second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (first.length() != second.length()) {
            return false;
        }
        final Iterator keys = first.keys();
        while (keys.hasNext()) {
            final String key = (String) keys.next();
            final String firstValue = first.optString(key);
            final String secondValue = second.optString(key);
            if (firstValue == null || secondValue == null || !firstValue.equals(secondValue)) {
                return false;
            }
            if (ApiClient.debugFlag != 0) {
                break;
            }
        }
        return true;
    }
    
    private static HttpURLConnection connectToAny(final ApiClient apiClient, final List<String> hostnames, final String payload, final BackoffState backoff) {
        // The list is shuffled on a copy, which leaves the caller's list untouched and spreads
        // requests across hosts. The first non-null connection wins, and null means no attempted
        // host returned one.
        final List<String> shuffledHosts = new ArrayList<>(hostnames);
        Collections.shuffle(shuffledHosts);
        for (final String host : shuffledHosts) {
            final String url = host + prefixes[9];
            LogHelper.releaseDebug(tag, prefixes[12]);
            // The full payload is logged at debug level before each attempt.
            LogHelper.releaseDebug(tag, prefixes[13] + url + prefixes[11] + payload);
            final HttpURLConnection connection = apiClient.sendRequest(url, payload, backoff);
            if (connection != null) {
                LogHelper.releaseInfo(tag, prefixes[10]);
                return connection;
            }
            LogHelper.releaseInfo(tag, prefixes[7] + url);
            if (ApiClient.debugFlag != 0) {
                break;
            }
        }
        LogHelper.releaseWarning(tag, prefixes[8]);
        return null;
    }
    
    private long computeDelay() {
        // The experiment state's delay and limit feed the backoff first. The base delay then comes
        // from the state unless the properties supply an override, and BackoffState.nextDelay
        // produces the final value.
        final ExperimentState state = this.clock.getExperimentState();
        this.backoff.update(state.getDelay(), state.getDelayLimit());
        long delay = state.getDelay();
        try {
            final Long delayOverride = PropertyReader.getDelayOverride(this.properties);
            if (delayOverride != null) {
                delay = delayOverride;
            }
        }
        catch (ConfigException ex) {}
        return this.backoff.nextDelay(delay);
    }
}
