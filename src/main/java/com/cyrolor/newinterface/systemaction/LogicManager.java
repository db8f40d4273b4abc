/*
 * Drives a dashboard page. It looks up the page's speed, gauge and lamp views by attribute key,
 * then fills them from three broadcast actions and from GpsInfo location callbacks. It also turns
 * page events into broadcasts or ringer-mode changes. The constructor fixes the order: views are
 * looked up first, then the mute state is read, then the receiver is registered and GPS updates
 * are started, so every handler finds its views already resolved. The engine-speed value is
 * written by both the GPS broadcast and the location callback, and whichever arrives last is what
 * the gauge shows.
 */
package com.cyrolor.newinterface.systemaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrolor.gps.GpsInfo;
import com.cyrolor.newinterface.BaseLogic;
import com.cyrolor.newinterface.GlaNative;
import com.cyrolor.newinterface.LogicManagerBase;
import com.cyrolor.utils.VolumeControlUtils;
import com.android.launcher.R;
import com.welrovan.SeekArc;

public class LogicManager extends LogicManagerBase {

    private final static String TAG = "LogicManager";
    private Context mContext = null;
    private String mPageName;
    private BaseLogic.LogicCallback mLogicCallback;

    private ImageView speedImagebg;
    /**
     * Broadcast action for the lamp state; the receiver reads its int extra lamplet_state.
     */
    private String ONorOFF_LAMPLET = "xy.xygala.lamplet";
	private TextView GPSspeedText;
	private AnimationDrawable animationDrawable;

    private TextView EngineSpeedText;
    private TextView InstantanSpeedText;
    private SeekArc EngineSpeedPro;
    private SeekArc InstantanSpeedPro;
    /**
     * Action whose extra GPS_CURRENT_SPEED is written into mEngineSpeed.
     */
    private String GPS_ENGINESPEED_BROADCAST = "com.gps.broadcasereceiver.MYRECEIVER";
    private String CANBUS_INSTANTANSPEED_BROADCAST = "send_canbus_data_current";
    /**
     * Last value shown on the engine text and arc, in whole units; both the GPS broadcast and
     * setGpsLocationInfo overwrite it.
     */
    private int mEngineSpeed = 0 ;
    private int mInstantanSpeed = 0 ;
    /**
     * Read once from the ringer mode at construction and afterwards changed only by the silence
     * event.
     */
    private boolean mMute;

    /**
     * Constructor
     *
     * @param mContext
     * @param strPageName
     * @param callback
     */
    public LogicManager(Context mContext, String strPageName, BaseLogic.LogicCallback callback) {
        super(mContext, strPageName, callback);
        this.mContext = mContext;
        this.mPageName = strPageName;
        this.mLogicCallback = callback;

        // Views must be resolved before the receiver and GPS callback start, since both write into
        // them; the update code null-checks each view in case a key is absent from the page.
        initView();
        mMute = VolumeControlUtils.getInstance().isMute(mContext);
        initReceiver();
		speed();
    }

	public void initView() {
			Log.i("Qt5Core","initView");
	        GPSspeedText = (TextView) GlaNative.getViewByAttrKey(mPageName,
	                "attr_systemactionSystem__speed");
	        speedImagebg = (ImageView) GlaNative.getViewByAttrKey(mPageName,
	                "attr_systemactionSystem__speedbg");
            EngineSpeedText = (TextView) GlaNative.getViewByAttrKey(mPageName,
                    "attr_systemactionDashBoard__EngineSpeedContent");
            InstantanSpeedText = (TextView) GlaNative.getViewByAttrKey(mPageName,
                    "attr_systemactionDashBoard__InstantanSpeedContent");

            EngineSpeedPro = (SeekArc) GlaNative.getViewByAttrKey(mPageName,
                    "attr_systemactionDashBoard__EngineSpeedPrgress");

            InstantanSpeedPro = (SeekArc) GlaNative.getViewByAttrKey(mPageName,
                    "attr_systemactionDashBoard__InstantanSpeedPrgress");
        }

    @Override
    public void onDestroy() {
        // Pairs with the single registration in initReceiver; unregistering the same receiver
        // twice makes the platform throw IllegalArgumentException.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Object... obj) {
        super.onCreate(obj);
    }

    @Override
    public void onCreateFinish() {
    }

    @Override
    public void onInterfaceCreate(Object... obj) {
    }

    /**
     * Handles UI events
     */
    @Override
    public boolean handleEvent(String strKey, String... arg) {
        // Returns true for the four keys handled here and false for any other, so the caller can
        // treat the event as unhandled.
        if ("systemactionAction__lightClose".equals(strKey)) {
            Intent i = new Intent("xy.android.setScreenState");
            // The screen state is sent as the extra value 2 on a broadcast.
            i.putExtra("screenstate", 2);
            mContext.sendBroadcast(i);
            return true;
        } else if ("systemactionAction__silence".equals(strKey)) {
            // toggle the mute state
            if (mMute) {
                // Muting switches the ringer mode to silent through VolumeControlUtils; the field
                // is set after the call so it matches the mode just requested.
                VolumeControlUtils.getInstance().setStreamMute(false, mContext);
                mMute = false;
            } else {
                VolumeControlUtils.getInstance().setStreamMute(true, mContext);
                mMute = true;
            }
            return true;
        } else if (strKey.equals("systemactionSystem__radioNext")) {
            // Next and previous are sent as bare broadcasts with no extras.
            Intent intent = new Intent();
            intent.setAction("xy.android.gtpkey.frd");
            mContext.sendBroadcast(intent);
            return true;
        } else if (strKey.equals("systemactionSystem__radioPre")) {
            Intent intent = new Intent();
            intent.setAction("xy.android.gtpkey.rev");
            mContext.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onDisplayChange(Object... obj) {
    }

    public void contentChange(Object... allArgs) {
    }

    @Override
    public void onConfigurationChanged(Object... arg0) {
    }

    @Override
    public void resolutionchange(Object... arg0) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String[] listInitLogic(String arg0, int arg1, String... arg2) {
        // Passes the initial list data through unchanged.
        return arg2;
    }

    @Override
    public String[][] listInitActionData(String controlId, String[][] actionData) {
        return actionData;
    }

    @Override
    public void setLogicParam(Object... obj) {

    }

    @Override
    public void updateUIContent(String arg0, String[] arg1) {

    }

    @Override
    public boolean notifyContainerContent(String arg0, String arg1, Object... arg2) {
        // Reports the notification as accepted without acting on it.
        return true;
    }

    @Override
    public void onCreateEmulator(int arg0, Object... obj) {

    }

    public void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ONorOFF_LAMPLET);
        filter.addAction(GPS_ENGINESPEED_BROADCAST);
        filter.addAction(CANBUS_INSTANTANSPEED_BROADCAST);
        // One receiver handles all three actions until onDestroy unregisters it.
        mContext.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ONorOFF_LAMPLET)) {
                Log.i("Qt5Core", "ONorOFF_LAMPLET");
                // A missing extra defaults to 0 and is treated as lamp off; any non-zero value
                // counts as on.
                int flag = intent.getIntExtra("lamplet_state", 0);
                if (flag == 0) {
                    Log.i("Qt5Core", "lampoff");
                    // The two lamp views are set as a pair, one to "1" and the other to "0", so
                    // only one of them carries the set flag at a time.
                    GlaNative.setViewDisplay(mPageName,    "attr_systemactionSystem__lampon",new String[] { "0" });
                    GlaNative.setViewDisplay(mPageName,    "attr_systemactionSystem__lampoff",new String[] { "1" });
                } else {
                    Log.i("Qt5Core", "lampon");
                    GlaNative.setViewDisplay(mPageName,    "attr_systemactionSystem__lampon",new String[] { "1" });
                    GlaNative.setViewDisplay(mPageName,    "attr_systemactionSystem__lampoff",new String[] { "0" });
                }
            }else if (action.equals(GPS_ENGINESPEED_BROADCAST)){
                // Overwrites whatever the GPS location callback last wrote.
                mEngineSpeed = intent.getIntExtra("GPS_CURRENT_SPEED",0);
                UpdateEngineSpeed();
            }else if (action.equals(CANBUS_INSTANTANSPEED_BROADCAST)){
                // A missing extra yields 0, which the gauge then shows.
                mInstantanSpeed = intent.getIntExtra("send_canbus_data_current",0);
                UpdateInstantanSpeed();
            }
        }
    };

    public void speed() {
        // Registers a location callback; only setGpsLocationInfo acts, and the count and satellite
        // callbacks are ignored.
        GpsInfo.getGpsInfo().initGpsInfo(mContext, new GpsInfo.GpsInfoCallback() {

            @Override
            public void setGpsCount(int iGpsInView, int iGpsInUse, int iGlonassInView,
                    int iGLonassInUse) {
            }

            @Override
            public void setGpsSatelliteInfo(String[] str) {
            }

            @Override
            public void setGpsLocationInfo(String strLongitude, String strLatitude, float fAccuracy,
                    double dAltitude, float fSpeed) {

                // m/s to km/h, scaled by 1.05
                mEngineSpeed = (int)(3.6f * fSpeed * 1.05f);

				// Example: fSpeed 12 m/s gives 12 × 3.6 × 1.05 = 45.36, cast down to 45. At zero
				// speed this text keeps its last moving value, while UpdateEngineSpeed below shows
				// 0.
				if (null != GPSspeedText && 0.0 < fSpeed) {
					GPSspeedText.setText(String.valueOf(mEngineSpeed));
				}
                if (null != speedImagebg) {
                    // Thresholds compare the speed in km/h. Exactly 40 or 80,
                    // and zero, match no branch and keep the current background.
                    float fSpeedKmh = 3.6f * fSpeed;
                    // The band is chosen from the unscaled km/h. For example, 12 m/s is 43.2 km/h
                    // and picks frame_anim_middle although the text shows 45, while 10 m/s is 36
                    // km/h and picks frame_anim.
                    if (fSpeedKmh > 0 && fSpeedKmh < 40) {
                        animationDrawable = (AnimationDrawable) mContext.getResources()
                                .getDrawable(R.drawable.frame_anim);
                        speedImagebg.setBackground(animationDrawable);

                    } else if (fSpeedKmh > 40 && fSpeedKmh < 80) {
                        animationDrawable = (AnimationDrawable) mContext.getResources()
                                .getDrawable(R.drawable.frame_anim_middle);
                        speedImagebg.setBackground(animationDrawable);
                    } else if (fSpeedKmh > 80) {
                        animationDrawable = (AnimationDrawable) mContext.getResources()
                                .getDrawable(R.drawable.frame_anim_fast);
                        speedImagebg.setBackground(animationDrawable);
                    }
                }
                // Pushes the scaled value to the dashboard text and arc on every fix, including
                // zero.
                UpdateEngineSpeed();
            }
        });
    }

    /**
     * Each view is null-checked, so a page lacking one of them still updates the other.
     */
    private void UpdateEngineSpeed(){
        if (null != EngineSpeedText) {
            EngineSpeedText.setText(String.valueOf(mEngineSpeed));
        }
        if (null != EngineSpeedPro){
            EngineSpeedPro.setProgress(mEngineSpeed);
        }
    }
    /**
     * Same pattern as UpdateEngineSpeed, for the CAN-bus value.
     */
    private void UpdateInstantanSpeed(){
        if (null != InstantanSpeedText) {
            InstantanSpeedText.setText(String.valueOf(mInstantanSpeed));
        }
        if (null != InstantanSpeedPro){
            InstantanSpeedPro.setProgress(mInstantanSpeed);
        }
    }
}
