/*
 * Builds and runs a full-screen video ad in a Dialog, playing the ad's URL through a MediaPlayer
 * drawn on a SurfaceView. Playback starts only after the dialog's surface is created, which calls
 * prepareAsync; onPrepared then starts the video and posts a 500 ms polling Runnable that drives
 * the countdown and skip button. Progress, duration, skip state, volume and the surface and video
 * sizes live in static fields, so every dialog built here shares them, and createDialog resets all
 * but the volume and sizes. Each outcome (prepared, completed, failed, skipped, cancelled,
 * dismissed, muted) is reported through the AdsCallBack.
 */
package com.tortafen.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.ads.R;
import com.tortafen.ads.manager.AdsManager;
import com.tortafen.ads.manager.MediaManager;
import com.tortafen.ads.model.AdsCallBack;
import com.tortafen.ads.model.VideoAdRealTime;
import com.tortafen.ads.utils.AdDebugHelper;
import com.tortafen.ads.utils.UtilityApi;

import java.util.Timer;

public class UiSurfaceViewVideoDialog {
    private static final String TAG = "UiSurfaceViewVideoDialog";
    /**
     * Set by the poller once playback passes SKIP_TIME_MS on a long enough video; it makes the
     * skip button dismiss and makes onDismiss report a skip.
     */
    static boolean mSkipAd = false;
    /**
     * Highest playback position seen so far in ms; the poller only ever raises it, so a backwards
     * jump never shrinks the reported progress.
     */
    static int mCurrentPosition = 0;
    /**
     * Computed as mDuration minus mCurrentPosition; -1 means no poll has measured it yet.
     */
    static int mRemainingTime = -1;
    static int mDuration = -1;
    /**
     * Playback time in ms before the skip button becomes active; the button is shown only for
     * videos longer than this plus one second.
     */
    static int SKIP_TIME_MS = 30000;
    static Handler mHandler = new Handler();
    static Runnable runnable;
    /**
     * Not reset by createDialog, so a mute choice carries over to the next ad.
     */
    static float mVolume = 1; //1:開聲音,0:關聲音
    private static Timer mTimer = new Timer(true);
    /**
     * Surface size from surfaceChanged and video size from onVideoSizeChanged; setVideoSize needs
     * both pairs, and nothing is resized while either video dimension is 0.
     */
    static int mSurfaceViewWidth = 0;
    static int mSurfaceViewHeight = 0;
    static int mMediaPlayerWidth = 0;
    static int mMediaPlayerHeight = 0;

    /**
     * Wraps the id and multi-rate string in a new VideoAdRealTime so both overloads share one
     * setup path.
     */
    public static Dialog createDialog(Context context, String adId, String multiRate, final AdsCallBack callBack) {
        VideoAdRealTime video = new VideoAdRealTime();
        video.setAdId(adId);
        video.setMultiRate(multiRate);
        return createDialog(context,video,callBack);
    }

    /**
     * Returns the dialog unshown; the caller must show it, because the player is prepared only
     * when the surface appears. The dialog is returned even when setup fails and
     * onResultErrorListener has fired.
     */
    public static Dialog createDialog(final Context context, final VideoAdRealTime videoAdRealTime, final AdsCallBack callBack) {
        AdDebugHelper.debugLog(TAG,"UiSurfaceViewVideoDialog createDialog()");
        // Clears the shared playback state left by an earlier dialog, so the poller and the
        // callbacks start from zero progress and unknown duration.
        mSkipAd = false;
        mCurrentPosition = 0;
        mRemainingTime = -1;
        mDuration = -1;

        // The multi-rate string is resolved to the actual media URL, which is later parsed into
        // the Uri given to the player.
        String path=AdsManager.getMultiRateUrl(videoAdRealTime.getMultiRate());
        final String adId=videoAdRealTime.getAdId();
        AdDebugHelper.debugLog(TAG,"getAdId():"+adId);
        AdDebugHelper.debugLog(TAG,"getMultiRateUrl():"+path);

        final Uri uri = Uri.parse(path);

        final Dialog dialog = new Dialog(context, R.style.TransparentDialog);
        final MediaPlayer mMediaPlayer = new MediaPlayer();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_surface_view_video);
        dialog.setCancelable(true);
        // Keeps the display awake for the whole ad, since no user input is expected while it
        // plays.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        	
        	@Override
        	public void onDismiss(DialogInterface arg0) { 
        		try {
        			if (mTimer!=null)
        				mTimer.cancel();
	        		if(mMediaPlayer != null){
	        			mMediaPlayer.stop();
	        			mMediaPlayer.reset();
	        			mMediaPlayer.release();
	        		}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
            	arg0.dismiss();
            }
	        	
        });

        final SurfaceView mSurfaceView = (SurfaceView) dialog.findViewById(R.id.surface_view);
        final RelativeLayout relativeLayoutBG = (RelativeLayout) dialog.findViewById(R.id.relativelayout_bg);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        final TextView textviewSkipTime = (TextView) dialog.findViewById(R.id.textview_skip_time);
        final LinearLayout linearlayoutSkipAd = (LinearLayout) dialog.findViewById(R.id.linearlayout_skip_ad);
        final TextView textviewCurrentTime = (TextView) dialog.findViewById(R.id.textview_current_time);
        final ImageView imageViewSkipTime = (ImageView) dialog.findViewById(R.id.imageview_skip_time);
        final ImageView imageViewVolume = (ImageView) dialog.findViewById(R.id.imageview_volume);

        final LinearLayout closeDialog=(LinearLayout) dialog.findViewById(R.id.close_dialog);
        final TextView textviewCancel=(TextView)dialog.findViewById(R.id.textview_cancel);
        final TextView textviewClose=(TextView)dialog.findViewById(R.id.textview_close);
        
        final Animation aniFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        final Animation aniFadeOot = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        
        
        try {
            SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    AdDebugHelper.debugLog(TAG,"surfaceCreated");
                    // The player can only render once it has a valid holder, so preparation is
                    // deferred to this point rather than started in createDialog.
                    mSurfaceView.setVisibility(View.VISIBLE);
                    try {
                        mMediaPlayer.setDisplay(holder);
                        mMediaPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    AdDebugHelper.debugLog(TAG,"surfaceChanged");
                    // Records the surface size, then re-fits the view in case the video size
                    // arrived first.
                    mSurfaceViewWidth = width;
                    mSurfaceViewHeight = height;
                    setVideoSize(mSurfaceView);
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    AdDebugHelper.debugLog(TAG,"surfaceDestroyed");
                    // When the surface goes away the player is released and the dialog is closed,
                    // as the video cannot continue without a display.
                    if (mTimer!=null)
                        mTimer.cancel();
                    if(mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };
            mSurfaceView.getHolder().addCallback(surfaceCallback);

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    AdDebugHelper.debugLog(TAG,"setOnCompletionListener 播放結束");
                    if (callBack != null) {
                        callBack.onResultPassListener();
                    }
                    // Cleared before dismissing so a video watched to the end is never reported as
                    // skipped by onDismiss.
                    mSkipAd = false;
                    mp.stop();
                    mp.reset();
                    mp.release();
                    dialog.dismiss();
                }

            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AdDebugHelper.debugLog(TAG,"播放發生錯誤 MediaPlayer onError what:"+what+" extra:"+extra);
                    if (AdDebugHelper.checkOpen()) {
                        MediaManager.getMediaError(what, extra);
                    }

                    if (callBack != null) {
                        AdDebugHelper.debugLog(TAG,"getMediaErrorStr:"+ MediaManager.getMediaErrorStr(what, extra));
                        callBack.onResultVideoFailListener(MediaManager.getMediaErrorStr(what, extra));
                    }

                    // A server-died error with extra 0 is reported as a pass; every other error is
                    // reported as a fail, after the failure text has been sent in either case.
                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED && extra == 0) {
                        if (callBack != null) {
                            callBack.onResultPassListener();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResultFailListener(MediaManager.getMediaErrorMsg(what, extra));
                        }
                    }
                    dialog.dismiss();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });

            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                    mMediaPlayerWidth = width;
                    mMediaPlayerHeight = height;
                    AdDebugHelper.debugLog(TAG,"onVideoSizeChanged");
                    setVideoSize(mSurfaceView);
                }
            });

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mediaPlayer) {
                    AdDebugHelper.debugLog(TAG,"setOnPreparedListener");
                    mediaPlayer.start();
                    // The black background is set only once video is playing, hiding the loading
                    // look behind it.
                    relativeLayoutBG.setBackgroundColor(context.getResources().getColor(R.color.black));
                    if (callBack != null) {
                        callBack.onResultPreparedListener();
                    }
                    if(progressBar.getVisibility() != View.GONE) {
                        progressBar.startAnimation(aniFadeOot);
                    }
                    progressBar.setVisibility(View.GONE);

                    if(imageViewVolume.getVisibility() != View.VISIBLE) {
                        imageViewVolume.startAnimation(aniFadeIn);
                    }
                    
                    imageViewVolume.setVisibility(View.VISIBLE);
                    // Seeks back to the stored position when it is positive and within the video,
                    // letting a re-prepared player resume rather than restart.
                    if (mCurrentPosition > 0 && mCurrentPosition <= mediaPlayer.getDuration()){
                        mediaPlayer.seekTo(mCurrentPosition);
                    }
                    if(textviewCurrentTime.getVisibility() != View.VISIBLE) {
                        textviewCurrentTime.startAnimation(aniFadeIn);
                        textviewCurrentTime.setVisibility(View.VISIBLE);
                    }
                    
                    // Applies the shared volume, so an ad muted earlier starts muted.
                    mediaPlayer.setVolume(mVolume,mVolume);
                    setVolumeView(mediaPlayer,mVolume);
                    // Each tap flips mVolume between 1 and 0, tells the callback whether the ad is
                    // now muted, and swaps the icon to match.
                    imageViewVolume.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mediaPlayer != null) {
                                if (mVolume == 1.0f) {
                                    if (callBack != null) {
                                        callBack.onResultMuteBtnListener(true);
                                    }
                                    mVolume = 0.0f;
                                    mediaPlayer.setVolume(mVolume, mVolume);
                                } else {
                                    if (callBack != null) {
                                        callBack.onResultMuteBtnListener(false);
                                    }
                                    mVolume = 1.0f;
                                    mediaPlayer.setVolume(mVolume, mVolume);
                                }
                                setVolumeView(mediaPlayer,mVolume);
                            }
                        }
                    });

                    // The poller is started only here, after playback begins; runnable is already
                    // assigned because preparation cannot start before createDialog returns and
                    // the dialog is shown.
                    mHandler = new Handler();
                    mHandler.post(runnable);
                }

                // Shows the muted icon when the volume is exactly 0 and the speaker icon
                // otherwise.
                void setVolumeView(MediaPlayer mediaPlayer,float volume){
                    if (volume == 0.0f) {
                        imageViewVolume.setImageResource(R.drawable.ic_volume_off_white_36dp);
                    }else{
                        imageViewVolume.setImageResource(R.drawable.ic_volume_up_white_36dp);
                    }
                }
            });

            // The impression is uploaded as soon as a non-empty source is set, before playback;
            // with an empty path no source is set and only the fail callback fires.
            if (UtilityApi.checkStringNotEmpty(path)){
                mMediaPlayer.setDataSource(context,uri);
                AdsManager.checkAndUploadAdImpressionTask(context, adId);
            } else {
                AdDebugHelper.debugToast(context, "File URL/path is empty");
                AdDebugHelper.debugLog(TAG,"File URL/path is empty");
                if (callBack != null) {
                    callBack.onResultFailListener("File URL/path is empty");
                }
            }

            // Polls playback every 500 ms to update the countdown and skip button
            runnable = new Runnable() {
                public void run() {
                    // isPlaying throws IllegalStateException once the player has been released;
                    // returning here skips the re-post, which ends the polling loop.
                    if (mMediaPlayer != null ) {
                        boolean isPlaying;
                        try {
                            isPlaying=mMediaPlayer.isPlaying();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (isPlaying)
                             progressBar.setVisibility(View.INVISIBLE);
                        else
                            progressBar.setVisibility(View.VISIBLE);
                        mDuration = mMediaPlayer.getDuration();
                        // Durations of 500 ms or less are treated as not yet known, so no
                        // countdown is drawn from them.
                        if (mDuration > 500) {
                            if (mMediaPlayer.getCurrentPosition() >= mCurrentPosition) {
                                mCurrentPosition = mMediaPlayer.getCurrentPosition();
                            }
                            // Example: duration 90000 and position 14700 give 75300 ms left, so
                            // seconds = 75 % 60 = 15 and minutes = (75 % 3600) / 60 = 1, shown as
                            // 1 and 15.
                            mRemainingTime = mDuration - (mCurrentPosition);
                            if (mRemainingTime >= 0) {
                                long seconds = (mRemainingTime / 1000) % 60;
                                long minutes = ((mRemainingTime / 1000) % 3600) / 60;
                                textviewCurrentTime.setText(String.format(context.getString(R.string.ad_time), String.format("%d",minutes),String.format("%02d",seconds)));
                                // With SKIP_TIME_MS at 30000 the skip control appears only for
                                // videos over 31000 ms; shorter ads hide it and can't be skipped.
                                if (mDuration > SKIP_TIME_MS +1000) {
                                    if (mCurrentPosition < SKIP_TIME_MS) {
                                        // Example: position 12400 gives 30000 - 12400 = 17600 ms,
                                        // shown as 17 seconds until the skip button becomes
                                        // active.
                                        long showSkipTimeMS = mDuration < SKIP_TIME_MS ? (mDuration - mCurrentPosition) : (SKIP_TIME_MS - mCurrentPosition);
                                        textviewSkipTime.setText(String.format(context.getString(R.string.skip_ad_seconds),String.format("%d",showSkipTimeMS / 1000)));
                                        imageViewSkipTime.setVisibility(View.GONE);
                                    } else {
                                        textviewSkipTime.setText(context.getString(R.string.skip_ad));
                                        imageViewSkipTime.setVisibility(View.VISIBLE);
                                        // Once set, this stays true for the rest of the dialog,
                                        // because mCurrentPosition only grows.
                                        mSkipAd = true;
                                    }
                                    linearlayoutSkipAd.setVisibility(View.VISIBLE);
                                } else {
                                    linearlayoutSkipAd.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // The poll repeats every 500 ms until onDismiss removes it or the player
                    // throws above.
                    mHandler.postDelayed(runnable, 500);
                }

            };

            // Taps before the skip time has passed do nothing.
            linearlayoutSkipAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSkipAd) {
                        dialog.dismiss();
                    }
                }
            });
            // The first Back press pauses the video and shows the close/cancel panel; Back is
            // always consumed, so it never cancels the dialog directly.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (closeDialog.getVisibility()!=View.VISIBLE) {
                            try {
                                mMediaPlayer.pause();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            closeDialog.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                    return false;
                }
            });

            // Reports how far the ad got before dismissing; the dismiss listener then also fires
            // for the same dialog.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface arg0) {
              		if (callBack != null) {
              			callBack.onResultCancelListener(videoAdRealTime,mCurrentPosition,mDuration);
              			}
              		dialog.dismiss();
              		AdDebugHelper.debugLog(TAG,"onCancel");
                }

            });

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
              @Override
              public void onShow(DialogInterface arg0) {
                }

            });


            // Fires after every dismissal path: completion, error, skip, close, cancel or surface
            // loss.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    AdDebugHelper.debugLog(TAG,"onDismiss");
                    if (callBack != null) {
                        AdDebugHelper.debugLog(TAG,"mSkipAd:"+mSkipAd);
                        // A skip is uploaded and reported only if the skip time had been reached,
                        // and the dismiss callback follows it.
                        if (mSkipAd) {
                            AdsManager.uploadAdSkipTask(context, videoAdRealTime.getAdId());
                            callBack.onResultSkipADListener(videoAdRealTime, mCurrentPosition, mDuration);
                        }
                        callBack.onResultDismissListener(videoAdRealTime, mCurrentPosition, mDuration);
                    }
                    // Stops the 500 ms poller so it no longer touches this dialog's views.
                    mHandler.removeCallbacks(runnable);
                }

            });

            // Hides the close panel and resumes playback from the paused position.
            textviewCancel.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
                    if (closeDialog.getVisibility()!=View.GONE) {
                        closeDialog.setVisibility(View.GONE);
                        try {
                            mMediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
            	}
            });

            // Closing from the panel counts as a cancel, so onResultCancelListener fires before
            // the dismiss callback.
            textviewClose.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onResultCancelListener(videoAdRealTime,mCurrentPosition,mDuration);
                    }
                    dialog.dismiss();
            	}
            });

        } catch (Exception e) {
        	e.printStackTrace();
            // Any setup failure, such as setDataSource throwing, is reported as a generic error.
            if (callBack != null) {
                callBack.onResultErrorListener();
            }
        }

        return dialog;
    }
    
    /**
     * Stretches the surface to the full surface width and scales its height by the video's aspect
     * ratio, centred in the parent; it acts only when the surface is taller than wide.
     */
    public static void setVideoSize(SurfaceView surfaceView){
        AdDebugHelper.debugLog(TAG,"setVideoSize");
        if (mMediaPlayerWidth != 0 && mMediaPlayerHeight != 0 ) {
            if (mSurfaceViewHeight >  mSurfaceViewWidth) {
                // Example: a 1080x1920 surface and 1280x720 video give a scale of 1080 / 1280 =
                // 0.84375 and a height of 720 * 0.84375 = 607.5, cast down to 607.
                float vWidth = ((float) mSurfaceViewWidth / mMediaPlayerWidth);
                AdDebugHelper.debugLog(TAG, "vWidth:" + vWidth);
                int setWidth = mSurfaceViewWidth;
                AdDebugHelper.debugLog(TAG, "setWidth:" + setWidth);
                float vHeight = (mMediaPlayerHeight * vWidth);
                AdDebugHelper.debugLog(TAG, "vHeight:" + vHeight);
                int setHeight = (int) vHeight;
                AdDebugHelper.debugLog(TAG, "setHeight:" + setHeight);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(setWidth, setHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                surfaceView.setLayoutParams(layoutParams);
            }
        }
    }
    
}
