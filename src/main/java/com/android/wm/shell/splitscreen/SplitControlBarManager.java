/*
 * Hosts a split-screen control bar as a windowless overlay drawn under a caller-supplied host
 * leash. inflate builds a SurfaceControlViewHost with this manager as its window manager, so
 * getParentSurface creates the bar's container leash, which inflate then layers and shows or
 * hides. Touches on the bar feed a touch-state tracker and a tap detector, animate the background
 * and are forwarded to a ControlBarListener. Layout changes update the touch region and shift the
 * leash below any top display cutout. Visibility follows a set of hidden flags, and most surface
 * changes go into transactions that callers apply; release resets state so inflate can run again.
 */
package com.android.wm.shell.splitscreen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Binder;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.IWindow;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceSession;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowlessWindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellMainThread;
import com.android.wm.shell.splitscreen.tips.SplitTipsManager;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.observer.DisplayFoldObserver;

import java.util.EnumSet;

public class SplitControlBarManager extends WindowlessWindowManager {
    private static final String TAG = SplitControlBarManager.class.getSimpleName();

    /**
     * Bar height in dp; the constructor converts it to pixels with the display density.
     */
    private static final int CONTROL_BAR_HEIGHT = 36;

    /**
     * Independent reasons to hide the bar; the leash is visible only while none of them is set.
     */
    public enum HiddenFlag {
        DEVICE_FOLD,
        FAKE_SPLIT,
        FORCE_HIDDEN
    }

    /**
     * Active hide reasons, edited only through addHiddenFlag and removeHiddenFlag, and cleared by
     * release.
     */
    private final EnumSet<HiddenFlag> mHiddenFlags = EnumSet.noneOf(HiddenFlag.class);

    private SurfaceControl mHostLeash;
    private SurfaceControlViewHost mViewHost;
    private Context mContext;
    /**
     * Root bounds in display coordinates, used as the origin when mapping the bar's local bounds
     * onto the display for the cutout test.
     */
    private Rect mRootBound = new Rect();
    private final SurfaceSession mSurfaceSession;

    private boolean mUpdateDrawableScheduled;
    private boolean mIsFocused;

    private int mControlBarHeight;
    private ImageButton mControlBar;
    private ImageView mControlBarBg;
    private SurfaceControl mControlBarLeash;
    private AnimatorSet mControlBarBgAnimator;
    private Rect mControlBarLocalBound = new Rect();
    /**
     * Current downward shift of the bar leash in pixels, 0 when the bar does not overlap the top
     * cutout.
     */
    private int mYOffset = 0;
    /**
     * When false the leash alpha is held at 0 whatever the hidden flags are; set by setDividerShow
     * and reapplied by inflate.
     */
    private boolean mSplitBarVisibleForgesture = true;

    private SplitTipsManager mTipsManager;

    public interface ControlBarListener {

        void onControlBarLayoutChanged(Rect rect);

        void onSingleTapUp(View view);

        void onTouchDown(SplitControlBarTouchState splitControlBarTouchState);
        void onTouchMove(SplitControlBarTouchState splitControlBarTouchState);
        void onTouchUp(SplitControlBarTouchState splitControlBarTouchState);
    }

    private ControlBarListener mControlBarListener;

    private SplitControlBarTouchState mTouchState;
    private GestureDetector mTapDetector;


    public SplitControlBarManager(Context context, Configuration configuration,
            SurfaceSession surfaceSession,
            ControlBarListener controlBarListener) {
        // No root surface or input token is given here; the parent surface for the bar window
        // comes from getParentSurface instead.
        super(configuration, null /* rootSurface */, null /* hostInputToken */);
        mContext = context;
        mSurfaceSession = surfaceSession;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The cast truncates, e.g. 36 dp at density 2.625 gives 94.5, stored as 94 px.
        mControlBarHeight = (int)(CONTROL_BAR_HEIGHT * displayMetrics.density);

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mTipsManager = SplitTipsManager.getInstance(mContext);
        mTipsManager.setBarHeight(mControlBarHeight);

        mTouchState = new SplitControlBarTouchState(
                ViewConfiguration.get(context), windowManager);

        mControlBarListener = controlBarListener;
        mTapDetector = new GestureDetector(mContext, new TapListener());
    }

    /**
     * Moves the control bar down by the height of the top display cutout
     * when the bar overlaps it.
     */
    private void adjustControlBarYPosition(Rect controlBarLocalBounds,
                                       SurfaceControl.Transaction transaction) {

        if (mControlBarLeash == null || !mControlBarLeash.isValid()) {
            return;
        }

        // Remembered so the leash position is written only when the offset actually changes.
        int startYOffset = mYOffset;

        DisplayCutout cutout = mContext.getDisplay().getCutout();
        if (cutout == null) {
            return;
        }
        Rect cutoutTop = cutout.getBoundingRectTop();
        // Rect.intersect replaces cutoutTop with the overlap, so the offset is the overlap height,
        // not the full cutout: cutout rows 0..80 and a bar at 40..134 overlap in 40..80, giving an
        // offset of 40.
        boolean update = cutoutTop.intersect(mRootBound.left + controlBarLocalBounds.left,
                                             mRootBound.top + controlBarLocalBounds.top,
                                             mRootBound.left + controlBarLocalBounds.right,
                                             mRootBound.top + controlBarLocalBounds.bottom);
        if(update) {
            mYOffset = cutoutTop.height();
        } else {
            mYOffset = 0;
        }

        // Only y moves; x stays at 0 relative to the host leash.
        if (startYOffset != mYOffset) {
            transaction.setPosition(mControlBarLeash, 0, mYOffset);
        }
    }

    /**
     * Both detectors see every event before the action is dispatched, and returning true keeps the
     * whole gesture stream on this view.
     */
    private boolean handleTouchEvent(View view, MotionEvent event) {
        mTouchState.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing fades and widens the background in; release or cancel reverses it.
                updateControlBarBgWithAnim(false);
                hideTips();
                if (mControlBarListener != null) {
                    mControlBarListener.onTouchDown(mTouchState);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Fall through.
            case MotionEvent.ACTION_CANCEL:
                updateControlBarBgWithAnim(true);
                if (mControlBarListener != null) {
                    mControlBarListener.onTouchUp(mTouchState);
                }
                // Reset only after onTouchUp so the listener still sees the finished gesture's
                // state.
                mTouchState.reset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mControlBarListener != null) {
                    mControlBarListener.onTouchMove(mTouchState);
                }
                break;
        }
        return true;
    }

    private void hideTips() {
        // Tips are dismissed on touch only when the large-screen feature is on.
        if (SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            mTipsManager.hideTipsIfNeed(true);
        }
    }

    private void scheduleUpdateDrawable() {
        // Coalesces rapid focus changes: one run fires after 200 ms and reads whatever mIsFocused
        // is then; updateDrawable clears the flag.
        if (mUpdateDrawableScheduled) return;
        mUpdateDrawableScheduled = true;
        if (ShellMainThread.getExecutor() != null) {
            ShellMainThread.getExecutor().executeDelayed(this::updateDrawable, 200L);
        } else {
            // Without a main-thread executor the update runs at once on the calling thread.
            updateDrawable();
        }
    }

    private void setTouchRegion(Rect bound) {
        if (mViewHost != null) {
            // Limits input on the windowless window to the bar's local bounds; does nothing before
            // inflate or after release.
            setTouchRegion(mViewHost.getWindowToken().asBinder(), new Region(bound));
        }
    }

    /**
     * Animates the control bar background out when {@code isSplit} is true and in otherwise.
     * @param isSplit isSplit
     */
    private void updateControlBarBgWithAnim(boolean isSplit) {
        if (mControlBarBg == null) {
            return;
        }

        // Cancelled so two animator sets never drive the same alpha and scale at once; the new one
        // starts from fixed values, not the current ones.
        if (mControlBarBgAnimator != null && mControlBarBgAnimator.isRunning()) {
            mControlBarBgAnimator.cancel();
        }

        // A hide request is skipped when the background is already fully transparent; a show
        // request always animates.
        boolean shouldPerformAnim = mControlBarBg.getAlpha() != 0.f || !isSplit;
        if (!shouldPerformAnim) {
            return;
        }
        mControlBarBgAnimator = new AnimatorSet();
        // Show runs alpha 0 to 0.2 with scaleX 0.625 to 1; hide runs the reverse.
        final float startAlpha = isSplit ? 0.2f : 0.0f;
        final float endAlpha = isSplit ? 0.0f : 0.2f;

        final ObjectAnimator alphaAnim =
                ObjectAnimator.ofFloat(mControlBarBg, View.ALPHA, startAlpha, endAlpha);

        float startScale = isSplit ? 1.0f : 0.625f;
        float endScale = !isSplit ? 1.0f : 0.625f;

        final ObjectAnimator scaleAnim =
                ObjectAnimator.ofFloat(mControlBarBg, View.SCALE_X, startScale, endScale);
        mControlBarBgAnimator.playTogether(alphaAnim, scaleAnim);

        // Both animations share this 217 ms duration and the interpolator below.
        mControlBarBgAnimator.setDuration(217L);

        // Path interpolator
        PathInterpolator interpolator = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
        mControlBarBgAnimator.setInterpolator(interpolator);


        mControlBarBgAnimator.start();
    }

    private void updateDrawable() {
        mUpdateDrawableScheduled = false;
        if (mControlBar == null) {
            return;
        }
        // Focused bar is fully opaque, unfocused at 40 percent.
        float alpha = mIsFocused ? 1.f : 0.4f;
        mControlBar.setAlpha(alpha);
    }

    private void updateVisibility(SurfaceControl.Transaction t) {
        // Any single flag hides the bar.
        final boolean visible = mHiddenFlags.isEmpty();

        if (mControlBarLeash == null) {
            return;
        }

        t.setVisibility(mControlBarLeash, visible);
    }

    public void addHiddenFlag(HiddenFlag flag, SurfaceControl.Transaction t) {
        // EnumSet.add returns false for a flag already present, so duplicates write nothing to the
        // transaction.
        if (mHiddenFlags.add(flag)) {
            updateVisibility(t);
        }
    }

    public Rect getControlBarLocalBound() {
        // Returns a copy so callers cannot change the stored bounds.
        return new Rect(mControlBarLocalBound);
    }

    public SurfaceControl getControlBarSurface() {
        return mControlBarLeash;
    }

    @Override
    public SurfaceControl getParentSurface(IWindow window,
            WindowManager.LayoutParams attrs) {
        // Each call builds a new hidden container under mHostLeash, so inflate sets mHostLeash
        // before setView; the leash becomes visible only through updateVisibility.
        mControlBarLeash = new SurfaceControl.Builder(mSurfaceSession)
                .setContainerLayer()
                .setName("SplitControlBar")
                .setHidden(true)
                .setParent(mHostLeash)
                .setCallsite("SplitControlBarManager#attachToParentSurface")
                .build();
        return mControlBarLeash;
    }

    public Rect getSplitControlBarRootBounds() {
        // Returns the stored instance itself, so changes by a caller affect later cutout checks.
        return mRootBound;
    }

    public int getSplitControlBarYOffset() {
        // -1 tells callers the bar is hidden, distinct from a real offset of 0.
        if (!mHiddenFlags.isEmpty()) {
            return -1;
        }
        return mYOffset;
    }

    public void inflate(Context context, SurfaceControl hostLeash, Rect rootBound) {
        // A second inflate is a no-op; release nulls both fields so the bar can be inflated again.
        if (mControlBarLeash != null && mViewHost != null) {
            return;
        }

        final Context windowContext = context.createWindowContext(context.getDisplay(),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null /* options */);
        mHostLeash = hostLeash;
        // Passing this manager makes the view host take its surface from getParentSurface, which
        // sets mControlBarLeash for the steps below.
        mViewHost = new SurfaceControlViewHost(windowContext, windowContext.getDisplay(), this,
                "SplitControlBarManager");

        final FrameLayout frameLayout = (FrameLayout)
                LayoutInflater.from(windowContext).inflate(R.layout.split_screen_control_bar, null);
        mControlBar = frameLayout.findViewById(R.id.split_screen_control_bar);
        mControlBar.setOnTouchListener((v, event) ->
                handleTouchEvent(v, event)
        );
        mControlBar.setOnClickListener(v -> {
            if(mControlBarListener != null) {
                mControlBarListener.onSingleTapUp(mControlBar);
            }
        });

        if(mControlBarListener != null) {
            // Only registered when a listener exists, so without one the touch region and cutout
            // offset are never updated on layout.
            mControlBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop,
                    oldRight, oldBottom) -> {
                        // Unchanged bounds are ignored to avoid repeated listener calls and
                        // transactions.
                        if (left == oldLeft && top == oldTop && right == oldRight
                                && bottom == oldBottom) {
                            return;
                        }
                        mControlBarLocalBound.set(left, top, right, bottom);
                        mControlBarListener.onControlBarLayoutChanged(mControlBarLocalBound);
                        setTouchRegion(mControlBarLocalBound);
                        SurfaceControl.Transaction t = new SurfaceControl.Transaction();
                        adjustControlBarYPosition(mControlBarLocalBound, t);
                        t.apply();
            });
        }

        mControlBarBg = (ImageView) frameLayout.findViewById(R.id.split_screen_control_bar_bg);

        updateDrawable();

        WindowManager.LayoutParams lp  = new WindowManager.LayoutParams(
                0,
                0,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        mRootBound.set(rootBound);
        // The window spans the full root width at the fixed bar height.
        lp.width = rootBound.width();   //window.width = root_bound.width()
        lp.height = mControlBarHeight;  //window.height = mControlBarHeight
        lp.token = new Binder();
        lp.setTitle("SplitControlBar");
        // Private window flags
        lp.privateFlags |= 0x20000040;
        mViewHost.setView(frameLayout, lp);


        SurfaceControl.Transaction t = new SurfaceControl.Transaction();
        // Places the bar above almost every sibling layer under the host leash.
        t.setLayer(mControlBarLeash,  Integer.MAX_VALUE - 2);
        boolean isInnerScreen = DisplayFoldObserver.getInstance().isInnerScreen();
        // On a fold device using its outer screen the bar starts hidden with DEVICE_FOLD.
        if (SplitToggleHelper.getInstance().isFoldDevice() && !isInnerScreen) {
            addHiddenFlag(HiddenFlag.DEVICE_FOLD, t);
        }
        // Reapplies a hide set by setDividerShow before this leash existed.
        if (!mSplitBarVisibleForgesture) {
            t.setAlpha(mControlBarLeash, 0);
        }
        // Needed because the leash is created hidden; with no flags this makes it visible.
        updateVisibility(t);
        t.apply();
    }

    public void onResized(Rect rootBound, SurfaceControl.Transaction t) {
        // The cutout is rechecked only when the root top moves, since only vertical position
        // changes the overlap with a top cutout.
        int rootTop = mRootBound.top;
        mRootBound.set(rootBound);
        if (rootTop != mRootBound.top) {
            adjustControlBarYPosition(mControlBarLocalBound, t);
        }

        // Before inflate only the root bounds are stored; there is no window to relayout.
        if (mViewHost == null) {
            return;
        }
        final WindowManager.LayoutParams lp =
                (WindowManager.LayoutParams) mViewHost.getView().getLayoutParams();
        lp.width = mRootBound.width();
        lp.height = mControlBarHeight;
        // Keeps the window width equal to the new root width.
        mViewHost.relayout(lp);
    }

    /**
     * Releases the surface control and control bar including its view hierarchy.
     */
    public void release(SurfaceControl.Transaction t) {
        if (mViewHost != null) {
            mViewHost.release();
            mViewHost = null;
        }
        if (mControlBarLeash != null) {
            t.remove(mControlBarLeash);
            mControlBarLeash = null;
        }
        mHostLeash = null;
        mControlBar = null;
        mControlBarBg = null;
        // Flags and offset are reset without touching visibility because the leash was already
        // removed; a later inflate starts from offset 0.
        mHiddenFlags.clear();
        mYOffset = 0;
    }

    public void removeHiddenFlag(HiddenFlag flag, SurfaceControl.Transaction t) {
        if (mHiddenFlags.remove(flag)) {
            updateVisibility(t);
        }
    }

    public void setDividerShow(boolean show) {
        mSplitBarVisibleForgesture = show;
        // Changes leash alpha right away in its own transaction; the stored flag is reapplied by
        // the next inflate.
        if (mControlBarLeash != null && mControlBarLeash.isValid()) {
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            transaction.setAlpha(mControlBarLeash, mSplitBarVisibleForgesture ? 1 : 0).apply();
        }
    }

    public void updateFocusIfNeed(boolean isFocused) {
        // Repeated calls with the same value schedule nothing.
        if (mIsFocused == isFocused) {
            return;
        }
        mIsFocused = isFocused;
        scheduleUpdateDrawable();
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mControlBarListener != null) {
                mControlBarListener.onSingleTapUp(mControlBar);
            }
            return false;
        }
    }
}
