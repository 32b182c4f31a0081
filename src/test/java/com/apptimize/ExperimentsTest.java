/*
 * Covers the experiment layer. Configs are parsed from JSON against the running core. Rule and
 * range evaluators are entered and exited around nested nodes, with each exit restoring the
 * enclosing verdict. Also covered are allocation buckets, snapshots of processed results and the
 * resolvers that read them. Helpers (config, user, snapshot, indexed, values) build the inputs.
 * Tests that resolve flags, variables or code-block tests first hand a snapshot to the app context
 * through onResult, so the calls must run in that order. Rollout sampling, typed values and the
 * SDK's service are covered at the end.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Experiments through the start, and the rule, allocation and error paths they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest {

    @Before
    public void setUp() {
        // Unlike EventsTest, this starts the SDK without first clearing Apptimize.core.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "experiments-test-key");
    }

    private static ExperimentConfig config(String json) throws Exception {
        // Parses against the running core, so setUp must have run first.
        return ExperimentConfig.parse(new JSONObject(json), Apptimize.core);
    }

    private static UserContext user(Map<String, ?> attributes) {
        // Every user shares the ids user-1 and anon-1 and differs only in its attributes.
        return new UserContext("user-1", "anon-1", attributes, null, Collections.<String, Object>emptyMap(), ExperimentState.current(), 1);
    }

    // A config's targeting rules are parsed and evaluated; their hidden JSON keys leave each one unknown,
    // so nothing is targeted: the node is excluded and no rule is reported as matching.
    @Test
    public void targetingRulesOfAConfigEvaluateToUnknownAndExcludeTheNode() throws Exception {
        ExperimentConfig config = config("{\"type\":1,\"rules\":[{\"attribute\":\"country\",\"operator\":\"EQUALS\",\"value\":\"fr\"}]}");
        UserContext context = user(Collections.singletonMap("country", "fr"));
        ValueRule rule = config.getIncludeRules().get(0);

        // A null verdict means unknown. An unknown rule counts as non-matching, so matching is
        // empty and nonMatching holds the one rule.
        assertNull(rule.evaluate(context));
        assertTrue(ValueRule.matching(config.getIncludeRules(), context).isEmpty());
        assertEquals(1, ValueRule.nonMatching(config.getIncludeRules(), context).size());
        assertEquals("UNKNOWN", rule.toJson().getString(""));

        // Entering a node whose include rule is unknown leaves the evaluator enabled, but the node
        // is neither visible nor allowed.
        NetworkState evaluator = new NetworkState(context);
        evaluator.enter(config);
        assertTrue(evaluator.isEnabled());
        assertFalse(evaluator.isVisible());
        assertFalse(evaluator.isAllowed());
    }

    // Error path: a rule that names its source under the (hidden, empty) key names all five sources at once.
    @Test(expected = JSONException.class)
    public void aRuleWithSeveralValueSourcesIsRejected() {
        ValueRule.fromJson(new JSONObject(Collections.singletonMap("", "country")), Environment.current());
    }

    // Branch: a node without rules of its own inherits the exclusion of the node it lies in, and leaving it restores the outer verdict.
    @Test
    public void theRuleEvaluatorInheritsExclusionFromTheEnclosingNode() throws Exception {
        NetworkState evaluator = new NetworkState(user(Collections.<String, Object>emptyMap()));
        ExperimentConfig targeted = config("{\"type\":1,\"rules\":[{}]}");
        ExperimentConfig open = config("{\"type\":1}");
        // At the top level, an open node reads as not enabled.
        evaluator.enter(open);
        assertFalse(evaluator.isEnabled());
        evaluator.enter(targeted);
        // Inside the targeted node, the open node is enabled and visible.
        evaluator.enter(open);
        assertTrue(evaluator.isEnabled());
        assertTrue(evaluator.isVisible());
        // The open node entered first is never exited, so the two exits return to its verdict: not
        // enabled.
        evaluator.exit(open);
        evaluator.exit(targeted);
        assertFalse(evaluator.isEnabled());
    }

    // Branch: dotted-version comparison runs on the hidden digit pattern, which finds empty numbers.
    @Test(expected = NumberFormatException.class)
    public void versionComparisonStopsAtTheHiddenPattern() {
        ValueRule.compareVersions("1.2.10", "1.2.9");
    }

    // Branch: deep equality of rule values compares numbers with a tolerance and lists item by item.
    @Test
    public void valueComparatorComparesNumbersWithToleranceAndNestedCollections() {
        // Integer 1 equals 1.0, and 2.00001 equals 2 within the tolerance, including inside a list
        // held in a map.
        assertTrue(ValueComparator.deepEquals(Collections.singletonMap("a", Arrays.asList(1, 2.00001)),
                Collections.singletonMap("a", Arrays.asList(1.0, 2))));
        // Lists of different lengths are never equal.
        assertFalse(ValueComparator.deepEquals(Arrays.asList(1, 2), Arrays.asList(1, 2, 3)));
        // A null value does not equal a number under the same key.
        assertFalse(ValueComparator.mapsEqual(Collections.<String, Object>singletonMap("a", null), Collections.<String, Object>singletonMap("a", 1)));
    }

    // Server-hosted lists: the collector finds no URL in rules that are not list rules; filling a URL template
    // stops at the hidden placeholder pattern, and appending the version stops at the hidden charset name.
    @Test
    public void serverHostedListUrlsStopAtTheHiddenPatternAndCharset() throws Exception {
        ExperimentConfig config = config("{\"type\":1,\"rules\":[{\"list\":\"vip\"}]}");
        UrlCollector collector = new UrlCollector(user(Collections.<String, Object>emptyMap()));
        // A rule naming a list is not a list rule here, so the visit returns false and collects
        // nothing.
        assertFalse(collector.visit((ConfigElement) config));
        assertTrue(collector.getCollectedUrls().isEmpty());
        try {
            ValueRule.replacePlaceholders("https://lists.test/{id}", Collections.<String, Object>singletonMap("id", "7"));
            fail();
        } catch (IndexOutOfBoundsException expected) {
            // no group 1 in the empty pattern
        }
        try {
            // Catching Exception and then checking its type makes any other failure fail the test.
            ValueRule.appendQuery(new URL("https://lists.test/a"), "v", "1");
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof UnsupportedEncodingException);
        }
    }

    // Each user gets one bucket per phase, the same every time, in [0, BUCKETS).
    @Test
    public void allocationBucketsAreStablePerUserAndPhase() throws Exception {
        Phase phase = Phase.fromJson(new JSONObject("{\"seed\":\"p1\"}"), Environment.current());
        Set<Integer> buckets = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // getScope returns a boxed Integer, hence the (int) cast below so that the comparison
            // is made by value.
            int bucket = phase.getScope("user-" + i, "app");
            assertEquals(bucket, (int) phase.getScope("user-" + i, "app"));
            assertTrue(bucket >= 0 && bucket < Phase.BUCKETS);
            buckets.add(bucket);
        }
        // More than 150 distinct buckets among 200 users shows the users are spread across the
        // range rather than clustered.
        assertTrue(buckets.size() > 150);
        Phase other = Phase.fromJson(new JSONObject("{\"seed\":\"p2\"}"), Environment.current());
        int moved = 0;
        for (int i = 0; i < 50; i++) {
            // Compared with equals, because == on boxed Integers compares references outside the
            // small-value cache.
            moved += phase.getScope("user-" + i, "app").equals(other.getScope("user-" + i, "app")) ? 0 : 1;
        }
        // Changing the seed moves more than 40 of 50 users, so each phase allocates independently.
        assertTrue(moved > 40);
    }

    private static SessionEvent ranges(String json) {
        // The lambda turns the checked JSONException into an AssertionError, so a malformed
        // literal fails the test.
        return () -> {
            try {
                return RuleSet.fromJson(new JSONArray(json));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        };
    }

    // Branch: a node applies when the user's bucket lies in one of its half-open ranges and the enclosing node applies.
    @Test
    public void rangeConditionChecksTheBucketAgainstHalfOpenRanges() throws Exception {
        RangeCondition condition = new RangeCondition();
        RangeCondition.setBucket(condition, new Bucket(100));
        // Worked example for bucket 100: [90,101] covers it, [0,100] ends just before it, and
        // [100,200] starts at it.
        SessionEvent covering = ranges("[[0,50],[90,101]]");
        SessionEvent endingBefore = ranges("[[0,100]]");
        SessionEvent inside = ranges("[[100,200]]");
        condition.enter(covering);
        assertTrue(condition.getValue());
        condition.enter(endingBefore);
        assertFalse(condition.getValue());
        condition.enter(inside);
        // 100 lies inside [100,200), but the enclosing [0,100] node does not apply, so neither
        // does this one.
        assertFalse(condition.getValue());
        condition.exit(inside);
        condition.exit(endingBefore);
        // Exiting the two inner nodes restores the covering node's verdict.
        assertTrue(condition.getValue());

        RangeCondition parsed = new RangeCondition();
        // A node parsed from empty JSON has no ranges, so it does not apply.
        parsed.enter(ActionNode.fromJson(new JSONObject(), Environment.current()));
        assertFalse(parsed.getValue());
    }

    // Parsing a config indexes it: experiments, their default attributes and variant ids; events join the index.
    @Test
    public void parsingAConfigIndexesItsExperimentsVariantsAndEvents() throws Exception {
        ExperimentConfig config = config("{\"type\":1,\"actions\":[{\"name\":\"exp\",\"attributes\":[{\"key\":\"int:x\",\"value\":3}]}],"
                + "\"variants\":[{\"id\":42,\"experiment\":{}}]}");
        Action action = config.getExperimentActions().iterator().next();
        assertEquals("exp", action.getName());
        // The experiment action joins the config's events, and variant 42 joins its children,
        // keyed as a long.
        assertTrue(config.events.contains(action));
        assertTrue(config.children.contains(42L));

        Event event = TestDefinition.fromJson(new JSONObject(Collections.singletonMap("", 7)), Environment.current());
        // Visiting an event with a CollectingVisitor adds it to the config's index and to its
        // listeners.
        new CollectingVisitor(config, config.parameters).visit(event);
        assertEquals(event, config.getExperiment(7L));
        assertTrue(config.getListeners().contains(event));

        VariantVisitor values = new VariantVisitor(user(Collections.<String, Object>emptyMap()), "anon-1", "user-1");
        // Walks the config with an ActionVisitor that feeds this user's values into the
        // VariantVisitor.
        config.accept(new ActionVisitor(values));
        assertNull(values.lookupValue("x", "int"));
    }

    private static final Map<String, NamedAttribute> NONE = Collections.emptyMap();
    /**
     * The times map every snapshot carries. It is the only part that appears in the saved JSON
     * below.
     */
    private static final Map<String, Long> NO_TIMES = Collections.singletonMap("t", 5L);

    private static ExperimentSnapshot snapshot(ExperimentConfig config, Map<String, NamedAttribute> values, Map<String, NamedAttribute> winners, Set<Long> enrolled) {
        // Wraps the config in a fixed RemoteConfig for user-1. Only values, winners and the
        // enrolled ids vary between snapshots.
        RemoteConfig remote = new RemoteConfig("1.0", "key", null, "user-1", null, config, null, null, 0L, true);
        return new ExperimentSnapshot(remote, values, winners, NO_TIMES, enrolled, Collections.<Long>emptySet(), Collections.<String>emptySet(),
                Collections.<ChildExperiment>emptyList(), "user-1", false);
    }

    // The processed state is saved as JSON; its hidden keys put every field under one key, so it can't be read back.
    @Test
    public void processedStateIsSavedUnderTheHiddenKeysAndCannotBeRestored() throws Exception {
        ExperimentSnapshot snapshot = snapshot(config("{\"type\":1}"), NONE, NONE, Collections.singleton(7L));
        String json = ExperimentSnapshot.toJsonString(snapshot);
        // The enrolled id 7 does not appear in the output; only NO_TIMES survives.
        assertEquals("{\"\":{\"t\":5}}", json);
        // A string that cannot be restored yields null rather than an exception.
        assertNull(ExperimentSnapshot.fromJsonString(json, Environment.current()));
        assertEquals(json, snapshot.describe());
    }

    private static Event event(long id) throws JSONException {
        return TestDefinition.fromJson(new JSONObject(Collections.singletonMap("", id)), Environment.current());
    }

    private static ExperimentConfig indexed(String json, Event... events) throws Exception {
        ExperimentConfig config = config(json);
        for (Event event : events) {
            // Indexes each event in the config, as
            // parsingAConfigIndexesItsExperimentsVariantsAndEvents shows, so the reconciliation
            // can find it by id.
            event.accept(new CollectingVisitor(config, config.parameters));
        }
        return config;
    }

    // Comparing two results tells who entered a test, and why someone left one (a winner was picked, the
    // experiment stopped); an unchanged enrollment is not told.
    @Test
    public void newResultsTellEnrollmentsAndUnenrollmentsWithTheirReasons() throws Exception {
        Event seven = event(7);
        Event eight = event(8);
        Event nine = event(9);
        ExperimentSnapshot first = snapshot(indexed("{\"type\":1}", seven, eight, nine), NONE, NONE, new HashSet<>(Arrays.asList(7L, 8L, 9L)));
        // The next config keeps events 7 and 8 and drops 9. Its action named "7" supplies the
        // winning attribute used below.
        ExperimentConfig next = indexed("{\"type\":1,\"actions\":[{\"name\":\"7\",\"attributes\":[{\"key\":\"k\",\"value\":1}]}]}", seven, eight);
        NamedAttribute winner = (NamedAttribute) next.getExperimentActions().iterator().next().getAttributes().iterator().next();
        ExperimentSnapshot second = snapshot(next, NONE, Collections.singletonMap("k", winner), Collections.singleton(8L));
        List<String> told = new java.util.ArrayList<>();
        EnrollmentListener recorder = new EnrollmentListener() {
            @Override
            public void onEnroll(Event event) {
                told.add("in " + event.getVariantId());
            }

            @Override
            public void onUnenroll(Event event, Apptimize.UnenrollmentReason reason) {
                told.add("out " + event.getVariantId() + " " + reason);
            }
        };
        // With no previous result, each of 7, 8 and 9 is told as entered.
        ExperimentSnapshot.reconcileEnrollments(null, first, recorder);
        // 7 is still indexed, but a winner is set, so it leaves as EXPERIMENT_WINNER_SELECTED. 9
        // is gone from the config, so it leaves as EXPERIMENT_STOPPED. 8 stays enrolled and
        // nothing is told.
        ExperimentSnapshot.reconcileEnrollments(first, second, recorder);
        // Sorting keeps the assertion independent of the order the callbacks arrive in.
        Collections.sort(told);
        assertEquals(Arrays.asList("in 7", "in 8", "in 9", "out 7 EXPERIMENT_WINNER_SELECTED", "out 9 EXPERIMENT_STOPPED"), told);
    }

    // The SDK's service hands out its messenger's binder.
    @Test
    public void theServiceBinderIsHandedOn() throws Exception {
        ApptimizeService service = org.robolectric.Robolectric.buildService(ApptimizeService.class).create().get();
        assertEquals(service.messenger.getBinder(), service.onBind(new android.content.Intent()));
    }

    private static Map<String, NamedAttribute> values(ExperimentConfig config) {
        // Maps each attribute key of the first action to its attribute, the form a snapshot uses
        // for its values.
        Map<String, NamedAttribute> values = new HashMap<>();
        for (Attribute attribute : config.getExperimentActions().iterator().next().getAttributes()) {
            values.put(((NamedAttribute) attribute).getKey(), (NamedAttribute) attribute);
        }
        return values;
    }

    // A feature flag, dynamic variables and the user id come from the latest processed results, else the defaults.
    @Test
    public void flagsAndVariablesResolveFromTheLatestResults() throws Exception {
        ExperimentConfig config = config("{\"type\":1,\"actions\":[{\"name\":\"e\",\"attributes\":[{\"key\":\"boolean:flag\",\"value\":true},"
                + "{\"key\":\"int:count\",\"value\":4},{\"key\":\"string:label\",\"value\":\"b\"}]}]}");
        // Before any result reaches the app context, the flag resolves to its default, off.
        assertFalse(new ApptimizeBooleanResolver("flag", null).resolve());
        Environment.current().getAppContext().onResult(snapshot(config, values(config), NONE, Collections.<Long>emptySet()));
        assertTrue(new ApptimizeBooleanResolver("flag", null).resolve());
        assertEquals(4, (int) new ApptimizeIntResolver(1, "count", null).resolve());
        // A name absent from the results falls back to the default passed in, 7.
        assertEquals(7, (int) new ApptimizeIntResolver(7, "other", null).resolve());
        assertEquals("b", new ApptimizeStringResolver("a", "label", null).resolve());
        // The user id comes from the snapshot's user-1.
        assertEquals("user-1", new ApptimizeNullStringResolver().resolve());
        ApptimizeVar<Integer> var = ApptimizeVar.createInteger("count", 1);
        assertEquals(4, (int) var.value());
        // The same name and default hand back the same variable instance.
        assertTrue(var == ApptimizeVar.createInteger("count", 1));
        // The registry keys variables as type, colon, name, the same form as the attribute keys in
        // the config.
        assertTrue(VarRegistry.getAll().get("int:count").contains(var));
    }

    public static class Checkout extends ApptimizeTest {
        final List<String> ran = new java.util.ArrayList<>();
        Thread thread;

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        /**
         * Run when the results set checkout to "fast". It records its thread and reads a flag from
         * inside the variant, then throws so that the resolver has an error to hand back.
         */
        public void fast() {
            ran.add("fast");
            thread = Thread.currentThread();
            Apptimize.isFeatureFlagOn("flag");
            throw new IllegalStateException("fast failed");
        }
    }

    // A code-block test runs the variant the results pick on the calling thread (where the variant may read a flag),
    // and hands back what it threw; without results, the baseline.
    @Test
    public void aCodeBlockTestRunsItsVariantAndHandsBackItsError() throws Exception {
        Checkout test = new Checkout();
        // Without results, the baseline runs and the resolver returns null.
        assertNull(new ApptimizeTestErrorResolver(test, "checkout", null).resolve());
        ExperimentConfig config = config("{\"type\":1,\"actions\":[{\"name\":\"e\",\"attributes\":[{\"key\":\"string:checkout\",\"value\":\"fast\"}]}]}");
        Environment.current().getAppContext().onResult(snapshot(config, values(config), NONE, Collections.<Long>emptySet()));
        RuntimeException error = new ApptimizeTestErrorResolver(test, "checkout", null).resolve();
        assertEquals("fast failed", error.getMessage());
        assertSame(Thread.currentThread(), test.thread);
        // The baseline run from the first resolve stays in ran, ahead of the variant.
        assertEquals(Arrays.asList("baseline", "fast"), test.ran);
    }

    // Metadata state changes reach the app's listeners.
    @Test
    public void appListenersHearOfMetadataState() throws Exception {
        List<Object> heard = new java.util.ArrayList<>();
        AppContext app = Environment.current().getAppContext();
        Apptimize.MetadataStateChangedListener listener = new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(java.util.EnumSet<?> flags) {
                heard.add(flags);
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
            }
        };
        app.metadataStateChangedListeners.add(listener);
        // Runs the notify task directly on the test thread, so the listener has heard before the
        // assertion.
        new MetadataStateNotifyTask(app, java.util.EnumSet.of(Apptimize.UnenrollmentReason.OTHER)).run();
        // Removed before asserting, so the listener does not outlive this test.
        app.metadataStateChangedListeners.remove(listener);
        assertEquals(Arrays.asList(java.util.EnumSet.of(Apptimize.UnenrollmentReason.OTHER)), heard);
    }

    // Staged rollout of the native layer, decided from the session id's low 28 bits, and anew at each setup.
    @Test
    public void rolloutSamplesSessionsByTheirIdsLowBits() {
        Eligibility eligible = new Eligibility(true, false);
        // The low 28 bits of this UUID are 0x1000, 4096 out of 268,435,456, and that session is
        // sampled in.
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), RolloutState.UNSET, new UUID(0L, 0x1000L).toString(), eligible);
        assertTrue(RolloutManager.isRunning());
        assertTrue(RolloutManager.isActive());
        // 0xFFFFFF0 is 268,435,440, just below 2^28. That session is not sampled: the native layer
        // does not run, though the state is still ACTIVE.
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), RolloutState.UNSET, new UUID(0L, 0xFFFFFF0L).toString(), eligible);
        assertFalse(RolloutManager.isRunning());
        assertTrue(RolloutManager.isActive());
        assertEquals(RolloutState.ACTIVE.getValue(), RolloutManager.getStateValue());
        // A session that is not eligible falls back to DEFAULT, whatever its id.
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), RolloutState.UNSET, new UUID(0L, 0xFFFFFF0L).toString(), new Eligibility(false, false));
        assertEquals(RolloutState.DEFAULT.getValue(), RolloutManager.getStateValue());
        // With SUSPENDED passed in, the id is not parsed, so a non-UUID string is accepted.
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), RolloutState.SUSPENDED, "not a uuid", eligible);
        assertTrue(RolloutManager.isSuspended());
        Apptimize.core = null;
        // A fresh setup decides again and returns to ACTIVE.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "test-app-key");
        assertTrue(RolloutManager.isActive());
    }

    // Typed values: the hidden keys all read the same (empty) key, so only an override type picks a class.
    @Test
    public void typedValuesParseUnderTheHiddenKeys() throws Exception {
        JSONObject data = new JSONObject(Collections.singletonMap("", 5));
        TypedValue value = TypedValue.parse(data, "");
        assertTrue(value instanceof StringValue);
        assertEquals("5", ((StringValue) value).getValue());
        assertEquals(5L, value.getTimestamp());
        try {
            // With no override type, parsing throws JSONException instead of falling back to a
            // string value.
            TypedValue.parse(data, null);
            fail();
        } catch (JSONException expected) {
            // the type name "5" is not one of the (hidden) type names
        }
    }
}
