/*
 * Lets the launcher and taskbar open and close a file panel that lives in another app, and holds
 * shared panel state in one lazily created singleton. Requests go out on background executors.
 * They either go through a click helper and a local provider, when a feature flag is set, or
 * through an unstable client on the sidebar file-bag provider. The visibility, permission-page and
 * loading flags are set by callers or by these requests and read elsewhere. The loading flag
 * clears itself 400 ms after each request. Helpers also build a single-color themed icon, place an
 * item on the desktop or hotseat, and check whether the sidebar app supports the panel.
 */
package com.android.launcher3.taskbar.filemanager;

import logging.DebugLogger;

import android.app.ActivityManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;

import com.android.common.LauncherApplication;
import com.android.common.config.DebugLog2;
import com.android.common.config.FeatureOption;
import com.android.common.util.CallerTraceLogger;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.hotseat.expand.FileManagerContentProvider;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.views.ActivityContext;
import com.oplus.atlas.DebugLog;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.uxicon.ui.util.UxIconLoaderUtil;

import java.util.List;

import kotlin.jvm.JvmStatic;

public class FileManagerUtils {
    private static final String METHOD_REQUEST_SHOW_FILE_PANEL = "showFilePanel";
    public static final String METHOD_REQUEST_DISMISS_FILE_PANEL = "dismissFilePanel";
    private static final String METHOD_REQUEST_TOGGLE_FILE_PANEL = "toggleFilePanel";
    /**
     * Authority used by both the show/toggle call in openFileManager and the dismiss call in
     * closeFileManagerWithCheckInternal.
     */
    private static final String SIDEBAR_FILEBAG_PROVIDER_URI = "content://com.oplus.sidebar.filebag";
    private static final String PACKGE_NAME = "com.coloros.smartsidebar";
    /**
     * Process name that isFileManagerActivityAlive looks for among running processes.
     */
    private static final String PROCESS_NAME = "com.coloros.smartsidebar:ui";
    /**
     * Boolean meta-data key that must be true in the sidebar app for
     * isFileManagerApplicationEnable to return its enabled state.
     */
    private static final String KEY_META_DATA = "sidebar_filebag_support";
    public static final int FILEMANAGER_TYPE_LINK = 4;
    public static final int FILEMANAGER_TYPE_OTG = 3;
    public static final int FILEMANAGER_OPTIONS_SUB = 1003;
    public static final int FILEMANAGER_OPTIONS_OTG = 1007;
    public static final int FILEMANAGER_OPTIONS_LINK = 2054;
    public static final int FILEMANAGER_OTG_ID = 666;
    private static final String TAG = "FileManagerUtils";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile FileManagerUtils sInstance = null;
    /**
     * Kept as one instance so that removeCallbacks in setLoadingState cancels the reset queued by
     * an earlier request.
     */
    private final Runnable mResetLoadingStateRunnable = () -> resetLoadingStateFlag();
    private boolean mFileManagerVisible = false;
    private boolean mFileManagerPermissionPageOpened = false;
    /**
     * Volatile because the delayed reset writes it on the UI helper handler while
     * isFileWindowLoading may read it from other threads.
     */
    private volatile boolean mIsFileWindowLoading = false;

    private FileManagerUtils() {
    }

    public static FileManagerUtils getInstance() {
        if (sInstance == null) {
            synchronized (FileManagerUtils.class) {
                if (sInstance == null) {
                    sInstance = new FileManagerUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Does all work on the UI helper executor, so the caller returns before the provider call
     * happens; launchX and launchY are passed through as the panel's launch point.
     */
    public void openFileManager(ActivityContext context, int launchX, int launchY) {
        OplusExecutors.getUI_HELPER_EXECUTOR().execute(() -> {
            // With the flag on, the request goes through the click helper and the provider path
            // below is skipped.
            if (FeatureOption.sFilemanagerMateData) {
                try {
                    FileManagerClickHelper.clickItemOpenWindow(new FileManagerClickHelper.FileManagerClickBean("filebag", FILEMANAGER_OPTIONS_SUB, "filemanager_recent"), launchX, launchY);
                    LogUtils.d(TAG, "now open FileManager window!!");
                    setLoadingState();
                } catch (Exception e) {
                    DebugLog.e(TAG, "showFileBagPanel exception:", e);
                }
                return;
            }
            String command = new String();
            // A Launcher context sends the show request, while a taskbar context sends the toggle
            // request.
            if (context instanceof Launcher) {
                command = METHOD_REQUEST_SHOW_FILE_PANEL;
            } else if (context instanceof TaskbarActivityContext) {
                command = METHOD_REQUEST_TOGGLE_FILE_PANEL;
            }

            ContentProviderClient client = null;
            try {
                Bundle bundle = new Bundle();
                bundle.putString("launchPackage", "com.android.launcher");
                bundle.putInt("launchX", launchX);
                bundle.putInt("launchY", launchY);
                // An unstable client means a crash in the provider's process surfaces as an
                // exception caught below, rather than taking the launcher down with it.
                client = LauncherApplication.getAppContext().getContentResolver().acquireUnstableContentProviderClient(Uri.parse(SIDEBAR_FILEBAG_PROVIDER_URI));
                if (client != null) {
                    client.call(command, null, bundle);
                }
                LogUtils.d(TAG, "now open FileManager window!!");
                // Reached whenever no exception was thrown, so the loading flag is set even when
                // no client could be acquired.
                setLoadingState();
            } catch (Exception e) {
                DebugLog.e(TAG, "showFileBagPanel exception:", e);
            } finally {
                // Closed in finally so the client is released on both success and failure.
                if (client != null) {
                    client.close();
                }
            }
        });
    }

    /**
     * Calls a fresh local FileManagerContentProvider object directly instead of resolving a
     * provider, and swallows any failure after logging it.
     */
    private static void dismissFilePanelQuietly() {
        try {
            new FileManagerContentProvider().call(METHOD_REQUEST_DISMISS_FILE_PANEL, null, new Bundle());
        } catch (Exception e) {
            LogUtils.e(TAG, "Error closing file manager", e);
        }
    }

    private void resetLoadingStateFlag() {
        mIsFileWindowLoading = false;
    }

    /**
     * Marks the panel as loading and restarts a 400 ms timer that clears the flag. For example,
     * requests at 0 ms and 100 ms keep the flag true until about 500 ms.
     */
    private void setLoadingState() {
        mIsFileWindowLoading = true;
        OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().removeCallbacks(mResetLoadingStateRunnable);
        OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().postDelayed(mResetLoadingStateRunnable, 400L);
    }

    public void closeFileManager() {
        closeFileManagerWithCheckIfNeed(false);
    }

    /**
     * Does nothing unless the panel is marked visible. The local-provider path takes priority, and
     * the remote path also needs taskbar support.
     */
    public void closeFileManagerWithCheckIfNeed(boolean isNeedCheck) {
        if (LogUtils.isLoggableInfo()) {
            // Logs a trace of up to 10 callers, built only when info logging is enabled.
            CallerTraceLogger.appendCallersAndLog(new StringBuilder("closeFileManager:"), 10, TAG);
        }
        if (FeatureOption.sFilemanagerMateData && isFileManagerVisible()) {
            OplusExecutors.INSTANCE.getDOCKER_TASK_EXECUTOR().execute(() -> dismissFilePanelQuietly());
        } else if (FeatureOption.getSIsSupportTaskBar() && isFileManagerVisible()) {
            OplusExecutors.getUI_HELPER_EXECUTOR().execute(() -> closeFileManagerWithCheckInternal(isNeedCheck));
        }
    }

    /**
     * When isNeedCheck is true, the dismiss call is sent only if the panel's process is still
     * running. Otherwise the call is made unconditionally.
     */
    private void closeFileManagerWithCheckInternal(boolean isNeedCheck) {
        ContentProviderClient client = null;
        try {
            if (!isNeedCheck || isFileManagerActivityAlive()) {
                client = LauncherApplication.getAppContext().getContentResolver().acquireUnstableContentProviderClient(Uri.parse(SIDEBAR_FILEBAG_PROVIDER_URI));
                if (client != null) {
                    client.call(METHOD_REQUEST_DISMISS_FILE_PANEL, null, new Bundle());
                }
                LogUtils.d(TAG, "now close FileManager window!!");
                // The visibility flag is read again here because it may have changed between
                // queuing this task and running it.
                if (mFileManagerVisible) {
                    setLoadingState();
                }
            } else {
                LogUtils.d(TAG, "filemanager provider died");
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "dismissFilePanel exception:", e);
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Returns the original drawable when theme handling yields nothing. Otherwise it layers the
     * themed icon over a background filled with the first custom theme color and shaped like the
     * original drawable.
     */
    public Drawable fileManagerSingleColorIcon(Drawable drawable, Context context) {
        int[] colorArray = UxIconLoaderUtil.getInstance().getCustomThemeColor(context, LauncherIconConfig.getInstance().getIconConfig());
        Drawable iconDrawable = UxIconLoaderUtil.getInstance().handleCustomIconTheme(context, drawable, LauncherIconConfig.getInstance().getIconConfig());
        if (iconDrawable == null) {
            return drawable;
        }
        Drawable bg = createBg(drawable, colorArray[0], true, context);
        return BitmapUtils.combineDrawables(bg, iconDrawable);
    }

    /**
     * Returns the drawable unchanged for an empty mask. Otherwise it renders the drawable at the
     * mask's size and keeps only the pixels where the mask is opaque.
     */
    private Drawable clipDrawableWithMask(Drawable drawable, Bitmap mask, Context context) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        if (w <= 0 || h <= 0) {
            LogUtils.w(TAG, "clipDrawableWithMask: invalid mask size, width=" + w + ", height=" + h);
            return drawable;
        }
        drawable.setBounds(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        // Draws into an offscreen layer so that DST_IN blends with the drawable's pixels only, and
        // restoreToCount then composites the result into the bitmap.
        int count = canvas.saveLayer(0, 0, w, h, paint);
        drawable.draw(canvas);
        // Keep only the drawn pixels that the mask covers
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The source and destination rectangles are both the mask's full size, so the mask is
        // drawn without scaling.
        canvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()), new RectF(0, 0, w, h), paint);
        canvas.restoreToCount(count);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Builds a rectangle-shaped, solid-color GradientDrawable at the source drawable's intrinsic
     * size. Both setters are given 0, the RECTANGLE and LINEAR_GRADIENT constants, and setColor
     * gives a solid fill. A non-positive size returns the source drawable instead.
     */
    private Drawable createBg(Drawable drawable, int color, boolean needMask, Context context) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            LogUtils.w(TAG, "createBg: invalid intrinsic size, width=" + w + ", height=" + h);
            return drawable;
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(0);
        gd.setGradientType(0);
        // mutate so that changing the color cannot affect other drawables sharing the same
        // constant state.
        gd.mutate();
        gd.setColor(color);
        gd.setBounds(0, 0, w, h);
        if (needMask) {
            // The mask is a bitmap of the original drawable, so the background takes on that
            // drawable's alpha outline.
            Bitmap mask = BitmapUtils.drawable2Bitmap(drawable);
            return clipDrawableWithMask(gd, mask, context);
        }
        return gd;
    }

    /**
     * Tells the local FileManagerContentProvider that a drag of the item at position itemId
     * failed, on the docker task executor; errors are only logged.
     */
    @JvmStatic
    public void dragFileToLauncherFinishFail(int itemId) {
        OplusExecutors.INSTANCE.getDOCKER_TASK_EXECUTOR().execute(() -> {
            try {
                FileManagerContentProvider provider = new FileManagerContentProvider();
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putInt("position", itemId);
                bundle.putBoolean("result", false);
                provider.call("dragToLauncherFinish", null, bundle);
            } catch (Exception e) {
                LogUtils.e(TAG, "Error notifying file manager drag finish fail", e);
            }
        });
    }

    /**
     * Returns 1 for the desktop, 2 for the hotseat and 0 for anything else or null input. An item
     * inside a folder is placed by that folder's container; for example, an item in folder 5,
     * which sits in the hotseat, gives 2.
     */
    public int getShortcutInDesktopOrHotseat(BgDataModel bgDataModel, ItemInfo itemInfo) {
        if (bgDataModel == null || itemInfo == null) {
            LogUtils.e(TAG, "bgDataModel or itemInfo is null");
            return 0;
        }
        if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            return 1;
        }
        if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return 2;
        }
        // A positive container is looked up as a folder id. Only one level is followed, so a
        // folder inside another folder gives 0.
        if (itemInfo.container > 0) {
            FolderInfo folderInfo = bgDataModel.folders.get(itemInfo.container);
            if (folderInfo != null) {
                if (folderInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    return 1;
                }
                if (folderInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    return 2;
                }
            }
        }
        return 0;
    }

    public boolean isFileManagerActivityAlive() {
        // Scans the running app processes for the panel's process name.
        List<ActivityManager.RunningAppProcessInfo> appInfos = ((ActivityManager) LauncherApplication.getAppContext().getSystemService("activity")).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appInfos) {
            if (appProcessInfo.processName.equals(PROCESS_NAME)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFileManagerPermissionPageOpened() {
        return mFileManagerPermissionPageOpened;
    }

    public boolean isFileManagerVisible() {
        return mFileManagerVisible;
    }

    public boolean isFileWindowLoading() {
        // The message and current flag go through DebugLogger, then the same snapshot is returned
        // so the log matches the result.
        StringBuilder stringBuilder = new StringBuilder("FileWindow is loading!");
        boolean isLoading = mIsFileWindowLoading;
        DebugLogger.appendAndLog(TAG, stringBuilder, isLoading);
        return isLoading;
    }

    public void setFileManagerPermissionPageOpened(boolean fileManagerPermissionPageOpened) {
        mFileManagerPermissionPageOpened = fileManagerPermissionPageOpened;
    }

    public void setFileManagerVisible(boolean isVisible) {
        mFileManagerVisible = isVisible;
    }

    /**
     * Sets the flag directly without touching the timer, so a reset still queued by
     * setLoadingState can clear a true value within 400 ms.
     */
    public void setFileWindowLoadingFlag(boolean enabled) {
        DebugLog2.logWithState("FileWindow loading state update: ", "FileManagerUtils", enabled);
        mIsFileWindowLoading = enabled;
    }

    public boolean isFileManagerApplicationEnable() {
        ApplicationInfo applicationInfo;
        try {
            // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled
            // in.
            applicationInfo = LauncherApplication.getAppContext().getPackageManager().getApplicationInfo(PACKGE_NAME, 128);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
            LogUtils.e(TAG, "NameNotFoundException$e");
        }
        if (applicationInfo == null) {
            return false;
        }
        // True only if the app is installed, its meta-data key is true, and the app is enabled.
        if (applicationInfo.metaData != null && applicationInfo.metaData.getBoolean(KEY_META_DATA)) {
            return applicationInfo.enabled;
        }
        return false;
    }
}
