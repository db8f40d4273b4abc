// Stand-in for the phone maker's UI widget library (not served): keeps a COUITabLayout in step with
// a COUIViewPager2, one tab per page. The library's shrunk name a() (attach) is kept.
package com.garberex.appcompat.tablayout;

import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.viewpager.COUIViewPager2;

public class COUITabLayoutMediator {
    /** Sets up the tab of a page, for example its text. */
    public interface TabConfigurationStrategy {
        void onConfigureTab(COUITab tab, int position);
    }

    private final COUITabLayout mTabLayout;
    private final COUIViewPager2 mViewPager;
    private final TabConfigurationStrategy mStrategy;

    public COUITabLayoutMediator(COUITabLayout tabLayout, COUIViewPager2 viewPager,
            TabConfigurationStrategy strategy) {
        mTabLayout = tabLayout;
        mViewPager = viewPager;
        mStrategy = strategy;
    }

    /** Makes the tabs for the pager's pages; a tab click turns the page, a page turn selects its tab. */
    public void a() {
        mTabLayout.removeAllTabs();
        int count = mViewPager.getAdapter() != null ? mViewPager.getAdapter().getItemCount() : 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            COUITab tab = mTabLayout.addNewTab(v -> mViewPager.setCurrentItem(position));
            mStrategy.onConfigureTab(tab, position);
        }
        mTabLayout.selectTab(mViewPager.getCurrentItem());
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mTabLayout.selectTab(position);
            }
        });
    }
}
