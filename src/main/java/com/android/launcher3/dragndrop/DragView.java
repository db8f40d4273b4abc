/*
 * Floats a picture of the dragged item in the drag layer and follows the touch through
 * translation, so the registration point stays under the finger. The content is either an
 * ImageView made from a drawable or a view passed in by the caller; that view is taken out of its
 * parent, which is remembered so that remove or reattachToPreviousParent can give it back. show
 * adds the view and places it, move and animateShift update the translation, and the fade,
 * cross-fade and spring animations run on top of that. remove undoes everything in order and tells
 * the DragViewListeners last.
 */
package com.android.launcher3.dragndrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;

/**
 * A view that follows the finger during a drag, showing a picture (a drawable or a copy of the
 * dragged view) of the dragged item.
 */
public abstract class DragView<T extends Context & ActivityContext> extends FrameLayout {

    public static final int VIEW_ZOOM_DURATION = 150;

    protected final T mActivity;
    protected final BaseDragLayer<?> mDragLayer;
    protected final View mContent;
    protected ViewGroup mContentViewParent;
    protected ViewGroup.LayoutParams mContentViewLayoutParams;
    public View mOriginView;

    /**
     * The point inside the view, in pixels, that is kept under the touch; see applyTranslation.
     */
    protected int mRegistrationX;
    protected int mRegistrationY;
    protected final float mInitialScale;
    protected final float mScaleOnDrop;
    /** The scale the view grows to while it is dragged. */
    protected float mTargetScale;
    /**
     * NaN until setTranslationXWithScroll is first called; getTranslationXWithScroll takes NaN as
     * the sign to fall back to getTranslationX.
     */
    private float mTranslationXWithScroll = Float.NaN;
    /** The original view held while the drag view moves into its target. */
    protected View mHeldOriginalView;
    private ImageView mCrossFadeView;
    private android.animation.ValueAnimator mCrossFadeAnim;
    /**
     * Content size, fixed at construction; onMeasure always reports it, whatever the parent asks
     * for.
     */
    protected final int mWidth;
    protected final int mHeight;

    protected int mLastTouchX;
    protected int mLastTouchY;
    /**
     * Extra offset on top of the touch position, set by animateShift and kept for every later
     * move.
     */
    protected int mAnimatedShiftX;
    protected int mAnimatedShiftY;

    protected Point mDragVisualizeOffset = null;
    protected Rect mDragRegion = null;
    protected ItemInfo mItemInfo;
    protected boolean mHasDrawn = false;
    protected int mBlurSizeOutline;
    private ObjectAnimator mAlphaAnim;
    /**
     * Stays −1 until updateScreenId is called.
     */
    private int mScreenId = -1;

    public DragView(T launcher, Drawable drawable, int registrationX, int registrationY,
            float initialScale, float scaleOnDrop, float finalScaleDps) {
        // A null drawable gives a 0×0 view with an empty ImageView, and so a target scale of 1.
        this(launcher, imageOf(launcher, drawable),
                drawable == null ? 0 : drawable.getIntrinsicWidth(),
                drawable == null ? 0 : drawable.getIntrinsicHeight(),
                registrationX, registrationY, initialScale, scaleOnDrop, finalScaleDps);
    }

    public DragView(T launcher, View content, int width, int height, int registrationX,
            int registrationY, float initialScale, float scaleOnDrop, float finalScaleDps) {
        super(launcher);
        mActivity = launcher;
        mDragLayer = launcher.getDragLayer();
        mContent = content;
        mWidth = width;
        mHeight = height;
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        mInitialScale = initialScale;
        mScaleOnDrop = scaleOnDrop;
        // The target scale grows the width by finalScaleDps pixels: a width of 100 and 20 give
        // 1.2. A zero or negative width keeps 1, which avoids dividing by zero.
        mTargetScale = width > 0 ? (width + finalScaleDps) / width : 1f;
        if (content != null) {
            // The old parent and layout params are saved before the content is removed, because
            // detachContentView needs them to put the content back.
            mContentViewParent = content.getParent() instanceof ViewGroup
                    ? (ViewGroup) content.getParent() : null;
            mContentViewLayoutParams = content.getLayoutParams();
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            // The content always fills the drag view at the given size.
            addView(content, new LayoutParams(width, height));
        }
        // The view starts at initialScale; nothing here animates toward mTargetScale.
        setScaleX(initialScale);
        setScaleY(initialScale);
        setWillNotDraw(false);
    }

    private static View imageOf(Context context, Drawable drawable) {
        ImageView iv = new ImageView(context);
        iv.setImageDrawable(drawable);
        return iv;
    }

    /** Listener for the drag view's removal from its parent. */
    public interface DragViewListener {
        void onRemove(DragView<?> dragView);
    }

    private final java.util.ArrayList<DragViewListener> mDragViewListeners =
            new java.util.ArrayList<>();

    public void addListener(DragViewListener listener) {
        // Adding the same listener twice keeps one entry, so it is told only once.
        if (!mDragViewListeners.contains(listener)) {
            mDragViewListeners.add(listener);
        }
    }

    public void removeListener(DragViewListener listener) {
        mDragViewListeners.remove(listener);
    }

    // ---------------------------------------------------------------- state

    /** The parent the content view had before the drag view took it, or null. */
    public ViewGroup getContentViewParent() {
        return mContentViewParent;
    }

    /** The layout params the content view had in that parent, or null. */
    public ViewGroup.LayoutParams getContentViewLayoutParams() {
        return mContentViewLayoutParams;
    }

    public View getContentView() {
        return mContent;
    }

    /** Takes the content view out of this drag view (to be reused by the caller). */
    public View detachContentView(boolean reattachToPreviousParent) {
        // If the content has already been taken elsewhere, nothing is moved and the content is
        // just returned.
        if (mContent != null && mContent.getParent() == this) {
            removeView(mContent);
            if (reattachToPreviousParent && mContentViewParent != null) {
                // Saved params restore the old layout; without them the parent's default params
                // apply.
                if (mContentViewLayoutParams != null) {
                    mContentViewParent.addView(mContent, mContentViewLayoutParams);
                } else {
                    mContentViewParent.addView(mContent);
                }
            }
        }
        return mContent;
    }

    /** The cross-faded content {@code fadeContent} is shown at its own size again. */
    public void resetFadeContentScale(android.widget.ImageView fadeContent) {
        fadeContent.setScaleX(1f);
        fadeContent.setScaleY(1f);
    }

    /** Gives the content view back to the parent it had before the drag. */
    public void reattachToPreviousParent() {
        detachContentView(true);
    }

    /** Takes the content view back into this drag view from wherever it is now. */
    public void reattachToDragView() {
        // Nothing to do when there is no content or it is already a child of this view.
        if (mContent == null || mContent.getParent() == this) {
            return;
        }
        if (mContent.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContent.getParent()).removeView(mContent);
        }
        // The content is added back at the original width and height, as in the constructor.
        addView(mContent, new LayoutParams(mWidth, mHeight));
    }

    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    public void setItemInfo(ItemInfo info) {
        mItemInfo = info;
    }

    public void updateScreenId(int screenId) {
        mScreenId = screenId;
    }

    public int getScreenId() {
        return mScreenId;
    }

    public float getInitialScale() {
        return mInitialScale;
    }

    /**
     * The x translation a spring animates while the pages under it may scroll; the animation
     * adds the scroll to the value, and the view moves to it.
     */
    public float getTranslationXWithScroll() {
        // Example: after setTranslationXWithScroll(120), a later move changes getTranslationX, but
        // this still returns 120 until the next set.
        return Float.isNaN(mTranslationXWithScroll) ? getTranslationX() : mTranslationXWithScroll;
    }

    public void setTranslationXWithScroll(float translationX) {
        mTranslationXWithScroll = translationX;
        setTranslationX(translationX);
    }

    /** The width of the drag view (its content size until it is laid out). */
    public int getDragViewWidth() {
        // Before layout getWidth is 0, so the width from the constructor is used.
        return getWidth() > 0 ? getWidth() : mWidth;
    }

    public int getDragViewHeight() {
        return getHeight() > 0 ? getHeight() : mHeight;
    }

    public float getTargetScale() {
        return mTargetScale;
    }

    public void setTargetScale(float targetScale) {
        mTargetScale = targetScale;
    }

    /** Keeps the original view with the drag view until it is removed (null releases it). */
    public void holdOriginalView(View originalView) {
        // Passing null releases the held view but leaves mOriginView pointing at the last view
        // held.
        mHeldOriginalView = originalView;
        if (originalView != null) {
            mOriginView = originalView;
        }
    }

    public View getHeldOriginalView() {
        return mHeldOriginalView;
    }

    /**
     * Fades the new content in over the current one. The new content's padding animates from
     * the start padding to the end padding (none when null); with fadeOutOld the old content
     * fades out at the same time.
     */
    public void playCrossFadeContentAnim(Rect startPadding, Drawable newContent, Rect endPadding,
            int duration, boolean fadeOutOld) {
        // Only one cross-fade runs at a time. The previous one is cancelled and its values stay
        // where it stopped; the new one then resets alpha to 0.
        if (mCrossFadeAnim != null) {
            mCrossFadeAnim.cancel();
        }
        // The fade view is made once, at content size, and added after the content so it draws
        // above it; later cross-fades reuse it.
        if (mCrossFadeView == null) {
            mCrossFadeView = new ImageView(getContext());
            mCrossFadeView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(mCrossFadeView, new LayoutParams(mWidth, mHeight));
        }
        final ImageView fadeView = mCrossFadeView;
        fadeView.setImageDrawable(newContent);
        fadeView.setAlpha(0f);
        // Copying the rects keeps later changes to the caller's rects from affecting the
        // animation; null means zero padding.
        final Rect from = startPadding == null ? new Rect() : new Rect(startPadding);
        final Rect to = endPadding == null ? new Rect() : new Rect(endPadding);
        mCrossFadeAnim = android.animation.ValueAnimator.ofFloat(0f, 1f);
        // Negative durations are clamped to 0.
        mCrossFadeAnim.setDuration(Math.max(0, duration));
        mCrossFadeAnim.addUpdateListener(a -> {
            float p = (float) a.getAnimatedValue();
            fadeView.setAlpha(p);
            // Each side's padding is blended and rounded: a left padding going from 10 to 0 is 5
            // at p 0.5.
            fadeView.setPadding(
                    Math.round(from.left + (to.left - from.left) * p),
                    Math.round(from.top + (to.top - from.top) * p),
                    Math.round(from.right + (to.right - from.right) * p),
                    Math.round(from.bottom + (to.bottom - from.bottom) * p));
            // With fadeOutOld the content's alpha is 1 − p, so the two alphas add up to 1 on every
            // frame.
            if (fadeOutOld && mContent != null) {
                mContent.setAlpha(1f - p);
            }
        });
        mCrossFadeAnim.start();
    }

    public float getScaleOnDrop() {
        return mScaleOnDrop;
    }

    public int getDragRegionWidth() {
        return mDragRegion != null ? mDragRegion.width() : mWidth;
    }

    public int getDragRegionHeight() {
        return mDragRegion != null ? mDragRegion.height() : mHeight;
    }

    public void setDragVisualizeOffset(Point p) {
        mDragVisualizeOffset = p;
    }

    public Point getDragVisualizeOffset() {
        return mDragVisualizeOffset;
    }

    public void setDragRegion(Rect r) {
        mDragRegion = r;
    }

    public Rect getDragRegion() {
        // Without a set region it returns a new rect covering the whole view on each call, so
        // changing the result does not affect the view.
        return mDragRegion != null ? mDragRegion : new Rect(0, 0, mWidth, mHeight);
    }

    public int getBlurSizeOutline() {
        return mBlurSizeOutline;
    }

    /** Copies the blur properties (elevation, outline) of another view. */
    public void syncBlurPropWith(View view) {
        if (view != null) {
            // A null view changes nothing.
            setElevation(view.getElevation());
            setOutlineProvider(view.getOutlineProvider());
        }
    }

    public boolean hasDrawn() {
        return mHasDrawn;
    }

    public int getTouchX() {
        return mLastTouchX;
    }

    public int getTouchY() {
        return mLastTouchY;
    }

    public boolean isNeedSeamlessDrop() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view and both of its children are always exactly
        // mWidth by mHeight.
        setMeasuredDimension(mWidth, mHeight);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        }
        if (mCrossFadeView != null) {
            mCrossFadeView.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        // Set on the first draw and never reset, so hasDrawn tells whether the view has been drawn
        // at least once.
        mHasDrawn = true;
        super.dispatchDraw(canvas);
    }

    // ---------------------------------------------------------------- show, move, remove

    /** Adds the drag view to the drag layer at the touch point. */
    public void show(int touchX, int touchY) {
        // The layout params are replaced on every call, even when the view is already in the drag
        // layer. The view is added only when it has no parent, so repeated calls do not add it
        // twice.
        BaseDragLayer.LayoutParams lp = new BaseDragLayer.LayoutParams(mWidth, mHeight);
        lp.customPosition = true;
        setLayoutParams(lp);
        if (mDragLayer != null && getParent() == null) {
            mDragLayer.addView(this);
        }
        move(touchX, touchY);
    }

    /** The drag really started (after the pre-drag). */
    public void onDragStart() {
    }

    /** Moves the view so the registration point is under the touch. */
    public void move(int touchX, int touchY) {
        mLastTouchX = touchX;
        mLastTouchY = touchY;
        applyTranslation();
    }

    public void move(int touchX, int touchY, int ignored) {
        move(touchX, touchY);
    }

    protected void applyTranslation() {
        // Example: a touch at 300 with registration 40 and no shift gives translationX 260, which
        // puts the registration point under the finger.
        setTranslationX(mLastTouchX - mRegistrationX + mAnimatedShiftX);
        setTranslationY(mLastTouchY - mRegistrationY + mAnimatedShiftY);
    }

    public void animateShift(int shiftX, int shiftY) {
        // The shift takes effect at once, without animation, and stays in effect for later moves.
        mAnimatedShiftX = shiftX;
        mAnimatedShiftY = shiftY;
        applyTranslation();
    }

    /** Fades the view in or out. */
    public void animateAlpha(boolean show, long duration) {
        if (mAlphaAnim != null) {
            mAlphaAnim.cancel();
        }
        // Starts from the current alpha, so a fade that is reversed continues from where the
        // cancelled one stopped.
        mAlphaAnim = ObjectAnimator.ofFloat(this, ALPHA, show ? 1f : 0f);
        mAlphaAnim.setDuration(duration);
        mAlphaAnim.start();
    }

    public void cancelSpringAnim() {
        // Cancels both the view property animator and the springs in mSpringAnimationHelper.
        animate().cancel();
        mSpringAnimationHelper.cancel(this);
    }

    /** The springs (scale and the like) that run on this drag view. */
    private final com.android.launcher3.util.ViewSpringAnimationHelper mSpringAnimationHelper =
            new com.android.launcher3.util.ViewSpringAnimationHelper(1);

    public com.android.launcher3.util.ViewSpringAnimationHelper getSpringAnimationHelper() {
        return mSpringAnimationHelper;
    }

    /** Whether any spring of this drag view is still running. */
    public boolean isSpringAnimRunning() {
        return mSpringAnimationHelper.isAnimRunning(this);
    }

    public void forceCancelAnimation() {
        if (mAlphaAnim != null) {
            mAlphaAnim.cancel();
        }
        // Stops the alpha fade and the view property animations, but not the springs or the
        // cross-fade.
        animate().cancel();
    }

    public void cancelAnimation() {
        forceCancelAnimation();
    }

    public void stopAnimation() {
        forceCancelAnimation();
    }

    public void remove() {
        // A content view that no drop took goes back to its place
        detachContentView(true);
        // Order matters: the content goes back first, then the held view is released, a running
        // cross-fade is stopped and the content made fully opaque again, the view leaves the drag
        // layer, and listeners are told last.
        mHeldOriginalView = null;
        if (mCrossFadeAnim != null) {
            mCrossFadeAnim.cancel();
            mCrossFadeAnim = null;
            if (mContent != null) {
                mContent.setAlpha(1f);
            }
        }
        if (getParent() != null && mDragLayer != null) {
            mDragLayer.removeView(DragView.this);
        }
        // A listener may remove itself while it is told.
        for (DragViewListener listener : new java.util.ArrayList<>(mDragViewListeners)) {
            // Looping over a copy means a listener that removes itself inside onRemove does not
            // disturb the iteration.
            listener.onRemove(this);
        }
    }

    /** Fades out and then removes the view. */
    public void removeWithAnim(int duration) {
        // remove runs from the fade's end callback, so the content is given back only after the
        // view has faded out.
        animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                remove();
            }
        }).start();
    }
}
