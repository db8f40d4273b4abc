/*
 * Keeps one shared radio state and links a TWRadio device channel to any number of registered
 * RadioModelView listeners. Commands go out through mTWUtil.write, and replies arrive as Messages
 * on mHandler. Its callback decodes them into fields such as mBand, mFreq, mFlag, mRdsFlag and the
 * 18-slot mFreqPs preset table, then passes each change to every view in modelViewMap. Callers use
 * getInstance, then onCreate to attach the handler, then initRadioData to request current state,
 * build the preset table and load saved names. Preset stepping, band changes and RDS toggles
 * choose their next command from these cached fields, so they depend on replies having already
 * arrived.
 */
package com.pelvivel.xtlibrary.twproject.radio.model;

import android.app.Instrumentation;
import android.content.Context;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.security.KeyStore;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.radio.bean.FreqPs;
import com.pelvivel.xtlibrary.twproject.radio.radioutils.TWRadio;
import com.pelvivel.xtlibrary.twproject.utils.DeviceUtils;
import com.pelvivel.xtlibrary.twproject.utils.ToastCustom;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor is private, so instances come only from getInstance, and every view shares the
 * one set of fields below.
 */
public class RadioModel<P extends BasePresenter> extends BaseModel {

    private static final String TAG = "RadioModel";
    /**
     * Written only inside the class lock in getInstance; volatile so that a thread reading it
     * outside the lock sees a fully built instance.
     */
    private static volatile RadioModel mRadioModel = null;
    /**
     * RDS bits last reported by message 1028. onRdsDateChange compares each new value against this
     * to find which bits changed, and a switch to band 2 sets it to 0.
     */
    protected int mRdsFlag;
    /**
     * Region code from message 1030 with arg1 0. Together with mBand it decides which limits and
     * configs reach the views, and which argument goes with command 1026 in mCurrentRadioInfo.
     */
    protected int mRegion;
    protected boolean mRds;
    /**
     * Current band. Band 0 uses the FM1 limits and band 1 the FM2 limits. Band 2 uses the AM
     * limits and blocks the RDS commands. The band number also picks the preset-name file.
     */
    protected int mBand;
    /**
     * 所有的频率的PS数据
     */
    private FreqPs[] mFreqPs;

    /**
     * Set from the first non-empty reply to message 266 with arg1 0. Later replies are ignored
     * while it is non-null.
     */
    public String mMcuVersion;

    /**
     * TWUtil低层回调
     */
    private TWRadio mTWUtil = null;
    private Context mContext;

    /**
     * Last value sent by requestService. The band setters check (mService & 0x8f) == 1, which
     * holds for 1 but not for 129, because 129 & 0x8f is 129.
     */
    public int mService;
    /**
     * Status bits from message 1025 with arg1 0. Bit 0x4 feeds onChannelSetting, 0x8 feeds onLocDx
     * and 0x10 feeds onRadioST. Bit 0x80 decides whether slot replies in message 1026 also switch
     * the workspace screen.
     */
    private int mFlag;
    /**
     * Set by message 40448. Number keys 49 to 54 reach the views only while it is 1 or 129.
     */
    protected int mActivity;
    /**
     * Source from message 769. isRadioSource treats 1 as the radio source.
     */
    private int mSource;
    /**
     * Thirty-two labels of eight characters each, for indexes 0 to 31. getPtyList returns this
     * array as it is.
     */
    private String[] mPtyList = new String[]{
            "  None  ", "  News  ", "Affairs ", "  Info  ",
            " Sport  ", "Educate ", " Drama  ", "Culture ",
            "Science ", " Varied ", " Pop M  ", " Rock M ",
            " Easy M ", "Light M ", "Classics", "Other M ",
            "Weather ", "Finance ", "Children", " Social ",
            "Religion", "Phone In", " Travel ", "Leisure ",
            "  Jazz  ", "Country ", "Nation M", " Oldies ",
            " Folk M ", "Document", "  Test  ", " Alarm  ",
    };

    // FM1 max value freq
    private int mFM1Max = 10800;
    // FM1 min value freq
    private int mFM1Min = 8750;
    // AM Max value freq
    private int mAMMax = 1629;
    // AM Min value freq
    private int mAMMin = 522;

    private int mFM1Config = 5;
    private int mAMConfig = 9;

    public int mFM2Max = 10800;
    public int mFM2Min = 8750;
    public int mFM2Config = 5;
    public int mRadioVersion;
    // RadioModel view
    private Map<String, RadioModelView> modelViewMap = new ConcurrentHashMap<>();
    /**
     * Created when the field is initialised without an explicit Looper, so it is bound to the
     * thread that first calls getInstance. Every reply decode and view callback below runs on that
     * thread. Every message returns true, including ones whose handling throws; those are caught
     * and logged.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Raw RDS text, passed on unchanged to every view.
                    case 1029:
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onRdsMsg((String) msg.obj);
                        }
                        break;
                    case 1028:
                        onRdsDateChange(msg);
                        break;
                    case 1030:
                        onRegionInfo(msg);
                        break;
                    case 1025:
                        mCurrentRadioInfo(msg);
                        break;
                    case 1026:
                        // While status bit 0x80 is set, arg1 values 12, 6 and 0 also select
                        // workspace screens 2, 1 and 0. The slot update below runs in either case.
                        if ((mFlag & 0x80) == 0x80) {
                            switch (msg.arg1) {
                                case 12:
                                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                                        entry.getValue().showWorkSpaceScreen(2);
                                    }
                                    break;
                                case 6:
                                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                                        entry.getValue().showWorkSpaceScreen(1);
                                    }
                                    break;
                                case 0:
                                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                                        entry.getValue().showWorkSpaceScreen(0);
                                    }
                                    break;
                            }
                        }
                        // arg1 packs the slot in its low byte and the program type in the next
                        // byte, so arg1 0x0305 gives slot 5 with type 3. Slots of 18 or more are
                        // ignored. arg2 is stored as the slot's frequency and obj as its name.
                        int index = msg.arg1 & 0xff;
                        int pty = (msg.arg1 >> 8) & 0xff;
                        if (index < mFreqPs.length) {
                            mFreqPs[index].mPty = pty;
                            mFreqPs[index].mFreq = msg.arg2;
                            mFreqPs[index].mPs = (String) msg.obj;
                            for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                                entry.getValue().onRadioCollectListItem(index);
                            }
                        }
                        break;
                    case 266:
                        Log.d(TAG, "handleMessage: " + msg.arg1);
                        // Accepted only when arg1 is 0 and mMcuVersion is still null; every other
                        // case returns before the break.
                        if (msg.arg1 == 0) {
                            if (mMcuVersion == null) {
                                mMcuVersion = (String) msg.obj;
                                if (mMcuVersion != null && mMcuVersion.length() > 0) {
                                    try {
                                        // Takes the fourth dash-separated field, reads its
                                        // characters 2 and 3 as hex and keeps the high nibble. A
                                        // field "xx5A" gives 0x5A = 90, and (90 >> 4) & 0xf = 5.
                                        // Fewer fields or a shorter field throw into the empty
                                        // catch, leaving mRadioVersion as it was.
                                        String tmp[] = mMcuVersion.split("-");
                                        String abt = tmp[3];
                                        abt = abt.substring(2, 4);
                                        int i = Integer.parseInt(abt, 16);
                                        mRadioVersion = (i >> 4) & 0xf;
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                return true;
                            }
                        } else {
                            return true;
                        }
                        break;
                    case 515:
                        // Mute is the sign bit of arg1, so any negative arg1 means true.
                        boolean b = (msg.arg1 & 0x80000000) == 0x80000000;
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onMuteState(b);
                        }
                        break;
                    case 513:
                        onSwcKeyReciver(msg);
                        break;
                    case 40449:
                        // Codes 10 and 9 call setPrev and setNext (command 1025, mode 1). Codes 4
                        // and 3 call prev and next, which move between filled preset slots.
                        switch (msg.arg1) {
                            case 10:
                                setPrev();
                                break;
                            case 9:
                                setNext();
                                break;
                            case 4:
                                prev();
                                break;
                            case 3:
                                next();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 40448:
                        mActivity = msg.arg1;
                        break;
                    case 769:
                        onSourceChange(msg);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: " + e.getMessage());
            }
            return true;
        }
    });

    /**
     * If TWRadio.open returns null, onCreate skips handler registration and isPresenterReady
     * reports false.
     */
    private RadioModel() {
        mTWUtil = TWRadio.open();
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two racing threads from both constructing one.
     */
    public static RadioModel getInstance() {
        if (mRadioModel == null) {
            synchronized (RadioModel.class) {
                if (mRadioModel == null) {
                    mRadioModel = new RadioModel();
                }
            }
        }
        return mRadioModel;
    }

    public void onCreate(Context context) {
        // Stores the application context instead of the one passed in, so this long-lived
        // singleton does not keep a caller's Activity alive.
        mContext = context.getApplicationContext();
        if (mTWUtil != null) {
            Log.d(TAG, "RadioModel: Model create ");
            mTWUtil.addHandler(TAG, mHandler);
        }
    }

    /**
     * 添加radio view
     *
     * @param tag
     * @param radioModelView
     */

    public void addRadioModelView(String tag, RadioModelView radioModelView) {
        // Views are keyed by tag, so adding with an existing tag replaces the earlier view. The
        // map is concurrent, so views can be added or removed while the handler iterates it.
        modelViewMap.put(tag, radioModelView);
    }

    /**
     * 移除radio view
     *
     * @param tag
     */
    public void removeRadioModeView(String tag) {
        modelViewMap.remove(tag);
    }

    /**
     * 移除所有的radio view
     */
    public void removeAllRadioModeView() {
        modelViewMap.clear();
    }

    /**
     * 释放无用资源
     */
    public void onDestroyActivity() {
        // Always leaves PTY mode and detaches the handler. Cached state is reset and the source
        // released (129) only when no views remain registered.
        mPty = false;
        if (mTWUtil != null) {
            mTWUtil.removeHandler(TAG);
            if (modelViewMap.size() == 0) {
                mRdsFlag = 0;
                mBand = 0;
                mFlag = 0;
                mRadioVersion = 0;
                mService = 0;
                mSource = 0;
                requestSource(false);
            }
        }
    }

    /**
     * 释放
     */
    public void onServiceDestroy() {
        // Acts only when no views remain. After this, mTWUtil is null and isPresenterReady returns
        // false. getInstance keeps returning this same instance, and the channel is opened only by
        // the constructor.
        if (modelViewMap.isEmpty() && mTWUtil != null) {
            requestSource(false);
            mTWUtil.removeHandler(TAG);
            mTWUtil.close();
            mTWUtil = null;
        }
    }

    //初始化数据
    public void initRadioData() {
        // Runs on the handler's thread. The writes ask for current state, and the replies come back
        // later through mHandler, after this has finished. The view callbacks at the end also run
        // on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTWUtil.write(266, 255, 0);
                mTWUtil.write(769, 255);
                mTWUtil.write(1030, 0);
                mTWUtil.write(1025, 255);
                mTWUtil.write(1028, 255);
                mTWUtil.write(515, 255);

                // The table is rebuilt with 18 empty slots, dropping any earlier slot data.
                // loadName then reads the file for the mBand held at this moment; the band reply
                // requested above arrives only afterwards.
                initFreqPs();
                loadName();
                // Marks the service active (1) and asks for the radio source, then gives every
                // view the table object itself.
                requestService(1);
                requestSource(true);
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioCollectList(mFreqPs);
                }
            }
        });
    }

    /**
     * 接受区域信息
     *
     * @param msg
     */
    private void onRegionInfo(Message msg) {
        // arg1 says which value arg2 carries. Codes 1 and 2 set both FM1 and FM2 limits, 8 and 9
        // set only FM2, and 3 and 4 set the AM limits. Whatever the code, all six limits are sent
        // to the views at the end.
        switch (msg.arg1) {
            case 1:
                mFM2Max = mFM1Max = msg.arg2;
                break;
            case 2:
                mFM2Min = mFM1Min = msg.arg2;
                break;
            case 3:
                mAMMax = msg.arg2;
                break;
            case 4:
                mAMMin = msg.arg2;

                break;
            // A region change re-sends the current RDS visibility without changing it.
            case 0:
                mRegion = msg.arg2;
                showRdsView(mRds);
                break;
            case 8:
                mFM2Max = msg.arg2;
                break;
            case 9:
                mFM2Min = msg.arg2;
                break;
            case 5:
                // Sets both FM configs and always pushes the FM1 range with the current band and
                // region, even when band 1 or 2 is active.
                mFM2Config = mFM1Config = msg.arg2;
                if (mRegion == 6) {

                } else {

                }
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().setRadioRegion(mFM1Min, mFM1Max, mFM1Config, mBand, mRegion);
                }
                break;
            case 6:
                // Reaches the views only while band 2 is active; otherwise it is stored until a
                // band switch in mCurrentRadioInfo uses it.
                mAMConfig = msg.arg2;
                if (mBand == 2) {
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().setRadioRegion(mAMMin, mAMMax, mAMConfig, mBand, mRegion);
                    }
                }
                break;
            case 10:
                mFM2Config = msg.arg2;
                // Pushed only while band 1 and region 5 are both current.
                if (mBand == 1
                        && mRegion == 5) {
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().setRadioRegion(mFM2Min, mFM2Max, mFM2Config, mBand, mRegion);
                    }
                }
                break;
            case 7:
                // Views hear only of a real change, and any nonzero arg2 counts as on.
                if (mRds != (msg.arg2 != 0)) {
                    mRds = msg.arg2 == 0 ? false : true;
                    showRdsView(mRds);
                }
                break;
            default:
                break;
        }
        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
            entry.getValue().onAmFmMinMaxValue(mFM1Min, mFM1Max, mFM2Min, mFM2Max, mAMMin, mAMMax);
        }
    }

    //设置rds界面
    private void onRdsDateChange(Message msg) {
        // Only bits that differ from the stored flags produce callbacks. For example, stored 0x20
        // and new 0x60 give xor 0x40, so only onRadioAF(true) fires. The PTY values and name below
        // go out on every message.
        if (mRdsFlag != msg.arg1) {
            int xor = mRdsFlag ^ msg.arg1;
            mRdsFlag = msg.arg1;
            if ((xor & 0x4) == 0x4) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioREG((mRdsFlag & 0x4) == 0x4);
                }
            }
            if ((xor & 0x20) == 0x20) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioTA((mRdsFlag & 0x20) == 0x20);
                }

            }
            if ((xor & 0x40) == 0x40) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioAF((mRdsFlag & 0x40) == 0x40);
                }
            }
            if ((xor & 0x2) == 0x2) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioRdsTA((mRdsFlag & 0x2) == 0x2);
                }
            }
            if ((xor & 0x80) == 0x80) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioRdsTP((mRdsFlag & 0x80) == 0x80);
                }
            }
        }
        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
            // arg2 packs two values, so arg2 0x0A03 sends saved index 10 and current PTY 3.
            entry.getValue().onRadioSavePtyIndex((msg.arg2 >> 8) & 0xff);
            entry.getValue().onRadioCurrentPty(msg.arg2 & 0xff);
            if (msg.obj != null) {
                entry.getValue().onRadioPsMsg((String) msg.obj);
            }
        }
    }

    //当前电台信息相关
    protected void mCurrentRadioInfo(Message msg) {
        // arg1 says what arg2 holds: 0 status bits, 1 band, 2 frequency with obj as name, 3 PTY, 4
        // selected preset slot.
        switch (msg.arg1) {
            case 0:
                if (mFlag != msg.arg2) {
                    int xor = mFlag ^ msg.arg2;
                    mFlag = msg.arg2;
                    if ((xor & 0x4) == 0x4) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onChannelSetting((mFlag & 0x4) == 0x4 ? 1 : 0);
                        }
                    }
                    if ((xor & 0x8) == 0x8) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onLocDx((mFlag & 0x8) == 0x8 ? 1 : 0);
                        }
                    }
                    if ((xor & 0x10) == 0x10) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onRadioST((mFlag & 0x10) == 0x10);
                        }
                    }
                    if ((xor & 0x80) == 0x80) {
                        // Acts only when bit 0x80 goes from set to clear. It sends command 1026
                        // with slot 0, whose last argument is mBand when the band is 2 or the
                        // region is 5 and 0 otherwise, then returns views to screen 0.
                        if ((mFlag & 0x80) == 0) {
                            int spec = 0;
                            if (mBand == 2 || mRegion == 5) {
                                spec = mBand;
                            }
                            mTWUtil.write(1026, 0, spec);
                            for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                                entry.getValue().showWorkSpaceScreen(0);
                            }
                        }
                    }
                }
                break;
            case 1:
                if (mBand != msg.arg2) {
                    // On a real band change the preset selection becomes -1 and views get the new
                    // band's range. RDS is then forced off for band 2 or re-queried with 1028 for
                    // FM. onRadioFreq receives the mFreq cached before the switch.
                    mBand = msg.arg2;
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().onBandValue(mBand);
                    }
                    mCurrentSFreq = -1;
                    if (mBand == 2) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().setRadioRegion(mAMMin, mAMMax, mAMConfig, mBand, mRegion);
                        }
                    } else {
                        switch (mBand) {
                            case 0:
                                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                                    entry.getValue().setRadioRegion(mFM1Min, mFM1Max, mFM1Config, mBand, mRegion);
                                }
                                break;
                            case 1:
                                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                                    entry.getValue().setRadioRegion(mFM2Min, mFM2Max, mFM2Config, mBand, mRegion);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (mBand == 2) {
                        mRdsFlag = 0;
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onRadioREG(false);
                            entry.getValue().onRadioTA(false);
                            entry.getValue().onRadioAF(false);
                        }
                    } else {
                        mTWUtil.write(1028, 255);
                    }
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().onRadioFreq(mFreq);
                    }
                }
                break;
            case 2:
                mFreq = msg.arg2;
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioFreq(mFreq);
                    entry.getValue().onRadioPsMsg((String) msg.obj);
                }
                break;
            case 3:
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioCurrentPty(msg.arg2);
                }
                break;
            case 4:

                // Out-of-range values, negatives included, become -1, which prev and next treat as
                // no current slot.
                if (msg.arg2 < 0 || msg.arg2 >= mFreqPs.length) {
                    mCurrentSFreq = -1;
                } else {
                    mCurrentSFreq = msg.arg2;
                }
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioCurrentSaveFreq(mCurrentSFreq);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 设置RDS显示状态
     */
    protected void showRdsView(boolean mRds) {
        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
            entry.getValue().onRdsViewState(mRds);
        }
    }

    private int mCurrentSFreq;

    protected void onSwcKeyReciver(Message msg) {
        // Switches on the key code in arg2. Number keys 49 to 54 map to preset indexes 0 to 5.
        switch (msg.arg2) {
            case 76:
            case 33:
                setBand();
                break;
            case 22://方向盘按键： 下一频道  KeyEvent.KEYCODE_DPAD_RIGHT
                mTWUtil.write(1025, 1, 0);
                break;
            case 23://方向盘按键： 上一频道  KeyEvent.KEYCODE_DPAD_CENTER
                mTWUtil.write(1025, 1, 1);
                break;
            case 84:
                // Leaving PTY mode clears every custom name and refreshes each row. saveName runs
                // in every case, so after clearing it writes the current band's file with an empty
                // line per slot. Command 1025 mode 0 follows.
                if (mPty) {
                    mPty = false;
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().onRadioPty(mPty);
                    }
                    for (int i = 0; i < mFreqPs.length; i++) {
                        mFreqPs[i].mXPs = null;
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onRadioCollectListItem(i);
                        }
                    }
                }
                saveName();
                mTWUtil.write(1025, 0, 0);
                break;
            case 96:// 方向盘按键： TA
                if (mBand != 2) {
                    // Sends 1 when bit 0x20 is clear and 0 when it is set, so each press toggles
                    // TA. Band 2 ignores it.
                    mTWUtil.write(1028, 1, (mRdsFlag & 0x20) != 0x20 ? 1 : 0);
                }
                break;
            case 97://方向盘按键： AF
                if (mBand != 2) {
                    mTWUtil.write(1028, 0, (mRdsFlag & 0x40) == 0x40 ? 0 : 1);
                }
                break;
            case 50:
            case 51:
            case 49:
            case 52:
            case 53:
            case 54:
                // Key 51 sends index 2, for example, and only while mActivity is 1 or 129.
                if (mActivity == 1 || mActivity == 129) {
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().onRadioKeyNumRecive(msg.arg2 - 49);
                    }
                }
                break;

        }
    }

    /**
     * Runs on a new thread because Instrumentation's synchronous key injection cannot be called
     * from the main thread.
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

    // 频率列表
    private void initFreqPs() {
        // The table has a fixed 18 slots; the handler and the preset scans bound every index by
        // this length.
        mFreqPs = new FreqPs[18];
        for (int i = 0; i < 18; i++) {
            mFreqPs[i] = new FreqPs();
        }
    }

    private void requestSource(int source) {
        // Passes source 1 when the radio is requested and 129 when released, as the overload below
        // supplies them.
        mTWUtil.write(40465, 192, source);
    }

    public void requestSource(boolean is) {
        // true sends 1 only when the cached source is not already 1; false always sends 129. The
        // cache changes only when message 769 arrives.
        if (is) {
            if (!isRadioSource()) {
                requestSource(1);
            }
        } else {
            requestSource(129);
        }
    }

    public void requestService(int activity) {
        // Caches the value before sending, so the band setters see it at once without waiting for
        // a reply.
        mService = activity;
        mTWUtil.write(40448, activity);
    }

    /**
     * 前一频点
     */
    public void prev() {
        // Does nothing in PTY mode. Scans back from the slot before mCurrentSFreq for a nonzero
        // frequency, then wraps from 17 down to the current slot. With current 3 and slots 1 and
        // 10 filled, it picks slot 1. With only slot 10 filled, it picks 10. With current -1, the
        // wrap covers all 18. If no slot is filled, nothing is sent.
        if (mPty) {
            return;
        }
        int index = mCurrentSFreq;
        index--;
        if (index < -1) index = -1;
        int i;
        for (i = index; i > -1; i--) {
            if (mFreqPs[i].mFreq != 0) {
                mTWUtil.write(1026, i, mBand);
                break;
            }
        }

        // 未找到则从列表末尾继续查找
        if (i == -1) {
            for (i = mFreqPs.length - 1; i > index; i--) {
                if (mFreqPs[i].mFreq != 0) {
                    mTWUtil.write(1026, i, mBand);
                    break;
                }
            }
        }

        // When the system version string contains this marker, a toast may show the frequency,
        // depending on the setting checked in showToast.
        if (DeviceUtils.getSystemVersion().contains("KED")) {
            showToast();
        }

        requestSource(true);
    }

    /**
     * 下一频点
     */
    public void next() {
        // Mirrors prev. Scans forward from the slot after the current one, then wraps from 0 up to
        // and including the current slot. From slot 17 the index becomes 18, so only the wrap runs
        // over slots 0 to 17. With current -1, the forward scan covers everything.
        if (mPty) {
            return;
        }
        int index = mCurrentSFreq;
        index++;
        if (index > mFreqPs.length) index = mFreqPs.length;
        int i;
        for (i = index; i < mFreqPs.length; i++) {
            if (mFreqPs[i].mFreq != 0) {
                mTWUtil.write(1026, i, mBand);
                break;
            }
        }
        // 未找到则从列表开头继续查找
        if (i == mFreqPs.length) {
            for (i = 0; i < index; i++) {
                if (mFreqPs[i].mFreq != 0) {
                    mTWUtil.write(1026, i, mBand);
                    break;
                }
            }
        }

        if (DeviceUtils.getSystemVersion().contains("KED")) {
            showToast();
        }

        requestSource(true);
    }

    /**
     * toast当前电台频率
     */
    private void showToast() {
        // Returns unless the system setting read here is nonzero. The toast runs 500 ms later and
        // reads mFreq and mBand then, not at call time. FM values are in hundredths of MHz, so
        // 10110 shows "FM - 101.1MHz"; AM shows the raw value in kHz.
        int inAVM1 = Settings.System.getInt(mContext.getContentResolver(), "isWAZE", 0);
        if (inAVM1 == 0) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String mFmband = "FM - " + String.format(Locale.US, "%.1f", mFreq / 100f) + "MHz";
                String mAmband = "AM - " + String.format(Locale.US, "%d", mFreq) + "KHz";
                ToastCustom.makeText(KeyStore.getApplicationContext(), mBand != 2 ? mFmband : mAmband, 3500.0).show();
            }
        }, 500);
    }

    /**
     * 保存频率名称列表
     */
    public void saveName() {
        // Writes one line per slot, with an empty line for a null name, so loadName can read names
        // back by position. Any failure deletes the file, so a later load finds no file rather
        // than a partial list. 438 is octal 0666, which gives read and write to all.
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter("/data/tw/radio_name_" + mBand));
            for (int i = 0; i < mFreqPs.length; i++) {
                String s = mFreqPs[i].mXPs;
                if (s != null) {
                    bw.write(s);
                }
                bw.write('\n');
            }
            bw.flush();
        } catch (Exception e) {
            new File("/data/tw/radio_name_" + mBand).delete();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
            }
        }
        try {
            FileUtils.setPermissions("/data/tw/radio_name_" + mBand, 438, -1, -1);
        } catch (Exception e2) {
        }
    }

    public void setBand() {
        // Works only while the service value is 1. Cycles bands 0, 1, 2, 0, or only 0 and 1 when
        // mRadioVersion is 9; from band 2 that case also goes to 0. mBand itself changes only when
        // the band reply arrives.
        if ((mService & 0x8f) == 1) {
            int i = mBand + 1;
            if (mRadioVersion == 9) {
                i = i > 1 ? 0 : i;
            } else {
                if (i > 2) {
                    i = 0;
                }
            }
            mTWUtil.write(1025, 5, i);
            requestSource(true);
        }
    }

    public void requestService(boolean activity) {
        // true maps to 1 and false to 129.
        requestService(activity ? 1 : 129);
    }

    /**
     * Returns the array itself, so callers share the slot updates the handler makes later.
     */
    public FreqPs[] getPsList() {
        return mFreqPs;
    }

    public String[] getPtyList() {
        return mPtyList;
    }

    public int getCurrentFreq() {
        return mFreq;
    }

    public int getCurrentBand() {
        return mBand;
    }

    public boolean getIsRDS() {
        return mRds;
    }

    public int getRegion() {
        return mRegion;
    }

    private int mFreq;

    public void setAs() {
        // Leaves PTY mode and refreshes every row while keeping the custom names, then sends
        // command 1025 mode 0 and asks for the radio source.
        if (mPty) {
            mPty = false;
            for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                entry.getValue().onRadioPty(mPty);
            }
            for (int i = 0; i < mFreqPs.length; i++) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioCollectListItem(i);
                }
            }
        }
        mTWUtil.write(1025, 0, 0);
        requestSource(true);
    }

    public void setPrev() {
        // Mode 1 with 1 for previous and 0 for next, the same writes the key handler sends for
        // codes 23 and 22.
        mTWUtil.write(1025, 1, 1);
    }

    public void setNext() {
        mTWUtil.write(1025, 1, 0);
    }

    public void setStepNext() {
        // Mode 2 uses the same direction values: 0 for next and 1 for previous.
        mTWUtil.write(1025, 2, 0);
    }

    public void setStepPrev() {
        mTWUtil.write(1025, 2, 1);
        requestSource(true);
    }

    public void setPrevRadio() {
        try {
            // Same wrapping scan as prev, but without the PTY check, toast or source request.
            // Exceptions are logged instead of thrown.
            int index = mCurrentSFreq;
            index--;
            if (index < -1) index = -1;
            int i;
            for (i = index; i > -1; i--) {
                if (mFreqPs[i].mFreq != 0) {
                    mTWUtil.write(1026, i, mBand);
                    break;
                }
            }

            if (i == -1) {
                for (i = mFreqPs.length - 1; i > index; i--) {
                    if (mFreqPs[i].mFreq != 0) {
                        mTWUtil.write(1026, i, mBand);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setPrevRadio:" + e.getMessage());
        }

    }

    public void setNextRadio() {
        try {
            // Same wrapping scan as next, without the PTY check, toast or source request.
            int index = mCurrentSFreq;
            index++;
            if (index > mFreqPs.length) index = mFreqPs.length;
            int i;
            for (i = index; i < mFreqPs.length; i++) {
                if (mFreqPs[i].mFreq != 0) {
                    mTWUtil.write(1026, i, mBand);
                    break;
                }
            }
            if (i == mFreqPs.length) {
                for (i = 0; i < index; i++) {
                    if (mFreqPs[i].mFreq != 0) {
                        mTWUtil.write(1026, i, mBand);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setNextRadio:" + e.getMessage());
        }

    }

    public void setBand(int band) {
        // Ignores bands outside 0 to 2 and any call while the service value is not 1.
        if ((mService & 0x8f) == 1 && band >= 0 && band <= 2) {
            mTWUtil.write(1025, 5, band);
        }
    }

    public void bandAM() {
        if ((mService & 0x8f) == 1) {
            mTWUtil.write(1025, 5, 2);
            requestSource(true);
        }
    }

    public void bandFM() {
        if ((mService & 0x8f) == 1) {
            // Toggles between bands 0 and 1; from band 2 it goes to 0.
            int i = mBand + 1;
            if (i > 1) {
                i = 0;
            }
            mTWUtil.write(1025, 5, i);
            requestSource(true);
        }
    }

    public void setLocDx() {
        // Sends 0 when bit 0x8 is set and 1 when it is clear, toggling local/distant.
        mTWUtil.write(1025, 4, (mFlag & 0x8) == 0x8 ? 0 : 1);
        requestSource(true);
    }

    public void setREG() {
        if (mBand != 2) {
            // Each RDS toggle sends the inverse of its cached bit and is ignored on band 2.
            // mRdsFlag changes only when the 1028 reply arrives.
            mTWUtil.write(1028, 3, (mRdsFlag & 0x4) == 0x4 ? 0 : 1);
        }
    }

    public void setTA() {
        if (mBand != 2) {
            mTWUtil.write(1028, 1, (mRdsFlag & 0x20) == 0x20 ? 0 : 1);
        }
    }

    public void setAF() {
        if (mBand != 2) {
            mTWUtil.write(1028, 0, (mRdsFlag & 0x40) == 0x40 ? 0 : 1);
        }
    }

    public void setRadioListItem(boolean name, int fref) {
        // true sends mode 4 with fref. false selects preset slot fref on the current band, the
        // same command prev and next use.
        if (name) {
            mTWUtil.write(1028, 4, fref);
        } else {
            mTWUtil.write(1026, fref, mBand);
        }
        requestSource(true);
    }

    public void setRadioListItemSave(int position) {
        mTWUtil.write(1025, 8, position);
    }

    public void setRadioFreq(int mFreq) {
        // Slot 255 with a frequency where the slot commands pass mBand.
        mTWUtil.write(1026, 255, mFreq);
    }

    /**
     * While true, prev and next return at once. Key 84, setAs and onDestroyActivity set it back to
     * false.
     */
    private boolean mPty;

    public void setPty(boolean mPty) {
        this.mPty = mPty;
    }

    /**
     * 读取频率名称列表
     */
    public void loadName() {
        // Names are cleared first, so a missing or unreadable file leaves every slot null. Past
        // the end of a short file, readLine gives null for the remaining slots. An empty line
        // becomes an empty string, so names saved as null come back as "".
        for (int i = 0; i < mFreqPs.length; i++) {
            mFreqPs[i].mXPs = null;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/data/tw/radio_name_" + mBand));
            String line;
            for (int i = 0; i < mFreqPs.length; i++) {
                line = br.readLine();
                mFreqPs[i].mXPs = line;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    protected void onSourceChange(Message msg) {
        mSource = msg.arg1;
    }

    public boolean isPresenterReady() {
        // True until onServiceDestroy closes the channel, and never true if TWRadio.open returned
        // null.
        if (mTWUtil != null) {
            return true;
        }
        return false;
    }

    public boolean isRadioSource() {
        return mSource == 1;
    }

    public void setSoundChannel(int channel) {
        mTWUtil.write(1025, 6, channel);
    }

    public void setMuteState() {
        // Sends command 513 with values 2 and 3 using the four-argument write with a null last
        // argument.
        mTWUtil.write(513, 2, 3, null);
    }
}
