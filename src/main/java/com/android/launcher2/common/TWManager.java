/*
 * Connects the head unit's TWUtil message channel, system broadcasts and GPS to the TWAPI notify
 * calls. bind opens TWUtil on a fixed set of message codes and routes replies into XHandler; it
 * also registers XBroadCastReceiver for time, weather, music and navigation broadcasts. Each event
 * becomes a bean (RadioInfo, MusicInfo, NaviInfo, WeatherInfo, DateInfo, a speed value) and is
 * passed to TWAPI. In the other direction, doPrev, doNext and doPlay call requestSource and then
 * write control codes back through TWUtil. All state lives in the singleton, so bind must run
 * before any other call, and unbind undoes what bind set up.
 */
package com.android.launcher2.common;

import XTLibrary.R;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.tw.john.TWUtil;
import android.util.Log;

import com.android.launcher2.TimeWidget;
import com.android.launcher2.bean.BtMusicInfo;
import com.android.launcher2.bean.DateInfo;
import com.android.launcher2.bean.MusicInfo;
import com.android.launcher2.bean.NaviInfo;
import com.android.launcher2.bean.RadioInfo;
import com.android.launcher2.bean.SpeedUnit;
import com.android.launcher2.bean.WeatherInfo;
import com.android.launcher2.utils.AppUtil;
import com.android.launcher2.utils.FileUtils;
import com.android.launcher2.utils.LogUtil;
import com.android.launcher2.view.TwSpeedGainDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * TW 方案管理类
 */
public class TWManager {

    private static final String TAG = "TWManager";

    /**
     * Heartbeat flag for navigation. Every qualifying guidance broadcast sets it to true. The 60 s
     * check message 2 clears it, and so do the end states in covert. It is static, so it is shared
     * by every use of the class.
     */
    private static boolean mHasNaviStatus = false;

    /**
     * 消息处理
     */
    private XHandler mHandler;
    /**
     * TW 底层接口
     */
    private TWUtil mTwUtil;

    /**
     * 电台波段 0:FM1 1:FM2 2:AM
     **/
    private int mBand = 0;
    /**
     * 电台频率
     **/
    private int mFreq = 8750;
    /**
     * 倒车 0 1
     **/
    private int mReverse;
    /**
     * 音乐信息
     **/
    private MusicInfo mMusicInfo;

    private XBroadCastReceiver mReceiver;

    private TimeWidget mTimeWidget;
    /**
     * 触发的widget
     */
    private int mCurrentWidget = 3;

    private LocationManager mLocationManager = null;

    /**
     * Set only by bind. registerReceiver, the GPS methods, the dialog and controlRadioNet all
     * dereference it, so calling them before bind throws NullPointerException.
     */
    private Context mContext;
    /**
     * Key under which mHandler is added to TWUtil; unbind must pass the same key to removeHandler.
     */
    private String mTag;

    private TwSpeedGainDialog speedGainDialog;
    /**
     * 车速增益比
     */
    private float mRatio = 0;

    private AppUtil mAppUtil;


    /**
     * Lazy-holder singleton. XUtilsHolder is initialised on the first call, and JVM class
     * initialisation guarantees a single instance without explicit locking.
     */
    public static TWManager getInstance() {
        return XUtilsHolder.X_CONTROL;
    }

    private static class XUtilsHolder {
        private static final TWManager X_CONTROL = new TWManager();
    }

    /**
     * The handler is created before TWUtil so that addHandler has something to register. If open
     * returns non-zero, mTwUtil becomes null. After that the control methods silently return and
     * getDeviceID throws, while broadcasts, date and GPS keep working.
     */
    public void bind(Context context, String tag) {
        mContext = context;
        mTag = tag;
        mHandler = new XHandler(context);

        mReceiver = new XBroadCastReceiver();
        mTwUtil = new TWUtil();
        mMusicInfo = new MusicInfo();

        mAppUtil = AppUtil.getInstance();
        mAppUtil.init(context);

        mTimeWidget = TimeWidget.getInstance(context);

        // The codes passed to open are the same TWUtil codes that XHandler.handleMessage has cases
        // for.
        if (mTwUtil.open(new short[]{(short) 0x9F00,
                (short) 0x9F1C, (short) 0x202,
                (short) 0x204, (short) 0x401,
                (short) 0x301}) != 0) {
            mTwUtil = null;
        }

        if (mTwUtil != null) {
            mTwUtil.start();
            mTwUtil.addHandler(mTag, mHandler);
            // Writes 0xFF on 0x401 and 0x301, the two codes whose replies XHandler turns into
            // radio and source notifications.
            mTwUtil.write(0x401, 0xFF);
            mTwUtil.write(0x301, 0xFF);
        }
        // Pushes the current date at once, so listeners do not wait up to a minute for the first
        // ACTION_TIME_TICK.
        getCurrentDate();
        registerReceiver();
    }

    /**
     * Teardown runs in reverse order of bind. removeHandler comes before stop so no further
     * messages reach the handler. Clearing the handler queue also cancels the navigation check,
     * the GPS retry and the test loops. After this, mHandler is null, so getLocationInfo,
     * testSpeed, speedMode2 and testAdas would throw until bind runs again. Calling unbind without
     * a prior bind fails, because unregisterReceiver throws for a receiver that was never
     * registered.
     */
    public void unbind() {
        if (mTwUtil != null) {
            mTwUtil.removeHandler(mTag);
            mTwUtil.stop();
            mTwUtil.close();
            mTwUtil = null;
        }
        mHandler.removeCallbacksAndMessages(null);

        mHandler = null;

        unRegisterReceiver();
    }


    /**
     * Only the weather, music and navigation actions get their own branch in onReceive.
     * "com.android.launcher" and the three time actions all fall into the default branch, which
     * refreshes the time widget and the date.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.launcher");
        intentFilter.addAction(Intent.ACTION_TIME_TICK);             // 每分钟变化
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);          //时间被设置
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);      //时区变化
        intentFilter.addAction("dofun.intent.receive.weather");      //天气数据变化
        intentFilter.addAction("com.tw.launcher.musicinfo");         //获取歌曲播放曲目
        intentFilter.addAction("com.tw.launcher.musicimage");        //获取音乐图片
        intentFilter.addAction("AUTONAVI_STANDARD_BROADCAST_SEND");  //高德导航

        mContext.registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    public Handler getHandler() {
        return mHandler;
    }


    /**
     * 天气、音乐、导航、时间更新
     **/
    private class XBroadCastReceiver extends BroadcastReceiver {

        /**
         * Works in two stages: the action string is mapped to updateId, then updateId is
         * dispatched. Any registered action without a mapping keeps -1 and takes the default
         * branch.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            int updateId = -1;
            switch (action) {
                case "dofun.intent.receive.weather":
                    updateId = 3;
                    break;
                case "com.tw.launcher.musicinfo":
                    updateId = 0;
                    break;
                case "com.tw.launcher.musicimage":
                    updateId = 1;
                    break;
                case "AUTONAVI_STANDARD_BROADCAST_SEND":
                    updateId = 2;
                    break;
            }


            switch (updateId) {
                case 3:
                    // The broadcast carries only a file path. The JSON is read from that file, and
                    // an empty path or empty file content is ignored without notifying.
                    String mWeatherInfoPath = intent.getStringExtra("weatherInfoPath");

                    if (!TextUtils.isEmpty(mWeatherInfoPath)) {

                        String weatherJson = FileUtils.readFileByPath(mWeatherInfoPath);
                        if (!TextUtils.isEmpty(weatherJson)) {
                            parseWeatherData(weatherJson);
                        }
                    }

                    break;

                // The info broadcast and the image broadcast are handled identically. Both re-read
                // the media file at msg_path and notify the shared mMusicInfo.
                case 0:
                case 1:

                    String msg_path = intent.getStringExtra("msg_path");
                    Log.d(TAG, "XBroadCastReceiver: msg_path：" + msg_path);

                    // The artist from the extra overwrites the stored singer only when it is
                    // non-empty. The artist read from file metadata is only logged.
                    String msgArtist = intent.getStringExtra("msg_Artist");

                    if (!TextUtils.isEmpty(msgArtist)) {
                        mMusicInfo.setSingerName(msgArtist);
                    }

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    Bitmap mAlbumBitmap;
                    try {

                        // A null or unreadable path throws here. The empty catch swallows it, and
                        // the notification below still fires with whatever mMusicInfo already
                        // held.
                        retriever.setDataSource(msg_path);
                        String metaMimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

                        // A null MIME type means the retriever recognised nothing, so the album
                        // bitmap is left unchanged.
                        if (null != metaMimeType) {
                            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                            String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                            String song = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                            Log.d(TAG, "XBroadCastReceiver: artist：" + artist + " album:" + album + " song:" + song);


                            byte[] data = retriever.getEmbeddedPicture();
                            Log.d(TAG, "XBroadCastReceiver: albumArt array size：" + (data == null ? 0 : data.length));
                            // retriever returns null when the file has no embedded picture, so a
                            // track without art clears the previous bitmap.
                            mAlbumBitmap = retriever(data);
                            mMusicInfo.setAlbumBitmap(mAlbumBitmap);

                        }
                    } catch (Exception e) {
                    }
                    // Runs after the try/catch on every path, so the native retriever is always
                    // released.
                    retriever.release();
                    TWAPI.getInstance().notifyMusicDataChanged(mMusicInfo);

                    break;

                case 2:
                    // NaviInfo.parse may return null; updateNaviState ignores that case.
                    NaviInfo naviInfo = NaviInfo.parse(intent);
                    updateNaviState(naviInfo);
                    break;
                default:
                    // Time broadcasts usually carry no widget id array, so appWidgetIds can be
                    // null here and is passed to performUpdate as-is.
                    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    mTimeWidget.performUpdate(appWidgetIds, mContext);

                    getCurrentDate();

                    break;
            }
        }
    }

    /**
     * 根据高德导航广播更新导航状态
     */
    private void updateNaviState(NaviInfo info) {
        // Only two key types matter here. 10001 counts as active guidance only when next road
        // name, remaining segment distance and icon are all present. 10019 forwards its extra
        // state to covert, and every other key type is ignored.
        if (info == null) {
            return;
        }
        switch (info.getKeyType()) {
            case 10001:
                if (!TextUtils.isEmpty(info.getNextRoadName()) && !TextUtils.isEmpty(info.getSegRemainDis())
                        && info.getIconResourceId() != 0) {
                    mHasNaviStatus = true;
                    // hasMessages keeps a single pending 60 s check, so a stream of guidance
                    // broadcasts does not stack up timers.
                    if (!mHandler.hasMessages(2)) {
                        mHandler.sendEmptyMessageDelayed(2, 60000L);
                    }
                    // Navigating and started are notified on every qualifying broadcast, not just
                    // on the first one.
                    TWAPI.getInstance().notifyNavigating(info);
                    naviViewChange(true);
                }
                break;
            case 10019:
                covert(info.getExtraState());
                break;
        }
    }

    /**
     * Extra states 2, 9, 12, 39 and 45 end navigation at once: the flag is cleared, stopped is
     * notified and the pending heartbeat check is cancelled. States 3, 4 and all other values
     * change nothing.
     */
    private void covert(int key) {
        switch (key) {
            case 2:
            case 9:
            case 12:
            case 39:
            case 45:
                mHasNaviStatus = false;
                naviViewChange(mHasNaviStatus);
                mHandler.removeMessages(2);
                break;
            case 3:
            case 4:
                break;
        }
    }

    //状态变化
    private void naviViewChange(boolean show) {
        // Maps the boolean onto the two TWAPI calls; it does not compare against the previous
        // state, so repeated calls notify again.
        if (show) {
            TWAPI.getInstance().notifyNavigationStarted();
        } else {
            TWAPI.getInstance().notifyNavigationStopped();
        }
    }

    /**
     * Created in bind with the no-argument Handler constructor, so it dispatches on the looper of
     * the thread that called bind. TWUtil replies, the navigation heartbeat, the GPS retry and the
     * test runnables all run there.
     */
    private class XHandler extends Handler {

        /**
         * Weak, so the handler does not keep the bound context alive. Once the context is
         * collected, every message is dropped.
         */
        private WeakReference<Context> activityWeakReference;
        String songName = "";
        /**
         * Last non-empty song title seen. Comparing against it sets tag, which tells listeners
         * whether the title changed.
         */
        String songTemp = "";
        String btSong = "";
        String btTemp = "";
        boolean tag = false;

        int playState;
        /**
         * Previous play state. It starts at 0, so the first "playing" message is reported as a
         * change.
         */
        int playStateTemp;
        boolean playTag = false;


        public XHandler(Context context) {
            activityWeakReference = new WeakReference<Context>(context);
        }


        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // With the context gone, nothing below runs. That includes the navigation heartbeat
            // and GPS retry, so those loops also stop.
            Context activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        TWAPI.getInstance().notifyWidgetUpdated();

                        break;
                    case 0x9F1C://倒车


                        // Notifies only when arg1 changes, with arg2 passed through. mReverse
                        // starts at 0, so an initial message with arg1 = 0 is never forwarded.
                        if (mReverse != msg.arg1) {
                            mReverse = msg.arg1;
                            TWAPI.getInstance().notifyReverseState(msg.arg1, msg.arg2);
                        }
                        break;
                    case 0x301:  //当源改变时回调


                        int source = msg.arg1;

                        TWAPI.getInstance().notifyMediaTypeDataChanged(source);


                        break;
                    case 0x401://电台广播信息
                        // A new RadioInfo is built for every message. The band is the low 3 bits
                        // of byte 1, and the frequency is bytes 2 and 3 read big-endian. Example:
                        // bytes 0x22, 0x2E give 0x222E = 8750, which in FM shows as "87.50" MHz.
                        RadioInfo mRadioInfo = new RadioInfo();
                        byte[] obj = (byte[]) msg.obj;
                        int _band = obj[1] & 0x7;
                        int freq = (obj[2] & 0xff) << 8 | (obj[3] & 0xff);
                        // Both fields are stored whether or not they changed, and
                        // notifyRadioDataChanged below runs on every message either way.
                        if ((mBand != _band) || (mFreq != freq)) {
                            mBand = _band;
                            mFreq = freq;
                        }

                        // A band value outside 0 to 2 matches no case, yet the RadioInfo is still
                        // sent with freq, type and unit unset.
                        switch (mBand) {
                            case 0x0://fm1
                                // Locale.US forces a dot as the decimal separator, whatever the
                                // device locale.
                                String tmp_fm1 = String.format(Locale.US, "%.2f", (float) (mFreq / 100f));
                                mRadioInfo.setFreq(tmp_fm1);
                                mRadioInfo.setDecodeType("FM1");
                                mRadioInfo.setUnit("MHz");
                                break;
                            case 0x1://fm2
                                String tmp_fm2 = String.format(Locale.US, "%.2f", (float) (mFreq / 100f));
                                mRadioInfo.setFreq(tmp_fm2);
                                mRadioInfo.setDecodeType("FM2");
                                mRadioInfo.setUnit("MHz");
                                break;
                            case 0x2://am
                                // AM is shown as the raw integer, for example 531 becomes "531".
                                String tmp_am = String.format(Locale.US, "%d", mFreq);
                                mRadioInfo.setFreq(tmp_am);
                                mRadioInfo.setDecodeType("AM");
                                mRadioInfo.setUnit("KHz");
                                break;
                        }

                        TWAPI.getInstance().notifyRadioDataChanged(mRadioInfo);


                        break;
                    case 0x9F00://电台音乐信息等等

                        switch (msg.arg1) {
                            case 8:
                                // A fresh BtMusicInfo is built each time, so a message without obj
                                // sends an empty song name. Media type 8 is announced before the
                                // data.
                                BtMusicInfo mBtMusicInfo = new BtMusicInfo();
                                if (msg.obj != null) {
                                    mBtMusicInfo.setSongName((String) msg.obj);
                                }

                                TWAPI.getInstance().notifyMediaTypeDataChanged(8);
                                TWAPI.getInstance().notifyBtMusicDataChanged(mBtMusicInfo);
                                break;
                            case 3:
                                //有信息
                                if (msg.obj == null) return;
                                if (!TextUtils.isEmpty((CharSequence) msg.obj)) {
                                    // A new title sets tag to true and becomes the new songTemp. A
                                    // repeated title sets tag to false and leaves songName as it
                                    // was.
                                    if (!(TextUtils.equals(songTemp, (CharSequence) msg.obj))) {
                                        songName = ((String) msg.obj);
                                        this.tag = true;
                                        songTemp = ((String) msg.obj);
                                    } else {
                                        this.tag = false;
                                    }

                                } else {//无信息
                                    // An empty title sets songName to the unknown string but
                                    // leaves tag and songTemp untouched.
                                    songName = mContext.getResources().getString(R.string.unknown);
                                }


                                mMusicInfo.setTag(tag);
                                mMusicInfo.setSongName(songName);

                                // arg2 packs two values: bit 0x80 is the play state and the low 7
                                // bits are progress (0 to 127). Example: arg2 = 0xB2 (178) gives
                                // playState 1 and progress 0x32 = 50.
                                if ((msg.arg2 & 0x80) == 128) {
                                    playState = 1;
                                } else {
                                    playState = 0;
                                }

                                if (playStateTemp != playState) {
                                    playTag = true;
                                    playStateTemp = playState;
                                } else {
                                    playTag = false;
                                }

                                Log.d(TAG, "handleMessage: " + playState);
                                mMusicInfo.setPlayTag(playTag);
                                mMusicInfo.setPlayState(playState);
                                mMusicInfo.setProgress(msg.arg2 & 0x7f);

                                TWAPI.getInstance().notifyMusicDataChanged(mMusicInfo);
                                break;
                        }
                        break;
                    case 0x204://车灯状态

                        // Any arg1 other than exactly 1 is reported as off.
                        boolean isOn = (msg.arg1 == 1);
                        TWAPI.getInstance().notifyCarLightDataChanged(isOn);

                        break;
                    case 0x202://电源状态
                        TWAPI.getInstance().notifyDevicePowerState(msg.arg1, msg.arg2);
                        break;

                    // Heartbeat check, first scheduled by updateNaviState and repeated every 60 s.
                    // If no guidance arrived since the last check, stopped is notified and the
                    // loop ends. Otherwise the flag is reset and checked again. Example: last
                    // guidance at t=0, check at 60 s finds the flag set and resets it, check at
                    // 120 s finds it clear and reports stopped. So stop is reported 60 to 120 s
                    // after the last broadcast.
                    case 2://导航状态超时检查
                        if (!mHasNaviStatus) {
                            removeMessages(2);
                            naviViewChange(mHasNaviStatus);
                        } else {
                            mHasNaviStatus = false;
                            sendEmptyMessageDelayed(2, 60000L);
                        }
                        break;

                    // Posted by getLocationInfo while GPS is disabled. Each retry checks again and
                    // re-posts itself every 5 s until the provider is enabled.
                    case 0xFF01://GPS 未开启时重试
                        getLocationInfo();
                        break;
                }
            }
        }
    }


    /**
     * Unlike the control methods, which return quietly, this throws when open failed or after
     * unbind. The result is whatever TWUtil.write returns for code 0xfff1.
     */
    public int getDeviceID() {
        int id = 0;
        if (mTwUtil == null) {
            throw new NullPointerException("Error , TWUtil can not be Empty !!!");
        }
        id = mTwUtil.write(0xfff1);
        return id;
    }


    /**
     * requestSource runs first, so the source switch is written before the key code. On "TS8" with
     * source 1, the previous item goes through the controlRadioNet broadcast when mCurrentWidget
     * is 0, and through code 0x8201 otherwise. Sources other than 8, 1 and 3 only get the source
     * request.
     */
    public void doPrev(int source) {
        if (mTwUtil == null) return;
        requestSource(source);
        switch (source) {
            case 8:
                mTwUtil.write(0x8201, 1, 21);
                break;

            case 1:
                if (!mAppUtil.getInternalVersion().equals("TS8")) {
                    mTwUtil.write(0x201, 1, 21);
                } else {

                    if (mCurrentWidget == 0) {
                        controlRadioNet(3);
                    } else {
                        mTwUtil.write(0x8201, 1, 21);
                    }
                }

                break;
            case 3:
                mTwUtil.write(0x9E03, 4);
                break;
        }
    }


    /**
     * Same structure as doPrev, with key value 19 instead of 21 and controlRadioNet(2) instead of
     * 3. Source 3 writes 3 on 0x9E03.
     */
    public void doNext(int source) {
        if (mTwUtil == null) return;
        requestSource(source);
        switch (source) {
            case 8:

                mTwUtil.write(0x8201, 1, 19);
                break;
            case 1:
                if (!mAppUtil.getInternalVersion().equals("TS8")) {
                    mTwUtil.write(0x201, 1, 19);
                } else {
                    if (mCurrentWidget == 0) {
                        controlRadioNet(2);
                    } else {
                        mTwUtil.write(0x8201, 1, 19);
                    }
                }

                break;
            case 3:

                mTwUtil.write(0x9E03, 3);

                break;
        }
    }

    /**
     * For source 1 outside "TS8", play cycles the radio band from the last reported mBand: 0
     * becomes 1, 1 becomes 2, 2 wraps to 0. On "TS8", source 1 only gets the source request.
     */
    public void doPlay(int source) {
        if (mTwUtil == null) return;
        requestSource(source);
        switch (source) {
            case 8:

                mTwUtil.write(0x8201, 1, 20);
                break;

            case 1:
                if (!mAppUtil.getInternalVersion().equals("TS8")) {//非8寸的
                    int band = mBand + 1;
                    if (band > 2) band = 0;
                    mTwUtil.write(0x401, 0x5, band);
                }

                break;
            case 3:

                mTwUtil.write(0x9E03, 1);
                break;
        }
    }

    /**
     * 控制电台直播
     */
    public void controlRadioNet(int which) {
        // Values 0 to 3 of which map to the same playState, with currentPlayId 0, 0, 2 and 1
        // respectively. Any other value builds the intent but never sends it.
        Intent intent = new Intent("com.launcher2.radio.net");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (which) {
            case 0:
                intent.putExtra("playState", 0);
                intent.putExtra("currentPlayId", 0);
                mContext.sendBroadcast(intent);
                break;
            case 1:
                intent.putExtra("playState", 1);
                intent.putExtra("currentPlayId", 0);
                mContext.sendBroadcast(intent);
                break;
            case 2:
                //播放下一曲
                intent.putExtra("playState", 2);
                intent.putExtra("currentPlayId", 2);
                mContext.sendBroadcast(intent);
                break;
            case 3:
                //播放上一曲
                intent.putExtra("playState", 3);
                intent.putExtra("currentPlayId", 1);
                mContext.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Outside "TS8" the requested source is written. On "TS8" the argument is ignored, and 0xA is
     * written twice in a row.
     */
    private void requestSource(int source) {
        if (!mAppUtil.getInternalVersion().equals("TS8")) {
            mTwUtil.write(0x301, 0xC0, source);
        } else {

            mTwUtil.write(0x301, 0xC0, 0xA);
            mTwUtil.write(0x301, 0xC0, 0xA);

        }
    }

    /**
     * Returns null for null data. BitmapFactory also returns null for bytes it cannot decode.
     */
    private Bitmap retriever(byte[] data) {
        Bitmap mAlbumBitmap = null;
        if (data != null) {
            mAlbumBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return mAlbumBitmap;
    }


    /**
     * 解析城市名称和天气
     */
    private void parseWeatherData(String json) {
        // A missing key or a non-numeric "img" throws inside the try. The exception is only
        // logged, so no partly filled WeatherInfo is ever notified.
        WeatherInfo mWeatherInfo = new WeatherInfo();
        try {

            JSONObject jsonObject = new JSONObject(json);
            mWeatherInfo.setCityName(jsonObject.getString("cityName"));
            mWeatherInfo.setWeather(jsonObject.getString("weather"));


            /**Static weather pictures*/
            int img = Integer.parseInt(jsonObject.getString("img"));

            mWeatherInfo.setResId(parseWeatherImg(img));

            mWeatherInfo.setTemperature(jsonObject.getString("temp"));
            TWAPI.getInstance().notifyWeatherDataChanged(mWeatherInfo);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * Codes 0 to 31 map to the drawable with the same number. A few extra codes reuse images: 32,
     * 49, 57 and 58 use 18; 53 to 56 use 53; 301 uses 08; 302 uses 15. Any other code returns 0,
     * which is not a valid resource id.
     */
    private int parseWeatherImg(int img) {
        int resId = 0;
        switch (img) {


            case 0:
                resId = R.drawable.weather_day_00;
                break;
            case 1:
                resId = R.drawable.weather_day_01;
                break;
            case 2:
                resId = R.drawable.weather_day_02;
                break;
            case 3:
                resId = R.drawable.weather_day_03;
                break;
            case 4:
                resId = R.drawable.weather_day_04;
                break;
            case 5:
                resId = R.drawable.weather_day_05;
                break;
            case 6:
                resId = R.drawable.weather_day_06;
                break;
            case 7:
                resId = R.drawable.weather_day_07;
                break;
            case 8:
                resId = R.drawable.weather_day_08;
                break;
            case 9:
                resId = R.drawable.weather_day_09;
                break;
            case 10:
                resId = R.drawable.weather_day_10;
                break;
            case 11:
                resId = R.drawable.weather_day_11;
                break;
            case 12:
                resId = R.drawable.weather_day_12;
                break;
            case 13:
                resId = R.drawable.weather_day_13;
                break;
            case 14:
                resId = R.drawable.weather_day_14;
                break;
            case 15:
                resId = R.drawable.weather_day_15;
                break;
            case 16:
                resId = R.drawable.weather_day_16;
                break;
            case 17:
                resId = R.drawable.weather_day_17;
                break;
            case 18:
                resId = R.drawable.weather_day_18;
                break;
            case 19:
                resId = R.drawable.weather_day_19;
                break;
            case 20:
                resId = R.drawable.weather_day_20;
                break;
            case 21:
                resId = R.drawable.weather_day_21;
                break;
            case 22:
                resId = R.drawable.weather_day_22;
                break;
            case 23:
                resId = R.drawable.weather_day_23;
                break;
            case 24:
                resId = R.drawable.weather_day_24;
                break;
            case 25:
                resId = R.drawable.weather_day_25;
                break;
            case 26:
                resId = R.drawable.weather_day_26;
                break;
            case 27:
                resId = R.drawable.weather_day_27;
                break;
            case 28:
                resId = R.drawable.weather_day_28;
                break;
            case 29:
                resId = R.drawable.weather_day_29;
                break;
            case 30:
                resId = R.drawable.weather_day_30;
                break;

            case 31:
                resId = R.drawable.weather_day_31;
                break;
            case 32:
                resId = R.drawable.weather_day_18;
                break;
            case 49:
                resId = R.drawable.weather_day_18;
                break;
            case 54:
            case 55:
            case 56:
            case 53:
                resId = R.drawable.weather_day_53;
                break;
            case 58:
            case 57:
                resId = R.drawable.weather_day_18;
                break;
            case 302:
                resId = R.drawable.weather_day_15;
                break;
            case 301:
                resId = R.drawable.weather_day_08;
                break;
        }
        return resId;
    }


    /***
     * 获取GPS车速
     * ***/

    public void getLocationInfo() {
        // Needs bind first, since it uses mContext and mHandler. When GPS is off, any pending
        // retry is removed before a new one is queued, so only one retry is ever pending. When GPS
        // is on, the listener gets 1 s updates with no minimum distance, delivered on the calling
        // thread's looper.
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mHandler.removeMessages(0xFF01);
            mHandler.sendEmptyMessageDelayed(0xFF01, 5000);
        } else {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
            mHandler.removeMessages(0xFF01);
        }

    }


    /**
     * Last speed pushed by updateSpeedByLocation, after gain and the low-speed cutoff.
     */
    private  float gpsSpeed;

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            updateSpeedByLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Uses the last known fix right away instead of waiting for the next update; a null
            // fix is ignored by updateSpeedByLocation.
            Location location = mLocationManager.getLastKnownLocation(provider);
            updateSpeedByLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                // GPS状态为可见时
                case LocationProvider.AVAILABLE:
                    Log.d(TAG, "onStatusChanged：当前GPS状态为可见状态");
                    break;
                // GPS状态为服务区外时
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d(TAG, "onStatusChanged：当前GPS不在服务区");
                    break;
                // GPS状态为暂停服务时
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d(TAG, "onStatusChanged：当前GPS状态为暂停服务状态");
                    break;
            }

        }
    };

    /**
     * The m/s speed is turned into km/h, multiplied by 1.08, truncated to an int, scaled by 1 +
     * mRatio, and zeroed at 3 or below. Example: 10 m/s gives 38.88, truncated to 38; with mRatio
     * 0.05 that becomes 39.9, which sendSpeedCallBack rounds to 40.
     */
    private void updateSpeedByLocation(Location location) {
        if (location != null) {
            /**m/s(米每秒)换算成km/h(千米每小时)
             * 将x千米/小时换算成 y米/秒的公式是  y=5/18x
             * **/

            float kilo = (int) (location.getSpeed() * 3.6 * 1.08);
            kilo = kilo * (1 + mRatio);
            if (kilo <= 3) {
                kilo = 0;
            }
            this.gpsSpeed = kilo;

            sendSpeedCallBack(this.gpsSpeed);
        }
    }

    /**
     * A fix with a latitude or longitude of exactly 0 is treated as no fix.
     */
    public Location getLastLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location != null && (location.getLatitude() == 0 || location.getLongitude() == 0)) {
            location = null;
        }
        return location;
    }


    /**
     * Returns -1 when there is no usable fix or when the fix time is more than 1 s away from now.
     * Unlike the listener path, the value is neither truncated nor zeroed at low speed: 10 m/s
     * with mRatio 0 returns 38.88. getLastLocation is queried up to three times, and each query
     * may return a newer fix.
     */
    public float getCurrentGpsSpeed() {

        if (getLastLocation() == null) {
            return -1f;
        }
        if (Math.abs(System.currentTimeMillis() - getLastLocation().getTime()) > 1000) {
            return -1f;
        }
        float speed = (float) (getLastLocation().getSpeed() * 3.6 * 1.08);

        speed = speed * (1 + mRatio);


        return speed;
    }

    private float debugSpeed;

    /***
     * 调试用
     */
    public void testSpeed() {

        // Self-reposting loop on mHandler that runs until unbind clears the queue. Each pass adds
        // 0 to 9 and wraps past 240 to 0. The 1.08 factor and the gain are multiplied into
        // debugSpeed itself, so they compound from one pass to the next. The next pass runs after
        // 5 s when the value is 0, otherwise after 3 s.
        final Random random = new Random();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int r = random.nextInt(10);
                debugSpeed += r;
                if (debugSpeed > 240) debugSpeed = 0;
                debugSpeed = debugSpeed * 1.08f;

                Log.d(TAG, "testSpeed 原车速 :" + debugSpeed);
                debugSpeed *= 1 + mRatio;


                Log.d(TAG, "testSpeed 增益后 :" + debugSpeed);
                sendSpeedCallBack(debugSpeed);


                if (debugSpeed == 0) {
                    mHandler.postDelayed(this, 5000L);
                } else {
                    mHandler.postDelayed(this, 3000L);
                }

            }
        });
    }

    private boolean speedExit = true;

    /***
     * 模拟刷表模式2
     */

    public void speedMode2() {


        // After 200 ms, sends d every 800 ms in steps of 4, for as long as speedExit is true. From
        // 1 it sends 1, 5, ..., 149; then 153 resets to 0, and the next cycle sends 0, 4, ...,
        // 148.
        speedExit = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speedExit) {

                    sendSpeedCallBack(d);
                    d = d + 4;

                    if (d >= 150) {
                        d = 0;
                    }

                    mHandler.postDelayed(this, 800L);


                }
            }
        }, 200L);

    }

    /**
     * Counter shared by speedMode2 passes; it persists between calls.
     */
    int d = 1;

    /**
     * Math.round rounds half up, so 39.5 is sent as 40.
     */
    private void sendSpeedCallBack(float speed) {
        int speedInt = Math.round(speed);
        TWAPI.getInstance().notifyCarSpeedDataChanged(speedInt);
    }


    /**
     * A new dialog is built on each call, and only the latest one is kept for
     * dismissSpeedGainDialog. The ratio it reports goes into mRatio, which both GPS speed paths
     * and testSpeed multiply by (1 + mRatio). Show and dismiss are reported as 1 and 0.
     */
    public void showSpeedGainDialog() {
        speedGainDialog = new TwSpeedGainDialog(mContext);

        speedGainDialog.setRatioChangeListener(new TwSpeedGainDialog.OnRatioChangeListener() {
            @Override
            public void onRatioChanged(float value) {
                mRatio = value;
            }
        }).setTabChangeListener(new TwSpeedGainDialog.OnTabChangeListener() {
            @Override
            public void onTabChanged(SpeedUnit unit) {
                TWAPI.getInstance().notifyCarSpeedUnitDataChanged(unit);
            }
        }).setOnDialogStateListener(new TwSpeedGainDialog.OnDialogStateListener() {
            @Override
            public void onDialogShow() {
                TWAPI.getInstance().notifySpeedGainDialogState(1);
            }

            @Override
            public void onDialogDismiss() {
                TWAPI.getInstance().notifySpeedGainDialogState(0);
            }
        }).show();


    }

    /**
     * A no-op before the first showSpeedGainDialog. Only the most recently created dialog can be
     * dismissed.
     */
    public void dismissSpeedGainDialog() {
        if (speedGainDialog != null) {
            speedGainDialog.dismiss();
        }
    }

    /**
     * Splits the time into four single digits for a digit-by-digit clock. The hour uses "HH" or
     * "hh" depending on the 24-hour setting, and the minute is split by hand with a leading zero
     * when needed. Example: 14:07 in 12-hour mode gives "02", so digits 0 and 2, and minute 7
     * gives 0 and 7. The AM/PM name is always US English; the weekday follows the default locale.
     */
    private void getCurrentDate() {
        DateInfo mDateInfo = new DateInfo();

        Calendar calendar = Calendar.getInstance();
        //绑定数据
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);

        /**上下午**/
        String uptoDown = calendar.getDisplayName(Calendar.AM_PM, Calendar.LONG, Locale.US);

        mDateInfo.setMeridiem(uptoDown);

        String week = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        mDateInfo.setWeek(week);
        boolean is24 = DateFormat.is24HourFormat(mContext);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(calendar.getTime());
        mDateInfo.setDate(date);


        SimpleDateFormat simpleDateFormat;

        if (is24) {
            simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());//24小时制
        } else {
            simpleDateFormat = new SimpleDateFormat("hh", Locale.getDefault());//12小时制
        }


        // "HH" and "hh" always produce two characters, so both substrings are in range.
        mDateInfo.setTime1(Integer.parseInt(simpleDateFormat.format(new Date()).substring(0, 1)));
        mDateInfo.setTime2(Integer.parseInt(simpleDateFormat.format(new Date()).substring(1, 2)));

        if (m < 10) {
            mDateInfo.setTime3(0);
            mDateInfo.setTime4(Integer.parseInt(String.valueOf(m)));
        } else {

            mDateInfo.setTime3(Integer.parseInt(String.valueOf(m).substring(0, 1)));
            mDateInfo.setTime4(Integer.parseInt(String.valueOf(m).substring(1, 2)));
        }
        TWAPI.getInstance().notifyDateChanged(mDateInfo);
    }

    /**
     * Start and end are set to today's date with the given hour and minute. When start is not
     * before end, the range crosses midnight. Start is then moved back a day to test
     * yesterday-start ≤ now ≤ today-end, and the result is also true once now reaches today's
     * start. Example for 18:00–05:00: 03:00 and 20:00 are inside, 12:00 is not. Equal start and
     * end cover the whole day.
     */
    public boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {

        boolean result = false;

        final long aDayInMillis = 1000 * 60 * 60 * 24;

        final long currentTimeMillis = System.currentTimeMillis();


        Time now = new Time();
        now.set(currentTimeMillis);


        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;

        startTime.minute = beginMin;


        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;

        endTime.minute = endMin;


        if (!startTime.before(endTime)) {


            startTime.set(startTime.toMillis(true) - aDayInMillis);
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime


            Time startTimeInThisDay = new Time();
            startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);
            if (!now.before(startTimeInThisDay)) {
                result = true;
            }
        } else {

            result = !now.before(startTime) && !now.after(endTime);   // startTime <= now <= endTime

        }
        return result;
    }

    public boolean isDark() {
        boolean result = false;
        // Dark means 18:00 through 05:00, evaluated with the midnight-crossing branch of
        // isCurrentInTimeScope.
        result = isCurrentInTimeScope(18, 0, 5, 0);
        return result;
    }


    /**
     * 模拟数据
     **/
    public void testAdas(final Context context) {
        // Self-reposting loop that broadcasts one random action every 4 s through the passed
        // context, until unbind clears the queue. Status 0 matches no case, so an intent with no
        // action is sent. The lane case adds STATUS_VALUE from 0 to 3.
        final Random random = new Random();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int status = random.nextInt(4);
                Intent it = new Intent();

                switch (status) {
                    case 1:
                        it.setAction("dofun.intent.action.ADAS_WARNING_LANE");
                        int LaneDirection = random.nextInt(4);
                        it.putExtra("STATUS_VALUE", LaneDirection);
                        break;
                    case 3:
                        it.setAction("dofun.intent.action.ADAS_WARNING_STOPGO");
                        break;
                    case 2:
                        it.setAction("dofun.intent.action.ADAS_WARNING_CAR");
                        break;
                }


                context.sendBroadcast(it);
                mHandler.postDelayed(this, 4000);
            }
        });
    }
}
