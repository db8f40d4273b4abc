/*
 * Drives a two-page guide pager in which each page shows a title, a description, a button and a
 * looping video from a raw resource. instantiateItem builds each page and stores its VideoView in
 * mVideoView by position, and onPageSelected or playVideo restarts the selected page's video from
 * zero and pauses the other. While an unfinished video plays, updatePlayOverOnceFlag checks its
 * progress every 50 ms through ProgressHandler and sets a per-page flag once it passes 98%;
 * isPageVideoOverOnce reads that flag. The page buttons report to OnButtonClickListener, and
 * release cancels polling and stops playback.
 */
package com.android.launcher.guide;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.android.common.util.StaticHandler;
import com.oplus.widget.OplusPagerAdapter;

public class MultiFingerPageAdapter extends OplusPagerAdapter {

    private static final String TAG = "MultiFingerPageAdapter";

    /**
     * Sizes both per-page arrays and bounds the position checks in playVideo and
     * isPageVideoOverOnce.
     */
    private static final int GUIDE_PAGE_COUNT = 2;
    static final int GUIDE_PAGE_INDEX_MOVE_ICON = 0;
    static final int GUIDE_PAGE_INDEX_EDIT_MODE = 1;

    private static final float VIDEO_VISIBLE_ALPHA = 1f;

    /**
     * Delay in milliseconds between progress polls.
     */
    private static final int INVALIDATE_TIME = 50;
    private static final int MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG = 1000;

    private final ProgressHandler mProgressHandler;
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Indexed by page position; an entry stays null until that page has been instantiated, and
     * destroyItem does not clear it.
     */
    private final VideoView[] mVideoView;
    /**
     * Set to true once a page's video passes 98% progress; nothing in this class sets an entry
     * back to false.
     */
    private final boolean[] mIsVideoPlayOverOnce;
    private OnButtonClickListener mOnButtonClickListener;

    public MultiFingerPageAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mProgressHandler = new ProgressHandler(this);
        mVideoView = new VideoView[GUIDE_PAGE_COUNT];
        mIsVideoPlayOverOnce = new boolean[GUIDE_PAGE_COUNT];
    }

    @Override
    public int getCount() {
        return GUIDE_PAGE_COUNT;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.d(TAG, "instantiateItem: position: " + position);
        if (getCount() == 0) {
            return null;
        }
        View view = mInflater.inflate(R.layout.guide_one_page, container, false);
        int videoId;
        Button actionOk = view.findViewById(R.id.action_ok);
        TextView title = view.findViewById(R.id.title);
        TextView desc = view.findViewById(R.id.desc);
        // Positions other than the two guide pages only get a video id; title, description and
        // button text keep their layout values.
        switch (position) {
            case GUIDE_PAGE_INDEX_MOVE_ICON:
                videoId = R.raw.move_icon;
                title.setText(R.string.move_icon_label);
                desc.setText(R.string.multipoint_operation_desc);
                actionOk.setText(R.string.next_step);
                // The first page's button reports false and the second reports true, matching the
                // listener's isLastPage argument.
                actionOk.setOnClickListener(v -> notifyButtonClickFalse(this, v));
                break;
            case GUIDE_PAGE_INDEX_EDIT_MODE:
                videoId = R.raw.edit_mode;
                title.setText(R.string.edit_mode_label);
                desc.setText(R.string.double_finger_kneading_desc);
                actionOk.setText(R.string.navigation_gestures_action_ok);
                actionOk.setOnClickListener(v -> notifyButtonClickTrue(this, v));
                break;
            default:
                videoId = R.raw.move_icon;
                break;
        }
        // Builds an android.resource URI from the package name and the raw resource id.
        Uri videoUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + videoId);
        VideoView videoView = view.findViewById(R.id.video);
        videoView.setVideoURI(videoUri);
        videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        // The view stays transparent until the info listener sees MEDIA_INFO_VIDEO_RENDERING_START
        // and sets alpha to 1.
        videoView.setAlpha(0);
        videoView.seekTo(0);
        // Once the player is prepared, the info listener is attached, the video loops, and the
        // screen is not kept on by playback.
        videoView.setOnPreparedListener(mp -> {
            mp.setOnInfoListener((mediaPlayer, what, extra) -> {
                LogUtils.d(TAG, "onInfo: what: " + what);
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setAlpha(VIDEO_VISIBLE_ALPHA);
                    // The first rendered frame starts the progress polling for this video.
                    updatePlayOverOnceFlag();
                }
                return true;
            });
            mp.setLooping(true);
            mp.setScreenOnWhilePlaying(false);
        });
        // Only the first page starts its own video, 200 ms after instantiation; the second page
        // waits for playVideo through onPageSelected.
        if (position == GUIDE_PAGE_INDEX_MOVE_ICON) {
            videoView.postDelayed(() -> showAndStartVideo(videoView), 200);
        } else {
            videoView.setVisibility(View.VISIBLE);
        }
        // Keeps the view so playVideo, pauseVideo and stopVideo can reach it later by position.
        mVideoView[position] = videoView;
        view.setTag(position);
        container.addView(view);
        return view;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Out-of-range positions return false instead of indexing the array.
     */
    public boolean isPageVideoOverOnce(int position) {
        return (position >= 0 && position < GUIDE_PAGE_COUNT)
                ? mIsVideoPlayOverOnce[position] : false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the page view; the VideoView reference stays in mVideoView.
        if (object instanceof View) {
            View view = (View) object;
            if (container != null) {
                container.removeView(view);
            }
        }
    }

    public void onPageSelected(int position) {
        playVideo(position);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * For example, position 1 seeks the edit-mode video to 0 and starts it, then pauses the
     * move-icon video; positions outside 0 and 1 do nothing.
     */
    public void playVideo(int position) {
        if (position >= 0 && position < GUIDE_PAGE_COUNT) {
            LogUtils.d(TAG, "playVideo: position: " + position);
            if (position == GUIDE_PAGE_INDEX_MOVE_ICON) {
                if (mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON] != null) {
                    mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON].seekTo(0);
                    mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON].start();
                }
                if (mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE] != null) {
                    mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE].pause();
                }
            } else {
                if (mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE] != null) {
                    mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE].seekTo(0);
                    mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE].start();
                }
                if (mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON] != null) {
                    mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON].pause();
                }
            }
            // Re-evaluates the flags and schedules the next poll if an unfinished video is
            // playing.
            updatePlayOverOnceFlag();
        }
    }

    public void pauseVideo() {
        LogUtils.d(TAG, "pauseVideo");
        if (mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE] != null) {
            mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE].pause();
        }
        if (mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON] != null) {
            mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON].pause();
        }
        // Cancels any pending poll so no progress check runs after pausing.
        mProgressHandler.removeMessages(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG);
    }

    public void release() {
        stopVideo();
    }

    private void stopVideo() {
        // Removing pending polls first keeps the handler from checking views that are being
        // stopped.
        mProgressHandler.removeMessages(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG);
        for (int i = 0; i < GUIDE_PAGE_COUNT; i++) {
            if (mVideoView[i] != null) {
                mVideoView[i].stopPlayback();
                // Detaching the prepared listener keeps the view from re-attaching the info
                // listener and looping if it is prepared again.
                mVideoView[i].setOnPreparedListener(null);
            }
        }
    }

    /**
     * For each page not yet flagged whose video is playing, progress is position divided by
     * duration. For example, 5900 / 6000 = 0.983 passes 0.98 and sets the flag, while 3000 / 6000
     * = 0.5 keeps polling.
     */
    private void updatePlayOverOnceFlag() {
        boolean hasVideoPlaying = false;
        final float progressFlag = 0.98f;
        for (int i = 0; i < GUIDE_PAGE_COUNT; i++) {
            if (!mIsVideoPlayOverOnce[i]) {
                if (mVideoView[i] != null && mVideoView[i].isPlaying()) {
                    float progress = (float) mVideoView[i].getCurrentPosition() / mVideoView[i].getDuration();
                    if (progress > progressFlag) {
                        mIsVideoPlayOverOnce[i] = true;
                    } else {
                        hasVideoPlaying = true;
                    }
                }
            }
        }
        if (hasVideoPlaying) {
            // Removing first leaves at most one poll message pending, even when playVideo and the
            // handler both reschedule.
            mProgressHandler.removeMessages(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG);
            mProgressHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG, INVALIDATE_TIME);
        }
    }

    /**
     * The listener is read at click time, so a listener set after pages were built still receives
     * the click.
     */
    public static void notifyButtonClickTrue(MultiFingerPageAdapter that, View v) {
        OnButtonClickListener listener = that.mOnButtonClickListener;
        if (listener != null) {
            listener.onButtonClick(true);
        }
    }

    public static void notifyButtonClickFalse(MultiFingerPageAdapter that, View v) {
        OnButtonClickListener listener = that.mOnButtonClickListener;
        if (listener != null) {
            listener.onButtonClick(false);
        }
    }

    /**
     * Runs 200 ms after the first page is instantiated, making its video visible and starting it.
     */
    public static void showAndStartVideo(VideoView videoView) {
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
    }

    public static void refreshPlayOverOnceFlag(MultiFingerPageAdapter that) {
        that.updatePlayOverOnceFlag();
    }

    /**
     * Every message it handles triggers one progress check on the adapter it was built with, which
     * keeps the polling loop going.
     */
    public static class ProgressHandler extends StaticHandler<MultiFingerPageAdapter> {

        public ProgressHandler(MultiFingerPageAdapter adapter) {
            super(adapter);
        }

        @Override
        public void handleMessage(Message msg, MultiFingerPageAdapter adapter) {
            super.handleMessage(msg, adapter);
            refreshPlayOverOnceFlag(adapter);
        }
    }

    /**
     * Receives true from the second page's button and false from the first.
     */
    public interface OnButtonClickListener {
        void onButtonClick(boolean isLastPage);
    }
}
