/*
 * Robolectric tests that reach the launcher's content providers through the application's
 * ContentResolver, the way other apps would. They use call for bundle methods, query for cursors
 * and commands, and openFileDescriptor for files. Before each test a LauncherApplication is
 * attached around the Robolectric application, so code that needs the launcher's application finds
 * one. The cases cover the first-screen image URI and its contents, setting and reading the layout
 * lock, storing download items and dropping them at start-up, the name of a shared APK, facade
 * info, the go-home command through a recording system UI binder, and two assistant methods.
 */
package com.android.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import com.android.common.LauncherApplication;
import com.android.common.util.PackageCompatUtils;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.download.DownloadDatabaseUtils;
import com.android.launcher.download.DownloadStateProvider;
import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher.share.ShareAppHelper;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.proxy.OplusSystemUiProxyImpl;
import com.android.systemui.shared.recents.ISystemUiProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void attachLauncherApplication() {
        // A new wrapper is made each time because Robolectric replaces the application between
        // tests.
        new LauncherApplication().attachBaseContext(app);
    }

    /**
     * The URI has only the authority, so the provider chooses its action from method alone; arg is
     * always null, and the result is whatever bundle the provider returns.
     */
    private Bundle call(String authority, String method, Bundle extras) {
        return resolver.call(Uri.parse("content://" + authority), method, null, extras);
    }

    @Test
    public void themeStoreGetsTheFirstScreenImage() throws Exception {
        // The empty extras are enough; the reply holds an enabled flag and the image's content
        // URI.
        Bundle info = call("com.android.launcher.file_provider", "method_getLauncherBitmapInfoForThemeStore", new Bundle());
        assertTrue(info.getBoolean("key_enabled"));
        String uri = info.getString("key_launcher_bitmap_normal_image_uri_for_themestore");
        assertEquals("content://com.android.launcher.file_provider/image/launcher_first_screen_normal_image_for_themestore.jpg", uri);
        // The image the launcher drew of its first screen
        Files.write(new File(app.getCacheDir(), "image/launcher_first_screen_normal_image_for_themestore.jpg").toPath(), new byte[] {1, 2, 3});
        // (read through the descriptor: the resolver's stream closes it through reflection into java.io)
        try (InputStream image = new FileInputStream(resolver.openFileDescriptor(Uri.parse(uri), "r").getFileDescriptor())) {
            assertArrayEquals(new byte[] {1, 2, 3}, image.readAllBytes());
        }
    }

    @Test
    public void layoutLockIsSetAndReadBack() {
        Bundle lock = new Bundle();
        lock.putBoolean("is_layout_locked", true);
        // Without method_is_get the call sets the lock from is_layout_locked; the second call,
        // with the flag true, reads it back.
        call(OplusFavoritesProvider.AUTHORITY, "isLayoutLocked", lock);
        Bundle ask = new Bundle();
        ask.putBoolean("method_is_get", true);
        assertTrue(call(OplusFavoritesProvider.AUTHORITY, "isLayoutLocked", ask).getBoolean("is_layout_locked"));
    }

    @Test
    public void launcherReadsBackTheDownloadItItStored() {
        DownloadStateProvider provider = Robolectric.buildContentProvider(DownloadStateProvider.class)
                .create(DownloadStateProvider.AUTHORITY).get();
        // The provider sees the launcher as its caller for the writes and reads that follow.
        shadowOf(provider).setCallingPackage("com.android.launcher");
        DownloadDatabaseUtils.addDownloadItem(app, new OplusPackageInstallInfo("Game", "com.game", 1, 40, "market", ""), "market");
        ArrayList<OplusPackageInstallInfo> infos = DownloadDatabaseUtils.loadAllDownloadAppInfos(app);
        // Exactly one row is stored, so the item was added once and read back whole.
        assertEquals(1, infos.size());
        assertEquals("com.game", infos.get(0).mPackageName);
    }

    @Test
    public void startDropsTheStoredNewInstallOfAnAppInstalledSince() {
        DownloadStateProvider provider = Robolectric.buildContentProvider(DownloadStateProvider.class)
                .create(DownloadStateProvider.AUTHORITY).get();
        shadowOf(provider).setCallingPackage("com.android.launcher");
        // Both the market and the game are installed, so the stored new install now belongs to an
        // app that is present.
        for (String pkg : new String[] {"com.heytap.market", "com.game"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // This flag selects the market package name that getMarketPackage returns; the item below
        // is stored under that name.
        PackageCompatUtils.Companion.setSInstallMarketNew(true);
        String market = PackageCompatUtils.getMarketPackage();
        // A new install (type bit 0x4000) the store was downloading when the launcher last stopped
        DownloadDatabaseUtils.addDownloadItem(app, new OplusPackageInstallInfo("Game", "com.game", 0x4000, 40, market, ""), market);
        ReflectionHelpers.setStaticField(DownloadAppsManager.class, "sInstance", null);
        DownloadAppsManager.getInstance(app).init();
        // Two passes let init's posted work and anything it queues next finish before the table is
        // read.
        RunningLoopers.idle();
        RunningLoopers.idle();
        // The count is read first and the assertion made after the static reset, so a failure
        // still leaves a clean state for other classes.
        int rows = DownloadDatabaseUtils.loadAllDownloadAppInfos(app).size();
        // The next classes start without the store and without this manager
        ReflectionHelpers.setStaticField(DownloadAppsManager.class, "sInstance", null);
        PackageCompatUtils.Companion.setSInstallMarketNew(false);
        assertEquals(0, rows);
    }

    @Test
    public void sharedApkIsNamedAfterTheSharedApp() throws Exception {
        File apk = new File(app.getFilesDir(), "base.apk");
        Files.write(apk.toPath(), new byte[3]);
        // Setting this name makes the provider report the file as Game.apk instead of base.apk.
        ShareAppHelper.getInstance().setShareAppName("Game");
        Uri uri = FileProvider.getUriForFile(app, "com.android.launcher.share_file_provider", apk);
        // With a null projection FileProvider returns its default columns, display name and then
        // size, which is why indexes 0 and 1 are read.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Game.apk", c.getString(0));
            assertEquals(3, c.getLong(1));
        }
    }

    @Test
    public void facadeInfoNamesTheLauncherAndItsRows() {
        Bundle keys = new Bundle();
        // Only the keys matter; the provider fills in a value for each key it is asked for.
        keys.putString("launcher", "");
        keys.putString("homescreen_rows", "");
        Bundle info = call("com.android.launcher.facade", "FacadeInfo", keys);
        assertEquals("ComponentInfo{com.android.launcher/com.android.launcher.Launcher}", info.getString("launcher"));
        // The row count is expected to equal the first value of the default layout.
        assertEquals(UiConfig.getDefaultLayout()[0], info.getInt("homescreen_rows"));
    }

    @Test
    public void goHomeCommandSendsTheHomeKeyToSystemUi() throws Exception {
        List<Object> keys = new ArrayList<>();
        // The field that holds the system UI binder; the instance returned by INSTANCE.get is
        // written through it.
        Field proxy = OplusSystemUiProxyImpl.class.getDeclaredField("mSystemUiProxy");
        proxy.setAccessible(true);
        SystemUiProxy systemUi = SystemUiProxy.INSTANCE.get(app);
        proxy.set(systemUi, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ISystemUiProxy.class}, (p, m, args) -> keys.add(args == null ? null : args[0])));
        try {
            resolver.query(Uri.parse("content://com.android.launcher.provider.outward/cmd/go_home"), null, null, null, null);
        } finally {
            // Restored in finally, so no later code calls into the recording proxy.
            proxy.set(systemUi, null);
        }
        // Exactly one call was made, and it carried the boxed home keycode.
        assertEquals(List.of(KeyEvent.KEYCODE_HOME), keys);
    }

    @Test
    public void assistantAsksWhatSlidingDownOpens() {
        // No extras are needed; the reply names the API that sets this value and the currently
        // selected option.
        Bundle answer = call("com.android.launcher.breeno", "query_launcher_slide_down", null);
        assertEquals("set_launcher_slide_down", answer.getString("apiproxy_biz_param_list_api"));
        // The option text is the localized string resource, so the test passes in whatever locale
        // the resources resolve to.
        assertEquals(app.getString(com.android.launcher3.R.string.notification_and_control_center), answer.getString("select_type_new"));
    }

    @Test
    public void assistantSetsTheAppStartSpeedAndNamesIt() {
        Bundle moderate = new Bundle();
        // The option value for the speed, given as the select_action_value the provider reads.
        moderate.putString("select_action_value", "\u9002\u4e2d");
        Bundle answer = call("com.android.launcher.breeno", "set_app_start_animation_speed", moderate);
        // That option is stored as "1" in Settings.Secure, and its name is echoed back unchanged.
        assertEquals("1", Settings.Secure.getString(resolver, "setting_app_startup_anim_speed"));
        assertEquals("\u9002\u4e2d", answer.getString("select_type_new"));
    }
}
