/*
 * Holds layout settings read from a JSON string with Gson. getInstance builds a new object on each
 * call, filling the m-prefixed fields from JSON keys that match those field names exactly. Callers
 * can change the values afterwards through the setters.
 */
package com.android.launcher2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class InitializeLayoutInfo {
    private int mMachineType;
    private String mPnpModel;
    private int mWide;
    private int mMachineDestination;
    private int mSmartApp;
    /**
     * Gson returns null for a null or empty string, so callers can get null here. Fields missing
     * from the JSON keep their Java defaults of 0 or null, and malformed JSON throws
     * JsonSyntaxException.
     */
    public static InitializeLayoutInfo getInstance(String json) {
         Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        InitializeLayoutInfo layoutInfo = gson.fromJson(json, InitializeLayoutInfo.class);
         return layoutInfo;
    }
    public int getMachineDestination() {
        return mMachineDestination;
    }
    public int getMachineType() {
        return mMachineType;
    }
    public String getPnpModel() {
    	return mPnpModel;
    }
    public int getSmartApp() {
        return mSmartApp;
    }
    public int getWide() {
        return mWide;
    }
    public void setMachineDestination(int md) {
        mMachineDestination = md;
    }
    public void setMachineType(int mt) {
        mMachineType = mt;
    }
    public void setPnpModel(String pm) {
        mPnpModel = pm;
    }
    public void setSmartApp(int sa) {
        mSmartApp = sa;
    }
    public void setWide(int w) {
        mWide = w;
    }
}
