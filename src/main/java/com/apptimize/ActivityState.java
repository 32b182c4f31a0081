/*
 * Keeps one tracked tree's root and the binding path that leads to it. The tree's SessionState
 * comes from folding every path binding into the session in order. The activity and root view are
 * held weakly, so the tree never keeps a screen alive, and a lost root view is looked up again
 * from the activity. applySession rebuilds the wrapper tree from the root, refreshes every node,
 * and lets the old tree refresh against the set of nodes still present.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** The root of one tracked tree: an Activity, a secondary window (dialog, popup) or a fragment. */
final class ActivityState implements TreeNode {
    private static final String TAG = ActivityState.class.getSimpleName();
    private final WeakReference<Activity> activity;
    private WeakReference<View> root;
    private final List<Binding> targets = new ArrayList<>();
    private final ViewWrapperFactory factory;
    private SessionState session;
    private SessionState state;
    private ViewNode child;

    private ActivityState(Activity activity, View root, Binding binding, SessionState session, ViewWrapperFactory factory) {
        this.activity = new WeakReference<>(activity);
        this.root = new WeakReference<>(root);
        this.targets.add(binding);
        this.factory = factory;
        this.session = session;
        // The initial state uses only the first binding; applySession later folds in all of
        // targets.
        this.state = session.derive(binding, null);
    }

    static ActivityState forActivity(Activity activity, SessionState session, ViewWrapperFactory factory) {
        // A null root makes getRoot fall back to the activity's own root view.
        return new ActivityState(activity, null, BindingFactory.create(null, activity.getClass(), null), session, factory);
    }

    static ActivityState forView(ViewHandle handle, Activity activity, View view, SessionState session, ViewWrapperFactory factory) {
        return new ActivityState(activity, view, BindingFactory.create(null, handle.getTarget().getClass(), activity.getClass()), session, factory);
    }

    static ActivityState forObject(Object object, View view, Integer page, SessionState session, ViewWrapperFactory factory) {
        // No activity is held, so once this root view is collected getRoot returns null and
        // applySession stops early.
        return new ActivityState(null, view, BindingFactory.createWithPage(null, object.getClass(), null, page), session, factory);
    }

    private View getRoot() {
        View view = root.get();
        if (view == null && activity.get() != null) {
            view = ViewUtils.getRootView(activity.get());
            root = new WeakReference<>(view);
        }
        return view;
    }

    /** Applies a session to the whole tree: derives every node's state, and wraps views not seen yet. */
    void applySession(SessionState session) {
        this.session = session;
        SessionState derived = session;
        for (Binding b : targets) {
            // Each binding derives from the previous result, so with targets [activity, page] the
            // state is session.derive(activity).derive(page).
            derived = derived.derive(b, null);
        }
        state = derived;
        View view = getRoot();
        // With no root there is nothing to wrap, but the derived state above has still been
        // updated.
        if (view == null) {
            return;
        }
        ViewNode previous = child;
        child = factory.wrap(view, this, null);
        child.refreshChildren();
        // LinkedHashSet keeps the order in which nodes were collected and drops duplicates, so
        // each descendant is refreshed once.
        Set<TreeNode> nodes = new LinkedHashSet<>();
        child.collectDescendants(nodes);
        for (TreeNode node : nodes) {
            ((ViewNode) node).refreshChildren();
        }
        // When wrap returned a different top node, the old tree refreshes against the set of nodes
        // in the new tree, top node included.
        if (previous != null && previous != child) {
            Set<TreeNode> alive = new HashSet<>();
            child.collectDescendants(alive);
            alive.add(child);
            previous.propagateRefresh(true, alive);
        }
    }

    /** Adds a path step below the root (a fragment's pager page) and re-applies the session. */
    void addBinding(Binding binding, ViewWrapperFactory context) {
        targets.add(binding);
        applySession(session);
    }

    @Override
    public SessionState getState() {
        return state;
    }

    @Override
    public List<Binding> getTargets() {
        return new ArrayList<>(targets);
    }

    @Override
    public JSONObject toJson() {
        try {
            return child == null ? new JSONObject() : child.toJson();
        } catch (JSONException e) {
            LogHelper.logWarningWithThrowable(TAG, String.valueOf(targets), e);
            return new JSONObject();
        }
    }
}
