/*
 * Plays one full-screen ad video from a URI in a VideoView, with a remaining-seconds label and a
 * close button. It finishes on completion, on error, on a close tap or on an allowed back press.
 * The static factories put the ad id and URI into extras, which onCreate reads after finding views
 * and building the listener objects. Each onStart calls playVideo: the first run attaches those
 * listeners, sets the URI, starts, schedules the 500 ms countdown and reports an impression, and
 * later runs only resume. onPause saves the position that onStart seeks back to.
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tortafen.ads.R;
import com.tortafen.ads.manager.AdsManager;
import com.tortafen.ads.utils.AdDebugHelper;
import com.tortafen.ads.utils.UtilityApi;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class UiUrlVideoActivity extends Activity {

	private static final String BUNDLE_ADID = "adid";
	private static final String BUNDLE_URL = "url";
	private static final String TAG = "UiUrlVideoActivity";
	private VideoView mVideoView;
	private TextView mTime;
	private String mPath = "";
	private Handler mHandler = new Handler();
	public static final String STARTUP = "STARTUP";
	/**
	 * Built in setListeners, but attached to the VideoView only on the first playVideo run for a
	 * path.
	 */
	private OnErrorListener mOnErrorListener;
	private OnCompletionListener mOnCompletionListener;
	private OnPreparedListener mOnPreparedListener;
	private Timer mTimer = new Timer(true);
	private int mCurrentPosition;
	private long mDuration = 0;
	private String mCurrent;
	private String mAdid;
	private ImageView mImageViewClose;

	/**
	 * A new task for each schedule call, since a TimerTask cannot be scheduled twice; it runs off
	 * the main thread, so it defers the view work to setEndTime.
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
	 * Launch Intent with no ad id; the id extra becomes an empty string.
	 */
	public static Intent Intent(Context context, String url) {
		Intent intent = new Intent(context, UiUrlVideoActivity.class);
		intent.putExtra(BUNDLE_ADID, "");
		intent.putExtra(BUNDLE_URL, url);
		return intent;
	}

	public static Intent Intent(Context context, String adid, String url) {

		Intent intent = new Intent(context, UiUrlVideoActivity.class);
		intent.putExtra(BUNDLE_ADID, adid);
		intent.putExtra(BUNDLE_URL, url);
		return intent;
	}

	/**
	 * With no Intent or no extras, mPath keeps its empty default and playVideo plays nothing.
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
		AdDebugHelper.debugLog(TAG, "onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // full
																														// screen
		setContentView(R.layout.activity_url_video);
		findViews();
		// setListeners needs mImageViewClose from findViews, and the listener fields it fills must
		// exist before onStart reaches playVideo.
		setListeners();
		getDataBundle();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setListeners() {
		// The close button ends the ad at any point, whatever the playback state.
		mImageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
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
				AdDebugHelper.debugToast(UiUrlVideoActivity.this, "播放錯誤");
				onFinish();
				// Returning true marks the error as handled, so completion is not reported as
				// well.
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
	 * Posted to the main-thread Handler because this is reached from the Timer thread. Example: a
	 * duration of 15000 ms and a position of 4200 ms leave 10800 ms, shown as 10; the slide-in
	 * plays only while the label is still GONE.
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
							Animation ani_fade_in = AnimationUtils.loadAnimation(UiUrlVideoActivity.this, R.anim.trans_left);
							mTime.startAnimation(ani_fade_in);
						}
						mTime.setVisibility(View.VISIBLE);
					}
				}
			}
		}, 100);
	}

	/**
	 * Converts milliseconds to mm:ss with hours dropped; 59999 ms becomes 59 s, which is "00:59".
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
		// A cancelled Timer accepts no new tasks, so the countdown cannot restart in this
		// instance.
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
		// Runs on every start, including the first; once mPath matches mCurrent it only resumes,
		// then seeks to the position onPause saved.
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
		mTimer.schedule(timerTask(), 0L, 500L);
	}

	private void findViews() {
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mTime = (TextView) findViewById(R.id.textview_time);
		mImageViewClose = (ImageView) findViewById(R.id.imageview_close);
	}

	private void playVideo() {
		AdDebugHelper.debugLog(TAG, "playVideo mPath:" + mPath);
		try {
			if (UtilityApi.checkStringNotEmpty(mPath)) {
				// Same path as already set up: resume and refocus without re-adding listeners,
				// scheduling a timer or sending another impression.
				if (mPath.equals(mCurrent) && mVideoView != null) {
					mVideoView.start();
					mVideoView.requestFocus();
				} else {
					mCurrent = mPath;
					mVideoView.setOnCompletionListener(mOnCompletionListener);
					mVideoView.setOnErrorListener(mOnErrorListener);
					mVideoView.setOnPreparedListener(mOnPreparedListener);
					// True for "STARTUP" and for any suffix of it, such as "UP", because the
					// receiver is the constant; this branch sets no URI.
					if (STARTUP.endsWith(mPath)) {
						AdDebugHelper.debugToast(this, "播放開機廣告");
					} else {
						 AdDebugHelper.debugLog(TAG,"Uri videoUri = Uri.parse(mPath)");
						 Uri videoUri = Uri.parse(mPath);
						 mVideoView.setVideoURI(videoUri);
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
			e.printStackTrace();
			// Any exception stops the VideoView and closes the activity.
			if (mVideoView != null) {
				mVideoView.stopPlayback();
				onFinish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Closes only when checkOpen returns true; otherwise back is swallowed, because
		// super.onBackPressed is not called.
		if(AdDebugHelper.checkOpen()){
			onFinish();
		}
	}

	public void onFinish() {
		finish();
	}
}
