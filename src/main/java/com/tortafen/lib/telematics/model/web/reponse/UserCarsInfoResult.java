/*
 * Turns a JSON array of car entries into UserCarsInfo objects with Gson, keeps the array's text
 * form, and hands the list out sorted by brand and then by created time. parsingData fills both
 * fields. getUserCarsInfoList sorts that same stored list in place whenever it has more than one
 * entry. setCarPosition attaches a position list to entries that match a hardware key. Until
 * parsingData has run on a non-empty array, the list is null, so the getter returns null and
 * setCarPosition does nothing.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.car.CarPosition;
import com.tortafen.lib.telematics.model.car.UserCarsInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCarsInfoResult extends BaseWebResponseData {
    protected static String TAG = "UserCarsInfoResult";
    /**
     * Holds entries in array order until the getter sorts the list, after which it keeps the
     * sorted order.
     */
    ArrayList<UserCarsInfo> mUserCarsInfoList;
    String mUserOwnCarsInfoRawData;

    public UserCarsInfoResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {

        // A null or empty array leaves both the list and the raw string null.
        if ((jsonResult != null) && (jsonResult.length() != 0)) {
            JSONObject jsonObject = null;

            try {
                mUserCarsInfoList = new ArrayList<UserCarsInfo>();
                for (int i = 0 ; i < jsonResult.length(); i++) {
                    // Parse each entry with Gson.
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserCarsInfo>() {}.getType();

                    jsonObject = jsonResult.getJSONObject(i);
                    UserCarsInfo userCarsInfo = gson.fromJson(jsonObject.toString(), type);
                    mUserCarsInfoList.add(userCarsInfo);
                }
                // Store raw JSON format data for future back.
                mUserOwnCarsInfoRawData = jsonResult.toString();
            } catch (JSONException e) {
                // If element i is not an object, the entries before it stay in the list and the
                // raw string stays null.
                e.printStackTrace();
            }
        }
    }

    public ArrayList<UserCarsInfo> getUserCarsInfoList() {
        ArrayList<UserCarsInfo> targetList = null;

        if (mUserCarsInfoList == null) {
            return null;
        }
        else if (mUserCarsInfoList.size() > 1) {
            // Sorting rearranges the stored list itself, so later setCarPosition scans and any
            // earlier returned reference see the sorted order.
            sortUserCarsInfoByBrandAndCreatedTime(mUserCarsInfoList);
            targetList = mUserCarsInfoList;
        }
        else {
            targetList = mUserCarsInfoList;
        }

        return targetList;
    }

    /**
     * Compares brands ignoring case, and compares created-time strings only when the brands tie.
     * For example, ("AUDI","2020") and ("audi","2019") tie on brand, so "2019" sorts first. The
     * time comparison is lexical, not numeric.
     */
    public void sortUserCarsInfoByBrandAndCreatedTime(ArrayList<UserCarsInfo> userCarsInfoList) {
        Collections.sort(userCarsInfoList, new Comparator<UserCarsInfo>(){
            @Override
            public int compare(UserCarsInfo s1, UserCarsInfo s2) {
                // The following is sorted in ascending order.
                return s1.getBrand().compareToIgnoreCase(s2.getBrand()) == 0 ?
                        s1.getCreatedTime().compareToIgnoreCase(s2.getCreatedTime()) :
                            s1.getBrand().compareToIgnoreCase(s2.getBrand());
            }});
    }

    public String getUserCarsInfoRawData() {
        return mUserOwnCarsInfoRawData;
    }

    /**
     * Every entry whose hardware key equals the argument gets the same list reference. With no
     * match, nothing changes.
     */
    public void setCarPosition(String hardwareKey, ArrayList<CarPosition> carPositionList) {
        if (mUserCarsInfoList != null && mUserCarsInfoList.size() > 0) {
            for (int i = 0 ; i < mUserCarsInfoList.size() ; i++) {
                if (mUserCarsInfoList.get(i).getHardwareKey().equals(hardwareKey)) {
                    mUserCarsInfoList.get(i).setCarPosition(carPositionList);
                }
            }
        }
    }
}
