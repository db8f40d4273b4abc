/*
 * Static helpers for a folder's app recommendation panel, grouped into three jobs. They build the
 * fade, slide and stagger animations that swap a loading placeholder for a loaded item, reveal a
 * footer, or show a load-failure message. They also decode icon bitmaps scaled to the panel's icon
 * size, and map a folder title to a numeric recommendation id that isSupportByMetaData can test
 * against the app market's meta-data. animateFooterTitle and animateLoadFailed start their sets
 * themselves, while animateLoadComplete and animateTransY return theirs unstarted. A process-wide
 * list records package names added as downloads and removed by name.
 */
package com.android.launcher.folder.recommend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.fragment.app.ErrorAndDebugLog;
import androidx.recyclerview.widget.RecyclerView;

import applog.DebugLogger;

import com.android.common.config.AnimationConstant;
import com.android.common.config.ConfigLogUtils;
import com.android.common.config.FeatureOption;
import com.android.common.util.CallerLogger;
import com.android.common.util.PackageCompatUtils;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.recommend.bean.DataBean;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

import debuglog.DebugLogHelper;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Recommend utils
 */

public class RecommendUtils {
    private static final String TAG = "RecommendUtils";

    /**
     * 2 × 60 × 1000 = 120,000 ms, that is two minutes.
     */
    public static final long AUTO_UNBIND_TIMEOUT = 2 * 60 * 1000;

    /**
     * Per-position start delay in ms that animateTransY uses to stagger items; position 3 starts
     * 75 ms after position 0.
     */
    private static final int DELAY_OFFSET_PLAY = 25;

    /**
     * Cubic-Bezier easing curves given as two control points (x1, y1, x2, y2); several share the
     * same symmetric ease-in-out shape.
     */
    private static final PathInterpolator INTERPOLATOR_FOOTER_TITLE_SHOW =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final PathInterpolator INTERPOLATOR_LOAD_ICON_HIDE =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final PathInterpolator INTERPOLATOR_APP_ICON_SHOW =
            new PathInterpolator(0.3f, 0f, 1f, 1f);
    private static final PathInterpolator INTERPOLATOR_LOAD_MSG_SHOW =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * Rises steeply and flattens early, so the failure message covers most of its slide at the
     * start.
     */
    private static final PathInterpolator INTERPOLATOR_LOAD_MSG_TRANSLATION_Y =
            new PathInterpolator(0f, 0f, 0.1f, 1f);

    /**
     * Fixed titles, each led by a non-breaking space, matched alongside the localized resource
     * strings in getInitRecommendId.
     */
    private static final String TITLE_FEATURED = "\u00a0Featured";
    private static final String TITLE_GOOGLE = "\u00a0Google";
    private static final String TITLE_MUST_PLAY = "\u00a0Must Play";
    private static final String TITLE_ORIGIN_MORE = "\u00a0More Apps";
    private static final String TITLE_ORIGIN_POPULAR = "\u00a0Popular Apps";
    private static final String TITLE_ORIGIN_TOOLS = "\u00a0Tools";
    private static final String TITLE_ORIGIN_TOP = "\u00a0Top Apps";
    private static final String TITLE_SUGGESTED = "\u00a0Suggested Apps";

    /**
     * Durations in milliseconds; hiding the loading view takes 333 ms, shorter than the 450 ms
     * reveals.
     */
    private static final int DURATION_APP_SHOW = 450;
    private static final int DURATION_APP_ICON_SHOW = 450;
    private static final int DURATION_LOAD_FAILED_TRANSLATION_Y = 450;
    private static final int DURATION_LOAD_FAILED_MSG_SHOW = 450;
    private static final int DURATION_FOOTER_TITLE_SHOW = 450;
    private static final int DURATION_LOAD_ICON_HIDE = 333;

    /**
     * Shared by all callers with no synchronization; ArrayList keeps insertion order and allows
     * duplicates.
     */
    private static final ArrayList<String> sDownloadedApps = new ArrayList<>();

    /**
     * Final state after a load: placeholder and its badge hidden at alpha 0, item visible and
     * fully opaque.
     */
    public static void hideLoadingShowItem(View recommendLoadingView, View recommendItem) {
        hideRecommendLoadingView(recommendLoadingView, recommendItem);
    }

    /**
     * Appends even when the package is already present, so the same name can appear more than
     * once.
     */
    public static void addDownloadApp(String pkgName) {
        DebugLogHelper.logConcat("addDownloadApp: pkgName = ", pkgName, TAG);
        sDownloadedApps.add(pkgName);
    }

    /**
     * Fades the badge out from its current alpha and starts at once; no end listener fixes its
     * final state.
     */
    public static void animDownloadBadge(View statusBadge) {
        AnimationConstant.createCurrentAlphaAnimator(statusBadge, false,
                DURATION_LOAD_ICON_HIDE, INTERPOLATOR_LOAD_ICON_HIDE).start();
    }

    /**
     * Fades the footer title and divider in together and starts immediately; the returned set lets
     * the caller cancel it. Android also delivers onAnimationEnd after a cancel, so both views end
     * opaque and completeRunnable runs either way.
     */
    public static AnimatorSet animateFooterTitle(final View footerTitleLayout, final View divider,
                                          final Runnable completeRunnable) {
        AnimatorSet animateSet = new AnimatorSet();
        animateSet.play(AnimationConstant.createAlphaAnimator(footerTitleLayout, true,
                        DURATION_FOOTER_TITLE_SHOW, INTERPOLATOR_FOOTER_TITLE_SHOW))
                .with(AnimationConstant.createAlphaAnimator(divider, true,
                        DURATION_FOOTER_TITLE_SHOW, INTERPOLATOR_FOOTER_TITLE_SHOW));
        animateSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                footerTitleLayout.setAlpha(1.f);
                divider.setAlpha(1.f);
                if (completeRunnable != null) {
                    completeRunnable.run();
                }
            }
        });
        animateSet.start();
        return animateSet;
    }

    /**
     * As {@link #animateLoadComplete(View, View)}, with the item's title and download indicator
     * fading in together with its icon.
     */
    public static AnimatorSet animateLoadComplete(final View recommendLoadingView,
            final View recommendItem, final View title, final View downloadIndicator) {
        // Reuses the two-view set and adds the title and download-indicator fades as extra root
        // nodes, so they start with the set rather than after it; the set is returned unstarted.
        AnimatorSet animateSet = animateLoadComplete(recommendLoadingView, recommendItem);
        for (View view : new View[]{title, downloadIndicator}) {
            Animator show = AnimationConstant.createCurrentAlphaAnimator(view, true,
                    DURATION_APP_ICON_SHOW, INTERPOLATOR_APP_ICON_SHOW);
            // An animator is skipped rather than added when the helper returns null.
            if (show != null) {
                animateSet.play(show);
            }
        }
        return animateSet;
    }

    /**
     * Cross-fades the loading placeholder out and the item in, and returns the set unstarted for
     * the caller to start or chain.
     */
    public static AnimatorSet animateLoadComplete(final View recommendLoadingView,
                                           final View recommendItem) {
        AnimatorSet animateSet = new AnimatorSet();
        animateSet.play(AnimationConstant.createCurrentAlphaAnimator(recommendLoadingView, false,
                        DURATION_LOAD_ICON_HIDE, INTERPOLATOR_LOAD_ICON_HIDE))
                .with(AnimationConstant.createCurrentAlphaAnimator(recommendItem, true,
                        DURATION_APP_ICON_SHOW, INTERPOLATOR_APP_ICON_SHOW));
        animateSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When the set starts, both views go into the loading state: placeholder opaque
                // and visible, item visible at alpha 0.
                showLoadingHideItem(recommendLoadingView, recommendItem);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the loaded state on end or cancel, so an interrupted cross-fade never
                // leaves a half-transparent item.
                hideLoadingShowItem(recommendLoadingView, recommendItem);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                hideLoadingShowItem(recommendLoadingView, recommendItem);
            }
        });
        return animateSet;
    }

    /**
     * Slides the failure message from a dimension-based offset to 0 while fading it in, fades the
     * item list out, and starts at once. recommendItem must be non-null because the end listener
     * hides it, while a null message only makes the slide offset 0.
     */
    public static AnimatorSet animateLoadFailed(final RecyclerView recommendItem,
                                         final TextView loadFailedMessage) {
        AnimatorSet animateSet = new AnimatorSet();
        animateSet
                .play(AnimationConstant.createTranslationAnimator(loadFailedMessage,
                        true, loadFailedMessage == null ? 0 : loadFailedMessage.getResources()
                                .getDimensionPixelOffset(R.dimen.folder_recommend_load_failed_translationY), 0,
                        DURATION_LOAD_FAILED_TRANSLATION_Y, INTERPOLATOR_LOAD_MSG_TRANSLATION_Y))
                .with(AnimationConstant.createAlphaAnimator(loadFailedMessage,
                        true, DURATION_LOAD_FAILED_MSG_SHOW,
                        INTERPOLATOR_LOAD_MSG_SHOW)).with(
                        AnimationConstant.createAlphaAnimator(recommendItem,
                                false, DURATION_LOAD_ICON_HIDE,
                                INTERPOLATOR_LOAD_ICON_HIDE));

        animateSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the message to its final pose; this also runs after a cancel, since
                // Android calls onAnimationEnd then too.
                if (loadFailedMessage != null) {
                    loadFailedMessage.setTranslationY(0f);
                    loadFailedMessage.setAlpha(1f);
                }
                // INVISIBLE rather than GONE, so the list keeps its layout space.
                recommendItem.setVisibility(View.INVISIBLE);
            }
        });
        animateSet.start();
        return animateSet;
    }

    /**
     * Builds, without starting, a slide from a dimension offset to 0 plus a fade-in for one item,
     * both delayed by position × DELAY_OFFSET_PLAY. With a null context the offset is 0, so only
     * the fade shows. Example: position 4 delays both animators by 100 ms.
     */
    public static AnimatorSet animateTransY(final View recommendItem, int position, Context context) {
        int offset = context == null ? 0 : context.getResources().getDimensionPixelOffset(
                R.dimen.folder_recommend_app_show_translationY);
        AnimatorSet animateSet = new AnimatorSet();
        Animator transYAnimator = AnimationConstant.createTranslationAnimator(recommendItem, true,
                offset, 0, DURATION_APP_SHOW, AnimationConstant.PATH_INTERPOLATOR_4);
        transYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the final translation even if the animator was cancelled partway.
                recommendItem.setTranslationY(0f);
            }
        });
        transYAnimator.setStartDelay(position * DELAY_OFFSET_PLAY);
        Animator alphaAnimator = AnimationConstant.createAlphaAnimator(recommendItem, true,
                DURATION_APP_SHOW, AnimationConstant.PATH_INTERPOLATOR_2);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins full opacity for the same reason.
                recommendItem.setAlpha(1.f);
            }
        });
        alphaAnimator.setStartDelay(position * DELAY_OFFSET_PLAY);
        animateSet.playTogether(transYAnimator, alphaAnimator);
        return animateSet;
    }

    /**
     * Loading state: placeholder and its badge shown opaque, item visible but at alpha 0 so it can
     * fade in later.
     */
    public static void showLoadingHideItem(View recommendLoadingView, View recommendItem) {
        showRecommendLoadingView(recommendLoadingView, recommendItem);
    }

    /**
     * Decodes in two passes: the first reads only the source size, the second subsamples toward
     * the square icon size. Example: a 512×400 source with a 128 px icon gives min(400/128,
     * 512/128) = 3.125, rounded to 3, which the decoder rounds down to a power of two, 2. With a
     * null res the divisor is 1, so the sample size equals the smaller source side. Values of 0 or
     * 1 decode at full size.
     */
    public static Bitmap decodeFixedBitmap(FileDescriptor fd, Resources res)
            throws OutOfMemoryError {
        final int width = res == null ? 0 : res
                .getDimensionPixelSize(R.dimen.folder_recommend_app_icon_size);
        final int height = res == null ? 0 : res
                .getDimensionPixelSize(R.dimen.folder_recommend_app_icon_size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.round(Math.min(options.outHeight / (float) (height == 0 ? 1
                        : height),
                options.outWidth / (float) (width == 0 ? 1 : width)));
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Returns the live shared list, not a copy, so callers see later adds and removes.
     */
    public static ArrayList<String> getDownloadedApps() {
        return sDownloadedApps;
    }

    /**
     * Both views must be non-null; the badge child is optional and is hidden only when found.
     */
    private static void hideRecommendLoadingView(View recommendLoadingView,
                                                 View recommendItem) {
        recommendLoadingView.setAlpha(0);
        recommendLoadingView.setVisibility(View.INVISIBLE);
        View statusBadge = recommendLoadingView.findViewById(R.id.recommend_loading);
        if (statusBadge != null) {
            statusBadge.setVisibility(View.INVISIBLE);
        }

        recommendItem.setAlpha(1.f);
        recommendItem.setVisibility(View.VISIBLE);
    }

    /**
     * check folder recommend is support by metaData
     *
     * @param context    Context, application context
     * @param recommendId int, recommend id
     * @return boolean, return true if support,false otherwise
     */
    public static boolean isSupportByMetaData(Context context, int recommendId) {
        // Without a context nothing can be checked, so support is reported as false.
        if (context == null) {
            LogUtils.i(TAG, "isSupportByMetaData,context is null");
            return false;
        }

        try {
            // Reads the app market package's manifest meta-data; a missing package or meta-data
            // bundle throws, lands in the catch and returns false.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    PackageCompatUtils.getMarketPackage(),
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
            String marketData = ai.metaData.getString("folderRecommendationSupportedTypes");
            LogUtils.d(TAG, "isSupportByMetaData,recommendId:" + recommendId
                    + ",marketData:" + marketData);
            if (marketData == null) {
                LogUtils.i(TAG, "isSupportByMetaData,marketData is null");
                return false;
            }
            // Substring test on the raw value: for "1,3,5", recommendId 3 returns true and 4
            // returns false.
            return marketData.contains(String.valueOf(recommendId));
        } catch (Exception e) {
            ErrorAndDebugLog.logError("isSupportByMetaData ERROR:", TAG, e);
            return false;
        }
    }

    /**
     * Removes one occurrence of each listed name; a null array is logged and then ignored, and
     * names that are not present are skipped.
     */
    public static void removeDownloadApp(String[] pkgName) {
        CallerLogger.logAppendedText(Arrays.toString(pkgName), TAG,
                new StringBuilder("removeDownloadApp: pkgName = "));
        if (pkgName == null) {
            return;
        }
        for (String item : pkgName) {
            sDownloadedApps.remove(item);
        }
    }

    private static void showRecommendLoadingView(View recommendLoadingView, View recommendItem) {
        recommendLoadingView.setAlpha(1.f);
        recommendLoadingView.setVisibility(View.VISIBLE);
        View statusBadge = recommendLoadingView.findViewById(R.id.recommend_loading);
        if (statusBadge != null) {
            statusBadge.setVisibility(View.VISIBLE);
        }

        recommendItem.setAlpha(0);
        recommendItem.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the item's jump URL in the app market with a VIEW intent that carries the
     * recommendation id under biz_type. It does nothing for null data or an empty URL, while the
     * launcher is paused, or on a click judged too fast. controller must be non-null once those
     * checks pass.
     */
    public static void jumpToDetail(DataBean data, Launcher launcher, FooterController controller) {
        if (data == null || TextUtils.isEmpty(data.getJumpUrl())) {
            return;
        }

        if ((launcher != null && launcher.isPaused()) || FolderRecommendUtils.isFastClick()) {
            DebugLogger.logAppended(TAG, new StringBuilder("jumpToDetail launcher.isPaused():"),
                    launcher != null && launcher.isPaused());
            return;
        }

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.putExtra("biz_type", controller.getRecommendId());
        intent.setPackage(PackageCompatUtils.getMarketPackage());
        intent.setData(Uri.parse(data.getJumpUrl()));
        if (launcher != null) {
            // The result is requested with a fixed request code; with a null launcher the intent
            // is built but never sent.
            launcher.startActivityForResult(intent, 20210113);
        }
    }

    /**
     * Maps a folder title to an id by matching either the fixed literal or the localized string
     * for each kind: top 1, popular 2, more 3, tools 4, suggested 5, must play 6, featured/chosen
     * 7, and the last literal pair 8. Returns -1 for a null context, an empty title or no match.
     */
    public static int getInitRecommendId(Context context, CharSequence title) {
        if (context == null || TextUtils.isEmpty(title)) {
            return -1;
        }
        final String origTitleTop =
                context.getResources().getString(R.string.sysfolder_top_apps);
        final String titlePopular =
                context.getResources().getString(R.string.sysfolder_popular);
        final String titleMore =
                context.getResources().getString(R.string.sysfolder_more_apps);
        final String titleTool =
                context.getResources().getString(R.string.sysfolder_tool);
        final String titleSuggested =
                context.getResources().getString(R.string.sysfolder_recommend_apps);
        final String titleChosen =
                context.getResources().getString(R.string.sysfolder_chosen);
        final String titleMustPlay =
                context.getResources().getString(R.string.sysfolder_must_play);

        int recommendId = -1;
        if (TextUtils.equals(title, TITLE_ORIGIN_TOP)
                || TextUtils.equals(title, origTitleTop)) {
            recommendId = 1;
        } else if (TextUtils.equals(title, TITLE_ORIGIN_POPULAR)
                || TextUtils.equals(title, titlePopular)) {
            recommendId = 2;
        } else if (TextUtils.equals(title, TITLE_ORIGIN_MORE)
                || TextUtils.equals(title, titleMore)) {
            recommendId = 3;
        } else if (TextUtils.equals(title, TITLE_ORIGIN_TOOLS)
                || TextUtils.equals(title, titleTool)) {
            // Tools gives 4 only when FeatureOption.isExp is set; otherwise the title still
            // matches this branch, no later branch is tried, and the id stays -1.
            if (FeatureOption.isExp) {
                recommendId = 4;
            }
        } else if (TextUtils.equals(title, TITLE_SUGGESTED)
                || TextUtils.equals(title, titleSuggested)) {
            recommendId = 5;
        } else if (TextUtils.equals(title, TITLE_MUST_PLAY)
                || TextUtils.equals(title, titleMustPlay)) {
            recommendId = 6;
        } else if (TextUtils.equals(title, TITLE_FEATURED)
                || TextUtils.equals(title, titleChosen)) {
            recommendId = 7;
        } else if (TextUtils.equals(title, TITLE_GOOGLE)
                || TextUtils.equals(title, "Google")) {
            recommendId = 8;
        }
        ConfigLogUtils.logWithInt(recommendId, "getInitRecommendId,recommendId=", TAG);
        return recommendId;
    }
}
