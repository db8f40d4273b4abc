/*
 * Picks at most one app guide card to show on the launcher workspace and drives it from loading
 * through display and teardown. showAppGuideView hands work to a thread pool, where
 * showAppGuideViewIfNeeded checks feature flags and the shown-once state, parses the bundled XML
 * list of candidate apps, sorts it by priority and asks each enabled candidate's content provider
 * whether it wants a guide. The first candidate that answers yes supplies a summary and an image
 * URI. The decoded image and summary become an AppGuideData, which is wrapped in an AppGuideHelper
 * kept in mAppGuideHelper. Display then moves to the main thread, which finds the app's icon on
 * the workspace as the anchor and shows the helper after a delay. The shared instance also listens
 * to helper state and launcher lifecycle, so the helper is closed on destroy and detached on
 * release.
 */
package com.android.launcher.guide.appguide;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.config.FeatureOption;
import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.Launcher;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.WorkspaceHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import libcore.io.IoUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the helper's state callbacks and the launcher lifecycle observer so the one shared
 * instance can react to both; only onReleased and onDestroy act.
 */
public class AppGuideManager implements AppGuideHelper.OnStateChangedListener, ILauncherLifecycleObserver {

    private static final String TAG = "AppGuideManager";

    /**
     * Bundle keys exchanged with the guide provider: class and package name go out in the call
     * extras, while enabled, summary and image URI are read from the reply.
     */
    private static final String KEY_CLASS_NAME = "key_class_name";
    private static final String KEY_ENABLED = "key_enabled";
    private static final String KEY_IMAGE_URI = "key_image_uri";
    private static final String KEY_PACKAGE_NAME = "key_package_name";
    private static final String KEY_SUMMARY = "key_summary";
    private static final String METHOD_GET_APP_GUIDE_INFO = "method_getAppGuideInfo";

    /**
     * Attribute and tag names read from R.xml.app_guide_config; only elements named app-info
     * become configs.
     */
    private static final String XML_ATTR_CLASS_NAME = "className";
    private static final String XML_ATTR_ENABLE = "enable";
    private static final String XML_ATTR_PACKAGE_NAME = "packageName";
    private static final String XML_ATTR_PRIORITY = "priority";
    private static final String XML_ATTR_URI = "uri";
    private static final String XML_TAG_APP_INFO = "app-info";

    /**
     * Helper for the guide currently prepared or shown; replaced on each show request and set to
     * null by closeAppGuideView. It is written on the thread-pool thread and read again on the
     * main thread when the show task runs.
     */
    private AppGuideHelper mAppGuideHelper;

    /**
     * Closes the guide only if its page is showing, but drops the reference in every case, so a
     * helper that was prepared but never shown is simply discarded.
     */
    private void closeAppGuideView() {
        if (mAppGuideHelper != null && mAppGuideHelper.isPageShowing()) {
            mAppGuideHelper.closeAppGuideView();
        }
        mAppGuideHelper = null;
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only fills outWidth and
     * outHeight, and the second decodes pixels with a sample size derived from them and the card
     * dimensions. For example, a 1000 by 2000 image and a 500 by 400 card give ratios 2000/500 = 4
     * and 1000/400 = 2.5; the smaller wins and Math.round yields an inSampleSize of 3. Returns
     * null on a null argument, or after requesting a garbage collection when memory runs out.
     */
    private static Bitmap decodeFixedBitmap(Context ctx, FileDescriptor fd) {
        if (ctx == null || fd == null) {
            return null;
        }
        try {
            Resources resources = ctx.getResources();
            final int reqWidth = resources.getDimensionPixelSize(R.dimen.app_guide_card_image_width);
            final int reqHeight = resources.getDimensionPixelSize(R.dimen.app_guide_card_image_height);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            options.inJustDecodeBounds = false;
            final float widthScale = ((float) options.outHeight) / reqWidth;
            final float heightScale = ((float) options.outWidth) / reqHeight;
            options.inSampleSize = Math.round(Math.min(widthScale, heightScale));
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (OutOfMemoryError outOfMemoryError) {
            System.gc();
            return null;
        }
    }

    /**
     * Asks WorkspaceHelper for the first workspace item matching the config's package and class,
     * which may also switch the workspace page. The result is usable only when the view is an
     * OplusBubbleTextView, because performShowAppGuide casts it to that type; otherwise, or when
     * nothing matched, null is returned.
     */
    private Pair<View, Integer> getAppGuideAnchorOnScreen(Launcher launcher, AppGuideConfig config) {
        Pair<View, Integer> pair = WorkspaceHelper.getFirstMatchAndChangePageIfNeeded(
                launcher.getWorkspace(), config.getPackageName(), config.getClassName());
        if (pair == null) {
            LogUtils.i(TAG, "getAppGuideAnchorOnScreen: View not found");
            return null;
        } else if (!(pair.first instanceof OplusBubbleTextView)) {
            LogUtils.i(TAG, "getAppGuideAnchorOnScreen: Error view " + pair.first);
            return null;
        }
        return pair;
    }

    /**
     * Returns the single shared instance, created when the holder class is first initialized.
     */
    public static AppGuideManager getInstance() {
        return AppGuideManagerHolder.getInstance();
    }

    private AppGuideManager() {
    }

    /**
     * Runs each gate in order and returns null at the first that fails: missing context, guide
     * feature off, FeatureOption.isExp false, or the guide already marked as shown. Only then does
     * it read the XML config and query providers, which is the slow part and runs on the
     * thread-pool thread. Timestamps are logged only at debug level to measure the config and data
     * phases.
     */
    private AppGuideHelper prepareAppGuideDataInternalIfNeeded(Context ctx) {
        if (ctx == null) {
            LogUtils.i(TAG, "prepareAppGuideDataInternalIfNeeded: ctx is null");
            return null;
        }
        if (!FeatureOption.INSTANCE.isSupportAppGuide()) {
            LogUtils.i(TAG, "prepareAppGuideDataInternalIfNeeded: not support app guide");
            return null;
        }
        if (!FeatureOption.isExp) {
            LogUtils.i(TAG, "prepareAppGuideDataInternalIfNeeded: not support internal version");
            return null;
        }
        if (!AppGuideHelper.shouldShowAppGuide(ctx)) {
            LogUtils.i(TAG, "prepareAppGuideDataInternalIfNeeded: app guide showed, ignore");
            return null;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "prepareAppGuideDataInternalIfNeeded: loadConfigStartTime --> "
                    + System.currentTimeMillis());
        }
        List<AppGuideConfig> configList = loadAppGuideConfig(ctx);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "prepareAppGuideDataInternalIfNeeded: loadDataStartTime --> "
                    + System.currentTimeMillis());
        }
        AppGuideData appGuideData = loadAppGuideData(ctx, configList);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "prepareAppGuideDataInternalIfNeeded: loadFinishTime --> "
                    + System.currentTimeMillis());
        }
        if (appGuideData == null) {
            LogUtils.i(TAG, "prepareAppGuideDataInternalIfNeeded: app guide data is null");
            return null;
        }
        return new AppGuideHelper(appGuideData);
    }

    /**
     * Runs on the main thread. Finds the anchor from the config carried in the helper's data,
     * registers this manager for state callbacks and posts show with the pair's integer as the
     * delay in milliseconds. The launcher is checked again when the delayed task fires, since it
     * may be destroyed during the wait.
     */
    private void performShowAppGuide(AppGuideHelper helper, Launcher launcher) {
        if (helper == null) {
            return;
        }
        final AppGuideManager manager = AppGuideManager.this;
        final AppGuideConfig guideConfig = helper.getAppGuideData().getAppGuideConfig();
        final Pair<View, Integer> anchorPair = manager.getAppGuideAnchorOnScreen(launcher, guideConfig);
        if (anchorPair == null) {
            LogUtils.i(TAG, "showAppGuideViewIfNeededInternal: No anchor pair");
            return;
        }
        helper.setOnStateChangedListener(manager);
        helper.setAnchor((OplusBubbleTextView) anchorPair.first);
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> {
            if (!launcher.isDestroyed()) {
                helper.show();
            }
        }, anchorPair.second);
    }

    /**
     * Returns null unless some candidate answers and its reply also yields a non-empty summary and
     * an image URI that opens and decodes. Candidates are tried in list order, so the priority
     * sort in loadAppGuideConfig decides which app wins; the decoded bitmap, summary and winning
     * config are then packed together.
     */
    private AppGuideData loadAppGuideData(Context ctx, List<AppGuideConfig> configList) {
        AppGuideConfig guideConfig = null;
        Bundle remoteData = null;
        // Use the first enabled config whose provider reports the guide as enabled.
        for (AppGuideConfig config : configList) {
            if (!config.isEnable()) {
                continue;
            }
            Uri uri = Uri.parse(config.getUri());
            ContentResolver resolver = ctx.getApplicationContext().getContentResolver();
            // An unstable client is acquired per candidate and closed in the finally block whether
            // or not the call throws; a null client means no provider answers this URI, so the
            // next config is tried.
            ContentProviderClient client = resolver.acquireUnstableContentProviderClient(uri);
            if (client == null) {
                continue;
            }
            Bundle result = null;
            final Bundle extras = new Bundle();
            extras.putString(KEY_CLASS_NAME, config.getClassName());
            extras.putString(KEY_PACKAGE_NAME, config.getPackageName());
            try {
                result = client.call(METHOD_GET_APP_GUIDE_INFO, null, extras);
            } catch (Exception e) {
                LogUtils.w(TAG, "loadAppGuideData: call uri failed --> " + config, e);
            } finally {
                IoUtils.closeQuietly(client);
            }
            // A failed call leaves result null, and a reply without key_enabled set to true counts
            // as a refusal; both move on to the next candidate.
            if (result != null && result.getBoolean(KEY_ENABLED, false)) {
                guideConfig = config;
                remoteData = result;
                break;
            }
        }
        if (remoteData == null) {
            LogUtils.w(TAG, "loadAppGuideData: empty remoteData");
            return null;
        }
        // Declared outside the try so the finally block can release the descriptor on every exit
        // path, including the early returns.
        ParcelFileDescriptor fd = null;
        try {
            String summary = remoteData.getString(KEY_SUMMARY);
            if (TextUtils.isEmpty(summary)) {
                LogUtils.i(TAG, "loadAppGuideData: empty mSummary");
                return null;
            }
            String imageUriStr = remoteData.getString(KEY_IMAGE_URI);
            if (TextUtils.isEmpty(imageUriStr)) {
                LogUtils.i(TAG, "loadAppGuideData: empty imageUriStr");
                return null;
            }
            Uri imageUri = Uri.parse(imageUriStr);
            // The image is opened read-only through the context's resolver; a missing file lands
            // in the FileNotFoundException branch and the method returns null.
            fd = ctx.getContentResolver().openFileDescriptor(imageUri, "r");
            if (fd == null) {
                LogUtils.i(TAG, "loadAppGuideData: imageFd is null");
                return null;
            }
            Bitmap imageSource = decodeFixedBitmap(ctx, fd.getFileDescriptor());
            if (imageSource == null) {
                LogUtils.i(TAG, "loadAppGuideData: decode bitmap failed");
                return null;
            }
            AppGuideData appGuideData = new AppGuideData();
            appGuideData.setSummary(summary);
            appGuideData.setImageSource(imageSource);
            appGuideData.setAppGuideConfig(guideConfig);
            return appGuideData;
        } catch (FileNotFoundException e) {
            LogUtils.w(TAG, "loadAppGuideData FileNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            LogUtils.w(TAG, "loadAppGuideData Exception: " + e.getMessage());
        } finally {
            if (fd != null) {
                fd.releaseResources();
            }
        }
        return null;
    }

    /**
     * Builds one config per app-info element in document order, then sorts by priority. A missing
     * priority becomes Integer.MAX_VALUE and a missing enable becomes false; missing strings stay
     * null. XML and IO errors are logged, and whatever was collected before the error is still
     * sorted and returned.
     */
    public List<AppGuideConfig> loadAppGuideConfig(Context ctx) {
        List<AppGuideConfig> list = new ArrayList<>();
        try {
            XmlResourceParser parser = ctx.getResources().getXml(R.xml.app_guide_config);
            try {
                while (true) {
                    int type = parser.next();
                    if (type == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (!XML_TAG_APP_INFO.equals(parser.getName())) {
                        continue;
                    }
                    AppGuideConfig config = new AppGuideConfig();
                    config.setUri(parser.getAttributeValue(null, XML_ATTR_URI));
                    config.setClassName(
                            parser.getAttributeValue(null, XML_ATTR_CLASS_NAME));
                    config.setPackageName(
                            parser.getAttributeValue(null, XML_ATTR_PACKAGE_NAME));
                    config.setPriority(
                            parser.getAttributeIntValue(null, XML_ATTR_PRIORITY, Integer.MAX_VALUE));
                    config.setEnable(
                            parser.getAttributeBooleanValue(null, XML_ATTR_ENABLE, false));
                    list.add(config);
                }
            } catch (Throwable th) {
                try {
                    parser.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            parser.close();
        } catch (XmlPullParserException e) {
            LogUtils.w(TAG, "loadAppGuideConfig XmlPullParserException: " + e.getMessage());
        } catch (IOException e2) {
            LogUtils.w(TAG, "loadAppGuideConfig IOException: " + e2.getMessage());
        }
        list.sort(AppGuideManager::comparePriority);
        return list;
    }

    /**
     * Launcher teardown closes any showing guide and drops the helper.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        closeAppGuideView();
    }

    /**
     * Hide, show and size callbacks need no action in this manager.
     */
    @Override
    public void onHided(AppGuideHelper helper) {
    }

    /**
     * Detaches this manager once the helper is released, so no further callbacks reach it.
     */
    @Override
    public void onReleased(AppGuideHelper helper) {
        if (helper != null) {
            helper.setOnStateChangedListener(null);
        }
    }

    @Override
    public void onShowed(AppGuideHelper helper) {
    }

    @Override
    public void onSizeChanged(AppGuideHelper helper) {
    }

    /**
     * Entry point: moves the whole check-and-load step off the caller's thread.
     */
    public void showAppGuideView(final Launcher launcher) {
        Executors.THREAD_POOL_EXECUTOR.execute(
                () -> AppGuideManager.this.showAppGuideViewIfNeeded(launcher));
    }

    /**
     * A null launcher only releases the current helper and keeps the reference. Otherwise any
     * earlier guide is closed first, and after an OTA version update the guide is recorded as
     * shown without ever appearing.
     */
    public void showAppGuideViewIfNeeded(Launcher launcher) {
        LogUtils.d(TAG, "showAppGuideViewIfNeeded: isOtaVersionUpdate="
                + LauncherModeManager.isOtaVersionUpdate());
        if (launcher == null) {
            if (mAppGuideHelper != null) {
                mAppGuideHelper.release();
            }
            return;
        }
        closeAppGuideView();
        if (LauncherModeManager.isOtaVersionUpdate()) {
            AppGuideHelper.markAppGuideShowed(launcher);
            return;
        }
        mAppGuideHelper = prepareAppGuideDataInternalIfNeeded(launcher.getApplicationContext());
        if (mAppGuideHelper == null) {
            return;
        }
        mAppGuideHelper.initWithLauncher(launcher);
        // The task reads mAppGuideHelper when it runs on the main thread, not now; if the field
        // was cleared in between, performShowAppGuide receives null and does nothing.
        Executors.MAIN_EXECUTOR.execute(() -> performShowAppGuide(mAppGuideHelper, launcher));
    }

    /**
     * Orders configs by ascending priority, so a smaller value is tried first; for priorities 5
     * and 2 this returns 3, placing the second config ahead.
     */
    private static int comparePriority(AppGuideConfig lhs, AppGuideConfig rhs) {
        return lhs.getPriority() - rhs.getPriority();
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which the JVM
     * does once.
     */
    public static class AppGuideManagerHolder {
        private static final AppGuideManager INSTANCE = new AppGuideManager();

        private AppGuideManagerHolder() {
        }

        public static AppGuideManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * One app-info entry from the XML: the provider URI to ask, the component whose icon anchors
     * the card, its priority and whether it may be tried at all.
     */
    public static class AppGuideConfig {
        private String mClassName;
        private boolean mEnable;
        private String mPackageName;
        private int mPriority;
        private String mUri;

        public String getClassName() {
            return mClassName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public int getPriority() {
            return mPriority;
        }

        public String getUri() {
            return mUri;
        }

        public boolean isEnable() {
            return mEnable;
        }

        public void setClassName(String className) {
            mClassName = className;
        }

        public void setEnable(boolean enable) {
            mEnable = enable;
        }

        public void setPackageName(String packageName) {
            mPackageName = packageName;
        }

        public void setPriority(int priority) {
            mPriority = priority;
        }

        public void setUri(String uri) {
            mUri = uri;
        }

        /**
         * Used in the warning logged when a provider call fails.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("AppGuideConfig{");
            sb.append("mEnable=");
            sb.append(mEnable);
            sb.append(", mPriority=");
            sb.append(mPriority);
            sb.append(", mUri='");
            sb.append(mUri);
            sb.append("', mClassName='");
            sb.append(mClassName);
            sb.append("', mPackageName='");
            sb.append(mPackageName);
            sb.append("'}");
            return sb.toString();
        }
    }

    /**
     * Result of a successful provider query: the summary text, the decoded card image and the
     * config that supplied them; an AppGuideHelper is constructed from it.
     */
    public static class AppGuideData {
        private AppGuideConfig mAppGuideConfig;
        private Bitmap mImageSource;
        private String mSummary;

        public AppGuideConfig getAppGuideConfig() {
            return mAppGuideConfig;
        }

        public Bitmap getImageSource() {
            return mImageSource;
        }

        public String getSummary() {
            return mSummary;
        }

        public void setAppGuideConfig(AppGuideConfig config) {
            mAppGuideConfig = config;
        }

        public void setImageSource(Bitmap imageSource) {
            mImageSource = imageSource;
        }

        public void setSummary(String summary) {
            mSummary = summary;
        }
    }
}
