/*
 * Plays a video ad in a full-screen dialog and reports each outcome (prepared, pass, skip, cancel,
 * fail, mute, dismiss) through an AdsCallBack. createDialog resets the shared static state,
 * inflates the layout, starts playback and a polling runnable, then registers listeners for
 * prepare, completion, error, back key, cancel and dismiss. Every 500 ms the runnable refreshes
 * the remaining-time label and the skip countdown, and marks the ad skippable. Progress, skip
 * flag, volume, handler and runnable are static, so every dialog this class creates shares them
 * and each createDialog call resets them.
 */
package com.tortafen.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tortafen.ads.R;
import com.tortafen.ads.manager.AdsManager;
import com.tortafen.ads.manager.MediaManager;
import com.tortafen.ads.model.AdsCallBack;
import com.tortafen.ads.model.VideoAdRealTime;
import com.tortafen.ads.utils.AdDebugHelper;

public class UiVideoDialog {
	
	private final static String TAG = "UiVideoDialog";
	/**
	 * Set by the poller once playback reaches SKIP_TIME_MS. It lets the skip button and back key
	 * dismiss, and makes onDismiss report a skip. Cleared before the completion, error and
	 * near-end dismissals so those are not reported as skips.
	 */
	static boolean mSkipAd;
	public static String URL = "http://media-streaming.example/video-ad.ism/Manifest";
	/**
	 * Polling task that reposts itself every 500 ms until onDismiss removes it from mHandler.
	 */
	static Runnable runnable;
	/**
	 * Highest playback position seen, in ms. It only moves forward, is used to seek back after a
	 * re-prepare, and is passed to the callbacks.
	 */
	static int mCurrentPosition = 0;
	/**
	 * Both stay -1 until the poller reads a real duration from the VideoView.
	 */
	static int mRemainingTime = -1;
	static int mDuration = -1;
	static int SKIP_TIME_MS = 1000 * 30; //30 second, Skip AD.
	static Handler mHandler = new Handler();
	/**
	 * Either 1 (sound on) or 0 (muted); reapplied in onPrepared so the mute state survives a
	 * re-prepare.
	 */
	static float mVolume = 1;

	/**
	 * Wraps the id and url in a VideoAdRealTime and delegates to the main overload.
	 */
	public static Dialog createDialog(final Context context, String adId,String url, final AdsCallBack callBack) {
		VideoAdRealTime adRealTime = new VideoAdRealTime();
		adRealTime.setAdId(adId);
		adRealTime.setUrl(url);
		return createDialog(context, adRealTime, callBack);
	}
	
	public static Dialog createDialog(final Context context, final VideoAdRealTime videoAdRealTime ,final AdsCallBack callBack) {
		AdDebugHelper.debugLog(TAG, "UiVideoDialog createDialog()");
		
		// Statics still hold the previous dialog's values, so they are reset before this dialog's
		// listeners start reading them.
		mCurrentPosition = 0;
		mRemainingTime = -1;
		mVolume = 1;
		mSkipAd = false; //Reset, skip ad

		final Dialog dialog = new Dialog(context, R.style.TransparentDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_play_video);
		dialog.setCancelable(true);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		final VideoView videoView = (VideoView) dialog.findViewById(R.id.video_view);
		videoView.setDrawingCacheEnabled(true);
		
		final RelativeLayout relativeLayoutBG = (RelativeLayout) dialog.findViewById(R.id.relativelayout_bg);
		final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
		final TextView textviewSkipTime = (TextView) dialog.findViewById(R.id.textview_skip_time);
		final LinearLayout linearlayoutSkipAd = (LinearLayout) dialog.findViewById(R.id.linearlayout_skip_ad);
		final TextView textviewCurrentTime = (TextView) dialog.findViewById(R.id.textview_current_time);
		final ImageView imageViewSkipTime = (ImageView) dialog.findViewById(R.id.imageview_skip_time);
		final ImageView imageViewVolume = (ImageView) dialog.findViewById(R.id.imageview_volume);
		final LinearLayout closeDialog = (LinearLayout) dialog.findViewById(R.id.close_dialog);
		final TextView textviewCancel = (TextView) dialog.findViewById(R.id.textview_cancel);
		final TextView textviewClose = (TextView) dialog.findViewById(R.id.textview_close);
		
		final Animation aniFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		final Animation aniFadeOot = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		
		runnable = new Runnable() {
			
			@Override
			public void run() {
				// The spinner shows whenever the view is not playing, which covers buffering and
				// the paused state behind the close panel.
				if(videoView != null){
					if(!videoView.isPlaying()) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.INVISIBLE);
					}
					
					mDuration = videoView.getDuration();
					
					// Before preparation the duration is not a real length, so ticks do nothing
					// but repost until a usable duration arrives.
					if(mDuration > 500){// Video Duration > 0.5 sec
						// Keeping the maximum stops a lower reported position, such as right after
						// a re-prepare, from moving the countdown backwards.
						if(videoView.getCurrentPosition() >= mCurrentPosition) {
							mCurrentPosition = videoView.getCurrentPosition();
						}
						mRemainingTime = mDuration - mCurrentPosition;
						if(mRemainingTime >= 0) {
							// Example: 95,400 ms remaining gives 95 s, so min = 1 and sec = 35,
							// shown as "1" and "35".
							long min = (mRemainingTime/1000 % 3600) /60;
							long sec = (mRemainingTime/1000 % 60);
							textviewCurrentTime.setText(String.format(context.getString(R.string.ad_time), String.format("%d", min), String.format("%02d", sec)));
							// The skip button appears only for ads longer than 31,000 ms. A 20 s
							// ad never shows it; a 45 s ad shows a countdown first.
							if(mDuration > SKIP_TIME_MS+1000) { //Duration > Skip time + 1 sec
								if(mCurrentPosition < SKIP_TIME_MS) {
									//Seconds left until the ad can be skipped
									long sec2;
									if(mDuration < SKIP_TIME_MS) {
										sec2 = mDuration - mCurrentPosition;
									} else {
										// Example: at position 12,300 ms this gives 17,700, shown
										// as 17 seconds.
										sec2 = SKIP_TIME_MS - mCurrentPosition;
									}
									textviewSkipTime.setText(String.format(context.getString(R.string.skip_ad_seconds), String.format("%d", sec2/1000)));
									imageViewSkipTime.setVisibility(View.GONE);
								} else{
									textviewSkipTime.setText(context.getString(R.string.skip_ad));
									imageViewSkipTime.setVisibility(View.VISIBLE);
									mSkipAd = true;
								}
								//Show Skip AD Button
								linearlayoutSkipAd.setVisibility(View.VISIBLE);
							}else{
								//Hide Skip AD Button
								linearlayoutSkipAd.setVisibility(View.GONE);
							}
						}
						
						// Being within 0.5 s of the end counts as finished. The flag is cleared so
						// onDismiss does not report a skip.
						if(mCurrentPosition+500 >= mDuration) { //Within 0.5 sec of the end
							//Video play is complete
							if(callBack != null){
								callBack.onResultPassListener();
							}
							mSkipAd = false;
							dialog.dismiss();
						}
					}
				}
				// Reposts unconditionally, even after the dismiss above; only removeCallbacks in
				// onDismiss ends the loop.
				mHandler.postDelayed(runnable, 500);
			}
		};
		
		//SET VIDEO AD
		try {
			// The played stream URL is built from the ad's multi-rate data by AdsManager.
			String url = AdsManager.getMultiRateUrl(videoAdRealTime.getMultiRate());
			AdDebugHelper.debugLog(TAG, "getAdId():" + videoAdRealTime.getAdId());
			AdDebugHelper.debugLog(TAG, "getMultiRateUrl():" + url);
			videoView.setVideoURI(Uri.parse(url));
			videoView.setVisibility(View.VISIBLE);
			videoView.requestFocus();
			videoView.start();
			
			// A fresh handler replaces the static one before posting, so onDismiss removes the
			// runnable from the handler it actually runs on.
			mHandler = new Handler();
			mHandler.post(runnable);
			//Check if impression is uploaded.
			AdsManager.checkAndUploadAdImpressionTask(context, videoAdRealTime.getAdId());
		} catch (Exception e) {
			// Any setup failure reports an error and dismisses; onDismiss still runs its reporting
			// and cleanup.
			if(callBack != null) {
				callBack.onResultErrorListener();
			}
			dialog.dismiss();
			e.printStackTrace();
		}
		
		linearlayoutSkipAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before the skip time has passed are ignored.
				if(mSkipAd) {
					dialog.dismiss();
				}
			}
		});

		videoView.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(final MediaPlayer mediaPlayer) {
				// Once the stream is ready, the black background, volume icon and timer replace
				// the loading spinner, with fades only for views not already in their target
				// state.
				relativeLayoutBG.setBackgroundColor(context.getResources().getColor(R.color.black));
				if(callBack != null) {
					callBack.onResultPreparedListener();
				}
				videoView.setVisibility(View.VISIBLE);
				if(progressBar.getVisibility() != View.GONE)
					progressBar.startAnimation(aniFadeOot);
				progressBar.setVisibility(View.GONE);
				
				if(imageViewVolume.getVisibility() != View.VISIBLE)
					imageViewVolume.startAnimation(aniFadeIn);
				imageViewVolume.setVisibility(View.VISIBLE);
				
				videoView.requestFocus();
				videoView.start();
				
				// If playback had already advanced, resume from the highest recorded position
				// instead of the start.
				if(mCurrentPosition > 0 && videoView != null)
					videoView.seekTo(mCurrentPosition);
				
				if(textviewCurrentTime.getVisibility() != View.VISIBLE)
				{
					textviewCurrentTime.startAnimation(aniFadeIn);
				    textviewCurrentTime.setVisibility(View.VISIBLE);
				}

				mediaPlayer.setVolume(mVolume, mVolume);
				setVolumeView(mediaPlayer, mVolume);
				
			    AdDebugHelper.debugLog(TAG, "onPrepared getDuration:" + mediaPlayer.getDuration());
				imageViewVolume.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mediaPlayer != null) {
							// Toggles between full volume and mute, telling the callback true when
							// muting and false when unmuting, then updates the icon.
							if(mVolume == 1.0f) {
								if(callBack != null) {
									callBack.onResultMuteBtnListener(true);
								}
								mVolume = 0.0f;
								mediaPlayer.setVolume(mVolume, mVolume);
							} else {
								if(callBack != null) {
									callBack.onResultMuteBtnListener(false);
								}
								mVolume = 1.0f;
								mediaPlayer.setVolume(mVolume, mVolume);
							}
							setVolumeView(mediaPlayer, mVolume);
						}
					}
				});
				
				mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
		            @Override
		            public void onBufferingUpdate(MediaPlayer mp, int percent) {
		            	AdDebugHelper.debugLog(TAG, "Buffering update: " + percent + "%");
		            }
		        });
			}
			
			void setVolumeView(MediaPlayer mp, float volume) {
				// Chooses the muted icon only for volume 0; any other value shows the volume-up
				// icon.
				if(volume == 0.0f) {
					imageViewVolume.setImageResource(R.drawable.ic_volume_off_white_36dp);
				} else {
					imageViewVolume.setImageResource(R.drawable.ic_volume_up_white_36dp);
				}
			}
		});

		
		// 任務完成
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				AdDebugHelper.debugLog(TAG, "setOnCompletionListener");
				if(callBack != null){
					// Natural completion counts as a pass and is never reported as a skip.
					callBack.onResultPassListener();
				}
				mSkipAd = false;
				dialog.dismiss();
			}
		});
		
		// 錯誤監聽
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AdDebugHelper.debugLog(TAG, "setOnErrorListener what:" + what + " extra:" + extra);
				if(AdDebugHelper.checkOpen()){
					MediaManager.getMediaError(what, extra);
				}

				// Errors on MediaManager's bypass list are reported as a pass; all others go to
				// both fail callbacks, with a detail string and a message.
				if(MediaManager.byPassErrorList(what, extra)){
					if(callBack != null){
						callBack.onResultPassListener();
					}
				} else {
					if(callBack != null) {
						callBack.onResultVideoFailListener(MediaManager.getMediaErrorStr(what, extra));
						callBack.onResultFailListener(MediaManager.getMediaErrorMsg(what, extra));
					}
				}
				mSkipAd = false;
				dialog.dismiss();
				return true; //Will cause OnCompletionListener failed 
			}
		});
		
		// Back Button
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				// Back is always consumed. Before the skip time, the first press pauses and shows
				// the close panel, and presses while the panel is visible do nothing. After the
				// skip time, it dismisses, which onDismiss reports as a skip.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(closeDialog.getVisibility() != View.VISIBLE) {
						if(!mSkipAd) {
							videoView.pause();
							closeDialog.setVisibility(View.VISIBLE);
						} else {
							dialog.dismiss();
						}
					}
					result = true;
				}
				return result;
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(callBack != null) {
					// Reports the cancel with the position reached and the duration, then
					// dismisses so onDismiss runs too.
					callBack.onResultCancelListener(videoAdRealTime, mCurrentPosition, mDuration);
				}
				dialog.dismiss();
				AdDebugHelper.debugLog(TAG, "onCancel");
			}
		});
		
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			}
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AdDebugHelper.debugLog(TAG, "onDismiss");
				// Every dismissal path ends here. A skip is uploaded and reported before the
				// general dismiss callback, and the poller is stopped even when there is no
				// callback.
				if(callBack != null) {
					AdDebugHelper.debugLog(TAG, "mSkipAd:" + mSkipAd);
					if(mSkipAd) {
						AdsManager.uploadAdSkipTask(context, videoAdRealTime.getAdId());
						callBack.onResultSkipADListener(videoAdRealTime, mCurrentPosition, mDuration);
					}
					callBack.onResultDismissListener(videoAdRealTime, mCurrentPosition, mDuration);
				}
				mHandler.removeCallbacks(runnable);
			}
		});
		
		textviewCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel on the close panel hides it and resumes the paused playback.
				if(closeDialog.getVisibility() != View.GONE) {
					closeDialog.setVisibility(View.GONE);
					videoView.start();
				}
			}
		});
		
		textviewClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming close reports a cancel with the current progress, then dismisses.
				if(callBack != null) {
					callBack.onResultCancelListener(videoAdRealTime, mCurrentPosition, mDuration);
				}
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
