/*
 * Shows a radio status panel: the frequency, either as text or as a row of digit images, plus
 * decode type, unit and previous/band/next buttons. Each constructor path ends in the
 * three-argument one, which first inflates and binds the child views, hooks clicks and subscribes
 * to TWAPI radio data, then reads XML attributes to style the text and images. Each
 * onRadioDataChanged call writes the frequency into both the text view and the digit images, and
 * setFreqStyle only chooses which of the two is visible. Clicks go to AppUtil to open the radio,
 * or to TWManager prev/play/next calls with argument 1.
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

import com.android.launcher2.bean.RadioInfo;
import com.android.launcher2.common.TWAPI;
import com.android.launcher2.common.TWManager;
import com.android.launcher2.utils.AppUtil;

public class TwWidgetRadio extends LinearLayout implements View.OnClickListener, TWAPI.OnRadioDataCallBack {
    private ImageView mIvPrev, mIvBand, mIvNext;
    private ImageView mIvFreq1, mIvFreq2, mIvFreq3, mIvFreq4, mIvFreq5, mIvPoint;
    private TextView mTvFreq;
    private TextView mTvDecodeType;
    private TextView mTvUnit;
    private LinearLayout mFreqIconContainer;
    private View mRadioView;

    public TwWidgetRadio(Context context) {
        this(context, null);
    }

    public TwWidgetRadio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwWidgetRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run before initParams, because initParams styles the views that initView
        // binds; in the other order every field would still be null.
        initView(context);
        initParams(context, attrs);
    }

    private void initView(Context context) {
        // With this widget as root, inflate attaches the layout to it and returns the root, so
        // mRadioView is this widget and bindId searches its new children.
        mRadioView = LayoutInflater.from(context).inflate(R.layout.widget_radio, this);
        mFreqIconContainer = bindId(R.id.ll_icon_freq);
        mTvDecodeType = bindId(R.id.tv_decode_type);
        mTvFreq = bindId(R.id.tv_freq);
        mTvUnit = bindId(R.id.tv_freq_unit);
        mIvPrev = bindId(R.id.iv_radio_prev);
        mIvBand = bindId(R.id.iv_radio_band);
        mIvNext = bindId(R.id.iv_radio_next);
        mIvPoint = bindId(R.id.iv_freq_point);
        mIvFreq1 = bindId(R.id.iv_freq1);
        mIvFreq2 = bindId(R.id.iv_freq2);
        mIvFreq3 = bindId(R.id.iv_freq3);
        mIvFreq4 = bindId(R.id.iv_freq4);
        mIvFreq5 = bindId(R.id.iv_freq5);
        mIvPrev.setOnClickListener(this);
        mIvBand.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        mFreqIconContainer.setOnClickListener(this);

        // Every constructed instance subscribes here, and from then on updates arrive through
        // onRadioDataChanged.
        TWAPI.getInstance().addRadioDataCallBack(this);
    }

    private void initParams(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, com.android.launcher.R.styleable.widget_radio);
        int textColor = context.getResources().getColor(R.color.def_text_color);
        // The defaults are read in pixels (this one rounded to a whole pixel) because setTextSize
        // applies every size with COMPLEX_UNIT_PX.
        float freqTextSize = context.getResources().getDimensionPixelSize(R.dimen.tw_dp_w30);
        float decodeTextSize = context.getResources().getDimension(R.dimen.tw_dp_h30);
        float unitTextSize = context.getResources().getDimension(R.dimen.tw_dp_h30);
        int prevId = R.drawable.sel_prev;
        int bandId = R.drawable.sel_band;
        int nextId = R.drawable.sel_next;
        int freqPointId = R.drawable.shape_radius;
        int freqId = R.drawable.lev_num;
        // The attribute sizes, colors and images read below are all applied at the end of this
        // method.
        freqTextSize = array.getDimension(4, freqTextSize);
        decodeTextSize = array.getDimension(1, decodeTextSize);
        unitTextSize = array.getDimension(11, unitTextSize);
        // The integer passed to each get call selects the styleable entry, and the second argument
        // is the resource default used when the XML leaves that attribute out.
        int freqTextColor = array.getColor(3, textColor);
        int decodeTextColor = array.getColor(0, textColor);
        int unitTextColor = array.getColor(10, textColor);
        prevId = array.getResourceId(9, prevId);
        bandId = array.getResourceId(6, bandId);
        nextId = array.getResourceId(7, nextId);
        freqPointId = array.getResourceId(8, freqPointId);
        freqId = array.getResourceId(5, freqId);
        // Style 0 shows the text frequency; any other value shows the digit images.
        int freqStyle = array.getInt(2, 0);
        // Every value has been copied into locals by now, so the array can be returned to the pool
        // and is not touched again.
        array.recycle();
        setTextColor(mTvFreq, freqTextColor);
        setTextColor(mTvDecodeType, decodeTextColor);
        setTextColor(mTvUnit, unitTextColor);
        setTextSize(mTvFreq, freqTextSize);
        setTextSize(mTvDecodeType, decodeTextSize);
        setTextSize(mTvUnit, unitTextSize);
        // All five digit images share one drawable; onRadioDataChanged later sets each image's
        // level to the digit it should show.
        setImageResourceId(mIvFreq1, freqId);
        setImageResourceId(mIvFreq2, freqId);
        setImageResourceId(mIvFreq3, freqId);
        setImageResourceId(mIvFreq4, freqId);
        setImageResourceId(mIvFreq5, freqId);
        setImageResourceId(mIvPrev, prevId);
        setImageResourceId(mIvBand, bandId);
        setImageResourceId(mIvNext, nextId);
        setImageResourceId(mIvPoint, freqPointId);
        setFreqStyle(freqStyle);
    }

    /**
     * Only one of the two frequency views is visible at a time; the hidden one is GONE, so it
     * takes no layout space.
     */
    public void setFreqStyle(int freqStyle) {
        if (freqStyle == 0) {
            setVisibility(mTvFreq, true);
            setVisibility(mFreqIconContainer, false);
        } else {
            setVisibility(mFreqIconContainer, true);
            setVisibility(mTvFreq, false);
        }
    }

    /*-------------------------音源文本设置------------------------------*/
    public void setFreqTextSize(float freqTextSize) {
        setTextSize(mTvFreq, freqTextSize);
    }

    public void setFreqTextColor(int color) {
        setTextColor(mTvFreq, color);
    }

    public void setUnitTextSize(float unitTextSize) {
        setTextSize(mTvUnit, unitTextSize);
    }

    public void setUnitTextColor(int color) {
        setTextColor(mTvUnit, color);
    }

    public void setDecodeTextSize(float decodeTextSize) {
        setTextSize(mTvDecodeType, decodeTextSize);
    }

    public void setDecodeTextColor(int color) {
        setTextColor(mTvDecodeType, color);
    }

    /*-------------------------图片资源ID设置------------------------------*/
    public void setFreqImageResourceId(int id) {
        setImageResourceId(mIvFreq1, id);
        setImageResourceId(mIvFreq2, id);
        setImageResourceId(mIvFreq3, id);
        setImageResourceId(mIvFreq4, id);
        setImageResourceId(mIvFreq5, id);
    }

    public void setPrevImageResourceId(int id) {
        setImageResourceId(mIvPrev, id);
    }

    public void setNextImageResourceId(int id) {
        setImageResourceId(mIvNext, id);
    }

    public void setPointImageResourceId(int id) {
        setImageResourceId(mIvPoint, id);
    }


    /**
     * The cast is unchecked, so T is whatever type the assigned field has; an id whose view is of
     * another type fails with ClassCastException at that assignment.
     */
    private <T extends View> T bindId(int id) {
        return (T) mRadioView.findViewById(id);
    }

    private void setVisibility(View view, boolean isShow) {
        view.setVisibility(isShow ? VISIBLE : GONE);
    }

    private void setTextSize(TextView tv, float textSize) {
        // Sizes are raw pixels, so callers of the public text-size setters must pass pixel values,
        // not sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void setTextColor(TextView tv, int color) {
        tv.setTextColor(color);
    }

    private void setImageResourceId(ImageView iv, int id) {
        iv.setImageResource(id);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.ll_icon_freq:
                AppUtil.getInstance().startRadio();
                break;
            case R.id.iv_radio_prev:
                TWManager.getInstance().doPrev(1);
                break;
            case R.id.iv_radio_band:
                TWManager.getInstance().doPlay(1);
                break;
            case R.id.iv_radio_next:
                TWManager.getInstance().doNext(1);
                break;
        }
    }

    @Override
    public void onRadioDataChanged(RadioInfo radioInfo) {
        String freq = radioInfo.getFreq();
        mTvFreq.setText(freq);
        mTvDecodeType.setText(radioInfo.getDecodeType());
        mTvUnit.setText(radioInfo.getUnit());
        // The decimal point image is hidden only when the decode type is "AM", and shown for any
        // other type.
        if (radioInfo.getDecodeType().equals("AM")) {
            mIvPoint.setVisibility(View.GONE);
        } else {
            mIvPoint.setVisibility(View.VISIBLE);
        }
        // With the dot removed, the digit count picks which images are used. For example, "87.5"
        // becomes "875" (3 digits), so images 1–3 show 8, 7, 5 and images 4 and 5 are hidden.
        // "103.5" becomes "1035" (4 digits), so image 1 is hidden and images 2–5 show 1, 0, 3, 5.
        freq = freq.replace(".", "");
        switch (freq.length()) {
            case 3:
                setVisibility(mIvFreq1, true);
                setVisibility(mIvFreq4, false);
                setVisibility(mIvFreq5, false);
                // Each one-character substring is parsed to a digit from 0 to 9, which becomes the
                // image level.
                mIvFreq1.setImageLevel(Integer.valueOf(freq.substring(0, 1)));
                mIvFreq2.setImageLevel(Integer.valueOf(freq.substring(1, 2)));
                mIvFreq3.setImageLevel(Integer.valueOf(freq.substring(2)));
                break;
            case 4:
                setVisibility(mIvFreq1, false);
                setVisibility(mIvFreq4, true);
                setVisibility(mIvFreq5, true);
                mIvFreq2.setImageLevel(Integer.valueOf(freq.substring(0, 1)));
                mIvFreq3.setImageLevel(Integer.valueOf(freq.substring(1, 2)));
                mIvFreq4.setImageLevel(Integer.valueOf(freq.substring(2, 3)));
                mIvFreq5.setImageLevel(Integer.valueOf(freq.substring(3)));
                break;
            // Five digits show all five images, one digit each.
            case 5:
                setVisibility(mIvFreq1, true);
                setVisibility(mIvFreq4, true);
                setVisibility(mIvFreq5, true);
                mIvFreq1.setImageLevel(Integer.valueOf(freq.substring(0, 1)));
                mIvFreq2.setImageLevel(Integer.valueOf(freq.substring(1, 2)));
                mIvFreq3.setImageLevel(Integer.valueOf(freq.substring(2, 3)));
                mIvFreq4.setImageLevel(Integer.valueOf(freq.substring(3, 4)));
                mIvFreq5.setImageLevel(Integer.valueOf(freq.substring(4)));
                break;
            // Any other length leaves the digit images as they were, although the text views above
            // are already updated.
            default:
        }
    }
}
