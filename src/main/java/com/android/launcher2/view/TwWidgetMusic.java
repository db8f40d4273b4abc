/*
 * A music player widget showing album art, scrolling song and singer titles, an optional progress
 * bar and prev/play/next buttons. Each constructor ends in the three-argument one, which inflates
 * and wires the views before applying XML attributes, because the attribute step writes into those
 * views. Button clicks are sent to TWManager with source code 3. Playback data arrives through the
 * TWAPI music callback registered during construction, which can update the play icon, title,
 * album art and progress.
 */
package com.android.launcher2.view;

import XTLibrary.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.launcher2.bean.MusicInfo;
import com.android.launcher2.common.TWAPI;
import com.android.launcher2.common.TWManager;

/**
 * Description: 音乐播放器
 */

public class TwWidgetMusic extends LinearLayout implements View.OnClickListener, TWAPI.OnMusicDataCallBack {
    private static final String TAG = "TwWidgetMusic";
    // 专辑、上一首、播放、下一首、歌名、歌手、进度
    private ImageView mIvAlbum, mIvPrev, mIvPlay, mIvNext;
    private ProgressBar mProgress;
    private TextView mTvSong, mTvSinger;
    private View mMusicView;
    private boolean isMarquee = true;

    public TwWidgetMusic(Context context) {
        this(context, null);
    }

    public TwWidgetMusic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwWidgetMusic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initParams(context, attrs);
    }

    private void initView(Context context) {
        // Inflated into this view, so mMusicView is this LinearLayout and bindId looks up its
        // children.
        mMusicView = LayoutInflater.from(context).inflate(R.layout.widget_music, this);

        mIvAlbum = bindId(R.id.iv_music_album);
        mIvPrev = bindId(R.id.iv_music_prev);
        mIvPlay = bindId(R.id.iv_music_play);
        mIvNext = bindId(R.id.iv_music_next);
        mProgress = bindId(R.id.progress);
        mTvSong = bindId(R.id.tv_music_song);
        mTvSinger = bindId(R.id.tv_music_singer);

        mIvPrev.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mIvNext.setOnClickListener(this);

        // Both titles start scrolling right away; TwWidgetMultiMedia stops and restarts them
        // through stopMarquee and the two set methods.
        setSongMarquee();
        setSingerMarquee();
        TWAPI.getInstance().addMusicDataCallBack(this);
    }

    private void initParams(Context context, AttributeSet attrs) {
        // Values are read by position in the widget_music styleable. 5 and 4 are song size and
        // colour, 3 and 2 singer size and colour, and 0 the album. 8, 7 and 6 are the previous,
        // play and next images, and 1 says whether to show progress.
        TypedArray array = context.obtainStyledAttributes(attrs, com.android.launcher.R.styleable.widget_music);

        float defSongTextSize = context.getResources().getDimension(R.dimen.tw_dp_h25);
        float defSingerTextSize = context.getResources().getDimension(R.dimen.tw_dp_h20);

        int defSongTextColor = context.getResources().getColor(R.color.def_text_color);
        int defSingerTextColor = context.getResources().getColor(R.color.def_text_color);
        int defAlbumResId = R.drawable.media_music_default;
        int defWidgetPrev = R.drawable.sel_prev;
        // onMusicDataChanged picks this image's state through setImageLevel, so a replacement play
        // image should respond to levels.
        int defWidgetPlay = R.drawable.lev_play;
        int defWidgetNext = R.drawable.sel_next;

        float songTextSize = array.getDimension(5, defSongTextSize);
        float singerTextSize = array.getDimension(3, defSingerTextSize);
        int songTextColor = array.getColor(4, defSongTextColor);
        int singerTextColor = array.getColor(2, defSingerTextColor);

        int albumResId = array.getResourceId(0, defAlbumResId);
        int widgetPrevResId = array.getResourceId(8, defWidgetPrev);
        int widgetPlayResId = array.getResourceId(7, defWidgetPlay);
        int widgetNextResId = array.getResourceId(6, defWidgetNext);

        // The progress bar is hidden unless the attribute is set to true.
        boolean isShowProgress = array.getBoolean(1, false);
        // Recycled only after every value is read; the array must not be used afterwards.
        array.recycle();

        // getDimension returns pixels, so the sizes are set in pixels, as the public setters do.
        mTvSong.setTextSize(TypedValue.COMPLEX_UNIT_PX, songTextSize);
        mTvSong.setTextColor(songTextColor);

        mTvSinger.setTextSize(TypedValue.COMPLEX_UNIT_PX, singerTextSize);
        mTvSinger.setTextColor(singerTextColor);

        mProgress.setVisibility(isShowProgress ? VISIBLE : GONE);

        mIvAlbum.setImageResource(albumResId);
        mIvPrev.setImageResource(widgetPrevResId);
        mIvPlay.setImageResource(widgetPlayResId);
        mIvNext.setImageResource(widgetNextResId);
    }

    public void setSongTextSize(float songTextSize) {
        mTvSong.setTextSize(TypedValue.COMPLEX_UNIT_PX, songTextSize);
    }

    public void setSongTextColor(int songTextColor) {
        mTvSong.setTextColor(songTextColor);
    }

    public void setSingerTextSize(float singerTextSize) {
        mTvSinger.setTextSize(TypedValue.COMPLEX_UNIT_PX, singerTextSize);
    }

    public void setSingerTextColor(int singerTextColor) {
        mTvSinger.setTextColor(singerTextColor);
    }

    public void setAlbum(int resId) {
        mIvAlbum.setImageResource(resId);
    }

    public void setPrevImageResource(int resId) {
        mIvPrev.setImageResource(resId);
    }

    public void setPlayImageResource(int resId) {
        mIvPlay.setImageResource(resId);
    }

    public void setNextImageResource(int resId) {
        mIvNext.setImageResource(resId);
    }

    //跑马灯，歌名
    public void setSongMarquee() {
        mTvSong.setSelected(true);
    }

    //跑马灯，歌手
    public void setSingerMarquee() {
        mTvSinger.setSelected(true);
    }

    //停止跑马灯
    public void stopMarquee() {
        mTvSong.setSelected(false);
        mTvSinger.setSelected(false);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T bindId(int id) {
        return (T) mMusicView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_music_prev:
                // Every button here passes 3, the same value TwWidgetMultiMedia handles as music.
                TWManager.getInstance().doPrev(3);
                break;
            case R.id.iv_music_play:
                TWManager.getInstance().doPlay(3);
                break;
            case R.id.iv_music_next:
                TWManager.getInstance().doNext(3);
                break;
        }
    }

    @Override
    public void onMusicDataChanged(MusicInfo music) {
        // The play state doubles as the image level of the play button, so state values must line
        // up with the levels of the play drawable.
        int level = music.getPlayState();
        Log.d(TAG, "onMusicDataChanged: " + level + " getSongName():" + music.getSongName() + " getSingerName():" + music.getSingerName());
        //播放状态改变，播放状态
        if (music.isPlayTag()) {
            mIvPlay.setImageLevel(level);
        }
        //歌名变化
        if (music.isTag()) {
            // The title changes only when isTag is set; otherwise the previous name stays even if
            // the update carries another.
            mTvSong.setText(music.getSongName());
        }

        // Album art, unlike the title, is refreshed on every update: a null bitmap puts back the
        // default image.
        if (music.getAlbumBitmap() != null) {
            mIvAlbum.setImageBitmap(music.getAlbumBitmap());
        } else {
            //默认图片
            mIvAlbum.setImageResource(R.drawable.media_music_default);
        }

        // Progress is applied even while the bar is hidden by the show-progress attribute.
        mProgress.setProgress(music.getProgress());
    }
}
