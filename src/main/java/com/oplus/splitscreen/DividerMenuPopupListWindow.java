/*
 * A popup list menu that measures its items, places itself above or below an anchor view inside
 * the visible frame, and plays a scale-and-fade entry. show() is the single entry point: it builds
 * the content view once, picks the custom adapter over the item-list adapter, collects screen
 * rectangles, then runs window location, measurement, coordinate and pivot steps in that order,
 * because each step reads fields the previous one wrote. While shown, a layout listener on the
 * anchor's root view dismisses the popup whenever the root's bounds change. Dismissal removes that
 * listener and detaches the content so the next show() can attach it again.
 */
package com.oplus.splitscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ErrorLogAndLayoutHelper;

import com.android.wm.shell.R;
import com.garberex.appcompat.list.COUIForegroundListView;
import com.garberex.appcompat.poplist.DefaultAdapter;
import com.garberex.appcompat.poplist.PopupListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupListWindow实现，添加自定义属性
 * 1. 默认下方显示，可设置优先上方显示
 * 2. 添加show(View anchor)方法，用户可以传入不同的anchor.
 */
@SuppressWarnings({"WeakerAccess"})
public class DividerMenuPopupListWindow extends PopupWindow implements View.OnLayoutChangeListener {
    private static final PathInterpolator INTERPOLATOR_SCALE = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    private static final PathInterpolator INTERPOLATOR_ALPHA = new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    // Duration in milliseconds shared by the scale and alpha parts of the entry animation.
    private static final long ANIMATION_TIME = 300L;

    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private View mAnchor;
    private boolean mShowAboveFirst;
    private boolean mHasHorizontalSpace;
    private boolean mHasVerticalSpace;

    // The list that is displayed; it is created inside the content view on the first show().
    private ListView mListView;
    // Only passed as the parent to adapter.getView() while measuring, so items can be inflated
    // without touching the displayed list.
    private ListView mListViewUsedToMeasure;
    private int mScaleAnimationDuration;
    private int mAlphaAnimationDuration;
    private Interpolator mScaleAnimationInterpolator;
    private Interpolator mAlphaAnimationInterpolator;
    private ViewGroup mContentView;
    private BaseAdapter mAdapter;
    private BaseAdapter mDefaultAdapter;
    private BaseAdapter mCustomAdapter;
    private List<PopupListItem> mItemList;
    // Visible display frame clipped to the root view's on-screen bounds; show() fills it and the
    // width and position math keeps the popup inside it.
    private Rect mDecorViewRect;
    // Anchor bounds on screen, grown outward by mPopupWindowOffset.
    private Rect mAnchorRect;
    private Rect mParentRectOnScreen;
    // Shadow size on the left and right, list margins on top and bottom; measurement adds these
    // around the item content.
    private Rect mBackgroundPaddingRect;
    // Popup origin relative to the anchor's window, passed to showAtLocation().
    private Point mCoordinate = new Point();
    private int mPopupListWindowMinWidth;
    private float mPivotX;
    private float mPivotY;
    private int[] mTempLocation = new int[2];
    // Screen position of the anchor's window origin, subtracted from screen coordinates to get
    // window-relative ones.
    private int[] mWindowLocationOnScreen = new int[2];
    // Ordered left, top, right, bottom, as set by setOffset().
    private int[] mPopupWindowOffset = new int[4];

    // Loads animation and width resources and sets up the measuring list; nothing is laid out
    // until show().
    public DividerMenuPopupListWindow(Context context) {
        super(context);
        this.mContext = context;
        mItemList = new ArrayList<>();
        mScaleAnimationDuration = context.getResources().getInteger(
                com.support.poplist.R.integer.coui_animation_time_move_fast);
        mAlphaAnimationDuration = context.getResources().getInteger(
                com.support.poplist.R.integer.coui_animation_time_move_fast);
        mScaleAnimationInterpolator = AnimationUtils.loadInterpolator(context,
                com.support.poplist.R.anim.coui_curve_opacity_inout);
        mAlphaAnimationInterpolator = AnimationUtils.loadInterpolator(context,
                com.support.poplist.R.anim.coui_curve_opacity_inout);
        mPopupListWindowMinWidth = context.getResources().getDimensionPixelSize(
                com.support.poplist.R.dimen.coui_popup_list_window_min_width);
        mListViewUsedToMeasure = new ListView(context);
        mListViewUsedToMeasure.setDivider(null);
        mListViewUsedToMeasure.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        // A transparent window background lets the list view's own background and shadow show
        // through.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setClippingEnabled(false);
        // Clearing both transitions leaves animateEnter() as the only entry effect.
        setExitTransition(null);
        setEnterTransition(null);
    }

    // Scales the content from 85% to full size around its centre while fading it in from
    // transparent, both over ANIMATION_TIME. Does nothing before the content view exists.
    private void animateEnter() {
        if (mContentView == null) {
            return;
        }
        ScaleAnimation scale = new ScaleAnimation(0.85f,
                1.0f, 0.85f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(0f, 1.0f);
        scale.setDuration(ANIMATION_TIME);
        scale.setInterpolator(INTERPOLATOR_SCALE);

        alpha.setDuration(ANIMATION_TIME);
        alpha.setInterpolator(INTERPOLATOR_ALPHA);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(alpha);
        mContentView.startAnimation(animationSet);
    }

    // Sets mCoordinate and the two space flags; needs show() to have filled the rectangles and
    // measurePopupWindow() to have set the size. x centres the popup on the anchor, then clamps it
    // to the frame: frame 0..1080, width 400, anchor centre 1000 gives min(800, 680) = 680, and
    // max(0, 680) keeps 680. Clearing a flag returns early with mCoordinate untouched, and show()
    // then skips display.
    private void calculateCoordinate() {
        mHasHorizontalSpace = true;
        mHasVerticalSpace = true;
        int x;
        if (mDecorViewRect.right - mDecorViewRect.left < this.getWidth()) {
            mHasHorizontalSpace = false;
            return;
        }
        x = Math.min(mAnchorRect.centerX() - getWidth() / 2, mDecorViewRect.right - getWidth());
        x = Math.max(mDecorViewRect.left, x);
        x -= mWindowLocationOnScreen[0];
        int y;
        int spaceTop = mAnchorRect.top - mDecorViewRect.top;
        int spaceBottom = mDecorViewRect.bottom - mAnchorRect.bottom;
        boolean enoughDisplayTop = spaceTop >= getHeight();
        boolean enoughDisplayBottom = spaceBottom >= getHeight();
        int yOffsetAbove = mAnchorRect.top - getHeight();
        int yOffsetBelow = mAnchorRect.bottom;
        // The preferred side is used if the whole popup fits, else the other side. If neither
        // fits, the larger side wins and the height shrinks to it: height 600, 500 above, 300
        // below places it at the frame top with height 500, ending at the anchor top.
        if (spaceBottom > 0 || spaceTop > 0) {
            if ((mShowAboveFirst ? enoughDisplayTop : enoughDisplayBottom)) {
                y = mShowAboveFirst ? yOffsetAbove : yOffsetBelow;
            } else if (mShowAboveFirst ? enoughDisplayBottom : enoughDisplayTop) {
                y = mShowAboveFirst ? yOffsetBelow : yOffsetAbove;
            } else {
                if (spaceTop > spaceBottom) {
                    y = mDecorViewRect.top;
                    setHeight(spaceTop);
                } else {
                    y = yOffsetBelow;
                    setHeight(spaceBottom);
                }
            }
        } else {
            mHasVerticalSpace = false;
            return;
        }
        // shift y when the top and bottom background paddings differ
        boolean scaled = mBackgroundPaddingRect.bottom != mBackgroundPaddingRect.top;
        y = scaled ? ErrorLogAndLayoutHelper.centeredStart(mBackgroundPaddingRect.bottom,
            mBackgroundPaddingRect.top, 2, y) : y;
        // Converts from screen coordinates to the anchor window's coordinates.
        y -= mWindowLocationOnScreen[1];
        mCoordinate.set(x, y);
    }

    // mPivotX is the anchor centre's position across the popup as a fraction of its width, capped
    // at 1.0. Example: popup at x 680, width 400, anchor centre 1000 gives 320/400 = 0.8. mPivotY
    // is 0 when the popup starts at or below the anchor top and 1 when it sits above.
    private void calculatePivot() {
        if (mAnchorRect.centerX() - mWindowLocationOnScreen[0] - mCoordinate.x >= this.getWidth()) {
            mPivotX = 1.0f;
        } else {
            mPivotX = (mAnchorRect.centerX() - mWindowLocationOnScreen[0] - mCoordinate.x) * 1.0f
                    / this.getWidth();
        }

        if (mCoordinate.y >= mAnchorRect.top - mWindowLocationOnScreen[1]) {
            mPivotY = 0f;
        } else {
            mPivotY = 1.0f;
        }
    }

    // The root view's screen position minus its position within its window gives the window's own
    // origin on screen.
    private void calculateWindowLocation() {
        mAnchor.getRootView().getLocationOnScreen(mTempLocation);
        int xInScreen = mTempLocation[0];
        int yInScreen = mTempLocation[1];
        mAnchor.getRootView().getLocationInWindow(mTempLocation);
        int xInWindow = mTempLocation[0];
        int yInWindow = mTempLocation[1];
        mWindowLocationOnScreen[0] = xInScreen - xInWindow;
        mWindowLocationOnScreen[1] = yInScreen - yInWindow;
    }

    // Inflates the list layout and styles the list: the theme background, or a fallback drawable,
    // tinted with the menu colour, plus corner radius, shadow colour and elevation. Records the
    // padding rectangle that measurement later adds around the items.
    private ViewGroup createContentView(Context context) {
        FrameLayout contentView = (FrameLayout) LayoutInflater.from(context).
                inflate(com.support.poplist.R.layout.coui_popup_list_window_layout_compat, null);

        mListView = (ListView) contentView.findViewById(com.support.poplist.R.id.coui_popup_list_view);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                new int[]{com.support.poplist.R.attr.couiPopupWindowBackground});
        Drawable listViewBackground = typedArray.getDrawable(0);
        if (listViewBackground == null) {
            listViewBackground = context.getResources().getDrawable(
                    com.support.poplist.R.drawable.coui_popup_window_background);
        }
        listViewBackground.setTint(context.getColor(R.color.divider_meun_button_background_color));
        // 12dp converted to pixels, used below as the list's elevation.
        float radius = DividerUtils.dpToPx(12.0f, context.getResources());
        int shadowSize = context.getResources().
                getDimensionPixelOffset(com.support.appcompat.R.dimen.support_shadow_size_level_three);
        int topPadding = context.getResources().getDimensionPixelOffset(
            com.support.poplist.R.dimen.coui_popup_list_window_margin_top);
        int bottomPadding = context.getResources().getDimensionPixelOffset(
            com.support.poplist.R.dimen.coui_popup_list_window_margin_bottom);
        mBackgroundPaddingRect = new Rect(shadowSize, topPadding, shadowSize, bottomPadding);
        mListView.setBackground(listViewBackground);
        ((COUIForegroundListView) mListView).setRadius(context.getResources().
                getDimensionPixelOffset(com.support.poplist.R.dimen.coui_popup_list_window_red_dot_margin_start));
        int shadowColor = context.getColor(R.color.divider_meun_button_shadow_color);
        int alphaShadowLightness = mListView.getResources().
                getDimensionPixelOffset(com.support.appcompat.R.dimen.support_shadow_size_level_for_lowerP);
        mListView.setOutlineSpotShadowColor(shadowColor);
        mListView.setElevation(radius);
        // The typed array is recycled only after its drawable has been read and applied.
        typedArray.recycle();
        return contentView;
    }

    // Routes every dismissal, including outside touches handled by PopupWindow, through the
    // cleanup in dismissPopupWindow().
    @Override
    public void dismiss() {
        dismissPopupWindow();
    }

    /**
     * 关闭弹出菜单
     */
    public void dismissPopupWindow() {
        super.dismiss();
        // mAnchor is set only once show() has run. Removing the listener stops layout changes from
        // dismissing a closed popup, and clearing the content lets show() attach it again.
        if (mAnchor != null) {
            mAnchor.getRootView().removeOnLayoutChangeListener(this);
        }
        setContentView(null);
    }

    /**
     * @return 获取item list
     */
    public List<PopupListItem> getItemList() {
        return mItemList;
    }

    /**
     * 获取窗口最大宽度
     *
     * @return 窗口最大宽度
     */
    private int getPopupWindowMaxWidth() {
        // Needs mDecorViewRect, which only exists after show() has started.
        return mDecorViewRect.right - mDecorViewRect.left
            - mBackgroundPaddingRect.left - mBackgroundPaddingRect.right;
    }

    /**
     * 获取ListView
     *
     * @return ListView
     */
    public ListView getListView() {
        return mListView;
    }

    // Measures against the full frame width less the side paddings, so it has the same
    // precondition as getPopupWindowMaxWidth().
    public void measurePopupWindow() {
        measurePopupWindow(getPopupWindowMaxWidth());
    }

    // Any change of the root view's bounds while the popup is showing dismisses it, because its
    // stored position would no longer match the anchor. Callbacks with unchanged bounds are
    // ignored.
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect r1 = new Rect(left, top, right, bottom);
        Rect r2 = new Rect(oldLeft, oldTop, oldRight, oldBottom);
        if (isShowing() && !r1.equals(r2)) {
            dismissPopupWindow();
        }
    }

    /**
     * 刷新popupWindow，设置新的背景图片
     */
    public void refresh() {
        if (mContentView == null) {
            return;
        }
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(
                new int[]{com.support.poplist.R.attr.couiPopupWindowBackground});
        Drawable listViewBackground = typedArray.getDrawable(0);
        if (listViewBackground == null) {
            listViewBackground = mContext.getResources().getDrawable(
                    com.support.poplist.R.drawable.coui_popup_window_bg);
        }
        listViewBackground.setTint(mContext.getColor(R.color.divider_meun_button_background_color));
        mListView.setBackground(listViewBackground);
        typedArray.recycle();
    }

    /**
     * 设置自定义ListView 的 Adapter
     *
     * @param adapter ListView 的 Adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        this.mCustomAdapter = adapter;
    }

    /**
     * 设置菜单是否可以通过点击窗口以外的区域关闭
     *
     * @param isDismissTouchOutside 是否可以通过点击窗口以外的区域关闭
     */
    public void setDismissTouchOutside(boolean isDismissTouchOutside) {
        if (isDismissTouchOutside) {
            this.setTouchable(true);
            setFocusable(true);
            this.setOutsideTouchable(true);
        } else {
            setFocusable(false);
            this.setOutsideTouchable(false);
        }
        update();  //PopupWindow显示之后要用update()方法才生效
    }


    /**
     * 设置菜单item
     *
     * @param itemList 菜单Items
     */
    public void setItemList(List<PopupListItem> itemList) {
        if (itemList != null) {
            mItemList = itemList;
            mDefaultAdapter = new DefaultAdapter(mContext, itemList);
        }
    }

    /**
     * 设置窗口相对于anchor view的偏移量
     * @param left 左边偏移量
     * @param top 上边偏移量
     * @param right 右边偏移量
     * @param bottom 下边偏移量
     */
    public void setOffset(int left, int top, int right, int bottom) {
        mPopupWindowOffset[0] = left;
        mPopupWindowOffset[1] = top;
        mPopupWindowOffset[2] = right;
        mPopupWindowOffset[3] = bottom;
    }

    /**
     * 设置菜单item的点击事件
     *
     * @param onItemClickListener ItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 显示菜单
     *
     * @param anchor View anchor view
     */
    public void show(View anchor) {
        if (anchor == null || (mDefaultAdapter == null && mCustomAdapter == null)
                || isShowing()) {
            return;
        }
        if (mContentView == null) {
            mContentView = createContentView(mContext);
        }
        mAnchor = anchor;
        // Removing the listener before adding it keeps repeated show() calls from registering it
        // twice.
        mAnchor.getRootView().removeOnLayoutChangeListener(this);
        mAnchor.getRootView().addOnLayoutChangeListener(this);
        if (mCustomAdapter == null) {
            mAdapter = mDefaultAdapter;
        } else {
            mAdapter = mCustomAdapter;
        }

        mListView.setAdapter(mAdapter);
        if (mOnItemClickListener != null) {
            mListView.setOnItemClickListener(mOnItemClickListener);
        }

        mDecorViewRect = new Rect();
        mAnchorRect = new Rect();
        mParentRectOnScreen = new Rect();

        // The display frame is in screen coordinates, but getGlobalVisibleRect() is relative to
        // the root view, so both anchor and root rectangles are shifted by the root's screen
        // location. The frame is then narrowed to the root's bounds.
        mAnchor.getWindowVisibleDisplayFrame(mDecorViewRect);
        mAnchor.getGlobalVisibleRect(mAnchorRect);
        mAnchor.getRootView().getGlobalVisibleRect(mParentRectOnScreen);
        mAnchorRect.left = mAnchorRect.left - mPopupWindowOffset[0];
        mAnchorRect.top = mAnchorRect.top - mPopupWindowOffset[1];
        mAnchorRect.right = mAnchorRect.right + mPopupWindowOffset[2];
        mAnchorRect.bottom = mAnchorRect.bottom + mPopupWindowOffset[3];
        // 调整窗口的位置，保持在窗口范围内
        // screen's real location
        mAnchor.getRootView().getLocationOnScreen(mTempLocation);
        mAnchorRect.offset(mTempLocation[0], mTempLocation[1]);
        mParentRectOnScreen.offset(mTempLocation[0], mTempLocation[1]);
        mDecorViewRect.left = Math.max(mDecorViewRect.left, mParentRectOnScreen.left);
        mDecorViewRect.top = Math.max(mDecorViewRect.top, mParentRectOnScreen.top);
        mDecorViewRect.right = Math.min(mDecorViewRect.right, mParentRectOnScreen.right);
        mDecorViewRect.bottom = Math.min(mDecorViewRect.bottom, mParentRectOnScreen.bottom);

        //calculate window location
        calculateWindowLocation();

        //calculate width
        measurePopupWindow();

        //计算弹出菜单的位置（orgin of content view）
        calculateCoordinate();

        if (mHasVerticalSpace && mHasHorizontalSpace) {
            setContentView(mContentView);
            //计算pivotX&pivotY
            calculatePivot();
            //设置展示动画
            animateEnter();

            //将PopupWindow位置调整到显示anchor的下方/上方
            this.showAtLocation(mAnchor, Gravity.NO_GRAVITY,
                    mCoordinate.x, mCoordinate.y);
        }

    }


    /**
     * 设置Popup window之间是否上方显示，否则在下方显示
     *
     * @param showAboveFirst 是否上方显示
     */
    public void showAboveFirst(boolean showAboveFirst) {
        mShowAboveFirst = showAboveFirst;
    }


    /**
     * 测量popup window的width 并设置width
     *
     * @param maxWidth 能够接受的最大宽度
     */
    public void measurePopupWindow(int maxWidth) {
        int totalHeight = 0;

        Adapter adapter = mAdapter;
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int width = 0;
        View itemView = null;
        final int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            itemView = adapter.getView(i, null, mListViewUsedToMeasure);

            // Layout parameters for the ListView are different, so we'll do a bit of
            // a pass-through here, preserving only height requirements.
            final AbsListView.LayoutParams lp = (AbsListView.LayoutParams) itemView.getLayoutParams();
            // An item with a fixed layout height is measured at exactly that height; WRAP_CONTENT
            // items keep the spec already in use.
            if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
            }
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            int itemWidth = itemView.getMeasuredWidth();
            int itemHeight = itemView.getMeasuredHeight();

            if (itemWidth > width) {
                width = itemWidth;
            }
            totalHeight += itemHeight;
        }
        width = Math.max(width, mPopupListWindowMinWidth);
        // Paddings surround the measured content so the background shadow and margins fit inside
        // the window.
        setWidth(width + mBackgroundPaddingRect.left + mBackgroundPaddingRect.right);
        setHeight(totalHeight + mBackgroundPaddingRect.top + mBackgroundPaddingRect.bottom);
    }
}
