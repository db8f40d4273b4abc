/*
 * Carries a package name and its icon address, building an outgoing object with the static toJson
 * and reading a reply result with parseJson.
 */
package com.android.launcher.folder.recommend.bean;

import org.json.JSONObject;

public class IconUrlBean {
    private static final String KEY_ICON_URI = "iconUri";
    private static final String KEY_PKG = "pkg";
    private String mIconUri;
    private String mPkg;

    /**
     * A null argument is skipped by putOpt, so its key is absent from the returned object.
     */
    public static JSONObject toJson(String pkg, String iconUri) {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("pkg", pkg);
            object.putOpt(KEY_ICON_URI, iconUri);
        } catch (Throwable e) {
        }
        return object;
    }

    public String getIconUri() {
        return this.mIconUri;
    }

    public String getPkg() {
        return this.mPkg;
    }

    public void setIconUri(String iconUri) {
        this.mIconUri = iconUri;
    }

    public void setPkg(String pkg) {
        this.mPkg = pkg;
    }

    /**
     * Always returns a bean; a null response or a result that is not an object gives empty strings
     * for both fields.
     */
    public static IconUrlBean parseJson(ApiResponse apiResponse) {
        Object result = apiResponse != null ? apiResponse.getResult() : null;
        IconUrlBean iconUrlBean = new IconUrlBean();
        try {
            JSONObject jsonObject = JsonHelper.toJsonObject(result);
            iconUrlBean.setPkg(jsonObject.optString("pkg"));
            iconUrlBean.setIconUri(jsonObject.optString(KEY_ICON_URI));
        } catch (Throwable e) {
        }
        return iconUrlBean;
    }
}
