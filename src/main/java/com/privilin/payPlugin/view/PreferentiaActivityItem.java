/*
 * Builds one selectable row for the discount activity list out of plain views. The row is a fixed
 * 270-dip column with a red title above grey detail text, followed by a 25-dip check icon. The
 * object is not itself a View: callers add getRootView() to their own layout and drive the row
 * through setTitle, setContent, appendContent, setChecked and setVisibility. Taps go to one
 * PreferentiaListener, where the text column reports onClick and the icon or the rest of the row
 * reports onSelect. The checked flag only swaps the icon image, and pending is stored for callers
 * without affecting anything here.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.payPlugin.DensityUtils;

public class PreferentiaActivityItem {
    interface PreferentiaListener {

        public void onClick();

        public void onSelect();
    }


    private Context context;
    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView contentView;
    private ImageView checkIcon;
    private LinearLayout contentLayout;
    /**
     * Mirrors the icon image; only setChecked changes it, and it starts false to match the
     * unselected image set in the constructor.
     */
    private boolean checked;
    /**
     * Only stored and returned here; nothing in this class reads it to change layout or clicks.
     */
    private boolean pending = false;

    /**
     * Package-private and may stay null; every click handler checks it first, so taps before
     * setListener are simply dropped.
     */
    PreferentiaListener listener;

    public final void setListener(PreferentiaListener listener) {
        this.listener = listener;
    }

    public PreferentiaActivityItem(Context context) {
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        //优惠活动中的每个活动的总布局
        rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rootP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 10 dip on the left, top and bottom and 0 on the right, so the row reaches
        // the right edge of its parent.
        rootP.setMargins(DensityUtils.dip2px(10, context), DensityUtils.dip2px(10, context), DensityUtils
                        .dip2px(0, context),
                DensityUtils.dip2px(10, context));
        rootLayout.setLayoutParams(rootP);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        //两个Text组成的布局
        contentLayout = new LinearLayout(context);
        // The text column has a fixed width, which the check icon's left margin below is computed
        // against.
        LinearLayout.LayoutParams contentP = new LinearLayout.LayoutParams(DensityUtils.dip2px(270, context), LinearLayout
                .LayoutParams
                .WRAP_CONTENT);
        contentLayout.setLayoutParams(contentP);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        //标题
        titleView = new TextView(context);
        titleView.setTextColor(0xFFC5051B);
        // Sizes come from the shared SDKTextSize instance, so every row uses the same medium and
        // tiny values.
        titleView.setTextSize(SDKTextSize.getInstance(context).getMediumTextSize());
        titleView.setPadding(0, 0, 0, DensityUtils.dip2px(5, context));
        //内容
        contentView = new TextView(context);
        contentView.setTextColor(0xFF999999);
        contentView.setTextSize(SDKTextSize.getInstance(context).getTinyTextSize());
        //添加视图
        contentLayout.addView(titleView);
        contentLayout.addView(contentView);

        //选中标志
        checkIcon = new ImageView(context);
        LinearLayout.LayoutParams checkP = new LinearLayout.LayoutParams(DensityUtils.dip2px(25,
                context),
                DensityUtils
                        .dip2px(25, context));

        //根据屏幕方向设置左边距
        if (ZHLoginSDK.orientation == 1) {
            // The icon is pushed right by the screen width minus a fixed allowance: 335 when
            // orientation is 1, otherwise 550. For example, with widthPixels 1080 and dip2px(335)
            // returning 1005, the margin is 75 px. If the allowance is wider than the screen, the
            // margin becomes negative.
            checkP.leftMargin = dm.widthPixels - DensityUtils
                    .dip2px(335, context);
        } else {
            checkP.leftMargin = dm.widthPixels - DensityUtils
                    .dip2px(550, context);
        }

        checkIcon.setLayoutParams(checkP);
        checkIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Starts unselected, matching checked being false.
        checkIcon.setImageDrawable(
                ResourceHelper.getInstance(context).getDrawable("zh_pay_type_unselect.png"));
        //点击事件
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text column handles its own clicks, so a tap on the title or content reaches
                // onClick and not the row's onSelect handler.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

        // Tapping the icon selects, the same as tapping the row outside the text column.
        checkIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect();
                }
            }
        });

        // The column and the icon consume their own clicks, so this handler fires only for touches
        // on the row outside them, such as the gap the icon's left margin leaves.
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect();
                }
            }
        });

        //添加视图
        rootLayout.addView(contentLayout);
        rootLayout.addView(checkIcon);
        //设置垂直居中
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
    }

    public final boolean isPending() {
        return pending;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    public final View getRootView() {
        return rootLayout;
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * Sets the flag and swaps between the select and unselect images; it does not call the
     * listener, so selecting through taps changes nothing visible until someone calls this.
     */
    public final void setChecked(boolean checked) {

        this.checked = checked;
        if (checked) {
            checkIcon.setImageDrawable(
                    ResourceHelper.getInstance(context).getDrawable("zh_pay_type_select.png"));
        }
        else {
            checkIcon.setImageDrawable(
                    ResourceHelper.getInstance(context).getDrawable("zh_pay_type_unselect.png"));
        }
    }

    public final void setVisibility(int v) {
        rootLayout.setVisibility(v);
    }

    /**
     * 活动内容设置
     */
    public final void setContent(String text) {
        contentView.setText(text);
    }

    /**
     * 追加活动内容
     */
    public final void appendContent(String text) {
        // Prefixes a newline so each call starts a new line: setContent("A") followed by
        // appendContent("B") shows A and B on two lines, and appending to empty content leaves the
        // first line blank.
        contentView.append("\n" + text);
    }

    public final void setTitle(String text) {
        titleView.setText(text);
    }
}
