/*
 * Singleton playback model that drives one TWMediaPlayer from playlists kept in a shared TWMusic
 * object and pushes playback state to every bound MusicModelView. The first bound view opens
 * TWMusic, restores the saved record and position and creates the player; unbinding the last view
 * releases them again. Track changes go through NEXT and PREV messages into current(), which walks
 * the play-order array built by toRPlaylist until play() succeeds. A single Handler, also
 * registered with TWMusic, serializes progress ticks, delayed saves, stop, resume and incoming
 * source, mount, call-state and remote-command messages. Progress, title and tag text are written
 * back to TWMusic on every tick and on each play, pause or stop.
 */
package com.pelvivel.xtlibrary.twproject.music.model;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;
import com.pelvivel.xtlibrary.twproject.music.bean.Record;
import com.pelvivel.xtlibrary.twproject.music.utils.CollectionUtils;
import com.pelvivel.xtlibrary.twproject.music.utils.SPUtils;
import com.pelvivel.xtlibrary.twproject.music.utils.TWMusic;
import com.pelvivel.xtlibrary.twproject.music.view.MusicModelView;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.utils.MediaScan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.tw.TWMediaPlayer;

/**
 * Instances come only from getInstant because the constructor is private; all state that outlives
 * a view binding sits in the static mTW and the static view list.
 */
public class MusicIjkModel<P extends BasePresenter> extends BaseMusicMode {

    // msg type
    private static final int PROGRESS = 0xFF01;
    /**
     * NEXT and PREV are posted only while neither is already queued (see hasMessagesNP), so
     * several quick next or previous requests collapse into a single step.
     */
    private static final int NEXT = 0xFF02;
    private static final int PREV = 0xFF03;
    /**
     * The UPDATE_VIEW handler removes pending copies before calling updateInfo, so the 500 ms
     * posts that notifyChange makes on every state change collapse into one view refresh.
     */
    private static final int UPDATE_VIEW = 0x9E06;
    private static final int UPDATE_INAND_FILRS = 0xFF05;

    /**
     * stopMusic posts STOP with a 500 ms delay; the player is only stopped and the tag text
     * cleared when the handler runs it.
     */
    private static final int STOP = 0xFF11;

    /**
     * onResume reschedules RESUME 666 ms ahead instead of stacking it, so several resumes in quick
     * succession restore playback only once.
     */
    private static final int RESUME = 0xFF07;

    /**
     * Both codes are matched as message types in mHandler: RETURN_ACCOFF forces an immediate save
     * and sets or clears isSleep, BT_CALL_STATE pauses and later restores playback.
     */
    public static final int RETURN_ACCOFF = 0x0202;
    public static final int BT_CALL_STATE = 0x0302;

    /** SD / USB / iNand mount */
    private final static int RETURN_MOUNT = 0x9E1F;
    /**
     * RETURN_MOVIE carries a command number in arg1, from 1 to 12, which the handler maps to play,
     * pause, save, skip, duck, seek and mute actions.
     */
    private final static int RETURN_MOVIE = 0x9E03;

    private static final String TAG = "MusicModel";
    /**
     * Action of the broadcast sent by notifyMusicInfo each time a track's tags are read.
     */
    private static final String MUSIC_INFO = "com.tw.music.info";

    private Context mContext;
    /**
     * Static and shared by every binding; onCreate opens it and onDestory closes and nulls it, and
     * most methods dereference it unchecked, so they may only run between the first bind and the
     * last unbind.
     */
    private static TWMusic mTW = null;
    /**
     * Read from a system property on the first bind; when true, each RESUME message starts a full
     * media scan through scanAllFiles.
     */
    private boolean ScanAllSdacrd = false;
    public TWMediaPlayer mMediaPlayer;
    /**
     * The list doubles as the lifetime counter: adding to an empty list runs onCreate, and removal
     * down to empty runs onDestory.
     */
    private static ArrayList<MusicModelView> musicModelViews = new ArrayList<>();
    /**
     * True on SDK 19 and lower; it is passed to TWMusic.open and chooses between the /mnt and
     * /storage prefixes when mount messages arrive.
     */
    public static boolean mSDKINTisL = false;
    private static MusicIjkModel musicModel = null;
    /**
     * Holds the folder record that setCollection rebuilds from fileName and filePath.
     */
    Record r;

    //save collection
    private static final int SAVECOLLECTION = 0xFF08;
    // save date
    private static final int SAVEDATE = 0xFF09;

    /**
     * fileName and filePath remember the last folder opened from a top-level list in
     * setListItemPosition, so setCollection can reload that folder later.
     */
    private String fileName;

    /**
     * FOR MCU INFO
     */
    private static final int MCU_INFO_TUTF8 = 0;
    /**
     * The T-prefixed values go in the low four bits of sendMcuInfo's type argument; the values 1,
     * 2, 4, 8 and 0x80 below equal the capability bits that sendMcuInfo tests in mcuInfo as
     * literals.
     */
    private static final int MCU_INFO_TU16 = 1;
    private static final int MCU_INFO_TGBK = 2;
    private static final int MCU_INFO_TGB2312 = 3;
    private static final int MCU_INFO_GBK = 4;
    private static final int MCU_INFO_GB2312 = 8;
    private static final int MCU_INFO_UTF8 = 1;
    private static final int MCU_INFO_U16 = 2;
    private static final int MCU_INFO_NULL = 0x80;
    /**
     * Posted by errorListener when the player reports an error it cannot continue from; the
     * handler then skips to the next track.
     */
    private static final int ERROR = 0xFF10;
    private String filePath;

    /**
     * Id of the last list button passed to isContinuousClick, -1 before any; the ids used are 1
     * for SD, 2 for USB and 4 for the collection.
     */
    private int onclick = -1;
    /**
     * Set when a track starts from the collection list and cleared when one starts from a folder
     * list; while set, collection edits are copied into the playing list.
     */
    private boolean isPlayLikeList = false;


    /**
     * filePath starts as an empty string, so setCollection never hands loadFile a null path.
     */
    private MusicIjkModel() {
        filePath = "";
    }

    /**
     * Only the first binding stores its context and runs onCreate, so that context serves every
     * later view until the last unbind; binding the same view twice adds it once.
     */
    @Override
    public void bindMsuiclView(MusicModelView musicPresenter, Context context) {

        if (musicModelViews.size()==0) {
            this.mContext = context;
            // The same SDK 19 cut-off later picks the mount-path prefix in the RETURN_MOUNT
            // handler.
            mSDKINTisL = Build.VERSION.SDK_INT <= 19 ? true : false;
            ScanAllSdacrd = SystemProperties.getBoolean("persist.sys.media.sdcardscan", false);
            onCreate();
        }

        if (!musicModelViews.contains(musicPresenter)) {
            musicModelViews.add(musicPresenter);
        }
    }

    /**
     * Each unbind that happens while the source is 3 releases the source and saves, even when
     * other views stay bound; only the unbind that empties the list destroys the player.
     */
    @Override
    public void unBindMsuiclView(MusicModelView musicPresenter) {
        if (musicModelViews.contains(musicPresenter)) {
            musicModelViews.remove(musicPresenter);
        }

        if (mTW != null && mTW.mSource == 3) {
            mTW.requestSource(false);
            saveData();
        }

        if (musicModelViews.size()==0) {
            onDestory();
        }
    }

    /**
     * Created lazily on the first call; mHandler is built during construction with
     * Handler(Callback), which uses the calling thread's looper, so that first call must come from
     * a thread that has one.
     */
    public static MusicIjkModel getInstant() {
        if (musicModel == null) {
            musicModel = new MusicIjkModel();
        }

        return musicModel;
    }

    /**
     * on Create
     */
    private void onCreate() {
        // onDestory nulls mTW, so a later first bind reopens TWMusic and registers the handler
        // again.
        if (mTW == null) {
            mTW = TWMusic.open(mSDKINTisL, true, mContext);
            mTW.addHandler(TAG, mHandler);
        }

        // Records are loaded before setIndex and the collection lists, because those read
        // mCurrentPath and the loaded records.
        mTW.initRecord(ScanAllSdacrd);
        mTW.setIndex(mTW.mCurrentPath);
        mTW.mLikeMusic = CollectionUtils.getCollectionMusicList(mContext,mTW.mLikeMusic);
        mTW.mLikeRecord = mTW.LoadListRecord();

        mMediaPlayer = new TWMediaPlayer(mContext);
        mMediaPlayer.setOnCompletionListener(completionListener);
        mMediaPlayer.setOnErrorListener(errorListener);
        // Restores the last track and position without starting it; playback only starts when
        // RESUME finds the source is 3.
        if (mTW.mCurrentAPath != null) {
            mMediaPlayer.setMPPath(mTW.mCurrentAPath);
            seekTo(mTW.mCurrentPos);
        }
    }

    /**
     * on pause
     */
    @Override
    public void onPause() {
        // An immediate save is queued only when a track path and a position above zero are known,
        // so pausing with nothing loaded writes nothing.
        mTW.requestService(131);
        if (!TextUtils.isEmpty(mTW.mCurrentAPath) && mTW.mCurrentPos > 0) {
            mHandler.removeMessages(SAVEDATE);
            mHandler.sendEmptyMessage(SAVEDATE);
        }
    }

    /**
     * on Resume
     */
    @Override
    public void onResume() {
        // Claims the source and service, sends two writes to TWMusic, then leaves the actual
        // restart to the delayed RESUME message.
        if (mTW != null) {
            mTW.requestSource(true);
            mTW.requestService(3);
        }
        mTW.write(0x0510, 0x00FF);
        mTW.write(0x0203, 0x00FF);

        mHandler.removeMessages(RESUME);
        mHandler.sendEmptyMessageDelayed(RESUME, 666);
    }

    /**
     * on Destroy
     */
    @Override
    public void onDestory() {
        // Handler messages and callbacks are removed before TWMusic is closed, so queued PROGRESS,
        // SAVEDATE or tag runnables never reach the released player or the nulled mTW.
        mTW.requestSource(false);
        mMediaPlayer.release(true);
        mMediaPlayer = null;
        mHandler.removeCallbacksAndMessages(null);
        mTW.removeHandler(TAG);
        mTW.close();
        mTW = null;
    }

    /**
     * A finished track goes through nextMusic, so it obeys the same isError check and NEXT
     * coalescing as a user skip.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            nextMusic();
        }
    };

    /**
     * on Seek to
     *
     * @param msec position in milliseconds
     */
    @Override
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }
    /**
     * FOR Repeat and shuffle
     *
     * @param mode mode
     */
    @Override
    public void onShowRepeat(int mode) {
        // Modes map to (shuffle, repeat) pairs: 0 gives (0, 1), 1 gives (0, 2), 2 gives (1, 1);
        // any other mode changes nothing but still notifies views. Each valid mode rebuilds the
        // play order from the current index, and repeat 2 makes _next and _prev replay the same
        // entry.
        switch (mode) {
            case 0:
                mTW.mShuffle = 0x0;
                mTW.mRepeat = 0x01;
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;
            case 1:
                mTW.mShuffle = 0x0;
                mTW.mRepeat = 0x02;
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;
            case 2:
                mTW.mShuffle = 0x01;
                mTW.mRepeat = 0x01;
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;
        }

        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onShuffleRepeat(getShuffleRepeat());
        }
    }

    /**
     * Plays the current playlist entry
     *
     * @param pos start position
     * @return whether playback was started
     */

    private boolean play(int pos) {
        // Returns false when the index is outside the playlist or the entry has no path, which
        // lets current() move on to the next candidate; on success a save is queued 500 ms later.
        if (mTW.mCurrentIndex > -1 && mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            mTW.mCurrentAPath = mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
            if (mTW.mCurrentAPath != null) {
                mMediaPlayer.setMPPath(mTW.mCurrentAPath);
                seekTo(pos);
                playMusic();
                mHandler.removeMessages(SAVEDATE);
                mHandler.sendEmptyMessageDelayed(SAVEDATE, 500);
                return true;
            }
        }
        return false;
    }

    /**
     * on play
     */
    @Override
    public void playMusic() {
        // The source is requested on every call, but start, progress ticks, tag reading and
        // notifications only run when the player is idle, so calling this during playback does not
        // restart anything.
        if (mTW != null) {
            mTW.requestSource(true);
        }
        if (!isPlaying()) {
            mMediaPlayer.start();
            mHandler.removeMessages(PROGRESS);
            mHandler.sendEmptyMessage(PROGRESS);
            retriever(mTW.mCurrentAPath);
            notifyChange();
        }
    }

    /**
     * on pause
     */
    @Override
    public void pauseMusic() {
        // The position is stored before pausing, so a later save, or a RESUME that seeks to
        // mCurrentPos, continues from where the pause happened.
        if (isPlaying()) {
            mTW.mCurrentPos = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            mHandler.removeMessages(PROGRESS);
            notifyChange();
        }
    }

    /**
     * on stop
     */
    @Override
    public void stopMusic() {
        // Progress ticks and the source stop at once, while the player itself is stopped by the
        // STOP message 500 ms later.
        mHandler.removeMessages(PROGRESS);//主动stop后也不再需要刷新当前进度
        mTW.requestSource(false);
        mHandler.removeMessages(STOP);
        mHandler.sendEmptyMessageDelayed(STOP, 500);
    }

    /**
     * Tries play-order entries starting at mCurrentRIndex, backwards when r is true and forwards
     * otherwise, until play() succeeds. pos is used only for the first attempt and reset to 0
     * after it, so the return value is 0 once any attempt is made. With repeat set, running off
     * one end wraps to the other end and stops before the start index; a full pass with no
     * playable entry stops playback.
     */
    private int current(int pos, boolean r) {
        // Locks on the shared TWMusic object so the play-order index pair cannot change between
        // reading and updating.
        synchronized (mTW) {
            int p[] = mTW.mRPlaylist;
            if (p == null || p.length <= 0)// 判断是否有播放列表
                return pos;
            int length = p.length;
            int index = mTW.mCurrentRIndex;
            int i;
            if (r) {
                // _prev can leave the index at -1 or lower; clamping to -1 makes the backward loop
                // skip straight to the wrap-around or the clamp below.
                if (index < -1) {
                    index = -1;
                }
                for (i = index; i > -1; i--) {
                    mTW.mCurrentIndex = p[i];
                    if (play(pos)) {
                        mTW.mCurrentRIndex = i;
                        pos = 0;
                        break;
                    }
                    pos = 0;
                }
                // i reaches -1 only when no earlier entry played, so this wraps from the last
                // entry down to just above the start. Example: length 4, index -1 tries p[3],
                // p[2], p[1], p[0]; if none plays, the loop ends with i == -1 == index and
                // playback stops.
                if (mTW.mRepeat != 0 && i == -1) {
                    for (i = length - 1; i > index; i--) {
                        mTW.mCurrentIndex = p[i];
                        if (play(pos)) {
                            mTW.mCurrentRIndex = i;
                            break;
                        }
                        pos = 0;
                    }
                    if (i == index) {
                        stopMusic();
                    }
                }
                // Stepping back past the first entry with repeat 0: _prev at index 0 gives -1,
                // neither loop plays anything, and the index is parked at 0 with playback stopped.
                if (mTW.mCurrentRIndex == -1) {
                    mTW.mCurrentRIndex = 0;
                    mTW.mCurrentIndex = p[mTW.mCurrentRIndex];
                    stopMusic();
                }
            } else {
                // An index above the length would start the loop out of range of the array, so it
                // is pulled back to the length.
                if (index > length) {
                    index = length;
                }
                for (i = index; i < length; i++) {
                    mTW.mCurrentIndex = p[i];
                    if (play(pos)) {
                        mTW.mCurrentRIndex = i;
                        pos = 0;
                        break;
                    }
                    pos = 0;
                }
                // Forward wrap-around: with length 5 and index 5 after _next from the last entry,
                // the first loop ends at once and this loop tries p[0] through p[4], keeping the
                // first one that plays.
                if (mTW.mRepeat != 0 && i == length) {
                    for (i = 0; i < index; i++) {
                        mTW.mCurrentIndex = p[i];
                        if (play(pos)) {
                            mTW.mCurrentRIndex = i;
                            break;
                        }
                        pos = 0;
                    }
                    if (i == index) {
                        stopMusic();
                    }
                }
                // With repeat 0, moving past the last entry leaves index == length; it is parked
                // on the last entry, p[length - 1], and playback stops.
                if (mTW.mCurrentRIndex == length) {
                    mTW.mCurrentRIndex = length - 1;
                    mTW.mCurrentIndex = p[mTW.mCurrentRIndex];
                    stopMusic();
                }
            }
            return pos;
        }
    }

    /**
     * Does nothing without a play order; repeat 2 leaves the index unchanged so the same entry
     * plays again.
     */
    private void _next() {
        if (mTW.mRPlaylist == null || mTW.mRPlaylist.length <= 0)// 判断是否有播放列表
            return;
        if (mTW.mRepeat != 2) {
            mTW.mCurrentRIndex++;
        }
        current(0, false);
    }

    @Override
    public void nextMusic() {
        if (isError) {
            isError = false;
            return;
        }// process error

        // Only queues NEXT; the step itself runs in the handler and only while the source is 3.
        if (!hasMessagesNP()) {
            mHandler.sendEmptyMessage(NEXT);
        }
    }

    private void _prev() {
        if (mTW.mRPlaylist == null || mTW.mRPlaylist.length <= 0)
            // 判断是否有播放列表
            return;
        if (mTW.mRepeat != 2) {
            mTW.mCurrentRIndex--;
        }
        current(0, true);
    }

    @Override
    public void prevMusic() {
        // Like nextMusic, this only queues PREV, which the handler ignores unless the source is 3.
        if (!hasMessagesNP()) {
            mHandler.sendEmptyMessage(PREV);
        }
    }

    @Override
    public void setrew() {
        // Steps back 10 s and seeks only when the result lies strictly between 0 and the duration;
        // at 8000 ms the target is -2000, so nothing happens instead of seeking to the start.
        if (isPlaying()) {
            int pos = getCurrentPosition();
            pos -= 10000;
            if (pos > 0 && pos < getDuration()) {
                seekTo(pos);
            }
        }
    }

    @Override
    public void setfwd() {
        // Steps ahead 15 s under the same bounds: at 190000 ms in a 200000 ms track the target
        // 205000 is past the end, so the seek is skipped and the track plays on.
        if (isPlaying()) {
            int pos = getCurrentPosition();
            pos += 15000;
            if (pos > 0 && pos < getDuration()) {
                seekTo(pos);
            }
        }
    }

    private boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * True while either skip message is still queued; used to keep skips from stacking.
     */
    private boolean hasMessagesNP() {
        return mHandler.hasMessages(NEXT) || mHandler.hasMessages(PREV);
    }

    /**
     * Sends a status byte to TWMusic under two write codes: the top bit says whether the player is
     * playing and the low seven bits hold the percent played. Example: 45000 ms of 180000 ms gives
     * 25, or 0x99 while playing. A refresh of all views follows 500 ms later.
     */
    private void notifyChange(){
        int duration = getDuration();
        int progress = getCurrentPosition();
        if (duration < 0) {
            duration = 0;
        }
        if (progress < 0) {
            progress = 0;
        }
        int finalProgress = 0;
        if (duration > 0 && progress <= duration) {
            finalProgress = (progress * 100 / duration);
        }
        String titleName = getSongName();
        if (TextUtils.isEmpty(titleName)) titleName = "";
        mTW.write(0x9F00, 3, (isPlaying() ? 0x80 : 0x00) | (finalProgress & 0x7F), titleName);
        mTW.write(0x0303, 3, (!isPlaying() ? 0x00 : 0x80) | (finalProgress & 0x7F), titleName);

        mHandler.sendEmptyMessageDelayed(UPDATE_VIEW, 500);
    }

    /**
     * update musicPlay info for UI
     */
    @Override
    public void updateInfo() {

        // Pushes the whole state to each view: current list, progress, collection flag, tags and
        // art, paths, list position, playing flag, repeat mode and the player itself.
        for (MusicModelView musicModelView : musicModelViews) {
            if (mTW.mCList != null) {
                musicModelView.onCurrentCList(mTW.mCList);
            }
            musicModelView.onProgressBar(mTW.mCurrentPos, mTW.mDuration);
            musicModelView.onIsCollection(CollectionUtils.itBeenList(mContext, mTW.mCurrentAPath, mTW.mLikeMusic));
            musicModelView.onMediaInfo(getArtistName(), getAlbumName(), getSongName(),
                    getAlbumArt(), mTW.mCurrentAPath, mTW.mCurrentPath, mTW.mCurrentIndex+mTW.mCList.mLevel);
            musicModelView.onPlayingState(isPlaying());
            musicModelView.onShuffleRepeat(getShuffleRepeat());
            musicModelView.onIjkMediaPlayer(mMediaPlayer);
        }
    }

    /**
     * Clears tags and art first so a failed read leaves no text from the previous track. Without a
     * MIME type, or on any exception, the file name stands in as title and the platform's
     * unknown-name string as artist and album.
     */
    private void retriever(String path) {
        mTW.ArtistName = "";
        mTW.AlbumName = "";
        mTW.SongName = "";

        if (mTW.mAlbumArt != null) {
            mTW.mAlbumArt = null;
        }

        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            if (r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) == null) {
                // getFileName reads the playlist entry at mCurrentIndex, not the path passed in.
                mTW.SongName = getFileName();
                mTW.ArtistName = mContext.getString(android.R.string.unknownName);
                mTW.AlbumName = mContext.getString(android.R.string.unknownName);
            } else {
                mTW.ArtistName = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                mTW.AlbumName = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                mTW.SongName = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                try {
                    // Blank tags get fallbacks: the file name for the title and a single space for
                    // artist and album.
                    if (TextUtils.isEmpty(mTW.SongName)) {
                        mTW.SongName = getFileName();
                    }
                    if (TextUtils.isEmpty(mTW.ArtistName)) {
                        mTW.ArtistName = " ";
                    }
                    if (TextUtils.isEmpty(mTW.AlbumName)) {
                        mTW.AlbumName = " ";
                    }
                    mTW.SongName.getBytes(StandardCharsets.UTF_16LE);
                    mTW.ArtistName.getBytes(StandardCharsets.UTF_16LE);
                    mTW.AlbumName.getBytes(StandardCharsets.UTF_16LE);
                    // 0 = artist, 1 = album, 2 = title
                    sendMcuInfo(0,mTW.ArtistName);
                    // Artist is sent at once, album after 100 ms and title after 200 ms. The
                    // runnables read the mTW fields when they run, so a track change within 200 ms
                    // sends the newer track's text; onDestory's removeCallbacksAndMessages drops
                    // any still pending.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendMcuInfo(1,mTW.AlbumName);
                        }
                    },100);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendMcuInfo(2,mTW.SongName);
                        }
                    }, 200);
                } catch (Exception e1) {
                    Log.e(TAG, Log.getStackTraceString(e1));
                }

                notifyMusicInfo(mTW.SongName, mTW.ArtistName, mTW.AlbumName, path);
                // Embedded art is decoded only when present; otherwise mAlbumArt stays null from
                // the reset above.
                byte[] art = r.getEmbeddedPicture();
                if (art != null) {
                    mTW.mAlbumArt = BitmapFactory.decodeByteArray(art, 0, art.length);
                }
            }
        } catch (Exception e) {
            mTW.SongName = getFileName();
            mTW.ArtistName = mContext.getString(android.R.string.unknownName);
            mTW.AlbumName = mContext.getString(android.R.string.unknownName);
        }  finally {
            r.release();
        }
    }

    /**
     * Receivers must read the extras under exactly these key names, including "musicaArtist".
     */
    private void notifyMusicInfo(String musicTitle, String musicaArtist, String musicAlbum, String musicPath) {
        Intent intent = new Intent(MUSIC_INFO);
        intent.putExtra("musicTitle", musicTitle);
        intent.putExtra("musicaArtist", musicaArtist);
        intent.putExtra("musicAlbum", musicAlbum);
        intent.putExtra("musicPath", musicPath);
        mContext.sendBroadcast(intent);
    }

    /**
     * Always reports the error as handled. Playback restarts only when the player's own noError()
     * says the error is harmless; otherwise, or when that check throws, ERROR skips to the next track.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            try {
                if (mMediaPlayer.noError(mp, what, extra)) {
                    playMusic();//resume the music from pause
                } else {
                    mHandler.sendEmptyMessage(ERROR);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(ERROR);
            }
            return true;
        }
    };

    /**
     * duck(false) and mute(false) both set full volume, so either one also ends the other's
     * effect.
     */
    private void duck(boolean is) {
        if (is) {
            mMediaPlayer.setVolume(0.5f, 0.5f);
        } else {
            mMediaPlayer.setVolume(1f, 1f);
        }
    }

    private void mute(boolean is) {
        if (is) {
            mMediaPlayer.setVolume(0.0f, 0.0f);
        } else {
            mMediaPlayer.setVolume(1f, 1f);
        }
    }

    /**
     * Duration of the file
     *
     * @return duration the file
     */
    private int getDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * current play time of the media
     *
     * @return current play time
     */
    private int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * Artist name
     *
     * @return return name
     */
    private String getArtistName() {
        return mTW.ArtistName;
    }

    /**
     * Album name
     *
     * @return return name
     */
    private String getAlbumName() {
        return mTW.AlbumName;
    }

    /**
     * Album Art
     *
     * @return bitmap
     */
    public Bitmap getAlbumArt() {
        return mTW.mAlbumArt;
    }


    /**
     * Unlike the SD, USB and collection buttons this does not go through isContinuousClick, so the
     * next SD or USB press is still compared with the button used before.
     */
    @Override
    public void openPlayList() {
        mTW.mCList = mTW.mPlaylistRecord;
        for (MusicModelView musicModelView : musicModelViews) {
            if (mTW.mCList != null) {
                musicModelView.onCurrentCList(mTW.mCList);
            }
        }
    }

    /**
     * A second SD press in a row advances mSDRecordLevel and wraps to 0 past the end; a first
     * press keeps the level, resetting it to 0 if cards were removed. Example: three cards with
     * level 2, a repeated press gives 3 and wraps to 0. With no per-card records, mSDRecord is
     * shown.
     */
    @Override
    public void openSDList() {
        if (isContinuousClick(1)) {
            if (mTW.mSDRecordArrayList.size() > 0) {
                mTW.mSDRecordLevel++;
                if (mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size()) {
                    mTW.mSDRecordLevel = 0;
                }
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            } else {
                mTW.mCList = mTW.mSDRecord;
            }
        } else {
            if (mTW.mSDRecordArrayList.size() > 0) {
                if (mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size()) {
                    mTW.mSDRecordLevel = 0;
                }
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            } else {
                mTW.mCList = mTW.mSDRecord;
            }
        }
        for (MusicModelView musicModelView : musicModelViews) {
            if (mTW.mCList != null) {
                musicModelView.onCurrentCList(mTW.mCList);
            }
        }
    }

    @Override
    public void openiNandList() {
        // Shows the internal media record; like openPlayList it leaves the last-click id
        // unchanged.
        mTW.mCList = mTW.mMediaRecord;
        for (MusicModelView musicModelView : musicModelViews) {
            if (mTW.mCList != null) {
                musicModelView.onCurrentCList(mTW.mCList);
            }
        }
    }

    /**
     * Same cycling as openSDList, using click id 2 and the USB record list and level.
     */
    @Override
    public void openUSBList() {
        if (isContinuousClick(2)) {
            if (mTW.mUSBRecordArrayList.size() > 0) {
                mTW.mUSBRecordLevel++;
                if (mTW.mUSBRecordLevel >= mTW.mUSBRecordArrayList.size()) {
                    mTW.mUSBRecordLevel = 0;
                }
                mTW.mCList = mTW.mUSBRecordArrayList.get(mTW.mUSBRecordLevel);
            } else {
                mTW.mCList = mTW.mUSBRecord;
            }
        } else {
            if (mTW.mUSBRecordArrayList.size() > 0) {
                if (mTW.mUSBRecordLevel >= mTW.mUSBRecordArrayList.size()) {
                    mTW.mUSBRecordLevel = 0;
                }
                mTW.mCList = mTW.mUSBRecordArrayList.get(mTW.mUSBRecordLevel);
            } else {
                mTW.mCList = mTW.mUSBRecord;
            }
        }
        for (MusicModelView musicModelView : musicModelViews) {
            if (mTW.mCList != null) {
                musicModelView.onCurrentCList(mTW.mCList);
            }
        }
    }

    @Override
    public void openCollectList() {
        // The result is ignored; the call only records id 4 so that a following SD or USB press
        // counts as a first press.
        isContinuousClick(4);
        mTW.mCList = mTW.mLikeRecord;
        for (MusicModelView musicModelView : musicModelViews) {
            if (mTW.mCList != null) {
                musicModelView.onCurrentCList(mTW.mCList);
            }
        }
    }

    /**
     * Returns true when the same id was passed last time; otherwise stores the new id and returns
     * false.
     */
    private boolean isContinuousClick(int i) {
        if (onclick == i) {
            return true;
        }
        onclick = i;
        return false;
    }

    /**
     * The collection list (mIndex 4) plays straight from mLikeMusic. In any list with a non-zero
     * level, position 0 goes up to the parent, so real entries shift down by one: tapping 3 picks
     * entry 2. At level 0 in a list whose mIndex is not 0, an entry is a folder and opens as a
     * child record; otherwise the entry is played.
     */
    @Override
    public void setListItemPosition(int position) {
        // index 4 is the collection list
        if (mTW.mCList.mIndex == 4) {
            mTW.mCurrentAPath = mTW.mLikeMusic.get(position).mPath;
            // The folder is the text before the last '/': "/mnt/usb/a/song.mp3" gives
            // "/mnt/usb/a".
            String str = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
            mTW.mCurrentPath = str;
            // The collection record becomes the playing list and its index is persisted, which
            // setCollection checks later.
            mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);
            mTW.toRPlaylist(position);
            current(0, false);
            isPlayLikeList = true;
            SPUtils.setIntPref(mContext,"MUSIC_DATA",SPUtils.mCListIndex,4);
        } else if (mTW.mCList.mLevel != 0 && position == 0) {
            mTW.mCList = mTW.mCList.mPrev;
        } else {
            if (mTW.mCList.mLevel != 0) {
                position--;
            }
            if (mTW.mCList.mLevel == 0 && mTW.mCList.mIndex != 0) {

                // Remembered so setCollection can rebuild this folder's record.
                fileName = mTW.mCList.mLName[position].mName;
                filePath = mTW.mCList.mLName[position].mPath;
                mTW.mCList.getNext(position);
                // The child record sits one level deeper and links back to the current list, which
                // is what the position-0 branch follows up.
                Record record = new Record(mTW.mCList.mLName[position].mName, mTW.mCList.mIndex, mTW.mCList.mLevel +1, mTW.mCList);
                mTW.loadFile(mContext,record,mTW.mCList.mLName[position].mPath);
                mTW.mCList.setNext(record);
                mTW.mCList = record;
            } else {
                isPlayLikeList = false;
                mTW.mCurrentIndex = position;
                mTW.mCurrentAPath = mTW.mCList.mLName[position].mPath;
                String str = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
                if (str!=null) {
                    // Only level-1 lists are copied into the playing list; at other levels
                    // mPlaylistRecord keeps its previous contents while the play order is rebuilt.
                    if (mTW.mCList.mLevel == 1)
                        mTW.mPlaylistRecord.copyLName(mTW.mCList);
                }
                 mTW.toRPlaylist(position);
                mTW.mCurrentPath = str;
                current(0, false);
                // Persisting the list index lets setCollection tell whether the collection is the
                // list being played.
                SPUtils.setIntPref(mContext,"MUSIC_DATA",SPUtils.mCListIndex,mTW.mCList.mIndex);
            }
        }
        for (MusicModelView musicModelView : musicModelViews) {
            if (mTW.mCList != null) {
                musicModelView.onCurrentCList(mTW.mCList);
            }
        }
    }

    /**
     * Adds or removes the entry by path, refreshes every view's flag for the current track,
     * reloads the collection record, mirrors it into the playing list while isPlayLikeList is set,
     * and redraws the collection if shown. An empty path leaves the collection unchanged but still
     * runs the refresh steps. Saving is deferred 500 ms and restarted on each call.
     */
    @Override
    public void setCollectionItem(MusicName mMusicName,boolean collection) {
        if (!TextUtils.isEmpty(mMusicName.mPath)) {
            if (!collection) {
                mTW.mLikeMusic = CollectionUtils.removeMusicFromCollectionList(mMusicName.mPath,mTW.mLikeMusic);
            } else {
                mTW.mLikeMusic = CollectionUtils.addMusicToCollectionList(mMusicName,mTW.mLikeMusic);
            }
        }

        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onIsCollection(CollectionUtils.itBeenList(mContext, mTW.mCurrentAPath, mTW.mLikeMusic));
        }

        mTW.mLikeRecord = mTW.LoadListRecord();

        if (isPlayLikeList) {
            mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);
        }

        if (mTW.mCList.mIndex == 4) {
            openCollectList();
        }

        mHandler.removeMessages(SAVECOLLECTION);
        mHandler.sendEmptyMessageDelayed(SAVECOLLECTION, 500);
    }

    /**
     * Toggles the current track in the collection; with no current path nothing happens. A level-1
     * list with mIndex 2 is replaced by a fresh record of the folder stored in fileName and
     * filePath.
     */
    @Override
    public void setCollection() {
        if (!TextUtils.isEmpty(mTW.mCurrentAPath)) {
            if (CollectionUtils.itBeenList(mContext, mTW.mCurrentAPath,mTW.mLikeMusic)) {
                mTW.mLikeMusic = CollectionUtils.removeMusicFromCollectionList(mTW.mCurrentAPath,mTW.mLikeMusic);
                for (MusicModelView musicModelView : musicModelViews) {
                    musicModelView.onIsCollection(false);
                }
            } else {
                MusicName mMusicName = new MusicName(getSongName(),getCusrrPlayPath());
                mTW.mLikeMusic = CollectionUtils.addMusicToCollectionList(mMusicName,mTW.mLikeMusic);
                for (MusicModelView musicModelView : musicModelViews) {
                    musicModelView.onIsCollection(true);
                }
            }

            if (mTW.mCList.mLevel == 0x01) {
                if (mTW.mCList.mIndex == 2) {
                    r = new Record(fileName, 2,1,mTW.mCList);
                    //改变当前列表
                    mTW.loadFile(mContext,r,filePath);
                    mTW.mCList.setNext(r);
                    mTW.mCList = r;
                    for (MusicModelView musicModelView : musicModelViews) {
                        if (mTW.mCList != null) {
                            musicModelView.onCurrentCList(mTW.mCList);
                        }
                    }
                }
            }

            mTW.mLikeRecord = mTW.LoadListRecord();

            if (mTW.mCList.mIndex == 4) {
                openCollectList();
            }

            // Uses the persisted list index rather than isPlayLikeList to decide whether the
            // playing list mirrors the collection.
            if (SPUtils.getIntPref(mContext,"MUSIC_DATA",SPUtils.mCListIndex) == 4) {
                mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);
            }

            // Repeated toggles within 500 ms produce a single save.
            mHandler.removeMessages(SAVECOLLECTION);
            mHandler.sendEmptyMessageDelayed(SAVECOLLECTION, 500);
        }
    }

    /**
     * play path
     * @return path
     */
    public String getCusrrPlayPath() {
       return mTW.mCurrentAPath;
    }

    public String getSongName() {
        return mTW.SongName;
    }

    /**
     *
     * @return filename
     */
    public String getFileName() {

        // Returns an empty name when the index is at or past the playlist length.
        if (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mName;
        } else {
            return "";
        }
    }

    /**
     * show repeat and shuffle
     */
    private int getShuffleRepeat() {
        // Inverse of onShowRepeat's mapping; any other shuffle and repeat pair returns -1.
        if (mTW.mShuffle == 0 && mTW.mRepeat == 0x01) {
            return 0;
        } else if (mTW.mShuffle == 0 && mTW.mRepeat == 0x02) {
            return 1;
        } else if (mTW.mShuffle == 1 && mTW.mRepeat == 0x01) {
            return 2;
        }
        return -1;
    }
    /**
     * Capability bits received in message 0x0510 with arg1 0xFF; while they stay 0, sendMcuInfo
     * writes nothing for non-null text.
     */
    private int mcuInfo = 0x0;

    /**
     * t is shifted into the upper nibble and the encoding type fills the lower one: album (t = 1)
     * with bit 0x4 set gives (1 << 4) | 2 = 0x12. Bits are tested in the order 0x1, 0x2, 0x4, 0x8
     * and only the first match is used. A failed encoding leaves b null and writes length 0; null
     * text writes a zero-length field with type 0.
     */
    private void sendMcuInfo(int t,String info) {
        byte[] b = null;
        if (info == null)
            mTW.write(0x0510, (t<<4)|0, 0, null);
        else if ((mcuInfo & 0x1) == 0x1) {
            try {
                b = info.getBytes("UTF-16");
            } catch (Exception e) {
            }
            mTW.write(0x0510, (t<<4)|MCU_INFO_TUTF8,
                    (b == null) ? 0 : b.length, b);
        } else if ((mcuInfo & 0x2) == 0x2) {
            try {
                b = info.getBytes("Unicode");
            } catch (Exception e) {
            }
            mTW.write(0x0510, (t<<4)|MCU_INFO_TU16,
                    (b == null) ? 0 : b.length, b);
        } else if ((mcuInfo & 0x4) == 0x4) {
            try {
                b = info.getBytes("GBK");
            } catch (Exception e) {
            }
            int type = MCU_INFO_TGBK;
            // getBytes returns no null result, so the fallback charsets are only reached when the
            // encoding call throws.
            if (b == null) {
                try {
                    b = info.getBytes("GB2312");
                } catch (Exception e) {
                }
                type = MCU_INFO_TGB2312;
            }
            if (b == null && (mcuInfo & 0x80) == 0x80) {
                try {
                    b = info.getBytes("UTF-16");
                } catch (Exception e) {
                }
                type = MCU_INFO_TUTF8;
            }
            mTW.write(0x0510, (t<<4)|type,
                    (b == null) ? 0 : b.length, b);

        } else if ((mcuInfo & 0x8) == 0x8) {
            try {
                b = info.getBytes("GB2312");
            } catch (Exception e) {
            }
            int type = MCU_INFO_TGB2312;
            if (b == null) {
                try {
                    b = info.getBytes("GBK");
                } catch (Exception e) {
                }
                type = MCU_INFO_TGBK;
            }
            if (b == null && (mcuInfo & 0x80) == 0x80) {
                try {
                    b = info.getBytes("UTF-16");
                } catch (Exception e) {
                }
                type = MCU_INFO_TUTF8;
            }
            mTW.write(0x0510, (t<<4)|type,
                    (b == null) ? 0 : b.length, b);
        }
    }

    @Override
    public void setMuteState() {
        mTW.write(0x0201, 2, 3, null);
    }

    @Override
    public void scanAllFiles() {
        // Scans on a new thread, then posts UPDATE_INAND_FILRS so the record reload and view
        // callbacks run on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new MediaScan().scanMedia("/mnt/sdcard");
                mHandler.removeMessages(UPDATE_INAND_FILRS);
                mHandler.sendEmptyMessage(UPDATE_INAND_FILRS);
            }
        }).start();
    }

    private boolean isError = false;
    private int mHintsLength = 7;
    private long[] mHints = new long[mHintsLength];
    private boolean CurrPlayStart = false;
    /**
     * Set by RETURN_ACCOFF with arg1 3 and arg2 1, cleared with arg2 0; while set, the end of a
     * call does not restart playback.
     */
    private boolean isSleep = false;
    /**
     * mPrevStateIsPlaying holds whether music was playing when a call began; mCallState tells
     * whether a call is in progress.
     */
    private boolean mPrevStateIsPlaying = false;
    private boolean mCallState = false;

    /**
     * Every case runs inside one try block that logs and swallows exceptions, and the callback
     * returns false so the Handler's own handleMessage also runs.
     */
    @SuppressLint("SdCardPath")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case PROGRESS:
                        // Views and TWMusic are updated only while playing, but the next tick is
                        // still scheduled one second later, except in the early return below.
                        if (isPlaying()) {
                            int duration = getDuration();
                            int progress = getCurrentPosition();

                            // The raw player values are stored before the negative ones are
                            // clamped to 0.
                            mTW.mCurrentPos = progress;
                            mTW.mDuration = duration;

                            if (duration < 0) {
                                duration = 0;
                            }

                            if (progress < 0) {
                                progress = 0;
                            }

                            // Skips this tick without rescheduling the next one. A duration of 0
                            // with progress 0 reports 0 percent below.
                            if (progress > duration) {
                                return true;
                            }

                            // Example: 3725000 ms gives 3725 s, 62 min and 1 h, reduced to 1 h 2
                            // min 5 s and packed below as 1 << 16 | 2 << 8 | 5 = 0x010205.
                            int second = (progress / 1000);
                            int minute = second / 60;
                            int hour = minute / 60;
                            second %= 60;
                            minute %= 60;
                            hour %= 24;

                            mTW.mCurrentPos = progress;

                            for (MusicModelView musicModelView : musicModelViews) {
                                musicModelView.onProgressBar(mTW.mCurrentPos, duration);
                            }

                            // Percent is 0 for a zero duration; the write codes below take it in
                            // seven bits with the playing flag in the top bit.
                            progress = duration > 0 ? progress * 100 / duration : 0;
                            mTW.media(1, mTW.mCurrentIndex + 1,
                                    mTW.mPlaylistRecord.mCLength,
                                    hour << 16 | minute << 8 | second, progress);
                            mTW.write(0x9F00, 3, (isPlaying() ? 0x80 : 0x00) | (0x7F & progress));
                            mTW.write(0x0303, 3, (!isPlaying() ? 0x00 : 0x80) | (0x7F & progress));

                            // Broadcasts raw position and duration in milliseconds on every tick.
                            Intent playGround_intent = new Intent("com.tw.launcher.music_progress_duration");
                            playGround_intent.putExtra("msg_music_progress", mTW.mCurrentPos);
                            playGround_intent.putExtra("msg_music_duration", mTW.mDuration);
                            mContext.sendBroadcast(playGround_intent);
                        }

                        mHandler.removeMessages(PROGRESS);
                        mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                        break;
                    case NEXT:
                        // Skips are ignored unless the current source is 3.
                        if(mTW.mSource == 3){
                            _next();
                        }
                        break;
                    case PREV:
                        if(mTW.mSource == 3){
                            _prev();
                        }
                        break;
                    case 0x0203:
                        // mute state
                        for (MusicModelView musicModelView: musicModelViews) {
                            // The top bit of arg1 carries the mute flag.
                            musicModelView.onMuteState((msg.arg1 & 0x80000000) == 0x80000000);
                        }
                        break;
                    case 0x0301:
                        //if other kept source
                        mTW.mSource = msg.arg1 & 0xFF;
                        if(mTW.mSource == 9 && TWMusic.isPengHui){
                            stopMusic();
                        }else if(mTW.mSource != 3 && isPlaying()){
                            pauseMusic();
                        }
                        break;
                    case RESUME:
                        // Playback is restored only when idle, the source is 3 and a path is
                        // known; the view refresh and the one-second progress tick are restarted
                        // either way.
                        if (ScanAllSdacrd) {
                            scanAllFiles();
                        }
                        if (!isPlaying() && mTW.mSource == 3) {
                            if (mTW.mCurrentAPath != null) {
                                mMediaPlayer.setMPPath(mTW.mCurrentAPath);
                                seekTo(mTW.mCurrentPos);
                                playMusic();
                            }
                        }
                        mHandler.sendEmptyMessage(UPDATE_VIEW);
                        mHandler.removeMessages(PROGRESS);
                        mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);

                        break;

                    case STOP:
                        // Tags are cleared before notifyChange so the written title and the
                        // refreshed views come out blank.
                        mMediaPlayer.stopPlayback();
                        mHandler.removeMessages(PROGRESS);//主动stop后也不再需要刷新当前进度
                        mTW.ArtistName = "";
                        mTW.AlbumName = "";
                        mTW.SongName = "";
                        notifyChange();
                        break;
                    case UPDATE_VIEW:
                        mHandler.removeMessages(UPDATE_VIEW);
                        updateInfo();

                        break;
                    case SAVECOLLECTION:
                        //save the collection data
                        CollectionUtils.saveCollectionMusicList(mContext,mTW.mLikeMusic);

                        break;
                    case SAVEDATE:
                        //save the data
                        mHandler.removeMessages(SAVEDATE);
                        saveData();
                        break;

                    case RETURN_MOVIE:
                        // Commands: 1 toggles play and pause, 2 queues a save, 3 and 4 skip, 5 and
                        // 6 play or pause only when needed, 7 and 8 duck and restore, 9 and 10
                        // seek forward or back, 11 and 12 mute and unmute.
                        switch (msg.arg1) {
                            case 1:
                                if (isPlaying()) {
                                    pauseMusic();
                                } else {
                                    playMusic();
                                }
                                break;
                            case 2:
                                mHandler.removeMessages(SAVEDATE);
                                mHandler.sendEmptyMessageDelayed(SAVEDATE,500);
                                break;
                            case 3:
                                nextMusic();
                                break;
                            case 4:
                                prevMusic();
                                break;
                            case 5:
                                if (!isPlaying()) {
                                    playMusic();
                                }
                                break;
                            case 6:
                                if (isPlaying()) {
                                    pauseMusic();
                                }
                                break;
                            case 7:
                                duck(true);
                                break;
                            case 8:
                                duck(false);
                                break;
                            case 9:
                                setfwd();
                                break;
                            case 10:
                                setrew();
                                break;
                            case 11:
                                mute(true);
                                break;
                            case 12:
                                mute(false);
                                break;
                        }
                        break;
                    case ERROR:
                        // nextMusic only queues NEXT, so the check below sees the player before
                        // the next track is tried and blanks the views if it is idle.
                        nextMusic();
                        for (MusicModelView musicModelView: musicModelViews) {
                            if (!isPlaying()) {
                                musicModelView.onMediaInfo("", "", "", null, mTW.mCurrentAPath, mTW.mCurrentPath, mTW.mCurrentIndex + mTW.mCList.mLevel);
                                musicModelView.onPlayingState(isPlaying());
                                musicModelView.onProgressBar(0, 0);
                            }
                        }
                        break;
                    case 0x0510:
                        // MCU text encoding capabilities
                        try {
                            // Only arg1 0xFF carries the capability byte, taken from the first
                            // byte of obj; a wrong obj type is logged and ignored.
                            byte[] b = (byte[])msg.obj;
                            if (msg.arg1 == 0xFF) {
                                mcuInfo = 0xFF & b[0];
                                Log.d(TAG,"music XTL: "+ mcuInfo);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleMessage: 0x0510:"+e.getMessage() );
                        }
                        break;
                    case BT_CALL_STATE:
                        //If other kept source
                        if (mTW.mSource != 3) return false;

                        int state = msg.arg1;
                        Log.d(TAG, "BT_CALL STATE:" + state);
                        switch (state) {
                            case 0:
                                mCallState = false;
                                // Resumes only when music was playing as the call began and the
                                // sleep flag is clear.
                                if (mPrevStateIsPlaying && !isSleep) playMusic();
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // The earlier playing state is captured only on the first call
                                // message, so a later state change during the same call, seen
                                // after the pause, cannot record it as not playing.
                                if (!mCallState) {
                                    if (isPlaying()) {
                                        mPrevStateIsPlaying = true;
                                    } else {
                                        mPrevStateIsPlaying = false;
                                    }
                                }
                                mCallState = true;
                                pauseMusic();
                                break;
                        }
                        break;
                    case RETURN_ACCOFF:
                        // Each such message saves at once, before updating the sleep flag.
                        mHandler.removeMessages(SAVEDATE);
                        mHandler.sendEmptyMessage(SAVEDATE);
                        if (msg.arg1 == 3 && msg.arg2 == 1) {
                            isSleep = true;
                        }
                        if (msg.arg1 == 3 && msg.arg2 == 0) {
                            isSleep = false;
                        }
                        break;
                    case UPDATE_INAND_FILRS:
                        // Reloads the internal media record after a scan and tells each view the
                        // scan is done.
                        mTW.loadVolume(mTW.mMediaRecord,"/mnt/sdcard");
                        for (MusicModelView musicModelView: musicModelViews) {
                            if (mTW.mCList != null) {
                                musicModelView.onCurrentCList(mTW.mCList);
                                musicModelView.onScanBeReady();
                            }
                        }
                        break;
                    case RETURN_MOUNT:
                        // arg1 picks the medium and obj names the volume: an SD card becomes
                        // "/mnt/" or "/storage/" plus obj, USB "/mnt/usbhost/" or "/storage/" plus
                        // obj, and iNand a fixed path. arg2 0 means removed, anything else means
                        // inserted.
                        String path = null;
                        switch (msg.arg1) {
                            case 1:
                                // SD card
                                if (mSDKINTisL) {
                                    path = "/mnt/"+msg.obj;
                                } else {
                                    path = "/storage/"+msg.obj;
                                }

                                if (msg.arg2==0) {
                                    mTW.removeRecordSD(path);
                                } else {
                                    mTW.addRecordSD(path);
                                }
                                break;
                            case 2:
                                // USB
                                if (mSDKINTisL) {
                                    path = "/mnt/usbhost/"+msg.obj;
                                } else {
                                    path = "/storage/"+msg.obj;
                                }

                                if (msg.arg2==0) {
                                    mTW.removeRecordUSB(path);
                                } else {
                                    mTW.addRecordUSB(path);
                                }
                                break;
                            case 3:
                                // iNand
                                path = "/mnt/sdcard/iNand";
                                if (msg.arg2 == 0) {
                                    mTW.mMediaRecord.clearRecord();
                                } else {
                                    mTW.loadVolume(mTW.mMediaRecord,path);
                                }
                                break;
                        }

                        //如果当前的播放列表存在于被移除的CD or USB列表中,重新设置mRecord
                        if (null != mTW.mCurrentPath && mTW.mCurrentPath.startsWith(path)) {
                            if (msg.arg2 == 0) {//移除了D卡或者U盘
                                mTW.mPlaylistRecord.clearRecord();
                                stopMusic();
                            } else {//新插入
                                //先加载文件,再加载当前播放歌曲
                                mTW.loadFile(mContext,mTW.mPlaylistRecord,mTW.mCurrentPath);
                                mTW.toRPlaylist(mTW.mCurrentIndex);
                                if (!isPlaying()) {
                                    if (mTW.getService() == 3) {
                                        if (mTW.mCurrentAPath != null && !isPlaying()) {
                                            mMediaPlayer.setMPPath(mTW.mCurrentAPath);
                                            seekTo(mTW.mCurrentPos);
                                            playMusic();
                                        }
                                        duck(false);//恢复音量
                                    }
                                }
                            }
                        }
                        for (MusicModelView musicModelView : musicModelViews) {
                            if (mTW.mCList != null) {
                                musicModelView.onCurrentCList(mTW.mCList);
                            }
                        }
                        break;
                }
            }catch (Exception e){
                Log.i(TAG, ""+e.toString());
            }
            return false;
        }
    });

    /**
     * Only while service 3 is active; arg2 codes 9 and 58 send up, 10 and 59 down, 60 left, 61
     * right, and 33 and 63 enter, while other codes are ignored.
     */
    protected void onSwcKeyReciver(Message msg) {
        if (mTW.getService() != 3) return;

        switch (msg.arg2) {
            case 9:
            case 58:
                sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case 10:
            case 59:
                sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case 60:
                sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case 61:
                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case 33:
            case 63:
        	    sendKeyCode(KeyEvent.KEYCODE_ENTER);
                break;
        }
    }


    /**
     * Injects the key press and release on a new thread so the synchronous injection does not
     * block the caller.
     */
    private void sendKeyCode(final int keyCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void saveData(){
        mTW.saveData();
    }

    /**
     * Passes the requested source number straight to TWMusic.
     */
    @Override
    public void sourceChange(int source) {
        mTW.requestSource(source);
    }

    @Override
    public void setURL(final String url) {
        // The file is opened 1.5 s later on the handler's thread; repeated calls each post their
        // own runnable.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seturl(url);
            }
        },1500);
    }

    private void seturl(String url){
        File value = new File(url);
        // A path that does not exist is dropped without any change.
        if (!value.exists()){
            return ;
        }

        if (url.contains("/storage/emulated/0/")) {
            url.replace("/storage/emulated/0","mnt/sdcard");
        }
        mTW.mCurrentAPath = url;
        mTW.mCurrentPath = url.substring(0,url.lastIndexOf("/"));
        // A new "Playlist" record with the file's folder is linked after the current list and
        // becomes both the displayed and the playing list.
        Record r = new Record("Playlist", 0, 0);
        mTW.loadFile(mContext,r,mTW.mCurrentPath);
        mTW.mCList.setNext(r);
        mTW.mCList = r;
        mTW.mCList.mIndex = 0;
        mTW.mPlaylistRecord = mTW.mCList;
        // The track name is the text between the last '/' and the last '.', or the whole file
        // name when it has no extension.
        int dotIndex = mTW.mCurrentAPath.lastIndexOf(".");
        String musicName = mTW.mCurrentAPath.substring((mTW.mCurrentAPath.lastIndexOf("/") + 1),
                                dotIndex > mTW.mCurrentAPath.lastIndexOf("/") ? dotIndex : mTW.mCurrentAPath.length());
        int position = 0;
        // Every entry is compared and the last match wins; with no match playback starts from
        // entry 0.
        for (int i=0; i<mTW.mCList.mCLength; i++) {
            if (musicName.equals(mTW.mCList.mLName[i].mName)) {
                position = i;
            }
        }
        mTW.mCurrentIndex = position;
        mTW.toRPlaylist(mTW.mCurrentIndex);
        current(0,false);
        for (MusicModelView musicModelView : musicModelViews){
            if (mTW.mCList != null) {
                musicModelView.onCurrentCList(mTW.mCList);
            }
        }
    }
}
