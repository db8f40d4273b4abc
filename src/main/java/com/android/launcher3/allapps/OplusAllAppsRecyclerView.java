/*
 * Drives the all-apps list: it adds touch interception rules, custom top and bottom fade layers,
 * recycled-view pool sizing with pre-measured view heights, and scroll-state bookkeeping on top of
 * the base all-apps RecyclerView. Touches pass through onInterceptTouchEvent, which may claim a
 * DOWN over the search area or category tab, or hold off MOVEs while a recent-to-home animation
 * runs, and then through onTouchEvent, which tracks tap versus scroll for the search and
 * color-filter lists. draw() builds gradient shaders lazily through setFadeHeight,
 * setFadeHeightForSearch or setFadeHeightForColorFilter, chosen by view id, and erases the list
 * edges through DST_OUT layers; resetFadeParams clears those shaders so the next draw rebuilds
 * them. onScrollStateChanged pairs begin and end traces through the mIsBeingDragged and
 * mIsBeingScrolled flags and toggles a GPU boost. Most paths check mLauncher first, and the
 * constructor loads the fade dimensions only when it is non-null.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.FeatureOption;
import com.android.common.config.ScreenInfo;
import com.android.common.util.AllAppsBoost;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.launcher.UiConfig;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.appcategory.CategoryType;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout;
import com.android.launcher3.dragndrop.GlobalInputReceiverClient;
import com.android.launcher3.icons.touch.ValidTouchAreaController;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsContainerView;
import com.android.launcher3.taskbar.allapps.TaskbarAllAppsContext;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.ActivityContext;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.basecommon.util.TraceHelper;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

public class OplusAllAppsRecyclerView extends AllAppsRecyclerView {
    /**
     * Passed to setFlingRatio in the constructor, and only when the minimum-fling-ratio feature
     * check returns true.
     */
    public static final float REALME_FLING_RATIO = 0.35f;
    private static final String TAG = "OplusAllAppsRecyclerView";
    private static final int TOUCH_SLOP_TIMES = 2;
    /**
     * System touch slop, read once at construction; tryHandleClickOrScrollInRecyclerView turns a
     * tap into a scroll once movement passes this distance on either axis.
     */
    private final int mMinScrollSlop;
    private AllAppOverScrollUpdateListener mAllAppOverScrollUpdateListener;
    private int mBottomFadeHeight;
    private Shader mBottomFadeShader;
    /**
     * Band in pixels above the search area's top inside which a DOWN is still intercepted; stays 0
     * when mLauncher was null at construction.
     */
    private int mCannotTouchHeightUponSearch;
    /**
     * Four gradient colors for the bottom fade, paired with the four stops built in setFadeHeight
     * and in the blur branches; null until initFadeColor runs.
     */
    private int[] mCustomBottomFadeColor;
    /**
     * Three segment heights of the bottom fade layer; draw sums them to size the layer and, for
     * the search list without blur, also reads index 1.
     */
    private int[] mCustomBottomFadeHeight;
    /**
     * Four gradient colors for the top fade; initFadeColor never sets them for search lists, which
     * build their own top colors.
     */
    private int[] mCustomTopFadeColor;
    /**
     * Three segment heights of the top fade layer; draw sums them to size the top layer.
     */
    private int[] mCustomTopFadeHeight;
    /**
     * Baseline slop that setTouchSlopForAppAnim restores after doubling it; reloaded from
     * ViewConfiguration if it is ever 0.
     */
    private int mDefaultTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * True while the doubled slop from setTouchSlopForAppAnim is in force.
     */
    private boolean mHasSetTouchSlop;
    /**
     * True from DOWN until a MOVE leaves the slop square; read on UP to decide between a click and
     * a scroll callback.
     */
    private boolean mIsClick;
    /**
     * Whether the DOWN landed on blank space, as judged by isBlankArea; an UP in the color-filter
     * list exits color mode only when this is true.
     */
    private boolean mIsInBlankArea;
    /**
     * Set on DOWN and cleared on UP or CANCEL; while true, MOVE events skip super's intercept so
     * the icon under the finger keeps the gesture.
     */
    private boolean mDeferInterceptForDrawerRecentToHomeGesture;
    private int mContentMarginTop;
    private int mExtraTopFadeHeight;
    /**
     * Pairs the DRAG_ALL_APPS async trace so each begin gets exactly one end.
     */
    private boolean mIsBeingDragged;
    /**
     * Pairs the ALL_APPS_SCROLL async trace and, on some platforms, the animating notice to the
     * compositor.
     */
    private boolean mIsBeingScrolled;
    /**
     * Action of the previous event seen by onTouchEvent, used to tell whether a CANCEL directly
     * follows a DOWN.
     */
    private int mLastTouchEventAction;
    private LetterIndexFastScrollHelper mScrollHelper;
    private int mTabLayoutHeight;
    private int mTopFadeHeight;
    private Shader mTopFadeShader;
    private OnSearchRecyclerViewTouchListener mOnTouchEventUpListener;
    private Paint mPaint;
    private Matrix mMatrix;
    /**
     * Starts true and is set again by resetFadeParams; draw clears it before rebuilding shaders,
     * so rebuilding happens once per reset.
     */
    private boolean mNeedRefreshFadeHeight;

    /**
     * Receives the second argument of onScrollChanged, which is the view's current vertical scroll
     * position rather than a difference, despite the parameter name.
     */
    public interface AllAppOverScrollUpdateListener {
        void onOverScrollUpdate(int dy);
    }

    /**
     * Told on ACTION_UP in the search list whether the gesture stayed within the slop (click) or
     * moved past it (scroll).
     */
    public interface OnSearchRecyclerViewTouchListener {
        void onSearchRecyclerViewClick();

        void onSearchRecyclerViewScroll();
    }

    public OplusAllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public OplusAllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Passes the third argument straight to the super constructor, then sets defaults; the id from
     * attrs is already applied by then, so initFadeLayerPaint can test it.
     */
    public OplusAllAppsRecyclerView(Context context, AttributeSet attrs, int childId) {
        super(context, attrs, childId);
        this.mIsBeingDragged = false;
        this.mIsBeingScrolled = false;
        this.mTopFadeHeight = 0;
        this.mBottomFadeHeight = 0;
        this.mCustomTopFadeHeight = new int[3];
        this.mCustomBottomFadeHeight = new int[3];
        this.mExtraTopFadeHeight = 0;
        this.mContentMarginTop = 0;
        this.mTabLayoutHeight = 0;
        this.mNeedRefreshFadeHeight = true;
        this.mIsClick = false;
        this.mDownX = 0.0f;
        this.mDownY = 0.0f;
        this.mCannotTouchHeightUponSearch = 0;
        this.mAllAppOverScrollUpdateListener = null;
        // Both fields start from the same system value; only mDefaultTouchSlop can be reloaded
        // later, while mMinScrollSlop stays final.
        this.mMinScrollSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.mDefaultTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.mHasSetTouchSlop = false;
        if (AppFeatureUtils.INSTANCE.isEnableMinFlingRatio()) {
            setFlingRatio(REALME_FLING_RATIO);
        }
        // Without a launcher the tab, margin, extra-fade and no-touch heights all stay 0, so the
        // top fade and the search-area intercept band collapse.
        if (this.mLauncher != null) {
            this.mTabLayoutHeight = getResources()
                    .getDimensionPixelSize(R.dimen.all_apps_category_tab_layout_height);
            this.mContentMarginTop = getResources()
                    .getDimensionPixelSize(R.dimen.all_apps_category_tab_margin_top);
            this.mExtraTopFadeHeight = getResources()
                    .getDimensionPixelSize(R.dimen.all_apps_custom_fade_layer_top_fading_height);

            this.mCannotTouchHeightUponSearch = getResources()
                    .getDimensionPixelSize(R.dimen.all_apps_cannot_touch_height_upon_search);
        }
        setDispatchEventWhileOverScrolling(true);
        // Runs last so it sees mLauncher and the view id that the super constructor has set.
        initFadeLayerPaint();
    }

    /**
     * Returns null rather than an empty list when no apps list has been attached yet.
     */
    public ArrayList<BaseAllAppsAdapter.AdapterItem> getSearchResults() {
        AlphabeticalAppsList apps = this.mApps;
        if (apps == null) {
            return null;
        }
        return apps.getSearchResults();
    }

    /**
     * False when no letter-index helper has been set through setScrollHelper.
     */
    public boolean searchViewTouched() {
        LetterIndexFastScrollHelper letterIndexFastScrollHelper = this.mScrollHelper;
        if (letterIndexFastScrollHelper != null) {
            return letterIndexFastScrollHelper.isSearchViewTouched();
        }
        return false;
    }

    /**
     * In profile-managed mode the scrollbar starts at a fixed dimension instead of super's
     * position.
     */
    @Override
    public int getScrollBarTop() {
        if (!ProvisionManager.getInstance().isProfileManage()) {
            return super.getScrollBarTop();
        }
        return getResources().getDimensionPixelOffset(R.dimen.all_apps_header_top_padding_aer);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Looks three parents up; only when that ancestor is the taskbar all-apps container does
        // the direct parent stop intercepting while scrolled off zero, and it resumes at zero.
        ViewParent grandParent = getParent().getParent().getParent();
        if (grandParent instanceof OplusTaskbarAllAppsContainerView) {
            getParent().requestDisallowInterceptTouchEvent(scrollY != 0);
        }
    }

    /**
     * Returns true when an item at screen position top lies above the top fade edge or reaches
     * past the bottom edge; the second argument is added to top, so it acts as a height. Example:
     * screen top 100 and top limit 50 give an edge of 150, so top 140 is faded. Outside search the
     * bottom edge is moved to screen coordinates; in search it stays view-relative and is raised
     * by the absolute target translation of the search bar.
     */
    public boolean isIconInFadeRegion(int top, int bottom) {
        if (this.mLauncher == null) {
            return false;
        }
        boolean isInSearch = isSearchView();
        int topFadeHeightLimit = getTopFadeHeightLimit(isInSearch);
        int bottomFadeEdge = getBottomFadeLimit(isInSearch);
        int screenTop = getLocationOnScreen()[1];
        int topFadeEdge = topFadeHeightLimit + screenTop;
        if (!isInSearch) {
            bottomFadeEdge += screenTop;
        }
        if (isInSearch) {
            bottomFadeEdge -= Math.abs(getSearchBarTranslationY(true));
        }
        if (top < topFadeEdge || top > bottomFadeEdge || top + bottom > bottomFadeEdge) {
            return true;
        }
        return false;
    }

    /**
     * Distance from the view's top to where the bottom fade begins; for example, height 2000 with
     * mBottomFadeHeight 300 gives 1700. The platform fading edge length is used only for
     * non-search lists when custom heights are off.
     */
    public int getBottomFadeLimit(boolean isSearchView) {
        int result = !isSearchView && !usingCustomFadeHeight() ? getFadingEdgeLength() : this.mBottomFadeHeight;
        return getHeight() - result;
    }

    /**
     * Top counterpart of getBottomFadeLimit, chosen by the same rule.
     */
    public int getTopFadeHeightLimit(boolean isSearchView) {
        return !isSearchView && !usingCustomFadeHeight() ? getFadingEdgeLength() : this.mTopFadeHeight;
    }

    /**
     * Forwards to the grid layout manager; does nothing before a layout manager is set.
     */
    public void setCanScroll(boolean canScroll) {
        AllAppsGridAdapter.AppsGridLayoutManager layoutManager =
                (AllAppsGridAdapter.AppsGridLayoutManager) getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setCanScroll(canScroll);
        }
    }

    @Override
    public void onScrollChanged(int dx, int dy, int oldX, int oldY) {
        super.onScrollChanged(dx, dy, oldX, oldY);
        if (this.mAllAppOverScrollUpdateListener != null) {
            this.mAllAppOverScrollUpdateListener.onOverScrollUpdate(dy);
        }
    }

    /**
     * When clipToPadding is off, the platform fading edges extend into the padding: these offsets
     * widen right and bottom by their padding and pull left and top back by theirs.
     */
    @Override
    public int getBottomPaddingOffset() {
        return !getClipToPadding() ? getPaddingBottom() : 0;
    }

    /**
     * Full strength only for a non-search list with a launcher on devices without drawer blur;
     * otherwise the platform top fade is off and draw's custom layers, if any, fade the edge.
     */
    @Override
    public float getTopFadingEdgeStrength() {
        return (OplusBlurProperties.isSupportDrawerBlur() || isSearchView() || this.mLauncher == null) ? 0.0f : 1.0f;
    }

    @Override
    public int getTopPaddingOffset() {
        return !getClipToPadding() ? -getPaddingTop() : 0;
    }

    /**
     * Full strength for a non-search list that either has no launcher or has no drawer blur;
     * unlike the top, a missing launcher leaves the bottom fade on.
     */
    @Override
    public float getBottomFadingEdgeStrength() {
        return (this.mLauncher == null || !OplusBlurProperties.isSupportDrawerBlur()) && !isSearchView() ? 1.0f : 0.0f;
    }

    @Override
    public int getLeftPaddingOffset() {
        return !getClipToPadding() ? -getPaddingLeft() : 0;
    }

    @Override
    public int getRightPaddingOffset() {
        return !getClipToPadding() ? getPaddingRight() : 0;
    }

    @Override
    public boolean isPaddingOffsetRequired() {
        return !getClipToPadding();
    }

    /**
     * With isTargetTranslation set and a LauncherAppsSearchContainerLayout search view, returns
     * the translation the search bar is heading toward from its insets callback; otherwise returns
     * its current translationY cut to an int, or 0 when no apps view or search view exists.
     */
    public int getSearchBarTranslationY(boolean isTargetTranslation) {
        Launcher launcher = this.mLauncher;
        if (launcher == null || launcher.getAppsView() == null) {
            return 0;
        }
        View contentView = this.mLauncher.getAppsView().getSearchView();
        if (contentView != null) {
            if (!isTargetTranslation || !(contentView instanceof LauncherAppsSearchContainerLayout)) {
                return (int) contentView.getTranslationY();
            }
            return (int) ((LauncherAppsSearchContainerLayout) contentView).getInsetsCallback()
                    .getSearchTargetTranslationY();
        }
        return 0;
    }

    /**
     * Content width minus the unused space of one cell. Example: measured 1080 with 40 padding on
     * each side gives 1000; 5 columns give cells of 200; icon 140 leaves 60, so the result is 940.
     */
    @Override
    public int getTabWidth() {
        DeviceProfile currentDeviceProfile = LauncherAppState.getIDP(this.mContext).getDeviceProfile(this.mContext);
        int columns = currentDeviceProfile
                .allapps()
                .getNumAllAppsColumns((ActivityContext) ActivityContext.lookupContext(getContext()));
        int result = (getMeasuredWidth() - getPaddingLeft()) - getPaddingRight();
        return result - ((result / columns) - currentDeviceProfile.allapps().getAllAppsIconSizePx());
    }

    /**
     * Holds one listener; a second call replaces the first.
     */
    public void addOverScrollUpdateListener(AllAppOverScrollUpdateListener allAppOverScrollUpdateListener) {
        this.mAllAppOverScrollUpdateListener = allAppOverScrollUpdateListener;
    }

    public void removeOverScrollUpdateListener() {
        this.mAllAppOverScrollUpdateListener = null;
    }

    /**
     * Calls the setter only on a change, so repeated calls do not re-apply the same state.
     */
    private void setVerticalFadingEnable(boolean enable) {
        if (isVerticalFadingEdgeEnabled() != enable) {
            setVerticalFadingEdgeEnabled(enable);
        }
    }

    /**
     * Sets the fading edge length to the second argument only when enabled and different from the
     * current length.
     */
    private void setVerticalFadingEdgeLength(boolean enable, int alpha) {
        if (enable && getFadingEdgeLength() != alpha) {
            setFadingEdgeLength(alpha);
        }
    }

    /**
     * Acts only for taskbar UI with a context; the edge length is set only when the context is a
     * TaskbarAllAppsContext, otherwise only fading is toggled.
     */
    public void updateViewVerticalFadingEdge(Context context, boolean enableFading, boolean isTaskBarUI) {
        if (context != null && isTaskBarUI) {
            setVerticalFadingEnable(enableFading);
            if (context instanceof TaskbarAllAppsContext) {
                setVerticalFadingEdgeLength(
                        enableFading,
                        context.getResources()
                                .getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_recycle_view_fading_edge_length));
            }
        }
    }

    /**
     * Clears the fade shaders after a configuration change so the next draw rebuilds them with the
     * new dimensions and navigation mode.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        resetFadeParams();
    }

    /**
     * Acts only when both shaders exist; if only one was built, nothing is cleared and the refresh
     * flag is left as it is.
     */
    public void resetFadeParams() {
        if (this.mTopFadeShader != null && this.mBottomFadeShader != null) {
            this.mNeedRefreshFadeHeight = true;
            this.mBottomFadeShader = null;
            this.mTopFadeShader = null;
            this.mBottomFadeHeight = 0;
            this.mTopFadeHeight = 0;
        }
    }

    /**
     * While an app closing animation runs, doubles the touch slop on the first MOVE so small
     * movements are not taken as scrolls; the next DOWN, UP or CANCEL restores the default.
     */
    private void setTouchSlopForAppAnim(MotionEvent event) {
        if (event != null && this.mContext != null) {
            // Reloads the baseline if it is 0, so the doubled value is never 0.
            if (this.mDefaultTouchSlop == 0) {
                this.mDefaultTouchSlop = ViewConfiguration.get(this.mContext).getScaledTouchSlop();
            }

            // Restoring first means a new gesture always starts from the default slop; a DOWN
            // cannot re-double it in the same call because only MOVE does that.
            if (this.mHasSetTouchSlop) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setCustomTouchSlop(this.mDefaultTouchSlop);
                    this.mHasSetTouchSlop = false;
                }
            }

            if (!this.mHasSetTouchSlop && event.getAction() == MotionEvent.ACTION_MOVE && isAppAnimRunning()) {
                setCustomTouchSlop(this.mDefaultTouchSlop * 2);
                this.mHasSetTouchSlop = true;
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                            "OplusAllAppsRecyclerView", "setTouchSlopForAppAnim, set larger touch slop when running app anim.");
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e == null) {
            LogUtils.d("OplusAllAppsRecyclerView", "onInterceptTouchEvent, e == null, return false");
            return false;
        }
        // The masked action is used here so pointer-index bits do not hide DOWN, UP or CANCEL.
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.mDeferInterceptForDrawerRecentToHomeGesture =
                    computeDeferInterceptForDrawerRecentToHome(e);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.mDeferInterceptForDrawerRecentToHomeGesture = false;
        }
        // Computed on every event but true only for a DOWN in the protected bands; when it is
        // true, or a deferred MOVE is seen, super's intercept is not consulted at all.
        boolean isInterceptTouchBeyondTopOrBottom = shouldInterceptBeyondTopAndBottom(e);
        boolean shouldDeferToHome =
                this.mDeferInterceptForDrawerRecentToHomeGesture && action == MotionEvent.ACTION_MOVE;
        boolean onInterceptTouchEventResult =
                (isInterceptTouchBeyondTopOrBottom || shouldDeferToHome)
                        ? false
                        : super.onInterceptTouchEvent(e);
        // Claims the gesture when the DOWN fell in a protected band or super chose to intercept.
        if (isInterceptTouchBeyondTopOrBottom || onInterceptTouchEventResult) {
            // On a DOWN with the list at its top, or scrolled to or past the available height, the
            // parent is allowed to intercept again so an ancestor can still take the gesture from
            // an edge.
            if (e.getAction() == MotionEvent.ACTION_DOWN
                    && (!canScrollVertically(-1) || computeVerticalScrollOffset() >= getAvailableScrollHeight())) {
                LogUtils.d("OplusAllAppsRecyclerView", "Fix the intercept state manual");
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Slop adjustment runs on every event on both paths so the doubling and restoring stay
            // in step with the gesture.
            setTouchSlopForAppAnim(e);
            return true;
        }
        setTouchSlopForAppAnim(e);
        return false;
    }

    /**
     * True only when a launcher exists, the app-to-home swipe-to-recents animation is running, and
     * the DOWN lands on an OplusBubbleTextView child.
     */
    private boolean computeDeferInterceptForDrawerRecentToHome(MotionEvent e) {
        if (this.mLauncher == null || e == null) {
            return false;
        }
        if (!RecentsViewAnimUtil.INSTANCE.isAppToHomeSwipeToRecentTogetherRunning()) {
            return false;
        }
        return findChildViewUnder(e.getX(), e.getY()) instanceof OplusBubbleTextView;
    }

    /**
     * Only a DOWN can be claimed; it is never claimed in super power mode, without a launcher, or
     * without an apps view.
     */
    private boolean shouldInterceptBeyondTopAndBottom(MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (SuperPowerModeManager.getInstance(this.mContext).isInSuperPowerMode()) return false;
            Launcher launcher = this.mLauncher;
            if (launcher == null) {
                return false;
            }
            View appsView = launcher.getAppsView();
            if (appsView == null) {
                return false;
            }
            View searchArea = appsView.findViewById(R.id.search_container_all_apps);
            int[] searchLocation = new int[2];
            boolean oneHandOpen = GlobalInputReceiverClient.INSTANCE.isOneHandedModeActivated();
            boolean isInterceptTouchBeyondTop = false;
            // Skipped in one-handed mode. Example: search area top 1800 with a 40 band means a
            // DOWN with rawY above 1760 is claimed.
            if (searchArea != null && !oneHandOpen) {
                searchArea.getLocationInWindow(searchLocation);
                // Touches below the top of the search area, minus a margin, are intercepted
                isInterceptTouchBeyondTop = e.getRawY() > (searchLocation[1] - this.mCannotTouchHeightUponSearch);
            }
            // The category tab rule applies only outside the search list and reuses the same
            // location array.
            View categoryTab = appsView.findViewById(R.id.category_tab);
            if (categoryTab != null && !isSearchView()) {
                categoryTab.getLocationInWindow(searchLocation);
                // In one-handed mode this replaces the earlier result, and the limit is moved down
                // by half the screen height: screen 2400, tab top 200 and height 100 claim rawY
                // below 1500.
                if (oneHandOpen) {
                    isInterceptTouchBeyondTop =
                            e.getRawY() < (TaskbarUtils.getScreenHeight(this.mContext) / 2 + (searchLocation[1] + categoryTab.getHeight()));
                } else {
                    // Otherwise it is ORed with the search-area result, claiming any DOWN above
                    // the tab's bottom edge.
                    isInterceptTouchBeyondTop |= e.getRawY() < (searchLocation[1] + categoryTab.getHeight());
                }
            }
            if (LogUtils.isLoggableDebug() && isInterceptTouchBeyondTop) {
                StringBuilder sb = new StringBuilder();
                sb.append("shouldInterceptBeyondTopAndBottom: ");
                sb.append(isInterceptTouchBeyondTop);
                sb.append(", isOneHandedModeActive=");
                sb.append(oneHandOpen);
                LogUtils.d("OplusAllAppsRecyclerView", sb.toString());
            }
            return isInterceptTouchBeyondTop;
        }
        return false;
    }

    /**
     * On a category page the container scrolls only when the first child is adapter position 0
     * with its top at 0, or when the adapter is null or empty. It returns false when there are no
     * category items, zero apps per row, no children, or the first child has no adapter position.
     * Other pages defer to super.
     */
    @Override
    public boolean shouldContainerScroll(MotionEvent ev, View target) {
        if (!(this.mApps == null || !this.mApps.mIsCategoryPage)) {
            List<?> categoryAdapterItems = this.mApps.getCategoryAdapterItems();
            if (categoryAdapterItems == null
                    || categoryAdapterItems.isEmpty()
                    || this.mNumAppsPerRow == 0
                    || getChildCount() == 0) {
                return false;
            }
            View scrolledChild = getChildAt(0);
            int firstVisiblePosition = getChildAdapterPosition(scrolledChild);
            if (firstVisiblePosition == -1) {
                return false;
            }
            if (firstVisiblePosition != 0 || scrolledChild.getTop() != 0) {
                if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return super.shouldContainerScroll(ev, target);
    }

    /**
     * Wraps layout in a trace section named with the apps list type, then corrects the work-mode
     * switch margins from the fresh layout.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        TraceHelper.INSTANCE.traceBegin(Trace.TRACE_TAG_VIEW,
                "rv#onLayout:"
                        + (getApps() == null ? "" : getApps().getTypeInfo()));
        super.onLayout(changed, l, t, r, b);
        checkAbnormalForWorkModeSwitchButton();
        TraceHelper.INSTANCE.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * On non-fold screens with tabs in the launcher container, centres the work-mode switch by
     * forcing both margins to (screen width minus tab width) / 2: 1080 and 940 give 70.
     * setLayoutParams is called only on a mismatch, since it requests another layout.
     */
    private void checkAbnormalForWorkModeSwitchButton() {
        if (this.mLauncher == null) {
            LogUtils.d(
                    "OplusAllAppsRecyclerView", "checkAbnormalForWorkModeSwitchButton : mLauncher is null");
            return;
        }
        BaseAllAppsContainerView appsView = this.mLauncher.getAppsView();
        if (!AppFeatureUtils.isFoldScreen()
                && appsView != null
                && appsView.mUsingTabs
                && (appsView instanceof OplusLauncherAllAppsContainerView)
                && appsView.getWorkManager() != null
                && appsView.getWorkManager().getWorkModeSwitch() != null) {
            View workModeSwitch = appsView.getWorkManager().getWorkModeSwitch();
            ViewGroup.MarginLayoutParams switchLayoutParams = (ViewGroup.MarginLayoutParams) workModeSwitch.getLayoutParams();
            int currentScreenWidth = ScreenInfo.getDisplayScreenSize(this.mLauncher)[0];
            int normalValue = (currentScreenWidth - getTabWidth()) / 2;
            if (normalValue != switchLayoutParams.leftMargin || normalValue != switchLayoutParams.rightMargin) {
                if (LogUtils.isLoggableInfo()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("checkAbnormalForWorkModeSwitchButton : Reset the button margins : lp.leftMargin = ");
                    sb.append(switchLayoutParams.leftMargin);
                    sb.append(", lp.rightMargin = ");
                    sb.append(switchLayoutParams.rightMargin);
                    sb.append(", normalValue = ");
                    sb.append(normalValue);
                    LogUtils.i("OplusAllAppsRecyclerView", sb.toString());
                }
                switchLayoutParams.rightMargin = normalValue;
                switchLayoutParams.leftMargin = normalValue;
                workModeSwitch.setLayoutParams(switchLayoutParams);
            }
        }
    }

    public void setScrollHelper(LetterIndexFastScrollHelper scrollHelper) {
        this.mScrollHelper = scrollHelper;
    }

    /**
     * Replaces the fast scroll helper with one bound to the new list, so fast scrolling never
     * refers to the previous list.
     */
    @Override
    public void setApps(AlphabeticalAppsList apps) {
        super.setApps(apps);
        this.mFastScrollHelper = new OplusAllAppsFastScrollHelper(this, apps);
    }

    /**
     * Cached scroll positions are cleared only when the count actually changes; the count is still
     * forwarded to an OplusAlphabeticalAppsList on every call.
     */
    public void setNumAppsPerRow(int numAppsPerRow) {
        if (numAppsPerRow != this.mNumAppsPerRow) {
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("setNumAppsPerRow:");
                sb.append(this.mNumAppsPerRow);
                sb.append("-->");
                sb.append(numAppsPerRow);
                LogUtils.d("OplusAllAppsRecyclerView", sb.toString());
            }
            this.mCachedScrollPositions.clear();
            this.mNumAppsPerRow = numAppsPerRow;
        }
        AlphabeticalAppsList apps = getApps();
        if (apps instanceof OplusAlphabeticalAppsList) {
            ((OplusAlphabeticalAppsList) apps).setNumAppsPerRow(numAppsPerRow);
        }
    }

    /**
     * Records view heights without binding data: one holder of type 2 supplies its layout-params
     * height for types 2 and 256, plus more types on certain builds and through BranchManager when
     * drawer search is supported. Type 16 is measured against the display size as an upper bound
     * only when the indicator setting is on. Returns early without an adapter.
     */
    public void preMeasureViews() {
        AllAppsGridAdapter adapter = (AllAppsGridAdapter) getAdapter();
        if (adapter == null) {
            return;
        }
        int viewHeight = adapter.onCreateViewHolder(this, 2).itemView.getLayoutParams().height;
        this.mViewHeights.put(2, viewHeight);
        this.mViewHeights.put(256, viewHeight);
        if (FeatureOption.isRLMDevice && FeatureOption.isExp) {
            this.mViewHeights.put(16777216, viewHeight);
            this.mViewHeights.put(268435456, viewHeight);
            if (BranchManager.INSTANCE.supportDrawerSearch()) {
                BranchManager.INSTANCE.preMeasureViews(this.mViewHeights, viewHeight);
            }
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                getResources().getDisplayMetrics().heightPixels,
                View.MeasureSpec.AT_MOST);
        if (LauncherSettingsUtils.isShowIndicateAppIndrawerMode(this.mContext)) {
            putSameHeightFor(adapter, widthSpec, heightSpec, 16);
        }
        LogUtils.d("OplusAllAppsRecyclerView", "preMeasureViews,mViewHeights:" + this.mViewHeights.toString());
    }

    // Measures a view of the first type once and stores its height for all given types
    private void putSameHeightFor(AllAppsGridAdapter adapter, int widthSpec, int heightSpec, int... viewTypes) {
        // Only the first type is inflated and measured; its height is then stored for every listed
        // type.
        View itemView = adapter.onCreateViewHolder(this, viewTypes[0]).itemView;
        itemView.measure(widthSpec, heightSpec);
        for (int viewType : viewTypes) {
            this.mViewHeights.put(viewType, itemView.getMeasuredHeight());
        }
    }

    /**
     * Caps recycled views per type: one each for several single-use types, and for type 2 enough
     * to refill a full screen. Example: available height 2200 and icon 140 give ceil(15.7) = 16
     * rows; with 5 per row that is 80. Heights are cleared and measured again afterwards so they
     * match the current profile.
     */
    @Override
    public void updatePoolSize() {
        Context context = getContext();
        DeviceProfile profile =
                ((ActivityContext) ActivityContext.lookupContext(context)).getDeviceProfile();
        RecyclerView.RecycledViewPool poolManager = getRecycledViewPool();
        int rowCount =
                (int) Math.ceil(
                        (double) profile.config().getAvailableHeightPx()
                                / (double) profile.allapps().getAllAppsIconSizePx());
        poolManager.setMaxRecycledViews(4, 1);
        poolManager.setMaxRecycledViews(16, 1);
        poolManager.setMaxRecycledViews(8, 1);
        poolManager.setMaxRecycledViews(262144, 1);
        int iconsPoolSize = rowCount * this.mNumAppsPerRow;
        // Skipped when the product is 0, such as before apps per row is known, so the pool is
        // never capped at 0.
        if (iconsPoolSize > 0) {
            poolManager.setMaxRecycledViews(2, iconsPoolSize);
        }
        if (BranchManager.INSTANCE.supportDrawerSearch()) {
            poolManager.setMaxRecycledViews(4194304, 3);
            poolManager.setMaxRecycledViews(268435456, this.mNumAppsPerRow * 2);
        }
        poolManager.setMaxRecycledViews(256, this.mNumAppsPerRow * 2);
        poolManager.setMaxRecycledViews(32, 1);
        // One pooled view per category type entry.
        poolManager.setMaxRecycledViews(1, CategoryType.getEntries().size());
        this.mViewHeights.clear();
        preMeasureViews();
    }

    /**
     * Falls back to a plain draw without a launcher, without paint or matrix, or for a normal list
     * without drawer blur. Otherwise it builds shaders once per reset, saves a top and a bottom
     * unclipped layer, draws the content into them, then restores each through the DST_OUT
     * gradient paint to erase the edges before returning to the saved count.
     */
    @Override
    public void draw(Canvas canvas) {
        if (this.mLauncher == null
                || this.mPaint == null
                || this.mMatrix == null
                || (!OplusBlurProperties.isSupportDrawerBlur() && !isSearchView() && !isColorFilterView())) {
            super.draw(canvas);
            return;
        }

        if (this.mNeedRefreshFadeHeight) {
            this.mNeedRefreshFadeHeight = false;
            if (isSearchView()) {
                setFadeHeightForSearch();
            } else if (isColorFilterView()) {
                setFadeHeightForColorFilter();
            } else {
                setFadeHeight();
            }
        }
        int saveCount = canvas.getSaveCount();
        // Layer heights are the sums of the three segments, so a setter that returned early leaves
        // the segments, and thus the layers, at their previous values.
        int topShaderHeight = IntStream.of(this.mCustomTopFadeHeight).sum();
        int bottomShaderHeight = IntStream.of(this.mCustomBottomFadeHeight).sum();
        int nowheadTranslationY = 0;

        // In the search list the bottom layer is lifted by the search bar's current translation;
        // without blur it is lowered again by segment 1. Example: translation -300 lifts by 300,
        // less a segment of 120 gives 180.
        if (isSearchView()) {
            nowheadTranslationY = Math.abs(getSearchBarTranslationY(false));
            if (!OplusBlurProperties.isSupportDrawerBlur()) {
                nowheadTranslationY -= this.mCustomBottomFadeHeight[1];
            }
        }

        // paddingTop holds the fade area's top in canvas coordinates (scrollY plus fade top),
        // paddingBottom holds its right edge (scrollX plus width), and fadeHeight holds its bottom
        // y.
        int scrollX = this.mScrollX;
        boolean paddingOffsetRequired = isPaddingOffsetRequired();
        int paddingTop = this.mScrollY + getFadeTop(paddingOffsetRequired);
        int paddingBottom = (this.mRight + scrollX) - this.mLeft;
        int fadeHeight = getFadeHeight(paddingOffsetRequired) + paddingTop;
        if (paddingOffsetRequired) {
            fadeHeight += getBottomPaddingOffset();
        }

        // The top fade is dropped while the search list is shifted down
        int topFadeLayerHeight = 0;
        if (getId() != R.id.apps_list_view_search || !(getTranslationY() > 0.0f)) {
            topFadeLayerHeight = topShaderHeight;
        }
        // Both layers are saved before super.draw so the content is drawn into them; the bottom
        // layer spans from its lifted bottom minus the segment sum down to fadeHeight, to which
        // the last argument reduces.
        int topFadeLayer = canvas.saveUnclippedLayer(scrollX, paddingTop, paddingBottom, paddingTop + topFadeLayerHeight);
        int bottomFadeLayer = canvas.saveUnclippedLayer(
                scrollX, (fadeHeight - nowheadTranslationY) - bottomShaderHeight, paddingBottom, nowheadTranslationY + fadeHeight - nowheadTranslationY);
        super.draw(canvas);
        // The bottom layer, saved second, is restored first, reversing the order of saving.
        drawFadeLayer(bottomShaderHeight, true, scrollX, fadeHeight - nowheadTranslationY, this.mBottomFadeShader, bottomFadeLayer, canvas);

        drawFadeLayer(topFadeLayerHeight, false, scrollX, paddingTop, this.mTopFadeShader, topFadeLayer, canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The shader spans 0 to 1 vertically; the matrix stretches it to fadeHeight and, for the
     * bottom layer, turns it 180 degrees so it runs upward from displayTop. Example: height 300
     * and displayTop 2000 put stop 0 at y 2000 and stop 1 at y 1700. The fadeTop argument is the
     * layer handle returned by saveUnclippedLayer.
     */
    private void drawFadeLayer(int fadeHeight, boolean isCustomFadeHeight, int scrollX, int displayTop, Shader shader, int fadeTop, Canvas canvas) {
        this.mMatrix.setScale(1.0f, fadeHeight);
        if (isCustomFadeHeight) {
            this.mMatrix.postRotate(180.0f);
        }
        this.mMatrix.postTranslate(scrollX, displayTop);
        shader.setLocalMatrix(this.mMatrix);
        this.mPaint.setShader(shader);
        canvas.restoreUnclippedLayer(fadeTop, this.mPaint);
    }

    private void setFadeHeight() {
        // Builds nothing without a launcher or drawer blur, and does not rebuild while both
        // shaders already exist.
        if (this.mLauncher == null || !OplusBlurProperties.isSupportDrawerBlur() || (this.mTopFadeShader != null && this.mBottomFadeShader != null)) {
            return;
        }

        // Example: tab layout 120, category 80, margin 20 and extra 40 give a total of 180; the
        // leftover 40 is halved into segments of 100 and 60 after the 20 margin. The stops then
        // fall at 0, 20/180, 120/180 and 1.
        this.mTopFadeHeight = this.mTabLayoutHeight + this.mContentMarginTop + this.mExtraTopFadeHeight;

        ActivityAllAppsContainerView launcherAppsView = this.mLauncher.getAppsView();
        // Falls back to the minimum tab height dimension when the apps view or its category tab is
        // absent.
        OplusCategoryTabView launcherTabViews = (launcherAppsView != null) ? (OplusCategoryTabView) launcherAppsView.findViewById(R.id.category_tab) : null;

        int mCategoryHeight;
        if (launcherTabViews != null) {
            mCategoryHeight = launcherTabViews.getHeight();
        } else {
            mCategoryHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_category_tab_min_height);
        }

        this.mCustomTopFadeHeight[0] = this.mContentMarginTop;
        int tempTopFade = this.mTabLayoutHeight - mCategoryHeight;
        this.mCustomTopFadeHeight[1] = (tempTopFade / 2) + mCategoryHeight;
        this.mCustomTopFadeHeight[2] = (tempTopFade / 2) + this.mExtraTopFadeHeight;
        this.mTopFadeShader = new LinearGradient(0.0f, 0.0f, 0.0f, 1.0f, this.mCustomTopFadeColor, new float[]{0.0f, (this.mCustomTopFadeHeight[0] * 1.0f) / this.mTopFadeHeight, ((this.mCustomTopFadeHeight[0] + this.mCustomTopFadeHeight[1]) * 1.0f) / this.mTopFadeHeight, 1.0f}, Shader.TileMode.CLAMP);


        // The bottom total depends on navigation mode. Example: total 400, fading part 100,
        // content 160 with padding 20 giving 120, leaves segment 0 at 180, so the stops are 0,
        // 0.45, 0.75 and 1.
        if (DisplayController.INSTANCE.get(this.mContext).isInThreeButtonMode()) {
            this.mBottomFadeHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_custom_fade_layer_bottom_height_three_button);
        } else {
            this.mBottomFadeHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_custom_fade_layer_bottom_height_gesture);
        }

        this.mCustomBottomFadeHeight[2] = this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_custom_fade_layer_bottom_fading_height);
        this.mCustomBottomFadeHeight[1] = this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_search_content_height) - (this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_search_inline_padding) * 2);
        this.mCustomBottomFadeHeight[0] = (this.mBottomFadeHeight - this.mCustomBottomFadeHeight[2]) - this.mCustomBottomFadeHeight[1];
        this.mBottomFadeShader = new LinearGradient(0.0f, 0.0f, 0.0f, 1.0f, this.mCustomBottomFadeColor, new float[]{0.0f, (this.mCustomBottomFadeHeight[0] * 1.0f) / this.mBottomFadeHeight, ((this.mCustomBottomFadeHeight[0] + this.mCustomBottomFadeHeight[1]) * 1.0f) / this.mBottomFadeHeight, 1.0f}, Shader.TileMode.CLAMP);
    }

    /**
     * Runs only for search ids while a shader is missing. The top stays solid over segment 1 and
     * fades across segment 2 with three stops. With blur, the bottom mirrors setFadeHeight but
     * sizes segment 0 from a search dimension picked by navigation mode; without blur it uses
     * three stops over height1 plus the extra fade, while mBottomFadeHeight is set to the extra
     * height alone, which getBottomFadeLimit then reads.
     */
    private void setFadeHeightForSearch() {
        boolean supportDrawerBlur;
        int[] topColors;
        float[] topStops;
        int[] bottomColors;
        float[] bottomStops;
        if (isSearchView() && (this.mTopFadeShader == null || this.mBottomFadeShader == null)) {
            supportDrawerBlur = OplusBlurProperties.isSupportDrawerBlur();

            if (supportDrawerBlur) {
                this.mCustomTopFadeHeight[0] = 0;
                this.mCustomTopFadeHeight[1] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_top_height1);
                this.mCustomTopFadeHeight[2] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_top_height2);
            } else {
                this.mCustomTopFadeHeight[0] = 0;
                this.mCustomTopFadeHeight[1] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_top_height1);
                this.mCustomTopFadeHeight[2] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_top_height2);
            }


            this.mTopFadeHeight = this.mCustomTopFadeHeight[0] + this.mCustomTopFadeHeight[1] + this.mCustomTopFadeHeight[2];
            topColors = new int[]{-16777216, -16777216, 0};
            topStops = new float[]{0.0f, (this.mCustomTopFadeHeight[1] * 1.0f) / this.mTopFadeHeight, 1.0f};
            Shader.TileMode tileMode = Shader.TileMode.CLAMP;

            this.mTopFadeShader = new LinearGradient(0.0f, 0.0f, 0.0f, 1.0f, topColors, topStops, tileMode);

            if (supportDrawerBlur) {
                this.mCustomBottomFadeHeight[2] = this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_custom_fade_layer_bottom_fading_height);
                this.mCustomBottomFadeHeight[1] = this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_search_content_height) - (this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_search_inline_padding) * 2);
                if (DisplayController.INSTANCE.get(this.mContext).isInThreeButtonMode()) {
                    this.mCustomBottomFadeHeight[0] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_bottom_height1_three_button) - this.mCustomBottomFadeHeight[1];
                } else {
                    this.mCustomBottomFadeHeight[0] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_bottom_height1) - this.mCustomBottomFadeHeight[1];
                }

                this.mBottomFadeHeight = this.mCustomBottomFadeHeight[0] + this.mCustomBottomFadeHeight[1] + this.mCustomBottomFadeHeight[2];
                bottomColors = this.mCustomBottomFadeColor;
                bottomStops = new float[]{0.0f, (this.mCustomBottomFadeHeight[0] * 1.0f) / this.mBottomFadeHeight, ((this.mCustomBottomFadeHeight[0] + this.mCustomBottomFadeHeight[1]) * 1.0f) / this.mBottomFadeHeight, 1.0f};

            } else {
                this.mCustomBottomFadeHeight[0] = 0;
                this.mCustomBottomFadeHeight[1] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_bottom_height1);
                this.mCustomBottomFadeHeight[2] = this.mExtraTopFadeHeight;
                int bottomTotalHeight = this.mCustomBottomFadeHeight[0] + this.mCustomBottomFadeHeight[1] + this.mCustomBottomFadeHeight[2];
                this.mBottomFadeHeight = this.mExtraTopFadeHeight;
                bottomColors = new int[]{-16777216, -16777216, 0};
                bottomStops = new float[]{0.0f, (this.mCustomBottomFadeHeight[1] * 1.0f) / bottomTotalHeight, 1.0f};
            }

            this.mBottomFadeShader = new LinearGradient(0.0f, 0.0f, 0.0f, 1.0f, bottomColors, bottomStops, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Reached only from draw, which has already checked mLauncher. The top matches setFadeHeight;
     * the bottom matches the search blur branch, and without blur picks height1 by navigation
     * mode, with mBottomFadeHeight equal to the sum of the segments.
     */
    private void setFadeHeightForColorFilter() {
        boolean supportDrawerBlur;
        if (isColorFilterView() && (this.mTopFadeShader == null || this.mBottomFadeShader == null)) {
            this.mTopFadeHeight = this.mTabLayoutHeight + this.mContentMarginTop + this.mExtraTopFadeHeight;
            ActivityAllAppsContainerView launcherAppsView = this.mLauncher.getAppsView();
            OplusCategoryTabView launcherTabViews = null;
            int height = 0;
            if (launcherAppsView != null) {
                launcherTabViews = (OplusCategoryTabView) launcherAppsView.findViewById(R.id.category_tab);
            }
            int i = -16777216;
            if (launcherTabViews != null) {
                height = launcherTabViews.getHeight();
            } else {
                height = mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_category_tab_min_height);
            }

            this.mCustomTopFadeHeight[0] = this.mContentMarginTop;
            this.mCustomTopFadeHeight[1] = (this.mTabLayoutHeight - height) / 2 + height;
            this.mCustomTopFadeHeight[2] = (this.mTabLayoutHeight - height) / 2 + this.mExtraTopFadeHeight;
            this.mTopFadeShader = new LinearGradient(0.0f, 0.0f, 0.0f, 1.0f, this.mCustomTopFadeColor, new float[]{0.0f, (this.mCustomTopFadeHeight[0] * 1.0f) / this.mTopFadeHeight, ((this.mCustomTopFadeHeight[0] + this.mCustomTopFadeHeight[1]) * 1.0f) / this.mTopFadeHeight, 1.0f}, Shader.TileMode.CLAMP);

            supportDrawerBlur = OplusBlurProperties.isSupportDrawerBlur();

            if (supportDrawerBlur) {
                this.mCustomBottomFadeHeight[2] = this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_custom_fade_layer_bottom_fading_height);
                this.mCustomBottomFadeHeight[1] = this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_search_content_height) - (this.mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_search_inline_padding) * 2);
                if (DisplayController.INSTANCE.get(this.mContext).isInThreeButtonMode()) {
                    this.mCustomBottomFadeHeight[0] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_bottom_height1_three_button) -
                            this.mCustomBottomFadeHeight[1];
                } else {
                    this.mCustomBottomFadeHeight[0] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_bottom_height1) -
                            this.mCustomBottomFadeHeight[1];
                }
                this.mBottomFadeHeight = this.mCustomBottomFadeHeight[0] + this.mCustomBottomFadeHeight[1] + this.mCustomBottomFadeHeight[2];
                int[] bottomColors = this.mCustomBottomFadeColor;
                float[] bottomStops = {
                        0.0f,
                        (this.mCustomBottomFadeHeight[0] * 1.0f) / this.mBottomFadeHeight,
                        ((this.mCustomBottomFadeHeight[0] + this.mCustomBottomFadeHeight[1]) * 1.0f) / this.mBottomFadeHeight,
                        1.0f
                };
                this.mBottomFadeShader = new LinearGradient(0,0,0,1,bottomColors,bottomStops,Shader.TileMode.CLAMP);
            } else {
                this.mCustomBottomFadeHeight[0] = 0;
                if (DisplayController.INSTANCE.get(this.mContext).isInThreeButtonMode()) {
                    this.mCustomBottomFadeHeight[1] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_bottom_height1_three_button);
                } else {
                    this.mCustomBottomFadeHeight[1] = getResources().getDimensionPixelSize(R.dimen.all_apps_search_custom_fade_layer_bottom_height1);
                }
                this.mCustomBottomFadeHeight[2] = this.mExtraTopFadeHeight;
                this.mBottomFadeHeight = this.mCustomBottomFadeHeight[0] + this.mCustomBottomFadeHeight[1] + this.mCustomBottomFadeHeight[2];
                int[] bottomColors = {i, i, 0};
                float[] bottomStops = {0.0f, (this.mCustomBottomFadeHeight[1] * 1.0f) / this.mBottomFadeHeight, 1.0f};
                this.mBottomFadeShader = new LinearGradient(0,0,0,1,bottomColors,bottomStops,Shader.TileMode.CLAMP);
            }
        }
    }

    /**
     * Top colors are set only for non-search lists, because setFadeHeightForSearch supplies its
     * own three-entry top colors.
     */
    private void initFadeColor() {
        if (!this.isSearchView()) {
            this.mCustomTopFadeColor = new int[]{-16777216, -352321536, -1040187392, 0};
        }
        this.mCustomBottomFadeColor = new int[]{-16777216, -16777216, -1040187392, 0};
    }

    /**
     * Created once, when a launcher at the required animation level and system version is present
     * or the view is a search or color-filter list. DST_OUT erases the content wherever the
     * gradient is opaque and leaves it where the gradient is transparent.
     */
    private void initFadeLayerPaint() {
        if (this.mPaint == null
                && ((this.mLauncher != null
                        && LauncherAnimConfig.isLevelBPlusOrHigher()
                        && FeatureOption.isColorOs16OrHigher())
                        || isSearchView()
                        || isColorFilterView())) {
            this.mPaint = new Paint();
            this.mMatrix = new Matrix();
            this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            this.initFadeColor();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The GPU boost is held for any non-idle state and released on idle.
        if (state == SCROLL_STATE_IDLE) {
            AllAppsBoost.INSTANCE.closeGpu();
        } else {
            AllAppsBoost.INSTANCE.openGpu();
        }
        switch (state) {
            // A fling ends the drag trace and starts the scroll trace once; cancelling the
            // deferred tab visibility keeps the tab from changing mid-motion.
            case SCROLL_STATE_SETTLING:
                cancelDeferredCategoryTabVisibilityAfterIdle();
                stopFloatIconViewAnima();
                if (this.mIsBeingDragged) {
                    this.mIsBeingDragged = false;
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.DRAG_ALL_APPS);
                }
                if (!this.mIsBeingScrolled) {
                    this.mIsBeingScrolled = true;
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ALL_APPS_SCROLL);
                    if (UiConfig.is22pPlatformProject()) {
                        LauncherBooster.getSf().notifySFAnimating(true);
                        break;
                    }
                }
                break;
            // Idle closes whichever traces are still open, then schedules the category tab
            // visibility; dragging and settling cancel that schedule.
            case SCROLL_STATE_IDLE:
                if (this.mIsBeingDragged) {
                    this.mIsBeingDragged = false;
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.DRAG_ALL_APPS);
                }
                if (this.mIsBeingScrolled) {
                    this.mIsBeingScrolled = false;
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ALL_APPS_SCROLL);
                    if (UiConfig.is22pPlatformProject()) {
                        LauncherBooster.getSf().notifySFAnimating(false);
                    }
                }
                scheduleCategoryTabVisibilityAfterIdle();
                break;
            // Starting a drag cancels any folder closing animation in the launcher container and
            // begins the drag trace once.
            case SCROLL_STATE_DRAGGING:
                cancelDeferredCategoryTabVisibilityAfterIdle();
                stopFloatIconViewAnima();
                if (this.mLauncher != null) {
                    ActivityAllAppsContainerView appsView = mLauncher.getAppsView();
                    if (appsView instanceof OplusLauncherAllAppsContainerView) {
                        ((OplusLauncherAllAppsContainerView) appsView).cancelFolderClosingAnimIfNeed();
                    }
                }
                if (!this.mIsBeingDragged) {
                    this.mIsBeingDragged = true;
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.DRAG_ALL_APPS);
                    break;
                }
                break;
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Turns off force dark on the first scroll; later calls see it already off.
        if (isForceDarkAllowed()) {
            setForceDarkAllowed(false);
        }
        // The floating icon is hidden only in the stable ALL_APPS state and only during a drag or
        // fling.
        if (this.mLauncher != null && this.mLauncher.getStateManager().isInStableState(LauncherState.ALL_APPS)) {
            if (this.mIsBeingDragged || this.mIsBeingScrolled) {
                stopFloatIconViewAnima();
            }
        }
    }

    private boolean isSearchView() {
        // The animate search id counts here, though the click tracking below matches only
        // apps_list_view_search.
        return getId() == R.id.apps_list_view_search || getId() == R.id.apps_list_view_search_animate;
    }

    private boolean isColorFilterView() {
        return getId() == R.id.apps_list_view_color_filter;
    }

    /**
     * True only while both custom heights are set, meaning the shaders were built and not reset,
     * and the system material blur switch is on.
     */
    private boolean usingCustomFadeHeight() {
        return this.mTopFadeHeight != 0
                && this.mBottomFadeHeight != 0
                && OplusBlurProperties.getSysMaterialBlurSwitchEnable();
    }

    /**
     * Runs only for the search and color-filter lists. DOWN records the point and blank-area
     * state, a MOVE past the slop on either axis turns the gesture into a scroll, and UP reports
     * to the listener or exits color mode, then clears the stored point.
     */
    private void tryHandleClickOrScrollInRecyclerView(MotionEvent e) {
        boolean isSearchView = getId() == R.id.apps_list_view_search;
        boolean isColorFilterView = getId() == R.id.apps_list_view_color_filter;
        if (!isSearchView && !isColorFilterView) {
            return;
        }
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getX() - this.mDownX) > this.mMinScrollSlop
                        || Math.abs(e.getY() - this.mDownY) > this.mMinScrollSlop) {
                    this.mIsClick = false;
                    return;
                }
                return;
            case MotionEvent.ACTION_DOWN:
                this.mIsClick = true;
                this.mDownX = e.getX();
                this.mDownY = e.getY();
                this.mIsInBlankArea = isBlankArea(findChildViewUnder(this.mDownX, this.mDownY),
                        mDownX,
                        mDownY);
                return;
            case MotionEvent.ACTION_UP:
                // A stored point of 0 is the marker for no recorded DOWN, so such an UP only
                // clears state.
                if (this.mDownX == 0.0f || this.mDownY == 0.0f) {
                    this.mDownX = 0.0f;
                    this.mDownY = 0.0f;
                    return;
                }
                if (isSearchView && this.mOnTouchEventUpListener != null) {
                    if (this.mIsClick) {
                        this.mOnTouchEventUpListener.onSearchRecyclerViewClick();
                    } else {
                        this.mOnTouchEventUpListener.onSearchRecyclerViewScroll();
                    }
                }
                // Color mode is exited only by a tap that stayed within the slop, started on blank
                // space, and happened while the apps view is in color mode.
                if (isColorFilterView
                        && this.mIsClick
                        && this.mIsInBlankArea
                        && this.mLauncher != null
                        && this.mLauncher.getAppsView() != null
                        && this.mLauncher.getAppsView().hasEnterColorMode()) {
                    this.mLauncher.getAppsView().exitColorMode(true, false);
                }
                this.mDownX = 0.0f;
                this.mDownY = 0.0f;
                return;
            default:
                return;
        }
    }

    /**
     * Treats no child, no holder, or item types 512 and 2048 as blank. For a BubbleTextView it
     * builds a DOWN in child-local coordinates and counts the point as blank when it falls outside
     * the icon's valid touch area; any other child is not blank.
     */
    private boolean isBlankArea(View childView, float x, float y) {
        if (childView == null) {
            return true;
        }
        RecyclerView.ViewHolder viewHolder = getChildViewHolder(childView);
        if (viewHolder == null) {
            return true;
        }
        int itemType = viewHolder.getItemViewType();
        if (itemType == 512 || itemType == 2048) {
            return true;
        }
        if (childView instanceof BubbleTextView) {
            BubbleTextView iconView = (BubbleTextView) childView;
            MotionEvent motionEvent =
                    MotionEvent.obtain(
                            0L,
                            0L,
                            MotionEvent.ACTION_DOWN,
                            x - childView.getLeft(),
                            y - childView.getTop(),
                            0);
            if (motionEvent == null) {
                return false;
            }
            boolean inValidTouchArea = ValidTouchAreaController.isEventInValidTouchArea(iconView, motionEvent);
            // The obtained event is recycled right after the check, since only the result is kept.
            motionEvent.recycle();
            return !inValidTouchArea;
        }
        return false;
    }

    /**
     * Hides the floating icon only while an app closing animation is running.
     */
    public void stopFloatIconViewAnima() {
        if (this.mLauncher == null) {
            return;
        }
        if (isAppAnimRunning()) {
            this.mLauncher.getFloatingIconContainer().hideFloatingIconView();
        }
    }

    /**
     * True when the animation controller reports a closing animation, or the transition manager
     * reports an async close animation running.
     */
    private boolean isAppAnimRunning() {
        return this.mLauncher != null
                && (OplusAnimManager.getAnimController().isClosingAnimAndAnimClosed()
                        || (this.mLauncher.getAppTransitionManager() != null
                                && this.mLauncher.getAppTransitionManager().isAppCloseAsyncAnimRunning()));
    }

    private void scheduleCategoryTabVisibilityAfterIdle() {
        if (this.mLauncher == null) {
            return;
        }
        ActivityAllAppsContainerView appsView = mLauncher.getAppsView();
        if (appsView instanceof OplusLauncherAllAppsContainerView) {
            ((OplusLauncherAllAppsContainerView) appsView).scheduleCategoryTabVisibilityAfterIdle();
        }
    }

    private void cancelDeferredCategoryTabVisibilityAfterIdle() {
        if (this.mLauncher == null) {
            return;
        }
        ActivityAllAppsContainerView appsView = mLauncher.getAppsView();
        if (appsView instanceof OplusLauncherAllAppsContainerView) {
            ((OplusLauncherAllAppsContainerView) appsView).cancelDeferredCategoryTabVisibilityAfterIdle();
        }
    }

    public void setOnSearchRecyclerViewTouchListener(OnSearchRecyclerViewTouchListener listener) {
        this.mOnTouchEventUpListener = listener;
    }

    /**
     * Feeds click tracking first, then stops the letter-index helper from starting its animation
     * on DOWN. A CANCEL while overscrolled past the top, not straight after a DOWN, is passed to
     * super as an UP so the release path runs; the original action is put back afterwards so
     * callers see the event unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e == null) {
            return false;
        }
        tryHandleClickOrScrollInRecyclerView(e);
        int action = e.getAction();
        if (this.mScrollHelper != null && action == MotionEvent.ACTION_DOWN) {
            this.mScrollHelper.setCanStartAnim(false);
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            if (getScrollY() < 0) {
                if (this.mLastTouchEventAction != MotionEvent.ACTION_DOWN) {
                    LogUtils.d("OplusAllAppsRecyclerView", "Fix the event action");
                    e.setAction(1);
                }
            }
        }
        // Recorded before super runs, so the next CANCEL can check what came just before it.
        this.mLastTouchEventAction = action;
        boolean onTouchEventResult = super.onTouchEvent(e);
        e.setAction(action);
        return onTouchEventResult;
    }

    /**
     * Uses the helper that setApps creates, so setApps must run before this call.
     */
    public void onFastScrollComplete() {
        this.mFastScrollHelper.onFastScrollCompleted();
    }

    /**
     * A scroll of 0 is replaced by the holder's positive layout height: 0 with height 180 gives
     * 180, while 50 stays 50.
     */
    public int injectGetCurrentScrollY(int currentScrollY, RecyclerView.ViewHolder baseHolder) {
        if (currentScrollY == 0 && baseHolder.itemView.getLayoutParams() != null) {
            int height = baseHolder.itemView.getLayoutParams().height;
            if (height > 0) {
                currentScrollY = height;
            }
        }
        return currentScrollY;
    }

    /**
     * An OplusAlphabeticalAppsList may override super's decision; other lists keep it.
     */
    @Override
    public boolean supportsFastScrolling() {
        boolean supportsFastScroller = super.supportsFastScrolling();
        AlphabeticalAppsList alphabeticalAppsList = this.mApps;
        if (alphabeticalAppsList instanceof OplusAlphabeticalAppsList) {
            return ((OplusAlphabeticalAppsList) alphabeticalAppsList).supportsFastScrolling(supportsFastScroller);
        }
        return supportsFastScroller;
    }

    /**
     * Always hides the floating icon and logs the position, but smooth-scrolls to the section
     * through the helper only when mLauncher is null.
     */
    public void injectScrollToPositionAtProgress(
            AlphabeticalAppsList.FastScrollSectionInfo info) {
        stopFloatIconViewAnima();
        int scrollY = getCurrentScrollY();
        int availableScrollHeight = getAvailableScrollHeight();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "scrollToPositionAtProgress,  scrollY ," + scrollY + " availableScrollHeight:" + availableScrollHeight);
        }
        if (this.mLauncher == null) {
            this.mFastScrollHelper.smoothScrollToSection(scrollY, availableScrollHeight, info);
        }
    }
}
