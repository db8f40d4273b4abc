/*
 * Handles changing the desktop grid (its column and row counts), both as a live preview on the
 * current page and as a saved switch of the whole workspace. A preview first records the current
 * page's children in static maps: each view with its info, a snapshot of the original info, stack
 * contents by id, and cell targets split into on-screen, moving-out and moving-in groups.
 * PreviewGridChangedTask rebuilds the screens from those maps in the background and animates the
 * children on the main thread. SwitchLayoutTask commits a grid and saves it to settings. clear()
 * empties every map, so each new preview must fill them again first.
 */
package com.android.launcher.togglebar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Toast;

import com.android.common.LauncherApplication;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherLayoutUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.ScreenUtils;
import com.android.common.util.StateSwitchUtils;
import com.android.launcher.Launcher;
import com.android.launcher.UiConfig;
import com.android.launcher.bean.WorkSpaceScreenData;
import com.android.launcher.bottomsearch.BottomSearchCompat;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.togglebar.animation.LayoutSpringAnimationHelper;
import com.android.launcher.togglebar.state.ToggleBarLayoutState;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.TitleCardView;
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNopaddingHelper;
import com.android.launcher3.card.appsuggestnopadding.SuggestCardNoPaddingParamHelper;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.card.theme.util.ThemeCardUtils;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.utils.StackCacheManager;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.DeferredAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.card.manager.domain.ICardView;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garsatia.app.AppCard;
import garsatia.app.Card;

/**
 * Every field and method of this outer class is static, so the maps and flags are shared by both
 * tasks and by the toggle-bar callbacks. They are not tied to any one launcher and stay filled
 * until clear() runs.
 */
public class LayoutSettingsHelper {

    /**
     * Cubic-bezier easing with control points (0.3, 0) and (0.1, 1). It is published together with
     * GRID_CHANGE_ANIM_DURATION, which is in milliseconds, for grid-change animations.
     */
    public static final Interpolator GRID_CHANGE_INTERPOLATOR = new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    public static final int GRID_CHANGE_ANIM_DURATION = 519;

    private static final String TAG = "LayoutSettingsHelper";

    /**
     * Length in milliseconds of the plain alpha fade that getWidgetAlphaAnimator builds for stack
     * groups whose visible item is a widget.
     */
    private static final int WIDGET_ALPHA_ANIM_DURATION = 200;

    /**
     * 桌面默认行数
     */
    public static final int DEFAULT_LAYOUT_CELLCOUNT_Y = 6;

    /**
     * The Unicode left-to-right mark (U+200E). It is an invisible character that forces
     * left-to-right direction in the text around it.
     */
    public static final String LEFT_TO_RIGHT_MARK = "\u200e";


    /**
     * 当前屏幕的Widget View，注意不是所有View都是Widget View
     */
    private static final Map<String, Pair<View, ItemInfo>> CURRENT_SCREEN_CHILDREN_MAP = new ConcurrentHashMap<>();
    /**
     * 原始View对应的Info
     */
    private static final Map<View, ItemInfo> ORIGINAL_VIEWS_INFO_MAP = new ConcurrentHashMap<>();
    /**
     * 原始文件夹卡片StackInfo
     */
    private static final Map<ItemInfo, Map<Integer, ItemInfo>> ORIGINAL_STACK_INFO_MAP = new ConcurrentHashMap<>();
    // 正在当前屏移动中的icon,key:icon view,value:iconView's cellXY
    private static final Map<View, Pair<Integer, Integer>> sIconsMovingOnScreen = new HashMap<>();
    // 将要移到当前屏幕外的icon,key:icon view,value:iconView's cellXY
    private static final Map<View, Pair<Integer, Integer>> sIconsMovingOut = new HashMap<>();
    // 由当前屏移入的icon,key:icon view,value:icon's curX、curY
    private static final Map<View, Pair<Integer, Integer>> sIconsMovingIn = new HashMap<>();
    /**
     * Read and written only through its getter and setter. onToggleBarLayoutDestroy sets it back
     * to false on every call.
     */
    private static boolean sIsSwitchingCurrentCellLayout = false;
    /**
     * True from the start of SwitchLayoutTask.doInBackground until onPostExecute finishes either
     * branch. While it is set, onToggleBarLayoutDestroy skips the widget fade-in because the
     * layout is about to be reloaded.
     */
    private static boolean sInApplySwitchLayout = false;
    /**
     * One-shot request used by changeLayout. When it is set, the first cell layout processed
     * applies WordlessDesktopHelper's BubbleTextView visibility and then clears the flag, so later
     * layouts in the same pass skip that step.
     */
    private static boolean isNeedChangeWordlessDesktop = false;

    /**
     * Number of screens added during a switch. SwitchLayoutTask sets it to 0 in its constructor
     * and again at the end of onPostExecute, and setCurrentPageIfNeed reads it in between to shift
     * the current page.
     */
    private static int mAddNewScreenQuantityWhenSwitchLayout = 0;
    /**
     * Response and bounce passed to CustomLauncherAppWidgetHostView.animateWdigetAlpha when
     * changeWidgetsVisibility fades widget hosts with animation.
     */
    private static final float WIDGET_ALPHA_ANIM_RESPONSE = 0.3f;
    private static final float WIDGET_ALPHA_ANIM_BOUNCE = 0f;

    /**
     * Returns a new instance, but all outer fields and methods are static, so every instance
     * shares the same state.
     */
    public static LayoutSettingsHelper newInstance() {
        return new LayoutSettingsHelper();
    }

    /**
     * 桌面切列
     * @param cellX 列数
     * @param cellY 行数
     * @param isBackActionNotNull 返回动作是否不为空
     */
    public static void applyLayoutSettings(Launcher launcher, int cellX, int cellY, boolean isBackActionNotNull) {
        // Logs the three nearest callers so the layout log file shows where a grid switch was
        // started.
        LogUtils.toFile("Layout", TAG, "applyLayoutSettings, column = " + cellX + ", row = " + cellY +
                ", isBackActionNotNull = " + isBackActionNotNull + ", caller = " + Debug.getCallers(3));
        // The task's constructor runs here on the calling thread. It resizes every cell layout to
        // the new grid before any background work starts; the real switch runs in doInBackground
        // and its results are applied in onPostExecute.
        new SwitchLayoutTask(launcher, cellX, cellY, isBackActionNotNull).execute();
        // The snapshot maps are cleared right after the task is scheduled; SwitchLayoutTask reads
        // none of them. clear() also resets the span-change flag on each recorded view's tag
        // before emptying the maps.
        clear();
    }

    /**
     * 控制CardView显示和隐藏
     *
     * @param launcher
     * @param isShow true: 显示，false: 隐藏
     * @param animation 是否有动画
     */
    private static void changeWidgetsVisibility(Launcher launcher, boolean isShow, boolean animation) {
        // If nothing was recorded from the current page, for example after clear(), there is
        // nothing to show or hide.
        if (LayoutSettingsHelper.getCurrentScreenChildrenMap().isEmpty()) {
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "changeWidgetsVisibility -- show: " + isShow + ", anim: " + animation);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        // The fade runs from 0 to 1 when showing and from 1 to 0 when hiding. Without animation
        // only the "to" value is applied directly.
        float from = isShow ? 0.0f : 1.0f;
        float to = isShow ? 1.0f : 0.0f;
        for (Pair pair : CURRENT_SCREEN_CHILDREN_MAP.values()) {
            View child = (View) pair.first;
            // Stack groups whose visible item is a widget get their own alpha animator. Other
            // stack groups are not faded, but their children's visibility is still switched below.
            if (child instanceof StackGroupView) {
                StackGroupView stackGroupView = (StackGroupView) child;
                if (StackUtils.Views.isWidgetVisibleItem(stackGroupView) && animation) {
                    ValueAnimator animator = getWidgetAlphaAnimator(isShow, child, from, to);
                    // When the fade starts the stack receives (true, false). When it ends, the
                    // first argument is recomputed from the toggle-bar state at that moment, so a
                    // fade that outlasts the bar reports the current state rather than the state
                    // when it started.
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            if (stackGroupView != null) {
                                stackGroupView.onWidgetLayoutStateChange(true, false);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (stackGroupView != null) {
                                stackGroupView.onWidgetLayoutStateChange(!StackUtils.ToggleBar.isToggleBarState(), true);
                            }
                        }
                    });
                    animatorList.add(animator);
                } else if (StackUtils.Views.isWidgetVisibleItem(stackGroupView)) {
                    child.setAlpha(to);
                }
                // Runs for every stack group, whether or not it shows a widget, and runs
                // immediately even when the fade itself is deferred to the next layout.
                StackCacheManager.setStackGroupChildrenVisibility(stackGroupView, isShow);
            }
            if (child instanceof LauncherAppWidgetHostView) {
                // Deferred hosts are only logged here and are never re-added. They are still faded
                // or hidden further down like any other widget host.
                if (child instanceof DeferredAppWidgetHostView) { // 首刷时该类型的widget没有成功切屏，这里不需要重复添加
                    LogUtils.d(TAG, "changeWidgetsVisibility -- child is DeferredAppWidgetHostView! Do not re-add it again. child: " + pair.second);
                } else {
                    // A widget that lost its parent while hidden is re-attached using its snapshot
                    // from ORIGINAL_VIEWS_INFO_MAP before it is shown. If there is no snapshot,
                    // the widget stays detached.
                    if (isShow && (child.getParent() == null)){ // widget没有父布局时，重新添加
                        ItemInfo itemInfo = ORIGINAL_VIEWS_INFO_MAP.get(child);
                        if (itemInfo != null) {
                            launcher.getWorkspace().addInScreen(child, itemInfo);
                            LogUtils.d(TAG, "changeWidgetsVisibility -- child parent is null! re-add it. child: " + itemInfo);
                        }
                    }
                }
                // With animation, only CustomLauncherAppWidgetHostView fades, through its own
                // spring-style alpha animation; other hosts keep their current alpha and
                // visibility. Widget-host fades are never added to animatorList.
                if (animation) {
                    if (child instanceof CustomLauncherAppWidgetHostView) {
                        ((CustomLauncherAppWidgetHostView) child).animateWdigetAlpha(to, WIDGET_ALPHA_ANIM_RESPONSE, WIDGET_ALPHA_ANIM_BOUNCE);
                    }
                } else {
                    child.setAlpha(to);
                    if (isShow) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
            }

        }
        // Only stack-group fades are collected, so when there are none there is no set to start.
        if (animatorList.isEmpty()) {
            return;
        }
        animatorSet.playTogether(animatorList);

        // When showing, the set waits for the next layout of the current page so it plays against
        // the new grid. When hiding, or when no page can take the listener, the set starts at
        // once.
        if (!(isShow && postAnimToNextLayoutCurrentPage(launcher, animatorSet))) {
            animatorSet.start();
        }
    }

    /**
     * Builds a plain alpha ObjectAnimator on the view. When showing, the view is made VISIBLE at
     * the start because a GONE view would not display the fade. At the end the view is set GONE
     * when hiding and VISIBLE again when showing.
     */
    private static ValueAnimator getWidgetAlphaAnimator(boolean isShow, View child, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", from, to);
        animator.setDuration(WIDGET_ALPHA_ANIM_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isShow) {
                    child.setVisibility(View.VISIBLE);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "changeWidgetsVisibility setVisibility View.VISIBLE");
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShow) {
                    child.setVisibility(View.GONE);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "changeWidgetsVisibility setVisibility View.GONE");
                    }
                } else {
                    child.setVisibility(View.VISIBLE);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "changeWidgetsVisibility setVisibility View.VISIBLE");
                    }
                }
            }
        });
        return animator;
    }

    /**
     * 延迟到当前页下一次布局时再执行动画
     *
     * @return true: animator post 延迟执行 false: animation未执行
     */
    private static boolean postAnimToNextLayoutCurrentPage(Launcher mLauncher, AnimatorSet animatorSet) {
        // Returns false without registering anything if the launcher, workspace or current drop
        // layout is missing. The caller then starts the animation itself.
        if (mLauncher == null) {
            return false;
        }
        OplusWorkspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        View cellLayout = workspace.getCurrentDropLayout();
        if (cellLayout == null) {
            return false;
        }

        // One-shot listener: it removes itself on the first layout pass. If the toggle bar's top
        // state is the layout state by then, the set is not started. The caller will not start it
        // either, because this method has already returned true.
        cellLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v != null) {
                    v.removeOnLayoutChangeListener(this);
                }
                boolean isLayoutState = mLauncher.getToggleBarManager() != null && mLauncher.getToggleBarManager().getTopState() instanceof ToggleBarLayoutState;

                if (animatorSet != null && !isLayoutState) {
                    animatorSet.start();
                }
            }
        });

        return true;
    }

    /**
     * 刷新切列布局
     * @param launcher
     */
    public static void refreshToggleBarLayout(Launcher launcher) {
        // 1. 重新生成 Map
        initCurrentScreenItems(launcher);
        // 2. 隐藏切列后的可用容器
        changeWidgetsVisibility(launcher, false, false);
    }

    /**
     * Restores icons through restoreFancyDrawable for every workspace item. A null launcher or
     * workspace makes this a no-op.
     */
    private static void resetFancyDrawable(Launcher launcher){
        if (launcher == null){
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null){
            return;
        }
        workspace.mapOverItems((itemInfo, view) -> restoreFancyDrawable(itemInfo, view));
    }

    /**
     * Only a BubbleTextView that currently shows an IconFancyDrawable and has a saved origin
     * drawable is changed. The saved drawable is then set to null, so a second call leaves the
     * icon as it is. Returns false for every item.
     */
    private static boolean restoreFancyDrawable(ItemInfo itemInfo, View view){
        if (view instanceof BubbleTextView){
            BubbleTextView bubbleTextView = (BubbleTextView) view;
            if (bubbleTextView.getIcon() instanceof IconFancyDrawable){
                IconFancyDrawable iconFancyDrawable = bubbleTextView.getOriginFancyDrawable();
                if (iconFancyDrawable != null){
                    bubbleTextView.setIcon(iconFancyDrawable);
                    bubbleTextView.setOriginFancyDrawable(null);
                }
            }
        }
        return false;
    }
    /**
     * 清除缓存
     */
    public static void clear() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "clear , callers =" + Debug.getCallers(5));
        }
        // Must run before CURRENT_SCREEN_CHILDREN_MAP is emptied, because it walks that map to
        // reset the span-change flag on each view's live tag.
        resetSpanChangeState();
        CURRENT_SCREEN_CHILDREN_MAP.clear();
        ORIGINAL_VIEWS_INFO_MAP.clear();
        ORIGINAL_STACK_INFO_MAP.clear();
        // Emptying the three movement maps also makes isCurrentCellLayoutInAdjustment return
        // false.
        sIconsMovingOnScreen.clear();
        sIconsMovingOut.clear();
        sIconsMovingIn.clear();
    }

    /**
     * Only views whose tag is an ItemInfo are changed; a null view in a pair is skipped.
     */
    private static void resetSpanChangeState() {
        for (Pair pair : CURRENT_SCREEN_CHILDREN_MAP.values()) {
            View view = (View) pair.first;
            if (view != null) {
                Object object = view.getTag();
                if (object instanceof ItemInfo) {
                    ((ItemInfo) object).setSpanChangeWhenSwitchLayout(false);
                }
            }
        }
    }

    /**
     * 设置CardView可见
     *
     * @param info
     */
    private static void setPairViewVisible(Pair info) {
        // The pair's first element must be a View, otherwise the cast fails. showAllWidget posts
        // this call through the launcher handler so it runs on that handler's thread.
        View view = (View) info.first;
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 设置CardView隐藏
     *
     * @param info
     */
    private static void setPairViewGone(Pair info) {
        View view = (View) info.first;
        view.setVisibility(View.GONE);
    }

    /**
     * Sets alpha back to fully opaque. showAllWidget posts this only for views it finds at alpha
     * 0.
     */
    private static void setPairViewOpaque(Pair info) {
        View view = (View) info.first;
        view.setAlpha(1f);
    }

    /**
     * Looks up the widget's provider by provider name and user. If found, it returns info.obtain()
     * with the provider's minWidth and minHeight set on it. If the provider is not in the map it
     * returns null, and both callers then leave that widget out of the maps.
     */
    private static LauncherAppWidgetInfo initLauncherAppWidgetInfo(LauncherAppWidgetInfo info, Map<ComponentKey, AppWidgetProviderInfo> map, View child) {
        LauncherAppWidgetInfo launcherAppWidgetInfo = null;
        AppWidgetProviderInfo widgetProviderInfo = map.get(new ComponentKey(info.providerName, info.user));
        if (widgetProviderInfo != null) {
            launcherAppWidgetInfo = info.obtain();
            launcherAppWidgetInfo.minWidth = widgetProviderInfo.minWidth;
            launcherAppWidgetInfo.minHeight = widgetProviderInfo.minHeight;
        }
        return launcherAppWidgetInfo;
    }

    /**
     * Asks the card manager for the minimum size of the card type. If either dimension is 0, the
     * info recomputes its own minimum instead; otherwise both values are stored. Example: a result
     * of (0, 300) takes the fallback for width and height alike.
     */
    private static void initLauncherCardInfo(LauncherCardInfo cardInfo, Launcher launcher) {
        Point point = CardManager.getInstance().getCardMinWidthAndHeightInfo(cardInfo.mCardType, launcher.getApplicationContext());
        if (point.x == 0 || point.y == 0) {
            cardInfo.resetMinWidthAndMinHeightIfNeeded(launcher.getApplicationContext());
        } else {
            cardInfo.minWidth = point.x;
            cardInfo.minHeight = point.y;
        }
    }

    /**
     * saveViewInfoToMap puts every recorded item into the on-screen map, so this is true from the
     * first recorded item until clear().
     */
    public static boolean isCurrentCellLayoutInAdjustment() {
        return !sIconsMovingOnScreen.isEmpty() || !sIconsMovingOut.isEmpty() || !sIconsMovingIn.isEmpty();
    }

    /**
     * Rebuilds every snapshot map from scratch. clear() runs first, then the current page is read
     * child by child, plus its paired page on fold screens.
     */
    private static void initCurrentScreenItems(Launcher launcher) {
        clear();
        OplusWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "initCurrentScreenItems : workspace is null.");
            }
            return;
        }

        ArrayList<CellLayout> layouts = new ArrayList<>();
        // The child at the current page index is cast to CellLayout. If it is null the list stays
        // empty and every map stays empty.
        CellLayout cellLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        if (cellLayout != null) {
            layouts.add(cellLayout);
            if (AppFeatureUtils.isFoldScreen()) {
                // The paired page may be null; saveCellLayoutChildrenInfo ignores a null layout.
                CellLayout layoutOnFolded = workspace.getScreenPairOnFolded(cellLayout);
                layouts.add(layoutOnFolded);
            }
        }

        if (!layouts.isEmpty()){
            layouts.forEach(layout -> saveCellLayoutChildrenInfo(launcher, layout));
        }

        LogUtils.d(TAG, "initCurrentScreenItems -- count = " + CURRENT_SCREEN_CHILDREN_MAP.size());

    }

    /**
     * 获取当前屏幕的集合
     *
     * @return
     */
    public static Map<String, Pair<View, ItemInfo>> getCurrentScreenChildrenMap() {
        // Returns the static map itself, so callers see later additions and clear().
        return CURRENT_SCREEN_CHILDREN_MAP;
    }

    /**
     * 保存元素信息
     *
     * @param view
     * @param tag
     * @param key
     */
    private static void saveViewInfoToMap(View view, ItemInfo tag, String key) {
        // A widget's pair holds the view's live tag; every other item's pair holds the result of
        // tag.obtain().
        if (tag instanceof LauncherAppWidgetInfo) {
            CURRENT_SCREEN_CHILDREN_MAP.put(key, new Pair<>(view, tag));
        } else {
            CURRENT_SCREEN_CHILDREN_MAP.put(key, new Pair<>(view, tag.obtain()));
        }

        // The obtain() result stored here is the original snapshot. createWorkSpaceScreenData and
        // resetOriginalView read it back into live tags.
        ORIGINAL_VIEWS_INFO_MAP.put(view, tag.obtain());

        // For stacks, each content item is also snapshotted by id, so createWorkSpaceScreenData
        // can restore content spans and minimum spans separately from the stack's own info. If two
        // items share an id, the last one is kept.
        if (tag instanceof StackInfo) {
            StackInfo stackInfo = (StackInfo) tag;
            ConcurrentHashMap<Integer, ItemInfo> contentsMap = new ConcurrentHashMap<>();
            List<ItemInfo> contents = stackInfo.getContents();
            for (ItemInfo info : contents) {
                contentsMap.put(info.id, info.obtain());
            }
            ORIGINAL_STACK_INFO_MAP.put(stackInfo, contentsMap);
        }
        // Every recorded item starts in the on-screen movement map at its current cell.
        // doInBackground later updates these entries or moves them to another map.
        sIconsMovingOnScreen.put(view, new Pair(tag.getCellX(), tag.getCellY()));
    }

    /**
     * 保存CellLayout中所有Child信息
     *
     * @param currentCellLayout
     */
    private static void saveCellLayoutChildrenInfo(Launcher launcher, CellLayout currentCellLayout) {
        // Walks every child of the layout's shortcut-and-widget container; each tag is cast to
        // ItemInfo. The provider map is fetched at most once per layout, and only when a widget is
        // found.
        if (currentCellLayout != null) {
            ViewGroup parent = currentCellLayout.getShortcutsAndWidgets();
            int count = parent.getChildCount();
            Map<ComponentKey, AppWidgetProviderInfo> map = null;
            for (int j = 0; j < count; j++) {
                View child = parent.getChildAt(j);
                ItemInfo tag = (ItemInfo) child.getTag();
                // For a stack, only its visible item decides the handling. What gets recorded is
                // always the stack view and the stack's own info.
                if (tag instanceof StackInfo) {
                    StackInfo stackInfo = (StackInfo) tag;
                    ItemInfo visibleItemInfoInGroup = stackInfo.getVisibleItemInfoInGroup();
                    if (visibleItemInfoInGroup instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) visibleItemInfoInGroup;
                        // 所有Widget的Provider信息只获取一次
                        if (map == null) {
                            map = WidgetManagerHelper.getAllProvidersMap();
                        }

                        // A stack showing a widget whose provider is not found is skipped
                        // entirely. Unlike the plain-widget branch, setInfo's minimum sizes are
                        // not written back here.
                        LauncherAppWidgetInfo setInfo = initLauncherAppWidgetInfo(info, map, child);
                        if (setInfo != null) {
                            saveViewInfoToMap(child, tag, String.valueOf(tag.id));
                        }
                    } else if (visibleItemInfoInGroup instanceof LauncherCardInfo) {
                        initLauncherCardInfo((LauncherCardInfo) visibleItemInfoInGroup, launcher);

                        saveViewInfoToMap(child, tag, String.valueOf(tag.id));
                    } else {
                        saveViewInfoToMap(child, tag, String.valueOf(tag.id));
                    }
                } else {
                    if (tag instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) tag;
                        if (map == null) {
                            map = WidgetManagerHelper.getAllProvidersMap();
                        }
                        // The provider's minimum size is written into the live tag. This widget is
                        // keyed by setInfo.toString() instead of by its id string, unlike every
                        // other recorded item.
                        LauncherAppWidgetInfo setInfo = initLauncherAppWidgetInfo(launcherAppWidgetInfo, map, child);
                        if (setInfo != null) {
                            launcherAppWidgetInfo.minHeight = setInfo.minHeight;
                            launcherAppWidgetInfo.minWidth = setInfo.minWidth;

                            saveViewInfoToMap(child, tag, setInfo.toString());
                        }
                    } else if (tag instanceof LauncherCardInfo){
                        initLauncherCardInfo((LauncherCardInfo) tag, launcher);

                        saveViewInfoToMap(child, tag, String.valueOf(tag.id));
                    } else {
                        saveViewInfoToMap(child, tag, String.valueOf(tag.id));
                    }
                }
            }

        }
    }

    /**
     * 通知卡片布局变化
     */
    private static void notifyLayoutChanged(int cellCountX, int cellCountY) {
        // Posts the card walk to the utilities executor so it runs off the calling thread. Each
        // card that has item info gets layout parameters built for the new column and row counts.
        OplusExecutors.INSTANCE.getUTILS_EXECUTOR().post(() ->
                LauncherCardUtil.iterateCardsAndDoAction(true, view -> {
                    if (view.getItemInfo() != null) {
                        AppSuggestNopaddingHelper.notifyLayoutChanged(SuggestCardNoPaddingParamHelper.getBuildCardUrlParamForLayout(
                                view.getItemInfo(), cellCountX, cellCountY, null), view);
                    }
                    return null;
                }));
    }

    /**
     * 根据当前子View重新标记CellLayout的占用情况
     */
    private static void verifyCurrentCellLayoutOccupancy(List<OplusCellLayout> cellLayouts) {
        // Occupancy is recomputed only from the tags of the children actually present. Example: a
        // 2x2 item tagged at cell (1,3) marks columns 1 to 2 and rows 3 to 4. The result is copied
        // into mTmpOccupied so both grids agree.
        if (cellLayouts == null) {
            return;
        }
        for (CellLayout cellLayout : cellLayouts) {
            if (cellLayout != null) {
                cellLayout.mOccupied.clear();
                ViewGroup container = cellLayout.getShortcutsAndWidgets();
                int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    ItemInfo info = (ItemInfo) container.getChildAt(i).getTag();
                    cellLayout.mOccupied.markCells(info.getCellX(), info.getCellY(), info.getSpanX(), info.getSpanY(), true);
                }
                cellLayout.mOccupied.copyTo(cellLayout.mTmpOccupied);
            }
        }
    }

    /**
     * Records the current page again and hides its widgets. Coming back from the wallpaper
     * category settings posts an instant GONE for each widget; any other back action fades them
     * out with animation.
     */
    public static void onToggleBarLayoutResume(Launcher launcher) {
        initCurrentScreenItems(launcher);
        String backAction = launcher.getToggleBarManager().getBackAction();
        if (backAction != null && backAction.equals("com.android.launcher.action.WALLPAPER_CATEGORY_SETTINGS")) {
            hideAllWidget(launcher);
        } else {
            changeWidgetsVisibility(launcher, false, true);
        }
    }

    /**
     * Applies a grid for good. The background step calls LauncherLayoutUtils.switchCellsLayout and
     * reports success; the main-thread step saves the grid, leaves the layout toggle-bar state and
     * returns the launcher to NORMAL. The launcher is held through a weak reference, so once it is
     * collected doInBackground returns false.
     */
    public static class SwitchLayoutTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<Launcher> mLauncherRef;
        private final int[] originalCellXY;
        private final int mCellXCount;
        private final int mCellYCount;
        private final boolean mIsBackActionNotNull;

        public SwitchLayoutTask(Launcher launcher, int cellX, int cellY, boolean isBackActionNotNull) {
            mLauncherRef = new WeakReference<>(launcher);
            mCellXCount = cellX;
            mCellYCount = cellY;
            mIsBackActionNotNull = isBackActionNotNull;
            // The grid in effect before the switch, read on the calling thread.
            // setCurrentPageIfNeed compares it with the target to decide whether the page index
            // might need to move.
            originalCellXY = UiConfig.getCurrentLayoutSettings(launcher);
            setAddNewScreenQuantityWhenSwitchLayout(0);

            ViewGroup mWorkspace = launcher.getWorkspace();
            if (mWorkspace == null) {
                return;
            }
            // Every cell-layout child gets the new grid size now, before the background switch
            // starts.
            for (int i = 0; i < mWorkspace.getChildCount(); i++) {
                View child = mWorkspace.getChildAt(i);
                if (child instanceof OplusCellLayout) {
                    ((OplusCellLayout) child).setGridSize(mCellXCount, mCellYCount, false);
                }
            }
        }

        /**
         * Moves the current page so the same content stays in view after empty screens before it
         * were removed or new screens were added. Example: current page 5, two empty screens
         * before it and none added gives target max(5 - 2 + 0, 0) = 3. Nothing happens on
         * large-display devices or when the grid did not change.
         */
        private void setCurrentPageIfNeed() {
            if (ScreenUtils.isLargeDisplayDevice()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("Layout", TAG, "setCurrentPageIfNeed : currently on a large display device, no need set current page.");
                }
                return;
            }
            if (originalCellXY[0] == mCellXCount && originalCellXY[1] == mCellYCount) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("Layout", TAG, "setCurrentPageIfNeed : the layout has not changed, no need set current page.");
                }
                return;
            }
            if (mLauncherRef.get() != null) {
                OplusWorkspace workspace = mLauncherRef.get().getWorkspace();
                if (workspace != null) {
                    int emptyCount = workspace.getEmptyScreenCountBeforeCurrent();
                    int addNewScreenQuantity = getAddNewScreenQuantityWhenSwitchLayout();
                    int currentPage = workspace.getCurrentPage();
                    // There must be empty or added screens, and their difference must not be zero.
                    // Example: two empty screens and two added screens give 2 - 2 = 0, so the page
                    // stays where it is.
                    if ((emptyCount > 0 || addNewScreenQuantity > 0) && addNewScreenQuantity - emptyCount != 0) {
                        int targetPage = Math.max(currentPage - emptyCount + addNewScreenQuantity, 0);
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "setCurrentPageIfNeed : switch layout complete,need set mCurrentPage. " +
                                    "emptyCount = " + emptyCount + ", " +
                                    "addNewScreenQuantity = " + addNewScreenQuantity + ", " +
                                    "targetPage = " + targetPage + ", " +
                                    "workspace.getCurrentPage() = " + currentPage + ", " +
                                    "workspace.getChildCount() = " + workspace.getChildCount());
                        }
                        workspace.setCurrentPageDirectly(targetPage);
                    }
                }
            }
        }


        @Override
        public Boolean doInBackground(Void... voids) {
            // Set before the launcher check, so onToggleBarLayoutDestroy sees the switch in
            // progress. onPostExecute clears it in both branches.
            setInApplySwitchLayout(true);
            Launcher launcher = mLauncherRef.get();
            // A collected launcher yields false, which onPostExecute handles as a failed change.
            return launcher != null && LauncherLayoutUtils.switchCellsLayout(launcher, mCellXCount, mCellYCount, originalCellXY, mIsBackActionNotNull);
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Launcher launcher = mLauncherRef.get();
            if (aBoolean && launcher != null) { //切屏成功后执行下面的动画更新流程
                LogUtils.d("Layout", TAG, "switch layout success!");
                // 根据当前模式和横竖屏幕记录桌面列数信息
                LauncherModeManager.getInstance().saveCurrentModeLayout(mCellXCount, mCellYCount);
                // 计算应用dock快捷搜索，需要初始化列数和行数
                BottomSearchCompat.INSTANCE.rewriteApplyDockSearchAlertFlag(launcher, mCellXCount, mCellYCount);
                // 保存布局信息
                saveLayoutInfo(launcher, mCellXCount, mCellYCount);

                ToggleBarManager toggleBarManager = launcher.getToggleBarManager();
                // State changes are disabled while the layout toggle-bar state is popped and the
                // cells layout is changed. They are enabled again just before the state change is
                // applied and the launcher goes to NORMAL.
                StateSwitchUtils.setDisableChangeState(true, "switch layout success");
                if (toggleBarManager.getTopState() instanceof ToggleBarLayoutState) {
                    // Pops the layout state only if it is still on top. This runs while state
                    // changes are disabled.
                    toggleBarManager.onBackPressed(true);
                }
                // Key in the form columns_by_rows; for example, 5 columns and 6 rows give
                // "5_by_6".
                String layoutKey = mCellXCount + "_by_" + mCellYCount;

                notifyLayoutChanged(mCellXCount, mCellYCount);

                LauncherLayoutUtils.changeCellsLayout(launcher, layoutKey);

                StateSwitchUtils.setDisableChangeState(false, "switch layout success");
                StateSwitchUtils.applyStateChange(false, 0, true, launcher);
                launcher.getStateManager().goToState(LauncherState.NORMAL);

                // The apply flag is cleared before the page move, after changeCellsLayout has run.
                setInApplySwitchLayout(false);
                // 在修改总屏幕数量后进行切页
                setCurrentPageIfNeed();
            } else {
                // On failure the apply flag is still cleared and a short toast is shown, but no
                // setting is saved.
                setInApplySwitchLayout(false);
                LogUtils.w("Layout", TAG, "apply grid change failed!");
                Toast.makeText(LauncherApplication.getAppContext(), R.string.layout_apply_change_failed, Toast.LENGTH_SHORT).show();
            }
            // Reset in both branches so the next switch starts counting added screens from 0.
            setAddNewScreenQuantityWhenSwitchLayout(0);
            WordlessDesktopHelper.setSwitchedLayout(false);
        }
    }

    /**
     * Previews a grid on the current page without saving it. onPreExecute makes sure the snapshot
     * maps are filled; doInBackground rebuilds each recorded screen for the new grid and sorts the
     * views into on-screen, moving-out and moving-in maps; onPostExecute animates the page to the
     * new cells and saves the icon size. The completion runnable runs after the page transition
     * ends.
     */
    public static class PreviewGridChangedTask extends AsyncTask<Void, Void, Set<Integer>> {
        private final WeakReference<Launcher> mLauncherRef;
        private final int mCellCountX;
        private final int mCellCountY;
        private final boolean mRotationRecover;
        private final Runnable mCompleteRunnable;

        /**
         * In this form rotationRecover is false, so resetOriginalView does nothing for this task.
         */
        public PreviewGridChangedTask(Context context, int cellCountX, int cellCountY, Runnable completeRunnable) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Layout", TAG, "PreviewGridChangedTask -- cellX/Y= "
                        + cellCountX
                        + "/"
                        + cellCountY);
            }
            mLauncherRef = new WeakReference<>(Launcher.getLauncher(context));
            mCellCountX = cellCountX;
            mCellCountY = cellCountY;
            mRotationRecover = false;
            mCompleteRunnable = completeRunnable;
        }

        /**
         * With rotationRecover true, resetOriginalView rewinds live tags to their snapshots, and
         * the transition's middle callback does not call showAllWidget.
         */
        public PreviewGridChangedTask(Context context, int cellCountX, int cellCountY, boolean rotationRecover, Runnable completeRunnable) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Layout", TAG, "PreviewGridChangedTask -- cellX/Y= "
                        + cellCountX
                        + "/"
                        + cellCountY
                        + ", rotationRecover:" + rotationRecover
                );
            }
            mLauncherRef = new WeakReference<>(Launcher.getLauncher(context));
            mCellCountX = cellCountX;
            mCellCountY = cellCountY;
            mRotationRecover = rotationRecover;
            mCompleteRunnable = completeRunnable;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The maps may have been emptied by clear(). They are rebuilt from the current page
            // here on the main thread, before doInBackground reads them.
            if (CURRENT_SCREEN_CHILDREN_MAP.isEmpty()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Layout", TAG, "PreviewGridChanged onPreExecute() sCurrentScreenChildren is empty. try init again");
                }

                if (launcherIsEmpty()) {
                    return;
                }
                // 数据为空时重新初始化当前屏幕数据
                initCurrentScreenItems(mLauncherRef.get());
            }
        }
        /**
         * Removes the size listener from card views and turns off the grid-change animation flag
         * on stacks and title cards. Returns false for every item.
         */
        private boolean resetGridChangeAnimation(ItemInfo info, View view) {
            if (view instanceof LauncherCardView) {
                ((LauncherCardView) view).removeOnLayoutChangeListener(mLayoutChangeListener);
            }
            if (view instanceof StackGroupView) {
                ((StackGroupView) view).setGridChangeAnimRunning(false);
            } else if (view instanceof TitleCardView) {
                ((TitleCardView) view).setGridChangeAnimRunning(false);
            }
            return false;
        }
        public void resetOriginalView() {
            if (LogUtils.isLoggableDebug()){
                LogUtils.d(TAG, "resetOriginalView , mRotationRecover = " + mRotationRecover);
            }
            // Without rotation recovery this does nothing. With it, each live tag gets back its
            // snapshot id, cell, span and screen. Views with no ItemInfo tag or no snapshot are
            // logged and skipped.
            if (mRotationRecover) {
                for (Pair pair : CURRENT_SCREEN_CHILDREN_MAP.values()) {
                    View child = (View) pair.first;
                    Object tag = child.getTag();
                    if (!(tag instanceof ItemInfo)) {
                        LogUtils.e(TAG, "resetOriginalView info is null");
                        continue;
                    }
                    ItemInfo info = (ItemInfo) tag;
                    ItemInfo resItemInfo = ORIGINAL_VIEWS_INFO_MAP.get(child);
                    if (resItemInfo == null) {
                        LogUtils.e(TAG, "resetOriginalView originInfo is null");
                        continue;
                    }
                    info.id = resItemInfo.id;
                    info.setCellAndSpanAndAnother(resItemInfo);
                    info.screenId = resItemInfo.screenId;
                }
            }
        }

        @Override
        public Set<Integer> doInBackground(Void... voids) {
            // A null result goes to onPostExecute and then to changeLayout, which then moves no
            // screen.
            if (CURRENT_SCREEN_CHILDREN_MAP.isEmpty()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Layout", TAG, "PreviewGridChanged doInBackground() sCurrentScreenChildren is empty.");
                }
                return null;
            }
            if (launcherIsEmpty()) {
                return null;
            }
            // Items are grouped by their original screen id. In each list, the first entry is the
            // screen kept in view and any further entries hold items that overflow to following
            // screens.
            Map<Integer, List<WorkSpaceScreenData>> screenDatas = switchCurrentCellLayout(mLauncherRef.get(), mCellCountX, mCellCountY);
            if (screenDatas.isEmpty()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Layout", TAG, "PreviewGridChanged doInBackground() screenDatas is empty.");
                }
                return null;
            }
            for (List<WorkSpaceScreenData> itemInfos : screenDatas.values()) {
                handleMovingScreenData(itemInfos);
            }
            // Returns the ids of the recorded screens; changeLayout uses them to pick which cell
            // layouts to move.
            return screenDatas.keySet();
        }

        /**
         * Builds, for each recorded screen, its list of screen data after the change. If the
         * target equals the device profile's default grid, only big items are resized and the
         * target data alone is returned. Otherwise widgets and big items are resized on the source
         * data, spans are copied to the target, the target is arranged over one or more screens,
         * and the arranged spans are copied back to the source.
         */
        public Map<Integer, List<WorkSpaceScreenData>> switchCurrentCellLayout(Context context, int cellCountX, int cellCountY) {
            FileLog.d(TAG, "switchCurrentCellLayout column:" + cellCountX + " line " + cellCountY);
            int[] currentCellXY = UiConfig.getCurrentLayoutSettings(context);
            Map<Integer, Pair<WorkSpaceScreenData, WorkSpaceScreenData>> pairMap = createWorkSpaceScreenData();

            Map<Integer, List<WorkSpaceScreenData>> listMap = new HashMap<>();
            for (Map.Entry<Integer, Pair<WorkSpaceScreenData, WorkSpaceScreenData>> entry : pairMap.entrySet()) {
                Integer screenId = entry.getKey();
                Pair<WorkSpaceScreenData, WorkSpaceScreenData> screenDataPair = entry.getValue();
                List<WorkSpaceScreenData> screenDataList = new ArrayList<>();
                WorkSpaceScreenData sourceData = screenDataPair.first;
                WorkSpaceScreenData targetData = screenDataPair.second;

                if (changeToOriginLayoutMode(context, cellCountX, cellCountY)) {
                    LauncherLayoutUtils.resizeBigItemSpanXY(context, sourceData, currentCellXY[0], currentCellXY[1], cellCountX, cellCountY);
                    syncItemsSpanXY(sourceData, targetData);
                    screenDataList.add(targetData);
                } else {
                    LauncherLayoutUtils.resizeWidgetSpanXY(context, sourceData, currentCellXY[0], currentCellXY[1], cellCountX, cellCountY, false, false, true, null);
                    LauncherLayoutUtils.resizeBigItemSpanXY(context, sourceData, currentCellXY[0], currentCellXY[1], cellCountX, cellCountY);
                    syncItemsSpanXY(sourceData, targetData);

                    // 对数据选出元素参数重排
                    Pair<Integer, Integer> pair = getCurrentScreenLayout();
                    // Passes the current page's present counts and the target counts to
                    // WordlessDesktopHelper, which decides whether items keep their relative
                    // positions during arrangement.
                    boolean keepPos = WordlessDesktopHelper.isKeepLayoutRelativePosition(pair.first, pair.second, cellCountX, cellCountY);
                    screenDataList = LauncherLayoutUtils.arrangeItemsOnScreen(targetData, cellCountX, cellCountY, keepPos);
                    syncItemsSpanXY(targetData, sourceData);
                }

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Layout", TAG, "switchCurrentCellLayout -- screen:" + screenId
                            + " allList.size = " + screenDataList.size());
                }
                listMap.put(screenId, screenDataList);
            }
            return listMap;
        }

        /**
         * Copies span and span-change flag by index, so both lists must hold the same items in the
         * same order. An empty source or a size mismatch logs an error and copies nothing.
         * Example: source item 3 with span 2x2 sets target item 3 to 2x2.
         */
        private static void syncItemsSpanXY(WorkSpaceScreenData sourceData, WorkSpaceScreenData targetData) {
            if (sourceData.workspaceItems.isEmpty() || sourceData.workspaceItems.size() != targetData.workspaceItems.size()) {
                LogUtils.e(TAG, "syncItemsSpanXY, workspaceItems size not match!");
                return;
            }
            IntStream.range(0, sourceData.workspaceItems.size())
                    .forEach(i -> {
                        ItemInfo item1 = sourceData.workspaceItems.get(i);
                        ItemInfo item2 = targetData.workspaceItems.get(i);
                        item2.setSpanXY(item1.getSpanX(), item1.getSpanY());
                        item2.setSpanChangeWhenSwitchLayout(item1.isSpanChangeWhenSwitchLayout());
                    });
        }

        private void handleMovingScreenData(List<WorkSpaceScreenData> screenDatas) {
            FileLog.d(TAG, "handleMovingScreenData ");
            // 处理当前屏 移入和移出的app
            WorkSpaceScreenData mainScreenData = screenDatas.get(0);
            // Each item's live tag takes the span-change flag set during arrangement, and the
            // item's new cell becomes its on-screen target. A view that was marked as moving out
            // moves to the moving-in map instead, so it slides back onto the page.
            for (ItemInfo info : mainScreenData.workspaceItems) {
                Pair tmpPair = CURRENT_SCREEN_CHILDREN_MAP.get(String.valueOf(info.id));
                if (tmpPair == null) {
                    LogUtils.e(TAG, "handleMovingScreenData tmpPair is null");
                    continue;
                }
                View child = (View) tmpPair.first;
                if (child == null) {
                    LogUtils.e(TAG, "handleMovingScreenData view is null");
                    continue;
                }
                Object tag = child.getTag();
                if (tag instanceof ItemInfo) {
                    ((ItemInfo) tag).setSpanChangeWhenSwitchLayout(info.isSpanChangeWhenSwitchLayout());
                }
                Pair<Integer, Integer> curCellXY = new Pair<>(info.getCellX(), info.getCellY());
                // 卡片移回界面
                if (sIconsMovingOut.containsKey(child)) {
                    sIconsMovingIn.put(child, curCellXY);
                    sIconsMovingOut.remove(child);
                }
                sIconsMovingOnScreen.put(child, curCellXY);
                FileLog.d(TAG, "handleMovingScreenData  itemInfo:" + info.dumpProperties());
            }

            //没有其他屏的数据不处理
            if (screenDatas.size() < 2) {
                LogUtils.d("Layout", TAG, "PreviewGridChanged doInBackground() screenData size 1");
                return;
            }


            // 处理移出主屏的数据
            List<View> moveOutToCard1Apps = new ArrayList<>();
            if (!sIconsMovingOut.isEmpty()) {
                for (View view : sIconsMovingOut.keySet()) {
                    if (view instanceof ICardView) {
                        moveOutToCard1Apps.add(view);
                    }
                }
            }

            List<WorkSpaceScreenData> otherScreenDatas = screenDatas.subList(1, screenDatas.size());
            for (WorkSpaceScreenData screenData : otherScreenDatas) {
                for (ItemInfo info : screenData.workspaceItems) {
                    Pair tmpPair = CURRENT_SCREEN_CHILDREN_MAP.get(String.valueOf(info.id));
                    if (tmpPair == null) {
                        LogUtils.e(TAG, "handleMovingScreenData tmpPair is null for non-current screen item");
                        continue;
                    }
                    View child = (View) tmpPair.first;
                    if (child == null) {
                        LogUtils.e(TAG, "handleMovingScreenData view is null also");
                        continue;
                    }
                    // An item that was on the page now leaves it. Its target column is its old
                    // column plus the new column count, which places it past the right edge on the
                    // same row. Example: cell (1, 2) with 4 columns gives (5, 2).
                    if (sIconsMovingOnScreen.containsKey(child)) {
                        Pair<Integer, Integer> curXY = sIconsMovingOnScreen.get(child);
                        Pair<Integer, Integer> xy = new Pair<>(curXY.first + mCellCountX, curXY.second);
                        sIconsMovingOut.put(child, xy);
                        sIconsMovingOnScreen.remove(child);
                    } else {
                        if (moveOutToCard1Apps.contains(child)) {
                            Pair<Integer, Integer> xy = new Pair<>(info.getCellX() + mCellCountX, info.getCellY());
                            sIconsMovingOut.put(child, xy);
                        }
                    }
                }
            }
            // 处理移出主屏时排序问题
            for (View view : sIconsMovingOut.keySet()) {
                Pair<Integer, Integer> curXY = sIconsMovingOut.get(view);
                int curX = curXY.first;
                if (curX < mCellCountX) {
                    int cellX = mCellCountX - curXY.first + curX;
                    Pair<Integer, Integer> xy = new Pair<>(cellX, curXY.second);
                    sIconsMovingOut.put(view, xy);
                }
            }
        }

        @Override
        public void onPostExecute(Set<Integer> screenIds) {
            // Runs even when doInBackground returned null, because changeLayout accepts null ids.
            setNewCellCountWithFadeOutInAnimation(mCellCountX, mCellCountY, screenIds);
            // Saves the icon size for the previewed grid whether or not any screen was rearranged.
            saveIconSizeOnLayoutChange();
        }

        /**
         * Rewinds each recorded view's live tag to its snapshot (id, cell, span and screen) and
         * groups the tags by snapshot screen id. In each pair, first holds the live tags and
         * second holds obtain() results for the item lists. A widget's same info object goes into
         * both appWidgets lists with snapshot span and minimum size, and stack contents get their
         * snapshot spans back. Views lacking an ItemInfo tag or a snapshot are skipped.
         */
        private Map<Integer, Pair<WorkSpaceScreenData, WorkSpaceScreenData>> createWorkSpaceScreenData() {
            Map<Integer, Pair<WorkSpaceScreenData, WorkSpaceScreenData>> map = new HashMap<>();
            for (Pair pair : CURRENT_SCREEN_CHILDREN_MAP.values()) {
                View view = (View) pair.first;
                Object object = view.getTag();
                if (!(object instanceof ItemInfo)) {
                    LogUtils.e(TAG, "createWorkSpaceScreenData info is null");
                    continue;
                }
                ItemInfo info = (ItemInfo) object;
                ItemInfo resItemInfo = ORIGINAL_VIEWS_INFO_MAP.get(view);
                if (resItemInfo == null) {
                    LogUtils.e(TAG, "createWorkSpaceScreenData originInfo is null");
                    continue;
                }
                // 首先同步基础信息
                info.id = resItemInfo.id;
                // 重置当前cellXY和spanXY
                info.setCellAndSpanAndAnother(resItemInfo);
                info.screenId = resItemInfo.screenId;
                Pair<WorkSpaceScreenData, WorkSpaceScreenData> itemInfoPair = map.get(resItemInfo.screenId);
                if (itemInfoPair == null) {
                    WorkSpaceScreenData res = new WorkSpaceScreenData();
                    WorkSpaceScreenData screenDatas = new WorkSpaceScreenData();
                    itemInfoPair = new Pair<>(res, screenDatas);
                    map.put(resItemInfo.screenId, itemInfoPair);
                }

                if (view instanceof LauncherAppWidgetHostView) {
                    // 填充 itemInfoPair , 保持 spanXY 一致
                    LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) info;
                    appWidgetInfo.setSpanXY(resItemInfo.getSpanX(), resItemInfo.getSpanY());
                    appWidgetInfo.minWidth = ((LauncherAppWidgetInfo) resItemInfo).minWidth;
                    appWidgetInfo.minHeight = ((LauncherAppWidgetInfo) resItemInfo).minHeight;
                    itemInfoPair.first.appWidgets.add(appWidgetInfo);
                    itemInfoPair.second.appWidgets.add(appWidgetInfo);
                } else if (view instanceof StackGroupView) {
                    // 初始化当前所有文件夹内元素spansXY
                    StackInfo newStackInfo = (StackInfo) info;
                    Map<Integer, ItemInfo> itemInfoMap = ORIGINAL_STACK_INFO_MAP.get(newStackInfo);
                    if (itemInfoMap != null) {
                        for (ItemInfo content : newStackInfo.getContents()) {
                            ItemInfo contentOrigin = itemInfoMap.get(content.id);
                            if (contentOrigin != null) {
                                content.setSpanXY(contentOrigin.getSpanX(), contentOrigin.getSpanY());
                                content.minSpanX = contentOrigin.minSpanX;
                                content.minSpanY = contentOrigin.minSpanY;
                            }
                        }
                    }
                    itemInfoPair.first.workspaceItems.add(info);
                    itemInfoPair.second.workspaceItems.add(info.obtain());
                } else {
                    itemInfoPair.first.workspaceItems.add(info);
                    itemInfoPair.second.workspaceItems.add(info.obtain());
                }
            }
            return map;
        }

        /**
         * Adds the screen with this id only if it exists and is the launcher's cell-layout
         * subclass; other screens are skipped.
         */
        private static void addCellLayoutIfOplus(Workspace workspace, List layouts, Integer screenId) {
            CellLayout cellLayout = workspace.getScreenWithId(screenId);
            if (cellLayout instanceof OplusCellLayout) {
                layouts.add((OplusCellLayout) cellLayout);
            }
        }

        /**
         * Returns the current page's column and row counts. It returns (0, 0) when the launcher is
         * gone or the page is null.
         */
        private Pair<Integer, Integer> getCurrentScreenLayout() {
            Pair<Integer, Integer> pair = Pair.create(0, 0);
            if (launcherIsEmpty()) {
                return pair;
            }
            OplusWorkspace workspace = mLauncherRef.get().getWorkspace();
            if (workspace != null) {
                OplusCellLayout layout = (OplusCellLayout) workspace.getChildAt(workspace.getCurrentPage());
                if (layout != null) {
                    pair = Pair.create(layout.getCountX(), layout.getCountY());
                }
            }
            return pair;
        }
        /**
         * True when the weak reference itself is null or its launcher has been collected.
         */
        private boolean launcherIsEmpty() {
            if (mLauncherRef == null) {
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "mLauncherRef is null");
                }
                return  true;
            }
            if (mLauncherRef.get() == null) {
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "Launcher is null");
                }
                return  true;
            }
            return false;
        }

        /**
         * Animates the current page and its pair through
         * LayoutSpringAnimationHelper.transitionPage, after saving card view ratios for the new
         * grid. The first callback applies the new grid, moves children and rebuilds occupancy.
         * The second resets card animation state, reports the page index to the page preview
         * manager and runs the completion runnable.
         */
        private void setNewCellCountWithFadeOutInAnimation(final int cellX, final int cellY, final Set<Integer> screenIds) {
            Trace.beginSection("LayoutChangeAnimal");
            if (launcherIsEmpty()) return;
            final OplusWorkspace workspace = mLauncherRef.get().getWorkspace();
            if (workspace == null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "setNewCellCountAnimal() workspace is null.");
                }
                return;
            }
            OplusCellLayout cl = (OplusCellLayout) workspace.getChildAt(workspace.getCurrentPage());
            if (cl == null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "setNewCellCountAnimal() workspace is null.");
                }
                return;
            }
            final ArrayList<OplusCellLayout> cellLayouts = new ArrayList<>();
            cellLayouts.add(cl);
            // Only a pair that is the cell-layout subclass joins the animation; anything else is
            // left out.
            final CellLayout cl2 = workspace.getScreenPair(cl);
            if (cl2 instanceof OplusCellLayout) {
                cellLayouts.add((OplusCellLayout) cl2);
            }
            LauncherCardUtil.saveCardViewRatio(cellX, cellY);
            LayoutSpringAnimationHelper.Companion.getInstance().transitionPage(mLauncherRef.get(), workspace, cellLayouts, null, () -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "setNewCellCountWidthFadeOutInAnimation settingLayout column：" + cellX + ",row:" + cellY);
                }
                // 1. 数据变，UI 根据 DeviceProfile 变
                changeLayout(cellX, cellY, screenIds);
                // Occupancy is rebuilt for the current page and its pair, not for every screen
                // changeLayout touched.
                verifyCurrentCellLayoutOccupancy(cellLayouts);
                // 2. 显示所有Widget
                if (mCompleteRunnable != null && mRotationRecover == false) {
                    showAllWidget(mLauncherRef.get());
                }
                return null;
            }, () -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "setNewCellCountWidthFadeOutInAnimation animal finish column：" + cellX + ",row:" + cellY
                            + ", cellLayouts height:" + ((!cellLayouts.isEmpty()) ? cellLayouts.get(0).getHeight() : -1)
                            + ", cellLayouts width:" + ((!cellLayouts.isEmpty()) ? cellLayouts.get(0).getWidth() : -1)
                            + ", cellLayouts scale:" + ((!cellLayouts.isEmpty()) ? cellLayouts.get(0).getScaleY() : -1)
                            + ", workspace height:" + workspace.getHeight()
                            + ", workspace width:" + workspace.getWidth()
                            + ", workspace scale:" + workspace.getScaleY());
                }

                if (launcherIsEmpty()) {
                    return null;
                }
                // 动画结束后重置各个卡片的切列状态
                handleSwitchLayoutFinishForCards();
                int indexOfChild = workspace.indexOfChild(cl);
                if (mLauncherRef.get() != null && mLauncherRef.get().getPagePreviewManager() != null) {
                    mLauncherRef.get().getPagePreviewManager().onDropAnimationComplete(indexOfChild);
                }
                if (mCompleteRunnable != null) {
                    mCompleteRunnable.run();
                }
                Trace.endSection();
                return null;
            }, false, false, false);
        }

        /**
         * True when the target matches the invariant profile's column and row counts;
         * switchCurrentCellLayout then skips arrangement.
         */
        private boolean changeToOriginLayoutMode(Context context, int cellWidth, int cellHeight) {
            DeviceProfile dp = Launcher.getLauncher(context).getDeviceProfile();
            return dp.config().getInv().getNumColumns() == cellWidth &&
                    dp.config().getInv().getNumRows() == cellHeight;
        }



        /**
         * Uses the launcher without a null check, so it must run after launcherIsEmpty returned
         * false, as the end callback ensures.
         */
        private void handleSwitchLayoutFinishForCards() {
            mLauncherRef.get().getWorkspace().mapOverItems(this::resetGridChangeAnimation);
        }

        /**
         * For each screen id from doInBackground, the matching cell layout gets new padding and
         * grid size, and cards are told about the new grid. Then each child is placed: moving-out
         * views slide to their off-grid column with half-cell padding, moving-in views slide in
         * and leave their map, and the rest go to their new cell.
         */
        private void changeLayout(int cellX, int cellY, Set<Integer> screenId) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "changeLayout column：" + cellX + ",row:" + cellY);
            }
            OplusWorkspace cellLayout = mLauncherRef.get().getWorkspace();
            if (cellLayout == null) {
                LogUtils.i(TAG, "setNewCellCount() workspace is null.");
                return;
            }
            final List cellLayouts = new ArrayList<>();
            DeviceProfile deviceProfile = mLauncherRef.get().getDeviceProfile();
            Point cellSize = deviceProfile.cellLayout().getCellSize(cellX, cellY);
            // With null or empty ids the list stays empty, so only the log line runs.
            if (screenId != null && !screenId.isEmpty()) {
                screenId.forEach(id -> addCellLayoutIfOplus(cellLayout, cellLayouts, id));
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "changeLayoutCellSize " + cellSize
                        + "column：" + cellX + ",row:" + cellY
                        + ", cellLayouts.size=" + cellLayouts.size()
                        + "dp:" + deviceProfile);
            }

            for (int screenIndex = 0; screenIndex < cellLayouts.size(); screenIndex++) {
                OplusCellLayout layout = (OplusCellLayout) cellLayouts.get(screenIndex);
                if (layout == null) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "setNewCellCount() cellLayout is null. current index = " + screenIndex);
                    }
                    return;
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "changeLayout：" + screenIndex + ", isIsNeedChangeWordlessDesktop()：" + isIsNeedChangeWordlessDesktop());
                }
                // Half a cell width, taken before the new grid size is set, used as padding when
                // views slide off the grid. Example: a 270 px cell gives 135.
                int newPaddingHor = (layout.getCellWidth()) / 2;

                setNewCellLayoutPadding(deviceProfile, layout, cellLayout, cellSize, cellX, cellY);

                ViewGroup sswc = layout.getShortcutsAndWidgets();
                // The grid size is the new cell size times the counts; for example, 216 px cells
                // in 4 columns give a width of 864 px.
                layout.setGridCellSize(cellX, cellY, cellSize.x * cellX, cellSize.y * cellY);

                // Runs once per layout processed. It uses the task's own counts, which are the
                // same cellX and cellY that onPostExecute passed in.
                LauncherCardUtil.iterateCardsAndDoAction(false, view -> {
                    if (view.getItemInfo() != null) {
                        String payload = SuggestCardNoPaddingParamHelper.getBuildCardUrlParamForLayout(view.getItemInfo(), mCellCountX, mCellCountY, null);
                        AppSuggestNopaddingHelper.notifyLayoutChanged(payload, view);
                    }
                    return null;
                });
                int N = sswc.getChildCount();
                // Applied for the first layout only, since the flag is cleared right after. The
                // boolean argument says whether more than one layout is being processed.
                if (isIsNeedChangeWordlessDesktop()) {
                    Pair<Integer, Integer> pair = Pair.create(cellX, cellY);
                    WordlessDesktopHelper.INSTANCE.applyBubbleTextViewVisibilityByWordlessDesktop(mLauncherRef.get(),
                            pair, cellLayouts.size() > 1, layout);
                    setIsNeedChangeWordlessDesktop(false);
                }
                for (int i = 0; i < N; i++) {
                    View child = sswc.getChildAt(i);

                    addOnLayoutChangeListener(child);
                    if ((child instanceof BubbleTextView)) {
                        ((BubbleTextView) child).updateWhenSwitch();
                    }

                    // A view in both maps is treated as moving out. Moving-in entries are removed
                    // once applied; moving-out entries stay until clear().
                    if (sIconsMovingOut.containsKey(child)) {
                        Pair<Integer, Integer> xy = sIconsMovingOut.get(child);
                        if (xy != null) {
                            layout.childHorizontally(child, xy.first, xy.second, true, newPaddingHor);
                        }
                    } else if (sIconsMovingIn.containsKey(child)) {
                        Pair<Integer, Integer> xy = sIconsMovingIn.get(child);
                        if (xy != null) {
                            layout.childHorizontally(child, xy.first, xy.second, false, 0);
                        }
                        sIconsMovingIn.remove(child);
                    } else {
                        Pair<Integer, Integer> xy = sIconsMovingOnScreen.get(child);
                        if (xy != null) {
                            View afterChild = null;
                            // The previous child in the container is passed as the anchor; the
                            // first child gets null.
                            if ((i - 1) >= 0) {
                                afterChild = sswc.getChildAt(i - 1);
                            }
                            layout.childToPosition(child, xy.first, xy.second, afterChild);
                        }
                    }
                }
                layout.requestLayout();
                if (GroupCardView.getAttachedInstance() != null){
                    GroupCardView.getAttachedInstance().onRadiusChangeNotifySDK(cellX, cellY);
                }
            }
        }

        private void setNewCellLayoutPadding(DeviceProfile deviceProfile, OplusCellLayout cellLayout, Workspace workspace,
                                             Point cellSize, int cellX, int cellY) {
            // Two panels: each cell layout fills half the width, and horizontal padding centres
            // the grid in that half. Example: width 2000, workspace left padding 40, 200 px cells
            // in 4 columns give ((1000 - 40) - 800) / 2 = 80. The layout height is set to the grid
            // plus the profile's top and bottom padding, and the layout is shifted up by half the
            // leftover height.
            if (deviceProfile.config().isTwoPanels()) {
                int newPaddingHor = (((deviceProfile.config().getWidthPx() / 2) - workspace.getPaddingLeft()) - (cellSize.x * cellX)) / 2;
                ViewGroup.LayoutParams lp = cellLayout.getLayoutParams();
                lp.height = (cellSize.y * cellY) + deviceProfile.cellLayout().getPaddingTop() + deviceProfile.cellLayout().getPaddingBottom();
                float containerHeight = deviceProfile.config().getAvailableHeightPx();
                float translateY = (containerHeight - lp.height - workspace.getPaddingTop() - workspace.getPaddingBottom()) / 2f;
                cellLayout.setTranslationY(-translateY);
                cellLayout.setLayoutParams(lp);
                cellLayout.setPadding(newPaddingHor, cellLayout.getPaddingTop(), newPaddingHor,
                        cellLayout.getPaddingBottom());
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "changeLayout newPaddingHor：" + newPaddingHor
                            + ", width: " + deviceProfile.config().getWidthPx()
                            + ", getAvailableHeightPx: " + deviceProfile.config().getAvailableHeightPx()
                            + ", workspace.getPaddingTop()：" + workspace.getPaddingTop()
                            + ", workspace.getPaddingBottom()：" + workspace.getPaddingBottom()
                            + ", workspace.getPaddingLeft()：" + workspace.getPaddingLeft()
                            + ", workspace.getPaddingRight()：" + workspace.getPaddingRight()
                            + ", cellSize.x：" + cellSize.x
                            + ", cellSize.y：" + cellSize.y
                            + ", cellLayout.getPaddingTop(): " + cellLayout.getPaddingTop()
                            + ", cellLayout.getPaddingBottom(): " + cellLayout.getPaddingBottom()
                            + ", lp.height：" + lp.height
                            + ", translateY:" + -translateY);
                }
            } else {
                // On a single panel that is not a tablet, the grid is centred across the full
                // width, less the workspace's left padding. Example: 1080 px, 216 px cells in 4
                // columns, left padding 24 give (1080 - 864) / 2 - 24 = 84. On tablets without two
                // panels, padding and height are left unchanged.
                if (!AppFeatureUtils.isTablet()) {
                    int newPaddingHor = ((deviceProfile.config().getWidthPx() - (cellSize.x * cellX)) / 2) - workspace.getPaddingLeft();
                    ViewGroup.LayoutParams lp = cellLayout.getLayoutParams();

                    lp.height = (cellSize.y * cellY) + deviceProfile.cellLayout().getPaddingTop() + deviceProfile.cellLayout().getPaddingBottom();
                    float containerHeight = deviceProfile.config().getAvailableHeightPx();
                    float translateY = (containerHeight - lp.height - workspace.getPaddingTop() - workspace.getPaddingBottom()) / 2f;
                    cellLayout.setTranslationY(-translateY);
                    cellLayout.setLayoutParams(lp);
                    cellLayout.setPadding(newPaddingHor, cellLayout.getPaddingTop(), newPaddingHor,
                            cellLayout.getPaddingBottom());
                }
            }
        }

        /**
         * Size listeners go on group cards and stacks, and on title cards only when they hold a
         * theme card. resetGridChangeAnimation later removes any listener still attached to a card
         * view.
         */
        private void addOnLayoutChangeListener(View child) {
            if (child instanceof GroupCardView || child instanceof StackGroupView) {
                child.addOnLayoutChangeListener(mLayoutChangeListener);
            } else if (child instanceof TitleCardView) {
                Object tag = ((TitleCardView) child).getTag();
                if (tag instanceof LauncherCardInfo && ((LauncherCardInfo) tag).isThemeCard) {
                    child.addOnLayoutChangeListener(mLayoutChangeListener);
                }
            }
        }

        /**
         * One-shot listener: it removes itself on the first layout after the move. For a stack it
         * acts on the currently visible view; a group card is told its size changed.
         */
        private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);

                View view = v;
                if (view instanceof StackGroupView) {
                    view = ((StackGroupView) view).getCurrentVisibleView(false);
                }
                if (view instanceof GroupCardView) {
                    ((GroupCardView) view).onSizeChangeNotifySDK();
                } else if (view instanceof TitleCardView) {
                    TitleCardView titleCardView = (TitleCardView) view;
                    Object tag = titleCardView.getTag();
                    if (tag instanceof LauncherCardInfo && ((LauncherCardInfo) tag).isThemeCard) {
                        Card card = titleCardView.getCard();
                        if (card instanceof AppCard) {
                            AppCard smartCard = (AppCard) card;
                            Bundle extras = new Bundle();
                            // card_size is derived from the card's span through ThemeCardUtils.
                            extras.putString("card_size", ThemeCardUtils.changeCardSizeToString(((LauncherCardInfo) tag).getSpanX(), ((LauncherCardInfo) tag).getSpanY()));
                            View smartView = titleCardView.getSmartView();
                            // Theme cards get their size only after the smart view has been
                            // measured; a missing view or a zero width or height logs and sends
                            // nothing.
                            if (smartView != null && smartView.getWidth() > 0 && smartView.getHeight() > 0) {
                                extras.putInt("card_width", smartView.getWidth());
                                extras.putInt("card_height", smartView.getHeight());
                                smartCard.onSizeChange(smartView, extras);
                            } else {
                                LogUtils.d(TAG, "onSizeChange smartView is null or width or height is 0");
                            }
                        }
                    }
                }
            }
        };

        /**
         * Takes the icon size the profile computes for the preview grid, converts it from px to dp
         * at the display density and saves it. Example: 168 px at 480 dpi gives 168 * 160 / 480 =
         * 56 dp.
         */
        private void saveIconSizeOnLayoutChange() {
            if (mLauncherRef.get() != null) {
                Launcher launcher = mLauncherRef.get();
                Context context = launcher.getApplicationContext();
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int iconSizePx = launcher.getDeviceProfile().cellLayout().getIconSizeTmp(mCellCountX, mCellCountY);
                float iconSizeDp = Utilities.dpiFromPx(iconSizePx, displayMetrics.densityDpi);
                saveIconSize(context, iconSizeDp);
                LogUtils.d("Layout", TAG, "saveIconSizeOnLayoutChange: saveIconSize, cellX=" + mCellCountX
                        + ", cellY=" + mCellCountY + ", iconSizeDp=" + iconSizeDp + ", iconSizePx=" + launcher.getDeviceProfile().icon().getIconSizePx());
            }
        }
    }

    /**
     * For each recorded widget host or stack, posts to the launcher handler a change to VISIBLE.
     * If the view's alpha is 0 at loop time, it also posts a reset to opaque. A null launcher or
     * an empty map does nothing.
     */
    public static void showAllWidget(Launcher launcher) {
        if (launcher == null){
            return;
        }
        Map<String, Pair<View, ItemInfo>> map = CURRENT_SCREEN_CHILDREN_MAP;
        if (map.isEmpty()) {
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "changeWidgetsVisibility -- show: showAllWidget caller:" + Debug.getCallers(5));
        }
        for (Pair pair : map.values()) {
            Object item = pair.first;
            if (item instanceof LauncherAppWidgetHostView || item instanceof StackGroupView) {
                launcher.mHandler.post(() -> setPairViewVisible(pair));
                if (((View) pair.first).getAlpha() == 0){
                    launcher.mHandler.post(() -> setPairViewOpaque(pair));
                }
            }
        }
    }

    /**
     * Unlike changeWidgetsVisibility, stacks are hidden only when their visible item is a widget,
     * and there is no animation or alpha change. The GONE changes are posted, not applied at once.
     */
    private static void hideAllWidget(Launcher launcher) {
        Map<String, Pair<View, ItemInfo>> map = CURRENT_SCREEN_CHILDREN_MAP;
        if (map.isEmpty()) {
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "changeWidgetsVisibility -- show: hideAllWidget");
        }
        for (Pair pair : map.values()) {
            Object item = pair.first;
            if (item instanceof LauncherAppWidgetHostView || StackUtils.Views.isWidgetVisibleItem((View) item)) {
                launcher.mHandler.post(() -> setPairViewGone(pair));
            }
        }
    }


    /**
     * Stores the grid in secure settings as a JSON object with layout_cellcount_x and
     * layout_cellcount_y. It writes only when the serialized string differs from the stored one. A
     * JSONException is only logged.
     */
    public static void saveLayoutXY(Context context, int cellX, int cellY) {
        try {
            JSONObject layoutJson = new JSONObject();
            layoutJson.put("layout_cellcount_x", cellX);
            layoutJson.put("layout_cellcount_y", cellY);

            //对新旧数据进行比较，有变更时再更新持久化数据
            String curLayout = Settings.Secure.getString(context.getContentResolver(), "launcher_layout_parameter");
            if (!layoutJson.toString().equals(curLayout)) {
                LogUtils.d(TAG, "saveLayoutXY newLayout:" + layoutJson + " curLayout:" + curLayout);
                Settings.Secure.putString(context.getContentResolver(), "launcher_layout_parameter", layoutJson.toString());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "saveLayoutAndIconSize JSONException:" + e.getMessage());
        }
    }

    /**
     * Publishes the first three configured icon sizes as a JSON array under icon_size_range. On
     * fold screens it also publishes the other screen's three sizes under icon_size_range_expand.
     * Each value is written only when its string changed. A null main array, or one with fewer
     * than three entries, stops the method before anything is written.
     */
    public static void saveIconSizeForUX(Context context) {
        int[] iconSizes;
        if (!AppFeatureUtils.isFoldScreen()) {
            iconSizes = LauncherIconConfig.getInstance().mIconSizes;
        } else {
            iconSizes = LauncherIconConfig.getInstance().getMultiScreenIconSizeArrayForUx(true);
        }
        if (iconSizes == null || iconSizes.length < 3) {
            return;
        }

        // When UiConfig.isIvy() is true, a fixed set of three sizes replaces the configured set,
        // after the length check has passed.
        if (UiConfig.isIvy()) {
            iconSizes = new int[]{48, 56, 60};
        }

        //直接保存小中大的范围
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(iconSizes[0]);
        jsonArray.put(iconSizes[1]);
        jsonArray.put(iconSizes[2]);
        String iconSizeRange = jsonArray.toString();

        //对新旧数据进行比较，有变更时再更新持久化数据
        String curIconSizeRange = Settings.Secure.getString(context.getContentResolver(), "icon_size_range");
        if (!TextUtils.equals(iconSizeRange, curIconSizeRange)) {
            LogUtils.d(TAG, "saveIconSizeForUX iconSizeRange:" + iconSizeRange + " curIconSizRange:" + curIconSizeRange);
            Settings.Secure.putString(context.getContentResolver(), "icon_size_range", iconSizeRange);
        }

        // 折叠屏，新增副屏的图标大小
        if (!AppFeatureUtils.isFoldScreen()) {
            return;
        }
        int[] multiScreenIconSizeArrayForUx = LauncherIconConfig.getInstance().getMultiScreenIconSizeArrayForUx(false);
        if (multiScreenIconSizeArrayForUx.length < 3) {
            return;
        }
        JSONArray expadnJsonArray = new JSONArray();
        expadnJsonArray.put(multiScreenIconSizeArrayForUx[0]);
        expadnJsonArray.put(multiScreenIconSizeArrayForUx[1]);
        expadnJsonArray.put(multiScreenIconSizeArrayForUx[2]);
        String expadnUxIconSizeRange = expadnJsonArray.toString();
        //对新旧数据进行比较，有变更时再更新持久化数据
        String expadnCurIconSizeRange = Settings.Secure.getString(context.getContentResolver(), "icon_size_range_expand");
        if (!TextUtils.equals(expadnUxIconSizeRange, expadnCurIconSizeRange)) {
            LogUtils.d(TAG, "saveIconSizeForUX otherIconSizeRange:" + expadnUxIconSizeRange + " curOtherIconSizRange:" + expadnCurIconSizeRange);
            Settings.Secure.putString(context.getContentResolver(), "icon_size_range_expand", expadnUxIconSizeRange);
        }
    }

    /**
     * Compares by text. For example, 56f is stored as "56.0", so an existing "56.0" causes no
     * write.
     */
    public static void saveIconSize(Context context, float iconSizeDp) {
        String curIconSize = Settings.Secure.getString(context.getContentResolver(), "layout_icon_size");
        LogUtils.d(TAG, "saveIconSize iconSizeDp:" + iconSizeDp + " curIconSizeDp:" + curIconSize);

        //对新旧数据进行比较，有变更时再更新持久化数据
        if (!String.valueOf(iconSizeDp).equals(curIconSize)) {
            Settings.Secure.putString(context.getContentResolver(), "layout_icon_size", String.valueOf(iconSizeDp));
        }
    }

    /**
     * A missing setting reads as 0, so asking to save 0 when nothing is stored causes no write.
     */
    public static void saveThemeIconFlag(Context context, int themeIconFlag) {
        int curThemeFlag = Settings.Secure.getInt(context.getContentResolver(), "modify_theme_icon_flag_by_launcher", 0);

        //对新旧数据进行比较，有变更时再更新持久化数据
        if (themeIconFlag != curThemeFlag) {
            LogUtils.d(TAG, "modify_theme_icon_flag_by_launcher:" + themeIconFlag + " curFlag:" + curThemeFlag);
            Settings.Secure.putInt(context.getContentResolver(), "modify_theme_icon_flag_by_launcher", themeIconFlag);
        }
    }

    //保存桌面列数信息
    public static void saveLayoutInfo(Context context, int cellCountX, int cellCountY) {
        // Writes the grid to three places: the secure JSON, the launcher shared preferences
        // (applied asynchronously) and system settings. If there are no shared preferences,
        // neither of the last two is written.
        LogUtils.d("Layout", TAG, "saveLayoutInfo, cellCountX = " + cellCountX + ", cellCountY = " + cellCountY);
        //保存或修改桌面列表的列数和行数。
        saveLayoutXY(context, cellCountX, cellCountY);
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("layout_cellcount_x", cellCountX);
            editor.putInt("layout_cellcount_y", cellCountY);
            editor.apply();
            Settings.System.putInt(context.getContentResolver(), "layout_cellcount_x", cellCountX);
            Settings.System.putInt(context.getContentResolver(), "layout_cellcount_y", cellCountY);
        } else {
            LogUtils.i("Layout", TAG, "saveLayoutInfo sharedPreferences is null!");
        }
    }

    public static boolean getSIsSwitchingCurrentCellLayout() {
        return sIsSwitchingCurrentCellLayout;
    }

    public static int getAddNewScreenQuantityWhenSwitchLayout() {
        return mAddNewScreenQuantityWhenSwitchLayout;
    }

    public static void setAddNewScreenQuantityWhenSwitchLayout(int addNewScreenQuantityWhenSwitchLayout) {
        mAddNewScreenQuantityWhenSwitchLayout = addNewScreenQuantityWhenSwitchLayout;
    }

    /**
     * Returns the value that was just assigned.
     */
    public static boolean setSIsSwitchingCurrentCellLayout(boolean isSwitching) {
        return sIsSwitchingCurrentCellLayout = isSwitching;
    }

    public static boolean isInApplySwitchLayout() {
        return sInApplySwitchLayout;
    }

    public static void setInApplySwitchLayout(boolean inApplySwitchLayout) {
        sInApplySwitchLayout = inApplySwitchLayout;
    }

    public static void setIsNeedChangeWordlessDesktop(boolean isNeedChangeWordlessDesktop) {
        LayoutSettingsHelper.isNeedChangeWordlessDesktop = isNeedChangeWordlessDesktop;
    }

    public static boolean isIsNeedChangeWordlessDesktop() {
        return isNeedChangeWordlessDesktop;
    }

    /**
     * Plain holder with a default of 0, read through its getter.
     */
    private static int wordlessDesktopDisplayValue = 0;

    public static void setWordlessDesktopDisplayValue(int wordlessDesktopDisplayValue) {
        LayoutSettingsHelper.wordlessDesktopDisplayValue = wordlessDesktopDisplayValue;
    }

    public static int getWordlessDesktopDisplayValue() {
        return wordlessDesktopDisplayValue;
    }

    /**
     * 重置切列状态
     */
    private static void clearLayoutState() {
        // Used as an animation-end callback, so the caches and spring listeners are dropped only
        // after a running transition finishes.
        clear();
        LayoutSpringAnimationHelper.Companion.getInstance().clearAnimAndListener();
    }

    /**
     * 重置切列状态
     */
    public static void onToggleBarLayoutDestroy(Launcher launcher, boolean remesureAll) {
        // Measures everything again without syncing the top toggle bar, so the caches are cleared
        // now or after the animation. It then asks the attached group card, if any, to update its
        // top padding.
        onToggleBarLayoutDestroy(launcher, remesureAll, false);
        if (GroupCardView.getAttachedInstance() != null){
            GroupCardView.getAttachedInstance().updatePaddingTopIfNeed();
        }
    }

    /**
     * Restores fancy icons and, when remesureAll is set, refills an empty snapshot and fades
     * widgets back in, unless a full switch is about to reload the layout. It then resets the
     * switching flags. Unless syncTopToggleBar is true, it clears the caches at once, or after the
     * running spring animation ends.
     */
    public static void onToggleBarLayoutDestroy(Launcher launcher, boolean remesureAll, boolean syncTopToggleBar) {
        resetFancyDrawable(launcher);
        if (remesureAll) {
            if (getCurrentScreenChildrenMap().isEmpty()) {
                // 当前屏幕数据为空时重新添加
                initCurrentScreenItems(launcher);
            }
            if (isInApplySwitchLayout()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "isInApplySwitchLayout, the layout will reload, so changeWidgetsVisibility will no longer be performed");
                }
            } else {
                changeWidgetsVisibility(launcher, true, true);
            }
        }

        LayoutSettingsHelper.setSIsSwitchingCurrentCellLayout(false);
        // 确保在任何情况下都重置标记。
        WordlessDesktopHelper.setNeedUpdateAllView(false);
        // With syncTopToggleBar true, the caches and animation listeners are kept.
        if (!syncTopToggleBar) {
            LayoutSpringAnimationHelper.Companion companion = LayoutSpringAnimationHelper.Companion;
            if (companion.getInstance().isRunning()){
                // 动画运行中时，等待动画结束后再重置状态
                companion.getInstance().addAnimEndListener(LayoutSettingsHelper::clearLayoutState);
            } else {
                clear();
                companion.getInstance().clearAnimAndListener();
            }
        }
    }
}
