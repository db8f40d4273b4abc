/*
 * Tests three icon UI helpers: MonoIconColorHelper building mono icon palettes from a wallpaper
 * seed kept in Settings.System, CacheHelper's strong and soft tiers, and ToastUtil showing toasts
 * from a background thread and the main thread at once. monoColorsFor turns a solid bitmap's
 * primary colour into the stored seed and runs initMonoFromWallpaperColor. It waits on a latch for
 * either callback and returns the items, or an empty list on failure. The toast test has a
 * watchdog that interrupts the background call if the main thread's call is still waiting after 5
 * seconds.
 */
package com.oplus.uxicon.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.oplus.materialsdk.uxcolor.color.data.ColorMasterData;
import com.oplus.uxicon.ui.listener.OnColorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MonoIconColorHelperTest {

    @Test
    public void twoWallpapersGiveTwoMonoIconPalettes() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        List<MonoIconColorHelper.ColorItem> blue = monoColorsFor(context, Color.rgb(30, 60, 200));
        List<MonoIconColorHelper.ColorItem> orange = monoColorsFor(context, Color.rgb(230, 120, 20));

        // One item per MATERIAL_STYLE entry; each wallpaper is compared through its first item's
        // palette.
        assertEquals(MonoIconColorHelper.MATERIAL_STYLE.size(), blue.size());
        ColorMasterData bluePalette = blue.get(0).colorData;
        ColorMasterData orangePalette = orange.get(0).colorData;
        assertNotEquals(bluePalette.getIconColorPrimary(), orangePalette.getIconColorPrimary());
        assertNotEquals(bluePalette.getIconColorBackground(), orangePalette.getIconColorBackground());
        // Light mode: a dark icon on a light plate.
        assertTrue(luminance(bluePalette.getIconColorPrimary()) < luminance(bluePalette.getIconColorBackground()));
    }

    @Test
    public void aCachedIconRemovedAfterItWasDemotedAndPutAgainIsGone() {
        // Created with 1, so a second key is enough to demote the first, as described below.
        CacheHelper<String, String> cache = CacheHelper.createCacheHelper(1);
        cache.putCache("a", "old a");
        // "b" pushes "a" into the soft tier; putting "a" again brings it back to the strong tier.
        cache.putCache("b", "b");
        cache.putCache("a", "new a");
        // removeCache hands back the newest value, and the read after it shows no demoted copy of
        // a remains.
        assertEquals("new a", cache.removeCache("a"));
        assertNull(cache.getCache("a"));
    }

    @Test
    public void aToastFromTheMainThreadWhileABackgroundToastWaitsForItIsShown() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Starts from an idle main looper, so the wait below ends only once the background call
        // has posted work to it.
        shadowOf(Looper.getMainLooper()).idle();
        Thread background = new Thread(() -> ToastUtil.show(context, "from background", Toast.LENGTH_SHORT));
        background.start();
        // The background call has handed its toast to the main thread and waits for it to be shown.
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls every 10 ms for at most 10 seconds, in case nothing is ever posted.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        AtomicBoolean stuck = new AtomicBoolean();
        // Interrupted early when the main call returns, the watchdog exits without setting the
        // flag.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5_000);
            } catch (InterruptedException e) {
                return;
            }
            // The main thread is still waiting: end the background call so that the test ends.
            stuck.set(true);
            background.interrupt();
        });
        watchdog.start();
        ToastUtil.show(context, "from main", Toast.LENGTH_SHORT);
        watchdog.interrupt();
        assertFalse("the main thread waited on the background toast", stuck.get());
        assertEquals("from main", ShadowToast.getTextOfLatestToast());
        // Idling runs the toast the background call posted, which then becomes the latest, and
        // lets that thread return for the join.
        shadowOf(Looper.getMainLooper()).idle();
        background.join(5_000);
        assertEquals("from background", ShadowToast.getTextOfLatestToast());
    }

    /** The wallpaper editor stores the wallpaper's seed; the helper builds the palettes from it. */
    private static List<MonoIconColorHelper.ColorItem> monoColorsFor(Context context, int wallpaperColor)
            throws InterruptedException {
        Bitmap wallpaper = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(wallpaperColor);
        // WallpaperColors picks the primary colour of the solid bitmap, read back as an ARGB int.
        int seed = WallpaperColors.fromBitmap(wallpaper).getPrimaryColor().toArgb();
        Settings.System.putString(context.getContentResolver(), MonoIconColorHelper.WALLPAPER_SEEDCOLOR_KEY,
                seed + MonoIconColorHelper.WITH_WALLPAPER_BRIGHT + 1);
        CountDownLatch done = new CountDownLatch(1);
        List<MonoIconColorHelper.ColorItem> result = new ArrayList<>();
        new MonoIconColorHelper().initMonoFromWallpaperColor(context, true, null, new OnColorListener() {
            @Override
            public void onColorChange(ArrayList<MonoIconColorHelper.ColorItem> colorItems, String value) {
                result.addAll(colorItems);
                done.countDown();
            }

            @Override
            public void onSeedColorFail(String message) {
                // Counts down without adding, so a failed seed returns an empty list and the
                // caller's size check fails.
                done.countDown();
            }
        }, "editor", MonoIconColorHelper.NOT_CURRENT_STYLE);
        // Fails the test if neither callback arrives within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result;
    }

    private static double luminance(int color) {
        return Color.luminance(color);
    }
}
