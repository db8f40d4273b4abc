/*
 * Plays one full-screen ad video through a MediaPlayer drawn on a SurfaceView, and closes itself
 * when playback ends or fails. A caller builds the launch Intent with one of the static factories,
 * and onCreate reads those extras after wiring views and listeners. Playback starts from
 * surfaceCreated, because the player needs a surface for setDisplay. The first start schedules a
 * repeating timer that refreshes the remaining-seconds label through the main-thread Handler.
 * onPause saves the position, onStop pauses, onStart resumes and seeks, and onDestroy cancels the
 * timer and releases the player.
 */
package com.tortafen.ads.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tortafen.ads.R;
import com.tortafen.ads.manager.AdsManager;
import com.tortafen.ads.manager.MediaManager;
import com.tortafen.ads.utils.AdDebugHelper;
import com.tortafen.ads.utils.UtilityApi;

import java.util.Timer;
import java.util.TimerTask;

public class UiSurfaceViewVideoActivity extends Activity {

	/**
	 * Extra keys shared by both Intent factories and getDataBundle; changing one side alone leaves
	 * mAdid or mPath unset.
	 */
	private static final String BUNDLE_ADID = "adid";
	private static final String BUNDLE_URL = "url";
	private static final String TAG = "UiSurfaceViewVideoActivity";
	private SurfaceView mSurfaceView;
	private TextView mTime;
	private MediaPlayer mMediaPlayer;
	/**
	 * Media location taken from the launch extras; it stays empty when the Intent has no extras,
	 * and playVideo then only logs and plays nothing.
	 */
	private String mPath = "";
	private String mUri = "";
	private Handler mHandler = new Handler();
	public static final String STARTUP = "STARTUP";
	/**
	 * Daemon timer, so its thread does not keep the process alive; once onDestroy cancels it, no
	 * task can be scheduled on it again.
	 */
	private Timer mTimer = new Timer(true);
	/**
	 * Position in milliseconds saved by onPause; onStart treats a value above zero as proof that
	 * playback already began.
	 */
	private int mCurrentPosition;
	/**
	 * Path that was last prepared; playVideo compares mPath with it to choose between a plain
	 * resume and a first-time prepare.
	 */
	private String mCurrent;
	private String mAdid;

	/**
	 * Builds a fresh task for each schedule call, because a TimerTask can be scheduled only once.
	 * It runs on the Timer thread, so it only hands off to setEndTime, which posts the view work
	 * to the main thread.
	 */
	private TimerTask timerTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (mMediaPlayer != null) {
					setEndTime();
				}
			}
		};
		return task;
	}
	
	/**
	 * Launch Intent with no ad id: the id extra is an empty string, and that is what the
	 * impression upload later receives.
	 */
	public static Intent Intent(Context context, String url) {
		Intent intent = new Intent(context, UiSurfaceViewVideoActivity.class);
		intent.putExtra(BUNDLE_ADID, "");
		intent.putExtra(BUNDLE_URL, url);
		return intent;
	}

	public static Intent Intent(Context context, String adid, String url) {

		Intent intent = new Intent(context, UiSurfaceViewVideoActivity.class);
		intent.putExtra(BUNDLE_ADID, adid);
		intent.putExtra(BUNDLE_URL, url);
		return intent;
	}

	/**
	 * Copies both extras into fields; with no Intent or no extras, mPath stays empty and mAdid
	 * stays null.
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
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // full
																														// screen
		setContentView(R.layout.activity_surface_view_video);
		// findViews must run first because setListeners registers on the SurfaceView's holder;
		// getDataBundle still runs before surfaceCreated can call playVideo.
		findViews();
		setListeners();
		getDataBundle();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void setListeners() {
		// Created once per activity and reused by every later call until onDestroy releases it.
		mMediaPlayer = new MediaPlayer();
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// A display can only be attached once a surface exists, so playback starts here; a
				// recreated surface calls playVideo again, which then just resumes.
				playVideo();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});

		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				onFinish();
			}
		});

		mMediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AdDebugHelper.debugLog(TAG, "getMediaErrorMsg:" + MediaManager.getMediaErrorMsg(what, extra));
				AdDebugHelper.debugToast(UiSurfaceViewVideoActivity.this, "onError what:" + what + " extra:" + extra);
				AdDebugHelper.debugLog(TAG, "onError what:" + what + " extra:" + extra);
				// Returning true marks the error as handled, so the completion listener is not
				// invoked as well.
				onFinish();
				return true;
			}
		});

		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
	}

	/**
	 * The update is posted through mHandler, which was created on the main thread, because views
	 * may only be touched there. Example: a duration of 30000 ms and a position of 12400 ms leave
	 * 17600 ms, which is shown as 17. The slide-in animation plays only when the label goes from
	 * GONE to visible.
	 */
	private void setEndTime() {
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				// A duration of zero or less means the length is not known yet, so the label is
				// left alone.
				if (mMediaPlayer != null && mMediaPlayer.getDuration() > 0) {
					int time = (mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition());
					if (time >= 0) {
						mTime.setText(String.format(getString(R.string.skip_ad_seconds), String.format("%d", time / 1000)));
						if (mTime.getVisibility() == View.GONE) {
							Animation ani_fade_in = AnimationUtils.loadAnimation(UiSurfaceViewVideoActivity.this, R.anim.trans_left);
							mTime.startAnimation(ani_fade_in);
						}
						mTime.setVisibility(View.VISIBLE);
					}
				}
			}
		}, 500);
	}

	/**
	 * Formats milliseconds as mm:ss and drops whole hours: 3725000 ms is 3725 s, which is 62 min 5
	 * s, and 62 % 60 gives "02:05".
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
		// The timer is cancelled before the player is released and nulled, so later ticks find
		// mMediaPlayer null and skip the update.
		mTimer.cancel();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCurrentPosition = mMediaPlayer.getCurrentPosition();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Skipped on first launch, while the position is still 0, because surfaceCreated starts
		// playback then. On a return, playVideo sees the same path, only calls start, and the
		// player then seeks to the saved point.
		if (mCurrentPosition > 0 && mMediaPlayer != null) {
			playVideo();
			mMediaPlayer.seekTo(mCurrentPosition);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mMediaPlayer != null) {
			// Pauses rather than releases, so onStart can resume the same prepared player.
			mMediaPlayer.pause();
		}
	}

	public void updatADTime(final Activity activity) {
		// The first tick runs at once, then every 500 ms until mTimer is cancelled.
		mTimer.schedule(timerTask(), 0L, 500L);
	}

	private void findViews() {
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
		mTime = (TextView) findViewById(R.id.textview_time);
	}

	/**
	 * On a new path it sets the source, attaches the surface, prepares synchronously, starts,
	 * schedules the countdown and reports one impression for mAdid; on an unchanged path it only
	 * resumes.
	 */
	@SuppressWarnings("deprecation")
	private void playVideo() {
		try {
			if (UtilityApi.checkStringNotEmpty(mPath)) {
				if (mPath.equals(mCurrent) && mMediaPlayer != null) {
					mMediaPlayer.start();
				} else {
					mCurrent = mPath;
					// The test is STARTUP.endsWith(mPath), so it holds for "STARTUP" and for any
					// suffix of it, such as "UP"; that branch sets no data source before prepare.
					if (STARTUP.endsWith(mPath)) {
						AdDebugHelper.debugLog(TAG, "播放開機廣告");
						AdDebugHelper.debugToast(this, "播放開機廣告");
					} else {
						AdDebugHelper.debugLog(TAG, "播放線上影片");
						Uri uri = Uri.parse(mPath);
						mMediaPlayer.setDataSource(this, uri);
					}
					mMediaPlayer.setDisplay(mSurfaceView.getHolder());
					// prepare blocks until the media can play; an exception from it or from
					// setDataSource goes to the catch below and closes the activity.
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					updatADTime(this);
					AdsManager.checkAndUploadAdImpressionTask(this, mAdid);
				}
			} else {
				AdDebugHelper.debugToast(this, "File URL/path is empty");
				AdDebugHelper.debugLog(TAG, "File URL/path is empty");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mMediaPlayer != null) {
				onFinish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the ad only when checkOpen returns true; otherwise the press is consumed,
		// because super.onBackPressed is never called.
		if(AdDebugHelper.checkOpen()){
			onFinish();
		}
	}

	public void onFinish() {
		finish();
	}
}
