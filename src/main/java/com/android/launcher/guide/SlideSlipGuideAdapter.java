/*
 * Pager adapter for the four-page side-swipe guide. Each page shows one frame animation, a title,
 * a description and a button. Animations are loaded lazily on a background pool and cached by
 * position in mAnimationDrawables, and mHandler hands each loaded animation back to the thread
 * that built the adapter to attach and start it. Later visits reuse the cached drawable.
 * onPageSelected, onPause, onRelease and onResume start and stop the cached animations so that at
 * most the visible page's animation keeps running.
 */
package com.android.launcher.guide;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

public class SlideSlipGuideAdapter extends BaseSlideGuideAdapter {
    /**
     * Public page count. getCount and the loops below use the literal 4, which matches this value
     * and the sizes of both arrays.
     */
    public static final int SLID_SLIP_SIZE = 4;
    private static final String TAG = "SlideSlipGuideAdapter";
    /**
     * One slot per page. A slot stays null until its background load finishes, and every loop
     * below skips null slots.
     */
    private final AnimationDrawable[] mAnimationDrawables;
    private final int[] mGuideDrawables;
    private final String[] mGuideExplain;
    private final String[] mGuideTitle;
    /**
     * new Handler() binds to the looper of the constructing thread, so posted work runs on the
     * main thread when the adapter is built there.
     */
    private final Handler mHandler;

    public SlideSlipGuideAdapter(Context context) {
        super(context);
        this.mGuideDrawables = new int[]{R.drawable.slid_back, R.drawable.return_to_desktop, R.drawable.multi_tasks, R.drawable.app_switch};
        this.mAnimationDrawables = new AnimationDrawable[4];
        this.mGuideExplain = context.getResources().getStringArray(R.array.slidslip_desc_res);
        this.mGuideTitle = context.getResources().getStringArray(R.array.slidslip_title_res);
        this.mHandler = new Handler();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only View objects are removed; the cached animation for that position is kept for the
        // next instantiateItem.
        if (object instanceof View) {
            View view = (View) object;
            if (container != null) {
                container.removeView(view);
            }
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    /**
     * position must be 0 to 3, because it indexes mAnimationDrawables and mGuideDrawables without
     * a check. The title and description lookups below are checked against their array lengths.
     */
    public Object instantiateItem(ViewGroup container, final int position) {
        long startTime = System.currentTimeMillis();
        LogUtils.d(TAG, "instantiateItem start position = " + position);
        View view = this.mInflater.inflate(R.layout.guide_slidslip_one_page, container, false);
        final ImageView guideImage = (ImageView) view.findViewById(R.id.page_guide_view);
        updateBtton((Button) view.findViewById(R.id.action_ok), position);
        TextView guideExplain = (TextView) view.findViewById(R.id.page_title);
        // The page_title view receives the mGuideTitle entry and the page_guide_explain view
        // receives the mGuideExplain entry, as set further down.
        TextView guideTitle = (TextView) view.findViewById(R.id.page_guide_explain);
        AnimationDrawable animationDrawable = this.mAnimationDrawables[position];
        if (animationDrawable == null) {
            // Load the animation off the main thread, then show it on the main thread
            Executors.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // getDrawable inflates the animation XML on the pool thread. The cast requires
                    // every entry of mGuideDrawables to be an animation-list drawable.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) SlideSlipGuideAdapter.this.mContext.getResources().getDrawable(SlideSlipGuideAdapter.this.mGuideDrawables[position]);
                    // The slot is written from the pool thread, and later calls read it from the
                    // main thread.
                    SlideSlipGuideAdapter.this.mAnimationDrawables[position] = animationDrawable;
                    // View changes must happen on the UI thread, so attaching and starting are
                    // posted through mHandler.
                    SlideSlipGuideAdapter.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            guideImage.setBackgroundDrawable(animationDrawable);
                            if (!animationDrawable.isRunning()) {
                                animationDrawable.start();
                            }
                            LogUtils.d(SlideSlipGuideAdapter.TAG, "instantiateItem end set  position = " + position);
                        }
                    });
                }
            });
        } else {
            guideImage.setBackgroundDrawable(animationDrawable);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
        // When the string array is shorter than four entries, later pages keep the layout's text.
        if (!(this.mGuideTitle == null || position >= this.mGuideTitle.length)) {
            guideExplain.setText(this.mGuideTitle[position]);
        }
        if (!(this.mGuideExplain == null || position >= this.mGuideExplain.length)) {
            guideTitle.setText(this.mGuideExplain[position]);
        }
        if (container != null) {
            container.addView(view);
        }
        LogUtils.d(TAG, "instantiateItem end use position = " + position + "time = " + (System.currentTimeMillis() - startTime));
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageSelected(int position) {
        // Example: selecting page 2 starts slot 2 and stops slots 0, 1 and 3. Slots still loading
        // are skipped and start themselves when their load completes.
        for (int i2 = 0; i2 < 4; i2++) {
            AnimationDrawable animationDrawable = this.mAnimationDrawables[i2];
            if (animationDrawable != null) {
                if (position == i2) {
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                } else if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        }
    }

    @Override
    public void onPause() {
        for (int i = 0; i < 4; i++) {
            AnimationDrawable animationDrawable = this.mAnimationDrawables[i];
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
    }

    @Override
    public void onRelease() {
        for (int i = 0; i < 4; i++) {
            AnimationDrawable animationDrawable = this.mAnimationDrawables[i];
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
    }

    @Override
    public void onResume(int startIndex) {
        AnimationDrawable animationDrawable = this.mAnimationDrawables[startIndex];
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }
}
