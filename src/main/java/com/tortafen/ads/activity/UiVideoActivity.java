/*
 * Plays an ad video from a file path in a VideoView, with play, pause, restart and stop buttons
 * and a remaining-seconds label. It finishes on completion, on error or on an allowed back press.
 * The static factories store the ad id and path as extras, and onCreate reads them after finding
 * views and wiring listeners. Each onStart calls playVideo, which does the full setup once per
 * path and otherwise only resumes. The stop button clears mCurrent, so the next play repeats the
 * full setup, including a new countdown task and another impression call.
 */
package com.tortafen.ads.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.tortafen.ads.R;
import com.tortafen.ads.manager.AdsManager;
import com.tortafen.ads.utils.AdDebugHelper;
import com.tortafen.ads.utils.UtilityApi;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class UiVideoActivity extends Activity {

	private static final String BUNDLE_ADID = "adid";
	private static final String BUNDLE_URL = "url";
	private static final String TAG = "UiVideoActivity";
	private VideoView mVideoView;
	private ImageButton mPlay;
	private ImageButton mPause;
	private ImageButton mReset;
	private ImageButton mStop;
	private TextView mTime;
	private String mPath = "";
	/**
	 * mUri is assigned nowhere in this class.
	 */
	private String mUri = "";
	private Handler mHandler = new Handler();
	public static final String STARTUP = "STARTUP";
	private OnErrorListener mOnErrorListener;
	private OnCompletionListener mOnCompletionListener;
	private OnPreparedListener mOnPreparedListener;
	private Timer mTimer = new Timer(true);
	private int mCurrentPosition;
	private long mDuration = 0;
	/**
	 * Null before the first play and after the stop button, which forces playVideo into its full
	 * setup branch.
	 */
	private String mCurrent;
	private String mAdid;

	/**
	 * Fresh task per schedule call, because a TimerTask runs under one schedule only; it runs on
	 * the Timer thread.
	 */
	private TimerTask timerTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (mVideoView != null) {
					setEndTime();
				}
			}
		};
		return task;
	}
	
	/**
	 * Launch Intent with an empty ad id extra.
	 */
	public static Intent Intent(Context context, String url) {
		Intent intent = new Intent(context, UiVideoActivity.class);
		intent.putExtra(BUNDLE_ADID, "");
		intent.putExtra(BUNDLE_URL, url);
		return intent;
	}

	public static Intent Intent(Context context, String adid, String url) {

		Intent intent = new Intent(context, UiVideoActivity.class);
		intent.putExtra(BUNDLE_ADID, adid);
		intent.putExtra(BUNDLE_URL, url);
		return intent;
	}

	/**
	 * Missing Intent or extras leave mPath empty, so playVideo only logs.
	 */
	public void getDataBundle() {
		if (getIntent() == null || getIntent().getExtras() == null) {
			return;
		}
		mAdid = getIntent().getExtras().getString(BUNDLE_ADID);
		mPath = getIntent().getExtras().getString(BUNDLE_URL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // full
																														// screen
		setContentView(R.layout.activity_video);
		// The buttons and views must be found before setListeners attaches click handlers to them.
		findViews();
		setListeners();
		getDataBundle();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setListeners() {
		mPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes when the path is unchanged, or runs the full setup after the stop button
				// cleared mCurrent.
				playVideo();
			}
		});
		mPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView != null) {
					mVideoView.pause();
				}
			}
		});
		mReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView != null) {
					// Jumps back to the start without changing whether the video is playing or
					// paused.
					mVideoView.seekTo(0);
				}
			}
		});
		mStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView != null) {
					// Clearing mCurrent makes the next playVideo treat mPath as new, so it sets
					// the path again after stopPlayback. Hiding the label means the next tick
					// replays its slide-in animation.
					mCurrent = null;
					mVideoView.stopPlayback();
					mTime.setVisibility(View.GONE);
				}
			}
		});

		mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onFinish();
			}
		};

		mOnErrorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AdDebugHelper.debugToast(UiVideoActivity.this, "播放錯誤");
				onFinish();
				// Returning true marks the error as handled, so the completion listener is not
				// also invoked.
				return true;
			}
		};

		mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		};

	}

	/**
	 * Posted to the main-thread Handler because this is reached from the Timer thread. Example:
	 * 20000 ms total at 19500 ms played leaves 500 ms, and 500 / 1000 shows 0.
	 */
	private void setEndTime() {
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {

				if (mVideoView != null && mVideoView.getDuration() > 0) {
					int time = (mVideoView.getDuration() - mVideoView.getCurrentPosition());
					if (time >= 0) {
						mTime.setText(String.format(getString(R.string.skip_ad_seconds), String.format("%d", time / 1000)));

						if (mTime.getVisibility() == View.GONE) {
							Animation ani_fade_in = AnimationUtils.loadAnimation(UiVideoActivity.this, R.anim.trans_left);
							mTime.startAnimation(ani_fade_in);
						}
						mTime.setVisibility(View.VISIBLE);
					}
				}
			}
		}, 100);
	}

	/**
	 * Milliseconds to mm:ss without hours: 125000 ms is 125 s, which is "02:05".
	 */
	public String toTime(int time) {
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown; no further tasks can be scheduled on this Timer.
		mTimer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCurrentPosition = mVideoView.getCurrentPosition();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// playVideo runs on every start; with an unchanged path it only resumes, then seeks to the
		// position saved in onPause.
		playVideo();
		if (mCurrentPosition > 0 && mVideoView != null) {
			mVideoView.seekTo(mCurrentPosition);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void updatADTime(final Activity activity) {
		// The first tick runs immediately, then every 500 ms, and each full setup in playVideo
		// adds one more task.
		mTimer.schedule(timerTask(), 0L, 500L);
	}

	private void findViews() {
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mTime = (TextView) findViewById(R.id.textview_time);
		mPlay = (ImageButton) findViewById(R.id.play);
		mPause = (ImageButton) findViewById(R.id.pause);
		mReset = (ImageButton) findViewById(R.id.reset);
		mStop = (ImageButton) findViewById(R.id.stop);
	}

	private void playVideo() {
		try {
			if (UtilityApi.checkStringNotEmpty(mPath)) {
				if (mPath.equals(mCurrent) && mVideoView != null) {
					mVideoView.start();
					mVideoView.requestFocus();
				} else {
					mCurrent = mPath;
					mVideoView.setOnCompletionListener(mOnCompletionListener);
					mVideoView.setOnErrorListener(mOnErrorListener);
					mVideoView.setOnPreparedListener(mOnPreparedListener);
					if (STARTUP.endsWith(mPath)) {
						AdDebugHelper.debugToast(this, "播放開機廣告");
					} else {
						 // The path is handed over as a string, without being parsed into a Uri
						 // first.
						 mVideoView.setVideoPath(mPath);
					}
					mVideoView.start();
					mVideoView.requestFocus();
					updatADTime(this);
					AdsManager.checkAndUploadAdImpressionTask(this, mAdid);
				}
			} else {
				AdDebugHelper.debugToast(this, "File URL/path is empty");
				AdDebugHelper.debugLog(TAG, "File URL/path is empty");
			}
		} catch (Exception e) {
			// Any exception stops the VideoView and closes the activity.
			e.printStackTrace();
			if (mVideoView != null) {
				mVideoView.stopPlayback();
				onFinish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity only when checkOpen returns true; otherwise the press is
		// consumed.
		if(AdDebugHelper.checkOpen()){
			onFinish();
		}
	}

	public void onFinish() {
		finish();
	}
}
