/*
 * Keeps cached state and event bindings for activities, views and other objects, and applies
 * fetched configuration to them. The constructor wires the dispatcher, module registry, view
 * wrapper factory and reporting helper together, and registers listeners on the lifecycle, config
 * and event sources. The state and binding getters first check that dispatching is underway, and
 * in some cases that the given activity is the current one, then create state or bindings on first
 * use and cache them. Work from lifecycle callbacks is handed to the dispatcher as runnables, and
 * reportingHelper.update is called after config is applied and after listeners are attached.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker {
  final static String className = ViewTracker.class.getSimpleName();

  public static int sessionDepth = 0;
  private static final String[] strings = {
          decode(""),
          decode(""),
          decode(""),
          decode(""),
          decode(""),
          decode("")
  };

  /**
   * Three caches each hold an ActivityState and a binding list per key: activities here, plain
   * objects in objectCache and ViewHandles in viewCache.
   */
  private final ReferenceCache<Activity> activityCache = new ReferenceCache<Activity>(true);
  final ReferenceCache<Object> objectCache = new ReferenceCache<Object>(true);
  ReferenceCache<ViewHandle> viewCache = new ReferenceCache<ViewHandle>(false);
  /**
   * A WeakHashMap, so an entry does not keep its object alive and goes away once the object is
   * collected; each value is the result of shouldTrack at the time recordActiveState was called.
   */
  final Map<Object, Boolean> activeStates = new WeakHashMap<Object, Boolean>();

  final ActivityDispatcher dispatcher;
  HostContext host;
  final EventSink eventSink;
  private WindowHookManager listenerRegistry;
  private ModuleRegistry moduleRegistry;

  final ReportingHelper reportingHelper;
  private final ViewObserverHelper viewObserverHelper;

  SessionState sessionState = SessionState.create();
  private SessionCallbacks observer;

  final ViewWrapperFactory pageBuilder;
  final boolean filterEnabled;

  /**
   * Built with no session marker and no image list, unlike the per-call appliers that applyConfig
   * creates.
   */
  final ConfigApplier configApplier = new ConfigApplier(this, null, null);
  /** The event recorder that the goal events fired from views go to (set by the start). */
  SyncCoordinator recorder;

  // Decodes the XOR-masked string constants
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 95;
          break;
        case 1:
          mask = 62;
          break;
        case 2:
          mask = 104;
          break;
        case 3:
          mask = 53;
          break;
        default:
          mask = 38;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * Runs each installer against the shared registry in a fixed order; the Resources that two of
   * them need are fetched from the host only once.
   */
  private static void initModules(ModuleRegistry moduleRegistry, HostContext host) {
    Resources resources = host.getResources();

    ContextInstaller.install(moduleRegistry, resources);
    ResourceInstaller.install(moduleRegistry, resources, host);
    SdkInstaller.install(moduleRegistry);
    PreferenceInstaller.install(moduleRegistry);
    HookInstaller.install(moduleRegistry);
    ViewInstaller.install(moduleRegistry);
    EventInstaller.install(moduleRegistry);
    ReceiverInstaller.install(moduleRegistry);
    ProviderInstaller.install(moduleRegistry);
    GestureInstaller.install(moduleRegistry);
    TimerInstaller.install(moduleRegistry);
    TrackingInstaller.install(moduleRegistry, host);
  }

  public ViewTracker(ClassLoader loader,
                     LifecycleSource lifecycleSource, ConfigSource configSource,
                     ApptimizeContext appContext,
                     EventSink eventSink, ActivityDispatcher dispatcher, HostContext host,
                     boolean filterEnabled) {
    int guard = sessionDepth;

    this.dispatcher = dispatcher;
    this.host = host;
    this.eventSink = eventSink;

    this.listenerRegistry = new WindowHookManager(dispatcher, appContext);
    this.listenerRegistry.addListener(new ViewTrackerWindowListener(this));

    this.moduleRegistry = new ModuleRegistry();
    viewObserverHelper = new ViewObserverHelper(this);
    this.pageBuilder = new ViewWrapperFactory(loader, moduleRegistry, dispatcher, viewObserverHelper, appContext);

    this.filterEnabled = filterEnabled;

    // pageBuilder is registered before initModules, so it is already in the registry when the
    // installers run.
    this.moduleRegistry.register(pageBuilder);
    initModules(moduleRegistry, host);

    // Built after the modules are installed and before host.setListener, which receives it.
    this.reportingHelper = new ReportingHelper(this, configSource, appContext.getReportingConfig(), dispatcher);

    if (lifecycleSource != null) {
      lifecycleSource.addListener(new ConfigListener(this));
    }

    if (configSource != null) {
      configSource.addObserver(getObserver());
    }
    host.setListener(reportingHelper);

    // If the event sink already has a current value, a refresh is queued with activityActive false
    // before the LifecycleListener is added.
    if (eventSink.getCurrent() != null) {
      scheduleRefresh(false);
    }
    eventSink.addListener(new LifecycleListener(this));

    // The view and resource listeners are added only when FeatureFlags.canStart() is true; the
    // other listeners are added regardless.
    if (FeatureFlags.canStart()) {
      if (lifecycleSource != null) {
        lifecycleSource.addListener(new ViewListener(this));
      }
      pageBuilder.getAdapterHelper().addResourceListener(new ResourceListener(this));
    }

    if (guard != 0) {
      StateCounter.value++;
    }
  }

  /**
   * Queues an ApplyConfigRunnable on the dispatcher instead of running it at once; onResume passes
   * true and the constructor passes false.
   */
  final void scheduleRefresh(final boolean activityActive) {
    dispatcher.runInside(new ApplyConfigRunnable(this, activityActive));
  }

  public JSONArray buildActivityJson(Activity activity) {
    int guard = sessionDepth;
    dispatcher.checkCurrentActivity(activity);
    dispatcher.checkDispatching();

    JSONArray json = new JSONArray();
    // An untracked activity yields an empty array; otherwise the activity's state comes first,
    // followed by the cached view states. Example: with filterEnabled true and an activity that is
    // not explicitly enabled, the result is [].
    if (shouldTrack(activity)) {
      ActivityState activityState = getActivityState(activity);
      json.put(activityState.toJson());

      for (ActivityState viewState : viewCache.getStates()) {
        json.put(viewState.toJson());
        if (guard != 0) {
          break;
        }
      }
    }

    return json;
  }

  final ActivityState getActivityState(Activity activity) {
    dispatcher.checkCurrentActivity(activity);
    dispatcher.checkDispatching();

    // Get-or-create: the first call for an activity builds its state from the current session and
    // pageBuilder and caches it, and later calls return that same object.
    ActivityState state = activityCache.getState(activity);
    if (state == null) {
      state = ActivityState.forActivity(activity, sessionState, pageBuilder);
      activityCache.putState(activity, state);
    }
    return state;
  }

  final ActivityState getViewState(Activity activity, ViewHandle handle, View view) {
    // Unlike getActivityState, only dispatching is checked here, not the current activity.
    dispatcher.checkDispatching();

    ActivityState state = viewCache.getState(handle);
    if (state == null) {
      state = ActivityState.forView(handle, activity, view, sessionState, pageBuilder);
      viewCache.putState(handle, state);
    }
    return state;
  }

  final ActivityState getObjectState(Object object, View referenceView, Integer page) {
    dispatcher.checkDispatching();

    ActivityState state = objectCache.getState(object);
    if (state == null) {
      state = ActivityState.forObject(object, referenceView, page, sessionState, pageBuilder);
      objectCache.putState(object, state);
    }
    return state;
  }

  final List<Binding> getActivityBindings(Activity activity) {
    dispatcher.checkCurrentActivity(activity);
    dispatcher.checkDispatching();

    List<Binding> bindings = activityCache.getBindings(activity);
    if (bindings == null) {
      // Bindings are created once per activity from its class and then cached; getViewBindings
      // also passes the activity class, and getObjectBindings adds the page.
      bindings = new ActivityBindingList(this, BindingFactory.create(strings[0], activity.getClass(), null));
      activityCache.putBindings(activity, bindings);
    }
    return bindings;
  }

  final List<Binding> getViewBindings(Activity activity, ViewHandle handle) {
    dispatcher.checkDispatching();

    List<Binding> bindings = viewCache.getBindings(handle);
    if (bindings == null) {
      bindings = new ViewBindingList(this, BindingFactory.create(strings[5], handle.getTarget().getClass(), activity.getClass()));
      viewCache.putBindings(handle, bindings);
    }
    return bindings;
  }

  final List<Binding> getObjectBindings(Object object, Integer page) {
    dispatcher.checkDispatching();

    List<Binding> bindings = objectCache.getBindings(object);
    if (bindings == null) {
      bindings = new ObjectBindingList(this, BindingFactory.createWithPage(strings[1], object.getClass(), null, page));
      objectCache.putBindings(object, bindings);
    }
    return bindings;
  }

  public List<Object> getTrackedObjects() {
    int guard = sessionDepth;
    List<Object> list = new ArrayList<Object>();
    // Returns the target of each cached ViewHandle, in the cache's key order.
    for (ViewHandle handle : viewCache.getKeys()) {
      list.add(handle.getTarget());
      if (guard != 0) {
        break;
      }
    }
    return list;
  }

  final List<ActivityState> getAllStates() {
    // The order is activity states, then view states, then object states.
    List<ActivityState> list = new ArrayList<ActivityState>();
    list.addAll(activityCache.getStates());
    list.addAll(viewCache.getStates());
    list.addAll(objectCache.getStates());
    return list;
  }

  final void onResume() { // to be called on main thread!
    dispatcher.assertOnMainThread();
    scheduleRefresh(true);
  }

  final void onPause() {
    dispatcher.runSafely(new PauseTask(this));
  }

  final void applyConfig(Activity activity, JSONObject json) {
    dispatcher.checkCurrentActivity(activity);
    dispatcher.checkDispatching();

    // The config value is read with optString, so a missing field does not throw; only the array
    // lookup below can fail.
    reportingHelper.setConfigValue(json.optString(strings[4]));

    try {
      // A missing or non-array entry throws JSONException, which is logged as a warning; the
      // images are then not loaded, but reportingHelper.update still runs.
      List<ChildExperiment> bitmaps = JsonListParser.parse(json.getJSONArray(strings[3]));
      Integer sessionMarker = sessionState.getMarker();
      // The session marker is read now and handed, together with the parsed list, to the applier
      // that host.loadImages receives.
      host.loadImages(bitmaps, new ConfigApplier(this, sessionMarker, bitmaps));
    } catch (JSONException e) {
      LogHelper.logWarningWithThrowable(className, strings[2], e);
    }

    reportingHelper.update();
  }

  final void applyJson(JSONObject json) {
    reportingHelper.apply(json);
  }

  final void attachListeners(ActivityState activityState, View view) {
    dispatcher.checkDispatching();

    ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
    // Each call adds a new layout listener and a new scroll listener, so attaching twice to the
    // same view registers both twice; a null observer skips this step.
    if (viewTreeObserver != null) {
      viewTreeObserver.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
      viewTreeObserver.addOnScrollChangedListener(new ScrollListener(this));
    }

    // activityState may be null; then no session is applied, but the report update still happens.
    if (activityState != null) {
      activityState.applySession(sessionState);
    }

    reportingHelper.update();
  }

  final void flush(){
    reportingHelper.update();
  }

  final void onActivityStarted(Activity activity) {
    // The current activity is set before ActivityStartTask is queued, so the task runs with it
    // already in place.
    dispatcher.setCurrentActivity(activity);
    dispatcher.runInside(new ActivityStartTask(this));
  }

  final void unbindActivity(Activity activity){
    // Does nothing when the activity has no cached bindings; the cached state and bindings
    // themselves stay in activityCache.
    List<Binding> bindings = activityCache.getBindings(activity);
    if (bindings != null) {
      eventSink.removeBindings(bindings);
    }
  }

  final void clearActivity(Activity activity) {
    dispatcher.clearCurrentActivity(activity);
  }

  final void recordActiveState(Object object, Activity activity) {
    activeStates.put(object, shouldTrack(activity));
  }

  final void releaseObject(Object object){
    // Uses releaseBindings here, while unbindObject calls removeBindings on the same cached list.
    List<Binding> bindings = objectCache.getBindings(object);
    if (bindings != null) {
      eventSink.releaseBindings(bindings);
    }
  }

  final void bindObject(final Object key, final View referenceView, final Integer page) {
    dispatcher.runSafely(new FragmentVisitRunnable(this, key, referenceView, page));
  }

  final void unbindObject(Object object) {
    List<Binding> bindings = objectCache.getBindings(object);
    if (bindings != null) {
      eventSink.removeBindings(bindings);
    }
  }

  final void bindView(ViewHandle handle, View view) {
    dispatcher.runInside(new ViewBindTask(this, handle, view));
  }

  final void unbindView(ViewHandle handle) {
    // The bindings are removed right away, and the ViewUnbindTask is then queued on the
    // dispatcher.
    List<Binding> bindings = viewCache.getBindings(handle);
    if (bindings != null) {
      eventSink.removeBindings(bindings);
    }

    dispatcher.runInside(new ViewUnbindTask(this, handle));
  }

  final SessionState getState() {
    return sessionState;
  }

  final boolean shouldTrack(Activity activity) {
    // With filterEnabled false every activity is tracked; with it true, only activities that
    // ActivityFilter explicitly enables are tracked.
    return !filterEnabled || ActivityFilter.isExplicitlyEnabled(activity);
  }

  public Listener getObserver() {
    // Created lazily on the first call and then reused, so the constructor and later callers share
    // one SessionCallbacks.
    if (observer == null) {
      observer = new SessionCallbacks(this);
    }
    return observer;
  }
}
