/*
 * Supplies the views for the all-apps RecyclerView grid on top of AllAppsGridAdapter, adding its
 * own empty-header, footer, empty-search and Branch view types. Holders for those types are built
 * here, and binding them is routed by view type to local code, to a provider or to BranchManager.
 * After each bind, a second pass sets alpha and enabled state from three inputs: select mode
 * (mNeedShowIconSelect), the gray-suggestion flag, and the letter-index fast-scroll helper.
 * onCreateViewHolder records the parent list id in mRvId. Height and text-visibility calculations
 * later read it, so their results follow the list whose holder was created most recently.
 */
package com.android.launcher3.allapps;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.common.util.FontManager;
import com.android.launcher.Launcher;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.views.AllAppsBatchTipView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.branch.BranchSearchHelper;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.ActivityContext;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic over a Context that is also an ActivityContext, so mActivityContext can be used as a
 * Context and also cast to reach getAppsView().
 */
public class OplusAllAppsGridAdapter<T extends Context & ActivityContext> extends AllAppsGridAdapter<T> {

    /**
     * Alpha for predicted items in select mode, and the dark target of setAlphaAnimation.
     */
    public static final float UNINSTALL_APP_PREDICTION_ICON_ALPHA = 0.2f;

    // 用于记录是否显示了图标选择
    public boolean mNeedShowIconSelect = false;
    /**
     * May stay null; isTargetSectionItem dereferences it, but it is only reached after a null
     * check in onBindViewHolderByItemViewAttr has read non-null flags from it.
     */
    private LetterIndexFastScrollHelper mScrollHelper;
    /**
     * Focused adapter position, with -1 meaning none; setFocusedPosition uses -1 to decide on a
     * full refresh.
     */
    private int mActivePosition = -1;
    protected AllAppsBatchTipView mBatchTipButtonDialog;

    /**
     * Set by updateIconTextSize; while true, icon binds reapply mFontManager.mTextSizeScale to the
     * text.
     */
    private boolean mNeedUpdateTextSize = false;
    private FontManager mFontManager;

    /**
     * Item views listed here are left out of the select-mode alpha and enabled updates for
     * predicted types.
     */
    protected ArrayList<View> mPredictedItems = new ArrayList<>();
    /**
     * On each bind of a predicted type, v() is called on every entry and the list is then emptied.
     */
    protected ArrayList<COUISpringAnimation> mPredictedAnimationItems = new ArrayList<>();

    /**
     * Latest spring made for an OplusCategoryLayout, kept so that c() can be called on it while it
     * is running before a new one takes its place.
     */
    private COUISpringAnimation mCategoryAlphaAnim;
    /**
     * Set by the last bound holder of view type 16.
     */
    private View mAllAppsDividerItemView = null;
    /**
     * Id of the parent passed to the latest onCreateViewHolder call, -1 before the first call.
     */
    private int mRvId = -1;

    private View.OnClickListener mOnExploreBranchClickListener;

    public OplusAllAppsGridAdapter(T launcher, LayoutInflater inflater, AlphabeticalAppsList apps,
            BaseAdapterProvider[] providers) {
        super(launcher, inflater, apps, providers);
        // Cached so icon binds can read the current text-size scale.
        mFontManager = FontManager.INSTANCE.get(launcher);
    }

    public LetterIndexFastScrollHelper getScrollHelper() {
        return this.mScrollHelper;
    }

    public void setScrollHelper(LetterIndexFastScrollHelper scrollHelper) {
        this.mScrollHelper = scrollHelper;
    }

    /**
     * Each factory below builds an AdapterItem of a fixed view type and sets only its position.
     */
    public static AdapterItem asEmptyBranchSearch(int pos) {
        AdapterItem item = new AdapterItem(262144);
        item.position = pos;
        return item;
    }

    public static AdapterItem asEmptyHeader(int pos) {
        final AdapterItem item = new AdapterItem(2048);
        item.position = pos;
        return item;
    }

    /**
     * Starts from AdapterItem.asApp so the section name and app info are kept, then overrides the
     * view type to 256.
     */
    public static AdapterItem asPredictedApp(int pos, String sectionName, AppInfo appInfo) {
        final AdapterItem item = AdapterItem.asApp(pos, sectionName, appInfo);
        item.viewType = 256;
        return item;
    }

    public static AdapterItem asPredictionsAppsHeader(int pos) {
        AdapterItem item = new AdapterItem(Integer.MIN_VALUE);
        item.position = pos;
        return item;
    }

    public static AdapterItem asSelectedEmptyPosFooter(int pos) {
        AdapterItem item = new AdapterItem(512);
        item.position = pos;
        return item;
    }

    /**
     * True for two of the Branch view types that the bind and create switches route to
     * BranchManager.
     */
    public static boolean isBranchSuggestedApp(int viewType) {
        return viewType == 16777216
                || viewType == 268435456;
    }

    public static boolean isBranchSAType(int viewType) {
        return viewType == 268435456
                || viewType == 4194304;
    }

    public View getAllAppsDividerItemView() {
        return mAllAppsDividerItemView;
    }

    /**
     * super.onBindViewHolder is skipped for these types: 4 and 262144 use layouts inflated here,
     * while 1 and 32 reach the provider lookup in the default branch.
     */
    private boolean ignoreSuperBindViewHolderViewType(int viewType) {
        return viewType == 1 ||
                viewType == 4 ||
                viewType == 32 ||
                viewType == 262144;
    }

    /**
     * Stores the bound view for getAllAppsDividerItemView; the divider bound last wins.
     */
    public void onBindViewHolderByViewTypeAllAppsDivider(BaseAllAppsAdapter.ViewHolder holder) {
        mAllAppsDividerItemView = holder.itemView;
    }

    public void onBindViewHolderIconColor(BubbleTextView tv) {
        // Applied on every bind so a recycled view always gets the all-apps text color.
        tv.setTextColor(mActivityContext.getResources().getColor(R.color.launcher_all_apps_icon_text_color));
    }

    /**
     * Types 256 and 32 only get their text size refreshed. All other types get the selected state
     * for the current mode, and in select mode their selection is also reset. Every path ends in
     * changeIconTextVisibility.
     */
    public void onBindViewHolderByViewTypeIcon(ViewHolder holder, BubbleTextView tv,
            AppInfo info) {
        onBindViewHolderIconColor(tv);
        if (tv instanceof OplusBubbleTextView) {
            ((OplusBubbleTextView) tv).setIconVisibleForFIView(true, false);
        }

        // Type 2 is rescaled here and then still goes through the select-state branch below.
        if (holder.getItemViewType() == 2 && mNeedUpdateTextSize) {
            tv.mOPlusBtvExtV2.updateTextSize(mFontManager.mTextSizeScale, false);
        }
        if (holder.getItemViewType() == 256
                || holder.getItemViewType() == 32) {
            if (mNeedUpdateTextSize) {
                tv.mOPlusBtvExtV2.updateTextSize(mFontManager.mTextSizeScale, false);
            }
        } else {
            tv.mOPlusBtvExtV2.applySelectedState(mNeedShowIconSelect, 0, true);
            if (!mNeedShowIconSelect) {
                changeIconTextVisibility(tv);
                // Returns early so changeIconTextVisibility runs only once on this path.
                return;
            } else {
                onBindViewHolderByViewTypeNotPredictionIcon(tv, info);
            }
        }
        changeIconTextVisibility(tv);
    }

    /**
     * 显示应用名称
     */
    private void changeIconTextVisibility(BubbleTextView tv) {
        // Only OplusBubbleTextView instances are changed. Outside drawer mode, or when the drawer
        // setting shows names, the label is visible; otherwise it shows only in search.
        if (tv instanceof OplusBubbleTextView) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("OplusAllAppsGridAdapter", "changeIconTextVisibility");
            }
            if (LauncherModeManager.getInstance().getCurLauncherMode() == LauncherMode.Drawer) {
                if (!LauncherSettingsUtils.isShowAppNameIndrawerMode(mActivityContext)) {
                    // 进入搜索界面，显示文字
                    boolean inSearch =
                            mRvId == R.id.apps_list_view_search
                                    || (mActivityContext != null
                                            && ((ActivityContext) mActivityContext).getAppsView() != null
                                            && ((ActivityContext) mActivityContext).getAppsView()
                                                    .getApps() != null
                                            && ((ActivityContext) mActivityContext).getAppsView()
                                                    .getApps().inSearch());
                    tv.setTextVisibility(inSearch);
                } else {
                    tv.setTextVisibility(true);
                }
            } else {
                tv.setTextVisibility(true);
            }
        }
    }

    /**
     * 非预测图标绑定时重置选中状态
     */
    public void onBindViewHolderByViewTypeNotPredictionIcon(BubbleTextView tv,
            AppInfo info) {
        tv.setSelected(false);
    }

    /**
     * Returns 0 unless the context is a Launcher. It starts from the header divider height, using
     * the level-B value when drawer blur is unsupported and this is not the color-filter list. The
     * work list gets further changes only when the profile is not managed.
     */
    public int getEmptyHeaderHeight() {
        int heightPx = 0;
        if (mActivityContext instanceof Launcher) {
            heightPx = TabletDrawerNewLayoutConfig
                    .getAllAppsHeaderDividerHeight(mActivityContext.getResources());
            int heightPxB = TabletDrawerNewLayoutConfig
                    .getAllAppsHeaderDividerHeightLevelB(mActivityContext.getResources());
            if (!OplusBlurProperties.isSupportDrawerBlur()
                    && mRvId != R.id.apps_list_view_color_filter) {
                heightPx = heightPxB;
            }
            if (mRvId == R.id.apps_list_view_work) {
                if (!ProvisionManager.getInstance().isProfileManage()) {
                    // With the tablet layout, the category divider dimensions are used instead,
                    // again picking B without blur. Otherwise top padding and divider height are
                    // subtracted: a 100 px header with 24 px padding and a 1 px divider gives 75
                    // px.
                    if (TabletDrawerNewLayoutConfig.isEnabled()) {
                        heightPx = mActivityContext.getResources()
                                .getDimensionPixelSize(R.dimen.all_apps_category_header_divider_height);
                        heightPxB = mActivityContext.getResources()
                                .getDimensionPixelSize(R.dimen.all_apps_category_header_divider_height_B);
                        if (!OplusBlurProperties.isSupportDrawerBlur()) {
                            heightPx = heightPxB;
                        }
                    } else {
                        int topPadding = TabletDrawerNewLayoutConfig
                                .getCategorySuggestedFolderPaddingTop(mActivityContext.getResources());
                        int dividerHeihgt = mActivityContext.getResources()
                                .getDimensionPixelSize(R.dimen.all_apps_divider_height);
                        heightPx -= (topPadding + dividerHeihgt);
                    }
                }
            }
        }
        return heightPx;
    }

    /**
     * Returns 0 unless the context is a Launcher. The checks are tried in order: the B-level
     * height without blur (outside the color-filter list), then the three-button navigation
     * height, then the gesture height.
     */
    public int getFooterHeight() {
        int heightPx = 0;
        if (mActivityContext instanceof Launcher) {
            if (!OplusBlurProperties.isSupportDrawerBlur()
                    && mRvId != R.id.apps_list_view_color_filter) {
                heightPx = mActivityContext.getResources()
                        .getDimensionPixelSize(R.dimen.all_apps_footer_divider_height_b_level);
            } else if (DisplayController.INSTANCE.get(mActivityContext)
                    .isInThreeButtonMode()) {
                heightPx = mActivityContext.getResources()
                        .getDimensionPixelSize(R.dimen.all_apps_footer_divider_height);
            } else {
                heightPx = mActivityContext.getResources()
                        .getDimensionPixelSize(R.dimen.all_apps_footer_divider_height_gesture);
            }
        }
        return heightPx;
    }

    /**
     * True when the item's section name equals the helper's current section; TextUtils.equals
     * treats two nulls as equal, and a null item gives false.
     */
    private boolean isTargetSectionItem(int curPos) {
        AdapterItem curItem = getAdapterItems().get(curPos);
        if (curItem != null && TextUtils.equals(mScrollHelper.getSectionName(), curItem.sectionName)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowSelectedView() {
        return mNeedShowIconSelect;
    }

    /** Leaves select mode: no icon shows as selected any more. */
    public void clearSelectedViews() {
        // The full refresh rebinds every holder, so predicted items regain alpha 1 and become
        // enabled again.
        mNeedShowIconSelect = false;
        notifyDataSetChanged();
    }

    /**
     * Binding runs in three steps: the superclass bind (unless the type is excluded), then the
     * per-type switch, then the alpha and enabled pass.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (LogUtilsConfig.DEBUG_LOADER_TASK) {
            List<AdapterItem> list = getAdapterItems();
            LogUtils.d("AllApps", "AppsGridAdapter",
                    "onBindViewHolder, position = " + position + ", viewType = " +
                            holder.getItemViewType() + ", " + mApps.getTypeInfo() + ", item:"
                            + ((position >= 0 && position < list.size()) ? list.get(position) : null));
        }

        if (!ignoreSuperBindViewHolderViewType(holder.getItemViewType())) {
            super.onBindViewHolder(holder, position);
        }
        switch (holder.getItemViewType()) {
            case 2048:
                // Recomputed on every bind because the height depends on mRvId and blur support,
                // which may have changed since the holder was created.
                holder.itemView.getLayoutParams().height = getEmptyHeaderHeight();
                break;
            case 2:
            case 256:
            case 32768: {
                AppInfo info = getAdapterItems().get(position).itemInfo;
                BubbleTextView tv = (BubbleTextView) holder.itemView;
                // Gives the icon the id of the list it belongs to.
                tv.setAllParentRvId(mRvId);
                onBindViewHolderByViewTypeIcon(holder, tv, info);
                break;
            }
            case 16:
                onBindViewHolderByViewTypeAllAppsDivider(holder);
                break;
            case 4: {
                TextView emptyText = (TextView) holder.itemView.findViewById(R.id.empty_text);
                EffectiveAnimationView emptyImage =
                        (EffectiveAnimationView) holder.itemView.findViewById(R.id.img);

                // The empty-search animation is reloaded and restarted on each bind, with
                // force-dark disabled for that view.
                emptyImage.setAnimation("drawer_search_empty.json");
                emptyImage.setForceDarkAllowed(false);
                emptyImage.playAnimation();

                emptyText.setText(mEmptySearchMessage);
                break;
            }
            case 8:
                ((TextView) holder.itemView).setVisibility(View.GONE);
                break;
            // The default label sits mid-switch, but Java still tries every case first; an unknown
            // type without a provider binds nothing.
            default: {
                BaseAdapterProvider provider = getAdapterProvider(holder.getItemViewType());
                if (provider != null) {
                    provider.onBindView(holder, position);
                }
                break;
            }
            case 512:
                // Recomputed for the same reason as the empty header height above.
                holder.itemView.getLayoutParams().height = getFooterHeight();
                break;
            case 262144:
                onBindViewHolderByEmptyBranchSearch(holder);
                break;
            // Branch 相关的视图类型
            case 4194304:
            case 8388608:
            case 16777216:
            case 33554432:
            case 67108864:
            case 134217728:
            case 268435456:
            case 1073741824:
                // Every Branch type is passed to BranchManager together with its adapter item.
                BranchManager.INSTANCE.onBindViewHolder(holder,
                        getAdapterItems().get(position), holder.getItemViewType());
                break;
        }

        onBindViewHolderByItemViewAttr(holder, position);

    }

    /**
     * Predicted types (256 and 268435456) are dimmed and disabled in select mode. Type 32 gets a
     * spring alpha. Type 2 fades with the letter-index fast scroll.
     */
    private void onBindViewHolderByItemViewAttr(ViewHolder holder, int pos) {
        if (holder.getItemViewType() == 256
                || holder.getItemViewType() == 268435456) {
            if (!mPredictedAnimationItems.isEmpty()) {
                for (COUISpringAnimation coui : mPredictedAnimationItems) {
                    coui.v();
                }
                mPredictedAnimationItems.clear();
            }
            // Views registered in mPredictedItems keep whatever alpha and enabled state they
            // already have.
            if (!mPredictedItems.contains(holder.itemView)) {
                final View itemView = holder.itemView.findViewById(R.id.icon);
                // When the holder wraps an icon child, only that child is disabled; the alpha is
                // still set on the whole item view.
                if (itemView instanceof OplusBubbleTextView) {
                    itemView.setEnabled(!mNeedShowIconSelect);
                } else {
                    holder.itemView.setEnabled(!mNeedShowIconSelect);
                }
                holder.itemView.setAlpha(
                        mNeedShowIconSelect ? UNINSTALL_APP_PREDICTION_ICON_ALPHA
                                : 1f);
            }
        } else if (holder.getItemViewType() == 32) {
            if (holder instanceof CategoryAdapterProvider.ViewHolder) {
                View cl = ((CategoryAdapterProvider.ViewHolder) holder).itemView;
                if (cl != null) {
                    // The category goes dark in select mode or when suggestions are grayed. With
                    // select on and gray off, it is disabled at once. With select off and gray on,
                    // it stays enabled now, and the spring's callback disables it once the spring
                    // finishes without being cancelled.
                    boolean needDark = mNeedShowIconSelect || mIsNeedGraySuggestion;
                    setAlphaAnimation(cl, needDark);
                    cl.setEnabled(!(mNeedShowIconSelect && !mIsNeedGraySuggestion));
                }
            }
        } else if (holder.getItemViewType() == 2) {
            // Without a scroll helper both flags stay false, so the last branch below resets
            // alpha.
            boolean isSearchViewTouched = false;
            boolean canStartAnim = false;
            if (null != mScrollHelper) {
                isSearchViewTouched = mScrollHelper.isSearchViewTouched();
                canStartAnim = mScrollHelper.canStartAnim();
            }
            // While the index is touched, items in the target section fade in and others fade out.
            // A running opposite fade is ended first so the new fade starts from its endpoint.
            if (isSearchViewTouched) {
                if (isTargetSectionItem(pos)) {
                    if (holder.getAlphaOutAnim().isStarted()) {
                        holder.getAlphaOutAnim().end();
                        holder.getAlphaInAnim().start();
                    } else if (holder.itemView.getAlpha() != 1.0f
                            && !holder.getAlphaInAnim().isStarted()) {
                        holder.getAlphaInAnim().start();
                    }
                    changeApplicationLibTextVisibility(holder, true);
                } else {
                    if (holder.getAlphaInAnim().isStarted()) {
                        holder.getAlphaInAnim().end();
                        holder.getAlphaOutAnim().start();
                    } else if (holder.itemView.getAlpha() != BaseAllAppsViewHolder.ALPHA_OUT) {
                        holder.getAlphaOutAnim().cancel();
                        holder.itemView.setAlpha(BaseAllAppsViewHolder.ALPHA_OUT);
                    }
                    changeApplicationLibTextVisibility(holder, false);
                }
            } else if (canStartAnim) {
                if (isTargetSectionItem(pos)) {
                    holder.getAlphaInAnim().cancel();
                    holder.getAlphaOutAnim().cancel();
                    holder.itemView.setAlpha(1.0f);
                } else {
                    holder.getAlphaOutAnim().cancel();
                    if (holder.itemView.getAlpha() != 1.0f
                            && !holder.getAlphaInAnim().isStarted()) {
                        holder.getAlphaInAnim().start();
                    }
                }
            } else {
                // In the idle case both fades are cancelled. Items flagged isRemoved, or holders
                // marked not recyclable, keep their current alpha.
                holder.getAlphaInAnim().cancel();
                holder.getAlphaOutAnim().cancel();
                if (!getAdapterItems().get(pos).isRemoved && holder.isRecyclable()) {
                    holder.itemView.setAlpha(1.0f);
                }
            }
        }
    }

    // 设置icon被选中
    public void setFocusedPosition(int position) {
        // Moving to or from -1 refreshes everything, and an unchanged position refreshes nothing.
        // Otherwise only the rest of the old and new sections are refreshed. With sections A,A,B,B
        // and a move from 0 to 2, the ranges are (0,2) and (2,2).
        int oldActivePosition = mActivePosition;
        mActivePosition = position;
        if (oldActivePosition == -1 || mActivePosition == -1) {
            notifyDataSetChanged();
            return;
        }
        if (oldActivePosition == mActivePosition) {
            return;
        }
        if (mApps == null) {
            return;
        }
        List<AdapterItem> items = getAdapterItems();
        if (oldActivePosition >= 0 && oldActivePosition < items.size()) {
            int count = getRangeCount(oldActivePosition, items);
            notifyItemRangeChanged(oldActivePosition, count);
        }
        if (mActivePosition >= 0 && mActivePosition < items.size()) {
            int count = getRangeCount(mActivePosition, items);
            notifyItemRangeChanged(mActivePosition, count);
        }
    }

    /**
     * Counts items from position until the section name changes, skipping null items without
     * counting them. For sections A,A,B starting at 0 the count is 2; starting at 1 it is 1.
     */
    private int getRangeCount(int position, List<AdapterItem> items) {
        int totle = items.size();
        int count = 0;
        String currentSection = null;
        for (int i = position; i < totle; i++) {
            AdapterItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (i == position) {
                currentSection = item.sectionName;
            } else if (!TextUtils.equals(currentSection, item.sectionName)) {
                break;
            }
            count++;
        }
        return count;
    }

    public void updateIconTextSize() {
        // The full refresh rebinds every icon so the new scale is applied.
        mNeedUpdateTextSize = true;
        notifyDataSetChanged();
    }

    public void changeApplicationLibTextVisibility(ViewHolder holder, boolean showTitle) {
        // Outside drawer mode the label is left untouched; the cast assumes a BubbleTextView item
        // view, as in type 2 holders.
        if (LauncherModeManager.getInstance().getCurLauncherMode() == LauncherMode.Drawer) {
            BubbleTextView tv = ((BubbleTextView) holder.itemView);
            if (!LauncherSettingsUtils.isShowAppNameIndrawerMode(mActivityContext)) {
                tv.setTextVisibility(showTitle);
            } else {
                tv.setTextVisibility(true);
            }
        }
    }

    /**
     * Builds a new spring from the view's current alpha toward 0.2 (dark) or 1.
     */
    public void setAlphaAnimation(View v, boolean needdark) {
        if (v instanceof OplusCategoryLayout) {
            // Only category layouts track their previous spring; c() is called on it if it is
            // still running.
            if ((mCategoryAlphaAnim != null) && mCategoryAlphaAnim.running) {
                mCategoryAlphaAnim.c();
            }
        }
        COUISpringAnimation anim = new COUISpringAnimation(v, COUIDynamicAnimation.z,
                needdark ? UNINSTALL_APP_PREDICTION_ICON_ALPHA : 1f);
        // Seeds the start from the current alpha, so a rebind mid-fade continues from what is on
        // screen.
        anim.value = v.getAlpha();
        anim.startValueSet = true;
        if (v instanceof OplusCategoryLayout) {
            mCategoryAlphaAnim = anim;
        }
        final COUISpringForce spring = anim.A;
        spring.a(0f);
        spring.d(0.2f);
        // The enabled state follows needdark only when the spring reports it was not cancelled.
        anim.a((coUIDynamicAnimation, canceled, value, velocity) -> {
            if (!canceled) {
                v.setEnabled(!needdark);
            }
        });
        anim.v();
    }

    /**
     * Takes effect only for type 262144 holders bound after it is set.
     */
    public void setOnExploreBranchClickListener(View.OnClickListener click) {
        this.mOnExploreBranchClickListener = click;
    }

    private void onBindViewHolderByEmptyBranchSearch(ViewHolder holder) {
        TextView emptyText = (TextView) holder.itemView.findViewById(R.id.empty_text);
        EffectiveAnimationView emptyImage =
                (EffectiveAnimationView) holder.itemView.findViewById(R.id.img);
        emptyText.setText(mEmptySearchMessage);

        // The explore button keeps any earlier click listener when none has been set.
        if (mOnExploreBranchClickListener != null) {
            holder.itemView.findViewById(R.id.branch_empty_search_explore)
                    .setOnClickListener(mOnExploreBranchClickListener);
        }

        Context context = mActivityContext.getApplicationContext();
        // The market tips are shown on the empty image only when BranchSearchHelper says a Branch
        // search is needed.
        if (BranchSearchHelper.needStartBranchSearch(context)) {
            BranchSearchHelper.showEmptySearchMarketTips(emptyImage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Recorded first, because the footer and header heights computed below depend on it.
        mRvId = parent.getId();

        if (viewType == 512) {
            LinearLayout view = new LinearLayout(mActivityContext);
            view.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getFooterHeight()));
            return new ViewHolder(view);
        } else if (viewType == 4) {
            // Drawer containers get their own empty-search layout; any other apps view uses the
            // default one.
            if (((ActivityContext) mActivityContext).getAppsView() instanceof OplusLauncherAllAppsContainerView) {
                return new ViewHolder(mLayoutInflater.inflate(R.layout.drawer_all_apps_empty_search,
                        parent, false));
            }
            return new ViewHolder(mLayoutInflater.inflate(R.layout.all_apps_empty_search, parent,
                    false));
        } else if (viewType == 262144) {
            return new ViewHolder(mLayoutInflater
                    .inflate(R.layout.all_apps_empty_branch_search, parent, false));
        } else if (viewType == Integer.MIN_VALUE) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.predictions_apps_divider, parent,
                    false));
        } else if (viewType == 2048) {
            LinearLayout view = new LinearLayout(mActivityContext);
            view.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getEmptyHeaderHeight()));
            return new ViewHolder(view);
        } else if (viewType == 4194304 || viewType == 8388608 || viewType == 16777216
                || viewType == 33554432 || viewType == 67108864 || viewType == 134217728
                || viewType == 268435456 || viewType == 1073741824) {
            return BranchManager.INSTANCE.onCreateViewHolder(mLayoutInflater, parent, viewType,
                    mIconFocusListener, mOnIconLongClickListener);
        } else {
            ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            // Only type 2 holders get fade animators, and the fast-scroll fades in
            // onBindViewHolderByItemViewAttr rely on them being present.
            if (viewType == 2) {
                viewHolder.createAnimation();
            }
            return viewHolder;
        }
    }

    /**
     * The fade animators stay null until createAnimation is called.
     */
    public static class BaseAllAppsViewHolder extends RecyclerView.ViewHolder {
        public static final float ALPHA_OUT = 0.1f;
        private Animator mAlphaInAnim;
        private Animator mAlphaOutAnim;
        /**
         * Duration in milliseconds, as Animator.setDuration takes it.
         */
        private static final int DURATION = 417;
        /**
         * A cubic curve through (0.33, 0) and (0.67, 1), easing both in and out.
         */
        private static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.33f, 0.0f, 0.67f,
                1.0f);

        public BaseAllAppsViewHolder(View v) {
            super(v);
        }

        public void createAnimation() {
            // Both animators have fixed start values, so starting the fade-in from a partial alpha
            // first jumps to ALPHA_OUT.
            mAlphaOutAnim = ObjectAnimator.ofFloat(itemView, "alpha", 1.0f, ALPHA_OUT);
            mAlphaOutAnim.setInterpolator(INTERPOLATOR);
            mAlphaOutAnim.setDuration(BaseAllAppsViewHolder.DURATION);
            mAlphaInAnim = ObjectAnimator.ofFloat(itemView, "alpha", ALPHA_OUT, 1.0f);
            mAlphaInAnim.setInterpolator(INTERPOLATOR);
            mAlphaInAnim.setDuration(BaseAllAppsViewHolder.DURATION);
        }

        public Animator getAlphaInAnim() {
            return mAlphaInAnim;
        }

        public Animator getAlphaOutAnim() {
            return mAlphaOutAnim;
        }
    }

}
