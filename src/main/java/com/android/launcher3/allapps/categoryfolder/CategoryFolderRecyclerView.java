/*
 * Draws a vertical list for a category folder that fades out its own top and bottom edges with
 * gradients, and it closes the host folder with an animation when the user taps empty space or the
 * footer. On each draw it recomputes the fade heights and colors from the navigation mode, the
 * launcher's select state and the blur setting. It then builds two gradients, saves two unclipped
 * layers, draws the list, and erases those layers through the gradients. Touch handling records
 * the down point and uses the touch slop to tell taps from drags, and scroll-state changes switch
 * a GPU boost and hide the floating icon view. updateMarginTop supplies the margins that place the
 * fades, and addHostView supplies the folder to close.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.ScreenInfo;
import com.android.common.util.AllAppsBoost;
import com.android.common.util.LauncherAnimConfig;
import com.android.launcher.Launcher;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.DisplayController;
import com.oplus.basecommon.log.LogUtils;

import java.util.stream.IntStream;

public class CategoryFolderRecyclerView extends COUIRecyclerView {
    private static final String TAG = "CategoryFolderRecyclerView";

    private Launcher mLauncher;
    private int mMinScrollSlop = 0;
    private float mDownX = 0;
    private float mDownY = 0;
    private boolean mIsBeingDragged = false;
    private boolean mIsBeingScrolled = false;
    /**
     * Four top-fade colors, placed by updateFadeShader at 0, the end of the first segment, the end
     * of the second segment, and 1.
     */
    private int[] mCustomTopFadeColor;
    /**
     * Pixel heights of the three top-fade segments, rebuilt on every draw; mTotalTopHeight is
     * their sum.
     */
    private int[] mCustomTopFadeHeight = new int[3];
    private int mTotalTopHeight;
    /**
     * Four bottom-fade colors and three segment heights, replaced on every draw by initBottomFade;
     * mTotalBottomHeight is the sum of the heights.
     */
    private int[] mCustomBottomFadeColor;
    private int[] mCustomBottomFadeHeight;
    private int mTotalBottomHeight;
    private Paint mPaint;
    private Matrix mMatrix;
    private Shader mTopFadeShader;
    private Shader mBottomFadeShader;
    /**
     * Margins from updateMarginTop: the top margin lifts the top fade above the view, and the
     * bottom margin moves the lower edge of the bottom fade.
     */
    private int mMarginTop = 0;
    private int mMarginBottom = 0;
    /**
     * How far a negative bottom margin reaches past the view, e.g. a margin of -120 gives 120; it
     * is added to the gesture-mode bottom fade and to getBottomFadeLayerHeight.
     */
    private int mOverScreenHeight = 0;
    private CategoryPagedView mHostView = null;
    private boolean mShowAppName = true;
    /**
     * Stays true from ACTION_DOWN until a move passes the touch slop on either axis.
     */
    private boolean mIsClick = true;
    /**
     * The view is a blank area or the blank part of the footerview.
     */
    private boolean mIsInBlankArea;

    public CategoryFolderRecyclerView(Context context) {
        super(context);
        init();
    }

    public CategoryFolderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryFolderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * add a category host view
     */
    public void addHostView(CategoryPagedView hostView) {
        // The folder of this host is the one closed by a tap on blank space; until a host is set,
        // such taps do nothing.
        mHostView = hostView;
    }

    @Override
    public void draw(Canvas canvas) {
        final Context context = getContext();
        final boolean inThreeButtonMode =
                DisplayController.INSTANCE.get(context).isInThreeButtonMode();
        // Heights, colors and shaders are rebuilt on every frame, so a change in navigation mode,
        // select state or blur setting shows on the next draw.
        initFadeColorAndHeight(context, inThreeButtonMode);
        updateFadeShader();

        int bottom = getBottom();
        int saveCount = canvas.getSaveCount();
        // The top band starts mMarginTop above the view's top, shifted by the scroll offset, e.g.
        // top 0, scroll 0, margin 40 and height 60 give a band from -40 to 20.
        int topTop = getTop() + mScrollY - mMarginTop;
        int topBottom = topTop + mTotalTopHeight;
        // Unclipped layers collect what the list draws in each band, so that each band's gradient
        // can erase it afterwards.
        int topLayer = canvas.saveUnclippedLayer(0, topTop, getWidth(), topBottom);

        // In gesture mode a negative bottom margin is not added here, because the overflow instead
        // lengthens the bottom fade through mOverScreenHeight; otherwise the margin moves the
        // lower edge, e.g. bottom 2000 plus margin 50 gives 2050.
        if (!inThreeButtonMode && mMarginBottom < 0) {
            bottom += mScrollY;
        } else {
            bottom += mMarginBottom + mScrollY;
        }
        int bottomBottom = bottom;
        int bottomTop = bottomBottom - mTotalBottomHeight;
        int bottomLayer = canvas.saveUnclippedLayer(0, bottomTop, getWidth(), bottomBottom);

        super.draw(canvas);

        // Layers are restored in the reverse order of saving, so the bottom layer goes first and
        // the top layer last.
        drawFadeLayer(mTotalBottomHeight, bottomTop, mBottomFadeShader, bottomLayer, canvas);
        drawFadeLayer(mTotalTopHeight, topTop, mTopFadeShader, topLayer, canvas);

        // Pops anything still saved above the count taken on entry.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Get the bottom fade layer height
     * @return bottom fade layer height
     */
    public int getBottomFadeLayerHeight() {
        // Screen height minus both fade heights plus the overflow; CategoryGridLayoutManager uses
        // it as the lowest point a focused child may reach, e.g. 2400 - 60 + 100 - 200 = 2240.
        return ScreenInfo.getDisplayScreenSize(mContext)[1] -
                mTotalTopHeight + mOverScreenHeight - mTotalBottomHeight;
    }

    /**
     * Only OplusBubbleTextView children receive hover events; the view intercepts hover over empty
     * space, over items of type 512 or 2048, and over any other child. A null event is not
     * intercepted.
     */
    @Override
    public boolean onInterceptHoverEvent(MotionEvent e) {
        if (e == null) {
            return false;
        }
        View childView = findChildViewUnder(e.getX(), e.getY());
        if (childView == null) {
            return true;
        }
        ViewHolder holder = getChildViewHolder(childView);
        if (holder != null) {
            int type = holder.getItemViewType();
            if (type == 512 || type == 2048) {
                return true;
            }
        }
        return !(childView instanceof OplusBubbleTextView);
    }

    /**
     * The GPU boost is opened only while a fling settles and is closed in every other state.
     * Dragging and settling both hide the floating icon view if an app-close animation is running.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_SETTLING) {
            AllAppsBoost.INSTANCE.openGpu();
        } else {
            AllAppsBoost.INSTANCE.closeGpu();
        }
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (mIsBeingScrolled) {
                mIsBeingScrolled = false;
            }
        } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            stopFloatIconViewAnima();
            if (!mIsBeingDragged) {
                mIsBeingDragged = true;
            }
        } else if (state == RecyclerView.SCROLL_STATE_SETTLING) {
            stopFloatIconViewAnima();
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
            }

            if (!mIsBeingScrolled) {
                mIsBeingScrolled = true;
            }
        }
    }

    /**
     * Detects a tap on blank space or the footer. Down records the point and whether it lies in a
     * blank area, a move past the slop cancels the tap, and an up that is still a tap closes the
     * folder and consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsInBlankArea = isBlankOrFooter(findChildViewUnder(mDownX, mDownY));
                mIsClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // For example, with a slop of 8, a move of 5 on x and 9 on y passes the slop on y
                // and ends the tap.
                if (dx > mMinScrollSlop || dy > mMinScrollSlop) {
                    mIsClick = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A zero coordinate means that no down was recorded, so a down at exactly x 0 or y
                // 0 never counts as a tap.
                if (mDownX != 0 && mDownY != 0 && mIsInBlankArea) {
                    if (mIsClick) {
                        onRecyclerViewEmptyAreaClick();
                        mDownX = 0;
                        mDownY = 0;
                        mIsClick = true;
                        return true;
                    }
                }
                // Every other up resets the tap state and still passes to the list's own handling.
                mDownX = 0;
                mDownY = 0;
                mIsClick = true;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * When the view becomes visible it reads the show-app-name setting again; if the setting
     * changed, every item is rebound so the cells pick up the new value.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            boolean showAppName =
                    LauncherSettingsUtils.isShowAppNameIndrawerMode(getContext());
            if (mShowAppName != showAppName) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onVisibilityChanged updateShowAppName");
                }
                mShowAppName = showAppName;
                if (getAdapter() != null
                        && getAdapter().getItemCount() > 0) {
                    // Layout requests are held while the change is announced; lifting the
                    // suppression then issues one deferred layout if any was requested.
                    suppressLayout(true);
                    getAdapter().notifyItemRangeChanged(0, getAdapter().getItemCount());
                    suppressLayout(false);
                }
            }
        }
    }

    /**
     * A full data-change notice redraws the list on the next animation frame, so the fades are
     * drawn again over the new content. Only onChanged is overridden.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    CategoryFolderRecyclerView.this.postInvalidateOnAnimation();
                }
            });
        }
    }

    /**
     * When the touchView has move, it is necessary to intercept the floatIconView animation.
     */
    public void stopFloatIconViewAnima() {
        // Does nothing when the context was not a Launcher, when there is no transition manager,
        // or when no app-close animation is running.
        BaseQuickstepLauncher baseQuickstepLauncher =  mLauncher;
        if (baseQuickstepLauncher != null) {
            if (baseQuickstepLauncher.getAppTransitionManager() != null) {
                if (baseQuickstepLauncher.getAppTransitionManager().isAppCloseAsyncAnimRunning()) {
                    baseQuickstepLauncher.getFloatingIconContainer().hideFloatingIconView();
                }
            }
        }
    }

    /**
     * Update the top and bottom margin
     * int top
     * int bottom
     */
    public void updateMarginTop(int top, int bottom) {
        // A negative bottom sets the overflow, e.g. -120 gives 120; a non-negative bottom leaves
        // the earlier overflow unchanged.
        mMarginTop = top;
        mMarginBottom = bottom;
        if (bottom < 0) {
            mOverScreenHeight = -bottom;
        }
    }

    /**
     * Each gradient runs from y 0 to 1, so scaling by totalHeight and moving by top stretches it
     * over the band, e.g. height 60 and top 100 cover y 100 to 160. Restoring through the DST_OUT
     * paint erases content in proportion to each color's alpha: black hides the list fully and
     * transparent leaves it as drawn.
     */
    private void drawFadeLayer(int totalHeight, int top, Shader shader, int layer, Canvas canvas) {
        mMatrix.setScale(1.0f, totalHeight);
        mMatrix.postTranslate(0.0f, top);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.restoreUnclippedLayer(layer, mPaint);
    }

    private boolean isBlankOrFooter(View child) {
        // No child under the point counts as blank.
        if (child == null) {
            return true;
        } else {
            ViewHolder holder = getChildViewHolder(child);
            // 512 is the footer item view type
            return holder.getItemViewType() == 512;
        }
    }

    private void init() {
        BaseActivity activity = BaseActivity.fromContext(getContext());
        if (activity instanceof Launcher) {
            mLauncher = (Launcher) activity;
        }
        // The touch slop decides in onTouchEvent when a press turns into a drag.
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinScrollSlop = configuration.getScaledTouchSlop();
        // The built-in vertical fading edge is turned off because draw paints its own fades.
        setVerticalFadingEdgeEnabled(false);
        if (isForceDarkAllowed()) {
            setForceDarkAllowed(false);
        }
        mPaint = new Paint();
        mMatrix = new Matrix();
        // With DST_OUT, the fade paint removes pixels that are already drawn instead of adding
        // color.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mShowAppName =
                LauncherSettingsUtils.isShowAppNameIndrawerMode(getContext());
    }

    private void onRecyclerViewEmptyAreaClick() {
        if (mHostView != null) {
            if (mHostView.mFolder != null) {
                // A folder that is already animating closed is left alone, so repeated taps do not
                // start the close again.
                if (mHostView.mFolder.isAnimateClosing()) {
                    return;
                }
                mHostView.mFolder.close(true);
            }
        }
    }

    private void initFadeColorAndHeight(Context context, boolean inThreeButtonMode) {
        // The material-blur bottom layout is used only when LauncherAnimConfig reports level B
        // plus or higher and the system blur switch is on.
        final boolean inSelectState = mLauncher.isAllAppsViewInSelectState();
        initBottomFade(context, inThreeButtonMode, inSelectState,
                LauncherAnimConfig.isLevelBPlusOrHigher() &&
                        OplusBlurProperties.getSysMaterialBlurSwitchEnable());
        mTotalBottomHeight = IntStream.of(mCustomBottomFadeHeight).sum();

        // The list is fully erased over the first segment, then the fade thins to a partly opaque
        // black over the second segment and to transparent over the third.
        mCustomTopFadeColor = new int[] {
                Color.BLACK, Color.BLACK, 0xCC000000, Color.TRANSPARENT
        };
        mCustomTopFadeHeight[0] = context.getResources()
                .getDimensionPixelSize(R.dimen.category_fold_top_fade_height_one);
        mCustomTopFadeHeight[1] = context.getResources()
                .getDimensionPixelSize(R.dimen.category_fold_top_fade_height_two);
        mCustomTopFadeHeight[2] = context.getResources()
                .getDimensionPixelSize(R.dimen.category_fold_top_fade_height_three);
        mTotalTopHeight = IntStream.of(mCustomTopFadeHeight).sum();
    }

    /**
     * Chooses three segment heights and four colors from the navigation mode, the select state and
     * the blur setting. Colors run from transparent at the top of the band to black at its bottom
     * edge, so content vanishes toward the bottom. Gesture-mode branches add mOverScreenHeight to
     * the last segment so the fade covers the overflow below the screen; three-button branches do
     * not.
     */
    private void initBottomFade(Context context, boolean inThreeButtonMode, boolean inSelectState,
            boolean isUseMaterialBlur) {
        if (inThreeButtonMode) {
            if (inSelectState) {
                if (isUseMaterialBlur) {
                    mCustomBottomFadeHeight = new int[] {
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_three_button_select_bottom_high_one),
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_three_button_select_bottom_high_two),
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_three_button_select_bottom_high_three)
                    };
                    mCustomBottomFadeColor = new int[] {
                            Color.TRANSPARENT, 0xC2000000, Color.BLACK, Color.BLACK
                    };
                } else {
                    // With a last height of 0 the third stop falls at 1, so the band is fully
                    // black from the end of the first segment onward.
                    mCustomBottomFadeHeight = new int[] {
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_three_button_select_bottom_low_one),
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_three_button_select_bottom_low_two),
                            0
                    };
                    mCustomBottomFadeColor = new int[] {
                            Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.BLACK
                    };
                }
            } else {
                mCustomBottomFadeHeight = new int[] {
                        context.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.category_three_button_bottom_fade_height_one),
                        context.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.category_three_button_bottom_fade_height_two),
                        0
                };
                mCustomBottomFadeColor = new int[] {
                        Color.TRANSPARENT, 0xEB000000, Color.BLACK, Color.BLACK
                };
            }
        } else {
            if (inSelectState) {
                if (isUseMaterialBlur) {
                    mCustomBottomFadeHeight = new int[] {
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_gesture_select_bottom_high_one),
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_gesture_select_bottom_high_two),
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_gesture_select_bottom_high_three)
                                    + mOverScreenHeight
                    };
                    mCustomBottomFadeColor = new int[] {
                            Color.TRANSPARENT, 0xC2000000, Color.BLACK, Color.BLACK
                    };
                } else {
                    mCustomBottomFadeHeight = new int[] {
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_gesture_select_bottom_low_one),
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.category_gesture_select_bottom_low_two),
                            mOverScreenHeight
                    };
                    mCustomBottomFadeColor = new int[] {
                            Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.BLACK
                    };
                }
            } else {
                mCustomBottomFadeHeight = new int[] {
                        context.getResources()
                                .getDimensionPixelSize(R.dimen.category_gesture_bottom_fade_height_one),
                        context.getResources()
                                .getDimensionPixelSize(R.dimen.category_gesture_bottom_fade_height_two),
                        mOverScreenHeight
                };
                mCustomBottomFadeColor = new int[] {
                        Color.TRANSPARENT, 0xEB000000, Color.BLACK, Color.BLACK
                };
            }
        }
    }

    /**
     * Stop positions are the running sums of the segment heights divided by the total, e.g.
     * heights 20, 30 and 10 give 0, 0.33, 0.83 and 1. Gradients are built in unit space and placed
     * later by drawFadeLayer.
     */
    private void updateFadeShader() {
        int[] colors = mCustomTopFadeColor;
        float[] positions = new float[] {
                0,
                (mCustomTopFadeHeight[0] * 1.0f / mTotalTopHeight),
                ((mCustomTopFadeHeight[0] + mCustomTopFadeHeight[1]) * 1.0f / mTotalTopHeight),
                1
        };
        mTopFadeShader = new LinearGradient(0, 0, 0, 1, colors, positions,
                Shader.TileMode.CLAMP);

        colors = mCustomBottomFadeColor;
        positions = new float[] {
                0,
                (mCustomBottomFadeHeight[0] * 1.0f / mTotalBottomHeight),
                ((mCustomBottomFadeHeight[0] + mCustomBottomFadeHeight[1]) * 1.0f / mTotalBottomHeight),
                1
        };
        mBottomFadeShader = new LinearGradient(0, 0, 0, 1, colors, positions,
                Shader.TileMode.CLAMP);
    }
}
