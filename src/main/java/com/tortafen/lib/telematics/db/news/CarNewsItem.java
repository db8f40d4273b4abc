/*
 * Models one news entry, built either from a push item or from a JSON payload. The JSON
 * constructors keep the raw text and hand the parsed object to parsingData, which fills every
 * field with opt lookups so absent keys fall back to defaults. It also builds the nested LBS and
 * Behavior parts, each left null when its key is missing. The read flag and tag are never set by
 * parsing; callers set them afterwards. Helper offers static utilities over lists of items.
 */
package com.tortafen.lib.telematics.db.news;

import com.tortafen.lib.telematics.db.pushs.CarPushItem;
import com.tortafen.lib.telematics.utility.FormalString;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CarNewsItem {

    /**
     * Kept as a string: items built from a push get the push's numeric id in decimal, and
     * findTheLargestNid parses it back as a long.
     */
    private String mId;
    private String mReplaceId;
    private int mKind;

    private int mUrlType;
    private String mUrl;

    private long mReleaseEpochSecs;
    private long mExpiryEpochSecs;
    private int mShowType;
    private int mRecipient;

    private String mTitle;
    private String mDescription;

    /**
     * Null when the JSON lacks an LBS object, and also for items built from a push item, whose
     * constructor never sets it.
     */
    private LBS mLBS;
    private Behavior mBehaviors;

    /**
     * Not filled by parsing; setHasRead(int) maps 1 to true and any other value to false.
     */
    private boolean hasRead;
    
    /**
     * Attachment owned by the caller; this class only stores and returns it.
     */
    private Object mTag;

    /**
     * Stays null for items built from a push item.
     */
    private String mRawJsonData;

    /**
     * The push id becomes both the string id and the release time, so id 42 gives mId "42" and a
     * release value of 42. Every other field keeps its Java default (kind 0, null URL, null LBS
     * and Behavior), unlike the JSON path, which fills in empty strings and -1 values.
     */
    public CarNewsItem(CarPushItem carPushItem) {
        mId = String.valueOf(carPushItem.getId());
        mReleaseEpochSecs = carPushItem.getId();
        mTitle = carPushItem.getPushTitle();
        mDescription = carPushItem.getPushContent();
    }

    /**
     * Null input is rejected before parsing; malformed text makes the JSONObject constructor throw
     * JSONException, which propagates, so no partly built item is returned.
     */
    public CarNewsItem(String jsonData) throws IllegalArgumentException, JSONException {

        if (jsonData == null) {
            throw new IllegalArgumentException("Json data can not be null.");
        }

        // Stored before parsing so getRawJsonData returns exactly the text that was given.
        mRawJsonData = jsonData;

        parsingData(jsonData);
    }

    public CarNewsItem(JSONObject jsonObject) throws IllegalArgumentException, JSONException {

        if (jsonObject == null) {
            throw new IllegalArgumentException("Json data can not be null.");
        }

        // Here the raw data is the object's re-serialized text, so key order and spacing may
        // differ from the source it was read from.
        mRawJsonData = jsonObject.toString();

        parsingData(jsonObject);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getReplaceId() {
        return mReplaceId;
    }

    public void setReplaceId(String mReplaceId) {
        this.mReplaceId = mReplaceId;
    }

    public int getKind() {
        return mKind;
    }

    public void setKind(int mKind) {
        this.mKind = mKind;
    }

    public long getReleaseEpochSecs() {
        return mReleaseEpochSecs;
    }

    public void setReleaseEpochSecs(long releaseEpochSecs) {
        this.mReleaseEpochSecs = releaseEpochSecs;
    }

    public long getExpiryEpochSecs() {
        return mExpiryEpochSecs;
    }

    public void setExpiryEpochSecs(long expiryEpochSecs) {
        this.mExpiryEpochSecs = expiryEpochSecs;
    }

    public int getShowType() {
        return mShowType;
    }

    public void setShowType(int showType) {
        this.mShowType = showType;
    }

    public int getRecipient() {
        return mRecipient;
    }

    public void setRecipient(int recipient) {
        this.mRecipient = recipient;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public int getUrlType() {
        return mUrlType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void parsingData(JSONObject jsonObject) throws JSONException {

        // Every lookup uses opt*, so a missing or mistyped key never throws: strings default to
        // "", Kind, both times and URLType to 0, and ShowType and Recipient to -1. Keys must match
        // exactly, with "id" in lowercase and the others capitalized. Calling this again
        // overwrites all of these fields but leaves mRawJsonData, hasRead and mTag as they were.
        mId = jsonObject.optString("id", "");
        mReplaceId = jsonObject.optString("Replace_id", "");
        mKind = jsonObject.optInt("Kind", 0);
        mReleaseEpochSecs = jsonObject.optLong("ReleaseEpochSecs", 0);
        mExpiryEpochSecs = jsonObject.optLong("ExpiryEpochSecs", 0);
        mShowType = jsonObject.optInt("ShowType", -1);
        mRecipient = jsonObject.optInt("Recipient", -1);
        mTitle = jsonObject.optString("Title", "");
        mDescription = jsonObject.optString("Description", "");
        mUrlType = jsonObject.optInt("URLType", 0);
        mUrl = jsonObject.optString("URL", "");
        // Both helpers catch their own failures, so a payload without LBS or Behavior still parses
        // and the matching getter returns null.
        mLBS = optLbs(jsonObject);
        mBehaviors = optBehavior(jsonObject);
    }

    /**
     * Does not update mRawJsonData, so after a direct call getRawJsonData still returns the text
     * from construction.
     */
    public void parsingData(String data) throws JSONException {

        JSONObject jsonObject = new JSONObject(data);

        parsingData(jsonObject);
    }

    private LBS optLbs(JSONObject jsonObject) {
        LBS lbs = null;
        try {
            // optJSONObject gives null for a missing or non-object LBS value, which makes the LBS
            // constructor throw IllegalArgumentException; the catch logs it and leaves the result
            // null.
            JSONObject lbsJsonObject = jsonObject.optJSONObject("LBS");
            lbs = new LBS(lbsJsonObject);

        } catch (IllegalArgumentException e) {
            // Nothing TODO, takes no LBS info.
            e.printStackTrace();
        } catch (JSONException e) {
            // Nothing TODO, takes no LBS info.
            e.printStackTrace();
        }
        return lbs;
    }

    private Behavior optBehavior(JSONObject jsonObject) {
        Behavior behaviors = null;
        try {
            // Same pattern as optLbs: a missing or non-object Behavior value ends as a null result
            // after a logged exception.
            JSONObject behaviorsJsonObject = jsonObject.optJSONObject("Behavior");
            behaviors = new Behavior(behaviorsJsonObject);

        } catch (IllegalArgumentException e) {
            // Nothing TODO, takes no Behavior info.
            e.printStackTrace();
        } catch (JSONException e) {
            // Nothing TODO, takes no Behavior info.
            e.printStackTrace();
        }
        return behaviors;
    }

    // ===========================================================
    // LBS
    // ===========================================================
    /**
     * 地區資訊
     */
    public class LBS {

        private int mRoadId;
        private int mCityId;
        private int mTownId;
        private double mLat;
        private double mLon;
        private int mRange;

        /**
         * Rejects null so that optLbs can report an absent LBS object as null. Ids and range
         * default to -1 and the coordinates to 0 when their keys are missing.
         */
        public LBS(JSONObject jsonObject) throws IllegalArgumentException, JSONException {

            if (jsonObject == null) {
                throw new IllegalArgumentException("Json data can not be null.");
            }
            parsingData(jsonObject);
        }

        public void parsingData(JSONObject jsonObject) {

            // parsingData is public, so this guard covers direct calls with null, which leave
            // every field unchanged.
            if (jsonObject != null) {

                mRoadId = jsonObject.optInt("roadid", -1);
                mCityId = jsonObject.optInt("cityid", -1);
                mTownId = jsonObject.optInt("townid", -1);
                mLat = jsonObject.optDouble("lat", 0);
                mLon = jsonObject.optDouble("lon", 0);
                mRange = jsonObject.optInt("range", -1);
            }
        }

        public int getRoadId() {
            return mRoadId;
        }

        public void setRoadId(int mRoadId) {
            this.mRoadId = mRoadId;
        }

        public int getCityId() {
            return mCityId;
        }

        public void setCityId(int cityId) {
            this.mCityId = cityId;
        }

        public int getTownId() {
            return mTownId;
        }

        public void setTownId(int townId) {
            this.mTownId = townId;
        }

        public double getLat() {
            return mLat;
        }

        public void setLat(double lat) {
            this.mLat = lat;
        }

        public double getLon() {
            return mLon;
        }

        public void setLon(double lon) {
            this.mLon = lon;
        }

        public int getRange() {
            return mRange;
        }

        public void setRange(int range) {
            this.mRange = range;
        }
    }

    // ===========================================================
    // Behavior
    // ===========================================================
    /**
     * 目標客群條件
     */
    public class Behavior {

        private String mCarBrand;
        private int mAgeStart;
        private int mAgeEnd;
        private String mSex;

        /**
         * A missing carbrand gives "", missing age bounds give -1, and a missing sex gives "male",
         * so an absent key reads the same as an explicit male value.
         */
        public Behavior(JSONObject jsonObject) throws IllegalArgumentException, JSONException {

            if (jsonObject == null) {
                throw new IllegalArgumentException("Json data can not be null.");
            }
            parsingData(jsonObject);
        }

        public void parsingData(JSONObject jsonObject) {

            if (jsonObject != null) {

                mCarBrand = jsonObject.optString("carbrand", "");
                mAgeStart = jsonObject.optInt("age_start", -1);
                mAgeEnd = jsonObject.optInt("age_end", -1);
                mSex = jsonObject.optString("sex", "male");
            }
        }

        public String getCarBrand() {
            return mCarBrand;
        }

        public void setCarBrand(String carBrand) {
            this.mCarBrand = carBrand;
        }

        public int getAgeStart() {
            return mAgeStart;
        }

        public void setAgeStart(int ageStart) {
            this.mAgeStart = ageStart;
        }

        public int getAgeEnd() {
            return mAgeEnd;
        }

        public void setAgeEnd(int ageEnd) {
            this.mAgeEnd = ageEnd;
        }

        public String getSex() {
            return mSex;
        }

        public void setSex(String sex) {
            this.mSex = sex;
        }
    }

    public LBS getLbs() {
        return mLBS;
    }

    public Behavior getBehavior() {
        return mBehaviors;
    }

    public String getRawJsonData() {
        return mRawJsonData;
    }
    
    public Object getTag() {
        return mTag;
    }
    
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Only 1 means read; 0, -1 or any other value means unread.
     */
    public void setHasRead(int _hasRead) {
        setHasRead((_hasRead == 1 ? true : false));
    }

    public void setHasRead(boolean _hasRead) {
        hasRead = _hasRead;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public static class Helper {

        /**
         * Only forwards the value to FormalString; no unit conversion happens here.
         */
        public static String getTimeFormat(long dateTimeInMillis) {
            return FormalString.getDisplayEngineFormatTime(dateTimeInMillis);
        }

        /**
         * Returns the largest id that parses as a long, or 0 for a null or empty list, and ids
         * that fail to parse count as 0. Example: ids "7", "x", "12" yield 7, then 0 (logged),
         * then 12, so the result is 12. Because the running maximum starts at 0, negative ids
         * never win.
         */
        public static long findTheLargestNid(ArrayList<CarNewsItem> carNewsItems) {
            long nid = 0;

            if (carNewsItems != null) {
                long carNid;
                for (CarNewsItem carNewsItem : carNewsItems) {
                    try {
                        carNid = Long.valueOf(carNewsItem.getId());
                    } catch (NumberFormatException e) {
                        carNid = 0;
                        e.printStackTrace();
                    }
                    if (carNid > nid) {
                        nid = carNid;
                    }
                }
            }

            return nid;
        }
    }

}
