/*
 * Holds point-of-interest entries parsed from a JSON array response and turns them into list data
 * for display. parsingData fills the list with one PoiInfo per readable object, and the accessors
 * all read that list. getAllCommonSearchItemResult pairs each entry's name and address with a
 * distance from a given point, and getAllResult yields only the names.
 */
package com.tortafen.lib.telematics.model.web.reponse.search;

import com.google.android.gms.maps.model.LatLng;
import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.utility.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchResult extends BaseWebResponseData{



    public PoiSearchResult(final String result) {
        super(result);
    }

    ArrayList<PoiInfo> mPoiInfos;
    @Override
    public void parsingData(final JSONArray jsonArrayResult) {
        //也有可能是空


        if (jsonArrayResult!=null&&jsonArrayResult.length()!=0){
            // The list is only created for a non-null, non-empty array, so otherwise it stays
            // null, getSize reports 0 and getAllResultList returns null.
            mPoiInfos=new ArrayList<PoiInfo>();
            final int size = jsonArrayResult.length();
            for (int i=0;i<size;i++){
                try {
                    JSONObject jsonObject = jsonArrayResult.getJSONObject(i);
                    mPoiInfos.add(new PoiInfo(jsonObject));
                } catch (JSONException e) {
                    // A malformed element is skipped, so list positions may not match array
                    // positions.
                    e.printStackTrace();
                }
            }
        }
    }

    public int getSize(){
        return mPoiInfos==null?0:mPoiInfos.size();
    }
    public PoiInfo getItemResult(int position){
        // Null comes back only when nothing was parsed; an index past the end still throws.
        return mPoiInfos==null?null:mPoiInfos.get(position);
    }
    public ArrayList<CommonSearchItemInfo> getAllCommonSearchItemResult(LatLng latlng){
        ArrayList<CommonSearchItemInfo> result=new ArrayList<>();
        for (int i=0;i<getSize();i++){
            final String name=getItemResult(i).getCompleteName();
            final String address=getItemResult(i).getAddress();
            // Distance from the given point to this entry, as a string formatted by CommonUtility.
            final String dist = CommonUtility.calculateDistance(latlng,getItemResult(i).getLocationLat(),getItemResult(i).getLocationLon());
            CommonSearchItemInfo data=new CommonSearchItemInfo(name,address,dist);
            result.add(data);
        }
        return result;
    }
    public String[] getAllResult(){
        String[]names= new String[getSize()];
        for (int i=0;i<names.length;i++){

            names[i]=getItemResult(i).getCompleteName();
        }
        return names;
    }
    public ArrayList<PoiInfo> getAllResultList(){
        // Hands out the stored list itself, so changes made by the caller show up here too.
        return mPoiInfos;
    }

}
