/*
 * Builds animated icon roots for apps. getFancyDrawableRoot first runs initTheme, which sets up
 * the theme icon tables, then maps the component name to an icon name and passes it to
 * getFancyDrawableRootInternal. That method creates a resource loader bound to this helper's zip
 * provider and reads its manifest element. It then constructs the root, optionally through
 * factories supplied by the caller, registers it in a static list shared by all helpers, and loads
 * its elements. As an IHelperCallback, the helper rebuilds a root to reset a drawable and, on
 * cleanup, removes a root and unregisters the log observer. One process-wide LogObserver reacts to
 * a settings key by refreshing the log state.
 */
package com.oplus.fancyicon;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.oplus.fancyicon.content.res.loader.FancyDrawableResourceLoader;
import com.oplus.fancyicon.elements.text.TextScreenElement;
import com.oplus.fancyicon.fancydrawable.FancyDrawable;
import com.oplus.fancyicon.fancydrawable.FancyDrawableRoot;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;
import com.oplus.theme.OplusAppIconInfo;
import com.oplus.theme.OplusConvertIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Element;

public class AppsIconsHelper implements IHelperCallback {
    private static final String LOG_TAG = "AppsIconsHelper";
    /**
     * FancyDrawableRoots created by getFancyDrawableRootInternal are added to this list.
     */
    protected static final List<FancyDrawableRoot> sFancyDrawableRootList = new ArrayList<FancyDrawableRoot>();
    /**
     * Static, so the first initTheme call in the process registers the log observer and every
     * later call on any helper instance skips it.
     */
    private static boolean sRegistered = false;
    /**
     * Only its theme colors are read here, when each root is built.
     */
    protected AppsIconConfig mAppIconConfig = new AppsIconConfig();
    protected String mName;
    /**
     * Settings key whose changes trigger LogObserver.
     */
    private final Uri mUri = Settings.System.getUriFor("log_switch_type");
    private Context mContext = null;
    private Drawable mDrawable;
    /**
     * Each helper owns one zip provider, which it binds to every loader it creates.
     */
    private IconZipFileProvider mIconZipFileProvider= new IconZipFileProvider();
    private String mCacheDirectory;
    /**
     * One observer shared by all helpers, so onCleanUp on any helper unregisters it for all of
     * them.
     */
    private LogObserver mLogObserver = LogObserver.getInstance();


    /**
     * Process-wide observer of the log switch setting; on change it refreshes the log status and
     * dumps AppsIconsManager state.
     */
    public static class LogObserver extends ContentObserver {
        private static volatile LogObserver sInstance = null;

        private LogObserver(Handler handler) {
            super(handler);
        }

        /**
         * Double-checked locking over the volatile field creates a single instance; with a null
         * Handler, onChange is not posted to any Looper.
         */
        public static LogObserver getInstance() {
            if (sInstance == null) {
                synchronized (LogObserver.class) {
                    if (sInstance == null) {
                        sInstance = new LogObserver(null);
                    }
                }
            }
            return sInstance;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.updateLogStatus();
            AppsIconsManager.dump();
        }
    }

    @Override
    public boolean resetDrawable(Context context, FancyDrawable fancyDrawable, String packageName) {
        // Builds a fresh root for packageName exactly as given, without the icon-name lookup,
        // theme setup or custom factories; each call adds another root to the shared list.
        FancyDrawableRoot fancyDrawableRoot = getFancyDrawableRootInternal(context, packageName, null, null);
        // Fails when no manifest exists, the root's thread has stopped or the root rejects the
        // drawable; only on success is the drawable kept in mDrawable.
        if (fancyDrawableRoot == null || fancyDrawableRoot.isThreadStoped()
                || !fancyDrawableRoot.resetDrawable(fancyDrawable)) {
            LogUtil.d(LOG_TAG, "debugFancyIcon, resetDrawable failed! name = " + packageName
                    + ", fancyDrawableRoot = " + fancyDrawableRoot);
            if (fancyDrawableRoot != null) {
                LogUtil.d(LOG_TAG, "debugFancyIcon, resetDrawable failed! fancyDrawableRoot.isThreadStoped() = "
                        + fancyDrawableRoot.isThreadStoped());
            }
            return false;
        }

        mDrawable = fancyDrawable;
        return true;
    }

    @Override
    public void onCleanUp(FancyDrawableRoot fdr) {
        try {
            // Removal from the shared static list is wrapped so that a failure is logged rather
            // than thrown to the caller.
            sFancyDrawableRootList.remove(fdr);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "AppsIconsHelper cleanUp error e = " + e);
        }

        // mContext is set only by initTheme, so without an earlier call the observer stays
        // registered.
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(mLogObserver);
        }
    }

    /**
     * get the default FancyDrawableRoot of specific apps.
     */
    public FancyDrawableRoot getFancyDrawableRoot(Context context, String componentName) {
        // Uses the default loader and root types.
        return getFancyDrawableRoot(context, componentName, null, null);
    }

    private FancyDrawableRoot getFancyDrawableRootInternal(Context context, String componentName, Function<String, FancyDrawableResourceLoader> customLoaderCreator, IFunction2<Context, FancyDrawableResourceLoader, FancyDrawableRoot> customDrawableRootCreator) {
        if (context == null) {
            LogUtil.w(LOG_TAG, "getFancyDrawableRootInternal , context is null");
            return null;
        }
        FancyDrawableResourceLoader fancyDrawableResourceLoader = null;
        // A custom loader factory may return null, and then a default loader for the same name is
        // used.
        if (customLoaderCreator != null) {
            fancyDrawableResourceLoader = customLoaderCreator.apply(componentName);
        }
        if (fancyDrawableResourceLoader == null) {
            fancyDrawableResourceLoader = new FancyDrawableResourceLoader(componentName);
        }
        fancyDrawableResourceLoader.bindZipProvider(mIconZipFileProvider, context);
        // The configuration's locale is passed to the loader only when resources are available.
        Configuration configuration = context.getResources() == null ? null: context.getResources().getConfiguration();
        if (configuration != null) {
            fancyDrawableResourceLoader.setLocal(configuration.locale);
        }

        Element element = fancyDrawableResourceLoader.getManifestRoot(context);
        // Without a manifest this name has no animated icon, so nothing is created or added to the
        // list.
        if (element == null) {
            LogUtil.v(LOG_TAG, "getFancyDrawableRootInternal , rootElement is null");
            return null;
        }

        FancyDrawableRoot fdr = null;
        if (customDrawableRootCreator != null) {
            fdr = customDrawableRootCreator.apply(context, fancyDrawableResourceLoader);
        }

        if (fdr == null) {
            fdr = new FancyDrawableRoot(context, fancyDrawableResourceLoader);
        }

        // The name, the list entry and the theme colors are all set before loadElements and
        // initRoot run.
        fdr.setName(componentName);
        sFancyDrawableRootList.add(fdr);
        if (mAppIconConfig.getThemeColors() != null) {
            fdr.setThemeColors(mAppIconConfig.getThemeColors());
        }
        fdr.loadElements(element);
        fdr.initRoot();
        return fdr;
    }

    public FancyDrawableRoot getFancyDrawableRoot(Context context, String componentName, Function<String, FancyDrawableResourceLoader> customLoaderCreator, IFunction2<Context, FancyDrawableResourceLoader, FancyDrawableRoot> customDrawableRootCreator) {
        // Runs first so the icon tables are parsed before the package name is looked up.
        initTheme(context);
        int index = OplusAppIconInfo.indexOfPackageName(componentName);
        if (index >= 0) {
            mName = OplusAppIconInfo.getIconName(index);
            if (mName != null) {
                // Drops the extension; for example, an icon named clock.png loads its resources
                // under clock.
                mName = mName.replace(".png", "");
                return getFancyDrawableRootInternal(context, mName, customLoaderCreator, customDrawableRootCreator);
            } else {
                LogUtil.w(LOG_TAG, "getFancyDrawableRoot , mName is null");
            }
        } else {
            LogUtil.v(LOG_TAG, "getFancyDrawableRoot , OplusAppIconInfo.indexOfPackageName return " + index);
        }
        return null;
    }

    public void initTheme(Context context) {
        if (context == null) {
            LogUtil.e(LOG_TAG, "initTheme. The context is null!");
            return;
        }
        // Kept so onCleanUp can reach the content resolver later.
        mContext = context;
        if (!sRegistered) {
            ContentResolver resolver = context.getContentResolver();
            resolver.registerContentObserver(mUri, false, mLogObserver);
            sRegistered = true;
        }
        Resources resources = context.getResources();

        int userId = Utils.getUserId();
        // On a theme change, the convert-icon data and the icon XML are rebuilt for the current
        // user and the font cache is cleared. Otherwise each is set up only if it has not been
        // already.
        if (resources != null && Utils.isOplusThemeChange(resources)) {
            OplusConvertIcon.initConvertIconForUser(resources, userId);
            OplusAppIconInfo.parseIconXmlForUser(userId);
            TextScreenElement.clearFontCache();
            LogUtil.i(LOG_TAG, "theme change:" + Utils.isDefaultThemeIcon() + ", userId: " + userId);
        } else {
            if (!OplusConvertIcon.hasInit()) {
                OplusConvertIcon.initConvertIconForUser(resources, userId);
            }
            if (OplusAppIconInfo.getAppsNumbers() <= 0) {
                OplusAppIconInfo.parseIconXmlForUser(userId);
            }
        }
    }
}
