/*
 * Lays out an icon-theme row holding a title, a beta badge and a switch, found by id after
 * inflation. After each layout it caps the title's width to the row width minus the badge, the
 * switch and three margins. For example, row 1000, badge 100, switch 150 and margin 20 leave 690,
 * so an 800-wide title is set to 690. Setting the layout params starts another layout pass, where
 * the title is at most 690 wide and the cap no longer fires.
 */
package com.oplus.uxicon.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oplus.uxicon.ui.R;

public class CustomIconThemeView extends RelativeLayout {

    public View titleView;
    public View betaView;
    public View switchView;

    public CustomIconThemeView(Context context) {
        this(context, null);
    }

    public CustomIconThemeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomIconThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.icon_theme_title);
        betaView = findViewById(R.id.icon_theme_beta);
        switchView = findViewById(R.id.icon_theme_switch);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int titleWidth = titleView.getMeasuredWidth();
        // A title that is not yet measured has width 0, so no cap is computed from unmeasured
        // sizes.
        if(titleWidth <= 0) {
            return;
        }

        int betaWidth = betaView.getMeasuredWidth();
        int switchWidth = switchView.getMeasuredWidth();
        float margin = getContext().getResources().getDimension(R.dimen.ux_icon_theme_beta_margin);
        float leftWidth = getMeasuredWidth() - betaWidth - switchWidth - margin * 3;
        if(titleWidth > leftWidth) {
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            layoutParams.width = (int) leftWidth;
            titleView.setLayoutParams(layoutParams);
        }
    }
}
