/*
 * Carries one package name under the key selectPkg, written into a new object by toJson and read
 * back from an ApiResponse result by parseJson.
 */
package com.android.launcher.folder.recommend.bean;

import org.json.JSONObject;

public class RecommendAppsChangedBean {
    private static final String KEY_SELECT_PKG = "selectPkg";
    private String mSelectPkg;

    public static JSONObject toJson(String selectPkg) {
        JSONObject object = new JSONObject();
        try {
            object.putOpt(KEY_SELECT_PKG, selectPkg);
        } catch (Throwable e) {
        }
        return object;
    }

    public String getSelectPkg() {
        return this.mSelectPkg;
    }

    public void setSelectPkg(String selectPkg) {
        this.mSelectPkg = selectPkg;
    }

    /**
     * Returns a bean even for a null response or a non-object result, in which case the package is
     * an empty string.
     */
    public static RecommendAppsChangedBean parseJson(ApiResponse apiResponse) {
        Object result = apiResponse != null ? apiResponse.getResult() : null;
        RecommendAppsChangedBean recommendAppsChangedBean = new RecommendAppsChangedBean();
        try {
            recommendAppsChangedBean.setSelectPkg(JsonHelper.toJsonObject(result).optString(KEY_SELECT_PKG));
        } catch (Throwable e) {
        }
        return recommendAppsChangedBean;
    }
}
