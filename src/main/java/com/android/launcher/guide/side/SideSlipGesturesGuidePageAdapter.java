/*
 * Supplies the guide pages to a pager. For each position it inflates a new page from one of four
 * layouts, passes the page its index and attaches the shared listener. Without the just-show flag
 * there are 7 pages: position 0 is the start page, 1 and 2 are back-action pages, 3 to 5 are
 * bottom-action pages and 6 is the completed page. With the flag set there are 5 pages, and every
 * position is shifted up by one, so the start and completed pages are never built.
 */
package com.android.launcher.guide.side;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.config.ConfigLogger;
import com.android.launcher.guide.BaseSlideGuideAdapter;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class SideSlipGesturesGuidePageAdapter extends BaseSlideGuideAdapter {

    private static final String TAG = "SideSlipGesturesGuidePageAdapter";
    private static final int PAGE_NUMBER_JUST_GESTURES = 5;
    private static final int PAGE_NUMBER = 7;
    private SideSlipGesturesGuideListener mListener;
    /**
     * Read once in the constructor; a later setIsJustShowGuide call does not change the page count
     * or the shift of an adapter that already exists.
     */
    private final boolean mIsJustShowGuide;

    public SideSlipGesturesGuidePageAdapter(Context context,
            SideSlipGesturesGuideListener listener) {
        super(context);
        this.mListener = listener;
        mIsJustShowGuide =
                SideSlipGesturesGuideStateManager.getInstance().isJustShowGuide();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ConfigLogger.logValue(" destroyItem position:", position, "GesturesGuide", TAG);
        // Only View objects are removed from the container, and nothing is cached, so a page that
        // comes back is inflated again.
        if (object instanceof View) {
            if (container != null) {
                container.removeView((View) object);
            }
        }
    }

    @Override
    public int getCount() {
        return mIsJustShowGuide ? PAGE_NUMBER_JUST_GESTURES : PAGE_NUMBER;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.d("GesturesGuide", TAG,
                " instantiateItem:" + mIsJustShowGuide + " position:" + position);
        if (mIsJustShowGuide) {
            // Example: in just-show mode pager position 0 becomes 1, a back-action page, and
            // position 4 becomes 5, a bottom-action page.
            position += 1;
        }
        // Pages are inflated with attachToRoot false and added to the container by hand further
        // down, so the returned object is the page view itself and not the container.
        AbsSideSlipGesturesGuideView view;
        if (position == 0) {
            view = (SideSlipGesturesGuideStartPage) mInflater
                    .inflate(R.layout.guide_sideslidslip_start, container, false);
        } else if (position == PAGE_NUMBER_JUST_GESTURES + 1) {
            view = (SideSlipGesturesGuideCompletedPage) mInflater
                    .inflate(R.layout.guide_sideslidslip_completed, container, false);
        } else if (position == 1 || position == 2) {
            view = (SideSlipGesturesGuideBackActionPage) mInflater
                    .inflate(R.layout.guide_sideslidslip_back_action, container, false);
        } else {
            view = (SideSlipGesturesGuideBottomActionPage) mInflater
                    .inflate(R.layout.guide_sideslidslip_bottom_action, container, false);
        }

        // The page gets the shifted index, so in both modes it sees the same number. That number
        // lines up with the gesture state constants, from LEFT_GESTURE = 1 to GESTURES_COMPLETED =
        // 6.
        view.init(position);
        view.setGestureGuideListener(mListener);
        if (container != null) {
            container.addView(view);
        }
        return view;
    }
}
