/*
 * Pairs a package name with an integer position and converts single entries and lists of them to
 * and from JSON objects keyed pkg and pos.
 */
package com.android.launcher.folder.recommend.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStatBean {
    private static final String KEY_PKG = "pkg";
    private static final String KEY_POS = "pos";
    private String mPkg;
    private int mPos;

    public static AppStatBean createAppStatBean(JSONObject object) {
        AppStatBean appStatBean = new AppStatBean();
        appStatBean.setPkg(object.optString("pkg"));
        appStatBean.setPos(object.optInt(KEY_POS));
        return appStatBean;
    }

    /**
     * A null array gives an empty list; an element that is not a JSONObject, or a String that does
     * not parse as one, becomes an entry with pkg "" and pos 0 because JsonHelper substitutes an
     * empty object.
     */
    public static List<AppStatBean> createAppStatBeanList(JSONArray array) {
        ArrayList<AppStatBean> list = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                list.add(createAppStatBean(JsonHelper.toJsonObject(array.opt(i))));
            }
        }
        return list;
    }

    public static JSONArray toJsonArray(List<AppStatBean> list) {
        JSONArray array = new JSONArray();
        for (AppStatBean appStatBean : list) {
            array.put(appStatBean.toJson());
        }
        return array;
    }

    public String getPkg() {
        return this.mPkg;
    }

    public int getPos() {
        return this.mPos;
    }

    public void setPkg(String pkg) {
        this.mPkg = pkg;
    }

    public void setPos(int pos) {
        this.mPos = pos;
    }

    /**
     * A null package is left out by putOpt, so only pos appears in the object.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt(KEY_POS, getPos());
            object.putOpt("pkg", getPkg());
        } catch (Throwable e) {
        }
        return object;
    }

    public AppStatBean(String pkg, int pos) {
        this.mPkg = pkg;
        this.mPos = pos;
    }

    public AppStatBean() {
    }
}
