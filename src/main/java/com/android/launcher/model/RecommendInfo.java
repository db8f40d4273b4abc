/*
 * Holds two lists from a recommendation response, app entries and ad entries, as public fields
 * that also have getters and setters.
 */
package com.android.launcher.model;

import java.util.List;

public class RecommendInfo {


    /**
     * The field names match the nested type names; Java keeps types and variables in separate
     * namespaces, so both still resolve.
     */
    public List<AppData> AppData;
    public List<AdData> AdData;

    public List<AdData> getAdData() {
        return AdData;
    }

    public void setAdData(List<AdData> adData) {
        AdData = adData;
    }

    public List<AppData> getAppData() {
        return AppData;
    }

    public void setAppData(List<AppData> appData) {
        AppData = appData;
    }

    /**
     * AppData and AdData are inner, non-static classes, so creating one needs an enclosing
     * RecommendInfo instance.
     */
    public class AppData {
        public long AppID;
        public String PackageName;
        public String PicUrl;
        public String DownLoadUrl;
        public int SortIndex;
        public int AppSize;
        public String AppPicUrl;
    }

    public class AdData {
        public long appid;
        public String appname;
        public String commendreason;
        public long downloadnum;
        public String apppicurl;
        public String downloadurl;
        public String picurl;
        public long appvercode;
        public String packagename;
        public long appsize;
    }
}
