/*
 * Builds and returns a full-screen dialog that plays one video ad through ExoPlayer from a
 * multi-rate URL and reports its outcome through an AdsCallBack. createDialog resets the shared
 * static state, releases any earlier player, wires the dialog's views and listeners, then creates
 * a new player, prepares the media source and logs an impression before handing back the dialog
 * unshown. A self-rescheduling runnable on the main Handler reads the player's position to drive
 * the remaining-time label and a skip countdown that unlocks after SKIP_TIME_MS. Player, handler
 * and progress values live in static fields, so each call overwrites what an earlier dialog used,
 * and the dismiss listener tears them down.
 */
package com.tortafen.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Player.EventListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.tortafen.ads.R;
import com.tortafen.ads.manager.AdsManager;
import com.tortafen.ads.model.AdsCallBack;
import com.tortafen.ads.model.VideoAdRealTime;
import com.tortafen.ads.utils.AdDebugHelper;
import com.tortafen.ads.utils.EventLogger;
import com.tortafen.ads.utils.ExoPlayerHelper;
import com.tortafen.ads.utils.TrackSelectionHelper;

import java.util.Timer;

public class UiExoPlayerDialog {
	
	/**
	 * Convenience entry that wraps the ad id and the raw multi-rate value in a VideoAdRealTime and
	 * delegates to the main createDialog.
	 */
	public static Dialog createDialog(Context context,String adId,String multiRatein,AdsCallBack callBack) {
		VideoAdRealTime videoAdRealTime =new VideoAdRealTime();
		videoAdRealTime.setAdId(adId);
		videoAdRealTime.setMultiRate(multiRatein);
		return createDialog(context,videoAdRealTime,callBack);
	}
	
	private static final String TAG="UiExoPlayerDialog";
    private static SimpleExoPlayer player;

    private static boolean inErrorState;
    private static TrackGroupArray lastSeenTrackGroupArray;
    private boolean shouldAutoPlay;
    private static DataSource.Factory mediaDataSourceFactory;
    private static DefaultTrackSelector trackSelector;
    private static TrackSelectionHelper trackSelectionHelper;
    private static EventLogger eventLogger;
    private static SimpleExoPlayerView simpleExoPlayerView;

    private static Handler mainHandler;
    private static DebugTextViewHelper debugViewHelper;
    
    
    private static int resumeWindow;
    private static long resumePosition;
    private static boolean mInErrorState;
    private static TrackGroupArray mLastSeenTrackGroupArray;
    
    /**
     * Furthest playback position seen by the refresh runnable, in ms. It only grows, and it is the
     * position every callback receives.
     */
    static long mCurrentPosition=0;
    /**
     * -1 means not yet computed. The runnable sets these from player.getDuration().
     */
    static long mRemainingTime = -1 ;
    static long mDuration = -1;
    /**
     * True until the first STATE_READY, so the prepared callback and the reveal of the views run
     * once per dialog.
     */
    private static boolean mIsPreparing=true;
    /**
     * Playback time in ms after which the ad may be skipped.
     */
    static long SKIP_TIME_MS = 30000;
    /**
     * Set by the runnable once the skip point is passed. It gates the skip button and makes
     * dismissal report a skip.
     */
    static boolean mSkipAd;
    /**
     * Replaced with a new Handler on each createDialog call.
     */
    static Handler mHandler = new Handler();
    static Runnable runnable;
    static int mSurfaceViewWidth = 0;
    static int mSurfaceViewHeight = 0;
    static int mMediaPlayerWidth = 0;
    static int mMediaPlayerHeight = 0;
    
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static Timer mTimer = new Timer(true);
    
    /**
     * Current player volume, toggled between 1.0 and 0.0 by the volume button.
     */
    private static float mVolume=1.0f;
    /**
     * Marks that there is no resume point, so a following prepare starts from the default
     * position.
     */
    private static void clearResumePosition() {
      resumeWindow = C.INDEX_UNSET;
      resumePosition = C.TIME_UNSET;
    }
    
    
	/**
	 * Must run on a thread with a Looper, because the Handlers here are created without an
	 * explicit looper.
	 */
	public static Dialog createDialog(Context context,VideoAdRealTime videoAdRealTime,AdsCallBack callBack) {
		AdDebugHelper.debugLog(TAG, "UiExoPlayerDialog createDialog()");
		// Runs first so that mIsPreparing is true and the counters are reset before any listener
		// reads them.
		init();
		releasePlayer();
	    // releasePlayer stores a resume point and this call then discards it, so on this path the
	    // media is prepared from its start.
	    clearResumePosition();
	    // Resolves the raw multi-rate value into the URL that is parsed and played.
	    String mMultiRate=AdsManager.getMultiRateUrl(videoAdRealTime.getMultiRate());
	    String mAdId =videoAdRealTime.getAdId();
	    AdDebugHelper.debugLog(TAG, "getAdId():"+mAdId);
	    AdDebugHelper.debugLog(TAG, "getMultiRateUrl():"+mMultiRate);
        Uri uri = Uri.parse(mMultiRate);
        final Dialog dialog = new Dialog(context, R.style.TransparentDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exoplayer);
		dialog.setCancelable(true);
		// Keeps the screen on while the ad dialog is showing.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
    	dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					releasePlayer();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				dialog.dismiss();
			}
		});
		
		
		simpleExoPlayerView = (SimpleExoPlayerView) dialog.findViewById(R.id.player_view);
		// Hides the built-in playback controls, so the viewer cannot seek or pause from the player
		// view.
		simpleExoPlayerView.setUseController(false);
		simpleExoPlayerView.requestFocus();
		
		
		RelativeLayout relativeLayoutBG = (RelativeLayout) dialog.findViewById(R.id.relativelayout_bg);
		relativeLayoutBG.setBackgroundColor(context.getResources().getColor(R.color.black));
		
		ProgressBar progressBar= (ProgressBar) dialog.findViewById(R.id.progress_bar);
		
		final TextView textviewSkipTime= (TextView) dialog.findViewById(R.id.textview_skip_time);
		final LinearLayout linearlayoutSkipAd= (LinearLayout) dialog.findViewById(R.id.linearlayout_skip_ad);
		final TextView textviewCurrentTime= (TextView) dialog.findViewById(R.id.textview_current_time);
		final ImageView imageViewSkipTime= (ImageView) dialog.findViewById(R.id.imageview_skip_time);
		final ImageView imageViewVolume= (ImageView) dialog.findViewById(R.id.imageview_volume);
		final LinearLayout closeDialog = (LinearLayout) dialog.findViewById(R.id.close_dialog);
		TextView textviewCancel = (TextView) dialog.findViewById(R.id.textview_cancel);
		TextView textviewClose = (TextView) dialog.findViewById(R.id.textview_close);
    	
		// Refreshes the remaining time and the skip countdown every 500 ms
		mHandler = new Handler();
		runnable = new Runnable() {
		     @Override
		     public void run() {
		    	 // Updates nothing until a player exists, but still reschedules itself below.
		    	 if(player != null){
		    		 mDuration=player.getDuration();
		    		 
			    	 // A duration of 500 ms or less covers the unknown case (C.TIME_UNSET is
			    	 // negative), so the labels wait for a real duration.
			    	 if(mDuration > 500){
				    	 // Keeps mCurrentPosition from moving backwards, so a smaller reported
				    	 // position cannot raise the remaining time.
				    	 if(player.getCurrentPosition() >= mCurrentPosition){
				    		 mCurrentPosition = player.getCurrentPosition();
				    	 }
				    	 mRemainingTime = mDuration - mCurrentPosition;
				    	 
				    	 if(mRemainingTime >= 0){
					    	 // Example: 95,000 ms remaining gives 95 s, which is second 35 and
					    	 // minute 1, shown as "1" and "35".
					    	 long second = (mRemainingTime / 1000) % 60;
					    	 long minute = (mRemainingTime / 1000) % (60 * 60) / 60;
					    	 textviewCurrentTime.setText(String.format(context.getString(R.string.ad_time),String.format("%d",minute),String.format("%02d",second)));
					    	 
					    	 
					    	 // The countdown runs only for ads longer than SKIP_TIME_MS plus one
					    	 // second, which is over 31,000 ms with the default.
					    	 if(mDuration > (SKIP_TIME_MS + 1000)){
						    	 if(mCurrentPosition < SKIP_TIME_MS){
						    		 
						    		 // Example: at position 12,400 ms the skip time is 30,000 −
						    		 // 12,400 = 17,600 ms, shown as 17 seconds.
						    		 long skipTime = (mDuration < SKIP_TIME_MS) ? (mDuration - mCurrentPosition) : (SKIP_TIME_MS - mCurrentPosition);
						    		 
							    	 long skipSecond = skipTime / 1000;
							    	 textviewSkipTime.setText(String.format(context.getString(R.string.skip_ad_seconds),String.format("%d",skipSecond)));
							    	 imageViewSkipTime.setVisibility(View.GONE);
						    	 }else{
						    		 textviewSkipTime.setText(context.getString(R.string.skip_ad));
						    		 imageViewSkipTime.setVisibility(View.VISIBLE);
						    		 // Once set, it stays true until init runs or playback ends.
						    		 mSkipAd = true;
						    	 }
						    	 
					    	 }
				    	 }
			    	 }
		    	 }
		    	 
		    	 // Always reschedules, even without a player. The loop stops only when the dismiss
		    	 // listener removes this callback.
		    	 mHandler.postDelayed(runnable, 500);
		     }
		};

		
		// Starts the loop right away on the current thread's message queue.
		mHandler.post(runnable);
		
		
		imageViewVolume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(player != null){
					// Tells the callback true when muting and false when unmuting, before the
					// player volume changes.
					if(mVolume == 1.0f){
						if(callBack != null){
							callBack.onResultMuteBtnListener(true);
						}
						mVolume = 0.0f;
						player.setVolume(mVolume);
					}else{
						if(callBack != null){
							callBack.onResultMuteBtnListener(false);
						}
						mVolume = 1.0f;
						player.setVolume(mVolume);
					}
					setVolumeView(mVolume);
				}
			}
			
			void setVolumeView(float volume){
				// Picks the muted or unmuted icon to match the new volume.
				if(volume == 0.00f){
					imageViewVolume.setImageResource(R.drawable.ic_volume_off_white_36dp);
				}else{
					imageViewVolume.setImageResource(R.drawable.ic_volume_up_white_36dp);
				}
			}
		});


		
		linearlayoutSkipAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before the skip point are ignored. Dismissing after it lets the dismiss
				// listener report the skip.
				if(mSkipAd){
					dialog.dismiss();
				}
			}
		});
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back never closes the dialog. It pauses playback, shows the close overlay, and
				// returns true to consume the key even when the overlay is already visible.
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			    	if(closeDialog.getVisibility() != View.VISIBLE){
						if (player != null) {
					        player.setPlayWhenReady(false);
					     }
			    		closeDialog.setVisibility(View.VISIBLE);
			    	}
			        return true;
			    }
				return false;
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Reports the furthest position and the duration in ms, cast to int, before
				// dismissing, so the dismiss listener runs after this report.
				if(callBack!=null){
					callBack.onResultCancelListener(videoAdRealTime,(int)mCurrentPosition,(int)mDuration);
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
		
		// Final teardown for every way the dialog closes. Skip, close, cancel, playback end and
		// errors all reach it through dismiss.
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(callBack != null){
					// The skip is uploaded and reported only when the skip point was reached.
					// Playback end clears mSkipAd first, so a finished ad is not reported as
					// skipped.
					if(mSkipAd){
						AdsManager.uploadAdSkipTask(context, videoAdRealTime.getAdId());
						callBack.onResultSkipADListener(videoAdRealTime,(int)mCurrentPosition,(int)mDuration);
					}
					callBack.onResultDismissListener(videoAdRealTime,(int)mCurrentPosition,(int)mDuration);
				}
				// Frees the player and then stops the 500 ms loop, so the runnable stops touching
				// these views after the dialog closes.
				releasePlayer();
				clearResumePosition();
		    	if(mHandler != null){
		    		mHandler.removeCallbacks(runnable);
		    	}
			}
		});
		
		
		// The close button on the overlay reports a cancel with the position and duration, then
		// dismisses.
		textviewClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callBack != null){
					callBack.onResultCancelListener(videoAdRealTime,(int)mCurrentPosition,(int)mDuration);
				}
				dialog.dismiss();
			}
		});
		
		
	    // releasePlayer at the top nulls the player, so a fresh player, track selector, data
	    // source factory and logger are built here.
	    boolean needNewPlayer = player == null;
	    if(needNewPlayer) {
	      mainHandler = new Handler();
	      mediaDataSourceFactory = ExoPlayerHelper.buildDataSourceFactory(context,BANDWIDTH_METER);

	      TrackSelection.Factory videoTrackSelectionFactory =
	          new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
	      trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
	      trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
	      lastSeenTrackGroupArray = null;
	      eventLogger = new EventLogger(trackSelector);

	      // No DRM session manager and extension renderers off, so only the built-in decoders play
	      // the media.
	      DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
	      
	  	int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
	      

	      DefaultRenderersFactory renderersFactory =
	          new DefaultRenderersFactory(context, drmSessionManager, extensionRendererMode);

	      player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
	      
	      player.addListener(new EventListener() {
			
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest) {
				
			}
			
			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				
			}
			
			@Override
			public void onPositionDiscontinuity() {
				AdDebugHelper.debugLog(TAG, "onPositionDiscontinuity");
			}
			
			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
				AdDebugHelper.debugLog(TAG, "onPlaybackParametersChanged:");
			}
			
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// When playback ends, the pass callback fires and the dialog closes.
				if (playbackState == Player.STATE_ENDED) {
					AdDebugHelper.debugLog(TAG, "播放完畢!!");
	    			if(callBack != null){
	    				callBack.onResultPassListener();
	    			}
	    			mSkipAd = false;
	    			dialog.dismiss();
	        	}
				
				// The first STATE_READY reveals the player, volume and time views and hides the
				// progress bar.
				if(mIsPreparing) {
					if(playbackState == Player.STATE_READY) {
						AdDebugHelper.debugLog(TAG, "開始播放!!");
		    			mIsPreparing=false;        	
		    			if(callBack != null){
		    				callBack.onResultPreparedListener();
		    			}
	    				simpleExoPlayerView.setVisibility(View.VISIBLE);
	    				progressBar.setVisibility(View.GONE);
	    				imageViewVolume.setVisibility(View.VISIBLE);
				    	textviewCurrentTime.setVisibility(View.VISIBLE);
				    	
				    	// The skip button appears only when the duration is at least SKIP_TIME_MS
				    	// + 1,000 ms, which is 31,000 ms with the default.
				    	if(player.getDuration() > SKIP_TIME_MS + 999){
				    		linearlayoutSkipAd.setVisibility(View.VISIBLE);
				    	}else{
				    		linearlayoutSkipAd.setVisibility(View.GONE);
				    	}
					}
				}
			}
			
			@Override
			public void onLoadingChanged(boolean isLoading) {
				
			}
			
			@Override
			public void onRepeatModeChanged(int repeatMode) {
				
			}
			
			@Override
			public void onPlayerError(ExoPlaybackException e) {
				if (e != null) {
			        // A message is built only for renderer failures caused by decoder
			        // initialization. Any other error reaches the callbacks as null.
			        String mErrorMsg = null; 
			        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
			          Exception cause = e.getRendererException();
			          if (cause instanceof DecoderInitializationException) {
			            // Special case for decoder initialization failures.
			            DecoderInitializationException decoderInitializationException =
			                (DecoderInitializationException) cause;
			            // A null decoderName means no decoder was chosen. The code then tells
			            // apart a failed decoder query, a missing secure decoder and no decoder
			            // for the MIME type. A named decoder means that decoder failed to
			            // instantiate.
			            if (decoderInitializationException.decoderName == null) {
			              if (decoderInitializationException.getCause() instanceof DecoderQueryException) {
			                mErrorMsg = context.getString(R.string.error_querying_decoders);
			              } else if (decoderInitializationException.secureDecoderRequired) {
			                mErrorMsg =
			                		context.getString(R.string.error_no_secure_decoder,decoderInitializationException.mimeType);
			              } else {
			                mErrorMsg = context.getString(R.string.error_no_decoder,decoderInitializationException.mimeType);
			              }
			            } else {
			              mErrorMsg =context.getString(R.string.error_instantiating_decoder,decoderInitializationException.decoderName);
			            }
			          }
			        }
			        
			    	if(callBack != null){
			    		callBack.onResultVideoFailListener(mErrorMsg);
			    		callBack.onResultFailListener(mErrorMsg);
			    	}
			    }
				// Dismisses on every error, which also fires the dismiss callback and releases the
				// player.
				dialog.dismiss();
			}
		});
	      
	      
	      // With playWhenReady set, playback starts on its own once prepare reaches the ready
	      // state.
	      simpleExoPlayerView.setPlayer(player);
	      player.seekTo(0);
	      player.setPlayWhenReady(true);
	    }
	    
	    MediaSource mediaSource = ExoPlayerHelper.buildMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);

	    // A set resume window means seeking there and preparing without resetting the position.
	    // Otherwise prepare resets to the start.
	    boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
	    if (haveResumePosition) {
	      player.seekTo(resumeWindow, resumePosition);
	    }
	    player.prepare(mediaSource, !haveResumePosition, false);
	    
	    
	    textviewCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the overlay opened by the back key and resumes playback.
				if(closeDialog.getVisibility() != View.GONE){
					closeDialog.setVisibility(View.GONE);
					if(player  != null){
						player.setPlayWhenReady(true);
					}
				}
			}
		});

	    
	    inErrorState = false;
	    
        // The impression is logged when the dialog is built, before it is shown.
        AdsManager.checkAndUploadAdImpressionTask(context,videoAdRealTime.getAdId());


		// Returned unshown, so the caller must call show(). The player is already preparing by
		// then.
		return dialog;
	}
	
	
	/**
	 * Resets the per-ad progress, skip, volume and preparing state that the runnable and listeners
	 * share. Volume returns to 1.0 to match a newly created player.
	 */
	private static void init() {
		mSkipAd = false;
		 mCurrentPosition=0;
		 mRemainingTime = -1 ;
		 mDuration = -1;
		 mVolume=1.0f;
		 mIsPreparing=true;
	}
	

	/**
	 * Does nothing when there is no player. It saves the resume point before release, because the
	 * player cannot be queried afterwards, then nulls it so the next dialog builds a new one.
	 */
	private static void releasePlayer() {
		if (player != null) {
			updateResumePosition();
			player.release();
			player = null;
			trackSelector = null;
		}
	}

	/**
	 * Needs a non-null player. A negative content position is clamped to 0.
	 */
	private static void updateResumePosition() {
		resumeWindow = player.getCurrentWindowIndex();
		resumePosition = Math.max(0, player.getContentPosition());
	}


}
