/*
 * Collects static helpers the launcher uses to draw, size and track app icons: turning drawables
 * into bitmaps, placing icons, badges and dots inside grid cells, choosing corner radii from the
 * icon theme settings, and loading resized (morph), cluster and fancy icon variants for items that
 * span more than one cell. A morph load starts from a MorphIconLoadRequest, takes its bounds from
 * getIconBoundsWhenMorphed and its radius from getFolderIconRadius, builds an icon format, calls
 * the icon loaders, and writes the result into the item's caches; failures are marked on both the
 * request and the item. Fancy drawables move through resume, pause and clean-up, either on the
 * icon-fetch executor or on the calling thread. Shortcuts that users add as icons are kept in one
 * preference string set of package&shortcut-id entries, which the record, remove, pin and unpin
 * helpers read and rewrite.
 */
package com.android.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Debug;
import android.os.UserHandle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.ErrorAndDebugLog;
import androidx.room.BooleanInfoLogAndAppender;

import com.android.common.LauncherApplication;
import com.android.common.config.AnimLogPrinter;
import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.layoutparam.ConfigParam;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DrawableInDragIcon;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.dragndrop.FolderAdaptiveIcon;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.graphics.ShiftedBitmapDrawable;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.hotseat.expand.ExpandUtils;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.BitmapRenderer;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.shortcuts.ShortcutRequest;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.util.FlagOp;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.views.ActivityContext;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.fancyicon.BaseRendererController;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.fancyicon.morphicon.FancyIconFormat;
import com.oplus.graphics.drawable.OplusAdaptiveIconDrawable;
import com.oplus.icons.OplusFastBitmapDrawable;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.ui.morphicon.IconFormat;
import com.oplus.uxicon.ui.morphicon.MorphIconInfo;
import com.oplus.uxicon.ui.util.UxIconLoaderHelper;
import com.oplus.uxicon.ui.util.UxIconLoaderUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * Every member is static; sCanvas and sZoomWindowPackage are the only mutable shared fields, and
 * the add-icon preference set is the only stored state the helpers rewrite.
 */
public class IconUtils {
    /**
     * Fancy drawable state codes: updateFancyIconState and updateFancyIconStateInCurrentThread act
     * on 1 (resume), 2 (pause) and 3 (clean up), and they log and ignore any other value.
     */
    public static final int CLEAN_UP_FANCY_ICON = 3;
    /**
     * getDisabledColorFilter multiplies the red, green and blue channels by this value before it
     * desaturates them.
     */
    private static final float DISABLED_BRIGHTNESS = 0.5f;
    private static final float DISABLED_DESATURATION = 1.0f;
    /**
     * Type codes for getFancyDrawable, which accepts only 0 (morph) and 1 (cluster);
     * getFancyDrawableForFIV also sets 100 as the format's icon type for a 1x1 span.
     */
    public static final int FANCY_CLUSTER_ICON = 1;
    public static final int FANCY_MORPH_ICON = 0;
    public static final int FANCY_NORMAL_ICON = 100;
    public static final int FLAG_CLONE = 4;
    /**
     * Looked up by reflection on the package manager class named by the class-name constant; the
     * method takes a package name and its result is cast to Drawable.
     */
    private static final String GET_ARCHIVED_APP_ICON_METHOD_NAME = "getArchivedAppIconWithoutOverlay";
    private static final String GET_OPLUS_PACKAGE_MANAGER_METHOD_NAME = "getOplusPackageManager";
    private static final String HOT_GAMES_RECOMMEND_CLASSNAME = "com.oplus.game.empowerment.folder.gamelist.GameListActivity";
    /**
     * Share of a cell's spare height placed above the icon: getIconFactor returns 0.6 for
     * five-column grids and wide two-panel layouts, 0.5 otherwise.
     */
    public static final float ICON_TOP_FACTOR_HALF = 0.5f;
    public static final float ICON_TOP_FACTOR_THREE_OVER_FIVE = 0.6f;
    private static final int INT_1 = 1;
    private static final int INT_2 = 2;
    /**
     * switchInfo2IconSpe returns this for any span other than 1x1, 1x2, 2x1 or 2x2.
     */
    public static final int INVALID_ICON_SPE = -1;
    public static final long LOAD_ICON_TIME_OUT = 1000;
    private static final String MARKET_HEYTAP_CLASSNAME_HOTAPP = "com.oppo.cdo.ui.external.desktop.DeskHotAppActivity";
    private static final String MARKET_HEYTAP_CLASSNAME_HOTGAME = "com.oppo.cdo.ui.external.desktop.DeskHotGameActivity";
    private static final int MAX_ALPHA = 255;
    public static final int NUM_1 = 1;
    private static final float NUM_1F = 1.0f;
    public static final int NUM_2 = 2;
    private static final float NUM_2F = 2.0f;
    /**
     * A shortcut's own request to hide its badge is honoured only when the shortcut's package
     * holds this permission; see showBadgeForShortcutIcon.
     */
    public static final String OPLUS_COMPONENT_SAFE_PERMISSION = "oplus.permission.OPLUS_COMPONENT_SAFE";
    private static final String OPLUS_PACKAGE_MANAGER_CALSS_NAME = "android.content.pm.OplusPackageManager";
    public static final int PAUSE_FANCY_ICON = 2;
    public static final int RESUME_FANCY_ICON = 1;
    private static final String TAG = "IconUtils";
    public static final String TITLE_PREFIX = "@";
    /**
     * Empty when no zoom-window package is recorded; resetZoomWindowPackage restores that state,
     * and the setter stores whatever it is given.
     */
    private static String sZoomWindowPackage = "";
    /**
     * Used by transformAdaptiveDrawable2Bitmap and transformFolderAdaptiveIcon2Bitmap; each binds
     * its own target bitmap and unbinds it with setBitmap(null) before returning, so the canvas
     * keeps no reference to a result.
     */
    private static Canvas sCanvas = new Canvas();

    /**
     * Carries one load of a resized item icon: the item, the theme flag and the target spans go
     * in, and loadMorphIcon and loadClusterIcon write their results and failure state back into
     * the same object, which they also return.
     */
    public static class MorphIconLoadRequest {
        /**
         * Set by loadMorphIcon: the cached 1x1 bitmap for a 1x1 span, otherwise the newly rendered
         * morph bitmap with user and flag data; it stays null for fancy items and when the load
         * fails.
         */
        public BitmapInfo bitmapInfo;
        /**
         * Set by loadClusterIcon only when the morph load did not fail and the cluster loader
         * returned an adaptive drawable.
         */
        public AdaptiveIconDrawable clusterDrawable;
        boolean isIconLoaded;
        /**
         * The loaders here only ever set this to true, on any failure; loadClusterIcon also treats
         * an earlier morph failure recorded here as its own.
         */
        public boolean loadFailed;
        Runnable onIconLoaded;
        /**
         * Target span in cells; a 1x1 span makes loadMorphIcon reuse the item's cached small icon
         * instead of loading one.
         */
        public int spanX;
        public int spanY;
        public boolean isFancyIcon = false;
        /**
         * Holds the result of a shortcut container's cluster cache update in loadClusterIcon; it
         * stays false for other item types.
         */
        public boolean isColorPairChanged = false;
        public final ItemInfoWithIcon itemInfo;
        final boolean isThemed;

        public MorphIconLoadRequest(ItemInfoWithIcon itemInfo, boolean isThemed, int spanX, int spanY) {
            this.itemInfo = itemInfo;
            this.isThemed = isThemed;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }

    static {
        // The draw filter clears the dither flag and sets bitmap filtering on every paint used
        // through the shared canvas, so scaled layers are filtered.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Stretches the drawable over the whole canvas, which leaves its bounds changed, and draws it;
     * getThemedBitmap uses it as the render callback.
     */
    public static void drawDrawableToCanvas(Drawable drawable, Canvas canvas) {
        fitDrawableToCanvas(drawable, canvas);
    }

    public static boolean anyMatchInExpandDataList(ItemInfo itemInfo, ArrayList<String> expandDataList) {
        // A null list is logged as an error and treated as no match.
        if (expandDataList == null) {
            LogUtils.e(TAG, "anyMatchInExpandDataList is null!");
            return false;
        }
        int itemType = itemInfo.itemType;
        // Only application items and items of type 202 are compared; every other type returns
        // false without reading the list.
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || itemType == 202) {
            // anyMatch stops at the first entry whose parsed package and user id both equal the
            // item's.
            boolean anyMatch = expandDataList.stream().anyMatch(expandData -> matchesExpandData(itemInfo, expandData));
            LogUtils.i(TAG, "anyMatchInExpandDataList?  " + anyMatch + ", info: " + itemInfo.title);
            return anyMatch;
        }
        return false;
    }

    public static void applyDisableFlag(ItemInfoWithIcon itemInfoWithIcon, IconFancyDrawable iconFancyDrawable) {
        if (itemInfoWithIcon == null || iconFancyDrawable == null) {
            return;
        }
        // Disabled items get full alpha with the disabled filter built at alpha 1, so they turn
        // grey without fading; enabled items lose any dark effect they had.
        if (itemInfoWithIcon.isDisabled()) {
            iconFancyDrawable.setDarkEffect(MAX_ALPHA, getDisabledColorFilter(1.0f));
        } else {
            iconFancyDrawable.clearDarkEffect();
        }
    }

    public static void cleanUpFancyDrawable(IconFancyDrawable iconFancyDrawable) {
        doCleanUpFancyDrawable(iconFancyDrawable);
    }

    /**
     * Joins the package name and the handle's string form with "&&"; a null package or handle is
     * appended as the text "null".
     */
    public static String buildPackageUserKey(String packageName, UserHandle userHandle) {
        StringBuilder sb = new StringBuilder();
        sb.append(packageName);
        sb.append("&&");
        sb.append(userHandle);
        return sb.toString();
    }

    public static void resumeFancyDrawable(IconFancyDrawable iconFancyDrawable) {
        doResumeFancyDrawable(iconFancyDrawable);
    }

    /**
     * Returns the pixel width of the badge background for a count: the circle diameter while the
     * text fits inside it, otherwise the text width plus the side padding that a single "0" leaves
     * inside the circle.
     */
    public static int calculateBadgeBgRealWidth(Launcher launcher, int badgeCount) {
        Resources resources = launcher.getApplication().getResources();
        int badgeDiameter = resources.getDimensionPixelSize(R.dimen.badge_num_background_diameter);
        int fontSize = resources.getDimensionPixelSize(R.dimen.badge_num_font_size);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        textPaint.setTextSize(fontSize);
        // Counts above 999 are measured as "999", so the badge stops widening at three digits.
        String countText = badgeCount > 999 ? String.valueOf(999) : String.valueOf(badgeCount);
        int realWidth = badgeDiameter;
        float textWidth = textPaint.measureText(countText);
        // Example: diameter 24 and a "0" 8 pixels wide give halfPadding 8 and padding 16; "5" (8
        // wide) fits into 24 - 16 = 8, so the width stays 24, while "999" (24 wide) does not and
        // gives 24 + 16 = 40.
        int halfPadding = (int) ((badgeDiameter - textPaint.measureText("0")) / 2.0f);
        int padding = halfPadding * 2;
        if (textWidth > badgeDiameter - padding) {
            realWidth = (int) (textWidth + padding);
        }
        return realWidth;
    }

    /**
     * Resolves the cell and icon geometry for the spans and passes it, with layout direction and
     * measured badge width, to the geometric overload at the end of the class.
     */
    public static int[] calculateBadgeCenterOffset(Launcher launcher, DeviceProfile deviceProfile, int badgeCount, int spanX, int spanY) {
        Resources resources = launcher.getApplication().getResources();
        int badgeDiameter = resources.getDimensionPixelSize(R.dimen.badge_num_background_diameter);
        int badgeOffset = resources.getDimensionPixelSize(R.dimen.badge_num_background_offset_design);
        // The icon bounds come from the preview geometry for these spans, but the rectangle is
        // always laid out as a 1x1 icon of the span's temporary icon size.
        Rect iconBoundsWhenPreview = getIconBoundsWhenPreview(deviceProfile, spanX, spanY, deviceProfile.cellLayout().getIconSizeTmp(spanX, spanY), 1, 1);
        Point cellSize = deviceProfile.cellLayout().getCellSize(spanX, spanY);
        // The cell rectangle at the origin serves as the canvas, so the room for the badge is
        // measured against one cell area.
        return calculateBadgeCenterOffset(iconBoundsWhenPreview, new Rect(0, 0, cellSize.x, cellSize.y), Utilities.isRtl(resources), badgeCount, calculateBadgeBgRealWidth(launcher, badgeCount), badgeDiameter, badgeOffset);
    }

    /**
     * Returns how far the badge centre moves inward from the icon corner: the larger shortfall of
     * horizontal or vertical space below the badge radius, but at least the configured offset.
     * Example: radius 12, xSpace 10, ySpace 20 and offset 6 give max(2, -8, 6) = 6.
     */
    private static int calculateBadgeDelta(int xSpace, int ySpace, int badgeRadius, int badgeOffset) {
        return Math.max(Math.max(badgeRadius - xSpace, badgeRadius - ySpace), badgeOffset);
    }

    /**
     * Turns a shortcut item into an application item in place: the icon is replaced with the
     * target package's app icon and itemType set to 0. Any other input, including null, returns
     * null and changes nothing.
     */
    public static WorkspaceItemInfo convertShortcutToApp(WorkspaceItemInfo workspaceItemInfo, Context context) {
        if (workspaceItemInfo != null && workspaceItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
            workspaceItemInfo.bitmap = getAppIconBitmapByPkgName(context, workspaceItemInfo.getTargetPackage());
            workspaceItemInfo.itemType = 0;
            // An id of -1 marks an item without a database row, so only saved items are written
            // back, and only while a launcher activity exists.
            if (workspaceItemInfo.id != -1) {
                Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                if (launcher != null) {
                    launcher.getModelWriter().updateItemInDatabase(workspaceItemInfo);
                    LogUtils.toFile(TAG, "convertShortcutToApp: sync itemType to database, id=" + workspaceItemInfo.id, true);
                }
            }
            return workspaceItemInfo;
        }
        return null;
    }

    /**
     * Returns the drag drawable unchanged unless a launcher exists and the item is an application
     * or type-225 workspace item with extended grids; then the drawable is paired with a 1x1
     * version of the icon in a DrawableInDragIcon.
     */
    public static Drawable createDrawableForDragView(ItemInfo itemInfo, Drawable drawable) {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null && (itemInfo instanceof WorkspaceItemInfo)) {
            WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) itemInfo;
            int itemType = workspaceItemInfo.itemType;
            if ((itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || itemType == 225) && workspaceItemInfo.hasExtendedGrids()) {
                // Shortcut containers resolve to their application item, whose minimum spans
                // select the 1x1 cache entry and the morph bounds; a container without one keeps
                // the plain drawable.
                WorkspaceItemInfo finalItemInfo = getFinalItemInfo(workspaceItemInfo);
                if (finalItemInfo != null) {
                    BitmapInfo bitmapInfo1x1 = finalItemInfo.loadFromMorphIconCache(finalItemInfo.minSpanX, finalItemInfo.minSpanY);
                    Rect iconBoundsWhenMorphed = getIconBoundsWhenMorphed(launcher.getDeviceProfile(), finalItemInfo.minSpanX, finalItemInfo.minSpanY);
                    if (bitmapInfo1x1 != null) {
                        // The themed 1x1 bitmap is stretched to the morph bounds of the minimum
                        // span, with filtering on to smooth the scaling.
                        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(getThemedBitmap(finalItemInfo, bitmapInfo1x1, launcher), iconBoundsWhenMorphed.width(), iconBoundsWhenMorphed.height(), true);
                        FastBitmapDrawable fastBitmapDrawable = new FastBitmapDrawable(createScaledBitmap);
                        // Items under limited start-up keep the limiting color filter on the small
                        // icon too.
                        if (workspaceItemInfo.mLimitedStart) {
                            fastBitmapDrawable.setColorFilter(AppLimitedStartUpManager.LimitedDrawable.sLimitColorFilter);
                        }
                        return new DrawableInDragIcon(drawable, fastBitmapDrawable);
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * Renders a drawable centred into a new square bitmap of side size in the given config; scale
     * shrinks or grows it about the centre, and the drawable's own bounds are restored afterwards.
     */
    public static Bitmap createIconBitmap(Drawable drawable, float scale, int size, Bitmap.Config config, Context context) {
        // A hardware bitmap cannot be drawn into a software-backed canvas, so it is replaced
        // inside the drawable by an immutable ARGB_8888 copy; the drawable stays changed for its
        // other users.
        if (drawable instanceof OplusFastBitmapDrawable) {
            FastBitmapDrawable fastBitmapDrawable = (OplusFastBitmapDrawable) drawable;
            if (fastBitmapDrawable.mBitmap.getConfig() == Bitmap.Config.HARDWARE) {
                fastBitmapDrawable.mBitmap = fastBitmapDrawable.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        }
        // Bitmap.createBitmap rejects a size of zero or less, so size must be at least 1 even when
        // the drawable is null.
        Bitmap iconBitmap = Bitmap.createBitmap(size, size, config);
        // A null drawable yields the blank bitmap just created.
        if (drawable == null) {
            return iconBitmap;
        }
        Canvas canvas = new Canvas();
        Rect rect = new Rect();
        // As with the shared canvas, the filter clears dithering and sets bitmap filtering for
        // every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        canvas.setBitmap(iconBitmap);
        // The bounds are saved here and put back after drawing, because both paths below overwrite
        // them.
        rect.set(drawable.getBounds());
        if (drawable instanceof AdaptiveIconDrawable) {
            // Adaptive icons are inset by the larger of 3.5% of size rounded up and half the room
            // scale leaves free. Example: size 100 and scale 0.9 give max(4, 5) = 5, so a 90-pixel
            // icon is drawn at offset 5; at scale 1 the 4-pixel minimum still applies and the icon
            // is 92 pixels.
            int ceil = (int) Math.ceil(size * 0.035f);
            int max = Math.max(ceil, Math.round(((1.0f - scale) * size) / 2.0f));
            int remaining = size - max;
            int iconSize = remaining - max;
            drawable.setBounds(0, 0, iconSize, iconSize);
            int save = canvas.save();
            canvas.translate(max, max);
            // Drawables implementing BitmapInfo.Extender draw their persistence form instead of
            // their normal one.
            if (drawable instanceof BitmapInfo.Extender) {
                ((BitmapInfo.Extender) drawable).drawForPersistence(canvas);
            } else {
                drawable.draw(canvas);
            }
            canvas.restoreToCount(save);
        } else {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // A bitmap with density 0 gets the display metrics as target density, so its
                // intrinsic size is reported in display pixels before it is measured below.
                if (iconBitmap != null && bitmap.getDensity() == 0) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            int height;
            int width;
            // Keeps the aspect ratio with the longer side equal to size, and fills the square when
            // the intrinsic size is unknown. Example: 200x100 with size 100 gives ratio 2, so
            // bounds 100x50 at left 0, top 25.
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                float ratio = (float) intrinsicWidth / intrinsicHeight;
                if (intrinsicWidth > intrinsicHeight) {
                    height = (int) (size / ratio);
                    width = size;
                } else if (intrinsicHeight > intrinsicWidth) {
                    width = (int) (size * ratio);
                    height = size;
                } else {
                    width = size;
                    height = width;
                }
            } else {
                width = size;
                height = width;
            }
            int left = (size - width) / 2;
            int top = (size - height) / 2;
            drawable.setBounds(left, top, width + left, height + top);
            canvas.save();
            int center = size / 2;
            // The scale is applied about the bitmap centre, so a scale below 1 leaves an even
            // margin on every side.
            canvas.scale(scale, scale, center, center);
            drawable.draw(canvas);
            canvas.restore();
        }
        drawable.setBounds(rect);
        canvas.setBitmap(null);
        return iconBitmap;
    }

    public static String dealTitleString(String title) {
        // A null title is returned as null.
        if (title != null) {
            // UTF-8 encoded no-break space
            byte[] noBreakSpace = {-62, -96};
            // replaceAll reads the decoded text as a regular expression and removes every
            // occurrence, wherever it sits in the title.
            title = title.replaceAll(new String(noBreakSpace, StandardCharsets.UTF_8), "");
        }
        return title;
    }

    /**
     * True while any of the three rotation phases is running; the tablet bounds path then skips
     * refreshing a stale widget size config and only creates a missing one.
     */
    private static boolean deferTabletStaleWidgetSizeConfigRefreshInIconBoundsPath() {
        ScreenRotationHelper instance = ScreenRotationHelper.getInstance();
        return instance.isDuringRotationScreen() || instance.isDuringRotationFullAnim() || instance.isDuringRotationSpringAnim();
    }

    /**
     * Draws the drawable stretched to exactly width by height into a new ARGB_8888 bitmap,
     * ignoring its aspect ratio, and leaves its bounds at that size; a null drawable gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean matchesExpandData(ItemInfo itemInfo, String expandData) {
        return doMatchesExpandData(itemInfo, expandData);
    }

    public static void pauseFancyDrawable(IconFancyDrawable iconFancyDrawable) {
        doPauseFancyDrawable(iconFancyDrawable);
    }

    /**
     * Returns the shortcut ids in the add-icon preference set, each taken as the text after the
     * last separator; null entries and entries without a separator are skipped. A missing or empty
     * set gives an empty result, and an exception while reading is logged and returns the ids
     * collected so far.
     */
    public static Set<String> getAddIconShortcutIdSet(Context context) {
        Set<String> stringSet = LauncherSharedPrefs.getStringSet(context, "user_add_icon_to_launcher_app_list");
        HashSet<String> shortcutIds = new HashSet<>();
        if (stringSet != null && !stringSet.isEmpty()) {
            try {
                for (String entry : stringSet) {
                    if (entry != null && entry.contains("&")) {
                        // This splits at the last separator, while the package helpers below split
                        // at the first: an entry "pkg&a&b" yields "b" here but "a&b" in
                        // getAddIconShortcutPackageMap.
                        shortcutIds.add(entry.substring(entry.lastIndexOf(38) + 1));
                    }
                }
            } catch (Exception e) {
                ErrorAndDebugLog.logError("getAddIconShortcutIdSet,e= ", TAG, e);
            }
        }
        return shortcutIds;
    }

    /**
     * Groups the stored entries as package name to shortcut ids, splitting each at its first
     * separator; a package recorded several times gathers all its ids in one set. The map and its
     * sets are new on each call, so changing them never alters the stored preference.
     */
    public static Map<String, Set<String>> getAddIconShortcutPackageMap(Context context) {
        Set<String> stringSet = LauncherSharedPrefs.getStringSet(context, "user_add_icon_to_launcher_app_list");
        HashMap<String, Set<String>> shortcutIdsByPackage = new HashMap<>();
        if (stringSet != null && !stringSet.isEmpty()) {
            for (String entry : stringSet) {
                if (entry != null && entry.contains("&")) {
                    int indexOf = entry.indexOf("&");
                    String packageName = entry.substring(0, indexOf);
                    String shortcutId = entry.substring(indexOf + 1);
                    if (!shortcutIdsByPackage.containsKey(packageName)) {
                        shortcutIdsByPackage.put(packageName, new HashSet<>());
                    }
                    shortcutIdsByPackage.get(packageName).add(shortcutId);
                }
            }
        }
        return shortcutIdsByPackage;
    }

    /**
     * Returns the package part, before the first separator, of each stored entry; isUserAddedIcon
     * tests membership in this set.
     */
    public static Set<String> getAddIconShortcutPackageSet(Context context) {
        Set<String> stringSet = LauncherSharedPrefs.getStringSet(context, "user_add_icon_to_launcher_app_list");
        HashSet<String> packageNames = new HashSet<>();
        if (stringSet != null && !stringSet.isEmpty()) {
            for (String entry : stringSet) {
                if (entry != null && entry.contains("&")) {
                    packageNames.add(entry.substring(0, entry.indexOf("&")));
                }
            }
        }
        return packageNames;
    }

    /**
     * Loads the package's application icon and rasterises it at the configured maximum icon size.
     * A null context returns null; an unknown package logs a warning and returns
     * BitmapInfo.LOW_RES_INFO, as does a conversion that yields no bitmap.
     */
    public static BitmapInfo getAppIconBitmapByPkgName(Context context, String packageName) {
        BitmapInfo bitmapInfo = BitmapInfo.LOW_RES_INFO;
        int maxIconSize = (int) LauncherIconConfig.getInstance().getMaxIconSize();
        Drawable drawable = null;
        if (context == null) {
            return null;
        }
        try {
            if (context.getPackageManager() != null) {
                drawable = context.getPackageManager().getApplicationIcon(packageName);
            }
            Bitmap iconBitmap = BitmapUtils.drawable2Bitmap(drawable, maxIconSize, maxIconSize, false);
            return iconBitmap != null ? BitmapInfo.fromBitmap(iconBitmap) : bitmapInfo;
        } catch (PackageManager.NameNotFoundException e) {
            androidx.activity.ValueWarnLog.warn("getAppIconBitmapByPkgName: package not found, packageName=", packageName, TAG);
            return BitmapInfo.LOW_RES_INFO;
        }
    }

    /**
     * Gets an archived app's icon by reflection: it loads the package manager class named by the
     * class-name constant, obtains an instance, and calls the archived-icon method with the
     * package name. Each failure, and a null icon, falls back to the package's normal application
     * icon; a null context or empty package name returns null.
     */
    public static Drawable getArchivedAppIcon(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                Class<?> cls = Class.forName(OPLUS_PACKAGE_MANAGER_CALSS_NAME);
                Object oplusPackageManagerInstance = getOplusPackageManagerInstance(cls, context);
                if (oplusPackageManagerInstance == null) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "Failed to get OplusPackageManager instance");
                    }
                    return getDefaultArchivedIcon(context, packageName);
                }
                // The reflected call returns Object and is cast to Drawable; a result of any other
                // type throws ClassCastException, which the generic catch below turns into the
                // fallback.
                Drawable drawable = (Drawable) cls.getMethod(GET_ARCHIVED_APP_ICON_METHOD_NAME, String.class).invoke(oplusPackageManagerInstance, packageName);
                if (drawable != null) {
                    return drawable;
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "Icon is null get Archive for package: " + packageName);
                }
                return getDefaultArchivedIcon(context, packageName);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                LogUtils.e(TAG, "OplusPackageManager class not found ", e);
                return getDefaultArchivedIcon(context, packageName);
            } catch (Exception e) {
                LogUtils.e(TAG, "Error calling getArchivedAppIconWithoutOverlay", e);
                return getDefaultArchivedIcon(context, packageName);
            }
        }
        LogUtils.d(TAG, "getArchivedAppIcon context or packageName is null");
        return null;
    }

    /**
     * Only a shortcut container with an application item yields a backup foreground: that item's
     * cached 1x1 bitmap, which can still be null; everything else returns null.
     */
    private static BitmapInfo getBackupFgBitmapFromMorphIconCache(ItemInfoWithIcon itemInfoWithIcon) {
        ItemInfoWithIcon applicationItem;
        if ((itemInfoWithIcon instanceof ShortcutContainerInfo) && (applicationItem = ((ShortcutContainerInfo) itemInfoWithIcon).getApplicationItem()) != null) {
            return applicationItem.loadFromMorphIconCache(1, 1);
        }
        return null;
    }

    /**
     * Returns the baseline y that centres the font's ascent-to-descent box in a box of the given
     * height. Example: height 100, ascent -30 and descent 10 give 20 - 10 + 50 = 60, so text spans
     * 30 to 70 around the midpoint 50. A null paint returns 0.
     */
    public static float getBaselineInVerticalCenter(float height, Paint paint) {
        if (paint == null) {
            return 0.0f;
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float descent = fontMetrics.descent;
        return ((descent - fontMetrics.ascent) / 2.0f) - descent + (height / 2.0f);
    }

    /** The same radius for an icon size given in whole pixels. */
    public static float getBigFolderOrCardRadius(Context context, int iconSize) {
        return getBigFolderOrCardRadius(context, (float) iconSize);
    }

    /** The corner radius of a small (1x1) folder icon: the configured icon radius. */
    public static float getSmallFolderRadius(Context context, float iconSize) {
        return getFolderIconRadius(context, iconSize, 1, 1, true);
    }

    /** The size in pixels icons are drawn at with the current device profile. */
    public static int getIconVisibleSize(Context context) {
        return LauncherAppState.getIDP(context).getDeviceProfile(context).icon().getIconSizePx();
    }

    /**
     * Scales the big-folder radius dimension by iconSize over the configured badge baseline.
     * Example: a 20-pixel dimension, baseline 60 and icon size 120 give 40. A null context or a
     * zero dimension returns 0.
     */
    public static float getBigFolderOrCardRadius(Context context, float iconSize) {
        float dimensionPixelSize = context != null ? context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.big_folder_bg_radius) : 0.0f;
        if (dimensionPixelSize != 0.0f) {
            return (iconSize / LauncherIconConfig.getInstance().getBadgeBaseLine()) * dimensionPixelSize;
        }
        return 0.0f;
    }

    /**
     * Builds a morph rectangle from the icon's top edge and cell metrics. Width 1 centres the icon
     * horizontally; width 2 runs from bgHorizontal to two cell widths minus bgHorizontal; height 2
     * adds one cell height to the bottom; any other span gives an icon-high strip from x 0 across
     * one cell width.
     */
    private static Rect getBoundsBySpan(int top, int bgHorizontal, int cellWidth, int cellHeight, int iconSize, int spanX, int spanY) {
        Rect rect = new Rect();
        int bottom = top + iconSize;
        // Example with top 10, cell 100x120, icon 60 and bgHorizontal 15: 1x1 gives (20,10,80,70),
        // 1x2 gives (20,10,80,190), 2x1 gives (15,10,185,70) and 2x2 gives (15,10,185,190).
        if (spanX == 1 && spanY == 1) {
            bgHorizontal = (cellWidth - iconSize) / 2;
            cellWidth = bgHorizontal + iconSize;
        } else if (spanX == 1 && spanY == 2) {
            bgHorizontal = (cellWidth - iconSize) / 2;
            cellWidth = bgHorizontal + iconSize;
            bottom += cellHeight;
        } else if (spanX != 2 || spanY != 1) {
            if (spanX == 2 && spanY == 2) {
                cellWidth = (cellWidth * 2) - bgHorizontal;
                bottom += cellHeight;
            } else {
                bgHorizontal = 0;
            }
        } else {
            cellWidth = (cellWidth * 2) - bgHorizontal;
        }
        rect.set(bgHorizontal, top, cellWidth, bottom);
        return rect;
    }

    /**
     * Loads a cluster icon through the loader utility; any exception is logged and gives null, and
     * the elapsed time is logged in both cases.
     */
    public static Drawable getClusterIconDrawable(Context context, MorphIconInfo morphIconInfo) {
        Drawable drawable;
        long currentTimeMillis = System.currentTimeMillis();
        try {
            drawable = UxIconLoaderUtil.getInstance().loadMorphUxIcon(context, morphIconInfo);
        } catch (Exception e) {
            LogUtils.e(TAG, "getClusterIconDrawable error!!");
            drawable = null;
        }
        LogUtils.d(TAG, "[cost]getClusterIconDrawable: " + (System.currentTimeMillis() - currentTimeMillis));
        return drawable;
    }

    /**
     * Fallback for getArchivedAppIcon: the package's normal application icon, or null when the
     * package is unknown.
     */
    private static Drawable getDefaultArchivedIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "Error calling getDefaultArchivedIcon getApplicationIcon", e);
            return null;
        }
    }

    /**
     * Builds the disabled look as one color matrix. Each color channel is halved and raised by 127
     * and alpha is multiplied by the argument, then saturation 0 turns the result grey. Example:
     * white becomes 254.5 and black 127 before greying, giving a light, low-contrast grey.
     */
    public static ColorFilter getDisabledColorFilter(float alpha) {
        ColorMatrix brightnessMatrix = new ColorMatrix();
        ColorMatrix desaturateMatrix = new ColorMatrix();
        desaturateMatrix.setSaturation(0.0f);
        float[] array = brightnessMatrix.getArray();
        array[0] = DISABLED_BRIGHTNESS;
        array[6] = DISABLED_BRIGHTNESS;
        array[12] = DISABLED_BRIGHTNESS;
        array[4] = 127.0f;
        array[9] = 127.0f;
        array[14] = 127.0f;
        array[18] = alpha;
        // preConcat places the brightness matrix before desaturation, so each color goes through
        // brightness first.
        desaturateMatrix.preConcat(brightnessMatrix);
        return new ColorMatrixColorFilter(desaturateMatrix);
    }

    /**
     * Returns a list-sized copy of the drawable, or of the default app icon when the drawable is
     * null. A null context returns null, since neither the size nor the default icon can be read.
     */
    public static Drawable getDrawableForListIcon(Context context, Drawable drawable) {
        int iconSize;
        Drawable icon = drawable;
        if (context != null) {
            iconSize = (int) context.getResources().getDimension(R.dimen.app_icon_size_in_list);
        } else {
            iconSize = 0;
        }
        if (icon == null && context != null) {
            icon = context.getDrawable(R.drawable.sym_def_app_icon);
        }
        if (context != null) {
            return zoomDrawable(context, icon, iconSize, iconSize);
        }
        return null;
    }

    /**
     * Loads a fancy drawable for the spans through the icon cache. A 1x1 span uses square bounds
     * of the icon size and format type 100; larger spans use the morph bounds and type 0. Only an
     * IconFancyDrawable is sized to those bounds and resumed before it is returned; any other
     * result comes back unchanged.
     */
    public static Drawable getFancyDrawableForFIV(int spanX, int spanY, Context context, IconCache iconCache, DeviceProfile deviceProfile, ItemInfoWithIcon itemInfoWithIcon) {
        ComponentName targetComponent = itemInfoWithIcon.getTargetComponent();
        float folderIconRadius = getFolderIconRadius(context, deviceProfile.mIconParam.getIconSizePx(), spanX, spanY, true);
        FancyIconFormat fancyIconFormat = new FancyIconFormat.Builder().spanX(spanX).spanY(spanY).isThemedMonoIcon(LauncherIconConfig.getInstance().isThemedIconEnabled()).build();
        // The cached 1x1 bitmap, when present, becomes the backup foreground for the loader.
        if (itemInfoWithIcon.loadFromMorphIconCache(1, 1) != null) {
            fancyIconFormat.setBackupFgBitmap(itemInfoWithIcon.loadFromMorphIconCache(1, 1).icon);
        }
        // With round radius, 1x2 and 2x1 shapes use half the icon size as radius, so their short
        // ends are fully rounded.
        if (isMiddle(spanX, spanY) && isIconRadiusRound()) {
            folderIconRadius = deviceProfile.mIconParam.getIconSizePx() / 2.0f;
        }
        fancyIconFormat.setRoundRectRadius(folderIconRadius);
        setFancyIconFormatWightIfNeeded(fancyIconFormat, spanX, spanY);
        Rect iconBoundsWhenMorphed = getIconBoundsWhenMorphed(deviceProfile, spanX, spanY);
        long currentTimeMillis = System.currentTimeMillis();
        LogUtils.d(TAG, "getFancyDrawableForFIV begin");
        if (switchInfo2IconSpe(spanX, spanY) == 0) {
            iconBoundsWhenMorphed = new Rect(0, 0, deviceProfile.mIconParam.getIconSizePx(), deviceProfile.mIconParam.getIconSizePx());
            fancyIconFormat.setIconType(FANCY_NORMAL_ICON);
        } else {
            fancyIconFormat.setIconType(FANCY_MORPH_ICON);
        }
        Drawable fancyDrawable = iconCache.sOPlusIconCacheExtV2.loadFancyIconMorphForFLV(context, targetComponent, iconBoundsWhenMorphed.width(), iconBoundsWhenMorphed.height(), fancyIconFormat);
        if (fancyDrawable instanceof IconFancyDrawable) {
            fancyDrawable.setBounds(0, 0, iconBoundsWhenMorphed.width(), iconBoundsWhenMorphed.height());
            ((IconFancyDrawable) fancyDrawable).onResume();
            return fancyDrawable;
        }
        LogUtils.d(TAG, "getFancyDrawableForFIV error!!!");
        LogUtils.d(TAG, "[cost]getFancyDrawable: " + (System.currentTimeMillis() - currentTimeMillis));
        return fancyDrawable;
    }

    /**
     * Shortcut containers resolve to their application item, which may be null; any other item is
     * returned as it is.
     */
    public static WorkspaceItemInfo getFinalItemInfo(WorkspaceItemInfo workspaceItemInfo) {
        if ((Object) workspaceItemInfo instanceof ShortcutContainerInfo) {
            return ((ShortcutContainerInfo) (Object) workspaceItemInfo).getApplicationItem();
        }
        return workspaceItemInfo;
    }

    /**
     * Returns the corner radius for a shape of the given spans. A 1x1 span gets the configured
     * icon radius for that size, unscaled. Other spans get a base radius scaled by iconSize over
     * the badge baseline: the big-folder dimension when both spans exceed 1. Example: baseline 60,
     * icon 120 and a 20-pixel big-folder dimension give 40 for 2x2.
     */
    public static float getFolderIconRadius(Context context, float iconSize, int spanX, int spanY, boolean adjust) {
        float iconRadius;
        float badgeBaseLine = iconSize / LauncherIconConfig.getInstance().getBadgeBaseLine();
        if (spanX == 1 && spanY == 1) {
            return LauncherIconConfig.getInstance().getIconRadius(iconSize, adjust);
        }
        if (spanX > 1 && spanY > 1) {
            iconRadius = context.getResources().getDimensionPixelSize(R.dimen.big_folder_bg_radius);
        } else {
            // Spans with one side of 1 (1x2, 2x1, and also shapes such as 1x3) pick by radius
            // type: the dp_18 dimension for oval, the configured icon radius for round, and the
            // middle-folder dimension otherwise.
            if (isIconRadiusOval()) {
                iconRadius = context.getResources().getDimensionPixelSize(R.dimen.dp_18);
            } else if (isIconRadiusRound()) {
                iconRadius = LauncherIconConfig.getInstance().getIconRadius(iconSize, true);
            } else {
                iconRadius = context.getResources().getDimensionPixelSize(R.dimen.middle_folder_bg_radius);
            }
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder("getMiddleIconRadius: ");
                sb.append(iconRadius);
                sb.append(",radiusType:");
                sb.append(LauncherIconConfig.getInstance().getRadiusType());
                sb.append(",spanXY:");
                sb.append(spanX);
                sb.append("_");
                sb.append(spanY);
                LogUtils.d(TAG, sb.toString());
            }
        }
        return iconRadius * badgeBaseLine;
    }

    /**
     * Computes where a morph icon sits for the given spans. The top gap is the cell height left
     * after padding, icon and label, times the icon factor. The horizontal inset comes from the
     * widget size config, which is created first when missing (and on tablets also refreshed when
     * stale). Example: cell height 200, padding 8, icon 120, label 32 and factor 0.5 give top 20.
     */
    public static Rect getIconBoundsWhenMorphed(DeviceProfile deviceProfile, int spanX, int spanY) {
        // Without a grid config the factor defaults to 0.5.
        float iconFactor = deviceProfile.config() != null ? getIconFactor(deviceProfile.config()).floatValue() : ICON_TOP_FACTOR_HALF;
        int iconSizePx = deviceProfile.mIconParam.getIconSizePx();
        int mIconTextHeight = deviceProfile.mIconParam.getMIconTextHeight();
        int[] cellSize = new int[2];
        resolveMorphCellSize(deviceProfile, cellSize);
        int cellWidth = cellSize[0];
        int cellHeight = cellSize[1];
        int top = (int) ((cellHeight - (deviceProfile.mIconParam.getIconDrawablePaddingPx() + iconSizePx + mIconTextHeight)) * iconFactor);
        if (AppFeatureUtils.isTablet()) {
            maybeUpdateAreaWidgetConfigForTabletIconBounds(deviceProfile, cellWidth, cellHeight);
        } else if (deviceProfile.mWidgetSizeConfig == null) {
            deviceProfile.updateAreaWidgetConfigIfNeed(cellWidth, cellHeight, deviceProfile.config().getInv().getNumRows(), deviceProfile.config().getInv().getNumColumns());
        }
        // The widget size config must be set by this point, because its background inset is read
        // without a null check.
        return getBoundsBySpan(top, deviceProfile.mWidgetSizeConfig.getBgHorizontal(deviceProfile.mConfig.getRes()), cellWidth, cellHeight, iconSizePx, spanX, spanY);
    }

    /**
     * Preview version of getIconBoundsWhenMorphed: content height and cell size come from the cell
     * layout for spanX by spanY, and the rectangle is built for boundsSpanX by boundsSpanY, which
     * may differ from the measured spans.
     */
    public static Rect getIconBoundsWhenPreview(DeviceProfile deviceProfile, int spanX, int spanY, int iconSize, int boundsSpanX, int boundsSpanY) {
        float iconFactor = getIconFactor(deviceProfile.config(), spanX);
        int contentHeightOnMeasure = deviceProfile.cellLayout().getContentHeightOnMeasure(iconSize, spanX);
        Point cellSize = deviceProfile.cellLayout().getCellSize(spanX, spanY);
        int cellWidth = cellSize.x;
        int cellHeight = cellSize.y;
        int top = (int) ((cellHeight - contentHeightOnMeasure) * iconFactor);
        if (AppFeatureUtils.isTablet()) {
            maybeUpdateAreaWidgetConfigForTabletIconBounds(deviceProfile, cellWidth, cellHeight);
        } else if (deviceProfile.mWidgetSizeConfig == null) {
            // Outside tablets the config is only created when missing; here spanY and spanX are
            // passed in the rows and columns positions.
            deviceProfile.updateAreaWidgetConfigIfNeed(cellWidth, cellHeight, spanY, spanX);
        }
        // The candidate inset is half of twice the cell width minus icon size and cell height,
        // then passed through clipBgHorizontal with the spans. Example: cell 100x120 and icon 60
        // give round((200 - 60 - 120) / 2) = 10 before clipping.
        return getBoundsBySpan(top, deviceProfile.mWidgetSizeConfig.clipBgHorizontal(deviceProfile.mConfig.getRes(), Math.round(((cellWidth * 2) - iconSize - cellHeight) / 2.0f), spanX, spanY), cellWidth, cellHeight, iconSize, boundsSpanX, boundsSpanY);
    }

    /**
     * Uses the grid's own column count.
     */
    public static Float getIconFactor(ConfigParam configParam) {
        return getIconFactor(configParam, configParam.getNumColumns());
    }

    /**
     * Folder icons with folder info use the folder's spans, and BubbleTextViews tagged with an
     * icon item use the item's spans; every other view gets the configured 1x1 icon radius.
     */
    public static float getIconOrFolderRadius(Context context, float iconSize, View view) {
        if (view instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) view;
            if (folderIcon.getFolderInfo() != null) {
                float folderIconRadius = getFolderIconRadius(context, iconSize, folderIcon.getFolderInfo().getSpanX(), folderIcon.getFolderInfo().getSpanY(), true);
                android.window.PairDebugLog.logPair("getIconRadius, folder iconSize=", iconSize, ",radius=", folderIconRadius, TAG);
                return folderIconRadius;
            }
        }
        if ((view instanceof BubbleTextView) && (view.getTag() instanceof ItemInfoWithIcon)) {
            ItemInfoWithIcon itemInfoWithIcon = (ItemInfoWithIcon) view.getTag();
            float itemIconRadius = getFolderIconRadius(context, iconSize, itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY(), true);
            android.window.PairDebugLog.logPair("getIconRadius, bubbleTextView iconSize=", iconSize, ",radius=", itemIconRadius, TAG);
            return itemIconRadius;
        }
        return LauncherIconConfig.getInstance().getIconRadius(iconSize, true);
    }

    /**
     * Places a square icon of the span's temporary icon size centred horizontally in the cell,
     * with its top at the spare height (cell height minus content height) times the icon factor.
     * Example: cell 100x200, icon 60, content 120 and factor 0.5 give (20,40,80,100).
     */
    public static Rect getIconUx(DeviceProfile deviceProfile, int cellWidth, int cellHeight, int spanX, int spanY) {
        Rect rect = new Rect();
        float iconFactor = getIconFactor(deviceProfile.config(), spanX);
        int iconSizeTmp = deviceProfile.cellLayout().getIconSizeTmp(spanX, spanY);
        int contentHeight = (int) ((cellHeight - deviceProfile.cellLayout().getContentHeight(spanX, spanY)) * iconFactor);
        int left = (cellWidth - iconSizeTmp) / 2;
        rect.set(left, contentHeight, left + iconSizeTmp, iconSizeTmp + contentHeight);
        return rect;
    }

    /**
     * Null arguments, auto-install apps and items without a target component resolve to null.
     */
    public static LauncherActivityInfo getLauncherActivityInfo(Context context, ItemInfoWithIcon itemInfoWithIcon, boolean strict) {
        if (context == null || itemInfoWithIcon == null || itemInfoWithIcon.isAutoInstallApp() || itemInfoWithIcon.getTargetComponent() == null) {
            return null;
        }
        Intent intent = itemInfoWithIcon.getIntent();
        // Promise items in a new-installing state resolve to null; every other item is resolved
        // through the compat helper first and, when that finds nothing, directly through
        // LauncherApps.
        if (!itemInfoWithIcon.mInstallState.isNewInstallingType() || !(itemInfoWithIcon instanceof PromiseAppInfo)) {
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            LauncherActivityInfo activityInfo = OplusLauncherAppsCompat.getInstance(context).resolveActivity(intent, itemInfoWithIcon.user);
            if (activityInfo == null) {
                LogUtils.e(TAG, "cached activity info is null, get info from LauncherApps. intent=" + intent);
                if (launcherApps != null) {
                    return launcherApps.resolveActivity(intent, itemInfoWithIcon.user);
                }
                return null;
            }
            LogUtils.d(TAG, "activityInfo =" + activityInfo);
            return activityInfo;
        }
        return null;
    }

    /**
     * Loads a morph icon through the loader helper with the current icon config and the given
     * format, logging the elapsed time.
     */
    public static Drawable getMorphIconDrawable(Context context, IconFormat iconFormat, ComponentName componentName) {
        Drawable drawable;
        long currentTimeMillis = System.currentTimeMillis();
        try {
            drawable = UxIconLoaderHelper.loadMorphUxIcon(context, componentName, LauncherIconConfig.getInstance().getIconConfig(), iconFormat);
        } catch (Exception e) {
            LogUtils.w(TAG, "loadMorphUxIcon error!! componentName=" + componentName + " e=" + e);
            drawable = null;
            // Only a timeout gets a second attempt, a cover-up icon built from the same format
            // with type 0; other errors and a failing cover-up give null.
            if (e instanceof TimeoutException) {
                try {
                    drawable = UxIconLoaderUtil.getInstance().createMorphCoverup(context, new MorphIconInfo(componentName, componentName != null ? componentName.getPackageName() : "", 0, LauncherIconConfig.getInstance().getIconConfig(), iconFormat));
                } catch (Exception e2) {
                    LogUtils.e(TAG, "loadMorphUxIcon finally error!! componentName=" + componentName + " ex=" + e2);
                    drawable = null;
                }
            }
        }
        LogUtils.d(TAG, "[cost]getMorphIconDrawable: " + (System.currentTimeMillis() - currentTimeMillis));
        return drawable;
    }

    /** The same radius for an icon size given in whole pixels. */
    public static float getOnePlusTwoCardRadius(Context context, int iconSize) {
        return getOnePlusTwoCardRadius(context, (float) iconSize);
    }

    /**
     * Picks a base radius by radius type and scales it by iconSize over the badge baseline; a null
     * context returns 0. When the default-round-radius check holds, every type uses the oval-round
     * config radius; otherwise round uses the icon radius, oval the card oval dimension, and other
     * types the 2x1 folder radius.
     */
    public static float getOnePlusTwoCardRadius(Context context, float iconSize) {
        if (context == null) {
            LogUtils.i(TAG, "getFullRoundCardRadius. context is null");
            return 0.0f;
        }
        float badgeBaseLine = iconSize / LauncherIconConfig.getInstance().getBadgeBaseLine();
        float cardRadius;
        if (isIconRadiusRound()) {
            if (isOOSDefaultRoundRadius()) {
                cardRadius = LauncherIconConfig.getInstance().getOvalRoundIconRadius(iconSize, true);
            } else {
                cardRadius = LauncherIconConfig.getInstance().getIconRadius(iconSize, true);
            }
        } else if (isIconRadiusOval()) {
            if (isOOSDefaultRoundRadius()) {
                cardRadius = LauncherIconConfig.getInstance().getOvalRoundIconRadius(iconSize, true);
            } else {
                cardRadius = context.getResources().getDimensionPixelSize(R.dimen.launcher_card_view_oval_radius);
            }
        } else if (isOOSDefaultRoundRadius()) {
            cardRadius = LauncherIconConfig.getInstance().getOvalRoundIconRadius(iconSize, true);
        } else {
            cardRadius = getFolderIconRadius(context, iconSize, 2, 1, true);
        }
        float radius = cardRadius * badgeBaseLine;
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "getFullRoundCardRadius(), radius: " + radius);
        }
        return radius;
    }

    /**
     * Returns an instance of the reflected class, trying a public constructor that takes a Context
     * first and then a static factory method that takes a Context. Null arguments return null;
     * exceptions from the factory call reach the caller, whose catches turn them into the fallback
     * icon.
     */
    private static Object getOplusPackageManagerInstance(Class<?> cls, Context context) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (context != null && cls != null) {
            try {
                Constructor<?> constructor = cls.getConstructor(Context.class);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "Created new OplusPackageManager instance with constructor");
                }
                return constructor.newInstance(context);
            } catch (NoSuchMethodException | InstantiationException e) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "Constructor not accessible, using getOplusPackageManager method");
                }
                return cls.getMethod(GET_OPLUS_PACKAGE_MANAGER_METHOD_NAME, Context.class).invoke(null, context);
            }
        }
        LogUtils.d(TAG, "getOplusPackageManagerInstance context or oplusPmClass is null");
        return null;
    }

    /**
     * Returns the square around a dot placed inside an icon's top corner, right or left. The dot
     * centre starts offset pixels in from the corner; when the canvas leaves too little room
     * beside or above the icon, the offset is recomputed from the larger shortfall. Round radius
     * moves the dot 2dp further inward on both axes and oval 1dp.
     */
    public static Rect getPositionForDot(Rect iconBounds, Rect canvasBounds, int dotRadius, int offset, boolean alignRight) {
        Rect rect = new Rect();
        int top = iconBounds.top;
        int centerX;
        int centerY;
        if (alignRight) {
            int right = iconBounds.right;
            int xSpace = canvasBounds.right - right;
            int ySpace = top - canvasBounds.top;
            // Example, right-aligned: icon right 90 and top 20 in a canvas 100 wide from top 0,
            // dotRadius 12, offset 4. xSpace 10 is short, xLack 2 beats yLack -8, so candidate 10
            // replaces 4 and the centre is (80, 30) before the radius-type shift.
            if (xSpace < dotRadius || ySpace < dotRadius - 2) {
                int xLack = dotRadius - xSpace;
                int yLack = dotRadius - ySpace;
                int candidate = xLack >= yLack ? dotRadius - xLack : dotRadius - yLack;
                if (candidate >= offset) {
                    offset = candidate;
                }
            }
            centerX = right - offset;
            centerY = top + offset;
            if (isIconRadiusRound()) {
                centerX -= Utilities.dpToPx(2.0f);
                centerY += Utilities.dpToPx(2.0f);
            } else if (isIconRadiusOval()) {
                centerX -= Utilities.dpToPx(1.0f);
                centerY += Utilities.dpToPx(1.0f);
            }
        } else {
            int left = iconBounds.left;
            int xSpace = left - canvasBounds.left;
            int ySpace = top - canvasBounds.top;
            // Example, left-aligned with left 10, top 20 and the same radius: xLack 2 beats yLack
            // -8, so the offset becomes 2 + 12 = 14 and the centre (24, 34) before the radius-type
            // shift.
            if (xSpace < dotRadius || ySpace < dotRadius - 2) {
                int xLack = dotRadius - xSpace;
                int yLack = dotRadius - ySpace;
                if (xLack >= yLack) {
                    offset = xLack + dotRadius;
                } else {
                    offset = dotRadius + yLack;
                }
            }
            centerX = left + offset;
            centerY = top + offset;
            if (isIconRadiusRound()) {
                centerX += Utilities.dpToPx(2.0f);
                centerY += Utilities.dpToPx(2.0f);
            } else if (isIconRadiusOval()) {
                centerX += Utilities.dpToPx(1.0f);
                centerY += Utilities.dpToPx(1.0f);
            }
        }
        rect.set(centerX - dotRadius, centerY - dotRadius, centerX + dotRadius, centerY + dotRadius);
        return rect;
    }

    /**
     * Same placement as getIconUx, but the spare height uses the cell layout's preview content
     * height.
     */
    public static Rect getPreviewIconUx(DeviceProfile deviceProfile, int cellWidth, int cellHeight, int spanX, int spanY) {
        Rect rect = new Rect();
        float iconFactor = getIconFactor(deviceProfile.config(), spanX);
        int iconSizeTmp = deviceProfile.cellLayout().getIconSizeTmp(spanX, spanY);
        int previewContentHeight = (int) ((cellHeight - deviceProfile.cellLayout().getPreviewContentHeight(spanX, spanY)) * iconFactor);
        int left = (cellWidth - iconSizeTmp) / 2;
        rect.set(left, previewContentHeight, left + iconSizeTmp, iconSizeTmp + previewContentHeight);
        return rect;
    }

    /**
     * An archived package uses the archived icon; otherwise, or when that gives null, the package
     * manager's icon. An unknown package is rethrown as an unchecked RuntimeException, which
     * callers must catch themselves.
     */
    public static Bitmap getSplitIconBitmap(Context context, PackageManager packageManager, String packageName, int size) {
        try {
            Drawable drawable = null;
            if (AppArchiveManager.isAppArchived(packageName)) {
                drawable = getArchivedAppIcon(context, packageName);
            }
            if (drawable == null && packageManager != null) {
                drawable = packageManager.getApplicationIcon(packageName);
            }
            return BitmapUtils.drawable2Bitmap(drawable, size, size, false);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fancy items prefer their cached fancy drawable for the minimum span; others, and fancy items
     * without one, draw a new icon from the bitmap info.
     */
    private static Bitmap getThemedBitmap(WorkspaceItemInfo workspaceItemInfo, BitmapInfo bitmapInfo, Launcher launcher) {
        Drawable loadFromFancyMorphIconCache;
        if (workspaceItemInfo.mIsFancyIcon) {
            loadFromFancyMorphIconCache = workspaceItemInfo.loadFromFancyMorphIconCache(workspaceItemInfo.minSpanX, workspaceItemInfo.minSpanY);
            if (loadFromFancyMorphIconCache == null) {
                loadFromFancyMorphIconCache = bitmapInfo.newIcon(launcher, 0);
            }
        } else {
            loadFromFancyMorphIconCache = bitmapInfo.newIcon(launcher, 0);
        }
        int width = loadFromFancyMorphIconCache.getBounds().width();
        int height = loadFromFancyMorphIconCache.getBounds().height();
        // Drawables without bounds fall back to their intrinsic size.
        if (width <= 0) {
            width = loadFromFancyMorphIconCache.getIntrinsicWidth();
        }
        if (height <= 0) {
            height = loadFromFancyMorphIconCache.getIntrinsicHeight();
        }
        final Drawable icon = loadFromFancyMorphIconCache;
        // Rendering goes through drawDrawableToCanvas, which stretches the icon over the whole
        // hardware bitmap.
        return BitmapRenderer.createHardwareBitmap(width, height, canvas -> drawDrawableToCanvas(icon, canvas));
    }

    public static String getZoomWindowPackage() {
        return sZoomWindowPackage;
    }

    /**
     * True only for application or type-225 items whose info reports extended grids; null gives
     * false.
     */
    public static boolean hasExtendedGridsByInfo(ItemInfo itemInfo) {
        int itemType;
        if (itemInfo != null && ((itemType = itemInfo.itemType) == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || itemType == 225)) {
            return itemInfo.hasExtendedGrids();
        }
        return false;
    }

    /**
     * Scans the current workspace for an application icon, a shortcut container, or an application
     * inside a flexible folder icon that belongs to the package. Without a launcher, a workspace
     * or a package name the result is false.
     */
    public static boolean hasIconOrShortcutContainer(String packageName) {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null || packageName == null) {
            return false;
        }
        // The one-element array lets the lambda record a match, since a lambda cannot assign a
        // local variable.
        boolean[] found = {false};
        workspace.mapOverItems((info, view) -> matchPackageItem(packageName, found, info, view));
        return found[0];
    }

    /**
     * Returns TRUE when the view's icon item bitmap carries the work flag; a null view, another
     * tag type or a missing bitmap gives FALSE, so the boxed result is never null.
     */
    public static Boolean isAppWorkProfile(View view) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof ItemInfoWithIcon) {
                BitmapInfo bitmapInfo = ((ItemInfoWithIcon) tag).bitmap;
                if (bitmapInfo != null) {
                    return (bitmapInfo.flags & BitmapInfo.FLAG_WORK) != 0;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Asks the favorites provider for a placed application row of the package. Null context or
     * empty package, a query exception and a missing cursor all give false.
     */
    public static boolean isApplicationExistInDatabase(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Cursor cursor = null;
        boolean exists;
        try {
            // Example for package com.example.app: itemType 0 and an intent containing
            // "component=com.example.app/" or "package=com.example.app;". Rows whose cellX or
            // cellY is -1 do not count.
            String[] selectionArgs = {String.valueOf(0), "%component=" + packageName + "/%", "%package=" + packageName + ";%"};
            cursor = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"_id"}, "itemType = ? AND (intent LIKE ? OR intent LIKE ?) AND cellX != -1 AND cellY != -1", selectionArgs, null);
            exists = cursor != null && cursor.getCount() > 0;
            if (exists) {
                LogUtils.toFile(TAG, "isApplicationExistInDatabase: found application in database, package=" + packageName, true);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isApplicationExistInDatabase: query error", e);
            return false;
        } finally {
            // The cursor is closed on every path, and a failure while closing is only logged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "Failed to close cursor", e);
                }
            }
        }
        return exists;
    }

    /**
     * True only for theme 3 with icon shape 0; a null config gives false.
     */
    public static boolean isCalculateIconRadius(IconConfig iconConfig) {
        return iconConfig != null && iconConfig.getTheme() == 3 && iconConfig.getIconShape() == 0;
    }

    /**
     * True when the radius type and the icon shape are both 0 and the theme is 2, 3, 6 or 7.
     */
    public static boolean isDefaultThemeRadiusRectangle() {
        int theme = LauncherIconConfig.getInstance().getTheme();
        return LauncherIconConfig.getInstance().getRadiusType() == 0 && LauncherIconConfig.getInstance().getIconShape() == 0 && (theme == 2 || theme == 3 || theme == 6 || theme == 7);
    }

    public static boolean isDisguisedFolder(ItemInfoWithIcon itemInfoWithIcon) {
        // Items whose target activity class equals one of the three activity class-name constants
        // count as disguised folders; null items or components give false.
        if (itemInfoWithIcon != null && itemInfoWithIcon.getTargetComponent() != null) {
            String className = itemInfoWithIcon.getTargetComponent().getClassName();
            return MARKET_HEYTAP_CLASSNAME_HOTAPP.equals(className) || MARKET_HEYTAP_CLASSNAME_HOTGAME.equals(className) || HOT_GAMES_RECOMMEND_CLASSNAME.equals(className);
        }
        return false;
    }

    /**
     * A fancy drawable counts as recycled when it has no controller, its controller has no root,
     * or the root's thread reports stopped; the argument itself must not be null.
     */
    public static boolean isFancyIconRecycled(IconFancyDrawable iconFancyDrawable) {
        BaseRendererController controller = iconFancyDrawable.getController();
        if (controller == null) {
            return true;
        }
        ScreenElementRoot root = controller.getRoot();
        return root == null || root.isThreadStoped();
    }

    /**
     * Radius type codes from the icon config: 1 is oval, 0 rectangle and 2 round; any other code
     * matches none of the three checks.
     */
    public static boolean isIconRadiusOval() {
        return LauncherIconConfig.getInstance().getRadiusType() == 1;
    }

    public static boolean isIconRadiusRectangle() {
        return LauncherIconConfig.getInstance().getRadiusType() == 0;
    }

    public static boolean isIconRadiusRound() {
        return LauncherIconConfig.getInstance().getRadiusType() == 2;
    }

    /**
     * Only 1x2 and 2x1 count as middle shapes.
     */
    public static boolean isMiddle(int spanX, int spanY) {
        if (spanX == 1 && spanY == 2) {
            return true;
        }
        return spanX == 2 && spanY == 1;
    }

    /**
     * Always false unless FeatureOption.isOPExpDevice is set; then false only when the theme is 2,
     * 3, 6 or 7, the config reports the default theme, and the icon shape is 0.
     */
    public static boolean isOOSDefaultRoundRadius() {
        int theme = LauncherIconConfig.getInstance().getTheme();
        boolean isDefaultThemeType = theme == 2 || theme == 3 || theme == 6 || theme == 7;
        if (!FeatureOption.isOPExpDevice) {
            return false;
        }
        return !isDefaultThemeType || !LauncherIconConfig.getInstance().isDefaultTheme() || LauncherIconConfig.getInstance().getIconShape() != 0;
    }

    /**
     * Looks through every folder in the background model for an item whose target component is in
     * the package, holding the model's lock for the whole scan. No app state or an empty package
     * name gives false.
     */
    public static boolean isPackageInAnyFolder(String packageName) {
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        BgDataModel bgDataModel = appState.getModel().mBgDataModel;
        synchronized (bgDataModel) {
            Iterator<FolderInfo> it = bgDataModel.folders.iterator();
            while (it.hasNext()) {
                Iterator<WorkspaceItemInfo> it2 = it.next().contents.iterator();
                while (it2.hasNext()) {
                    ComponentName targetComponent = it2.next().getTargetComponent();
                    if (targetComponent != null && TextUtils.equals(packageName, targetComponent.getPackageName())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * True when either span is below 2, so for 1x1, 1x2, 2x1 and any shape one cell wide or high.
     */
    public static boolean isSmallerThan2X2(int spanX, int spanY) {
        return spanX < 2 || spanY < 2;
    }

    /**
     * Checks the current launcher mode.
     */
    public static boolean isSupportMorphIcon() {
        return isSupportMorphIcon(LauncherModeManager.getInstance().getCurLauncherMode());
    }

    /**
     * True only when the package was recorded as user-added and the add-icon manager still allows
     * the package.
     */
    public static boolean isUserAddedIcon(Context context, String packageName) {
        return context != null && packageName != null && getAddIconShortcutPackageSet(context).contains(packageName) && CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(packageName);
    }

    /**
     * Parses the entry with ExpandUtils into a package name and a user id and compares both with
     * the item's target package and user.
     */
    private static boolean doMatchesExpandData(ItemInfo itemInfo, String expandData) {
        String realPkgName = ExpandUtils.getRealPkgName(expandData);
        int userId = ExpandUtils.getUserId(expandData);
        if (Objects.equals(itemInfo.getTargetPackage(), realPkgName) && itemInfo.getUser().getIdentifier() == userId) {
            return true;
        }
        return false;
    }

    private static void fitDrawableToCanvas(Drawable drawable, Canvas canvas) {
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
    }

    /**
     * Callback for Workspace.mapOverItems: sets found[0] and returns true on a match.
     * BubbleTextViews match application items of the package, shortcut containers match any
     * workspace item of it, and flexible folder icons match when an application inside has a
     * component in the package.
     */
    private static boolean matchPackageItem(String packageName, boolean[] found, ItemInfo info, View view) {
        if (view instanceof BubbleTextView) {
            if (info instanceof WorkspaceItemInfo) {
                ItemInfo workspaceItemInfo = (WorkspaceItemInfo) info;
                if (packageName.equals(workspaceItemInfo.getTargetPackage()) && workspaceItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                    found[0] = true;
                    return true;
                }
            }
        } else if (view instanceof ShortcutContainer) {
            if (info instanceof WorkspaceItemInfo && packageName.equals(((WorkspaceItemInfo) info).getTargetPackage())) {
                found[0] = true;
                return true;
            }
        } else if (info instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) info;
            if (view instanceof FlexibleFolderIcon) {
                for (WorkspaceItemInfo content : folderInfo.contents) {
                    ComponentName targetComponent = content.getTargetComponent();
                    if (targetComponent != null && TextUtils.equals(packageName, targetComponent.getPackageName()) && content.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                        found[0] = true;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resume wakes the drawable and then its rendering thread; pause below mirrors this order.
     */
    private static void doResumeFancyDrawable(IconFancyDrawable iconFancyDrawable) {
        iconFancyDrawable.onResume();
        iconFancyDrawable.onResumeThread();
        LogUtils.i(TAG, "updateFancyIconState to resume, fancyDrawable info :" + iconFancyDrawable + " hashcode:" + iconFancyDrawable.hashCode());
    }

    private static void doPauseFancyDrawable(IconFancyDrawable iconFancyDrawable) {
        iconFancyDrawable.onPause();
        iconFancyDrawable.onPauseThread();
        LogUtils.i(TAG, "updateFancyIconState to pause, fancyDrawable info :" + iconFancyDrawable + " hashcode:" + iconFancyDrawable.hashCode());
    }

    /**
     * With debug logging on, the last seven callers are attached to the drawable before clean-up,
     * so its describe text shows who requested it.
     */
    private static void doCleanUpFancyDrawable(IconFancyDrawable iconFancyDrawable) {
        if (LogUtils.isLoggableDebug()) {
            iconFancyDrawable.setDescribe(Debug.getCallers(7));
        }
        iconFancyDrawable.onCleanUp();
        LogUtils.i(TAG, "updateFancyIconState to clear up, fancyDrawable info :" + iconFancyDrawable + " hashcode:" + iconFancyDrawable.hashCode());
    }

    /**
     * Loads and rasterises the morph icon for a restored, installing component at the morph bounds
     * of the spans. It returns null when no launcher activity, device profile or drawable is
     * available.
     */
    public static Bitmap loadRestoreInstallingMorphIcon(Context context, int spanX, int spanY, ComponentName componentName) {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.toFile(TAG, "loadRestoreInstallingMorphIcon curLauncher is null!");
            return null;
        }
        DeviceProfile deviceProfile = launcher.getDeviceProfile();
        if (deviceProfile == null) {
            LogUtils.toFile(TAG, "loadRestoreInstallingMorphIcon deviceProfile is null!");
            return null;
        }
        Rect rect = getIconBoundsWhenMorphed(deviceProfile, spanX, spanY);
        float folderIconRadius = getFolderIconRadius(context, deviceProfile.mIconParam.getIconSizePx(), spanX, spanY, false);
        // Unlike the other loaders, this radius uses adjust false, and round-radius middle shapes
        // use half the shorter side of the bounds.
        IconFormat iconFormat = new IconFormat.Builder().spanX(spanX).spanY(spanY).iconWidth(rect.width()).iconHeight(rect.height()).isThemedMonoIcon(LauncherIconConfig.getInstance().isThemeCustom()).iconDownloadTimeout(1000L).roundRectRadius((isMiddle(spanX, spanY) && isIconRadiusRound()) ? Math.min(rect.width(), rect.height()) / 2.0f : folderIconRadius).build();
        LogUtils.i(TAG, "loadRestoreInstallingMorphIcon packageName:" + componentName.getPackageName() + ",className:" + componentName.getClassName());
        iconFormat.setRequestUpdateFromRemote(true);
        setIconFormatWightIfNeeded(iconFormat, spanX, spanY);
        Drawable morphIconDrawable = getMorphIconDrawable(context, iconFormat, componentName);
        if (morphIconDrawable == null) {
            LogUtils.toFile(TAG, "loadRestoreInstallingMorphIcon get MorphIconDrawable is null!");
            return null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        Bitmap morphBitmap = BitmapUtils.drawable2Bitmap(morphIconDrawable, rect.width(), rect.height(), true);
        LogUtils.i(TAG, "loadRestoreInstallingMorphIcon drawable2Bitmap[cost]: " + (System.currentTimeMillis() - currentTimeMillis));
        return morphBitmap;
    }

    /**
     * Creates the widget size config when missing, or refreshes it when it is stale and no screen
     * rotation is running; a stale config during rotation stays in use.
     */
    private static void maybeUpdateAreaWidgetConfigForTabletIconBounds(DeviceProfile deviceProfile, int cellWidth, int cellHeight) {
        boolean isStale;
        if (deviceProfile.isWidgetSizeConfigStaleAgainstConfig() && !deferTabletStaleWidgetSizeConfigRefreshInIconBoundsPath()) {
            isStale = true;
        } else {
            isStale = false;
        }
        if (deviceProfile.mWidgetSizeConfig == null || isStale) {
            deviceProfile.updateAreaWidgetConfigIfNeed(cellWidth, cellHeight, deviceProfile.config().getNumRows(), deviceProfile.config().getNumColumns(), false);
        }
    }

    /**
     * Adds a "package&shortcutId" entry to the add-icon set and writes the set back; a repeated
     * pair is a single entry. A null argument only logs which argument was missing.
     */
    public static void recordAddIconShortcut(Context context, String packageName, String shortcutId) {
        if (context != null && packageName != null && shortcutId != null) {
            Set<String> stringSet = LauncherSharedPrefs.getStringSet(context, "user_add_icon_to_launcher_app_list");
            stringSet.add(packageName + "&" + shortcutId);
            LauncherSharedPrefs.putStringSet(context, "user_add_icon_to_launcher_app_list", stringSet);
            FileLog.d(TAG, "recordAddIconShortcut, set=" + stringSet);
            return;
        }
        StringBuilder sb = new StringBuilder("recordAddIconShortcut, context is null=");
        sb.append(context == null);
        sb.append(", packageName is null=");
        sb.append(packageName == null);
        sb.append(", shortId is null=");
        BooleanInfoLogAndAppender.logInfo(TAG, sb, shortcutId == null);
    }

    /**
     * Removes every stored entry of the package and writes the set back only when something was
     * removed; an empty set returns early.
     */
    public static void removeAddIconShortcutByPackage(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            Set<String> stringSet = LauncherSharedPrefs.getStringSet(context, "user_add_icon_to_launcher_app_list");
            LogUtils.d(TAG, "removeAddIconShortcutByPackage,packageName=" + packageName + ",set=" + stringSet);
            if (stringSet.isEmpty()) {
                return;
            }
            HashSet<String> toRemove = new HashSet<>();
            // The prefix includes the separator, so removing com.a leaves entries of com.ab
            // untouched.
            String entryPrefix = packageName + "&";
            for (String entry : stringSet) {
                if (entry != null && entry.startsWith(entryPrefix)) {
                    toRemove.add(entry);
                }
            }
            if (!toRemove.isEmpty()) {
                stringSet.removeAll(toRemove);
                LauncherSharedPrefs.putStringSet(context, "user_add_icon_to_launcher_app_list", stringSet);
                StringBuilder sb = new StringBuilder();
                sb.append("removeAddIconShortcutByPackage,packageName=");
                sb.append(packageName);
                sb.append(",after,set=");
                sb.append(LauncherSharedPrefs.getStringSet(context, "user_add_icon_to_launcher_app_list"));
                LogUtils.d(TAG, sb.toString());
            }
            return;
        }
        LogUtils.w(TAG, "removeAddIconShortcutByPackage: context or packageName is null/empty");
    }

    public static void resetZoomWindowPackage() {
        sZoomWindowPackage = "";
    }

    /**
     * Fills cellSize with width and height: in landscape without large-display features, the cell
     * size for the whole grid; otherwise the cell layout's cell size. Missing profile, cell layout
     * or config gives 0 by 0.
     */
    private static void resolveMorphCellSize(DeviceProfile deviceProfile, int[] cellSize) {
        if (deviceProfile != null && deviceProfile.cellLayout() != null && deviceProfile.config() != null) {
            if (ScreenUtils.isDeviceInLandscape() && !ScreenUtils.hasLargeDisplayFeatures()) {
                int numColumns = deviceProfile.config().getNumColumns();
                int numRows = deviceProfile.config().getNumRows();
                Point point = deviceProfile.cellLayout().getCellSize(numColumns, numRows, false, false);
                cellSize[0] = point.x;
                cellSize[1] = point.y;
            } else {
                cellSize[0] = deviceProfile.cellLayout().getCellWidthPx();
                cellSize[1] = deviceProfile.cellLayout().getCellHeightPx();
            }
            return;
        }
        cellSize[0] = 0;
        cellSize[1] = 0;
    }

    /**
     * Returns a drawable of the same size whose content is shrunk about its centre by the constant
     * factor; a null bitmap gives null.
     */
    public static FastBitmapDrawable scaleBitmap2Drawable(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.w(TAG, "bitmap is null at resizeBitmap.");
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        // Example: a 112-pixel square is drawn 100 pixels wide, leaving a 6-pixel transparent
        // margin on each side.
        matrix.setScale(0.89285713f, 0.89285713f, width / 2.0f, height / 2.0f);
        canvas.drawBitmap(bitmap, matrix, paint);
        return new FastBitmapDrawable(scaledBitmap);
    }

    /**
     * Round radius keeps the default smoothing for 1x2 and 2x1 shapes; every other case gets
     * smooth weight 1.1.
     */
    public static void setFancyIconFormatWightIfNeeded(FancyIconFormat fancyIconFormat, int spanX, int spanY) {
        if (isIconRadiusRound()) {
            if (!isMiddle(spanX, spanY)) {
                fancyIconFormat.setSmoothWeight(1.1f);
                return;
            }
            return;
        }
        fancyIconFormat.setSmoothWeight(1.1f);
    }

    /**
     * Fades the large icon of the current drag towards alpha 0 when isDefault is true and towards
     * 1 otherwise; without a drag object, drag view or DrawableInDragIcon nothing happens.
     */
    public static void setIconDefault(Launcher launcher, boolean isDefault) {
        DropTarget.DragObject dragObject;
        if (launcher == null || (dragObject = launcher.getDragController().getDragObject()) == null) {
            return;
        }
        DragView dragView = dragObject.dragView;
        if (dragView != null) {
            View contentView = dragView.getContentView();
            if (contentView instanceof ImageView) {
                Drawable drawable = ((ImageView) contentView).getDrawable();
                if (drawable instanceof DrawableInDragIcon) {
                    ((DrawableInDragIcon) drawable).startBigIconFadeAnim(isDefault ? 0.0f : 1.0f);
                }
            }
        }
    }

    /**
     * Applies the setFancyIconFormatWightIfNeeded rule to the plain icon format.
     */
    public static void setIconFormatWightIfNeeded(IconFormat iconFormat, int spanX, int spanY) {
        if (isIconRadiusRound()) {
            if (!isMiddle(spanX, spanY)) {
                iconFormat.setSmoothWeight(Float.valueOf(1.1f));
                return;
            }
            return;
        }
        iconFormat.setSmoothWeight(Float.valueOf(1.1f));
    }

    public static void setZoomWindowPackage(String packageName) {
        sZoomWindowPackage = packageName;
    }

    /**
     * Maps spans to shape codes: 1x1 is 0, 1x2 is 1, 2x1 is 2, 2x2 is 3; getFancyDrawable and
     * loadMorphIcon treat code 0 as the plain small icon.
     */
    public static int switchInfo2IconSpe(int spanX, int spanY) {
        if (spanX == 1 && spanY == 1) {
            return 0;
        }
        if (spanX == 1 && spanY == 2) {
            return 1;
        }
        if (spanX == 2 && spanY == 1) {
            return 2;
        }
        if (spanX == 2 && spanY == 2) {
            return 3;
        }
        return INVALID_ICON_SPE;
    }

    /**
     * Builds a log label from the item and container. Example: an AppInfo in a taskbar context
     * with container type 2 gives "AllApps:TaskBar-folder"; a workspace item that is neither in
     * the taskbar nor an expand item gives "Workspace:normal".
     */
    public static String switchInfo2Location(ItemInfoWithIcon itemInfoWithIcon, ActivityContext activityContext, int containerType) {
        StringBuilder sb = new StringBuilder();
        if (itemInfoWithIcon instanceof AppInfo) {
            sb.append("AllApps:");
        } else {
            sb.append("Workspace:");
        }
        if (activityContext instanceof TaskbarActivityContext) {
            if (containerType == 2) {
                sb.append("TaskBar-folder");
            } else {
                sb.append("TaskBar");
            }
        } else if (HotseatItemUtils.isExpandItem(itemInfoWithIcon)) {
            sb.append("Expand");
        } else {
            sb.append("normal");
        }
        return sb.toString();
    }

    /**
     * Flattens an adaptive icon into a width by height Display P3 bitmap: the background fills the
     * square, and the foreground is centred and sized by the drawable's own foreground scale. A
     * missing background is drawn as transparent; a missing foreground is skipped.
     */
    public static Bitmap transformAdaptiveDrawable2Bitmap(AdaptiveIconDrawable adaptiveIconDrawable, int width, int height, Context context) {
        Rect foregroundBounds = new Rect();
        Rect backgroundBounds = new Rect(0, 0, width, height);
        Rect bounds = adaptiveIconDrawable.getBounds();
        Drawable background = adaptiveIconDrawable.getBackground();
        if (background == null) {
            background = new ColorDrawable(0);
        }
        Drawable foreground = adaptiveIconDrawable.getForeground();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        sCanvas.setBitmap(bitmap);
        float foregroundScalePercent = OplusAdaptiveIconDrawable.getForegroundScalePercent(adaptiveIconDrawable);
        // foregroundScale is the drawable's percentage over the configured scale, so the
        // foreground side equals width times the percentage. Example: width 100, configured 1.5
        // and percentage 1.5 give scale 1 and a 150-pixel foreground at (-25,-25,125,125),
        // overflowing evenly on all sides.
        float foregroundScale = foregroundScalePercent / LauncherIconConfig.getInstance().getForegroundScale();
        LogUtils.d(TAG, "getForegroundScalePercent: " + foregroundScalePercent + ", uxScale: " + foregroundScale + ", getForegroundScale(): " + LauncherIconConfig.getInstance().getForegroundScale());
        int halfWidth = width / 2;
        int foregroundWidth = (int) Math.ceil(width * LauncherIconConfig.getInstance().getForegroundScale() * foregroundScale);
        int foregroundHeight = (int) Math.ceil(height * LauncherIconConfig.getInstance().getForegroundScale() * foregroundScale);
        float center = halfWidth;
        float halfForeground = foregroundWidth / NUM_2F;
        int start = (int) (center - halfForeground);
        foregroundBounds.set(start, start, (int) (center + halfForeground), foregroundHeight + start);
        // Only a scale above 1 enlarges the background about its centre by the same factor;
        // smaller scales leave it at full size.
        if (foregroundScale > NUM_1F) {
            Utilities.scaleRectAboutCenter(backgroundBounds, foregroundScale);
        }
        background.setBounds(backgroundBounds);
        background.draw(sCanvas);
        if (foreground != null) {
            foreground.setBounds(foregroundBounds);
            foreground.draw(sCanvas);
        }
        // The drawable's bounds are put back and the shared canvas released before returning.
        adaptiveIconDrawable.setBounds(bounds);
        sCanvas.setBitmap(null);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        // The returned bitmap's density is set to the default display density through the wrapping
        // drawable.
        bitmapDrawable.getBitmap().setDensity(DisplayDensityUtils.getDefaultDisplayDensity(LauncherApplication.getAppContext()));
        bitmapDrawable.setTargetDensity(DisplayDensityUtils.getDefaultDisplayDensity(LauncherApplication.getAppContext()));
        return bitmap;
    }

    /**
     * Flattens a folder's adaptive icon into a size by size Display P3 bitmap, with both layers
     * stretched over the whole square and the foreground on top. The scale argument is not
     * applied; bounds are restored afterwards.
     */
    public static BitmapDrawable transformFolderAdaptiveIcon2Bitmap(FolderAdaptiveIcon folderAdaptiveIcon, float scale, int size, Context context) {
        Rect rect = new Rect(0, 0, size, size);
        Rect bounds = folderAdaptiveIcon.getBounds();
        Drawable background = folderAdaptiveIcon.getBackground();
        // Hardware bitmaps cannot be drawn into a software canvas. Shifted layers get an ARGB_8888
        // copy in place, changing the folder icon's layer; plain BitmapDrawables are wrapped anew,
        // leaving the folder icon as it was.
        if (background instanceof ShiftedBitmapDrawable) {
            ShiftedBitmapDrawable shiftedBitmapDrawable = (ShiftedBitmapDrawable) background;
            if (shiftedBitmapDrawable.mBitmap.getConfig() == Bitmap.Config.HARDWARE) {
                shiftedBitmapDrawable.mBitmap = shiftedBitmapDrawable.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        } else if (background instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) background;
            if (bitmapDrawable.getBitmap().getConfig() == Bitmap.Config.HARDWARE) {
                background = new BitmapDrawable(context.getResources(), bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
            }
        }
        if (background == null) {
            background = new ColorDrawable(0);
        }
        Drawable foreground = folderAdaptiveIcon.getForeground();
        if (foreground instanceof ShiftedBitmapDrawable) {
            ShiftedBitmapDrawable shiftedForeground = (ShiftedBitmapDrawable) foreground;
            if (shiftedForeground.mBitmap.getConfig() == Bitmap.Config.HARDWARE) {
                shiftedForeground.mBitmap = shiftedForeground.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        } else if (foreground instanceof BitmapDrawable) {
            BitmapDrawable bitmapForeground = (BitmapDrawable) foreground;
            if (bitmapForeground.getBitmap().getConfig() == Bitmap.Config.HARDWARE) {
                foreground = new BitmapDrawable(context.getResources(), bitmapForeground.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        sCanvas.setBitmap(bitmap);
        // The foreground is used without a null check, so the folder icon must provide one.
        foreground.setBounds(rect);
        background.setBounds(rect);
        background.draw(sCanvas);
        foreground.draw(sCanvas);
        folderAdaptiveIcon.setBounds(bounds);
        sCanvas.setBitmap(null);
        BitmapDrawable resultDrawable = new BitmapDrawable(context.getResources(), bitmap);
        resultDrawable.getBitmap().setDensity(DisplayDensityUtils.getDefaultDisplayDensity(LauncherApplication.getAppContext()));
        resultDrawable.setTargetDensity(DisplayDensityUtils.getDefaultDisplayDensity(LauncherApplication.getAppContext()));
        // Clamping repeats edge pixels if the drawable is drawn over a larger area than the
        // bitmap.
        resultDrawable.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        return resultDrawable;
    }

    /**
     * Only IconFancyDrawable instances change; the alpha goes to the controller's root, which must
     * exist.
     */
    public static void updateFancyIconAlpha(int alpha, Drawable drawable) {
        if (drawable instanceof IconFancyDrawable) {
            ((IconFancyDrawable) drawable).getController().getRoot().setRootAlpha(alpha);
        }
    }

    /**
     * Queues the state change on the icon-fetch executor and returns at once, so it takes effect
     * later; pause and resume there also act on the drawable's rendering thread. A null drawable
     * is logged and ignored.
     */
    public static void updateFancyIconState(int state, IconFancyDrawable iconFancyDrawable) {
        if (iconFancyDrawable == null) {
            LogUtils.e(TAG, "fancyDrawable is null ");
            return;
        }
        CallerLogHelper.logWithCallers(new StringBuilder("updateFancyIconState "), 7, TAG);
        if (state != RESUME_FANCY_ICON) {
            if (state != PAUSE_FANCY_ICON) {
                if (state != CLEAN_UP_FANCY_ICON) {
                    LogUtils.e(TAG, "updateFancyIconState to unknown state!!!");
                    return;
                } else {
                    OplusExecutors.INSTANCE.getFETCH_ICON_EXECUTOR().execute(() -> cleanUpFancyDrawable(iconFancyDrawable));
                    return;
                }
            }
            OplusExecutors.INSTANCE.getFETCH_ICON_EXECUTOR().execute(() -> pauseFancyDrawable(iconFancyDrawable));
            return;
        }
        OplusExecutors.INSTANCE.getFETCH_ICON_EXECUTOR().execute(() -> resumeFancyDrawable(iconFancyDrawable));
    }

    /**
     * Applies the state change before returning; unlike updateFancyIconState, pause and resume
     * here call only onPause and onResume, not the thread variants. The location text is appended
     * to the log line.
     */
    public static void updateFancyIconStateInCurrentThread(IconFancyDrawable iconFancyDrawable, int state, String location) {
        StringBuilder sb;
        if (iconFancyDrawable == null) {
            LogUtils.e(TAG, "fancyDrawable is null ");
            return;
        }
        if (state != RESUME_FANCY_ICON) {
            if (state != PAUSE_FANCY_ICON) {
                if (state != CLEAN_UP_FANCY_ICON) {
                    LogUtils.e(TAG, "updateFancyIconStateInCurrentThread to unknown state!!!");
                    return;
                }
                if (LogUtils.isLoggableDebug()) {
                    iconFancyDrawable.setDescribe(Debug.getCallers(7));
                }
                iconFancyDrawable.onCleanUp();
                sb = new StringBuilder();
                sb.append("updateFancyIconStateInCurrentThread to clear up-");
            } else {
                iconFancyDrawable.onPause();
                sb = new StringBuilder();
                sb.append("updateFancyIconStateInCurrentThread to pause-");
            }
        } else {
            iconFancyDrawable.onResume();
            sb = new StringBuilder();
            sb.append("updateFancyIconStateInCurrentThread to resume-");
        }
        sb.append(location);
        sb.append(", fancyDrawable info :");
        sb.append(iconFancyDrawable);
        sb.append(" hashcode:");
        sb.append(iconFancyDrawable.hashCode());
        LogUtils.i(TAG, sb.toString());
    }

    /**
     * Pins the union of the package's currently pinned shortcuts and the ids recorded for it.
     * Items without a target package do nothing.
     */
    public static void updateShortcutPinState(Context context, ItemInfo itemInfo) {
        String targetPackage = itemInfo.getTargetPackage();
        if (targetPackage != null) {
            List<ShortcutInfo> query = new ShortcutRequest(context, itemInfo.user).forPackage(targetPackage).query(ShortcutRequest.PINNED);
            ArrayList<String> shortcutIds = new ArrayList<>();
            for (ShortcutInfo shortcutInfo : query) {
                shortcutIds.add(shortcutInfo.getId());
            }
            Map<String, Set<String>> addIconShortcutPackageMap = getAddIconShortcutPackageMap(context);
            Set<String> set = new HashSet<>();
            // The recorded set comes from a map built fresh by getAddIconShortcutPackageMap, so
            // adding to it leaves the stored preference unchanged.
            if (!addIconShortcutPackageMap.isEmpty() && addIconShortcutPackageMap.get(targetPackage) != null) {
                set = addIconShortcutPackageMap.get(targetPackage);
            }
            set.addAll(shortcutIds);
            // pinShortcuts takes the full list to keep pinned, so passing the union keeps every
            // pinned id and pins each recorded one.
            context.getSystemService(LauncherApps.class).pinShortcuts(targetPackage, new ArrayList<>(set.stream().toList()), itemInfo.user);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "bindItems, isCanAddIconToLauncherPkg updateShortcutPinnedState, item:" + targetPackage + " ,set:" + set);
            }
        }
    }

    /**
     * Reuses the bitmap of an ImageView showing a BitmapDrawable; any other view is drawn into a
     * new bitmap of its current width and height, which must both be positive.
     */
    public static Drawable viewToDrawable(View view) {
        FastBitmapDrawable fastBitmapDrawable;
        Drawable drawable;
        Bitmap bitmap;
        if (view instanceof ImageView) {
            drawable = ((ImageView) view).getDrawable();
            if ((drawable instanceof BitmapDrawable) && (bitmap = ((BitmapDrawable) drawable).getBitmap()) != null) {
                fastBitmapDrawable = new FastBitmapDrawable(bitmap);
            } else {
                fastBitmapDrawable = null;
            }
        } else {
            fastBitmapDrawable = null;
        }
        if (fastBitmapDrawable == null) {
            Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(viewBitmap));
            fastBitmapDrawable = new FastBitmapDrawable(viewBitmap);
        }
        return fastBitmapDrawable;
    }

    /**
     * Scales the drawable's bitmap to exactly the target size, ignoring aspect ratio, and stamps
     * the display density on it. Example: 192x96 to 48x48 scales by 0.25 horizontally and 0.5
     * vertically. A drawable that cannot be rasterised gives null.
     */
    private static Drawable zoomDrawable(Context context, Drawable drawable, int targetWidth, int targetHeight) {
        Bitmap oldBitmap = BitmapUtils.drawable2Bitmap(drawable);
        if (oldBitmap != null) {
            int width = oldBitmap.getWidth();
            int height = oldBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale((float) targetWidth / width, (float) targetHeight / height);
            Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
            if (newBitmap != null) {
                newBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
                return new BitmapDrawable(context.getResources(), newBitmap);
            }
            LogUtils.w("Icon", TAG, "newbmp crate fail !");
            return null;
        }
        LogUtils.d("Icon", TAG, "zoomDrawable oldbmp = null, drawable = " + drawable);
        return null;
    }

    /**
     * Resolves the item's activity and, when its icon at density 480 is adaptive, returns it
     * flattened by transformAdaptiveDrawable2Bitmap; unresolvable items and non-adaptive icons
     * give null.
     */
    public static OplusFastBitmapDrawable getFastBitmapNonRadius(Context context, ItemInfoWithIcon itemInfoWithIcon, int width, int height) {
        if (getLauncherActivityInfo(context, itemInfoWithIcon, false) != null) {
            LauncherActivityInfo activityInfo;
            // getLauncherActivityInfo acts only as a gate; the activity is resolved again here
            // through LauncherApps.
            if (context != null) {
                activityInfo = context.getSystemService(LauncherApps.class).resolveActivity(itemInfoWithIcon.getIntent(), itemInfoWithIcon.user);
            } else {
                activityInfo = null;
            }
            if (activityInfo == null) {
                LogUtils.e(TAG, "getFullDrawable. activityInfo == null !");
                return null;
            }
            Drawable icon = LauncherAppState.getInstance(context).getIconProvider().getIcon(activityInfo, 480);
            if (icon instanceof AdaptiveIconDrawable) {
                return new OplusFastBitmapDrawable(transformAdaptiveDrawable2Bitmap((AdaptiveIconDrawable) icon, width, height, context));
            }
            LogUtils.i(TAG, "getFullDrawable. drawable is not AdaptiveIconDrawable");
        }
        return null;
    }

    /**
     * Loads a fancy drawable of type 0 (morph) or 1 (cluster) for the spans. Missing item,
     * component, profile or icon params, and any other type, give null. A 1x1 span of either type
     * loads the plain fancy icon at icon size; larger spans load a morph of the morph bounds with
     * that icon type.
     */
    public static Drawable getFancyDrawable(int type, int spanX, int spanY, Context context, IconCache iconCache, DeviceProfile deviceProfile, ItemInfoWithIcon itemInfoWithIcon) {
        Drawable drawable;
        if (itemInfoWithIcon != null && itemInfoWithIcon.getTargetComponent() != null && deviceProfile != null && deviceProfile.mIconParam != null) {
            ComponentName targetComponent = itemInfoWithIcon.getTargetComponent();
            int iconSizePx = deviceProfile.mIconParam.getIconSizePx();
            float folderIconRadius = getFolderIconRadius(context, deviceProfile.mIconParam.getIconSizePx(), spanX, spanY, true);
            FancyIconFormat fancyIconFormat = new FancyIconFormat.Builder().spanX(spanX).spanY(spanY).isThemedMonoIcon(LauncherIconConfig.getInstance().isThemedIconEnabled()).build();
            // The backup foreground is, in order: a shortcut container's application 1x1 bitmap,
            // then the item's own 1x1 bitmap; with neither, the loader gets none.
            BitmapInfo backupFgBitmapInfo = getBackupFgBitmapFromMorphIconCache(itemInfoWithIcon);
            if (backupFgBitmapInfo != null) {
                fancyIconFormat.setBackupFgBitmap(backupFgBitmapInfo.icon);
            } else {
                BitmapInfo bitmapInfo1x1 = itemInfoWithIcon.loadFromMorphIconCache(1, 1);
                if (bitmapInfo1x1 != null && bitmapInfo1x1.icon != null) {
                    fancyIconFormat.setBackupFgBitmap(bitmapInfo1x1.icon);
                } else {
                    LogUtils.i(TAG, "getFancyDrawable: both backupFgBitmapInfo and bitmapInfo1x1 icon are null!");
                }
            }
            if (isMiddle(spanX, spanY) && isIconRadiusRound()) {
                folderIconRadius = deviceProfile.mIconParam.getIconSizePx() / 2.0f;
            }
            fancyIconFormat.setRoundRectRadius(folderIconRadius);
            setFancyIconFormatWightIfNeeded(fancyIconFormat, spanX, spanY);
            Rect iconBoundsWhenMorphed = getIconBoundsWhenMorphed(deviceProfile, spanX, spanY);
            long currentTimeMillis = System.currentTimeMillis();
            if (type != FANCY_MORPH_ICON) {
                if (type != FANCY_CLUSTER_ICON) {
                    LogUtils.d(TAG, "getFancyDrawable illegal type!!!");
                    return null;
                }
                LogUtils.d(TAG, "getFancyDrawable[cluster fancy icon]- begin: " + targetComponent.getPackageName() + ", spanX: " + spanX + ", spanY: " + spanY);
                if (switchInfo2IconSpe(spanX, spanY) == 0) {
                    drawable = iconCache.sOPlusIconCacheExtV2.loadFancyIcon(targetComponent.getPackageName(), iconSizePx, iconSizePx);
                    if (drawable != null) {
                        LogUtils.d(TAG, "getFancyDrawable[cluster fancy icon]: 1X1 -successfully!, [cost]getFancyDrawable: " + (System.currentTimeMillis() - currentTimeMillis));
                    }
                } else {
                    fancyIconFormat.setIconType(FANCY_CLUSTER_ICON);
                    drawable = iconCache.sOPlusIconCacheExtV2.loadFancyIconMorph(context, targetComponent, iconBoundsWhenMorphed.width(), iconBoundsWhenMorphed.height(), fancyIconFormat);
                    // A cluster result is only logged as a success when it is an adaptive
                    // drawable, while the morph branch logs any non-null one; both return the
                    // drawable as loaded.
                    if (drawable instanceof AdaptiveIconDrawable) {
                        long endTimeMillis = System.currentTimeMillis();
                        LogUtils.d(TAG, "getFancyDrawable[cluster fancy icon] successfully : spanX: " + spanX + ", spanY: " + spanY + ", [cost]getFancyDrawable: " + (endTimeMillis - currentTimeMillis));
                    }
                }
            } else {
                LogUtils.d(TAG, "getFancyDrawable[morph fancy icon]- begin:" + targetComponent.getPackageName() + ", spanX: " + spanX + ", spanY: " + spanY);
                if (switchInfo2IconSpe(spanX, spanY) == 0) {
                    drawable = iconCache.sOPlusIconCacheExtV2.loadFancyIcon(targetComponent.getPackageName(), iconSizePx, iconSizePx);
                    if (drawable != null) {
                        LogUtils.d(TAG, "getFancyDrawable[morph fancy icon] 1X1 -successfully!, [cost]getFancyDrawable: " + (System.currentTimeMillis() - currentTimeMillis));
                    }
                } else {
                    fancyIconFormat.setIconType(FANCY_MORPH_ICON);
                    drawable = iconCache.sOPlusIconCacheExtV2.loadFancyIconMorph(context, targetComponent, iconBoundsWhenMorphed.width(), iconBoundsWhenMorphed.height(), fancyIconFormat);
                    if (drawable != null) {
                        long endTimeMillis = System.currentTimeMillis();
                        LogUtils.d(TAG, "getFancyDrawable[morph fancy icon] successfully : spanX: " + spanX + ", spanY: " + spanY + ",[cost]getFancyDrawable: " + (endTimeMillis - currentTimeMillis));
                    }
                }
            }
            return drawable;
        }
        LogUtils.e(TAG, "getFancyDrawable error: componentName or deviceProfile or mIconParam == null");
        return null;
    }

    /**
     * A null config or text-free mode gives 0.5; five columns, or two panels wider than high, give
     * 0.6; everything else 0.5.
     */
    public static Float getIconFactor(ConfigParam configParam, int numColumns) {
        if (configParam == null || configParam.isTextFreeMode()) {
            return Float.valueOf(ICON_TOP_FACTOR_HALF);
        }
        return (numColumns == 5 || (configParam.isTwoPanels() && configParam.getWidthPx() > configParam.getHeightPx())) ? Float.valueOf(ICON_TOP_FACTOR_THREE_OVER_FIVE) : Float.valueOf(ICON_TOP_FACTOR_HALF);
    }

    /**
     * Morph icons need the resize feature enabled and any launcher mode but Simple.
     */
    public static boolean isSupportMorphIcon(LauncherMode launcherMode) {
        return !AppFeatureUtils.INSTANCE.isResizeBubbleTextViewDisable() && launcherMode != LauncherMode.Simple;
    }

    /**
     * Removes one recorded package&shortcut pair; only when it was present is the set written back
     * and the package added to the hidden icon list. Null or empty arguments do nothing.
     */
    public static void removeAddIconShortcut(Context context, String packageName, String shortcutId) {
        if (context != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(shortcutId)) {
            String key = packageName + "&" + shortcutId;
            Set<String> stringSet = LauncherSharedPrefs.getStringSet(context, "user_add_icon_to_launcher_app_list");
            if (stringSet.remove(key)) {
                LauncherSharedPrefs.putStringSet(context, "user_add_icon_to_launcher_app_list", stringSet);
                LogUtils.d(TAG, "removeAddIconShortcut removed key=" + key);
                PackageUtils.getInstance().addPackageToHideIconList(packageName);
            }
        }
    }

    /**
     * Unpins the add-icon shortcuts of a package whose workspace icon was removed, then clears its
     * recorded entries. Recorded ids take precedence; with none, pinned ids that the add-icon
     * manager lists for the package are unpinned. Example: pinned [a, b, c] and recorded {b} leave
     * [a, c] pinned.
     */
    public static void unpinCanAddIconShortcutsOnWorkspaceRemove(Context context, String packageName, UserHandle userHandle) {
        if (context != null && !TextUtils.isEmpty(packageName) && userHandle != null) {
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            if (launcherApps == null) {
                return;
            }
            Map<String, Set<String>> addIconShortcutPackageMap = getAddIconShortcutPackageMap(context);
            Set<String> recordedIds;
            if (addIconShortcutPackageMap.containsKey(packageName)) {
                recordedIds = new HashSet<>(addIconShortcutPackageMap.get(packageName));
            } else {
                recordedIds = Collections.emptySet();
            }
            Set<String> configuredShortcutIdsForPackage = CanAddIconToLauncherManager.getInstance().getConfiguredShortcutIdsForPackage(packageName);
            List<ShortcutInfo> query = new ShortcutRequest(context, userHandle).forPackage(packageName).query(ShortcutRequest.PINNED);
            // With no pinned shortcuts nothing is unpinned, but the recorded entries are still
            // cleared below.
            if (query != null && !query.isEmpty()) {
                ArrayList<String> pinnedIds = new ArrayList<>();
                for (ShortcutInfo shortcutInfo : query) {
                    if (shortcutInfo != null && shortcutInfo.getId() != null) {
                        pinnedIds.add(shortcutInfo.getId());
                    }
                }
                HashSet<String> idsToUnpin = new HashSet<>();
                if (!recordedIds.isEmpty()) {
                    idsToUnpin.addAll(recordedIds);
                } else {
                    for (String shortcutId : pinnedIds) {
                        if (configuredShortcutIdsForPackage.contains(shortcutId)) {
                            idsToUnpin.add(shortcutId);
                        }
                    }
                }
                ArrayList<String> remainingIds = new ArrayList<>();
                for (String shortcutId : pinnedIds) {
                    if (!idsToUnpin.contains(shortcutId)) {
                        remainingIds.add(shortcutId);
                    }
                }
                try {
                    // pinShortcuts replaces the pinned set, so passing the remainder unpins
                    // exactly the ids in idsToUnpin.
                    launcherApps.pinShortcuts(packageName, remainingIds, userHandle);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "unpinCanAddIconShortcutsOnWorkspaceRemove pkg=" + packageName + " removedIds=" + idsToUnpin + " remaining=" + remainingIds.size());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "unpinCanAddIconShortcutsOnWorkspaceRemove pinShortcuts failed", e);
                }
                // The records are cleared even when pinShortcuts failed, since its exception is
                // only logged.
                removeAddIconShortcutByPackage(context, packageName);
                return;
            }
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.logInfo("pinnedShortcuts is isEmpty, packageName:", packageName, TAG);
            }
            removeAddIconShortcutByPackage(context, packageName);
        }
    }

    /**
     * Returns false, hiding the badge, when the app filter hides badges for the package, or when
     * the shortcut extras set hide_badge and the package holds the component permission. A package
     * manager that cannot be obtained leaves the extras request in force. Example: hide_badge true
     * without the permission shows the badge.
     */
    public static boolean showBadgeForShortcutIcon(Context context, ShortcutInfo shortcutInfo) {
        PackageManager packageManager = null;
        String packageName = shortcutInfo != null ? shortcutInfo.getPackage() : null;
        boolean hideBadgeOnShortcutIcon = OplusAppFilter.newInstance(context).hideBadgeOnShortcutIcon(packageName);
        if (!hideBadgeOnShortcutIcon) {
            BaseBundle extras;
            if (shortcutInfo != null) {
                extras = shortcutInfo.getExtras();
            } else {
                extras = null;
            }
            if (extras != null) {
                hideBadgeOnShortcutIcon = extras.getBoolean("hide_badge", false);
                if (hideBadgeOnShortcutIcon) {
                    if (context != null) {
                        packageManager = context.getPackageManager();
                    }
                    if (packageManager != null && packageManager.checkPermission(OPLUS_COMPONENT_SAFE_PERMISSION, shortcutInfo.getPackage()) != PackageManager.PERMISSION_GRANTED) {
                        hideBadgeOnShortcutIcon = false;
                    }
                }
            }
        }
        return !hideBadgeOnShortcutIcon;
    }

    /**
     * Loads the morph icon first through loadMorphIcon, then the cluster icon for the same spans.
     * Fancy items use getFancyDrawable with type 1; others use the cluster loader with the format
     * built here. A morph failure, or a result that is not an adaptive drawable, marks the request
     * failed and flags a network error on the item.
     */
    public static MorphIconLoadRequest loadClusterIcon(MorphIconLoadRequest morphIconLoadRequest, IconCache iconCache, DeviceProfile deviceProfile, Context context, Consumer<IconFancyDrawable> consumer) {
        int spanX = morphIconLoadRequest.spanX;
        int spanY = morphIconLoadRequest.spanY;
        int iconSizePx = deviceProfile.mIconParam.getIconSizePx();
        LogUtils.d("Cluster_Icon", TAG, "loadClusterIcon begin! ");
        float iconSize = iconSizePx;
        float folderIconRadius = getFolderIconRadius(context, iconSize, spanX, spanY, true);
        // Round-radius middle shapes use half the icon size as radius here, while loadMorphIcon
        // uses half the shorter side of the morph bounds.
        IconFormat iconFormat = new IconFormat.Builder().spanX(spanX).spanY(spanY).isThemedMonoIcon(LauncherIconConfig.getInstance().isThemeCustom()).iconDownloadTimeout(1000L).roundRectRadius((isMiddle(spanX, spanY) && isIconRadiusRound()) ? iconSize / 2.0f : folderIconRadius).build();
        BitmapInfo backupFgBitmapInfo = getBackupFgBitmapFromMorphIconCache(morphIconLoadRequest.itemInfo);
        if (backupFgBitmapInfo != null) {
            iconFormat.setBackupFgBitmap(backupFgBitmapInfo.icon);
        } else {
            LogUtils.i(TAG, "loadClusterIcon: loadFromMorphIconCache(SPAN_1, SPAN_1) is null!");
        }
        setIconFormatWightIfNeeded(iconFormat, spanX, spanY);
        loadMorphIcon(morphIconLoadRequest, iconCache, deviceProfile, context, consumer);
        ItemInfoWithIcon itemInfo = morphIconLoadRequest.itemInfo;
        boolean loadFailed = false;
        Drawable drawable;
        if (itemInfo.mIsFancyIcon) {
            drawable = getFancyDrawable(FANCY_CLUSTER_ICON, spanX, spanY, context, iconCache, deviceProfile, itemInfo);
            if (drawable != null) {
                LogUtils.d("Morph_Icon", TAG, "load FANCY_CLUSTER_ICON successfully! ");
            } else {
                LogUtils.d("Morph_Icon", TAG, "load FANCY_CLUSTER_ICON fail!");
                loadFailed = true;
            }
        } else {
            drawable = getClusterIconDrawable(context, new MorphIconInfo(itemInfo.getTargetComponent(), morphIconLoadRequest.itemInfo.getTargetPackage(), 1, LauncherIconConfig.getInstance().getIconConfig(), iconFormat));
        }
        // An earlier morph failure already in the request makes the cluster count as failed even
        // when a drawable was loaded.
        if (!morphIconLoadRequest.loadFailed && (drawable instanceof AdaptiveIconDrawable)) {
            AdaptiveIconDrawable clusterDrawable = morphIconLoadRequest.clusterDrawable = (AdaptiveIconDrawable) drawable;
            ItemInfoWithIcon itemInfoWithIcon = morphIconLoadRequest.itemInfo;
            if (itemInfoWithIcon instanceof ShortcutContainerInfo) {
                // Only shortcut containers update the cluster cache here, and the returned flag
                // records whether the color pair changed.
                morphIconLoadRequest.isColorPairChanged = ((ShortcutContainerInfo) itemInfoWithIcon).updateClusterIconCache(spanX, spanY, clusterDrawable);
            }
            LogUtils.i("Cluster_Icon", TAG, "loadClusterIcon success!");
        } else {
            LogUtils.i("Cluster_Icon", TAG, "loadClusterIcon error!");
            morphIconLoadRequest.itemInfo.setMorphIconNetWorkError(true);
            loadFailed = true;
        }
        if (loadFailed) {
            morphIconLoadRequest.loadFailed = true;
        }
        return morphIconLoadRequest;
    }

    /**
     * Fills the request with a morph icon for its spans along one of three paths: fancy items load
     * a fancy drawable into the fancy cache, 1x1 reuses the cached small icon, and other spans
     * load, rasterise and cache a new morph bitmap. Every failure marks the request failed, flags
     * a network error on the item and returns at once.
     */
    public static MorphIconLoadRequest loadMorphIcon(MorphIconLoadRequest morphIconLoadRequest, IconCache iconCache, DeviceProfile deviceProfile, Context context, Consumer<IconFancyDrawable> consumer) {
        int spanX = morphIconLoadRequest.spanX;
        int spanY = morphIconLoadRequest.spanY;
        Rect iconBoundsWhenMorphed = getIconBoundsWhenMorphed(deviceProfile, spanX, spanY);
        LogUtils.d("Morph_Icon", TAG, "loadMorphIcon begin! morphSpanX=" + spanX + ", morphSpanY=" + spanY);
        LogUtils.toFile(TAG, "loadMorphIcon deviceProfile=" + deviceProfile + ", rect=" + iconBoundsWhenMorphed);
        ItemInfoWithIcon itemInfoWithIcon = morphIconLoadRequest.itemInfo;
        if (itemInfoWithIcon.mIsFancyIcon) {
            Drawable fancyDrawable = getFancyDrawable(FANCY_MORPH_ICON, spanX, spanY, context, iconCache, deviceProfile, itemInfoWithIcon);
            if (fancyDrawable == null) {
                LogUtils.d(TAG, "loadMorphFancyIcon fail!");
                LogUtils.i(TAG, "finally load error!!");
                morphIconLoadRequest.loadFailed = true;
                morphIconLoadRequest.itemInfo.setMorphIconNetWorkError(true);
                return morphIconLoadRequest;
            }
            LogUtils.d("Morph_Icon", TAG, "loadMorphFancyIcon successfully! ");
            morphIconLoadRequest.itemInfo.updateFancyMorphIconCache(spanX, spanY, fancyDrawable, consumer);
        } else if (switchInfo2IconSpe(spanX, spanY) == 0) {
            if (morphIconLoadRequest.itemInfo.loadFromMorphIconCache(1, 1) == null) {
                LogUtils.d(TAG, "loadMorphIcon ICON_1X1 error!!!");
                LogUtils.i(TAG, "finally load error!!");
                morphIconLoadRequest.loadFailed = true;
                morphIconLoadRequest.itemInfo.setMorphIconNetWorkError(true);
                return morphIconLoadRequest;
            }
            morphIconLoadRequest.bitmapInfo = morphIconLoadRequest.itemInfo.loadFromMorphIconCache(1, 1);
        } else {
            float folderIconRadius = getFolderIconRadius(context, deviceProfile.mIconParam.getIconSizePx(), spanX, spanY, true);
            // Round-radius middle shapes use half the shorter side of the morph bounds as radius,
            // so the ends are fully rounded.
            IconFormat iconFormat = new IconFormat.Builder().spanX(spanX).spanY(spanY).iconWidth(iconBoundsWhenMorphed.width()).iconHeight(iconBoundsWhenMorphed.height()).isThemedMonoIcon(LauncherIconConfig.getInstance().isThemeCustom()).iconDownloadTimeout(1000L).roundRectRadius((isMiddle(spanX, spanY) && isIconRadiusRound()) ? Math.min(iconBoundsWhenMorphed.width(), iconBoundsWhenMorphed.height()) / 2.0f : folderIconRadius).build();
            BitmapInfo backupFgBitmapInfo = getBackupFgBitmapFromMorphIconCache(morphIconLoadRequest.itemInfo);
            if (backupFgBitmapInfo != null) {
                iconFormat.setBackupFgBitmap(backupFgBitmapInfo.icon);
            } else {
                BitmapInfo bitmapInfo1x1 = morphIconLoadRequest.itemInfo.loadFromMorphIconCache(1, 1);
                if (bitmapInfo1x1 != null && bitmapInfo1x1.icon != null) {
                    iconFormat.setBackupFgBitmap(bitmapInfo1x1.icon);
                } else {
                    LogUtils.i(TAG, "loadMorphIcon: both backupFgBitmapInfo and bitmapInfo1x1 icon are null!");
                }
            }
            setIconFormatWightIfNeeded(iconFormat, spanX, spanY);
            // Asks the loader to update the icon from the remote source, with the 1000 ms download
            // timeout set in the builder.
            iconFormat.setRequestUpdateFromRemote(true);
            Drawable morphIconDrawable = getMorphIconDrawable(context, iconFormat, morphIconLoadRequest.itemInfo.getTargetComponent());
            if (morphIconDrawable == null) {
                LogUtils.d("Morph_Icon", TAG, "get MorphIconDrawable error!");
                LogUtils.i(TAG, "finally load error!!");
                morphIconLoadRequest.loadFailed = true;
                morphIconLoadRequest.itemInfo.setMorphIconNetWorkError(true);
                return morphIconLoadRequest;
            }
            long currentTimeMillis = System.currentTimeMillis();
            Bitmap bitmap = BitmapUtils.drawable2Bitmap(morphIconDrawable, iconBoundsWhenMorphed.width(), iconBoundsWhenMorphed.height(), true);
            LogUtils.d("Morph_Icon", TAG, "[cost]drawable2Bitmap: " + (System.currentTimeMillis() - currentTimeMillis));
            if (bitmap == null) {
                LogUtils.i(TAG, "finally load error!!");
                morphIconLoadRequest.loadFailed = true;
                morphIconLoadRequest.itemInfo.setMorphIconNetWorkError(true);
                return morphIconLoadRequest;
            }
            morphIconLoadRequest.bitmapInfo = BitmapInfo.fromBitmap(bitmap);
            ShortcutContainerInfo shortcutContainerInfo;
            boolean isMultiAppUserId;
            if (itemInfoWithIcon instanceof ShortcutContainerInfo && (shortcutContainerInfo = (ShortcutContainerInfo) itemInfoWithIcon).getApplicationItem() != null) {
                isMultiAppUserId = MultiAppManager.getInstance().isMultiAppUserId(shortcutContainerInfo.getApplicationItem().user.getIdentifier());
            } else {
                isMultiAppUserId = false;
            }
            // Items of ordinary users get flag 16 from the archived-badge state; when the item, or
            // a shortcut container's application item, belongs to a multi-app user the clone flag
            // is set instead. Both paths attach the item's user handle.
            if (!MultiAppManager.getInstance().isMultiAppUserId(morphIconLoadRequest.itemInfo.user.getIdentifier()) && !isMultiAppUserId) {
                morphIconLoadRequest.bitmapInfo.setUserHandle(morphIconLoadRequest.itemInfo.user);
                morphIconLoadRequest.bitmapInfo = morphIconLoadRequest.bitmapInfo.withFlags(FlagOp.NO_OP.setFlag(16, morphIconLoadRequest.itemInfo.getIsShowArchivedBadge()));
            } else {
                morphIconLoadRequest.bitmapInfo.setUserHandle(morphIconLoadRequest.itemInfo.user);
                morphIconLoadRequest.bitmapInfo = morphIconLoadRequest.bitmapInfo.withFlags(FlagOp.NO_OP.setFlag(BitmapInfo.FLAG_CLONE, true));
            }
            morphIconLoadRequest.itemInfo.updateMorphIconCache(spanX, spanY, morphIconLoadRequest.bitmapInfo);
            Bitmap icon = morphIconLoadRequest.bitmapInfo.icon;
            if (icon != null) {
                // prepareToDraw lets the system prepare the bitmap for drawing before its first
                // use.
                icon.prepareToDraw();
            }
        }
        LogUtils.i(TAG, "finally load successfully!!");
        return morphIconLoadRequest;
    }

    /**
     * Decides whether an item is fancy and fills its fancy caches. The 1x1 drawable comes from the
     * cache unless it is missing or recycled, and mIsFancyIcon records whether one was found.
     * Fancy items with extended grids also get a morph and a cluster drawable for their spans,
     * each from cache or loaded.
     */
    public static void updateFancyDrawable(ItemInfoWithIcon itemInfoWithIcon, Context context, DeviceProfile deviceProfile, IconCache iconCache) {
        if (itemInfoWithIcon != null && context != null && itemInfoWithIcon.getTargetComponent() != null) {
            Drawable fancyDrawable1x1 = itemInfoWithIcon.loadFromFancyMorphIconCache(1, 1);
            boolean loadError = false;
            // A cached 1x1 drawable is reused only when it is an IconFancyDrawable that is not
            // recycled; anything else triggers a new load.
            boolean fromCache = (fancyDrawable1x1 instanceof IconFancyDrawable) && !isFancyIconRecycled((IconFancyDrawable) fancyDrawable1x1);
            if (!fromCache) {
                fancyDrawable1x1 = getFancyDrawable(FANCY_MORPH_ICON, 1, 1, context, iconCache, deviceProfile, itemInfoWithIcon);
            }
            boolean isFancyIcon = fancyDrawable1x1 != null;
            itemInfoWithIcon.mIsFancyIcon = isFancyIcon;
            if (isFancyIcon) {
                if (itemInfoWithIcon.title != null) {
                    LogUtils.i(TAG, itemInfoWithIcon.title + " is Fancy drawable.");
                }
                if (fromCache) {
                    LogUtils.i(TAG, "load fancyIconDrawable1X1 from Cache directly.");
                } else {
                    LogUtils.i(TAG, "load fancyIconDrawable1X1 first time or recycled, update cache.");
                    itemInfoWithIcon.updateFancyMorphIconCache(1, 1, fancyDrawable1x1, null);
                }
                if (itemInfoWithIcon.hasExtendedGrids()) {
                    LogUtils.i(TAG, "load FancyIconMorph begin");
                    Drawable cachedMorphDrawable = itemInfoWithIcon.loadFromFancyMorphIconCache(itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY());
                    Drawable morphDrawable;
                    if (cachedMorphDrawable instanceof IconFancyDrawable) {
                        morphDrawable = cachedMorphDrawable;
                    } else {
                        morphDrawable = getFancyDrawable(FANCY_MORPH_ICON, itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY(), context, iconCache, deviceProfile, itemInfoWithIcon);
                    }
                    if (morphDrawable == null) {
                        LogUtils.i(TAG, "load FancyIconMorph error");
                        loadError = true;
                    } else if (cachedMorphDrawable == null) {
                        LogUtils.i(TAG, "load FancyIconMorph first time");
                        itemInfoWithIcon.updateFancyMorphIconCache(itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY(), morphDrawable, null);
                    } else {
                        LogUtils.i(TAG, "load FancyIconMorph from Cache");
                    }
                    AdaptiveIconDrawable cachedClusterDrawable = itemInfoWithIcon.loadClusterIconFromCache(itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY());
                    Drawable clusterDrawable;
                    if (cachedClusterDrawable != null) {
                        clusterDrawable = cachedClusterDrawable;
                    } else {
                        clusterDrawable = getFancyDrawable(FANCY_CLUSTER_ICON, itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY(), context, iconCache, deviceProfile, itemInfoWithIcon);
                    }
                    // The cluster counts as loaded only as an adaptive drawable; like the morph,
                    // it is cached only when the cache was empty.
                    if (!(clusterDrawable instanceof AdaptiveIconDrawable)) {
                        LogUtils.i(TAG, "load FancyClusterDrawable fail!!");
                        loadError = true;
                    } else if (cachedClusterDrawable == null) {
                        LogUtils.i(TAG, "load FancyClusterDrawable first time");
                        itemInfoWithIcon.updateClusterIconCache(itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY(), (AdaptiveIconDrawable) clusterDrawable);
                    } else {
                        LogUtils.i(TAG, "load FancyClusterDrawable from cache");
                    }
                }
                // The error stays on the item for the view to handle later; a successful reload
                // here never resets it to false.
                if (itemInfoWithIcon.hasExtendedGrids() && loadError) {
                    itemInfoWithIcon.mMorphIconLoadError = true;
                    LogUtils.toFile(TAG, "Morph Fancy icon load error , save error state until bubbletextview handle it");
                }
            }
        }
    }

    /**
     * Returns the badge centre as {dx, dy} from the icon's top corner on the reading-end side
     * (right, or left in RTL). With room of at least the badge radius beside and above, the centre
     * sits offset pixels inward, moved further by half the extra width of counts above 9;
     * otherwise calculateBadgeDelta chooses the inset.
     */
    public static int[] calculateBadgeCenterOffset(Rect iconBounds, Rect canvasBounds, boolean isRtl, int badgeCount, int badgeRealWidth, int badgeDiameter, int badgeOffset) {
        int badgeRadius = badgeDiameter / 2;
        int anchorX;
        int canvasTop;
        int xSpace;
        int iconTop;
        if (isRtl) {
            anchorX = iconBounds.left;
            iconTop = iconBounds.top;
            xSpace = anchorX - canvasBounds.left;
            canvasTop = canvasBounds.top;
        } else {
            anchorX = iconBounds.right;
            iconTop = iconBounds.top;
            xSpace = canvasBounds.right - anchorX;
            canvasTop = canvasBounds.top;
        }
        int ySpace = iconTop - canvasTop;
        int iconEdgeX = anchorX;
        int centerX;
        int centerY;
        // Example, left to right: icon right 90 and top 20 in a canvas 100 wide, diameter 24 and
        // offset 6. xSpace 10 is below 12, so the delta is 6 and a 24-wide badge gives {-6, 6}.
        // With enough room, count 15 and width 32 move the anchor 4 inward, giving {-10, 6}.
        if (xSpace >= badgeRadius && ySpace >= badgeRadius) {
            if (badgeCount > 9) {
                int extraWidth = (badgeRealWidth - badgeDiameter) / 2;
                if (isRtl) {
                    anchorX += extraWidth;
                } else {
                    anchorX -= extraWidth;
                }
            }
            if (isRtl) {
                centerX = anchorX + badgeOffset;
            } else {
                centerX = anchorX - badgeOffset;
            }
            centerY = iconTop + badgeOffset;
        } else {
            int badgeDelta = calculateBadgeDelta(xSpace, ySpace, badgeRadius, badgeOffset);
            int extraWidth = badgeRealWidth / 2 - badgeRadius;
            if (isRtl) {
                centerX = anchorX + badgeDelta + extraWidth;
            } else {
                centerX = anchorX - badgeDelta - extraWidth;
            }
            centerY = iconTop + badgeDelta;
        }
        int[] offset = {centerX - iconEdgeX, centerY - iconBounds.top};
        StringBuilder sb = new StringBuilder("calculateBadgeCenterOffset result:");
        sb.append(Arrays.toString(offset));
        sb.append(" iconEdgeX:");
        sb.append(iconEdgeX);
        sb.append(" badgeCount:");
        sb.append(badgeCount);
        sb.append(":(");
        sb.append(centerX);
        sb.append(",");
        sb.append(centerY);
        sb.append("),iconBounds:");
        sb.append(iconBounds);
        sb.append(",canvasBounds:");
        sb.append(canvasBounds);
        LogUtils.d(TAG, sb.toString());
        return offset;
    }
}
