/*
 * A Bluetooth music widget showing album art, a scrolling song title and prev/play/next buttons.
 * Each constructor ends in the three-argument one, which inflates the layout and wires the buttons
 * before applying XML attributes, because attribute handling writes into the views already found.
 * Button clicks go to TWManager with source code 8. Song titles arrive through the TWAPI Bluetooth
 * music callback that this view registers during construction.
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

import com.android.launcher2.bean.BtMusicInfo;
import com.android.launcher2.common.TWAPI;
import com.android.launcher2.common.TWManager;

public class TwWidgetBtMusic extends LinearLayout implements View.OnClickListener, TWAPI.OnBtMusicDataCallBack {
    // 专辑、上一首、播放、下一首、歌名
    private ImageView mIvAlbum, mIvPrev, mIvPlay, mIvNext;
    private TextView mTvSong;
    private View btView;

    public TwWidgetBtMusic(Context context) {
        this(context, null);
    }

    public TwWidgetBtMusic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwWidgetBtMusic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initParams(context, attrs);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout and returns this view, so btView is
        // this LinearLayout and bindId searches its children.
        btView = LayoutInflater.from(context).inflate(R.layout.widget_btmusic, this);
        mTvSong = bindId(R.id.tv_bt_music_song);

        mIvPrev = bindId(R.id.iv_bt_music_prev);
        mIvPlay = bindId(R.id.iv_bt_music_play);
        mIvNext = bindId(R.id.iv_bt_music_next);
        mIvAlbum = bindId(R.id.iv_bt_music_album);

        mIvPrev.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        setMarquee();
        // From here on onBtMusicDataChanged can update the title.
        TWAPI.getInstance().addBtMusicDataCallBack(this);
    }

    private void initParams(Context context, AttributeSet attrs) {
        // Attributes are read by position in the widget_bt_music styleable: 5 is text size, 4 text
        // colour, 0 album, 3 previous, 2 play and 1 next image. Each falls back to the default
        // declared just above.
        TypedArray array = context.obtainStyledAttributes(attrs, com.android.launcher.R.styleable.widget_bt_music);
        float defBtTextSize = context.getResources().getDimension(R.dimen.tw_dp_h24);
        int defBtTextColor = context.getResources().getColor(R.color.def_text_color);
        int defAlbumResId = R.drawable.media_music_default;
        int defBtPrevImageResource = R.drawable.sel_prev;
        int defBtPlayImageResource = R.drawable.btn_btmusic;
        int defBtNextImageResource = R.drawable.sel_next;

        float btTextSize = array.getDimension(5, defBtTextSize);
        int btTextColor = array.getColor(4, defBtTextColor);
        int albumResId = array.getResourceId(0, defAlbumResId);
        int btPrevImageResource = array.getResourceId(3, defBtPrevImageResource);
        int btPlayImageResource = array.getResourceId(2, defBtPlayImageResource);
        int btNextImageResource = array.getResourceId(1, defBtNextImageResource);

        // Recycled only after every value is read; the array must not be touched after this.
        array.recycle();
        // getDimension already returns pixels, so the size is applied in pixels, the same unit
        // setBtTitleTextSize expects.
        mTvSong.setTextSize(TypedValue.COMPLEX_UNIT_PX, btTextSize);
        mTvSong.setTextColor(btTextColor);
        mIvAlbum.setImageResource(albumResId);
        mIvPrev.setImageResource(btPrevImageResource);
        mIvPlay.setImageResource(btPlayImageResource);
        mIvNext.setImageResource(btNextImageResource);
    }

    public void setBtTitleTextSize(float titleTextSize) {
        mTvSong.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }

    public void setBtTitleTextColor(int titleTextColor) {
        mTvSong.setTextColor(titleTextColor);
    }

    public void setBtPrevImageResource(int resId) {
        mIvPrev.setImageResource(resId);
    }

    public void setBtPlayImageResource(int resId) {
        mIvPlay.setImageResource(resId);
    }

    public void setBtNextImageResource(int resId) {
        mIvNext.setImageResource(resId);
    }

    public void setAlbum(int resId) {
        mIvAlbum.setImageResource(resId);
    }

    //设置跑马灯，歌名
    public void setMarquee() {
        // Selection is what lets a TextView with marquee ellipsizing scroll; stopMarquee clears it
        // again.
        mTvSong.setSelected(true);
    }

    //停止跑马灯
    public void stopMarquee() {
        mTvSong.setSelected(false);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T bindId(int id) {
        return (T) btView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bt_music_prev:
                // Every button here passes 8, the same value TwWidgetMultiMedia handles as
                // Bluetooth music.
                TWManager.getInstance().doPrev(8);
                break;
            case R.id.iv_bt_music_play:
                TWManager.getInstance().doPlay(8);
                break;
            case R.id.iv_bt_music_next:
                TWManager.getInstance().doNext(8);
                break;
        }
    }

    @Override
    public void onBtMusicDataChanged(BtMusicInfo btMusic) {
        // Only the song name is taken from the update; album and buttons keep whatever was set
        // before.
        mTvSong.setText(btMusic.getSongName());
    }
}
