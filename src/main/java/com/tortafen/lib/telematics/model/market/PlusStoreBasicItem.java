/*
 * Models one store catalogue entry parsed from a server JSON object, keeping each mapped field
 * plus the raw JSON text. The constructor copies each key with optX defaults (0, false or empty
 * string), so a missing key never throws; only a PackagesImages element that is not an object
 * does. Instances move between Android components through Parcelable, whose write and read methods
 * must keep the same field order. Type and Buyable codes drive the check methods and the nested
 * Helper, which classifies single items and scans lists for purchased platform or traffic entries;
 * getPrice and isPackageInstalled need a Context.
 */
package com.tortafen.lib.telematics.model.market;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

import com.tortafen.internetofvehiclesdk.R;
import com.tortafen.lib.telematics.utility.FormalString;
import com.tortafen.lib.telematics.utility.NaviKingApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlusStoreBasicItem implements Parcelable, Cloneable {

    // Type -> 1=應用, 2=訂閱, 3=連網流量訂閱, 4=連網流量隨插即用, 5=買斷型購買使用記錄, 6=商城服務, 7=優惠券
    public static final int TYPE_INAPP = 1;
    public static final int TYPE_SUBS = 2;
    /**
     * Shares the value 3 with TYPE_TRAFFIC_SUBS, so a comparison against either constant matches
     * the same number; checkNotAvailable compares it with Buyable, not Type.
     */
    public static final int TYPE_NOT_AVAILABLE = 3;
    public static final int TYPE_TRAFFIC_SUBS = 3;
    public static final int TYPE_TRAFFIC_INAPP = 4;
    /**
     * Values 5 and 6 are each named twice: TYPE_CAN_PURCHASED_USE_RECORDS and TYPE_NOT_SHOW are
     * compared with Buyable, while TYPE_BUYOUT and TYPE_STORE_SERVICE are compared with Type.
     */
    public static final int TYPE_CAN_PURCHASED_USE_RECORDS = 5;
    public static final int TYPE_BUYOUT = 5;
    public static final int TYPE_NOT_SHOW = 6;
    public static final int TYPE_STORE_SERVICE = 6;
    public static final int TYPE_COUPON = 7;
    // 平台型 (訂閱)
    public static final int TYPE_PLATFORM_MONTH_RENT = 8;
    public static final int TYPE_PLATFORM_YEAR_RENT = 9;

    // 車聯網服務、組合服務
    public static final int TYPE_CAR_NETWORKING_SERVICES = 10;
    public static final int TYPE_COMBINED_SERVICES = 11;

    // Buyable -> 1=已購買, 2=未購買, 4=可重複購買
    public static final int TYPE_HAVE_PURCHASED = 1;
    public static final int TYPE_NO_PURCHASED = 2;
    public static final int TYPE_REPEAT_PURCHASED = 4;

    // Show Type -> 1=在應用商城顯示sv, 2=不在應用商城顯示sv, 3:依Device SV網路值
    private static final int SHOW_TYPE_UNKNOW = 0;
    private static final int SHOW_TYPE_APP = 1;
    private static final int SHOW_TYPE_NOT_APP = 2;
    private static final int SHOW_TYPE_CONNECT_NETWORK_VALUE = 3;

    //是否購買 0：非訂閱或尚未訂閱　1：已訂閱
    private static final int SERVICE_STATUS_NOT_BUY = 0;
    /**
     * Numerically equal to TYPE_HAVE_PURCHASED (1); Helper.getBuyableHasBuy compares Buyable with
     * this constant.
     */
    private static final int SERVICE_STATUS_HAS_BUY = 1;

    private int mPid;
    private int mMid;
    private String mPlusName;
    private String mDescription;
    private String mDeveloper;
    private String mDetailInfo;
    private String mIconUrl;
    private String mIconUrl_2;
    private String mBannerUrl;
    private String mModeName;
    private int mUseDay;
    private boolean mIsFree;
    private int mRawPrice;
    private int mPayPrice;
    private int mSpecialPrice;
    private int mType;
    private String mDetailDescription;
    private long mNtnum;
    public String mRuleURL;
    /**
     * Buyable code from the server; unlike the other fields it can change after parsing through
     * setBuyable, and every Buyable check then sees the new value.
     */
    private int mBuyable;
    private String mVersion;
    public int mPackageId;
    public String mApkURL;
    public String mPackageName;
    private String mPrivacyUrl;
    private String mProductUrl;
    private String mServiceMail;
    private String mServiceTel;
    private String mFileSize;
    private long mUpdateTimeEpoch;
    private long mLimitTimeEpoch;
    private String mProductId;
    private boolean mAutoRenewing;
    private boolean mShowVoucher;

    private String mLimitedMessage;

    /**
     * Stays null when the JSON has no non-empty PackagesImages array; after unparceling it is
     * always a list, possibly empty.
     */
    private ArrayList<PackagesImageItem> mPackagesImages;

    /**
     * Text of the whole source JSON object, so keys this class does not map can still be read; it
     * is not rebuilt when setBuyable changes mBuyable.
     */
    private String mRawData;

    /**
     * Builds an item from one catalogue JSON object; a JSONException escapes only from image
     * parsing.
     */
    public PlusStoreBasicItem(JSONObject jsonObject) throws JSONException {
        parsingData(jsonObject);
    }

    /**
     * Each optX call falls back to 0, false or an empty string when the key is missing, so after
     * parsing the string fields are non-null.
     */
    private void parsingData(JSONObject jsonObject) throws JSONException {
        mPid = jsonObject.optInt( "Pid", 0 );
        mMid = jsonObject.optInt( "Mid", 0 );
        mRuleURL = jsonObject.optString( "RuleURL", "" );
        mProductId =  jsonObject.optString("productId", "");
        mPlusName = jsonObject.optString( "PlusName", "" );
        mDescription = jsonObject.optString( "Description", "" );
        mDeveloper = jsonObject.optString( "Developer", "" );
        mDetailInfo = jsonObject.optString( "DetailInfo", "" );
        mIconUrl = jsonObject.optString( "IconURL", "" );
        mIconUrl_2 = jsonObject.optString( "IconURL_2", "" );
        mBannerUrl = jsonObject.optString( "BannerURL", "" );
        mModeName = jsonObject.optString( "Modename", "" );
        mUseDay = jsonObject.optInt( "UseDays", 0 );
        mIsFree = jsonObject.optBoolean( "IsFree", false );
        mRawPrice = jsonObject.optInt( "RawPrice", 0 );
        mPayPrice = jsonObject.optInt( "PayPrice", 0 );
        mSpecialPrice = jsonObject.optInt( "SpecialPrice", 0 );
        mType = jsonObject.optInt( "Type", 0 );
        mDetailDescription = jsonObject.optString( "DetailDescription", "" );
        mNtnum = jsonObject.optLong( "ntnum", 0 );
        mBuyable = jsonObject.optInt( "Buyable", 0 );
        mVersion = jsonObject.optString( "Version", "" );
        mPackageId = jsonObject.optInt( "pkgid", 0);
        mApkURL = jsonObject.optString("ApkURL", "");
        mPrivacyUrl = jsonObject.optString("PrivacyURL", "");
        mProductUrl = jsonObject.optString( "ProductURL", "" );
        mServiceMail = jsonObject.optString( "ServiceMail", "" );
        mServiceTel = jsonObject.optString( "ServiceTel", "" );
        mFileSize = jsonObject.optString( "FileSize", "" );
        mUpdateTimeEpoch = jsonObject.optLong( "UpdateTimeEpoch", 0 );
        mLimitTimeEpoch = jsonObject.optLong( "LimitTimeEpoch", 0 );

        mPackageName = jsonObject.optString( "PackageName", "" );

        // isNull is true both for an absent key and for an explicit JSON null, and either case
        // skips image parsing.
        if( jsonObject.isNull("PackagesImages") == false ){
            setPackageImages( jsonObject );
        }
        mRuleURL = jsonObject.optString("RuleURL", "");

        mAutoRenewing = jsonObject.optBoolean("autoRenewing", false);
        mLimitedMessage = jsonObject.optString("limitedMessage", "");

        mShowVoucher = jsonObject.optBoolean("showVoucher", false);

        mRawData = jsonObject.toString();
    }
    /**
     * Turns each two-character backslash-n sequence sent by the server into a real line break,
     * e.g. text A, backslash, n, B becomes A and B on two lines.
     */
    public String getLimitedmessage(){
        String ss = mLimitedMessage.replace("\\n","\n");
        return ss;
    }

    public String getRuleUrl(){
        return mRuleURL;
    }

    /**
     * True only when the whole RuleURL matches Android's WEB_URL pattern; a URL followed by extra
     * text fails.
     */
    public boolean checkRuleUrl(){
        return Patterns.WEB_URL.matcher(mRuleURL).matches();
    }

    /**
     * optJSONArray yields null when the value is not an array, and an empty array leaves
     * mPackagesImages null; getJSONObject throws for any element that is not an object, which
     * aborts the constructor.
     */
    private void setPackageImages(JSONObject jsonObject ) throws JSONException{
        JSONArray jsonArrayPackagesImages = jsonObject.optJSONArray("PackagesImages");
        if( jsonArrayPackagesImages !=null && jsonArrayPackagesImages.length() > 0 ){
            mPackagesImages = new ArrayList<>();
            for( int j = 0; j < jsonArrayPackagesImages.length(); j++ ){
                PackagesImageItem packagesImage = new PackagesImageItem( jsonArrayPackagesImages.getJSONObject(j) );
                mPackagesImages.add( packagesImage );
            }
        }
    }

    public int getMid(){
        return mMid;
    }
    public int getPid(){
        return mPid;
    }
    public String getProductId(){
        return mProductId;
    }

    public String getPlusName(){
        return mPlusName;
    }

    public String getDescription(){
        return mDescription;
    }
    public String getDeveloper(){
        return mDeveloper;
    }

    public String getDetailInfo(){
        return mDetailInfo;
    }

    public String getVersion(){
        return mVersion;
    }

    /**
     * Falls back to IconURL_2 when the helper rejects the primary URL, e.g. IconURL empty and
     * IconURL_2 set returns IconURL_2.
     */
    public String getIconUrl(){
        return NaviKingApiHelper.checkStringNotEmpty(mIconUrl)? mIconUrl : mIconUrl_2;
    }

    public String getIconUrl2(){
        return mIconUrl_2;
    }

    public String getApkUrl(){
        return mApkURL;
    }

    public String getBannerUrl(){
        return mBannerUrl;
    }

    public String getModeName(){
        return mModeName;
    }

    public int getUseDay(){
        return mUseDay;
    }

    public String getDetailDescription(){
        return mDetailDescription;
    }

    public int getType(){
        return mType;
    }

    public int getSpecialPrice(){
        return mSpecialPrice;
    }
    public int getPayPrice(){
        return mPayPrice;
    }
    public int getRawPrice(){
        return mRawPrice;
    }

    public boolean getIsFree(){
        return mIsFree;
    }

    public long getNtNum(){
        return mNtnum;
    }

    public int getBuyable(){
        return mBuyable;
    }
    public void setBuyable(int buyable){
        mBuyable = buyable;
    }

    public String getProductUrl(){
        return mProductUrl;
    }
    public boolean checkProductUrl(){
        return Patterns.WEB_URL.matcher(mProductUrl).matches();
    }

    public String getCustomerServiceMail(){
        return mServiceMail;
    }

    public String getServiceTel(){
        return mServiceTel;
    }

    public long getUtcTime(){
        return mUpdateTimeEpoch;
    }

    public boolean getAutoRenewing(){ return mAutoRenewing; }

    public long getLimitTimeEpoch(){
        return mLimitTimeEpoch;
    }

    public String getPrivacyAndPolicyUrl(){
        return mPrivacyUrl;
    }

    public boolean checkPrivacyAndPolicyUrl() { return Patterns.WEB_URL.matcher(mPrivacyUrl).matches(); }

    public int getPackageId(){
        return mPackageId;
    }

    public String getPackageName(){
        return mPackageName;
    }

    public String getFileSize(){
        return mFileSize;
    }

    /**
     * Returns the stored list itself, which is null for a JSON-built item without images.
     */
    public ArrayList<PackagesImageItem> getPackageImage(){
        return mPackagesImages;
    }

    public String getRuleURL() {
        return mRuleURL;
    }

    public boolean showVoucher() { return mShowVoucher; }

    public boolean checkTrafficInApp(){
        return getType() == TYPE_TRAFFIC_INAPP;
    } //連網流量隨插即用

    /**
     * Month rent (Type 8) with Buyable 2 only; Helper.checkPlatformAndNoPurchase also accepts year
     * rent.
     */
    public boolean checkPlatformMonthAndNoPurchased(){
        return getType() == TYPE_PLATFORM_MONTH_RENT && getBuyable() == TYPE_NO_PURCHASED;
    }

    /**
     * Compares Buyable, not Type, with 5.
     */
    public boolean checkCanBuyUseRecords(){ return getBuyable() == TYPE_CAN_PURCHASED_USE_RECORDS; }

    public boolean checkNoPurchased(){
        return mBuyable==TYPE_NO_PURCHASED;
    }

    /**
     * Compares Buyable with 3, the value shared with TYPE_TRAFFIC_SUBS.
     */
    public boolean checkNotAvailable(){ return getBuyable()==TYPE_NOT_AVAILABLE; }

    /**
     * True for Type 2, 8, 9, 10 or 11; traffic subscriptions (3) are not counted.
     */
    public boolean checkSubType(){
         int type = getType();
         return type == TYPE_SUBS
                || type == TYPE_PLATFORM_MONTH_RENT
                || type == TYPE_PLATFORM_YEAR_RENT
                || type == TYPE_CAR_NETWORKING_SERVICES
                || type == TYPE_COMBINED_SERVICES;
    }

    /**
     * Coupons (Type 7) get the buy labels and every other type gets the reserve-service labels.
     * RawPrice only decides whether an amount is shown, while the amount shown is PayPrice:
     * RawPrice 100 and PayPrice 80 format btn_buy_money with "80", and RawPrice 0 gives the plain
     * label.
     */
    public String getPrice(Context context){
        if(getType()== TYPE_COUPON)
            return getRawPrice() > 0 ? context.getString(R.string.btn_buy_money, String.valueOf(getPayPrice())) : context.getString(R.string.btn_buy);
        else
            return getRawPrice() > 0 ? context.getString(R.string.btn_reserve_service_money, String.valueOf(getPayPrice())) : context.getString(R.string.btn_reserve_service);
    }

    public String getRawData(){
        return mRawData;
    }

    //region Parcelable

    @Override
    public int describeContents() { return 0; }

    /**
     * The order of writes here is the wire format; the Parcel constructor reads in exactly this
     * order, so adding or moving a field means changing both together. Each boolean goes as one
     * byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPid);
        dest.writeInt(mMid);
        dest.writeString(mPlusName);
        dest.writeString(mDescription);
        dest.writeString(mDeveloper);
        dest.writeString(mDetailInfo);
        dest.writeString(mIconUrl);
        dest.writeString(mIconUrl_2);
        dest.writeString(mBannerUrl);
        dest.writeString(mModeName);
        dest.writeInt(mUseDay);
        dest.writeByte((byte) (mIsFree ? 1 : 0));
        dest.writeInt(mRawPrice);
        dest.writeInt(mPayPrice);
        dest.writeInt(mSpecialPrice);
        dest.writeInt(mType);
        dest.writeString(mDetailDescription);
        dest.writeLong(mNtnum);
        dest.writeString(mRuleURL);
        dest.writeInt(mBuyable);
        dest.writeString(mVersion);
        dest.writeInt(mPackageId);
        dest.writeString(mApkURL);
        dest.writeString(mPackageName);
        dest.writeString(mPrivacyUrl);
        dest.writeString(mProductUrl);
        dest.writeString(mServiceMail);
        dest.writeString(mServiceTel);
        dest.writeString(mFileSize);
        dest.writeLong(mUpdateTimeEpoch);
        dest.writeLong(mLimitTimeEpoch);
        dest.writeString(mProductId);

        dest.writeList(mPackagesImages);
        dest.writeString(mRawData);
        dest.writeByte((byte) (mAutoRenewing ? 1 : 0));
        dest.writeString(mLimitedMessage);
        dest.writeByte((byte) (mShowVoucher ? 1 : 0));
    }

    /**
     * Lets Android rebuild items from a Parcel, for example from Intent extras or a Bundle,
     * through the protected constructor.
     */
    public static final Parcelable.Creator<PlusStoreBasicItem> CREATOR = new Parcelable.Creator<PlusStoreBasicItem>() {
        @Override
        public PlusStoreBasicItem createFromParcel(Parcel source) {
            return new PlusStoreBasicItem(source);
        }

        @Override
        public PlusStoreBasicItem[] newArray(int size) {
            return new PlusStoreBasicItem[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field; a mismatch in order or type shifts every later read.
     */
    protected PlusStoreBasicItem(Parcel in) {
        mPid = in.readInt();
        mMid = in.readInt();
        mPlusName = in.readString();
        mDescription = in.readString();
        mDeveloper = in.readString();
        mDetailInfo = in.readString();
        mIconUrl = in.readString();
        mIconUrl_2 = in.readString();
        mBannerUrl = in.readString();
        mModeName = in.readString();
        mUseDay = in.readInt();
        mIsFree = in.readByte() != 0;
        mRawPrice = in.readInt();
        mPayPrice = in.readInt();
        mSpecialPrice = in.readInt();
        mType = in.readInt();
        mDetailDescription = in.readString();
        mNtnum = in.readLong();
        mRuleURL = in.readString();
        mBuyable = in.readInt();
        mVersion = in.readString();
        mPackageId = in.readInt();
        mApkURL = in.readString();
        mPackageName = in.readString();
        mPrivacyUrl = in.readString();
        mProductUrl = in.readString();
        mServiceMail = in.readString();
        mServiceTel = in.readString();
        mFileSize = in.readString();
        mUpdateTimeEpoch = in.readLong();
        mLimitTimeEpoch = in.readLong();
        mProductId = in.readString();
        // A fresh list is created before readList fills it, so getPackageImage is non-null after
        // unparceling even when the sender held null; the class loader lets the elements come back
        // as PackagesImageItem.
        mPackagesImages = new ArrayList<>();
        in.readList(mPackagesImages, PackagesImageItem.class.getClassLoader());

        mRawData = in.readString();
        mAutoRenewing = in.readByte() != 0;
        mLimitedMessage = in.readString();
        mShowVoucher = in.readByte() != 0;
    }
    //endregion

    public static class Helper{

        /**
         * True when any item is a platform rent (Type 8 or 9) with Buyable 1; an empty list gives
         * false.
         */
        public static boolean checkHasBuyPlatformRent(ArrayList<PlusStoreBasicItem> plusStoreBasicItems){
              return plusStoreBasicItems.stream().anyMatch((plusStoreBasicItem) ->
                      (isPlatformType(plusStoreBasicItem)
                      && getBuyableHasBuy(plusStoreBasicItem))
                      ||
                              (plusStoreBasicItem.getType() == TYPE_PLATFORM_YEAR_RENT
                      && getBuyableHasBuy(plusStoreBasicItem)));
        }

        /**
         * True when any item has Type 3 and Buyable 1; an empty list gives false.
         */
        public static boolean checkHasBuyTrafficSubs(ArrayList<PlusStoreBasicItem> plusStoreBasicItems){
            return plusStoreBasicItems.stream().anyMatch((plusStoreBasicItem) ->
                    plusStoreBasicItem.getType() == TYPE_TRAFFIC_SUBS && getBuyableHasBuy(plusStoreBasicItem));
        }

        /**
         * Type 1, 2 or 5; checkPhoneStore returns the opposite for a non-null item.
         */
        public static boolean isAppType(PlusStoreBasicItem item){
            return item.getType() == TYPE_INAPP || item.getType() == TYPE_SUBS || item.getType() == TYPE_BUYOUT;
        }

        public static boolean isNetworkUsageType(PlusStoreBasicItem item){
            return item.getType() == TYPE_TRAFFIC_SUBS || item.getType() == TYPE_TRAFFIC_INAPP;
        }

        public static boolean isPlatformType(PlusStoreBasicItem item){
            return item.getType() == TYPE_PLATFORM_MONTH_RENT || item.getType() == TYPE_PLATFORM_YEAR_RENT;
        }

        public static boolean isCarNetworkingServicesType(PlusStoreBasicItem item){
            return item.getType() == TYPE_CAR_NETWORKING_SERVICES;
        }

        public static boolean isCombinedServicesType(PlusStoreBasicItem item){
            return item.getType() == TYPE_COMBINED_SERVICES;
        }

        /**
         * Covers Types 3, 4, 8, 9, 10 and 11.
         */
        public static boolean isNetworkServicesRelatedType(PlusStoreBasicItem item){
            return isNetworkUsageType(item) || isPlatformType(item) || isCarNetworkingServicesType(item) || isCombinedServicesType(item);
        }

        /**
         * Type 6 or 7.
         */
        public static boolean isCouponType(PlusStoreBasicItem item){
            return item.getType() == TYPE_STORE_SERVICE || item.getType() == TYPE_COUPON;
        }

        /**
         * Uses SERVICE_STATUS_HAS_BUY, the same value 1 as TYPE_HAVE_PURCHASED.
         */
        public static boolean getBuyableHasBuy(PlusStoreBasicItem item){
            return item.getBuyable()==SERVICE_STATUS_HAS_BUY;
        }
        
        public static boolean getBuyableNotAvailable(PlusStoreBasicItem item) { return item.getBuyable() == TYPE_NOT_AVAILABLE; }

        public static boolean getBuyableNotShow(PlusStoreBasicItem item) { return item.getBuyable() == TYPE_NOT_SHOW; }

        public static boolean getCanBuyUseRecords(PlusStoreBasicItem item) { return item.getBuyable() == TYPE_CAN_PURCHASED_USE_RECORDS; }

        public static boolean getBuyableHasNotBuy(PlusStoreBasicItem item){
            return item.getBuyable()==TYPE_NO_PURCHASED;
        }

        /**
         * Buyable 2 (not purchased), 4 (repeatable purchase) or 5 (use records) counts as buyable;
         * 1 and any other code do not.
         */
        public static boolean getCanBuy(PlusStoreBasicItem item){
            final int buyable = item.getBuyable();
            return buyable == TYPE_NO_PURCHASED || buyable == 4 || buyable == 5;
        }

        /**
         * Formats the item's UpdateTimeEpoch through FormalString; a missing key leaves 0.
         */
        public static String getUtcFormatTime(PlusStoreBasicItem item){
            return getUtcFormatTime(item.getUtcTime());
        }

        public static String getUtcFormatTime(long utcTimeInMillis){
            return FormalString.getDisplayMarkeUpdateTime(utcTimeInMillis);
        }

        /**
         * getPackageInfo throws NameNotFoundException when the package is not installed, and that
         * case becomes false; other exceptions propagate.
         */
        public static boolean isPackageInstalled(Context context, String packagename) {
            try {
                PackageManager pm = context.getPackageManager();
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Returns the first item whose Type is TYPE_TRAFFIC_SUBS (3). It returns
         * null when none match or the list is empty.
         */
        public static PlusStoreBasicItem getPlusStoreBasicTrafficSubsItem(List<PlusStoreBasicItem> plusStoreBasicItems){
            for(PlusStoreBasicItem item : plusStoreBasicItems){
                if(item.getType() == TYPE_TRAFFIC_SUBS){
                    return item;
                }
            }
            return null;
        }

        /**
         * Type 8 or 9 with Buyable 2.
         */
        public static boolean checkPlatformAndNoPurchase(PlusStoreBasicItem item){
            return (item.getType() == TYPE_PLATFORM_MONTH_RENT && item.getBuyable() == TYPE_NO_PURCHASED)
                    || (item.getType() == TYPE_PLATFORM_YEAR_RENT && item.getBuyable() == TYPE_NO_PURCHASED);
        }

        /**
         * Type 8 or 9 with Buyable 2 or 5.
         */
        public static boolean checkPlatformAndNoPurchaseOrUseRecords(PlusStoreBasicItem item) {
            return (item.getType() == TYPE_PLATFORM_MONTH_RENT && item.getBuyable() == TYPE_NO_PURCHASED)
                    || (item.getType() == TYPE_PLATFORM_MONTH_RENT && item.getBuyable() == TYPE_CAN_PURCHASED_USE_RECORDS)
                    || (item.getType() == TYPE_PLATFORM_YEAR_RENT && item.getBuyable() == TYPE_NO_PURCHASED)
                    || (item.getType() == TYPE_PLATFORM_YEAR_RENT && item.getBuyable() == TYPE_CAN_PURCHASED_USE_RECORDS);
        }

        /**
         * Type 11 with Buyable 2 or 5.
         */
        public static boolean checkCombinedServicesAndNoPurchaseOrUseRecords(PlusStoreBasicItem item) {
            return (item.getType() == TYPE_COMBINED_SERVICES && item.getBuyable() == TYPE_NO_PURCHASED)
                    || (item.getType() == TYPE_COMBINED_SERVICES && item.getBuyable() == TYPE_CAN_PURCHASED_USE_RECORDS);
        }

        /**
         * Null gives false; otherwise true for every Type except 1, 2 and 5, including 0 from a
         * missing key.
         */
        public static boolean checkPhoneStore(PlusStoreBasicItem items) {
            if (items != null) {
                final int type = items.getType();
                return type != TYPE_INAPP && type != TYPE_SUBS && type != TYPE_BUYOUT;
            } else {
                return false;
            }
        }

    }
}
