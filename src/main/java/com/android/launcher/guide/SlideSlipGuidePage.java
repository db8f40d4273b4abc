/*
 * Full-screen gesture guide page that combines a view pager, up to four dot indicators and a close
 * control. initViews must run once before any other public method. It picks the adapter by type,
 * then sizes the indicators from the adapter's count, wires the pager, and finally the close view.
 * Page changes update the dots, tell the adapter which animation to run and hide the close view on
 * the last page. Both the close view and the last page's button report completion through
 * GestureGuideListener, and lifecycle calls are passed to the adapter.
 */
package com.android.launcher.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.screenshot.OplusLongshotUnsupported;
import com.oplus.widget.OplusViewPager;

public class SlideSlipGuidePage extends LinearLayout implements OplusLongshotUnsupported {
    private static final String TAG = "SlidSlipGuidePage";
    public static final int TYPE_SLIDE_SLIP = 0;
    public static final int TYPE_SLIDE_UP = 1;
    /**
     * Assigned in initBtn, and read by the page-change listener set up in initViewPage.
     */
    private View mCloseView;
    private GestureGuideListener mGestureGuideListener;
    private ImageView[] mIndicators;
    private BaseSlideGuideAdapter mSlideGuideAdapter;
    private OplusViewPager mViewPager;

    public interface GestureGuideListener {
        void onGestureGuideFinished();
    }

    public SlideSlipGuidePage(Context context) {
        super(context, null);
    }

    /**
     * Type 0 selects the four-page side-swipe adapter, and any other value selects the three-page
     * swipe-up adapter.
     */
    private void initAdapter(int type) {
        if (type == 0) {
            this.mSlideGuideAdapter = new SlideSlipGuideAdapter(getContext());
        } else {
            this.mSlideGuideAdapter = new SlideUpGuideAdapter(getContext());
        }
        this.mSlideGuideAdapter.setButtonListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.d(SlideSlipGuidePage.TAG, "initBtn mActionOkBtn onClick");
                int currentItem = SlideSlipGuidePage.this.mViewPager.getCurrentItem();
                int count = SlideSlipGuidePage.this.mSlideGuideAdapter.getCount();
                // On the last page the button finishes the guide, and otherwise it advances one
                // page. With four pages, item 3 finishes the guide and item 1 moves to 2. A null
                // listener makes the last-page press do nothing.
                if (currentItem == count - 1) {
                    if (SlideSlipGuidePage.this.mGestureGuideListener != null) {
                        SlideSlipGuidePage.this.mGestureGuideListener.onGestureGuideFinished();
                    }
                } else {
                    currentItem++;
                    SlideSlipGuidePage.this.mViewPager.setCurrentItem(currentItem);
                }
            }
        });
    }

    private void initBtn() {
        this.mCloseView = findViewById(R.id.close_text);
        this.mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.d(SlideSlipGuidePage.TAG, "initBtn close btn onClick");
                if (SlideSlipGuidePage.this.mGestureGuideListener != null) {
                    SlideSlipGuidePage.this.mGestureGuideListener.onGestureGuideFinished();
                }
            }
        });
    }

    /**
     * Needs an adapter count of 3 or 4. Fewer than 3 would overflow the array on the fixed writes,
     * and more than 4 would leave null slots that updateIndicator then uses.
     */
    private void initIndicators() {
        this.mIndicators = new ImageView[this.mSlideGuideAdapter.getCount()];
        this.mIndicators[0] = (ImageView) findViewById(R.id.indicator1);
        this.mIndicators[1] = (ImageView) findViewById(R.id.indicator2);
        this.mIndicators[2] = (ImageView) findViewById(R.id.indicator3);
        if (this.mSlideGuideAdapter.getCount() == 4) {
            this.mIndicators[3] = (ImageView) findViewById(R.id.indicator4);
            this.mIndicators[3].setVisibility(View.VISIBLE);
            return;
        }
        // With three pages the array has three slots and the fourth dot is hidden.
        findViewById(R.id.indicator4).setVisibility(View.GONE);
    }

    private void initViewPage() {
        this.mViewPager = (OplusViewPager) findViewById(R.id.view_pager);
        this.mViewPager.setAdapter(this.mSlideGuideAdapter);
        this.mViewPager.setOnPageChangeListener(new OplusViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int index) {
                SlideSlipGuidePage.this.updateIndicator(index);
                SlideSlipGuidePage.this.mSlideGuideAdapter.onPageSelected(index);
                // The close view is hidden only on the last page, for example index 2 with three
                // pages, where the page's own button ends the guide.
                SlideSlipGuidePage.this.mCloseView.setVisibility(index == SlideSlipGuidePage.this.mSlideGuideAdapter.getCount() + -1 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // Starts on the first page without a scroll animation.
        this.mViewPager.setCurrentItem(0, false);
    }

    private void updateIndicator(int index) {
        // Exactly one dot gets the focused drawable, and all others get the normal one.
        for (int i = 0; i < this.mSlideGuideAdapter.getCount(); i++) {
            if (index == i) {
                this.mIndicators[i].setImageResource(R.drawable.guide_page_indicator_focused);
            } else {
                this.mIndicators[i].setImageResource(R.drawable.guide_page_indicator_normal);
            }
        }
    }

    /**
     * The order matters: initIndicators and initViewPage both read mSlideGuideAdapter, which
     * initAdapter creates.
     */
    public void initViews(int type) {
        initAdapter(type);
        initIndicators();
        initViewPage();
        initBtn();
    }

    public boolean isLongshotUnsupported() {
        return true;
    }

    /**
     * Requires initViews to have run first, because mSlideGuideAdapter is null until then. The
     * same holds for onResume and release.
     */
    public void onPause() {
        this.mSlideGuideAdapter.onPause();
    }

    public void onResume() {
        // Restarts only the animation of the page now showing.
        this.mSlideGuideAdapter.onResume(this.mViewPager.getCurrentItem());
    }

    public void release() {
        this.mSlideGuideAdapter.onRelease();
    }

    public void setGestureGuideFinishListener(GestureGuideListener l) {
        this.mGestureGuideListener = l;
    }

    public SlideSlipGuidePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideSlipGuidePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
