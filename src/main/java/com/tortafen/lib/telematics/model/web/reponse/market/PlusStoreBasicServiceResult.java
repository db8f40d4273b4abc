/*
 * Parses a store service list response into PlusStoreBasicItem objects and filters them by numeric
 * type into three display categories. parsingData builds the list, and getPlusStoreBasicItems with
 * a ShowType selects the items for one category. The Parcelable methods carry the list across
 * components. The parcel constructor passes the parcel to the base class before reading the typed
 * list.
 */
package com.tortafen.lib.telematics.model.web.reponse.market;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.market.PlusStoreBasicItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlusStoreBasicServiceResult extends BaseWebResponseData implements Parcelable {
    private static final String TAG = "GetPlusServiceList";

    public PlusStoreBasicServiceResult(String jsonData) {
        super(jsonData);
    }

    ArrayList<PlusStoreBasicItem> mPlusStoreBasicItems;

    @Override
    public void parsingData(JSONArray jsonResult) {

        // For a null or empty array, the list is left unchanged, which is null on a fresh
        // instance, so getPlusStoreBasicItems() can return null.
        if (jsonResult == null || jsonResult.length() == 0)
            return;

        if (jsonResult != null && jsonResult.length() > 0) {
            // Each call replaces any earlier list. An element that is not an object is printed and
            // skipped.
            mPlusStoreBasicItems = new ArrayList<PlusStoreBasicItem>();
            for (int i = 0; i < jsonResult.length(); i++) {
                try {
                    JSONObject jsonObject = jsonResult.getJSONObject(i);
                    mPlusStoreBasicItems.add(new PlusStoreBasicItem(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public ArrayList<PlusStoreBasicItem> getPlusStoreBasicItems() {
        return mPlusStoreBasicItems;
    }

    public void setPlusStoreBasicItems(ArrayList<PlusStoreBasicItem> plusStoreBasicItems) {
        mPlusStoreBasicItems = plusStoreBasicItems;
    }


    public enum ShowType {
        NETWORK, APPS, COUPONS
    }

    /**
     * The type codes map as NETWORK 3, 4, 8, 9, 10, 11; APPS 1, 2, 5; COUPONS 6, 7; any other type
     * falls in no category. For example, items of types 2, 6 and 9 filtered with APPS give only
     * the type-2 item, and a null showType gives an empty list. The loop throws
     * NullPointerException if parsing never filled the list.
     */
    public List<PlusStoreBasicItem> getPlusStoreBasicItems(String packageName, ShowType showType) {
        List<PlusStoreBasicItem> plusServiceInfoList = new ArrayList<PlusStoreBasicItem>();

        for (PlusStoreBasicItem info : mPlusStoreBasicItems) {
            int type = info.getType();
            if (showType == ShowType.NETWORK) {
                if (type == 3 || type == 4 || type == 8 || type == 9 || type == 10 || type == 11) {
                    plusServiceInfoList.add(info);
                }
            } else if (showType == ShowType.APPS) {
                if (type == 1 || type == 2 || type == 5) {
                    plusServiceInfoList.add(info);
                }
            } else if (showType == ShowType.COUPONS) {
                if (type == 6 || type == 7) {
                    plusServiceInfoList.add(info);
                }
            }
        }
        return plusServiceInfoList;
    }

    public static final Creator<PlusStoreBasicServiceResult> CREATOR = new Creator<PlusStoreBasicServiceResult>() {
        @Override
        public PlusStoreBasicServiceResult createFromParcel(Parcel source) {
            return new PlusStoreBasicServiceResult(source);
        }

        @Override
        public PlusStoreBasicServiceResult[] newArray(int size) {
            return new PlusStoreBasicServiceResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as a marker, and createTypedArrayList reads that
        // marker back as null, so a null list survives the round trip.
        dest.writeTypedList(mPlusStoreBasicItems);
    }

    protected PlusStoreBasicServiceResult(Parcel in) {
        super(in);
        this.mPlusStoreBasicItems = in.createTypedArrayList(PlusStoreBasicItem.CREATOR);
    }
}
