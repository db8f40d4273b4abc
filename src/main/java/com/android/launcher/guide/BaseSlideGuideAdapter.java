/*
 * Base pager adapter for slide guides whose pages are plain views. destroyItem removes the view
 * from the container, and isViewFromObject compares by identity. updateBtton labels each page's
 * button as next step, or the final get-it text on the last page, and attaches a shared click
 * listener. The lifecycle hooks are empty for subclasses to fill.
 */
package com.android.launcher.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.launcher3.R;
import com.oplus.widget.OplusPagerAdapter;

public abstract class BaseSlideGuideAdapter extends OplusPagerAdapter {
    protected final LayoutInflater mInflater;
    protected Context mContext;

    public BaseSlideGuideAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            View view = (View) object;
            if (container != null) {
                container.removeView(view);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check means a subclass's instantiateItem must return the page view itself
        // as the key.
        return view == object;
    }

    protected View.OnClickListener mButtonListener;

    public void setButtonListener(View.OnClickListener listener) {
        mButtonListener = listener;
    }

    public void updateBtton(Button button, int position) {
        if (button == null) {
            return;
        }
        // Only the last page gets the final label. For example, with getCount() of 3, position 2
        // shows get-it while positions 0 and 1 show next step.
        if (position == getCount() - 1) {
            button.setText(R.string.gesture_navigation_get_it);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setText(R.string.next_step);
            button.setVisibility(View.VISIBLE);
        }
        // With no listener set, the button keeps whatever listener it had before.
        if (mButtonListener != null) {
            button.setOnClickListener(mButtonListener);
        }
    }

    public void onPause() {}

    public void onResume(int startIndex) {}

    public void onPageSelected(int index) {}

    public void onRelease() {}
}
