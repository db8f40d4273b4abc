/*
 * Plays one video URI in a MediaView through a static TWVideo connection, mirroring playback state
 * to the platform service and to a static ThridVideoView. onCreate opens TWVideo and registers
 * mHandler. onResume loads the URI, records the resume service state and posts START after 500 ms,
 * which seeks to 0, plays and hands the view over. While running, PROGRESS reposts itself every
 * second to push position and playing state. Incoming brake, key and source messages steer play,
 * pause, seek and ducking. onDestory nulls mTW, so onCreate must run again before any other
 * method.
 */
package com.pelvivel.xtlibrary.twproject.video.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.video.utils.TWVideo;
import com.pelvivel.xtlibrary.twproject.video.view.ThridVideoView;

public class ThridVideoModel <P extends BasePresenter> extends BaseModel {
    private static final String TAG="ThridVideoModel";
    /**
     * Both values are written to the service under REQUEST_SERVICE and kept in mService. START
     * masks mService with 0x8f: 9 & 0x8f = 9 matches ACTIVITY_RUSEME, while 0x89 & 0x8f = 0x89
     * does not, so only a resumed state plays.
     */
    private static final int ACTIVITY_PAUSE = 0x89;
    private static final int ACTIVITY_RUSEME = 9;
    private static final int REQUEST_SERVICE = 0x9e00;
    private static final int RETURN_MOVIE = 0x9e09;
    /**
     * Static, so every instance shares one connection and one player; whichever instance ran
     * onCreate last owns it.
     */
    private static TWVideo mTW = null;
    private static ThridVideoView mVideoModelView;
    private boolean isError = false;

    public MediaView mMediaPlayer = null;
    private int mService = 0;
    private boolean mBrake = false;

    /**
     * Must be set before onCreate, since the handler and player listeners call mVideoModelView
     * directly.
     */
    public static void setmVideoModelView(ThridVideoView mPresenterV) {
        mVideoModelView = mPresenterV;
    }
    /**
     * mTW must be opened before the MediaView is attached to it. The listeners set here route both
     * errors and completion to the view.
     */
    public void onCreate( Context context,boolean isSdkIntL){
        mTW = TWVideo.open(isSdkIntL, false, context);
        mTW.addHandler(TAG,mHandler);
        mTW.mMediaPlayer = new MediaView(context);
        mTW.mMediaPlayer.setOnErrorListener(errorListener);
        mTW.mMediaPlayer.setOnCompletionListener(completionListener);
    }
    private static final int PROGRESS = 0xff01;
    /**
     * Cancelling pending START and PROGRESS keeps the delayed auto-play and the progress loop from
     * running while paused. requestService also moves mService off the resume value, so a START
     * that slipped through would not play.
     */
    public void onPause(){
        if (isPlaying()){
            videoPause();
        }

        requestService(ACTIVITY_PAUSE);
        mHandler.removeMessages(START);
        mHandler.removeMessages(PROGRESS);
    }
    public void onRestart(){

    }

    /**
     * START is delayed 500 ms after the path is set, and it plays only if mService still holds the
     * resume value. An onPause in that window cancels it. notifyChange reports the state as it
     * stands before playback starts.
     */
    public void onResume(Uri data) {
        mTW.mMediaPlayer.setVideoPath(data.toString());
      requestService(ACTIVITY_RUSEME);
        duck(false);
        mTW.write(769, 0xff);
        mHandler.sendEmptyMessageDelayed(START,500);
        notifyChange();
    }

    private static final int START = 0xff04;
    /**
     * The handler is removed before the connection closes so no further messages reach this model.
     * mTW is nulled last, after it has released the source.
     */
    public void onDestory() {
        mTW.mMediaPlayer.setVisibility(View.GONE);
        mTW.mMediaPlayer.stopPlayback();
        mTW.removeHandler(TAG);
        mTW.requestSource(false);
        mTW.close();
        mTW = null;
    }

    @SuppressLint("SdCardPath")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case 517: {
                        // brake
                        mBrake = (msg.arg1 == 0) ? false : true;
                        mVideoModelView.setBrake(mBrake);
                        break;
                    }
                    case RETURN_MOVIE: {
                        // An arg1 value with no matching case leaves playback unchanged.
                        switch (msg.arg1) {
                            case 1: {
                                // ok
                                if (isPlaying()) {
                                    videoPause();
                                } else {
                                    // videoPlay toggles, and here the player is known to be
                                    // stopped, so this starts it.
                                    videoPlay();
                                }
                                break;
                            }
                            case 9: {
                                // fwd_long
                                ffwd();
                                break;
                            }
                            case 10: {
                                // rev_long
                                rew();
                                break;
                            }

                            // Dropping a pending START keeps onResume's delayed auto-play from
                            // undoing this pause.
                            case 6: {
                                if (isPlaying()) {
                                    videoPause();
                                }
                                mHandler.removeMessages(START);
                                break;
                            }
                            case 5: {
                                //on
                                if (!isPlaying()) {
                                    videoPlay();
                                }
                                break;
                            }
                            case 7: {
                                // Duck ON
                                duck(true);
                                break;
                            }
                            case 8: {
                                // Duck OFF
                                duck(false);
                                break;
                            }
                        }
                        break;
                    }
                    case 769: {
                        // current source changed
                        mTW.mSource = (msg.arg1 & 0xFF);
                        if (mTW.mSource != 9) {
                            if (isPlaying()) {
                                videoPause();
                            }
                        }
                        break;
                    }
                    case PROGRESS:{
                        // Negative readings are clamped to 0. If position exceeds duration, the
                        // method returns before rescheduling, so the loop stops until videoPlay
                        // posts PROGRESS again.
                        if (isPlaying()) {
                            int duration = mTW.mMediaPlayer.getDuration();
                            int current = mTW.mMediaPlayer.getCurrentPosition();
                            mTW.mCurrentPos = current;

                            if (duration < 0) {
                                duration = 0;
                            }

                            if (current < 0) {
                                current = 0;
                            }

                            if (current > duration){
                                return true;
                            }

                            int scurrenttime = current / 1000;
                            int mcurrenttime = scurrenttime / 60;
                            int hcurrenttime = mcurrenttime / 60;

                            scurrenttime = scurrenttime % 60;
                            mcurrenttime = mcurrenttime % 60;
                            hcurrenttime = hcurrenttime % 24;

                            mTW.mCurrentPos = current;
                            mVideoModelView.onProgressBar(mTW.mCurrentPos,duration);
                            int percentage = duration > 0 ? (current * 100) / duration : 0;
                        }
                        // Playing state is reported and the next tick scheduled even when not
                        // playing. Removing first keeps at most one PROGRESS queued.
                        mVideoModelView.onPlayingState(isPlaying());
                        mHandler.removeMessages(PROGRESS);
                        mHandler.sendEmptyMessageDelayed(PROGRESS,1000);
                        break;
                    }
                    case START:{
                        if ((getService() & 0x8f) == ACTIVITY_RUSEME){
                            // Seeks to the start before playing. Because videoPlay toggles, this
                            // starts playback only when the player is stopped.
                            seekTo(0);
                            videoPlay();
                            mTW.mMediaPlayer.setVisibility(View.VISIBLE);
                            mVideoModelView.onMediaView(mTW.mMediaPlayer);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.toString() + "");
            }
            return false;
        }

    });

    /**
     * Stores the state locally so START can check it without asking the service.
     */
    private void requestService(int activity){
        mService = activity;
        mTW.write(REQUEST_SERVICE,activity);
    }

    private int getService(){
        return mService;
    }

    /**
     * An index at or past mCLength yields an empty name instead of reading outside the list.
     */
    private String getFileName(){
        if(mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength){
            return (mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mName);

        }
        return "";
    }

    /**
     * Packs bit 7 as playing and the low 7 bits as percent. For example, playing at 30000 of
     * 120000 ms gives 25, and 0x80 | 25 = 153. The same value goes out under both codes with 9.
     * Percent stays 0 when duration is 0 or position exceeds it. current * 100 fits an int only up
     * to about 21,474,836 ms.
     */
    private void notifyChange() {
        int percentage = 0;

        int duration = mTW.mMediaPlayer.getDuration();
        int current = mTW.mMediaPlayer.getCurrentPosition();


        if (duration < 0) {
            duration = 0;
        }
        if (current < 0) {
            current = 0;
        }

        if (duration > 0 && current <= duration) {
            percentage = (current * 100) / duration;
        }
        mTW.write(40704,
                9,
                (isPlaying() ? 0x80 : 0x00)
                        | (percentage & 0x7f));
        mTW.write(771,
                9,
                (isPlaying() ? 0x80 : 0x00)
                        | (percentage & 0x7f));
        mVideoModelView.onMediaName(getFileName());
    }

    private void stop() {
        mTW.mMediaPlayer.stopPlayback();
        mHandler.removeMessages(PROGRESS);
        notifyChange();
    }

    public void seekTo(int msec) {
        mTW.mMediaPlayer.seekTo(msec);
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not also call the completion
     * listener. The view gets setCompletion either way.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mVideoModelView.setCompletion();
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mVideoModelView.setCompletion();
        }
    };

    private boolean isPlaying() {
        return  mTW.mMediaPlayer.isPlaying();
    }

    private void duck(boolean duck) {
        if (duck) {
            mTW.mMediaPlayer.setVolume(0.5f, 0.5f);
        } else {
            mTW.mMediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Steps back 10 s, only while playing. Seeking happens only if the target is strictly between
     * 0 and duration; at 8000 ms the target is -2000, so nothing moves rather than clamping to 0.
     */
    public void rew() {
        if(mTW.mMediaPlayer.isPlaying()){
            int step = 10000;
            int current = mTW.mMediaPlayer.getCurrentPosition();
            current -= step;
            if (current > 0 && current < mTW.mMediaPlayer.getDuration()) {
                mTW.mMediaPlayer.seekTo(current);
            }
        }
    }

    /**
     * Steps forward 15 s, only while playing. With duration 60000 and position 50000, the target
     * 65000 is not below duration and is ignored.
     */
    public void ffwd() {
        if(mTW.mMediaPlayer.isPlaying()){
            int step = 15000;
            int current = mTW.mMediaPlayer.getCurrentPosition();
            current += step;
            if (current > 0 && current < mTW.mMediaPlayer.getDuration()) {
                mTW.mMediaPlayer.seekTo(current);
            }
        }
    }

    /**
     * Acts as a toggle. Starting requests the source, starts the player, restarts the one-second
     * PROGRESS loop and reports the new state.
     */
    public void videoPlay() {
        if (isPlaying()) {
            videoPause();
        } else {
            mTW.requestSource(true);
            mTW.mMediaPlayer.start();
            mHandler.removeMessages(PROGRESS);
            mHandler.sendEmptyMessageDelayed(PROGRESS,1000);
            notifyChange();
        }
    }

    /**
     * Saves the position into mTW.mCurrentPos, stops the progress loop and reports. Nothing
     * happens when already paused.
     */
    public void videoPause() {
        if (isPlaying()){
            mTW.mCurrentPos = mTW.mMediaPlayer.getCurrentPosition();
            mTW.mMediaPlayer.pause();
            mHandler.removeMessages(PROGRESS);
            notifyChange();
        }

    }
}
