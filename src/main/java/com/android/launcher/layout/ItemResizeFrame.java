/*
 * Shows a resize frame in the drag layer over one desktop item (icon, folder, card or shortcut
 * container) and turns drags on its bottom-end handle into span changes on the item's CellLayout.
 * showForResizeableItemView checks launcher state, inflates the frame, attaches animation and
 * stroke managers and snaps the frame to the host. Touch events then flow through finger springs
 * into visualizeResizeForDelta and resizeItemViewIfNeeded, which either preview a size or animate
 * to new cells and spans. handleClose commits the resize and removes the frame. Frame, host,
 * switch, blur and direction flags are shared through the static
 * IVariableSizeHostViewBase.mParams, filled in setup and cleared on destroy or detach.
 */
package com.android.launcher.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.recyclerview.widget.SpringForces;

import com.android.common.util.IconUtils;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.layout.resizeframeanim.IItemResizeFrameInterface;
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils;
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager;
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.rotation.RotationLayoutHandler;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.AnimationResetRunnable;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.CloseFrameCallback;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.FirstFrameAnimatorHelper;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.accessibility.DragViewStateAnnouncer;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.anim.spirit.HoverUtils;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.TitleCardView;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.dragndrop.OplusDragController;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.keyboard.ViewGroupFocusHelper;
import com.android.launcher3.logging.InstanceId;
import com.android.launcher3.logging.InstanceIdSequence;
import com.android.launcher3.logging.StatsLogManager;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable;
import com.android.launcher3.util.CellAndSpan;
import com.android.launcher3.util.ItemDragGuideHelper;
import com.android.launcher3.util.OplusIconFallenAnimationManager;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.thread.Executors;
import com.oplus.card.manager.domain.ICardView;
import com.oplus.graphics.OplusPathAdapter;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Floating view of the resize-frame type. Besides touch handling it listens for keys (which it
 * never consumes), for drag starts (which close it with animation) and for launcher state changes
 * (entering the toggle bar closes it).
 */
public class ItemResizeFrame extends AbstractFloatingView implements View.OnKeyListener,
		IItemResizeFrameInterface, DragController.DragListener, StateManager.StateListener {
	public static COUISpringAnimation mSpringAnim;
	/**
	 * Sizes the gesture exclusion list; the constructor adds exactly one Rect, which onLayout
	 * overwrites with the handle hot rect.
	 */
	private static final int HANDLE_COUNT = 1;
	private static final boolean IS_SUPPORT_FEATURE_TALKBACK = false;
	private static final String TAG = "ItemResizeFrame";
	public static final float ANGLE2X2 = 90f;
	public static final float ANGLE1X1 = 50f;
	public static final float OFFSET_ANGLE2XX = 0f;
	public static final float OFFSET_ANGLE1X1 = 20f;
	public static final float ANGLE1X1_OVAL = 70f;
	public static final float OFFSET_ANGLE1X1_OVAL = 10f;
	public static final float MAX_BLUR_RADIUS = 20f;
	private static final float DEFAULT_Z_OF_FRAME = 98.5f;
	/**
	 * Z that the host item is lifted to while dragging. It is static, so the value last recorded
	 * by showForResizeableItemView outside toggle mode is reused by every later frame.
	 */
	private static float sZOfFrame = DEFAULT_Z_OF_FRAME;
	/**
	 * Period in milliseconds of the switch-check task in dealWhenItemNotFinishSwitch. With
	 * MAX_WAIT_COUNT the task polls for at least 48 counted runs, about 4.8 seconds, before it
	 * gives up.
	 */
	private static final long TIMER_INTERVAL_TIME = 100;
	// Drag distance beyond which the frames of other host views are hidden.
	private static final int HIDE_OTHER_THRESHOLD = 8;
	/**
	 * Horizontal and vertical paddings that resetHandleHotRect adds beyond the icon bounds when it
	 * places the handle hot rect.
	 */
	private final int mHBackgroundPadding;
	private final int mVBackgroundPadding;

	/**
	 * Used as a pool of Rect instances for use during intermediate calculations.
	 */
	private static final Rect sTmpRect = new Rect();

	// Gesture exclusion area covering the drag handle.
	private final List<Rect> mSystemGestureExclusionRects = new ArrayList<Rect>(HANDLE_COUNT);

	/**
	 * The CellLayout that contains the ItemResizeFrame.
	 */
	private CellLayout mCellLayout;
	/**
	 * Layer the frame is added to; the frame's layout params x and y are in its coordinate space.
	 */
	private DragLayer mDragLayer;
	/**
	 * Read only by dumpFrameLayoutState for debug logs.
	 */
	private Rect mItemPadding;
	/**
	 * Axes along which the host may change span, fixed in setupForItemView from the min and max
	 * spans and the grid size. beginResizeIfPointInRegion copies them into the border flags and
	 * zeroes the delta range of an inactive axis.
	 */
	private boolean mHorizontalResizeActive;
	private boolean mVerticalResizeActive;
	private ResizeFrameAnimManager mResizeAnimManager;
	private ResizeFrameStrokeManager mStrokeManager;
	/**
	 * Host being resized. It is set in setupForItemView and swapped by updateItemView, and most
	 * touch and drawing paths assume it is non-null once the frame is shown.
	 */
	private IVariableSizeHostView mItemView;
	private final Launcher mLauncher;
	private DragViewStateAnnouncer mStateAnnouncer = null;
	/**
	 * Cancelled on every touch down, drag start and close. A cancelled Timer rejects new tasks, so
	 * dealWhenItemNotFinishSwitch replaces it when scheduling fails.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Side length in pixels of the square hot region. setHandleHotRegion picks it from the item's
	 * span, and it is used when the host supplies no region of its own.
	 */
	private int mHandleHotRegion = 0;
	/**
	 * Resize frame bounds captured when a drag starts, or icon bounds when the resize direction
	 * changes while a switch is pending; exposed through getBounds.
	 */
	private Rect mBounds;
	/**
	 * How far the frame sticks out above the drag layer (positive); the next field holds the
	 * overhang below it (negative). snapToItemView computes both, and they appear only in debug
	 * dumps.
	 */
	private int mTopTouchRegionAdjustment = 0;
	private int mBottomTouchRegionAdjustment = 0;
	/**
	 * True when the last down landed in the handle hot rect and beginResizeIfPointInRegion found
	 * an active axis; gates the resize work of move and up events.
	 */
	private boolean mIsTouchMe = false;
	/**
	 * Last touch point as delivered to the frame. It is seeded with the item's bottom-right
	 * corner, and changeDownPoint uses it to restart deltas from the current finger position.
	 */
	private Point mHandlePoint = new Point();
	/**
	 * Set by the gesture detector's onFling or by setFling, and cleared when a reverse animation
	 * starts. While true, reachedThreshold accepts a shorter drag.
	 */
	private boolean mIsFling = false;
	/**
	 * Handle hit area in frame-local coordinates. It is rebuilt on each hit test, so it follows
	 * the current icon bounds and workspace scale.
	 */
	private Rect mHandleHotRect = new Rect();
	/**
	 * Set by changeDownPoint so that the next move, still measured against the old down point, is
	 * dropped once.
	 */
	private boolean mIsSkipNextMove = false;
	/**
	 * Span the host had when the frame was set up. runBackToStableAndRemoveBlur animates back to
	 * it, and the switch-check task compares the live span against it. Folders keep the default of
	 * 1.
	 */
	private int mStableSpanX = 1;
	private int mStableSpanY = 1;
	/**
	 * Becomes true at the first intercepted down. Until then a work folder neither intercepts a
	 * move while the workspace holds a drag nor closes on events outside the handle.
	 */
	private boolean mIsStartResizeEvent = false;
	private long mDownTime;
	private int mXDown;
	private int mYDown;
	private GestureDetector mGestureDetector;

	/**
	 * Target span from the latest resizeItemViewIfNeeded or setNewSpanXY, and the span the item
	 * had before that attempt. getOldSpanXY fills the old pair lazily while both values are still
	 * zero.
	 */
	private final int[] mNewSpanXY = new int[2];
	private final int[] mOldSpanXY = new int[2];
	/**
	 * Set when the frame is destroyed during screen rotation. On detach, the final
	 * updateSizeRanges receives the inverted flag as its clear argument, and the flag is then
	 * reset.
	 */
	private boolean mNoNeedClearWhenResizeViewDestroy = false;

	/**
	 * Unresolved MotionEvent data about the X and Y pixel distance the user has dragged since the
	 * user began dragging the current handle. Note that Y values upward are negative.
	 */
	private int mDeltaY;
	/**
	 * The clamped drag offset currently applied, plus the offsets seen by the previous
	 * isResizeDirectionChange call, which are used to tell which axis grew.
	 */
	private int mDeltaX;
	private int mLastDeltaX;
	private int mLastDeltaY;
	/**
	 * The item increase difference between the before resize and the previous state
	 */
	private int mDeltaYIncrement;
	/**
	 * Change in frame width since the previous preview step, computed in updatePreviewWithTouch
	 * and passed to the host. mLastWidth and mLastHeight hold the previous frame size for that
	 * difference.
	 */
	private int mDeltaXIncrement;
	private int mLastWidth;
	private int mLastHeight;

	/**
	 * True if the right or bottom border is being resized, respectively.
	 */
	private boolean mRightBorderActive;
	private boolean mBottomBorderActive;
	/**
	 * Direction of the latest finger movement.
	 */
	private boolean mMoveDeltaXForward;
	/**
	 * Dominant-axis direction of the current gesture relative to its start point. After each move
	 * event exactly one of the four is true; applyDragGuideDirection sets a Y flag and an X flag
	 * together. The card span scan in resizeItemViewIfNeeded picks candidate sizes from these
	 * flags.
	 */
	private boolean mMoveDeltaXNegative;
	private boolean mMoveDeltaYForward;
	private boolean mMoveDeltaYNegative;
	/**
	 * Pending means a guide was requested but has not started yet; endDragGuide clears it and
	 * resets the drag state of folder icons.
	 */
	public boolean mIsPendingShowDragGuide = false;
	/**
	 * Once endDragGuide sets this, it stays true for this frame, so showDragGuide and
	 * prepareShowDragGuideAnimation ignore any later guide request.
	 */
	private boolean mInterceptDragGuide = false;
	/**
	 * True while ItemDragGuideHelper is working. It makes adjustFingerDragRatio pass deltas
	 * through unscaled and enables the card title height check.
	 */
	private boolean mIsInDragGuide = false;
	/**
	 * Latest values reported by the finger spring listeners registered in the constructor. Move
	 * and up events visualize these smoothed offsets rather than the raw finger offset.
	 */
	private float mSpringDeltaX;
	private float mSpringDeltaY;
	/**
	 * Touch position at down, or at an event replayed by syncTouchAndVisualize; the dominant move
	 * direction is classified from it.
	 */
	private float mStartX;
	private float mStartY;
	/**
	 * Obtained on down and recycled on up or cancel, so it is null between gestures and every
	 * reader falls back to zero velocity. Velocities are recomputed per second on each move.
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * Set when a drag starts with no resize animation running, and cleared when the drag ends.
	 */
	private boolean mIsResizing = false;

	// Minimum and maximum sizes that this widget can be resized to, according to its provider info
	// and the device size.
	private int mMinHSpan;
	/**
	 * Span limits taken from the wrap container's span range or from the item info.
	 * canResizeInDirection, applyDeltaAndBound and the final clamp all use them.
	 */
	private int mMinVSpan;
	private int mMaxHSpan;
	private int mMaxVSpan;

	// The current valid range of horizontal/vertical deltas. This is the possible range permitted
	// due to grid and layout restraints.
	private final IntRange mDeltaXRange = new IntRange();
	/**
	 * Pixel limits on the drag offset. beginResizeIfPointInRegion sets them from the frame size
	 * and from the room left inside the shortcuts-and-widgets container, and
	 * visualizeResizeForDelta clamps into them.
	 */
	private final IntRange mDeltaYRange = new IntRange();

	/**
	 * Per-axis flag set to 1 when the last resize changed span on that axis. The last non-dismiss
	 * vector is remembered and reused when the item is resized on dismiss.
	 */
	private final int[] mDirectionVector = new int[2];
	private final int[] mLastDirectionVector = new int[2];
	/**
	 * Scratch ranges reused by updatePreviewWithTouch and resizeItemViewIfNeeded; their contents
	 * are valid only within one call.
	 */
	private final IntRange mTempRange1 = new IntRange();
	private final IntRange mTempRange2 = new IntRange();
	/**
	 * Icon bounds on each axis, captured when resizing begins. updatePreviewWithTouch shifts these
	 * to derive preview sizes, and the finger variants are passed to doBlockAnimation.
	 */
	private final IntRange mBaselineX = new IntRange();
	private final IntRange mBaselineY = new IntRange();
	private final IntRange mBaselineXForFinger = new IntRange();
	private final IntRange mBaselineYForFinger = new IntRange();
	/**
	 * One id per frame, so the resize STARTED and COMPLETED log events can be paired.
	 */
	private final InstanceId logInstanceId = new InstanceIdSequence().newInstanceId();
	/**
	 * Changed only through setStartDragging, which acts only on transitions.
	 */
	private boolean mStartDragging = false;
	/**
	 * Set when handleClose has committed the resize state. It prevents a second commit and is
	 * cleared on every non-commit path and on removal.
	 */
	private boolean mCommitStatus = false;
	/**
	 * First TitleCardView child of the card container. It is found once and cached until the frame
	 * closes or the view detaches; mTitleCardViewCached records that the search ran even if
	 * nothing was found.
	 */
	private TitleCardView mCachedTitleCardView;
	private boolean mTitleCardViewCached = false;
	/**
	 * Uptime of the last title-height check, limiting fixCardHeightIfNeeded to once per
	 * HEIGHT_CHECK_INTERVAL_MS.
	 */
	private long mLastHeightCheckTime = 0L;
	// 匹配单元格高度变化的阈值
	private static final int HEIGHT_DIFF_THRESHOLD = 1;
	// 检查高度变化的最小时间间隔（毫秒）
	private static final long HEIGHT_CHECK_INTERVAL_MS = 16;

	/**
	 * Number of counted polls after which the switch-check task gives up and animates back to the
	 * stable span.
	 */
	private static final int MAX_WAIT_COUNT = 48;
	/**
	 * Set by handleClose. Once it is set, a failed schedule in dealWhenItemNotFinishSwitch no
	 * longer creates a new timer.
	 */
	private boolean mIsClose;
	private boolean mIsRtl;
	/**
	 * Non-null from showDragGuide until endDragGuide; while it is non-null, showDragGuide ignores
	 * repeated calls.
	 */
	private ItemDragGuideHelper mItemDragGuideHelper;
	/**
	 * Closes the frame without animation when the host view detaches. A BubbleTextView that still
	 * has a shortcut container and a ShortcutContainer itself are exempt.
	 */
	private final View.OnAttachStateChangeListener mViewAttachStateChangeListener =
			new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					if (v instanceof BubbleTextView) {
						BubbleTextView tv = (BubbleTextView) v;
						if (tv.getShortcutContainer() != null) {
							return;
						}
					} else if (v instanceof ShortcutContainer) {
						return;
					}
					close(false);
				}
			};

	/**
	 * Convenience class to hold information about the range of motion for the given axis.
	 */
	public static class IntRange {
		/**
		 * Range whose size is end minus start; it holds pixel edges as well as cell indices.
		 */
		public int start;
		public int end;

		public void set(final int start, final int end) {
			this.start = start;
			this.end = end;
		}

		/**
		 * Bounds x into [start, end]; for example, range [-180, 180] turns 250 into 180.
		 */
		public int clamp(final int x) {
			return Utilities.boundToRange(x, this.start, this.end);
		}

		/**
		 * Sets tempResult with the origin range shifted by delta units
		 */
		public void applyDelta(
				final boolean adjustStart, final boolean adjustEnd,
				final int delta, final IntRange tempResult) {
			// Moves only the chosen edges, so shifting [100, 300] by 40 at the end gives [100,
			// 340]; this range itself is left unchanged.
			tempResult.start = adjustStart ? this.start + delta : this.start;
			tempResult.end = adjustEnd ? this.end + delta : this.end;
		}

		/**
		 * Sets tempResult with the origin values after applying a delta to the
		 * origin position, constrain to the given range.
		 *
		 * Returns the resulting size change of the range.
		 */
		public int applyDeltaAndBound(final boolean adjustStart, final boolean adjustEnd,
				final int delta, final int minSize, final int maxSize, final int bound,
				final IntRange tempResult) {
			// A null result has nowhere to be written, so the method reports no change.
			if (tempResult == null) {
				return 0;
			}

			// Worked example: this [2, 4], adjustEnd, delta +3, min 1, max 2, bound 6. The shifted
			// range [2, 7] is bounded to [2, 6], its size 4 exceeds the max so the end moves back
			// to 4, and the method returns 2 - 2 = 0.
			this.applyDelta(adjustStart, adjustEnd, delta, tempResult);

			// Constrain to bounds first.
			if (tempResult.start < 0) {
				// Clipping to the bounds comes before the size limits, so the min and max rules
				// below adjust the moving edge of an already clipped range.
				tempResult.start = 0;
			}
			if (tempResult.end > bound) {
				tempResult.end = bound;
			}

			// Enforce min size.
			if (tempResult.size() < minSize) {
				// Only the edge being dragged moves to meet the minimum; when neither edge is
				// adjustable, the range stays as clipped.
				if (adjustStart) {
					tempResult.start = tempResult.end - minSize;
				} else if (adjustEnd) {
					tempResult.end = tempResult.start + minSize;
				}
			}
			// Enforce max size.
			if (tempResult.size() > maxSize) {
				if (adjustStart) {
					tempResult.start = tempResult.end - maxSize;
				} else if (adjustEnd) {
					tempResult.end = tempResult.start + maxSize;
				}
			}

			// When the end edge moves, a positive result means the range grew. When only the start
			// moves, the sign is reversed, so a range that grows from its start yields a negative
			// value.
			return adjustEnd ? (tempResult.size() - this.size()) : (this.size() - tempResult.size());
		}

		public int size() {
			return this.end - this.start;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("IntRange{");
			sb.append("s:").append(this.start);
			sb.append(", e:").append(this.end);
			sb.append('}');
			return sb.toString();
		}
	}

	public ItemResizeFrame(Context context) {
		this(context, null);
	}

	public ItemResizeFrame(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads dimensions and builds one X finger spring, one Y finger spring and a fling detector.
	 * The springs' update listeners write mSpringDeltaX and mSpringDeltaY, which move and up
	 * events read.
	 */
	public ItemResizeFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setClipChildren(false);
		mLauncher = Launcher.getLauncher(context);
		// Keeps the frame out of the accessibility tree.
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
		// In RTL the handle sits at the bottom-left, and the sign of horizontal deltas is flipped
		// throughout.
		mIsRtl = Utilities.isRtl(getResources());
		mHBackgroundPadding = getResources().
				getDimensionPixelSize(R.dimen.item_resize_frame_horizontal_background_padding);
		mVBackgroundPadding = getResources().
				getDimensionPixelSize(R.dimen.item_resize_frame_vertical_background_padding);
		mFirstFrameAnimatorHelper = new FirstFrameAnimatorHelper(this);
		// The single exclusion Rect that onLayout reuses.
		mSystemGestureExclusionRects.add(new Rect());
		mDragAcrossTwoPanelOpacityMargin =
				mLauncher.getResources().getDimensionPixelSize(
						R.dimen.item_resize_frame_invalid_drag_across_two_panel_opacity_margin);
		// Wraps the launcher's drag layer for relative coordinate lookups.
		mDragLayerRelativeCoordinateHelper = new ViewGroupFocusHelper(mLauncher.getDragLayer());
		// Both axes use the same force settings, so X and Y offsets settle at matching speed.
		COUISpringForce xSpringForceStiff = SpringForces.withBounceAndResponse(0.2F, 0.1F);
		COUISpringForce ySpringForceStiff = SpringForces.withBounceAndResponse(0.2F, 0.1F);

		// Starts at 0 with its start value marked as set. The listener passed to b copies each
		// reported value into mSpringDeltaX, and the Y spring below does the same for
		// mSpringDeltaY.
		COUISpringAnimation xSpringAnim = new COUISpringAnimation(new FloatValueHolder());
		xSpringAnim.A = xSpringForceStiff;
		xSpringAnim.value = 0.0F;
		xSpringAnim.startValueSet = true;
		mFingerXSpringAnim = xSpringAnim;
		mFingerXSpringAnim.b(
				(animation, value, velocity) -> mSpringDeltaX = value);

		COUISpringAnimation ySpringAnim = new COUISpringAnimation(new FloatValueHolder());
		ySpringAnim.A = ySpringForceStiff;
		ySpringAnim.value = 0.0F;
		ySpringAnim.startValueSet = true;
		mFingerYSpringAnim = ySpringAnim;
		mFingerYSpringAnim.b(
				(animation, value, velocity) -> mSpringDeltaY = value);
		// onFling marks a fling only when no resize animation is running and either velocity
		// exceeds 1000 pixels per second. A marked fling lets reachedThreshold change span after a
		// third of a cell pitch instead of half.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				setFlingOf(ItemResizeFrame.this, (getResizeAnimManagerOf(ItemResizeFrame.this) == null
						|| !getResizeAnimManagerOf(ItemResizeFrame.this).isResizeAnimRunning())
						&& (Math.abs(velocityX) > 1000.0F || Math.abs(velocityY) > 1000.0F));
				if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
					LogUtils.i(TAG, "onFling: velocityX=" + velocityX + ", velocityY=" + velocityY + ", mIsFling="
							+ isFlingingOf(ItemResizeFrame.this));
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
		// Keeps force dark from recoloring this view.
		setForceDarkAllowed(false);
	}

	/**
	 * Static accessors like this one let the timer task, posted runnables and callbacks reach
	 * private state of a given frame.
	 */
	public static boolean isFlingingOf(ItemResizeFrame frame) {
		return frame.mIsFling;
	}

	/**
	 * Order matters here. The open flag and drag state drop first, so later callbacks treat the
	 * frame as closed. The item's Z then returns to the value saved at setup, and a BubbleTextView
	 * in the middle of a rotation commits its current size through resizeItemViewIfNeeded(true)
	 * before the frame goes.
	 */
	private void destroyResizeFrame() {
		mIsOpen = false;
		setStartDragging(false);
		mItemView.getItemView().setZ(IVariableSizeHostViewBase.mParams.originZ);
		if (mItemView.getItemView() instanceof BubbleTextView && ScreenRotationHelper.getInstance().isDuringRotationScreen()) {
			resizeItemViewIfNeeded(true);
		}
		mNoNeedClearWhenResizeViewDestroy = ScreenRotationHelper.getInstance().isDuringRotationScreen();
		// While the stroke animation still plays on a non-folder host in the normal state, removal
		// is deferred to an AnimationResetRunnable that runs after the animation. Otherwise the
		// frame leaves the drag layer and the shared parameters are cleared at once.
		if (mStrokeManager.isAnimating() && !(mItemView.getItemView() instanceof FlexibleFolderIcon) && getLauncher() != null
				&& getLauncher().isInState(LauncherState.NORMAL)) {
			mStrokeManager.postDelayAnimEndRunnable(new AnimationResetRunnable(this, 1));
		} else {
			mLauncher.getDragLayer().removeView(this);
			IVariableSizeHostViewBase.ParametersOfHostView parametersOfHostView = IVariableSizeHostViewBase.mParams;
			parametersOfHostView.mFrame = null;
			parametersOfHostView.mItemView = null;
			mItemView.removeResizeFrame();
			parametersOfHostView.mSwitch = false;
			mCommitStatus = false;
		}
	}

	/**
	 * Returns the new frame, or null when the item, the layout or the launcher state rules it out;
	 * each rejection is logged and leaves no frame behind.
	 */
	public static ItemResizeFrame showForResizeableItemView(IVariableSizeHostView itemView, CellLayout layout, boolean animate) {
		View folderProvider;
		// Requires a host, a layout, and a layout that supports resizing icons.
		if (itemView == null || layout == null || !layout.isSupportReSizeItemIcon()) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "showForResizeableItemView: itemView or cellLayout is invalid.");
			}
			return null;
		}
		ViewGroup.LayoutParams lp = itemView.getItemView().getLayoutParams();
		// A host outside a CellLayout cannot be resized; a shortcut container is first reverted to
		// its bubble icon.
		if (!(lp instanceof CellLayoutLayoutParams)) {
			if (itemView instanceof ShortcutContainer) {
				((ShortcutContainer) itemView).replaceToBubbleTextView(true, false);
			}
			LogUtils.i(TAG, "showForResizeableItemView: lp != CellLayoutLayoutParams, return!!!");
			return null;
		}
		Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
		if (launcher == null) {
			LogUtils.w(TAG, "launcher is null");
			return null;
		}

		if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
			LogUtils.i(TAG, "The drag and drop box is not displayed in edit mode.");
			return null;
		}

		// The force-hide flag suppresses a single show and is reset here; a wrapped multi-size
		// container is unwrapped first.
		if (launcher.getDragLayer().isForceHideItemResizeFrame()) {
			View itemViewViewAfershow = itemView.getItemView();
			if (itemViewViewAfershow instanceof WrapMultiSizeViewContainer) {
				((WrapMultiSizeViewContainer) itemViewViewAfershow).removeContainer();
			}
			launcher.getDragLayer().setForceHideItemResizeFrame(false);
			if (LogUtils.isLoggableInfo()) {
				LogUtils.i(TAG, "showForResizeableItemView Click Blank Space.");
			}
			return null;
		}

		if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
			if (hasResizeFrameActive(layout)) {
				if (LogUtils.isLoggableInfo()) {
					LogUtils.i(TAG, "has hostView is active.");
				}
				return null;
			}
		}
		// Rejects a host that already has an active frame, does not want one or disables it, and
		// also rejects the toggle bar arrange state.
		if (itemView.isResizeFrameActive() || !itemView.shouldDrawResizeFrame() || itemView.disableResizeFrame()) {
			if (LogUtils.isLoggableInfo()) {
				LogUtils.i(TAG, "hostView is active.");
			}
			return null;
		} else if (launcher.inToggleBarArrangeState()) {
			LogUtils.i(TAG, "showForResizeableItemView: inToggleBarArrangeState return!!!");
			return null;
		}
		if (LogUtils.isLoggableInfo()) {
			StringBuilder sb = new StringBuilder();
			sb.append("showForResizeableItemView. itemView = ");
			sb.append(itemView);
			sb.append(", caller = ");
			sb.append(Debug.getCallers(5));
			LogUtils.i(TAG, sb.toString());
		}
		// Type 2 is the popup container, 0x2000000 the resize frame.
		AbstractFloatingView popupView = AbstractFloatingView.getOpenView(launcher, 2);
		folderProvider = itemView.getItemView();
		// A shortcut container being edited while a resize frame is already open only brings the
		// popup to the front.
		if ((folderProvider instanceof ShortcutContainer) && ((ShortcutContainer) folderProvider).getState() == ShortcutContainer.ContainerState.EDITING
				&& AbstractFloatingView.getOpenView(launcher, 0x2000000) != null) {
			if (popupView instanceof OplusPopupContainerWithArrow) {
				popupView.bringToFront();
			}
			return null;
		}
		// Every other floating view except the popup is closed, including an already open resize
		// frame, before the new one is added.
		AbstractFloatingView.closeAllOpenViewsExcept(launcher, true, 2, true);
		// A layout on a page that is not currently visible gets no frame.
		if (layout instanceof OplusCellLayout) {
			OplusWorkspace ws = launcher.getWorkspace();
			int pageIndex = ws.indexOfChild(layout);
			if (!ws.getVisiblePageIndices().contains(pageIndex)) {
				LogUtils.d(TAG, "showForResizeableItemView: do not show in another page.");
				return null;
			}
		}
		DragLayer dragLayer = launcher.getDragLayer();
		// Inflated without attaching so setupForItemView can bind the host before addView triggers
		// onAttachedToWindow, which registers listeners and notifies the host.
		ItemResizeFrame itemFrameView = (ItemResizeFrame) launcher.getLayoutInflater().inflate(R.layout.item_resize_frame, dragLayer, false);
		itemFrameView.mResizeAnimManager = new ResizeFrameAnimManager(launcher, itemView, itemFrameView);
		// The animation manager is created and handed to the host before setup, because
		// setupForItemView calls setup and setAnimTo on it.
		itemFrameView.mResizeAnimManager.initCradSpan();
		itemView.setResizeAnimManager(itemFrameView.mResizeAnimManager);
		itemFrameView.setupForItemView(itemView, layout, dragLayer);
		dragLayer.addView(itemFrameView);
		dragLayer.bringChildToFront(itemFrameView);
		// desktop_drag_view is looked up by id; when it is present, the frame sits one elevation
		// unit above it.
		folderProvider = launcher.findViewById(R.id.desktop_drag_view);
		if (folderProvider != null) {
			float dragViewZ = folderProvider.getElevation();
			itemFrameView.setElevation(dragViewZ + 1.0F);
		}

		// A stroke manager the host already owns is reused and pointed at the drag view when there
		// is one. Otherwise a new one is created and registered with the host, and with the drag
		// view if present.
		if (itemView.getResizeFrameStrokeManager() != null) {
			itemFrameView.mStrokeManager = itemView.getResizeFrameStrokeManager();
			if (folderProvider instanceof OplusDragView) {
				itemFrameView.mStrokeManager.updateHostView((OplusDragView) folderProvider);
			} else {
				itemFrameView.mStrokeManager.updateHostView(itemView.getItemView());
			}
		} else {
			itemFrameView.mStrokeManager = new ResizeFrameStrokeManager(launcher, itemView.getItemView());
			itemFrameView.mItemView.setStrokeManager(itemFrameView.mStrokeManager);
			if (folderProvider instanceof OplusDragView) {
				((OplusDragView) folderProvider).setStrokeManager(itemFrameView.mStrokeManager);
				itemFrameView.mStrokeManager.updateHostView(folderProvider);
			}
		}

		// Marked open before the stroke animation starts; the toggle bar state shows the active
		// stroke and other states the default one.
		itemFrameView.mIsOpen = true;
		if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
			itemFrameView.mStrokeManager.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_ACTIVE, null);
		} else {
			itemFrameView.mStrokeManager.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT, null);
		}
		// sTmpRect is a shared scratch Rect, so its contents are valid only until the next call
		// that uses it.
		Rect frameRect = sTmpRect;
		itemFrameView.getSnappedRectRelativeToDragLayer(frameRect);
		itemFrameView.snapToItemView(animate, frameRect);
		itemFrameView.setHandleHotRegion(itemView.getHostViewInfo());
		// Measured to the full drag layer size right away, so the frame has dimensions before its
		// first layout pass.
		itemFrameView.measure(
				MeasureSpec.makeMeasureSpec(dragLayer.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(dragLayer.getHeight(), MeasureSpec.EXACTLY));

		if (popupView instanceof OplusPopupContainerWithArrow) {
			popupView.bringToFront();
		}
		// In toggle or page-preview mode the host is lifted to the stored frame Z and switched at
		// once. Otherwise the frame's own Z becomes the static value that later drags lift to.
		if (itemFrameView.isInToggleResizeMode()) {
			itemView.getItemView().setZ(sZOfFrame);
			itemView.applySwitchState(false, 0, true);
		} else {
			sZOfFrame = itemFrameView.getZ();
		}
		if (LogUtils.isLoggableDebug()) {
			StringBuilder sb = new StringBuilder();
			sb.append("showForResizeableItemView, at cellLayout(");
			sb.append(layout.hashCode());
			sb.append("), Caller=");
			sb.append(Debug.getCallers(3));
			LogUtils.d(TAG, sb.toString());
		}
		return itemFrameView;
	}

	/**
	 * To judge whether has resizeFrame active at the cellLayout.
	 */
	public static boolean hasResizeFrameActive(CellLayout cellLayout) {
		// Scans the layout's shortcuts-and-widgets container for any resizable host that reports
		// an active frame; an empty container gives false.
		ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
		int childCount = shortcutsAndWidgets.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = shortcutsAndWidgets.getChildAt(i);
			if (child instanceof IVariableSizeHostView) {
				if (((IVariableSizeHostView) child).isResizeFrameActive()) {
					return true;
				}
			}
		}
		return false;
	}

	public static void backToStableRemovingBlurOf(ItemResizeFrame frame){
		frame.backToStableAndRemoveBlur(true);
	}

	/**
	 * True in the toggle bar or page preview states, where an up event closes the frame after each
	 * gesture.
	 */
	private boolean isInToggleResizeMode() {
		return mLauncher.isInState(LauncherState.TOGGLE_BAR) || mLauncher.isInState(LauncherState.PAGE_PREVIEW);
	}

	/**
	 * Average of one cell pitch on each axis. For cells of 200 by 220 px with border spacing of 20
	 * by 16 px it gives (220 + 236) / 2 = 228. Returns 0 without a launcher or a layout.
	 */
	private float getThreshold() {
		if (mLauncher != null && mCellLayout != null) {
			Point cellLayoutBorderSpace = mLauncher.getDeviceProfile().cellLayout().getCellLayoutBorderSpacePx();
			return ((float) (mCellLayout.getCellWidth() + cellLayoutBorderSpace.x)
					+ (mCellLayout.getCellHeight() + cellLayoutBorderSpace.y)) / 2.0F;
		}
		return 0;
	}

	/**
	 * Refreshes the frame layout, stops the host's preview animation and saves the stable rect,
	 * and does this even when the launcher is locked, which then returns false. Otherwise, a down
	 * in the handle hot rect that the popup does not cover starts the resize, records the down
	 * position and time, and shows the active stroke.
	 */
	private boolean handleTouchDown(MotionEvent ev) {
		updateFrameWidthAndHeight();
		mItemView.doPreviewReverseAnim(false, null);
		if (mResizeAnimManager != null) {
			mResizeAnimManager.saveStableRect();
		}
		if (LauncherSettingsUtils.checkLauncherLockedAndToast(getContext())) {
			return false;
		}
		((com.android.launcher.Launcher) mLauncher).setWidgetTouchResizeEnable(true);
		boolean intercept = false;
		int touchX = (int) ev.getX();
		int touchY = (int) ev.getY();
		AbstractFloatingView popupView = AbstractFloatingView.getOpenView(mLauncher, 2);
		// Stays empty when no popup is open, so contains never matches.
		Rect popViewRect = new Rect();
		if (popupView instanceof OplusPopupContainerWithArrow) {
			popupView.getHitRect(popViewRect);
		}
		BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) this.getLayoutParams();
		if (inHandleHotRect(touchX, touchY) && !popViewRect.contains(touchX, touchY)) {
			// The local coordinates passed here only reach debug logs; the axis flags decide the
			// result.
			if (beginResizeIfPointInRegion(touchX - lp.x, touchY - lp.y)) {
				mXDown = touchX;
				mYDown = touchY;
				mDownTime = SystemClock.uptimeMillis();
				if (mStrokeManager != null) {
					mStrokeManager.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_ACTIVE, null);
				}
				intercept = true;
			}
		}

		if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
			StringBuilder sb = new StringBuilder();
			sb.append("handleTouchDown,mHandleHotRect=");
			sb.append(mHandleHotRect);
			sb.append(", popViewRect=");
			sb.append(popViewRect);
			sb.append(", (x,y)=(").append(touchX).append(",").append(touchY);
			sb.append("), relate(x,y)=(");
			sb.append(touchX - getLeft()).append(",").append(touchY - getTop());
			sb.append("), ret=").append(intercept);
			LogUtils.d(TAG, sb.toString());
		}
		// Stored so move and up handling know whether this gesture owns the resize.
		mIsTouchMe = intercept;
		return intercept;
	}

	/**
	 * Closes the topmost resize frame, if there is one.
	 */
	public static void closeResizeFrame(ActivityContext activityContext, Boolean animate) {
		AbstractFloatingView resizeFrameView = AbstractFloatingView.getTopOpenViewWithType(activityContext, 0x2000000);
		if (resizeFrameView instanceof ItemResizeFrame) {
			resizeFrameView.close(animate);
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "resizeFrameView.close, caller: " + Debug.getCallers(10));
			}
		}

	}

	/**
	 * Only items placed directly in the desktop container, outside simple mode and with the layout
	 * unlocked, are resizable.
	 */
	public static boolean isSupportReSizeItemIcon(Context context, ItemInfo item) {
		return item != null && item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && !LauncherModeManager.getInstance().isInSimpleMode() && !LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(context);
	}

	public static IVariableSizeHostView peekItemView(ItemResizeFrame frame) {
		return frame.mItemView;
	}

	/**
	 * Item bounds in drag layer coordinates; also seeds the handle point at the bottom-right
	 * corner.
	 */
	private void getSnappedRectRelativeToDragLayer(Rect outRect) {
		mDragLayer.getDescendantRectRelativeToSelf(mItemView.getItemView(), outRect);
		if (mHandlePoint != null) {
			mHandlePoint.set(outRect.right, outRect.bottom);
		}
		if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
			StringBuilder sb = new StringBuilder();
			sb.append("getSnappedRectRelativeToDragLayer,last out=");
			sb.append(outRect);
			LogUtils.d(TAG, sb.toString());
		}
	}

	/**
	 * Binds the frame to a host. Order matters: spans and cells are synced into the layout params
	 * before the animation manager takes its start position, and the host's cells are freed last
	 * so its own span does not block resizing.
	 */
	private void setupForItemView(IVariableSizeHostView hostView, CellLayout cellLayout, final DragLayer dragLayer) {
		mCellLayout = cellLayout;
		// Rebinding moves the detach listener from the previous host to the new one.
		if (mItemView != null) {
			mItemView.getItemView().removeOnAttachStateChangeListener(mViewAttachStateChangeListener);
		}

		mItemView = hostView;
		// The shared parameters point at this frame and host so the host side can reach them; the
		// animation block flag starts cleared.
		IVariableSizeHostViewBase.mParams.mItemView = mItemView;
		IVariableSizeHostViewBase.mParams.mFrame = this;
		IVariableSizeHostViewBase.mParams.mIsAnimBlock = false;

		if (!(mItemView instanceof FlexibleFolderIcon) && mItemView.getHostViewInfo() != null) {
			mStableSpanX = mItemView.getHostViewInfo().getSpanX();
			mStableSpanY = mItemView.getHostViewInfo().getSpanY();
		}
		mItemView.getItemView().addOnAttachStateChangeListener(mViewAttachStateChangeListener);

		final ItemInfo info = mItemView.getHostViewInfo();
		mDragLayer = dragLayer;
		// Snapshots the current cell and span as the last known layout.
		info.getLastCellAndSpan().setCellAndSpan(info.getCellX(), info.getCellY(), info.getSpanX(), info.getSpanY());
		// A wrap container supplies its span range as a Rect: left and top are the minimum spans,
		// right and bottom the maximum ones.
		if (mItemView instanceof WrapMultiSizeViewContainer) {
			WrapMultiSizeViewContainer wrapView = (WrapMultiSizeViewContainer) mItemView;
			if (mItemView instanceof WrapCardViewContainerBase) {
				((WrapCardViewContainerBase) mItemView).spanList();
			}
			Rect spanRange = wrapView.getSpanRange();
			mMinHSpan = spanRange.left;
			mMinVSpan = spanRange.top;
			mMaxHSpan = spanRange.right;
			mMaxVSpan = spanRange.bottom;
		} else {
			mMinHSpan = info.getMinSpanX();
			mMinVSpan = info.getMinSpanY();
			mMaxHSpan = info.getMaxSpanX();
			mMaxVSpan = info.getMaxSpanY();
		}
		mItemPadding = IVariableSizeHostViewInfo.itemPadding;
		// Items other than drag views and folders get a BlurView as child 0, sized and offset to
		// the resize frame bounds; removeBlur targets that index.
		if (!(mItemView.getItemView() instanceof OplusDragView) && !(mItemView.getItemView() instanceof FlexibleFolderIcon)) {
			mBounds = mItemView.getResizeFrameBounds();
			BlurView dragView = new BlurView(this.mContext, mItemView.getResizeFrameBounds());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.width = mItemView.getResizeFrameBounds().width();
			lp.height = mItemView.getResizeFrameBounds().height();
			lp.setMarginStart(mItemView.getResizeFrameBounds().left);
			lp.topMargin = mItemView.getResizeFrameBounds().top;
			dragView.setLayoutParams(lp);
			addView(dragView, 0);
		}

		InvariantDeviceProfile idp = LauncherAppState.getIDP(cellLayout.getContext());
		// An axis is resizable only when its minimum is below the grid size, its maximum is above
		// 1 and the minimum is below the maximum. For example, min 1 and max 4 on 6 rows is
		// active, while min 2 and max 2 is not.
		mVerticalResizeActive = mMinVSpan < idp.getNumRows() && mMaxVSpan > 1 && mMinVSpan < mMaxVSpan;
		mHorizontalResizeActive = mMinHSpan < idp.getNumColumns() && mMaxHSpan > 1 && mMinHSpan < mMaxHSpan;
		ViewGroup.LayoutParams lp = mItemView.getItemView().getLayoutParams();
		if (lp instanceof CellLayoutLayoutParams) {
			CellLayoutLayoutParams cellLayoutLayoutParams = (CellLayoutLayoutParams) lp;
			ItemInfo itemInfo = (ItemInfo) mItemView.getItemView().getTag();
			if (itemInfo != null) {
				// Cards decide whether they can resize vertically from their supported morph sizes
				// instead.
				if (mItemView instanceof WrapCardViewContainer) {
					mVerticalResizeActive = cardCanResizeInVertical((WrapCardViewContainer) mItemView, idp.getNumRows(), itemInfo);
				}
				cellLayoutLayoutParams.setAllCellAndSpan(itemInfo.getCellX(), itemInfo.getCellY(), itemInfo.getSpanX(), itemInfo.getSpanY());
			}
			// Keeps the host snapped to cells while it is resized.
			cellLayoutLayoutParams.isLockedToGrid = true;
			// Saved so that destroy and drag end can restore the host's Z after lifting it.
			IVariableSizeHostViewBase.mParams.originZ = mItemView.getItemView().getZ();
			if (mResizeAnimManager != null) {
				mResizeAnimManager.setup(mCellLayout);
				mResizeAnimManager.setAnimTo(cellLayoutLayoutParams.cellX, cellLayoutLayoutParams.cellY, cellLayoutLayoutParams.cellHSpan, cellLayoutLayoutParams.cellVSpan);
			}
			// Freeing the host's own cells before copying occupancy lets the resize grow into
			// space the host already covers.
			mCellLayout.markCellsAsUnoccupiedForView(mItemView.getItemView());
			mCellLayout.mOccupied.copyTo(mCellLayout.mTmpOccupied);

			// Paired with the completed event logged on detach through the same instance id.
			StatsLogManager.StatsLogger logger = mLauncher.getStatsLogManager().logger()
					.withInstanceId(logInstanceId).withItemInfo(itemInfo);
			logger.log(StatsLogManager.LauncherEvent.LAUNCHER_WIDGET_RESIZE_STARTED);
			// Together with the focus request in snapToItemView, this routes key events to onKey.
			this.setOnKeyListener(this);
		} else {
			LogUtils.w(TAG, "mItemView.getLayoutParams() is not CellLayoutLayoutParams");
			return;
		}
	}

	private void snapToItemView(boolean animate, final Rect frameRect) {
		int width = frameRect.width();
		int height = frameRect.height();
		int x = frameRect.left;
		int y = frameRect.top;
		// For example, a frame at y = -30 sticks out 30 px above the layer, giving a top
		// adjustment of 30; a bottom overhang of 40 px gives -40.
		if (y < 0) {
			mTopTouchRegionAdjustment = -y;
		} else {
			mTopTouchRegionAdjustment = 0;
		}

		if (y + height > mDragLayer.getHeight()) {
			mBottomTouchRegionAdjustment = -((y + height) - mDragLayer.getHeight());
		} else {
			mBottomTouchRegionAdjustment = 0;
		}

		BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) this.getLayoutParams();
		lp.width = width;
		// The frame height is the item height minus the card and widget vertical padding.
		int verticalPadding = getResources().getDimensionPixelSize(R.dimen.popup_vertical_padding_for_card_and_widget);
		lp.height = (height - verticalPadding);
		lp.x = x;
		lp.y = y;
		lp.customPosition = true;
		// Taking focus in touch mode lets the key listener receive events.
		setFocusableInTouchMode(true);
		requestFocus();
		requestLayout();
	}

	@Override
	public IVariableSizeHostView getItemView() {
		return mItemView;
	}

	/**
	 * Only a down event is offered to the topmost frame, so a popup can close before normal
	 * dispatch sees the touch.
	 */
	public static boolean tryFastHandleMotionEvent(ActivityContext activityContext, MotionEvent ev) {
		boolean ret = false;
		if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			AbstractFloatingView itemFrameView = AbstractFloatingView.getTopOpenViewWithType(activityContext, 0x2000000);
			if (itemFrameView instanceof ItemResizeFrame) {
				ret = ((ItemResizeFrame) itemFrameView).fastClosePopup(ev);
				if (LogUtils.isLoggableDebug()) {
					LogUtils.d(TAG, "tryFastHandleMotionEvent,ret=" + ret);
				}
			}
		}
		return ret;
	}

	@Override
	public boolean fastClosePopup(MotionEvent ev) {
		int touchX = (int) ev.getX();
		int touchY = (int) ev.getY();
		BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) this.getLayoutParams();
		boolean isInHandleHotRect = inHandleHotRect(touchX, touchY);
		// Icon bounds are frame-local, so the touch is shifted by the frame's layout position.
		boolean isInItemViewRect = this.mItemView.getItemIconBounds().contains(touchX - lp.x, touchY - lp.y);
		boolean shouldClosePopView = isInHandleHotRect || (isInItemViewRect && !(this.mItemView instanceof ShortcutContainer));
		if (shouldClosePopView) {
			AbstractFloatingView popupView = AbstractFloatingView.getOpenView(this.mLauncher, 2);
			if (popupView instanceof OplusPopupContainerWithArrow) {
				OplusPopupContainerWithArrow popupMenuView = (OplusPopupContainerWithArrow) popupView;
				popupMenuView.setFastClose(true, 100L);
				popupMenuView.close(true);
				popupMenuView.setFastClose(false, 100L);
				return true;
			}
		}

		if (this.mIsInDragGuide) {
			if (this.mItemView instanceof ShortcutContainer) {
				if (!isInHandleHotRect && !isInItemViewRect) {
					ShortcutContainer shortcutContainer = (ShortcutContainer) this.mItemView;
					this.endDragGuide();
					shortcutContainer.replaceToBubbleTextView(true, false);
					shortcutContainer.getFallBackBubbleTextView().setStrokeManager(null);
				}
			}
		}
		return false;
	}

	public Rect getBounds() {
		return mBounds;
	}

	/**
	 * Arms the axes that setup allowed, derives the pixel range each delta may take and snapshots
	 * the icon bounds as baselines; returns whether any axis can resize. The point itself only
	 * reaches debug logs.
	 */
	private boolean beginResizeIfPointInRegion(int x, int y) {
		mRightBorderActive = mHorizontalResizeActive;
		mBottomBorderActive = mVerticalResizeActive;
		boolean anyBordersActive = mRightBorderActive || mBottomBorderActive;
		Rect scrollBounds = new Rect();
		mCellLayout.getShortcutsAndWidgets().getGlobalVisibleRect(scrollBounds);
		Rect viewBounds = new Rect();
		mItemView.getItemView().getGlobalVisibleRect(viewBounds);
		// LTR example: frame width 180, container right 1080 and item right 900 give [-180, 180],
		// so the delta can shrink by the full frame width or grow to the container edge. RTL
		// mirrors this to [containerLeft - itemLeft, width].
		if (mHorizontalResizeActive) {
			if (mIsRtl) {
				mDeltaXRange.set(scrollBounds.left - viewBounds.left, mItemView.getResizeFrameBounds().width());
			} else {
				mDeltaXRange.set(-mItemView.getResizeFrameBounds().width(), scrollBounds.right - viewBounds.right);
			}
		} else {
			mDeltaXRange.set(0, 0);
		}

		Rect itemIconBounds = mItemView.getItemIconBounds();
		mBaselineX.set(itemIconBounds.left, itemIconBounds.right);
		// Starting size for the increments computed in updatePreviewWithTouch.
		mLastWidth = mBaselineX.size();
		mBaselineXForFinger.set(itemIconBounds.left, itemIconBounds.right);
		if (mVerticalResizeActive) {
			mDeltaYRange.set(-mItemView.getResizeFrameBounds().height(), scrollBounds.bottom - viewBounds.bottom);
		} else {
			mDeltaYRange.set(0, 0);
		}

		mBaselineY.set(itemIconBounds.top, itemIconBounds.bottom);
		mLastHeight = mBaselineY.size();
		mBaselineYForFinger.set(itemIconBounds.top, itemIconBounds.bottom);
		if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
			StringBuilder sb = new StringBuilder();
			sb.append("beginResizeIfPointInRegion, downPoint(x,y)=(").append(x).append(",").append(y);
			sb.append("), anyBordersActive=").append(anyBordersActive);
			LogUtils.d(TAG, sb.toString() + dumpFrameLayoutState());
		}
		return anyBordersActive;
	}

	/**
	 * Takes touch coordinates as delivered to the frame and converts them to frame-local ones
	 * before testing.
	 */
	public boolean inHandleHotRect(int x, int y) {
		BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) this.getLayoutParams();
		resetHandleHotRect();
		return mHandleHotRect.contains(x - lp.x, y - lp.y);
	}
	/**
	 * Animator helper that updateInvalidResizeEffect uses when it builds animated changes.
	 */
	private final FirstFrameAnimatorHelper mFirstFrameAnimatorHelper;
	private final float mDragAcrossTwoPanelOpacityMargin;
	private final ViewGroupFocusHelper mDragLayerRelativeCoordinateHelper;
	private COUISpringAnimation mFingerXSpringAnim;
	private COUISpringAnimation mFingerYSpringAnim;

	/**
	 * Exposes the shared scratch Rect; callers must not keep its contents.
	 */
	public Rect getTmpRect() {
		return sTmpRect;
	}

	/**
	 * 1x1 items use their own hot-region size, and all other items use the general one.
	 */
	public void setHandleHotRegion(ItemInfo item) {
		if (item.getSpanX() == 1 && item.getSpanY() == 1) {
			mHandleHotRegion = getResources().getDimensionPixelSize(R.dimen.item_Handle_hot_region_1X1);
		} else {
			mHandleHotRegion = getResources().getDimensionPixelSize(R.dimen.item_Handle_hot_region);
		}

	}

	// The handle sits at the bottom corner on the end side of the item icon.
	private void resetHandleHotRect() {
		// The hot region is first refreshed from the item's current span, and a size supplied by
		// the host overrides it. LTR example: icon right 300, bottom 400, paddings 10 and 12, and
		// region 60 give (250, 352, 310, 412). RTL anchors the same square at the icon's left
		// minus the padding.
		setHandleHotRegion(mItemView.getHostViewInfo());
		Rect itemIconBounds = mItemView.getItemIconBounds();
		int[] handleHotRegion;
		if (mItemView.getHandleHotRegion() != null) {
			handleHotRegion = mItemView.getHandleHotRegion();
		} else {
			handleHotRegion = new int[] {mHandleHotRegion, mHandleHotRegion};
		}
		if (mIsRtl) {
			int left = itemIconBounds.left - mHBackgroundPadding;
			int bottom = itemIconBounds.bottom + mVBackgroundPadding;
			mHandleHotRect = new Rect(left, bottom - handleHotRegion[1], left + handleHotRegion[0], bottom);
		} else {
			int right = itemIconBounds.right + mHBackgroundPadding;
			int bottom = itemIconBounds.bottom + mVBackgroundPadding;
			mHandleHotRect = new Rect(right - handleHotRegion[0], bottom - handleHotRegion[1], right, bottom);
		}
		if (mLauncher.getWorkspace() != null) {
			// Rect.scale multiplies all four coordinates, so the rect follows the workspace's
			// horizontal scale.
			mHandleHotRect.scale(mLauncher.getWorkspace().getScaleX());
		}
	}

	/**
	 * Records the resize class in the host's params as 0 for X, 1 for Y and 2 for diagonal, and
	 * marks a change when the class or either forward flag differs from the last call. Only one
	 * axis can count as moving forward: X wins when its delta grew, otherwise Y is checked. While
	 * a switch is pending, a change also refreshes mBounds from the icon bounds.
	 */
	private void isResizeDirectionChange(boolean isX, boolean isY, boolean isSquare) {
		boolean xDirectionForward = false;
		boolean yDirectionForward = false;
		if (mDeltaX - mLastDeltaX > 0) {
			xDirectionForward = true;
		} else if (mDeltaY - mLastDeltaY > 0) {
			yDirectionForward = true;
		}

		if (isX) {
			if (mItemView.getParams().mResizeDirection != 0 || xDirectionForward != mItemView.getParams().XDirectionForward || yDirectionForward != mItemView.getParams().YDirectionForward) {
				mItemView.getParams().mIsResizeChange = true;
				if (IVariableSizeHostViewBase.mParams != null && IVariableSizeHostViewBase.mParams.mSwitch) {
					mBounds = mItemView.getItemIconBounds();
				}
			}
			mItemView.getParams().mResizeDirection = 0;
		} else if (isY) {
			if (mItemView.getParams().mResizeDirection != 1 || xDirectionForward != mItemView.getParams().XDirectionForward || yDirectionForward != mItemView.getParams().YDirectionForward) {
				mItemView.getParams().mIsResizeChange = true;
				if (IVariableSizeHostViewBase.mParams != null && IVariableSizeHostViewBase.mParams.mSwitch) {
					mBounds = mItemView.getItemIconBounds();
				}
			}
			mItemView.getParams().mResizeDirection = 1;
		} else if (isSquare) {
			if (mItemView.getParams().mResizeDirection != 2 || xDirectionForward != mItemView.getParams().XDirectionForward || yDirectionForward != mItemView.getParams().YDirectionForward) {
				mItemView.getParams().mIsResizeChange = true;
				if (IVariableSizeHostViewBase.mParams != null && IVariableSizeHostViewBase.mParams.mSwitch) {
					mBounds = mItemView.getItemIconBounds();
				}
			}
			mItemView.getParams().mResizeDirection = 2;
		}
		mItemView.getParams().XDirectionForward = xDirectionForward;
		mItemView.getParams().YDirectionForward = yDirectionForward;
		// The last deltas are updated on every call, so the forward test compares consecutive
		// calls.
		mLastDeltaX = mDeltaX;
		mLastDeltaY = mDeltaY;
	}

	@Override
	public boolean onControllerTouchEvent(MotionEvent ev) {
		// Without an event, a host or a parent there is nothing to resize.
		if (ev == null || mItemView == null || getParent() == null) {
			return false;
		}
		if (!mIsOpen || mLauncher == null) {
			return false;
		}
		// A shortcut container receives events over its content outside the handle, translated
		// into its own coordinates; the translation is undone afterwards so the frame's later use
		// of the event is unaffected.
		if (mItemView instanceof ShortcutContainer) {
			ShortcutContainer containerView = (ShortcutContainer) mItemView;
			if (dispatchToShortcutContainer(containerView, ev)) {
				int[] containerView2DragLayerTransform = new int[2];
				mLauncher.getDragLayer().getLocationInDragLayer(containerView, containerView2DragLayerTransform);
				ev.offsetLocation(-containerView2DragLayerTransform[0], -containerView2DragLayerTransform[1]);
				containerView.dispatchTouchEvent(ev);
				ev.offsetLocation(containerView2DragLayerTransform[0], containerView2DragLayerTransform[1]);
				return true;
			}
			// Cancel the container's own drag when the event is not dispatched to it.
			if (containerView.instate(ShortcutContainer.ContainerState.DRAGGING)) {
				int action = ev.getAction();
				ev.setAction(MotionEvent.ACTION_CANCEL);
				containerView.dispatchTouchEvent(ev);
				ev.setAction(action);
			}
		}

		//The ItemResizeFrame does not process multi-touch events.
		if (ev.getPointerCount() > 1) {
			LogUtils.w(TAG, "Do not handle multi-pointer events");
			return false;
		}

		// A host in the active state gets the default stroke and no resize.
		if (mItemView.isActiveState()) {
			if (LogUtils.isLoggableInfo()) {
				LogUtils.i(TAG, "onControllerTouchEvent: isActiveState");
			}
			if (mStrokeManager != null) {
				mStrokeManager.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT, null);
			}
			return false;
		} else if (!mItemView.canResize()) {
			return false;
		}
		// Every event goes through the detector, so onFling can flag a fast swipe.
		mGestureDetector.onTouchEvent(ev);
		int action = ev.getAction();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		mHandlePoint.set(x, y);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// One tracker per gesture, reused if it is still present.
				if (mVelocityTracker == null) {
					mVelocityTracker = android.view.VelocityTracker.obtain();
				} else {
					mVelocityTracker.clear();
				}

				mVelocityTracker.addMovement(ev);
				handleTouchDown(ev);
				// Only a down that began a resize marks the frame as dragging.
				setStartDragging(mIsTouchMe);
				preProcessBeforeDrag();
				mIsSkipNextMove = false;
				// Stops a switch poll left over from a previous gesture.
				if (mTimer != null) {
					mTimer.cancel();
				}

				// The gesture's start point for the dominant direction test.
				mStartX = ev.getX();
				mStartY = ev.getY();
				return mIsTouchMe;
			case MotionEvent.ACTION_MOVE:
				// A move back to the exact down point changes nothing.
				if (x == mXDown && y == mYDown) {
					return true;
				}
				// Moves change nothing while the host sits in a drag view or a desktop drag view
				// exists.
				if (mItemView.getItemView().getParent() instanceof OplusDragView) {
					return true;
				}

				if (mLauncher.findViewById(R.id.desktop_drag_view) != null) {
					return true;
				}

				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
					// Units of 1000 give velocities in pixels per second.
					mVelocityTracker.computeCurrentVelocity(1000);
				}

				if (mIsSkipNextMove) {
					mIsSkipNextMove = false;
					return true;
				}
				// The finger offset from the down point is handed to the springs, and the resize
				// follows their smoothed values rather than the raw finger. A move that first
				// enters the hot rect starts the resize instead, as a late down.
				if (mIsTouchMe) {
					preProcessBeforeDrag();
					setStartDragging(true);

					mFingerXSpringAnim.p(x - mXDown);
					mFingerYSpringAnim.p(y - mYDown);
					visualizeResizeForDelta((int) mSpringDeltaX, (int) mSpringDeltaY);
				} else if (inHandleHotRect(x, y)) {
					handleTouchDown(ev);
				}
				float nowX = ev.getX();
				float nowY = ev.getY();
				float deltaX = nowX - mStartX;
				float deltaY = nowY - mStartY;
				float absDeltaX = Math.abs(deltaX);
				float absDeltaY = Math.abs(deltaY);
				// Picks the dominant axis and its sign from the offset since the start point. For
				// example, dx 30 and dy -50 set only the negative Y flag; equal magnitudes count
				// as Y.
				if (absDeltaX > absDeltaY) {
					if (deltaX > 0) {
						mMoveDeltaXForward = true;
						mMoveDeltaXNegative = false;
						mMoveDeltaYForward = false;
						mMoveDeltaYNegative = false;
					} else {
						mMoveDeltaXNegative = true;
						mMoveDeltaXForward = false;
						mMoveDeltaYForward = false;
						mMoveDeltaYNegative = false;
					}
				} else {
					if (deltaY > 0) {
						mMoveDeltaYForward = true;
						mMoveDeltaYNegative = false;
						mMoveDeltaXNegative = false;
						mMoveDeltaXForward = false;
					} else {
						mMoveDeltaYNegative = true;
						mMoveDeltaYForward = false;
						mMoveDeltaXNegative = false;
						mMoveDeltaXForward = false;
					}
				}

				// While a reverse or resize animation runs, a copy of this move is replayed
				// through syncTouchAndVisualize after the animation ends; the copy is recycled
				// after use.
				if (mResizeAnimManager != null && (mResizeAnimManager.isReverseAnimRunning() || mResizeAnimManager.isResizeAnimRunning())) {
					final MotionEvent evCopy = MotionEvent.obtain(ev);
					mResizeAnimManager.postDelayAnimEndRunnable(() -> {
						syncTouchAndVisualizeOf(this, evCopy);
						evCopy.recycle();
					});
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Runs on every up or cancel, even when the gesture did not own the resize, so a
				// quick tap can be handed to the host.
				onSingleTapIfNecessary(x, y);
				if (mIsTouchMe) {
					// Visualizes the spring values one last time before the touch-up cleanup
					// zeroes them.
					visualizeResizeForDelta((int) mSpringDeltaX, (int) mSpringDeltaY);
					onTouchUp();
				}

				mXDown = 0;
				mYDown = 0;
				setStartDragging(false);
				mIsSkipNextMove = false;
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				// In toggle or page-preview mode, each gesture ends the frame.
				if (isInToggleResizeMode()) {
					this.close(true);
				}
				return true;
		}

		return true;
	}
	/**
	 * A tap needs an up within the tap timeout and a squared distance below the squared touch
	 * slop; a 3 by 4 px wobble, for example, gives 25. If the host reports that the tap dismissed
	 * the frame, the frame closes without animation.
	 */
	private void onSingleTapIfNecessary(final int x, final int y) {
		long elapsedTime = SystemClock.uptimeMillis() - mDownTime;

		if (mItemView != null && elapsedTime <= ViewConfiguration.getTapTimeout()
				&& Utilities.squaredHypot(x - mXDown, y - mYDown) < Utilities.squaredTouchSlop(mContext)) {
			final boolean dismissed = mItemView.doSingleTapUp(x, y);
			if (dismissed) {
				close(false);
			}
		} else {
			if (LogUtils.isLoggableDebug()) {
				StringBuilder sb = new StringBuilder();
				sb.append("onSingleTapIfNecessary error: mItemView=");
				sb.append(mItemView != null);
				sb.append(", elapsedTime=");
				sb.append(elapsedTime).append(", (x, y)=").append(x).append(", ");
				sb.append(y).append(", (mXDown, mYDown)=").append(mXDown).append(", ");
				sb.append(mYDown);
				LogUtils.d(TAG, sb.toString());
			}
		}
	}

	/**
	 * Starts the reverse-to-frame animation only when no resize animation is running, then resets
	 * the springs and deltas. If the frame is still open, it also restores the default stroke and
	 * shows the frames of other hosts again.
	 */
	private void onTouchUp() {
		if (mResizeAnimManager != null && !mResizeAnimManager.isResizeAnimRunning()) {
			mResizeAnimManager.activeReverseToFrameAnim();
			mIsFling = false;
		}

		resetFingerSpringAnim();

		mDeltaX = 0;
		mDeltaY = 0;
		if (mStrokeManager != null && mIsOpen) {
			mStrokeManager.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT, null);
			mStrokeManager.hideResizeFrameOnOtherHostView(mItemView, mItemView.getHostViewInfo(), false);
		}
	}

	public static void setFlingOf(ItemResizeFrame itemFrameView, boolean isFling) {
		itemFrameView.mIsFling = isFling;
	}

	public boolean getCommitStatus() {
		return mCommitStatus;
	}

	@Override
	public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
		boolean shouldIntercept = false;
		if (!isLaidOut() || ev == null) {
			return false;
		}

		// In RTL the frame is re-snapped first, so hit tests use the host's current rect.
		if (Utilities.isRtl(getResources())) {
			updateFrameWidthAndHeight();
		}
		Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
		if (launcher != null && mItemView instanceof ShortcutContainer) {
			ShortcutContainer shortcutContainer = (ShortcutContainer) mItemView;
			// A touch over the content of an extended shortcut container is intercepted and ends
			// any drag guide. If a guide was running, onTouchUp also returns the host to its rest
			// state.
			if (shortcutContainer.hasExtendedGrids()) {
				View container = shortcutContainer.getContentView();
				DragLayer dragLayer = launcher.getDragLayer();
				if (dragLayer.isEventOverView(container, ev)) {
					boolean isInDragGuide = mIsInDragGuide;
					endDragGuide();
					if (isInDragGuide) {
						if (LogUtils.isLoggableDebug()) {
							LogUtils.d(TAG, "in drag guide, let short icon to normal state.");
						}
						onTouchUp();
					}
					return true;
				}
			}
		}

		boolean isWorkFolder = false;
		// Work folders are identified so that a resize does not start while the workspace holds a
		// drag and no down has reached this frame yet.
		if (launcher != null && mItemView instanceof FlexibleFolderIcon) {
			FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) mItemView;
			ProvisionManager provisionManager = ProvisionManager.getInstance();
			isWorkFolder = provisionManager.isWorkFolder(launcher, flexibleFolderIcon.getInfo().id);
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsStartResizeEvent = true;
				endDragGuide();
				HoverUtils.resetCurrentHover();
			case MotionEvent.ACTION_MOVE:
				if (inHandleHotRect((int) ev.getX(), (int) ev.getY())) {
					if (isWorkFolder && !mIsStartResizeEvent) {
						if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().mDragInfo != null) {
							LogUtils.i(TAG, "workspace has dragView , not do resize");
							break;
						}
					}
					shouldIntercept = true;
					break;
				}
			default:
				handleNonDragEvent(isWorkFolder);
				break;
		}

		return shouldIntercept;
	}

	public com.android.launcher.Launcher getLauncher() {
		com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
		if (launcher == null) {
			LogUtils.e(TAG, " getLauncher: launcher is null,caller: " + Debug.getCallers(15));
		}
		return launcher;
	}

	/**
	 * A work folder keeps the frame open until its first down; in every other case the frame
	 * closes with animation.
	 */
	private void handleNonDragEvent(boolean isWorkFolder) {
		if (isWorkFolder && !mIsStartResizeEvent) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "handleNonDragEvent return, mIsStartResizeEvent is false");
			}
			return;
		}
		this.close(true);
	}

	/**
	 * Never forwards while the frame is dragging. Precedence is (over the content and outside the
	 * handle) or (host cannot resize), so a non-resizable host receives every event.
	 */
	private boolean dispatchToShortcutContainer(ShortcutContainer shortcutContainer, MotionEvent event) {
		if (isStartDragging()) {
			return false;
		}
		boolean isEventOverContainer = mLauncher.getDragLayer().isEventOverView(shortcutContainer.getContentView(), event);
		int x = (int) event.getX();
		int y = (int) event.getY();
		return isEventOverContainer
				&& !inHandleHotRect(x, y)
				|| !mItemView.canResize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (inHandleHotRect((int) ev.getX(), (int) ev.getY())) {
					return true;
				}
			case MotionEvent.ACTION_UP:
			default:
				close(true);
				return false;
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (Utilities.ATLEAST_Q) {
			mSystemGestureExclusionRects.get(0).set(
					mHandleHotRect.left,
					mHandleHotRect.top,
					mHandleHotRect.right,
					mHandleHotRect.bottom);
			setSystemGestureExclusionRects(mSystemGestureExclusionRects);
		}
	}

	@Override
	public void onStateTransitionStart(Object toState) {
		if (toState == LauncherState.TOGGLE_BAR) {
			handleClose(true);
		}
	}

	@Override
	public void handleClose(boolean animate) {
		endDragGuide();
		clearCachedTitleCardView();
		// Save the adaptive card's real size when the frame closes.
		if (mItemView instanceof WrapAdaptiveCardViewContainer) {
			WrapAdaptiveCardViewContainer adaptiveCardView = (WrapAdaptiveCardViewContainer) mItemView;
			adaptiveCardView.onSizeChange(adaptiveCardView.curInitItemInfo().targetCardSize);
		}
		if (!(isOnDragLayer(mLauncher))) {
			LogUtils.i(TAG, "handleClose, no frame");
			mCommitStatus = false;
			return;
		}

		if (mStrokeManager == null || mItemView == null || mResizeAnimManager == null) {
			LogUtils.i(TAG, "handleClose, no frame");
			mCommitStatus = false;
			return;
		}

		{
			// Cards and folder drag views get their texture strokes shown again.
			if (mItemView instanceof WrapCardViewContainer) {
				WrapCardViewContainer wrapView = (WrapCardViewContainer) mItemView;
				int childCount = wrapView.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View childView = wrapView.getChildAt(i);
					if (childView instanceof LauncherCardView) {
						((LauncherCardView) childView).showTextureStroke(true);
					}
				}
			} else if (mItemView instanceof FolderIcon) {
				DragView dragView = mLauncher.findViewById(R.id.desktop_drag_view);
				if (dragView != null && dragView.getContentView() != null && dragView.getContentView().getBackground() != null) {
					Drawable background = dragView.getContentView().getBackground();
					if (background instanceof LayerBlurDrawable) {
						((LayerBlurDrawable) background).setTempShowOrHideTextureStroke(true);
					}

				}
			}
		}

		mIsClose = true;
		mItemView.handleCloseResizeFrame();
		if (mItemView.getItemView() instanceof BubbleTextView
				|| mItemView.getItemView() instanceof WrapMultiSizeViewContainer
				|| mItemView.getItemView() instanceof ShortcutContainer) {
			// When the host's switch has not finished, a switch is pending and the app is not a
			// hidden privacy entry, the item animates back to its stable span. A BubbleTextView
			// that has already loaded its morph icon is excluded.
			if (!mItemView.finishSwitch()
					&& IVariableSizeHostViewBase.mParams.mSwitch && !DeepProtectedAppsManager.getInstance(mLauncher)
					.isAppHiddenEntryAndSupportPrivacyLock(mItemView.getHostViewInfo())) {
				boolean couldBack = true;
				if (mItemView.getItemView() instanceof BubbleTextView && ((BubbleTextView) mItemView.getItemView()).getMLoadMorphIconComplete()) {
					couldBack = false;
					if (LogUtils.isLoggableInfo()) {
						LogUtils.i(TAG, " handleClose couldBack false because getMLoadMorphIconComplete is true");
					}
				}
				if (couldBack) {
					if (LogUtils.isLoggableInfo()) {
						LogUtils.i(TAG, " handleClose backToStableAndRemoveBlur");
					}
					backToStableAndRemoveBlur(false);
				}
			}
		}

		if (LogUtils.isLoggableInfo()) {
			StringBuilder sb = new StringBuilder();
			sb.append("handleClose,remove ItemFrameView,hashcode=");
			sb.append(this.hashCode());
			sb.append(", mItemView is null?=");
			sb.append(mItemView == null);
			sb.append(" animate:");
			sb.append(animate);
			sb.append(", Caller=");
			sb.append(Debug.getCallers(10));
			LogUtils.i(TAG, sb.toString());
		}
		mStrokeManager.cancleBreathAnim();

		IVariableSizeHostViewBase.mParams.setBlurRadius(0f);
		// A running remove-blur animation is stopped when both the shared params and the host
		// params hold one; then the shared reference is dropped.
		if (IVariableSizeHostViewBase.mParams.mRemoveBlurAnim != null && mItemView.getParams().mRemoveBlurAnim != null
				&& mItemView.getParams().mRemoveBlurAnim.get() != null && mItemView.getParams().mRemoveBlurAnim.get().f()) {
			IVariableSizeHostViewBase.mParams.mRemoveBlurAnim.get().c();
		}
		IVariableSizeHostViewBase.mParams.mRemoveBlurAnim = null;
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mCellLayout != null) {
			OplusDragController dragController = mLauncher.getDragController();
			DropTarget.DragObject dragObject = dragController.getDragObject();
			boolean onDragging = dragController.isDragging() && dragObject != null;
			// Commits unless the state is already committed, and skips the commit during an
			// animated close while this very item is being dragged. For example, onDragStart on
			// the host reaches here with animate true and the host as originalView, so nothing is
			// committed and the status stays false.
			if (!mCommitStatus && (!onDragging || dragObject.originalView != (mItemView instanceof WrapMultiSizeViewContainer
					? ((WrapMultiSizeViewContainer) mItemView).getTargetView()
					: mItemView) || !animate)) {
				mCommitStatus = true;
				ItemInfo info = this.mItemView.getHostViewInfo();
				// The other screen orientation is checked and updated for the new span before the
				// layout commits it.
				ScreenRotationHelper.checkAndUpdateResizeInOtherOrientation(mCellLayout, info, info.getSpanX(), info.getSpanY());
				mCellLayout.commitViewResizeState((View) mItemView);
			} else {
				LogUtils.i(TAG, "handleClose: commitViewResizeState fail!!! mCommitStatus=" + mCommitStatus
						+ ",isDragging=" + dragController.isDragging() + ",dragObject=" + dragObject);
				mCommitStatus = false;
			}
		}
		mItemView.getItemView().removeOnAttachStateChangeListener(mViewAttachStateChangeListener);
		if (isInToggleResizeMode()) {
			mItemView.applySwitchState(true, 0, true);
		}
		// An animated close hands completion to CloseFrameCallback; otherwise the host drops its
		// stroke manager and doEnd runs without animation.
		if (animate) {
			mStrokeManager.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE, new CloseFrameCallback(this, 1));
		} else {
			mItemView.setStrokeManager(null);
			doEnd(false);
		}
		// If the frame size and the icon size still differ while no animation runs, the host is
		// animated back to the frame and the springs reset.
		if (!mResizeAnimManager.isResizeAnimRunning() && !mResizeAnimManager.isReverseAnimRunning()
				&& (mItemView.getResizeFrameBounds().width() != mItemView.getItemIconBounds().width()
				|| mItemView.getResizeFrameBounds().height() != mItemView.getItemIconBounds().height())) {
			mResizeAnimManager.activeReverseToFrameAnim();
			mIsFling = false;
			resetFingerSpringAnim();
		}

		boolean isHandingIconFallState = OplusIconFallenAnimationManager.getInstance(mLauncher).isHandingIconFallenState();
		// When an animation is still running, the end work waits for it, and the host is reset
		// only if no resize frame is bound to it by then. An icon fall in progress disables the
		// end animation.
		if (mResizeAnimManager.isResizeAnimRunning() || mResizeAnimManager.isReverseAnimRunning()) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "isResizeAnimRunning=" + mResizeAnimManager.isResizeAnimRunning()
						+ ",isReverseAnimRunning=" + mResizeAnimManager.isReverseAnimRunning());
			}
			mResizeAnimManager.postDelayAnimEndRunnable(() -> {
				if (LogUtils.isLoggableDebug()) {
					LogUtils.d(TAG, "handleClose resetState");
				}
				if (!isItemHasResizeFrame(mLauncher, mItemView.getItemView())) {
					mItemView.resetState();
				}
				doEnd(animate && !isHandingIconFallState);
			});
		} else {
			doEnd(animate && !isHandingIconFallState);
		}

		// Runs last, so the shared parameters are still set while the steps above use them.
		destroyResizeFrame();
	}

	public static boolean isOnDragLayer(ActivityContext activityContext) {
		AbstractFloatingView topView = AbstractFloatingView.getTopOpenViewWithType(activityContext, 0x2000000);
		if (topView instanceof ItemResizeFrame) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "has ICON_RESIZE_FRAME on top layer");
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isOfType(final int type) {
		return (type & 0x2000000) != 0;
	}

	/**
	 * Finishes a shortcut container that is not being edited: its own drag is cancelled with a
	 * synthetic cancel, and it reverts to a bubble icon, deferred until after a pending reorder
	 * animation for it. Animation is skipped when the launcher is paused without focus. A
	 * BubbleTextView host removes its temporary shortcut from the workspace.
	 */
	private void doEnd(boolean animate) {
		boolean isOnStop = this.mLauncher != null && this.mLauncher.isPaused() && !this.mLauncher.hasWindowFocus();
		View child = this.mItemView.getItemView();
		if (child instanceof ShortcutContainer) {
			ShortcutContainer containerView = (ShortcutContainer) child;
			if (!containerView.instate(ShortcutContainer.ContainerState.EDITING)) {
				if (containerView.instate(ShortcutContainer.ContainerState.DRAGGING)) {
					long time = SystemClock.uptimeMillis();
					containerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0));
				}
				if (this.mCellLayout.getReorderAnimators().containsKey(containerView.getLayoutParams())) {
					this.mCellLayout.getActionsAfterReorder().put(containerView.getLayoutParams(), () -> {
						containerView.replaceToBubbleTextView(!isOnStop && animate, false);
					});
					return;
				}
				containerView.replaceToBubbleTextView(!isOnStop && animate, false);
				return;
			}
		}
		child = this.mItemView.getItemView();
		if (child instanceof BubbleTextView) {
			((BubbleTextView) child).removeTempSCFromWs();
		}
	}

	@Override
	public void changeDownPoint() {
		if (beginResizeIfPointInRegion(this.mHandlePoint.x - getLeft(), this.mHandlePoint.y - getTop())) {
			mXDown = this.mHandlePoint.x;
			mYDown = this.mHandlePoint.y;
			resetFingerSpringAnim();
			mIsSkipNextMove = true;
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "changeDownPoint mXDown/mYDown=" + mXDown + "/" + mYDown);
			}
		}
	}

	/**
	 * Polls the host every 100 ms on the timer thread until its size switch finishes, posting UI
	 * work to the main executor. When the switch has finished, the breath animation stops, the
	 * host redraws and the remove-blur animation starts. While waiting without a network error,
	 * runs during an animation are not counted, and a span that differs from the stable one loads
	 * the breath animation. After 48 counted runs, or on a network error, the item returns to its
	 * stable span.
	 */
	public void dealWhenItemNotFinishSwitch() {
		class ItemViewResizingCheckTimerTask extends TimerTask {
			int currentRun = 0;

			@Override
			public void run() {
				if (peekItemView(ItemResizeFrame.this).finishSwitch()) {
					Executors.MAIN_EXECUTOR.execute(() -> {
						if (LogUtils.isLoggableInfo()) {
							LogUtils.i(TAG, "invalidate itemView when finishSwitch");
						}
						if (getStrokeManagerOf(ItemResizeFrame.this) != null) {
							getStrokeManagerOf(ItemResizeFrame.this).cancleBreathAndToNormalAnim();
						}
						peekItemView(ItemResizeFrame.this).getItemView().invalidate();
						// The shared running flag makes the remove-blur animation start at most
						// once across polls.
						if (!IVariableSizeHostViewBase.mParams.mIsRemoveBlurAnimRunning) {
							IVariableSizeHostViewBase.mParams.mIsRemoveBlurAnimRunning = true;
							if (IVariableSizeHostViewBase.mParams.mRemoveBlurAnim != null
									&& IVariableSizeHostViewBase.mParams.mRemoveBlurAnim.get() != null && !IVariableSizeHostViewBase.mParams.mRemoveBlurAnim.get().running) {
								IVariableSizeHostViewBase.mParams.mRemoveBlurAnim.get().v();
							}
						}
					});
					getTimerOf(ItemResizeFrame.this).cancel();
					return;
				} else if (currentRun < MAX_WAIT_COUNT && !peekItemView(ItemResizeFrame.this).loadNetWorkError()) {
					if (getResizeAnimManagerOf(ItemResizeFrame.this).isResizeAnimRunning() || getResizeAnimManagerOf(ItemResizeFrame.this).isReverseAnimRunning()) {
						return;
					}
					if (getStrokeManagerOf(ItemResizeFrame.this) != null && !getStrokeManagerOf(ItemResizeFrame.this).isLoadAnimating() && peekItemView(ItemResizeFrame.this).getHostViewInfo() != null) {
						if (peekItemView(ItemResizeFrame.this).getHostViewInfo().getSpanX() != getStableSpanXOf(ItemResizeFrame.this) ||
								peekItemView(ItemResizeFrame.this).getHostViewInfo().getSpanY() != getStableSpanYOf(ItemResizeFrame.this)) {
							Executors.MAIN_EXECUTOR.post(() -> {
								LogUtils.d(TAG, "loadBreathAnim(): currentRun:" + currentRun);
								getStrokeManagerOf(ItemResizeFrame.this).loadBreathAnim();
							});
						}

					}
					currentRun++;
				} else {
					backToStableRemovingBlurOf(ItemResizeFrame.this);
					Executors.MAIN_EXECUTOR.execute(() -> {
						if (getStrokeManagerOf(ItemResizeFrame.this) != null) {
							getStrokeManagerOf(ItemResizeFrame.this).cancleBreathAndToNormalAnim();
						}
					});
					LogUtils.w(TAG, " currentRun: " + currentRun + " mItemView.loadNetWorkError():"
							+ peekItemView(ItemResizeFrame.this).loadNetWorkError());
					getTimerOf(ItemResizeFrame.this).cancel();
				}
			}
		}

		TimerTask checkTask = new ItemViewResizingCheckTimerTask();
		// Timer.schedule throws once the timer has been cancelled, which touch downs, drag starts
		// and close all do, so a still-open frame replaces the timer and schedules again.
		try {
			mTimer.schedule(checkTask, 0, TIMER_INTERVAL_TIME);
		} catch (Exception e) {
			if (!mIsClose) {
				LogUtils.d(TAG, "mTimer maybe cancled");
				mTimer = new Timer();
				mTimer.schedule(checkTask, 0, TIMER_INTERVAL_TIME);
			}
		}
	}
	/**
	 * Static access for the timer task and for posted runnables.
	 */
	public static int getStableSpanXOf(ItemResizeFrame frame){
		return frame.mStableSpanX;
	}
	public static int getStableSpanYOf(ItemResizeFrame frame){
		return frame.mStableSpanY;
	}

	public static Timer getTimerOf(ItemResizeFrame frame){
		return frame.mTimer;
	}

	public static ResizeFrameStrokeManager getStrokeManagerOf(ItemResizeFrame frame){
		return frame.mStrokeManager;
	}

	public static ResizeFrameAnimManager getResizeAnimManagerOf(ItemResizeFrame frame){
		return frame.mResizeAnimManager;
	}

	/**
	 * Called when the span fails the other-orientation check: the item returns to its stable span,
	 * the breath animation stops and a toast is shown.
	 */
	public void dealWhenItemOutOfBounds() {
		backToStableAndRemoveBlur(false);
		if (mStrokeManager != null) {
			mStrokeManager.cancleBreathAndToNormalAnim();
		}
		ScreenRotationHelper.getInstance().showOutOfBoundsToast(getContext());
	}

	public ResizeFrameStrokeManager getStrokeManager() {
		return mStrokeManager;
	}

	public ResizeFrameAnimManager getResizeFrameAnimManager() {
		return mResizeAnimManager;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (ItemsRippleAnimator.isAnimating()) {
			if (LogUtils.isLoggableInfo()) {
				LogUtils.d(TAG, "ItemsRippleAnimator.isAnimating()");
			}
			return;
		}
		if (mItemView == null || mLauncher == null || getLauncher() == null || mStrokeManager == null) {
			LogUtils.d(TAG, "mItemView:" + mItemView + " mLauncher:" + mLauncher + " getLauncher():" + getLauncher());
			removeBlur();
			return;
		}

		if (mStrokeManager.getHostView() instanceof IResizeFramePainter) {
			IResizeFramePainter cardViewWrapper = (IResizeFramePainter) (mStrokeManager.getHostView());
			if (cardViewWrapper.drawHandleInView()) {
				return;
			}
		}

		if (mLauncher != null && mLauncher.isInState(LauncherState.TOGGLE_BAR) || getLauncher().getToggleBarManager().getWorkSpaceScaling() || mLauncher.getWorkspace().isSwitchingState()) {
			LogUtils.i(TAG, "The drag and drop box is not displayed in edit mode.");
			removeBlur();
			return;
		}

		Rect figure = mItemView.getResizeFrameBounds();
		// A translated BubbleTextView moves the frame by the same amount, so the handle stays on
		// it.
		if (mItemView.getItemView() instanceof BubbleTextView) {
			if (mItemView.getItemView().getTranslationX() != 0 || mItemView.getItemView().getTranslationY() != 0) {
				setTranslationX(mItemView.getItemView().getTranslationX());
				setTranslationY(mItemView.getItemView().getTranslationY());
			}
		}
		// RTL mirrors the figure inside the frame width; for example, width 300 with figure left
		// 20 and width 100 gives left 180 and right 280. A frame not yet laid out uses the host
		// width.
		if (Utilities.isRtl(mLauncher.getResources())) {
			int width = getWidth();
			if (getWidth() == 0) {
				width = mStrokeManager.getHostView().getWidth();
			}
			figure = new Rect(width - figure.left - figure.width(), figure.top, width - figure.left, figure.bottom);
		}
		float frameThickness = mStrokeManager.getMFrameStrokeWidth();
		float handleStrokeWidth = mStrokeManager.getMHandleStrokeWidth();
		float alpha = mStrokeManager.getMStrokeAlpha();
		if (mLauncher.getWorkspace() != null && mLauncher.getWorkspace().isPageInTransitionByScroll()) {
			removeBlur();
			return;
		}
		View hostView = mStrokeManager.getHostView();
		if (hostView instanceof IResizeFramePainter) {
			IResizeFramePainter cardViewWrapper = (IResizeFramePainter) hostView;
			if (cardViewWrapper.getStrokeManager() != null) {
				cardViewWrapper.drawResizeHandle(canvas, mLauncher, figure, handleStrokeWidth, alpha, frameThickness,
						mItemView.getHostViewInfo());
			}
		}
	}

	/**
	 * Child 0 is the BlurView that setupForItemView adds for eligible hosts.
	 */
	private void removeBlur() {
		if (this.getChildCount() > 0 && getChildAt(0) != null) {
			getChildAt(0).setBackdropRenderEffect(null); // 取消模糊
		}
	}

	/**
	 * Moves the frame to another host. The old host is reset and loses the stroke manager and the
	 * detach listener, and the title cache is cleared. Both managers and the shared parameters are
	 * then pointed at the new host before it is told the frame is attached.
	 */
	public void updateItemView(IVariableSizeHostView itemView) {
		if (LogUtils.isLoggableDebug()) {
			StringBuilder sb = new StringBuilder();
			sb.append("updateItemView: hostView = ");
			sb.append(itemView);
			sb.append(", caller = ");
			sb.append(Debug.getCallers(5));
			LogUtils.d(TAG, sb.toString());
		}
		mItemView.resetState();
		mItemView.setStrokeManager(null);
		mItemView.getItemView().removeOnAttachStateChangeListener(mViewAttachStateChangeListener);
		clearCachedTitleCardView();
		mItemView = itemView;
		mItemView.setStrokeManager(mStrokeManager);
		mItemView.setResizeAnimManager(mResizeAnimManager);
		IVariableSizeHostViewBase.mParams.mItemView = mItemView;
		mStrokeManager.updateHostView(mItemView.getItemView());
		mResizeAnimManager.updateHostView(mItemView);
		mItemView.notifyFrameAttachedToWindow(true);
	}

	/**
	 * Posted to the main executor so the timer thread can call it as well.
	 */
	private void backToStableAndRemoveBlur(boolean isSpecial) {
		Executors.MAIN_EXECUTOR.execute(() -> runBackToStableAndRemoveBlurOf(this, isSpecial));
	}

	public static void runBackToStableAndRemoveBlurOf(ItemResizeFrame frame, boolean dealError) {
		frame.runBackToStableAndRemoveBlur(dealError);
	}

	// Animates the item back to its stable cell and span.
	private void runBackToStableAndRemoveBlur(boolean dealError) {
		// Animates the host back to the span recorded at setup, at its current cell, and carries
		// the current finger velocity. Temporary coordinates are preferred when they are in use
		// and set, and the force flag is set in the shared params. dealError lets the host handle
		// a failed switch first.
		if (mResizeAnimManager != null) {
			IVariableSizeHostViewBase.mParams.mIsForceResize = true;
			float xVelocity = mVelocityTracker != null ? mVelocityTracker.getXVelocity() : 0.0f;
			float yVelocity = mVelocityTracker != null ? mVelocityTracker.getYVelocity() : 0.0f;
			ViewGroup.LayoutParams lp = mItemView.getItemView().getLayoutParams();
			if (lp instanceof CellLayoutLayoutParams) {
				CellLayoutLayoutParams iconLp = (CellLayoutLayoutParams) lp;
				int cellX = iconLp.isUseTmpCoords() && iconLp.tmpCellX != -1 ? iconLp.tmpCellX : iconLp.cellX;
				int cellY = iconLp.isUseTmpCoords() && iconLp.tmpCellY != -1 ? iconLp.tmpCellY : iconLp.cellY;
				if (dealError) {
					mItemView.dealError();
				}
				mResizeAnimManager.doPreviewPositionChangeAnim(cellX, cellY, mStableSpanX, mStableSpanY, xVelocity, yVelocity);
			} else {
				LogUtils.w(TAG, "resizeItemViewIfNeeded: mItemView.getLayoutParams() is not CellLayoutLayoutParams ");
			}
		}
	}

	/**
	 * Hands 0 to each spring, calls u on each spring whose q returns true, and zeroes the cached
	 * offsets so the next visualization does not reuse stale values.
	 */
	private void resetFingerSpringAnim() {
		mFingerXSpringAnim.p(0);
		if (mFingerXSpringAnim.q()) {
			mFingerXSpringAnim.u();
		}
		mFingerYSpringAnim.p(0);
		if (mFingerYSpringAnim.q()) {
			mFingerYSpringAnim.u();
		}
		mSpringDeltaX = 0;
		mSpringDeltaY = 0;
		if (LogUtils.isLoggableDebug()) {
			LogUtils.d(TAG, "resetFingerSpringAnim");
		}
	}

	/**
	 * Clamps the offset into the allowed ranges. It then either runs the host's block animation,
	 * when an icon-like host is in the middle of a resize animation, or computes the next size in
	 * resizeItemViewIfNeeded. A zero offset on both axes does nothing.
	 */
	public void visualizeResizeForDelta(int deltaX, int deltaY) {
		if (mResizeAnimManager == null || ((deltaX == 0 && deltaY == 0))) {
			if (LogUtils.isLoggableInfo()) {
				LogUtils.i(TAG, "visualizeResizeForDelta: mResizeAnimManager is null or deltaX/deltaY=" + deltaX);
			}
			return;
		}
		mDeltaX = mDeltaXRange.clamp(deltaX);
		mDeltaY = mDeltaYRange.clamp(deltaY);
		// Frames on other hosts hide once the raw offset passes 8 px on either axis; onTouchUp
		// shows them again.
		if (mStrokeManager != null && (Math.abs(deltaX) > HIDE_OTHER_THRESHOLD || Math.abs(deltaY) > HIDE_OTHER_THRESHOLD)) {
			mStrokeManager.hideResizeFrameOnOtherHostView(mItemView, mItemView.getHostViewInfo(), true);
		}

		boolean isLoadIcon = mItemView.getItemView() instanceof FlexibleFolderIcon || mItemView.getItemView() instanceof BubbleTextView;
		isLoadIcon = isLoadIcon || ((mItemView.getItemView() instanceof WrapCardViewContainerBase) && mItemView.cardDoBlockAnim());
		isLoadIcon = isLoadIcon || (mItemView.getItemView() instanceof ShortcutContainer);
		// While a resize animation runs, icons, folders, blocking cards and shortcut containers
		// follow the finger through doBlockAnimation, with d called on each spring's force,
		// instead of requesting another span.
		if (isLoadIcon && mResizeAnimManager.isResizeAnimRunning()) {
			// Update the X/Y finger spring anim config.
			mFingerXSpringAnim.A.d(0.1F);
			mFingerYSpringAnim.A.d(0.1F);
			mResizeAnimManager.doBlockAnimation(mItemView, mDeltaX, mDeltaY, mBaselineXForFinger, mBaselineYForFinger, getThreshold());
			return;
		}

		resizeItemViewIfNeeded(false);
	}

	public static void syncTouchAndVisualizeOf(ItemResizeFrame frame, MotionEvent event) {
		frame.syncTouchAndVisualize(event);
	}

	/**
	 * Re-bases the direction start point at the replayed event, then visualizes the current spring
	 * values.
	 */
	private void syncTouchAndVisualize(MotionEvent event) {
		mStartX = event.getX();
		mStartY = event.getY();
		visualizeResizeForDelta((int) mSpringDeltaX, (int) mSpringDeltaY);
	}

	/**
	 * True for arrow, home/end and page keys; onKey only logs them and never consumes them.
	 */
	public static boolean shouldConsume(int keyCode) {
		boolean ret = keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_MOVE_HOME
				|| keyCode == KeyEvent.KEYCODE_MOVE_END
				|| keyCode == KeyEvent.KEYCODE_PAGE_UP
				|| keyCode == KeyEvent.KEYCODE_PAGE_DOWN;
		if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
			LogUtils.d(TAG, "shouldConsume,keyCode=" + keyCode + ", ret=" + ret);
		}
		return ret;
	}

	/**
	 * Turns the current offset into a preview frame size without changing spans. When both span
	 * adds have the same sign, both offsets lock to the larger magnitude: offsets 40 and 70 with
	 * positive adds both become 70, with X negated in RTL. Width and height come from the
	 * baselines shifted by the damped offset; for example, baseline [100, 300] with offset 80 on a
	 * resizable axis moves the end by 40, giving width 240. The size changes since the last step
	 * go to the host.
	 */
	private void updatePreviewWithTouch(int deltaX, int deltaY) {
		// During a drag guide, the card title height is checked at most once every 16 ms.
		if (mIsInDragGuide && mItemView instanceof WrapCardViewContainer) {
			WrapCardViewContainer wrapView = (WrapCardViewContainer) mItemView;
			long nowTime = SystemClock.uptimeMillis();
			if (nowTime - mLastHeightCheckTime >= HEIGHT_CHECK_INTERVAL_MS) {
				mLastHeightCheckTime = nowTime;
				fixCardHeightIfNeeded(wrapView);
			}
		}

		if (deltaX > 0 && deltaY > 0) {
			deltaX = Math.max(Math.abs(mDeltaX), Math.abs(mDeltaY));
			deltaY = deltaX;
			mDeltaX = mIsRtl ? -deltaX : deltaX;
			mDeltaY = deltaY;
		} else if (deltaX < 0 && deltaY < 0) {
			deltaX = -Math.max(Math.abs(mDeltaX), Math.abs(mDeltaY));
			deltaY = deltaX;
			mDeltaX = mIsRtl ? -deltaX : deltaX;
			mDeltaY = deltaY;
		}

		if (mIsRtl) {
			mBaselineX.applyDelta(
					mRightBorderActive,
					/* adjustEnd= */ false,
					adjustFingerDragRatio(mDeltaX, true),
					mTempRange1);
		} else {
			mBaselineX.applyDelta(
					/* adjustStart= */ false,
					mRightBorderActive,
					adjustFingerDragRatio(mDeltaX, true),
					mTempRange1);
		}
		mResizeAnimManager.updateItemFrameLayout(mTempRange1.size(), ItemResizeFrameAnimUtils.LayoutParamType.WIDTH);
		mDeltaXIncrement = mItemView.getResizeFrameBounds().width() - mLastWidth;
		mLastWidth = mItemView.getResizeFrameBounds().width();
		mBaselineY.applyDelta(
				/* adjustStart= */ false,
				mBottomBorderActive,
				adjustFingerDragRatio(mDeltaY, false),
				mTempRange1);
		mResizeAnimManager.updateItemFrameLayout(mTempRange1.size(), ItemResizeFrameAnimUtils.LayoutParamType.HEIGHT);
		mDeltaYIncrement = mItemView.getResizeFrameBounds().height() - mLastHeight;
		mLastHeight = mItemView.getResizeFrameBounds().height();
		mItemView.updatePreviewWithTouch(mDeltaXIncrement, mDeltaYIncrement);

	}

	/**
	 * True when a card's supported span list lacks the requested size. Map.of compares by content
	 * with the single-entry maps in the list, so the list [{2=2}, {4=2}] rejects 3 by 2. Non-card
	 * hosts and a null list are never rejected.
	 */
	private boolean cardResizeWrongSpanXSpanY(int spanX, int spanY) {
		View view = getItemView().getItemView();
		if (view instanceof WrapCardViewContainerBase) {
			List<HashMap<Integer, Integer>> spanList = ((WrapCardViewContainerBase) view).spanList();
			if (spanList != null) {
				Map<Integer, Integer> spanXYMap = Map.of(spanX, spanY);
				return !spanList.contains(spanXYMap);
			}
		}
		return false;
	}

	private boolean areSameSize(Rect rect, Rect other) {
		return rect.width() == other.width() && rect.height() == other.height();
	}

	/**
	 * At the card's minimum height, vertical resize is allowed only if some supported morph size
	 * is taller yet still fits below the card. For example, 6 rows with cellY 3 leave 3 rows, so a
	 * taller size of 3 rows qualifies and one of 4 does not. In every other case the earlier
	 * mVerticalResizeActive stands.
	 */
	private boolean cardCanResizeInVertical(WrapCardViewContainer wrapCardView, int numRows, ItemInfo itemInfo) {
		List<HashMap<Integer, Integer>> spanList = wrapCardView.spanList();
		if (LogUtils.isLoggableDebug()) {
			LogUtils.d(TAG, "cardCanResizeInVertical: support span list->" + spanList);
		}
		Rect spanRange = wrapCardView.getSpanRange();

		int minVSpan = spanRange.top;
		if (itemInfo.getSpanY() == minVSpan) {
			if (wrapCardView.getTargetView() != null) {
				View cardView = wrapCardView.getTargetView();
				if (cardView instanceof ICardView
						&& ((ICardView) cardView).getSupportedMorphSizeList() != null
						&& !((ICardView) cardView).getSupportedMorphSizeList().isEmpty()) {
					int maxVSpan = numRows - itemInfo.getCellY();
					List<Integer> supportedMorphSizeList = ((ICardView) cardView).getSupportedMorphSizeList();
					for (Integer size : supportedMorphSizeList) {
						CellAndSpan cellAndSpan = ((ICardView) cardView).getCellAndSpanBySize(size);
						if (cellAndSpan != null && cellAndSpan.spanY > itemInfo.getSpanY()) {
							if (cellAndSpan.spanY <= maxVSpan) {
								if (LogUtils.isLoggableDebug()) {
									LogUtils.d(TAG, "cardCanResizeInVertical: can resize to->" + cellAndSpan);
								}
								return true;
							}
						}
					}
					if (LogUtils.isLoggableDebug()) {
						LogUtils.d(TAG, "cardCanResizeInVertical: can not resize");
					}
					return false;
				}
			}
		}
		if (LogUtils.isLoggableDebug()) {
			LogUtils.d(TAG, "cardCanResizeInVertical: can resize?" + mVerticalResizeActive);
		}
		return mVerticalResizeActive;
	}

	/**
	 * Derives a target span from the current offset and either previews it, animates the host to
	 * new cells and spans, or, on dismiss, writes the final size. Axes that cannot resize
	 * contribute no delta. The offset's length against one cell pitch, and its angle, pick the
	 * axes: deltas 100 and 60 give length 116.6 at about 31 degrees, a diagonal move, and with
	 * pitch 228 the ratio 0.51 passes the 0.5 threshold.
	 */
	private void resizeItemViewIfNeeded(boolean onDismiss) {
		if (mCellLayout == null || mItemView == null) {
			LogUtils.w(TAG, "resizeItemViewIfNeeded,mCellLayout==null or mItemView==null,do nothing");
			return;
		}
		int deltaX;
		if (canResizeInDirection(mDeltaX, true)) {
			deltaX = mDeltaX;
		} else {
			deltaX = 0;
		}

		int deltaY;
		if (canResizeInDirection(mDeltaY, false)) {
			deltaY = mDeltaY;
		} else {
			deltaY = 0;
		}

		// When both deltas are zeroed, the ratio is 0/0 and the angle is NaN, so no angle range
		// matches; only the direction flags update, and no span change is requested.
		float direction_len = (float) Math.sqrt((deltaY * deltaY) + (deltaX * deltaX));
		float absSin = Math.abs(deltaY) / Math.abs(direction_len);
		float angle = (float) Math.toDegrees(Math.asin(absSin));

		// predicate to determine when the user has dragged the widget far enough to change layout.
		float threshold = getThreshold();
		boolean isReachedThreshold = reachedThreshold(direction_len / threshold);
		// Range ends are inclusive, so exactly 22.5 degrees counts as both X and diagonal.
		boolean isXDirection = AngleRange.X_DIRECTION_ANGLE.isInRange(angle);
		boolean isSquare = AngleRange.MIDDLE_DIRECTION_ANGLE.isInRange(angle);
		boolean isYDirection = AngleRange.Y_DIRECTION_ANGLE.isInRange(angle);
		int hSpanChangeDirection = 0;
		int vSpanChangeDirection = 0;

		isResizeDirectionChange(isXDirection, isYDirection, isSquare);

		// Work out the span change direction on each axis once the threshold is reached.
		if (!onDismiss && isReachedThreshold && (deltaX != 0 || deltaY != 0)) {
			int directionX = 0;
			int directionY = 0;
			if (deltaX != 0 && (isXDirection || isSquare)) {
				if (mIsRtl) {
					directionX = -mDeltaX;
				} else {
					directionX = mDeltaX;
				}
				if (directionX > 0) {
					hSpanChangeDirection = 1;
				} else if (directionX < 0) {
					hSpanChangeDirection = -1;
				} else {
					hSpanChangeDirection = 0;
				}

			}
			if (deltaY != 0 && (isSquare || isYDirection)) {
				directionY = mDeltaY;
				if (directionY > 0) {
					vSpanChangeDirection = 1;
				} else if (directionY < 0) {
					vSpanChangeDirection = -1;
				} else {
					vSpanChangeDirection = 0;
				}
			}
		}


		ViewGroup.LayoutParams lp = mItemView.getItemView().getLayoutParams();
		if (lp instanceof CellLayoutLayoutParams) {
			CellLayoutLayoutParams iconLp = (CellLayoutLayoutParams) lp;
			int requestHSpan = iconLp.cellHSpan;
			int requestVSpan = iconLp.cellVSpan;
			// Temporary coordinates, when they are in use and set, take precedence over the
			// committed cell.
			int cellX = iconLp.isUseTmpCoords()
					? ((iconLp.tmpCellX == -1)
					? iconLp.cellX
					: iconLp.tmpCellX)
					: iconLp.cellX;
			int cellY = iconLp.isUseTmpCoords()
					? ((iconLp.tmpCellY == -1)
					? iconLp.cellY
					: iconLp.tmpCellY)
					: iconLp.cellY;
			List<HashMap<Integer, Integer>> spanList = mItemView.spanList();
			int hovxSapnAdd = 0;
			int hovySapnAdd = 0;
			int xPreviewAdd = 0;
			int yPreviewAdd = 0;
			mDirectionVector[0] = mDirectionVector[1] = 0;
			if (!onDismiss && mItemView.getItemView() instanceof WrapCardViewContainerBase) {
				// Set when a supported span keeps the size on the moving axis; all adds are then dropped.
				boolean resetPreviewAdd = false;
				// Scans the card's supported sizes for the next size in the finger's dominant
				// direction. Entries are skipped when they grow one axis and shrink the other,
				// equal the current size, or go against the movement. For vertical movement, an
				// entry with the current width stops the scan and clears all adds, and one with
				// the current height skips the rest of its map. Any other entry sets the preview
				// add to its size difference, and after a vertical threshold crossing also the add
				// checked against the grid. Horizontal movement swaps the roles of width and
				// height, and later entries override earlier ones: a 2x2 card moving down with
				// [{2=2}, {4=4}] gets adds of +2 and +2.
				loop:
				for (int i = 0; i < spanList.size(); i++) {
					boolean isAdded = false;
					for (Map.Entry<Integer, Integer> entry : spanList.get(i).entrySet()) {
						if ((entry.getKey() > requestHSpan && entry.getValue() < requestVSpan)
								|| (entry.getKey() < requestHSpan && entry.getValue() > requestVSpan)) {
							continue;
						}
						if (mMoveDeltaYNegative || mMoveDeltaYForward) {
							if ((entry.getKey() > requestHSpan && entry.getValue() > requestVSpan && mMoveDeltaYNegative)
									|| (entry.getKey() < requestHSpan && entry.getValue() < requestVSpan && mMoveDeltaYForward)
									|| (entry.getKey() == requestHSpan && entry.getValue() == requestVSpan)
									) {
								continue;
							}
							if (entry.getKey() == requestHSpan) {
								resetPreviewAdd = true;
								break loop;
							}
							if (entry.getValue() == requestVSpan) {
								isAdded = true;
								continue;
							}
							if (isAdded) {
								continue;
							}
							if (vSpanChangeDirection != 0) {
								hovySapnAdd = entry.getValue() - requestVSpan;
								hovxSapnAdd = entry.getKey() - requestHSpan;
								xPreviewAdd = hovxSapnAdd;
								yPreviewAdd = hovySapnAdd;
							} else {
								xPreviewAdd = entry.getKey() - requestHSpan;
								yPreviewAdd = entry.getValue() - requestVSpan;
							}

						} else if (mMoveDeltaXNegative || mMoveDeltaXForward) {
							boolean isMoveDeltaXNegative = mMoveDeltaXNegative;
							boolean isMoveDeltaXForward = mMoveDeltaXForward;
							// In RTL the meanings of forward and negative X movement swap.
							if (mIsRtl) {
								isMoveDeltaXNegative = mMoveDeltaXForward;
								isMoveDeltaXForward = mMoveDeltaXNegative;
							}
							if ((entry.getKey() > requestHSpan && entry.getValue() > requestVSpan && isMoveDeltaXNegative)
									|| (entry.getKey() < requestHSpan && entry.getValue() < requestVSpan && isMoveDeltaXForward)
									|| (entry.getKey() == requestHSpan && entry.getValue() == requestVSpan)
											) {
								continue;
							}

							if (entry.getValue() == requestVSpan) {
								resetPreviewAdd = true;
								break loop;
							}
							if (entry.getKey() == requestHSpan) {
								isAdded = true;
								continue;
							}
							if (isAdded) {
								continue;
							}
							if (hSpanChangeDirection != 0) {
								hovxSapnAdd = entry.getKey() - requestHSpan;
								hovySapnAdd = entry.getValue() - requestVSpan;
								xPreviewAdd = hovxSapnAdd;
								yPreviewAdd = hovySapnAdd;
							} else {

								xPreviewAdd = entry.getKey() - requestHSpan;
								yPreviewAdd = entry.getValue() - requestVSpan;
							}

						}
					}
				}
				if (resetPreviewAdd) {
					hovxSapnAdd = 0;
					hovySapnAdd = 0;
					xPreviewAdd = 0;
					yPreviewAdd = 0;
				}
			}
			int[] hvSpanAdd = new int[]{0, 0};
			if (!onDismiss) {
				// The host proposes its own span change for the directions found. A card is
				// rejected when either proposal would cross the grid edge; for example, cellX 2,
				// span 2 and an add of 1 on 4 columns reach 5.
				hvSpanAdd = mItemView.spanAddOn(hSpanChangeDirection, vSpanChangeDirection, iconLp.cellHSpan, iconLp.cellVSpan);
				if (mItemView.getItemView() instanceof WrapCardViewContainerBase) {
					int numColumns = mLauncher.getDeviceProfile().mConfig.getNumColumns();
					int numRows = mLauncher.getDeviceProfile().mConfig.getNumRows();
					if (iconLp.cellX + iconLp.cellHSpan + hvSpanAdd[0] > numColumns
							|| iconLp.cellY + iconLp.cellVSpan + hvSpanAdd[1] > numRows
							|| iconLp.cellX + iconLp.cellHSpan + hovxSapnAdd > numColumns
							|| iconLp.cellY + iconLp.cellVSpan + hovySapnAdd > numRows) {
						StringBuilder sb = new StringBuilder();
						sb.append(" canNotResize: canResize=").append(true);
						sb.append(", lp.cellX=").append(iconLp.cellX).append(", lp.cellY=").append(iconLp.cellY);
						sb.append(", cellX=").append(cellX).append(", cellY=").append(cellY);
						sb.append(", lp.cellHSpan=").append(iconLp.cellHSpan).append(", lp.cellVSpan=");
						sb.append(iconLp.cellVSpan).append(", useTmpCoords=").append(iconLp.isUseTmpCoords());
						sb.append(", tmpCellX=").append(iconLp.tmpCellX).append(", tmpCellY=").append(iconLp.tmpCellY);
						sb.append(", hvSpanAdd=[").append(hvSpanAdd[0]).append(",").append(hvSpanAdd[1]);
						sb.append("], xSapnAdd=").append(hovxSapnAdd).append(", ySapnAdd=").append(hovySapnAdd);
						sb.append(", hSpanInc=").append(hSpanChangeDirection).append(", vSpanInc=").append(vSpanChangeDirection);
						sb.append(", numColumns=").append(numColumns).append(", numRows=").append(numRows);
						sb.append(", Caller=").append(Debug.getCallers(5));
						LogUtils.e(TAG, sb.toString());
						return;
					}
				}
			}
			if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
				StringBuilder sb = new StringBuilder();
				sb.append("reachedThreshold: mIsFling=");
				sb.append(mIsFling);
				sb.append(", ").append("isReachedThreshold=").append(isReachedThreshold).append(", angle=");
				sb.append(angle).append(", distance=").append(direction_len).append("/").append(threshold);
				sb.append(", hSpanInc=").append(hSpanChangeDirection).append(", vSpanInc=").append(vSpanChangeDirection);
				sb.append(", mDeltaX=").append(mDeltaX).append(", mDeltaXIncrement=").append(mDeltaXIncrement);
				sb.append(", mDeltaY=").append(mDeltaY).append(", mDeltaYIncrement=").append(mDeltaYIncrement);
				sb.append(" xPreviewAdd:").append(xPreviewAdd).append(" yPreviewAdd:").append(yPreviewAdd);
				LogUtils.d(TAG, sb.toString());
			}
			// Below the threshold only a preview is shown, and only while no resize animation
			// runs; if the host already proposes a change, the preview gets no span adds.
			if (!onDismiss && hSpanChangeDirection == 0 && vSpanChangeDirection == 0
					&& mResizeAnimManager != null && !mResizeAnimManager.isResizeAnimRunning()) {
				if (hvSpanAdd[0] == 0 && hvSpanAdd[1] == 0) {
					updatePreviewWithTouch(xPreviewAdd, yPreviewAdd);
				} else {
					updatePreviewWithTouch(0, 0);
				}
				return;
			}
			if (!onDismiss) {
				mTempRange1.set(cellX, cellX + requestHSpan);
				boolean isXAdd = false;
				// The host's proposal wins over the card preview adds whenever either of its
				// values is non-zero.
				if (hvSpanAdd[0] != 0 || hvSpanAdd[1] != 0) {
					isXAdd = true;
				}
				int hsizeChangeXAdd = 0;
				if (isXAdd) {
					hsizeChangeXAdd = hvSpanAdd[0];
				} else {
					hsizeChangeXAdd = xPreviewAdd;
				}
				// Example: cellX 1, span 2, add +2 and limits 1 to 4 on 4 columns turn [1, 5] into
				// [1, 4], a span of 3. The returned growth of 1 marks X in the direction vector.
				hSpanChangeDirection = mTempRange1.applyDeltaAndBound(
						/* adjustStart= */ false,
						mRightBorderActive,
						hsizeChangeXAdd,
						mMinHSpan,
						mMaxHSpan,
						mCellLayout.getCountX(),
						mTempRange2);
				cellX = mTempRange2.start;
				requestHSpan = mTempRange2.size();
				if (hSpanChangeDirection != 0) {
					mDirectionVector[0] = 1;
				}
				int vsizeChangeYAdd = 0;
				if (isXAdd) {
					vsizeChangeYAdd = hvSpanAdd[1];
				} else {
					vsizeChangeYAdd = yPreviewAdd;
				}
				mTempRange1.set(cellY, cellY + requestVSpan);
				vSpanChangeDirection = mTempRange1.applyDeltaAndBound(
						/* adjustStart= */ false,
						mBottomBorderActive,
						vsizeChangeYAdd,
						mMinVSpan,
						mMaxVSpan,
						mCellLayout.getCountY(),
						mTempRange2);
				cellY = mTempRange2.start;
				requestVSpan = mTempRange2.size();
				if (vSpanChangeDirection != 0) {
					mDirectionVector[1] = 1;
				}
			}
			// An unsupported card size is dropped without animating.
			if (cardResizeWrongSpanXSpanY(requestHSpan, requestVSpan)) {
				if (LogUtils.isLoggableInfo()) {
					LogUtils.i(TAG, " cardResizeWrongSpanXSpanY: spanX:" + requestHSpan + " spanY:" + requestVSpan);
				}
				return;
			}
			// Final clamp to the span limits; it also covers the dismiss path, where no bounding
			// ran.
			int spanX = Utilities.boundToRange(requestHSpan, mMinHSpan, mMaxHSpan);
			int spanY = Utilities.boundToRange(requestVSpan, mMinVSpan, mMaxVSpan);
			ItemInfo itemInfo = mItemView.getHostViewInfo();
			if (mItemView instanceof WrapCardViewContainerBase) {
				// Cards report the span of their current card view as the old size.
				itemInfo = ((WrapCardViewContainerBase) mItemView).curCardView().getItemInfo();
			}
			mOldSpanXY[0] = itemInfo.getSpanX();
			mOldSpanXY[1] = itemInfo.getSpanY();
			mNewSpanXY[0] = spanX;
			mNewSpanXY[1] = spanY;
			// A dismiss has no direction of its own, so the last drag's vector is reused.
			if (onDismiss) {
				mDirectionVector[0] = mLastDirectionVector[0];
				mDirectionVector[1] = mLastDirectionVector[1];
			} else {
				mLastDirectionVector[0] = mDirectionVector[0];
				mLastDirectionVector[1] = mDirectionVector[1];
			}
			if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
				StringBuilder sb = new StringBuilder();
				sb.append("resizeItemViewIfNeeded, try to set CellAndSpan=(").append(cellX).append(",").append(cellY);
				sb.append(",").append(spanX).append(",").append(spanY);
				sb.append("), onDismiss=").append(onDismiss).append(", FrameLayoutState=");
				sb.append(dumpFrameLayoutState());
				sb.append(", Caller:").append(Debug.getCallers(10));
				LogUtils.d(TAG, sb.toString());
			}
			if (onDismiss) {
				// On dismiss the host's size ranges are updated directly; the clear argument is
				// false when the frame was destroyed during rotation.
				mItemView.updateSizeRanges(mLauncher, false, spanX, spanY, !mNoNeedClearWhenResizeViewDestroy);
			} else if (mResizeAnimManager != null) {
				float xVelocity = mVelocityTracker != null ? mVelocityTracker.getXVelocity() : 0.0f;
				float yVelocity = mVelocityTracker != null ? mVelocityTracker.getYVelocity() : 0.0f;
				mResizeAnimManager.doPreviewPositionChangeAnim(cellX, cellY, spanX, spanY, xVelocity, yVelocity);
			}
		} else {
			LogUtils.w(TAG, "resizeItemViewIfNeeded: mItemView.getLayoutParams() is not CellLayoutLayoutParams ");
			return;
		}
	}

	private String dumpFrameLayoutState() {
		return "\nFrameLayoutState curRect=(" + getLeft() + "," + getTop() + "-" + getRight() + "," + getBottom()
				+ "), IconPreview(w,h)=(" + getWidth() + "," + getHeight() + "), mItemPadding=" + mItemPadding
				+ ", mHorizontalResizeActive=" + mHorizontalResizeActive + ", mVerticalResizeActive="
				+ mVerticalResizeActive + ", mTopTouchRegionAdjustment=" + mTopTouchRegionAdjustment
				+ ", BottomTouchRegionAdjustment=" + mBottomTouchRegionAdjustment;
	}

	/**
	 * In a resizable direction the frame moves at half the finger offset, or 1:1 during a drag
	 * guide. Otherwise the offset is damped toward 120 px: 100 gives 120 × (1 − 1/1.1), about 10,
	 * and 1000 gives 60, so the frame resists without ever reaching 120.
	 */
	private int adjustFingerDragRatio(int delta, boolean isX) {
		if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
			LogUtils.d(TAG, "adjustFingerDragRatio,delta=" + delta + ", xDirection=" + isX);
		}
		if (canResizeInDirection(delta, isX)) {
			if (mIsInDragGuide) {
				return delta;
			}
			return (int) (delta / 2.0F);
		} else {
			// Damped drag that approaches maxOffset when no resize is possible in this direction.
			int sign;
			if (delta >= 0) {
				sign = 1;
			} else {
				sign = -1;
			}
			float maxOffset = 120;
			return (int) (sign * (1.0F - 1.0F / (Math.abs(delta) * 0.12F / maxOffset + 1.0F)) * maxOffset);
		}
	}

	/**
	 * While a resize animation runs, every direction counts as possible, and a zero vector never
	 * does. Growing needs a span below the maximum and room before the grid edge; shrinking needs
	 * a span above the minimum; X is flipped in RTL. For example, spanX 2 at cellX 2 on 4 columns
	 * cannot grow.
	 */
	private boolean canResizeInDirection(int moveVector, boolean isDiffX) {
		ResizeFrameAnimManager resizeAnimManager = mResizeAnimManager;
		if (resizeAnimManager != null && resizeAnimManager.isResizeAnimRunning()) {
			return true;
		}
		boolean ret = false;
		if (moveVector == 0) {
			return ret;
		}
		int moveVectorReal;
		if (isDiffX && mIsRtl) {
			moveVectorReal = -moveVector;
		} else {
			moveVectorReal = moveVector;
		}
		ItemInfo info = mItemView.getHostViewInfo();
		if (isDiffX) {
			if (moveVectorReal > 0) {
				ret = mMinHSpan <= info.getSpanX()
						&& info.getSpanX() < mMaxHSpan
						&& (info.getCellX() + info.getSpanX()) < mCellLayout.getCountX();
			} else if (moveVectorReal < 0) {
				ret = mMinHSpan < info.getSpanX()
						&& info.getSpanX() <= mMaxHSpan;
			}
		} else {
			if (moveVectorReal > 0) {
				ret = mMinVSpan <= info.getSpanY()
						&& info.getSpanY() < mMaxVSpan
						&& (info.getCellY() + info.getSpanY()) < mCellLayout.getCountY();
			} else if (moveVectorReal < 0) {
				ret = mMinVSpan < info.getSpanY()
						&& info.getSpanY() <= mMaxVSpan;
			}
		}
		if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
			LogUtils.d(TAG, "canResizeInDirection: result=" + ret +
					",info.spanX/Y=" + info.getSpanX() + "/" + info.getSpanY() + ",moveVector=" + moveVector + ",isDiffX=" + isDiffX);
		}
		return ret;
	}

	/**
	 * Takes the drag length in cell pitches and requires more than 0.33 after a detected fling and
	 * more than 0.5 otherwise, whatever the tracker's velocity.
	 */
	private boolean reachedThreshold(float distance) {
		float xVelocity = mVelocityTracker != null ? mVelocityTracker.getXVelocity() : 0.0f;
		float yVelocity = mVelocityTracker != null ? mVelocityTracker.getYVelocity() : 0.0f;
		float velocity_threshold = 800f;
		boolean isFling = Math.abs(xVelocity) > velocity_threshold || Math.abs(yVelocity) > velocity_threshold;
		if (mIsFling) {
			return Math.abs(distance) > 0.33f;
		} else if (isFling) {
			return Math.abs(distance) > 0.5f;
		}
		return Math.abs(distance) > 0.5f;
	}

	/**
	 * True while a reverse or resize animation runs.
	 */
	public boolean isResizeAniming() {
		if (mResizeAnimManager == null) {
			return false;
		}
		return mResizeAnimManager.isReverseAnimRunning() || mResizeAnimManager.isResizeAnimRunning();
	}

	/**
	 * Acts only on a change. Starting with no animation running snapshots the bounds, resets the
	 * shared resize flags, cancels the switch poll and any remove-blur animation, and clears a
	 * finished switch. Stopping ends the host's drag and checks the span against the other
	 * orientation; an out-of-bounds size is reverted, and an unfinished switch starts the poll.
	 * Both paths set the host's Z, pair the trace markers and notify the host, flagging whether an
	 * animation and a stroke animation are both still running.
	 */
	public void setStartDragging(boolean isStartDragging) {
		if (mStartDragging != isStartDragging) {
			if (LogUtils.isLoggableInfo()) {
				StringBuilder sb = new StringBuilder();
				sb.append("setStartDragging: ");
				sb.append(mStartDragging).append("-->").append(isStartDragging);
				LogUtils.i(TAG, sb.toString());
			}
			mStartDragging = isStartDragging;
			boolean isRunning = false;
			if (isStartDragging) {
				if (mResizeAnimManager != null && !mResizeAnimManager.isResizeAnimRunning()
						&& !mResizeAnimManager.isReverseAnimRunning()) {
					boolean isLoadIcon = mItemView.getItemView() instanceof BubbleTextView
							|| mItemView.getItemView() instanceof WrapMultiSizeViewContainer
							|| mItemView.getItemView() instanceof ShortcutContainer;
					boolean hasSwitch = isLoadIcon && mItemView.finishSwitch();
					mBounds = mItemView.getResizeFrameBounds();
					IVariableSizeHostViewBase.mParams.mIsForceResize = false;
					IVariableSizeHostViewBase.mParams.mIsAnimBlock = false;
					IVariableSizeHostViewBase.mParams.mIsResizeChange = false;
					mTimer.cancel();
					if (IVariableSizeHostViewBase.mParams.mRemoveBlurAnim != null && IVariableSizeHostViewBase.mParams.mRemoveBlurAnim.get() != null && IVariableSizeHostViewBase.mParams.mRemoveBlurAnim.get().f()) {
						IVariableSizeHostViewBase.mParams.mRemoveBlurAnim.get().c();
					}
					IVariableSizeHostViewBase.mParams.mRemoveBlurAnim = null;
					if (hasSwitch) {
						IVariableSizeHostViewBase.mParams.mSwitch = false;
						IVariableSizeHostViewBase.mParams.setBlurRadius(0);
					}
					mIsResizing = true;
				}
			} else {
				mItemView.endDraging();
				IVariableSizeHostViewBase.mParams.mIsResizeChange = false;
				mIsResizing = false;
				IVariableSizeHostViewBase.mParams.mIsAnimBlock = false;
				ItemInfo info = mItemView.getHostViewInfo();
				RotationLayoutHandler.ResizeCheckResult result = ScreenRotationHelper.checkAndUpdateResizeInOtherOrientation(mCellLayout, info, info.getSpanX(), info.getSpanY());
				if (mItemView instanceof FlexibleFolderIcon) {
					ScreenRotationHelper.getInstance().clearItemInfoCacheIfNeeded(info, Debug.getCallers(10));
				}
				if (!result.canResize) {
					dealWhenItemOutOfBounds();
				} else {
					boolean isLoadIcon = mItemView.getItemView() instanceof BubbleTextView
							|| mItemView.getItemView() instanceof WrapMultiSizeViewContainer
							|| mItemView.getItemView() instanceof ShortcutContainer;
					if (isLoadIcon && !mItemView.finishSwitch()) {
						dealWhenItemNotFinishSwitch();
					}
				}
			}
			mItemView.getItemView().setZ(isStartDragging ? sZOfFrame : IVariableSizeHostViewBase.mParams.originZ);
			if (isStartDragging) {
				TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.RESIZE_ICON_ANIM);
			} else {
				TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.RESIZE_ICON_ANIM);
			}
			if ((mResizeAnimManager != null && mResizeAnimManager.isReverseAnimRunning())
					|| (mResizeAnimManager != null && mResizeAnimManager.isResizeAnimRunning())) {
				if (mStrokeManager != null && mStrokeManager.isAnimating()) {
					isRunning = true;
				}
			}
			mItemView.onDragStateChange(isStartDragging, isRunning);
		}
	}

	@Override
	public boolean isStartDragging() {
		return mStartDragging;
	}

	/**
	 * The host's snapToFirstPage runs before drag steps: on down, on move and when a guide starts.
	 */
	private void preProcessBeforeDrag() {
		mItemView.snapToFirstPage();
	}

	public int[] getNewSpanXY() {
		return mNewSpanXY;
	}

	/**
	 * Both values being zero means no resize attempt has been recorded yet, so the current span is
	 * used.
	 */
	public int[] getOldSpanXY() {
		if (mOldSpanXY[0] == 0 && mOldSpanXY[1] == 0) {
			ItemInfo itemInfo = mItemView.getHostViewInfo();
			if (mItemView instanceof WrapCardViewContainerBase) {
				itemInfo = ((WrapCardViewContainerBase) mItemView).curCardView().getItemInfo();
			}
			mOldSpanXY[0] = itemInfo.getSpanX();
			mOldSpanXY[1] = itemInfo.getSpanY();
		}

		return mOldSpanXY;
	}

	public int getStableSpanX() {
		return mStableSpanX;
	}

	public int getStableSpanY() {
		return mStableSpanY;
	}

	public void setNewSpanXY(int newSpanX, int newSpanY) {
		mNewSpanXY[0] = newSpanX;
		mNewSpanXY[1] = newSpanY;
	}

	/**
	 * Keeps the frame's layout params on the host's current drag layer rect. It is skipped while
	 * the host sits in a drag view, and for shortcut containers when animators are disabled. Only
	 * width and position are compared, so a change in height alone does not trigger a relayout.
	 */
	public void updateFrameWidthAndHeight() {
		if (mItemView.getItemView().getParent() instanceof OplusDragView) {
			return;
		}
		if (!ValueAnimator.areAnimatorsEnabled() && (mItemView.getItemView() instanceof ShortcutContainer)) {
			return;
		}
		mDragLayer.getDescendantRectRelativeToSelf(mItemView.getItemView(), sTmpRect);
		BaseDragLayer.LayoutParams lp =
				(BaseDragLayer.LayoutParams) getLayoutParams();
		if (lp.width != sTmpRect.width()
				|| lp.x != sTmpRect.left
				|| lp.y != sTmpRect.top) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "updateFrameWidthAndHeight sTmpRect:" + sTmpRect
						+ ", mItemView: "
						+ mItemView + ", caller:" + Debug.getCallers(5));
			}
			lp.width = sTmpRect.width();
			int verticalPadding = getResources().getDimensionPixelSize(R.dimen.popup_vertical_padding_for_card_and_widget);
			lp.height = (sTmpRect.height() - verticalPadding);
			lp.x = sTmpRect.left;
			lp.y = sTmpRect.top;
			lp.customPosition = true;
			requestLayout();
		}
	}

	/**
	 * Starts the drag guide only while no guide is blocked or running, the launcher is not paused,
	 * and the host keeps the requested span without keyboard focus; a focused host closes the
	 * frame instead. The helper is created first, and the actual start is posted to the host view.
	 */
	public void showDragGuide(final int spanX, final int spanY) {
		if (mInterceptDragGuide) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "mInterceptDragGuide is true, ignore the drag guide.");
			}
			return;
		}

		if (mLauncher.isPaused()) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "launcher is paused, ignore the drag guide.");
			}
			return;
		}

		if (mItemDragGuideHelper != null) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "repeat invoke, ignore the drag guide.");
			}
			return;
		}

		if (mItemView == null || mItemView.getHostViewInfo() == null ||
				(mItemView.getHostViewInfo().getSpanX() != spanX || mItemView.getHostViewInfo().getSpanY() != spanY)) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "the item span changed, ignore the drag guide.");
			}
			return;
		}

		boolean hasFocusedIcon = mItemView.getItemView().hasFocus()
				|| (mItemView.getItemView() instanceof WrapCardViewContainerBase
				&& (((WrapCardViewContainerBase) mItemView.getItemView()).getTargetView().hasFocus()));

		// For a shortcut container without extended grids, a keyboard long-press on its fallback
		// icon counts as focus.
		if (!hasFocusedIcon && mItemView instanceof ShortcutContainer) {
			ShortcutContainer shortcutContainer = (ShortcutContainer) mItemView;
			if (!shortcutContainer.hasExtendedGrids()) {
				View fallBackIcon = shortcutContainer.getFallBackBubbleTextView();
				if (fallBackIcon instanceof OplusBubbleTextView) {
					OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) fallBackIcon;
					hasFocusedIcon = oplusBubbleTextView.ismLongPressFromKeyBoard();
				}
			}
		}

		if (hasFocusedIcon) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "the item has focus, ignore the drag guide.");
			}
			this.close(true);
			return;
		}

		mItemDragGuideHelper = new ItemDragGuideHelper(this, new DragGuideCallback(this));

		if (mItemView.getItemView() != null) {
			mItemView.getItemView().post(new ShowDragGuideRunnable(this, 0));
		}
	}

	public static void startDragGuideAfterScrollOf(ItemResizeFrame frame, FlexibleFolderIcon flexibleFolderIcon) {
		frame.startDragGuideAfterScroll(flexibleFolderIcon);
	}

	/**
	 * Clears the folder's callback so the guide starts once after the scroll ends, and only if no
	 * endDragGuide came in between.
	 */
	private void startDragGuideAfterScroll(final FlexibleFolderIcon flexibleFolderIcon) {
		flexibleFolderIcon.setOnScrollPageEndCallback(null);
		if (!mInterceptDragGuide && mItemDragGuideHelper != null) {
			mItemDragGuideHelper.startWork();
			mIsInDragGuide = true;
		}
	}

	public static void applyDragGuideDirectionOf(ItemResizeFrame frame, int direction, boolean forward) {
		frame.applyDragGuideDirection(direction, forward);
	}

	// use in drag guide handler
	private void applyDragGuideDirection(int direction, boolean forward) {
		// Replays a guide step. The forward flag sets the Y and X directions (X mirrored in RTL),
		// then the same offset goes to both axes; for example, 30 forward in LTR visualizes (30,
		// 30).
		mMoveDeltaYForward = forward;
		mMoveDeltaYNegative = !forward;
		if (mIsRtl) {
			mMoveDeltaXForward = !forward;
		} else {
			mMoveDeltaXForward = forward;
		}

		mMoveDeltaXNegative = !mMoveDeltaXForward;
		int xDirection = mIsRtl ? -direction : direction;
		int y = direction;
		preProcessBeforeDrag();
		setStartDragging(true);
		visualizeResizeForDelta(xDirection, y);
	}

	public boolean isInDragGuide() {
		return mIsInDragGuide;
	}

	// Stops any pending or running drag guide.
	private void endDragGuide() {
		// Blocks any later guide for this frame, resets a folder icon whose guide was still
		// pending, and cancels a running helper.
		mInterceptDragGuide = true;
		if (mIsPendingShowDragGuide) {
			mIsPendingShowDragGuide = false;
			if (mItemView instanceof FolderIcon) {
				if (LogUtils.isLoggableDebug()) {
					LogUtils.d(TAG, "folder icon need to reset drag flag.");
				}
				mItemView.onDragStateChange(false, false);
			}
		}

		// 不显示引导，并且清除把手
		if (mItemDragGuideHelper != null) {
			if (LogUtils.isLoggableDebug()) {
				StringBuilder sb = new StringBuilder();
				sb.append("cancel drag guide, Caller=").append(Debug.getCallers(10));
				LogUtils.d(TAG, sb.toString());
			}
			mItemDragGuideHelper.cancelWork();
			mItemDragGuideHelper = null;
			mIsInDragGuide = false;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mLauncher.getStateManager().addStateListener(this);
		mLauncher.getDragController().addDragListener(this);
		if (mItemView != null) {
			mItemView.notifyFrameAttachedToWindow(true);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearCachedTitleCardView();
		if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
			StringBuilder sb = new StringBuilder();
			sb.append("onDetachedFromWindow,mItemView:").append(mItemView);
			sb.append(", Caller=").append(Debug.getCallers(10));
			LogUtils.w(TAG, sb.toString());
		}
		if (mItemView != null) {
			this.mItemView.updateTargetView();
			this.resizeItemViewIfNeeded(true);
			StatsLogManager.StatsLogger logger = mLauncher.getStatsLogManager().logger()
					.withInstanceId(logInstanceId)
					.withItemInfo((ItemInfo) mItemView.getItemView().getTag());
			logger.log(StatsLogManager.LauncherEvent.LAUNCHER_WIDGET_RESIZE_COMPLETED);
		}

		mNoNeedClearWhenResizeViewDestroy = false;

		if (mItemView != null) {
			mItemView.notifyFrameAttachedToWindow(false);
		}

		mLauncher.getDragController().removeDragListener(this);
		mLauncher.getStateManager().removeStateListener(this);

		if (IVariableSizeHostViewBase.mParams != null) {
			IVariableSizeHostViewBase.mParams.mFrame = null;
		}
	}

	@Override
	public void setFling(boolean m) {
		mIsFling = m;
	}

	/**
	 * Shifts the frame's position by the truncated offsets and reapplies the params.
	 */
	public void setFrameWidthAndHeight(float dx, float dy) {
		BaseDragLayer.LayoutParams lp =
				(BaseDragLayer.LayoutParams) getLayoutParams();
		lp.x += (int) dx;
		lp.y += (int) dy;
		lp.customPosition = true;
		setLayoutParams(lp);
	}

	@Override
	public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
		View view = mItemView.getItemView();
		if (view instanceof BubbleTextView) {
			((BubbleTextView) view).removeTempSCFromWs();
		}

		handleClose(true);
	}

	@Override
	public void onDragEnd() {

	}

	public static void prepareShowDragGuideAnimationOf(ItemResizeFrame frame) {
		frame.prepareShowDragGuideAnimation();
	}

	/**
	 * Simulates a press on the handle: a synthetic down at the hot rect's top-left, in the frame's
	 * parent coordinates, goes through handleTouchDown, and then dragging starts. An active folder
	 * icon first finishes its page scroll, and the guide starts from its callback.
	 */
	private void prepareShowDragGuideAnimation() {
		if (mInterceptDragGuide) {
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "mInterceptDragGuide is true, ignore the drag guide..");
			}
			return;
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp instanceof BaseDragLayer.LayoutParams) {
			BaseDragLayer.LayoutParams startLp = (BaseDragLayer.LayoutParams) lp;
			if (LogUtils.isLoggableDebug()) {
				LogUtils.d(TAG, "really start drag guide.");
			}
			resetHandleHotRect();
			float startX = mHandleHotRect.left + startLp.x;
			float startY = mHandleHotRect.top + startLp.y;

			long now = System.currentTimeMillis();
			handleTouchDown(MotionEvent.obtain(now, now,
					MotionEvent.ACTION_DOWN, startX, startY, 0));
			setStartDragging(true);
			preProcessBeforeDrag();

			// An active folder icon starts the guide only after its page scroll has ended.
			View targetView = mItemView.getItemView();
			if (targetView instanceof FlexibleFolderIcon) {
				final FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) targetView;
				if (mItemView.isActiveState()) {
					if (LogUtils.isLoggableDebug()) {
						LogUtils.d(TAG, "specific handle: await folder scroll page end.");
					}
					if (mStrokeManager != null) {
						mStrokeManager.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT, null);
					}
					flexibleFolderIcon.setOnScrollPageEndCallback(() -> startDragGuideAfterScrollOf(this, flexibleFolderIcon));
					return;
				}
			}

			if (mItemDragGuideHelper != null) {
				mItemDragGuideHelper.startWork();
				mIsInDragGuide = true;
			}
		}
	}

	@Override
	public ItemResizeFrame getFrame() {
		return this;
	}

	private void clearCachedTitleCardView() {
		if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
			LogUtils.d(TAG, "clearCachedTitleCardView: clearing cached TitleCardView");
		}
		mCachedTitleCardView = null;
		mTitleCardViewCached = false;
	}

	/**
	 * Finds the first TitleCardView child once and drops the cache if that view detached. Zero
	 * heights are skipped. When the title height and the container height differ by more than 1
	 * px, the title is resized to the container height; for example, 300 against 302 sets 302.
	 */
	private void fixCardHeightIfNeeded(WrapCardViewContainer wrapCardViewContainer) {
		if (!mTitleCardViewCached) {
			int childCount = wrapCardViewContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = wrapCardViewContainer.getChildAt(i);
				if (child instanceof TitleCardView) {
					mCachedTitleCardView = (TitleCardView) child;
					mTitleCardViewCached = true;
					break;
				}
			}
		}
		if (mCachedTitleCardView == null) {
			return;
		}
		if (!mCachedTitleCardView.isAttachedToWindow() || mCachedTitleCardView.getParent() == null) {
			clearCachedTitleCardView();
			return;
		}
		int cardHeight = wrapCardViewContainer.getHeight();
		if (cardHeight <= 0) {
			return;
		}
		int titleViewHeight = mCachedTitleCardView.getHeight();
		if (titleViewHeight == 0) {
			if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
				LogUtils.d(TAG, "fixCardHeightIfNeeded: cardHeight is 0, skip fixing");
			}
			return;
		}
		int heightDiff = Math.abs(titleViewHeight - cardHeight);
		if (heightDiff > HEIGHT_DIFF_THRESHOLD) {
			ViewGroup.LayoutParams lp = mCachedTitleCardView.getLayoutParams();
			if (lp != null) {
				if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
					LogUtils.d(TAG, "fixCardHeightIfNeeded: fixing height from "
							+ titleViewHeight + " to " + cardHeight);
				}
				lp.height = cardHeight;
				mCachedTitleCardView.setLayoutParams(lp);
			}
		}
	}

	@Override
	public boolean onKey(View v, final int keyCode, KeyEvent event) {
		if (shouldConsume(keyCode)) {
			if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
				LogUtils.d(TAG, "onKey,shouldConsume,mItemView is null?=" + (mItemView == null));
			}
		}
		return false;
	}

	public static void removeFromLayerAndResetOf(ItemResizeFrame frame) {
		frame.removeFromLayerAndReset();
	}

	/**
	 * Immediate removal path: the frame leaves the drag layer, and the shared parameters and
	 * commit status are cleared, as in destroyResizeFrame but without the deferral.
	 */
	private void removeFromLayerAndReset() {
		mLauncher.getDragLayer().removeView(this);
		mItemView.removeResizeFrame();
		IVariableSizeHostViewBase.mParams.mFrame = null;
		IVariableSizeHostViewBase.mParams.mItemView = null;
		IVariableSizeHostViewBase.mParams.mSwitch = false;
		mCommitStatus = false;
	}

	public static void clearStrokeManagerOf(ItemResizeFrame frame) {
		frame.clearStrokeManagerOnItem();
	}

	private void clearStrokeManagerOnItem() {
		mItemView.setStrokeManager(null);
	}

	/**
	 * Looks at any open resize frame, not only the top one, and checks that it is bound to this
	 * exact view.
	 */
	public static boolean isItemHasResizeFrame(ActivityContext activityContext, View itemView) {
		AbstractFloatingView topView = AbstractFloatingView.getAnyView(activityContext, 0x2000000);
		boolean ret = itemView instanceof IVariableSizeHostView && topView instanceof ItemResizeFrame
				&& itemView == ((ItemResizeFrame) topView).getItemView();
		if (LogUtils.isLoggableDebug()) {
			LogUtils.d(TAG, "isItemHasResizeFrame,ret=" + ret);
		}
		return ret;
	}

	/**
	 * Without an animator set, the effect is applied immediately.
	 */
	private void updateInvalidResizeEffect(CellLayout cellLayout, CellLayout pairedCellLayout, float alpha,
			float springLoadedProgress) {
		updateInvalidResizeEffect(cellLayout, pairedCellLayout, alpha, springLoadedProgress, null);
	}

	/**
	 * Sets the alpha on the paired layout's children and the spring-loaded progress on both
	 * layouts. With an animator set these changes animate and the overlap border updates when the
	 * animation ends; otherwise everything applies at once. The border shows when the progress is
	 * above 0.
	 */
	private void updateInvalidResizeEffect(CellLayout cellLayout, CellLayout pairedCellLayout, float alpha,
			float springLoadedProgress, AnimatorSet animatorSet) {
		int childCount = pairedCellLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = pairedCellLayout.getChildAt(i);
			if (animatorSet != null) {
				animatorSet.play(mFirstFrameAnimatorHelper.addTo(ObjectAnimator.ofFloat(child, View.ALPHA, alpha)));
			} else {
				child.setAlpha(alpha);
			}
		}
		if (animatorSet != null) {
			animatorSet.play(mFirstFrameAnimatorHelper.addTo(
					ObjectAnimator.ofFloat(cellLayout, CellLayout.SPRING_LOADED_PROGRESS, springLoadedProgress)));
			animatorSet.play(mFirstFrameAnimatorHelper.addTo(
					ObjectAnimator.ofFloat(pairedCellLayout, CellLayout.SPRING_LOADED_PROGRESS, springLoadedProgress)));
		} else {
			cellLayout.setSpringLoadedProgress(springLoadedProgress);
			pairedCellLayout.setSpringLoadedProgress(springLoadedProgress);
		}
		final boolean shouldShowCellLayoutBorder = springLoadedProgress > 0.0F;
		if (animatorSet != null) {
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					cellLayout.setIsDragOverlapping(shouldShowCellLayoutBorder);
					pairedCellLayout.setIsDragOverlapping(shouldShowCellLayoutBorder);
				}
			});
		} else {
			cellLayout.setIsDragOverlapping(shouldShowCellLayoutBorder);
			pairedCellLayout.setIsDragOverlapping(shouldShowCellLayoutBorder);
		}
	}

	/**
	 * Child used as a blur backdrop; its outline is clipped to a smooth rounded rect that matches
	 * the host's frame radius.
	 */
	public class BlurView extends View {
		public BlurView(Context context, Rect bounds) {
			super(context);
		}
		/**
		 * Fitted frames get 2 dp more radius when icons are round. The path spans the view's
		 * current width and height, so each call follows the latest size.
		 */
		private void setSmoothCorner(IVariableSizeHostView host, float radius, float frameStrokeWidth) {
			if (ItemResizeFrameAnimUtils.needFittingResizeFrame(host.getHostViewInfo())) {
				if (IconUtils.isIconRadiusRound()) {
					radius += Utilities.dpToPx(2.0f);
				}
			}
			final float realRadius =  radius;
			final Path path = new Path();
			OplusPathAdapter pathAdapter = new OplusPathAdapter(path, (frameStrokeWidth == 1.0F ? 1 : 0));
			float smoothValue = 1.1F;
			float leftTopX = 0f;
			float leftTopY = 0f;
			float rightTopX = getWidth();
			float rightTopY = getHeight();
			pathAdapter.addSmoothRoundRect(new RectF(leftTopX, leftTopY, rightTopX, rightTopY),
					realRadius, realRadius, smoothValue, Path.Direction.CCW);
			setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setPath(path);
				}
			});
			setClipToOutline(true);
		}

		@Override
		public void onDraw(Canvas canvas) {
			// Reads the host from the shared params, so the corner is set only while a frame is
			// bound; round icons use stroke width 1 and other icons 2.
			IResizeFramePainter cardWrapper = IVariableSizeHostViewBase.mParams.mItemView;
			if (cardWrapper != null) {
				final float realRadius = cardWrapper.getResizeFrameRadius();
				if (IconUtils.isIconRadiusRound()) {
					float frameStrokeWidth = 1f;
					setSmoothCorner(IVariableSizeHostViewBase.mParams.mItemView, realRadius, frameStrokeWidth);
				} else {
					setSmoothCorner(IVariableSizeHostViewBase.mParams.mItemView, realRadius, 2f);
				}
			}

			super.onDraw(canvas);
		}
	}
	/**
	 * 所有预定义的角度范围
	 */
	public enum AngleRange {
		/**
		 * 水平方向角度范围（0° ~ 22.5°）
		 */
		X_DIRECTION_ANGLE(0, 22.5),

		/**
		 * Splits the angles at 45 degrees into two halves, unlike the three-way split that
		 * resizeItemViewIfNeeded uses.
		 */
		X_DIRECTION_ANGLE_NOT_NEARBY(0, 45),

		/**
		 * 对角线方向角度范围（22.5° ~ 67.5°）
		 */
		MIDDLE_DIRECTION_ANGLE(22.5, 22.5 + 45),

		/**
		 * 垂直方向角度范围（67.5° ~ 90°）
		 */
		Y_DIRECTION_ANGLE(22.5 + 45, 90),

		/**
		 * Upper half of that two-way split.
		 */
		Y_DIRECTION_ANGLE_NOT_NEARBY(45, 90),
		;

		/**
		 * 范围起始角度（角度制）
		 */
		private final double start;

		/**
		 * 范围结束角度（角度制）
		 */
		private final double end;

		/**
		 * 构造方法
		 *
		 * @param start 范围起始角度
		 * @param end   范围结束角度
		 */
		AngleRange(double start, double end) {
			this.start = start;
			this.end = end;
		}

		/**
		 * 获取范围起始角度
		 *
		 * @return 起始角度（角度制）
		 */
		public double getStart() {
			return start;
		}

		/**
		 * 获取范围结束角度
		 *
		 * @return 结束角度（角度制）
		 */
		public double getEnd() {
			return end;
		}

		/**
		 * 判断角度是否在当前范围内
		 *
		 * @param angle 待判断的角度
		 * @return true=在范围内, false=不在范围内
		 */
		public boolean isInRange(double angle) {
			// Both ends are inclusive, and a NaN angle never matches.
			return angle >= start && angle <= end;
		}
	}
}
