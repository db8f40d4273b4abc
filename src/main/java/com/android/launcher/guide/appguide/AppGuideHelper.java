/*
 * Wraps a guide page around one guide's data. show() copies the data's summary and image into the
 * page. Each page click first logs a statistics event, then either closes the guide or closes it
 * and launches the anchored app icon. Every close hides the page and sets a secure setting, so
 * shouldShowAppGuide returns false from then on. The page reports state changes to this helper,
 * which passes them to its own listener. When the page reports it is hidden, the helper releases
 * itself and recycles the data's bitmap. Because closing uses the page's launcher as a Context,
 * initWithLauncher must be called before any close.
 */
package com.android.launcher.guide.appguide;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.util.GenericUtils;
import com.android.launcher.Launcher;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.statistics.AppIconShortcutStatisticsManager;

import java.lang.reflect.Field;

class AppGuideHelper implements AppGuidePage.OnStateChangedListener {
    /**
     * Used as the alpha bits of the sampled color, so the result is always fully opaque.
     */
    private static final int BASE_COLOR = 0xFF000000;
    /**
     * Width divisor for the sample bitmap; it matches the 0.125 horizontal scale used when drawing
     * into it.
     */
    private static final float IMAGE_OPLUS_SAMPLE = 8;
    private static final String KEY_SETTINGS_APP_GUIDE_SHOWED = "key_settings_app_guide_showed";
    /**
     * Serves as both the sample bitmap's height and the cap on rows averaged in
     * getImageSampleColor.
     */
    private static final int NUM_3 = 3;
    private static final float SCALE_X_1 = 1;
    private static final String TAG = "AppGuideHelper";
    private AppGuideManager.AppGuideData mAppGuideData;
    private AppGuidePage mAppGuidePage;
    private OnStateChangedListener mOnStateChangedListener;

    public AppGuideHelper(AppGuideManager.AppGuideData appGuideData) {
        mAppGuideData = appGuideData;
        mAppGuidePage = new AppGuidePage();
        // Registered after the page exists so the page's callbacks can reach this helper from the
        // first show onward.
        setupListeners();
    }

    public interface OnStateChangedListener {
        void onHided(AppGuideHelper helper);

        void onReleased(AppGuideHelper helper);

        void onShowed(AppGuideHelper helper);

        void onSizeChanged(AppGuideHelper helper);
    }

    /**
     * Both close paths (close button and outside tap) and both launch paths end here, so the guide
     * is marked as shown however it is dismissed.
     */
    private void closeAppGuide() {
        if (mAppGuidePage != null) {
            mAppGuidePage.hide();
            markAppGuideShowed(mAppGuidePage.getLauncher());
        }
    }

    /**
     * Builds a full-screen, translucent attached-dialog window. It is locked to portrait and sets
     * immersive mode with the navigation bar hidden.
     */
    public static WindowManager.LayoutParams createWindowAttributes() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // If the reflective lookup or assignment fails, the error is logged and the params are
        // still returned without the cutout mode.
        try {
            // Let the window extend into the display cutout area, set via reflection
            Field shortEdgesField = layoutParams.getClass().getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            Field cutoutModeField = layoutParams.getClass().getDeclaredField("layoutInDisplayCutoutMode");
            cutoutModeField.setAccessible(true);
            shortEdgesField.setAccessible(true);
            Object defaultFullScreenCutoutMode = shortEdgesField.get(null);
            cutoutModeField.set(layoutParams, defaultFullScreenCutoutMode);
        } catch (Exception e) {
            ErrorAndDebugLog.logError("initAppGuideView e:", TAG, e);
        }
        GenericUtils.setHomeAndMenuKeyStateFlag(null, layoutParams, 1);
        layoutParams.setTitle("PopupWindow: AppGuide");
        return layoutParams;
    }

    public static Bitmap getBitmapFromView(View view) {
        if (view == null) {
            return null;
        }
        // Width is the view width divided by 8, and height is fixed at 3 pixels. For example, a
        // 1080-pixel-wide view gives a 135×3 bitmap. The 0.125 horizontal scale fits the whole
        // view width, while the unscaled vertical axis keeps only the view's top 3 rows.
        Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth() / IMAGE_OPLUS_SAMPLE), NUM_3, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(0.125f, 1);
        view.draw(canvas);
        canvas.release();
        return bitmap;
    }

    // Averages the RGB channels of the top rows of the bitmap into an opaque color
    public static int getImageSampleColor(Bitmap bitmap) {
        // A null or recycled bitmap yields 0, a fully transparent color.
        int color = 0x00000000;
        if (bitmap != null && !bitmap.isRecycled()) {
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            // Averages at most the first 3 rows, or fewer if the bitmap is shorter.
            int sampleRows = bh > NUM_3 ? NUM_3 : bh;
            Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bw, sampleRows);
            int length = bw * sampleRows;
            int[] pixels = new int[length];
            b.getPixels(pixels, 0, bw, 0, 0, bw, sampleRows);
            // The int constant sign-extends into the long, but the final int cast keeps only its
            // low 32 bits, so the alpha stays 0xFF.
            long alpha = BASE_COLOR;
            long red = 0;
            long green = 0;
            long blue = 0;
            // Sums are kept in long so a wide bitmap cannot overflow the channel totals.
            for (int i2 = 0; i2 < length; i2++) {
                red += (pixels[i2] >>> 16) & 0xFF;
                green += (pixels[i2] >>> 8) & 0xFF;
                blue += pixels[i2] & 0xFF;
            }
            red /= length;
            green /= length;
            blue /= length;
            // For example, averages of red 200, green 100 and blue 50 give 0xFFC86432.
            color = (int) (alpha | (red << 16) | (green << 8) | blue);
        }
        return color;
    }

    /**
     * The guide is closed and marked shown first. The icon view's click is then replayed through
     * the normal launcher click handler to open the app.
     */
    private void launchAppAndHide() {
        closeAppGuide();
        if (mAppGuidePage != null) {
            ItemClickHandler.INSTANCE.onClick(mAppGuidePage.getIconView());
        }
    }

    /**
     * Storing 1 under the key is what shouldShowAppGuide reads back to suppress future guides.
     */
    public static void markAppGuideShowed(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), KEY_SETTINGS_APP_GUIDE_SHOWED, 1);
    }

    private void setupListeners() {
        if (mAppGuidePage != null) {
            mAppGuidePage.setOnStateChangedListener(this);
            mAppGuidePage.setOnClickAppIconListener((view) -> {
                AppIconShortcutStatisticsManager.getInstance().statsAppGuideClickIcon(mAppGuidePage.getWorkspaceItemInfo());
                launchAppAndHide();
            });
            mAppGuidePage.setOnClickCloseBtnListener((view) -> {
                AppIconShortcutStatisticsManager.getInstance().statsAppGuideClickClose(mAppGuidePage.getWorkspaceItemInfo());
                closeAppGuide();
            });
            mAppGuidePage.setOnClickImageCardListener((view) -> {
                AppIconShortcutStatisticsManager.getInstance().statsAppGuideClickCard(mAppGuidePage.getWorkspaceItemInfo());
                launchAppAndHide();
            });
            mAppGuidePage.setOnClickOutsideListener((view) -> {
                AppIconShortcutStatisticsManager.getInstance().statsAppGuideClickOutSide(mAppGuidePage.getWorkspaceItemInfo());
                closeAppGuide();
            });
        }
    }

    /**
     * A missing setting reads as 0, so the guide shows until markAppGuideShowed has run.
     */
    public static boolean shouldShowAppGuide(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), KEY_SETTINGS_APP_GUIDE_SHOWED, 0) == 0;
    }

    /**
     * Only hides the guide view. Unlike hide(), it records no statistic and does not mark the
     * guide as shown.
     */
    public void closeAppGuideView() {
        if (mAppGuidePage != null) {
            mAppGuidePage.hideGuideView();
        }
    }

    public AppGuideManager.AppGuideData getAppGuideData() {
        return mAppGuideData;
    }

    public Launcher getLauncher() {
        if (mAppGuidePage != null) {
            return mAppGuidePage.getLauncher();
        }
        return null;
    }

    /**
     * An external hide request is logged as an outside click, then goes through the normal close
     * path.
     */
    public void hide() {
        if (mAppGuidePage != null) {
            AppIconShortcutStatisticsManager.getInstance().statsAppGuideClickOutSide(mAppGuidePage.getWorkspaceItemInfo());
        }
        closeAppGuide();
    }

    public void initWithLauncher(Launcher launcher) {
        if (mAppGuidePage != null) {
            mAppGuidePage.setLauncher(launcher);
        }
    }

    public boolean isPageShowing() {
        return mAppGuidePage != null && mAppGuidePage.isShowing();
    }

    /**
     * Notifies the listener before release(), so the listener sees the helper while the data's
     * bitmap is still intact.
     */
    @Override
    public void onHided() {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onHided(this);
        }
        release();
    }

    @Override
    public void onShowed() {
        if (mAppGuidePage != null) {
            AppIconShortcutStatisticsManager.getInstance().statsAppGuideShow(mAppGuidePage.getWorkspaceItemInfo());
        }
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onShowed(this);
        }
    }

    @Override
    public void onSizeChanged() {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onSizeChanged(this);
        }
    }

    /**
     * The listener hears onReleased even when there is no bitmap. The bitmap is recycled only if
     * it exists and is not already recycled.
     */
    public void release() {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onReleased(this);
        }
        if (mAppGuideData == null) {
            return;
        }
        Bitmap bitmap = mAppGuideData.getImageSource();
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }

    public void setAnchor(OplusBubbleTextView view) {
        if (mAppGuidePage != null) {
            mAppGuidePage.setAnchor(view);
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        mOnStateChangedListener = onStateChangedListener;
    }

    /**
     * Needs both the page and the data; otherwise it does nothing and no onShowed callback
     * follows.
     */
    public void show() {
        if (mAppGuidePage != null && mAppGuideData != null) {
            mAppGuidePage.setText(mAppGuideData.getSummary());
            mAppGuidePage.setImageBitmap(mAppGuideData.getImageSource());
            mAppGuidePage.show();
        }
    }
}
