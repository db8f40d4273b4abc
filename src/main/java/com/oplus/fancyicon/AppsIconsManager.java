/*
 * Builds themed app icons and multi-cell morph icons by asking the inherited helper for a
 * per-package FancyDrawableRoot, creating a drawable from it, and wiring that drawable back to
 * this manager as helper callback together with the shared mAppIconConfig. Morph requests first
 * try a package-specific morph root and can then fall back to a universal root, or, for shortcut
 * icons, to an adaptive drawable layering the app's fancy drawable over a cover-up background.
 * clearAllIcon pauses and cleans up every root in the shared static root list. dump logs the
 * global render thread's controllers and renderables, letting one dump run at a time and moving
 * dumps off the main thread onto a single daemon executor. Icon loading needs the Context
 * constructor, because mContext stays null otherwise and the package icon path then returns null.
 */
package com.oplus.fancyicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Trace;

import com.oplus.fancyicon.content.res.loader.FancyDrawableResourceLoader;
import com.oplus.fancyicon.fancydrawable.FancyDrawable;
import com.oplus.fancyicon.fancydrawable.FancyDrawableRoot;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.fancyicon.morphicon.FancyIconFormat;
import com.oplus.fancyicon.morphicon.MorphFancyDrawableResourceLoader;
import com.oplus.fancyicon.morphicon.MorphFancyDrawableRoot;
import com.oplus.fancyicon.morphicon.MorphIconUtils;
import com.oplus.fancyicon.morphicon.MorphUniversalFancyDrawableRoot;
import com.oplus.fancyicon.util.FeatureOption;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;
import com.oplus.iconctrl.IAppsIconsEngineCtrl;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.ui.morphicon.IconFormat;
import com.oplus.uxicon.ui.util.UxIconLoaderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

public class AppsIconsManager extends AppsIconsHelper implements IAppsIconsEngineCtrl {

    private static final String TAG = "AppsIconsManager";

    /**
     * Set only by the two-argument constructor; used to look up fancy drawable roots and activity
     * icons, while the caller's context is used for theme and resource checks.
     */
    private Context mContext;
    /**
     * One worker thread, created by newDumpThread as a daemon, so dumps started from the main
     * thread run one after another and never keep the process alive.
     */
    private static final ExecutorService sDumpExecutor = Executors.newSingleThreadExecutor(
            AppsIconsManager::newDumpThread);
    /**
     * True from the moment a dump is accepted until runDumpAndReset finishes, so overlapping dump
     * requests are dropped instead of queued.
     */
    private static final AtomicBoolean sIsDumping = new AtomicBoolean(false);

    /**
     * Leaves mContext null and skips feature loading and the icon config refresh.
     */
    public AppsIconsManager() {
        super();
    }

    public AppsIconsManager(Context context, boolean isLightTheme) {
        super();
        mContext = context;
        // Feature options and the shared icon config are loaded here, before any icon request can
        // read them.
        FeatureOption.loadFeatureOption(context);
        mAppIconConfig.updateIconConfig(context, isLightTheme);
    }

    /**
     * Picks the background layer for shortcut morph icons. The config is parsed fresh from
     * settings on every call. Theme 2 with dark-mode icons in system night mode gets a two-colour
     * top-to-bottom gradient, and theme 7 gets the night shadow colour. Otherwise, exactly two
     * theme colours select the second one, so {0xFF112233, 0xFF445566} gives 0xFF445566. Null or
     * any other length falls back to the light morph colour.
     */
    private static Drawable getShortcutDrawable(Context context, int[] themeColors) {
        IconConfig config = IconConfigParser.parserConfig(context.getResources(),
                Utils.getIconConfigFromSettings(context));
        // Night mode is read from the system resources' configuration, not from the passed
        // context.
        boolean isDarkMode = (Resources.getSystem().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (config.getTheme() == 2 && config.isDarkModeIcon() && isDarkMode) {
            return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{context.getResources().getColor(R.color.dark_bg_color_one),
                            context.getResources().getColor(R.color.dark_bg_color_two)});
        } else if (config.getTheme() == 7) {
            return new ColorDrawable(context.getColor(R.color.night_shadow_bg_color));
        } else if (themeColors != null && themeColors.length == 2) {
            return new ColorDrawable(themeColors[1]);
        } else {
            return new ColorDrawable(context.getColor(R.color.light_morph_bg));
        }
    }

    /**
     * Passing a non-null supplier turns on the universal fallback in the six-argument overload
     * when no package-specific morph icon exists.
     */
    @Override
    public Drawable getMorphIcon(Context context, ComponentName componentName, int width, int height, FancyIconFormat iconFormat) {
        return getMorphIcon(context, componentName, width, height, iconFormat, () -> {
            iconFormat.setIconWidth(width);
            iconFormat.setIconHeight(height);
            return MorphIconUtils.createMorphIcon(context, componentName, this.mAppIconConfig.getsIconConfig(), iconFormat);
        });
    }

    @Override
    public Drawable getIcon(String packageName, int width, int height) {
        return getIconFancyDrawable(packageName, width, height);
    }

    /**
     * The context argument is not used; only the package name picks the root.
     */
    @Override
    public Drawable getIcon(Context context, PackageItemInfo info, int width, int height) {
        return getIconFancyDrawable(info.packageName, width, height);
    }

    /**
     * Returns null for a null info or a null ApplicationInfo. When the package has no fancy
     * drawable, it returns the launcher's badged icon instead, so callers still get an icon.
     */
    @Override
    public Drawable getIcon(LauncherActivityInfo info, int width, int height) {
        Drawable icon = null;
        if (info != null) {
            ApplicationInfo applicationInfo = info.getApplicationInfo();
            if (applicationInfo == null) {
                LogUtil.w(TAG, "getIcon , applicationInfo is null");
                return null;
            }
            IconFancyDrawable iconFancyDrawable =
                    getIconFancyDrawable(applicationInfo.packageName, width, height);
            // Density 0 asks getBadgedIcon for the default density.
            icon = iconFancyDrawable == null ? info.getBadgedIcon(0) : iconFancyDrawable;
        }
        LogUtil.i(TAG, "getIcon , mName = " + mName + ", return  = " + icon);
        return icon;
    }

    /**
     * Returns null for any null argument, for 1x1 formats, and for any exception, so callers must
     * handle null. A 2x1 or 2x2 format continues. The trace section is closed in finally, so every
     * return path ends it.
     */
    @Override
    public Drawable getMorphIcon(Context context, ComponentName componentName, int width, int height,
                                 FancyIconFormat iconFormat, Supplier<Drawable> createMorph) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "getMorphIcon"
                + (componentName != null ? "[" + componentName.getPackageName() + "]" : ""));
        try {
            if (context == null || componentName == null || iconFormat == null) {
                return null;
            }
            if (iconFormat.getSpanX() == 1 && iconFormat.getSpanY() == 1) {
                return null;
            }
            // The package-specific morph icon is tried first; the universal fallback is used only
            // when this yields null.
            Drawable morphIcon = getMorphIconFancyDrawable(componentName, iconFormat, context, width, height);
            // The supplier only decides whether the universal morph icon may be used as fallback
            if (createMorph == null || morphIcon != null) {
                return morphIcon;
            }
            LogUtil.i(TAG, "Load universal morph icon");
            return createMorphIconUniversalIcon(context, componentName, width, height, iconFormat);
        } catch (Exception e) {
            LogUtil.e(TAG, "getMorphIcon error! e = " + e + " cn:" + componentName);
            return null;
        } finally {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * The root lookup uses mContext, but the theme check uses the caller's context, so both must
     * be valid. The loader and the root are both bound to iconFormat, so the created drawable
     * follows the requested spans and type. Shortcut icons are wrapped in an AdaptiveIconDrawable
     * with a themed background.
     */
    private Drawable getMorphIconFancyDrawable(ComponentName componentName, FancyIconFormat iconFormat,
                                               Context context, int width, int height) {
        FancyDrawableRoot fancyDrawableRoot = getFancyDrawableRoot(mContext, componentName.getPackageName(),
                pkgName -> new MorphFancyDrawableResourceLoader(pkgName, iconFormat),
                (rootContext, loader) -> new MorphFancyDrawableRoot(rootContext, loader, iconFormat));
        if (fancyDrawableRoot == null) {
            return null;
        }
        // Morph icons are only provided for the default theme
        if (context.getResources() != null && !Utils.isDefaultTheme(context.getResources())) {
            return null;
        }
        // A root that exists can still fail to create a drawable; that case also returns null.
        IconFancyDrawable iconFancyDrawable = fancyDrawableRoot.createFacyDrawable(width, height);
        if (iconFancyDrawable == null) {
            return null;
        }
        // The same three setters run on every drawable this class hands out, so each one reports
        // to this manager and reads the shared config.
        iconFancyDrawable.setName(mName);
        iconFancyDrawable.setHelperCallback(this);
        iconFancyDrawable.setAppIconConfig(mAppIconConfig);
        if (iconFormat.getIconType() == FancyIconFormat.SHORTCUT_ICON) {
            Drawable shortcutDrawable = getShortcutDrawable(context, mAppIconConfig.getThemeColors());
            // Copying the bounds makes the background the same size as the foreground fancy
            // drawable inside the adaptive icon.
            shortcutDrawable.setBounds(iconFancyDrawable.getBounds());
            return new AdaptiveIconDrawable(shortcutDrawable, iconFancyDrawable);
        }
        LogUtil.i(TAG, "getMorphIconFancyDrawable success \n" + componentName + "\n iconFormat:" + iconFormat
                + "\n MorphFancyDrawable: " + iconFancyDrawable);
        return iconFancyDrawable;
    }

    /**
     * Repeats the caller's null and 1x1 checks and catches its own exceptions, so it returns null
     * rather than throwing. Shortcut icons use the plain package fancy drawable as foreground.
     * That foreground may be null, and only a null background aborts.
     */
    private Drawable createMorphIconUniversalIcon(Context context, ComponentName componentName, int width,
                                                  int height, FancyIconFormat iconFormat) {
        if (context == null || componentName == null || iconFormat == null) {
            return null;
        }
        if (iconFormat.getSpanX() == 1 && iconFormat.getSpanY() == 1) {
            return null;
        }
        try {
            if (iconFormat.getIconType() == FancyIconFormat.SHORTCUT_ICON) {
                IconFancyDrawable iconFancyDrawable =
                        getIconFancyDrawable(componentName.getPackageName(), width, height);
                Drawable activityIcon = UxIconLoaderUtil.getInstance()
                        .getActivityIcon(mContext, componentName, iconFormat.getBackupFgBitmap());
                // Only the height, width and spans carry over from the FancyIconFormat into the
                // IconFormat used to build the cover-up background.
                IconFormat coverupFormat = new IconFormat.Builder().iconHeight(iconFormat.getIconHeight())
                        .iconWidth(iconFormat.getIconWidth()).spanX(iconFormat.getSpanX())
                        .spanY(iconFormat.getSpanY()).build();
                Drawable background = UxIconLoaderUtil.getInstance().createCoverupBgDrawable(coverupFormat,
                        mAppIconConfig.getsIconConfig(), activityIcon, context);
                // A missing background ends the shortcut path with null; the universal morph root
                // is not tried for shortcuts.
                if (background == null) {
                    return null;
                }
                return new AdaptiveIconDrawable(background, iconFancyDrawable);
            }
            Drawable universalIcon = getUniversalMorphFancyDrawable(componentName, iconFormat, width, height);
            LogUtil.i(TAG, "Start loading universal morph icon. cn:" + componentName + ", iconFormat:"
                    + iconFormat + " resultDr: " + universalIcon);
            return universalIcon;
        } catch (Exception e) {
            LogUtil.e(TAG, "getMorphIcon universal error! e = " + e + " cn:" + componentName);
            return null;
        }
    }

    /**
     * Uses the plain resource loader, but the root itself is bound to the component and format, so
     * the universal layout adapts to the requested spans.
     */
    private Drawable getUniversalMorphFancyDrawable(ComponentName componentName, FancyIconFormat iconFormat,
                                                    int width, int height) {
        FancyDrawableRoot fancyDrawableRoot = getFancyDrawableRoot(mContext, componentName.getPackageName(),
                pkgName -> new FancyDrawableResourceLoader(pkgName),
                (rootContext, loader) -> new MorphUniversalFancyDrawableRoot(rootContext, loader,
                        componentName, iconFormat));
        if (fancyDrawableRoot == null) {
            return null;
        }
        FancyDrawable fancyDrawable = fancyDrawableRoot.createFacyDrawable(width, height);
        if (fancyDrawable == null) {
            return null;
        }
        fancyDrawable.setName(mName);
        fancyDrawable.setHelperCallback(this);
        fancyDrawable.setAppIconConfig(mAppIconConfig);
        return fancyDrawable;
    }

    /**
     * Resolves the package root, makes sure it has a renderer controller, and creates a drawable
     * sized width by height. If creation returns null, it sleeps 50 ms on the calling thread and
     * retries once. An interrupt during that sleep, or any exception, yields null.
     */
    private IconFancyDrawable getIconFancyDrawable(String packageName, int width, int height) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "getIconFancyDrawable"
                + (packageName != null ? "[" + packageName + "]" : ""));
        try {
            if (mContext == null) {
                LogUtil.w(TAG, "getIconFancyDrawable , LauncherActivityInfo or mContext is null");
                return null;
            }
            FancyDrawableRoot fancyDrawableRoot = getFancyDrawableRoot(mContext, packageName);
            if (fancyDrawableRoot == null) {
                LogUtil.w(TAG, "getIconFancyDrawable , getFancyDrawableRoot return null pkgName="
                        + packageName);
                return null;
            }

            // The controller is initialised lazily, at most once per call; if it is still null
            // afterwards the icon cannot be rendered and null is returned.
            if (fancyDrawableRoot.mController == null) {
                LogUtil.w(TAG, "getIconFancyDrawable , mController is null, try to initRendererController");
                fancyDrawableRoot.initRendererController();
                if (fancyDrawableRoot.mController == null) {
                    LogUtil.e(TAG, "getIconFancyDrawable , mController is still null after initRendererController pkgName="
                            + packageName);
                    return null;
                }
            }

            IconFancyDrawable iconFancyDrawable =
                    fancyDrawableRoot.createFacyDrawable(width, height);
            if (iconFancyDrawable == null) {
                LogUtil.w(TAG, "getIconFancyDrawable , createFacyDrawable return null, pkgName="
                        + packageName);
                try {
                    // This blocks the calling thread, so a failed first attempt adds at least 50
                    // ms to the call.
                    Thread.sleep(50);
                    iconFancyDrawable = fancyDrawableRoot.createFacyDrawable(width, height);
                    if (iconFancyDrawable == null) {
                        LogUtil.w(TAG, "getIconFancyDrawable , createFacyDrawable still return null after retry");
                        return null;
                    }
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "getIconFancyDrawable retry interrupted: " + e);
                    return null;
                }
            }

            iconFancyDrawable.setName(mName);
            iconFancyDrawable.setHelperCallback(this);
            iconFancyDrawable.setAppIconConfig(mAppIconConfig);
            LogUtil.i(TAG, "getIconFancyDrawable success, packageName = "
                    + packageName + " iconFancyDrawable " + iconFancyDrawable);
            return iconFancyDrawable;
        } catch (Exception e) {
            LogUtil.e(TAG, "getIcon error! e = " + e + ", pkgName=" + packageName);
        } finally {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
        return null;
    }

    /**
     * For each root in the shared list, this pauses the controller and its root, asks the
     * controller to clean up, and detaches it only when cleanup succeeds. Roots with a null
     * controller or a null screen root are logged and skipped.
     */
    @Override
    public void clearAllIcon() {
        LogUtil.i(TAG, "clearAllIcon: ");
        try {
            synchronized (sFancyDrawableRootList) {
                // The loop runs over a copy, so changes made to sFancyDrawableRootList during
                // cleanup, even by this thread that already holds the lock, cannot break the
                // iteration with a ConcurrentModificationException.
                ArrayList<FancyDrawableRoot> copyList = new ArrayList<>(sFancyDrawableRootList);
                for (FancyDrawableRoot fancyDrawableRoot : copyList) {
                    if (fancyDrawableRoot == null) {
                        LogUtil.e(TAG, "AppsIconsManager clearAllIcon error!" +
                                " fancyDrawableRoot is null");
                        continue;
                    }
                    BaseRendererController baseRendererController =
                            fancyDrawableRoot.mController;
                    if (baseRendererController == null) {
                        LogUtil.e(TAG, "AppsIconsManager clearAllIcon error!" +
                                " baseRendererController is null");
                        continue;
                    }
                    ScreenElementRoot root = baseRendererController.getRoot();
                    if (root == null) {
                        LogUtil.e(TAG, "AppsIconsManager clearAllIcon error! root is null");
                        continue;
                    }
                    // Pausing comes before cleanUp, so rendering has stopped before resources are
                    // released.
                    baseRendererController.pausedSelf();
                    root.command("pause");
                    boolean cleanUp = baseRendererController.cleanUp(null);
                    // A false result from cleanUp leaves the controller attached to its thread and
                    // skips onCleanUp.
                    if (cleanUp) {
                        baseRendererController.removeSelfFromThread();
                        if (root instanceof FancyDrawableRoot) {
                            onCleanUp((FancyDrawableRoot) root);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "AppsIconsManager clearAllIcon error! e = " + e);
        }
        // This runs even when the loop throws, because the exception is caught above.
        Utils.resetDefaultThemeFlag();
    }

    /**
     * compareAndSet lets only one caller start a dump; a concurrent caller logs a warning and
     * returns at once. A dump from the main thread runs on the daemon executor, while any other
     * thread runs it synchronously.
     */
    public static void dump() {
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (!sIsDumping.compareAndSet(false, true)) {
            LogUtil.w(TAG, "Dump is already in progress, skipping this request");
            return;
        }
        Runnable task = AppsIconsManager::runDumpAndReset;
        // Keep the main thread free: dump on the background executor when called from it
        if (isMainThread) {
            sDumpExecutor.execute(task);
        } else {
            task.run();
        }
    }

    /**
     * Clearing the flag in finally means a dump that fails still leaves later dumps possible.
     */
    private static void runDumpAndReset() {
        try {
            dumpInternal();
        } finally {
            sIsDumping.set(false);
        }
    }

    /**
     * Logs the global render thread, then each controller with a 1-based index, then that
     * controller's renderables. For example, the third controller with two renderables prints
     * lines tagged "[Controller 3]" followed by "[1]" and "[2]". A null render thread logs one
     * line and stops, and any exception logs only its message.
     */
    private static void dumpInternal() {
        try {
            RenderThread globalThread = RendererController.getGlobalThread();
            if (globalThread == null) {
                LogUtil.i(TAG, "========== FancyDrawable Dump: Global RenderThread is NULL ==========");
                return;
            }
            List<BaseRendererController> controllerList = globalThread.getControllerList();
            LogUtil.i(TAG, "========== FancyDrawable Dump from RenderThread ==========");
            LogUtil.i(TAG, globalThread.toString());
            int index = 0;
            for (BaseRendererController controller : controllerList) {
                index++;
                if (controller == null) {
                    LogUtil.i(TAG, "[Controller " + index + "] NULL");
                    continue;
                }
                // Splitting a multi-line toString keeps the controller prefix on every log line,
                // so interleaved log output stays attributable.
                String[] lines = controller.toString().split("\n");
                for (String line : lines) {
                    LogUtil.i(TAG, "[Controller " + index + "] " + line);
                }
                List<IRenderable> renderableList = controller.getRenderableList();
                LogUtil.i(TAG, "  Renderables(" + renderableList.size() + "):");
                int rIndex = 0;
                for (IRenderable renderable : renderableList) {
                    rIndex++;
                    if (renderable == null) {
                        LogUtil.i(TAG, "    [" + rIndex + "] NULL");
                    } else {
                        LogUtil.i(TAG, "    [" + rIndex + "] " + renderable.toString());
                    }
                }
            }
            LogUtil.i(TAG, "========== End of Dump ==========");
        } catch (Exception e) {
            LogUtil.e(TAG, "Error during dump: " + e.getMessage());
        }
    }

    /**
     * The fixed thread name makes dump work easy to spot in thread listings, and the daemon flag
     * keeps it from holding the process open.
     */
    private static Thread newDumpThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "AppsIconsManager-Dump");
        thread.setDaemon(true);
        return thread;
    }
}
