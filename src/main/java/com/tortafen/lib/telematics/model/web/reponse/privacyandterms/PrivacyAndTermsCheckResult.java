/*
 * Reads the first element of a response array into a PrivacyAndTermsCheck. The check holds whether
 * the privacy terms and the ad terms need agreement, their version strings and the privacy link.
 * The getter returns null until parsing succeeds.
 */
package com.tortafen.lib.telematics.model.web.reponse.privacyandterms;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.privacyandterms.PrivacyAndTermsCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyAndTermsCheckResult extends BaseWebResponseData {
    private static final String TAG = "PrivacyAndTermsCheckResult";

    public PrivacyAndTermsCheckResult(String jsonData) {
        super(jsonData);
    }

    PrivacyAndTermsCheck mPrivacyAndTermsCheck;

    @Override
    public void parsingData(JSONArray _jsonResult) {
        try{
            // An empty array makes getJSONObject(0) throw, leaving mPrivacyAndTermsCheck null. A
            // null array throws NullPointerException, which this catch does not handle.
            JSONObject jsonResult = _jsonResult.getJSONObject(0);
            // A missing flag defaults to false and a missing string to empty text, so any readable
            // first object yields a check object. The keys are case-sensitive, as in
            // "ADneedAgree".
            boolean needAgree = jsonResult.optBoolean("needAgree", false);
            String privacyVersion = jsonResult.optString("privacyVersion");
            String privacyLink = jsonResult.optString("privacyLink");

            boolean adNeedAgree = jsonResult.optBoolean("ADneedAgree", false);
            String adTermsVersion = jsonResult.optString("adTermsVersion");
            mPrivacyAndTermsCheck = new PrivacyAndTermsCheck(needAgree,privacyVersion,privacyLink,adNeedAgree,adTermsVersion);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public PrivacyAndTermsCheck getPrivacyAndTermsCheck() {
        return mPrivacyAndTermsCheck;
    }
}
