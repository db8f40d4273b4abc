/*
 * Launches activities for card clicks reported through SmartEngineHelper, choosing between the
 * launcher's opening animation, a start deferred until a running shell transition ends, a start
 * deferred until the launcher resumes, or a plain start. The click callbacks filter out clicks
 * that come too soon, build ActivityOptions and source bounds from the clicked view, and then call
 * one of the two startCardActivity overloads. The list overload tries intents in order; the
 * single-intent overload writes the launch source label and calls Launcher.startActivity. The
 * shared state is mLastStartCard, which records the view, intent, time and identifiers of the last
 * card start. It drives the fast-click guards and lets getLastStartCard return the view to animate
 * back to when that package closes. mIsNeedLauncherAnim is rewritten from needLauncherAnim on each
 * start and read later by shellTransitionStart.
 */
package com.oplus.card.helper;

import static com.android.quickstep.util.animation.SpringAnimConstants.ReasonEndTransition.START_NEW_APP;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Trace;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.common.util.DisplayUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.ScreenUtils;
import com.android.common.util.StartActivityCookieHelper;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.Launcher;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherState;
import com.android.launcher3.PagedView;
import com.android.launcher3.QuickstepTransitionManager;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils;
import com.android.launcher3.capsule.CapsuleManager;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.groupcard.GroupCardUtil;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.util.ActivityOptionsWrapper;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.views.AppLauncher;
import com.android.quickstep.TaskAnimationManager;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.util.animation.SpringAnimConstants.ReasonEndTransition;
import com.android.statistics.WidgetCardStatisticsManager;
import com.android.systemui.shared.system.AnimSeqTimeStamp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.card.manager.domain.ICardView;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver;
import com.oplus.quickstep.panorama.PanoramaUtil;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.seedling.sdk.seedling.ISeedling;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * The constructor registers each instance with SmartEngineHelper.INSTANCE as its
 * LaunchCardListener, so the engine's click callbacks arrive at the on* methods below.
 */
public class StartCardActivityHelper implements SmartEngineHelper.LaunchCardListener {
    private static final String NEED_LAUNCHER_ANIM = "isNeedLauncherAnim";
    /**
     * Intent extra read by needLauncherAnim; when it is true, the start goes ahead without the
     * launcher's opening animation.
     */
    private static final String EXTRA_DISABLE_TRANSITION_ANIMATOR = "DISABLE_TRANSITION_ANIMATOR";
    /**
     * Passed to LauncherCardUtil.getCardContainerOfSmartView whenever this class looks for the
     * card container that encloses a clicked view.
     */
    public final static int SOURCE_NORMAL_CARD = 0;
    public final static int SOURCE_QUICK_CARD = 1;
    private static final String TAG = "StartCardActivityHelper";
    /**
     * Milliseconds. A click is dropped when fewer than this many milliseconds have passed since
     * mLastStartCard.startTime; the gap is measured with Math.abs, so a clock that moves backwards
     * is also covered.
     */
    private static final int FAST_CLICK_THRESHOLD = 200;
    /**
     * Record of the last card start. It is null when nothing is recorded, after an unsuccessful
     * list start, or after a direct intent start.
     */
    private CardLastStart mLastStartCard;
    private Launcher mLauncher;
    /**
     * Rewritten from needLauncherAnim(intent) before each start; shellTransitionStart reads it to
     * decide whether the interruptible animation controller may delay the start.
     */
    private boolean mIsNeedLauncherAnim = true;
    /**
     * Share of a child's visible area that must overlap its container before getLastStartCard
     * hands that child back as an animation target.
     */
    private static final double VIEW_IN_CONTAINER_RATIO = 0.9;

    /**
     * Only the intent's component package is used here. An intent that names just a package leaves
     * the record untouched.
     */
    public void clearLastStart(Intent intent) {
        if (intent.getComponent() != null) {
            clearLastStartByPackageName(intent.getComponent().getPackageName());
        }
    }

    public void clearLastStartByPackageName(String packageName) {
        // Compares against the stored intent's explicit package only. A stored intent that carries
        // a component but no package does not match here, unlike in isAppStartFromCard.
        if (mLastStartCard != null && !TextUtils.isEmpty(packageName) && Objects.equals(mLastStartCard.intent.getPackage(), packageName)) {
            setLastStartCardNull();
        }
    }

    public CardLastStart getLastStartCard() {
        return mLastStartCard;
    }

    /**
     * Reports whether the last card start opened the given package. The stored intent's explicit
     * package is used first; the component's package is used when no package is set. With no
     * record the result is false.
     */
    public boolean isAppStartFromCard(String packageName) {
        if (mLastStartCard == null) {
            return false;
        }
        String pkg = mLastStartCard.intent.getPackage();
        if (pkg == null && mLastStartCard.intent.getComponent() != null) {
            pkg = mLastStartCard.intent.getComponent().getPackageName();
        }
        return TextUtils.equals(pkg, packageName);
    }

    /**
     * Returns true when the start has been handed to a deferred path that will start the activity
     * later, and false when the caller must start it now. Parallel-animation support is looked up
     * by the component's package, or by the intent's package when the component is missing.
     */
    private boolean shellTransitionStart(final Intent intent, final Bundle options, final View view) {
        boolean supportParallelAnim = false;
        if (intent != null) {
            String cardApkPkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
            if (TextUtils.isEmpty(cardApkPkg)) {
                cardApkPkg = intent.getPackage();
            }
            supportParallelAnim = mLauncher.getAppTransitionManager().checkSupportParallelAnimByPkg(cardApkPkg, -1, true);
        }
        // With the launcher animation wanted and interruption supported, the animation controller
        // decides whether to delay. Its first lambda ends the current transition and reports true
        // when parallel animation is supported; its second lambda performs the delayed start.
        if (mIsNeedLauncherAnim && OplusAnimManager.INSTANCE.supportInterruption()) {
            final boolean finalSupportParallelAnim = supportParallelAnim;
            return OplusAnimManager.getAnimController().delayStartActivityIfNeed(mLauncher, intent, () -> {
                if (finalSupportParallelAnim) {
                    mLauncher.getAppTransitionManager().endAppTransition(START_NEW_APP, false, null);
                }
                return finalSupportParallelAnim;
            }, () -> {
                LogUtils.d(TAG, "shellTransitionStart-startActivity: run callback delay");
                updateStartActivityTimeStamp(options);
                // Passing false labels the launch "launcherCard" in startCardActivity.
                startCardActivity(intent, options, false, view);
            });
        } else {
            // Without interruption support, a running recents shell transition is ended first and
            // the activity is started from its finish callback. In that case the method returns
            // true, so the caller does not start the activity a second time.
            if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
                mLauncher.getAppTransitionManager().endAppTransition(START_NEW_APP, false, isRecent -> {
                    LogUtils.d(TAG, "onTransitionFinish startActivitySafelyisRecent " + isRecent);
                    List<Intent> intents = new ArrayList<>();
                    intents.add(intent);
                    updateStartActivityTimeStamp(options);
                    // Goes back through the list overload, so the download-prompt check,
                    // needLauncherAnim and this method all run again for this one intent.
                    startCardActivity(intents, options, null, view);
                });
                return true;
            }

        }
        return false;
    }

    /**
     * Makes sure shellTransitionStart runs on the main thread. From any other thread, the caller
     * blocks until the main executor returns the result. If the call is interrupted or throws, the
     * error is logged and false is returned, so the caller starts the activity itself.
     */
    private boolean shellTransitionStartOnMainThread(Intent intent, Bundle options, View view) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return shellTransitionStart(intent, options, view);
            }
            return Executors.MAIN_EXECUTOR.submit(() -> shellTransitionStart(intent, options, view)).get();
        } catch (InterruptedException | ExecutionException e) {
            LogUtils.e(TAG, "shellTransitionStart error:", e);
        }
        return false;
    }

    /**
     * Both rectangles come from getLocalVisibleRect on their own views. For example, with a child
     * visible area of 100×100 = 10000 and an overlap of 9000, 9000 ≥ 0.9 × 10000 gives true; an
     * overlap of 8999 gives false.
     */
    private boolean isViewInContainer(View childView, View containerView) {
        Rect childViewRect = new Rect();
        childView.getLocalVisibleRect(childViewRect);

        Rect containerRect = new Rect();
        containerView.getLocalVisibleRect(containerRect);

        // The width and height are multiplied as ints before the cast to double.
        double childViewArea = (double) (childViewRect.width() * childViewRect.height());
        double intersectionArea = calculateIntersectionArea(childViewRect, containerRect);

        return intersectionArea >= VIEW_IN_CONTAINER_RATIO * childViewArea;
    }

    /**
     * Overlap area of two rectangles. For r1 (0,0,100,100) and r2 (50,50,200,200), the overlap is
     * (50,50,100,100), giving 50 × 50 = 2500.
     */
    private double calculateIntersectionArea(Rect r1, Rect r2) {
        int maxLeft = Math.max(r1.left, r2.left);
        int maxTop = Math.max(r1.top, r2.top);
        int minRight = Math.min(r1.right, r2.right);
        int minBottom = Math.min(r1.bottom, r2.bottom);

        // The comparisons are strict, so rectangles that only share an edge give 0.
        if (maxLeft < minRight && maxTop < minBottom) {
            Rect intersection = new Rect(maxLeft, maxTop, minRight, minBottom);
            return intersection.width() * intersection.height();
        }

        return 0;
    }

    /**
     * Opens the card's settings screen through an implicit intent built from the action and
     * package, carrying the card's type, id and host id as extras. Any throwable from the start is
     * only logged.
     */
    public void launchCardSetting(LauncherCardInfo cardViewInfo, View view, String action, String packageName) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        Bundle extras = new Bundle();
        extras.putInt("cardType", cardViewInfo.mCardType);
        extras.putInt("cardId", cardViewInfo.mCardId);
        extras.putInt("hostId", cardViewInfo.mHostId);
        LogUtils.d("Card", TAG, "launchCardSetting-> CARD_TYPE: " + cardViewInfo.mCardType
                + ", CARD_ID = " + cardViewInfo.mCardId + ", HOST_ID = " + cardViewInfo.mHostId);
        intent.putExtras(extras);
        try {
            // The record is written before the start so that a later close animation for this
            // package can find the view.
            mLastStartCard = new CardLastStart(view, intent);
            mLauncher.startActivity(intent);
        } catch (Throwable t) {
            LogUtils.d(TAG, "launcherCardSetting catch exception:" + t);
        }
    }

    @Override
    public void onSeedStartActivity(View view, List<? extends Intent> intents, boolean isSuggestionCard,
                                    Object iSeedling) {
        LogUtils.d("panta-sugg-", TAG, "onSeedStartActivity, view = " + view);
        // Clicks within 300 ms of the last app start are dropped.
        long appStarting = AnimSeqTimeStamp.getTimeGapToLastStartAppTime();
        if (appStarting < 300) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "not startCardActivity CAUSE app starting ");
            }
            return;
        }
        // Drops a second click that arrives within FAST_CLICK_THRESHOLD of the previous card
        // start.
        if (mLastStartCard != null && Math.abs(System.currentTimeMillis() - mLastStartCard.startTime) < FAST_CLICK_THRESHOLD) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "Ignore as fast click");
            }
            return;
        }

        // A clicked view that is not a card gets a fresh LauncherCardInfo tag that describes this
        // start. This replaces any existing tag; on large displays, the old tag's screenshot is
        // copied over first.
        if (view != null && !(view instanceof LauncherCardView)) {
            LauncherCardInfo cardInfo = new LauncherCardInfo();
            cardInfo.mHostId = 3;
            if (isSuggestionCard) {
                cardInfo.mCategory = 100;
                // Large-display devices keep the ISeedling object and reuse the screenshot already
                // on the tag. Other devices take a new screenshot from the ISeedling instead.
                if (ScreenUtils.isLargeDisplayDevice()) {
                    cardInfo.iSeedling = iSeedling;
                    if (view.getTag() != null && view.getTag() instanceof LauncherCardInfo) {
                        LauncherCardInfo curInfo = (LauncherCardInfo) view.getTag();
                        cardInfo.cardViewScreenshot = curInfo.cardViewScreenshot;
                    }
                }

                if (!ScreenUtils.isLargeDisplayDevice()) {
                    if (iSeedling instanceof ISeedling) {
                        try {
                            Bitmap bitmap = ((ISeedling) iSeedling).getViewScreenshot();
                            // A screenshot whose centre is transparent is not stored; the rest of
                            // the start goes ahead without it.
                            if (!BitmapUtils.isBitmapCenterTransparent(bitmap)) {
                                cardInfo.cardViewScreenshot = bitmap;
                            } else {
                                LogUtils.i(TAG, "onSeedStartActivity isBitmapCenterTransparent = true");
                            }
                        } catch (Exception e) {
                            LogUtils.d(TAG, "onSeedStartActivity getViewScreenshot failed: " + e.getMessage());
                        }
                    }
                }
            }
            // A view that is not a card and did not come from a suggestion card is marked as the
            // default group card view.
            cardInfo.isDefaultGroupCardView = !isSuggestionCard;
            view.setTag(cardInfo);
        } else if (view != null && isSuggestionCard && view.getTag() instanceof LauncherCardInfo) {
            if (ScreenUtils.isLargeDisplayDevice()) {
                ((LauncherCardInfo) view.getTag()).iSeedling = iSeedling;
            }
            if (!ScreenUtils.isLargeDisplayDevice()) {
                if (iSeedling instanceof ISeedling) {
                    try {
                        Bitmap bitmap = ((ISeedling) iSeedling).getViewScreenshot();
                        if (!BitmapUtils.isBitmapCenterTransparent(bitmap)) {
                            ((LauncherCardInfo) view.getTag()).cardViewScreenshot = bitmap;
                        } else {
                            LogUtils.i(TAG, "onSeedStartActivity isBitmapCenterTransparent = true");
                        }
                    } catch (Exception e) {
                        LogUtils.d(TAG, "onSeedStartActivity getViewScreenshot failed: " + e.getMessage());
                    }
                }
            }
        }
        StartActivityCookieHelper.INSTANCE.setMStartItemInfo(null);
        Bundle bundleOptions = null;
        boolean disableIconAnim = LauncherAnimConfig.INSTANCE.isDisableIconAnim();
        // Animation options are built only when a view exists and icon animation is enabled.
        // Otherwise the options stay null and no source bounds are computed.
        if (view != null && !disableIconAnim) {
            ActivityOptionsWrapper optionsWrapper = mLauncher.getActivityLaunchOptions(view, null);
            optionsWrapper = addSeqIdToOptions(optionsWrapper);
            bundleOptions = optionsWrapper.toBundle();
        }
        Rect rect = null;
        if (bundleOptions != null) {
            rect = getRectOnMainThread(view);
        }
        // If nothing started, every intent is tried again through the direct path with no
        // options. If the view is missing or nothing started, the last start is forgotten.
        Intent successIntent = startCardActivity(intents, bundleOptions, rect, view);
        if (view != null && successIntent != null) {
            LogUtils.d(TAG, "onSeedStartActivity: view has found");
            // Resolves the package of a scheme intent so that the stored record's intent can be
            // matched by package later.
            getPkgIfSchemeLaunch(mLauncher, successIntent);
            mLastStartCard = new CardLastStart(view, successIntent);
        } else {
            if (successIntent == null) {
                onStartActivityListDirect(intents);
            }
            setLastStartCardNull();
        }
    }

    /**
     * Uses two views. The target view (a group card's child, or the card found by identify)
     * supplies the animation options and bounds. The source card view found by cardIdentify goes
     * to startCardActivity for transition handling and to the click statistics.
     */
    @Override
    public void onStartActivityList(List<? extends Intent> intents, final int[] cardIdentify, View container) {
        long appStarting = AnimSeqTimeStamp.getTimeGapToLastStartAppTime();
        if (appStarting < 300) {
            LogUtils.i(TAG, "not startCardActivity CAUSE app starting ");
            return;
        }
        if (mLastStartCard != null && Math.abs(System.currentTimeMillis() - mLastStartCard.startTime) < FAST_CLICK_THRESHOLD) {
            LogUtils.i(TAG, "Ignore as fast click");
            return;
        }
        View targetView = getTargetViewToOpen(container, cardIdentify);
        final View sourceCardView = findLauncherCardView(cardIdentify);
        if (sourceCardView != null) {
            // findLauncherCardView returns either a LauncherCardView or null, so this cast holds.
            WidgetCardStatisticsManager.getInstance().statCardClickEvent(((LauncherCardView) sourceCardView),
                    "1");
        }

        StartActivityCookieHelper.INSTANCE.setMStartItemInfo(null);

        LogUtils.d(TAG, "targetView = " + targetView);
        Bundle bundleOptions = null;
        boolean disableIconAnim = LauncherAnimConfig.INSTANCE.isDisableIconAnim();
        if (targetView != null && !disableIconAnim) {
            ActivityOptionsWrapper optionsWrapper = mLauncher.getActivityLaunchOptions(targetView, null);
            optionsWrapper = addSeqIdToOptions(optionsWrapper);
            bundleOptions = optionsWrapper.toBundle();
        }
        Rect rect = null;
        if (bundleOptions != null) {
            rect = getRectOnMainThread(targetView);
        }
        // Returns the first intent that was started or deferred, or null when every intent was
        // skipped or failed.
        Intent successIntent = startCardActivity(intents, bundleOptions, rect, sourceCardView);
        if (targetView != null && successIntent != null) {
            LogUtils.d(TAG, "onStartCardActivity: find card");
            getPkgIfSchemeLaunch(mLauncher, successIntent);
            // The three-argument record keeps the caller's identify array, which getLastStartCard
            // later uses to find this card again.
            mLastStartCard = new CardLastStart(targetView, successIntent, cardIdentify);
        } else {
            setLastStartCardNull();
        }
    }

    @Override
    public void onStartActivityListDirect(List<? extends Intent> intents) {
        startCardActivity(intents, null, null, null);
    }

    @Override
    public void onStartCardActivity(final Intent intent, final int[] cardIdentify, View cardContainer) {
        LogUtils.d(TAG, "onStartCardActivity: " + intent);
        long appStarting = AnimSeqTimeStamp.getTimeGapToLastStartAppTime();
        if (appStarting < 300) {
            LogUtils.i(TAG, "not startCardActivity CAUSE app starting ");
            return;
        }
        if (mLastStartCard != null && Math.abs(System.currentTimeMillis() - mLastStartCard.startTime) < FAST_CLICK_THRESHOLD) {
            LogUtils.i(TAG, "Ignore as fast click");
            return;
        }
        View targetView = getTargetViewToOpen(cardContainer, cardIdentify);
        final View sourceCardView = findLauncherCardView(cardIdentify);
        if (sourceCardView != null) {
            WidgetCardStatisticsManager.getInstance().statCardClickEvent(((LauncherCardView) sourceCardView),
                    "1");
        }
        // Resolution has to come first, because the download-prompt check below reads
        // intent.getPackage().
        getPkgIfSchemeLaunch(mLauncher, intent);
        // When the package is being updated, clickUpdatingAppPrompts returns true and the click
        // ends here.
        if (DownloadAppsManager.getInstance(mLauncher).clickUpdatingAppPrompts(intent.getPackage())) {
            LogUtils.i(TAG, "onStartCardActivity, click on the updateInstallingState app, return");
            return;
        }
        mIsNeedLauncherAnim = needLauncherAnim(intent);
        LogUtils.i(TAG, "onStartActivity mIsNeedLauncherAnim: " + mIsNeedLauncherAnim
                + ", isShellTransitionRecentAnimRunning" + LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher));
        // When the launcher animation is off and a recents shell transition is running, the click
        // is dropped rather than deferred.
        if (!mIsNeedLauncherAnim && LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
            LogUtils.i(TAG, "onStartCardActivity return here as transparent card does not support interrupt");
            return;
        }
        StartActivityCookieHelper.INSTANCE.setMStartItemInfo(null);
        Bundle bundleOptions = null;
        boolean disableIconAnim = LauncherAnimConfig.INSTANCE.isDisableIconAnim();
        // A start is held back until the current transition ends while going to overview with the
        // recents animation, or while the capsule animation is in its close state.
        boolean disableParallelAnim = OplusAnimManager.INSTANCE.isGoingToOverviewWithRecentsAnim()
                || CapsuleManager.INSTANCE.getCapsuleAnimState().isCloseState();
        LogUtils.d(TAG, "onStartCardActivity, targetView = " + targetView
                + ", isDisableIconAnim = " + disableIconAnim + ", disableParallelAnim = " + disableParallelAnim);
        // When the launcher animation is not wanted, an empty bundle is used instead of null. The
        // start therefore still carries options but none of the launcher's animation settings.
        if (targetView != null && !disableIconAnim) {
            if (mIsNeedLauncherAnim) {
                ActivityOptionsWrapper optionsWrapper = mLauncher.getActivityLaunchOptions(targetView, null);
                optionsWrapper = addSeqIdToOptions(optionsWrapper);
                bundleOptions = optionsWrapper.toBundle();
            } else {
                bundleOptions = new Bundle();
            }
        }
        if (targetView != null) {
            LogUtils.d(TAG, "onStartCardActivity: find card");
            // Bounds are measured on the main thread; the record is written before the start so
            // that the close animation can find the target view.
            intent.setSourceBounds(getRectOnMainThread(targetView));
            mLastStartCard = new CardLastStart(targetView, intent, cardIdentify);
        } else {
            setLastStartCardNull();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Bundle startOptions = bundleOptions;
        AnimationRecord animationRecord = (mLauncher != null) ? mLauncher.getAppTransitionManager().getAppCloseAnimRecord() : null;
        String pkgName = intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
        ReasonEndTransition endReason = START_NEW_APP;
        // If the launcher's app-close animation is still running, the start goes through
        // handleAppTransition. In both branches, disableParallelAnim first ends the current
        // transition and starts from its finish callback.
        if (animationRecord != null && animationRecord.getAnimatorSet().isRunning() && mLauncher != null) {
            Runnable startAppRunnable = () -> handleAppTransition(mLauncher.getAppTransitionManager(), animationRecord,
                    pkgName, sourceCardView, intent, startOptions, endReason);
            if (disableParallelAnim && mLauncher.getAppTransitionManager() != null) {
                mLauncher.getAppTransitionManager().endAppTransition(
                        false, isRecent -> startAppRunnable.run());
            } else {
                startAppRunnable.run();
            }
        } else {
            Runnable runnable = () -> startActivityIfNeeded(intent, startOptions, targetView);
            if (disableParallelAnim && mLauncher != null && mLauncher.getAppTransitionManager() != null) {
                mLauncher.getAppTransitionManager().endAppTransition(false, isRecent -> runnable.run());
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public void onStartIntentDirect(Intent intent) {
        LogUtils.d(TAG, "onStartIntentDirect: " + intent);
        startCardActivity(intent, null, false, null);
        setLastStartCardNull();
    }

    /**
     * Returns the view that the closing animation of packageName should shrink into, or null. An
     * AS card start (tag key recorded) yields the tagged child, provided it is on the current
     * page, mostly visible and the group card is not animating. A group card yields the recorded
     * view under the same conditions. Any other card is found again by its stored identify.
     */
    public View getLastStartCard(String packageName) {
        if (mLastStartCard == null) {
            LogUtils.d(TAG, "getLastStartCard mLastStartCard == null packageName:" + packageName);
            return null;
        }
        String lastPkgName = mLastStartCard.intent.getPackage();
        if (lastPkgName == null && mLastStartCard.intent.getComponent() != null) {
            lastPkgName = mLastStartCard.intent.getComponent().getPackageName();
        }
        if (TextUtils.equals(lastPkgName, packageName)) {
            // A record whose view is no longer inside a card container falls through to the null
            // result at the end.
            LauncherCardView ascardContainer = LauncherCardUtil.getCardContainerOfSmartView(mLastStartCard.cardView, SOURCE_NORMAL_CARD);
            if (ascardContainer != null) {
                boolean isCurPage = isCardAtCurPage(ascardContainer);
                // The tag key and tag are set only by onLauncherASCardStartActivity; a record made
                // by any other path skips this block.
                if (mLastStartCard.mTagKey != -1 && mLastStartCard.mTag != null) {
                    if (isCurPage) {
                        // Searches the container's current children for the recorded tag key and
                        // value instead of reusing mLastStartCard.cardView.
                        View view = findViewByTag(ascardContainer, mLastStartCard.mTagKey, mLastStartCard.mTag);
                        if (view != null && !(view instanceof LauncherCardView)) { // to reset app icon view
                            View badgeView = null;
                            if (mLastStartCard.mBadgeTagKey != -1 && mLastStartCard.mBadgeTag != null) {
                                badgeView = findViewByTag(ascardContainer, mLastStartCard.mBadgeTagKey, mLastStartCard.mBadgeTag);
                            }
                            List<PackageUserKey> installingPackageUserKeys = new ArrayList<>();
                            UserHandle left = new UserHandle(0);
                            installingPackageUserKeys.add(new PackageUserKey(packageName, left));
                            // The corner radius stays 0 unless the found view is tagged with a
                            // LauncherCardInfo.
                            float radius = 0f;
                            Object tag = view.getTag();
                            if (tag instanceof LauncherCardInfo) {
                                radius = ((LauncherCardInfo) tag).mRoundCornerRadius;
                            }
                            LogUtils.d(TAG, "getLastStartCard mRoundCorner:" + radius);
                            // Retags the found view with a new LauncherCardInfo carrying the
                            // stored intent, card type, badge view and radius. Any previous tag's
                            // other fields are lost.
                            setASCardClickViewTag(view, mLastStartCard.intent, ascardContainer.getCardType(),
                                    badgeView, packageName, radius);
                        }
                        // At least 90% of the view must lie within the container's visible area,
                        // and a group card must not be animating.
                        if (view != null && isViewInContainer(view, ascardContainer) && !isGroupCardViewInAnim(ascardContainer)) {
                            LogUtils.d(TAG, "getLastStartCard: return ascard app icon view");
                            return view;
                        } else {
                            LogUtils.d(TAG, "getLastStartCard: Ignore ascard for not in the container.");
                            return null;
                        }
                    } else {
                        LogUtils.d(TAG, "getLastStartCard: Ignore ascard appear in other page.");
                        return null;
                    }
                }
                if (ascardContainer.isGroupCard()) {
                    if (isCurPage) {
                        if (isViewInContainer(mLastStartCard.cardView, ascardContainer) && !isGroupCardViewInAnim(ascardContainer)) {
                            LogUtils.d(TAG, "getLastStartCard: return groupcard card View");
                            return mLastStartCard.cardView;
                        } else {
                            LogUtils.d(TAG, "getLastStartCard: Ignore groupcard for not in the container.");
                            return null;
                        }
                    } else {
                        LogUtils.d(TAG, "getLastStartCard: Ignore groupcard appear in other page.");
                        return null;
                    }
                } else {
                    // Found again by the stored identify across visible workspace pages; this
                    // gives null while the all-apps drawer is open and not exiting.
                    return findLauncherCardView(mLastStartCard.info);
                }
            }
        }
        LogUtils.d(TAG, "getLastStartCard not equals last lastPkgName:" + lastPkgName + " packageName:" + packageName);
        return null;
    }

    public void clearLastStart() {
        if (mLastStartCard != null) {
            setLastStartCardNull();
        }
    }

    /**
     * Only GroupCardView can report an animation in progress; any other card counts as not
     * animating.
     */
    private boolean isGroupCardViewInAnim(LauncherCardView ascardContainer) {
        if (ascardContainer instanceof GroupCardView) {
            boolean isInAnim = ((GroupCardView) ascardContainer).isCurrentInAnim();
            LogUtils.d(TAG, "isGroupCardViewInAnim currentInAnim:" + isInAnim);
            return isInAnim;
        }
        return false;
    }

    /**
     * Breadth-first search over the descendants of container, returning the first child whose tag
     * under tagKey equals tag. The container's own tag is not checked, and the children of a
     * matching view are not searched. Because tag.equals is called, tag must not be null; both
     * callers check this first.
     */
    private View findViewByTag(View container, int tagKey, Object tag) {
        if (container instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) container;
            LinkedList<ViewGroup> viewLinkedList = new LinkedList<ViewGroup>();
            viewLinkedList.add(parentViewGroup);
            while (!viewLinkedList.isEmpty()) {
                ViewGroup group = viewLinkedList.removeFirst();
                for (int index = 0; index < group.getChildCount(); index++) {
                    View childView = group.getChildAt(index);
                    if (tag.equals(childView.getTag(tagKey))) {
                        LogUtils.d(TAG, "findViewByTag view:" + group.getChildAt(index) + " tag:"
                                + childView.getTag(tagKey) + " tagkey:" + tagKey + " lastview:" + mLastStartCard.cardView);
                        return childView;
                    } else if (childView instanceof ViewGroup) {
                        viewLinkedList.addLast((ViewGroup) childView);
                    }
                }
            }
        }
        LogUtils.d(TAG, "findViewByTag null container:" + container + " tagKey:" + tagKey + " tag:" + tag);
        return null;
    }

    /**
     * Compares the card's page with the workspace's current page. In two-panel mode the next page
     * also counts, so with current page 2, a card on page 3 is on the current page there but not
     * in single-panel mode.
     */
    private boolean isCardAtCurPage(ICardView cardView) {
        boolean isCurPage;
        int curPageIndex = mLauncher.getWorkspace().mCurrentPage;
        int pageIndex = WorkspaceHelper.getCardRelativePageIndex(mLauncher, cardView);
        if (DisplayUtils.isTwoPanelEnabled(mLauncher)) {
            isCurPage = curPageIndex == pageIndex || curPageIndex + 1 == pageIndex;
        } else {
            isCurPage = curPageIndex == pageIndex;
        }
        return isCurPage;
    }

    /**
     * Replaces the clicked view's tag with a LauncherCardInfo that carries host id 4, the start
     * intent, the card type, the click view id, the badge view, the child package and the corner
     * radius.
     */
    private void setASCardClickViewTag(View view, Intent intent, int cardType, View badgeView, String childPackage,
                                       float radius) {
        LauncherCardInfo cardInfo = new LauncherCardInfo();
        cardInfo.mHostId = 4;
        cardInfo.intent = intent;
        cardInfo.mCardType = cardType;
        cardInfo.id = GroupCardUtil.getClickViewId(view);
        cardInfo.mBadgeView = badgeView;
        cardInfo.mChildPackage = childPackage;
        // Differences of up to 5 px still count as square: 100×104 is square, while 100×106 is
        // not.
        cardInfo.isNonSquareCard = Math.abs(view.getWidth() - view.getHeight()) > 5;
        cardInfo.mRoundCornerRadius = radius;
        view.setTag(cardInfo);
    }

    /**
     * Handles a click on a view inside an AS card. After resolving the package and passing the
     * update, fast-click and opening-animation checks, it reads tag and badge details from params.
     * It then retags the view, records the start and hands the launch to startAppWithExecutor.
     */
    @Override
    public void onLauncherASCardStartActivity(View view, Intent intent, Map<String, ?> params) {
        LogUtils.d("panta-sugg-", TAG, "onInstantStartActivity, view = " + view + " intent:" + intent);
        getPkgIfSchemeLaunch(mLauncher, intent);
        if (DownloadAppsManager.getInstance(mLauncher).clickUpdatingAppPrompts(intent.getPackage())) {
            LogUtils.i(TAG, "onLauncherASCardStartActivity, click on the updateInstallingState app, return");
            return;
        }
        if (interceptASCardClick(view, intent)) {
            return;
        }
        if (OplusAnimManager.getAnimController().isOpeningAnim()) {
            LogUtils.d(TAG, "onLauncherASCardStartActivity, ignore ASCard click when opening anim is playing");
            return;
        }
        // The tag key falls back to -1 when it is missing or not an Integer. That disables the tag
        // lookup in getLastStartCard.
        int tagKey = params.containsKey("__tag_key__")
                && params.get("__tag_key__") instanceof Integer
                ? (int) params.get("__tag_key__") : -1;
        Object tag = params.containsKey("__tag__") ? params.get("__tag__") : null;
        // The corner radius from params is treated as dp and converted to pixels; when the key is
        // absent the value is 12.
        float radius = params.containsKey("__round_corner__")
                ? Utilities.dpToPx((float) params.get("__round_corner__"))
                : 12;
        LogUtils.d(TAG, "onLauncherASCardStartActivity radius(px):" + radius);
        Map<Integer, Object> viewTagMap = new HashMap<>();
        Map<Integer, Object> viewTagKeyMap = new HashMap<>();
        View badgeViewRef = null;
        int badgeTagKey = -1;
        Object badgeTag = null;
        // Badge details are optional. Any exception while reading them is logged, and the badge
        // values keep their defaults of -1 and null.
        try {
            Object viewInfo = params.get("__view_info__");
            if (viewInfo instanceof HashMap) {
                Object badgeViewInfo = ((HashMap<String, Object>) viewInfo).get("badge");
                if (badgeViewInfo instanceof HashMap) {
                    badgeTag = ((HashMap<String, Object>) badgeViewInfo).get("__tag__");
                    Object badgeTagKeyObj = ((HashMap<String, Object>) badgeViewInfo).get("__tag_key__");
                    badgeTagKey = badgeTagKeyObj instanceof Integer ? (int) badgeTagKeyObj : -1;
                    Object badgeView = ((HashMap<String, Object>) badgeViewInfo).get("__view__");
                    badgeViewRef = badgeView instanceof View ? (View) badgeView : null;
                    int badgeType = -1;
                    Object extra = ((HashMap<String, Object>) badgeViewInfo).get("__extra__");
                    if (extra instanceof String) {
                        String json = (String) extra;
                        // The badge type parsed from the JSON extra is only logged.
                        JsonObject extraObj = new Gson().fromJson(json, JsonObject.class);
                        if (extraObj != null) {
                            JsonElement badgeTypeEle = extraObj.get("__badge_type__");
                            if (badgeTypeEle != null) {
                                badgeType = badgeTypeEle.getAsInt();
                            }
                        }
                    }
                    LogUtils.d(TAG, "onLauncherASCardStartActivity badgeViewTag:" + badgeTag + " badgeViewTagKey:" + badgeTagKey
                            + " badgeView:" + badgeViewRef + " badgeType:" + badgeType);
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "onLauncherASCardStartActivity exception:" + e.getMessage());
        }
        LauncherCardView ascardContainer = LauncherCardUtil.getCardContainerOfSmartView(view, SOURCE_NORMAL_CARD);
        // A repeat click on the same tagged view of the same container can be used by the last
        // view's LauncherCardInfo to reverse the recent animation; in that case no new start
        // happens.
        if (mLastStartCard != null && mLastStartCard.cardView != null) {
            Object lastTag = mLastStartCard.cardView.getTag(tagKey);
            LauncherCardView lastAsCard = LauncherCardUtil.getCardContainerOfSmartView(mLastStartCard.cardView, SOURCE_NORMAL_CARD);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "lastTag:" + lastTag + " curTag:" + tag + " lastContainer:" + lastAsCard
                        + " curContainer:" + ascardContainer);
            }
            if (lastAsCard != null && lastAsCard.equals(ascardContainer) && lastTag != null && lastTag.equals(tag)) {
                LauncherCardInfo lastTagInfo = (LauncherCardInfo) mLastStartCard.cardView.getTag();
                if (lastTagInfo != null && lastTagInfo.clickForRecentAnimReverse()) {
                    LogUtils.d(TAG, "mFloatingIconView clickForRecentAnimReverse");
                    return;
                }
            }
        }
        // The card container itself keeps its tag; only a child click view is retagged, with the
        // click tag used as the child package.
        if (!(view instanceof LauncherCardView) && ascardContainer != null) {
            setASCardClickViewTag(view, intent, ascardContainer.getCardType(), badgeViewRef, (String) tag, radius);
        }
        StartActivityCookieHelper.INSTANCE.setMStartItemInfo(null);
        Bundle bundleOptions = null;
        mIsNeedLauncherAnim = needLauncherAnim(intent);
        LogUtils.i(TAG, "onInstantStartActivity mIsNeedLauncherAnim: " + mIsNeedLauncherAnim
                + ", isShellTransitionRecentAnimRunning" + LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher));
        boolean disableIconAnim = LauncherAnimConfig.INSTANCE.isDisableIconAnim();
        // With icon animation disabled the options stay null; the single-intent startCardActivity
        // later replaces null with an empty bundle.
        if (!disableIconAnim) {
            if (mIsNeedLauncherAnim) {
                ActivityOptionsWrapper optionsWrapper = mLauncher.getActivityLaunchOptions(view, null);
                optionsWrapper = addSeqIdToOptions(optionsWrapper);
                bundleOptions = optionsWrapper.toBundle();
            } else {
                bundleOptions = new Bundle();
            }
        }
        // The record is filled before the start, including the tag and badge identifiers that
        // getLastStartCard uses to find the child view again.
        intent.setSourceBounds(getRectOnMainThread(view));
        mLastStartCard = new CardLastStart(view, intent);
        mLastStartCard.mTagKey = tagKey;
        mLastStartCard.mTag = tag;
        mLastStartCard.mBadgeTagKey = badgeTagKey;
        mLastStartCard.mBadgeTag = badgeTag;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Asks for extra CPU resources on the UX executor, in parallel with the start.
        Runnable view2Pressed = () -> LauncherBooster.getCpu().requestCpuResources(2002);
        OplusExecutors.INSTANCE.getUX_TASK_EXECUTOR().execute(view2Pressed);
        Bundle finalBundleOptions = bundleOptions;
        // The start is tried through the shell-transition path first, and starts immediately when
        // that path does not take it. Passing true labels the launch "launcherSuggestionCard".
        Runnable startActivityRunnable = () -> {
            if (!shellTransitionStartOnMainThread(intent, finalBundleOptions, view)) {
                LogUtils.d(TAG, "onInstantStartActivity, start activity immediately.");
                startCardActivity(intent, finalBundleOptions, true, view);
            }
        };
        // The timestamp is updated before the start, since the runnable may run later on another
        // thread.
        updateStartActivityTimeStamp(bundleOptions);
        startAppWithExecutor(view, intent, bundleOptions, startActivityRunnable);
    }

    /**
     * Returns false for apps that AppLimitedStartUpManager reports as limited, or when the intent
     * carries EXTRA_DISABLE_TRANSITION_ANIMATOR. The package is taken from the component when it
     * is non-empty, and from the intent's package otherwise.
     */
    private boolean needLauncherAnim(Intent intent) {
        String pkg = intent.getPackage();
        if (intent.getComponent() != null && !intent.getComponent().getPackageName().isEmpty()) {
            pkg = intent.getComponent().getPackageName();
        }
        boolean enableLauncherAnim = !AppLimitedStartUpManager.getInstance(mLauncher).isAppLimited(pkg);
        if (intent.getBooleanExtra(EXTRA_DISABLE_TRANSITION_ANIMATOR, false)) {
            LogUtils.i(TAG, "Animation disabled by intent extra, skipping custom animation");
            return false;
        }
        return enableLauncherAnim;
    }

    /**
     * Parallel opening is turned off in three cases: for a panoramic zoom-window package, when the
     * transition manager disables it, or when the package is the activity currently being swiped
     * up.
     */
    private boolean disableParallelAnim(String apkPkgName) {
        if (PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.isInZoomWindowList(apkPkgName)) {
            return true;
        }
        boolean pkgInDisable = mLauncher.getAppTransitionManager().isParallelOpenDisabled();
        if (pkgInDisable) {
            return true;
        }
        String swipingUpActivityPkg = OplusAnimManager.getAnimController().getSwipingUpActivityPkg();
        if (TextUtils.equals(apkPkgName, swipingUpActivityPkg)) {
            return true;
        }
        return false;
    }

    /**
     * Runs the start under this helper's monitor, so concurrent starts run one at a time. With
     * interruption support, the start is posted to the front of the UX executor's queue; without
     * it, the start runs on the caller's thread.
     */
    private void startAppWithExecutor(View view, Intent intent, Bundle bundleOptions, Runnable startActivityRunnable) {
        Runnable startMessage = () -> {
            synchronized (this) {
                if (startActivityRunnable != null) {
                    try {
                        startActivityRunnable.run();
                    } catch (NullPointerException | ActivityNotFoundException | SecurityException e) {
                        // The toast, clearing of mLastStartCard and error log are posted to the
                        // view. They happen only when a view exists and the start ran off the main
                        // thread.
                        if (view != null && Looper.getMainLooper() != Looper.myLooper()) {
                            view.post(() -> {
                                Toast.makeText(mLauncher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                                setLastStartCardNull();
                                LogUtils.e(TAG, "Unable to launch intent=" + intent, e);
                            });
                        }
                    }
                }
            }
        };
        boolean supportInterrupt = OplusAnimManager.INSTANCE.supportInterruption();
        if (supportInterrupt) {
            OplusExecutors.INSTANCE.getUX_TASK_EXECUTOR().getHandler()
                    .postAtFrontOfQueue(startMessage);
        } else {
            startMessage.run();
        }
    }

    /**
     * @param intents        start intent
     * @param opts           start options
     * @param sourceBounds   card bounds
     * @param sourceCardView card view, may be null
     * @return start intent
     */
    private Intent startCardActivity(List<? extends Intent> intents, Bundle opts, Rect sourceBounds, View sourceCardView) {
        // Tries the intents in order and returns the first one that was started or deferred. An
        // intent whose package shows an update prompt is skipped, and an exception moves on to the
        // next intent. Null is returned when none works.
        for (int i = 0, len = intents.size(); i < len; i++) {
            final Intent intent = intents.get(i);
            try {
                getPkgIfSchemeLaunch(mLauncher, intent);
                if (DownloadAppsManager.getInstance(mLauncher).clickUpdatingAppPrompts(intent.getPackage())) {
                    LogUtils.i(TAG, "startCardActivity, click on the updateInstallingState app, return");
                    continue;
                }
                final Bundle options;
                // When the launcher animation is not wanted, the caller's options are replaced by
                // an empty bundle for this intent.
                mIsNeedLauncherAnim = needLauncherAnim(intent);
                if (!mIsNeedLauncherAnim) {
                    options = new Bundle();
                } else {
                    options = opts;
                }

                if (sourceBounds != null) {
                    intent.setSourceBounds(sourceBounds);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LogUtils.i(TAG, "startCardActivity mIsNeedLauncherAnim: " + mIsNeedLauncherAnim
                        + ", isShellTransitionRecentAnimRunning: " + LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher));
                // When there is no launcher animation and a recents shell transition is running,
                // the method returns null at once, so the remaining intents are not tried.
                if (!mIsNeedLauncherAnim && LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
                    LogUtils.i(TAG, "onStartActivityList return here as transparent card does not support interrupt");
                    return null;
                }
                // When the shell-transition path has taken the start, the intent counts as
                // started.
                boolean shouldPlaySator = shellTransitionStartOnMainThread(intent, options, sourceCardView);
                if (shouldPlaySator) {
                    return intent;
                }
                // Without shell transitions, a launcher that has not resumed yet gets the start
                // queued as a resume callback, and onDeferredActivityLaunch is then called.
                if (!mLauncher.hasBeenResumed() && !TaskAnimationManager.ENABLE_SHELL_TRANSITIONS) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // From a background thread, the code first moves to the main thread and
                        // checks again. The launcher may have resumed in the meantime, in which
                        // case the activity starts directly.
                        Utilities.postAsyncCallback(Executors.MAIN_EXECUTOR.getHandler(), () -> {
                            if (!mLauncher.hasBeenResumed()) {
                                mLauncher.addOnResumeCallback(() -> {
                                    updateStartActivityTimeStamp(options);
                                    startCardActivity(intent, options, false, sourceCardView);
                                });
                                mLauncher.onDeferredActivityLaunch();
                            } else {
                                updateStartActivityTimeStamp(options);
                                startCardActivity(intent, options, false, sourceCardView);
                            }
                        });
                    } else {
                        mLauncher.addOnResumeCallback(() -> {
                            try {
                                updateStartActivityTimeStamp(options);
                                startCardActivity(intent, options, false, sourceCardView);
                            } catch (Exception e) {
                                LogUtils.i(TAG, "addOnResumeCallback startCardActivity Exception " + e);
                            }

                        });
                        mLauncher.onDeferredActivityLaunch();
                    }
                } else {
                    // With a source view, a running app-close animation is resolved through
                    // handleAppTransition; otherwise the start goes through startActivityIfNeeded.
                    if (sourceCardView != null) {
                        final AnimationRecord animationRecord = (mLauncher != null) ? mLauncher.getAppTransitionManager().getAppCloseAnimRecord() : null;
                        String pkgName = intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
                        ReasonEndTransition endReason = START_NEW_APP;
                        if (animationRecord != null && animationRecord.getAnimatorSet().isRunning() && mLauncher != null) {
                            handleAppTransition(mLauncher.getAppTransitionManager(), animationRecord, pkgName, sourceCardView, intent, options, endReason);
                        } else {
                            startActivityIfNeeded(intent, options, sourceCardView);
                        }
                    } else {
                        // Without a view, the timestamp check uses the caller's opts, while the
                        // start uses the per-intent options.
                        updateStartActivityTimeStamp(opts);
                        startCardActivity(intent, options, false, sourceCardView);
                    }
                }
                // Returned even when the start was only queued for resume, so the callers record
                // it as the last start.
                return intent;

            } catch (Exception e) {
                LogUtils.i(TAG, "startCardActivity Exception " + e);
                // continue to try open card activity
            }
        }
        return null;
    }

    /**
     * Decides how to start while the app-close animation is running. If the closing package is the
     * same one and the clicked view differs, the transition is ended first and the activity starts
     * from its callback. If a back animation is running from a different view, every animation
     * except the spring one is cancelled before the start. Otherwise the activity starts directly.
     */
    private void handleAppTransition(QuickstepTransitionManager quickstepTransitionManager, final AnimationRecord animationRecord, String pkgName,
                                     View sourceCardView, Intent intent, Bundle options, ReasonEndTransition endReason) {
        if (quickstepTransitionManager == null) {
            startActivityIfNeeded(intent, options, sourceCardView);
            return;
        }
        final boolean isClosePackageSameAsOpenPackageInLauncherBack = quickstepTransitionManager.isSamePackageRunningInLauncherBack(pkgName);
        final boolean isSameViewInLauncherBack = animationRecord.isSameAppIcon(sourceCardView);
        final boolean isBackRunning = quickstepTransitionManager.isBackAnimationRunning();
        LogUtils.d(TAG, "isSameViewInLauncherBack = "
                + isSameViewInLauncherBack + ", isClosePackageSameAsOpenPackageInLauncherBack: "
                + isClosePackageSameAsOpenPackageInLauncherBack + ", isBackRunning: " + isBackRunning);
        if (isClosePackageSameAsOpenPackageInLauncherBack && !isSameViewInLauncherBack) {
            quickstepTransitionManager.endAppTransition(endReason, false, isRecent -> {
                LogUtils.d(TAG, "onTransitionFinish startActivitySafely isRecent " + isRecent);
                startActivityIfNeeded(intent, options, sourceCardView);
            });
        } else {
            if (isBackRunning && !isSameViewInLauncherBack) {
                animationRecord.getAnimatorSet().cancelAllAnimExceptSpringAnim();
                startActivityIfNeeded(intent, options, sourceCardView);
            } else {
                startActivityIfNeeded(intent, options, sourceCardView);
            }
        }
    }

    /**
     * The last parameter is a View, despite its name; it is passed to preStartActivity.
     * isNeedLauncherAnim only chooses the launch source label.
     */
    private void startCardActivity(Intent intent, Bundle bundleOptions, boolean isNeedLauncherAnim, View sourceBounds) {
        final Bundle options;
        if (bundleOptions == null) {
            // A null bundle becomes an empty one, so that the launch source label can always be
            // written.
            options = new Bundle();
        } else {
            options = bundleOptions;
        }

        String launchSourceType = isNeedLauncherAnim ? "launcherSuggestionCard" : "launcherCard";
        options.putString("launch_source_type", launchSourceType);
        // The label goes into both the options and the intent extras.
        intent.putExtra("launch_source_type", launchSourceType);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "app launch source - launch_source_type = " + launchSourceType);
        }
        if (PanoramaUtil.supportLaunchToMemoryZoomWindow()) {
            // Zoom launch flags are added when launching into the memory zoom window is supported.
            options.putInt("android:activity.mZoomLaunchFlags", 27);
        }
        String apkPkgName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        // When parallel opening is off and a recents shell transition is running, the current
        // transition is ended on the main executor, and this method runs again from its finish
        // callback. That rerun checks both conditions again. The weak reference means a launcher
        // that has been collected drops the start.
        if (disableParallelAnim(apkPkgName) && LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
            WeakReference<BaseQuickstepLauncher> launcherReference = new WeakReference<>(mLauncher);
            Executors.MAIN_EXECUTOR.execute(() -> {
                ReasonEndTransition endReason = START_NEW_APP;
                BaseQuickstepLauncher launcher = launcherReference.get();
                if (launcher == null) {
                    LogUtils.w(TAG, "launcher is null, ignore this startCardActivity");
                    return;
                }
                LogUtils.d(TAG, "onStartCardActivity, start activity when LastAnim end.");
                launcher.getAppTransitionManager().endAppTransition(endReason, false, isRecent -> {
                    LogUtils.d(TAG, "onTransitionFinish startCardActivity isRecent " + isRecent);
                    startCardActivity(intent, options, isNeedLauncherAnim, sourceBounds);
                });
            });
            return;
        }
        // preStartActivity runs before the start, with the view passed along.
        mLauncher.preStartActivity(intent, sourceBounds);
        mLauncher.startActivity(intent, options);
    }

    /**
     * Resolves the target package and component when the intent has no component yet.
     */
    public static void getPkgIfSchemeLaunch(Context context, Intent intent) {
        // Leaves the intent unchanged when its component already names a package.
        if (intent.getComponent() != null && intent.getComponent().getPackageName() != null) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "getPkgIfSchemeLaunch");
        // The default-only resolution is tried first. If nothing resolves, the first match from
        // queryIntentActivities is used. A null context leaves the intent unchanged.
        ResolveInfo resolveInfo = context == null ? null :
                context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        LogUtils.i(TAG, "getPkgIfSchemeLaunch resolveActivity resolveInfo:" + resolveInfo);
        List<ResolveInfo> resolveInfos = null;
        if (resolveInfo == null) {
            resolveInfos = context == null ? null :
                    context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        }
        if (resolveInfos != null && resolveInfos.size() > 0) {
            resolveInfo = resolveInfos.get(0);
            LogUtils.i(TAG, "getPkgIfSchemeLaunch queryIntentActivities resolveInfoList[0]:" + resolveInfo);
        }
        // A result that is the system chooser activity is ignored, so an ambiguous intent keeps no
        // package and no component. Otherwise the intent is changed in place.
        if (resolveInfo != null && !resolveInfo.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
            final ComponentName componentName = resolveInfo.activityInfo.getComponentName();
            intent.setPackage(resolveInfo.activityInfo.packageName);
            intent.setComponent(componentName);
        }
        LogUtils.i(TAG, "getPkgIfSchemeLaunch intent:" + intent);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * starts the activity in Launcher Safely
     */
    private void startActivityIfNeeded(final Intent intent, final Bundle options,
                                       final View view) {
        // Only ActivityNotFoundException is caught here; other exceptions reach the caller, and in
        // the list overload they move the loop on to the next intent.
        try {
            boolean playShellTransition = shellTransitionStartOnMainThread(intent, options, view);
            if (!playShellTransition) {
                LogUtils.d(TAG, "onStartCardActivity, start activity immediately.");
                updateStartActivityTimeStamp(options);
                startCardActivity(intent, options, false, view);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "onStartCardActivity not found.", e);
        }
    }

    /**
     * Updates AppLauncher's timestamp only when the options describe animation type 13. Null
     * options, or any other animation type, leave it unchanged.
     */
    private void updateStartActivityTimeStamp(Bundle bundleOptions) {
        ActivityOptions options = bundleOptions == null ? null : ActivityOptions.fromBundle(bundleOptions);
        if (options == null || options.getAnimationType() != 13) {
            return;
        }
        AppLauncher.updateTimeStamp();
    }

    /**
     * 获取启动应用的View
     * @return 启动应用的View
     */
    private View getTargetViewToOpen(View container, int[] cardIdentify) {
        // For a group card, the target is its child view, which gets a new LauncherCardInfo tag
        // with host id 3. For any other container, the target is the card found by cardIdentify.
        LauncherCardView cardContainer = LauncherCardUtil.getCardContainerOfSmartView(container, SOURCE_NORMAL_CARD);
        View targetView;
        if (cardContainer != null && cardContainer.isGroupCard()) {
            targetView = ((GroupCardView) cardContainer).getChildView();
            LauncherCardInfo cardInfo = new LauncherCardInfo();
            cardInfo.mHostId = 3;
            if (targetView != null) {
                targetView.setTag(cardInfo);
            } else {
                LogUtils.e(TAG, "getTargetViewToOpen targetView is null");
            }
        } else {
            targetView = findLauncherCardView(cardIdentify);
        }
        LogUtils.d(TAG, "getTargetViewToOpen cardContainer = " + cardContainer + ", targetView = " + targetView);
        return targetView;
    }

    /**
     * 找到卡片View
     */
    private View findLauncherCardView(final int[] cardIdentify) {
        // Returns null while the all-apps drawer is open, unless it is already exiting. Otherwise
        // it returns the first card matching cardIdentify on the visible workspace pages, or null
        // when none matches.
        PagedView workspace = mLauncher.getWorkspace();
        boolean isInState = mLauncher.isInState(LauncherState.ALL_APPS);
        if (isInState) {
            OplusExitDrawerCanBeBlockedUtils blocked = OplusExitDrawerCanBeBlockedUtils.INSTANCE;
            if (!blocked.isDrawerExiting(mLauncher)) {
                return null;
            }
        }
        for (Integer i : workspace.getVisiblePageIndices()) {
            CellLayout pageLayout = (CellLayout) workspace.getPageAt(i);
            LauncherCardView card = pageLayout.findCard(cardIdentify);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    private void setLastStartCardNull() {
        mLastStartCard = null;
    }

    // Ignores fast repeated clicks, and clicks on another card while the same package is being swiped up.
    private boolean interceptASCardClick(View view, Intent intent) {
        if(mLastStartCard != null && Math.abs(System.currentTimeMillis() - mLastStartCard.startTime) < FAST_CLICK_THRESHOLD) {
            LogUtils.i(TAG, "interceptASCardClick Ignore as fast click");
            return true;
        }
        String curPackageName = intent.getPackage();
        if (intent.getComponent() != null && !intent.getComponent().getPackageName().isEmpty()) {
            curPackageName = intent.getComponent().getPackageName();
        }
        if (curPackageName != null && curPackageName.equals(OplusAnimManager.getAnimController().getSwipingUpActivityPkg())) {
            if (mLastStartCard != null && mLastStartCard.cardView != null) {
                LauncherCardView curCardContainer = LauncherCardUtil.getCardContainerOfSmartView(view, SOURCE_NORMAL_CARD);
                LauncherCardView lastCardRootView = LauncherCardUtil.getCardContainerOfSmartView(mLastStartCard.cardView,
                        SOURCE_NORMAL_CARD);
                // When the last view has no container, the current card counts as different and
                // the click is intercepted.
                if (curCardContainer != null && !curCardContainer.equals(lastCardRootView)) {
                    LogUtils.i(TAG, "interceptASCardClick Ignore as same package:" + curPackageName + " curContainer:"
                            + curCardContainer + " lastContainer:"+ lastCardRootView);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Snapshot of one card start. startTime is set when the record is built and drives the
     * fast-click guards. The tag and badge fields default to -1 and null and are filled in only by
     * the AS card path.
     */
    public class CardLastStart {
        public final View cardView;
        public final Intent intent;
        public final long startTime;
        /**
         * Identify array (card type, card id, host id) that getLastStartCard passes to
         * findLauncherCardView.
         */
        public final int[] info;
        public int mTagKey = -1;
        public Object mTag;
        public int mBadgeTagKey = -1;
        public Object mBadgeTag;

        public CardLastStart(View view, Intent intent, int[] info) {
            cardView = view;
            this.intent = intent;
            startTime = System.currentTimeMillis();
            this.info = info;
        }

        private int[] createCardIdentify(LauncherCardInfo cardInfo) {
            return new int[]{cardInfo.mCardType, cardInfo.mCardId, cardInfo.mHostId};
        }

        /**
         * For a card view, the identify array is built from the card's own item info. For any
         * other view, the fixed array {0, 0, 3} is used.
         */
        public CardLastStart(View view, Intent intent) {
            cardView = view;
            this.intent = intent;
            startTime = System.currentTimeMillis();
            if (view instanceof LauncherCardView) {
                info = createCardIdentify(((LauncherCardView) view).getItemInfo());
            } else {
                info = new int[]{0, 0, 3};
            }
        }
    }

    public StartCardActivityHelper(Launcher launcher) {
        mLauncher = launcher;
        SmartEngineHelper.INSTANCE.setListener(this);
    }

    /**
     * Builds an extra bundle with the animation sequence id and the pre-start support flag, and
     * attaches it to the wrapper's options through FlexibleWindowManager. The same wrapper is
     * returned.
     */
    private ActivityOptionsWrapper addSeqIdToOptions(ActivityOptionsWrapper optionsWrapper) {
        Bundle bundle0 = new Bundle();
        OplusAnimManager.INSTANCE.getAnimationSeqHelper().addSeqId(bundle0);
        LauncherAnimConfig.addIsLauncherSupportPreStart2(bundle0);
        FlexibleWindowManager.getInstance().setExtraBundle(optionsWrapper.options, bundle0);
        return optionsWrapper;
    }

    /**
     * Measures the view's bounds on the main executor and blocks the caller until the result
     * arrives. If the wait is interrupted or fails, the result is a rectangle at the origin with
     * the view's width and height.
     */
    private static Rect getRectOnMainThread(View view) {
        CompletableFuture<Rect> future = new CompletableFuture<>();
        Executors.MAIN_EXECUTOR.execute(() -> future.complete(Utilities.getViewBounds(view)));
        Rect rect = null;
        try {
            rect = future.get();
        } catch (InterruptedException | ExecutionException e) {
            LogUtils.e(TAG, "getRectOnMainThread e = ", e);
            int[] startLocation = new int[2];
            int left = startLocation[0];
            int top = startLocation[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            rect = new Rect(left, top, right, bottom);
        }
        return rect;
    }
}
