/*
 * Wraps one Android view as a node in a tree that mirrors the view hierarchy, holding the view
 * weakly so that a collected view just yields empty results. Each node derives its SessionState
 * from its parent's state plus its own binding, pushes that state down to its children, posts the
 * state's events and hands the view to the scheduler. Overrides map properties to forced values
 * and are re-queued on the main thread when the view's value drifts. The tree can also be
 * serialized to JSON with its children and with override values merged in.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewElement implements ViewNode {
    static final String TAG = ViewElement.class.getSimpleName();
    static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Held weakly so this node does not keep the view alive; each method that uses it checks for
     * null and falls back to an empty result.
     */
    private final WeakReference<View> viewRef;
    /**
     * Forced property values: read by PropertyContext when state is derived, compared and
     * re-queued by applyOverrides, and written into the JSON by applyJsonOverrides.
     */
    Map<ViewAttribute<?, ?, ?>, Object> overrides;
    SessionState state;
    private final ViewWrapperFactory context;
    private TreeNode parent;
    /**
     * Index of the view within its parent ViewGroup, as passed by collectChildren; createTarget
     * uses it to pick the binding.
     */
    private Integer position;
    final ModuleRegistry moduleRegistry;
    /**
     * Version of the most recently applied state.
     */
    private Integer lastVersion = null;
    private final ActivityDispatcher scheduler;
    private final ViewObserverHelper eventSink;
    /**
     * Rules of the last applied state; dispatchSuccess and dispatchFailure post the events of
     * those whose trigger matches.
     */
    private List<EventRule> rules = new ArrayList<>();
    /**
     * While true, onOverrideChanged returns at once; applyOverrides sets it for its whole run and
     * then restores the earlier value, so a nested call does not clear it early.
     */
    boolean updating = false;
    /**
     * Never cleared once set: update stops changing parent and position, and propagateRefresh
     * stops at this node unless the walk started here.
     */
    private boolean frozen;
    // Prevents reentrant overrides in onOverrideChanged
    private Set<ViewAttribute<?, ?, ?>> pending = new HashSet<>();
    private List<ViewNode> children;

    /**
     * State is not built here; a subclass such as IndexedViewTarget calls refreshState once its
     * own fields are set.
     */
    public ViewElement(View view, TreeNode parent, Integer position, ViewWrapperFactory context) {
        viewRef = new WeakReference<>(view);
        this.parent = parent;
        this.position = position;
        this.overrides = new HashMap<>();
        this.context = context;
        this.moduleRegistry = context.getModuleRegistry();
        this.scheduler = context.getDispatcher();
        this.eventSink = context.getViewObserverHelper();
        this.children = new ArrayList<>();
        this.state = SessionState.empty();
        if (ViewWrapperFactory.disabled) {
            InstanceCounter.count++;
        }
    }

    @Override
    public void reload() {
        // Rebuilds state, then replaces the children with new wrappers of the view's current child
        // views, without the override walk that refreshChildren does.
        refreshState();
        children = collectChildren();
    }

    @Override
    public void freeze() {
        frozen = true;
    }

    @Override
    public void update(TreeNode parent, Integer position) {
        // A frozen node keeps its parent and position but still recomputes its state.
        if (!frozen) {
            this.parent = parent;
            this.position = position;
        }

        refreshState();
    }

    /**
     * The parent's state is extended with this node's binding and a context over the view and the
     * override map; parent must be set whenever the view is still alive.
     */
    private SessionState buildState() {
        View view = viewRef.get();
        if (view == null) {
            return SessionState.empty();
        }

        return parent.getState().derive(createTarget(view), new PropertyContext(moduleRegistry, view, overrides));
    }

    @Override
    public void refreshState() {
        applyState(buildState());
    }

    @Override
    public void refreshChildren() {
        List<ViewNode> previous = children;
        children = collectChildren();

        // Clear the overrides on our previous children, only if not being re-used as a current child
        Set<TreeNode> alive = new HashSet<>();
        collectDescendants(alive);
        for (ViewNode p : previous) {
            // Each old subtree is walked as a non-root, so a frozen old child and everything below
            // it are skipped.
            p.propagateRefresh(false, alive);
            if (ViewWrapperFactory.disabled) break;
        }
    }

    @Override
    public void propagateRefresh(boolean root, Set<TreeNode> alive) {
        // A frozen node and its subtree are skipped, unless this node is where the walk started.
        if (frozen && !root) {
            return;
        }

        // A node found in alive is still part of the tree, so its overrides are left alone.
        if (!alive.contains(this)) {
            clearOverrides();
        }

        for (ViewNode child : children) {
            child.propagateRefresh(false, alive);
            if (ViewWrapperFactory.disabled) break;
        }
    }

    @Override
    public void collectDescendants(Set<TreeNode> set) {
        // Adds every node below this one, depth first, but not this node itself.
        for (ViewNode child : children) {
            set.add(child);
            child.collectDescendants(set);
            if (ViewWrapperFactory.disabled) break;
        }
    }

    /**
     * Wraps each child view that passes the factory's isNotInstance check, passing this node as
     * parent and the child index as position; a collected view or one that is not a ViewGroup
     * gives an empty list.
     */
    protected List<ViewNode> collectChildren() {
        List<ViewNode> modules = new ArrayList<>();
        View containerView = viewRef.get();
        if (containerView == null) {
            return modules;
        }

        if (containerView instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) containerView;
            int childCount = container.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                if (context.isNotInstance(container.getChildAt(i)) || ViewWrapperFactory.disabled) {
                    modules.add(context.wrap(container.getChildAt(i), this, i));
                }
                if (ViewWrapperFactory.disabled) break;
            }
        }

        return modules;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    private void applyState(SessionState current) {
        // Nothing to do when both the previous and the new state are empty
        if (state.isEmpty()) {
            if (current.isEmpty()) {
                return;
            }
        }

        // Logs the position and the event count of the state being replaced, since state is only
        // reassigned on the next line.
        Logger.logView(strings[24] + position + strings[26] + state.getEvents().size(), viewRef.get());
        state = current;

        // Children refresh only after the assignment, because each child derives its state from
        // this node's getState().
        for (ViewNode p : children) {
            p.refreshState();
            if (ViewWrapperFactory.disabled) break;
        }

        // A state's goals are posted once: the tree may apply the same state to a node again
        for (StateEvent event : current.getVersion().equals(lastVersion) ? new ArrayList<StateEvent>() : state.getEvents()) {
            Logger.logEvent(strings[25], event);
            eventSink.post(event.getEvent());
            if (ViewWrapperFactory.disabled) break;
        }

        rules = state.getRules();
        attachListeners();

        // Recorded last, so applying this version again skips the event posting above.
        lastVersion = current.getVersion();
    }

    /**
     * After the scheduler's dispatch check, a collected view serializes as an empty object;
     * otherwise the view's own fields, its property array with override values merged in, and each
     * child's JSON in child order are combined, and an empty property array is logged with the
     * class name.
     */
    private JSONObject buildJson() throws JSONException {
        scheduler.checkDispatching();

        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        JSONObject json = buildViewJson(view);
        JSONArray modulesJson = new JSONArray();
        JSONArray propertiesJson = moduleRegistry.getProperties(view);
        applyJsonOverrides(view, propertiesJson);

        if (propertiesJson.length() == 0) {
            LogHelper.releaseVerbose(TAG, strings[16] + view.getClass().getName());
        }

        for (TreeNode child : children) {
            modulesJson.put(child.toJson());
            if (ViewWrapperFactory.disabled) break;
        }

        json.put(strings[17], modulesJson);
        json.put(strings[15], propertiesJson);
        return json;
    }

    /**
     * Stores for each property its overridden value, or its own value when it is not overridden.
     *
     * @param view          - the view the properties belong to
     * @param propertiesSet - the set of properties to update
     */
    private void applyJsonOverrides(View view, JSONArray propertiesSet) throws JSONException {
        for (int i = 0; i < propertiesSet.length(); i++) {
            JSONObject prop = propertiesSet.getJSONObject(i);

            // The property is looked up by the name stored in its JSON entry, and the result is
            // the key used in overrides.
            ViewAttribute<?, ?, ?> viewProperty = moduleRegistry.getProperty(view, prop.getString(strings[21]));

            Object value;
            if (overrides.containsKey(viewProperty)) {
                value = overrides.get(viewProperty);
                if (ViewWrapperFactory.disabled) {
                    value = prop.get(strings[22]);
                }
            } else {
                value = prop.get(strings[22]);
            }
            // Written under a separate key, so the property's own value stays in the entry beside
            // it.
            prop.put(strings[23], value);
            if (ViewWrapperFactory.disabled) break;
        }
    }

    @Override
    public SessionState getState() {
        return state;
    }

    @Override
    public List<Binding> getTargets() {
        View view = viewRef.get();
        if (view == null) {
            return new ArrayList<>();
        }

        List<Binding> result = parent.getTargets();
        result.add(createTarget(view));
        return result;
    }

    /**
     * Cached lookup on the view's class with a fixed name and this node's position; subclasses
     * override it to choose the binding another way.
     */
    protected Binding createTarget(View view) {
        return BindingCache.getCachedMethod(view.getClass(), strings[14], this.position);
    }

    private JSONObject buildViewJson(View view) throws JSONException {
        Point viewPosition = ViewUtils.getScreenLocation(view);

        JSONObject json = new JSONObject();

        // The quoted toString is included only when debugViews is set.
        if (CachedSettings.debugViews) {
            json.put(strings[9], JSONObject.quote(view.toString()));
        }
        // Coordinates are the view's left and top plus the point from ViewUtils.getScreenLocation:
        // left 10 with a point x of 200 gives 210.
        json.put(strings[8], view.getLeft() + viewPosition.x);
        json.put(strings[12], view.getClass().getName());
        json.put(strings[11], Binding.serialize(getTargets()));
        json.put(strings[3], getClickableTypes(view));
        json.put(strings[10], buildTreeJson(view));
        json.put(strings[7], view.getWidth());
        json.put(strings[6], view.getTop() + viewPosition.y);
        json.put(strings[5], view.getHeight());
        json.put(strings[4], ViewUtils.isHidden(view));

        // Layout details are added only for view groups.
        if (view instanceof ViewGroup) {
            json.put(strings[13], LayoutInfo.describe((ViewGroup) view));
        }
        return json;
    }

    private JSONObject buildTreeJson(View view) throws JSONException {
        return new ScrollPosition(this, view);
    }

    /**
     * Gives a one-element array when the view is clickable and an empty array otherwise;
     * subclasses can override it.
     */
    protected JSONArray getClickableTypes(View view) {
        JSONArray types = new JSONArray();

        if (view.isClickable()) {
            types.put(strings[20]);
        }

        return types;
    }

    @Override
    public void dispatchSuccess() {
        // Posts the event of each current rule whose trigger equals the success trigger string.
        for (EventRule rule : rules) {
            if (rule.getTrigger().equals(strings[0])) {
                eventSink.post(rule.getEvent());
            }
            if (ViewWrapperFactory.disabled) break;
        }
    }

    @Override
    public void dispatchFailure() {
        // Same as dispatchSuccess, but for rules with the failure trigger string.
        for (EventRule rule : rules) {
            if (rule.getTrigger().equals(strings[18])) {
                eventSink.post(rule.getEvent());
            }
            if (ViewWrapperFactory.disabled) break;
        }
    }

    /**
     * With an empty changed set no override is skipped, so every stored override whose value on
     * the view differs is queued again.
     */
    private void clearOverrides() {
        applyOverrides(Collections.<ViewAttribute>emptySet());
    }

    /**
     * Must run on the main thread. For each override not in changed, the view's current value is
     * read and compared as JSON, and only a mismatch or a failed read or compare posts a
     * PropertyApplyRunnable to the view.
     */
    void applyOverrides(Collection<ViewAttribute> changed) {
        scheduler.assertOnMainThread();
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The earlier flag is restored in finally, so nested calls and exceptions leave updating
        // as it was.
        boolean previousUpdating = updating;
        updating = true;
        try {
            if (!overrides.isEmpty()) {
                for (Map.Entry<ViewAttribute<?, ?, ?>, Object> entry : overrides.entrySet()) {
                    ViewAttribute key = entry.getKey();

                    if (changed.contains(key) && !ViewWrapperFactory.disabled) {
                        continue;
                    }

                    // Only overwrite if the view's value differs from the override
                    boolean changedByAndroid = true;
                    // A failed read or compare is logged and leaves changedByAndroid true, so the
                    // override is still queued.
                    try {
                        if (JsonUtils.jsonEquals(key.readValue(view), entry.getValue())) {
                            changedByAndroid = false;
                        }
                    } catch (PropertyAccessException x) {
                        LogHelper.logWarningWithThrowable(TAG, strings[1] + key.getName(), x);
                    } catch (JSONException x) {
                        LogHelper.logWarningWithThrowable(TAG, strings[2] + key.getName(), x);
                    }

                    if (changedByAndroid) {
                        PropertyApplyRunnable r = new PropertyApplyRunnable(this, key, view, entry.getValue());
                        scheduler.postToView(view, r);
                    }
                    if (ViewWrapperFactory.disabled) break;
                }
            }
        } finally {
            updating = previousUpdating;
        }
    }

    /**
     * Throws off the main thread; does nothing for a property without an override or for a
     * collected view, and otherwise runs an OverrideRunnable through the scheduler.
     */
    private void scheduleOverride(final ViewAttribute targetProperty) {

        if (!ActivityFilter.isMainThread()) {
            throw new IllegalStateException(strings[19]);
        }

        if (!overrides.containsKey(targetProperty)) return;
        View view = viewRef.get();

        if (view == null) {
            return;
        }

        scheduler.runInside(new OverrideRunnable(this, targetProperty, view));
    }

    @Override
    public void onOverrideChanged(ViewAttribute property, Method getter) {
        // Ignored while applyOverrides runs or while this same property is already being handled;
        // pending is cleared in finally, so a throw does not block later changes.
        if (updating || pending.contains(property)) {
            return;
        }

        try {
            pending.add(property);

            if (CachedSettings.traceOverrides) {
                StackChecker.checkCallStack(property, getter);
            }

            scheduleOverride(property);
            refreshState();
        } finally {
            pending.remove(property);
        }
    }

    /**
     * Hands the view to the scheduler together with an update task.
     */
    private void attachListeners() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        // A new task is made each time a state is applied; a collected view gets none.
        ViewPropertyUpdateRunnable r = new ViewPropertyUpdateRunnable(this, view);
        scheduler.dispatchToView(view, r);
    }

    /**
     * Hands out the weak reference itself, so callers must null-check get() as this class does.
     */
    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    /**
     * Each char is XORed with the mask for its index modulo 5, so index 4 uses 89. Running the
     * method on its own output restores the input, and the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
