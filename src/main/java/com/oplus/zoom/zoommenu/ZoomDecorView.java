/*
 * Runs the decoration bar over a floating window. It places the handle, close and full-screen
 * buttons, works out which areas around the window accept touches, and turns touches into gestures
 * tagged with the area each one started in. State (zoom, mini, super mini) and input mode arrive
 * through processDecorationChange and the public callbacks. Each change ends in updateTouchRegion,
 * which rebuilds the per-area rectangles and regions, unions them into mRegion and hands that to
 * ZoomDecorManager. On each ACTION_DOWN, dispatchTouchEvent fixes mActionFlag, and every later
 * GestureDetector callback and ZoomDecorPointerHelper call in that gesture carries the same flag.
 */
package com.oplus.zoom.zoommenu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.model.InvalidateHandleBackgroundRunnable;
import com.android.wm.shell.R;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.pointerhandler.ZoomDecorPointerHelper;

import java.util.Locale;

/**
 * 功能描述：小窗装饰条控件
 */
public class ZoomDecorView extends FrameLayout implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    // 代表当前未知状态
    public static final int UNDEFINED_STATE = 0;

    // 代表当前小窗模式
    public static final int MINI_STATE = 1;

    // 代表当前大窗模式
    public static final int ZOOM_STATE = 2;

    /**
     * For this state switchState hides the three buttons and leaves the tip text as it was.
     */
    public static final int SUPER_MINI_STATE = 5;

    // 代表当前为未知模式
    public static final int UNDEFINED_MODE = 0;

    // 代表当前为默认触控模式
    public static final int DEFAULT_MODE = 1;

    // 代表当前为触控板模式
    public static final int SIMPLE_MODE = 2;

    // 代表当前触碰事件为默认事件
    public static final int DEFAULT_EVENT = 0;

    // 代表当前触碰事件为拖拽事件
    public static final int HANDLE_EVENT = 1;

    // 代表当前触碰事件为关闭事件
    public static final int CLOSE_EVENT = 2;

    // 代表当前触碰事件为全屏事件
    public static final int FULL_EVENT = 3;

    // 代表当前触碰事件为左下角缩放事件
    public static final int LEFT_CORNER_SCALE_EVENT = 4;

    // 代表当前触碰事件为左侧缩放事件
    public static final int LEFT_EDGE_SCALE_EVENT = 5;

    // 代表当前触碰事件为右下角缩放事件
    public static final int RIGHT_CORNER_SCALE_EVENT = 6;

    // 代表当前触碰事件为右侧缩放事件
    public static final int RIGHT_EDGE_SCALE_EVENT = 7;

    // 代表当前触碰事件为中心缩放事件
    public static final int CENTER_SCALE_EVENT = 8;

    private static final String TAG = "ZoomDecor";
    /**
     * Inner and outer margins of the scale regions: inner reaches into the window from its edge,
     * outer reaches past it; tablets and open fold devices use the SCALE_TABLET_ values instead.
     */
    private static final int SCALE_REGION_INSIDE_DP = 10;
    private static final int SCALE_REGION_OUTSIDE_DP = 20;
    private static final int SCALE_REGION_BOTTOM_OFFSET = 30;
    private static final int SCALE_REGION_TOP_OFFSET = 30;
    private static final int SCALE_REGION_LEFT_OFFSET = 30;
    private static final int SCALE_REGION_RIGHT_OFFSET = 30;
    /**
     * Padding that widens each button's hit rectangle beyond its drawn view; the bottom padding is
     * smaller than the other three.
     */
    private static final int BUTTON_REGION_TOP_OFFSET = 30;
    private static final int BUTTON_REGION_LEFT_OFFSET = 30;
    private static final int BUTTON_REGION_RIGHT_OFFSET = 30;
    private static final int BUTTON_REGION_BOTTOM_OFFSET = 10;
    /**
     * Radius of the rounded corner whose outer part is added to the left and right corner scale
     * regions.
     */
    private static final int SCALE_REGION_CIRCLE_RADIUS_DP = 12;
    private static final int SCALE_REGION_WIDTH_B_DP = 70;
    /**
     * Height of the side strip of each corner region, measured upward from the inner margin above
     * the bottom.
     */
    private static final int SCALE_REGION_HEIGHT_A_DP = 45;

    /**
     * Alpha of the three buttons with and without focus; initZoomDecorState starts them at
     * NO_FOCUS_ALPHA, matching mHasFocus starting false.
     */
    private static final float HAS_FOCUS_ALPHA = 1.0f;
    private static final float NO_FOCUS_ALPHA = 0.4f;

    private static final int SCALE_TABLET_REGION_INSIDE_DP = 15;
    private static final int SCALE_TABLET_REGION_OUTSIDE_DP = 25;
    private static final int SCALE_TABLET_REGION_WIDTH_B_DP = 85;

    /**
     * 真实的可触发触碰事件的区域
     */
    private Region mRegion = new Region();

    /**
     * Per-area hit shapes, replaced on every updateTouchRegion; an empty one never matches in
     * calculateActionFlag.
     */
    private Rect mFullButtonRegion = new Rect();
    private Rect mCloseButtonRegion = new Rect();
    private Rect mHandleButtonRegion = new Rect();

    private Region mRightCornerScaleRegion = new Region();
    private Region mLeftCornerScaleRegion = new Region();
    private Region mCenterScaleRegion = new Region();

    /**
     * Fixed on ACTION_DOWN and passed along with every event and gesture callback of that touch
     * sequence.
     */
    private int mActionFlag = DEFAULT_EVENT;

    private ZoomDecorManager mZoomDecorManager;
    private ZoomDecorAnimationHelper mAnimHelper;
    /**
     * Starts as UNDEFINED_MODE, so the first switchMode call from initZoomDecorState always goes
     * through.
     */
    private int mCurrentMode = UNDEFINED_MODE;
    private int mCurrentState = UNDEFINED_STATE;
    private GestureDetector mGestureDetector;
    /**
     * Last IME flag given to updateTouchRegion, reused by onLayout so a relayout keeps the scale
     * regions cleared while the input method is up.
     */
    private boolean mIsImeShow = false;
    private ImageView mHandleView;
    private ImageView mFullView;
    private ImageView mCloseView;
    private View mScaleBoundView;
    private ZoomDecorPointerHelper mZoomDecorPointerHelper;
    private ImageView mHandleBackgroundView;
    private View mThreeButtonView;
    private Button mTipView;

    /**
     * The shown flags record the last animation request and let the updateXxxWithAnim methods skip
     * repeats; all start false.
     */
    private boolean mThreeButtonShow; // 三大功能按键显示隐藏标志
    private boolean mZoomTipShow; // 缩放提示文本显示隐藏标志
    private boolean mBackgroundShow; // 拖动条背景显示隐藏标志
    private boolean mHasFocus; // 是否获取焦点标志
    private boolean mScaleBoundShow; // 小窗边界显示隐藏标志
    private boolean mSupportZoomMenu; // 包是否支持现有小窗装饰条
    private Context mContext;
    private boolean mNightMode;

    /**
     * Views are looked up only after inflate, and initZoomDecorState runs last because it needs
     * the views, the manager and the pointer helper.
     */
    public ZoomDecorView(Context context, ZoomDecorPointerHelper zoomDecorPointerHelper, boolean inSimpleMode, ZoomDecorManager zoomDecorManager) {
        super(context, null, 0);
        // 加载小窗装饰条布局
        inflate(context, R.layout.zoom_decor, this);
        mZoomDecorPointerHelper = zoomDecorPointerHelper;
        mContext = context;
        mNightMode = isNightMode(context.getResources().getConfiguration());
        // 初始化手势检测器
        mGestureDetector = new GestureDetector(context, this);
        mZoomDecorManager = zoomDecorManager;
        // 小窗装饰条动画控制器
        mAnimHelper = new ZoomDecorAnimationHelper();

        mHandleView = (ImageView) findViewById(R.id.control_zoom);
        mFullView = (ImageView) findViewById(R.id.full_zoom);
        mCloseView = (ImageView) findViewById(R.id.closed_zoom);
        mScaleBoundView = findViewById(R.id.scale_bound);
        mHandleBackgroundView = (ImageView) findViewById(R.id.control_zoom_bg);
        mThreeButtonView = findViewById(R.id.button_zoom);
        mTipView = (Button) findViewById(R.id.zoom_tip);

        initZoomDecorState(inSimpleMode);
    }

    private void addTouchRegion(Rect region) {
        // Callers clear mRegion first, so repeated unions don't carry over old areas.
        mRegion.op(region, Region.Op.UNION);
    }

    private void addTouchRegion(Region region) {
        mRegion.op(region, Region.Op.UNION);
    }

    /**
     * Static helper that only invalidates the given view.
     */
    public static void invalidateHandleBackground(ZoomDecorView view) {
        view.invalidate();
    }

    /**
     * 计算当前触碰事件类型，保证执行或缩小或放大操作仅由一次该方法生效，中间不做改变
     */
    private void calculateActionFlag(MotionEvent e) {
        // Reset first so a press outside every area yields DEFAULT_EVENT. The scale regions are
        // tested before the handle because in MINI_STATE the handle rectangle covers the whole
        // window plus padding, so a press in a corner still scales. The handle is tested before
        // close and full, so where their rectangles overlap the handle wins.
        mActionFlag = DEFAULT_EVENT;
        // Coordinates are relative to this view and truncated to int to match the region bounds.
        int x = (int) e.getX();
        int y = (int) e.getY();
        if (isInTouchRegion(mLeftCornerScaleRegion, x, y)) {
            mActionFlag = LEFT_CORNER_SCALE_EVENT;
        } else if (isInTouchRegion(mRightCornerScaleRegion, x, y)) {
            mActionFlag = RIGHT_CORNER_SCALE_EVENT;
        } else if (isInTouchRegion(mCenterScaleRegion, x, y)) {
            mActionFlag = CENTER_SCALE_EVENT;
        } else if (isInTouchRegion(mHandleButtonRegion, x, y)) {
            mActionFlag = HANDLE_EVENT;
        } else if (isInTouchRegion(mCloseButtonRegion, x, y)) {
            mActionFlag = CLOSE_EVENT;
        } else if (isInTouchRegion(mFullButtonRegion, x, y)) {
            mActionFlag = FULL_EVENT;
        }
    }

    private void clearTouchRegion() {
        mRegion.setEmpty();
    }

    private Region getCenterScaleRegion(float density, int height, int width, boolean isPad) {
        int inner = isPad ? SCALE_TABLET_REGION_INSIDE_DP : SCALE_REGION_INSIDE_DP;
        int outer = isPad ? SCALE_TABLET_REGION_OUTSIDE_DP : SCALE_REGION_OUTSIDE_DP;
        // Spans the middle third horizontally; for example width 900 gives x 300 to 600, and width
        // 1000 gives 333 to 666 by integer division. Vertically it runs from the inner margin
        // above the bottom edge to the outer margin below it.
        return new Region(width / 3, height - ZoomUtil.dip2px(density, inner), width * 2 / 3,
                ZoomUtil.dip2px(density, outer) + height);
    }

    private Region getLeftCornerScaleRegion(float density, int height, int width, boolean isPad) {
        // 左侧边缘区域
        int inner = isPad ? SCALE_TABLET_REGION_INSIDE_DP : SCALE_REGION_INSIDE_DP;
        int outer = isPad ? SCALE_TABLET_REGION_OUTSIDE_DP : SCALE_REGION_OUTSIDE_DP;
        // Side strip: from the outer margin left of the window edge to the inner margin inside it,
        // ending the inner margin above the bottom and reaching SCALE_REGION_HEIGHT_A_DP higher.
        // The bottom strip built next runs from the same left bound to width / 3, where the center
        // region begins.
        Region leftCornerButton = new Region(-ZoomUtil.dip2px(density, outer), height - ZoomUtil.dip2px(density, inner + SCALE_REGION_HEIGHT_A_DP),
                ZoomUtil.dip2px(density, inner), height - ZoomUtil.dip2px(density, inner));
        // 左下角缩放区域
        Region leftBottomCornerNoUse = new Region(-ZoomUtil.dip2px(density, outer), height - ZoomUtil.dip2px(density, inner),
                width / 3, ZoomUtil.dip2px(density, outer) + height);
        // 圆角外接矩形区域
        Region circleShape = new Region(ZoomUtil.dip2px(density, inner), height - ZoomUtil.dip2px(density, inner + SCALE_REGION_CIRCLE_RADIUS_DP),
                ZoomUtil.dip2px(density, inner + SCALE_REGION_CIRCLE_RADIUS_DP), height - ZoomUtil.dip2px(density, inner));

        // 切出圆形缩放区域
        Path cirCorner = new Path();
        // The circle is centered on the top-right corner of circleShape and has that square's side
        // as its radius, so inside the square it covers everything but the bottom-left outer
        // corner.
        cirCorner.addCircle(ZoomUtil.dip2px(density, inner + SCALE_REGION_CIRCLE_RADIUS_DP), height - ZoomUtil.dip2px(density, inner + SCALE_REGION_CIRCLE_RADIUS_DP),
                ZoomUtil.dip2px(density, SCALE_REGION_CIRCLE_RADIUS_DP), Path.Direction.CW);
        Region bottomCirCorner = new Region();
        // Clipping the circle path to circleShape leaves only the quarter disk that lies inside
        // the square.
        bottomCirCorner.setPath(cirCorner, circleShape);
        // 左侧缩放区域集合
        leftCornerButton.op(leftBottomCornerNoUse, Region.Op.UNION);
        // XOR of the square and the quarter disk keeps the square minus the disk. That is the
        // concave piece outside the rounded corner, which fills the gap between the side strip and
        // the bottom strip.
        circleShape.op(bottomCirCorner, Region.Op.XOR);
        leftCornerButton.op(circleShape, Region.Op.UNION);

        // The result is a mirror image of the right region, built in the window's coordinates and
        // extending beyond its left and bottom edges.
        return leftCornerButton;
    }

    /**
     * Mirror of getLeftCornerScaleRegion. The bottom strip starts at width * 2 / 3 (600 for width
     * 900), so the left, center and right bottom strips tile the full width without gaps.
     */
    private Region getRightCornerScaleRegion(float density, int height, int width, boolean isPad) {
        int inner = isPad ? SCALE_TABLET_REGION_INSIDE_DP : SCALE_REGION_INSIDE_DP;
        int outer = isPad ? SCALE_TABLET_REGION_OUTSIDE_DP : SCALE_REGION_OUTSIDE_DP;
        // 右侧边缘区域
        Region rightCornerButton = new Region(width - ZoomUtil.dip2px(density, inner), height - ZoomUtil.dip2px(density, inner + SCALE_REGION_HEIGHT_A_DP),
                width + ZoomUtil.dip2px(density, outer), height - ZoomUtil.dip2px(density, inner));
        // 右下角缩放区域
        Region rightBottomCornerNoUse = new Region(width * 2 / 3, height - ZoomUtil.dip2px(density, inner),
                width + ZoomUtil.dip2px(density, outer), height + ZoomUtil.dip2px(density, outer));
        Region circleShape = new Region(
            width - ZoomUtil.dip2px(density, inner + SCALE_REGION_CIRCLE_RADIUS_DP),
            height - ZoomUtil.dip2px(density, inner + SCALE_REGION_CIRCLE_RADIUS_DP),
            width - ZoomUtil.dip2px(density, inner),
            height - ZoomUtil.dip2px(density, inner)
        );

        // 切出圆形缩放区域
        Path cirCorner = new Path();
        // Here the circle is centered on the square's top-left corner, so the XOR below keeps the
        // bottom-right outer piece.
        cirCorner.addCircle(width - ZoomUtil.dip2px(density, inner + SCALE_REGION_CIRCLE_RADIUS_DP),
                height - ZoomUtil.dip2px(density, inner + SCALE_REGION_CIRCLE_RADIUS_DP),
                ZoomUtil.dip2px(density, SCALE_REGION_CIRCLE_RADIUS_DP), Path.Direction.CW);
        Region bottomCirCorner = new Region();
        bottomCirCorner.setPath(cirCorner, circleShape);
        // 右侧缩放区域集合
        rightCornerButton.op(rightBottomCornerNoUse, Region.Op.UNION);
        circleShape.op(bottomCirCorner, Region.Op.XOR);
        rightCornerButton.op(circleShape, Region.Op.UNION);
        return rightCornerButton;
    }

    private Region getTouchRegion() {
        return mRegion;
    }

    private void initZoomDecorState(boolean inSimpleMode) {
        // If a view is missing, the method returns before switchMode, so the mode stays
        // UNDEFINED_MODE and mSupportZoomMenu stays false.
        if (mHandleView == null || mCloseView == null || mFullView == null) {
            return;
        }
        // 初始化三大功能按键
        initThreeButtonView(mNightMode);

        // 三大功能按键初始状态为无焦点状态
        mHandleView.setAlpha(NO_FOCUS_ALPHA);
        mCloseView.setAlpha(NO_FOCUS_ALPHA);
        mFullView.setAlpha(NO_FOCUS_ALPHA);

        // 判断当前顶层包是否支持现有小窗装饰条
        mSupportZoomMenu = mZoomDecorManager.isTopActivitySupportZoomMenu();

        // 初始化触控模式
        switchMode(inSimpleMode ? SIMPLE_MODE : DEFAULT_MODE);
    }

    private boolean isInTouchRegion(Rect region, int x, int y) {
        // An empty rectangle never counts as a hit.
        return !region.isEmpty() && region.contains(x, y);
    }

    private boolean isInTouchRegion(Region region, int x, int y) {
        return !region.isEmpty() && region.contains(x, y);
    }

    private boolean isNightMode(Configuration configuration) {
        // Keeps only the night bits of uiMode, so other mode flags don't affect the result.
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES;
    }

    private void switchMode(int nextMode) {
        // Repeated requests for the current mode do nothing, which avoids re-notifying the pointer
        // helper and recomputing regions.
        if (mCurrentMode == nextMode) {
            return;
        }
        Log.d(TAG, "switchMode nextMode = " + nextMode);
        mCurrentMode = nextMode;
        // 通知小窗事件处理器模式切换，以对应处理该模式下的触碰事件和其它各种手势事件
        mZoomDecorPointerHelper.switchMode(mCurrentMode);
        // 处理三大功能按键显隐（默认触控模式显示三大功能按键，触控板模式则隐藏关闭和全屏按键）
        updateThreeButtonVisibility();
        // 由于切换触控模式后，三大功能按键显示隐藏状态变化，因此需要及时更新其触碰区域
        updateTouchRegion(false);
    }

    /**
     * Requests for the current state are ignored. Otherwise the button and tip animations run
     * first, then the state is stored, and then the pointer helper and touch regions are updated.
     */
    private void switchState(int nextState) {
        if (mCurrentState == nextState) {
            return;
        }
        // Syncs the locale before the tip text is set, so the string resources below resolve for
        // the current default locale.
        updateLocale();
        Log.d(TAG, "switchState nextState = " + nextState);
        if (nextState == ZOOM_STATE) {
            updateThreeButtonState(true);
            updateZoomTipText(R.string.oplus_zoom_tip_zoom);
        } else if (nextState == MINI_STATE){
            updateThreeButtonState(false);
            updateZoomTipText(R.string.oplus_zoom_tip_mini);
        } else if (nextState == SUPER_MINI_STATE) {
            updateThreeButtonState(false);
        }

        // Stored before updateTouchRegion, which branches on mCurrentState to decide which regions
        // to fill.
        mCurrentState = nextState;
        // 触发小窗事件处理器状态切换，以对各种手势事件做相应的处理
        mZoomDecorPointerHelper.switchState(mCurrentState);
        // 小窗状态切换后，需要及时更新小窗真实区域可触发事件的区域
        updateTouchRegion(false);
    }

    private void updateHandleBackgroundWithAnim(boolean show) {
        if (mBackgroundShow == show) {
            Log.d(TAG, "updateHandleBackgroundWithAnim current state is " + show + ", just return");
            return;
        }
        // The runnable is built with this view, so the handle background can redraw it while the
        // animation runs.
        mAnimHelper.updateHandleBackgroundWithAnim(mHandleBackgroundView, show,
                new InvalidateHandleBackgroundRunnable(this));
        mBackgroundShow = show;
    }

    private void updateLocale() {
        Locale newLocale = Locale.getDefault();
        Configuration configuration = getResources().getConfiguration();
        // Writes the default Locale into this view's resource configuration and reapplies it when
        // it differs from the stored one.
        if (newLocale != configuration.locale){
            configuration.locale = newLocale;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
    }

    private void updateScaleBoundState(boolean show) {
        updateScaleBoundWithAnim(show);
    }

    private void updateScaleBoundWithAnim(boolean show) {
        // Because mScaleBoundShow starts false, a hide request before any show request does
        // nothing.
        if (mScaleBoundShow == show) {
            Log.d(TAG, "updateScaleBoundWithAnim current state is " + show + ", just return");
            return;
        }
        mAnimHelper.updateScaleBoundWithAnim(mScaleBoundView, show, () -> invalidate());
        mScaleBoundShow = show;
    }

    private void updateThreeButtonState(boolean show) {
        updateThreeButtonWithAnim(show);
    }

    /**
     * Visibility comes from package support and mode, while updateThreeButtonWithAnim separately
     * animates the whole group per state. Under UNDEFINED_MODE with support, the visibilities are
     * left unchanged.
     */
    private void updateThreeButtonVisibility() {
        // 如果当前包不支持现有小窗装饰条，则直接隐藏三大功能按键
        if (!mSupportZoomMenu) {
            mHandleView.setVisibility(INVISIBLE);
            mCloseView.setVisibility(INVISIBLE);
            mFullView.setVisibility(INVISIBLE);
        } else { // 现有包支持小窗装饰条，需要根据当前模式调整其显隐状态
            if (mCurrentMode == DEFAULT_MODE) {
                mHandleView.setVisibility(VISIBLE);
                mCloseView.setVisibility(VISIBLE);
                mFullView.setVisibility(VISIBLE);
            } else if (mCurrentMode == SIMPLE_MODE) { // 触控板模式下，隐藏特定功能按键
                mHandleView.setVisibility(VISIBLE);
                mCloseView.setVisibility(INVISIBLE);
                mFullView.setVisibility(INVISIBLE);
            }
        }
    }

    private void updateThreeButtonWithAnim(boolean show) {
        // Example: mThreeButtonShow starts false, so the first switchState to MINI_STATE requests
        // no animation, while ZOOM_STATE starts the show animation.
        if (mThreeButtonShow == show) {
            Log.d(TAG, "updateThreeButtonWithAnim current state is " + show + ", just return");
            return;
        }
        mAnimHelper.updateThreeButtonWithAnim(mThreeButtonView, show, () -> invalidate());
        mThreeButtonShow = show;
    }

    /**
     * 处理小窗收缩后拖动区域与缩放区域，获取在小窗内相应的位置
     */
    private void updateTouchRegionInMiniState(int height, int width, boolean isPad) {
        // Unlike the zoom state, this path does not check mSupportZoomMenu. The handle rectangle
        // is the whole window padded by the button offsets, so it takes any press that misses the
        // scale regions.
        final float density = ZoomDisplayController.getInstance().getDensity();
        mHandleButtonRegion = new Rect(-ZoomUtil.dip2px(density, BUTTON_REGION_LEFT_OFFSET),
                -ZoomUtil.dip2px(density, BUTTON_REGION_TOP_OFFSET), width + ZoomUtil.dip2px(density, BUTTON_REGION_RIGHT_OFFSET),
                height + ZoomUtil.dip2px(density, BUTTON_REGION_BOTTOM_OFFSET));
        // 左下角缩放区域
        mLeftCornerScaleRegion = getLeftCornerScaleRegion(density, height, width, isPad);
        // 右下角缩放区域
        mRightCornerScaleRegion = getRightCornerScaleRegion(density, height, width, isPad);
        // 中心缩放区域
        mCenterScaleRegion = getCenterScaleRegion(density, height, width, isPad);
    }

    /**
     * 处理小窗处于大窗态时的三大功能按键和缩放区域
     */
    private void updateTouchRegionInZoomState(int height, int width, boolean isInIme, boolean isPad) {
        // 判断当前顶层包是否支持现有小窗装饰条
        if (!mSupportZoomMenu) {
            // Returning here leaves every region empty from updateTouchRegion's reset, so an
            // unsupported package gets no touch area in the zoom state.
            Log.w(TAG, "updateTouchRegionInZoomState current package unsupport zoom menu");
            return;
        }
        // In SIMPLE_MODE the full and close rectangles are skipped and stay empty, matching their
        // hidden views. All rectangles here read child positions, so they are only meaningful
        // after layout.
        final float density = ZoomDisplayController.getInstance().getDensity();
        // 如果当前模式为默认触控模式，则更新关闭按钮和全屏按钮的可触发触碰事件的区域
        if (mCurrentMode == DEFAULT_MODE) {
            // Runs from the button padding left of this view's origin to the full view's right and
            // bottom edges plus padding.
            mFullButtonRegion = new Rect(-ZoomUtil.dip2px(density, BUTTON_REGION_LEFT_OFFSET),
                    -ZoomUtil.dip2px(density, BUTTON_REGION_TOP_OFFSET), mFullView.getRight() + ZoomUtil.dip2px(density, BUTTON_REGION_RIGHT_OFFSET),
                    mFullView.getBottom() + ZoomUtil.dip2px(density, BUTTON_REGION_BOTTOM_OFFSET));
            // Surrounds the close view by the left, top and right padding, and extends below it by
            // the smaller bottom padding.
            mCloseButtonRegion = new Rect(mCloseView.getLeft() - ZoomUtil.dip2px(density, BUTTON_REGION_LEFT_OFFSET),
                    -ZoomUtil.dip2px(density, BUTTON_REGION_TOP_OFFSET), mCloseView.getRight() + ZoomUtil.dip2px(density, BUTTON_REGION_RIGHT_OFFSET),
                    mCloseView.getBottom() + ZoomUtil.dip2px(density, BUTTON_REGION_BOTTOM_OFFSET));
        }

        // 移动按钮的可触发触碰事件的区域
        mHandleButtonRegion = new Rect(mHandleBackgroundView.getLeft() - ZoomUtil.dip2px(density, BUTTON_REGION_LEFT_OFFSET),
                -ZoomUtil.dip2px(density, BUTTON_REGION_TOP_OFFSET), mHandleBackgroundView.getRight() + ZoomUtil.dip2px(density, BUTTON_REGION_RIGHT_OFFSET),
                mHandleView.getBottom());

        // 输入法显示时，清空缩放区域
        if (isInIme) {
            // With the input method up, only the button rectangles remain touchable.
            mRightCornerScaleRegion.setEmpty();
            mLeftCornerScaleRegion.setEmpty();
            mCenterScaleRegion.setEmpty();
        } else { // 更新左  右下角缩放区域
            // 左下角区域
            mLeftCornerScaleRegion = getLeftCornerScaleRegion(density, height, width, isPad);
            // 右下角区域
            mRightCornerScaleRegion = getRightCornerScaleRegion(density, height, width, isPad);
            // 中心缩放区域
            mCenterScaleRegion = getCenterScaleRegion(density, height, width, isPad);
        }
    }

    private void updateZoomTipText(int resId) {
        // The tip view may be missing from the layout, in which case no text is set.
        if (mTipView == null) {
            return;
        }
        mTipView.setText(resId);
    }

    private void updateZoomTipWithAnim(boolean show) {
        // The same repeat guard as the other animations; mZoomTipShow tracks the last request, not
        // whether the animation has finished.
        if (mZoomTipShow == show) {
            Log.d(TAG, "updateZoomTipWithAnim current state is " + show + ", just return");
            return;
        }
        mAnimHelper.updateZoomTipWithAnim(mTipView, show, () -> invalidate());
        mZoomTipShow = show;
    }

    private void updateZoomTipsState(boolean show) {
        updateZoomTipWithAnim(show);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下和移动以外的事件（如抬起、取消）隐藏移动条背景
        int action = ev.getActionMasked();
        // ACTION_DOWN fixes the action flag. ACTION_MOVE leaves everything unchanged. Any other
        // action, such as up or cancel, hides the handle background.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                updateHandleBackgroundWithAnim(false); // true show, false hide
            }
        } else {
            // 计算当前事件处于何种事件类型，这有助于保证执行操作的唯一性
            calculateActionFlag(ev);
        }
        // 交由系统手势事件处理器处理检测
        mGestureDetector.onTouchEvent(ev);
        // 通知小窗事件处理器处理触碰相关事件及手势事件
        mZoomDecorPointerHelper.onTouchEvent(ev, mActionFlag);
        // super.dispatchTouchEvent is never called, so child views get no touches and the buttons
        // work only through the computed regions. The flag is computed before the gesture detector
        // runs, so callbacks triggered by the down event see the new value.
        return true;
    }

    /**
     * Picks dark or light drawables for the three buttons and the handle background; called at
     * startup and from updateThreeButtonView.
     */
    public void initThreeButtonView(boolean isNightMode) {
        if (isNightMode) {
            mCloseView.setImageResource(R.drawable.decor_zoom_closed_button_dark);
            mFullView.setImageResource(R.drawable.decor_zoom_full_screen_button_dark);
            mHandleView.setImageResource(R.drawable.decor_zoom_control_button_dark);
            mHandleBackgroundView.setImageResource(R.drawable.decor_zoom_control_button_bg_dark);
        } else {
            mCloseView.setImageResource(R.drawable.decor_zoom_closed_button);
            mFullView.setImageResource(R.drawable.decor_zoom_full_screen_button);
            mHandleView.setImageResource(R.drawable.decor_zoom_control_button);
            mHandleBackgroundView.setImageResource(R.drawable.decor_zoom_control_button_bg);
        }
    }
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Forwards the tap with the flag from the sequence's ACTION_DOWN, so the pointer helper
        // can tell which area was double-tapped.
        boolean isHandled = mZoomDecorPointerHelper.onDoubleTap(e, mActionFlag);
        return isHandled;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Returning false leaves these gesture stages unhandled; the actual handling goes through
        // ZoomDecorPointerHelper.onTouchEvent.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onFocusChanged(boolean hasFocus) {
        // Skips the update if the views are missing or the focus state is unchanged; since
        // mHasFocus starts false, an initial loss of focus does nothing.
        if (mHandleView == null || mCloseView == null || mFullView == null) {
            return;
        }
        if (hasFocus == mHasFocus) {
            return;
        }
        Log.d(TAG, "onFocusChanged  mHasFocus = " + hasFocus);
        float alpha = hasFocus ? HAS_FOCUS_ALPHA : NO_FOCUS_ALPHA; // alpha 1: 有焦点  0.4:无焦点
        mHandleView.setAlpha(alpha);
        mCloseView.setAlpha(alpha);
        mFullView.setAlpha(alpha);
        mHasFocus = hasFocus;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child views have positions only after super.onLayout, and
        // updateTouchRegionInZoomState reads them; the stored IME flag is passed through
        // unchanged.
        super.onLayout(changed, left, top, right, bottom);
        // 布局变化时，更新三大功能按键的可触发触碰事件的区域及缩放区域
        updateTouchRegion(mIsImeShow);
    }

    /**
     * Long presses trigger no action here.
     */
    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // 由手势事件检测器进行一些列手势判断，而细分的手势交由小窗事件处理器来完成
        boolean isHandled = mZoomDecorPointerHelper.onScroll(e1, e2, mActionFlag);
        return isHandled;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // GestureDetector delivers this only after the double-tap timeout, and it passes the flag
        // current at that moment.
        boolean isHandled = mZoomDecorPointerHelper.onSingleTapConfirmed(e, mActionFlag);
        return isHandled;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Runs on the up event of a tap even if a double tap follows, so the pointer helper
        // receives both calls.
        boolean isHandled = mZoomDecorPointerHelper.onSingleTapUp(e, mActionFlag);
        return isHandled;
    }

    /**
     * 顶层Activity变化时，更新小窗装饰条。
     */
    public void onTopActivityChanged() {
        // 顶层包对小窗装饰条的支持状态发生变化
        if (mZoomDecorManager.isTopActivitySupportZoomMenu() != mSupportZoomMenu) {
            // Only a change in support triggers an update. Visibility is refreshed before the
            // regions are rebuilt, and passing false clears the stored IME flag.
            mSupportZoomMenu = mZoomDecorManager.isTopActivitySupportZoomMenu();
            // 处理小窗装饰条的三大功能按钮显示隐藏状态
            updateThreeButtonVisibility();
            // 根据新状态更新可触碰事件区域
            updateTouchRegion(false);
        }
    }

    /**
     * onTouchListener分发
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every event handed to it without acting on it.
        return true;
    }

    /**
     * 处理小窗装饰事件改变，如：
     * 处理小窗状态切换、模式切换、边界、提示文本与拖动条背景显隐等
     */
    public void processDecorationChange(int changeType) {
        // 0 and 1 select the zoom and mini states and 11 the super mini state; 3 and 4 select the
        // default and simple modes. 5–6, 7–8 and 9–10 show and hide the scale bound, the tip and
        // the handle background. Other values, including 2, fall to default and change nothing.
        switch (changeType) {
            case 0:
                switchState(ZOOM_STATE);
                break;
            case 1:
                switchState(MINI_STATE);
                break;
            case 3:
                switchMode(DEFAULT_MODE);
                break;
            case 4:
                switchMode(SIMPLE_MODE);
                break;
            case 5:
                updateScaleBoundState(true);
                break;
            case 6:
                updateScaleBoundState(false);
                break;
            case 7:
                updateZoomTipsState(true);
                break;
            case 8:
                updateZoomTipsState(false);
                break;
            case 9:
                updateHandleBackgroundWithAnim(true); // true show, false hide
                break;
            case 10:
                updateHandleBackgroundWithAnim(false); // true show, false hide
                break;
            case 11:
                switchState(SUPER_MINI_STATE);
                break;
            default:
                break;
        }

    }

    /**
     * Uses the night bits of the passed configuration, not the value captured in the constructor.
     */
    public void updateThreeButtonView(Configuration configuration) {
        initThreeButtonView(isNightMode(configuration));
    }

    /**
     * 更新三大功能按键以及缩放区域的可触碰事件区域，由于在其它方法中用到，以免无法保证同步性，因此在一个方法中更新其可触发触碰区域
     * isInIme：当前是否在输入法界面
     */
    public void updateTouchRegion(boolean isInIme) {
        // Before the first layout these sizes are 0, so any regions computed then collapse around
        // the origin until onLayout runs again.
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Kept so onLayout can recompute with the same IME setting.
        mIsImeShow = isInIme;
        // Button and corner regions are reset first, so a state other than ZOOM_STATE or
        // MINI_STATE (including SUPER_MINI_STATE and UNDEFINED_STATE) reports an empty area for
        // them. mCenterScaleRegion is reset here as well, so it also reports an empty area in
        // those states.
        mFullButtonRegion = new Rect();
        mCloseButtonRegion = new Rect();
        mHandleButtonRegion = new Rect();
        mLeftCornerScaleRegion = new Region();
        mRightCornerScaleRegion = new Region();
        mCenterScaleRegion = new Region();
        // Fold devices that are not flip devices and are open, and tablets, use the larger tablet
        // margins for the scale regions.
        boolean isPad = (ZoomUtil.isFoldDevice() && !ZoomUtil.isFlipDevice() && ZoomUtil.isFoldOpenMode(getContext()))
                || ZoomUtil.isTabletDevice();
        // 如果当前处于小窗大窗态（主要用于显示三大功能按键和缩放区域）
        if (mCurrentState == ZOOM_STATE) {
            // Each branch fills only its own fields; any field it doesn't set keeps the empty
            // value from the reset above.
            updateTouchRegionInZoomState(viewHeight, viewWidth, isInIme, isPad);
        } else if (mCurrentState == MINI_STATE) { // 如果当前处于小窗拖动条态
            updateTouchRegionInMiniState(viewHeight, viewWidth, isPad);
        }
        // 清空可触发触碰事件的区域
        clearTouchRegion();

        // 重新添加三大功能按键、缩放区域的可触发触碰事件的区域
        addTouchRegion(mFullButtonRegion);
        // Union order doesn't affect the result; empty rectangles and regions add nothing.
        addTouchRegion(mCloseButtonRegion);
        addTouchRegion(mHandleButtonRegion);
        addTouchRegion(mLeftCornerScaleRegion);
        addTouchRegion(mRightCornerScaleRegion);
        // After this union the manager receives mRegion itself, the same object that is cleared
        // and refilled on every call.
        addTouchRegion(mCenterScaleRegion);

        // 通知小窗装饰条管理器，更新小窗系统框架的可触发触碰事件区域
        mZoomDecorManager.setTouchRegion(getTouchRegion());
    }
}
