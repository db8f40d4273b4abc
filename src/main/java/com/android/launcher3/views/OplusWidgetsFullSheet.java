/*
 * Shows the launcher's widget picker as a bottom sheet, lists the available widget packages, and
 * forwards taps, long-presses and drops to listeners that the host sets. When the sheet is built
 * it registers a one-shot global layout listener, which on first layout records the parent layout,
 * reads the toggle bar state and runs the open animation. Widget data comes from the activity's
 * popup data provider; it is filtered, repaired and handed to the list adapter, and an empty-state
 * animation is shown when nothing is left. Closing goes through closePanel, the bottom-sheet
 * behavior's hidden state or a repeated open request, and each of these ends in removing the
 * parent layout and recycling the loaded preview bitmaps. The flags mIsWidgetPanelShowed,
 * mOpenComplete and mStartByToggleBar, together with mPanelAnimation, are shared by these paths
 * and decide which animation runs and whether a close request is refused.
 */
package com.android.launcher3.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.common.config.AnimationConstant;
import com.android.common.config.ConfigLogUtils;
import com.android.common.config.FeatureOption;
import com.android.common.config.ScreenInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayUtils;
import com.android.common.util.LightOsCardFeatureUtil;
import com.android.common.util.ScreenUtils;
import com.android.launcher.Launcher;
import com.android.launcher.pagepreview.PagePreviewListView;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.ToggleBarUtils;
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper;
import com.android.launcher.togglebar.animation.WidgetTransitionContentTarget;
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController;
import com.android.launcher.togglebar.controller.ToggleBarWidgetUIController;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.togglebar.state.ToggleBarWidgetState;
import com.android.launcher.togglebar.views.DragCancelButton;
import com.android.launcher.widget.WidgetsRecyclerViewR;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DropTarget;
import com.android.launcher3.FixPackageItemConsumer;
import com.android.launcher3.Insettable;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.PendingAddItemInfo;
import com.android.launcher3.PostShowRunnable;
import com.android.launcher3.R;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.compat.AccessibilityManagerCompat;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.WidgetItem;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.util.NoteWidgetOfflineHelper;
import com.android.launcher3.widget.BaseWidgetSheet;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.launcher3.widget.WidgetSheetBehavior;
import com.android.launcher3.widget.model.WidgetsListBaseEntry;
import com.garberex.appcompat.roundRect.COUIRoundRectUtil;
import com.garberex.appcompat.roundRect.COUIShapePath;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import textformat.MessageFormatter;

public class OplusWidgetsFullSheet extends BaseWidgetSheet implements Insettable, LauncherAppWidgetHost.ProviderChangedListener,
        PanelAnimationCallback {

    /**
     * Receives the result of a drag that started in this sheet; onDropCompleted picks exactly one
     * drop callback from the drop target's type, and onLongClick sends onDragWidgetStart only
     * after a drag has really begun.
     */
    public interface OnDragDropWidgetListener {
        void onDropWidgetToDesktop(boolean success);
        void onDropWidgetToPagePreview(int pageId, PendingAddWidgetInfo info);
        void onDragWidgetCancel();
        void onDragWidgetStart();
    }

    /**
     * Receives taps and long-presses on widget rows; onLongClickWidget returning false stops the
     * drag from starting.
     */
    public interface OnClickWidgetListener {
        void onClickWidget(PendingAddWidgetInfo info);
        void onClickOutside();
        boolean onLongClickWidget(PendingAddItemInfo info);
    }

    /**
     * Built in the constructor with this sheet passed three times, and fed by setWidgets in
     * onWidgetsBound; removeWidgetPanel also reads its list back to recycle previews.
     */
    protected OplusWidgetsListAdapter mAdapter;
    private WidgetsRecyclerViewR mRecyclerView;
    private View mWidgetsEmptyContainer;
    private TextView mWidgetListEmptyTv;
    /**
     * Looked up again in showEmptyPage when null, and set back to null whenever the empty page is
     * hidden.
     */
    private  LottieAnimationView mLottieAnimationView;

    /**
     * Last insets from setInsets; onMeasure and onLayout read it, and a bottom value of zero makes
     * onMeasure reserve workspace padding instead.
     */
    private final Rect mInsets = new Rect();

    private static final String TAG = "OplusWidgetsFullSheet";
    private static final int PANEL_ANIM_DELAY = 80;

    private OnDragDropWidgetListener mOnDragDropWidgetListener;
    private OnClickWidgetListener mOnClickWidgetListener;

    private WidgetSheetBehavior<OplusWidgetsFullSheet> mWidgetPanelBehavior;

    /**
     * Upper bound on the measured height, read from the maxHeight styled attribute; zero (the
     * default) means no cap.
     */
    private int mMaxHeight;
    /**
     * Corner radius of the clip path that onLayout rebuilds and dispatchDraw applies.
     */
    private int mBoundRadius;
    /**
     * The layout that holds this sheet; the hide and remove paths take this view out of its own
     * parent, which takes the whole sheet off screen.
     */
    private OplusCoordinatorLayout mParentView;
    private boolean mIsOplusScrimEnabled;

    public OplusWidgetsFullSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusWidgetsFullSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LauncherAppState appState = LauncherAppState.getInstance(context);
        mAdapter = new OplusWidgetsListAdapter(
                context,
                LayoutInflater.from(context),
                appState.getIconCache(),
                this, this, this);

        // Styled attributes are read once here; both dimensions fall back to 0 when the layout
        // does not set them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OplusWidgetsFullSheet);
        mMaxHeight = a.getDimensionPixelOffset(R.styleable.OplusWidgetsFullSheet_maxHeight, 0);
        mBoundRadius = a.getDimensionPixelOffset(R.styleable.OplusWidgetsFullSheet_backgroundRadius, 0);
        a.recycle();

        // Stays false until an open animation ends or the non-animated open posts
        // markOpenComplete; getOpenAnimationLeaveDuration uses it to tell whether opening is still
        // in progress.
        mOpenComplete = false;
        // Registering here means the panel opens itself on the first layout pass; closePanel and
        // onPanelHideByBehavior remove the listener so that a sheet closed early does not open
        // afterwards.
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // mContent must be a TopRoundedCornerView, since it is cast to one here and again in
        // setInsets.
        mContent = findViewById(R.id.container);
        mRecyclerView = findViewById(R.id.search_widgets_list_view);
        mRecyclerView.setAdapter(mAdapter);

        initEmptyView();

        TopRoundedCornerView rv = (TopRoundedCornerView) mContent;
        rv.addSpringView(R.id.search_widgets_list_view);
        // The list's overscroll edge effect comes from the rounded container, which has just
        // registered the list as a spring view.
        mRecyclerView.setEdgeEffectFactory(rv.createEdgeEffectFactory());
        // Binds whatever widgets the provider already holds, so the list is filled before any
        // refresh arrives.
        onWidgetsBound();

        mRecyclerView.addItemDecoration(new WidgetDividerItemDecoration(getContext(), 0));

        COUIToolbar coui = findViewById(R.id.toolbar);
        coui.setTitle(getTitleResId());
        LogUtils.printContextLocal(getContext(), "插件");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Provider changes are only listened for while attached; the matching removal is in
        // onDetachedFromWindow.
        mActivityContext.getAppWidgetHost().addProviderChangeListener(this);
        // On large displays the refresh is not started at once; a PostShowRunnable is posted with
        // a 550 ms delay instead.
        if(ScreenUtils.hasLargeDisplayFeatures()) {
            postDelayed(new PostShowRunnable(this, 3), 550);
        } else {
            notifyWidgetProvidersChanged();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mActivityContext.getAppWidgetHost().removeProviderChangeListener(this);
        // Detaching always hides the empty page, which also stops its animation and drops the
        // cached animation view.
        showEmptyPage(false);
    }

    /**
     * Picks the title from feature flags: the card title is used only when global card drag is off
     * and cards are supported; every other case uses the widget title.
     */
    private int getTitleResId() {
        if (FeatureOption.getSIsSupportCardGlobalDrag()) {
            return R.string.toggle_bar_title_widget;
        } else {
            if (FeatureOption.isSupportCard()) {
                return R.string.toggle_bar_title_card;
            } else {
                return R.string.toggle_bar_title_widget;
            }
        }
    }

    /**
     * Must run before the panel animations finish if their end should move the sheet to expanded
     * or hidden, because the end listener skips that step while mWidgetPanelBehavior is null.
     */
    public void getBehavior() {
        mWidgetPanelBehavior = WidgetSheetBehavior.from(this);
        mWidgetPanelBehavior.setHideable(true);
        // Skipping the collapsed state means a downward drag goes straight from expanded to
        // hidden.
        mWidgetPanelBehavior.setSkipCollapsed(true);
        mWidgetPanelBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                ConfigLogUtils.log(newState, "BottomSheetCallback-onStateChanged, newState = ", TAG);
                // Only the hidden state is handled; it runs the same teardown that
                // hidePanelByBehavior exposes to other classes.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    onPanelHideByBehavior();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height mode is kept, so for example an EXACTLY 2400 px spec with a 2000 px cap
        // becomes EXACTLY 2000 px.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mMaxHeight > 0 && size > mMaxHeight) {
            // Restrict max possible height for the widget picker.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, mode);
        }

        // Horizontal space used: the insets once known, otherwise the workspace and cell layout padding.
        int widthUsed;
        if (mInsets.bottom > 0) {
            widthUsed = mInsets.left + mInsets.right;
        } else {
            Rect padding = mActivityContext.getDeviceProfile().workspace().getPadding();
            Rect cellLayoutPadding = mActivityContext.getDeviceProfile().cellLayout().getPadding();
            // With no bottom inset yet, the reserved width is the larger of the workspace plus
            // cell layout padding on both sides and twice the horizontal insets.
            widthUsed = Math.max(padding.left + cellLayoutPadding.left +
                            padding.right + cellLayoutPadding.right,
                    2 * (mInsets.left + mInsets.right));
        }

        int heightUsed =
                mInsets.top + mActivityContext.getDeviceProfile().config().getEdgeMarginPx();
        measureChildWithMargins(mContent, widthMeasureSpec, widthUsed, heightMeasureSpec,
                heightUsed);
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        // The content is measured a second time with no space reserved, and this second
        // measurement and size are the ones the layout pass keeps.
        measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void onWidgetsBound() {
        super.onWidgetsBound();

        // Entries are read from the popup data provider on every bind, so this method reflects the
        // provider's current list rather than a copy kept by the sheet.
        Collection<WidgetsListBaseEntry> allWidgets = mActivityContext.getPopupDataProvider().getAllWidgets();
        String notePackage = NoteWidgetOfflineHelper.getNotePackage();
        List<WidgetsListBaseEntry> filteredWidgets = allWidgets.stream().filter(
                wle -> !needHideWidget(wle.mPkgItem.packageName, notePackage)).collect(Collectors.toList());

        IconCache cache = LauncherAppState.getInstance(getContext()).getIconCache();
        // Each remaining entry goes through FixPackageItemConsumer with the shared icon cache
        // before the adapter sees it; fixPackageItemForEntry is the static entry point into the
        // per-package repair.
        filteredWidgets.forEach(new FixPackageItemConsumer(this, 1, cache));

        mAdapter.setWidgets(filteredWidgets);
        // The counter rises on every call, but the empty page is only shown on odd-numbered values
        // before the increment: a first call (count 0) never shows it, while a second call (count
        // 1) with an empty list does.
        if (mInitDataCount++ % 2 != 0 && filteredWidgets.isEmpty()) {
            showEmptyPage(true);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (v.getTag() instanceof PendingAddWidgetInfo) {
            if(notifyOnLongClickWidget((PendingAddItemInfo) v.getTag())) {
                result = super.onLongClick(v);
            }
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "OplusWidgetsFullSheet onLongClick , view getTag = " + (v.getTag()));
            }
        }
        // The drag-start callback is sent only after the base class has really started the drag,
        // so a refused long-press sends nothing.
        if (result) {
            notifyOnDragWidgetStart();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof PendingAddWidgetInfo) {
            notifyOnClickWidget((PendingAddWidgetInfo) v.getTag());
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "OplusWidgetsFullSheet onClick , view getTag = " + (v.getTag()));
            }
        }
    }

    /**
     * Returns the same list view as getWidgetsRecyclerView.
     */
    public WidgetsRecyclerViewR getRecyclerView() {
        return mRecyclerView; }

    public WidgetsRecyclerViewR getWidgetsRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Clip children to the rounded bound path
        canvas.save();
        // mBoundPath is the rounded rectangle rebuilt on each onLayout, so children are cut to the
        // sheet's rounded corners.
        canvas.clipPath(mBoundPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Showing starts the empty-state animation only if it is not already playing and defers the
     * margin computation until the container has been laid out; hiding cancels any playing
     * animation and forgets the view so the next show finds it again.
     */
    private void showEmptyPage(boolean isShow) {
        if (isShow) {
            if (mLottieAnimationView == null) {
                mLottieAnimationView = findViewById(R.id.widget_list_empty_animation);
            }
            if (mWidgetsEmptyContainer != null) {
                mWidgetsEmptyContainer.setVisibility(View.VISIBLE);
                // Posting waits for a layout pass, because computeMarginTop depends on measured
                // heights that are zero before then.
                mWidgetsEmptyContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        computeMarginTop();
                    }
                });
            }
            if (mLottieAnimationView != null && !mLottieAnimationView.isAnimating()) {
                mLottieAnimationView.playAnimation();
            }
        } else {
            if (mWidgetsEmptyContainer != null)
                mWidgetsEmptyContainer.setVisibility(View.GONE);
            if (mLottieAnimationView != null && mLottieAnimationView.isAnimating()) {
                mLottieAnimationView.cancelAnimation();
                mLottieAnimationView.clearAnimation();
            }
            mLottieAnimationView = null;
        }
    }
    /**
     * Sets the animation's top margin once (only while it is still 0), so that the animation and
     * text block sit around 45% of the container height. Example: container 1000, animation 200,
     * text 40 gives round(450 - 240 / 2) = 330 px; the sum is halved with integer division, and a
     * result of 0 or less leaves the margin unchanged.
     */
    private void computeMarginTop() {
        if (mWidgetListEmptyTv != null && mWidgetsEmptyContainer != null && mLottieAnimationView != null) {
            ViewGroup.LayoutParams lp = mLottieAnimationView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                if (marginLayoutParams.topMargin == 0) {
                    int tvHeight = mWidgetListEmptyTv.getMeasuredHeight();
                    int containerHeight = mWidgetsEmptyContainer.getMeasuredHeight();
                    int lottieHeight = mLottieAnimationView.getMeasuredHeight();

                    int marginTop = Math.round(containerHeight * 0.45F -
                            (lottieHeight + tvHeight) / 2);
                    if (marginTop > 0) {
                        marginLayoutParams.topMargin = marginTop;
                        mLottieAnimationView.setLayoutParams(marginLayoutParams);
                    }
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.i(TAG, "computeMarginTop: tvHeight=" + tvHeight
                                + ", containerHeight=" + containerHeight
                                + ", lottieHeight=" + lottieHeight
                                + ", marginTop=" + marginTop);
                    }
                }
            }
        }
    }

    @Override
    public void onCloseComplete() {
        super.onCloseComplete();
        // Sends the closed-state accessibility event with state 0 after the base class has
        // finished closing.
        AccessibilityManagerCompat.sendStateEventToTest(getContext(), 0);
    }

    @Override
    public void handleClose(boolean animate) {
        // Closing always uses the open duration of 267 ms.
        handleClose(animate, DEFAULT_OPEN_DURATION);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // A null event is never intercepted.
        if (ev == null) return false;
        // mNoIntercept is worked out once per gesture, on ACTION_DOWN, and the base class reads it
        // for the rest of that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mNoIntercept = false;
            RecyclerViewFastScroller scroller = mRecyclerView.getScrollbar();
            // A touch on the fast scroller while its thumb is shown (offset 0 or more) is left to
            // the scroller.
            if (scroller.getThumbOffsetY() >= 0 && getPopupContainer()
                    .isEventOverView(scroller, ev)) {
                mNoIntercept = true;
            } else if (getPopupContainer().isEventOverView(mContent, ev)) {
                // A touch on the content is left to the list unless the list reports that the
                // container itself should scroll.
                mNoIntercept = !mRecyclerView.shouldContainerScroll(ev, getPopupContainer());
            }
        }
        return super.onControllerInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Content is laid out as a bottom justified view with a margin at the top
        int height = bottom - top;

        // Content is centered in the container
        int myWidth = right - left;
        // Centers the content plus its horizontal insets in the sheet width; for example, width
        // 1080, content 1000 and insets 20 and 20 give a start margin of 20 and a left edge of 40.
        int contentWidth = mContent.getMeasuredWidth();
        int width = contentWidth + (mInsets.left + mInsets.right);
        int startMargin = (myWidth - width) / 2;
        int leftMargin = startMargin + mInsets.left;
        // The content is bottom-aligned: its top sits one measured height above the bottom, and
        // its bottom edge stops at the bottom inset.
        int tm = height - mContent.getMeasuredHeight();

        mContent.layout(leftMargin, tm, leftMargin + contentWidth, height - mInsets.bottom);
        setTranslationShift(mTranslationShift);

        //update bound region
        mBoundRect.setEmpty();
        // The clip bounds cover the whole measured sheet, so the rounded corners apply to the
        // sheet's own edges and not to the inset content.
        mBoundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mBoundPath.reset();
        COUIRoundRectUtil roundRectUtil = COUIRoundRectUtil.a();
        Path roundRectPath = roundRectUtil.a;
        // Writes a rounded rectangle with mBoundRadius into the shared path held by the utility,
        // and that path is then copied into mBoundPath for dispatchDraw.
        COUIShapePath.b(mBoundRect, mBoundRadius, roundRectPath);
        mBoundPath.set(roundRectPath);
    }

    @Override
    public void setInsets(Rect insets) {
        mInsets.set(insets);
        // The layout params are cast to CoordinatorLayout params, so the sheet must sit directly
        // in a coordinator layout.
        ViewGroup.MarginLayoutParams mlp = (CoordinatorLayout.LayoutParams) getLayoutParams();
        int status = ScreenInfo.getStatusBarHeightByWindowInsets(mContext);
        // The top margin depends only on whether a status bar height is reported: zero picks the
        // margin for no status bar.
        if (status == 0) {
            mlp.topMargin = getResources()
                    .getDimensionPixelSize(R.dimen.widget_sheet_margin_top_without_status_bar);
        } else {
            mlp.topMargin = getResources()
                    .getDimensionPixelSize(R.dimen.widget_sheet_margin_top_with_status_bar);
        }
        setLayoutParams(mlp);

        // set padding for navigation bar
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                mRecyclerView.getPaddingRight(), insets.bottom +
                        mActivityContext.getResources().getDimensionPixelSize(
                                R.dimen.toggle_bar_widget_list_padding_bottom));

        // A bottom inset above zero means a navigation bar is present, and that area gets a
        // background color.
        if (insets.bottom > 0) {
            // set background for navigation bar area
            setupNavBarColor();
        } else {
            // clear background for navigation bar area
            clearNavBarColor();
        }
        TopRoundedCornerView rv = (TopRoundedCornerView) mContent;
        // The scrim height follows the bottom inset, and requestLayout then applies the new
        // margin, padding and insets in onMeasure and onLayout.
        rv.setNavBarScrimHeight(mInsets.bottom);
        requestLayout();
    }

    @Override
    public boolean isOfType(int type) {
        // A type matches when its mask shares the 0x10 bit with this sheet.
        return (type & 0x10) != 0;
    }

    @Override
    public void setTranslationShift(float translationShift) {}

    @Override
    public Pair<View, String> getAccessibilityTarget() {
        // The announced text depends on mIsOpen, which show sets to true.
        return Pair.create(mRecyclerView, getContext().getString(
                mIsOpen ? R.string.widgets_list : R.string.widgets_list_closed));
    }

    @Override
    public void onContentHorizontalMarginChanged(int containerMargin) {}

    public void open(boolean animate) {
        // When lite card metadata is supported, the card store is moved to the back first, if a
        // launcher is available.
        if (LightOsCardFeatureUtil.sIsSupportLiteCardMetaData) {
            Launcher launcher = CommonUtils.getLauncher();
            if (launcher != null) {
                ToggleBarUtils.moveCardStoreToBackIfNeeded(launcher);
            }
        }

        if (animate) {
            // A bottom inset above zero starts the content fully transparent, and
            // startOpenAnimation fades it back in over 150 ms.
            if (getPopupContainer().getInsets().bottom > 0) {
                mContent.setAlpha(0);
                setTranslationShift(0.3f);
            }
            mOpenCloseAnimator.setValues(
                    PropertyValuesHolder.ofFloat(TRANSLATION_SHIFT, 0f));
            mOpenCloseAnimator.setDuration(DEFAULT_OPEN_DURATION)
                    .setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                    android.R.interpolator.linear_out_slow_in));
            // The list layout is frozen while the animator runs and unfrozen in its end listener;
            // the listener removes itself so repeated opens do not pile up listeners.
            mRecyclerView.setLayoutFrozen(true);
            mOpenCloseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRecyclerView.setLayoutFrozen(false);
                    mOpenCloseAnimator.removeListener(this);
                }
            });
            // Starting is posted so it runs after the current layout pass; the non-animated branch
            // likewise posts markOpenComplete instead of setting the flag at once.
            post(() -> startOpenAnimation(this));
        } else {
            setTranslationShift(0f);
            post(() -> markOpenComplete(this));
        }
    }

    public void setOnDragDropWidgetListener(OnDragDropWidgetListener listener) {
        mOnDragDropWidgetListener = listener;
    }

    public void setOnClickWidgetListener(OnClickWidgetListener listener) {
        mOnClickWidgetListener = listener;
    }

    private void notifyOnClickOutside() {
        if (mOnClickWidgetListener != null) {
            mOnClickWidgetListener.onClickOutside();
        }
    }

    /**
     * Each notify helper does nothing when no listener is set; a missing click listener makes
     * notifyOnLongClickWidget return false, which blocks the drag.
     */
    private void notifyOnClickWidget(PendingAddWidgetInfo info) {
        if (mOnClickWidgetListener != null) {
            mOnClickWidgetListener.onClickWidget(info);
        }
    }

    private boolean notifyOnLongClickWidget(PendingAddItemInfo info) {
        if (mOnClickWidgetListener != null) {
            return mOnClickWidgetListener.onLongClickWidget(info);
        }
        return false;
    }

    private void notifyOnDragWidgetStart() {
        if (mOnDragDropWidgetListener != null) {
            mOnDragDropWidgetListener.onDragWidgetStart();
        }
    }

    private void notifyOnDragWidgetCancel() {
        if (mOnDragDropWidgetListener != null) {
            mOnDragDropWidgetListener.onDragWidgetCancel();
        }
    }

    private void notifyOnDropWidgetToDesktop(boolean success) {
        if (mOnDragDropWidgetListener != null) {
            mOnDragDropWidgetListener.onDropWidgetToDesktop(success);
        }
    }

    private void notifyOnDropWidgetToPagePreview(int pageIndex, PendingAddWidgetInfo info) {
        if (mOnDragDropWidgetListener != null) {
            mOnDragDropWidgetListener.onDropWidgetToPagePreview(pageIndex, info);
        }
    }

    @Override
    public void notifyWidgetProvidersChanged() {
        mActivityContext.refreshAndBindWidgetsForPackageUser(null);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // The drop target's type picks exactly one callback: the drag cancel button means cancel,
        // the page preview list means a drop on a page, and any other target means a desktop drop
        // with the given success flag.
        if (target instanceof DragCancelButton) {
            notifyOnDragWidgetCancel();
        } else if (target instanceof PagePreviewListView) {
            // The drag info is cast to PendingAddWidgetInfo, and its screenId is passed as the
            // page id.
            notifyOnDropWidgetToPagePreview(d.dragInfo.screenId, (PendingAddWidgetInfo) d.dragInfo);
        } else {
            notifyOnDropWidgetToDesktop(success);
        }
    }

    /**
     * Divider between widget rows; the orientation argument is ignored and the divider is always
     * vertical.
     */
    public static class WidgetDividerItemDecoration extends DividerItemDecoration {

        public WidgetDividerItemDecoration(Context context, int orientation) {
            this(context);
        }

        private WidgetDividerItemDecoration(Context context) {
            super(context, DividerItemDecoration.VERTICAL);
            setDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicHeight() {
                    return context.getResources()
                            .getDimensionPixelSize(R.dimen.widget_popup_list_divider_height);
                }
            });
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            if (parent == null || state == null || outRect == null) {
                return;
            }
            int position = parent.getChildAdapterPosition(view);
            final int count = state.getItemCount();
            // The last item gets no offset, so no divider follows it; with 5 items, position 4
            // gets an empty rect. A position of -1 (view not bound) is still given a divider
            // offset.
            if (position >= count - 1) {
                outRect.setEmpty();
                return;
            }
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * True while the panel counts as shown; startExpandHideAnimation checks it against each
     * request and flips it before animating.
     */
    private boolean mIsWidgetPanelShowed;
    /**
     * Set from the toggle bar state on first layout, or through setStartByToggleBar; it chooses
     * between the fast alpha and translation open animations and picks the teardown path in
     * onPanelHideByBehavior.
     */
    private boolean mStartByToggleBar;
    /**
     * Bounds and clip path rebuilt on each onLayout and used by dispatchDraw.
     */
    private RectF mBoundRect = new RectF();
    private Path mBoundPath = new Path();
    private static final float VERTICAL_START_POSITION = 0.3F;
    private static final long FADE_IN_DURATION = 150L;
    private static final long DEFAULT_OPEN_DURATION = 267L;
    private static final long DELAY_CONTENT_ALPHA_ANIMATION_400 = 400;
    private static final long DELAY_CONTENT_ALPHA_ANIMATION = 100;
    private boolean mOpenComplete = false;
    /**
     * Counts onWidgetsBound calls; only its parity is used, to decide when an empty list shows the
     * empty page.
     */
    private int mInitDataCount = 0;

    /**
     * Static helpers from here on give other classes access to private members of a given sheet.
     */
    public static void startOpenAnimation(OplusWidgetsFullSheet oplusWidgetsFullSheet) {
        // Runs the translation-shift animator prepared in open, together with a 150 ms fade of the
        // content to fully opaque.
        oplusWidgetsFullSheet.mOpenCloseAnimator.start();
        oplusWidgetsFullSheet.mContent.animate().alpha(1).setDuration(FADE_IN_DURATION);
    }

    public static void fixPackageItemForEntry(OplusWidgetsFullSheet oplusWidgetsFullSheet, IconCache cache,
                                              WidgetsListBaseEntry wle) {
        oplusWidgetsFullSheet.fixPkgItemIfNeeded(cache, wle.mPkgItem);
    }

    public static WidgetsRecyclerViewR getSheetRecyclerView(OplusWidgetsFullSheet oplusWidgetsFullSheet) {
        return oplusWidgetsFullSheet.mRecyclerView;
    }

    public static WidgetSheetBehavior getWidgetPanelBehavior(OplusWidgetsFullSheet oplusWidgetsFullSheet) {
        return oplusWidgetsFullSheet.mWidgetPanelBehavior;
    }

    public static void markOpenComplete(OplusWidgetsFullSheet oplusWidgetsFullSheet) {
        oplusWidgetsFullSheet.mOpenComplete = true;
    }

    /**
     * Reloads the title and icon without the cache when the title is empty or the icon is missing
     * or low-res; a failure is logged and the item stays as it was. A null item is ignored.
     */
    private void fixPkgItemIfNeeded(IconCache cache, PackageItemInfo pkgItem) {
        if (pkgItem == null) return;
        if (TextUtils.isEmpty(pkgItem.title) || pkgItem.bitmap == null || pkgItem.bitmap.isNullOrLowRes()) {
            try {
                cache.getTitleAndIconForAppNoUseCache(pkgItem, false);
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "fixPkgItemIfNeeded: fixed pkgItem:"
                            + pkgItem.packageName + ", title:" + pkgItem.title
                            + ", bitmap:" + pkgItem.bitmap);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "fixPkgItemIfNeeded: failed to fix pkgItem:" + pkgItem.packageName, e);
            }
        }
    }

    public static void setParentView(OplusWidgetsFullSheet oplusWidgetsFullSheet, OplusCoordinatorLayout coordinatorLayout) {
        oplusWidgetsFullSheet.mParentView = coordinatorLayout;
    }

    /**
     * Animation styles for opening and closing the panel: a delayed slow fade, a fast fade, or a
     * full-height slide played together with a content animation.
     */
    public enum CloseAnim {
        TRANSLATION,
        ALPHA,
        ALPHA_FAST
    }

    public static WidgetsRecyclerViewR getWidgetsView(com.android.launcher3.Launcher launcher) {
        return launcher.findViewById(R.id.search_widgets_list_view);
    }

    public static void setStartByToggleBar(OplusWidgetsFullSheet oplusWidgetsFullSheet, boolean startByToggleBar) {
        oplusWidgetsFullSheet.mStartByToggleBar = startByToggleBar;
    }

    @Override
    public long getOpenAnimationLeaveDuration() {
        if (this.mPanelAnimation == null && !mOpenComplete) {
            return 550;
        } else if (this.mPanelAnimation != null && !mOpenComplete) {
            return this.mPanelAnimation.getTotalDuration() - this.mPanelAnimation.getCurrentPlayTime();
        } else {
            LogUtils.d(TAG, "mPanelAnimation: null");
            return 0;
        }
    }

    public static void computeSheetMarginTop(OplusWidgetsFullSheet oplusWidgetsFullSheet) {
        oplusWidgetsFullSheet.computeMarginTop();
    }

    /**
     * Looks up the empty-state views once after inflation; showEmptyPage may look up the animation
     * view again later, after hiding has cleared it.
     */
    private void initEmptyView() {
        mWidgetsEmptyContainer = findViewById(R.id.widgets_empty_container);
        mLottieAnimationView = findViewById(R.id.widget_list_empty_animation);
        mWidgetListEmptyTv = findViewById(R.id.widget_list_empty_tv);
    }

    /**
     * Builds the animation but does not start it. Each branch applies its start value at once
     * (alpha or translationY), so the first frame does not flash the old state. Timings: ALPHA
     * opens over 650 ms after 100 ms and closes over 500 ms after 400 ms; ALPHA_FAST takes 250 ms
     * or 320 ms with no delay; TRANSLATION slides the whole sheet by its measured height over 550
     * ms or 320 ms.
     */
    private AnimatorSet initPanelContentAnimation(boolean isOpen, CloseAnim closeAnim) {
        AnimatorSet animatorSet = new AnimatorSet();
        switch (closeAnim) {
            case ALPHA: {
                final float fromCurrentValue = isOpen ? 0f : 1f;
                final float toCurrentValue = isOpen ? 1f : 0f;
                mContent.setAlpha(fromCurrentValue);
                ObjectAnimator alphaAnimator = ObjectAnimator
                        .ofFloat(mContent, ALPHA, fromCurrentValue, toCurrentValue);
                alphaAnimator.setDuration(isOpen ? 650 : 500);
                alphaAnimator.setStartDelay(isOpen ? DELAY_CONTENT_ALPHA_ANIMATION
                        : DELAY_CONTENT_ALPHA_ANIMATION_400);
                alphaAnimator.setInterpolator(ToggleBarAnimHelper.INTERPOLATOR_NORMAL);
                animatorSet.play(alphaAnimator);
                break;
            }
            case ALPHA_FAST: {
                final float fromCurrentValue = isOpen ? 0f : 1f;
                final float toCurrentValue = isOpen ? 1f : 0f;
                mContent.setAlpha(fromCurrentValue);
                ObjectAnimator alphaAnimator = ObjectAnimator
                        .ofFloat(mContent, ALPHA, fromCurrentValue, toCurrentValue);
                alphaAnimator.setDuration(isOpen ? 250 : 320);
                alphaAnimator.setInterpolator(AnimationUtils.loadInterpolator(mActivityContext,
                        R.interpolator.card_store_interpolator));
                animatorSet.play(alphaAnimator);
                break;
            }
            case TRANSLATION: {
                final float fromCurrentValue = isOpen ? getMeasuredHeight() : 0;
                final float toCurrentValue = isOpen ? 0 : getMeasuredHeight();
                setTranslationY(fromCurrentValue);
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this,
                        LauncherAnimUtils.VIEW_TRANSLATE_Y, fromCurrentValue, toCurrentValue);
                translationAnimator.setDuration(isOpen ? 550 : 320);
                translationAnimator.setInterpolator(isOpen ? ToggleBarAnimHelper
                        .INTERPOLATOR_WIDGET_SHEET_TRANSLATION : ToggleBarAnimHelper
                        .INTERPOLATOR_WIDGET_SHEET_CLOSE_TRANSLATION
                );
                Animator publicNoteAnim = ToggleBarAnimHelper
                        .contentAnimForWidgetTransition(mActivityContext, isOpen);
                // The slide runs together with the content animation from ToggleBarAnimHelper for
                // the same direction.
                animatorSet.playTogether(translationAnimator, publicNoteAnim);
                break;
            }
            default:
                break;
        }
        return animatorSet;
    }

    /**
     * True only when the toggle bar's top state is the widget state and its UI controller is the
     * widget controller reporting a toggle bar start; a null manager gives false.
     */
    private boolean isStartByToggleBar(ToggleBarManager toggleBarManager) {
        if (toggleBarManager == null) {
            return false;
        }
        ToggleBarBaseState topState = toggleBarManager.getTopState();
        boolean startByToggleBar = false;
        if (topState instanceof ToggleBarWidgetState) {
            ToggleBarBaseUIController uiController = ((ToggleBarWidgetState) topState).getUiController();
            if (uiController instanceof ToggleBarWidgetUIController) {
                startByToggleBar = ((ToggleBarWidgetUIController) uiController).isStartByToggleBar();
            }
        }
        return startByToggleBar;
    }

    public static boolean checkStartByToggleBar(OplusWidgetsFullSheet oplusWidgetsFullSheet, ToggleBarManager toggleBarManager) {
        return oplusWidgetsFullSheet.isStartByToggleBar(toggleBarManager);
    }

    @Override
    public void addHintCloseAnim(float distanceToTravel, Interpolator interpolator, PendingAnimation pa) {
        // The hint animation lifts the list by the travel distance and fades it to half opacity
        // through the given pending animation.
        pa.setFloat(mRecyclerView, LauncherAnimUtils.VIEW_TRANSLATE_Y, -distanceToTravel, interpolator);
        pa.setViewAlpha(mRecyclerView, 0.5f, interpolator);
    }

    private AnimatorSet mPanelAnimation;
    /**
     * The argument chooses an animated open: true runs startExpandHideAnimation, using the fast
     * fade only when global card drag is on, the panel was not started from the toggle bar, and
     * the device is neither in two-panel mode nor a tablet; false opens at once and marks the
     * panel shown.
     */
    public void openPanel(boolean isOpen) {
        logging.DebugLogger.log(TAG, MessageFormatter.format("openPanel, animate = ",
                ", mStartByToggleBar = ", isOpen), mStartByToggleBar);
        if (isOpen) {
            final boolean forceFastAnim = FeatureOption.getSIsSupportCardGlobalDrag()
                    && !mStartByToggleBar
                    && !DisplayUtils.isTwoPanelEnabled(mActivityContext)
                    && !AppFeatureUtils.isTablet();
            final CloseAnim closeAnim = forceFastAnim ? CloseAnim.ALPHA_FAST : CloseAnim.TRANSLATION;
            startExpandHideAnimation(true, closeAnim);
        } else {
            open(false);
            LogUtils.d(TAG, "openPanel,mIsWidgetPanelShowed = true");
            mIsWidgetPanelShowed = true;
        }
    }

    private void startExpandHideAnimation(final boolean isOpen, CloseAnim closeAnim) {
        logging.DebugLogger.log(TAG, MessageFormatter.format("startOpenOrCloseAnim, open = ",
                ", mIsWidgetPanelShowed = ", isOpen), mIsWidgetPanelShowed);

        // A request that matches the current state (open while shown, or close while not shown)
        // removes the panel and returns without animating.
        if ((mIsWidgetPanelShowed && isOpen) || (!mIsWidgetPanelShowed && !isOpen)) {
            removeWidgetPanel();
            return;
        }

        if (isOpen) {
            open(false);
            mIsWidgetPanelShowed = true;
        } else {
            close(false);
            // Closing also closes an open folder at once, if getOpenView finds one.
            Folder folder = (Folder) AbstractFloatingView.getOpenView((Launcher) mActivityContext, 1);
            if (folder != null) {
                folder.close(false);
            }
            mIsWidgetPanelShowed = false;
        }

        // A panel animation still running is ended first, so its end listener runs before the new
        // animation replaces it.
        if (mPanelAnimation != null && AnimationConstant.isAnimatorRunning(mPanelAnimation)) {
            mPanelAnimation.end();
        }

        mPanelAnimation = initPanelContentAnimation(isOpen, closeAnim);
        mPanelAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end of a close the panel is removed; at the end of an open, opening is
                // marked complete. The behavior, when set, is then moved to expanded or hidden to
                // match.
                if (!isOpen) {
                    removeWidgetPanel();
                } else {
                    mOpenComplete = true;
                }
                if (mWidgetPanelBehavior != null) {
                    mWidgetPanelBehavior.setState(isOpen ? BottomSheetBehavior.STATE_EXPANDED
                            : BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });
        mPanelAnimation.start();
    }

    /**
     * The first argument chooses an animated close. While a panel animation runs after the shown
     * flag was cleared (a close in progress), the request is refused.
     */
    public void closePanel(boolean isOpen, CloseAnim closeAnim) {
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        if (mPanelAnimation != null && mPanelAnimation.isRunning() && !mIsWidgetPanelShowed) {
            LogUtils.d(TAG, "Can't remove panel as it's running animation");
            return;
        }
        if (isOpen) {
            startExpandHideAnimation(false, closeAnim);
        } else {
            mIsWidgetPanelShowed = false;
            removeWidgetPanel();
        }
    }

    public static void hidePanelByBehavior(OplusWidgetsFullSheet oplusWidgetsFullSheet) {
        oplusWidgetsFullSheet.onPanelHideByBehavior();
    }

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs once: the parent is recorded and the listener removed before the toggle bar
            // state is read and the animated open starts.
            mParentView = (OplusCoordinatorLayout) getParent();
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            Launcher launcher = com.android.launcher3.Launcher.cast(mActivityContext);
            mStartByToggleBar = isStartByToggleBar(launcher.getToggleBarManager());
            openPanel(true);
        }
    };

    /**
     * Teardown after the behavior reports hidden. The parent layout is removed directly, without
     * recycling previews; with global card drag on and no toggle bar start the card store
     * collapses and the main content alpha is restored, otherwise the content transition runs in
     * reverse. Both paths clear the back action first and then handle back.
     */
    private void onPanelHideByBehavior() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        mIsWidgetPanelShowed = false;
        if (mParentView == null) {
            LogUtils.d(TAG, "onPanelHideByBehavior , mParentView is null");
            return;
        }
        ViewParent parentView = mParentView.getParent();
        LogUtils.d(TAG, "onPanelHideByBehavior , parent = " + parentView +", this = " + this);
        if (parentView != null) {
            ((ViewGroup) parentView).removeView(mParentView);
        }
        Launcher launcher = (Launcher) mActivityContext;
        ToggleBarManager toggleBarManager = launcher.getToggleBarManager();
        toggleBarManager.clearBackAction();
        if (FeatureOption.getSIsSupportCardGlobalDrag() && !mStartByToggleBar) {
            toggleBarManager.animCardStoreExpandCollapse(false, false);
            toggleBarManager.onBackPressed(false);
            toggleBarManager.mainUiResumeContentAlphaAnimation(true, 0);
        } else {
            Animator animatorSet = ToggleBarAnimHelper.contentAnimForWidgetTransition(mActivityContext, false);
            animatorSet.start();
            toggleBarManager.onBackPressed(false);
        }
    }

    public static void removePanel(OplusWidgetsFullSheet oplusWidgetsFullSheet) {
        oplusWidgetsFullSheet.removeWidgetPanel();
    }

    /**
     * Only the note package's entries can be hidden, and only when NoteWidgetOfflineHelper says
     * so.
     */
    private boolean needHideWidget(String packageName, String notePackage) {
        if (TextUtils.equals(packageName, notePackage)) {
            return NoteWidgetOfflineHelper.shouldHideNoteWidget();
        }
        return false;
    }

    /**
     * Removes the parent layout from its parent, then recycles and clears the loaded preview
     * bitmaps of both the provider's entries and the adapter's entries, so later binds must load
     * them again.
     */
    private void removeWidgetPanel() {
        // During a drag the workspace is first told to update its visible pages.
        if (mActivityContext.getDragController().isDragging()) {
            mActivityContext.getWorkspace().updateVisiblePagesForDrag(true, false);
        }
        if (mParentView == null) {
            LogUtils.d(TAG, "removeWidgetPanel, mParentView is null.");
            mParentView = (OplusCoordinatorLayout) getParent();
        }
        // With no parent the sheet has already been taken out, so only the pending layout listener
        // is removed.
        if (getParent() == null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            LogUtils.d(TAG, "removeWidgetPanel, getParent() is null.");
            return;
        }

        ViewParent parentView = mParentView.getParent();
        LogUtils.d(TAG, "removeWidgetPanel, parent = " + parentView + ", this = " + this);
        if (parentView == null) {
            return;
        }
        ((ViewGroup) parentView).removeView(mParentView);

        // Release the loaded widget previews
        Collection<WidgetsListBaseEntry> widgets = mActivityContext.getPopupDataProvider().getAllWidgets();
        for (WidgetsListBaseEntry widget : widgets) {
            for (WidgetItem item : widget.mWidgets) {
                Bitmap bitmap = item.loadedPreview;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                item.loadedPreview = null;
            }
        }
        widgets = mAdapter.getWidgets();
        for (WidgetsListBaseEntry widget : widgets) {
            for (WidgetItem item : widget.mWidgets) {
                Bitmap bitmap = item.loadedPreview;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                item.loadedPreview = null;
            }
        }

        // The transition content is reset either way; a running panel animation is also cancelled,
        // which on Android still calls its end listener.
        if (AnimationConstant.isAnimatorRunning(mPanelAnimation)) {
            WidgetTransitionContentTarget.reset((Launcher) mActivityContext);
            if (mPanelAnimation != null) {
                mPanelAnimation.cancel();
            }
        } else {
            WidgetTransitionContentTarget.reset((Launcher) mActivityContext);
        }
    }

    /**
     * Inflates the sheet layout without attaching it to the drag layer, attaches the sheet to its
     * container, marks it open and opens it with or without animation.
     */
    public static OplusWidgetsFullSheet show(com.android.launcher3.Launcher launcher, boolean animate) {
        LayoutInflater layoutInflater = launcher.getLayoutInflater();
        ViewGroup dragLayer = launcher.getDragLayer();
        View view = layoutInflater.inflate(R.layout.widgets_full_sheet, dragLayer, false);
        OplusWidgetsFullSheet oplusWidgetsFullSheet = view.findViewById(R.id.widget_full_sheet);
        oplusWidgetsFullSheet.attachToContainer();
        oplusWidgetsFullSheet.mIsOpen = true;
        oplusWidgetsFullSheet.open(animate);
        return oplusWidgetsFullSheet;
    }

    /**
     * Falls back to the display width when the parent is missing or not yet sized; the value
     * returned is the container's last measured height, which is 0 before any measure pass.
     */
    public int getContentViewHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View parentView = (View) getParent();
        int parentWidth = 0;
        if (parentView != null) {
            parentWidth = parentView.getWidth();
        } else {
            LogUtils.d(TAG, "getContentViewHeight parentView is null, width = 0");
        }
        if (parentWidth <= 0) {
            parentWidth = dm.widthPixels;
        }
        MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
        MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.AT_MOST);
        View container = findViewById(R.id.container);
        return container.getMeasuredHeight();
    }
}
