package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.ItemInfo;

import java.util.function.Supplier;

/**
 * A view that is created to look like another view (an app icon) and that moves between the
 * icon's place and the app window during the launch and close transitions.
 */
public class FloatingIconView extends FrameLayout {

    /** Scratch array for the drawables loaded with an icon (badge...). */
    protected static final Object[] sTmpObjArray = new Object[1];

    /**
     * May be null when the context is not a launcher; setIcon and update check for that before
     * reading the device profile.
     */
    protected Launcher mLauncher;
    protected boolean mIsRtl;
    protected boolean mIsOpening;
    protected boolean mHideOriginal;
    protected View mOriginalIcon;
    /**
     * The only child, added in the constructor; all icon drawing and clipping happens in it.
     */
    protected OplusClipIconView mClipIconView;
    protected IconLoadResult mIconLoadResult;
    protected CancellationSignal mLoadIconSignal;
    /** Runs when the window animation ends, instead of ending the icon's reveal. */
    protected Runnable mEndRunnable;
    protected String mAppPackageName;
    /**
     * Last known bounds in drag layer coordinates, written by updatePosition, the layout listener
     * and getFloatingIconView; getPosition hands out this same instance, so callers see later
     * changes.
     */
    protected final RectF mPositionOut = new RectF();

    public FloatingIconView(Context context) {
        this(context, null);
    }

    public FloatingIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = Launcher.getLauncherOrNull(context);
        mIsRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        mClipIconView = new OplusClipIconView(context, attrs);
        addView(mClipIconView);
        // A FrameLayout skips its own drawing by default; this turns it back on.
        setWillNotDraw(false);
    }

    /** The result of loading the icon of a floating icon view in the background. */
    public static final class IconLoadResult {
        /**
         * Fixed at construction; the drawables and flags below are filled in and changed later.
         */
        public final ItemInfo itemInfo;
        public Drawable btvDrawable;
        public Drawable drawable;
        public Drawable badge;
        public int iconOffset;
        public Runnable onIconLoaded;
        public boolean isIconLoaded;
        public boolean isOpening;
        public boolean isAlreadyLoadByLocal;
        public float uxForegroudScale = 1f;

        public IconLoadResult(ItemInfo itemInfo) {
            this.itemInfo = itemInfo;
        }

        public IconLoadResult(ItemInfo itemInfo, boolean isOpening) {
            this.itemInfo = itemInfo;
            this.isOpening = isOpening;
        }
    }

    /** Sets the drawables the view shows (the clip view draws the icon). */
    protected void setIcon(Drawable drawable, Drawable badge, Drawable btvIcon, int iconOffset) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Before params are set, the current size is used instead, which is 0x0 before the first
        // layout.
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(getWidth(), getHeight());
        }
        mClipIconView.setIcon(drawable, iconOffset, lp, mIsOpening, mLauncher == null ? null
                : mLauncher.getDeviceProfile());
        // The badge gets the same box as the icon.
        if (badge != null) {
            badge.setBounds(0, 0, lp.width, lp.height);
        }
        invalidate();
    }

    /** Places the view at the position (drag layer coordinates). */
    public void updatePosition(RectF pos, InsettableFrameLayout.LayoutParams lp) {
        // Stored so the layout listener can later tell whether the original icon really moved.
        mPositionOut.set(pos);
        lp.ignoreInsets = true;
        // Position the floating view exactly on top of the original
        lp.topMargin = Math.round(pos.top);
        // In RTL the start margin is measured from the parent's right edge: parent width 1080 and
        // pos.right 1000 give 80; without a View parent it falls back to pos.left.
        if (mIsRtl) {
            lp.setMarginStart(Math.round(getParent() instanceof View
                    ? ((View) getParent()).getWidth() - pos.right : pos.left));
        } else {
            lp.setMarginStart(Math.round(pos.left));
        }
        // Set the properties here already to make sure they are available when running the first
        // animation frame.
        int left = mIsRtl ? (getParent() instanceof View ? ((View) getParent()).getWidth() : 0)
                - lp.getMarginStart() - lp.width : lp.leftMargin;
        // Only the position comes from pos; width and height stay as in lp. In RTL left is parent
        // width minus start margin minus width, e.g. 1080 - 80 - 120 = 880.
        layout(left, lp.topMargin, left + lp.width, lp.topMargin + lp.height);
    }

    /** Runs when a layout moves the original icon (the target of the transition). */
    private Runnable mOnTargetChangeListener;

    /**
     * Runs on every layout pass: it re-measures the original icon and skips when the icon is gone
     * or detached.
     */
    private final android.view.ViewTreeObserver.OnGlobalLayoutListener mTargetLayoutListener =
            () -> {
                if (mOriginalIcon == null || !mOriginalIcon.isAttachedToWindow()) {
                    return;
                }
                RectF position = new RectF();
                getLocationBoundsForView(mLauncher, mOriginalIcon, mIsOpening, position,
                        new Rect());
                // Only a real change in bounds fires the callback; mPositionOut is updated first,
                // so the callback reads the new bounds through getPosition.
                if (!position.equals(mPositionOut)) {
                    mPositionOut.set(position);
                    if (mOnTargetChangeListener != null) {
                        mOnTargetChangeListener.run();
                    }
                }
            };

    public Runnable getOnTargetChangeListener() {
        return mOnTargetChangeListener;
    }

    public void setOnTargetChangeListener(Runnable listener) {
        mOnTargetChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the listener only runs while this
        // view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(mTargetLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this removal the observer would keep calling the listener after the view leaves
        // the window.
        getViewTreeObserver().removeOnGlobalLayoutListener(mTargetLayoutListener);
        super.onDetachedFromWindow();
    }

    /** Runs once when the transition is asked to finish early (see {@link #fastFinish()}). */
    private Runnable mFastFinishRunnable;

    public void setFastFinishRunnable(Runnable runnable) {
        mFastFinishRunnable = runnable;
    }

    /** Finishes the transition early: runs the fast-finish runnable once and forgets it. */
    public void fastFinish() {
        // Read and cleared before running, so repeated or re-entrant calls run it at most once.
        Runnable runnable = mFastFinishRunnable;
        mFastFinishRunnable = null;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Older call form (alpha, foreground alpha, rect, progress, shape progress start, corner
     * radius, opening); forwards to the full update with the icon always ready and visible.
     */
    public void update(float alpha, int fgAlpha, RectF rect, float progress,
            float shapeProgressStart, float cornerRadius, boolean isOpening) {
        // Maps onto the full form with lastProgress equal to progress, shapeProgressStart as the
        // alpha cutoff, an animation that is always ready and never gone, and no recents or task
        // view.
        update(rect, alpha, progress, progress, shapeProgressStart, false,
                () -> true, () -> false, false);
    }

    /** Moves and clips the icon for the progress of the transition. */
    public void update(RectF position, float alpha, float progress, float lastProgress,
            float alphaCutoffProgress, boolean isFollowRecentsView,
            Supplier<Boolean> isAnimationReady, Supplier<Boolean> isAnimationGone,
            boolean isTaskView) {
        // Alpha is set on this container, so it also fades the clip child.
        setAlpha(alpha);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only these params types move the view; with any other type it stays where it is and only
        // the clip changes.
        if (lp instanceof InsettableFrameLayout.LayoutParams) {
            updatePosition(position, (InsettableFrameLayout.LayoutParams) lp);
        }
        // Start progress 0 and radius 0 make the outline reach the end rect exactly at progress 1,
        // with square corners; the scale is derived from this view's own params.
        mClipIconView.update(mIconLoadResult, position, progress, 0f, 0f, 0, mIsOpening, this,
                mLauncher == null ? null : mLauncher.getDeviceProfile(), isAnimationReady, true);
    }

    /** Checks that the icon of the original view was loaded, loading it when not. */
    public void checkIconResult(View originalView) {
        // Only creates an empty result (no drawables, isIconLoaded false) when none exists and the
        // tag is an ItemInfo; it starts no loading itself.
        if (mIconLoadResult == null && originalView != null && originalView.getTag() instanceof ItemInfo) {
            mIconLoadResult = new IconLoadResult((ItemInfo) originalView.getTag(), mIsOpening);
        }
    }

    public boolean getHideOriginal() {
        return mHideOriginal;
    }

    public RectF getPosition() {
        return mPositionOut;
    }

    /** Releases the view for reuse. */
    public void recycle() {
        // Transforms and alpha are reset so a reused view does not carry over the last frame's
        // state.
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setAlpha(1);
        if (mLoadIconSignal != null) {
            // Stops a pending background icon load so it cannot deliver to the reused view.
            mLoadIconSignal.cancel();
        }
        mLoadIconSignal = null;
        mOriginalIcon = null;
        mIconLoadResult = null;
        mClipIconView.recycle();
    }

    /** The offset of the icon inside its bounds (adaptive icons are drawn bigger). */
    protected static int getOffsetForIconBounds(Launcher l, Drawable drawable, RectF position) {
        // Only adaptive icons get an offset; every other drawable gets 0.
        if (!(drawable instanceof android.graphics.drawable.AdaptiveIconDrawable)) {
            return 0;
        }
        // 5% of the width, halved with integer division: width 120 gives round(6.0) = 6, so the
        // offset is 3.
        int blurSizeOutline = Math.round(position.width() * 0.05f);
        return blurSizeOutline / 2;
    }

    /**
     * The bounds of the view (its icon for icons) in drag layer coordinates; without a view (an
     * app with no icon on the home screen) they stay as they are.
     */
    public static void getLocationBoundsForView(Launcher launcher, View v, boolean isOpening,
            RectF outRect, Rect outViewBounds) {
        // With a null view outRect is left untouched, so callers keep whatever it held before.
        if (v == null) {
            return;
        }
        // The flag handed to the drag layer below is the inverse of isOpening.
        boolean ignoreTransform = !isOpening;
        // For a text icon only its icon area is measured, not the whole view.
        if (v instanceof BubbleTextView) {
            ((BubbleTextView) v).getIconBounds(outViewBounds);
        } else {
            outViewBounds.set(0, 0, v.getWidth(), v.getHeight());
        }
        // The two corners are mapped together as points, so the result follows any transform on
        // the way to the drag layer.
        float[] points = new float[] {outViewBounds.left, outViewBounds.top,
                outViewBounds.right, outViewBounds.bottom};
        // With no launcher or drag layer the points stay in the view's own coordinates.
        if (launcher != null && launcher.getDragLayer() != null) {
            launcher.getDragLayer().getDescendantCoordRelativeToSelf(v, points, ignoreTransform);
        }
        // Using min and abs keeps the rect ordered if the mapping flips the corners, e.g. x values
        // 200 and 100 give left 100 and width 100.
        float viewLocationLeft = Math.min(points[0], points[2]);
        float viewLocationTop = Math.min(points[1], points[3]);
        outRect.set(viewLocationLeft, viewLocationTop,
                viewLocationLeft + Math.abs(points[2] - points[0]),
                viewLocationTop + Math.abs(points[3] - points[1]));
    }

    /**
     * Creates the floating view of the original icon, placed over it in the drag layer (its
     * bounds go to positionOut). The original icon is hidden while an opaque app opens from it,
     * and shows again when the view is removed.
     */
    public static FloatingIconView getFloatingIconView(Launcher launcher, View originalView,
            boolean hideOriginal, RectF positionOut, boolean isOpening) {
        OplusFloatingIconView view = new OplusFloatingIconView(launcher);
        view.mOriginalIcon = originalView;
        view.mIsOpening = isOpening;
        view.mHideOriginal = hideOriginal;
        // The package name is recorded only when the tag is an ItemInfo.
        if (originalView != null && originalView.getTag()
                instanceof com.android.launcher3.model.data.ItemInfo) {
            view.mAppPackageName = ((com.android.launcher3.model.data.ItemInfo)
                    originalView.getTag()).getTargetPackage();
        }
        // positionOut is filled and then copied, so the caller's rect and the view's mPositionOut
        // are separate objects.
        getLocationBoundsForView(launcher, originalView, isOpening, positionOut, new Rect());
        view.mPositionOut.set(positionOut);
        // Size and placement are rounded, e.g. a 119.6-wide rect gives a 120-pixel-wide view;
        // customPosition makes x and y place it directly.
        BaseDragLayer.LayoutParams lp = new BaseDragLayer.LayoutParams(
                Math.round(positionOut.width()), Math.round(positionOut.height()));
        lp.customPosition = true;
        lp.x = Math.round(positionOut.left);
        lp.y = Math.round(positionOut.top);
        view.setLayoutParams(lp);
        // Unlike getLocationBoundsForView, this line needs a non-null launcher with a drag layer.
        launcher.getDragLayer().addView(view);
        if (hideOriginal && originalView != null) {
            originalView.setVisibility(INVISIBLE);
            view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    originalView.setVisibility(VISIBLE);
                }
            });
        }
        return view;
    }

    /** The position of the view in drag layer coordinates. */
    public static void getViewPosition(Launcher launcher, View v, boolean isOpening, RectF outRect) {
        // The view-local bounds are computed only as scratch and thrown away.
        getLocationBoundsForView(launcher, v, isOpening, outRect, new Rect());
    }

    /** Shows (or hides) the child card of a group card while it animates. */
    public static void showGroupChildCard(Launcher launcher, View view, boolean show) {
        // A null view is ignored; INVISIBLE keeps the card's layout space while it is hidden.
        if (view != null) {
            view.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }
}
