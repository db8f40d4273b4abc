/*
 * Pager adapter for the three-page swipe-up guide. Each page shows a static image and one title,
 * and no animation is loaded or cached, so it keeps no per-page state beyond the arrays built in
 * the constructor. It relies on BaseSlideGuideAdapter for the inflater, the button setup and the
 * lifecycle hooks it does not override.
 */
package com.android.launcher.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.R;

public class SlideUpGuideAdapter extends BaseSlideGuideAdapter {
    private static final int SLID_UP_SIZE = 3;
    private static final String TAG = "SlideUpGuideAdapter";
    private final int[] mGuideDrawables;
    private final String[] mGuideExplain;

    public SlideUpGuideAdapter(Context context) {
        super(context);
        this.mGuideDrawables = new int[]{R.drawable.slide_up_hold, R.drawable.slide_up_home, R.drawable.slide_up_back};
        this.mGuideExplain = context.getResources().getStringArray(R.array.slidup_title_res);
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * position must be 0 to 2, because it indexes mGuideDrawables without a check. The title
     * lookup is checked, so a shorter string array leaves the layout's text in place.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.mInflater.inflate(R.layout.guide_slideup_one_page, container, false);
        ImageView guideImage = (ImageView) view.findViewById(R.id.page_guide_view);
        TextView guideExplain = (TextView) view.findViewById(R.id.page_guide_title);
        updateBtton((Button) view.findViewById(R.id.action_ok), position);
        guideImage.setImageResource(this.mGuideDrawables[position]);
        if (!(this.mGuideExplain == null || position >= this.mGuideExplain.length)) {
            guideExplain.setText(this.mGuideExplain[position]);
        }
        // A null container still returns the view, but the view is not attached.
        if (container != null) {
            container.addView(view);
        }
        return view;
    }
}
