/*
 * Non-cancelable dialog for adjusting a speed gain and choosing the speed unit. Its seek bar
 * stores its progress under "seek_bar_progress", with 20 as the zero point, and shows it as a
 * signed percentage. Each time the dialog is shown it restores that progress and the unit saved
 * under "speed_unit". Releasing the bar sends a gain ratio to OnRatioChangeListener, unit tab
 * changes go to OnTabChangeListener, and OnDialogStateListener hears about each show and dismiss.
 */
package com.android.launcher2.view;

import XTLibrary.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.launcher2.bean.SpeedUnit;
import com.android.launcher2.utils.SharedPreferencesUtil;

public class TwSpeedGainDialog extends Dialog {
    private TextView mSeekBarValue;
    private TwSpeedUnitView mSwitchUnitView;
    private SpeedUnit unitEnum;
    private int mGainValue;
    private SeekBar mSeekBar;
    private ImageView mExit;
    /**
     * Ratio reported at progress 40, 20 steps above the zero point; progress 0 gives its negative.
     */
    private static final float GAIN_RANGE = 0.2f;
    private SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance();

    private OnDialogStateListener onDialogStateListener;

    private OnRatioChangeListener onRatioChangeListener;
    private OnTabChangeListener onTabChangeListener;

    public TwSpeedGainDialog(Context context) {
        super(context, R.style.GainDialog);
        sharedPreferencesUtil.init(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_car_speed_gain_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initEvent();
    }

    @Override
    public void show() {
        if (onDialogStateListener != null) {
            onDialogStateListener.onDialogShow();
        }
        // refreshView follows super.show because the views are created in onCreate during the
        // first show.
        super.show();
        refreshView();
        //把缓存的数据初始化
    }

    private void initView() {
        mExit = findViewById(R.id.iv_exit);
        mSeekBar = findViewById(R.id.seekbar);
        mSeekBarValue = findViewById(R.id.tv_gain_value);
        mSwitchUnitView = findViewById(R.id.switch_speed_unit_view);

    }

    private void initEvent() {
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSwitchUnitView.setOnTabChangeListener(tabChangeListener);
        mExit.setOnClickListener(onClickListener);
    }

    private void refreshView() {
        // Progress 20 is the zero point: 20 shows "0%", 35 shows "15%", 5 shows "-15%".
        int progress = (int) sharedPreferencesUtil.getParams("seek_bar_progress", 20);
        mSeekBar.setProgress(progress);

        // Stored 0 selects km; any other value selects mph. Tab changes are forwarded, not written
        // here.
        int unit = (int) sharedPreferencesUtil.getParams("speed_unit", 0);

        if (progress == 20) {
            mSeekBarValue.setText("0%");
        } else
            mSeekBarValue.setText(progress - 20 + "%");
        if (unit == 0) {
            setSpeedUnit(SpeedUnit.UNIT_KM);
        } else
            setSpeedUnit(SpeedUnit.UNIT_MPH);

    }

    public SpeedUnit getSpeedUnit() {
        return unitEnum;
    }

    private void setSpeedUnit(SpeedUnit unit) {
        this.unitEnum = unit;
        mSwitchUnitView.setSpeedUnit(unit);
    }

    public int getGainValue() {
        return mGainValue;
    }

    /**
     * Runs on every progress change, including refreshView's setProgress, so the preference always
     * holds the last bar position.
     */
    private void setGainValue(int progress) {
        this.mGainValue = progress - 20;
        mSeekBarValue.setText((mGainValue + "%"));
        sharedPreferencesUtil.setParams("seek_bar_progress", progress);
    }


    @Override
    public void dismiss() {
        if (onDialogStateListener != null) {
            onDialogStateListener.onDialogDismiss();
        }
        super.dismiss();
    }


    public interface OnRatioChangeListener {
        void onRatioChanged(float value);
    }

    public interface OnTabChangeListener {
        void onTabChanged(SpeedUnit unit);
    }


    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setGainValue(progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            int i = seekBar.getProgress();
            // Ratio = (progress - 20) / 20 * 0.2; progress 30 gives 0.1, progress 10 gives -0.1.
            float value = (((i - 20) / 20.0f) * GAIN_RANGE);
            onRatioChangeListener.onRatioChanged(value);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Exit is the only close path in the dialog's own views, since back and outside taps
            // are disabled.
            dismiss();
        }
    };

    private TwSpeedUnitView.OnTabChangeListener tabChangeListener = new TwSpeedUnitView.OnTabChangeListener() {
        @Override
        public void onTabChanged(SpeedUnit unit) {
            if (onTabChangeListener != null) {
                onTabChangeListener.onTabChanged(unit);
            }
        }
    };

    /**
     * Setters return the dialog so calls can be chained.
     */
    public TwSpeedGainDialog setRatioChangeListener(OnRatioChangeListener listener) {
        this.onRatioChangeListener = listener;
        return this;
    }

    public TwSpeedGainDialog setTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
        return this;
    }


    public interface OnDialogStateListener {
        void onDialogShow();

        void onDialogDismiss();
    }

    public TwSpeedGainDialog setOnDialogStateListener(OnDialogStateListener onDialogStateListener) {
        this.onDialogStateListener = onDialogStateListener;
        return this;
    }

}
