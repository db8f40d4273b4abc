/*
 * Builds one grid cell holding an app icon and title, sized from the screen dimensions. Sizing
 * also writes the orientation flag and the measured icon and cell sizes into static Constant
 * fields, so each new cell overwrites the values other code reads there. The setData overloads
 * fill the cell from a Drawable, from a LauncherInfo that gives a Drawable or an image address, or
 * from a GameInfo loaded by Glide with a launcher-icon fallback.
 */
package com.android.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher.R;
import com.android.launcher.model.GameInfo;
import com.android.launcher.model.LauncherInfo;
import com.android.launcher.util.Constant;
import com.android.launcher.util.Utils;
import com.bumptech.glide.Glide;

/**
 * 功能简述：gridview下面的单个view
 * 功能详细描述：
 * 注意：GridViewItemView.class
 */
public class GridViewItemView extends LinearLayout {

    private Context mContext;
    private LinearLayout appLL;
    private ImageView appIcon;
    private TextView appName;

    public GridViewItemView(Context context) {
        this(context, null);
    }

    public GridViewItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // The layout is inflated without a parent and then added, so it becomes this view's only
        // child.
        View view = View.inflate(mContext, R.layout.view_gridviewitem, null);
        appLL = (LinearLayout) view.findViewById(R.id.system_app_ll);
        appIcon = (ImageView) view.findViewById(R.id.iv_image);
        appName = (TextView) view.findViewById(R.id.tv_title);
        addView(view);
        setWindowWidthAndHeigh(Constant.SCREENWIDTH,Constant.SCREENHEIGH);
    }

    /**
     * 在数据初始化时调用来设置窗口的宽高
     */
    public void setWindowWidthAndHeigh(int width, int heigh) {
        // Portrait sizing needs both a portrait orientation and width below height; anything else
        // uses the landscape branch. For 1080x1920 portrait the cell is 360 wide and 240 tall; the
        // icon's bottom padding comes from 240/7 = 34 and the text size from 240/6 = 40, each
        // passed through px2dip.
        if (Utils.isScreenOriatationPortrait(mContext) && width < heigh) {
            Log.i("qqqq", "shu");
            Constant.isVertical = true;
            int appheigh = heigh / 8 ;
            int appWidth = width / 3;

            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(appWidth, appheigh);
            appLL.setLayoutParams(layoutparams);
            appIcon.setPadding(0, 0, 0, Utils.px2dip(mContext, appheigh / 7));
            appName.setTextSize(Utils.px2dip(mContext, appheigh / 6));
            // Measuring with UNSPECIFIED specs lets the icon and cell report their own size
            // without limits from a parent, before they have been laid out.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            appIcon.measure(w, h);
            appLL.measure(w, h);
            int appIcomWidth = appIcon.getMeasuredWidth();
            int appIcomHeigh = appIcon.getMeasuredHeight();
            Constant.APPICONHEIGH = appIcomHeigh;
            Constant.APPICONWIDTH = appIcomWidth;

            // Measured width goes into appTotalWidth and measured height into appTotalHeigh; the
            // assignment below keeps these names.
            int appTotalWidth = appLL.getMeasuredWidth();
            int appTotalHeigh = appLL.getMeasuredHeight();
            Constant.APPTOTALHEIGH = appTotalHeigh;
            Constant.APPTOTALWIDTH = appTotalWidth;
        } else {
            Log.i("qqqq", "heng");
            Constant.isVertical = false;
            // For 1920x1080 landscape the cell is 320 wide (1920/6) and 216 tall (1080/5).
            int appheigh = heigh / 5 ;
            int appWidth = width / 6;

            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(appWidth, appheigh);
            appLL.setLayoutParams(layoutparams);
            appName.setTextSize(Utils.px2dip(mContext, appheigh / 6));
            appIcon.setPadding(0, 0, 0, Utils.px2dip(mContext, appheigh / 7));
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            appIcon.measure(w, h);
            appLL.measure(w, h);
            int appIcomWidth = appIcon.getMeasuredWidth();
            int appIcomHeigh = appIcon.getMeasuredHeight();
            Constant.APPICONHEIGH = appIcomHeigh;
            Constant.APPICONWIDTH = appIcomWidth;

            // The names hold swapped values here and are swapped back when stored, so
            // APPTOTALHEIGH still gets the measured height and APPTOTALWIDTH the measured width,
            // the same as the portrait branch.
            int appTotalWidth = appLL.getMeasuredHeight();
            int appTotalHeigh = appLL.getMeasuredWidth();
            Log.i("setWindowWidthAndHeigh", "heigh:" + appTotalHeigh + "--width:" + appTotalWidth);
            Constant.APPTOTALHEIGH = appTotalWidth;
            Constant.APPTOTALWIDTH = appTotalHeigh;
        }
    }

    /**
     * 显示应用程序的图标和名称
     */
    public void setData(Drawable appicon, String apptitle) {
        appIcon.setImageDrawable(appicon);
        appName.setText(apptitle);
    }

    /**
     * 显示LauncherInfo中的应用程序数据
     */
    public void setData(LauncherInfo launcherApp) {
        // A Drawable takes precedence over the image address; if both are null the icon keeps
        // whatever image it already showed.
        if (launcherApp.getAppicon() != null) {
            appIcon.setImageDrawable(launcherApp.getAppicon());
        } else if (launcherApp.getAppPic() != null) {
            Glide.with(mContext).load(launcherApp.getAppPic()).into(appIcon);
        }
        appName.setText(launcherApp.getApptitle());
    }

    public void setData(GameInfo gameInfo) {
        // The launcher icon is shown while loading and also if the load fails.
        Glide.with(mContext)
                .load(gameInfo.getIconUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(appIcon);
        appName.setText(gameInfo.getGameName());
    }

}
