/*
 * Base Android service that acts as the Bluetooth view for a BTPresenter: the presenter pushes
 * Bluetooth events in through the BTView callbacks, and most of them do nothing here so subclasses
 * override only what they need. onCreate asks the subclass for a presenter tag and resumes the
 * presenter under it. Name and PIN reports can trigger a one-time push of subclass-supplied
 * defaults, guarded by shared-preference flags. Music control commands go either to the
 * BTMusicService or back to the presenter.
 */
package com.pelvivel.xtlibrary.twproject.service;

import android.text.TextUtils;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;
import com.pelvivel.xtlibrary.twproject.bt.btUtils.CommonData;
import com.pelvivel.xtlibrary.twproject.bt.presenter.BTPresenter;
import com.pelvivel.xtlibrary.twproject.bt.service.BTMusicService;
import com.pelvivel.xtlibrary.twproject.bt.view.BTView;
import com.pelvivel.xtlibrary.twproject.music.utils.SPUtils;

import java.util.ArrayList;

public abstract class BaseBTService extends XTService<BTPresenter> implements BTView {
    private static final String TAG = "BaseBTService";
    /**
     * Not assigned in this class; controlBtMusic checks it for null, so mute and unmute commands
     * are silently dropped until something assigns it.
     */
    protected BTMusicService musicService;
    /**
     * Shared singleton state; controlBtMusic reads its mSource and playState to decide whether a
     * play or pause command should toggle playback.
     */
    protected CommonData commonData = CommonData.getInstance();
    /**
     * Both defaults are re-read from the subclass on every name or PIN report, so a changed
     * override takes effect at the next report.
     */
    private String defaultDeviceName = "";
    private String defaultDevicePin = "";
    private String presenterTag = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // The tag is fetched from the subclass once per service creation and must exist before
        // onResume, which resumes the presenter under it.
        presenterTag = initPresenterTag();
        mPresenter.onResume(presenterTag);
    }

    /**
     * Builds a new BTPresenter bound to this service as its view on every call, so callers that
     * need one shared presenter must keep the result.
     */
    @Override
    public BTPresenter getPresenter() {
        return new BTPresenter(this);
    }

    @Override
    public void onBtNameInfo(String bluetoothName) {
        setDefaultNameIfNeed(bluetoothName);
    }

    @Override
    public void onDeviceMacInfo(String bluetoothMac) {

    }

    @Override
    public void onBtPinInfo(String bluetoothPin) {
        setDefaultPinIfNeed(bluetoothPin);
    }

    @Override
    public void onVersionInfo(String dataVersion) {

    }

    @Override
    public void onBtUpgradeResult(int result, boolean isCompleted) {

    }

    @Override
    public void onAutoAnswerAndConnect(int indexA, int indexB) {

    }

    @Override
    public void onKeyDown(int keyCode, boolean longClick) {

    }

    @Override
    public void onCallTime(int second) {

    }

    @Override
    public void onCallStateInfo(int callState, String callName, String phoneNumber) {

    }

    @Override
    public void onCallStateInfo2(int callState, String callName, String phoneNumber) {

    }

    @Override
    public void onPhoneBookData(String phoneName, String phoneNumber) {

    }

    @Override
    public void onSIMData(String simName, String simNumber) {

    }

    @Override
    public void clearPhoneBookData() {

    }

    @Override
    public void clearSimData() {

    }

    @Override
    public void onContactDownLoadState(int loadState) {

    }

    @Override
    public void onBtContactData(ArrayList<TWContact> twContactList) {

    }

    @Override
    public void onBtContactReturnStart() {

    }

    @Override
    public void onBtContactReturnEnd(int size) {

    }

    @Override
    public void onFavoriteContactData(ArrayList<TWContact> twContactList) {

    }

    @Override
    public void onCheckFavoriteStateCompleted() {

    }

    @Override
    public void onClearCallRecord() {

    }

    @Override
    public void onInCallRecord(String inCallName, String inCallNumber) {

    }

    @Override
    public void onOutCallRecord(String outCallName, String outCallNumber) {

    }

    @Override
    public void onMissCallRecord(String missCallName, String missCallNumber) {

    }

    @Override
    public void onDeviceHFP(int state) {

    }

    @Override
    public void onDeviceHFPInfo(int connectState) {
        Log.d(TAG, "onDeviceHFPInfo: " + connectState);

    }

    @Override
    public void onPairInfo(int state, String deviceName, String deviceMac) {

    }

    @Override
    public void onPairResult(boolean isSuccess) {

    }

    @Override
    public void onDeviceSearch(int isStart, String deviceName, String deviceMac) {

    }

    @Override
    public void handlerID3Info(String mID3Name, String mID3Artist) {

    }

    @Override
    public void handlerID3Info(String ID3Name, String ID3Artist, String Album) {

    }

    @Override
    public void btMusicPlayState(boolean state) {

    }

    @Override
    public void notifyPhoneInfo(int phoneBattery, int phoneSignal) {

    }

    @Override
    public void controlBtMusic(int commandID) {
        // Commands 11 and 12 need the music service, while 1, 3 and 4 go straight to the
        // presenter; unknown IDs fall through to default and are ignored.
        switch (commandID) {
            case 11:
                //静音
                if (musicService != null) {
                    musicService.control("mute");
                }
                break;
            case 12:
                //取消静音
                if (musicService != null) {
                    musicService.control("unmute");
                }
                break;
            case 1:
                //播放/暂停
                mPresenter.musicPlayPause();
                break;
            case 3:
                //下一首
                mPresenter.nextMusic();
                break;
            case 4:
                //上一首
                mPresenter.prevMusic();
                break;

            // Command 5 turns the musicPlayPause toggle into a one-way play: with mSource 8 and
            // playState false it toggles once, with playState true it does nothing, and any other
            // source does nothing at all.
            case 5:
                // 播放
                if (commonData.mSource == 8) {
                    if (!commonData.playState) {
                        //暂停状态，点击按钮后切换为播放状态
                        mPresenter.musicPlayPause();
                    }
                }
                break;
            // Mirror of command 5: it toggles only when the source is 8 and playState is true, so
            // a pause command can never start playback.
            case 6:
                // 暂停
                if (commonData.mSource == 8) {
                    if (commonData.playState) {
                        //播放状态，点击按钮后切换为暂停状态
                        mPresenter.musicPlayPause();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSourceChange(int source) {

    }

    @Override
    public void onRingState(int ringState) {

    }

    @Override
    public void onVoiceSwitch(int callBack) {

    }

    @Override
    public void onBTUpgradeFileLoad(String path, boolean isSuccess) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 是否需要设置默认名称，如果模块传入的和自定义的不相等，则可以设置
     *
     * @param currentName 从接口中得到的名称
     */
    private void setDefaultNameIfNeed(String currentName) {
        // An empty default turns the feature off, and a reported name that already equals the
        // default needs no change.
        defaultDeviceName = initDefaultDeviceName();
        if (TextUtils.isEmpty(defaultDeviceName) || TextUtils.equals(defaultDeviceName, currentName)) {
            return;
        }
        // The flag makes the push one-shot. If the flag reads true, the default is sent and the
        // flag is written false. Example: with default CarBT and a reported name Phone, the first
        // report sets CarBT and clears the flag, and a later report of Phone returns here without
        // changing the name.
        boolean needSetDefaultName = SPUtils.getBooleanPref(this, TAG, "needSetDefaultName");
        if (!needSetDefaultName) {
            return;
        }
        mPresenter.setDeviceName(defaultDeviceName);
        SPUtils.setBooleanPref(this, TAG, "needSetDefaultName", false);
    }

    /**
     * 是否需要设置默认Pin码，如果模块传入的和自定义的不相等，则可以设置
     *
     * @param currentPin 从接口中得到的Pin码
     */
    private void setDefaultPinIfNeed(String currentPin) {
        // Same one-shot flow as the name, but with its own preference key, so the name and PIN
        // flags are tracked independently of each other.
        defaultDevicePin = initDefaultDevicePin();
        if (TextUtils.isEmpty(defaultDevicePin) || TextUtils.equals(defaultDevicePin, currentPin)) {
            return;
        }
        boolean needSetDefaultPin = SPUtils.getBooleanPref(this, TAG, "needSetDefaultPin");
        if (!needSetDefaultPin) {
            return;
        }
        mPresenter.setDevicePin(defaultDevicePin);
        SPUtils.setBooleanPref(this, TAG, "needSetDefaultPin", false);
    }

    @Override
    public void onMuteState(boolean muteState) {

    }

    @Override
    public void onShowFragmentByFunction(int functionState) {

    }

    @Override
    public void onPairState(int pairState) {

    }

    @Override
    public void onDecode(int mKey, String mValue) {

    }

    @Override
    public void onBtMusicProgress(int nProgress, int nDuration) {

    }

    /**
     * Called once from onCreate, before the presenter resumes.
     */
    public abstract String initPresenterTag();

    /**
     * Returning an empty string leaves the module's name as it is.
     */
    public abstract String initDefaultDeviceName();

    /**
     * Returning an empty string leaves the module's PIN as it is.
     */
    public abstract String initDefaultDevicePin();
}
