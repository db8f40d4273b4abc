/*
 * start installs the apps that the default workspace names and seeds the shell's recent tasks. It
 * then resolves the activity to launch, builds it on the main thread, idles every looper, and
 * calls show, which lays out, prints and saves the screen. installDefaultWorkspaceApps and
 * installApp are public and static, so other tests such as LauncherTest reuse them.
 * ResolvingLauncherApps is installed through @Config and answers LauncherApps from the activities
 * that installApp lists. GestureMonitors and MonitorReceivers share state: monitorGestureInput
 * records each channel, nativeInit records which receiver reads which channel, and dispatch joins
 * the two maps to deliver an event.
 */
package com.android.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.os.UserHandle;
import android.view.IInputMonitorHost;
import android.view.InputChannel;
import android.view.InputEvent;
import android.view.InputEventReceiver;
import android.view.InputMonitor;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.ref.WeakReference;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.wm.shell.recents.RecentTasksController;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowInputEventReceiver;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command (README): starts the activity named by -Dactivity (by default the home
 * activity that the manifest names), lets it lay out and draw, prints its views and saves
 * target/screen.png. The launcher's own application runs, as on a device. Its main-thread
 * exception monitor loops the main looper inside a message, so the main looper runs on its own
 * thread (as on a device) and the test works on it through runOnMainSync.
 */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.android.common.LauncherApplication.class,
        shadows = StartScreen.ResolvingLauncherApps.class)
public class StartScreen {

    static {
        // The activity gets an activity context, associated with a display as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        // Services the launcher binds run (with their real binder) as on a device.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void start() throws Exception {
        // The apps are installed before the activity is built, so the model's first load already
        // finds them.
        installDefaultWorkspaceApps();
        // Creates tasks for app1 to app3, the package names that installDefaultWorkspaceApps gives
        // the first three uri entries of default_workspace.
        runAppTasks(3);
        String name = System.getProperty("activity", "");
        // A value that starts with "$" is treated as if the property were unset, and the
        // manifest's home activity is used instead.
        if (name.isEmpty() || name.startsWith("$")) {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Resolution is limited to the launcher's own package, so a home activity among the
            // installed fake apps can never be picked.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(home, 0);
            if (info == null) throw new IllegalStateException("no home activity in the manifest: name one with -Dactivity=");
            name = info.activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // The emulator that hosts the game launcher's home gives its screen mode (WIDTHxHEIGHT).
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The value is WIDTHxHEIGHT taken from the display metrics; for example, 1080 by 1920
        // pixels gives "1080x1920".
        ShadowSystemProperties.override("droid4x.vbox_graph_mode", screen.widthPixels + "x" + screen.heightPixels);
        Activity[] started = new Activity[1];
        // The activity is built on the main looper's own thread, and the array carries the
        // instance back to the test thread.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> started[0] = Robolectric.buildActivity(type).setup().get());
        // The model loads on its own thread and binds on the main one: every looper runs what it
        // has queued, a few rounds, so the loaded home screen is bound before it is shown.
        for (int round = 0; round < 5; round++) {
            // Every looper that ShadowLooper knows is idled here, with no check that its thread is
            // looping.
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        }
        // show touches views, so it runs on the main thread.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> show(started[0]));
    }

    /**
     * The phone's apps that the default workspace names by intent: for each intent, an app whose
     * launcher activity handles it by default (labelled with the intent's role).
     */
    public static void installDefaultWorkspaceApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 when there is no default_workspace xml resource, and getXml then
        // throws Resources.NotFoundException.
        XmlResourceParser parser = context.getResources().getXml(context.getResources()
                .getIdentifier("default_workspace", "xml", context.getPackageName()));
        int count = 0;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Only start tags that carry a uri attribute become apps; end tags, text and tags
            // without uri are skipped.
            String uri = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "uri") : null;
            if (uri == null) continue;
            Intent intent = Intent.parseUri(uri, 0);
            // The role is the intent's first category, or its action when it has no categories.
            // For example, category android.intent.category.APP_MUSIC gives the label "APP_MUSIC"
            // after the last dot.
            String role = intent.getCategories() == null ? intent.getAction()
                    : intent.getCategories().iterator().next();
            IntentFilter handles = new IntentFilter(intent.getAction());
            // An implicit activity start or resolve adds CATEGORY_DEFAULT to the intent, so the
            // filter must list that category to match.
            handles.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent.getCategories() != null) intent.getCategories().forEach(handles::addCategory);
            // count numbers the packages app1, app2 and so on in document order, the same names
            // that runAppTasks uses.
            installApp("app" + (++count), role.substring(role.lastIndexOf('.') + 1), handles);
        }
    }

    /**
     * An app whose launcher activity (package.Main, with the label) is listed by LauncherApps and
     * handles the given intent filter too (null: none).
     */
    public static void installApp(String packageName, String label, IntentFilter handles) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = activity.packageName + ".Main";
        // The same label is used for the activity and for its application.
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = activity.packageName;
        activity.applicationInfo.nonLocalizedLabel = activity.nonLocalizedLabel;
        PackageInfo info = new PackageInfo();
        info.packageName = activity.packageName;
        info.applicationInfo = activity.applicationInfo;
        packages.installPackage(info);
        packages.addOrUpdateActivity(activity);
        ComponentName component = new ComponentName(activity.packageName, activity.name);
        // The filter for the given intent, if any, is added next to the MAIN plus LAUNCHER filter,
        // so the activity answers both.
        if (handles != null) packages.addIntentFilterForActivity(component, handles);
        IntentFilter launches = new IntentFilter(Intent.ACTION_MAIN);
        launches.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, launches);
        // LauncherActivityInfo is built by reflection around a LauncherActivityInfoInternal that
        // wraps the activity for the current user.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(
                LauncherActivityInfo.class, ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity,
                                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())));
        ShadowLauncherApps apps = shadowOf(context.getSystemService(LauncherApps.class));
        // The activity is listed, its package is enabled and the activity itself is enabled, so
        // the LauncherApps queries report it as an enabled, launchable activity.
        apps.addActivity(Process.myUserHandle(), launcherInfo);
        apps.addEnabledPackage(Process.myUserHandle(), activity.packageName);
        apps.setActivityEnabled(Process.myUserHandle(), component);
    }

    /**
     * The host's running tasks, as the system reports them to the shell's recent tasks: one task
     * (id 100 + n) for each of the first {@code count} installed apps n, app1 the most recent.
     */
    public static void runAppTasks(int count) {
        RecentTasksController tasks = RecentTasksController.getInstance();
        // Counts down, so app1's task is added last and becomes the most recent.
        for (int n = count; n >= 1; n--) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            // With count 3 the ids are 103, 102 and 101, added in that order.
            task.taskId = 100 + n;
            task.userId = UserHandle.myUserId();
            task.realActivity = new ComponentName("app" + n, "app" + n + ".Main");
            task.baseActivity = task.topActivity = task.realActivity;
            task.baseIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(task.realActivity);
            // The app's window is light: a card without a snapshot shows its colour.
            task.taskDescription = new ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(0xFFE8E8E8).build();
            task.isRunning = true;
            // The task is added only when startTask returns false for its id; when it returns
            // true, the task is not added again.
            if (!tasks.startTask(task.taskId)) {
                tasks.addTask(task);
            }
        }
    }

    /** LauncherApps resolves an activity among those it lists, as the system service does. */
    @Implements(LauncherApps.class)
    public static class ResolvingLauncherApps extends ShadowLauncherApps {
        /** Hidden from suggestions only where the package's distraction restrictions say so. */
        @Implementation
        protected boolean shouldHideFromSuggestions(String packageName, UserHandle user) {
            // Tests the RESTRICTION_HIDE_FROM_SUGGESTIONS bit of the package's distracting-package
            // restrictions; other restriction bits have no effect.
            return (shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getDistractingPackageRestrictions(
                    packageName) & PackageManager.RESTRICTION_HIDE_FROM_SUGGESTIONS) != 0;
        }

        @Implementation
        protected LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
            // Searches only the activities listed for the intent component's package, and returns
            // null when the exact component is not listed.
            for (LauncherActivityInfo info : getActivityList(intent.getComponent().getPackageName(), user)) {
                if (info.getComponentName().equals(intent.getComponent())) return info;
            }
            return null;
        }

        /** The system opens the app's details screen of the settings. */
        @Implementation
        protected void startAppDetailsActivity(ComponentName component, UserHandle user,
                Rect sourceBounds, android.os.Bundle options) {
            // The details intent carries a package: URI for the component's package.
            // FLAG_ACTIVITY_NEW_TASK is needed because it is started from the application context
            // rather than from an activity.
            Intent details = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", component.getPackageName(), null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            details.setSourceBounds(sourceBounds);
            RuntimeEnvironment.getApplication().startActivity(details, options);
        }

        /** The shortcuts that the apps hold, by the query's package, activity, ids and kinds. */
        @Implementation
        protected java.util.List<android.content.pm.ShortcutInfo> getShortcuts(
                LauncherApps.ShortcutQuery query, UserHandle user) {
            // The query's package, activity, ids and flags are read from its private fields by
            // reflection.
            String pkg = ReflectionHelpers.getField(query, "mPackage");
            ComponentName activity = ReflectionHelpers.getField(query, "mActivity");
            java.util.List<String> ids = ReflectionHelpers.getField(query, "mShortcutIds");
            int flags = ReflectionHelpers.getField(query, "mQueryFlags");
            // These are the shortcuts held in ShadowLauncherApps' static shortcuts list.
            java.util.List<android.content.pm.ShortcutInfo> held =
                    ReflectionHelpers.getStaticField(ShadowLauncherApps.class, "shortcuts");
            java.util.List<android.content.pm.ShortcutInfo> found = new java.util.ArrayList<>();
            for (android.content.pm.ShortcutInfo s : held) {
                // A shortcut matches when any requested kind (dynamic, pinned or manifest) applies
                // to it, so flags of 0 match nothing. A null package, activity or id list places
                // no limit. For example, FLAG_MATCH_PINNED with package "app1" returns only app1's
                // pinned shortcuts.
                boolean kind = (flags & LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC) != 0 && s.isDynamic()
                        || (flags & LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED) != 0 && s.isPinned()
                        || (flags & LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST) != 0 && s.isDeclaredInManifest();
                if (kind && (pkg == null || pkg.equals(s.getPackage()))
                        && (activity == null || activity.equals(s.getActivity()))
                        && (ids == null || ids.contains(s.getId()))) {
                    found.add(s);
                }
            }
            return found;
        }
    }

    /**
     * The host's input dispatcher, as far as gesture monitors go (Robolectric has none): a monitor
     * of a display gets an input channel, and {@link #dispatch} hands a touch event to the
     * receivers that read a monitor's channel, as the system does. Windows get no events from it,
     * so a monitor's pilfering takes nothing from them.
     */
    @Implements(InputManagerGlobal.class)
    public static class GestureMonitors extends ShadowInputManagerGlobal {
        /**
         * Holds the channels of the monitors that are still open; it is static, shared with
         * dispatch and emptied by reset.
         */
        private static final java.util.List<InputChannel> sMonitors = new java.util.ArrayList<>();

        @Implementation
        protected InputMonitor monitorGestureInput(String name, int displayId) {
            // Each monitor gets its own new channel; dispose removes that channel, so the monitor
            // gets no more events.
            InputChannel channel = new InputChannel();
            sMonitors.add(channel);
            return new InputMonitor(channel, new IInputMonitorHost.Stub() {
                @Override
                public void pilferPointers() {
                }

                @Override
                public void dispose() {
                    sMonitors.remove(channel);
                }
            }, new SurfaceControl());
        }

        @Resetter
        public static void reset() {
            sMonitors.clear();
            // The parent shadow's reset also runs, so its own state is cleared between tests.
            ShadowInputManagerGlobal.reset();
        }

        /** Hands {@code event} to the receivers of the monitors' channels, on the calling thread. */
        public static void dispatch(InputEvent event) {
            // Iterates over a copy, so a receiver that disposes its monitor while handling the
            // event does not change the list being looped over.
            for (InputChannel channel : new java.util.ArrayList<>(sMonitors)) {
                for (InputEventReceiver receiver : MonitorReceivers.of(channel)) {
                    // Calls InputEventReceiver's dispatchInputEvent by reflection, the entry the
                    // native side calls, with the event's own sequence number.
                    ReflectionHelpers.callInstanceMethod(InputEventReceiver.class, receiver,
                            "dispatchInputEvent", ClassParameter.from(int.class, event.getSequenceNumber()),
                            ClassParameter.from(InputEvent.class, event));
                }
            }
        }
    }

    /**
     * An input event receiver is known by the channel it reads, as the native side knows it (the
     * host forgets a channel when its monitor is disposed).
     */
    @Implements(InputEventReceiver.class)
    public static class MonitorReceivers extends ShadowInputEventReceiver {
        /**
         * Weak keys let receivers that are garbage-collected drop out of the map, so of never
         * returns them.
         */
        private static final java.util.Map<InputEventReceiver, InputChannel> sReceivers =
                new java.util.WeakHashMap<>();

        @Implementation
        protected static long nativeInit(WeakReference<InputEventReceiver> receiver,
                InputChannel channel, MessageQueue queue) {
            // Records which channel this receiver reads; the map's size, at least 1 after the put,
            // is returned as the receiver's handle.
            sReceivers.put(receiver.get(), channel);
            return sReceivers.size();
        }

        static java.util.List<InputEventReceiver> of(InputChannel channel) {
            java.util.List<InputEventReceiver> found = new java.util.ArrayList<>();
            sReceivers.forEach((receiver, read) -> {
                // Channels are compared by identity, so only a receiver that reads this very
                // channel object matches.
                if (read == channel) found.add(receiver);
            });
            return found;
        }
    }

    private static void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out yet (width 0) is measured with exact specs and
        // laid out to the full display size, so the bitmap below is never empty.
        if (root.getWidth() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // -Dscreen overrides the output path. A missing parent directory makes FileOutputStream
        // throw, and the IOException is rethrown unchecked.
        File png = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry, such as generated ones, make getResourceEntryName
                // throw, and the id is then printed in hex.
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = Integer.toHexString(view.getId());
            }
        }
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line holds the class name, #id if any, the quoted text for a TextView, and the
        // visible bounds in global coordinates, such as "[0,0][1080,1920]", plus " (hidden)" when
        // the view is not VISIBLE.
        System.out.println(indent + view.getClass().getName() + (id.isEmpty() ? "" : " #" + id)
                + text + " " + bounds.toShortString() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of children is indented two more spaces, so the printed lines show the
            // view tree.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
