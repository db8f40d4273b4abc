/*
 * A container that shows one of three child widgets (radio, music or Bluetooth music) and opens
 * the matching app when its areas are tapped. A media type read from XML attributes can pin one
 * child permanently through setMediaType. Otherwise the visible child follows media type changes
 * reported by the TWAPI callback. The isIntercept flag decides which of the two wins, and the
 * latest reported type is always stored in mediaSource.
 */
package com.android.launcher2.view;

import XTLibrary.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher2.common.TWAPI;
import com.android.launcher2.utils.AppUtil;

/**
 * Description: 封装的多媒体
 * 如果切换多媒体就动态更新音乐 收音机 蓝牙
 */

public class TwWidgetMultiMedia extends LinearLayout implements View.OnClickListener, TWAPI.OnMediaTypeCallBack {
    private static final String TAG = "TwWidgetMultiMedia";
    private View mMediaView;
    private TwWidgetRadio radio;
    private TwWidgetMusic music;
    private TwWidgetBtMusic btMusic;
    private int mediaType;//多媒体模式：01:AM,03:USB,08:蓝牙音乐
    /**
     * Latest type delivered by onMediaTypeChanged, recorded even while the display is pinned.
     */
    private int mediaSource;//单独开启广播 防止混乱
    private boolean isIntercept;//是否拦截多媒体广播 外侧设置后值变换后外侧自动滑动，切断 内测广播接收 数据

    public TwWidgetMultiMedia(Context context) {
        this(context, null);
    }

    public TwWidgetMultiMedia(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwWidgetMultiMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMediaView = LayoutInflater.from(context).inflate(R.layout.widget_multi_media, this);
        music = bindId(R.id.widget_music);
        radio = bindId(R.id.widget_radio);
        btMusic = bindId(R.id.widget_bt_music);

        music.setOnClickListener(this);
        radio.setOnClickListener(this);
        btMusic.setOnClickListener(this);
        TWAPI.getInstance().addMediaTypeCallBack(this);
        TypedArray array = context.obtainStyledAttributes(attrs, com.android.launcher.R.styleable.widget_media_multi);
        // Read from index 0 of the widget_media_multi styleable. When the attribute is absent the
        // value is 0, which leaves the display to follow callback updates.
        mediaType = array.getInt(0, 0);
        array.recycle();

        setMediaType(mediaType);

        mMediaView.findViewById(R.id.ll_widget_bt_music).setOnClickListener(this);
        mMediaView.findViewById(R.id.ll_widget_music).setOnClickListener(this);
        mMediaView.findViewById(R.id.ll_icon_freq).setOnClickListener(this);
    }

    // 根据media设置显示多媒体
    public void setMediaType(int media) {
        // 0 clears isIntercept; 1, 3 and 8 set it and show only the matching child. Any other
        // value changes neither the flag nor visibility. Example: with 3, the music child stays
        // visible even if the callback later reports 8.
        switch (media) {
            case 0:
                isIntercept = false;
                break;
            case 1:
                //收音机
                isIntercept = true;
                radio.setVisibility(VISIBLE);
                music.setVisibility(GONE);
                btMusic.setVisibility(GONE);

                break;
            case 3:
                //音乐
                isIntercept = true;
                music.setVisibility(VISIBLE);
                radio.setVisibility(GONE);
                btMusic.setVisibility(GONE);

                //打开跑马灯
                music.setSongMarquee();
                music.setSingerMarquee();
                break;
            case 8:
                isIntercept = true;
                //蓝牙
                btMusic.setVisibility(VISIBLE);
                music.setVisibility(GONE);
                radio.setVisibility(GONE);

                break;
        }
    }

    /**
     * Returns mediaSource, the last reported type, not the type passed to setMediaType; it is 0
     * until the first callback.
     */
    public int getMediaType() {
        return mediaSource;
    }

    //开启跑马灯
    public void openMarquee() {
        music.setSongMarquee();
        music.setSingerMarquee();
        // Restarts scrolling in both the music and Bluetooth titles, whether or not they are
        // visible.
        btMusic.setMarquee();
    }

    //关闭跑马灯
    public void closeMarquee() {
        music.stopMarquee();
        btMusic.stopMarquee();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T bindId(int id) {
        return (T) mMediaView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_widget_bt_music:
                AppUtil.getInstance().startBluetooth();
                break;
            case R.id.ll_widget_music:
                AppUtil.getInstance().startMusic();
                break;
            // Both the radio child and its frequency icon open the radio app.
            case R.id.widget_radio:
            case R.id.ll_icon_freq:
                AppUtil.getInstance().startRadio();
                break;
        }
    }

    @Override
    public void onMediaTypeChanged(int type) {
        mediaSource = type;
        // When pinned, the new type is only remembered and the visible child stays as it is.
        if (isIntercept) return;
        switch (type) {
            case 1:
                //收音机
                radio.setVisibility(VISIBLE);
                music.setVisibility(GONE);
                btMusic.setVisibility(GONE);
                break;
            case 3:
                //音乐
                music.setVisibility(VISIBLE);
                radio.setVisibility(GONE);
                btMusic.setVisibility(GONE);
                //打开跑马灯
                music.setSongMarquee();
                music.setSingerMarquee();
                break;
            // Unlike setMediaType, this path also restarts the Bluetooth title marquee.
            case 8:
                //蓝牙
                btMusic.setVisibility(VISIBLE);
                music.setVisibility(GONE);
                radio.setVisibility(GONE);
                //打开跑马灯
                btMusic.setMarquee();
                break;
        }
    }
}
