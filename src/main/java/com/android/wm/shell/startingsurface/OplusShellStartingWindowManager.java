/*
 * Customizes the shell's starting windows: it adjusts the suggested window type, caches the window
 * attributes and preview bitmaps per app token, and sets the splash content background and window
 * flags. adjustSuggestedWindowType runs first for a launch; it resolves the window attributes and
 * stores them under the token. hookCreateLayoutParameters, getWindowAttrsIfPresent and
 * handleSplashScreenView only act once that entry exists. A preview bitmap and the splash content
 * view can reach the preview cache in either order, and whichever comes second paints the view.
 * onWindowRemoved clears both caches for the token, and handleWindowBarIfNeeded reads and resets a
 * flag that handleSplashScreenView sets.
 */
package com.android.wm.shell.startingsurface;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.OplusBaseLayoutParams;
import android.view.WindowManager;
import android.window.OplusStartingWindowExtendedInfo;
import android.window.SplashScreenView;
import android.window.StartingWindowInfo;
import android.window.StartingWindowRemovalInfo;

import com.android.launcher.settings.DropCompletionRunnable;
import com.android.wm.shell.protolog.ShellProtoLogGroup;
import com.android.wm.shell.startingsurface.SplashscreenContentDrawer.SplashScreenWindowAttrs;
import com.oplus.splitscreen.util.SplitScreenUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusShellStartingWindowManager implements IOplusShellStartingWindowManager {
    /**
     * The two bits OR to 768. setOplusFlag assigns this value to the flags field, so it replaces
     * any bits that were there rather than adding to them.
     */
    public static final int FLAG_STARTING_WINDOW_BIG_ICON = 1 << 9
            | 1 << 8; // 0x300: oplus big starting window flag
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance. It
     * also serves as the target of the internal shouldForceUseSolidColorSplashScreen calls.
     */
    private static volatile IOplusShellStartingWindowManager sInstance;
    /**
     * Caches the reflected flags field, looked up the first time setOplusFlag runs. It stays null
     * if the lookup fails, so each later call tries the lookup again.
     */
    private static Field sOplusFlagField;
    private final StartingWindowController mStartingWindowController;
    /**
     * Holds at most two tokens. The anonymous subclass overrides nothing, so an evicted entry is
     * dropped without releasePreviewBitmap, and onWindowRemoved will not find it later.
     */
    private final LruCache<IBinder, OplusSplashScreenPreviewInfo> mPreviewInfoCache =
            new LruCache<IBinder, OplusSplashScreenPreviewInfo>(
                    2) {
            };
    /**
     * Guards every read and write of mPreviewInfoCache, including the read-modify-put in
     * updateOrCreatePreviewInfo.
     */
    private final Object mPreviewInfoMapLock = new Object();
    /**
     * Filled by adjustSuggestedWindowType and cleared by onWindowRemoved. The other methods that
     * look up a token here do nothing, or return false, when it has no entry.
     */
    private final Map<IBinder, SplashscreenContentDrawer.SplashScreenWindowAttrs>
            mSplashWindowAttrsMap = new HashMap<IBinder, SplashscreenContentDrawer.SplashScreenWindowAttrs>();
    private final Object mSplashWindowAttrsLock = new Object();
    /**
     * Set by handleSplashScreenView and consumed by the next handleWindowBarIfNeeded. It is per
     * instance, not per token, so it carries only the latest splash handled.
     */
    private boolean mNeedHandleStartingWindowBar = false;

    private OplusShellStartingWindowManager(StartingWindowController controller) {
        mStartingWindowController = controller;
        // Turns on protocol logging for the starting-window group as soon as the singleton is
        // built.
        OplusShellStartingWindowUtils.enableShellProtoLog(ShellProtoLogGroup.WM_SHELL_STARTING_WINDOW.name());
    }

    public static void setSplashViewBackground(SplashScreenView splashScreenView, Drawable drawable) {
        applySplashBackground(splashScreenView, drawable);
    }

    /**
     * Returns the interface's DEFAULT when the feature is disabled. Otherwise it builds the
     * instance once and wraps it with DummyClassHelper.createSafeCallProxy. Only the first call's
     * argument is used, and it must be a StartingWindowController or the cast throws.
     */
    public static IOplusShellStartingWindowManager getInstance(Object object) {
        if (OplusShellStartingWindowUtils.DISABLE_OPLUS_STARTING_WINDOW) {
            return DEFAULT;
        }

        if (sInstance == null) {
            synchronized (OplusShellStartingWindowManager.class) {
                if (sInstance == null) {
                    sInstance = DummyClassHelper.createSafeCallProxy(
                            new OplusShellStartingWindowManager((StartingWindowController) object),
                            IOplusShellStartingWindowManager.class);
                }
            }
        }
        return sInstance;
    }

    private static void applySplashBackground(SplashScreenView view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Ignores a null view or drawable. Otherwise the background change is posted to the
     * controller's remote-call executor as a DropCompletionRunnable instead of being applied on
     * the calling thread.
     */
    private void setContentViewBackground(SplashScreenView view, Drawable drawable) {
        if (view != null && drawable != null) {
            mStartingWindowController.getRemoteCallExecutor()
                    .execute(new DropCompletionRunnable(3, view, drawable));
        }
    }

    /**
     * Sets the public flags field found by reflection on the layout params. When the lookup or the
     * write fails it only logs, and the params stay unchanged.
     */
    private static void setOplusFlag(WindowManager.LayoutParams layoutParams, int flag) {
        if (sOplusFlagField == null) {
            try {
                sOplusFlagField = OplusBaseLayoutParams.class.getField("oplusFlags");
            } catch (NoSuchFieldException e) {
                OplusShellStartingWindowUtils.logDIfNeeded("get oplusFlags field fail: " + e);
            }
        }

        if (sOplusFlagField == null) {
            return;
        }

        try {
            sOplusFlagField.set(layoutParams, flag);
        } catch (IllegalAccessException e) {
            OplusShellStartingWindowUtils.logDIfNeeded("setOplusFlag oplusFlags fail: " + e);
        }
    }

    /**
     * Reuses the token's cached entry or makes a new one. Only non-null arguments are written, so
     * a call that passes only a bitmap keeps a content view stored earlier, and the reverse. The
     * put also marks the token as recently used in the LRU order.
     */
    private OplusSplashScreenPreviewInfo updateOrCreatePreviewInfo(
            IBinder appToken, Bitmap previewBitmap, SplashScreenView contentView) {
        OplusSplashScreenPreviewInfo previewInfo;
        synchronized (mPreviewInfoMapLock) {
            previewInfo = (appToken != null) ? mPreviewInfoCache.get(appToken) : null;
            if (previewInfo == null) {
                previewInfo = new OplusSplashScreenPreviewInfo();
            }
            previewInfo.setPreviewBitmapIfPresent(previewBitmap);
            previewInfo.setContentViewIfPresent(contentView);

            mPreviewInfoCache.put(appToken, previewInfo);
        }

        return previewInfo;
    }

    /**
     * Returns suggestType unchanged when there is no extended info, when flags b, j, k, c and e
     * are all false, or when solid-color mode is forced. Otherwise it caches fresh window
     * attributes under token a. For example, with suggestType 3 and field f true it returns 3
     * before caching anything, so the later lookups for that token find no attributes.
     */
    @Override
    @DummyClassSafeCall
    public int adjustSuggestedWindowType(
            Context context, StartingWindowInfo startingWindowInfo, int suggestType) {
        boolean hasWindowBgImage;
        OplusStartingWindowExtendedInfo oplusExtendedInfo =
                OplusShellStartingWindowUtils.typeCasting(OplusStartingWindowExtendedInfo.class, null);

        if (oplusExtendedInfo == null) {
            OplusShellStartingWindowUtils.formatLogD(
                    "adjustSuggestedWindowType: extendedInfo is null!");
            return suggestType;
        }

        OplusShellStartingWindowUtils.formatLogD(
                "adjustSuggestedWindowType originType: %d, wi: %s, exi: %s",
                suggestType,
                startingWindowInfo,
                oplusExtendedInfo);
        if (!oplusExtendedInfo.b
                && !oplusExtendedInfo.j) {
            if (!oplusExtendedInfo.k
                    && !oplusExtendedInfo.c
                    && !oplusExtendedInfo.e) {
                OplusShellStartingWindowUtils.formatLogD(
                        "adjustSuggestedWindowType: skip no-system app and no-exception list app");
                return suggestType;
            }
        }

        // This goes through sInstance, so the check uses the wrapped singleton and not necessarily
        // this object.
        if (sInstance.shouldForceUseSolidColorSplashScreen(suggestType, oplusExtendedInfo)) {
            // if force use solid color splash screen mode, do not handle and return original type.
            OplusShellStartingWindowUtils.formatLogD(
                    "adjustSuggestedWindowType: use solid color splash screen for %s",
                    oplusExtendedInfo);
            return suggestType;
        }

        IBinder appToken = oplusExtendedInfo.a;

        SplashscreenContentDrawer.SplashScreenWindowAttrs windowAttrs =
                new SplashscreenContentDrawer.SplashScreenWindowAttrs();
        SplashscreenContentDrawer.getWindowAttrs(context, windowAttrs);

        // The same attrs object is stored before the split-screen branch fills in its icon, so the
        // cached entry also carries that icon.
        synchronized (mSplashWindowAttrsLock) {
            if (appToken != null) {
                mSplashWindowAttrsMap.put(appToken, windowAttrs);
            }
        }
        // check Split Screen App
        if (startingWindowInfo.a != null
                && "com.oplus.pscanvas".equals(SplitScreenUtils.getPackageName(startingWindowInfo.a != null ? startingWindowInfo.a.baseIntent : null))) {
            Bitmap pairSplitTaskIconBitmap = makePairSplitTaskIcon(context, startingWindowInfo.a.baseIntent);
            if (pairSplitTaskIconBitmap != null) {
                windowAttrs.mSplashScreenIcon = new BitmapDrawable(context.getResources(),
                        pairSplitTaskIconBitmap);
                return 4;
            }
        }

        // This is true whenever k is false, whatever the attributes hold. When k is true it needs
        // both e and a background image in the attributes.
        hasWindowBgImage = !oplusExtendedInfo.k
                || (oplusExtendedInfo.e
                && windowAttrs.hasWindowBgImage(context));

        if (windowAttrs.isWindowAttrsDefault() && hasWindowBgImage) {
            // Only apps with flag b store their bitmap d here, so handleSplashScreenView can pick
            // it up for this token later.
            if (oplusExtendedInfo.b) {
                updateOrCreatePreviewInfo(appToken, oplusExtendedInfo.d, null);
            }

            OplusShellStartingWindowUtils.formatLogDIfNeeded(
                    "adjustSuggestedWindowType: extendedInfo=%s, appToken=%s, originType=%d",
                    oplusExtendedInfo, appToken, suggestType);

            return 4;
        }

        // Reached only when the attributes are not default or there is no background image. A
        // suggestType of 4 becomes 1 for apps with flag e, and every other case keeps the
        // suggestion.
        if (oplusExtendedInfo.e
                && suggestType == 4) {
            OplusShellStartingWindowUtils.formatLogDIfNeeded(
                    "adjustSuggestedWindowType: change type from legacy to normal extendedInfo="
                            + "%s, appToken=%s",
                    oplusExtendedInfo, appToken);
            return 1;
        }
        return suggestType;
    }

    @Override
    @DummyClassSafeCall
    public Drawable getIconExt(Context context, ActivityInfo activityInfo, int density) {
        // Delegates with all three style flags false, so only the density and icon resource decide
        // whether the density-specific lookup is tried.
        return getIconExt(context, activityInfo, density, false, false, false);
    }

    @Override
    public boolean getIsPredictiveFromInfo(StartingWindowRemovalInfo info) {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones. Any failure, including a missing field, leaves the result false.
        Class<?> clzz = info.getClass();
        boolean isPredictiveWindowless = false;
        try {
            Field isPredictiveWindowlessField =
                    clzz.getDeclaredField("isPredictiveWindowless");
            isPredictiveWindowlessField.setAccessible(true);
            isPredictiveWindowless = (boolean) isPredictiveWindowlessField.get(info);
        } catch (Exception e) {
            OplusShellStartingWindowUtils.logDIfNeeded("getIsPredictiveFromInfo error : "
                    + e.getMessage());
        }
        return isPredictiveWindowless;
    }

    @Override
    @DummyClassSafeCall
    public int getReviseStartingWindowType(int suggestType, StartingWindowInfo windowInfo) {
        // The else branch runs whenever windowInfo is null or suggestType is not 4, despite its
        // log text. Only type 4 can be revised, to 1, and only when the extended info has b false
        // and k true.
        if (windowInfo != null && suggestType == 4) {
            OplusStartingWindowExtendedInfo oplusExtendedInfo =
                    OplusShellStartingWindowUtils.typeCasting(OplusStartingWindowExtendedInfo.class, null);
            if (oplusExtendedInfo != null
                    && !oplusExtendedInfo.b
                    && oplusExtendedInfo.k
            ) {
                OplusShellStartingWindowUtils.logD("getReviseStartingWindowType support in LightOS");
                return 1;
            }
        } else {
            OplusShellStartingWindowUtils.logD(
                    "getReviseStartingWindowType not support, windowInfo is null");
            return suggestType;
        }
        return suggestType;
    }

    @Override
    public int getThemeBackgroundColor(Context context, int before,
            StartingWindowInfo startingWindowInfo) {
        // isSystemApp is called directly, not through the wrapper. A match swaps the color for
        // makeDark applied to white, and every other case returns the color passed in.
        boolean ret = OplusShellStartingWindowUtils.isNightMode(startingWindowInfo)
                && isSystemApp(context, startingWindowInfo);
        if (ret) {
            OplusShellStartingWindowUtils.formatLogDIfNeeded(
                    "getThemeBackgroundColor: originColor=%s", before);
            return OplusShellStartingWindowUtils.makeDark(context, Color.WHITE);
        }

        return before;
    }

    @Override
    public int getWindowAttrsForQuickStart(
            StartingWindowInfo startingWindowInfo,
            Context context,
            SplashScreenWindowAttrs windowAttrs,
            int type) {
        // The three attribute ids are resolved by name in the target package. A name that cannot
        // be resolved gives 0.
        int[] attrIds = new int[3];
        final ActivityInfo activityInfo =
                startingWindowInfo.a.topActivityInfo;
        // This changes the theme of the context that was passed in, so later theme lookups on the
        // same context see the activity's theme. It also requires task field a and its top
        // activity info to be non-null.
        context.setTheme(activityInfo.getThemeResource());
        final String packageName = activityInfo.packageName;
        final Resources resources = context.getResources();
        attrIds[0] =
                resources.getIdentifier(
                        "quickStartBackground",
                        "attr",
                        packageName);
        attrIds[1] =
                resources.getIdentifier(
                        "quickStartIcon", "attr", packageName);
        attrIds[2] =
                resources.getIdentifier(
                        "quickStartBackgroundColor",
                        "attr",
                        packageName);
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrIds);
        try {
            int splashScreenBgResId = typedArray.getResourceId(0, 0);
            int splashScreenIconResId = typedArray.getResourceId(1, 0);
            int splashScreenBgColorResId = typedArray.getResourceId(2, 0);
            // The checks run in priority order: a background resource returns 4, an icon returns
            // 1, and a color alone returns 3. For example, with no background, an icon and no
            // color, only mSplashScreenIcon is set, mWindowBgColor keeps its old value, and the
            // result is 1.
            if (splashScreenBgResId != 0) {
                windowAttrs.mWindowBgResId = splashScreenBgResId;
                OplusShellStartingWindowUtils.logD(
                        "getWindowAttrsForQuickStart set WindowBgResId success");
                return 4;
            }

            if (splashScreenIconResId != 0) {
                if (splashScreenBgColorResId != 0) {
                    windowAttrs.mWindowBgColor = context.getColor(splashScreenBgColorResId);
                    OplusShellStartingWindowUtils.logD(
                            "getWindowAttrsForQuickStart set WindowBgColor for SplashScreenIcon success");
                }
                windowAttrs.mSplashScreenIcon = context.getDrawable(splashScreenIconResId);
                OplusShellStartingWindowUtils.logD("getWindowAttrsForQuickStart set SplashScreenIcon success");
                return 1;
            }

            if (splashScreenBgColorResId != 0) {
                windowAttrs.mWindowBgColor = context.getColor(splashScreenBgColorResId);
                OplusShellStartingWindowUtils.logD(
                        "getWindowAttrsForQuickStart set WindowBgColor success");
                return 3;
            }
        } finally {
            // Runs on every return path above, so the typed array is recycled whether or not an
            // attribute was found.
            typedArray.recycle();
        }

        return type;
    }

    @Override
    @DummyClassSafeCall
    public boolean getWindowAttrsIfPresent(
            StartingWindowInfo startingWindowInfo,
            SplashScreenWindowAttrs windowAttrs) {
        // Copies the attributes cached by adjustSuggestedWindowType into the caller's object while
        // holding the lock. It returns false, leaving that object untouched, when there is no
        // token or no cached entry.
        IBinder appToken = OplusShellStartingWindowUtils.getAppToken(startingWindowInfo);
        if (appToken == null) {
            return false;
        }

        synchronized (mSplashWindowAttrsLock) {
            SplashScreenWindowAttrs cachedAttrs = mSplashWindowAttrsMap.get(appToken);
            if (cachedAttrs == null) {
                return false;
            }
            OplusShellStartingWindowUtils.formatLogDIfNeeded(
                    "getWindowAttrsIfPresent: get cached attrs");
            windowAttrs.copyFrom(cachedAttrs);
        }
        return true;
    }

    @Override
    public boolean getWindowAttrsIfQuickStart(
            StartingWindowInfo startingWindowInfo, Context context) {
        // Task field a is read before any null check. Only a missing top activity, an unknown
        // package or missing meta-data lead to false.
        final ActivityInfo activityInfo = startingWindowInfo.a.topActivityInfo;
        if (activityInfo == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo =
                    context
                            .getPackageManager()
                            .getApplicationInfo(
                                    activityInfo.packageName, PackageManager.GET_META_DATA);
            final Bundle metaData = applicationInfo.metaData;
            if (metaData != null
                    && metaData.getBoolean(
                    "request_quick_start_background", false)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            OplusShellStartingWindowUtils.logDIfNeeded(
                    "getWindowAttrsIfQuickStart getApplicationInfo error.");
        }
        return false;
    }

    @Override
    @DummyClassSafeCall
    public void handleSplashScreenView(Context context, SplashScreenView splashScreenView,
            StartingWindowInfo startingWindowInfo, int suggestType) {
        // Picks the splash content background for the token and posts it. In priority order the
        // candidates are the preview bitmap, the theme's window background and a default white or
        // darkened color; forced night mode or no night support can then override the choice. It
        // returns early when the input is missing, the attributes were never cached, or the
        // conditions to change the background are not met.
        if (splashScreenView == null || startingWindowInfo == null) {
            return;
        }

        IBinder appToken = OplusShellStartingWindowUtils.getAppToken(startingWindowInfo);
        if (appToken == null) {
            OplusShellStartingWindowUtils.logD("handleSplashScreenView: appToken is null");
            return;
        }

        OplusStartingWindowExtendedInfo oplusExtendedInfo =
                OplusShellStartingWindowUtils.typeCasting(OplusStartingWindowExtendedInfo.class, null);
        if (oplusExtendedInfo == null) {
            return;
        }

        boolean shouldChangeBG = false;
        Drawable drawable = null;

        synchronized (mSplashWindowAttrsLock) {
            SplashScreenWindowAttrs windowAttrs = mSplashWindowAttrsMap.get(appToken);
            if (windowAttrs == null) {
                return;
            }

            boolean hasWindowBgImage =
                    !oplusExtendedInfo.k
                            || (oplusExtendedInfo.e
                            && windowAttrs.hasWindowBgImage(context));
            // Needs flag c or e, a background image by the same rule adjustSuggestedWindowType
            // uses, and default attributes. If any of these fails, the view keeps its current
            // background.
            shouldChangeBG =
                    (oplusExtendedInfo.c
                            || oplusExtendedInfo.e)
                            && hasWindowBgImage
                            && windowAttrs.isWindowAttrsDefault();
            if (!shouldChangeBG) {
                OplusShellStartingWindowUtils.logD(
                        "handleSplashScreenView: normal third app or no-default");
                return;
            }

            // If force-use solid color mode, should not change background.
            if (sInstance.shouldForceUseSolidColorSplashScreen(suggestType, oplusExtendedInfo)) {
                OplusShellStartingWindowUtils.logD(
                        "handleSplashScreenView: force use solid color splash screen, do"
                                + " not update content view background");
                return;
            }

            // The drawable is non-null only when the attributes name a background resource. With
            // no resource, the steps below use either the preview bitmap or the default color.
            if (windowAttrs.mWindowBgResId != 0) {
                drawable = windowAttrs.getWindowBgImage(context);
            } else {
                OplusShellStartingWindowUtils.logD(
                        "handleSplashScreenView: windowAttrs.mWindowBgResId is 0");
            }
        }

        mNeedHandleStartingWindowBar =
                oplusExtendedInfo.c;

        // Records the view, so that a preview bitmap arriving later through
        // updateStartingWindowExtendedInfo can repaint it.
        OplusSplashScreenPreviewInfo previewInfo =
                updateOrCreatePreviewInfo(appToken, null, splashScreenView);

        Bitmap previewBitmap = previewInfo.getPreviewBitmap();
        boolean useBgDrawable = drawable != null;
        boolean useBgImage =
                useBgDrawable
                        && (drawable instanceof BitmapDrawable
                        || drawable instanceof LayerDrawable);
        boolean needChangeColorBG = false;

        // The preview bitmap is used unless the window background is an image.
        if (previewBitmap != null && (!useBgImage || oplusExtendedInfo.j)) {
            drawable = new BitmapDrawable(previewBitmap);
            mNeedHandleStartingWindowBar = true;
            OplusShellStartingWindowUtils.formatLogDIfNeeded(
                    "handleSplashScreenView use PreviewBitmap, wi: %s", startingWindowInfo);
        } else if (useBgDrawable) {
            Drawable bgColorDrawable = null;
            // Only a ColorDrawable, or the current state of a StateListDrawable, can be recolored.
            // Other background drawables are posted as they are.
            if (drawable instanceof ColorDrawable) {
                bgColorDrawable = drawable;
            } else if (drawable instanceof StateListDrawable) {
                bgColorDrawable = drawable.getCurrent();
            }

            OplusShellStartingWindowUtils.formatLogDIfNeeded(
                    "handleSplashScreenView use WindowBg, wi: %s", startingWindowInfo);

            if (bgColorDrawable != null) {
                // A color with 0 alpha is replaced by the system background color.
                if (bgColorDrawable.getAlpha() == 0) {
                    ((ColorDrawable) bgColorDrawable)
                            .setColor(SplashscreenContentDrawer.getSystemBGColor());
                    OplusShellStartingWindowUtils.formatLogDIfNeeded(
                            "handleSplashScreenView use SystemBGColor, wi: %s",
                            startingWindowInfo);
                } else if (OplusShellStartingWindowUtils.isNightMode(
                        startingWindowInfo) && oplusExtendedInfo.c) {
                    ColorDrawable colorDrawable = (ColorDrawable) bgColorDrawable;
                    int currentColor = colorDrawable.getColor();
                    colorDrawable.setColor(
                            OplusShellStartingWindowUtils.makeDark(context, currentColor));
                }
            }
        } else {
            // no window bg, need to use default color
            needChangeColorBG = true;
        }

        // If there is no BG prepared in theme, and it is not a preview icon,
        // we need to use system default color.
        if (needChangeColorBG) {
            int newColor = OplusShellStartingWindowUtils.makeDark(context, Color.WHITE);
            drawable = OplusShellStartingWindowUtils.isNightMode(startingWindowInfo)
                    ? new ColorDrawable(newColor) : new ColorDrawable(Color.WHITE);
            mNeedHandleStartingWindowBar = true;
        }

        // These overrides run last, so forced night mode replaces even a preview bitmap with
        // black. The white override applies only when the chosen drawable is a ColorDrawable.
        if (OplusShellStartingWindowUtils.isForceNightMode(startingWindowInfo)) {
            drawable = new ColorDrawable(Color.BLACK);
        } else if (OplusShellStartingWindowUtils.isNotSupportNightMode(startingWindowInfo)
                && (drawable instanceof ColorDrawable)) {
            drawable = new ColorDrawable(Color.WHITE);
        }

        setContentViewBackground(splashScreenView, drawable);
        OplusShellStartingWindowUtils.formatLogDIfNeeded(
                "handleSplashScreenView: appToken=%s, suggestType=%d, previewInfo=%s, " +
                        "buildNewColorDrawable=%b, drawable=%s",
                appToken, suggestType, previewInfo, needChangeColorBG, drawable);
    }

    @Override
    @DummyClassSafeCall
    public boolean handleWindowBarIfNeeded(Context context, StartingWindowInfo windowInfo) {
        boolean ret = false;
        // A null argument returns before the reset, so the pending flag survives that call.
        if (context == null || windowInfo == null) {
            return ret;
        }

        OplusStartingWindowExtendedInfo oplusExtendedInfo =
                OplusShellStartingWindowUtils.typeCasting(OplusStartingWindowExtendedInfo.class, null);
        // Returns true only if the last handleSplashScreenView set the pending flag and the app
        // has flag e or c. The flag is cleared on every other path, so a second call in a row
        // returns false.
        if (oplusExtendedInfo != null
                && mNeedHandleStartingWindowBar) {
            boolean isMatchedApp = oplusExtendedInfo.e
                    || oplusExtendedInfo.c;
            if (isMatchedApp) {
                ret = true;
                OplusShellStartingWindowUtils.logD(
                        "handleWindowBarIfNeeded true, windowInfo=" + windowInfo);
            }
        }
        mNeedHandleStartingWindowBar = false;

        return ret;
    }

    @Override
    public void hookCreateLayoutParameters(Context ctx,
            StartingWindowInfo startingWindowInfo, WindowManager.LayoutParams params) {
        // Acts only on tokens with attributes cached by adjustSuggestedWindowType.
        IBinder appToken = OplusShellStartingWindowUtils.getAppToken(startingWindowInfo);
        if (appToken == null) {
            return;
        }

        SplashScreenWindowAttrs windowAttrs;
        synchronized (mSplashWindowAttrsLock) {
            windowAttrs = mSplashWindowAttrsMap.get(appToken);
        }
        if (windowAttrs == null) {
            return;
        }

        OplusStartingWindowExtendedInfo oplusExtendedInfo =
                OplusShellStartingWindowUtils.typeCasting(OplusStartingWindowExtendedInfo.class, null);
        // Adds the big-icon value when k is true and either e is false or the attributes have no
        // background image, which is the opposite of the image case in adjustSuggestedWindowType.
        if (oplusExtendedInfo != null && oplusExtendedInfo.k
                && (!oplusExtendedInfo.e
                || !windowAttrs.hasWindowBgImage(ctx))) {
            setOplusFlag(params, FLAG_STARTING_WINDOW_BIG_ICON);
            OplusShellStartingWindowUtils.logDIfNeeded("makeSplash add bigicon flag: "
                    + startingWindowInfo.c);
        }
    }

    @Override
    @DummyClassSafeCall
    public boolean isExceptionListApp(Context context, StartingWindowInfo windowInfo) {
        boolean ret = false;
        if (context == null || windowInfo == null) {
            OplusShellStartingWindowUtils.logD(
                    "isExceptionListApp not support, windowInfo or context is null");
            return ret;
        }

        OplusStartingWindowExtendedInfo oplusExtendedInfo =
                OplusShellStartingWindowUtils.typeCasting(OplusStartingWindowExtendedInfo.class, null);
        // The result mirrors flag e of the extended info. It is false when either argument or the
        // info is null.
        if (oplusExtendedInfo != null
                && oplusExtendedInfo.e) {
            ret = true;
            OplusShellStartingWindowUtils.logD("isExceptionListApp support, windowInfo=" + windowInfo);
        }
        return ret;
    }

    @Override
    @DummyClassSafeCall
    public boolean isSupportSplashScreenPreview(Context context, StartingWindowInfo windowInfo) {
        boolean ret = false;
        if (context == null || windowInfo == null) {
            OplusShellStartingWindowUtils.logD(
                    "isSupportSplashScreenPreview not support, windowInfo or context is null");
            return ret;
        }

        OplusStartingWindowExtendedInfo oplusExtendedInfo =
                OplusShellStartingWindowUtils.typeCasting(OplusStartingWindowExtendedInfo.class, null);
        // The result mirrors flag b. This is the same flag that decides whether
        // updateStartingWindowExtendedInfo and adjustSuggestedWindowType store a preview bitmap.
        if (oplusExtendedInfo != null
                && oplusExtendedInfo.b) {
            ret = true;
            OplusShellStartingWindowUtils.logD(
                    "isSupportSplashScreenPreview support, windowInfo=" + windowInfo);
        }
        return ret;
    }

    @Override
    @DummyClassSafeCall
    public boolean isSystemApp(Context context, StartingWindowInfo startingWindowInfo) {
        boolean ret = false;
        if (context == null || startingWindowInfo == null) {
            OplusShellStartingWindowUtils.logD(
                    "isSystemApp not support, windowInfo or context is null");
            return ret;
        }

        OplusStartingWindowExtendedInfo oplusExtendedInfo =
                OplusShellStartingWindowUtils.typeCasting(OplusStartingWindowExtendedInfo.class, null);
        // The result mirrors flag c, and it is false for null arguments or missing info.
        if (oplusExtendedInfo != null && oplusExtendedInfo.c) {
            ret = true;
            OplusShellStartingWindowUtils.logD("isSystemApp support, windowInfo=" + startingWindowInfo);
        }
        return ret;
    }

    @Override
    @DummyClassSafeCall
    public boolean shouldForceUseSolidColorSplashScreen(
            int suggestType, OplusStartingWindowExtendedInfo oplusExtendedInfo) {
        // Dereferences the info only when suggestType is 3. Every caller in this class has already
        // checked the info for null.
        return suggestType == 3
                && oplusExtendedInfo.f;
    }

    @Override
    public boolean shouldUseWindowlessSplashScreen(StartingWindowInfo startingWindowInfo) {
        return false;
    }

    private Bitmap makePairSplitTaskIcon(Context context, Intent intent) {
        // Collects one package per intent in the extras list, falling back to the outer intent's
        // package when an entry has none. For example, two entries, only one with a package, plus
        // an outer package give two names, which may be the same package twice.
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        final List<Intent> intentList = extras.getParcelableArrayList("androidx.flexible.intentList", Intent.class);
        if (intentList == null || intentList.size() == 0) {
            return null;
        }
        List<String> pkgList = new ArrayList<>();
        for (Intent intent1 : intentList) {
            String packageName = SplitScreenUtils.getPackageName(intent1);
            if (!TextUtils.isEmpty(packageName)) {
                pkgList.add(packageName);
            } else if (!TextUtils.isEmpty(intent.getPackage())) {
                pkgList.add(intent.getPackage());
            }
        }
        // Fewer than two packages cannot make a pair icon, so the inputs are logged and null is
        // returned.
        if (pkgList.size() < 2) {
            OplusShellStartingWindowUtils.formatLogD(
                    "makePairSplitTaskIcon intent=%s extra=%s intentList=%s", intent, intent.getExtras(),
                    intentList);
            return null;
        }
        Drawable[] icons = new Drawable[pkgList.size()];
        String[] names = new String[icons.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = SplitScreenUtils.getApplicationIcon(context, pkgList.get(i));
            names[i] = pkgList.get(i);
        }
        Bitmap bitmap = null;
        // The builder class, its constructor and makeIcon are all found by reflection. Any failure
        // along the way, including a missing class, is logged and gives a null bitmap.
        try {
            Class builderClass = Class.forName("com.oplus.util.PairTaskIconBuilder");
            Constructor constructor = builderClass.getConstructor(new Class[]{Context.class});
            Object builderObj = constructor.newInstance(new Object[]{context});
            Method makeIconMethod = builderClass.getMethod("makeIcon", new Class[]{Drawable[].class, String[].class, int.class});
            bitmap = (Bitmap) makeIconMethod.invoke(builderObj, new Object[]{icons, names, 1});
        } catch (Exception e) {
            OplusShellStartingWindowUtils.logD("An exception occurred at make split screen combination icon." + e);
        }

        return bitmap;
    }

    @Override
    public Drawable getIconExt(Context ctx,
            ActivityInfo activityInfo, int density, boolean filterFlag,
            boolean isReading, boolean isDark) {
        int iconResId = activityInfo.getIconResource();
        Drawable drawable = null;
        // The density-specific lookup is skipped when the launcher style must be kept, or when the
        // density or icon resource is 0. If the lookup is skipped or fails, the icon comes from
        // loadIcon.
        if (!OplusShellStartingWindowUtils.needKeepStyleWithLauncherIcon(activityInfo,
                filterFlag, isReading, isDark) && density != 0 && iconResId != 0) {
            try {
                OplusShellStartingWindowUtils.formatLogDIfNeeded(
                        "getIconExt: activityInfo=%s,  iconDpi=%s", activityInfo, density);
                final PackageManager pm = ctx.getPackageManager();
                final Resources res = pm.getResourcesForApplication(activityInfo.applicationInfo);
                drawable = res.getDrawableForDensity(iconResId, density);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                OplusShellStartingWindowUtils.logD("getIconExt error:" + e);
            }
        }

        if (drawable == null) {
            drawable = activityInfo.loadIcon(ctx.getPackageManager());
        }

        return drawable;
    }

    @Override
    public void onWindowRemoved(IBinder appToken) {
        if (appToken == null) {
            OplusShellStartingWindowUtils.formatLogDIfNeeded(
                    "onWindowRemoved: appToken is null so return");
            return;
        }
        OplusShellStartingWindowUtils.formatLogDIfNeeded(
                "onWindowRemoved: appToken=%s", appToken);
        // The bitmap is recycled before the entry is removed, so BitmapDrawables built from it in
        // this class must no longer be drawn once the window is removed.
        synchronized (mPreviewInfoMapLock) {
            OplusSplashScreenPreviewInfo previewInfo = mPreviewInfoCache.get(appToken);
            if (previewInfo != null) {
                previewInfo.releasePreviewBitmap();
            }
            mPreviewInfoCache.remove(appToken);
        }

        synchronized (mSplashWindowAttrsLock) {
            mSplashWindowAttrsMap.remove(appToken);
        }
    }

    @Override
    @DummyClassSafeCall
    public void updateStartingWindowExtendedInfo(
            OplusStartingWindowExtendedInfo extendedInfo, IBinder appToken) {
        if (appToken == null || extendedInfo == null) {
            return;
        }

        // Only apps with flag b keep preview bitmaps. A null bitmap still refreshes the entry's
        // LRU position but paints nothing.
        if (!extendedInfo.b) {
            return;
        }

        Bitmap previewBitmap = extendedInfo.d;
        OplusSplashScreenPreviewInfo previewInfo =
                updateOrCreatePreviewInfo(appToken, previewBitmap, null);

        OplusShellStartingWindowUtils.formatLogDIfNeeded("updateStartingWindowExtendedInfo: appToken="
                        + "%s, extendedInfo=%s, previewInfo=%s",
                appToken, extendedInfo, previewInfo);

        if (previewBitmap == null) {
            OplusShellStartingWindowUtils.formatLogDIfNeeded("previewBitmap is null");
            return;
        }

        // The view is non-null only if handleSplashScreenView already ran for this token. In that
        // case the preview is posted straight away; otherwise handleSplashScreenView will find the
        // stored bitmap when it runs.
        SplashScreenView contentView = previewInfo.getContentView();
        setContentViewBackground(contentView, new BitmapDrawable(previewBitmap));
    }

    /**
     * Holds the preview bitmap and the splash content view for one token. The two fields can be
     * filled at different times through the IfPresent setters.
     */
    public static class OplusSplashScreenPreviewInfo {

        private Bitmap mPreviewBitmap;
        private SplashScreenView mContentView;

        public SplashScreenView getContentView() {
            return mContentView;
        }

        public Bitmap getPreviewBitmap() {
            return mPreviewBitmap;
        }

        public void releasePreviewBitmap() {
            // The reference is cleared only when this call recycles the bitmap. An already
            // recycled bitmap stays referenced.
            if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
                mPreviewBitmap.recycle();
                mPreviewBitmap = null;
            }
        }

        public void setContentView(SplashScreenView mContentView) {
            this.mContentView = mContentView;
        }

        /**
         * Skips null, so a bitmap-only update keeps the view already stored.
         */
        public void setContentViewIfPresent(SplashScreenView contentView) {
            if (contentView != null) {
                setContentView(contentView);
            }
        }

        public void setPreviewBitmap(Bitmap previewBitmap) {
            this.mPreviewBitmap = previewBitmap;
        }

        /**
         * Skips null, so a view-only update keeps the stored bitmap.
         */
        public void setPreviewBitmapIfPresent(Bitmap previewBitmap) {
            if (previewBitmap != null) {
                setPreviewBitmap(previewBitmap);
            }
        }

        @Override
        public String toString() {
            return "OplusSplashScreenPreviewInfo{"
                    + "mPreviewBitmap="
                    + mPreviewBitmap
                    + ", mContentView="
                    + mContentView
                    + '}';
        }
    }
}
