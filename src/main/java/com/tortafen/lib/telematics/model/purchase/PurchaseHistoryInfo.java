/*
 * Turns one purchase-history record from a JSONObject into fields that have getters but no
 * setters: order id, status, amount, creation time, content, two icon URLs, serial number and
 * trust type. Parsing happens once, in the constructor. A null object raises
 * IllegalArgumentException, and absent keys fall back to the opt defaults, an empty string for
 * text and 0 for numbers.
 */
package com.tortafen.lib.telematics.model.purchase;

import com.tortafen.api.utility.UtilityApi;

import org.json.JSONObject;

public class PurchaseHistoryInfo {
    String mOrderId;
    int mOrderStatus;
    int mAmount;
    int mEpochCreateTime;
    String mContent;
    String mIconUrl;
    String mIconUrl2;
    String mSerialNumber;
    String mTrustType;

    public PurchaseHistoryInfo(JSONObject jsonObject) {
        parsingJson(jsonObject);
    }

    private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException {
        if (jsonObject == null) throw new IllegalArgumentException("jsonObject is null");

        mOrderId = jsonObject.optString("OrderId");
        mOrderStatus = jsonObject.optInt("OrderStatus");
        mAmount = jsonObject.optInt("Amount");
        mEpochCreateTime = jsonObject.optInt("EpochCreateTime");
        mContent = jsonObject.optString("Content");
        mIconUrl = jsonObject.optString("icon_Url");
        mIconUrl2 = jsonObject.optString("icon_Url2");
        mSerialNumber = jsonObject.optString("SerialNumber");
        mTrustType = jsonObject.optString("TrustType");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }

    public int getAmount() {
        return mAmount;
    }

    public int getEpochCreateTime() {
        return mEpochCreateTime;
    }

    public String getContent() {
        return mContent;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getIconUrl2() {
        return mIconUrl2;
    }

    public String getSerialNumber() {
        return UtilityApi.adjustNull(mSerialNumber);
    }

    public String getTrustType() {
        return mTrustType;
    }

    /**
     * True only when the trust type is exactly "3". A record without TrustType gets "" from
     * optString, so the answer is false and no NullPointerException is thrown.
     */
    public boolean isSerialNumberExchange() {
        return getTrustType().equals("3");
    }

}
