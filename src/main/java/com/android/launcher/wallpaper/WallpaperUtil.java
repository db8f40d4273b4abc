/*
 * Measures wallpaper bitmaps, fetches the current wallpaper as a bitmap, and applies the results
 * to launcher chrome and icon text. The measuring helpers sample pixels to get brightness,
 * saturation and the share of near-white pixels. The fetching helpers try the OSdk tablet path
 * first, then WallpaperManager (or a forced loader), then the wallpaper file, the window manager
 * screenshot, or a live wallpaper's thumbnail metadata. The results drive the light status and
 * navigation bar flags and the icon text style and shadow. The folder open/close animator keeps
 * interrupt progress, scale and alpha in the shared FolderInterruptParam singleton so that a later
 * call can resume a cut-off animation.
 */
package com.android.launcher.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.IWallpaperManagerCallback;
import android.app.OplusWallpaperManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.os.Trace;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.IWindowManager;
import android.view.View;
import android.widget.TextView;

import com.android.common.config.AnimationConstant;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.ExceptionLogHelper;
import com.android.common.util.FontManager;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.ToolbarUtils;
import com.android.launcher.Launcher;
import com.android.launcher.bean.StatusBarDataBean;
import com.android.launcher.layoutparam.ConfigParam;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher.togglebar.ToggleBarUtils;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.light.FolderAnimUtil;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.OplusFolderAnimationManager;
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder;
import com.android.launcher3.uioverrides.states.OplusDepthController;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.uparrow.UpArrowHelper;
import com.android.launcher3.util.DisplayController;
import com.android.quickstep.util.animation.AnimInfo;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.IOUtils;
import com.oplus.launcher.util.LauncherStateSharer;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;
import com.oplus.wallpaper.sdk.ImageProcess;

import java.io.InputStream;
import java.util.ArrayList;

public class WallpaperUtil {
    public static final float FLOAT_0 = 0f;
    public static final float WHITE_TEXT_SHADOW_DX = FLOAT_0;
    public static final float WHITE_TEXT_SHADOW_DY = FLOAT_0;
    public static final float WHITE_TEXT_SHADOW_RADIUS = 8.0f;
    public static final int TEXT_COLOR_STATE_NORMAL = 0;
    public static final int TEXT_COLOR_STATE_DARK = 1;
    static final int SAMPLE_SIZE = 4;
    static final int BRIGHT_WALLPAPER_BRIGHTNESS = 196;
    static final int BRIGHT_WALLPAPER_BRIGHTNESS2 = 95;
    static final int BRIGHT_WALLPAPER_BRIGHTNESS3 = 20;
    static final int DARK_WALLPAPER_BRIGHTNESS = 108;

    private static final boolean DEBUG_ENABLE = LogUtils.isLoggableDebug();
    private static final String TAG = "WallpaperUtil";
    private static final String DEFAULT_WALLPAPER_NAME_PREFIX_IN_OPLUS_RESOURCE = BrandComponentUtils.getString(BrandComponentUtils.WALLPAPERUTIL_DEFAULT_WALLPAPER_NAME_PREFIX_IN_OPLUS_RESOURCE);
    private static final String LIVE_PICKER_PACKAGE = "com.android.wallpaper.livepicker";
    private static final String COLORFUL_ENGINE_PACKAGE = "com.heytap.colorfulengine";
    private static final String CWP_SERVICE = "com.heytap.colorfulengine.wallpaper.CwpService";
    public static final int ICON_ALPHA_SHOW_DURATION = 300;
    public static final int ICON_ALPHA_HIDE_DURATION = 200;
    public static final int WORKSPACE_SCALE_SHOW_DURATION = 400;
    public static final int WORKSPACE_SCALE_HIDE_DURATION = 300;
    public static final int WORKSPACE_ALPHA_SHOW_DURATION = 400;
    public static final int WORKSPACE_ALPHA_HIDE_DURATION = 300;
    private static final String OPLUS_UPPER = BrandComponentUtils.getString(BrandComponentUtils.WALLPAPER_UTIL_OPLUS_UPPER);
    private static final String OPLUS_LOWER = BrandComponentUtils.getString(BrandComponentUtils.WALLPAPER_UTIL_OPLUS_LOWER);
    private static final String SYSTEM_UI_PACKAGE_NAME = "com.android.systemui";
    private static final String ACTION_NAVIGATION_MODE = "com.nav.color";
    private static final String EXTRA_LAUNCHER_MODE = "LAUNCHER_MODE";
    private static final String EXTRA_NAVIGATION_MODE = "NAVIGATION_MODE";
    private static final int CALCULATE_STEP = 2;
    private static final int VALUE_BOUND_10 = 10;
    private static final int VALUE_BOUND_100 = 100;
    /**
     * Reloaded from resources on each call to getLauncherContentAnimWithGaussian; it is 0 before
     * the first call.
     */
    private static int sFolderCloseDuration = 0;
    private static int sFolderOpenDuration = 0;
    /**
     * One-shot flag: getStaticWallpaper reads it to choose ForcedWallpaperDrawableLoader over
     * WallpaperManager.getDrawable, then resets it to false on both of its return paths that reach
     * the reset.
     */
    private static boolean sforceUpdate = false;

    /**
     * Only the next getStaticWallpaper call sees this value, because that call clears the flag
     * again. A true value survives only until then.
     */
    public static void setWallPaperForceUpdate(boolean forceUpdate) {
        sforceUpdate = forceUpdate;
    }

    /**
     * Samples every step-th pixel along both axes and sums the HSV value (V, 0..1), then scales it
     * to a 0..100 average. For example, an 8x8 bitmap with step 2 samples 4x4 = 16 pixels, and if
     * each has V = 0.5 the total is 8, so the result is 8 * 100 / 16 = 50. The step must be
     * positive, because a zero step throws ArithmeticException in the integer division width /
     * step.
     */
    public static Pair<Float, Float> calculateAverageSaturationAndBrightness(Bitmap bmp, int step) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int stepWidth = width / step;
        float count = (float) ((height / step) * stepWidth);
        float totalBri2 = 0.0f;
        for (int y2 = 0; y2 < height; y2 += step) {
            for (int x2 = 0; x2 < width; x2 += step) {
                float[] hsv2 = new float[3];
                int pixel2 = bmp.getPixel(x2, y2);
                Color.colorToHSV(pixel2, hsv2);
                totalBri2 += hsv2[2];
            }
        }
        // Saturation is not accumulated; its average is always reported as zero.
        Pair<Float, Float> aveSaturationAndBrightness = new Pair<>(Float.valueOf(0.0f / count), Float.valueOf((totalBri2 * ((float) VALUE_BOUND_100)) / count));

        return aveSaturationAndBrightness;
    }

    /**
     * The region is the half-open rectangle [startX,endX) x [startY,endY) and must lie inside the
     * bitmap, or Bitmap.getPixels throws. A null or recycled bitmap yields an all-zero bean
     * instead.
     */
    public static StatusBarDataBean calculateBrightAndSaturationAverage(Bitmap bitmap, int startX, int startY, int endX, int endY) {
        if (bitmap == null || bitmap.isRecycled()) {
            return new StatusBarDataBean(0, 0, 0);
        }
        int mBrightWallpaperPercentage = 0;
        Rect rect = new Rect(startX, startY, endX, endY);
        int[] pixels = new int[(rect.width() * rect.height())];
        // The region is copied with a stride of its own width, so pixel (x, y) of the region sits
        // at index width * y + x, which the loop below relies on.
        bitmap.getPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
        float[] hsv = new float[(rect.width() * rect.height())];
        int mWallpaperSaturation = 0;
        int mWallpaperBrightness = 0;
        int count = 0;
        int brightCount = 0;
        // Every second pixel is sampled in both directions. For example, a 4x4 region samples
        // (0,0), (2,0), (0,2) and (2,2), giving count = 4, and one near-white sample among them
        // yields a percentage of 25.
        for (int y = 0; y < rect.height(); y += CALCULATE_STEP) {
            for (int x = 0; x < rect.width(); x += CALCULATE_STEP) {
                int mIndex = (rect.width() * y) + x;
                Color.colorToHSV(pixels[mIndex], hsv);
                // Saturation and brightness are turned into integers 0..100 by truncation, so
                // 0.959 becomes 95 and still passes the brightness test below.
                int saturation = (int) (hsv[1] * ((float) VALUE_BOUND_100));
                int brightness = (int) (hsv[2] * ((float) VALUE_BOUND_100));
                mWallpaperSaturation += saturation;
                mWallpaperBrightness += brightness;
                count++;
                // Nearly white pixel: low saturation and high brightness.
                if (saturation >= 0 && saturation <= VALUE_BOUND_10 && brightness >= 95 && brightness <= VALUE_BOUND_100) {
                    brightCount++;
                }
            }
        }
        // When nothing was sampled (an empty region), count stays 0 and all three results stay 0,
        // which avoids dividing by zero. Otherwise the averages use integer division and are
        // rounded down.
        if (count > 0) {
            mWallpaperSaturation /= count;
        } else {
            mWallpaperSaturation = 0;
        }
        if (count > 0) {
            mWallpaperBrightness /= count;
        } else {
            mWallpaperBrightness = 0;
        }
        if (count > 0) {
            mBrightWallpaperPercentage = (int) ((((float) brightCount) / ((float) count)) * 100.0f);
        }
        LogUtils.toFile("WallpaperUtil", new StringBuilder().append("calculateBrightAndSaturationAverage averageSaturation:").append(mWallpaperSaturation).append(" averageBrightness:").append(mWallpaperBrightness).append("  percentage:").append(mBrightWallpaperPercentage).append("  pixelCount:").append(count).toString());
        return new StatusBarDataBean(mWallpaperSaturation, mWallpaperBrightness, mBrightWallpaperPercentage);
    }

    /**
     * Brightness is taken over the whole bitmap through ImageProcess, and the same average is
     * passed to ShadowCalculator with the bitmap and its size before it is returned.
     */
    public static int calculateWallpaperColor(Launcher launcher, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int averageValue = getBitmapBrightnessValue(bitmap, 0, 0, width, height);
        ShadowCalculator.setShadowStatus(launcher, width, height, bitmap, averageValue);
        LogUtils.toFile("WallpaperUtil", "averageValue:" + averageValue);
        return averageValue;
    }

    /**
     * A null WallpaperInfo, as for a static image wallpaper, allows the OSdk path. With a live
     * wallpaper the path is allowed only when the package equals the COLORFUL_ENGINE_PACKAGE value
     * and the service is not CWP_SERVICE. Every other live wallpaper yields false.
     */
    private static boolean canObtainWallPaperFromOSdk(WallpaperInfo wallpaperInfo) {
        boolean can = true;
        if (wallpaperInfo == null) {
            return true;
        }
        String packageName = wallpaperInfo.getPackageName();
        String serviceName = wallpaperInfo.getServiceName();
        if (!"com.heytap.colorfulengine".equals(packageName) || CWP_SERVICE.equals(serviceName)) {
            can = false;
        }
        return can;
    }

    public static int getBitmapBrightnessValue(Bitmap bitmap, int startX, int startY, int endX, int endY) {
        return ImageProcess.getBitmapBrightnessValue(bitmap, startX, startY, endX, endY);
    }

    /**
     * A bitmap is produced only when the wallpaper manager is null or reports an interaction
     * wallpaper, the drag layer exists, and the service metadata holds a "thumbnail_uri". Every
     * failure path logs and returns null, and the input stream is closed on every exit.
     */
    public static Bitmap getBitmapFromInteractionThumbnail(Launcher launcher, WallpaperInfo wallpaperInfo, float scale) {
        if (launcher == null || wallpaperInfo == null) {
            LogUtils.i("WallpaperUtil", "getBitmapFromInteractionThumbnail : launcher or wallpaperInfo == null.");
            return null;
        }
        LauncherWallpaperManager launcherWallpaperManager = launcher.getWallpaperManager();
        if (launcherWallpaperManager == null || launcherWallpaperManager.isInteractionWallpaper()) {
            Bitmap createdBmp = null;
            View dragLayer = launcher.getDragLayer();
            if (dragLayer == null) {
                LogUtils.i("WallpaperUtil", "getBitmapFromInteractionThumbnail : dragLayer == null.");
                return null;
            }
            // The output size comes from the drag layer, not from the thumbnail. For example, a
            // 1080x2400 drag layer with scale 0.25 gives a 270x600 bitmap, whatever the decoded
            // image's own size is.
            int width = dragLayer.getWidth();
            int height = dragLayer.getHeight();
            if (wallpaperInfo.getServiceInfo() == null || wallpaperInfo.getServiceInfo().metaData == null) {
                LogUtils.i("WallpaperUtil", "getBitmapFromInteractionThumbnail : ServiceInfo or metaData == null.");
                return null;
            }
            InputStream is = null;
            try {
                String path = wallpaperInfo.getServiceInfo().metaData.getString("thumbnail_uri");
                Uri uri = Uri.parse(path);
                ContentResolver contentResolver = launcher.getContentResolver();
                if (contentResolver == null) {
                    LogUtils.i("WallpaperUtil", "getBitmapFromInteractionThumbnail : contentResolver == null.");
                    IOUtils.closeSilently(is);
                    return null;
                }
                is = contentResolver.openInputStream(uri);
                if (is == null) {
                    LogUtils.i("WallpaperUtil", "getBitmapFromInteractionThumbnail : inputStream == null.");
                    IOUtils.closeSilently(is);
                    return null;
                }
                Bitmap decodeBitmap = BitmapFactory.decodeStream(is);
                if (decodeBitmap != null) {
                    createdBmp = Bitmap.createScaledBitmap(decodeBitmap, (int) (((float) width) * scale), (int) (((float) height) * scale), true);
                    // createScaledBitmap may return its input when the size already matches, so
                    // the decoded bitmap is recycled only when it is a separate object. Otherwise
                    // the returned bitmap itself would be recycled.
                    if (createdBmp != decodeBitmap) {
                        decodeBitmap.recycle();
                    }
                }
                if (createdBmp != null && LogUtils.isLoggableDebug()) {
                    LogUtils.d("WallpaperUtil", "getBitmapFromInteractionThumbnail : Successfully obtained the thumbnail bitmap");
                }
                IOUtils.closeSilently(is);
                return createdBmp;
            } catch (Exception e) {
                LogUtils.w("WallpaperUtil", "getBitmapFromInteractionThumbnail : Failed to obtain bitmap. message = " + e);
                IOUtils.closeSilently(is);
                return null;
            } catch (Throwable th) {
                IOUtils.closeSilently(is);
                throw th;
            }
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("WallpaperUtil", "getBitmapFromInteractionThumbnail : not interactionWallpaper.");
            }
            return null;
        }
    }

    /**
     * Returns Build.MODEL with the OPLUS_UPPER prefix stripped when the model starts with it. An
     * empty prefix or a non-matching model leaves the model unchanged.
     */
    private static String getBuildModel() {
        String model = Build.MODEL;
        String oplusName = OPLUS_UPPER;
        if (TextUtils.isEmpty(oplusName) || !model.startsWith(oplusName)) {
            return model;
        }
        return model.substring(oplusName.length());
    }

    /**
     * Tries the OSdk bitmap first on tablets while a launcher activity exists, and falls through
     * to WallpaperManager when that yields null. The options are used only by the file-descriptor
     * fallback, and the listener parameter is not read here.
     */
    public static Bitmap getStaticWallpaper(Context context, BitmapFactory.Options options, IWallpaperManagerCallback listener) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Bitmap onChangeWallpaperOSDrawable = null;
        if (wallpaperManager == null) {
            LogUtils.i("WallpaperUtil", "getStaticWallpaper: wallpaperManager == null!!!");
            return null;
        }
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (launcher != null && ScreenUtils.isTablet()) {
            Bitmap tabletWallPaper = getTabletWallPaper(launcher, wallpaperInfo);
            if (tabletWallPaper != null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("WallpaperUtil", "getWallpaperFromOSdk: size=" + tabletWallPaper.getWidth() + "x" + tabletWallPaper.getHeight() + " caller=" + Debug.getCallers(7));
                }
                sforceUpdate = false;
                return tabletWallPaper;
            }
        }
        try {
            LogUtils.d("WallpaperUtil", "getStaticWallpaper forceUpdate: " + sforceUpdate);
            // Any exception from this block moves on to the wallpaper file. That includes a
            // drawable that is not a BitmapDrawable, which fails the cast, and a null drawable.
            if (sforceUpdate) {
                onChangeWallpaperOSDrawable = ((BitmapDrawable) ForcedWallpaperDrawableLoader.loadDrawable(wallpaperManager)).getBitmap();
            } else {
                onChangeWallpaperOSDrawable = ((BitmapDrawable) wallpaperManager.getDrawable()).getBitmap();
            }
        } catch (Exception e) {
            try {
                LogUtils.e("WallpaperUtil", "wallpaperManager getDrawable error, to getWallpaperFile, error: " + e.getMessage());
                // Flag 1 is WallpaperManager.FLAG_SYSTEM, so the home-screen wallpaper file is
                // decoded. A null descriptor leaves the result null.
                ParcelFileDescriptor pfd = wallpaperManager.getWallpaperFile(1);
                if (pfd != null) {
                    onChangeWallpaperOSDrawable = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                }
            } catch (Exception ex) {
                ExceptionLogHelper.logException(ex, new StringBuilder("getWallpaperFile error: "), "WallpaperUtil");
            }
        }
        LogUtils.d("Wallpapers", "WallpaperUtil", "getStaticWallpaper, result = " + onChangeWallpaperOSDrawable);
        // The force flag is cleared even when every source failed, so a forced reload is attempted
        // at most once per request.
        sforceUpdate = false;
        return onChangeWallpaperOSDrawable;
    }

    /**
     * Asks OplusWallpaperManager for a single bitmap sized to the device profile's full pixel
     * width and height for the current user. Null is returned when the wallpaper type is not
     * allowed, the profile is missing, either dimension is not positive, the SDK returns a null or
     * recycled bitmap, or the call throws.
     */
    private static Bitmap getTabletWallPaper(Launcher launcher, WallpaperInfo wallpaperInfo) {
        if (!canObtainWallPaperFromOSdk(wallpaperInfo)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("WallpaperUtil", "getTabletWallPaper: cannot obtain wallpaper from OSdk (not tablet or unsupported wallpaper type)");
            }
            return null;
        }
        DeviceProfile deviceProfile = launcher.getDeviceProfile();
        if (deviceProfile == null) {
            LogUtils.e("WallpaperUtil", "getTabletWallPaper: deviceProfile is null");
            return null;
        }
        ConfigParam configParam = deviceProfile.config();
        int width = configParam.getWidthPx();
        int height = configParam.getHeightPx();
        if (width > 0 && height > 0) {
            Point size = new Point(width, height);
            ArrayList<Point> tempList = new ArrayList<>(1);
            tempList.add(size);
            try {
                Bitmap result = new OplusWallpaperManager().getWallpaperBitmap(launcher.getApplicationContext(), tempList, 1, UserHandle.myUserId());
                if (result == null || result.isRecycled()) {
                    LogUtils.w("WallpaperUtil", "getTabletWallPaper: OSdk returned null or recycled bitmap");
                    return null;
                } else if (!LogUtils.isLoggableDebug()) {
                    return result;
                } else {
                    LogUtils.d("WallpaperUtil", "getTabletWallPaper: successfully obtained wallpaper from OSdk, size=" + result.getWidth() + "x" + result.getHeight());
                    return result;
                }
            } catch (Exception e) {
                ExceptionLogHelper.logException(e, new StringBuilder("getTabletWallPaper: failed to get wallpaper from OSdk: "), "WallpaperUtil");
                return null;
            }
        } else {
            LogUtils.e("WallpaperUtil", "getTabletWallPaper: invalid screen size, width=" + width + ", height=" + height);
            return null;
        }
    }

    /**
     * Only the last character decides the result. Directionality codes 1, 2, 16 and 17 are
     * Character.DIRECTIONALITY_RIGHT_TO_LEFT, RIGHT_TO_LEFT_ARABIC, RIGHT_TO_LEFT_EMBEDDING and
     * RIGHT_TO_LEFT_OVERRIDE, so "abc" followed by a Hebrew letter counts as RTL while a Hebrew
     * word ending in a digit does not.
     */
    public static boolean isRTLString(CharSequence mContent) {
        if (mContent == null || TextUtils.isEmpty(mContent)) {
            return false;
        }
        switch (Character.getDirectionality(mContent.charAt(mContent.length() - 1))) {
            case 1:
            case 2:
            case 16:
            case 17:
                return true;
            default:
                return false;
        }
    }

    public static void updatePaintShadowLayer(Paint paint) {
    }

    public static void updateTextColor(TextView textView) {
        if (textView == null) {
            LogUtils.i("Wallpapers", "WallpaperUtil", "textView is null!");
            return;
        }
        // A theme with its own text color gets no shadow at all, and its text appearance is left
        // untouched, so the wallpaper-based styles below apply only to the default theme color.
        if (!OplusUIEngine.isThemeTextColorDefault()) {
            LogUtils.i("Wallpapers", "WallpaperUtil", "!isThemeTextColorDefault");
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("WallpaperUtil", "clear shadow when theme text color has been redefined!");
            }
            textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            return;
        }
        // The shadow is set before the text appearance is applied, and the style choice follows
        // the same isWorkspaceWpBright result that updateTextShadow uses.
        updateTextShadow(false, textView);
        if (WallpaperResolver.isWorkspaceWpBright()) {
            textView.setTextAppearance(R.style.IconText_Bright_Wallpaper);
        } else {
            textView.setTextAppearance(R.style.IconText_Normal_Wallpaper);
        }
        if (textView.getTypeface() == null) {
            // Style 0 is Typeface.NORMAL, and this fallback is applied only when no typeface is
            // set yet.
            textView.setTypeface(Typeface.create("sans-serif-medium", 0));
        }
        // When the font manager's text-size scale is exactly zero, a bubble text view hides its
        // label and drops the paint shadow, unless its icon display type is 12.
        if ((textView instanceof OplusBubbleTextView) && FontManager.INSTANCE.get(textView.getContext()).mTextSizeScale == FLOAT_0) {
            int type = ((OplusBubbleTextView) textView).mOPlusBtvExtV2.getIconDisplay();
            if (type != 12) {
                ((OplusBubbleTextView) textView).setTextVisibility(false);
                textView.getPaint().clearShadowLayer();
                textView.invalidate();
            }
        }
    }

    /**
     * A bright wallpaper clears the shadow with a zero radius. On other wallpapers the 8-pixel
     * shadow is added only when the current text color is not 0, so a fully transparent text color
     * keeps whatever shadow it had. The method always returns true.
     */
    public static boolean updateTextShadow(boolean invalidate, TextView textView) {
        if (WallpaperResolver.isWorkspaceWpBright()) {
            textView.setShadowLayer(0.0f, FLOAT_0, FLOAT_0, 0);
        } else if (textView.getCurrentTextColor() != 0) {
            textView.setShadowLayer(8.0f, FLOAT_0, FLOAT_0, 1291845632);
        }
        if (invalidate) {
            textView.invalidate(false);
        }
        return true;
    }

    /**
     * Update listener for the workspace scale animator. It stores the animated fraction and scale
     * in FolderInterruptParam, and getLauncherContentAnimWithGaussian later reads them to shorten
     * show durations and to restart the scale from where an interrupted run stopped. The animated
     * value is cast to Float, so it must come from a float animator.
     */
    private static void updateWorkspaceProgress(ValueAnimator animator) {
        float progress = animator.getAnimatedFraction();
        OplusFolderAnimationManager.FolderInterruptParam.getInstance().setWorkspaceAnimateProgress(progress);
        Object scaleObj = animator.getAnimatedValue();
        if (scaleObj != null) {
            OplusFolderAnimationManager.FolderInterruptParam.getInstance().setWorkspaceAnimateScale(((Float) scaleObj).floatValue());
        }
    }

    /**
     * Does nothing when the device has no navigation bar or the launcher is null, and
     * enterLauncher is only logged.
     */
    public static void setNavBarColor(Launcher launcher, boolean isNavBarWallpaperBright, boolean enterLauncher) {
        if (!DisplayController.hasNavigationBar()) {
            return;
        }
        if (launcher == null) {
            return;
        }
        LogUtils.d("Wallpapers", "WallpaperUtil", "setNavBarColor. isNavBarWallpaperBright = " + isNavBarWallpaperBright + " , enterLauncher = " + enterLauncher);
        int visibility = launcher.getWindow().getDecorView().getSystemUiVisibility();
        // 16: light navigation bar flag
        int newVis = isNavBarWallpaperBright ? visibility | 16 : visibility & -17;
        ToolbarUtils.setSystemUiVisibility(launcher.getWindow().getDecorView(), newVis);
    }

    /**
     * Returns a status string instead of throwing, either "LAUNCHER_NULL", "DECORVIEW_NULL" or
     * "SET_SUCCESS". -8193 is ~8192, so the non-bright branch clears only the light status bar bit
     * and keeps every other visibility flag.
     */
    public static String setStatusBarColor(Launcher launcher, boolean isStatusWallpaperBright) {
        if (launcher == null) {
            LogUtils.i("Wallpapers", "WallpaperUtil", "setStatusBarColor. launcher is null.");
            return "LAUNCHER_NULL";
        }
        View decorView = launcher.getWindow().getDecorView();
        if (decorView == null) {
            LogUtils.i("Wallpapers", "WallpaperUtil", "setStatusBarColor. The decorView is null.");
            return "DECORVIEW_NULL";
        }
        // 8192: light status bar flag
        if (isStatusWallpaperBright) {
            ToolbarUtils.setSystemUiVisibility(decorView, decorView.getSystemUiVisibility() | 8192);
        } else {
            ToolbarUtils.setSystemUiVisibility(decorView, decorView.getSystemUiVisibility() & -8193);
        }
        return "SET_SUCCESS";
    }

    /**
     * Returns null without capturing when the launcher is not resumed. The scale argument is only
     * logged, because the result is always resized to the drag layer's full width and height.
     */
    public static Bitmap screenshotWallpaper(Launcher launcher, float scale) {
        LogUtils.d("Wallpapers", "WallpaperUtil", "screenshotWallpaper");
        if (!launcher.isResumed()) {
            LogUtils.i("Wallpapers", "WallpaperUtil", "screenshotWallpaper launcher not resume, return");
            return null;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "screenshotWallpaper");
        long start = System.currentTimeMillis();
        View dragLayer = launcher.getDragLayer();
        int width = dragLayer.getWidth();
        int height = dragLayer.getHeight();
        IWindowManager iWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        Bitmap bmp = null;
        try {
            if (ScreenUtils.isTablet()) {
                // On tablets the OSdk bitmap is preferred, and the window manager screenshot is
                // used only when that returns null.
                Bitmap tabletWallPaper = getTabletWallPaper(launcher, WallpaperManager.getInstance(launcher).getWallpaperInfo());
                bmp = tabletWallPaper;
                if (tabletWallPaper != null) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i("WallpaperUtil", "getWallpaperFromOSdk: size=" + tabletWallPaper.getWidth() + "x" + tabletWallPaper.getHeight() + " caller=" + Debug.getCallers(7));
                    }
                }
            }
            if (bmp == null) {
                bmp = iWindowManager.screenshotWallpaper();
            }
            if (bmp != null) {
                // Resizing to the drag layer keeps the bitmap aligned with on-screen coordinates,
                // whichever source supplied it.
                bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                LogUtils.d("Wallpapers", "WallpaperUtil", "screenshotWallpaper bmp:" + bmp + " width:" + width + " height:" + height + " scale:" + scale);
            }
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder("captureFullScreen  bmp:").append(bmp).append(" width:").append(width).append(" height:").append(height).append(" scale:").append(scale).append("\n screenshotWallpaper e:");
            ExceptionLogHelper.logException(e, builder, "WallpaperUtil");
        }
        LogUtils.d("WallpaperUtil", "onFoldStateChange#screenshotWallpaper : cost: " + (System.currentTimeMillis() - start));
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        return bmp;
    }

    /**
     * Builds and starts the animation that fades and scales the workspace, page indicator and
     * hotseat around a folder. show = true brings the home content back as a folder closes, and
     * false hides it as a folder opens. The returned set is already started, and its start and end
     * listeners change view visibility, blur-service pausing and layer type.
     */
    public static AnimatorSet getLauncherContentAnimWithGaussian(Launcher launcher, OplusDragLayer dragLayer, boolean show) {
        OplusHotseat hotseat = launcher.getHotseat();
        OplusWorkspace workspace = launcher.getWorkspace();
        // Phones and unfolded screens always animate the workspace on a hardware layer. Tablets
        // and expanded foldables skip it in the TOGGLE_BAR and PAGE_PREVIEW states, and
        // onAnimationEnd releases the layer.
        if (!(ScreenUtils.isFoldScreenExpanded() || AppFeatureUtils.isTablet())) {
            workspace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (!launcher.isInState(LauncherState.TOGGLE_BAR) && !launcher.isInState(LauncherState.PAGE_PREVIEW)) {
            workspace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        OplusPageIndicator pageIndicator = workspace.getPageIndicator();
        DeviceProfile dp = launcher.getDeviceProfile();
        OplusDepthController depthController = launcher.getDepthController();
        // True only while hiding, with the current blur strictly between 0 and 1 and an
        // AppHiddenFolder open. In that case the hotseat scale starts from the blur value and the
        // workspace is made invisible when the animation starts.
        boolean animWithHotseatDepth = (show || depthController.getCurrentBlur() <= 0.0f || depthController.getCurrentBlur() >= 1.0f || !(Folder.getOpen(launcher) instanceof AppHiddenFolder)) ? false : true;
        boolean isSpringAnim = FolderAnimUtil.INSTANCE.isInSpringAnim();
        LauncherState currentState = launcher.getStateManager().getState();
        // HINT_STATE is treated as NORMAL so that it compares equal to a recorded NORMAL state and
        // uses NORMAL's depth and blur targets.
        if (currentState == LauncherState.HINT_STATE) {
            currentState = LauncherState.NORMAL;
        }
        boolean stateChanged = false;
        if (currentState != OplusFolderAnimationManager.FolderInterruptParam.getInstance().getRecordLastState()) {
            stateChanged = true;
        }
        // The state is recorded after the comparison, so the next call detects a change against
        // this call's state.
        OplusFolderAnimationManager.FolderInterruptParam.getInstance().setRecordLastState(currentState);
        float closeFolderDepth = currentState.getDepth(launcher);
        float openFolderDepth = OplusDepthController.getFolderDepth();
        float closeFolderBlur = currentState.getBlur(launcher);
        float openFolderBlur = OplusDepthController.getFolderBlur();
        float fromAlpha = hotseat.getAlpha();
        boolean isSpringLoaded = launcher.isInState(LauncherState.SPRING_LOADED);
        float workspaceAnimateProgress = OplusFolderAnimationManager.FolderInterruptParam.getInstance().getWorkspaceAnimateProgress();
        float folderAnimationAlpha = OplusFolderAnimationManager.FolderInterruptParam.getInstance().getWorkspaceAlphaProgress();
        float folderAnimationTargetAlpha;
        // Hiding always fades from 1 to 0. Showing fades from the alpha that the last interrupted
        // hide recorded up to 1.
        if (!show) {
            folderAnimationAlpha = 1.0f;
            folderAnimationTargetAlpha = 0.0f;
        } else {
            folderAnimationTargetAlpha = 1.0f;
        }
        sFolderCloseDuration = launcher.getResources().getInteger(R.integer.folder_close_duration);
        sFolderOpenDuration = launcher.getResources().getInteger(R.integer.folder_open_duration);
        if (DEBUG_ENABLE) {
            StringBuilder append = new StringBuilder().append("setAlphaAnimForGaussian -- show = ").append(show).append(", currentBlur = ").append(depthController.getCurrentBlur()).append(", currentAlpha = ").append(fromAlpha).append(", srcAlpha = ").append(folderAnimationAlpha).append(", ").append("dstAlpha = ").append(folderAnimationTargetAlpha).append(", state = ").append(currentState).append(", closeFolderDepth = ").append(closeFolderDepth).append(", openFolderDepth = ").append(openFolderDepth).append(", closeFolderBlur = ").append(closeFolderBlur).append(", openFolderBlur = ").append(openFolderBlur).append(", sFolderOpenDuration = ").append(sFolderOpenDuration).append(", sFolderCloseDuration = ").append(sFolderCloseDuration).append(", ").append("isInSpringAnim = ").append(isSpringAnim);
            LogUtils.d("Wallpapers", "WallpaperUtil", append.toString());
        }
        AnimatorSet animatorSet = new AnimatorSet();
        if (!LauncherAnimConfig.INSTANCE.isNewWallPaperAnimationEnable()) {
            AnimInfo animInfo = new AnimInfo(depthController.getCurrentDepth(), !show ? openFolderDepth : closeFolderDepth);
            Animator depthAnim = depthController.getDepthAnimImpl().createZoomOutAnim(animInfo);
            // Show durations shrink with the recorded progress: a 400 ms close duration at
            // progress 0.5 gives 200 ms, while hiding always uses the full open duration.
            long duration = show ? (long) (((float) sFolderCloseDuration) * workspaceAnimateProgress) : (long) sFolderOpenDuration;
            depthAnim.setDuration(duration);
            animatorSet.play(depthAnim);
        } else {
            // With the new wallpaper animation enabled, the depth change runs outside this set and
            // is not cancelled or timed with it.
            depthController.startWallpaperAnimation(show, "folder_open_close");
        }
        AnimInfo animInfo2 = new AnimInfo(depthController.getCurrentBlur(), !show ? openFolderBlur : closeFolderBlur);
        // The blur animation also scales the mirror from its current scale, to 1.0 when showing or
        // 0.92 when hiding.
        Animator blurAnim = show ? depthController.getDepthAnimImpl().createMirrorBlurAnim(animInfo2, new float[]{depthController.getMirrorScale(), 1.0f}) : depthController.getDepthAnimImpl().createMirrorBlurAnim(animInfo2, new float[]{depthController.getMirrorScale(), 0.92f});
        long folderAnimationDuration = show ? (long) (((float) sFolderCloseDuration) * workspaceAnimateProgress) : (long) sFolderOpenDuration;
        blurAnim.setDuration(folderAnimationDuration);
        animatorSet.play(blurAnim);
        // Example: at progress 0.25 a show gives 400 * 0.25 = 100 ms for the alpha fades and 100
        // ms for the scales, while a hide always takes 300 ms for each.
        long workspaceAlphaAnimationDuration = show ? (long) (WORKSPACE_ALPHA_SHOW_DURATION * workspaceAnimateProgress) : (long) WORKSPACE_ALPHA_HIDE_DURATION;
        AnimInfo animInfo3 = new AnimInfo(folderAnimationAlpha, folderAnimationTargetAlpha);
        Animator workspaceAnim = workspace.getAnimationImpl().createAlphaAnim(animInfo3);
        workspaceAnim.setDuration(workspaceAlphaAnimationDuration);
        animatorSet.play(workspaceAnim);
        if (workspaceAnim instanceof ValueAnimator) {
            // Record the alpha reached so an interrupted open can resume from it.
            ((ValueAnimator) workspaceAnim).addUpdateListener(animation -> {
                Object alphaValue = animation.getAnimatedValue();
                if (!show && alphaValue != null) {
                    OplusFolderAnimationManager.FolderInterruptParam.getInstance().setWorkspaceAlphaProgress((Float) alphaValue);
                }
            });
        }
        // In PAGE_PREVIEW the page indicator's alpha is not animated.
        if (launcher.getStateManager().getState() != LauncherState.PAGE_PREVIEW) {
            AnimInfo animInfo4 = new AnimInfo(pageIndicator.getAlpha(), folderAnimationTargetAlpha);
            Animator pageIndicatorAnim = pageIndicator.getAnimationImpl().createAlphaAnim(animInfo4);
            pageIndicatorAnim.setDuration(workspaceAlphaAnimationDuration);
            animatorSet.play(pageIndicatorAnim);
        }
        // This override comes after the workspace and page indicator animators were built, so in
        // the toggle bar state only the hotseat fades to 0, even when showing.
        if (ToggleBarUtils.isToggleBarState(launcher.getStateManager().getState())) {
            folderAnimationTargetAlpha = 0.0f;
        }
        AnimInfo animInfo5 = new AnimInfo(hotseat.getAlpha(), folderAnimationTargetAlpha);
        Animator hotseatAnim = hotseat.getAnimationImpl().createAlphaAnim(animInfo5);
        hotseatAnim.setDuration(workspaceAlphaAnimationDuration);
        animatorSet.play(hotseatAnim);
        float[] workspaceScaleRange = AnimationConstant.workspaceScaleRangeForFolderAnim(launcher, show);
        // An interrupted animation in the same state continues from the last recorded scale.
        if (workspaceAnimateProgress != 1.0f && !stateChanged) {
            workspaceScaleRange[0] = OplusFolderAnimationManager.FolderInterruptParam.getInstance().getWorkspaceAnimateScale();
        }
        long workspaceScaleAnimationDuration = show ? (long) (WORKSPACE_SCALE_SHOW_DURATION * workspaceAnimateProgress) : (long) WORKSPACE_SCALE_HIDE_DURATION;
        AnimInfo animInfo6 = new AnimInfo(workspaceScaleRange[0], workspaceScaleRange[1]);
        Animator workspaceScaleAnim = workspace.getAnimationImpl().createScaleAnim(animInfo6);
        workspaceScaleAnim.setDuration(workspaceScaleAnimationDuration);
        animatorSet.play(workspaceScaleAnim);
        float[] indicatorScale = AnimationConstant.animIndicatorScaleRange(launcher, show);
        float IndicatorStartScale = pageIndicator.getScaleX();
        // When showing after the hotseat was fully hidden, the indicator scale starts from the
        // range's start. A running spring animation overrides this and keeps the current scale.
        if (show && fromAlpha == 0.0f) {
            IndicatorStartScale = indicatorScale[0];
        }
        if (isSpringAnim) {
            IndicatorStartScale = pageIndicator.getScaleX();
        }
        AnimInfo animInfo7 = new AnimInfo(IndicatorStartScale, indicatorScale[1]);
        Animator indicatorScaleAnim = pageIndicator.getAnimationImpl().createScaleAnim(animInfo7);
        indicatorScaleAnim.setDuration(workspaceScaleAnimationDuration);
        animatorSet.play(indicatorScaleAnim);
        float hotseatStartScale = hotseat.getScaleX();
        float[] hotseatScaleRange = AnimationConstant.hotseatScaleRangeForFolderAnim(launcher, show);
        // The hotseat's own scale is overridden only outside spring-loaded mode, or when showing
        // from a shrunken hotseat. A running spring animation keeps the current scale in every
        // case.
        if (!isSpringLoaded || (hotseatStartScale < 1.0f && show)) {
            if (show && fromAlpha == 0.0f) {
                hotseatStartScale = hotseatScaleRange[0];
            }
            if (animWithHotseatDepth) {
                hotseatStartScale = depthController.getCurrentBlur();
            }
        }
        if (isSpringAnim) {
            hotseatStartScale = hotseat.getScaleX();
        }
        AnimInfo animInfo8 = new AnimInfo(hotseatStartScale, hotseatScaleRange[1]);
        Animator hotseatScaleAnim = hotseat.getAnimationImpl().createScaleAnim(animInfo8);
        hotseatScaleAnim.setDuration(workspaceScaleAnimationDuration);
        animatorSet.play(hotseatScaleAnim);
        // Scale pivots are set before the animation starts. In the vertical bar layout the hotseat
        // pivot lies half the available height to one side, the positive side for seascape and the
        // negative side otherwise.
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            workspace.setPivotX(workspace.getMeasuredWidth() / 2.0f);
        }
        if (dp.config().isVerticalBarLayout()) {
            if (dp.config().isSeascape()) {
                hotseat.setPivotX(dp.config().getAvailableHeightPx() / 2.0f);
            } else {
                hotseat.setPivotX((-dp.config().getAvailableHeightPx()) / 2.0f);
            }
            hotseat.setPivotY(hotseat.getMeasuredHeight() / 2.0f);
        } else {
            workspace.setPivotToScaleWithSelf(hotseat);
        }
        ((ValueAnimator) workspaceScaleAnim).addUpdateListener(WallpaperUtil::updateWorkspaceProgress);
        // Hiding on platform animation levels 1 to 3 uses DEACCEL_5, and every other case uses
        // FOLDER_WALLPAPER. The interpolator set on the AnimatorSet applies to all its children.
        if (show || !(PlatformLevelUtils.isAnimationLevel(1) || PlatformLevelUtils.isAnimationLevel(2) || PlatformLevelUtils.isAnimationLevel(3))) {
            animatorSet.setInterpolator(AnimationConstant.FOLDER_WALLPAPER);
        } else {
            animatorSet.setInterpolator(Interpolators.DEACCEL_5);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The blur service is paused while hiding and resumed with false at the end in
                // both directions.
                OplusBlurProperties.pauseBlurService(launcher, !show);
                pageIndicator.getIndicatorEntry().cancelReplaceAnimation();
                pageIndicator.forceStopHaloEffect();
                if (animWithHotseatDepth) {
                    workspace.setVisibility(View.INVISIBLE);
                } else {
                    workspace.setVisibility(View.VISIBLE);
                }
                pageIndicator.setAnimVisibility(0);
                if (ScreenUtils.hasLargeDisplayFeatures() || (show && !launcher.isInState(LauncherState.OVERVIEW))) {
                    hotseat.setAnimVisibility(0);
                }
                SpringAnimConstants.ReasonEndTransition endReason = show ? SpringAnimConstants.ReasonEndTransition.CLOSE_FOLDER : SpringAnimConstants.ReasonEndTransition.OPEN_FOLDER;
                // While hiding with a shell-transition recents animation already running, the app
                // transition is not ended again. Every other case ends it with the close or open
                // folder reason.
                if (show || !LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(launcher)) {
                    launcher.getAppTransitionManager().endAppTransition(endReason, false, null);
                } else {
                    LogUtils.d("Wallpapers", "WallpaperUtil", "Depth animation start, unnecessary to call endAppTransition again here");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                OplusBlurProperties.pauseBlurService(launcher, false);
                // After showing, the page indicator is restored unless the up arrow is enabled,
                // and the hotseat only in the NORMAL state. Then the drag layer resets view
                // properties. After hiding, the hotseat is set to 4 (the value of View.INVISIBLE)
                // and the workspace to invisible.
                if (show) {
                    if (!(pageIndicator.getVisibility() == View.VISIBLE || UpArrowHelper.INSTANCE.isEnableUpArrow())) {
                        pageIndicator.setAnimVisibility(0);
                    }
                    if (!(hotseat.getVisibility() == View.VISIBLE || !launcher.isInState(LauncherState.NORMAL))) {
                        hotseat.setAnimVisibility(0);
                    }
                    dragLayer.resetViewsProperty(launcher, FolderAnimUtil.INSTANCE.isInSpringAnim());
                } else {
                    hotseat.setAnimVisibility(4);
                    workspace.setVisibility(View.INVISIBLE);
                }
                // Layer type 2 is View.LAYER_TYPE_HARDWARE, so the layer set at the top of the
                // method is released here.
                if (workspace.getLayerType() == 2) {
                    workspace.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                LauncherStateSharer.isWorkspaceInZoom(workspace);
            }
        });
        animatorSet.start();
        return animatorSet;
    }

}
