/*
 * A settings preference whose layout holds a swipeable pager of introduction pages and a dot
 * indicator, wired together when the preference is bound. onBindViewHolder creates the adapter and
 * looks up the pager, the animation view and the indicator. setGuidePagerCall then registers a
 * page callback that forwards selection and scroll progress to the indicator and plays the
 * selected page's animation, while dot clicks move the pager. The static accessors read fields
 * that are only set by binding, so before the first bind setCurrentGuidePage fails on a null pager
 * and the getters return null.
 */
package com.android.launcher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.viewpager2.widget.ViewPager2;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.guide.TaskbarIntroductionAdapter;
import com.android.launcher3.widget.COUIViewPager;
import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.oplus.anim.EffectiveAnimationView;

/**
 * Taskbar introduction Preference.
 */
public class TaskbarIntroductionPreference extends Preference {

    /**
     * Offscreen page limit of the guide pager.
     */
    private static final int OFF_SCREEN_BUFFER = 2;

    /**
     * Pager found in the bound holder; binding compares against it to tell a new view set from a
     * rebind of the same one.
     */
    private COUIViewPager mGuideContent;

    private TaskbarIntroductionAdapter mAdapter;

    private COUIPageIndicator mPageIndicator;

    /**
     * Kept so the callback can be unregistered from the old pager when a different pager is bound.
     */
    private ViewPager2.OnPageChangeCallback mOnPageChangeCallback;

    private EffectiveAnimationView mAnimationView;

    public TaskbarIntroductionPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This layout must contain the pager and indicator ids that onBindViewHolder looks up.
        setLayoutResource(R.layout.launcher_taskbar_setting_introduction_layout);
    }

    public TaskbarIntroductionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TaskbarIntroductionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskbarIntroductionPreference(Context context) {
        this(context, null);
    }

    /**
     * Requires a prior bind, since mGuideContent is null until then; the pager's own selection
     * callback then updates the indicator.
     */
    public static void setCurrentGuidePage(TaskbarIntroductionPreference preference, int page) {
        preference.mGuideContent.setCurrentItem(page);
    }

    public static TaskbarIntroductionAdapter getAdapter(TaskbarIntroductionPreference preference) {
        return preference.mAdapter;
    }

    public static COUIPageIndicator getPageIndicator(TaskbarIntroductionPreference preference) {
        return preference.mPageIndicator;
    }

    private void setGuidePagerCall() {
        // Either view may be absent if the layout lacks its id, and the callback below
        // dereferences both.
        if (mGuideContent == null || mPageIndicator == null) {
            return;
        }

        mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mPageIndicator.a(position);
                // Indexes the adapter's image array by page position; entries may be null, so only
                // existing views play their animation.
                if (mAdapter.getGuidImageView()[position] != null) {
                    mAdapter.getGuidImageView()[position].playAnimation();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                mPageIndicator.b(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                mPageIndicator.getClass();
            }
        };

        mGuideContent.registerOnPageChangeCallback(mOnPageChangeCallback);
        // Dot taps go through the pager, so the indicator changes through onPageSelected like a
        // swipe.
        mPageIndicator.setOnDotClickListener(position -> setCurrentGuidePage(this, position));

    }

    public void destroy() {
        // Null before the first bind or when the pager has no animation_view child.
        if (mAnimationView != null) {
            mAnimationView.cancelAnimation();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Views and the adapter are looked up and wired on the first bind and whenever the holder
        // carries a different pager; binds on the same views reuse them, so the page callback is
        // registered once per pager.
        COUIViewPager guideContent = (COUIViewPager) holder.findViewById(
                R.id.taskbar_guide_content_container);
        if (mAdapter == null || guideContent != mGuideContent) {
            // Without this the old pager would keep driving the indicator and animations after the
            // views are replaced.
            if (mGuideContent != null && mOnPageChangeCallback != null) {
                mGuideContent.unregisterOnPageChangeCallback(mOnPageChangeCallback);
            }
            mAdapter = new TaskbarIntroductionAdapter();
            mGuideContent = guideContent;
            mGuideContent.setOffscreenPageLimit(OFF_SCREEN_BUFFER);
            // Searched only inside the pager's subtree, not the whole holder.
            mAnimationView = mGuideContent.findViewById(R.id.animation_view);
            mPageIndicator = (COUIPageIndicator) holder.findViewById(
                    R.id.taskbar_guide_content_indicator);
            mGuideContent.setFocusable(true);
            mGuideContent.setAdapter(mAdapter);
            // Set pagerIndicator count
            if (mAdapter.getItemCount() <= 1) {
                mPageIndicator.setDotsCount(1);
                mPageIndicator.setVisibility(View.INVISIBLE);
            } else {
                mPageIndicator.setDotsCount(mAdapter.getItemCount());
            }

            // Runs after the indicator is assigned, because the method returns early when either
            // view is null.
            setGuidePagerCall();
        }
    }

}
