/*
 * Declares the callbacks a view implements, on top of BaseView, to receive pairing, call, device,
 * record, contact, music, upgrade and page events as plain int codes, strings, booleans or
 * TWContact lists. The interface holds no state and fixes no call order, and an implementer must
 * provide every method, including both overloads of handlerID3Info.
 */
package com.pelvivel.xtlibrary.twproject.bt.view;

import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

import java.util.ArrayList;

public interface BTView extends BaseView {

    void onPairState(int pairState);

    void onRingState(int ring_state);

    /**
     * Shares its exact parameter list with onCallStateInfo2, so an implementer receives call
     * state, name and number through two separate entry points and must handle both.
     */
    void onCallStateInfo(int call_state, String name, String number);

    void onCallStateInfo2(int call_state, String name, String number);

    void onCallTime(int call_time);

    void onMuteState(boolean Mute_State);

    void onDeviceHFP(int clintHfpState);

    void onDeviceHFPInfo(int signalIntensity);

    void onVoiceSwitch(int voiceSwitch);

    void onDeviceMacInfo(String mac);

    void onPairInfo(int info1, String name, String mac);

    void onDeviceSearch(int pShow, String name, String mac);

    void onContactDownLoadState(int state);

    /**
     * This and the next four callbacks each deliver one name and number pair per call rather than
     * a list.
     */
    void onOutCallRecord(String item_name, String item_number);

    void onInCallRecord(String item_name, String item_number);

    void onMissCallRecord(String item_name, String item_number);

    void onSIMData(String item_name, String item_number);

    void onPhoneBookData(String item_name, String item_number);

    void onBtNameInfo(String name);

    void onBtPinInfo(String pin);

    void notifyPhoneInfo(int info, int status);

    void onAutoAnswerAndConnect(int info, int status);


    void onVersionInfo(String dataVersion);

    void handlerID3Info(String artist, String title);

    void handlerID3Info(String artist, String title, String album);

    void onBtMusicProgress(int position, int duration);

    void btMusicPlayState(boolean isPlaying);

    void controlBtMusic(int event);

    /**
     * BT升级文件状态回调
     */
    void onBTUpgradeFileLoad(String filePath, boolean isOK);

    void onClearCallRecord();

    /**
     * 此回调上报当前所要页面
     */
    void onShowFragmentByFunction(int page);

    /**
     * 由注册单位去解析通讯录数据
     */
    void onBtContactData(ArrayList<TWContact> contacts);

    /**
     *  通讯录还原结束 
     */
    void onBtContactReturnEnd(int contacts);

    /**
     * 通讯录开始还原 
     */
    void onBtContactReturnStart();

    void onFavoriteContactData(ArrayList<TWContact> contacts);

    /**
     * 配对无线电（平台专用）
     */
    void onPairResult(boolean isSuccess);


    /**
     * 切源(平台专用）
     */
    void onSourceChange(int musicSource);

    /**
     * 按键（平台专用）
     */
    void onKeyDown(int isLongPress,boolean longOrShort);

    void onBtUpgradeResult(int stage, boolean isSuccess);

    void clearSimData();

    void clearPhoneBookData();

    /**
     * 收藏页面标记变化状态更新的回调
     */
    void onCheckFavoriteStateCompleted();

	/**
	 * Delivers an int result code alongside a phone string.
	 */
	void onDecode(int result, String phone);
}
