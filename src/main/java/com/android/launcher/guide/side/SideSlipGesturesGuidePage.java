/*
 * A base guide page that keeps a list of page views, each holding an EffectiveAnimationView with
 * id GuideAnimation, and a main-thread Handler for delayed animation steps. Selecting a pager page
 * plays the animation in that view and cancels the rest. playAnimation plays the view at
 * mViewPagerIndex, queues an AnimationStepRunnable for when that animation's duration has passed,
 * then moves the index on cyclically. Attaching to a window calls onResume; detaching calls
 * onStop, which clears the Handler and cancels every animation. The nested CarouselPagerAdapter
 * serves a fixed copy of a view list to a pager.
 */
package com.android.launcher.guide.side;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.AnimationStepRunnable;
import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.widget.OplusPagerAdapter;
import com.oplus.widget.OplusViewPager;

import java.util.ArrayList;
import java.util.List;

public class SideSlipGesturesGuidePage extends AbsSideSlipGesturesGuideView implements
        OplusViewPager.OnPageChangeListener,
        CarouselViewPager.OnViewChangedListener {

    protected static final int DELAY_START = 500;

    /**
     * Animation asset names in light and dark variants; the start page chooses
     * NAVIGATION_TYPE_DARK or NAVIGATION_TYPE_LIGHT from the night-mode bit of the configuration.
     */
    protected final static String NAVIGATION_TYPE_LIGHT = "navigation_type_light.json";
    protected final static String NAVIGATION_TYPE_DARK = "navigation_type_dark.json";
    protected final static String NAVIGATION_TYPE_TABLET_LIGHT = "navigation_type_tablet_light.json";
    protected final static String NAVIGATION_TYPE_TABLET_DARK = "navigation_type_tablet_dark.json";
    protected final static String NAVIGATION_TYPE_OPEN_MODE_LIGHT =
            "navigation_type_open_mode_light.json";
    protected final static String NAVIGATION_TYPE_OPEN_MODE_DARK =
            "navigation_type_open_mode_dark.json";
    protected final static String TAG = "SideSlipGesturesGuidePage";

    // 翻页
    protected List<View> mViews = new ArrayList<View>();
    /**
     * Index into mViews of the view that playAnimation plays next, or of the page last selected;
     * the modulo in playAnimation keeps it in [0, size).
     */
    protected int mViewPagerIndex = 0;
    /**
     * Bound to the main looper, so queued animation steps run on the UI thread; each method here
     * clears it with a null token, which drops all of its callbacks and messages at once.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public SideSlipGesturesGuidePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hook for subclasses to find and set up their child views; it is empty here, and the start
     * page calls super before doing its own setup.
     */
    public void initViews() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A null list, or a position greater than the list size, returns without touching any
        // animation.
        if (mViews == null || mViews.size() < position) {
            return;
        }
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            if (view == null) {
                continue;
            }
            // Each page view must contain an EffectiveAnimationView with id GuideAnimation;
            // otherwise animView is null and the play or cancel call below throws.
            final EffectiveAnimationView animView =
                    (EffectiveAnimationView) view.findViewById(R.id.GuideAnimation);
            // Clearing here drops any step that playAnimation queued, so a pending
            // AnimationStepRunnable does not fire after the user picks a page by hand.
            mHandler.removeCallbacksAndMessages(null);
            if (i == position) {
                mViewPagerIndex = position;
                animView.playAnimation();
            } else {
                animView.cancelAnimation();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with onDetachedFromWindow: attaching resumes the page, and detaching stops it
        // through stopAnimation, so nothing stays queued on the main looper once the view has left
        // the window.
        onResume();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAnimation();
    }

    @Override
    public void onViewMoved() {
        // A carousel move cancels any queued step, so the timed sequence does not fire in the
        // middle of the move.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void playAnimation() {
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        View view = mViews.get(mViewPagerIndex);
        if (view == null) {
            return;
        }
        final EffectiveAnimationView animView =
                (EffectiveAnimationView) view.findViewById(R.id.GuideAnimation);
        // Clearing before posting keeps at most one step queued, and the delay matches this
        // animation's length.
        mHandler.removeCallbacksAndMessages(null);
        mHandler
                .postDelayed(new AnimationStepRunnable(this, 3),
                        animView.getDuration());
        animView.playAnimation();
        // The index is pre-incremented and then wrapped. With 3 views and index 2 it becomes 3 % 3
        // = 0, so view 0 plays on the next call.
        mViewPagerIndex = ++mViewPagerIndex % mViews.size();
    }

    /**
     * Safe to call repeatedly: it clears queued steps and cancels the animation in every non-null
     * view, and does no more than that on an empty or null list.
     */
    public void stopAnimation() {
        LogUtils.d("GesturesGuide", TAG, "stopAnimation");
        mHandler.removeCallbacksAndMessages(null);
        if (mViews != null && mViews.size() > 0) {
            for (int i = 0; i < mViews.size(); i++) {
                View view = mViews.get(i);
                if (view == null) {
                    continue;
                }
                final EffectiveAnimationView animView =
                        (EffectiveAnimationView) view.findViewById(R.id.GuideAnimation);
                animView.cancelAnimation();
            }
        }
    }

    /**
     * Copies the given list when it is built, so later changes to the caller's list do not show up
     * in the page count or the pages. Each page's key object is the view itself, which
     * isViewFromObject compares by identity.
     */
    public static class CarouselPagerAdapter extends OplusPagerAdapter {

        protected List<View> mViews;

        public CarouselPagerAdapter(List<View> views) {
            mViews = new ArrayList<View>();
            mViews.addAll(views);
        }

        @Override
        public int getCount() {
            return mViews != null ? mViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view for this position to the container and returns it as the page
            // key. With a null container the view is returned without being attached.
            if (mViews != null) {
                if (container != null) {
                    container.addView(mViews.get(position));
                }

                return mViews.get(position);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container == null) {
                return;
            }

            // Removes the view stored for this position only if the container has children; an
            // empty container falls back to the superclass behaviour.
            if (container.getChildCount() > 0) {
                if (mViews != null) {
                    container.removeView(mViews.get(position));
                }
            } else {
                super.destroyItem(container, position, object);
            }
        }
    }
}
