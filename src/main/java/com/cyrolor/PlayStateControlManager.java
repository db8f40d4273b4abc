/*
 * Turns system broadcasts into playback, storage and voice callbacks for the listeners registered
 * with one shared instance. init must run first: it stores the Context and registers the main and
 * file receivers once, and initVoiceControlInterface can only register its receiver after that.
 * The main receiver keeps vehicle and call flags (ignition off, lock screen, reversing, phone
 * call, headset call) plus the last dispatched play state. It uses them to gate control keys and
 * to collapse repeated resume or pause requests into a single play(), pause() or stop() round.
 * removeInstance unregisters everything and drops the instance.
 */
package com.cyrolor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyrolor.utils.ListUtils;
import com.cyrolor.utils.Logcat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayStateControlManager {

    /**
     * 播放控制回调接口
     */
	public interface PlayStateInterface {
        /**
         * Called from the final dispatch when a resume request passes the call, reversing and lock
         * checks and the state was not already PLAY, and directly on xy.android.rightavin.leave.
         */
        public void play();
        public void pause();
        /**
         * Chosen instead of pause() when the ignition-off or lock-screen flag is set at the moment
         * a pause request is dispatched.
         */
        public void stop();
        public void prev(); // 上一个
        public void next(); // 下一个
        /**
         * Sent for xy.android.playpause; unlike the final dispatch it leaves the tracked play
         * state unchanged.
         */
        public void playAndPause(); // 暂停播放切换
        public void steeringWheelPlay(); // 方控播放
        public void steeringWheelPause(); // 方控暂停播放
        /**
         * Called when a MAINUI_UPDATE kill or close message applies to this application; the
         * matching rules are in the receiver.
         */
        public void quitApp(); // 退出应用
        /**
         * Sent first for xy.voice.play; the same broadcast then goes through the normal resume
         * dispatch, so play() may follow.
         */
        public void onPlay();// 语音请求播放
        public void onPause();// 语音请求暂停
    }

    /**
     * 存储挂载及扫描事件通知接口
     */
    public interface MountedStateInterface {
        public void scanStart();// 扫描开始
        public void scanFinish();// 扫描结束
        /**
         * The path is the data Uri's path, or an empty string when the broadcast carries no Uri.
         */
        public void mount(String path); // mount 事件
        public void eject(String path); // eject事件
    }

    /**
     * 语音控制事件接口
     */
    public interface VoiceControlInterface {
        public void nextPage();// 下一页
        public void prePage();// 上一页
        public void sureOrCancel(boolean sure);// 确定与否
        public void onContent(String content);
        /**
         * Receives the int extra switch_first, with 0 as the default value.
         */
        public void switchFirst(int index);
    }
    
    /**
     * 方控快进/快退外部监听
     */
    public interface SeekStateInterface {
        public void seekNext();
        public void seekPre();
    }

    // MAINUI_UPDATE 广播的附加数据键
    public static final String KEY_EXTRA_MAINUI = "extras";

    /**
     * Created lazily; the constructor is private, so getInstance is the only way to obtain an
     * instance.
     */
    private static PlayStateControlManager pThis = null;

    /**
     * Returns the same instance on every call until removeInstance clears it.
     */
    public static PlayStateControlManager getInstance() {
        if (null == pThis) {
            pThis = new PlayStateControlManager();
        }
        return pThis;
    }
    /**
     * Unregisters receivers and clears listeners before dropping the reference, so the next
     * getInstance starts with empty lists, NORMAL state and cleared flags, and needs init again.
     */
    public static void removeInstance() {
    	if (null != pThis) {
    		pThis.unregisterReceiver();
    	}
    	pThis = null;
    }

    private PlayStateControlManager() {
    }

    /**
     * Set by the first init call only; later init calls just add listeners and reuse the receivers
     * already registered with this Context.
     */
    private Context mContext = null;
    /**
     * Duplicates are not filtered: adding the same listener twice makes it receive every event
     * twice.
     */
    private List<PlayStateInterface> mPlayStateInterfaces = new ArrayList<PlayStateInterface>();
    private List<MountedStateInterface> mMountedStateInterfaces = new ArrayList<MountedStateInterface>();
    private List<VoiceControlInterface> mVoiceControlInterfaces = new ArrayList<VoiceControlInterface>();
    private List<SeekStateInterface> mSeekStateInterfaces = new ArrayList<SeekStateInterface>();

    /**
     * True while mVoiceControlReceiver is registered; blocks a second registration and tells
     * unregisterReceiver whether that receiver must be unregistered.
     */
    private boolean m_isRegisterVoiceControlBroadcast = false;
    /**
     * When false, every key action (prev, next, seek, playpause, forceplay, forcepause, rightavin)
     * is dropped; ignition, lock, reversing and call handling are not affected.
     */
    private boolean m_isRecvWheelControl = true;

    /**
     * 设置是否响应方控事件
     */
    public void setRecvWheelControl(boolean recv) {
        m_isRecvWheelControl = recv;
    }

    /**
     * Receiver priority for xy.voice.control; -1 means unset and leaves the filter at its default
     * priority. It must be set before the first successful initVoiceControlInterface, since the
     * filter is built only then.
     */
    private int mAppLevel = -1;

    /**
     * True only while none of ignition off, lock screen, reversing, phone call or headset call is
     * active; all control keys are ignored whenever it is false.
     */
    public boolean isRecvMainUi() {
        return !m_isFlameout && !m_isLockScreen && !m_isBackoff
                && !m_isInCall && !m_isInBtCall;
    }

    /**
     * Either listener may be null and is then skipped. The context argument is used only on the
     * first call, because receivers are registered once per instance.
     */
    public void init(Context context, PlayStateInterface playStateInterface,
                     MountedStateInterface mountedStateInterface) {
        if (null != playStateInterface) {
            mPlayStateInterfaces.add(playStateInterface);
        }
        if (null != mountedStateInterface) {
            mMountedStateInterfaces.add(mountedStateInterface);
        }

        if (null == mContext) {
            mContext = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction("xy.android.lock.screen");
            filter.addAction("xy.android.unlock.screen");
            filter.addAction("xy.android.acc.on");
            filter.addAction("xy.android.acc.off");
            filter.addAction("xy.android.mcu.backcar.in");
            filter.addAction("xy.android.mcu.backcar.out");
            filter.addAction("xy.android.forceplay");
            filter.addAction("xy.android.forcepause");
            filter.addAction("xy.android.rightavin.come");
            filter.addAction("xy.android.rightavin.leave");

            // 蓝牙电话
            filter.addAction("xy.xbtheadset.incallscreen");
            filter.addAction("xy.xbtheadset.outcallscreen");

            filter.addAction("xy.xbtheadset.init");
            filter.addAction("xy.xbtheadset.ready");
            filter.addAction("xy.xbtheadset.connecting");
            filter.addAction("xy.xbtheadset.connected");

            filter.addAction("xy.xbtheadset.outgoing");
            filter.addAction("xy.xbtheadset.incoming");
            filter.addAction("xy.xbtheadset.ongoing");

            filter.addAction("xy.xbtheadset.musicon");
            filter.addAction("xy.xbtheadset.musicoff");

            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); // 系统电话
            filter.addAction("xy.android.previousmedia"); // 代表上一曲
            filter.addAction("xy.android.nextmedia"); // 代表下一曲
            filter.addAction("xy.android.playpause"); // 代表暂停或播放
            filter.addAction("xy.android.seek_next"); // 方控快进/快退
            filter.addAction("xy.android.seek_prev");

            // mainui
            filter.addAction("com.cyrolor.intent.android.MAINUI_UPDATE");

            // 语音播放、暂停
            filter.addAction("xy.voice.play");
            filter.addAction("xy.voice.pause");

            // Every action added above is handled by mRecvPlayStateInterface.
            mContext.registerReceiver(mRecvPlayStateInterface, filter);

            IntentFilter filterFile = new IntentFilter();
            filterFile.addAction(Intent.ACTION_MEDIA_EJECT);
            filterFile.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Because the filter names a data scheme, mount and eject intents match only when
            // their data Uri uses the file scheme.
            filterFile.addDataScheme("file"); // 监听SD卡插拔
            mContext.registerReceiver(mFileBroadcastReceiver, filterFile);

            // The scan actions need their own filter because a filter that names a data scheme
            // does not match intents without data; the same receiver is therefore registered
            // twice.
            IntentFilter filterScan = new IntentFilter();
            filterScan.addAction("xy.gala.scanstart");
            filterScan.addAction("xy.gala.scanfinished");
            mContext.registerReceiver(mFileBroadcastReceiver, filterScan);
        }
    }


    /**
     * The listener is added even when no registration happens. Returns true only on the call that
     * registers the receiver; it returns false if init has not stored a Context yet or the
     * receiver is already registered, so a second call returns false although its listener was
     * still added.
     */
    public boolean initVoiceControlInterface(
            VoiceControlInterface voiceControlInterface) {
        if (null != voiceControlInterface) {
            mVoiceControlInterfaces.add(voiceControlInterface);
        }

        if (!m_isRegisterVoiceControlBroadcast) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("xy.voice.control");
            if (-1 != mAppLevel) {
                filter.setPriority(mAppLevel);
            }
            if (null != mContext) {
                mContext.registerReceiver(mVoiceControlReceiver, filter);
                m_isRegisterVoiceControlBroadcast = true;
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public void setAppLevel(int level) {
        mAppLevel = level;
    }

    /**
     * Registers no receiver of its own; seek keys arrive through the main receiver that init sets
     * up.
     */
    public void initSeekControlInterface(SeekStateInterface seekControlInterface) {
        if (null != seekControlInterface) {
            mSeekStateInterfaces.add(seekControlInterface);
        }
    }

    /**
     * Does nothing if init never ran. Listener lists are cleared first so no callback fires
     * afterwards, then each receiver registered with the stored Context is unregistered and the
     * Context is released.
     */
    private void unregisterReceiver() {
        if (null != mContext) {
            mPlayStateInterfaces.clear();
            mMountedStateInterfaces.clear();
            mVoiceControlInterfaces.clear();
            mSeekStateInterfaces.clear();
            if (m_isRegisterVoiceControlBroadcast) {
                m_isRegisterVoiceControlBroadcast = false;
                mContext.unregisterReceiver(mVoiceControlReceiver);
            }
            mContext.unregisterReceiver(mRecvPlayStateInterface);
            mContext.unregisterReceiver(mFileBroadcastReceiver);
            mContext = null;
        }
    }

    /**
     * Key actions and the MAINUI_UPDATE message call listeners and return at once. State actions
     * only update flags and nPlayStatus, and the shared dispatch at the end turns that into play,
     * pause or stop.
     */
    private BroadcastReceiver mRecvPlayStateInterface = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logcat.d("action:" + action);

            // While the ignition-off flag is set, every action except xy.android.acc.on is
            // dropped, including calls, lock changes, keys and voice requests.
            if (m_isFlameout) {
                if (!TextUtils.equals(action, "xy.android.acc.on")) {
                    return; // 熄火状态下 只处理点火
                }
            }
            int nPlayStatus = 0; // 0 不处理 1 播放 2 暂停或停止
            // Voice requests notify onPlay or onPause first and then also reach the common
            // dispatch; their action matches no branch in the chain below, so nPlayStatus keeps
            // the value set here.
            if ("xy.voice.play".equals(action)) {
            	Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
            	while (iterator.hasNext()) {
            		PlayStateControlManager.PlayStateInterface pInterface = iterator.next();
            		pInterface.onPlay();
            	}
                nPlayStatus = 1;
            } else if ("xy.voice.pause".equals(action)) {
            	Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
            	while (iterator.hasNext()) {
            		PlayStateControlManager.PlayStateInterface pInterface = iterator.next();
            		pInterface.onPause();
            	}
                nPlayStatus = 2;
            }
            if (TextUtils.equals(action, "xy.android.lock.screen")) { // 锁屏
                m_isLockScreen = true;
                nPlayStatus = 2;
            } else if (TextUtils.equals(action, "xy.android.unlock.screen")) {
                m_isLockScreen = false;
                nPlayStatus = 1;
            } else if (TextUtils.equals(action, "xy.android.acc.on")) {
                m_isFlameout = false;
                nPlayStatus = 1;
            } else if (TextUtils.equals(action, "xy.android.acc.off")) {
                // 熄火
                m_isFlameout = true;
                // Phone-state broadcasts are dropped while ignition is off, so clearing the call
                // flag here keeps a call that ended meanwhile from blocking the resume on acc.on.
                m_isInCall = false;
                nPlayStatus = 2;
            } else if (TextUtils.equals(action, "xy.android.mcu.backcar.in")) {
                m_isBackoff = true;
                nPlayStatus = 2;
            } else if (TextUtils.equals(action, "xy.android.mcu.backcar.out")) {
                nPlayStatus = 1;
                m_isBackoff = false;
            } else if (TextUtils.equals(action, "xy.xbtheadset.incallscreen")
                    || TextUtils.equals(action, "xy.xbtheadset.outgoing")
                    || TextUtils.equals(action, "xy.xbtheadset.ongoing")
                    || TextUtils.equals(action, "xy.xbtheadset.incoming")) {
                // Only the first of these actions in a call sets the flag and pauses; later ones
                // return early until one of the idle or connected actions below clears it.
                if (!m_isInBtCall) {
                    m_isInBtCall = true;
                    nPlayStatus = 2;
                } else { // 避免 incallscreen, outgoing, incoming 重复处理
                    return;
                }
            } else if (TextUtils.equals(action, "xy.xbtheadset.outcallscreen")
                    || TextUtils.equals(action, "xy.xbtheadset.init")
                    || TextUtils.equals(action, "xy.xbtheadset.ready")
                    || TextUtils.equals(action, "xy.xbtheadset.connecting")
                    || TextUtils.equals(action, "xy.xbtheadset.connected")) {
                // Any of these counts as the headset call ending and requests a resume; the
                // dispatch still holds back while another blocking flag is set.
                nPlayStatus = 1;
                m_isInBtCall = false;
            } else if (TextUtils.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, action)) {
                // The call state is read from TelephonyManager when the broadcast arrives, not
                // from the intent extras.
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int callState = telephony.getCallState();
                switch (callState) {
                    // A resume is requested on every IDLE broadcast; the dispatch suppresses it
                    // when the state is already PLAY or another flag blocks it.
                    case TelephonyManager.CALL_STATE_IDLE: // 无电话
                        m_isInCall = false;
                        nPlayStatus = 1; // 电话结束 直接播放
                        break;
                    // RINGING has no m_isInCall check; a repeated pause is still absorbed by the
                    // dispatch because the state is already PAUSE or STOP.
                    case TelephonyManager.CALL_STATE_RINGING: // 来电
                        m_isInCall = true;
                        nPlayStatus = 2;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
                        // Answering after RINGING finds m_isInCall already true and returns, so
                        // one call pauses playback only once.
                        if (!m_isInCall) {
                            m_isInCall = true;
                            nPlayStatus = 2;
                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals("xy.android.previousmedia", action)) { // 前一个
    			// Key actions return without touching m_curPlayState, so later resume or pause
    			// requests are still compared with the last state the dispatch set.
    			if (isRecvMainUi() && m_isRecvWheelControl) {
    				int size = mPlayStateInterfaces.size();
    				for (int i = 0; i < size; i++) {
    					mPlayStateInterfaces.get(i).prev();
    				}
                }
                return;
            } else if (TextUtils.equals("xy.android.seek_prev", action)) {
                if (isRecvMainUi() && m_isRecvWheelControl) {
                    // 外部监听SeekState
                    if (!ListUtils.isEmpty(mSeekStateInterfaces)) {
                    	// Seek listeners take priority and the play listeners are skipped
                    	// entirely.
                    	Iterator<PlayStateControlManager.SeekStateInterface> iterator = mSeekStateInterfaces.iterator();
                    	while (iterator.hasNext()) {
                    		PlayStateControlManager.SeekStateInterface tmp = iterator.next();
                    		tmp.seekPre();
                    	}
                    	return;
                    }
                    // 未注册SeekState时 交给playstate处理
                    if (!ListUtils.isEmpty(mPlayStateInterfaces)) {
                    	// Reached only with no seek listeners; seek_prev then acts as a plain
                    	// prev().
                    	Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
                    	while (iterator.hasNext()) {
                    		PlayStateControlManager.PlayStateInterface tmp = iterator.next();
                    		tmp.prev();
                    	}
                    	return;
                    }
                }
                return;
            } else if (TextUtils.equals("xy.android.nextmedia", action)) { // 下一个
    			if (isRecvMainUi() && m_isRecvWheelControl) {
    				Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
    				while (iterator.hasNext()) {
    					PlayStateControlManager.PlayStateInterface pInterface = iterator.next();
    					pInterface.next();
    				}
                }
                return;
            } else if (TextUtils.equals("xy.android.seek_next", action)) {
                if (isRecvMainUi() && m_isRecvWheelControl) {
                    // 外部监听SeekState
                    if (!ListUtils.isEmpty(mSeekStateInterfaces)) {
                    	Iterator<PlayStateControlManager.SeekStateInterface> iterator = mSeekStateInterfaces.iterator();
                    	while (iterator.hasNext()) {
                    		PlayStateControlManager.SeekStateInterface tmp = iterator.next();
                    		tmp.seekNext();
                    	}
                    	return;
                    }
                    // 未注册SeekState时 交给playstate处理
                    if (!ListUtils.isEmpty(mPlayStateInterfaces)) {
                    	Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
                    	while (iterator.hasNext()) {
                    		PlayStateControlManager.PlayStateInterface tmp = iterator.next();
                    		tmp.next();
                    	}
                    	return;
                    }
                }
                return;
            } else if (TextUtils.equals("xy.android.playpause", action)) { // 播放或暂停
    			if (isRecvMainUi() && m_isRecvWheelControl) {
    				Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
    				while (iterator.hasNext()) {
    					PlayStateControlManager.PlayStateInterface pInterface = iterator.next();
    					pInterface.playAndPause();
    				}
                }
                return;
            } else if (TextUtils.equals("xy.android.forceplay", action)) { // 强制播放
                // forceplay and forcepause call only the steering-wheel methods, not play() or
                // pause(), and leave m_curPlayState unchanged.
                if (isRecvMainUi() && m_isRecvWheelControl) {
                	Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
                	while (iterator.hasNext()) {
                		PlayStateControlManager.PlayStateInterface pInterface = iterator.next();
                		pInterface.steeringWheelPlay();
                	}
                }
                return;
            } else if (TextUtils.equals("xy.android.forcepause", action)) { // 强制暂停
                if (isRecvMainUi() && m_isRecvWheelControl) {
                	Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
                	while (iterator.hasNext()) {
                		PlayStateControlManager.PlayStateInterface pInterface = iterator.next();
                		pInterface.steeringWheelPause();
                	}
                }
                return;
            } else if (TextUtils.equals("xy.android.rightavin.leave", action)) { // 播放
                // These call play() and pause() directly, bypassing the dispatch, so
                // m_curPlayState is not updated and the next resume or pause request is compared
                // against the older state.
                if (isRecvMainUi() && m_isRecvWheelControl) {
                	Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
                	while (iterator.hasNext()) {
                		PlayStateControlManager.PlayStateInterface pInterface = iterator.next();
                		pInterface.play();
                	}
                }
                return;
            } else if (TextUtils.equals("xy.android.rightavin.come", action)) { // 暂停
                if (isRecvMainUi() && m_isRecvWheelControl) {
                	Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
                	while (iterator.hasNext()) {
                		PlayStateControlManager.PlayStateInterface pInterface = iterator.next();
                		pInterface.pause();
                	}
                }
                return;
            } else if ("com.cyrolor.intent.android.MAINUI_UPDATE".equals(action)) {
                Log.i("HostUi", "receive ACTION_MAINUI_UPDATE broadcast");
                // Element 0 names the message and, for the filtered cases, element 2 holds a
                // package list; a null or empty array is ignored.
                String[] sArray = intent.getStringArrayExtra(KEY_EXTRA_MAINUI);
                if (sArray == null) {
                    return;
                }
                int len = sArray.length;
                if (len == 0) {
                    return;
                }

                StringBuilder builder = new StringBuilder();
                // The package name wrapped in question marks, e.g. ?a.b?, so a list entry must
                // match whole: ?a.bc? does not contain ?a.b?.
                builder.append("?").append(context.getPackageName()).append("?");
                String pkgname = builder.toString();
                // With element 0 KillAppSync or CloseAppSync and exactly three elements, Kill
                // quits only if element 2 contains the token and Close only if it does not; any
                // other length quits for both. OpenAppSync and other names never quit. Example:
                // ["CloseAppSync", x, "?a.b?"] for package a.b keeps running.
                if ("KillAppSync".equals(sArray[0]) && len == 3
                        && !sArray[2].contains(pkgname)) {
                    // 强关的不是本应用
                } else if ("OpenAppSync".equals(sArray[0]) && len == 3
                        && !sArray[2].contains(pkgname)) {
                    // 打开的不是本应用
                } else if ("CloseAppSync".equals(sArray[0]) && len == 3
                        && sArray[2].contains(pkgname)) {
                    // 本应用仍在保留列表中
                } else // 强关或正常关闭时 退出应用
                if ("KillAppSync".equals(sArray[0])
                        || "CloseAppSync".equals(sArray[0])) {
                	Iterator<PlayStateControlManager.PlayStateInterface> iterator = mPlayStateInterfaces.iterator();
                	while (iterator.hasNext()) {
                		PlayStateControlManager.PlayStateInterface pInterface = iterator.next();
                		pInterface.quitApp();
                	}
                }
                return;
            }

            // 0 不处理 1 播放 2 暂停或停止
            if (1 == nPlayStatus) { // 播放处理播放
                // Resume is held back while any call, reversing or lock flag is set; ignition off
                // cannot be set here, since the gate at the top lets only acc.on through, which
                // clears it.
                if (m_isInCall || m_isBackoff || m_isLockScreen || m_isInBtCall) {
                    return;
                }
                // Already PLAY means no callbacks, so repeated resume requests produce a single
                // play() round.
                if (m_curPlayState != PLAY) {
                    m_curPlayState = PLAY;
                    int size = mPlayStateInterfaces.size();
                    for (int i = 0; i < size; i++) {
                    	mPlayStateInterfaces.get(i).play();
                    }
                }
            } else if (2 == nPlayStatus) {
                // NORMAL counts as not paused, so the first pause request after start still
                // reaches the listeners.
                if (PAUSE == m_curPlayState || STOP == m_curPlayState) {
                    return;
                }
                // 熄火或锁屏时停止 否则暂停
                if (m_isFlameout || m_isLockScreen) {
                    // Example: acc.off while PLAY gives STOP and stop(); a later acc.on with no
                    // other flag set gives PLAY and play(). An incoming call while playing gives
                    // PAUSE and pause().
                    m_curPlayState = STOP;
                    for (PlayStateInterface callback : mPlayStateInterfaces) {
                        callback.stop();
                    }
                } else {
                    m_curPlayState = PAUSE;
                    for (PlayStateInterface callback : mPlayStateInterfaces) {
                        callback.pause();
                    }
                }
            }
        }
    };

    /**
     * Forwards media mount and eject plus scan start and finish to the MountedStateInterface
     * listeners.
     */
    private BroadcastReceiver mFileBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no storage listeners the intent is dropped without being read.
            if (ListUtils.isEmpty(mMountedStateInterfaces)) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(Intent.ACTION_MEDIA_MOUNTED, action)) {
                Uri uri = intent.getData();
                String path = "";
                if (null != uri) {
                    path = uri.getPath();
                }
                for (MountedStateInterface callback : mMountedStateInterfaces) {
                    callback.mount(path);
                }
            } else if (TextUtils.equals(action, Intent.ACTION_MEDIA_EJECT)) {
                Uri uri = intent.getData();
                String path = "";
                if (null != uri) {
                    path = uri.getPath();
                }
                for (MountedStateInterface callback : mMountedStateInterfaces) {
                    callback.eject(path);
                }
            } else if (TextUtils.equals(action, "xy.gala.scanstart")) {
                for (MountedStateInterface callback : mMountedStateInterfaces) {
                    callback.scanStart();
                }
            } else if (TextUtils.equals(action, "xy.gala.scanfinished")) {
                for (MountedStateInterface callback : mMountedStateInterfaces) {
                    callback.scanFinish();
                }
            }
        }
    };

    /**
     * Extras are checked in the order command, switch_first, input, and only the first one present
     * is used; an unknown command string is ignored.
     */
    private BroadcastReceiver mVoiceControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("xy.voice.control".equals(action)) {
                if (intent.hasExtra("command")) {
                    String command = intent
                            .getStringExtra("command");
                    if (TextUtils.equals(
                            "nextpage", command)) {
                        for (VoiceControlInterface callback : mVoiceControlInterfaces) {
                            callback.nextPage();
                        }
                    } else if (TextUtils.equals(
                            "prepage", command)) {
                        for (VoiceControlInterface callback : mVoiceControlInterfaces) {
                            callback.prePage();
                        }
                    } else if (TextUtils.equals(
                            "sure", command)) {
                        for (VoiceControlInterface callback : mVoiceControlInterfaces) {
                            callback.sureOrCancel(true);
                        }
                    } else if (TextUtils.equals(
                            "cancel", command)) {
                        for (VoiceControlInterface callback : mVoiceControlInterfaces) {
                            callback.sureOrCancel(false);
                        }
                    }
                }else if(intent.hasExtra("switch_first")){
                	// Any exception from reading the extra or from a callback is swallowed, and
                	// listeners after a failing one are skipped.
                	try{
                		int nSwitch=intent.getIntExtra("switch_first",0);
                		for (VoiceControlInterface callback : mVoiceControlInterfaces) {
                    		callback.switchFirst(nSwitch);
                    		Logcat.d("==============callback.switchFirst(nSwitch);=============");
                    	}
                	}catch( Exception e ){
                	}
                }else if (intent.hasExtra("input")
                        && intent.hasExtra("input")) {
                    // Every listener gets the same input string.
                    for (VoiceControlInterface callback : mVoiceControlInterfaces) {
                        callback.onContent(intent
                                .getStringExtra("input"));
                    }
                }
            }
        }
    };

    // ------------------------------
    // 0 播放 1 暂停 2 停止 3 初始状态
    public final static int PLAY = 0;
    public final static int PAUSE = 1;
    public final static int STOP = 2;
    public final static int NORMAL = 3;

    /**
     * Last state set by the final dispatch, and changed nowhere else; starting at NORMAL lets both
     * a first resume and a first pause reach the listeners.
     */
    private int m_curPlayState = NORMAL;

    // 来电或蓝牙电话
    private boolean m_isInBtCall = false;
    /**
     * Follows the TelephonyManager call state; m_isInBtCall tracks the xy.xbtheadset actions
     * separately, and either one blocks resume.
     */
    private boolean m_isInCall = false;

    // 是否处于倒车状态
    private boolean m_isBackoff = false;
    
    // 锁屏状态
    private boolean m_isLockScreen = false;

    // 熄火状态
    private boolean m_isFlameout = false;

}
