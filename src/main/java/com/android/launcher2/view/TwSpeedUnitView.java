/*
 * A two-tab switch between kilometre and mile speed units. Clicking a tab notifies the registered
 * OnTabChangeListener first, then highlights that tab and writes the choice to shared preferences
 * under "speed_unit". setSpeedUnit applies the same highlighting and saving without notifying
 * anyone, so callers can restore a saved unit. The applied unit is kept in unitEnum and read back
 * through getSpeedUnit.
 */
package com.android.launcher2.view;

import XTLibrary.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher2.bean.SpeedUnit;
import com.android.launcher2.utils.SharedPreferencesUtil;

/**
 * Description : 切换车速单位控件
 */
public class TwSpeedUnitView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private TextView mKmTab, mMphTab;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * Last unit applied by setTabViewState; null until setSpeedUnit is called or a tab is clicked
     * while a listener is set.
     */
    private SpeedUnit unitEnum;
    private SharedPreferencesUtil sharedPreferencesUtil;

    public TwSpeedUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initEvent();
    }

    private void initView() {
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_car_speed_unit_switch, this);
        mKmTab = (TextView) view.findViewById(R.id.tv_km);
        mMphTab = (TextView) view.findViewById(R.id.tv_mph);
    }

    private void initEvent() {
        mKmTab.setOnClickListener(this);
        mMphTab.setOnClickListener(this);
    }

    /**
     * The selected tab gets background level 1 and the checked colour, and the other gets level 0
     * and the unchecked colour, so the tab backgrounds need drawables that respond to level.
     * Stores 0 for km and 1 for mph. A null unit throws NullPointerException in the enum switch.
     */
    private void setTabViewState(SpeedUnit viewState) {
        unitEnum = viewState;
        switch (viewState) {
            case UNIT_KM:
                mKmTab.getBackground().setLevel(1);
                mKmTab.setTextColor(getResources().getColor(R.color.tab_checked_color));

                mMphTab.setTextColor(getResources().getColor(R.color.tab_unchecked_color));
                mMphTab.getBackground().setLevel(0);

                sharedPreferencesUtil.setParams("speed_unit", 0);
                break;
            case UNIT_MPH:
                mMphTab.getBackground().setLevel(1);
                mMphTab.setTextColor(getResources().getColor(R.color.tab_checked_color));

                mKmTab.setTextColor(getResources().getColor(R.color.tab_unchecked_color));
                mKmTab.getBackground().setLevel(0);

                sharedPreferencesUtil.setParams("speed_unit", 1);
                break;
        }
    }

    public SpeedUnit getSpeedUnit() {
        return unitEnum;
    }

    //设置速度单位
    public void setSpeedUnit(SpeedUnit unit) {
        setTabViewState(unit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_km:
                // Without a listener the click changes nothing: neither the highlight nor the
                // saved preference moves.
                if (null != mOnTabChangeListener) {
                    mOnTabChangeListener.onTabChanged(SpeedUnit.UNIT_KM);
                    setTabViewState(SpeedUnit.UNIT_KM);
                }
                break;
            case R.id.tv_mph:
                if (null != mOnTabChangeListener) {
                    mOnTabChangeListener.onTabChanged(SpeedUnit.UNIT_MPH);
                    setTabViewState(SpeedUnit.UNIT_MPH);
                }
                break;
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.mOnTabChangeListener = listener;
    }

    public interface OnTabChangeListener {
        void onTabChanged(SpeedUnit unit);
    }

}
