/*
 * Robolectric tests for separate launcher and quickstep components. Each is driven through
 * Robolectric's activity, service and provider controllers, broadcasts or direct calls, and
 * checked by what it leaves behind: the overview view type, dump text, a secure setting, a
 * provider call's bundle, a static flag, a started service, an animator's start value and drawn
 * pixels. setUp puts the application into LauncherApplication's static context field before every
 * test. idleAll drains the loopers repeatedly so work handed between threads settles, and the
 * broadcast tests grant OPLUS_COMPONENT_SAFE before sending.
 */
package com.oplus.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.preference.PreferenceCategory;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.android.common.LauncherApplication;
import com.android.launcher.LauncherDataReceiversTest;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.fallback.FallbackRecentsView;
import com.android.systemui.shared.recents.ILauncherProxy;
import com.oplus.quickstep.locksetting.LockSettingRecoveryService;
import com.oplus.quickstep.locksetting.ui.LauncherSettingProvider;
import com.oplus.quickstep.locksetting.ui.LockSettingActivity;
import com.oplus.quickstep.locksetting.ui.LockSettingFragment;
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils;
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils;
import com.oplus.quickstep.rapidreaction.widget.RectangleBackgroundView;
import com.oplus.quickstep.receiver.DragModeReceiver;
import com.oplus.quickstep.receiver.GoogleActionVoiceReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuickstepJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The launcher's context, as LauncherApplication.attachBaseContext keeps it.
        ReflectionHelpers.setStaticField(LauncherApplication.class, "sAppContext", app);
    }

    private static void idleAll() {
        // Three rounds of RunningLoopers.idle, so work posted while one round runs is handled by a
        // later round.
        for (int round = 0; round < 3; round++) {
            com.android.launcher.RunningLoopers.idle();
        }
    }

    @Test
    public void recentsActivityShowsTheFallbackRecentsView() {
        // setup() creates, starts, resumes and shows the activity, so its overview panel is
        // attached to a window.
        RecentsActivity activity = Robolectric.buildActivity(RecentsActivity.class).setup().get();
        assertTrue(activity.<View>getOverviewPanel() instanceof FallbackRecentsView);
        assertTrue(activity.<View>getOverviewPanel().isAttachedToWindow());
    }

    @Test
    public void touchInteractionServiceKeepsWhatSystemUiReports() throws Exception {
        // The action intent is also passed to onBind, and the returned binder is used as an
        // ILauncherProxy.
        ServiceController<TouchInteractionService> service = Robolectric.buildService(TouchInteractionService.class,
                new Intent("android.intent.action.QUICKSTEP_SERVICE")).create();
        ILauncherProxy proxy = ILauncherProxy.Stub.asInterface(service.get().onBind(service.getIntent()));
        proxy.onAssistantVisibilityChanged(0.5f);
        StringWriter out = new StringWriter();
        // Only the writer is given, with null file descriptor and arguments. The dump must still
        // print the visibility set above as 0.5.
        service.get().dump(null, new PrintWriter(out), null);
        assertTrue(out.toString().contains("assistantVisibility=0.5"));
    }

    @Test
    @Config(application = LauncherDataReceiversTest.App.class)
    public void lockSettingActivityListsTheAppsWithTheirIcons() throws Exception {
        // Puts the default workspace apps in place so the fragment has apps to list.
        com.android.launcher.StartScreen.installDefaultWorkspaceApps();
        // The start harness's class asks for activity contexts; the next test classes don't.
        System.clearProperty("robolectric.createActivityContexts");
        LockSettingActivity activity = Robolectric.buildActivity(LockSettingActivity.class,
                LockSettingActivity.newIntent(app)).setup().get();
        LockSettingFragment fragment = (LockSettingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        PreferenceCategory apps = fragment.findPreference("category_unlock_apps");
        // The apps are read on a worker thread; their icons load on the model's.
        for (int i = 0; i < 200 && apps.getPreferenceCount() == 0; i++) {
            idleAll();
            Thread.sleep(10);
        }
        // One more drain after the list fills lets the icon loads run.
        idleAll();
        assertTrue(apps.getPreferenceCount() > 0);
        // The app's own icon replaced the transparent placeholder.
        assertNotSame(ReflectionHelpers.getField(fragment, "mTransparentDrawable"), apps.getPreference(0).getIcon());
    }

    @Test
    public void recoveryServiceTurnsThePhoneManagerEntranceBackOn() {
        // Starts from 0, and the -1 default in the read below tells an unset value from a written
        // one.
        Settings.Secure.putInt(app.getContentResolver(), "display_phone_manager_entrance", 0);
        Robolectric.buildService(LockSettingRecoveryService.class).create().startCommand(0, 1);
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "display_phone_manager_entrance", -1));
    }

    @Test
    public void launcherSettingProviderListsTheLauncherSettingsTile() {
        // Creating the provider under its authority lets the resolver call below reach it.
        Robolectric.buildContentProvider(LauncherSettingProvider.class).create(LauncherSettingProvider.AUTHORITY);
        // The result bundle holds the list under the same key as the method name, and
        // String.valueOf prints an ArrayList in brackets.
        assertEquals("[key_desktop_setting]", String.valueOf(app.getContentResolver().call(
                Uri.parse("content://" + LauncherSettingProvider.AUTHORITY), "getItemKeys", null, null)
                .getStringArrayList("getItemKeys")));
    }

    @Test
    public void dragModeReceiverLeavesSingleHandStateOnDragWindowExit() {
        // Both ActivityContext members return null; after the broadcast the test reads only the
        // static flag.
        new DragModeReceiver().register(new ActivityContext() {
            @Override
            public <T extends BaseDragLayer<?>> T getDragLayer() {
                return null;
            }

            @Override
            public DeviceProfile getDeviceProfile() {
                return null;
            }
        }, app);
        idleAll();
        shadowOf(app).grantPermissions("oplus.permission.OPLUS_COMPONENT_SAFE");
        app.sendBroadcast(new Intent("com.oplus.intent.action.EXIT_DRAG_WINDOW"));
        idleAll();
        // The private static field is read by reflection, and the exit broadcast leaves it true.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(RapidReactionUtils.class, "inSingleHandModeState"));
    }

    @Test
    public void voiceCleanOutsideTheLauncherAsksTheCleanerToSpareTheCaller() {
        // The recents view registers the receiver while it is attached.
        Robolectric.buildActivity(RecentsActivity.class).setup();
        idleAll();
        shadowOf(app).grantPermissions("oplus.permission.OPLUS_COMPONENT_SAFE");
        app.sendBroadcast(new Intent(GoogleActionVoiceReceiver.ACTION_CLEAN).putExtra("CALL_PKG", "com.caller"));
        idleAll();
        // The receiver's clean request is the next service started on the application.
        Intent clean = shadowOf(app).getNextStartedService();
        assertEquals("com.oplus.athena", clean.getPackage());
        assertEquals("com.caller", clean.getStringExtra("KillAppFilterName"));
    }

    @Test
    public void rapidReactionRightBackgroundFadeStartsFromTheRightPiecesAlpha() {
        RectangleBackgroundView bg = new RectangleBackgroundView(app);
        // Sets the right piece's alpha to 0.5 through the same property the animator uses.
        AnimationUtils.Properties.BG_RIGHT_ALPHA.set(bg, 0.5f);
        // A fade to 1 that takes its start from the property, as the select animations build it.
        ObjectAnimator fade = ObjectAnimator.ofFloat(bg, AnimationUtils.Properties.BG_RIGHT_ALPHA, 1f);
        // With only an end value, the animator reads its start from the property when it is set
        // up, so fraction 0 gives back the 0.5 set above.
        fade.setCurrentFraction(0f);
        assertEquals(0.5f, (float) fade.getAnimatedValue(), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rapidReactionBackgroundAtHalfAlphaDrawsHalfItsColorsAlpha() {
        RectangleBackgroundView bg = new RectangleBackgroundView(app);
        // Measured at exactly 400 by 100; the view is drawn straight into a bitmap without a
        // layout pass.
        bg.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bg.setBasicAndLeftBackgroundAlpha(0.5f);
        // ARGB_8888 keeps the alpha channel, and native graphics mode makes the draw produce real
        // pixels.
        Bitmap drawn = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        bg.draw(new Canvas(drawn));
        // The single piece (160 x 48 dp, 8 dp from the top, centred) in its colour #33FFFFFF.
        assertEquals(0x33 / 2, Color.alpha(drawn.getPixel(200, 32)));
    }
}
