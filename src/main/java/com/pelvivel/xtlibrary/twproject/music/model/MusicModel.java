/*
 * Drives a single MediaPlayer from playlist, position and source state kept in a static TWMusic
 * object, and pushes each change to all bound MusicModelView instances. Nearly all control runs
 * through mHandler, one message at a time. Its callback handles codes never posted in this class,
 * such as 0x301, BT_CALL_STATE, RETURN_MOUNT and RETURN_MOVIE, and internal posts such as NEXT,
 * PREV, PROGRESS, SAVEDATE, STOP and ERROR. The first bindMsuiclView runs onCreate, which opens
 * TWMusic, restores records and prepares the saved track; the last unBindMsuiclView runs
 * onDestory, which releases the player and closes TWMusic. A track change flows from current() to
 * play() to prepare(), whose reset() builds a fresh player with listeners; playMusic and
 * pauseMusic end in notifyChange, which queues UPDATE_VIEW so updateInfo refreshes the views.
 */
package com.pelvivel.xtlibrary.twproject.music.model;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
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
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One shared instance: the constructor is private and getInstant returns the same object, while
 * the view list, the TWMusic handle and the instance field are static, so every caller sees the
 * same playback state.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MusicModel<P extends BasePresenter> extends BaseMusicMode {

    private static final String TAG = "MusicModel";

	// These codes are posted by this class to its own mHandler. Before posting, callers either
	// remove any pending copy or, for NEXT and PREV, skip the post while one is queued, so bursts
	// of requests collapse into one.
	private static final int PROGRESS = 0xff01;
	private static final int NEXT = 0xff02;
	private static final int PREV = 0xff03;
	private static final int RESUME = 0xff07;
	private static final int SAVECOLLECTION = 0xff08;
	private static final int SAVEDATE = 0xff09;
	private static final int UPDATE_INAND_FILRS = 0xff05;
	private static final int ERROR = 0xff10;
	private static final int STOP = 0xff11;

	// Posted without removing earlier copies by notifyChange and RESUME; the handler clears any
	// still queued before calling updateInfo, so a run of queued posts produces one refresh.
	private static final int UPDATE_VIEW = 0x9e06;

	// Like 0x301, 0x510 and 0x203, these four codes are handled in mHandler but never posted in
	// this class, so they reach it from other senders of that handler.
	public static final int RETURN_ACCOFF = 0x0202;
	private static final int RETURN_MOVIE = 0x9e03;
	private static final int RETURN_MOUNT = 0x9e1f;
	public static final int BT_CALL_STATE = 0x0302;
	// Static, so it outlives any one binding: onCreate opens it once and registers mHandler under
	// TAG, and onDestory closes it and sets it back to null. Most methods use it without a null
	// check, so they expect at least one bound view.
	private static TWMusic mTW = null;

	// The list going from empty to one entry triggers onCreate, and back to empty triggers
	// onDestory; every state change is fanned out by looping over it.
	private static ArrayList<MusicModelView>  musicModelViews =  new ArrayList<>();
	// True when SDK_INT is 19 or lower; passed to TWMusic.open and used to choose /mnt/ or
	// /storage/ prefixes in the RETURN_MOUNT handler.
	public  static  boolean  mSDKINTisL =  false;
	
	private static MusicModel musicModel = null;
	

 
	// Name of the entry last opened as a folder in setListItemPosition; setCollection reuses it
	// with filePath to rebuild that folder's Record.
	private String fileName;
	
	// Replaced on every prepare by reset(), released and nulled by onDestory, and recreated on
	// demand by getMediaPlayer, so views are handed the new instance after each replacement.
	public MediaPlayer mMediaPlayer;
	
	private Context mContext;
	private int mHintsLength = 7;
	private boolean isError = false;
	// Field initializers run in textual order, so mHintsLength must stay declared above this line;
	// otherwise the array would be sized from its default value 0.
	private long[] mHints = new long[mHintsLength];
    // Read once from the persist.sys.media.sdcardscan system property on first bind; onCreate
    // passes it to initRecord, and when true each RESUME starts scanAllFiles.
    private  boolean ScanAllSdacrd = false ;
	// Set and cleared by RETURN_ACCOFF messages whose arg1 is 3, with arg2 1 or 0; while set, the
	// end of a call does not restart playback.
	private  boolean  isSleep = false;
	// Whether music was playing when the current call began; written only on the first call-state
	// message of a call, while mCallState is still false, so later states during the same call
	// cannot overwrite it.
	private  boolean  mPrevStateIsPlaying = false;
	private  boolean  mCallState = false;
   // Capability bits taken from the first byte of a 0x510 message with arg1 0xFF; sendMcuInfo
   // tests them to pick a text encoding. Until such a message arrives it is 0, and sendMcuInfo
   // then writes nothing for non-null text.
   private  int mcuInfo  =0;

	private static final String MUSIC_INFO = "com.tw.music.info";

	private MusicModel() {
		super();
	}
	
	// Only the first binding sets up shared state: it keeps that caller's Context, reads the SDK
	// level and scan property, then calls onCreate, which needs all three. Contexts passed by
	// later bindings are ignored.
	@Override
	public void bindMsuiclView(MusicModelView musicPresenter, Context context) {
			if (musicModelViews.size() == 0)  {

				mContext = context ;
				mSDKINTisL =  Build.VERSION.SDK_INT  <=  19 ; 
				ScanAllSdacrd = SystemProperties.getBoolean("persist.sys.media.sdcardscan", false);//参数提取
				onCreate();
			}

	  // The contains check stops a view from being listed twice, which would double every callback
	  // it receives.
	  if (!musicModelViews.contains(musicPresenter))
	  musicModelViews.add(musicPresenter);

	}

	
	
	@Override
	public void unBindMsuiclView(MusicModelView musicPresenter) {
		if (musicModelViews.contains(musicPresenter))
		musicModelViews.remove(musicPresenter);
		
		// When the source is 3 the source is released and data saved on every unbind, before the
		// last-view case below tears everything down.
		if (mTW != null && mTW.mSource == 3){

			mTW.requestSource(false);
			saveData();
		}
		
		if (musicModelViews.size() == 0) {

			onDestory();

		}


	}

	public static MusicModel getInstant() {
		if(musicModel == null){
			musicModel = new MusicModel();
		}
		return musicModel;
	}


	// Creates a plain player only if none exists; unlike reset(), it installs no completion or
	// error listener, so such a player does not advance tracks until prepare() replaces it.
	public  MediaPlayer getMediaPlayer() {

	    if (mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
        }

		return mMediaPlayer;
	}


	// TWMusic is opened only when the static handle is null; then records are initialised, the
	// saved folder indexed, liked songs loaded, and the saved track prepared and sought to its
	// saved position without starting. Playback is started later by the RESUME step.
	private void onCreate() {

		if (mTW == null) {

			mTW = TWMusic.open(mSDKINTisL,false, mContext);
			mTW.addHandler(TAG, mHandler);
			
		}
		mTW.initRecord(ScanAllSdacrd);
		mTW.setIndex(mTW.mCurrentPath);

		mTW.mLikeMusic =  CollectionUtils.getCollectionMusicList(mContext,mTW.mLikeMusic);
		mTW.mLikeRecord = mTW.LoadListRecord();

		// 4 is the value setListItemPosition stores when a song is played from a list whose mIndex
		// is 4, so in that case the playlist is rebuilt from the liked records and the play order
		// recomputed around the saved index.
		if (SPUtils.getIntPref(mContext, "MUSIC_DATA", SPUtils.mCListIndex) == 4){
			mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);
			mTW.toRPlaylist(mTW.mCurrentIndex);
		}
		mTW.mCList = mTW.mPlaylistRecord;

		if(prepare(mTW.mCurrentAPath) == 0){
			seekTo(mTW.mCurrentPos);
		}
	}

	// Loads a path synchronously and reports the outcome: 0 on success, -1 for
	// IllegalArgumentException, -2 for IllegalStateException, -3 for IOException, -4 for any other
	// exception. Callers only test for 0. The pending progress tick is cancelled first so the old
	// track's position is not reported against the new one.
	private int prepare(String path){
        // Going through getMediaPlayer guarantees mMediaPlayer is non-null before reset(), which
        // calls release on the field directly.
        getMediaPlayer().stop();
        mHandler.removeMessages(PROGRESS);

		reset();

		// MediaPlayer.prepare() is synchronous, so the calling thread, normally mHandler's, waits
		// until the file is ready.
		try {
            getMediaPlayer().setDataSource(path);
            getMediaPlayer().prepare();
			return 0;
		} catch (IllegalArgumentException e) {
			return -1;
		} catch (IllegalStateException e) {
			return -2;
		} catch (IOException e) {
			return -3;
		} catch (Exception e) {
			return -4;
		}
	}


	// Claims source and service 3 from TWMusic, writes 255 to 0x510 and 0x203, then schedules
	// RESUME after 666 ms; removing a queued RESUME first means quick repeated resumes lead to one
	// RESUME run.
	@Override
	public void onResume() {
		if (mTW!=null  ) {

			mTW.requestSource(true);
			mTW.requestService(3);
		}

		mTW.write(0x510, 255);
		mTW.write(0x203, 255);
		mHandler.removeMessages(RESUME);
		mHandler.sendEmptyMessageDelayed(RESUME, 666);
	}

	@Override
	public void onPause() {
		mTW.requestService(131);

		// Saving is queued only when a track path exists and its position is above 0, so nothing
		// is saved for a track that has not advanced.
		if(!TextUtils.isEmpty(mTW.mCurrentAPath) && mTW.mCurrentPos > 0){

			mHandler.removeMessages(SAVEDATE);
			mHandler.sendEmptyMessage(SAVEDATE);
		}
	}

	// Teardown order: release the audio source, release the player, drop every pending message and
	// posted runnable, unregister from TWMusic, close it and null the static handle so the next
	// first binding reopens it.
	@Override
	public void onDestory() {
		
		mTW.requestSource(false);

		mMediaPlayer.release();//清理多媒体管理器
	    mMediaPlayer = null; //方便内存回收
	
		// Passing null clears posted runnables too, such as the delayed seturl from setURL and the
		// staggered sendMcuInfo posts, which would otherwise run after mTW is null.
		mHandler.removeCallbacksAndMessages(null); //移除所有消息
		mTW.removeHandler(TAG); 
		mTW.close(); 
		mTW = null; 
		
	}

	
	
	
	// Runs on the Looper of the thread that built the singleton, so the cases below run one after
	// another. Each case sits inside one try block that logs any exception; returning false lets
	// the Handler's own handleMessage run, which does nothing for a plain Handler.
	private Handler mHandler = new Handler(new Handler.Callback(){
		@SuppressLint("SdCardPath")
		@Override
		public boolean handleMessage(Message msg) {
			try {
			switch (msg.what) {
			// The low byte of arg1 becomes the current source. Source 9 with the TWMusic static
			// flag checked below stops playback; any other value except 3 only pauses if playing.
			case 0x301:{
				mTW.mSource = msg.arg1 & 0xff;  //当前音源
				if (mTW.mSource == 9 && TWMusic.isPengHui) {
					stopMusic();
					break;
				}
				if (mTW.mSource != 3) {

					if (isPlaying()) {

						pauseMusic();
					}
				}

				break;
			}
			// Ignored unless the source is 3. States 1 to 4 pause playback; state 0 ends the call
			// and resumes only if music was playing before it and isSleep is false. Other values
			// change nothing.
			case BT_CALL_STATE:{  //检测到蓝牙的电话状态

				if (mTW.mSource != 3) {
					
					break;
				}
				
				int btState = msg.arg1;

				Log.d(TAG , "BT_CALL STATE:"+btState);

				switch (btState) {
				case 1:
				case 2:
				case 3:
				case 4:
					// Example: state 1 arrives while playing, so mPrevStateIsPlaying becomes true;
					// a later state 3 in the same call finds mCallState already true and keeps it,
					// although music is paused by then.
					if (!mCallState){
						if(isPlaying()){
							mPrevStateIsPlaying = true;
						}else {
							mPrevStateIsPlaying = false;
						}
					}
					mCallState = true;
					pauseMusic();
					break; //暂停
					
				case 0:
					mCallState = false;
					if(mPrevStateIsPlaying && !isSleep){
						playMusic();
					}
					break; //播放
				}
			}break;
				//检测全车熄火状态
			case RETURN_ACCOFF:

				// Every such message saves at once; arg1 3 with arg2 1 sets isSleep and with arg2
				// 0 clears it, any other pair only saves.
				mHandler.removeMessages(SAVEDATE);
				mHandler.sendEmptyMessage(SAVEDATE);

				if (msg.arg1 == 3 && msg.arg2 == 1){

					isSleep = true;
				}
				if (msg.arg1 == 3 && msg.arg2 == 0){

					isSleep = false;
				}

				break;
			// arg1 selects a command: 1 toggles play and pause, 2 saves after 500 ms, 3 and 4 step
			// next and previous, 5 plays if paused, 6 pauses if playing, 7 and 8 halve or restore
			// volume, 9 and 10 skip forward and back, 11 and 12 mute and unmute. Other values do
			// nothing.
			case RETURN_MOVIE:
				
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
					mHandler.sendEmptyMessageDelayed(SAVEDATE, 500);
					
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
				//检测存储设备挂载变化
				case RETURN_MOUNT:

					
					// arg1 picks the storage kind and arg2 0 means removed, anything else added.
					// The path is a prefix plus msg.obj: arg1 2 with obj usb1 gives
					// /mnt/usbhost/usb1 on SDK 19 and /storage/usb1 on newer ones. Kind 3 uses a
					// fixed path and clears or reloads the media record instead.
					String path = null;

					switch (msg.arg1) {
					case 1:

						if(mSDKINTisL){
							path = "/mnt/";
						}else{
							path = "/storage/";
						}
						path = path + msg.obj;
						if (msg.arg2 == 0) {
							mTW.removeRecordSD(path);
						} else {
							mTW.addRecordSD(path);
						}
						break;
					case 2:
						if(mSDKINTisL){
							path = "/mnt/usbhost/";
						}else{
							path = "/storage/";
						}
						path = path + msg.obj;
						if (msg.arg2 == 0) {
							mTW.removeRecordUSB(path);

						} else {
							mTW.addRecordUSB(path);
						}
						break;
					case 3: //iNand
						path = "/mnt/sdcard/iNand";
						if (msg.arg2 == 0) {
							mTW.mMediaRecord.clearRecord();
							
						} else {
							mTW.loadVolume(mTW.mMediaRecord, path); //加载到媒体库
							
						}
						break;
					}
					
					
					// Only matters when the current folder lies under the changed path. On removal
					// the playlist is emptied and a stop queued; on arrival the folder is reloaded
					// into the playlist, the order rebuilt, and if idle with service 3 the saved
					// track is prepared, sought and started.
					if (mTW.mCurrentPath != null && mTW.mCurrentPath.startsWith(path)) {

						if (msg.arg2 == 0) {

							mTW.mPlaylistRecord.clearRecord(); //清空播放列表
						    stopMusic();
						} else {
							
							mTW.loadFile(mContext, mTW.mPlaylistRecord, mTW.mCurrentPath);
							mTW.toRPlaylist(mTW.mCurrentIndex);

							
							if (!isPlaying()) {

								if (mTW.getService() == 3) {
		                            if (prepare(mTW.mCurrentAPath) == 0) {

										if (!isPlaying()) {

                                            seekTo(mTW.mCurrentPos);
                                            playMusic();

                                        }
									}
									// Runs whether or not prepare succeeded, so volume returns to
									// full on this branch either way.
									duck(false);
								}
							}


						}
					}
				
				
					// Views get the current list and player after each mount message that reaches
					// here, since prepare may have replaced the player.
					for (MusicModelView musicModelView : musicModelViews){
						if (mTW.mCList != null)
							musicModelView.onCurrentCList(mTW.mCList);

                        musicModelView.onMediaPlayer(getMediaPlayer());
                    }
					break;
			// Posted by the scanAllFiles thread when its scan finishes, so the media record is
			// reloaded on the handler's thread; views get the list and the scan-ready signal only
			// when mCList is set.
			case UPDATE_INAND_FILRS:
                mTW.loadVolume(mTW.mMediaRecord, "/mnt/sdcard"); //加载内置存储的媒体文件
			
				for (MusicModelView musicModelView : musicModelViews){
					if (mTW.mCList != null){
						musicModelView.onCurrentCList(mTW.mCList);
						musicModelView.onScanBeReady();
					}
					
					
				}
				
				break;
				
			case UPDATE_VIEW:  //刷新界面信息

                mHandler.removeMessages(UPDATE_VIEW);
                updateInfo();
                break;
				
					
			// Self-repeating one-second tick. While playing, raw duration and position are stored
			// and negatives clamped to 0; if position exceeds duration it returns before
			// rescheduling, which ends the ticks until playMusic or RESUME posts PROGRESS again.
			case PROGRESS:{  //进度条的发送

				if (isPlaying()) {
					int duration = getMediaPlayer().getDuration();
					int currentPosition = getMediaPlayer().getCurrentPosition();

					mTW.mCurrentPos = currentPosition;
					mTW.mDuration = duration;
					if(duration < 0)
						duration = 0;
					if(currentPosition < 0)
						currentPosition = 0;
					if(currentPosition > duration)
						return true;

					// 3,725,000 ms gives 3725 s, 62 min and 1 h, then 5 s, 2 min and 1 h after the
					// modulo steps; the media call packs them as (1<<16)|(2<<8)|5 = 66053.
					int second = currentPosition / 1000;
					int minute = second / 60;
					int hour = minute / 60;
					second %= 60;
					minute %= 60;
					hour %= 24;
					
					mTW.mCurrentPos = currentPosition;
					
					for (MusicModelView musicModelView : musicModelViews)
						musicModelView.onProgressBar(mTW.mCurrentPos,duration);
					
					// E.g. 30,000 of 240,000 ms gives 12; the product stays within int range for
					// positions below 21,474,837 ms. The writes below keep 7 bits and set 0x80
					// while playing, so 12 while playing becomes 140.
					int progress = duration > 0 ? currentPosition * 100 / duration : 0;
					
					// The track number is sent one-based, mCurrentIndex plus 1, with the playlist
					// length.
					mTW.media(1, mTW.mCurrentIndex+1 ,mTW.mPlaylistRecord.mCLength , (hour << 16) | (minute << 8) | second, progress);
					
					mTW.write(0x9f00, 3, (isPlaying() ? 0x80 : 0x00) | (progress & 0x7f));   //媒体播放进度的发送
					mTW.write(0x303, 3, (progress & 0x7f) | (isPlaying() ? 0x80 : 0x00));

                    Intent prossIntent = new Intent("com.tw.launcher.music_progress_duration");
                    prossIntent.putExtra("msg_music_progress", currentPosition);//当前播放的进度
                    prossIntent.putExtra("msg_music_duration", duration);//音频文件的总时长

                    mContext.sendBroadcast(prossIntent);

				}
				// Rescheduled whether or not playing; pauseMusic and prepare remove the tick, and
				// playMusic and RESUME start it again.
				mHandler.removeMessages(PROGRESS);
				mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
			}
			break;
			
			// Optionally rescans storage, restarts the saved track at its saved position when idle
			// and the source is 3, then refreshes views and restarts the progress tick after one
			// second.
			case RESUME:{

				if (ScanAllSdacrd) {

					scanAllFiles();
				}

				if (!isPlaying() && mTW.mSource == 3) {

					if (prepare(mTW.mCurrentAPath) == 0) {

                        seekTo(mTW.mCurrentPos);
                        playMusic();
                    }
                }
                mHandler.sendEmptyMessage(UPDATE_VIEW);
                mHandler.removeMessages(PROGRESS);
                mHandler.sendEmptyMessageDelayed(PROGRESS,1000);

			}
			break;
			
			// Only a message with arg1 0xFF updates mcuInfo, from the unsigned value of the first
			// byte; a missing, empty or non-byte-array obj is caught and logged here.
			case 0x510:{
				try {

					byte [] data = (byte[])msg.obj;
					if (msg.arg1 == 0xFF){

						mcuInfo = data[0] & 0xff;
						Log.d(TAG , "music XTL: "+mcuInfo);
					}


				} catch (Exception e) {

					Log.e(TAG, "handleMessage: 0x0510:"+e.getMessage());
				}
			}
			break;

			// NEXT and PREV come from nextMusic and prevMusic and act only while the source is 3,
			// so queued skips are dropped after the source changes.
			case NEXT: //接到消息过后下一曲的指令

                if (mTW.mSource == 3)
                    _next();
                break;
			case PREV:
                if (mTW.mSource == 3)
                    _prev();
                break;
			
			// Posted 500 ms after each collection change with earlier copies removed, so quick
			// edits are written once.
			case SAVECOLLECTION:
				
				CollectionUtils.saveCollectionMusicList(mContext,mTW.mLikeMusic);
				
				break;
				
			case SAVEDATE:
				// Clearing queued copies first means a save that runs now also cancels any delayed
				// save queued before it.
				mHandler.removeMessages(SAVEDATE);
			    saveData();
				
				break;
				
			// isError is cleared first so the nextMusic call below is not swallowed. nextMusic
			// only queues NEXT, so the failed player is normally still idle here and views are
			// shown blank metadata, a stopped state and zero progress until the next track
			// refreshes them.
			case ERROR: 
				
				isError = false;
				nextMusic();
				for (MusicModelView musicModelView : musicModelViews){
					if (!isPlaying()){
						musicModelView.onMediaInfo("", "", "", null,mTW.mCurrentAPath,mTW.mCurrentPath,mTW.mCurrentIndex+mTW.mCList.mLevel);
						musicModelView.onPlayingState(isPlaying());
						musicModelView.onProgressBar(0,0);
					}
				}
				
				break;
				
			case STOP://释放播放音乐的资源，方便下次加载
				// Posted 500 ms after stopMusic. The player is reset rather than released, so the
				// instance the views hold stays usable; metadata is cleared and notifyChange sends
				// an empty title.
				getMediaPlayer().stop();
				mHandler.removeMessages(PROGRESS);
                getMediaPlayer().reset();
				mTW.ArtistName = "";
				mTW.AlbumName = "";
				mTW.SongName = "";
				notifyChange();
				break;
			// Bit 31 of arg1 is passed to every view as the mute state.
			case 0x203:{
                for (MusicModelView musicModelView : musicModelViews)
                    musicModelView.onMuteState((msg.arg1 & 0x80000000) == 0x80000000);
			}break;

			}
			} catch (Exception e) {
				Log.i(TAG, e.toString() + "");
			}
			return false;
					
		}


	});

	// Acts only while service 3 is active, mapping arg2 through fall-through cases: 0x3d right,
	// 0x3c left, 0x0a and 0x3b down, 0x21 and 0x3f enter, 0x09 and 0x3a up; other codes are
	// ignored.
	protected void onSwcKeyReciver(Message msg){

		
		if (mTW.getService() == 3){

			
			switch (msg.arg2) {
			case 0x3d:
				sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
				break;
			case 0x3c:
			sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
			break;
			case 0x0a:

			case 0x3b:
			sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
			case 0x21:
				
			case 0x3f:
			sendKeyCode(KeyEvent.KEYCODE_ENTER);
			break;
			case 0x09:
				
			case 0x3a:
			sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
			}
			
		}
		
		
	}
	
    // Instrumentation.sendKeyDownUpSync blocks until the event is handled and refuses to run on
    // the application's main thread, so each key is sent from a new thread; failures are only
    // printed.
    @SuppressLint("NewApi")
	private void sendKeyCode(final int keyCode) {


            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(keyCode);

                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                }
            }).start();

	}

	// Precondition: mMediaPlayer is non-null, which prepare() ensures. Each call discards the old
	// player and builds one whose completion advances to the next track and whose errors go
	// through the ERROR path, then hands the new instance to every view.
	private void reset(){

		mMediaPlayer.release();//清理多媒体管理器
		mMediaPlayer = null; //方便内存回收

		mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				nextMusic();
			}
		});
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener. Views see a stopped state at once, isError is set, and ERROR is queued one
        // second later to move on.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				for (MusicModelView musicModelView : musicModelViews){
        			musicModelView.onPlayingState(false);
        		}
				isError = true;
				
                // -1010 is MediaPlayer.MEDIA_ERROR_UNSUPPORTED; only that error adds the current
                // path to the blacklist, and only once, so play() skips it on later visits.
                if(getCusrrPlayPath() !=null && !CollectionUtils.itBeenList((Context)null,getCusrrPlayPath(),mTW.mBlacklistRecord) && what == -1010 ){
                    mTW.mBlacklistRecord.add(new MusicName(getFileName(),getCusrrPlayPath()));
                }

				mHandler.removeMessages(ERROR);
				mHandler.sendEmptyMessageDelayed(ERROR, 1000);
				
				return true;
			}
		});


		for (MusicModelView musicModelView : musicModelViews){

			musicModelView.onMediaPlayer(mMediaPlayer);
		}


	}


	@Override
	public void seekTo(int msec){
		getMediaPlayer().seekTo(msec);
	}

	// Mode 0 sets shuffle 0 and repeat 1, mode 1 shuffle 0 and repeat 2, mode 2 shuffle 1 and
	// repeat 1, each rebuilding the order around the current index. Other modes leave state as is,
	// yet views are still sent the mode getShuffleRepeat derives.
	@Override
	public void onShowRepeat(int mode) {
		switch (mode) {
		case 0:
			mTW.mShuffle = 0;
			mTW.mRepeat = 1;
			mTW.toRPlaylist(mTW.mCurrentIndex);
			break;
		case 1:
			mTW.mShuffle = 0;
			mTW.mRepeat = 2;
			mTW.toRPlaylist(mTW.mCurrentIndex);
			break;
		case 2:
			mTW.mShuffle = 1;
			mTW.mRepeat = 1;
			mTW.toRPlaylist(mTW.mCurrentIndex);
			break;
		}
		
		for (MusicModelView musicModelView : musicModelViews)
		musicModelView.onShuffleRepeat(getShuffleRepeat());
	}


	// Tries the playlist entry at mCurrentIndex and returns true when current() should stop
	// searching: the track started, or it is blacklisted and a skip in the same direction was
	// queued. It returns false for an index outside 0 to mCLength-1 or a failed prepare, so
	// current() tries the next entry; mCurrentAPath is updated even then.
	private boolean play(int msec,boolean isNext) {
		if (mTW.mCurrentIndex > -1 && mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength ) {
				
			mTW.mCurrentAPath = mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
				
			if (mTW.mBlacklistRecord != null && mTW.mBlacklistRecord.size() > 0) {
				for (MusicName mMusicName : mTW.mBlacklistRecord) {
					if (mMusicName.mPath.equals(mTW.mCurrentAPath)) {
						if (isNext) {
							nextMusic();
						} else {
							prevMusic();
						}
						// When reached from the NEXT or PREV handler, that message is no longer
						// queued, so hasMessagesNP lets this skip through.
						return true;
					}
				}
			}
			if(prepare(mTW.mCurrentAPath) == 0){

				seekTo(msec);
				playMusic();
				mHandler.removeMessages(SAVEDATE);
				mHandler.sendEmptyMessageDelayed(SAVEDATE, 500);   //每播放一首歌保存一次
				return true;
			}
		}
		
		return false;
	}
	
	// Requests the audio source on every call but starts only an idle player: the progress tick
	// restarts at once, metadata is read from the current path and state is pushed out.
	@Override
	public void playMusic() {

			if (mTW != null)
				mTW.requestSource(true);

		if (!isPlaying() ) {
            getMediaPlayer().start();
            mHandler.removeMessages(PROGRESS);
            mHandler.sendEmptyMessage(PROGRESS);
            retriever(mTW.mCurrentAPath);
            notifyChange();
        }
	}
	
	@Override
	public void pauseMusic() {

		// The position is stored before pausing so saves and views keep the pause point; the
		// progress tick stops.
		if (isPlaying()) {
			mTW.mCurrentPos = getMediaPlayer().getCurrentPosition();
            getMediaPlayer().pause();
            mHandler.removeMessages(PROGRESS);
            notifyChange();
		}
	}
	
	@Override
	public void stopMusic() {
            // The actual stop waits 500 ms for the STOP message; calling again within that time
            // restarts the delay, while the progress tick stops at once.
            mHandler.removeMessages(PROGRESS);
            mHandler.removeMessages(STOP);
            mHandler.sendEmptyMessageDelayed(STOP, 500); //延时发出停止消息


	}

	//实际播放歌曲的调用部分  pos 起始播放位置 reverse 反向和顺向目录   isNext 所触发的下一的动作状态
	private void current(int pos,boolean reverse,boolean isNext) {
		// Searches the play order mRPlaylist under a lock on the TWMusic object, from
		// mCurrentRIndex, backward when reverse is true, playing the first entry play() accepts;
		// only the first try uses pos, later ones start at 0. With mRepeat non-zero it wraps to
		// the other end and stops at the start point; if nothing plays a stop is queued, and an
		// index left just past either end is moved back onto it.
		synchronized (mTW) {


			if (mTW.mRPlaylist != null && mTW.mRPlaylist.length > 0) {
				int length = mTW.mRPlaylist.length;
				int currentRIndex = mTW.mCurrentRIndex;
				if (reverse) {
					int i;
					// An index below -1 is raised to -1, so the backward loop does not run and
					// only the wrap-around search can play something.
					if (currentRIndex < -1) {
						currentRIndex = -1;
					}
					for (i = currentRIndex; i > -1; i--) {
						mTW.mCurrentIndex = mTW.mRPlaylist[i];
						if (play(pos,isNext)) {
							mTW.mCurrentRIndex = i;
							pos = 0;
							break;
						}
						pos = 0;
					}
					if (mTW.mRepeat != 0 && i == -1) {
						for (i = length - 1; i > currentRIndex; i--) {
							mTW.mCurrentIndex = mTW.mRPlaylist[i];
							if (play(pos,isNext)) {
								mTW.mCurrentRIndex = i;
								break;
							}
							pos = 0;
						}
						if (i == currentRIndex) {
							stopMusic();
						}
					}
					// -1 here means the backward search ran off the front without wrapping, so the
					// first entry becomes current and playback stops.
					if (mTW.mCurrentRIndex == -1) {
						mTW.mCurrentRIndex = 0;
						mTW.mCurrentIndex = mTW.mRPlaylist[mTW.mCurrentRIndex];
						stopMusic();
					}
				} else {
					int i;
					// Example with 5 entries after _next from the last: currentRIndex is 5, this
					// loop does not run, and with repeat the wrap loop tries 0 to 4; if all fail i
					// ends at 5, equal to currentRIndex, so a stop is queued. Without repeat
					// mCurrentRIndex stays 5 and is moved back to 4 below.
					if (currentRIndex > length) {
						currentRIndex = length;
					}
					for (i = currentRIndex; i < length; i++) {
						mTW.mCurrentIndex = mTW.mRPlaylist[i];
						if (play(pos,isNext)) {
							mTW.mCurrentRIndex = i;
							pos = 0;
							break;
						}
						pos = 0;
					}
					if (mTW.mRepeat != 0 && i == length) {
						for (i = 0; i < currentRIndex; i++) {
							mTW.mCurrentIndex = mTW.mRPlaylist[i];
							if (play(pos,isNext)) {
								mTW.mCurrentRIndex = i;
								break;
							}
							pos = 0;
						}
						if (i == currentRIndex) {
							stopMusic();
						}
					}
					if (mTW.mCurrentRIndex == length) {
						mTW.mCurrentRIndex = length - 1;
						mTW.mCurrentIndex = mTW.mRPlaylist[mTW.mCurrentRIndex];
						stopMusic();
					}
				}
			}
		}//目录树的顺序控制同步
	}
	
	// Advances the order index unless mRepeat is 2, in which case the same entry is played again
	// from the start; e.g. mCurrentRIndex 2 becomes 3 before the forward search.
	private void _next() {
		if (mTW.mRPlaylist != null && mTW.mRPlaylist.length > 0) {
			if (mTW.mRepeat != 2)
				mTW.mCurrentRIndex++;
			current(0,false,true);
		}
	}

	@Override
	public void nextMusic() {
		
		// The first next/prev request after a player error only clears the flag and does nothing
		// else. The ERROR message posted by onError clears the flag before its own nextMusic(),
		// so that call goes through.
		if (isError) {
			isError = false;
			return;
		}
		// hasMessagesNP keeps only one NEXT or PREV queued, so several presses before the handler
		// runs give a single step.
		if (!hasMessagesNP()) {
			mHandler.sendEmptyMessage(NEXT);
		}
	}
	
	// Mirror of _next: steps back unless mRepeat is 2, then searches backward; isNext false makes
	// a blacklisted entry skip further back.
	private void _prev() {
		if (mTW.mRPlaylist != null && mTW.mRPlaylist.length > 0) {
			if (mTW.mRepeat != 2)
				mTW.mCurrentRIndex--;
			current(0,true,false);
		}
	}
	
	@Override
	public void prevMusic() {
		if (isError) {
			isError = false;
			return;
		}
		if (!hasMessagesNP()) {
			mHandler.sendEmptyMessage(PREV);
		}
	}
	
	// Seeks 10 s back only when the target is strictly between 0 and the duration; at 8,000 ms the
	// target -2,000 is dropped rather than clamped to 0.
	@Override
	public void setrew() {
		if(isPlaying()){//快退
			int currentPosition  = getCurrentPosition();
			currentPosition -= 10000;
			if(currentPosition > 0 && currentPosition < getDuration()){
				seekTo(currentPosition);
			}
		}

	}

	// Same rule 15 s ahead: at 190,000 ms of a 200,000 ms track the target 205,000 is dropped, so
	// the track is not ended early.
	@Override
	public void setfwd() {
		if(isPlaying()){	//快进
				int currentPosition  = getCurrentPosition();
				currentPosition += 15000;
				if(currentPosition > 0 && currentPosition < getDuration()){
					seekTo(currentPosition);
				}
		}
	}

	// Goes through getMediaPlayer, so it never sees a null player, though it may create a fresh
	// one.
	private boolean isPlaying() {
		
		return getMediaPlayer().isPlaying();
	}

	private boolean hasMessagesNP() {

		return mHandler.hasMessages(NEXT) || mHandler.hasMessages(PREV);
	}
	
	// Progress is computed only when position does not exceed duration, else 0; a null or empty
	// title is sent as an empty string. The view refresh is queued as UPDATE_VIEW rather than
	// called directly, so it runs in a later handler turn.
	private void notifyChange() {

		
		int duration = getDuration();
		int currentPosition = getCurrentPosition();
		if(duration < 0) {
			duration = 0;
		}
		if(currentPosition < 0) {
			currentPosition = 0;
		}
		int progress = (duration > 0 && currentPosition <= duration) ? currentPosition * 100 / duration : 0;
		
		String titleName = getSongName();
		if (TextUtils.isEmpty(titleName)) //空歌名的处理
			titleName = "";

		mTW.write(0x9f00, 3, (isPlaying() ? 0x80 : 0x00) | (progress & 0x7f), titleName);
		mTW.write(0x303, 3, (progress & 0x7f) | (isPlaying() ? 0x80 : 0x00),titleName);
		
		mHandler.sendEmptyMessage(UPDATE_VIEW);

	}
	
	
	// The index sent to views is mCurrentIndex plus mCList.mLevel, matching setListItemPosition,
	// which treats row 0 of a list with non-zero level as the parent link: entry 3 in a level-1
	// list is reported as row 4.
	@Override
	public void updateInfo() { //把列表、进度、收藏、媒体信息和播放状态刷新到各个界面
		
		for (MusicModelView musicModelView : musicModelViews){

			if (mTW.mCList != null)
				musicModelView.onCurrentCList(mTW.mCList);
			musicModelView.onProgressBar(mTW.mCurrentPos, mTW.mDuration);

			musicModelView.onIsCollection(CollectionUtils.itBeenList(mContext, mTW.mCurrentAPath,mTW.mLikeMusic));
			musicModelView.onMediaInfo(getArtistName(), getAlbumName(), getSongName(),
					getAlbumArt() , mTW.mCurrentAPath, mTW.mCurrentPath, mTW.mCurrentIndex + mTW.mCList.mLevel);
			musicModelView.onPlayingState(isPlaying());
            musicModelView.onShuffleRepeat(getShuffleRepeat());
            musicModelView.onMediaPlayer(getMediaPlayer());

		}
	}
	
	// Old names and art are cleared first. With no MIME type, or on any exception, the title falls
	// back to the file name and artist and album to the platform's unknown-name string. Otherwise
	// empty tags become the file name or a single space, names go out through sendMcuInfo, a
	// broadcast follows and embedded art is decoded. The retriever is released in every case.
	private void retriever(String path) {

		mTW.ArtistName = "";
		mTW.AlbumName = "";
		mTW.SongName = "";
		if (mTW.mAlbumArt != null)
			mTW.mAlbumArt = null;

		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path);

			byte[] data = null;

			if (r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) == null){

				mTW.SongName = getFileName();
				mTW.ArtistName = mContext.getString(android.R.string.unknownName);
				mTW.AlbumName = mContext.getString(android.R.string.unknownName);

				// This early return also skips the broadcast and album art; the finally block
				// still releases the retriever.
				return;
			}


			mTW.ArtistName = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			mTW.AlbumName = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			mTW.SongName = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			
			try {

				if (TextUtils.isEmpty(mTW.SongName))
					mTW.SongName = getFileName();
				if (TextUtils.isEmpty(mTW.ArtistName))
					mTW.ArtistName = " ";
				if (TextUtils.isEmpty(mTW.AlbumName))
					mTW.AlbumName = " ";


				mTW.SongName.getBytes(StandardCharsets.UTF_16LE);
				mTW.ArtistName.getBytes(StandardCharsets.UTF_16LE);
				mTW.AlbumName.getBytes(StandardCharsets.UTF_16LE);
				
				sendMcuInfo(0, mTW.ArtistName);
				// Album and title follow at 100 and 200 ms. The runnables read mTW fields when
				// they run, so a track change within that window sends the newer track's names.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						sendMcuInfo(1, mTW.AlbumName);
					}
				}, 100);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						sendMcuInfo(2, mTW.SongName);
					}
				}, 200);
				
			} catch (Exception ex) {
				Log.e(TAG, Log.getStackTraceString(ex));
			}

			notifyMusicInfo(mTW.SongName, mTW.ArtistName, mTW.AlbumName, path);
			data = r.getEmbeddedPicture();
			// BitmapFactory.decodeByteArray returns null for data it cannot decode, which leaves
			// no album art.
			if (data != null)
				mTW.mAlbumArt = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception ex) {
			
			mTW.SongName = getFileName();
			mTW.ArtistName = mContext.getString(android.R.string.unknownName);
			mTW.AlbumName = mContext.getString(android.R.string.unknownName);
		} finally {
			r.release();
		}
		
	}
	
	private void notifyMusicInfo(String musicTitle, String musicaArtist, String musicAlbum, String musicPath) {

		Intent intent = new Intent(MUSIC_INFO);
		intent.putExtra("musicTitle", musicTitle);
		intent.putExtra("musicaArtist", musicaArtist);
		intent.putExtra("musicAlbum", musicAlbum);
		intent.putExtra("musicPath", musicPath);
		mContext.sendBroadcast(intent);
	}
	
	// duck and mute both set absolute volumes and restore to 1.0, so un-ducking also ends a mute
	// and unmuting ends a duck; no earlier level is kept.
	private void duck(boolean is) {

			if (is) {
							getMediaPlayer().setVolume(0.5f, 0.5f);
			} else {
							getMediaPlayer().setVolume(1.0f, 1.0f);
			}
	}
	
	private void mute(boolean is) {

			if (is) {
							getMediaPlayer().setVolume(0.0f, 0.0f);
			} else {
							getMediaPlayer().setVolume(1.0f, 1.0f);
			}
	}
	
	private int getDuration() {

		return getMediaPlayer().getDuration();
	}

	private int getCurrentPosition() {

		return getMediaPlayer().getCurrentPosition();
	}

	private String getArtistName() {

		return mTW.ArtistName;
	}
	private String getAlbumName() {

		return mTW.AlbumName;
	}


	public Bitmap getAlbumArt() {

		return mTW.mAlbumArt;
	}
	
	@Override
	public void openPlayList() {
		// Unlike the SD, USB and collect lists, this leaves the consecutive-tap tracker untouched.
		mTW.mCList = mTW.mPlaylistRecord;
		for (MusicModelView musicModelView : musicModelViews) {
			if (mTW.mCList != null)
				musicModelView.onCurrentCList(mTW.mCList);
		}	
	}
	
	@Override
	public void openSDList() {
	    // A second consecutive SD request moves to the next SD record and wraps: with 3 records at
	    // level 2 it goes to 3, then back to 0. A first request only resets an out-of-range level
	    // to 0. With no records the single mSDRecord is shown.
	    if (isContinuousClick(1)){
            if (mTW.mSDRecordArrayList.size() > 0){
                mTW.mSDRecordLevel++ ;
                if (mTW.mSDRecordLevel < mTW.mSDRecordArrayList.size()){

                }else {
                    mTW.mSDRecordLevel = 0;
                }
                mTW.mCList =  mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            }else {

                mTW.mCList = mTW.mSDRecord;
            }
        }else {

            if (mTW.mSDRecordArrayList.size() > 0){

                if (mTW.mSDRecordLevel < mTW.mSDRecordArrayList.size()){

                }else {
                    mTW.mSDRecordLevel = 0;
                }
                mTW.mCList =  mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            }else {

                mTW.mCList = mTW.mSDRecord;
            }
        }

		for (MusicModelView musicModelView : musicModelViews){
		if (mTW.mCList != null)	
			musicModelView.onCurrentCList(mTW.mCList);
		}

	}

	@Override
	public void openiNandList() {
		
		mTW.mCList = mTW.mMediaRecord;

		for (MusicModelView musicModelView : musicModelViews){
			if (mTW.mCList != null)
				musicModelView.onCurrentCList(mTW.mCList);
		} 
	}
	
	@Override
	public void openUSBList() {
        // Same scheme as openSDList, with tracker id 2 over the USB records.
        if (isContinuousClick(2)) {
            if (mTW.mUSBRecordArrayList.size() > 0) {
                mTW.mUSBRecordLevel++;
                if (mTW.mUSBRecordLevel < mTW.mUSBRecordArrayList.size()) {

                } else {
                    mTW.mUSBRecordLevel = 0;
                }
                mTW.mCList = mTW.mUSBRecordArrayList.get(mTW.mUSBRecordLevel);
            } else {

                mTW.mCList = mTW.mUSBRecord;
            }
        } else {
            if (mTW.mUSBRecordArrayList.size() > 0) {

                if (mTW.mUSBRecordLevel < mTW.mUSBRecordArrayList.size()) {

                } else {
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
        // Called only to record id 4, so a following SD or USB request counts as a new selection.
        isContinuousClick(4);
		mTW.mCList = mTW.mLikeRecord;

		for (MusicModelView musicModelView : musicModelViews){
			if (mTW.mCList != null)
				musicModelView.onCurrentCList(mTW.mCList);
		}

	}
	// Last id passed to isContinuousClick; -1 means none, so the first request never counts as
	// repeated. openPlayList and openiNandList do not update it, so SD, playlist, SD still counts
	// as consecutive.
	private int onclick = -1;
    private boolean isContinuousClick(int id){

        if (onclick == id){

            return true;
        }
        onclick = id;
        return false;
    }
	// In a list with mIndex 4 the tap plays that liked song and makes the liked list the playlist.
	// In a list with non-zero level, row 0 goes up to mPrev. Otherwise a top-level row of a list
	// whose mIndex is not 0 opens as a folder Record linked by setNext, and any other row plays
	// that file; at level 1 the shown list also becomes the playlist.
	@Override
	public void setListItemPosition(int position) {

		if (mTW.mCList.mIndex == 4) {

            mTW.mCurrentAPath = mTW.mLikeMusic.get(position).mPath;
            // The folder is everything before the last slash: /mnt/sdcard/Music/a.mp3 gives
            // /mnt/sdcard/Music.
            mTW.mCurrentPath = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
			mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);
			mTW.toRPlaylist(position);

            current(0, false, true);
			isPlayLikeList = true;
			SPUtils.setIntPref(mContext, "MUSIC_DATA", SPUtils.mCListIndex, 4);
		}else if (mTW.mCList.mLevel != 0 &&position == 0) {
			mTW.mCList =  mTW.mCList.mPrev;
			
		}else {
			

			// Row 0 of a nested list is the parent link handled above, so file rows start at 1; a
			// tap at 3 selects entry 2.
			if (mTW.mCList.mLevel != 0) {

				position -= 1;
			}
            if (mTW.mCList.mLevel == 0 && mTW.mCList.mIndex != 0) {
                // Name and path are kept in fileName and filePath so setCollection can rebuild
                // this folder Record later.
                fileName = mTW.mCList.mLName[position].mName;
                filePath = mTW.mCList.mLName[position].mPath;
                r = new Record(mTW.mCList.mLName[position].mName,mTW.mCList.mIndex,mTW.mCList.mLevel+1,mTW.mCList);
                mTW.loadFile(mContext, r, filePath);
                mTW.mCList.setNext(r);
				mTW.mCList = r;
			}else {


                isPlayLikeList = false;
                
                mTW.mCurrentIndex = position; //路径播放目录指定的地方
				mTW.mCurrentAPath = mTW.mCList.mLName[position].mPath;
                String path = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));

                // substring never returns null, so only mLevel == 1 decides whether the shown list
                // replaces the playlist.
                if (path != null && mTW.mCList.mLevel==1) {

                    mTW.mPlaylistRecord.copyLName(mTW.mCList);

                }

                mTW.toRPlaylist(position);
                mTW.mCurrentPath = path;
                current(0, false, true);
				// The list's mIndex is stored so onCreate can check it on the next start.
				SPUtils.setIntPref(mContext, "MUSIC_DATA", SPUtils.mCListIndex, mTW.mCList.mIndex);
            }
        }
		for (MusicModelView musicModelView : musicModelViews){
			if (mTW.mCList != null)
			musicModelView.onCurrentCList(mTW.mCList);
		}
		
	}

	// Set after a song was started from the liked list; setCollectionItem then copies the reloaded
	// liked records into the playlist too.
	private boolean isPlayLikeList = false;
	// An empty path skips the edit but still runs the refreshes below. Views are told whether the
	// current track is liked, the liked record is reloaded and copied into the playlist or shown
	// list where relevant, and the list is saved 500 ms later.
	@Override
	public void setCollectionItem(MusicName mMusicName, boolean collection) {
		
		if(!TextUtils.isEmpty(mMusicName.mPath)){

			if (collection == false) {
				mTW.mLikeMusic = CollectionUtils.removeMusicFromCollectionList(mMusicName.mPath,mTW.mLikeMusic);
			}else {

				mTW.mLikeMusic = CollectionUtils.addMusicToCollectionList(mMusicName,mTW.mLikeMusic);
			}
		}

		for (MusicModelView musicModelView : musicModelViews) {
			musicModelView.onIsCollection(CollectionUtils.itBeenList(mContext, mTW.mCurrentAPath,mTW.mLikeMusic));
		}
		
				mTW.mLikeRecord = mTW.LoadListRecord();
				if (isPlayLikeList){
					mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);

				}
				if (mTW.mCList.mIndex == 4) {
					openCollectList();
				}

		mHandler.removeMessages(SAVECOLLECTION);
		mHandler.sendEmptyMessageDelayed(SAVECOLLECTION, 500);
		
		
		
	}
	private String filePath = "";
	Record r;
	// Toggles the current track in the liked list; nothing happens without a current path. A shown
	// level-1 list with mIndex 2 is rebuilt from fileName and filePath as a new Record. Unlike
	// setCollectionItem, the playlist refresh here depends on the stored list index rather than
	// isPlayLikeList.
	@Override
	public void setCollection() {
        if (TextUtils.isEmpty(mTW.mCurrentAPath))
            return;

		if (CollectionUtils.itBeenList(mContext, mTW.mCurrentAPath, mTW.mLikeMusic)){

			mTW.mLikeMusic = CollectionUtils.removeMusicFromCollectionList(mTW.mCurrentAPath,mTW.mLikeMusic);

			for (MusicModelView musicModelView : musicModelViews) {
				musicModelView.onIsCollection(false);
			}

		}else {

			// The entry takes the tag title as its name, which retriever set to the file name when
			// the tag was empty or unreadable.
			MusicName name  = new MusicName(getSongName(),getCusrrPlayPath());

			mTW.mLikeMusic = CollectionUtils.addMusicToCollectionList(name,mTW.mLikeMusic);

			for (MusicModelView musicModelView : musicModelViews) {
				musicModelView.onIsCollection(true);
			}
		}

		if (mTW.mCList.mLevel == 1 && mTW.mCList.mIndex == 2){
			r = new Record(fileName,2,1,mTW.mCList);
			mTW.loadFile(mContext, r, filePath);
			mTW.mCList.setNext(r);
			mTW.mCList = r;
			for (MusicModelView musicModelView : musicModelViews){
				if (mTW.mCList != null)
					musicModelView.onCurrentCList(mTW.mCList);
			}
		}
				mTW.mLikeRecord = mTW.LoadListRecord();		
				if (mTW.mCList.mIndex == 4) {
					openCollectList();
				}
				if (SPUtils.getIntPref(mContext, "MUSIC_DATA", SPUtils.mCListIndex) == 4){
					mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);

				}

		mHandler.removeMessages(SAVECOLLECTION);
		mHandler.sendEmptyMessageDelayed(SAVECOLLECTION, 500);
	}

	public String getCusrrPlayPath() {
		return mTW.mCurrentAPath ;
	}

	public String getSongName()   {

		return mTW.SongName;
	}
	
	// Name of the playlist entry at mCurrentIndex, or an empty string when the index is at or
	// beyond mCLength.
	public String getFileName() {
		if(mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength){
		return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mName;
		}
		return "";
	}

	// Inverse of onShowRepeat: shuffle 0 with repeat 1 gives 0, with repeat 2 gives 1, shuffle 1
	// with repeat 1 gives 2, and any other pair gives -1.
	private int getShuffleRepeat(){
        if (mTW.mShuffle == 0){
            if (mTW.mRepeat == 1){
                return 0 ; //列表循环
            }else if (mTW.mRepeat == 2){
                return 1 ; //单曲循环
            }
        }else if (mTW.mShuffle == 1){
            if (mTW.mRepeat == 1){
                return 2 ; //随机播放
            }
        }

        return -1 ;

    }

	/*
	 * Sends music info to mcu.
	 * 
	 * @param type the type of the info.
	 * 
	 * @param info the string info
	 */
	private void sendMcuInfo(int type, String info) {
		
		// Null text sends a header of type << 4 with no bytes. Otherwise mcuInfo bits are tested
		// in the order MCU_INFO_TU16, MCU_INFO_U16, MCU_INFO_GBK, MCU_INFO_GB2312; the first set
		// bit picks the charset and the header's low nibble, and with none set nothing is written.
		// E.g. type 2 with only the GBK bit gives header (2<<4)|2 = 34.
		if (info == null) {

			mTW.write(0x510, type << 4, 0, null);
		} else {

			byte[] data = null;

			if ((mcuInfo & MCU_INFO_TU16) == MCU_INFO_TU16) {
				try {
					// Java's UTF-16 encoder puts a big-endian byte order mark before the text, so
					// the written length includes those 2 bytes.
					data = info.getBytes("UTF-16");

				} catch (Exception e) {
				}
				mTW.write(0x510, (type << 4) | 0, data != null ? data.length : 0, data);
			} else if ((mcuInfo & MCU_INFO_U16) == MCU_INFO_U16) {
				try {
					data = info.getBytes("Unicode");
				} catch (Exception e) {
				}
				mTW.write(0x510, (type << 4) | 1, data != null ? data.length : 0, data);
			} else if ((mcuInfo & MCU_INFO_GBK) == MCU_INFO_GBK) {

				try {
					data = info.getBytes("GBK");
				} catch (Exception e) {
				}
				// If GBK fails, GB2312 is tried with format 3, and if that fails too and the
				// MCU_INFO_NULL bit is set, UTF-16 with format 0; a total failure writes length 0
				// and null data.
				int codeformat = 2;
				if (data == null) {
					try {
						data = info.getBytes("GB2312");
					} catch (Exception e) {
					}
					codeformat = 3;
				}
				if (data == null && (mcuInfo & MCU_INFO_NULL) == MCU_INFO_NULL) {
					try {
						data = info.getBytes("UTF-16");
					} catch (Exception e) {
					}
					codeformat = 0;
				}
				mTW.write(0x510, (type << 4) | codeformat, data != null ? data.length : 0, data);
            } else if ((mcuInfo & MCU_INFO_GB2312) == MCU_INFO_GB2312) {
				
				try {
					data = info.getBytes("GB2312");
				} catch (Exception e) {
				}
				// Same fallback chain as above with GB2312 first and GBK second.
				int codeformat = 3;
                
                if(data == null) {
					try {
						data = info.getBytes("GBK");
					} catch (Exception e) {
					}
					codeformat = 2;
	               }
				
                if (data == null && (mcuInfo & MCU_INFO_NULL) == MCU_INFO_NULL) {
                    try {
                        data = info.getBytes("UTF-16");
                    } catch (Exception e) {
                    }
                    codeformat = 0;
                }
				mTW.write(0x510, (type << 4) | codeformat, data != null ? data.length : 0, data);
			}
		}
	}

	// sendMcuInfo tests the masks 1, 2, 4 and 8 in that order, so e.g. mcuInfo 6 takes the value-2
	// branch.
	private static final int MCU_INFO_TUTF8 = 0;
	private static final int MCU_INFO_TU16 = 1;
	private static final int MCU_INFO_TGBK = 2;
	private static final int MCU_INFO_TGB2312 = 3;
	private static final int MCU_INFO_GBK = 4;
	private static final int MCU_INFO_GB2312 = 8;
	private static final int MCU_INFO_UTF8 = 1;
	private static final int MCU_INFO_U16 = 2;
	private static final int MCU_INFO_NULL = 0x80;


	@Override
	public void setMuteState() {

		mTW.write(0x201, 2, 3, null);
	}


	// Scans /mnt/sdcard on a new thread, then posts UPDATE_INAND_FILRS, removing any queued copy,
	// so record loading and view updates happen on the handler's thread.
	@Override
	public void scanAllFiles() {

		new  Thread(new Runnable() {
			@Override
			public void run() {

		new MediaScan().scanMedia("/mnt/sdcard");
		mHandler.removeMessages(UPDATE_INAND_FILRS);
		mHandler.sendEmptyMessage(UPDATE_INAND_FILRS);
			}
		}).start();
	}

	private void saveData(){
		mTW.saveData();
	}

	//传递文件路径执行函数
    @Override
	public void setURL(final String url) {

		// seturl runs 1500 ms later on the handler's thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				seturl(url);
			}
		}, 1500);

	}

	// Missing files are ignored. Otherwise a new level-0 Record is built from the file's folder,
	// linked after the current list, and made both the shown list and the playlist before the file
	// is played.
	private void seturl(String url) {

		File file = new File(url);
		if (!file.exists()) {
			return;
		}

                    if (url.contains("/storage/emulated/0/")) {
                        url.replace("/storage/emulated/0", "mnt/sdcard");
                    }
                    mTW.mCurrentAPath = url;
                    mTW.mCurrentPath = url.substring(0, url.lastIndexOf("/"));

                    Record mr = new Record("Playlist", 0, 0);
                    mTW.loadFile(mContext, mr, mTW.mCurrentPath); //传递到更细致层级目录
                    mTW.mCList.setNext(mr);
                    mTW.mCList = mr;

                    mTW.mCList.mIndex = 0;
                    mTW.mPlaylistRecord = mTW.mCList;
		int songNameIndex = 0;
		int dotIndex = url.lastIndexOf(".");
		// The name is the last path part without its extension: /mnt/sdcard/Music/track.01.mp3
		// gives track.01, while /data/b.dir/song, whose last dot lies before the last slash, gives
		// song.
		String  songName = url.substring(url.lastIndexOf("/") + 1, dotIndex > url.lastIndexOf("/") ? dotIndex : url.length());
		// There is no break, so the last entry with that name wins; with no match index 0 is
		// played.
		for (int i = 0; i < mTW.mCList.mCLength; i++) {
			if (songName.equals(mTW.mCList.mLName[i].mName)) {
				songNameIndex = i;
			}
		}

                    mTW.mCurrentIndex = songNameIndex;

                    mTW.toRPlaylist(songNameIndex);

                    current(0 , false, true);

		for (MusicModelView musicModelView : musicModelViews) {
			if (mTW.mCList != null)
				musicModelView.onCurrentCList(mTW.mCList);
		}
	}



	 @Override
	 public void sourceChange(int mCurrentId) {

         mTW.requestSource(mCurrentId);
	 }

}
