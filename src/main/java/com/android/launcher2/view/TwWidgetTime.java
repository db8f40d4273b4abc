/*
 * Shows a clock panel: the time as "HH:MM" text or as four digit images, along with date, week and
 * meridiem text. Construction inflates and binds the layout, makes the whole root open date
 * settings through AppUtil when clicked, and subscribes to TWAPI date callbacks before attributes
 * style the views. Each onDateChanged call receives four time digits and writes them into both the
 * text view and the digit images, and setTimeTextStyle-like switching in setTimeShowStyle decides
 * which one is visible.
 */
package com.android.launcher2.view;

import XTLibrary.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher2.bean.DateInfo;
import com.android.launcher2.common.TWAPI;
import com.android.launcher2.utils.AppUtil;

public class TwWidgetTime extends LinearLayout implements View.OnClickListener, TWAPI.OnDateCallBack {
    private TextView mTvTime, mTvDate, mTvWeek, mTvMeridiem;
    private ImageView mIvTime1, mIvTime2, mIvTime3, mIvTime4, mIvTimePoint;
    private LinearLayout mIconTimeContainer;
    private LinearLayout mRoot;
    private View mTimeView;

    public TwWidgetTime(Context context) {
        this(context, null);
    }

    public TwWidgetTime(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TwWidgetTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Views must be bound by initView before initParams applies sizes, colors and visibility
        // to them.
        initParams(context, attrs);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the layout to the widget and returns the widget
        // itself, which bindId then searches.
        mTimeView = LayoutInflater.from(context).inflate(R.layout.widget_time, this);
        mRoot = bindId(R.id.rl_time_container);
        mTvTime = bindId(R.id.tv_time_title);
        mTvDate = bindId(R.id.tv_date_title);
        mTvWeek = bindId(R.id.tv_week_title);
        mTvMeridiem = bindId(R.id.tv_meridiem);
        mIconTimeContainer = bindId(R.id.ll_icon_time);
        mIvTime1 = bindId(R.id.iv_time1);
        mIvTime2 = bindId(R.id.iv_time2);
        mIvTime3 = bindId(R.id.iv_time3);
        mIvTime4 = bindId(R.id.iv_time4);
        mIvTimePoint = bindId(R.id.iv_time_point);

        // Only the root container gets the listener, so onClick does not check which view was
        // tapped.
        mRoot.setOnClickListener(this);
        TWAPI.getInstance().addDateChangeCallBack(this);
    }

    private void initParams(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, com.android.launcher.R.styleable.widget_time);
        // Colors fall back to this shared resource and sizes to the dimensions below; the integer
        // in each get call selects the styleable entry.
        int textColor = getResources().getColor(R.color.workspace_icon_text_color);
        int id = R.drawable.lev_num;
        int idPoint = R.drawable.ic_point;
        float timeTextSize = getResources().getDimension(R.dimen.tw_dp_h75);
        float dateTextSize = getResources().getDimension(R.dimen.tw_dp_h35);
        float weekTextSize = getResources().getDimension(R.dimen.tw_dp_h35);
        float meridiemTextSize = getResources().getDimension(R.dimen.tw_dp_h35);
        timeTextSize = array.getDimension(11, timeTextSize);
        dateTextSize = array.getDimension(1, dateTextSize);
        weekTextSize = array.getDimension(13, weekTextSize);
        meridiemTextSize = array.getDimension(3, meridiemTextSize);
        int timeTextColor = array.getColor(10, textColor);
        int dateTextColor = array.getColor(0, textColor);
        int weekTextColor = array.getColor(12, textColor);
        int meridiemTextColor = array.getColor(2, textColor);
        // Date, week and meridiem are visible unless the XML turns them off.
        boolean isShowDate = array.getBoolean(4, true);
        boolean isShowWeek = array.getBoolean(6, true);
        boolean isShowMeridiem = array.getBoolean(5, true);
        // Style 0 shows the text time; any other value shows the digit images.
        int timeShowStyle = array.getInt(9, 0);
        idPoint = array.getResourceId(8, idPoint);
        id = array.getResourceId(7, id);
        array.recycle();
        setTextSize(mTvTime, timeTextSize);
        setTextSize(mTvDate, dateTextSize);
        setTextSize(mTvWeek, weekTextSize);
        setTextSize(mTvMeridiem, meridiemTextSize);
        setTextColor(mTvTime, timeTextColor);
        setTextColor(mTvDate, dateTextColor);
        setTextColor(mTvWeek, weekTextColor);
        setTextColor(mTvMeridiem, meridiemTextColor);
        // The separator image gets its own drawable, while the four digits share one and differ
        // only by image level.
        setImageResourceId(mIvTimePoint, idPoint);
        setImageResourceId(mIvTime1, id);
        setImageResourceId(mIvTime2, id);
        setImageResourceId(mIvTime3, id);
        setImageResourceId(mIvTime4, id);
        setShowDate(isShowDate);
        setShowWeek(isShowWeek);
        setShowMeridiem(isShowMeridiem);
        setTimeShowStyle(timeShowStyle);
    }

    /**
     * Exactly one of the two time views is visible; the other is GONE and takes no layout space.
     */
    public void setTimeShowStyle(int timeShowStyle) {
        if (timeShowStyle == 0) {
            mTvTime.setVisibility(View.VISIBLE);
            mIconTimeContainer.setVisibility(View.GONE);
        } else {
            mIconTimeContainer.setVisibility(View.VISIBLE);
            mTvTime.setVisibility(View.GONE);
        }
    }

    public void setShowDate(boolean isShowDate) {
        mTvDate.setVisibility(isShowDate ? VISIBLE : GONE);
    }

    public void setShowWeek(boolean isShowWeek) {
        mTvWeek.setVisibility(isShowWeek ? VISIBLE : GONE);
    }

    public void setShowMeridiem(boolean isShowMeridiem) {
        mTvMeridiem.setVisibility(isShowMeridiem ? VISIBLE : GONE);
    }

    /*-------------------------Time View Style------------------------------*/
    public void setTimeTextSize(float textSize) {
        setTextSize(mTvTime, textSize);
    }

    public void setDateTextSize(float textSize) {
        setTextSize(mTvDate, textSize);
    }

    public void setMeridiemTextSize(float textSize) {
        setTextSize(mTvMeridiem, textSize);
    }

    public void setWeekTextSize(float textSize) {
        setTextSize(mTvWeek, textSize);
    }

    public void setTimeTextColor(int color) {
        setTextColor(mTvTime, color);
    }

    public void setDateTextColor(int color) {
        setTextColor(mTvDate, color);
    }

    public void setWeekTextColor(int color) {
        setTextColor(mTvWeek, color);
    }

    public void setMeridiemTextColor(int color) {
        setTextColor(mTvMeridiem, color);
    }

    /**
     * Sizes are applied as raw pixels, so the public text-size setters expect pixel values.
     */
    private void setTextSize(TextView tv, float textSize) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void setTextColor(TextView tv, int color) {
        tv.setTextColor(color);
    }

    private void setImageResourceId(ImageView iv, int id) {
        // The scale type is reset on every image assignment so that a replaced drawable is also
        // scaled down to fit without cropping.
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setImageResource(id);
    }


    private <T extends View> T bindId(int id) {
        return (T) mTimeView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        AppUtil.getInstance().startDateSettings();
    }

    @Override
    public void onDateChanged(DateInfo dateInfo) {
        // The four values are the clock digits in order. For example, 1, 2, 3, 4 give the text
        // "12:34" and image levels 1, 2, 3, 4.
        String tv1 = String.valueOf(dateInfo.getTime1());
        String tv2 = String.valueOf(dateInfo.getTime2());
        String tv3 = String.valueOf(dateInfo.getTime3());
        String tv4 = String.valueOf(dateInfo.getTime4());
        mTvTime.setText(tv1 + tv2 + ":" + tv3 + tv4);
        mTvDate.setText(dateInfo.getDate());
        mTvWeek.setText(dateInfo.getWeek());
        mTvMeridiem.setText(dateInfo.getMeridiem());
        // Levels are set even while the images are hidden, so switching to the image style shows
        // the current time at once.
        mIvTime1.setImageLevel(dateInfo.getTime1());
        mIvTime2.setImageLevel(dateInfo.getTime2());
        mIvTime3.setImageLevel(dateInfo.getTime3());
        mIvTime4.setImageLevel(dateInfo.getTime4());
    }
}
