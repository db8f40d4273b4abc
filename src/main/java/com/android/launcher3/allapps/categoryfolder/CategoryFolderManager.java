/*
 * Animates the items of a category folder in the all-apps drawer between their grid cells and the
 * folder's stacked preview icon, for both opening and closing. showCategoryAnimation is the entry
 * point. It resets any earlier run, starts a fixed-length zoom animator that follows all-apps
 * scrolling, and then picks a path: the quit-all-apps path, the low-level whole-folder springs,
 * the few-items flight to the folder icon's children, or the full spread from the stacked icon.
 * Each path fills its own list of COUISpringAnimation objects and counts them in
 * mRunningAnimationsCount. The listener that brings that count to zero does the shared finish,
 * which ends in closeComplete after an uncancelled close. Per-item alpha progress is kept in
 * mCategoryAlphaAnimParamMap, keyed by adapter position, so a reversed run starts from the current
 * values.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.ConfigLogger;
import com.android.common.config.ScreenInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.LauncherAnimatorUpdateListener;
import com.android.launcher.LauncherInputDeviceManager;
import com.android.launcher.SpringForceFactory;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.AllAppsTransitionController;
import com.android.launcher3.allapps.BaseAllAppsContainerView;
import com.android.launcher3.allapps.CategoryPageItemAnimator;
import com.android.launcher3.allapps.OplusAllAppsRecyclerView;
import com.android.launcher3.allapps.OplusAllAppsTransitionController;
import com.android.launcher3.allapps.OplusCategoryIconContainer;
import com.android.launcher3.allapps.OplusCategoryPagedView;
import com.android.launcher3.allapps.TabletDrawerNewLayoutConfig;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.dot.OplusCategoryDotInfo;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.PreviewItemDrawingParams;
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams;
import com.android.launcher3.folder.big.stacked.StackedDrawable;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.FastBitmapUtils;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.DisplayController;
import com.garberex.appcompat.animation.COUISpringInterpolator;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.animation.OplusAsyncAnimatorUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.fancyicon.fancydrawable.FancyDrawable;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * mIsOpening is set only in the constructor in the code here, so the direction of a run is fixed
 * per instance. resetCategoryAnimState stops and empties the animation lists before
 * showCategoryAnimation builds new ones.
 */
public class CategoryFolderManager {
    public static final String TAG = "CategoryFolderManager";
    /**
     * Spring constants for the spread path. The _TABLTE variants replace the base ones when the
     * new tablet layout is enabled. The DELTA values change the response by ring level: opening
     * adds responseDelta per level, and closing subtracts BASE_CLOSE_RESPONSE_DELTA per level.
     */
    private static final float BASE_RESPONSE = 0.5f;
    private static final float BASE_RESPONSE_TABLTE = 0.55f;
    private static final float BASE_BOUNCE = 0.2f;
    private static final float BASE_BOUNCE_TABLTE = 0.18f;
    private static final float BASE_ALPHA_RESPONSE = 0.6f;
    private static final float BITMAP_ALPHA_RESPONSE = 0.15f;
    private static final float BASE_RESPONSE_DELTA = 0.02f;
    private static final float BASE_RESPONSE_DELTA_TABLTE = 0.01f;
    private static final float CLOSE_RESPONSE = 0.4f;
    private static final float BASE_CLOSE_RESPONSE_DELTA = 0.01f;
    private static final float CLOSE_BOUNCE = 0.1f;
    /**
     * Spring constants for the few-items path, where each item goes to its own folder-icon child
     * instead of spreading from the stacked preview.
     */
    private static final float LESS_ITEM_CLOSE_RESPONSE = 0.35f;
    private static final float LESS_ITEM_OPEN_RESPONSE = 0.45f;
    private static final float LESS_ITEM_CLOSE_BOUNCE = 0.15f;
    private static final float LESS_ITEM_OPEN_BOUNCE = 0.2f;
    public static final int FOLD_SPAN_COUNT = 6;
    private static final float NAME_ALPHA_BOUNCE = 0.0f;
    private static final float DOT_OPEN_RESPONSE = 0.3f;
    private static final float DOT_CLOSE_RESPONSE = 0.2f;
    private static final float LESS_ITEM_NAME_ALPHA_OPEN_RESPONSE = 0.3f;
    private static final float CATEGORY_NAME_OPEN_ALPHA_RESPONSE = 0.3f;
    private static final float CATEGORY_NAME_CLOSE_ALPHA_RESPONSE = 0.15f;
    private static final float LESS_ITEM_NAME_ALPHA_CLOSE_RESPONSE = 0.1f;
    private static final float QUIT_ALL_APP_ANIMATION_ALPHA_RESPONSE = 0.4f;
    private static final float QUIT_ALL_APP_ANIMATION_TRANSLATE_RESPONSE = 0.45f;
    /**
     * In the few-items path, the folder name's u and v springs go between 1 and 0.6, and dots
     * start at 0.01 rather than 0 when opening.
     */
    private static final float LESS_ITEM_NAME_START_SCALE = 0.6f;
    private static final float LESS_ITEM_SELECT_START_VALUE = 0.01f;
    /**
     * Low-level path: the folder's u and v springs go between 1 and 0.85, with response 0.3 when
     * opening and 0.2 when closing.
     */
    private static final float LOW_ANIMATION_SCALE = 0.85f;
    private static final float LOW_ANIMATION_OPEN_RESPONSE = 0.3f;
    private static final float LOW_ANIMATION_CLOSE_RESPONSE = 0.2f;

    private static final float CATEGORY_MINIMUN_CHANGE = 0.001f;
    /**
     * Duration and open-only start delay of the icon cross-fade AnimatorSet played by
     * initCategoryAnim.
     */
    private static final int LAYER_ANIM_DURATION = 533;
    private static final int LAYER_ANIM_DELAY = 50;
    /**
     * Values of mAnimateType. The path codes 64, 32, 16, 8 and 4 are distinct bits.
     * ANIMATE_TYPE_CALCULATE_END (96 = 64 | 32) therefore passes the mask test in
     * updateTranslateYForFolder only for the spread and few-items paths; 16, 8, 4 and the default
     * 2 all give zero.
     */
    private static final int ANIMATE_TYPE_DEFAULT = 2;
    public static final int TYPE_ANIMATE_LEVEL_ZERO = 0;
    private static final int ANIMATE_TYPE_QUIT_ALL_APP = 4;
    private static final int ANIMATE_TYPE_CALCULATE_END = 96;
    private static final int ANIMATE_TYPE_CATEGORY_NORMAL = 64;
    private static final int ANIMATE_TYPE_LESS_ITEM_ANIM = 32;
    private static final int ANIMATE_TYPE_NULL_APP_CLOSE = 16;
    private static final int ANIMATE_TYPE_LOW_LEVEL = 8;
    private static final int MIN_ALPHA = 0;
    private static final int MAX_ALPHA = 255;
    /**
     * Indices into the two-layer icon built by addAnimForIconChange: the bottom layer is the
     * slot's preview bitmap and the top layer is the item's own icon.
     */
    private static final int LAYER_BOTTOM = 0;
    private static final int LAYER_TOP = 1;
    /**
     * Selects which value of the item an addAlphaAnimForView spring writes each frame.
     */
    private static final int VIEW_ALPHA_ICON_TYPE = 1;
    private static final int VIEW_ALPHA_DOT_TYPE = 2;
    private static final int VIEW_ALPHA_NAME_TYPE = 3;
    public static final int INTEGER_MAX_ALPHA = 255;
    /**
     * Start delays for the folder name springs when opening, spread path versus few-items path; a
     * close uses no delay.
     */
    private static final int CATEGORY_NAME_DELAY_TIME_MILES = 150;
    private static final int LESS_ITEM_NAME_DELAY_TIME_MILES = 100;
    /**
     * Length of mFolderZoomAnimation, which runs on the CATEGORY_CLOSE spring interpolator in both
     * directions.
     */
    private static final int CATEGORY_FOLDER_CLOSE_DURATION = 1500;
    /**
     * Stacked preview capacity. updateTranslateYForFolder treats two or fewer preview slots (4 /
     * 2) as filling only half the stacked child's height.
     */
    private static final int MAX_STACKED_APP_NUM = 4;
    private static final COUISpringInterpolator CATEGORY_CLOSE =
            new COUISpringInterpolator((double) CLOSE_RESPONSE, (double) CLOSE_BOUNCE);

    /**
     * Drives both layers of the cross-fade together. Setting value v gives the top layer alpha v
     * and the bottom layer 255 - v, so at 100 the item's icon shows at 100 and the preview at 155.
     * get reads the top layer only.
     */
    private static final Property<LayerDrawable, Integer> ICON_ALPHA_SUB_LAYER =
            new Property<LayerDrawable, Integer>(Integer.TYPE, "icon_alpha_sub_layer") {
                @Override
                public Integer get(LayerDrawable object) {
                    return object.getDrawable(LAYER_TOP).getAlpha();
                }

                @Override
                public void set(LayerDrawable object, Integer value) {
                    object.getDrawable(LAYER_TOP).setAlpha(value);
                    object.getDrawable(LAYER_BOTTOM).setAlpha(MAX_ALPHA - value);
                    object.invalidateSelf();
                }
            };
    /**
     * Spring lists, one per path or role. Each is filled by its add method, released by its init
     * method, and stopped and emptied by resetCategoryAnimState. mAllDotAnims also holds dot
     * springs that sit in the other lists, so cancelAllDotAnim can reach them on their own.
     */
    private final ArrayList<COUISpringAnimation> mQuiteAllAppAnimationForFolder =
            new ArrayList<>();
    private final ArrayList<COUISpringAnimation> mLowAnimationForFolder = new ArrayList<>();
    private final ArrayList<COUISpringAnimation> mAllAnimsForCategoryItem = new ArrayList<>();
    private final ArrayList<COUISpringAnimation> mAllAnimsForCategoryName = new ArrayList<>();
    private final ArrayList<COUISpringAnimation> mAllAnimsForCategoryZero = new ArrayList<>();
    private final ArrayList<COUISpringAnimation> mAllDotAnims = new ArrayList<>();
    private final ArrayList<COUISpringAnimation> mAllAnimsForLessItem = new ArrayList<>();
    /**
     * Zero-length ValueAnimators whose only job is the start delay before each name spring is
     * released.
     */
    private final ArrayList<ValueAnimator> mDelayAnimatorForName = new ArrayList<>();
    /**
     * Items whose fancy drawable was swapped for a static bitmap, mapped to the adapter position
     * they had at that moment. resetFancyIcon restores only the items still at that position.
     */
    private final HashMap<BubbleTextView, Integer> mFancyIconBubbleTextView = new HashMap<>();
    /**
     * Springs still counted for the current path. Each path resets it to zero, adds one per spring
     * as it attaches the end listener, and does its finishing work in the listener call that
     * brings it back to zero.
     */
    private final AtomicInteger mRunningAnimationsCount = new AtomicInteger(0);
    /**
     * Category items touched by the current run. They are kept so the finish can switch their
     * multi-node drawing off and cancelAllDotAnim can reset their dots.
     */
    private final ArrayList<BubbleTextView> mAllAnimIconBubbleTextView = new ArrayList<>();
    /**
     * Alpha progress of each animated item, keyed by adapter position. Entries are created on
     * first use with the direction's start values and read back as the start of new springs, so a
     * close begun mid-open continues from the current alphas. The map is cleared once a run ends
     * uncancelled.
     */
    private final HashMap<Integer, CategoryAlphaAnimParam> mCategoryAlphaAnimParamMap =
            new HashMap<>();
    /**
     * With no first page, the constructor returns before setting mCategoryRecyclerView, mContext,
     * mDeviceProfile, mIsOpening, mAsyncManager and the tablet-layout flag.
     */
    public boolean mInvalidInit;
    protected CategoryPagedView mContent;
    protected GradientDrawable mFolderBackground;
    protected OplusCategoryIconContainer mFolderIcon;
    protected COUIRecyclerView mCategoryRecyclerView;
    protected DeviceProfile mDeviceProfile;
    protected CategoryFolder mFolder;
    /**
     * Direction of this run. It is read by showCategoryAnimation, the name delays, resetFancyIcon
     * and the zoom animator listeners.
     */
    protected boolean mIsOpening;
    /**
     * Cross-fade ObjectAnimators queued by addAnimForIconChange and played together in
     * mAnimatorSet.
     */
    private Collection<Animator> mAnimatorList = new ArrayList<>();
    /**
     * Created anew by each startZoomAnimator call. The close finish paths cancel it if it is still
     * running when the springs are done.
     */
    private ValueAnimator mFolderZoomAnimation;
    private Context mContext;
    private boolean mIsSupportNewTabletLayout;
    private CategoryAnimationSyncManager mAsyncManager;
    /**
     * Path chosen by showCategoryAnimation or initCategoryAnim. updateTranslateYForFolder uses it
     * to decide whether, and how, to compute the collapsed bounds.
     */
    private int mAnimateType = ANIMATE_TYPE_DEFAULT;
    /**
     * Last translation progress reported by the all-apps UX listener while closing. While it is
     * still zero, alpha progress is not applied to the folder.
     */
    float mAllAppTranslationY = 0;
    private AnimatorSet mAnimatorSet;

    /**
     * Takes the folder's content, background and icon container. The recycler view is taken as the
     * first child of page 0's shortcut container. A null first page sets mInvalidInit and stops
     * early.
     */
    public CategoryFolderManager(Folder folder, boolean opening) {
        mInvalidInit = false;
        mFolder = (CategoryFolder) folder;
        mContent = mFolder.mContent;
        mFolderBackground = (GradientDrawable) mFolder.getBackground();
        mFolderIcon = mFolder.mFolderIcon;
        if (mFolder.mContent.getPageAt(0) == null) {
            mInvalidInit = true;
            return;
        }
        mCategoryRecyclerView =
                (COUIRecyclerView)
                        mFolder.mContent
                                .getPageAt(0)
                                .getShortcutsAndWidgets()
                                .getChildAt(0);
        mContext = folder.getContext();
        mDeviceProfile = folder.mActivityContext.getDeviceProfile();
        mIsOpening = opening;
        mAsyncManager = new CategoryAnimationSyncManager(mFolder);
        mIsSupportNewTabletLayout = TabletDrawerNewLayoutConfig.isEnabled();
    }

    /**
     * Queues one spring on a bare FloatValueHolder that runs from start to 1 when opening or to 0
     * when closing. On each frame it writes the value to the item's icon, dot or text alpha, and
     * to the matching field of param so a later run resumes from it. Icons use response 0.6; dots
     * and names use 0.3 when opening and 0.2 when closing. Nothing is released here: the list
     * passed in is released by the caller's init method.
     */
    private void addAlphaAnimForView(
            BubbleTextView view,
            float start,
            ArrayList<COUISpringAnimation> list,
            CategoryAlphaAnimParam param,
            int type,
            boolean open) {
        // Target value: 1 for an open, 0 for a close.
        float startRadio = 1;
        if (!open) {
            startRadio = 0;
        }
        float response;
        if (type == VIEW_ALPHA_ICON_TYPE) {
            response = BASE_ALPHA_RESPONSE;
        } else {
            response = DOT_CLOSE_RESPONSE;
            if (open) {
                response = DOT_OPEN_RESPONSE;
            }
        }
        COUISpringAnimation anim = new COUISpringAnimation(new FloatValueHolder());
        anim.A = SpringForceFactory.create(startRadio, NAME_ALPHA_BOUNCE, response);
        // 起始值
        anim.value = start;
        anim.startValueSet = true;
        anim.k(0.00390625f);
        anim.b(
                (animation, value, velocity) -> {
                    switch (type) {
                        case VIEW_ALPHA_ICON_TYPE:
                            view.setIconAlpha(value);
                            param.setMIconAlpha(value);
                            break;
                        case VIEW_ALPHA_DOT_TYPE:
                            view.mOPlusBtvExtV2.updateSelectDotAlpha(value);
                            view.mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(value);
                            param.setMDotAlpha(value);
                            break;
                        case VIEW_ALPHA_NAME_TYPE:
                            view.setTextAlpha(value);
                            param.setMTextAlpha(value);
                            break;
                        default:
                            break;
                    }
                });
        // Dot springs are also recorded in mAllDotAnims, so cancelAllDotAnim can stop them without
        // touching icon and name springs.
        if (type == VIEW_ALPHA_DOT_TYPE) {
            mAllDotAnims.add(anim);
        }
        list.add(anim);
    }

    /**
     * Adds one z spring on the folder name, targeting 1 when opening and 0 when closing. It only
     * adds the spring to mAllAnimsForCategoryName; initCategoryAnim releases it after the name
     * delay. A fresh open, with no zoom already in progress, first sets the name's alpha to 0.
     */
    private void addAndStartAnimForName(View view, boolean open, boolean isFolderZooming) {
        if (open && !isFolderZooming) {
            view.setAlpha(MIN_ALPHA);
        }
        float response;
        if (open) {
            response = CATEGORY_NAME_OPEN_ALPHA_RESPONSE;
        } else {
            response = CATEGORY_NAME_CLOSE_ALPHA_RESPONSE;
        }
        COUISpringAnimation animation =
                new COUISpringAnimation(view, COUIDynamicAnimation.z, open ? 1f : 0f);
        COUISpringForce force = animation.A;
        force.a(NAME_ALPHA_BOUNCE);
        force.d(response);
        animation.k(0.00390625f);
        mAllAnimsForCategoryName.add(animation);
    }

    /**
     * Builds the spread path. Every position from the real first to the real last visible item
     * gets a ring level from getItemAnimationLevels. Level-0 items go to the stacked preview slots
     * of the folder icon's last child, and all other items go toward the category icon's center.
     * The method returns false with nothing queued when the visible range or the stacked preview
     * params are missing, and initCategoryAnim then finishes at once.
     */
    private boolean addAnimForCategory(
            COUIRecyclerView recyclerView, boolean open, boolean isFolderZooming) {
        // note：滚动时试下直接stopscroll
        if (!open) {
            // On close, a running scroll is stopped first, so the screen positions measured below
            // stay where the items are.
            recyclerView.enableFrameRate(false);
            recyclerView.stopScroll();
            recyclerView.enableFrameRate(true);
        }

        // Running item animations are ended, and further ones ignored until the finish, so the
        // RecyclerView doesn't move items while the springs place them.
        stopItemAnimation(recyclerView);
        setIgnoreItemAnimation(recyclerView, true);
        int numItems = mFolderIcon.getChildCount();

        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int spanCount = layoutManager.getSpanCount(); // 一行列数
        // The real range trims rows lying under the top fade or below the usable screen. firstItem
        // and lastItem give the wider attached range, whose extra items are only hidden or shown
        // at the end.
        int firstVisibleItem = findRealFirstVisibleItem(layoutManager, spanCount);
        int lastVisibleItem = findRealLastVisibleItem(layoutManager, spanCount);
        int firstItem = findFirstVisibleItem(layoutManager, spanCount);
        int lastItem = findLastVisiblePosition(layoutManager);
        // 判空
        if (firstVisibleItem == -1 || lastVisibleItem == -1) {
            return false;
        }

        // note:每行首元素
        int rowStartItem = (firstVisibleItem - 1) / spanCount * spanCount;
        // note:子元素
        BubbleTextView lastChildView =
                (BubbleTextView) mFolderIcon.getChildAt(numItems - 1);
        // rowStartItem is the offset of the first visible row, counting from adapter position 1.
        // With 6 columns and first visible item 7, it is (7 - 1) / 6 * 6 = 6, so item 7 gets
        // relative index 7 - 1 - 6 = 0. The slot layout comes from the folder icon's last child;
        // without a StackedDrawable holding params, the spread can't be built.
        List<PreviewItemDrawingParams> params = getStackedPreviewParams(lastChildView);
        if (params == null) {
            return false;
        }
        // 分类图标中心点
        float width = mFolder.getCategoryIconWidth();
        // Center of the category icon: the point that ring items grow out of and shrink into.
        float height = mFolder.getCategoryIconHeight();
        final float xCenter = mFolder.getCategoryIconLocationX() + width / 2;
        final float yCenter = mFolder.getCategoryIconLocationY() + height / 2;

        // view层叠绘制的图标列表
        ArrayList<PreviewItemDrawingParams> temp =
                new ArrayList<PreviewItemDrawingParams>(params);
        // temp is a new ArrayList, so the reordering below only changes which level-0 item takes
        // which slot.
        int tempSize = temp.size();
        // 动效信息
        int rowCount =
                (lastVisibleItem - firstVisibleItem + 1 + (spanCount - 1)) / spanCount;
        // rowCount rounds up: 9 items in 6 columns give (9 + 5) / 6 = 2 rows. When the last row is
        // partial and more than two full rows show (count > 12 with 6 columns), the last two slots
        // are swapped. swapLastTwoElements only swaps when there are four or more slots.
        int count = lastVisibleItem - firstVisibleItem + 1;
        int remain = count % spanCount;
        if (remain != 0) {
            if (count > (spanCount << 1)) {
                swapLastTwoElements(temp);
            }
        }

        // New tablet layout reorders slots. With 3 slots in one row, A B C becomes A C B. With 4
        // slots in one row, swapping 1 and 3 and then 1 and 2 turns A B C D into A C D B. With two
        // rows, a partial last row and 4 slots, A B C D becomes A D B C.
        if (mIsSupportNewTabletLayout) {
            if (rowCount == 1) {
                if (tempSize == 3) {
                    sortListIcon(temp, temp.size() - 2, temp.size() - 1);
                } else if (tempSize == 4) {
                    sortListIcon(temp, 1, temp.size() - 1);
                    sortListIcon(temp, 1, temp.size() - 2);
                }
            }
            if (rowCount == 2 && remain != 0 && tempSize == 4) {
                sortListIcon(temp, temp.size() - 2, temp.size() - 1);
                sortListIcon(temp, 1, temp.size() - 2);
            }
        }

        // isFirst turns true once a level-0 item has been bound to the folder name, so only the
        // first such item drives the name. child is the index of the next unused slot.
        boolean isFirst = false;
        int child = 0;
        int originChild = firstVisibleItem;
        while (originChild <= lastVisibleItem) {
            // 分类view和图标drawable
            BubbleTextView view =
                    (BubbleTextView)
                            mCategoryRecyclerView.findViewHolderForAdapterPosition(originChild)
                                    .itemView;
            int[] viewPosition = new int[2];
            view.getLocationOnScreen(viewPosition);
            // Screen position minus the current translation gives the item's layout position, even
            // when an earlier run left it displaced. The center adds half the scaled size.
            float viewPositionX = viewPosition[0] - view.getTranslationX();
            float viewPositionY = viewPosition[1] - view.getTranslationY();
            float viewwidth = view.getWidth();
            float viewheight = view.getHeight();
            float viewxCenter = viewPositionX + view.getScaleX() * viewwidth / 2;
            float viewyCenter = viewPositionY + view.getScaleY() * viewheight / 2;

            // Level 0 means the item collapses into the stacked preview. Higher levels are rings
            // further out, and they change the spread's spring response.
            int rowTag = getItemAnimationLevels(originChild - 1 - rowStartItem, rowCount, count,
                    tempSize);
            // Kept so the finish can switch multi-node drawing off again for this item.
            mAllAnimIconBubbleTextView.add(view);
            // Multi-node drawing is turned on for the run if either flag is off; the finish
            // switches all three flags off.
            if (!view.getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT)
                    || !view.getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_ICON_NODE)) {
                view.setMultiNodeEnable(true, true, false);
            }
            // A param left by an interrupted run is reused, so alphas continue from where they
            // stopped. A new param starts with 0 values when opening and 1 when closing, except
            // that level-0 items get 1 for the first alpha value in both directions. The integer
            // argument starts at 0 or 255.
            CategoryAlphaAnimParam alphaParam = mCategoryAlphaAnimParamMap.get(originChild);
            if (alphaParam == null) {
                // 层叠位置的图标保持可见
                float lastVisibleItemAlpha = open ? 0f : 1f;
                if (rowTag == 0) {
                    lastVisibleItemAlpha = 1f;
                }
                alphaParam =
                        new CategoryAlphaAnimParam(
                                originChild,
                                lastVisibleItemAlpha,
                                open ? 0f : 1f,
                                open ? 0f : 1f,
                                open ? MIN_ALPHA : MAX_ALPHA);
                mCategoryAlphaAnimParamMap.put(originChild, alphaParam);
            }

            // A fresh open without a zoom in progress starts the name text hidden. During a zoom,
            // the current text alpha is kept so the spring picks up from it.
            if (open && !isFolderZooming) {
                view.setTextAlpha(MIN_ALPHA);
                alphaParam.setMTextAlpha(MIN_ALPHA);
            }
            float xEnd;
            float yEnd;

            float response = BASE_RESPONSE;
            float responseDelta = BASE_RESPONSE_DELTA;
            float bounce = BASE_BOUNCE;
            if (mIsSupportNewTabletLayout) {
                // 新大屏收拢动效的响应系数调整
                response = BASE_RESPONSE_TABLTE;
                responseDelta = BASE_RESPONSE_DELTA_TABLTE;
                bounce = BASE_BOUNCE_TABLTE;
            }
            // Level-0 items beyond the number of slots get no animation and no setup, because
            // child only advances when a slot is used.
            if (rowTag == 0) {
                // note:层叠icon
                if (child < tempSize) {
                    PreviewItemDrawingParams contact =
                            temp.get(child);
                    float transX = contact.transX;
                    float transY = contact.transY;
                    // 图标大小缩放
                    float shrinkScale =
                            lastChildView.getIconSize()
                                    / (float) view.getIconSize();
                    // contactScale makes the item's icon match its slot. For example, slot scale
                    // 0.4, last-child icon size 120 and item icon size 150 give 0.4 * 120 / 150 =
                    // 0.32.
                    float contactScale = contact.scale * shrinkScale;
                    // A top-left pivot lets scale and the slot translation act from the same
                    // origin. The folder name gets the same pivot because the first stacked item
                    // copies its values to it.
                    view.setPivotX(0f);
                    view.setPivotY(0f);
                    mFolder.mFolderName.setPivotX(0f);
                    mFolder.mFolderName.setPivotY(0f);

                    // 计算最后一个 ItemView 图标的位置和 Scale及在层叠中的位置
                    Rect rect = new Rect();
                    view.getIconBounds(rect);
                    // Translation that puts this view's icon top-left corner on the preview slot:
                    // the category icon origin plus the slot offset plus the icon bounds inset,
                    // minus where the icon starts when the view is scaled by contactScale.
                    float initTransXLastItem =
                            mFolder.getCategoryIconLocationX()
                                    + transX
                                    + mFolder.getCategoryIconBounds().left
                                    - (viewPositionX + rect.left * contactScale);
                    float initTransYLastItem =
                            mFolder.getCategoryIconLocationY()
                                    + transY
                                    + mFolder.getCategoryIconBounds().top
                                    - (viewPositionY + rect.top * contactScale);
                    // An open starts the item already placed in its slot. A close leaves it where
                    // it is and lets the springs carry it to the slot.
                    if (open && !isFolderZooming) {
                        // 设置最后一个 ItemView 的初始状态
                        view.setTranslationX(initTransXLastItem);
                        view.setTranslationY(initTransYLastItem);
                        view.setScaleX(contactScale);
                        view.setScaleY(contactScale);

                        // 更新dot初始alpha
                        view.mOPlusBtvExtV2.updateSelectDotAlpha(0f);
                        view.mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(0f);
                        alphaParam.setMDotAlpha(0f);

                        // 设置名称的初始动画属性
                        if (!isFirst) {
                            // Only the first stacked item places the folder name.
                            mFolder.mFolderName.setTranslationX(initTransXLastItem);
                            mFolder.mFolderName.setTranslationY(initTransYLastItem);
                        }
                    }

                    // 应用icon动画
                    addAnimForIconChange(
                            alphaParam,
                            view,
                            open,
                            contact,
                            isFolderZooming);

                    // The icon of a level-0 item cross-fades with its slot's preview bitmap
                    // through addAnimForIconChange. Only its dot and name get alpha springs here.
                    addAlphaAnimForView(
                            view, alphaParam.getMDotAlpha(),
                            mAllAnimsForCategoryZero, alphaParam, VIEW_ALPHA_DOT_TYPE, open);
                    addAlphaAnimForView(
                            view, alphaParam.getMTextAlpha(),
                            mAllAnimsForCategoryZero, alphaParam, VIEW_ALPHA_NAME_TYPE, open);
                    // The u and v springs end at 1 when opening and at contactScale when closing.
                    // For the first stacked item, each value is also copied to the folder name's
                    // scale.
                    COUISpringAnimation springAnimationX =
                            new COUISpringAnimation(view, COUIDynamicAnimation.u, open ?
                                    1f : contactScale);
                    COUISpringForce forceX = springAnimationX.A;
                    // An open uses the layout's base bounce and response. A close uses
                    // CLOSE_BOUNCE and CLOSE_RESPONSE with no per-level change.
                    forceX.a(open ? bounce : CLOSE_BOUNCE);
                    forceX.d(open ? response : CLOSE_RESPONSE);
                    springAnimationX.k(0.002f);
                    if (!isFirst) {
                        springAnimationX.b(
                                (animation, value, velocity) -> {
                                    mFolder.mFolderName.setScaleX(value);
                                });
                    }
                    mAllAnimsForCategoryZero.add(springAnimationX);

                    COUISpringAnimation springAnimationY =
                            new COUISpringAnimation(view, COUIDynamicAnimation.v, open ?
                                    1f : contactScale);
                    COUISpringForce forceY = springAnimationY.A;
                    forceY.a(open ? bounce : CLOSE_BOUNCE);
                    forceY.d(open ? response : CLOSE_RESPONSE);
                    springAnimationY.k(0.002f);

                    if (!isFirst) {
                        springAnimationY.b(
                                (animation, value, velocity) -> {
                                    mFolder.mFolderName.setScaleY(value);
                                });
                    }
                    mAllAnimsForCategoryZero.add(springAnimationY);

                    // These s and t springs run on the item and end at 0 when opening or at the
                    // slot offset when closing. For the first stacked item, their values are also
                    // copied to the folder name's translation.
                    COUISpringAnimation springAnimationFolderNameX =
                            new COUISpringAnimation(view, COUIDynamicAnimation.s,
                                    open ? 0f : initTransXLastItem);
                    COUISpringForce forceFolderNameX = springAnimationFolderNameX.A;
                    forceFolderNameX.a(open ? bounce : CLOSE_BOUNCE);
                    forceFolderNameX.d(open ? response : CLOSE_RESPONSE);
                    springAnimationFolderNameX.k(0.001f);
                    if (!isFirst) {
                        springAnimationFolderNameX.b(
                                (animation, value, velocity) -> {
                                    mFolder.mFolderName.setTranslationX(value);
                                });
                    }
                    mAllAnimsForCategoryZero.add(springAnimationFolderNameX);

                    COUISpringAnimation springAnimationFolderNameY =
                            new COUISpringAnimation(view, COUIDynamicAnimation.t,
                                    open ? 0f : initTransYLastItem);
                    COUISpringForce forceFolderNameY = springAnimationFolderNameY.A;
                    forceFolderNameY.a(open ? bounce : CLOSE_BOUNCE);
                    forceFolderNameY.d(open ? response : CLOSE_RESPONSE);
                    springAnimationFolderNameY.k(0.001f);
                    if (!isFirst) {
                        springAnimationFolderNameY.b(
                                (animation, value, velocity) -> {
                                    mFolder.mFolderName.setTranslationY(value);
                                });
                    }
                    mAllAnimsForCategoryZero.add(springAnimationFolderNameY);
                    // Later level-0 items leave the folder name alone.
                    isFirst = true;
                    child++;
                }
            } else if (open && !isFolderZooming) {
                // 四周item从分类图标中心展开的初始状态
                view.setTranslationX(xCenter - viewxCenter);
                view.setTranslationY(yCenter - viewyCenter);
                view.setIconAlpha(0f);
                alphaParam.setMIconAlpha(0f);
                view.setScaleX(0f);
                view.setScaleY(0f);
            }
            // note:四周item缩放
            if (rowTag != 0) {
                // 重设dot和icon
                replaceFancyIcon(view);
                // A pivot left at zero by a stacked-branch run is moved back to the item's center.
                // replaceFancyIcon above has already swapped any fancy drawable for a static
                // bitmap for the run.
                if (view.getPivotX() == 0f
                        || view.getPivotY() == 0f) {
                    view.setPivotX(viewwidth / 2);
                    view.setPivotY(viewheight / 2);
                }
                // Ring items get icon, dot and name alpha springs, all queued in
                // mAllAnimsForCategoryItem.
                addAlphaAnimForView(
                        view, alphaParam.getMIconAlpha(),
                        mAllAnimsForCategoryItem, alphaParam, VIEW_ALPHA_ICON_TYPE, open);
                addAlphaAnimForView(
                        view, alphaParam.getMDotAlpha(),
                        mAllAnimsForCategoryItem, alphaParam, VIEW_ALPHA_DOT_TYPE, open);
                addAlphaAnimForView(
                        view, alphaParam.getMTextAlpha(),
                        mAllAnimsForCategoryItem, alphaParam, VIEW_ALPHA_NAME_TYPE, open);
                COUISpringAnimation springAnimationX =
                        new COUISpringAnimation(view, COUIDynamicAnimation.u, open ? 1f : 0);
                COUISpringForce forceX = springAnimationX.A;
                forceX.a(open ? bounce : CLOSE_BOUNCE);
                // Response grows with ring level when opening and shrinks with it when closing. On
                // a phone, level 2 opens at 0.5 + 0.02 * 2 = 0.54 and closes at 0.4 - 2 * 0.01 =
                // 0.38.
                forceX.d(open
                        ? response + responseDelta * rowTag
                        : CLOSE_RESPONSE
                        - rowTag
                        * BASE_CLOSE_RESPONSE_DELTA);
                springAnimationX.k(0.002f);
                mAllAnimsForCategoryItem.add(springAnimationX);
                COUISpringAnimation springAnimationY =
                        new COUISpringAnimation(view, COUIDynamicAnimation.v, open ? 1f : 0);
                COUISpringForce forceY = springAnimationY.A;
                forceY.a(open ? bounce : CLOSE_BOUNCE);
                forceY.d(open
                        ? response + responseDelta * rowTag
                        : CLOSE_RESPONSE
                        - rowTag
                        * BASE_CLOSE_RESPONSE_DELTA);
                springAnimationY.k(0.002f);
                mAllAnimsForCategoryItem.add(springAnimationY);
                // The s and t springs end at 0 when opening. When closing, they end at the offset
                // that puts the item's center on the category icon's center.
                xEnd = open ? 0f : (xCenter - viewxCenter);
                COUISpringAnimation translationXAnimation =
                        new COUISpringAnimation(view, COUIDynamicAnimation.s, xEnd);
                COUISpringForce translationXForce = translationXAnimation.A;
                translationXForce.a(open ? bounce : CLOSE_BOUNCE);
                translationXForce.d(open
                        ? response + responseDelta * rowTag
                        : CLOSE_RESPONSE
                        - rowTag
                        * BASE_CLOSE_RESPONSE_DELTA);
                translationXAnimation.k(0.001f);
                mAllAnimsForCategoryItem.add(translationXAnimation);
                yEnd = open ? 0f : (yCenter - viewyCenter);
                COUISpringAnimation translationYAnimation =
                        new COUISpringAnimation(view, COUIDynamicAnimation.t, yEnd);
                COUISpringForce translationYForce = translationYAnimation.A;
                translationYForce.a(open ? bounce : CLOSE_BOUNCE);
                translationYForce.d(open
                        ? response + responseDelta * rowTag
                        : CLOSE_RESPONSE
                        - rowTag
                        * BASE_CLOSE_RESPONSE_DELTA);
                translationYAnimation.k(0.001f);
                mAllAnimsForCategoryItem.add(translationYAnimation);
            }
            originChild++;
        }

        // 不可见分类项状态调整
        if (lastVisibleItem < lastItem) {
            // Attached items outside the real range get no springs: they are set invisible on
            // close and visible on open.
            updateVisibilityForItems(lastVisibleItem + 1, lastItem, open);
        }
        if (firstItem != -1 && firstItem < firstVisibleItem) {
            updateVisibilityForItems(firstItem, firstVisibleItem - 1, open);
        }
        return true;
    }

    /**
     * Replaces the item's icon with a two-layer drawable: the slot's preview bitmap below and the
     * item's own icon on top. It then queues an ObjectAnimator on ICON_ALPHA_SUB_LAYER from the
     * param's stored cross-fade alpha to 255 when opening, or to 0 when closing. Every frame is
     * written back into param, so a reversed run starts from the current split. The animator is
     * only queued; initCategoryAnim plays it.
     */
    private void addAnimForIconChange(
            CategoryAlphaAnimParam param,
            BubbleTextView view,
            boolean open,
            PreviewItemDrawingParams contact,
            boolean isFolderZooming) {
        replaceFancyIcon(view);
        Drawable viewDrawable = view.getIcon();
        // A two-layer icon left by an interrupted run is unwrapped to its top layer, so the layers
        // don't nest.
        if (viewDrawable instanceof LayerDrawable) {
            viewDrawable = ((LayerDrawable) viewDrawable).getDrawable(LAYER_TOP);
        }
        FastBitmapDrawable bitmapLastItemContactDrawable =
                (FastBitmapDrawable) contact.drawable;
        // A new drawable from the constant state is faded, rather than the instance the stacked
        // preview holds. For an app under limited start, that copy is swapped for its
        // limited-start drawable.
        if (bitmapLastItemContactDrawable.getConstantState() != null) {
            bitmapLastItemContactDrawable =
                    (FastBitmapDrawable)
                            bitmapLastItemContactDrawable.getConstantState().newDrawable();

            // 受限启动的应用使用受限图标
            WorkspaceItemInfo item = contact.item;
            if (item != null
                    && item.getTargetPackage() != null
                    && (AppLimitedStartUpManager.getInstance(mContext)
                    .isAppLimited(item.getTargetPackage())
                    || item.mLimitedStart)) {
                bitmapLastItemContactDrawable =
                        AppLimitedStartUpManager.getInstance(mContext)
                                .getLimitedDrawable(item, bitmapLastItemContactDrawable);
            }
        }

        // For example, a stored alpha of 100 shows the item's icon at 100 and the preview at 155,
        // the same split the property keeps during the animation.
        int iconChangeAlpha = param.getMIconChangeAnimAlpha();
        viewDrawable.setAlpha(iconChangeAlpha);
        bitmapLastItemContactDrawable.setAlpha(MAX_ALPHA - iconChangeAlpha);
        LayerDrawable sublayerDrawable =
                new LayerDrawable(
                        new Drawable[]{bitmapLastItemContactDrawable, viewDrawable});
        view.setIcon(sublayerDrawable);
        final int endAlpha = (open ? MAX_ALPHA : MIN_ALPHA);
        ObjectAnimator alphaAnimator =
                ObjectAnimator.ofInt(
                        sublayerDrawable,
                        ICON_ALPHA_SUB_LAYER,
                        new int[]{iconChangeAlpha, endAlpha});
        alphaAnimator.setDuration(LAYER_ANIM_DURATION);
        alphaAnimator.setInterpolator(
                new COUISpringInterpolator((double) BITMAP_ALPHA_RESPONSE, 0));
        // 更新value
        alphaAnimator.addUpdateListener(
                animation -> updateIconChangeAlpha(param, animation));
        alphaAnimator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // An open that runs to the end leaves the top layer at 255, and the plain
                        // icon is swapped in. A close ends at 0 and keeps the layers.
                        if (sublayerDrawable.getDrawable(LAYER_TOP).getAlpha() == MAX_ALPHA) {
                            view.setIcon(sublayerDrawable.getDrawable(LAYER_TOP));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
        mAnimatorList.add(alphaAnimator);
    }

    /**
     * Builds the few-items path, used when the category holds no more apps than the folder icon
     * has children. The item at adapter position i + 1 goes between its grid cell and the icon of
     * folder-icon child i, scaling between its own size and that child's. The first item drives
     * the folder name. A progress spring added at the end can complete a close early in select
     * state.
     */
    private void addAnimForLessItem(
            COUIRecyclerView recyclerView, boolean isOpenFolder, boolean isFolderZooming) {
        stopItemAnimation(recyclerView);
        setIgnoreItemAnimation(recyclerView, true);
        // The adapter count minus 2 is taken as the number of apps; with no adapter, the loop does
        // nothing.
        int itemCount =
                recyclerView.getAdapter() != null
                        ? (recyclerView.getAdapter().getItemCount() - 2) : 0;
        // The all-apps content is set to scale 1 while screen positions are measured and restored
        // after the loop, so the targets are computed without that scale.
        AllAppsTransitionController controller = mFolder.getLauncher().getAllAppsController();
        float viewScale = 1;
        if (controller instanceof OplusAllAppsTransitionController) {
            View content = (((OplusAllAppsTransitionController) controller).getAllAppContent());
            if (content != null) {
                viewScale = content.getScaleX();
                content.setScaleY(1);
                content.setScaleX(1);
            }
        }

        float bounce = isOpenFolder ? LESS_ITEM_OPEN_BOUNCE : LESS_ITEM_CLOSE_BOUNCE;
        float response = isOpenFolder ? LESS_ITEM_OPEN_RESPONSE : LESS_ITEM_CLOSE_RESPONSE;
        boolean isFirst = false;
        for (int child = 0; child < itemCount; child++) {
            if (recyclerView.findViewHolderForAdapterPosition(child) == null) {
                continue;
            }
            // 分类view和图标drawable
            BubbleTextView view =
                    (BubbleTextView)
                            recyclerView.findViewHolderForAdapterPosition(child + 1).itemView;
            int[] viewPosition = new int[2];
            view.getLocationOnScreen(viewPosition);
            Rect rect = new Rect();
            view.getIconBounds(rect);
            float iconScale = 1; // 初始缩放
            float viewPositionX = viewPosition[0] - view.getTranslationX();
            float viewPositionY = viewPosition[1] - view.getTranslationY();

            BubbleTextView contactView =
                    (BubbleTextView) mFolderIcon.getChildAt(child);
            int[] position = new int[2];
            contactView.getLocationOnScreen(position);
            Rect contactRect = new Rect();
            contactView.getIconBounds(contactRect);
            float iconContactScale = 1; // 初始缩放
            float positionX = position[0];
            float positionY = position[1];

            // 设置缩放的基准点为左上角
            view.setPivotX(0f);
            view.setPivotY(0f);
            // For example, a child icon of 60 and an item icon of 150 give 0.4. xEnd and yEnd move
            // the item's icon top-left, scaled by 0.4, onto the child's icon top-left.
            float shrinkScale = (float) contactView.getIconSize() / (float) view.getIconSize();
            float iconShrinkScale = iconScale * shrinkScale;
            float mTargetNewX =
                    viewPositionX + rect.left * iconShrinkScale;
            float mTargetNewY =
                    viewPositionY + rect.top * iconShrinkScale;
            float mTargetX =
                    positionX + contactRect.left * iconContactScale;
            float mTargetY =
                    positionY + contactRect.top * iconContactScale;
            // 计算 Translation
            float xEnd = mTargetX - mTargetNewX;
            float yEnd = mTargetY - mTargetNewY;

            // A new param starts its first value and its integer value at full in both directions,
            // and its other two at 0 when opening or 1 when closing.
            CategoryAlphaAnimParam alphaParam = mCategoryAlphaAnimParamMap.get(child);
            if (alphaParam == null) {
                alphaParam =
                        new CategoryAlphaAnimParam(
                                child,
                                1f,
                                isOpenFolder ? 0f : 1f,
                                isOpenFolder ? 0f : 1f,
                                MAX_ALPHA);
                mCategoryAlphaAnimParamMap.put(child, alphaParam);
            }
            mAllAnimIconBubbleTextView.add(view);
            view.setAlpha(1);
            if (!view.getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT)
                    || !view.getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_ICON_NODE)) {
                view.setMultiNodeEnable(true, true, false);
            }
            // 打开状态就更新名字、通知badge、图标位置和大小
            if (isOpenFolder && !isFolderZooming) {
                // A fresh open starts each item on its folder-icon child at the child's size, with
                // its dot near zero and its name hidden.
                view.setTranslationX(xEnd);
                view.setTranslationY(yEnd);
                view.setScaleX(iconShrinkScale);
                view.setScaleY(iconShrinkScale);
                view.setIconAlpha(1f);
                // 更新dot初始alpha
                view.mOPlusBtvExtV2.updateSelectDotAlpha(LESS_ITEM_SELECT_START_VALUE);
                view.mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(LESS_ITEM_SELECT_START_VALUE);
                alphaParam.setMDotAlpha(0f);
                view.setTextAlpha(MIN_ALPHA);
                // 文字透明
                alphaParam.setMTextAlpha(0f);
                // 设置名称初值
                if (!isFirst) {
                    mFolder.mFolderName.setTranslationX(xEnd);
                    mFolder.mFolderName.setTranslationY(yEnd);
                }
            }

            // icon自己的动画
            COUISpringAnimation springAnimationXSelf =
                    new COUISpringAnimation(view, COUIDynamicAnimation.u, isOpenFolder ? 1f :
                            iconShrinkScale);
            // The u and v springs end at 1 or iconShrinkScale. The s and t springs end at 0 or at
            // the offset onto the child. All four share the path's bounce and response.
            COUISpringForce forceXSelf = springAnimationXSelf.A;
            forceXSelf.a(bounce);
            forceXSelf.d(response);
            springAnimationXSelf.k(0.002f);
            mAllAnimsForLessItem.add(springAnimationXSelf);
            COUISpringAnimation springAnimationYSelf =
                    new COUISpringAnimation(view, COUIDynamicAnimation.v, isOpenFolder ?
                            1f : iconShrinkScale);
            COUISpringForce forceYSelf = springAnimationYSelf.A;
            forceYSelf.a(bounce);
            forceYSelf.d(response);
            springAnimationYSelf.k(0.002f);
            mAllAnimsForLessItem.add(springAnimationYSelf);
            COUISpringAnimation springAnimationX =
                    new COUISpringAnimation(view, COUIDynamicAnimation.s,
                            isOpenFolder ? 0f : xEnd);
            COUISpringForce forceX = springAnimationX.A;
            forceX.a(bounce);
            forceX.d(response);
            springAnimationX.k(0.001f);
            // The first item's s and t values are copied to the folder name's translation, through
            // setFolderNameTranslationXFrom and an inline listener.
            if (!isFirst) {
                springAnimationX.b(
                        (animation, value, velocity) -> setFolderNameTranslationXFrom(this, animation, value, velocity));
            }
            mAllAnimsForLessItem.add(springAnimationX);
            COUISpringAnimation springAnimationY =
                    new COUISpringAnimation(view, COUIDynamicAnimation.t,
                            isOpenFolder ? 0f : yEnd);
            COUISpringForce forceY = springAnimationY.A;
            forceY.a(bounce);
            forceY.d(response);
            springAnimationY.k(0.001f);
            if (!isFirst) {
                springAnimationY.b((animation, value, velocity) -> {
                    mFolder.mFolderName.setTranslationY(value);
                });
            }
            mAllAnimsForLessItem.add(springAnimationY);

            /** 控制名称，通知脏点和selectview的状态* */
            addNameAnimForLessItem(mFolder.mFolderName, isOpenFolder, isFolderZooming);
            // 名字透明度变化
            addAlphaAnimForView(
                    view, alphaParam.getMDotAlpha(),
                    mAllAnimsForLessItem, alphaParam, VIEW_ALPHA_DOT_TYPE, isOpenFolder);
            // Dot and name alpha springs for the item are queued with the rest of the path.
            addAlphaAnimForView(
                    view, alphaParam.getMTextAlpha(),
                    mAllAnimsForLessItem, alphaParam, VIEW_ALPHA_NAME_TYPE, isOpenFolder);
            // On close, the folder-icon children drop any select state and their dots are hidden.
            if (!isOpenFolder) {
                if (mFolder.getLauncher().isAllAppsViewInSelectState()) {
                    contactView.mOPlusBtvExtV2.applySelectedState(false, 0, false);
                }
                contactView.mOPlusBtvExtV2.forceHideDot(true, false);
            }
            // The child's icon is hidden in both directions while the item stands in for it.
            contactView.setIconAlpha(MIN_ALPHA);
            isFirst = true;
        }
        // Restores the scale saved before measuring.
        if (controller instanceof OplusAllAppsTransitionController) {
            View content = (((OplusAllAppsTransitionController) controller).getAllAppContent());
            if (content != null) {
                content.setScaleY(viewScale);
                content.setScaleX(viewScale);
            }
        }
        // The closing flag is set only for a close. The progress spring is added last, with the
        // same bounce and response.
        mFolder.setAnimateClosing(!isOpenFolder);
        addLessItemProgressAnim(isOpenFolder, bounce, response);
    }

    /**
     * Low-level path: one z spring toward 1 or 0, and u and v springs toward 1 or 0.85, all on the
     * whole folder with no bounce and response 0.3 (open) or 0.2 (close). A fresh open first sets
     * the folder to alpha 0 and scale 0.85.
     */
    private void addAnimForLowFolder(
            CategoryFolder view, boolean open, boolean isFolderZooming) {
        final float end = open ? 1f : 0f;
        final float scale = open ? 1 : LOW_ANIMATION_SCALE;
        float alphaResponse = open ? LOW_ANIMATION_OPEN_RESPONSE : LOW_ANIMATION_CLOSE_RESPONSE;
        if (open && !isFolderZooming) {
            view.setAlpha(MIN_ALPHA);
            view.setScaleX(LOW_ANIMATION_SCALE);
            view.setScaleY(LOW_ANIMATION_SCALE);
        }
        COUISpringAnimation alphaAnimation =
                new COUISpringAnimation(view, COUIDynamicAnimation.z, end);
        COUISpringForce alphaForce = alphaAnimation.A;
        alphaForce.a(NAME_ALPHA_BOUNCE);
        alphaForce.d(alphaResponse);
        alphaAnimation.k(0.00390625f);
        mLowAnimationForFolder.add(alphaAnimation);

        COUISpringAnimation springAnimationX =
                new COUISpringAnimation(view, COUIDynamicAnimation.u, scale);
        COUISpringForce forceX = springAnimationX.A;
        forceX.a(NAME_ALPHA_BOUNCE);
        forceX.d(alphaResponse);
        springAnimationX.k(0.002f);
        mLowAnimationForFolder.add(springAnimationX);
        COUISpringAnimation springAnimationY =
                new COUISpringAnimation(view, COUIDynamicAnimation.v, scale);
        COUISpringForce forceY = springAnimationY.A;
        forceY.a(NAME_ALPHA_BOUNCE);
        forceY.d(alphaResponse);
        springAnimationY.k(0.002f);
        mLowAnimationForFolder.add(springAnimationY);
    }

    /**
     * Quit path: a z spring toward 0, whose updates go to handleQuitAllAppUpdate, and a t spring
     * toward the display height taken from ScreenInfo.
     */
    private void addAnimForQuitAllApp(CategoryFolder view) {
        float alphaResponse = QUIT_ALL_APP_ANIMATION_ALPHA_RESPONSE;
        COUISpringAnimation alphaAnim =
                new COUISpringAnimation(view, COUIDynamicAnimation.z, MIN_ALPHA);
        COUISpringForce alphaForce = alphaAnim.A;
        alphaForce.a(NAME_ALPHA_BOUNCE);
        alphaForce.d(alphaResponse);
        alphaAnim.k(0.00390625f);
        alphaAnim.b(
                (animation, value, velocity) -> quitAllAppAnimationUpdateFrom(this, animation, value, velocity));
        mQuiteAllAppAnimationForFolder.add(alphaAnim);

        final int MOVE_Y = ScreenInfo.getDisplayScreenSize(mContext)[1];
        float springAnimationMoveSpeed = QUIT_ALL_APP_ANIMATION_TRANSLATE_RESPONSE;
        COUISpringAnimation springAnimationXSelf =
                new COUISpringAnimation(view, COUIDynamicAnimation.t, MOVE_Y);
        COUISpringForce moveForce = springAnimationXSelf.A;
        moveForce.a(NAME_ALPHA_BOUNCE);
        moveForce.d(springAnimationMoveSpeed);
        springAnimationXSelf.k(0.001f);
        mQuiteAllAppAnimationForFolder.add(springAnimationXSelf);
    }

    /**
     * Counts the spring and attaches an end listener. The call that brings the count to 0 does the
     * finish. Item animations are allowed again. After an uncancelled run, the alpha params are
     * dropped and multi-node drawing is switched off. A close clears the closing flag, cancels a
     * running zoom animator and, if not cancelled, calls closeComplete. An open clears
     * mIsOpenAnimRunning. Fancy icons are then restored and the trace ended.
     */
    private void addEndListenerForAnimate(COUISpringAnimation springAnimation, boolean isOpen) {
        mRunningAnimationsCount.incrementAndGet();
        springAnimation.a(
                new COUIDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(
                            COUIDynamicAnimation animation,
                            boolean canceled,
                            float value,
                            float velocity) {
                        int leftAnim = mRunningAnimationsCount.decrementAndGet();
                        springAnimation.i(this);
                        if (leftAnim == 0) {
                            setIgnoreItemAnimation(mCategoryRecyclerView, false);
                            // 动画正常结束
                            if (!canceled) {
                                mCategoryAlphaAnimParamMap.clear();
                                for (BubbleTextView view : mAllAnimIconBubbleTextView) {
                                    view.setMultiNodeEnable(false, false, false);
                                }
                            }
                            if (!isOpen) {
                                mFolder.setAnimateClosing(false);
                                if (mFolderZoomAnimation != null && mFolderZoomAnimation.isRunning()) {
                                    mFolderZoomAnimation.cancel();
                                }
                                if (!canceled) {
                                    mFolder.closeComplete(true);
                                }
                            } else {
                                mFolder.mIsOpenAnimRunning = false;
                            }
                            resetFancyIcon(canceled);
                            mFancyIconBubbleTextView.clear();
                            mAllAnimIconBubbleTextView.clear();

                            TracePrintUtil.asyncTraceEnd(
                                    isOpen
                                            ? TracePrintUtil.Type.CATEGORY_FOLDER_OPEN
                                            : TracePrintUtil.Type.CATEGORY_FOLDER_CLOSE);
                        }
                    }
                });
    }

    /**
     * Same counting and finish as addEndListenerForAnimate, except that fancy icons are not
     * restored and the tracked views are not cleared.
     */
    private void addEndListenerForLessItem(
            COUISpringAnimation springAnimation, boolean isOpenFolder) {
        mRunningAnimationsCount.incrementAndGet();
        springAnimation.a(
                new COUIDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(
                            COUIDynamicAnimation animation,
                            boolean canceled,
                            float value,
                            float velocity) {
                        int leftAnim = mRunningAnimationsCount.decrementAndGet();
                        springAnimation.i(this);
                        if (leftAnim == 0) {
                            setIgnoreItemAnimation(mCategoryRecyclerView, false);
                            // 动画正常结束
                            if (!canceled) {
                                mCategoryAlphaAnimParamMap.clear();
                                for (BubbleTextView view : mAllAnimIconBubbleTextView) {
                                    view.setMultiNodeEnable(false, false, false);
                                }
                            }
                            if (!isOpenFolder) {
                                mFolder.setAnimateClosing(false);
                                if (mFolderZoomAnimation != null && mFolderZoomAnimation.isRunning()) {
                                    mFolderZoomAnimation.cancel();
                                }
                                if (!canceled) {
                                    mFolder.closeComplete(true);
                                }
                            } else {
                                mFolder.mIsOpenAnimRunning = false;
                            }
                            TracePrintUtil.asyncTraceEnd(
                                    isOpenFolder
                                            ? TracePrintUtil.Type.CATEGORY_FOLDER_OPEN
                                            : TracePrintUtil.Type.CATEGORY_FOLDER_CLOSE);
                        }
                    }
                });
    }

    /**
     * Adds a spring from 0 to 1 on a bare value holder, using the path's bounce and response. Its
     * update listener acts only when closing in select state, once the value is at least 1 and the
     * velocity is exactly 0. It then calls resetCategoryAnimState(false), drops the alpha params,
     * switches off multi-node drawing and completes the close itself.
     */
    private void addLessItemProgressAnim(boolean isOpenFolder, float bounce, float response) {
        // Select state is read once, when the spring is built, not on each frame.
        boolean selectState = mFolder.getLauncher().isAllAppsViewInSelectState();
        COUISpringAnimation animation = new COUISpringAnimation(new FloatValueHolder());
        animation.A = SpringForceFactory.create(1, bounce, response);
        // 起始值
        animation.value = 0f;
        animation.startValueSet = true;
        animation.k(0.001f);
        animation.b(
                (animation1, value, velocity) -> {
                    if (!selectState
                            || isOpenFolder
                            || value < 1f
                            || velocity != NAME_ALPHA_BOUNCE) {
                        return;
                    }
                    resetCategoryAnimState(false);
                    mCategoryAlphaAnimParamMap.clear();
                    for (BubbleTextView view : mAllAnimIconBubbleTextView) {
                        view.setMultiNodeEnable(false, false, false);
                    }
                    mFolder.setAnimateClosing(false);
                    mFolder.closeComplete(true);
                });
        mAllAnimsForLessItem.add(animation);
    }

    /**
     * Adds a z spring on the name toward 1 or 0 to mAllAnimsForCategoryName, so it is released
     * after the name delay. It adds u and v springs toward 1 or 0.6 to mAllAnimsForLessItem, so
     * they are released and counted with the items. A fresh open first sets the name to alpha 0
     * and scale 0.6 with a top-left pivot.
     */
    private void addNameAnimForLessItem(View view, boolean open, boolean isFolderZooming) {
        float end = open ? 1f : 0f;
        final float scale = open ? 1 : LESS_ITEM_NAME_START_SCALE;
        float alphaResponse = open ?
                LESS_ITEM_NAME_ALPHA_OPEN_RESPONSE : LESS_ITEM_NAME_ALPHA_CLOSE_RESPONSE;
        // 名称 Alpha
        if (open && !isFolderZooming) {
            view.setAlpha(MIN_ALPHA);
            view.setScaleX(LESS_ITEM_NAME_START_SCALE);
            view.setScaleY(LESS_ITEM_NAME_START_SCALE);
            view.setPivotX(0f);
            view.setPivotY(0f);
        }

        COUISpringAnimation springAnimationSelf =
                new COUISpringAnimation(view, COUIDynamicAnimation.z, end);
        COUISpringForce alphaForce = springAnimationSelf.A;
        alphaForce.a(NAME_ALPHA_BOUNCE);
        alphaForce.d(alphaResponse);
        springAnimationSelf.k(0.00390625f);
        mAllAnimsForCategoryName.add(springAnimationSelf);

        float bounce = open ? LESS_ITEM_OPEN_BOUNCE : LESS_ITEM_CLOSE_BOUNCE;
        float response = open ? LESS_ITEM_OPEN_RESPONSE : LESS_ITEM_CLOSE_RESPONSE;
        COUISpringAnimation springAnimationXSelf =
                new COUISpringAnimation(view, COUIDynamicAnimation.u, scale);
        COUISpringForce forceXSelf = springAnimationXSelf.A;
        forceXSelf.a(bounce);
        forceXSelf.d(response);
        springAnimationXSelf.k(0.002f);
        mAllAnimsForLessItem.add(springAnimationXSelf);
        COUISpringAnimation springAnimationYSelf =
                new COUISpringAnimation(view, COUIDynamicAnimation.v, scale);
        COUISpringForce forceYSelf = springAnimationYSelf.A;
        forceYSelf.a(bounce);
        forceYSelf.d(response);
        springAnimationYSelf.k(0.002f);
        mAllAnimsForLessItem.add(springAnimationYSelf);
    }

    /**
     * Fallback for an open whose spread can't be built. It puts every attached category item and
     * the folder name at rest, at full alpha and scale 1, and clears stored fancy originals. It
     * hides the stacked icon after marking its dot info as opened, and ends the open state without
     * any animation.
     */
    private void applyCategoryOpenFinalStateAndRefresh(COUIRecyclerView recyclerView) {
        stopItemAnimation(recyclerView);
        setIgnoreItemAnimation(recyclerView, false);
        mCategoryAlphaAnimParamMap.clear();
        // 恢复所有分类 item 终端状态
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            if (view instanceof BubbleTextView) {
                BubbleTextView bubbleTextView = (BubbleTextView) view;
                bubbleTextView.setTranslationX(0.0f);
                bubbleTextView.setTranslationY(0.0f);
                bubbleTextView.setScaleX(1.0f);
                bubbleTextView.setScaleY(1.0f);
                bubbleTextView.setAlpha(1.0f);
                bubbleTextView.setIconAlpha(1.0f);
                bubbleTextView.setTextAlpha(1.0f);
                // Multi-node drawing is switched off, as an uncancelled finish would do.
                bubbleTextView.setMultiNodeEnable(false, false, false);
                bubbleTextView.setOriginFancyDrawable(null);
                bubbleTextView.invalidate();
            }
        }
        // 恢复 folder 名称终端状态
        View folderName = mFolder.mFolderName;
        if (folderName != null) {
            folderName.setAlpha(1.0f);
            folderName.setTranslationX(0.0f);
            folderName.setTranslationY(0.0f);
            folderName.setScaleX(1.0f);
            folderName.setScaleY(1.0f);
        }
        // 更新层叠图标状态
        int childCount = mFolderIcon.getChildCount();
        if (childCount > 0) {
            BubbleTextView childStackedApp =
                    (BubbleTextView) mFolderIcon.getChildAt(childCount - 1);
            if (childStackedApp != null) {
                DotInfo dotInfo = childStackedApp.mDotInfo;
                if (dotInfo instanceof OplusCategoryDotInfo) {
                    ((OplusCategoryDotInfo)dotInfo).setIsFoldOpened(true);
                    if (childStackedApp.getTag() instanceof ArrayList) {
                        childStackedApp.applyDotState(
                                (ArrayList)childStackedApp.getTag(), false);
                    }
                }
                // The stacked icon is hidden because the items now show in the grid; the spread
                // path hides it the same way when it starts.
                childStackedApp.setIconAlpha(0.0f);
                Drawable drawable = childStackedApp.getIcon();
                if (drawable instanceof StackedDrawable) {
                    ((StackedDrawable) drawable).invalidateSelf();
                }
                childStackedApp.invalidate();
            }
        }
        mFancyIconBubbleTextView.clear();
        mAllAnimIconBubbleTextView.clear();
        // 清理开启动画标志
        mFolder.mIsOpenAnimRunning = false;
        recyclerView.invalidate();
        mFolderIcon.invalidate();
        mFolder.invalidate();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG,
                    "applyCategoryOpenFinalStateAndRefresh: stacked icon not ready, skip spread anim");
        }
    }

    /**
     * Removes focus from whichever view inside the category list holds it, if any.
     */
    private void clearFocus() {
        View views = mCategoryRecyclerView.findFocus();
        if (views != null) {
            views.clearFocus();
        }
    }

    /**
     * Forwards a cross-fade frame to applyIconChangeAlpha.
     */
    public static void updateIconChangeAlpha(CategoryAlphaAnimParam param,
                                             ValueAnimator value) {
        applyIconChangeAlpha(param, value);
    }

    /**
     * Stores the animator's current Integer value as the param's cross-fade alpha, so a later run
     * resumes from it. A null value is only logged.
     */
    private static void applyIconChangeAlpha(CategoryAlphaAnimParam param, ValueAnimator animator) {
        if (animator.getAnimatedValue() == null) {
            LogUtils.w(TAG, "animatorLayerAlpha.update, value is null!");
        } else {
            param.setMIconChangeAnimAlpha((Integer) animator.getAnimatedValue());
        }
    }

    /**
     * Forwards to applyFolderNameTranslationY.
     */
    public static void setFolderNameTranslationYFrom(CategoryFolderManager manager,
                                                       COUIDynamicAnimation animation, float value,
                                                       float velocity) {
        manager.applyFolderNameTranslationY(animation, value, velocity);
    }

    /**
     * Walks upward from the first visible position one row (spanCount) at a time while a view is
     * attached, and returns the highest attached row's position. With 6 columns, first visible 14,
     * and views attached at 14 and 8 but not at 2, the result is 8. A result of 0 becomes 1. It
     * returns -1 when nothing is visible or there is no layout manager.
     */
    private int findFirstVisibleItem(GridLayoutManager layoutManager, int spanCount) {
        if (layoutManager != null) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstPosition == -1) {
                return -1;
            }
            int position = firstPosition;
            while (position >= 0) {
                if (layoutManager.findViewByPosition(position) == null) {
                    break;
                }
                position = position - spanCount;
                firstPosition = position + spanCount;
            }
            return firstPosition == 0 ? 1 : firstPosition;
        }
        return -1;
    }

    /**
     * Last visible position, stepped back by one when it is the adapter's final position, so that
     * position is never counted.
     */
    private int findLastVisiblePosition(GridLayoutManager layoutManager) {
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (lastPosition == layoutManager.getItemCount() - 1) {
            lastPosition -= 1;
        }
        return lastPosition;
    }

    /**
     * Checks the first visible position and each position a whole row above it. It keeps the
     * smallest one whose icon bottom on screen, with translation removed, lies below the top fade
     * height. With 6 columns and first visible 13, it checks 13, 7 and 1. If none qualifies, the
     * first visible position is kept. A result of 0 becomes 1, and a missing layout manager gives
     * -1.
     */
    private int findRealFirstVisibleItem(GridLayoutManager layoutManager, int spanCount) {
        if (layoutManager != null) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int result = firstPosition;
            int fadeHeight =
                    mContext.getResources()
                            .getDimensionPixelSize(R.dimen.category_fold_top_fade_height_one);
            while (firstPosition >= 0) {
                if (layoutManager.findViewByPosition(firstPosition) != null) {
                    View view = layoutManager.findViewByPosition(firstPosition);
                    if (view instanceof BubbleTextView) {
                        BubbleTextView bubbleTextView = (BubbleTextView) view;
                        int[] position = new int[2];
                        bubbleTextView.getLocationOnScreen(position);
                        float positionY = position[1] - view.getTranslationY();
                        Rect rect = new Rect();
                        bubbleTextView.getIconBounds(rect);
                        int iconBottom = rect.bottom;
                        if (positionY + iconBottom > fadeHeight) {
                            result = firstPosition;
                        }
                    }
                }
                firstPosition -= spanCount;
            }
            return result == 0 ? 1 : result;
        }
        return -1;
    }

    /**
     * Walks forward from the last visible item until an icon's top would reach the usable screen
     * bottom, then returns the last position of the row before it. Row ends are multiples of
     * spanCount because items start at position 1. With 6 columns, a failing position 15 gives 15
     * - 15 % 6 = 12, and 18 gives 18 - 6 = 12. If every checked icon fits, the last fitting
     * position is returned.
     */
    private int findRealLastVisibleItem(GridLayoutManager layoutManager, int spanCount) {
        if (layoutManager != null) {
            int lastPosition = findLastVisiblePosition(layoutManager);
            int result = lastPosition;
            boolean selectState = mFolder.getLauncher().isAllAppsViewInSelectState();
            boolean allowMaterialBlur =
                    LauncherAnimConfig.isLevelBPlusOrHigher()
                            && OplusBlurProperties
                            .getSysMaterialBlurSwitchEnable();
            boolean isThreeButton =
                    DisplayController.INSTANCE.get(mContext).isInThreeButtonMode();
            // In select state, the usable height loses a bottom bar height. That height is chosen
            // by material blur support and by three-button versus gesture navigation.
            int navHeight = 0;
            if (selectState) {
                if (allowMaterialBlur) {
                    if (isThreeButton) {
                        navHeight =
                                mContext.getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.category_three_button_select_bottom_high_three);
                    } else {
                        navHeight =
                                mContext.getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.category_gesture_select_bottom_high_three);
                    }
                } else {
                    if (isThreeButton) {
                        navHeight =
                                mContext.getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.category_three_button_select_bottom_low_two);
                    } else {
                        navHeight =
                                mContext.getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.category_gesture_select_bottom_low_two);
                    }
                }
            }

            int displayHeight =
                    ScreenInfo.getDisplayScreenSize(mContext)[1] - navHeight;
            while (lastPosition < layoutManager.getItemCount() - 1) {
                View view = layoutManager.findViewByPosition(lastPosition);
                if (view instanceof BubbleTextView) {
                    BubbleTextView bubbleTextView = (BubbleTextView) view;
                    Rect rect = new Rect();
                    bubbleTextView.getIconBounds(rect);
                    int[] position = new int[2];
                    view.getLocationOnScreen(position);
                    float positionY = position[1] - view.getTranslationY();
                    // 以中心为基准缩放时的偏移
                    float scaleOffset = 0;
                    // An item scaled about its center has its top (1 - scaleY) * height / 2 lower.
                    // For example, a 200 px item at scale 0.5 is 50 px lower, and subtracting that
                    // gives the icon top at rest.
                    if (bubbleTextView.getPivotY() != 0f) {
                        scaleOffset =
                                (1 - bubbleTextView.getScaleY())
                                        * bubbleTextView.getHeight()
                                        / 2;
                    }
                    int iconTop = rect.top;
                    float futureDisplayTop = positionY + iconTop - scaleOffset;

                    if (futureDisplayTop < displayHeight) {
                        result = lastPosition;
                    } else {
                        int rows = lastPosition % spanCount;
                        if (rows == 0) {
                            return lastPosition - spanCount;
                        }
                        return lastPosition - rows;
                    }
                }
                lastPosition++;
            }
            return result;
        }
        return -1;
    }


    /**
     * Posts the final-state fallback to the RecyclerView, so it runs later on the UI thread
     * instead of inside the current call.
     */
    private void finishCategoryOpenInOneFrame(final COUIRecyclerView recyclerView) {
        recyclerView.post(() -> finishOpenInOneFrameFrom(this, recyclerView));
    }

    /**
     * Forwards the posted call to finishCategoryOpenFrame.
     */
    public static void finishOpenInOneFrameFrom(CategoryFolderManager category,
                                                final COUIRecyclerView recyclerView) {
        category.finishCategoryOpenFrame(recyclerView);
    }

    /**
     * Active all-apps list, or null when the launcher has no apps view.
     */
    private AllAppsRecyclerView getAllAppRecyclerView(CategoryFolder folder) {
        BaseAllAppsContainerView container = folder.getLauncher().getAppsView();
        return container == null ? null : container.getActiveRecyclerView();
    }

    /**
     * The apps view's content when it is an OplusCategoryPagedView; otherwise null.
     */
    private OplusCategoryPagedView getCategoryPagedView(CategoryFolder folder) {
        BaseAllAppsContainerView container = folder.getLauncher().getAppsView();
        View view = container == null ? null : container.getContentView();
        return view instanceof OplusCategoryPagedView ? (OplusCategoryPagedView) view : null;
    }

    /**
     * Slot params of the stacked drawable shown by the given folder-icon child. Returns null for a
     * missing view, a non-stacked icon, or absent or empty params. addAnimForCategory copies the
     * list before reordering it.
     */
    private List<PreviewItemDrawingParams> getStackedPreviewParams(
            BubbleTextView userFolderView) {
        if (userFolderView == null) {
            return null;
        }
        Drawable d = userFolderView.getIcon();
        if (!(d instanceof StackedDrawable)) {
            return null;
        }
        BFPreviewItemDrawingParams params =
                ((StackedDrawable) d).getMPreviewItemsPram();
        if (params == null) {
            return null;
        }
        List<PreviewItemDrawingParams> currentPreviewParams = params.getCurrentStackedParams();
        if (currentPreviewParams == null || currentPreviewParams.isEmpty()) {
            return null;
        }
        return currentPreviewParams;
    }

    /**
     * Forwards a quit-path z spring frame to handleQuitAllAppUpdate.
     */
    public static void quitAllAppAnimationUpdateFrom(CategoryFolderManager manager,
                                                     COUIDynamicAnimation springAnimation,
                                                     float value, float velocity) {
        manager.handleQuitAllAppUpdate(springAnimation, value, velocity);
    }

    /**
     * Level rules for the new tablet layout; a 4-column grid uses the old rules. Returning 0 puts
     * an item in the stack. This happens for the last item of the last full row when the last row
     * is partial, for the second-to-last of the first of two rows, and for the last item of a
     * single row. For example, 6 columns and 10 items give 10 % 6 = 4, so positions 5 and 1 * 6 -
     * 2 = 4 become 0.
     */
    private int handleNewTabletLayout(int tag, int position, int rowCount, int count, int dSize,
                                      int spanCount) {
        if (spanCount == 4) {
            return handleOldTabletLayout(tag, position, count, dSize, spanCount);
        }
        // 大屏新图标字距适配
        if (count % spanCount != 0 && position == (count / spanCount * spanCount) - 1) {
            return 0;
        }

        if (count % spanCount != 0 && ((rowCount == 2
                && position == (rowCount - 1) * spanCount - 2) || (rowCount == 1
                && position == count - 1))) {
            return 0;
        }

        if (rowCount == 1) {
            if (dSize == 3) {
                if (position == 1) {
                    return 0;
                }
            } else if (dSize == 4) {
                if (position == 1 || position == count - 2) {
                    return 0;
                }
            }
        }

        if (count == spanCount + 1) {
            if (dSize == 4) {
                if (position == spanCount - 2 || (rowCount == 2 && position == count - 1)) {
                    return 0;
                }
            }
        }
        return tag;
    }

    /**
     * Old layout rules. With a partial last row, the last item of the last full row joins the
     * stack: 9 items in 6 columns give position 5. With spanCount * 2 - 1 items, position
     * spanCount * 2 - 2 joins too: 11 items give position 10. With two slots and 6 columns, every
     * position other than 0 and 5 moves one level out.
     */
    private int handleOldTabletLayout(int tag, int position, int count, int dSize, int spanCount) {
        // 大屏字距适配
        if (count % spanCount != 0 && position
                == (count / spanCount * spanCount) - 1) {
            return 0;
        }
        if (count == (spanCount * 2 - 1) && position == (spanCount * 2 - 2)) {
            return 0;
        }
        if (dSize == 2 && spanCount == 6 && position != 0 && position
                != spanCount - 1) {
            return tag + 1;
        }
        return tag;
    }

    /**
     * Picks the variant from the number of apps (adapter count minus 2). Zero apps gives a
     * name-only close. Up to the folder icon's max children gives the few-items path. More gives
     * the spread from the stacked icon. For the two item paths, it counts the springs, attaches
     * end listeners and calls v() on each. The spread also hides the stacked icon and plays the
     * icon cross-fades. Name springs are then released through zero-length delay animators.
     */
    private void initCategoryAnim(boolean isOpen, boolean isFolderZooming) {
        boolean isNullCategory = true;
        mAnimatorSet = new AnimatorSet();
        boolean nullCategoryFailed = false;
        if (mCategoryRecyclerView.getAdapter() != null) {
            // note:启动层叠动画
            if ((mCategoryRecyclerView.getAdapter().getItemCount() - 2) == 0) {
                mAnimateType = ANIMATE_TYPE_NULL_APP_CLOSE;
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "initCategoryAnim nullAppClose");
                }
            } else if ((mCategoryRecyclerView.getAdapter().getItemCount() - 2)
                    <= mFolderIcon.getMaxChildCount()) {
                mAnimateType = ANIMATE_TYPE_LESS_ITEM_ANIM;
                addAnimForLessItem(mCategoryRecyclerView, isOpen, isFolderZooming);
                // The counter is reset after the springs are built and before the listeners count
                // them, so only this run's springs are counted.
                mRunningAnimationsCount.set(0);
                if (!mAllAnimsForLessItem.isEmpty()) {
                    TracePrintUtil.asyncTraceBegin(
                            isOpen
                                    ? TracePrintUtil.Type.CATEGORY_FOLDER_OPEN
                                    : TracePrintUtil.Type.CATEGORY_FOLDER_CLOSE);
                }
                for (COUISpringAnimation animation : mAllAnimsForLessItem) {
                    if (animation != null) {
                        addEndListenerForLessItem(animation, isOpen);
                        animation.v();
                    }
                }
                isNullCategory = false;
            } else {
                mAnimateType = ANIMATE_TYPE_CATEGORY_NORMAL;
                boolean addAnimSuccess =
                        addAnimForCategory(mCategoryRecyclerView, isOpen, isFolderZooming);
                nullCategoryFailed = !addAnimSuccess;
                // Each view will add an Animation
                mRunningAnimationsCount.set(0);
                // When the spread can't be built, an open snaps to its end state on a posted call,
                // and a close completes at once.
                if (!addAnimSuccess && isOpen) {
                    finishCategoryOpenInOneFrame(mCategoryRecyclerView);
                } else if (!addAnimSuccess) {
                    setIgnoreItemAnimation(mCategoryRecyclerView, false);
                    mFolder.setAnimateClosing(false);
                    if (mFolderZoomAnimation != null && mFolderZoomAnimation.isRunning()) {
                        mFolderZoomAnimation.cancel();
                    }
                    mFolder.closeComplete(true);
                } else {
                    int numItems = mFolderIcon.getChildCount();
                    BubbleTextView childStackedApp =
                            (BubbleTextView) mFolderIcon.getChildAt(numItems - 1);
                    if (!mAllAnimsForCategoryZero.isEmpty() || !mAllAnimsForCategoryItem.isEmpty()) {
                        TracePrintUtil.asyncTraceBegin(
                                isOpen
                                        ? TracePrintUtil.Type.CATEGORY_FOLDER_OPEN
                                        : TracePrintUtil.Type.CATEGORY_FOLDER_CLOSE);
                    }
                    for (COUISpringAnimation animation : mAllAnimsForCategoryZero) {
                        if (animation != null) {
                            addEndListenerForAnimate(animation, isOpen);
                            animation.v();
                        }
                    }
                    for (COUISpringAnimation animation : mAllAnimsForCategoryItem) {
                        if (animation != null) {
                            addEndListenerForAnimate(animation, isOpen);
                            animation.v();
                        }
                    }
                    if (!isOpen) {
                        mFolder.setAnimateClosing(true);
                    }

                    // layer top
                    DotInfo dotInfo = childStackedApp.mDotInfo;
                    // The stacked icon is hidden while its items move, after its dot info is
                    // marked as opened.
                    if (dotInfo instanceof OplusCategoryDotInfo) {
                        ((OplusCategoryDotInfo)dotInfo).setIsFoldOpened(true);
                        if (childStackedApp.getTag() instanceof ArrayList) {
                            childStackedApp.applyDotState(
                                    (ArrayList)childStackedApp.getTag(), false);
                        }
                    }
                    childStackedApp.setIconAlpha(0.0f);

                    // 层叠icon开启动画
                    if (!mAnimatorList.isEmpty()) {
                        // Cross-fades wait 50 ms when opening and start at once when closing.
                        mAnimatorSet.playTogether(mAnimatorList);
                        mAnimatorSet.setStartDelay(isOpen ? LAYER_ANIM_DELAY : 0);
                        mAnimatorSet.start();
                    }
                }
                isNullCategory = false;
            }

            // The few-items path has already added its own name springs, and a failed spread gets
            // no name spring.
            if (mAnimateType != ANIMATE_TYPE_LESS_ITEM_ANIM && !nullCategoryFailed) {
                addAndStartAnimForName(mFolder.mFolderName, isOpen, isFolderZooming);
            }
            // 无应用时，名称动画结束后关闭 folder
            nullCategoryFailed = isNullCategory;
        }

        // tab动画中标题延迟
        // folder title动画
        for (COUISpringAnimation animation : mAllAnimsForCategoryName) {
            // nullCategoryFailed is now true only for an empty category. Its name spring's end
            // listener completes the close, since there are no item springs to do it. With no
            // adapter, nothing was queued and the loop does nothing.
            if (animation != null) {
                if (nullCategoryFailed) {
                    animation.a(
                            new COUIDynamicAnimation.OnAnimationEndListener() {
                                @Override
                                public void onAnimationEnd(COUIDynamicAnimation animation,
                                                           boolean canceled,
                                                           float value, float velocity) {
                                    mFolder.setAnimateClosing(false);
                                    mFolder.closeComplete(true);
                                }
                            });
                }

                // A zero-length ValueAnimator works as a timer. Its start calls v() on the name
                // spring after 150 ms (spread) or 100 ms (few items) when opening, and at once
                // when closing.
                ValueAnimator mDelayAnimator =
                        ValueAnimator.ofFloat(MIN_ALPHA, 1);
                mDelayAnimator.setDuration(MIN_ALPHA);
                mDelayAnimator.setStartDelay(mIsOpening ? mAnimateType == ANIMATE_TYPE_LESS_ITEM_ANIM
                        ? LESS_ITEM_NAME_DELAY_TIME_MILES : CATEGORY_NAME_DELAY_TIME_MILES : 0);
                mDelayAnimator.addListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                animation.v();
                            }
                        });
                mDelayAnimatorForName.add(mDelayAnimator);
                mDelayAnimator.start();
            }
        }
    }

    /**
     * Low-level path. It counts the folder's springs. On the last end, an open clears
     * mIsOpenAnimRunning; a close clears the closing flag, cancels a running zoom animator and
     * completes the close unless cancelled. The closing flag is set after the springs are
     * released.
     */
    private void initLowLevelAnimation(boolean isOpen, boolean isFolderZooming) {
        addAnimForLowFolder(mFolder, isOpen, isFolderZooming);

        mRunningAnimationsCount.set(0);
        if (!mLowAnimationForFolder.isEmpty()) {
            TracePrintUtil.asyncTraceBegin(
                    isOpen
                            ? TracePrintUtil.Type.LIGHT_CATEGORY_FOLDER_OPEN
                            : TracePrintUtil.Type.LIGHT_CATEGORY_FOLDER_CLOSE);
        }
        for (COUISpringAnimation animation : mLowAnimationForFolder) {
            if (animation != null) {
                mRunningAnimationsCount.incrementAndGet();
                animation.a(
                        new COUIDynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd(COUIDynamicAnimation dynamicAnimation,
                                                       boolean canceled,
                                                       float value, float velocity) {
                                int leftAnim = mRunningAnimationsCount.decrementAndGet();
                                animation.i(this);
                                if (leftAnim == 0) {
                                    if (isOpen) {
                                        mFolder.mIsOpenAnimRunning = false;
                                    } else {
                                        // 退场动画结束，关闭 folder
                                        mFolder.setAnimateClosing(false);
                                        if (mFolderZoomAnimation != null && mFolderZoomAnimation.isRunning()) {
                                            mFolderZoomAnimation.cancel();
                                        }
                                        if (!canceled) {
                                            mFolder.closeComplete(true);
                                        }
                                    }
                                    TracePrintUtil.asyncTraceEnd(
                                            isOpen
                                                    ? TracePrintUtil.Type.LIGHT_CATEGORY_FOLDER_OPEN
                                                    : TracePrintUtil.Type.LIGHT_CATEGORY_FOLDER_CLOSE);
                                }
                            }
                        });
                animation.v();
            }
        }
        if (!isOpen) {
            mFolder.setAnimateClosing(true);
        }
    }

    public static void setFolderNameTranslationXFrom(CategoryFolderManager category,
                                                      COUIDynamicAnimation animation,
                                                      float value, float velocity) {
        category.applyFolderNameTranslationX(animation, value, velocity);
    }

    private void applyFolderNameTranslationX(COUIDynamicAnimation animation,
                                              float value, float velocity) {
        mFolder.mFolderName.setTranslationX(value);
    }

    private void applyFolderNameTranslationY(COUIDynamicAnimation animation,
                                              float value, float velocity) {
        mFolder.mFolderName.setTranslationY(value);
    }

    /**
     * When the z spring's value is exactly 0, c() is called on every still-running quit spring and
     * the list is emptied.
     */
    private void handleQuitAllAppUpdate(COUIDynamicAnimation springAnimation, float value,
                                         float velocity) {
        if (value == MIN_ALPHA) {
            for (COUISpringAnimation needStop : mQuiteAllAppAnimationForFolder) {
                if (needStop != null && needStop.running) {
                    needStop.c();
                }
            }
            mQuiteAllAppAnimationForFolder.clear();
        }
    }

    /**
     * Body of the posted fallback.
     */
    private void finishCategoryOpenFrame(COUIRecyclerView recyclerView) {
        applyCategoryOpenFinalStateAndRefresh(recyclerView);
    }

    /**
     * These static accessors return the live fields themselves, so changes made through them act
     * on this manager's run.
     */
    public static ArrayList getIconBubbleTextViews(CategoryFolderManager manager) {
        return manager.mAllAnimIconBubbleTextView;
    }

    public static CategoryAnimationSyncManager getAsyncManager(CategoryFolderManager manager) {
        return manager.mAsyncManager;
    }

    public static HashMap getAlphaAnimParamMap(CategoryFolderManager manager) {
        return manager.mCategoryAlphaAnimParamMap;
    }

    public static HashMap getFancyIconMap(CategoryFolderManager manager) {
        return manager.mFancyIconBubbleTextView;
    }

    public static ValueAnimator getFolderZoomAnimator(CategoryFolderManager manager) {
        return manager.mFolderZoomAnimation;
    }

    public static AtomicInteger getRunningAnimationsCount(CategoryFolderManager manager) {
        return manager.mRunningAnimationsCount;
    }

    /**
     * For an item showing an IconFancyDrawable, the original is kept on the view and a static
     * bitmap made from it is shown for the run. Items that are fancy, or still hold an original
     * from before, are recorded with their current adapter position for resetFancyIcon.
     */
    private void replaceFancyIcon(BubbleTextView child) {
        IconFancyDrawable d = null;
        boolean isFancy = child.getIcon() instanceof IconFancyDrawable;
        if (isFancy) {
            d = (IconFancyDrawable) child.getIcon();
        }
        if (isFancy || child.getOriginFancyDrawable() != null) {
            int currentPosition = mCategoryRecyclerView.getChildAdapterPosition(child);
            mFancyIconBubbleTextView.put(child, currentPosition);
        }
        if (isFancy) {
            child.setOriginFancyDrawable(d);
            Drawable drawable = FastBitmapUtils.newFastIconFromFancyDrawable(d);
            child.setIcon(drawable);
        }
    }

    /**
     * After an uncancelled open, the original fancy drawable is put back at full root alpha on
     * each recorded item still at its recorded position; items that moved keep the bitmap. The
     * stored original is dropped in both cases. Closes and cancelled opens leave icons and
     * originals as they are.
     */
    private void resetFancyIcon(boolean canceled) {
        // 仅在打开动画正常结束时恢复 fancy 图标
        if (!canceled && mIsOpening) {
            Set<BubbleTextView> viewSet = mFancyIconBubbleTextView.keySet();
            for (BubbleTextView viewGroupChild : viewSet) {
                int currentPosition = mCategoryRecyclerView.getChildAdapterPosition(viewGroupChild);
                int originPosition = mFancyIconBubbleTextView.get(viewGroupChild);
                if (LogUtils.isLoggableDebug()) {
                    ConfigLogger.logValues(currentPosition, originPosition,
                            "animationEnd fancyIcon currentPosition : ",
                            ", originPosition: ", TAG);
                }
                if (currentPosition == originPosition) {
                    if (viewGroupChild.getOriginFancyDrawable() != null) {
                        // note: 恢复原始 fancy 图标
                        FancyDrawable originFancy = viewGroupChild.getOriginFancyDrawable();
                        originFancy.getController().getRoot().setRootAlpha(255);
                        originFancy.getController().getRoot().requestRender();
                        viewGroupChild.setIcon(originFancy);
                    }
                }
                viewGroupChild.setOriginFancyDrawable(null);
            }
        }
    }

    public static OplusCategoryPagedView getCategoryPagedViewOf(CategoryFolderManager manager,
                                                                CategoryFolder folder) {
        return manager.getCategoryPagedView(folder);
    }

    public static void resetFancyIconOf(CategoryFolderManager manager, boolean canceled) {
        manager.resetFancyIcon(canceled);
    }

    public static void enableContentsFocusableOf(CategoryFolderManager manager) {
        manager.setContentsFocusable(true);
    }

    /**
     * Sets focusability of every item in the real visible range. It is used to block key focus
     * during an open on tablets with a keyboard, and to restore focus when the zoom animator ends.
     */
    private void setContentsFocusable(boolean focusable) {
        GridLayoutManager layoutManager =
                (GridLayoutManager) mCategoryRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int spanCount = layoutManager.getSpanCount(); // 一行列数
        int firstVisibleItem = findRealFirstVisibleItem(layoutManager, spanCount);
        int lastVisibleItem = findRealLastVisibleItem(layoutManager, spanCount);
        // 判空
        if (firstVisibleItem != -1 && lastVisibleItem != -1) {
            for (int originChild = firstVisibleItem; originChild <= lastVisibleItem;
                 originChild++) {
                RecyclerView.ViewHolder holder =
                        mCategoryRecyclerView.findViewHolderForAdapterPosition(originChild);
                if (holder != null) {
                    BubbleTextView view = (BubbleTextView) holder.itemView;
                    view.setFocusable(focusable);
                }
            }
        }
    }

    /**
     * Swaps two entries of the slot list in place.
     */
    private void sortListIcon(
            List<PreviewItemDrawingParams> list, int position1, int position2) {
        PreviewItemDrawingParams item1 = list.get(position1);
        list.set(position1, list.get(position2));
        list.set(position2, item1);
    }

    /**
     * Quit path. It counts the folder's quit springs. When the last one ends, cancelled or not, it
     * clears the closing and quit flags and completes the close. The stacked icon is set to full
     * alpha, since no item goes back into it.
     */
    private void startQuitAllAppFoldAnimation() {
        addAnimForQuitAllApp(mFolder);
        mRunningAnimationsCount.set(0);
        if (!mQuiteAllAppAnimationForFolder.isEmpty()) {
            TracePrintUtil.asyncTraceBegin(
                    TracePrintUtil.Type.CATEGORY_FOLDER_CLOSE_QUIT);
        }
        for (COUISpringAnimation animation : mQuiteAllAppAnimationForFolder) {
            if (animation != null) {
                mRunningAnimationsCount.incrementAndGet();
                animation.a(
                        new COUIDynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd(
                                    COUIDynamicAnimation animations,
                                    boolean canceled,
                                    float value,
                                    float velocity) {
                                int leftAnim = mRunningAnimationsCount.decrementAndGet();
                                animation.i(this);
                                if (leftAnim == 0) {
                                    mFolder.setAnimateClosing(false);
                                    mFolder.setIsQuitAllApp(false);
                                    mFolder.closeComplete(true);

                                    TracePrintUtil.asyncTraceEnd(
                                            TracePrintUtil.Type.CATEGORY_FOLDER_CLOSE_QUIT);
                                }
                            }
                        });
                animation.v();
            }
        }
        mFolder.setAnimateClosing(true);
        mFolder.setIsQuitAllApp(true);

        // 结束层叠icon的动画
        int mChildCountRight =
                mFolderIcon.getChildCount();
        BubbleTextView childStackedApp =
                (BubbleTextView) mFolderIcon.getChildAt(mChildCountRight - 1);
        childStackedApp.setIconAlpha(1f);
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "StackedIconAlpha startQuitAllAppAnim setIconAlpha(1f) childStackedApp="
                    + childStackedApp.hashCode());
        }
    }

    /**
     * Starts a 1500 ms 0-to-1 ValueAnimator on the CATEGORY_CLOSE interpolator that mainly carries
     * listeners. On a close, it installs a CategoryTransition on the paged view and listens to
     * all-apps scrolling, overscroll and transition progress; each of these calls
     * updateTranslateYForFolder. Every frame also passes the horizontal offset to the async
     * manager. The end or a cancel removes these; on an open tablet it restores item focus once.
     */
    private void startZoomAnimator(boolean open) {
        mFolderZoomAnimation =
                ValueAnimator.ofFloat(0, 1).setDuration(CATEGORY_FOLDER_CLOSE_DURATION);
        mFolderZoomAnimation.setInterpolator(CATEGORY_CLOSE);
        AllAppsRecyclerView allAppRecyclerView = getAllAppRecyclerView(mFolder);
        RecyclerView.OnScrollListener listener =
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Scroll during a close is accumulated, so the collapse target follows the
                        // list.
                        mFolder.addDeltaScrollYWhenClosing(dy);
                        updateTranslateYForFolder(allAppRecyclerView);
                    }
                };
        AllAppsTransitionController.AllAppUXUpdateListener uxUpdateListener =
                new AllAppsTransitionController.AllAppUXUpdateListener() {
                    @Override
                    public void onAlphaUpdate(float progress) {
                        // The folder's alpha follows all-apps progress only after a translation
                        // update has arrived.
                        if (mAllAppTranslationY != 0.0f) {
                            mFolder.setAlpha(progress);
                        }
                    }

                    @Override
                    public void onTransltionUpdate(float progress) {
                        mAllAppTranslationY = progress;
                        updateTranslateYForFolder(allAppRecyclerView);
                    }
                };
        OplusAllAppsRecyclerView.AllAppOverScrollUpdateListener overScrollUpdateListener =
                (toOverScrollY) -> {
                    mFolder.updateOverScrollYWhenClosing(toOverScrollY);
                    updateTranslateYForFolder(allAppRecyclerView);
                };
        // A one-element array lets the listener flip the flag. Cancel also runs onAnimationEnd,
        // and the flag keeps focus from being reset twice.
        boolean[] hasResetFocusable = {false};
        mFolderZoomAnimation.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!mIsOpening) {
                            OplusCategoryPagedView pagedView =
                                    getCategoryPagedViewOf(CategoryFolderManager.this, mFolder);
                            if (pagedView != null) {
                                pagedView.clearCategoryTransition();
                            }
                            if (allAppRecyclerView instanceof OplusAllAppsRecyclerView) {
                                OplusAllAppsRecyclerView oplusAllAppsRecyclerView =
                                        (OplusAllAppsRecyclerView) allAppRecyclerView;
                                allAppRecyclerView.removeOnScrollListener(listener);
                                oplusAllAppsRecyclerView.removeOverScrollUpdateListener();
                            }
                            AllAppsTransitionController controller =
                                    mFolder.getLauncher().getAllAppsController();
                            if (controller != null) {
                                controller.removeUXUpdateListener();
                            }
                            mAllAppTranslationY = 0;
                        } else if (!hasResetFocusable[0] && AppFeatureUtils.isTablet()) {
                            hasResetFocusable[0] = true;
                            enableContentsFocusableOf(CategoryFolderManager.this);
                            mContent.setFocusOnFirstChild();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (!mIsOpening) {
                            CategoryTransition transition =
                                    new CategoryTransition(mFolder, mFolder.getLastScrollX());
                            OplusCategoryPagedView pagedView =
                                    getCategoryPagedViewOf(CategoryFolderManager.this, mFolder);
                            if (pagedView != null) {
                                pagedView.setCategoryTransition(transition);
                            }
                            if (allAppRecyclerView instanceof OplusAllAppsRecyclerView) {
                                OplusAllAppsRecyclerView oplusAllAppsRecyclerView =
                                        (OplusAllAppsRecyclerView) allAppRecyclerView;
                                oplusAllAppsRecyclerView.addOnScrollListener(listener);
                                oplusAllAppsRecyclerView.addOverScrollUpdateListener(
                                        overScrollUpdateListener);
                            }
                            AllAppsTransitionController controller =
                                    mFolder.getLauncher().getAllAppsController();
                            if (controller != null) {
                                controller.addUXUpdateListener(uxUpdateListener);
                            }
                        }
                    }
                });

        mFolderZoomAnimation.addUpdateListener(
                new LauncherAnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(float res, float progress) {
                        if (!open) {
                            OplusCategoryPagedView pagedView =
                                    getCategoryPagedViewOf(CategoryFolderManager.this, mFolder);
                            float lastItemScrollX = 0;
                            if (pagedView != null) {
                                int current = mFolder.getLastScrollX();
                                int offset = pagedView.getScrollX();
                                // The folder's recorded scroll X minus the paged view's current
                                // scroll X, or 0 without a paged view.
                                lastItemScrollX = current - offset;
                            }
                            getAsyncManager(CategoryFolderManager.this)
                                    .updateScrollX(lastItemScrollX);
                        }
                    }
                });

        mFolderZoomAnimation.start();
    }

    /**
     * Swaps the last two slots; lists with fewer than four slots are left alone.
     */
    private void swapLastTwoElements(List<PreviewItemDrawingParams> lastParams) {
        int size = lastParams.size();
        if (size < 4) {
            return;
        }
        int lastIndex = size - 1;
        int secondLastIndex = size - 2;
        PreviewItemDrawingParams temp = lastParams.get(lastIndex);
        lastParams.set(lastIndex, lastParams.get(secondLastIndex));
        lastParams.set(secondLastIndex, temp);
    }

    /**
     * Only the spread and few-items paths take part (mask 96). It computes the collapsed folder
     * icon's top and bottom on screen, shifted by the scroll accumulated during the close. On
     * animation level A or above, if that band crosses the list's top or bottom fade limit, the
     * run is stopped and the close completed at once. Otherwise, the async manager gets the
     * all-apps translation minus that scroll.
     */
    private void updateTranslateYForFolder(AllAppsRecyclerView view) {
        if ((mAnimateType & ANIMATE_TYPE_CALCULATE_END) == 0) {
            return;
        }
        float deltaScrollY = mFolder.getDeltaScrollYWhenClosing();
        float cy = mFolder.getCategoryIconLocationY() - deltaScrollY;
        int numStack = mFolderIcon.getChildCount();
        int totalChildCount = mFolderIcon.getMaxChildCount();

        // 起始 translation
        int idxFirst = 0;
        BubbleTextView childDrawable =
                (BubbleTextView) mFolderIcon.getChildAt(idxFirst);
        float bottomCy = cy + childDrawable.getHeight();
        float topCy = cy;

        // Few items: the band starts one child height higher. When at most half the slots are used
        // (for example 2 of 4), the bottom stays at the icon's top.
        if (mAnimateType == ANIMATE_TYPE_LESS_ITEM_ANIM) {
            topCy = topCy - childDrawable.getHeight();
            if (numStack <= (totalChildCount / 2)) {
                bottomCy = cy;
            }
        }

        // Spread: the bottom is half the stacked child's height below the top for up to 2 preview
        // slots, and a full height for more.
        if (mAnimateType == ANIMATE_TYPE_CATEGORY_NORMAL) {
            int idxLast = numStack - 1;
            BubbleTextView childStackedApp = (BubbleTextView)
                    mFolderIcon.getChildAt(idxLast);
            List<PreviewItemDrawingParams> stackedParams =
                    getStackedPreviewParams(childStackedApp);
            if (stackedParams != null) {
                int stackedSize = stackedParams.size();
                bottomCy = cy + (stackedSize <= (MAX_STACKED_APP_NUM / 2)
                        ? childStackedApp.getHeight() / 2 : childStackedApp.getHeight());
            }
        }

        if (view instanceof OplusAllAppsRecyclerView) {
            OplusAllAppsRecyclerView oplusAllAppsRecyclerView =
                    (OplusAllAppsRecyclerView) view;

            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                int tranTopHeight =
                        oplusAllAppsRecyclerView.getTopFadeHeightLimit(true);
                int bottomHeight =
                        oplusAllAppsRecyclerView.getBottomFadeLimit(true);
                if (topCy < tranTopHeight || bottomCy > bottomHeight) {
                    resetCategoryAnimState(false);
                    if (mAnimateType == ANIMATE_TYPE_LESS_ITEM_ANIM) {
                        for (int i = 0; i < numStack; i++) {
                            BubbleTextView iconView = (BubbleTextView) mFolderIcon.getChildAt(i);
                            iconView.setIconAlpha(1f);
                        }
                    }
                    mFolder.setAnimateClosing(false);
                    mFolder.closeComplete(true);
                    return;
                }
            }
        }
        float ty = mAllAppTranslationY;
        mAsyncManager.updateScrollY(ty - deltaScrollY);
    }

    /**
     * Sets each attached item in the inclusive range invisible on close and visible on open;
     * positions without a holder are skipped.
     */
    private void updateVisibilityForItems(int start, int end, boolean open) {
        for (int i = start; i <= end; i++) {
            RecyclerView.ViewHolder holder = mCategoryRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView instanceof BubbleTextView) {
                BubbleTextView view = (BubbleTextView) holder.itemView;
                if (!open) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static void updateTranslateYOf(CategoryFolderManager manager,
                                          AllAppsRecyclerView view) {
        manager.updateTranslateYForFolder(view);
    }

    /**
     * Calls c() on the running dot springs, then sets the dots of every tracked item, and every
     * stored dot alpha, to 1.
     */
    public void cancelAllDotAnim() {
        for (COUISpringAnimation dotAnim : mAllDotAnims) {
            if (dotAnim != null && dotAnim.running) {
                dotAnim.c();
            }
        }
        for (BubbleTextView view : mAllAnimIconBubbleTextView) {
            view.mOPlusBtvExtV2.updateSelectDotAlpha(1f);
            view.mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(1f);
        }
        for (Map.Entry<Integer, CategoryAlphaAnimParam> entry :
                mCategoryAlphaAnimParamMap.entrySet()) {
            CategoryAlphaAnimParam param = entry.getValue();
            param.setMDotAlpha(1f);
        }
    }

    public HashMap<Integer, CategoryAlphaAnimParam> getAlphaAnimParam() {
        return mCategoryAlphaAnimParamMap;
    }

    /**
     * Ring level of the item at relative index child. It is the column distance from the nearer
     * edge plus the row distance from the nearer edge of the visible rows, followed by layout
     * adjustments. With 6 columns and 2 rows, index 8 is row 1, column 2, so the level is 2 + 0 =
     * 2. When exactly spanCount + 1 items show, all indices except 0 and spanCount - 1 move one
     * level out.
     */
    public int getItemAnimationLevels(int child, int rowCount, int count, int dSize) {
        int spanCount = ((GridLayoutManager) mCategoryRecyclerView.getLayoutManager()).getSpanCount();
        int rowIndex = child / spanCount;
        // 当前行序号
        int position = child % spanCount; // 当前位置
        // 按行层级交替规则
        int tag = getRowOrColumnTag(position, spanCount) + getRowOrColumnTag(rowIndex, rowCount);
        if (count == (spanCount + 1)) {
            if (child != 0 && child != spanCount - 1) {
                tag += 1;
            }
        }
        if (mIsSupportNewTabletLayout) {
            return handleNewTabletLayout(tag, child, rowCount, count, dSize, spanCount);
        } else {
            return handleOldTabletLayout(tag, child, count, dSize, spanCount);
        }
    }

    /**
     * Distance from the nearer end of a run of length items. For length 6, indices 0 to 5 give 0,
     * 1, 2, 2, 1, 0; for length 5 they give 0, 1, 2, 1, 0.
     */
    public int getRowOrColumnTag(int index, int length) {
        if (index <= ((length - 1) / 2)) {
            return index;
        } else {
            return length - 1 - index;
        }
    }

    /**
     * Stops and forgets an earlier run. Below level A it handles only the low-level list. At level
     * A or above, it cancels the cross-fade set, calls c() on the running springs of every other
     * list, cancels name delays and the zoom animator, and empties all lists. With isQuitAllApp,
     * running springs and animators are left going, except the name delays, which are still
     * cancelled. The lists are still emptied and the zoom animator reference dropped.
     */
    public void resetCategoryAnimState(boolean isQuitAllApp) {
        if (!LauncherAnimConfig.isLevelAOrAPlus()) {
            // 收起时，停止退场动画
            for (COUISpringAnimation lowAnimation : mLowAnimationForFolder) {
                if (lowAnimation != null && lowAnimation.running && !isQuitAllApp) {
                    lowAnimation.c();
                }
            }
            mLowAnimationForFolder.clear();
        } else {
            if (mAnimatorSet != null && mAnimatorSet.isStarted()) {
                if (!isQuitAllApp) {
                    mAnimatorSet.cancel();
                }
                mAnimatorSet.removeAllListeners();
                mAnimatorSet = null;
                mAnimatorList.clear();
            }
            // 收起时，停止退场动画
            for (COUISpringAnimation springAnimationLessItem : mAllAnimsForLessItem) {
                if (springAnimationLessItem != null
                        && springAnimationLessItem.running
                        && !isQuitAllApp) {
                    springAnimationLessItem.c();
                }
            }
            for (COUISpringAnimation springAnimation : mAllAnimsForCategoryZero) {
                if (springAnimation != null && springAnimation.running && !isQuitAllApp) {
                    springAnimation.c();
                }
            }

            for (COUISpringAnimation springAnimationSelf : mAllAnimsForCategoryItem) {
                if (springAnimationSelf != null && springAnimationSelf.running) {
                    if (!isQuitAllApp) {
                        springAnimationSelf.c();
                    }
                }
            }

            for (ValueAnimator valueAnimator : mDelayAnimatorForName) {
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                }
            }

            for (COUISpringAnimation springAnimationSelf : mAllAnimsForCategoryName) {
                if (springAnimationSelf != null && springAnimationSelf.running && !isQuitAllApp) {
                    springAnimationSelf.c();
                }
            }

            if (mFolderZoomAnimation != null && mFolderZoomAnimation.isRunning()
                    && !isQuitAllApp) {
                mFolderZoomAnimation.cancel();
            }
            // 重置缩放动画并且停止使用
            mFolderZoomAnimation = null;
            mAllAnimsForLessItem.clear();
            mAllAnimsForCategoryZero.clear();
            mAllAnimsForCategoryItem.clear();
            mAllDotAnims.clear();
            mAllAnimsForCategoryName.clear();
            mDelayAnimatorForName.clear();
        }

        // note:收起时，停止退场动画
        for (COUISpringAnimation springAnimationSelf : mQuiteAllAppAnimationForFolder) {
            if (springAnimationSelf != null && springAnimationSelf.running && !isQuitAllApp) {
                springAnimationSelf.c();
            }
        }
        mQuiteAllAppAnimationForFolder.clear();
    }

    /**
     * Puts the folder back at zero translation through OplusAsyncAnimatorUtils. On level A or
     * above, it also restores full alpha and scale 1.
     */
    public void resetFolderTranslate() {
        OplusAsyncAnimatorUtils.setTranslationY(mFolder, 0f);
        OplusAsyncAnimatorUtils.setTranslationX(mFolder, 0f);
        if (LauncherAnimConfig.isLevelAOrAPlus()) {
            mFolder.setAlpha(1);
            mFolder.setScaleX(1);
            mFolder.setScaleY(1);
        }
    }

    /**
     * Below level A, only the folder's alpha and scale are reset. Otherwise, it drops the alpha
     * params, resets the name, and returns each item in the real visible range to rest with dots
     * at 1. A two-layer icon left by a cross-fade is replaced by its top layer, and both layers
     * are set back to 255.
     */
    public void resetViewState() {
        if (!LauncherAnimConfig.isLevelAOrAPlus()) {
            mFolder.setAlpha(1);
            mFolder.setScaleX(1);
            mFolder.setScaleY(1);
        } else {
            mCategoryAlphaAnimParamMap.clear();
            if (mFolder.mFolderName != null) {
                mFolder.mFolderName.setAlpha(1);
                mFolder.mFolderName.setTranslationY(0f);
                mFolder.mFolderName.setTranslationX(0f);
                mFolder.mFolderName.setScaleX(1);
                mFolder.mFolderName.setScaleY(1);
            }
            GridLayoutManager layoutManager =
                    (GridLayoutManager) mCategoryRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                int spanCount = layoutManager.getSpanCount(); // 一行列数
                int firstVisibleItem = findRealFirstVisibleItem(layoutManager, spanCount);
                int lastVisibleItem = findRealLastVisibleItem(layoutManager, spanCount);
                // 判空
                if (firstVisibleItem != -1 && lastVisibleItem != -1) {
                    for (int originChild = firstVisibleItem; originChild <= lastVisibleItem;
                         originChild++) {
                        RecyclerView.ViewHolder holder =
                                mCategoryRecyclerView.findViewHolderForAdapterPosition(originChild);
                        if (holder != null) {
                            BubbleTextView view = (BubbleTextView) holder.itemView;
                            view.setTranslationX(0f);
                            view.setTranslationY(0f);
                            view.setAlpha(1);
                            view.setScaleX(1);
                            view.setScaleY(1);
                            view.mOPlusBtvExtV2.updateSelectDotAlpha(1f);
                            view.mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(1f);
                            Drawable drawable = view.getIcon();
                            if (drawable instanceof LayerDrawable) {
                                LayerDrawable sublayerDrawable = (LayerDrawable) drawable;
                                Drawable topLayer = sublayerDrawable.getDrawable(LAYER_TOP);
                                Drawable bottomLayer = sublayerDrawable.getDrawable(LAYER_BOTTOM);
                                topLayer.setAlpha(MAX_ALPHA);
                                view.setIcon(topLayer);
                                bottomLayer.setAlpha(MAX_ALPHA);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges the given params into the map; an entry at an existing position replaces the old one.
     */
    public void setAlphaAnimParam(HashMap<Integer, CategoryAlphaAnimParam> param) {
        mCategoryAlphaAnimParamMap.putAll(param);
    }

    public void setDeviceProfile(DeviceProfile profile) {
        mDeviceProfile = profile;
    }

    /**
     * Turns the ignore mode of a CategoryPageItemAnimator on or off; other animators and a null
     * view are left alone.
     */
    public void setIgnoreItemAnimation(
            COUIRecyclerView recyclerView, boolean ignoreAnim) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if (animator instanceof CategoryPageItemAnimator) {
                CategoryPageItemAnimator categoryPageItemAnimator =
                        (CategoryPageItemAnimator) animator;
                LogUtils.d(TAG, "animator=" + categoryPageItemAnimator.hashCode() +
                        ", setIgnortItemMoveAnimation=" + ignoreAnim);
                categoryPageItemAnimator.setIgnoreAnimation(ignoreAnim);
            }
        }
    }

    /**
     * Entry point for a run. It resets earlier state and the folder's translation, and adjusts
     * keyboard focus on tablets. It then chooses the path. Quit-all-apps is used when asked.
     * Otherwise it starts the zoom animator and takes the low-level path when closing while the
     * all-apps CategoryPageItemAnimator runs, or when the level is below A; in all other cases it
     * uses initCategoryAnim.
     */
    public void showCategoryAnimation(boolean isFolderZooming, boolean isQuitAllApp) {
        if (LogUtils.isLoggableInfo()) {
            androidx.room.BooleanInfoLogAndAppender.logInfo(TAG, new StringBuilder("showCategoryAnimation mIsOpening: "),
                    mIsOpening);
        }
        boolean open = mIsOpening;
        if (open) {
            mFolder.mIsOpenAnimRunning = true;
        }
        resetCategoryAnimState(isQuitAllApp);
        resetFolderTranslate();
        // With a keyboard on a tablet, a close blocks focus in the folder's parent and clears
        // current focus. An open makes items unfocusable until the zoom animator ends.
        if (AppFeatureUtils.isTablet() && LauncherInputDeviceManager.getInstance().hasKeyboard()
                && !isQuitAllApp) {
            if (!mIsOpening) {
                ViewGroup parent = (ViewGroup) mFolder.getParent();
                parent.setFocusable(false);
                parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                clearFocus();
            } else {
                setContentsFocusable(false);
            }
        }
        if (isQuitAllApp) {
            mAnimateType = ANIMATE_TYPE_QUIT_ALL_APP;
            startQuitAllAppFoldAnimation();
            return;
        }
        startZoomAnimator(mIsOpening);
        // 如果此时 recyclerview 在执行动画时要用分类动画的动画
        boolean isAnimationRunning = false;
        RecyclerView allAppsRecyclerView = getAllAppRecyclerView(mFolder);
        if (allAppsRecyclerView != null
                && allAppsRecyclerView.getItemAnimator() instanceof CategoryPageItemAnimator
                && ((CategoryPageItemAnimator) allAppsRecyclerView
                .getItemAnimator()).isRunning()) {
            isAnimationRunning = true;
        }
        if (!mIsOpening && isAnimationRunning) {
            mAnimateType = ANIMATE_TYPE_LOW_LEVEL;
            initLowLevelAnimation(false, isFolderZooming);
            return;
        }
        if (!LauncherAnimConfig.isLevelAOrAPlus()) {
            // 低版本，需要直接让 folder 关闭-缩小-没了
            mAnimateType = ANIMATE_TYPE_LOW_LEVEL;
            initLowLevelAnimation(mIsOpening, isFolderZooming);
        } else {
            initCategoryAnim(mIsOpening, isFolderZooming);
        }
    }

    /**
     * Ends a CategoryPageItemAnimator's running animations at once, so items sit at their final
     * places before positions are read.
     */
    public void stopItemAnimation(COUIRecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if (animator instanceof CategoryPageItemAnimator) {
                CategoryPageItemAnimator categoryPageItemAnimator =
                        (CategoryPageItemAnimator) animator;
                categoryPageItemAnimator.endAnimations();
            }
        }
    }
}
