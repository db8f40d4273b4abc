/*
 * Describes one recommended app (id, name, package, icon address, launch link, plus a stat map, a
 * drawable and a downloaded flag that parseJson leaves unset) and builds a list of them from the
 * array carried in an ApiResponse result.
 */
package com.android.launcher.folder.recommend.bean;

import android.graphics.drawable.Drawable;

import androidx.transition.TextConcat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBean {
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_ICON_URI = "iconUri";
    private static final String KEY_JUMP_ULR = "jumpUrl";
    private static final String KEY_PKG_NAME = "pkgName";
    private static final String KEY_RECOMMEND_APPS_LIST = "recommendAppsList";
    private static final String KEY_STAT_MAP = "statMap";
    private static final String MSG_NOT_RETURN_MARKET = "&goback=1";
    private long mAppId;
    private String mAppName;
    private boolean mDownloaded;
    private Drawable mDrawable;
    private String mIconUrl;
    private String mJumpUrl;
    private String mPkgName;
    private HashMap<String, String> mStatMap;

    public long getAppId() {
        return this.mAppId;
    }

    public String getAppName() {
        return this.mAppName;
    }

    public Drawable getDrawable() {
        return this.mDrawable;
    }

    public String getIconUrl() {
        return this.mIconUrl;
    }

    public String getJumpUrl() {
        return this.mJumpUrl;
    }

    public String getPkgName() {
        return this.mPkgName;
    }

    public HashMap<String, String> getStatMap() {
        return this.mStatMap;
    }

    public boolean isDownloaded() {
        return this.mDownloaded;
    }

    public void setAppId(long appId) {
        this.mAppId = appId;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setDownloaded(boolean downloaded) {
        this.mDownloaded = downloaded;
    }

    public void setDrawable(Drawable drawable) {
        this.mDrawable = drawable;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        // The stored value is TextConcat.concat applied to the input and MSG_NOT_RETURN_MARKET, so getJumpUrl
        // may not equal the value passed in.
        this.mJumpUrl = TextConcat.concat(jumpUrl, MSG_NOT_RETURN_MARKET);
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public void setStatMap(HashMap<String, String> statMap) {
        this.mStatMap = statMap;
    }

    @Override
    public String toString() {
        return "DataBean{pkgName='" + this.mPkgName + "', appName='" + this.mAppName + "', mDrawable=" + this.mDrawable + "}";
    }

    /**
     * Reads each element of the result array into a bean, filling only id, name, package, icon
     * address and jump link; the drawable, stat map and downloaded flag stay at their defaults.
     */
    public static List<DataBean> parseJson(ApiResponse apiResponse) {
        // A null response, or a result that is neither a JSONArray nor a parsable array string,
        // turns into an empty array via JsonHelper, so the method then returns an empty list
        // rather than null.
        Object result = apiResponse != null ? apiResponse.getResult() : null;
        try {
            JSONArray jsonArray = JsonHelper.toJsonArray(result);
            ArrayList<DataBean> list = new ArrayList<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws when an element is not an object, and the catch then
                // discards every entry read so far and returns null, e.g. a result of [{...}, 5]
                // yields null, not a one-item list.
                JSONObject object = jsonArray.getJSONObject(i);
                DataBean dataBean = new DataBean();
                dataBean.setAppId(object.optLong("appId"));
                dataBean.setAppName(object.optString("appName"));
                dataBean.setPkgName(object.optString(KEY_PKG_NAME));
                dataBean.setIconUrl(object.optString(KEY_ICON_URI));
                // A missing jumpUrl key is read as an empty string, which still passes through
                // setJumpUrl and its concatenation.
                dataBean.setJumpUrl(object.optString(KEY_JUMP_ULR));
                list.add(dataBean);
            }
            return list;
        } catch (Throwable e) {
            return null;
        }
    }
}
