/*
 * Robolectric tests of the view side of the SDK. The ViewTracker wraps an activity's views and
 * applies and restores property changes sent as ChildExperiment commands. It also reports the
 * hierarchy and screenshots to the dashboard and fires goal events. setUp builds a fresh core,
 * puts a LinearLayout holding one TextView into a resumed activity and starts tracking it. The
 * helpers address views by the path the tracker's wrapper gives them and pass commands through
 * configApplier. Work queued for the main looper runs only when idle() is called, so most steps
 * are followed by it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private ViewTracker tracker;
    private Activity activity;
    private ActivityController<Activity> controller;
    private LinearLayout root;
    private TextView text;

    @Before
    public void setUp() {
        Apptimize.core = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "test-app-key", new ApptimizeOptions());
        tracker = Environment.current().getViewTracker();
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        root = new LinearLayout(activity);
        text = new TextView(activity);
        text.setText("Old");
        root.addView(text);
        activity.setContentView(root);
        controller.start().resume().visible();
        // The tracker is told of the start directly and the looper idled, so root and text are
        // wrapped before any test builds a path to them.
        tracker.onActivityStarted(activity);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Serializes the target bindings of the view's wrapper into the JSON path a change command
     * carries; it needs the view already wrapped, or getWrapper has nothing to give.
     */
    private JSONArray pathOf(View view) {
        return Binding.serialize(tracker.pageBuilder.getWrapper(view).getTargets());
    }

    /**
     * Each call hands configApplier the whole set as one list, so apply() with no commands ends
     * every earlier change, which is how the tests bring originals back.
     */
    private void apply(JSONObject... commands) throws Exception {
        List<ChildExperiment> list = new ArrayList<>();
        for (JSONObject c : commands) list.add(ChildExperiment.fromJson(c));
        tracker.configApplier.apply(list);
        idle();
    }

    /**
     * One change command: the view's path, the property name and the new value.
     */
    private JSONObject set(View view, String property, Object value) throws Exception {
        return new JSONObject().put("path", pathOf(view)).put("property", property).put("value", value);
    }

    /**
     * Runs the task through the tracker's dispatcher; callers read its result right after this
     * returns, so they rely on the task having finished by then.
     */
    private void onSdkThread(final Runnable r) {
        tracker.dispatcher.runInside(new BaseTask() {
            @Override
            public void run() {
                r.run();
            }
        });
    }

    // A variant's change is applied to the view, and the original comes back when the change ends;
    // a resumed activity gets the current results' changes again (none here)
    @Test
    public void appliesAndRestoresAProperty() throws Exception {
        apply(set(text, "Text", "New"));
        assertEquals("New", text.getText().toString());
        apply();
        assertEquals("Old", text.getText().toString());
        // This change goes straight to the applier and is not part of the current results, so the
        // pause and resume below take it away.
        apply(set(text, "Text", "New"));
        controller.pause().resume();
        idle();
        assertEquals("Old", text.getText().toString());
    }

    // The app sets an overridden property itself; the change stays, and the app's value is restored later
    @Test
    public void keepsTheOverrideWhenTheAppCallsTheSetter() throws Exception {
        apply(set(text, "Text", "New"));
        ViewAttribute attribute = tracker.pageBuilder.getModuleRegistry().getProperty(text, "Text");
        Method setter = TextView.class.getMethod("setText", CharSequence.class);
        text.setText("App");
        // The app's own setText runs first, then the handler is invoked as a hook on that setter
        // would be; the asserts show the override put back after idle and App kept as the value to
        // restore.
        new ViewMethodHandler(tracker.pageBuilder, attribute, setter).invoke(setter, text, new Object[]{"App"});
        idle();
        assertEquals("New", text.getText().toString());
        apply();
        assertEquals("App", text.getText().toString());
    }

    // Hierarchy for the dashboard, and screenshot encoding; its keys are hidden (all ""), so the decor's
    // properties (background colour, bottom padding, visibility) stand last, over its children
    @Test
    public void buildsTheHierarchyAndCompressesScreenshots() throws Exception {
        final JSONArray[] json = new JSONArray[1];
        onSdkThread(() -> json[0] = tracker.buildActivityJson(activity));
        assertEquals(1, json[0].length());
        assertEquals(3, json[0].getJSONObject(0).getJSONArray("").length());

        ImageCompressor compressor = new ImageCompressor();
        // A 1400×700 frame is scaled by 0.5 into a 700×350 region, and a full compression marks
        // the image full and yields JPEG bytes.
        Bitmap frame = Bitmap.createBitmap(1400, 700, Bitmap.Config.ARGB_8888);
        CompressedImage full = compressor.compress(frame, true);
        assertEquals(0.5, full.scale, 1e-9);
        assertEquals(new Rect(0, 0, 700, 350), full.region);
        assertTrue(full.fullImage && full.jpegData.size() > 0);
        // compressWithCrop compares against the last frame it saw: the first call gives an image,
        // and the same frame again gives null.
        assertNotNull(compressor.compressWithCrop(frame));
        assertNull(compressor.compressWithCrop(frame));
        // One red pixel at (200,100) scales to (100,50), so the cropped region must contain that
        // point and be narrower than the full 700-pixel width.
        frame.setPixel(200, 100, Color.RED);
        CompressedImage part = compressor.compressWithCrop(frame);
        assertFalse(part.fullImage);
        assertTrue(part.region.contains(100, 50) && part.region.width() < 700);
    }

    // A report request from the dashboard starts screenshots: the whole frame first, then, on a layout or a change
    // of the tracked views, only when the picture changed (legacy graphics leave drawn frames blank, so a new window size
    // stands for a changed picture); none once the session pauses
    @Test
    public void aReportRequestSendsAFullScreenshotThenOnlyChanges() throws Exception {
        // screenshotCount counts the screenshots the activity tracker has sent, one per step below
        // that should produce a picture.
        ActivityTracker shots = Environment.current().eventSink.activityTracker;
        View decor = activity.getWindow().getDecorView();
        tracker.getObserver().onReport(new JSONObject());
        settle();
        assertEquals(1, shots.screenshotCount);
        // A layout pass with the window size unchanged must take no new shot.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        settle();
        assertEquals(1, shots.screenshotCount);
        // The new 200×300 size counts as a changed picture, which gives the second shot.
        decor.layout(0, 0, 200, 300);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        settle();
        assertEquals(2, shots.screenshotCount);
        decor.layout(0, 0, 200, 200);
        // Resizing again together with a change to a tracked view gives the third shot.
        apply(set(text, "Text", "New"));
        settle();
        assertEquals(3, shots.screenshotCount);
        // After the pause, neither a resize nor an apply adds a shot.
        tracker.reportingHelper.pause();
        decor.layout(0, 0, 100, 100);
        apply();
        settle();
        assertEquals(3, shots.screenshotCount);
    }

    /**
     * Runs pending main-looper work, then an empty task through the SDK dispatcher; this relies on
     * execute waiting for that task, so SDK-thread work queued by the main-thread callbacks has
     * finished before counts are read.
     */
    private static void settle() {
        idle();
        Apptimize.core.getDispatcher().execute(() -> {});
    }

    // A change set pushed by the dashboard; its command array sits under a hidden key, so nothing applies
    @Test
    public void dashboardChangeSetStopsAtItsHiddenKey() throws Exception {
        JSONObject message = new JSONObject().put("changes", new JSONArray().put(set(text, "Text", "Live")));
        tracker.applyJson(message);
        idle();
        assertEquals("Old", text.getText().toString());
        assertEquals("", tracker.reportingHelper.configValue);
    }

    // Images for a config; their URI schemes are hidden, so none is fetched and the config is released
    @Test
    public void imageLoadReleasesTheConfigWithoutFetching() throws Exception {
        HostContext host = tracker.host;
        JSONObject image = new JSONObject().put("path", pathOf(text)).put("property", "Image").put("type", "")
                .put("value", new JSONObject().put("", "http://images.test/a.png"));
        List<ChildExperiment> config = Collections.singletonList(ChildExperiment.fromJson(image));
        final boolean[] done = new boolean[2];
        // The completion reports success even though nothing was fetched, yet the config is still
        // not counted as loaded.
        host.loadImages(config, new Completion() {
            public void onSuccess() { done[0] = true; }
            public void onFailure() { done[1] = true; }
            public void complete() { onSuccess(); }
        });
        assertTrue(done[0]);
        assertFalse(done[1]);
        assertFalse(host.isLoaded(config));
        // A response whose data sits under a different key leaves the config unloaded as well.
        host.handleJsonResponse(new JSONObject().put("data", "x"));
        assertFalse(host.isLoaded(config));
    }

    // A variant's image, found in the disk cache when its stored config is validated, is loaded, so the
    // variant's change is not held back
    @Test
    public void aVariantsCachedImageIsLoadedWithItsConfig() throws Exception {
        URI uri = URI.create("http://images.test/v.png");
        // The file the disk cache maps this URI to is filled with a 7×3 PNG before the config is
        // parsed, so validation finds the image without any fetch.
        File file = tracker.host.diskCache.fileFor(uri);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject change = set(text, "Image", new JSONObject().put("", uri.toString())).put("type", "");
        JSONObject variant = new JSONObject().put("id", 7).put("experiment", change);
        ExperimentConfig config = ExperimentConfig.parse(new JSONObject().put("type", 4).put("variants", new JSONArray().put(variant)), Apptimize.core);
        Scheduler scheduler = Apptimize.core.getScheduler();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // Each evaluation's snapshot is queued, and polling with a timeout waits for one result
        // per mode.
        scheduler.controller.addListener((id, payload, snapshot, versions) -> results.add(snapshot));
        // The same config is evaluated as a server answer and then from cache, and both must give
        // a result before the applier is checked.
        for (RequestMode mode : new RequestMode[] {RequestMode.SERVER, RequestMode.CACHED}) {
            scheduler.evaluate(mode, config, true, false, null, null);
            assertNotNull(results.poll(5, TimeUnit.SECONDS));
        }
        settle();
        List<ChildExperiment> shown = tracker.configApplier.getConfigs();
        assertEquals(1, shown.size());
        // isValid holds for the shown config because its image was loaded from the disk cache.
        assertTrue(tracker.host.isValid(shown));
    }

    // Colour, text and image values between JSON and the view
    @Test
    public void convertsColourTextAndImageValues() throws Exception {
        ModuleRegistry registry = tracker.pageBuilder.getModuleRegistry();
        ViewAttribute color = registry.getProperty(root, "BackgroundColor");
        // GREEN is written as a ColorDrawable background and read back as the same int.
        color.writeValue(root, Color.GREEN);
        assertEquals(Color.GREEN, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(Color.GREEN, color.readValue(root));
        assertEquals("Old", registry.getProperty(text, "Text").readValue(text));
        // an image sent by the dashboard goes to an ImageView that shows none (its data and URI share the hidden key);
        // the empty apply has the tracker take in the new view
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject sent = new JSONObject().put("", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // The encoded 5×4 PNG is handed to the host as if it came from the dashboard; the
        // ImageView shows it below.
        tracker.host.handleJsonResponse(sent);
        ImageView empty = new ImageView(activity);
        root.addView(empty);
        apply();
        // a colour over a drawable of another kind is refused, and the view's other changes still apply
        text.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        apply(set(text, "BackgroundColor", Color.GREEN), set(text, "Text", "New"), set(empty, "Image", sent));
        assertTrue(text.getBackground() instanceof BitmapDrawable);
        assertEquals("New", text.getText().toString());
        // The image on the ImageView is the 5-pixel-wide bitmap from the dashboard message.
        assertEquals(5, ((BitmapDrawable) empty.getDrawable()).getBitmap().getWidth());
        BitmapDrawableJsonConverter images = new BitmapDrawableJsonConverter(tracker.host.createListener());
        try {
            // encode throws TextBase for a URI the host has not loaded, so fail() is reached only
            // if encode returns.
            images.encode(new JSONObject().put("", "http://images.test/missing.png"));
            fail();
        } catch (TextBase expected) {
            // the image is not loaded
        }
    }

    // A dialog is its own root while shown; list items are targeted by position
    @Test
    public void tracksDialogsAndListItems() throws Exception {
        Dialog dialog = new Dialog(activity);
        TextView inDialog = new TextView(activity);
        dialog.setContentView(inDialog);
        dialog.show();
        ViewHandle handle = new ViewHandle(dialog);
        ViewTrackerWindowListener listener = new ViewTrackerWindowListener(tracker);
        // The window listener is driven by hand with the dialog's decor; while the dialog is
        // shown, it is the only tracked object.
        listener.onWindowShown(handle, dialog.getWindow().getDecorView());
        assertEquals(Collections.singletonList(dialog), tracker.getTrackedObjects());
        assertNotNull(tracker.pageBuilder.getWrapper(inDialog));
        // Once its window is gone, the dialog is no longer tracked.
        listener.onWindowGone(handle);
        assertTrue(tracker.getTrackedObjects().isEmpty());

        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        root.addView(list, new LinearLayout.LayoutParams(200, 600));
        // Measuring and laying out at 200×600 by hand makes the list create its item views,
        // because the test runs no real layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 600);
        idle();
        // The empty apply lets the tracker wrap the new item views.
        apply();
        View third = list.getChildAt(2);
        List<Binding> path = tracker.pageBuilder.getWrapper(third).getTargets();
        // The last binding of the third item's path carries position 2, its index among the list's
        // children.
        assertEquals(Integer.valueOf(2), path.get(path.size() - 1).position);
    }

    // Goal events reach the start's event recorder: "shown" once per apply for each node (the decor, the layout
    // and the text, at three depths), and the click goal through the click hook
    @Test
    public void firesGoalEventsFromViews() throws Exception {
        JSONObject click = new JSONObject().put("path", pathOf(text)).put("event", "tapped").put("trigger", "");
        int before = recordedEvents();
        // Each apply records one event per shown node, so the three shown commands add three
        // events; the click goal adds none until a click.
        apply(shown(activity.getWindow().getDecorView()), shown(root), shown(text), click);
        assertEquals(before + 3, recordedEvents());
        // NodeDispatcher is invoked as a hook on performClick would be, and that records the click
        // goal: one more event.
        new NodeDispatcher(tracker.pageBuilder).invoke(View.class.getMethod("performClick"), text, new Object[0]);
        idle();
        assertEquals(before + 4, recordedEvents());
    }

    private JSONObject shown(View view) throws Exception {
        return new JSONObject().put("path", pathOf(view)).put("event", "seen");
    }

    /**
     * Counts the queued events only after a no-op has run on the worker, so the assert relies on
     * work queued on the worker before it having run.
     */
    private static int recordedEvents() throws Exception {
        SyncCoordinator events = ((Environment) Apptimize.core).events;
        CountDownLatch done = new CountDownLatch(1);
        Apptimize.core.getWorker().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return events.eventQueue.size();
    }

    /**
     * The marker annotation that the explicit-activities setting looks for.
     */
    @ApptimizeExplicitlyEnabled
    public static class MarkedActivity extends Activity {
    }

    // With explicit activities only, the dashboard gets the hierarchy of the marked activities alone
    @Test
    public void explicitActivitiesOnlyTracksMarkedActivities() throws Exception {
        Apptimize.core = null;
        // A second core is built over setUp's with explicit activities only; setUp's plain
        // activity must then give an empty hierarchy and the marked one a single entry.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "test-app-key", new ApptimizeOptions().setExplicitActivitiesOnly(true));
        tracker = Environment.current().getViewTracker();
        final JSONArray[] json = new JSONArray[2];
        tracker.onActivityStarted(activity);
        onSdkThread(() -> json[0] = tracker.buildActivityJson(activity));
        Activity marked = Robolectric.buildActivity(MarkedActivity.class).setup().get();
        tracker.onActivityStarted(marked);
        onSdkThread(() -> json[1] = tracker.buildActivityJson(marked));
        assertEquals(0, json[0].length());
        assertEquals(1, json[1].length());
    }

    // The app context's attribute store keeps values per scope
    @Test
    public void attributeMapKeepsScopes() {
        AttributeMap map = ((Environment) Apptimize.core).getAppContext().attributes;
        KeyScope user = new KeyScope("u.");
        Map<String, Object> values = new HashMap<>();
        values.put("plan", "gold");
        // putAll returns true when it changes the store and false when the same values are put
        // again.
        assertTrue(map.putAll(user, values));
        assertFalse(map.putAll(user, values));
        assertEquals("gold", map.get(user, "plan"));
        // getUnqualified gives the scope's values without the prefix, while filter below sees the
        // prefixed keys, such as u.seats.
        assertEquals(values, map.getUnqualified(user));
        // a value put while the store is being read (as another thread may) leaves that read whole
        values.put("seats", 3);
        map.putAll(user, values);
        // The predicate writes to the store for every entry it visits; the read must still
        // complete and include seats.
        Map<String, Object> read = map.filter(entry -> {
            map.putAll(KeyScope.DEFAULT, Collections.<String, Object>singletonMap("visits", entry.getKey()));
            return true;
        });
        assertEquals(3, read.get("u.seats"));
        // removeKey drops the whole scope, so its plan is gone.
        map.removeKey(user);
        assertNull(map.get(user, "plan"));
    }

    // Restoring a property to a null original (a view with no background) is logged and skipped
    @Test
    public void restoringANullOriginalIsSkipped() throws Exception {
        ViewAttribute color = tracker.pageBuilder.getModuleRegistry().getProperty(text, "BackgroundColor");
        // A TextView starts with no background, so the original read is null, and writing null
        // back must leave it null without throwing.
        assertNull(color.readValue(text));
        color.writeValue(text, null);
        assertNull(text.getBackground());
    }

    // A change whose path ends at a view without that property is not applied to it
    @Test
    public void changeForAMissingPropertyIsDropped() throws Exception {
        apply(set(root, "Text", "x"));
        // root is a LinearLayout, which has no Text property, so no override is recorded on its
        // wrapper.
        assertTrue(tracker.pageBuilder.getWrapper(root).getState().getOverrides().isEmpty());
    }
}
