/*
 * Turns a navigation broadcast Intent into a NaviInfo snapshot and maps raw codes to display
 * values. parse reads KEY_TYPE and fills only the fields that key type carries: route distances,
 * turn icon, speed, next road and arrival state for 10001, a raw extra state for 10019, and start
 * and destination names from a JSON string for 10056. The next-segment distance becomes a number
 * string plus a unit. The turn code becomes a drawable id through convertNaviImageId, which reads
 * the roundabout count stored just before it. Any other key type yields an object with only
 * keyType set.
 */
package com.android.launcher2.bean;

import XTLibrary.R;

import android.content.Intent;
import android.text.TextUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class NaviInfo {

    private int keyType;
    private String fromPoiName;
    private String toPoiName;
    private String nextRoadName;
    /**
     * Holds a drawable resource id produced by convertNaviImageId, not the raw icon code; it is 0
     * when the code is unknown.
     */
    private int iconResourceId;
    /**
     * Text form of the next-segment distance, paired with segRemainDisUnit; both are empty when
     * the distance is zero or negative.
     */
    private String segRemainDis;
    private String segRemainDisUnit;
    /**
     * Holds the received count only for icon codes 11, 12, 17 and 18; parse stores -1 for any
     * other icon.
     */
    private int roundAboutNum;
    private int curSpeed;
    private int routeAllDis;
    private int routeRemainDis;
    /**
     * For key type 10001 this is 12 when arrived and 8 otherwise; for 10019 it is the EXTRA_STATE
     * value, or -1 when that extra is absent.
     */
    private int extraState;
    /**
     * One formatter shared by every parse call; the pattern 0.0 always prints exactly one decimal
     * digit, using the default locale's symbols.
     */
    private static DecimalFormat df = new DecimalFormat("0.0");


    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    /**
     * Converts using the current roundAboutNum, so setRoundAboutNum must run first or a ring icon
     * is never chosen.
     */
    public void setIconId(int iconId) {
        iconResourceId = convertNaviImageId(iconId, getRoundAboutNum());
    }

    public String getSegRemainDis() {
        return segRemainDis;
    }

    public void setSegRemainDis(String segRemainDis) {
        this.segRemainDis = segRemainDis;
    }

    public String getSegRemainDisUnit() {
        return segRemainDisUnit;
    }

    public void setSegRemainDisUnit(String segRemainDisUnit) {
        this.segRemainDisUnit = segRemainDisUnit;
    }

    public int getCurSpeed() {
        return curSpeed;
    }

    public void setCurSpeed(int curSpeed) {
        this.curSpeed = curSpeed;
    }

    public int getRouteAllDis() {
        return routeAllDis;
    }

    public void setRouteAllDis(int routeAllDis) {
        this.routeAllDis = routeAllDis;
    }

    public int getRouteRemainDis() {
        return routeRemainDis;
    }

    public void setRouteRemainDis(int routeRemainDis) {
        this.routeRemainDis = routeRemainDis;
    }

    public String getFromPoiName() {
        return fromPoiName;
    }

    public void setFromPoiName(String fromPoiName) {
        this.fromPoiName = fromPoiName;
    }

    public String getToPoiName() {
        return toPoiName;
    }

    public void setToPoiName(String toPoiName) {
        this.toPoiName = toPoiName;
    }

    public int getRoundAboutNum() {
        return roundAboutNum;
    }

    public void setRoundAboutNum(int roundAboutNum) {
        this.roundAboutNum = roundAboutNum;
    }

    public int getExtraState() {
        return extraState;
    }

    public void setExtraState(int extraState) {
        this.extraState = extraState;
    }

    /**
     * Returns null only for a null intent; missing extras fall back to the default given in each
     * getIntExtra call.
     */
    public static NaviInfo parse(Intent intent) {
        NaviInfo mNaviInfo = null;
        if (intent != null) {
            mNaviInfo = new NaviInfo();
            int keyType = intent.getIntExtra(KEY_TYPE, 0);
            mNaviInfo.setKeyType(keyType);
            // The branch is chosen by KEY_TYPE; a missing extra gives 0, which matches no branch.
            if (keyType == 10001) {
                int routeAllDis = intent.getIntExtra(ROUTE_ALL_DIS, 0);
                mNaviInfo.setRouteAllDis(routeAllDis);
                int routeRemainDis = intent.getIntExtra(ROUTE_REMAIN_DIS, 0);
                mNaviInfo.setRouteRemainDis(routeRemainDis);
                int segRemainDis = intent.getIntExtra(SEG_REMAIN_DIS, 0);
                // For example 1500 becomes 1.5 with unit KM, 2345 becomes 2.3 KM, and 999 stays
                // 999 with unit M.
                if (segRemainDis >= 1000) {
                    mNaviInfo.setSegRemainDis(df.format(segRemainDis / 1000.0f) + "");
                    mNaviInfo.setSegRemainDisUnit("KM");
                } else if (segRemainDis > 0) {
                    mNaviInfo.setSegRemainDis(segRemainDis + "");
                    mNaviInfo.setSegRemainDisUnit("M");
                } else {
                    // A zero or negative distance, including a missing extra, leaves both the
                    // value and the unit empty.
                    mNaviInfo.setSegRemainDis("");
                    mNaviInfo.setSegRemainDisUnit("");
                }
                int icon = intent.getIntExtra(ICON, 0);
                int roundAboutNum = intent.getIntExtra(ROUND_ABOUT_NUM, 0);
                // Only these four icon codes keep the roundabout count; -1 elsewhere stops
                // convertNaviImageId from picking a ring icon.
                if (icon == 11 || icon == 12 || icon == 17 || icon == 18)
                    mNaviInfo.setRoundAboutNum(roundAboutNum);
                else
                    mNaviInfo.setRoundAboutNum(-1);
                mNaviInfo.setCurSpeed(intent.getIntExtra(CUR_SPEED, 0));
                // Example: icon 11 with count 3 maps to navi_icon_right_ring, while icon 11 with
                // count 0 maps to navi_icon_11.
                mNaviInfo.setIconId(icon);
                String mNRName = intent.getStringExtra(NEXT_ROAD_NAME);
                // Null and empty road names are both stored as an empty string.
                if (TextUtils.isEmpty(mNRName))
                    mNaviInfo.setNextRoadName("");
                else
                    mNaviInfo.setNextRoadName(mNRName);
                boolean arriveStatus = intent.getBooleanExtra(ARRIVE_STATUS, false);
                if (arriveStatus)
                    mNaviInfo.setExtraState(12);
                else
                    mNaviInfo.setExtraState(8);
            } else if (keyType == 10019) {
                int extraState = intent.getIntExtra(EXTRA_STATE, -1);
                mNaviInfo.setExtraState(extraState);
            } else if (keyType == 10056) {
                String roadInfo = intent.getStringExtra(EXTRA_ROAD_INFO);
                // A null or empty road-info string leaves both POI names null.
                if (!TextUtils.isEmpty(roadInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(roadInfo);
                        String fromPoiName = jsonObject.getString("FromPoiName");
                        // Both keys are read before either is stored. If one key is missing or the
                        // text is not JSON, neither name is set and the exception is only printed.
                        String toPoiName = jsonObject.getString("ToPoiName");
                        mNaviInfo.setFromPoiName(fromPoiName);
                        mNaviInfo.setToPoiName(toPoiName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mNaviInfo;
    }

    /**
     * Intent extra keys read by parse; senders must use these exact strings.
     */
    public static final String EXTRA_ROAD_INFO = "EXTRA_ROAD_INFO";
    public static final String EXTRA_STATE = "EXTRA_STATE";
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String ROUTE_ALL_DIS = "ROUTE_ALL_DIS";
    public static final String ROUTE_REMAIN_DIS = "ROUTE_REMAIN_DIS";
    public static final String SEG_REMAIN_DIS = "SEG_REMAIN_DIS";
    public static final String ICON = "ICON";
    public static final String ROUND_ABOUT_NUM = "ROUNG_ABOUT_NUM";
    public static final String CUR_SPEED = "CUR_SPEED";
    public static final String NEXT_ROAD_NAME = "NEXT_ROAD_NAME";
    public static final String ARRIVE_STATUS = "ARRIVE_STATUS";


    /**
     * Maps camera codes 0 through 5 to Chinese labels; any other code returns an empty string.
     */
    public String convertCameraType(int type) {
        String camera = "";
        switch (type) {
            case 0:
                camera = "测速摄像头";
                break;
            case 1:
                camera = "监控摄像头";
                break;
            case 2:
                camera = "闯红灯拍照";
                break;
            case 3:
                camera = "违章拍照";
                break;
            case 4:
                camera = "公交专用道摄像头";
                break;
            case 5:
                camera = "应急车道摄像头";
                break;
        }
        return camera;
    }

    /**
     * Maps icon codes 1 to 20 to drawables. When roundAboutNum is positive, codes 11 and 12 switch
     * to navi_icon_right_ring and codes 17 and 18 switch to navi_icon_left_ring. Any other code
     * returns 0.
     */
    public int convertNaviImageId(int iconResourceId, int roundAboutNum) {
        int roundId = 0;
        switch (iconResourceId) {
            case 1:
                roundId = R.drawable.navi_icon_1;
                break;
            case 2:
                roundId = R.drawable.navi_icon_2;
                break;
            case 3:
                roundId = R.drawable.navi_icon_3;
                break;
            case 4:
                roundId = R.drawable.navi_icon_4;
                break;
            case 5:
                roundId = R.drawable.navi_icon_5;
                break;
            case 6:
                roundId = R.drawable.navi_icon_6;
                break;
            case 7:
                roundId = R.drawable.navi_icon_7;
                break;
            case 8:
                roundId = R.drawable.navi_icon_8;
                break;
            case 9:
                roundId = R.drawable.navi_icon_9;
                break;
            case 10:
                roundId = R.drawable.navi_icon_10;
                break;
            case 11:
                if (roundAboutNum > 0) {
                    roundId = R.drawable.navi_icon_right_ring;
                } else {
                    roundId = R.drawable.navi_icon_11;

                }
                break;
            case 12:
                if (roundAboutNum > 0) {
                    roundId = R.drawable.navi_icon_right_ring;
                } else {
                    roundId = R.drawable.navi_icon_12;
                }
                break;

            case 13:
                roundId = R.drawable.navi_icon_13;
                break;
            case 14:
                roundId = R.drawable.navi_icon_14;
                break;
            case 15:
                roundId = R.drawable.navi_icon_15;
                break;
            case 16:
                roundId = R.drawable.navi_icon_16;
                break;
            case 17:
                if (roundAboutNum > 0) {
                    roundId = R.drawable.navi_icon_left_ring;
                } else {
                    roundId = R.drawable.navi_icon_17;
                }
                break;
            case 18:
                if (roundAboutNum > 0) {
                    roundId = R.drawable.navi_icon_left_ring;
                } else {
                    roundId = R.drawable.navi_icon_18;
                }
                break;
            case 19:
                roundId = R.drawable.navi_icon_19;
                break;
            case 20:
                roundId = R.drawable.navi_icon_20;
                break;
        }
        return roundId;
    }

    @Override
    public String toString() {
        // Lists every field, with iconResourceId shown as the resolved drawable id.
        return "NaviInfo{" +
                "keyType=" + keyType +
                ", fromPoiName='" + fromPoiName + '\'' +
                ", toPoiName='" + toPoiName + '\'' +
                ", nextRoadName='" + nextRoadName + '\'' +
                ", iconResourceId=" + iconResourceId +
                ", segRemainDis='" + segRemainDis + '\'' +
                ", segRemainDisUnit='" + segRemainDisUnit + '\'' +
                ", roundAboutNum=" + roundAboutNum +
                ", curSpeed=" + curSpeed +
                ", routeAllDis=" + routeAllDis +
                ", routeRemainDis=" + routeRemainDis +
                ", extraState=" + extraState +
                '}';
    }
}
