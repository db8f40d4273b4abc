/*
 * Runs the spring animations that fade, scale and blur the all-apps drawer's content, search bar,
 * color-filter bar and color-filter pages. The constructor looks up the target views once from the
 * container. Each public entry point calls c() on any spring it owns whose running flag is set,
 * builds new COUISpringAnimation objects seeded from the views' current values, and then calls v()
 * on them. Blur goes through FloatPropertyCompat objects whose getters and setters use fields of
 * this manager (mBlur, mSearchBlur, mSearchBgViewBlur), and applyBlur and applySearchBarBlur turn
 * those values into RenderEffects. Folder springs pile up in three lists until
 * resetFolderAnimState empties them, so both folder entry points reset before building. The
 * color-filter mode change records its direction in two flags, which
 * cancelColorFilterModeChangeAnim reads to snap views to that direction's end state.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.android.common.config.ConfigLogUtils;
import com.android.common.config.ConfigLogger;
import com.android.common.config.FeatureOption;
import com.android.common.config.LogMessageBuilder;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.PlatformLevelUtils;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.BaseAllAppsContainerView;
import com.android.launcher3.allapps.DrawerEditAnimHelper;
import com.android.launcher3.allapps.OplusAllAppsRecyclerView;
import com.android.launcher3.allapps.OplusCategoryIconContainer;
import com.android.launcher3.allapps.OplusCategoryTabView;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterPagedView;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.garberex.appcompat.view.ViewNative;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance serves one all-apps container and keeps references to its child views; onDetach
 * drops only the container and search bar references.
 */
public class BackgroundAnimationManager {

    private static final String TAG = "BackgroundAnimationManager";

    /**
     * Set in the constructor and nulled by onDetach; initFolderAnim and makeTargetViewVisible
     * return early when it is null.
     */
    private BaseAllAppsContainerView<?> mAllAppsView;
    /**
     * Springs for the current folder transition, grouped by the getter their start is seeded from
     * (alpha, scaleX, scaleY). initFolderAnim calls v() on every entry, and resetFolderAnimState
     * calls c() on the running ones before clearing all three lists.
     */
    private final ArrayList<COUISpringAnimation> mAlphaAnimsForFolder = new ArrayList<>();
    private final ArrayList<COUISpringAnimation> mScaleXAnimsForFolder = new ArrayList<>();
    private final ArrayList<COUISpringAnimation> mScaleYAnimsForFolder = new ArrayList<>();
    private View mAllAppsSearchBar;
    private View mAllAppsSearchBg;
    private View mViewTranslate;
    private View mAllAppsContent;
    private View mAllAppsScroller;
    private OplusColorFilterPagedView mAllAppsColorFilterPagedView;
    private View mAllAppsSearchContainer;
    /**
     * True from the end of startColorFilterModeChangeAnim(true, ...) until the page spring's
     * lambda runs; cancelColorFilterModeChangeAnim reads it to pick the enter end state.
     */
    private boolean mIsEnterColorModeAnimRunning = false;
    /**
     * Set when an exit change starts and cleared by the content spring's lambda; it only matters
     * to cancelColorFilterModeChangeAnim when the enter flag is false.
     */
    private boolean mIsExitColorModeAnimRunning = false;
    /**
     * Lets a spring drive the drawer blur as a progress value: reads come from mBlur, and writes
     * go through applyBlur, which maps the progress to a radius.
     */
    private final FloatPropertyCompat<BackgroundAnimationManager> mAllAppsBlur = new FloatPropertyCompat<BackgroundAnimationManager>("all_apps_blur") {
        @Override
        public float getValue(BackgroundAnimationManager manager) {
            return getBlur(manager);
        }

        @Override
        public void setValue(BackgroundAnimationManager manager, float value) {
            // applyBlurToManager dereferences the manager, so a null target is skipped instead of
            // thrown on.
            if (manager != null) {
                applyBlurToManager(manager, value);
            }
        }
    };
    /**
     * Same pattern for the search bar: the value is the blur radius itself, stored in mSearchBlur
     * by applySearchBarBlur.
     */
    private final FloatPropertyCompat<BackgroundAnimationManager> mAllAppsSearchBarBlur = new FloatPropertyCompat<BackgroundAnimationManager>("all_apps_search_bar_blur") {
        @Override
        public float getValue(BackgroundAnimationManager manager) {
            return getSearchBlur(manager);
        }

        @Override
        public void setValue(BackgroundAnimationManager manager, float value) {
            if (manager != null) {
                applySearchBarBlurToManager(manager, value);
            }
        }
    };
    /**
     * The view argument is ignored when reading, so the spring's current value is
     * mSearchBgViewBlur on this manager, not state held by the view. Writes store the value there
     * first and then pass it to OplusBlurProperties.
     */
    private final FloatPropertyCompat<View> mSearchBgBlurProperty = new FloatPropertyCompat<View>("searchBgAnim") {
        @Override
        public float getValue(View view) {
            return getSearchBgViewBlur(BackgroundAnimationManager.this);
        }

        @Override
        public void setValue(View view, float value) {
            setSearchBgViewBlur(BackgroundAnimationManager.this, value);
            // The stored value is kept even when no view is supplied, so a later read still sees
            // the last value written.
            if (view != null) {
                OplusBlurProperties.setBlurProgress(view, getSearchBgViewBlur(BackgroundAnimationManager.this));
            }
        }
    };
    /**
     * Single-slot springs: each start method calls c() on the previous spring in its slot if it is
     * running, then replaces it, so at most one spring per slot is tracked.
     */
    private COUISpringAnimation mBlurAnim = null;
    private COUISpringAnimation mMenuAlphaAnim = null;
    private COUISpringAnimation mSearchBlurAnim = null;
    private COUISpringAnimation mSearchBgAnim = null;
    private COUISpringAnimation mSearchAlphaAnim = null;
    private COUISpringAnimation mColorFilterAlphaAnim = null;
    private COUISpringAnimation mColorFilterBgBlurAnim = null;
    private COUISpringAnimation mColorFilterBlurAnim = null;
    private COUISpringAnimation mSearchScaleX = null;
    private COUISpringAnimation mSearchScaleY = null;
    private COUISpringAnimation mContentAlphaAnim = null;
    private COUISpringAnimation mColorFilterPageAlphaAnim = null;
    private COUISpringAnimation mScrollerAlphaAnim = null;
    /**
     * Drawer blur progress last accepted by applyBlur; new blur springs are seeded from it so an
     * interrupted blur continues from where it stopped.
     */
    private float mBlur = 0.0f;
    /**
     * Search bar blur radius, between 0 and 50 when driven by startSearchBarHideAnim; it also
     * seeds the color-filter blur spring there.
     */
    private float mSearchBlur = 0.0f;
    private OplusColorFilterContainerView mColorFilterContainerView;
    /**
     * Scroll applied by the last makeTargetViewVisible that had to move the list; getOffSetY hands
     * it out once and then resets it.
     */
    private int mOffsetY = 0;
    private float mSearchBgViewBlur = 0.0f;
    /**
     * Set to true after a folder run with isShow false builds a blur spring. It forces the next
     * initFolderAnim to build one too, so a blur started while dynamic blur was available is still
     * brought back to 0.
     */
    private boolean mIsOpenWithBackgroundAnim = false;
    /**
     * Created lazily by addAnimForFolderWithSearch and reused afterwards; it collects the
     * search-related springs so cancelFolderCloseSearchRelatedAnimAndResetToClosedState can cancel
     * them as a group.
     */
    private ResizeSpringAnimationSet mFolderCloseSearchRelatedAnimSet = null;
    /**
     * Getter and setter branch on the same level check, so a spring seeded through getValue writes
     * to the same view it read from: the buttons view at level A or A+, otherwise the whole
     * container.
     */
    private FloatPropertyCompat<View> mColorFilterAlphaProperty = new FloatPropertyCompat<View>("colorFilterAlpha") {
        @Override
        public float getValue(View view) {
            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                return getColorFilterContainerView(BackgroundAnimationManager.this).getBtnsView().getAlpha();
            }
            return getColorFilterContainerView(BackgroundAnimationManager.this).getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                getColorFilterContainerView(BackgroundAnimationManager.this).getBtnsView().setAlpha(value);
            } else {
                getColorFilterContainerView(BackgroundAnimationManager.this).setAlpha(value);
            }
        }
    };
    /**
     * Values below 0 are clamped before they reach the container, so negative values from the
     * spring never reach setColorFilterBlur.
     */
    protected FloatPropertyCompat<View> mColorFilterBlurProperty = new FloatPropertyCompat<View>("colorFilterBlur") {
        @Override
        public float getValue(View view) {
            return getColorFilterContainerView(BackgroundAnimationManager.this).getColorFilterBlur();
        }

        @Override
        public void setValue(View view, float value) {
            getColorFilterContainerView(BackgroundAnimationManager.this).setColorFilterBlur(Math.max(value, 0.0f));
        }
    };
    /**
     * Same clamp for the background blur of the color-filter bar, written to the container and not
     * to the view passed in.
     */
    protected FloatPropertyCompat<View> mColorFilterBgBlurProperty = new FloatPropertyCompat<View>("colorFilterBgBlur") {
        @Override
        public float getValue(View view) {
            return getColorFilterContainerView(BackgroundAnimationManager.this).getColorFilterBgBlur();
        }

        @Override
        public void setValue(View view, float value) {
            getColorFilterContainerView(BackgroundAnimationManager.this).setColorFilterBgBlur(Math.max(value, 0.0f));
        }
    };

    /**
     * Every lookup may return null, and most users check for that. The two casts assume that, when
     * the ids resolve, they resolve to the color-filter view types.
     */
    public BackgroundAnimationManager(BaseAllAppsContainerView<?> view) {
        this.mAllAppsView = view;
        this.mAllAppsSearchBar = view.findViewById(R.id.search_box_input);
        this.mAllAppsSearchContainer = view.findViewById(R.id.search_container_all_apps);
        this.mAllAppsSearchBg = view.findViewById(R.id.drawer_search_container_bg);
        this.mViewTranslate = view.findViewById(R.id.apps_view_translate);
        this.mAllAppsContent = view.findViewById(R.id.all_apps_content);
        this.mAllAppsScroller = view.findViewById(R.id.coui_fast_scroller);
        this.mAllAppsColorFilterPagedView = (OplusColorFilterPagedView) view.findViewById(R.id.all_apps_color_filter_paged_view);
        this.mColorFilterContainerView = (OplusColorFilterContainerView) view.findViewById(R.id.color_filter_container_view);
    }

    /**
     * Builds the springs for one view of a folder transition. It always builds the alpha spring
     * (end value 1 when showing, 0 when hiding); at level A or A+ it also builds scale springs
     * with end value 1 when showing and 0.92 when hiding.
     */
    private void addAnimForFolder(View allAppsView, boolean isShow, boolean isNoAnim) {
        float scaleDamping;
        if (allAppsView == null) {
            LogUtils.w(TAG, "addAnimForFolder: view is null");
            return;
        }
        // Worked values: showing at level A or A+ gives 0.25, showing below level A gives 0.5, and
        // hiding gives 0.2 at any level.
        float alphaDamping = isShow ? !LauncherAnimConfig.isLevelAOrAPlus() ? 0.5f : 0.25f : 0.2f;
        float scaleAlphaEnd = 1.0f;
        COUISpringAnimation allAppsAlphaAnim = new COUISpringAnimation(allAppsView, COUIDynamicAnimation.z, isShow ? 1.0f : 0.0f);
        // Seeding the start from the view's current alpha lets a reversed transition continue from
        // the current value instead of jumping.
        allAppsAlphaAnim.value = allAppsView.getAlpha();
        allAppsAlphaAnim.startValueSet = true;
        allAppsAlphaAnim.k(0.001f);
        COUISpringForce springForce = allAppsAlphaAnim.A;
        springForce.a(0.0f);
        springForce.d(alphaDamping);
        // With isNoAnim the alpha spring is never added to the list, so initFolderAnim never calls
        // v() on it. The scale springs below are added regardless.
        if (!isNoAnim) {
            this.mAlphaAnimsForFolder.add(allAppsAlphaAnim);
        }
        // Hiding uses scaleDamping 0.5 with scale end 0.92, and showing uses 0.25 with scale end
        // 1.0.
        if (LauncherAnimConfig.isLevelAOrAPlus()) {
            if (isShow) {
                scaleDamping = 0.25f;
            } else {
                scaleDamping = 0.5f;
            }
            float scaleChangeDamping = scaleDamping;
            if (!isShow) {
                scaleAlphaEnd = 0.92f;
            }
            float scaleEnd = scaleAlphaEnd;
            COUISpringAnimation allAppsScaleXAnim = new COUISpringAnimation(allAppsView, COUIDynamicAnimation.u, scaleEnd);
            allAppsScaleXAnim.value = allAppsView.getScaleX();
            allAppsScaleXAnim.startValueSet = true;
            COUISpringForce scaleXForce = allAppsScaleXAnim.A;
            scaleXForce.a(0.0f);
            scaleXForce.d(scaleChangeDamping);
            allAppsScaleXAnim.k(0.001f);
            this.mScaleXAnimsForFolder.add(allAppsScaleXAnim);
            COUISpringAnimation allAppsScaleYAnim = new COUISpringAnimation(allAppsView, COUIDynamicAnimation.v, scaleEnd);
            allAppsScaleYAnim.value = allAppsView.getScaleY();
            allAppsScaleYAnim.startValueSet = true;
            COUISpringForce scaleYForce = allAppsScaleYAnim.A;
            scaleYForce.a(0.0f);
            scaleYForce.d(scaleChangeDamping);
            allAppsScaleYAnim.k(0.001f);
            this.mScaleYAnimsForFolder.add(allAppsScaleYAnim);
        }
    }

    /**
     * A negative value or a missing view leaves both mBlur and the render effect unchanged.
     */
    private void applyBlur(float blur) {
        if (blur < 0.0f || this.mViewTranslate == null) {
            LogUtils.d(TAG, "applyBlur: mViewTranslate is null or blur < 0");
            return;
        }
        this.mBlur = blur;
        // The effect is removed at exactly 0 and exactly 1, so a blur shows only while the
        // progress lies strictly between them.
        if (blur == 1.0f || blur == 0.0f) {
            this.mViewTranslate.setRenderEffect((RenderEffect) null);
        } else {
            // The same radius is used on both axes, derived from the stored progress by
            // getRealBlur.
            this.mViewTranslate.setRenderEffect(RenderEffect.createBlurEffect(getRealBlur(this.mBlur), getRealBlur(this.mBlur), Shader.TileMode.CLAMP));
        }
    }

    /**
     * Negative values are dropped without touching mSearchBlur, so a read through the property
     * returns the last accepted radius.
     */
    private void applySearchBarBlur(float blur) {
        if (blur < 0.0f || this.mAllAppsSearchBar == null) {
            LogUtils.d(TAG, "applySearchBarBlur: mAllAppsView is null or blur < 0");
            return;
        }
        this.mSearchBlur = blur;
        // Unlike the all-apps blur, the search bar uses the raw value as the radius, with no
        // getRealBlur mapping, and is cleared at zero. It gets up to 50 from
        // startSearchBarHideAnim.
        this.mAllAppsSearchBar.setRenderEffect(blur > 0.0f ? RenderEffect.createBlurEffect(blur, blur, Shader.TileMode.CLAMP) : null);
    }

    /**
     * Turns a 0..1 progress into a radius of up to 80. Worked values: 0.5 gives 0.5*80*1 = 40;
     * 0.005 maps linearly to a factor of 0.15 and gives 0.005*80*0.15 = 0.06.
     */
    private float getRealBlur(float blur) {
        // Progress in [0, 0.01] is weakened further so the blur fades in softly.
        return blur * 80.0f * (blur >= 0.0f && blur <= 0.01f
                ? Utilities.mapToRange(blur, 0.0f, 0.01f, 0.1f, 0.2f, Interpolators.LINEAR) : 1.0f);
    }

    /**
     * Builds and then calls v() on every spring of a folder transition: the content's alpha and
     * scale, the search-related springs unless isNoAnim, and a drawer blur spring when dynamic
     * blur is available or mIsOpenWithBackgroundAnim is set. Callers reset the lists first, so
     * only this run's springs are in them.
     */
    private void initFolderAnim(boolean isShow, boolean isNoAnim) {
        if (this.mAllAppsView == null) {
            LogUtils.d(TAG, "initFolderAnim: mAllAppsView is null");
            return;
        }
        View allAppsContent = this.mAllAppsView.findViewById(R.id.all_apps_content);
        addAnimForFolder(allAppsContent, isShow, isNoAnim);
        View allAppsSearchBoxIcon = this.mAllAppsView.findViewById(R.id.search_container_all_apps);
        View allAppsSearchBox = this.mAllAppsView.findViewById(R.id.search_box_input);
        View backgroundSearchView = this.mAllAppsView.findViewById(R.id.drawer_search_container_bg);
        View secondaryContainer = this.mAllAppsView.findViewById(R.id.secondary_container);
        // When showing while the secondary container is gone, the search box and color-filter bar
        // are made visible before their springs run, so a view hidden at the end of an earlier
        // fade can fade back in.
        if (secondaryContainer != null && secondaryContainer.getVisibility() == View.GONE && isShow) {
            allAppsSearchBox.setVisibility(View.VISIBLE);
            if (FeatureOption.isSupportColorFilter() && this.mColorFilterContainerView != null) {
                this.mColorFilterContainerView.setVisibility(View.VISIBLE);
            }
        }
        // With isNoAnim the search box, background and color-filter springs are not built at all.
        if (!isNoAnim) {
            addAnimForFolderWithSearch(allAppsSearchBoxIcon, allAppsSearchBox, backgroundSearchView, isShow, isNoAnim);
        }
        // v() is called on each list in turn: alpha springs, then scaleX, then scaleY. Entries can
        // only be null if a null was added, which the add paths here do not do.
        for (COUISpringAnimation animation : this.mAlphaAnimsForFolder) {
            if (animation != null) {
                animation.v();
            }
        }
        for (COUISpringAnimation animation : this.mScaleXAnimsForFolder) {
            if (animation != null) {
                animation.v();
            }
        }
        Iterator<COUISpringAnimation> it = this.mScaleYAnimsForFolder.iterator();
        while (it.hasNext()) {
            COUISpringAnimation animation = it.next();
            if (animation != null) {
                animation.v();
            }
        }
        // The blur spring's end value is 0 when showing and 1 when hiding, and its start is the
        // current mBlur, so a folder opened mid-close blurs from the partial value.
        if (PlatformLevelUtils.isDynamicBlurAvailable(this.mAllAppsView.getContext()) || this.mIsOpenWithBackgroundAnim) {
            // Updated before the spring is built, so after a hiding run the next call takes this
            // branch even if dynamic blur has become unavailable.
            this.mIsOpenWithBackgroundAnim = !isShow;
            COUISpringAnimation allAppsBlurAnim = new COUISpringAnimation(this, this.mAllAppsBlur, isShow ? 0.0f : 1.0f);
            allAppsBlurAnim.value = this.mBlur;
            allAppsBlurAnim.startValueSet = true;
            allAppsBlurAnim.k(0.001f);
            this.mBlurAnim = allAppsBlurAnim;
            // Showing uses 0.25 and hiding uses 0.5, the same split as the scale springs in
            // addAnimForFolder.
            float blurDamping = isShow ? 0.25f : 0.5f;
            COUISpringForce force = this.mBlurAnim.A;
            force.a(0.0f);
            force.d(blurDamping);
            this.mBlurAnim.v();
        }
    }

    /**
     * Scrolls the active list so the target sits inside the visible band and records the scroll in
     * mOffsetY. It needs the target's parent to be a row whose parent is an AllAppsRecyclerView,
     * and an active recycler view that is an OplusAllAppsRecyclerView; otherwise it logs and
     * returns without scrolling.
     */
    private void makeTargetViewVisible(View targetView) {
        OplusAllAppsRecyclerView activeRecyclerView;
        if (this.mAllAppsView == null) {
            LogUtils.d(TAG, "makeTargetViewVisible: mAllAppsView is null");
            return;
        }
        if (targetView.getParent() != null && targetView.getParent().getParent() instanceof AllAppsRecyclerView) {
            View parent = (View) targetView.getParent();
            AllAppsRecyclerView tempRecyclerView = this.mAllAppsView.getActiveRecyclerView();
            if (tempRecyclerView instanceof OplusAllAppsRecyclerView) {
                activeRecyclerView = (OplusAllAppsRecyclerView) tempRecyclerView;
            } else {
                activeRecyclerView = null;
            }
            if (activeRecyclerView == null) {
                LogUtils.d(TAG, "makeTargetViewVisible: active recyclerview is null or not oplusRecyclerView");
                return;
            }
            // By default the band runs from 0 to the list height and the target is measured by its
            // row's top and bottom.
            int recyclerViewHeight = activeRecyclerView.getHeight();
            float targetViewTopDis = parent.getY();
            float targetViewBottomDis = parent.getY() + ((float) parent.getHeight());
            Launcher launcher = Launcher.getLauncher(parent.getContext());
            DeviceProfile deviceProfile = launcher.getDeviceProfile();
            int realNavHeight = deviceProfile.config().getRealNavBarHeight();
            int fadeOffset = 0;
            // With these three conditions the band is narrowed to the list's own fade limits, and
            // the navigation bar height is no longer added to downward scrolls.
            if (LauncherAnimConfig.isLevelBPlusOrHigher() && FeatureOption.isColorOs16OrHigher() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                fadeOffset = activeRecyclerView.getTopFadeHeightLimit(true);
                recyclerViewHeight = activeRecyclerView.getBottomFadeLimit(true);
                // For a category icon container, the measured span runs from its first child's top
                // to its last child's bottom, offset by the container and row positions, rather
                // than the row's full bounds. An empty container keeps the row bounds.
                if (targetView instanceof OplusCategoryIconContainer) {
                    ViewGroup iconContainer = (OplusCategoryIconContainer) targetView;
                    int childCount = iconContainer.getChildCount();
                    if (childCount != 0) {
                        float iconWrapperTopDis = targetView.getY() + parent.getY();
                        View firstChild = iconContainer.getChildAt(0);
                        float firstChildTopDis = iconWrapperTopDis + firstChild.getY();
                        View lastChild = iconContainer.getChildAt(childCount - 1);
                        float iconWrapperBottomDis = targetView.getY() + parent.getY() + lastChild.getY() + ((float) lastChild.getHeight());
                        targetViewTopDis = firstChildTopDis;
                        targetViewBottomDis = iconWrapperBottomDis;
                    }
                }
                realNavHeight = 0;
            }
            // When neither edge is outside the band, nothing scrolls and mOffsetY keeps its
            // previous value.
            if (targetViewTopDis < ((float) fadeOffset) || targetViewBottomDis > ((float) recyclerViewHeight)) {
                int finalOffsetY = 0;
                if (targetViewTopDis < ((float) fadeOffset)) {
                    // When the list reports a nonzero own scroll, its running scroll is stopped
                    // before the corrective scrollBy.
                    if (activeRecyclerView.getScrollY() != 0) {
                        activeRecyclerView.stopScroll();
                        ViewNative.b(0, activeRecyclerView);
                    }
                    // Worked value: a top at -40 with fadeOffset 60 gives -100, which scrolls the
                    // content down by 100 pixels.
                    finalOffsetY = ((int) targetViewTopDis) - fadeOffset;
                    int upRemain = activeRecyclerView.computeVerticalScrollOffset();
                    if (LogUtils.isLoggableDebug()) {
                        ConfigLogger.logScroll(finalOffsetY, upRemain, "makeTargetViewVisible, scroll down: ", " upRemain:", TAG);
                    }
                    // The scroll is limited to the list's current scroll offset. Worked value:
                    // -100 with upRemain 70 becomes -70, so the list stops at its top rather than
                    // overscrolling.
                    if (Math.abs(finalOffsetY) > upRemain) {
                        finalOffsetY = -upRemain;
                    }
                    activeRecyclerView.scrollBy(0, finalOffsetY);
                    if (LogUtils.isLoggableDebug()) {
                        ConfigLogUtils.logScroll(finalOffsetY, "makeTargetViewVisible, scroll down: ", TAG);
                    }
                } else if (targetViewBottomDis > ((float) recyclerViewHeight)) {
                    // Worked value: a bottom at 1900 in an 1800-high band with a 48-pixel
                    // navigation bar gives 100 + 48 = 148, scrolling up by 148.
                    finalOffsetY = ((int) (targetViewBottomDis - ((float) recyclerViewHeight))) + realNavHeight;
                    activeRecyclerView.scrollBy(0, finalOffsetY);
                    if (LogUtils.isLoggableDebug()) {
                        ConfigLogUtils.logScroll(finalOffsetY, "makeTargetViewVisible, scroll up: ", TAG);
                    }
                }
                // Only the last computed amount is recorded; getOffSetY returns it once.
                this.mOffsetY = finalOffsetY;
            }
            return;
        }
        LogUtils.d(TAG, "makeTargetViewVisible: parent is not AllAppsRecyclerView");
    }

    /**
     * The static forwarders and getters below let the anonymous FloatPropertyCompat objects reach
     * this manager's private state through the object they are handed.
     */
    public static void applySearchBarBlurToManager(BackgroundAnimationManager manager, float blur) {
        manager.applySearchBarBlur(blur);
    }

    /**
     * Dims the menu to 0.2 rather than hiding it, and restores it to 1. A running menu spring has
     * c() called on it first, so the new spring starts from the current alpha.
     */
    private void startMenuAlphaAnimation(View menuView, boolean isHide) {
        if (this.mMenuAlphaAnim != null && this.mMenuAlphaAnim.running) {
            this.mMenuAlphaAnim.c();
        }
        COUISpringAnimation menuAlphaAnim = new COUISpringAnimation(menuView, COUIDynamicAnimation.z, isHide ? 0.2f : 1.0f);
        menuAlphaAnim.value = menuView.getAlpha();
        menuAlphaAnim.startValueSet = true;
        this.mMenuAlphaAnim = menuAlphaAnim;
        COUISpringForce menuAlphaForce = this.mMenuAlphaAnim.A;
        menuAlphaForce.a(0.0f);
        menuAlphaForce.d(0.2f);
        this.mMenuAlphaAnim.v();
    }

    /**
     * Hides or restores the search bar and the color-filter bar together with blur, alpha and
     * scale springs. All of them are configured first and v() is called on them in one block at
     * the end. After a hide that ends without cancellation, the bar and the filter bar become
     * GONE; a restore makes them VISIBLE again before its springs run.
     */
    private void startSearchBarHideAnim(boolean isHide) {
        // Looks the bar up again in case the constructor lookup found nothing. After onDetach both
        // fields are null, so the method returns.
        if (this.mAllAppsSearchBar == null && this.mAllAppsView != null) {
            this.mAllAppsSearchBar = this.mAllAppsView.findViewById(R.id.search_box_input);
        }
        if (this.mAllAppsSearchBar == null) {
            return;
        }
        if (this.mSearchBlurAnim != null && this.mSearchBlurAnim.running) {
            this.mSearchBlurAnim.c();
        }
        if (this.mColorFilterBlurAnim != null && this.mColorFilterBlurAnim.running) {
            this.mColorFilterBlurAnim.c();
        }
        // Read once, so the background spring built here and the earlier check agree for this
        // call.
        boolean drawerBlurSupport = OplusBlurProperties.isSupportDrawerBlur();
        // The two blur springs are rebuilt only when dynamic blur is available; hiding drives the
        // radius to 50 and restoring drives it to 0.
        if (PlatformLevelUtils.isDynamicBlurAvailable(this.mAllAppsView.getContext())) {
            COUISpringAnimation allAppsSearchBarAnim = new COUISpringAnimation(this, this.mAllAppsSearchBarBlur, isHide ? 50.0f : 0.0f);
            allAppsSearchBarAnim.value = this.mSearchBlur;
            allAppsSearchBarAnim.startValueSet = true;
            allAppsSearchBarAnim.k(0.001f);
            this.mSearchBlurAnim = allAppsSearchBarAnim;
            COUISpringForce force = this.mSearchBlurAnim.A;
            force.a(0.0f);
            force.d(0.4f);
            if (FeatureOption.isSupportColorFilter() && this.mColorFilterContainerView != null) {
                COUISpringAnimation colorFilterBlurAnim = new COUISpringAnimation(this.mColorFilterContainerView, this.mColorFilterBlurProperty, isHide ? 50.0f : 0.0f);
                colorFilterBlurAnim.value = this.mSearchBlur;
                colorFilterBlurAnim.startValueSet = true;
                colorFilterBlurAnim.k(0.001f);
                this.mColorFilterBlurAnim = colorFilterBlurAnim;
                COUISpringForce colorFilterBlurForce = this.mColorFilterBlurAnim.A;
                colorFilterBlurForce.a(0.0f);
                colorFilterBlurForce.d(0.4f);
            }
        }
        if (this.mSearchAlphaAnim != null && this.mSearchAlphaAnim.running) {
            this.mSearchAlphaAnim.c();
        }
        if (this.mSearchBgAnim != null && this.mSearchBgAnim.running) {
            this.mSearchBgAnim.c();
        }
        // The alpha spring's end value is 0 on hide and 1 on restore, and its start is the bar's
        // current alpha.
        COUISpringAnimation allAppsSearchBarAlphaAnim = new COUISpringAnimation(this.mAllAppsSearchBar, COUIDynamicAnimation.z, isHide ? 0.0f : 1.0f);
        allAppsSearchBarAlphaAnim.value = this.mAllAppsSearchBar.getAlpha();
        allAppsSearchBarAlphaAnim.startValueSet = true;
        this.mSearchAlphaAnim = allAppsSearchBarAlphaAnim;
        this.mSearchAlphaAnim.k(0.001f);
        // Without drawer blur support the slot is set to null, so the v() block below has no
        // background spring from an earlier call to run.
        if (drawerBlurSupport) {
            COUISpringAnimation allAppsSearchBgAnim = new COUISpringAnimation(this.mAllAppsSearchBg, this.mSearchBgBlurProperty, isHide ? 0.0f : 1.0f);
            allAppsSearchBgAnim.value = this.mAllAppsSearchBar.getAlpha();
            allAppsSearchBgAnim.startValueSet = true;
            allAppsSearchBgAnim.k(0.001f);
            this.mSearchBgAnim = allAppsSearchBgAnim;
            COUISpringForce searchBgForce = this.mSearchBgAnim.A;
            searchBgForce.a(0.0f);
            searchBgForce.d(0.3f);
        } else {
            this.mSearchBgAnim = null;
        }
        COUISpringForce searchAlphaForce = this.mSearchAlphaAnim.A;
        searchAlphaForce.a(0.0f);
        searchAlphaForce.d(0.3f);
        // The lambda sets GONE only for an uncancelled hide of a still-visible bar; a restore or a
        // cancelled hide leaves visibility alone.
        this.mSearchAlphaAnim.a((springAnim, canceled, value, velocity) -> {
            if (!canceled && this.mAllAppsSearchBar != null && this.mAllAppsSearchBar.getVisibility() == View.VISIBLE && isHide) {
                this.mAllAppsSearchBar.setVisibility(View.GONE);
            }
        });
        float colorFilterAlpha = 0.0f;
        if (this.mColorFilterAlphaAnim != null && this.mColorFilterAlphaAnim.running) {
            this.mColorFilterAlphaAnim.c();
        }
        if (this.mColorFilterBgBlurAnim != null && this.mColorFilterBgBlurAnim.running) {
            this.mColorFilterBgBlurAnim.c();
        }
        // The color-filter alpha spring's start comes from whichever view
        // mColorFilterAlphaProperty reads at this level, so the spring starts where the property
        // already stands.
        if (FeatureOption.isSupportColorFilter() && this.mColorFilterContainerView != null) {
            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                colorFilterAlpha = this.mColorFilterContainerView.getBtnsView().getAlpha();
            } else {
                colorFilterAlpha = this.mColorFilterContainerView.getAlpha();
            }
            COUISpringAnimation colorFilterAlphaAnim = new COUISpringAnimation(this.mColorFilterContainerView, this.mColorFilterAlphaProperty, isHide ? 0.0f : 1.0f);
            colorFilterAlphaAnim.value = colorFilterAlpha;
            colorFilterAlphaAnim.startValueSet = true;
            this.mColorFilterAlphaAnim = colorFilterAlphaAnim;
            this.mColorFilterAlphaAnim.k(0.001f);
            COUISpringForce colorFilterAlphaForce = this.mColorFilterAlphaAnim.A;
            colorFilterAlphaForce.a(0.0f);
            colorFilterAlphaForce.d(0.3f);
            // Mirrors the search bar lambda: the filter bar becomes GONE only after an uncancelled
            // hide.
            this.mColorFilterAlphaAnim.a((springAnim, canceled, value, velocity) -> {
                if (!canceled && this.mColorFilterContainerView != null && this.mColorFilterContainerView.getVisibility() == View.VISIBLE && isHide) {
                    this.mColorFilterContainerView.setVisibility(View.GONE);
                }
            });
            // The background blur spring exists only at level A+ with the system material blur
            // switch on, and reuses the alpha value as its start.
            if (LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                COUISpringAnimation colorFilterBgAlphaAnim = new COUISpringAnimation(this.mColorFilterContainerView.getBgView(), this.mColorFilterBgBlurProperty, isHide ? 0.0f : 1.0f);
                colorFilterBgAlphaAnim.value = colorFilterAlpha;
                colorFilterBgAlphaAnim.startValueSet = true;
                this.mColorFilterBgBlurAnim = colorFilterBgAlphaAnim;
                this.mColorFilterBgBlurAnim.k(0.001f);
                COUISpringForce colorFilterBgBlurForce = this.mColorFilterBgBlurAnim.A;
                colorFilterBgBlurForce.a(0.0f);
                colorFilterBgBlurForce.d(0.3f);
            }
        }
        if (this.mSearchScaleX != null && this.mSearchScaleX.running) {
            this.mSearchScaleX.c();
        }
        // The search container scales to 0.8 on hide and back to 1 on restore, on both axes with
        // the same value 0.4.
        COUISpringAnimation allAppsSearchScaleXAnim = new COUISpringAnimation(this.mAllAppsSearchContainer, COUIDynamicAnimation.u, isHide ? 0.8f : 1.0f);
        allAppsSearchScaleXAnim.value = this.mAllAppsSearchBar.getScaleX();
        allAppsSearchScaleXAnim.startValueSet = true;
        this.mSearchScaleX = allAppsSearchScaleXAnim;
        this.mSearchScaleX.k(0.001f);
        COUISpringForce searchScaleXforce = this.mSearchScaleX.A;
        searchScaleXforce.a(0.0f);
        searchScaleXforce.d(0.4f);
        if (this.mSearchScaleY != null && this.mSearchScaleY.running) {
            this.mSearchScaleY.c();
        }
        COUISpringAnimation allAppsSearchScaleYAnim = new COUISpringAnimation(this.mAllAppsSearchContainer, COUIDynamicAnimation.v, isHide ? 0.8f : 1.0f);
        allAppsSearchScaleYAnim.value = this.mAllAppsSearchBar.getScaleY();
        allAppsSearchScaleYAnim.startValueSet = true;
        this.mSearchScaleY = allAppsSearchScaleYAnim;
        this.mSearchScaleY.k(0.001f);
        COUISpringForce searchScaleYforce = this.mSearchScaleY.A;
        searchScaleYforce.a(0.0f);
        searchScaleYforce.d(0.4f);
        // Visibility is restored before any v() call, because a finished hide left the views GONE
        // and a restore would otherwise animate invisible views.
        if (this.mAllAppsSearchBar.getVisibility() == View.GONE) {
            this.mAllAppsSearchBar.setVisibility(View.VISIBLE);
        }
        if (FeatureOption.isSupportColorFilter() && this.mColorFilterContainerView != null && this.mColorFilterContainerView.getVisibility() == View.GONE) {
            this.mColorFilterContainerView.setVisibility(View.VISIBLE);
        }
        // Null checks cover springs that the blur and drawer-blur branches may not have built; the
        // alpha and scale springs always exist at this point.
        COUISpringAnimation searchBlurAnim = this.mSearchBlurAnim;
        if (searchBlurAnim != null) {
            searchBlurAnim.v();
        }
        COUISpringAnimation colorFilterBlurAnim = this.mColorFilterBlurAnim;
        if (colorFilterBlurAnim != null) {
            colorFilterBlurAnim.v();
        }
        COUISpringAnimation searchBgAnim = this.mSearchBgAnim;
        if (searchBgAnim != null) {
            searchBgAnim.v();
        }
        this.mSearchAlphaAnim.v();
        if (FeatureOption.isSupportColorFilter()) {
            COUISpringAnimation colorFilterAlphaAnim = this.mColorFilterAlphaAnim;
            if (colorFilterAlphaAnim != null) {
                colorFilterAlphaAnim.v();
            }
            // The same condition that built the background blur spring is checked again before v()
            // is called on it.
            if (this.mColorFilterBgBlurAnim != null && LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                this.mColorFilterBgBlurAnim.v();
            }
        }
        this.mSearchScaleX.v();
        this.mSearchScaleY.v();
    }

    /**
     * Tab fading is delegated to DrawerEditAnimHelper with the same 0.2 dimmed target as the menu.
     */
    private void startTabAlphaAnimation(View tabView, boolean isHide) {
        DrawerEditAnimHelper.getInstance().tabAlphaUpdateAnim(tabView, tabView.getAlpha(), isHide ? 0.2f : 1.0f);
    }

    public static float getBlur(BackgroundAnimationManager manager) {
        return manager.mBlur;
    }

    /**
     * Returns the field as stored, possibly null; the color-filter properties dereference it
     * without a check.
     */
    public static OplusColorFilterContainerView getColorFilterContainerView(BackgroundAnimationManager manager) {
        return manager.mColorFilterContainerView;
    }

    public static float getSearchBgViewBlur(BackgroundAnimationManager manager) {
        return manager.mSearchBgViewBlur;
    }

    public static float getSearchBlur(BackgroundAnimationManager manager) {
        return manager.mSearchBlur;
    }

    public static void setSearchBgViewBlur(BackgroundAnimationManager manager, float blur) {
        manager.mSearchBgViewBlur = blur;
    }

    public static void applyBlurToManager(BackgroundAnimationManager manager, float blur) {
        manager.applyBlur(blur);
    }

    /**
     * Snaps a color-filter mode change to its end state. It acts only while one of the two flags
     * is set, and only on springs whose running flag is set. When both flags are set, the enter
     * state wins.
     */
    public void cancelColorFilterModeChangeAnim() {
        if (this.mIsEnterColorModeAnimRunning || this.mIsExitColorModeAnimRunning) {
            if (this.mColorFilterPageAlphaAnim != null && this.mColorFilterPageAlphaAnim.running) {
                this.mColorFilterPageAlphaAnim.c();
                View nextPageView = null;
                if (this.mAllAppsColorFilterPagedView != null) {
                    nextPageView = this.mAllAppsColorFilterPagedView.getChildAt(this.mAllAppsColorFilterPagedView.getNextPage());
                }
                if (nextPageView != null) {
                    // Entering ends with the next page fully opaque and the paged view visible;
                    // exiting ends with it transparent and GONE. No snap happens if the paged view
                    // has no child at the next page.
                    if (this.mIsEnterColorModeAnimRunning) {
                        nextPageView.setAlpha(1.0f);
                        this.mAllAppsColorFilterPagedView.setVisibility(View.VISIBLE);
                    } else {
                        nextPageView.setAlpha(0.0f);
                        this.mAllAppsColorFilterPagedView.setVisibility(View.GONE);
                    }
                }
            }
            // The content moves opposite to the pages: INVISIBLE at alpha 0 after entering,
            // VISIBLE at alpha 1 after exiting.
            if (this.mContentAlphaAnim != null && this.mContentAlphaAnim.running) {
                this.mContentAlphaAnim.c();
                if (this.mAllAppsContent != null) {
                    if (this.mIsEnterColorModeAnimRunning) {
                        this.mAllAppsContent.setAlpha(0.0f);
                        this.mAllAppsContent.setVisibility(View.INVISIBLE);
                    } else {
                        this.mAllAppsContent.setAlpha(1.0f);
                        this.mAllAppsContent.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (this.mScrollerAlphaAnim != null && this.mScrollerAlphaAnim.running) {
                this.mScrollerAlphaAnim.c();
                if (this.mAllAppsScroller != null) {
                    if (this.mIsEnterColorModeAnimRunning) {
                        this.mAllAppsScroller.setAlpha(0.0f);
                        this.mAllAppsScroller.setVisibility(View.INVISIBLE);
                        // After entering, the scroller is hidden and nothing else is left to
                        // reset, so the method returns.
                        return;
                    }
                    this.mAllAppsScroller.setAlpha(1.0f);
                    // After exiting, the scroller's alpha is restored, but it becomes visible only
                    // when the container shows page 0.
                    if (this.mAllAppsView != null && this.mAllAppsView.getCurrentPage() == 0) {
                        this.mAllAppsScroller.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Cancels the grouped search-related springs and sets every view they drive to its fully shown
     * values: alpha 1, scale 1, blur progress 1 and VISIBLE. The return value is always true.
     */
    public boolean cancelFolderCloseSearchRelatedAnimAndResetToClosedState() {
        if (this.mFolderCloseSearchRelatedAnimSet != null) {
            this.mFolderCloseSearchRelatedAnimSet.cancelAnimations();
        }
        if (this.mAllAppsSearchBar != null) {
            this.mAllAppsSearchBar.setAlpha(1.0f);
            this.mAllAppsSearchBar.setVisibility(View.VISIBLE);
        }
        if (this.mAllAppsSearchContainer != null) {
            this.mAllAppsSearchContainer.setScaleX(1.0f);
            this.mAllAppsSearchContainer.setScaleY(1.0f);
        }
        if (this.mAllAppsSearchBg != null && OplusBlurProperties.isSupportDrawerBlur()) {
            // The value is written through the property, not straight to the view, so
            // mSearchBgViewBlur also becomes 1 and later springs start from there.
            this.mSearchBgBlurProperty.setValue(this.mAllAppsSearchBg, 1.0f);
        }
        if (FeatureOption.isSupportColorFilter() && this.mColorFilterContainerView != null) {
            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                this.mColorFilterContainerView.getBtnsView().setAlpha(1.0f);
            } else {
                this.mColorFilterContainerView.setAlpha(1.0f);
            }
            this.mColorFilterContainerView.setVisibility(View.VISIBLE);
            // The background blur is reset only under the same level and blur-switch condition
            // that builds its spring.
            if (LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                this.mColorFilterBgBlurProperty.setValue(this.mColorFilterContainerView.getBgView(), 1.0f);
            }
        }
        return true;
    }

    /**
     * Expects both the menu and the category tab to exist in the container; the menu is cast to
     * ImageView and the tab to OplusCategoryTabView. Disabling dims the menu and tab to 0.2 and
     * hides the search bar, and enabling reverses all three.
     */
    public void disableTabWithAnim(boolean isDisable) {
        ImageView menuView = (ImageView) this.mAllAppsView.findViewById(R.id.all_apps_menu);
        OplusCategoryTabView tabView = (OplusCategoryTabView) this.mAllAppsView.findViewById(R.id.category_tab);
        startMenuAlphaAnimation(menuView, isDisable);
        startTabAlphaAnimation(tabView, isDisable);
        startSearchBarHideAnim(isDisable);
    }

    /**
     * Read-and-reset: a second call without another scroll returns 0.
     */
    public int getOffSetY() {
        int offSetY = this.mOffsetY;
        this.mOffsetY = 0;
        return offSetY;
    }

    /**
     * Order matters: springs from any earlier transition have c() called on them and are cleared
     * first, then the list is scrolled so the target is in view, then the new springs are built.
     * With isVisible true the content is brought back to alpha 1, scale 1 and blur 0.
     */
    public void hideGaussianBlurViewForFolder(View targetView, boolean isVisible, boolean isNoAnim) {
        resetFolderAnimState();
        makeTargetViewVisible(targetView);
        initFolderAnim(isVisible, isNoAnim);
    }

    public boolean isIsEnterColorModeAnimRunning() {
        return this.mIsEnterColorModeAnimRunning;
    }

    /**
     * Only these two references are dropped; the other cached views and springs stay referenced.
     */
    public void onDetach() {
        this.mAllAppsView = null;
        this.mAllAppsSearchBar = null;
    }

    /**
     * Calls c() on every running folder spring and on the drawer blur spring, then empties the
     * lists. The blur spring stays in mBlurAnim, and the grouped search set is left to its own
     * reset.
     */
    public void resetFolderAnimState() {
        Iterator<COUISpringAnimation> it = this.mAlphaAnimsForFolder.iterator();
        while (it.hasNext()) {
            COUISpringAnimation anim = it.next();
            if (anim != null && anim.running) {
                anim.c();
            }
        }
        Iterator<COUISpringAnimation> scaleXIterator = this.mScaleXAnimsForFolder.iterator();
        while (scaleXIterator.hasNext()) {
            COUISpringAnimation anim = scaleXIterator.next();
            if (anim != null && anim.running) {
                anim.c();
            }
        }
        Iterator<COUISpringAnimation> scaleYIterator = this.mScaleYAnimsForFolder.iterator();
        while (scaleYIterator.hasNext()) {
            COUISpringAnimation anim = scaleYIterator.next();
            if (anim != null && anim.running) {
                anim.c();
            }
        }
        COUISpringAnimation blurAnim = this.mBlurAnim;
        if (blurAnim != null && blurAnim.running) {
            this.mBlurAnim.c();
        }
        // Clearing after the c() loops, not before, ensures that every spring of the earlier
        // transition is reached.
        this.mAlphaAnimsForFolder.clear();
        this.mScaleXAnimsForFolder.clear();
        this.mScaleYAnimsForFolder.clear();
    }

    /**
     * Always animates with isShow false: content toward alpha 0 and scale 0.92, and blur toward 1
     * when a blur spring is built.
     */
    public void showGaussianBlurViewForFolder() {
        resetFolderAnimState();
        initFolderAnim(false, false);
    }

    /**
     * Cross-fades between the main content and the color-filter pages. Entering fades the next
     * page in and the content out; exiting does the reverse unless in search mode, where the
     * content goes to 0 either way. It does nothing unless both views and a child at the next page
     * index exist.
     */
    public void startColorFilterModeChangeAnim(boolean isEntering, boolean isNameMode, boolean isSearchMode) {
        if (this.mAllAppsContent != null && this.mAllAppsColorFilterPagedView != null) {
            int nextPageIndex = this.mAllAppsColorFilterPagedView.getNextPage();
            View nextPageView = this.mAllAppsColorFilterPagedView.getChildAt(nextPageIndex);
            if (nextPageView != null) {
                int pageCount = 1;
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("AllApps", TAG, LogMessageBuilder.create("startColorFilterModeChangeAnim, isEnter=", isEntering, ", isSortByName=", isNameMode, ", hasEnterSearchMode=").append(isSearchMode).append(", currentPageIndex=").append(nextPageIndex).toString());
                }
                // When entering with the app list up to date, the page after the next one is also
                // made visible if it exists. Worked values: next page 3 of 5 makes pages 3 and 4
                // visible, and next page 4 of 5 makes only page 4 visible.
                if (isEntering && this.mAllAppsColorFilterPagedView.isAppsUpdatedCompleted()) {
                    if (nextPageIndex + 1 < this.mAllAppsColorFilterPagedView.getPageCount()) {
                        pageCount = 2;
                    }
                    int[] pages = new int[pageCount];
                    pages[0] = nextPageIndex;
                    if (pageCount > 1) {
                        pages[1] = nextPageIndex + 1;
                    }
                    this.mAllAppsColorFilterPagedView.setPageVisible(pages);
                } else {
                    int[] pages = new int[1];
                    pages[0] = nextPageIndex;
                    this.mAllAppsColorFilterPagedView.setPageVisible(pages);
                }
                if (this.mColorFilterPageAlphaAnim != null && this.mColorFilterPageAlphaAnim.running) {
                    this.mColorFilterPageAlphaAnim.c();
                }
                // The page spring's end value is 1 when entering and 0 when exiting; entering uses
                // 0.5 and exiting 0.2, the reverse of the content spring.
                COUISpringAnimation pageAlphaAnim = new COUISpringAnimation(nextPageView, COUIDynamicAnimation.z, isEntering ? 1.0f : 0.0f);
                pageAlphaAnim.value = nextPageView.getAlpha();
                pageAlphaAnim.startValueSet = true;
                this.mColorFilterPageAlphaAnim = pageAlphaAnim;
                this.mColorFilterPageAlphaAnim.k(0.00390625f);
                COUISpringForce pageForce = this.mColorFilterPageAlphaAnim.A;
                pageForce.a(0.0f);
                pageForce.d(isEntering ? 0.5f : 0.2f);
                // The page is drawn on a hardware layer during the fade; the lambda sets it back
                // to LAYER_TYPE_NONE whether or not the spring was canceled.
                nextPageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // An uncancelled exit hides all color-filter pages and the paged view. The enter
                // flag is cleared even on cancel, so a canceled enter does not leave it set.
                this.mColorFilterPageAlphaAnim.a((springAnim, canceled, value, velocity) -> {
                    if (!canceled && !isEntering) {
                        if (this.mAllAppsColorFilterPagedView != null) {
                            this.mAllAppsColorFilterPagedView.setAllPagesInvisible();
                            this.mAllAppsColorFilterPagedView.setVisibility(View.GONE);
                        }
                    }
                    if (isEntering) {
                        this.mIsEnterColorModeAnimRunning = false;
                    }
                    nextPageView.setLayerType(View.LAYER_TYPE_NONE, null);
                });
                // A running content spring has c() called on it and the new one continues from the
                // current alpha. Otherwise the start is set explicitly: the current alpha in
                // search mode, 1 when entering and 0 when exiting. For example, exiting outside
                // search mode fades the content from 0 to 1.
                float startAlpha;
                boolean contentRunning;
                if (this.mContentAlphaAnim != null && this.mContentAlphaAnim.running) {
                    this.mContentAlphaAnim.c();
                    startAlpha = this.mAllAppsContent.getAlpha();
                    contentRunning = true;
                } else {
                    startAlpha = isSearchMode ? this.mAllAppsContent.getAlpha() : isEntering ? 1.0f : 0.0f;
                    contentRunning = false;
                }
                // The end value is 1 only when exiting outside search mode; entering, or exiting
                // while searching, drives the content to 0.
                COUISpringAnimation contentAlphaAnim = new COUISpringAnimation(this.mAllAppsContent, COUIDynamicAnimation.z, !isEntering && !isSearchMode ? 1.0f : 0.0f);
                contentAlphaAnim.value = startAlpha;
                contentAlphaAnim.startValueSet = true;
                this.mContentAlphaAnim = contentAlphaAnim;
                this.mContentAlphaAnim.k(0.00390625f);
                COUISpringForce contentForce = this.mContentAlphaAnim.A;
                contentForce.a(0.0f);
                contentForce.d(isEntering ? 0.2f : 0.5f);
                // As with the page, the hardware layer is released in the lambda, before the
                // visibility change.
                this.mAllAppsContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // An uncancelled enter makes the content INVISIBLE. The exit flag is cleared even
                // on cancel, for the same reason as the enter flag.
                this.mContentAlphaAnim.a((springAnim, canceled, value, velocity) -> {
                    this.mAllAppsContent.setLayerType(View.LAYER_TYPE_NONE, null);
                    if (!canceled && isEntering) {
                        this.mAllAppsContent.setVisibility(View.INVISIBLE);
                    }
                    if (!isEntering) {
                        this.mIsExitColorModeAnimRunning = false;
                    }
                });
                // The fast scroller fades only in name-sort mode: to 0 when entering and back to 1
                // when exiting; an uncancelled enter also makes it INVISIBLE.
                if (isNameMode && this.mAllAppsScroller != null) {
                    if (this.mScrollerAlphaAnim != null && this.mScrollerAlphaAnim.running) {
                        this.mScrollerAlphaAnim.c();
                    }
                    COUISpringAnimation scrollerAlphaAnim = new COUISpringAnimation(this.mAllAppsScroller, COUIDynamicAnimation.z, isEntering ? 0.0f : 1.0f);
                    scrollerAlphaAnim.value = this.mAllAppsScroller.getAlpha();
                    scrollerAlphaAnim.startValueSet = true;
                    this.mScrollerAlphaAnim = scrollerAlphaAnim;
                    this.mScrollerAlphaAnim.k(0.00390625f);
                    COUISpringForce scrollerForce = this.mScrollerAlphaAnim.A;
                    scrollerForce.a(0.0f);
                    scrollerForce.d(isEntering ? 0.2f : 0.5f);
                    this.mScrollerAlphaAnim.a((springAnim, canceled, value, velocity) -> {
                        if (!canceled && isEntering) {
                            this.mAllAppsScroller.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                // Entering only needs the paged view shown. Exiting outside search mode shows the
                // content again and shows the scroller only in name mode on page 0.
                if (isEntering) {
                    if (this.mAllAppsColorFilterPagedView.getVisibility() != View.VISIBLE) {
                        this.mAllAppsColorFilterPagedView.setVisibility(View.VISIBLE);
                    }
                } else if (!isSearchMode) {
                    // Alpha is forced to 0 before showing hidden content so the fade-in does not
                    // flash fully opaque. It is skipped when a spring was interrupted, because the
                    // new spring starts from that spring's alpha.
                    if (this.mAllAppsContent.getVisibility() != View.VISIBLE) {
                        if (!contentRunning) {
                            this.mAllAppsContent.setAlpha(0.0f);
                        }
                        this.mAllAppsContent.setVisibility(View.VISIBLE);
                    }
                    if (isNameMode && this.mAllAppsScroller != null && this.mAllAppsScroller.getVisibility() != View.VISIBLE && this.mAllAppsView.getCurrentPage() == 0) {
                        this.mAllAppsScroller.setVisibility(View.VISIBLE);
                    }
                }
                // v() is called on all springs only after visibility is set, and the direction
                // flag is set after that.
                this.mColorFilterPageAlphaAnim.v();
                this.mContentAlphaAnim.v();
                if (isNameMode && this.mScrollerAlphaAnim != null) {
                    this.mScrollerAlphaAnim.v();
                }
                if (isEntering) {
                    this.mIsEnterColorModeAnimRunning = true;
                } else {
                    this.mIsExitColorModeAnimRunning = true;
                }
            }
        }
    }

    /**
     * Builds the search-related springs for a folder transition and adds each to the grouped set
     * under a tag: search box alpha, color-filter alpha and background blur, search background
     * blur, and the container's scale at level A or A+. It returns before any spring is built if
     * the search box is missing.
     */
    private void addAnimForFolderWithSearch(View allAppsSearchBoxIcon, View allAppsSearchBox, View backgroundSearchView, boolean isShow, boolean isNoAnim) {
        if (allAppsSearchBox == null) {
            LogUtils.i(TAG, "addAnimForFolderWithSearch: view is null");
            return;
        }
        // Reusing the set and clearing it keeps only the current transition's springs in it.
        if (this.mFolderCloseSearchRelatedAnimSet == null) {
            this.mFolderCloseSearchRelatedAnimSet = new ResizeSpringAnimationSet();
        } else {
            this.mFolderCloseSearchRelatedAnimSet.clearAmAnimations();
        }
        boolean drawerBlurSupport = OplusBlurProperties.isSupportDrawerBlur();
        // Same damping rule as addAnimForFolder, so the search views and the content move
        // together.
        float alphaDamping = isShow ? !LauncherAnimConfig.isLevelAOrAPlus() ? 0.5f : 0.25f : 0.2f;
        COUISpringAnimation searchBoxAlphaAnim = new COUISpringAnimation(allAppsSearchBox, COUIDynamicAnimation.z, isShow ? 1.0f : 0.0f);
        searchBoxAlphaAnim.value = allAppsSearchBox.getAlpha();
        searchBoxAlphaAnim.startValueSet = true;
        if (this.mFolderCloseSearchRelatedAnimSet != null) {
            this.mFolderCloseSearchRelatedAnimSet.addAnimationWithTag(searchBoxAlphaAnim, "search_alpha");
        }
        // The search box becomes INVISIBLE rather than GONE after an uncancelled hide, so it keeps
        // its layout space while the folder is open.
        searchBoxAlphaAnim.a((springAnim, canceled, value, velocity) -> {
            if (!canceled && allAppsSearchBox != null && allAppsSearchBox.getVisibility() == View.VISIBLE && !isShow) {
                allAppsSearchBox.setVisibility(View.INVISIBLE);
            }
        });
        searchBoxAlphaAnim.k(0.001f);
        COUISpringForce springForce = searchBoxAlphaAnim.A;
        springForce.a(0.0f);
        springForce.d(alphaDamping);
        COUISpringAnimation colorFilterAlphaAnim = null;
        COUISpringAnimation colorFilterBlurAnim = null;
        // The color-filter springs follow the same branches as in startSearchBarHideAnim: the
        // alpha spring whenever the filter bar exists, and the background blur spring only at
        // level A+ with the system material blur switch on.
        if (FeatureOption.isSupportColorFilter() && this.mColorFilterContainerView != null) {
            float colorFilterAlpha;
            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                colorFilterAlpha = this.mColorFilterContainerView.getBtnsView().getAlpha();
            } else {
                colorFilterAlpha = this.mColorFilterContainerView.getAlpha();
            }
            colorFilterAlphaAnim = new COUISpringAnimation(this.mColorFilterContainerView, this.mColorFilterAlphaProperty, isShow ? 1.0f : 0.0f);
            colorFilterAlphaAnim.value = colorFilterAlpha;
            colorFilterAlphaAnim.startValueSet = true;
            if (this.mFolderCloseSearchRelatedAnimSet != null) {
                this.mFolderCloseSearchRelatedAnimSet.addAnimationWithTag(colorFilterAlphaAnim, "color_filter_alpha");
            }
            colorFilterAlphaAnim.a((springAnim, canceled, value, velocity) -> {
                if (!canceled && this.mColorFilterContainerView != null && this.mColorFilterContainerView.getVisibility() == View.VISIBLE && !isShow) {
                    this.mColorFilterContainerView.setVisibility(View.INVISIBLE);
                }
            });
            colorFilterAlphaAnim.k(0.001f);
            COUISpringForce colorFilterAlphaForce = colorFilterAlphaAnim.A;
            colorFilterAlphaForce.a(0.0f);
            colorFilterAlphaForce.d(alphaDamping);
            // The background blur spring reuses the bar's alpha as its start, matching the alpha
            // spring built above.
            if (LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                colorFilterBlurAnim = new COUISpringAnimation(this.mColorFilterContainerView.getBgView(), this.mColorFilterBgBlurProperty, isShow ? 1.0f : 0.0f);
                colorFilterBlurAnim.value = colorFilterAlpha;
                colorFilterBlurAnim.startValueSet = true;
                if (this.mFolderCloseSearchRelatedAnimSet != null) {
                    this.mFolderCloseSearchRelatedAnimSet.addAnimationWithTag(colorFilterBlurAnim, "color_filter_bg_blur");
                }
                colorFilterBlurAnim.k(0.001f);
                COUISpringForce colorFilterForce = colorFilterBlurAnim.A;
                colorFilterForce.a(0.0f);
                colorFilterForce.d(alphaDamping);
            }
        }
        COUISpringAnimation searchBgAlphaAnim = null;
        // The background blur spring is built only while the search box is visible, and its start
        // is the box's alpha, so it tracks the box.
        if (backgroundSearchView != null && drawerBlurSupport && allAppsSearchBox.getVisibility() == View.VISIBLE) {
            searchBgAlphaAnim = new COUISpringAnimation(backgroundSearchView, this.mSearchBgBlurProperty, isShow ? 1.0f : 0.0f);
            searchBgAlphaAnim.value = allAppsSearchBox.getAlpha();
            searchBgAlphaAnim.startValueSet = true;
            if (this.mFolderCloseSearchRelatedAnimSet != null) {
                this.mFolderCloseSearchRelatedAnimSet.addAnimationWithTag(searchBgAlphaAnim, "search_bg_blur");
            }
            searchBgAlphaAnim.k(0.001f);
            COUISpringForce searchBgForce = searchBgAlphaAnim.A;
            searchBgForce.a(0.0f);
            searchBgForce.d(alphaDamping);
        }
        // The springs are added to the alpha list so that initFolderAnim calls v() on them and
        // resetFolderAnimState can reach them.
        if (!isNoAnim) {
            this.mAlphaAnimsForFolder.add(searchBoxAlphaAnim);
            if (searchBgAlphaAnim != null) {
                this.mAlphaAnimsForFolder.add(searchBgAlphaAnim);
            }
            if (FeatureOption.isSupportColorFilter() && colorFilterAlphaAnim != null) {
                this.mAlphaAnimsForFolder.add(colorFilterAlphaAnim);
                if (LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                    this.mAlphaAnimsForFolder.add(colorFilterBlurAnim);
                }
            }
        }
        // At level A or A+ the search container scales with the content: to 0.92 when hiding with
        // 0.5 and to 1 when showing with 0.25, joining the shared scale lists.
        if (LauncherAnimConfig.isLevelAOrAPlus()) {
            float scaleChangeDamping = isShow ? 0.25f : 0.5f;
            float scaleAlphaEnd = isShow ? 1.0f : 0.92f;
            COUISpringAnimation searchScaleXAnim = new COUISpringAnimation(allAppsSearchBoxIcon, COUIDynamicAnimation.u, scaleAlphaEnd);
            searchScaleXAnim.value = allAppsSearchBoxIcon.getScaleX();
            searchScaleXAnim.startValueSet = true;
            if (this.mFolderCloseSearchRelatedAnimSet != null) {
                this.mFolderCloseSearchRelatedAnimSet.addAnimationWithTag(searchScaleXAnim, "search_scale_x");
            }
            COUISpringForce scaleXForce = searchScaleXAnim.A;
            scaleXForce.a(0.0f);
            scaleXForce.d(scaleChangeDamping);
            searchScaleXAnim.k(0.001f);
            this.mScaleXAnimsForFolder.add(searchScaleXAnim);
            COUISpringAnimation searchScaleYAnim = new COUISpringAnimation(allAppsSearchBoxIcon, COUIDynamicAnimation.v, scaleAlphaEnd);
            searchScaleYAnim.value = allAppsSearchBoxIcon.getScaleY();
            searchScaleYAnim.startValueSet = true;
            if (this.mFolderCloseSearchRelatedAnimSet != null) {
                this.mFolderCloseSearchRelatedAnimSet.addAnimationWithTag(searchScaleYAnim, "search_scale_y");
            }
            COUISpringForce scaleYForce = searchScaleYAnim.A;
            scaleYForce.a(0.0f);
            scaleYForce.d(scaleChangeDamping);
            searchScaleYAnim.k(0.001f);
            this.mScaleYAnimsForFolder.add(searchScaleYAnim);
        }
    }
}
