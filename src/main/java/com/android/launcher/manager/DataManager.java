/*
 * Builds and caches the launcher's one list of tiles. The list holds a system-tools folder first,
 * then each installed launcher activity as a LauncherInfo, and may also hold advertised games from
 * adData. getInfos builds the list on its first call and, once after each setAddAdvInfo, merges
 * the ad entries in starting at Constant.PRE_CONFIGURATION. setAddAdvInfo and setNoShowAppInfo
 * both set mInfos to null, so the next getInfos queries the package manager again. removeInfo,
 * addInfo and addDownloadInfo edit the cached list in place, and addInfo also needs the context
 * that getInfos stores.
 */
package com.android.launcher.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.android.launcher.BaseApplication;
import com.android.launcher.R;
import com.android.launcher.model.AppInfo;
import com.android.launcher.model.GameInfo;
import com.android.launcher.model.KOPlayerAdvInfo;
import com.android.launcher.model.LauncherInfo;
import com.android.launcher.model.PackageInfoDeatail;
import com.android.launcher.util.Constant;
import com.cyjh.util.PackageUtil;
import com.cyjh.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {

    /**
     * Created by the first getInstance call and shared afterwards.
     */
    private static DataManager manager;

    /**
     * A null value means the next getInfos rebuilds the list. Index 0 holds the system-tools
     * folder, and ad tiles sit from Constant.PRE_CONFIGURATION onwards.
     */
    private List<AppInfo> mInfos;

    private Context mContext;

    /**
     * Filled only by loadInstalledApp. Each match is inserted at index 0, so the list ends up in
     * reverse query order, and none of these apps appear in mInfos.
     */
    private List<ResolveInfo> system_apps;

    /**
     * Positions in mInfos of entries whose package also appears in adData. All of them are taken
     * out before the ad block is inserted again.
     */
    private List<Integer> removeIndex;//记录要删除的app
    /**
     * Ad indices whose package is installed as a type-0 entry. installMap maps each such index to
     * that installed AppInfo so it can return at the ad's slot.
     */
    private List<Integer> installIndex;//记录已安装的app
    private Map<Integer,AppInfo> installMap;

    /**
     * Set by setAddAdvInfo and cleared by the next getInfos, so each new ad list is merged only
     * once.
     */
    private boolean isShowAddInfo;

    private List<KOPlayerAdvInfo.GameListBean> adData;

    private int currpage;

    private DataManager() {
    }

    /**
     * Locking on the class means two threads making the first call at the same time still share
     * one instance.
     */
    public static DataManager getInstance() {
        synchronized (DataManager.class){
            if (manager == null) {
                manager = new DataManager();
            }
        }
        return manager;
    }


    public List<AppInfo> getInfos(Context context) {
        // Kept for later label and icon lookups in addInfo and for the folder strings in
        // packageInfoToLauncherInfo.
        this.mContext = context;
        if (mInfos == null) {
            List<PackageInfoDeatail> packageInfos = loadInstalledApp(mContext);
            // The count includes the system-tools folder, so 20 user apps give a value of 21.
            Constant.TOTALAPPSIZE =packageInfos.size();
            mInfos = packageInfoToLauncherInfo(packageInfos);
        }
        // The merge runs on the list that was just rebuilt, because setAddAdvInfo has set mInfos
        // to null.
        if (isShowAddInfo) {
            setDataChange();
            isShowAddInfo = false;
        }
        return mInfos;
    }

    /**
     * Works in three passes. First it finds entries whose package matches an ad, then takes them
     * all out, then rebuilds the ad block at PRE_CONFIGURATION plus the ad index. Each slot gets
     * the installed entry back when the ad's app is type 0, and a new GameInfo otherwise.
     */
    private void setDataChange() {
        removeIndex = new ArrayList<>();
        installIndex = new ArrayList<>();
        installMap = new HashMap<>();
        List<KOPlayerAdvInfo.GameListBean> adData = DataManager.getInstance().getAdData();
        if (adData != null) {
            for (int i = 0; i < adData.size(); i++) {
                       for (int h=0; h<mInfos.size(); h++) {
                           KOPlayerAdvInfo.GameListBean appData = adData.get(i);
                           if (appData.getPackageName().equals(mInfos.get(h).getPackageName())) {
                               // Every match is marked for removal whatever its type, but only
                               // type-0 matches are kept for putting back.
                               removeIndex.add(h);
                               if (mInfos.get(h).getType()==0) {
                                        installIndex.add(i);
                                       AppInfo appInfo = mInfos.get(h);
                                        installMap.put(i,appInfo);
                               } else if (mInfos.get(h).getType()==2) {
                               }
                           }
                       }
            }
        }
        if (removeIndex.size()>0) {
            // Gathers the objects first and then removes each one by object. Removing by index
            // would shift every later position after the first removal.
            List<AppInfo> removeApps = new ArrayList<>();
            for (int i=0; i<removeIndex.size(); i++) {
                Integer integer = removeIndex.get(i);
                removeApps.add(mInfos.get(integer));
            }
            for (AppInfo appInfo : removeApps) {
                mInfos.remove(appInfo);
            }
        }

        if (installIndex.size()>0) {
            // Ads are walked in ascending order, so each insert lands right after the one before
            // it. With offset P and three ads where ad 1 is installed, slot P gets ad 0's
            // GameInfo, P+1 gets the installed AppInfo and P+2 gets ad 2's GameInfo.
            for (int i = 0; i< adData.size(); i++) {
                boolean findObj = false;
                for (int j=0; j<installIndex.size(); j++) {
                    if (installIndex.get(j)==i) {
                        findObj = true;
                        Integer integer = installIndex.get(j);
                        mInfos.add(installIndex.get(j)+ Constant.PRE_CONFIGURATION, installMap.get(integer));
                    }
                }

                if (!findObj) {
                    mInfos.add(Constant.PRE_CONFIGURATION+i,advInfoToLauncherInfo(adData.get(i)));
                }
            }
        } else if (adData != null) {
            // No ad matched an installed type-0 app, so every ad becomes a GameInfo at its own
            // slot.
            for (int i = 0; i< adData.size(); i++) {
                mInfos.add(Constant.PRE_CONFIGURATION+i,advInfoToLauncherInfo(adData.get(i)));
            }
        }
    }

    public int getCurrpage() {
        return currpage;
    }

    public void setCurrpage(int currpage) {
        this.currpage = currpage;
    }

    public List<ResolveInfo> getSystem_apps() {
        return system_apps;
    }

    /**
     * Queries every MAIN/LAUNCHER activity and sorts it into one of three groups by package name.
     * One fixed set is dropped, a second fixed set goes into system_apps, and every other package
     * except one excluded name becomes a user app after the folder placeholder.
     */
    private List<PackageInfoDeatail> loadInstalledApp(Context mContext) {
        system_apps = new ArrayList<>();
        List<PackageInfoDeatail> user_apps = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
        // The package name, class name and title are all the system_tools string.
        // packageInfoToLauncherInfo recognises the folder by that package name.
        PackageInfoDeatail tool_folder = new PackageInfoDeatail(mContext.getString(R.string.system_tools), mContext.getString(R.string.system_tools), mContext.getString(R.string.system_tools),
                mContext.getResources().getDrawable(R.mipmap.computer));
        user_apps.add(tool_folder);
        for (ResolveInfo info : mApps) {
            String packageName = info.activityInfo.packageName;
            PackageInfoDeatail app = new PackageInfoDeatail();
            app.setApptitle(info.activityInfo.loadLabel(mContext.getPackageManager()) + "");
            app.setPackageName(info.activityInfo.packageName);
            app.setClassName(info.activityInfo.name);
            app.setAppicon(info.activityInfo.loadIcon(mContext.getPackageManager()));
            // Packages in this first group get no entry in either list.
            if (packageName.equals("com.android.launcher") || packageName.equals("com.android.launcher3")
                    || packageName.equals("com.tiantian.ime") || packageName.equals("com.android.contacts")
                    || packageName.equals("com.android.email")) {
            } else if (packageName.equals("com.android.camera") || packageName.equals("com.android.gallery") || packageName.equals("com.thirdparty.superuser")
                    || packageName.equals("com.cyanogenmod.filemanager") || packageName.equals("com.android.music")
                    || packageName.equals("com.android.providers.downloads.ui")
                    || packageName.equals("com.google.android.gms")
                    || packageName.equals("com.android.settings")) {
                system_apps.add(0, info);
            } else if (!packageName.equals("com.google.android.play.games")) {//去除Google play游戏
                user_apps.add(app);
            }
        }
        return user_apps;
    }

    private List<AppInfo> packageInfoToLauncherInfo(List<PackageInfoDeatail> packageInfos) {
        List<AppInfo> infos = new ArrayList<>();
        for (PackageInfoDeatail item : packageInfos) {
            infos.add(packageInfoToLauncherInfo(item));
        }
        return infos;
    }

    private AppInfo packageInfoToLauncherInfo(PackageInfoDeatail packageInfo) {
        LauncherInfo info = new LauncherInfo();
        // The folder tile gets the systemutil icon in place of the computer icon set in
        // loadInstalledApp.
        if (packageInfo.getPackageName().equals(mContext.getString(R.string.system_tools))) {
            info.setPackageName(packageInfo.getPackageName());
            info.setClassName(mContext.getString(R.string.system_tools));
            info.setApptitle(mContext.getString(R.string.system_tools));
            info.setAppicon(mContext.getResources().getDrawable(R.mipmap.systemutil));
        } else {
            info.setPackageName(packageInfo.getPackageName());
            info.setClassName(packageInfo.getClassName());
            info.setApptitle(packageInfo.getApptitle());
            info.setAppicon(packageInfo.getAppicon());
        }
        return info;
    }

    private AppInfo advInfoToLauncherInfo(KOPlayerAdvInfo.GameListBean appData) {
        GameInfo game = new GameInfo();
        game.setIconUrl(appData.getAppImgUrl());
        game.setDownPath(appData.getDownLoadUrl());
        game.setPackageName(appData.getPackageName());
        game.setGameSize(appData.getFileSize()+"");
        game.setIndex(appData.getSortIndex());
        game.setGameName(appData.getAppName());
        // Type 2 marks an ad tile. removeInfo never removes an entry of this type, and
        // setDataChange keeps an installed match only when its type is 0.
        game.setType(2);
        return game;
    }

    /**
     * Removes the first entry for the package that is not an ad tile. If adData lists that
     * package, a GameInfo goes back at PRE_CONFIGURATION plus the ad index, so an uninstalled
     * advertised game shows again as a download tile.
     */
    public void removeInfo(String packageName) throws Exception {
        int size = mInfos.size();
        for (int i = 0; i < size; i++) {
            if (mInfos.get(i).getPackageName().equals(packageName) && mInfos.get(i).getType()!=2) {
                mInfos.remove(i);
                if (adData != null) {
                    for (int h=0; h<adData.size(); h++) {
                           KOPlayerAdvInfo.GameListBean appData = adData.get(h);
                           if (appData.getPackageName().equals(packageName)) {
                                mInfos.add(h+Constant.PRE_CONFIGURATION,advInfoToLauncherInfo(appData));
                           }
                    }
                }
                break;
            }
        }
    }

    public void addDownloadInfo(GameInfo info) {
        // Appended at the end of the list, not at an ad slot.
        mInfos.add(info);
    }

    /**
     * Builds a LauncherInfo for a newly installed package. It puts this in place of the first
     * entry with the same package name, such as that game's ad tile, or appends it when nothing
     * matches.
     */
    public void addInfo(String packageName) {
        PackageInfo packageInfo = PackageUtil.getPackageInfo(BaseApplication.getInstance(), packageName);
        PackageInfoDeatail p = new PackageInfoDeatail();
        p.setApptitle(packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()) + "");
        p.setPackageName(packageInfo.applicationInfo.packageName);
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        // Uses the launch activity's class when the package has a launch intent, and
        // applicationInfo.name otherwise.
        p.setClassName(launchIntent != null && launchIntent.getComponent() != null
                ? launchIntent.getComponent().getClassName() : packageInfo.applicationInfo.name);
        p.setAppicon(packageInfo.applicationInfo.loadIcon(mContext.getPackageManager()));
        AppInfo info = packageInfoToLauncherInfo(p);
        int index = -1;
        int size = mInfos.size();
        for (int i = 0; i < size; i++) {
            AppInfo itemInfo = mInfos.get(i);
            // Entries with a blank package name never count as a match.
            if (!StringUtil.isBlank(itemInfo.getPackageName()) && !StringUtil.isBlank(info.getPackageName())) {
                if (itemInfo.getPackageName().equals(info.getPackageName())) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            GameInfo info1 = (GameInfo) mInfos.get(index);
            mInfos.set(index, info);
        } else {
            mInfos.add(info);
        }
    }

    /**
     * Stores the new ad list and sets mInfos to null. The next getInfos then rebuilds from
     * installed apps and merges these ads once.
     */
    public void setAddAdvInfo(List<KOPlayerAdvInfo.GameListBean> gameListBeen) {
        isShowAddInfo = true;
        adData = gameListBeen;
        mInfos = null;
    }

    public List<KOPlayerAdvInfo.GameListBean> getAdData() {
        return adData;
    }

    /**
     * Turns ads off and forces a rebuild without the merge. clear empties the same list object
     * that was passed to setAddAdvInfo, so the caller's list is emptied too.
     */
    public void setNoShowAppInfo() {
        isShowAddInfo = false;
        if (adData != null) {
            adData.clear();
        }
        if (removeIndex!=null) {
            removeIndex.clear();
        }
        if (installIndex!=null) {
            installIndex.clear();
        }
        if (installMap!=null) {
            installMap.clear();
        }
        mInfos=null;
    }
}
