/*
 * Builds the ordered list of predicted apps and keeps the launch history behind it.
 * getPredictedApps fills up to a requested number of slots in stages: packages ranked by the
 * content provider at METIS_CONTENT_URI, then enabled rows of the local PredictedDatabase, then
 * the fixed default packages, then disabled rows, which are re-enabled once they are used.
 * Launches are written to that database on a thread pool, dismissed components are marked ignored,
 * and rows are deleted when a package or user goes away. getAdvertisementApps places ad entries
 * into a layout list and records in mExposureApp which package sits in each visible grid slot. The
 * single instance comes from getInstance(), and mEnoughData from the last prediction run decides
 * canDisablePackage().
 */
package com.android.launcher.predictedapps;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Process;
import android.os.Trace;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Singleton;

import com.android.common.LauncherApplication;
import com.android.common.config.Constants;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.IconUtils;
import com.android.launcher.Launcher;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.systemui.GlobalSearchAdServer;
import com.oplus.systemui.parcel.SystemUiAdEntity;
import com.oplus.systemui.parcel.SystemUiAdList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class PredictedAppManager {
    private static final String TAG = "AppPredictorManager";
    /**
     * The first getInstance() call builds the instance, and so runs the private constructor and
     * its receiver registration, once per process.
     */
    private static final Singleton<PredictedAppManager> sSingleton =
            new Singleton<PredictedAppManager>() {
                @Override
                public PredictedAppManager create() {
                    return new PredictedAppManager();
                }
            };
    /**
     * Fallback suggestions, tried in array order and matched by package name only, for the
     * process's own user. A repeated entry adds nothing, because addAppByUser rejects a key that
     * is already in the result for that user.
     */
    private static final String[] DEFAULT_PACKAGES = {
            Constants.Packages.PACKAGE_CLOCK, // 时钟
            Constants.Packages.PACKAGE_WEATHER, // 天气
            Constants.Packages.PACKAGE_GALLERY, // 相册
            "com.android.settings", // 设置
            "com.oplus.camera", // 相机
            "com.coloros.calendar", // 日历
            "com.google.android.calendar", // 日历
            "com.coloros.soundrecorder", // 录音机
            "com.coloros.compass2", // 指南针
            "com.heytap.browser", // 浏览器
            "com.android.browser", // 浏览器
            "com.coloros.browser", // 浏览器
            "com.finshell.wallet", //钱包
            "com.heytap.market", // 应用商店
            "com.oplus.games", // 游戏空间
            "com.coloros.gamespaceui", // 游戏空间
            "com.heytap.themestore", // 主题商店
            "com.nearme.themestore", // 主题商店
            "com.nearme.themespace", // 主题商店
            "com.google.android.googlequicksearchbox", //谷歌
            "com.android.vending", //Plary商店
            "com.android.chrome", //谷歌
            "com.facebook.katana", //Facebook
            "com.zhiliaoapp.musically", //TikTok
            "com.ss.android.ugc.trill", //TikTok
            "com.shopee.id", //Shopee
            "com.shopee.my", //Shopee
            "com.shopee.ph", //Shopee
            "com.shopee.sg", //Shopee
            "com.shopee.th", //Shopee
            "com.shopee.vn", //Shopee
            "com.kwai.bulldog", //Kwai
            "com.kwai.kuaishou.video.live", //Kwai
            "world.social.group.video.share", //Kwai
            "com.eterno", //Kwai
            "com.eterno.shortvideos", //Kwai
            "com.lazada.android", //Lazada
            "com.spotify.music", //Spotify
            "com.snapchat.android", //Snapchat
            "com.twitter.android", //Twitter
            "com.igg.android.lordsmobile", //LordsMobile
            "com.amazon.mShop.android.shopping", //Amazon shopping
            "in.amazon.mShop.android.shopping", //Amazon shopping
            "com.whatsapp", //WhatsApp
            "com.truecaller", //TrueCaller
            "com.google.android.youtube", //Youtube
            "com.coloros.filemanager", // 文件管理
            "com.android.contacts", // 联系人
            "com.coloros.calculator", // 计算器
            "com.coloros.phonemanager", // 手机管家
            "com.heytap.reader", // 欢阅
            "com.coloros.weather", // 天气
            "com.coloros.weather2", // 天气
            "com.android.incallui", // 电话
            "com.android.mms", // 短信
            "com.coloros.gallery3d", // 图库
            "com.oppo.store", // 商城
            "com.nearme.gamecenter", // 游戏中心
            "com.oppo.community", // 社区
            "com.coloros.backuprestore", // 备份和恢复
            "com.coloros.alarmclock", // 闹钟
            "com.coloros.soundrecorder", // 录音机
            "com.oplus.play", // 游乐场
            "com.oplus.consumerIRApp", // 遥控器
            "com.android.email", // 电子邮件
            "com.heytap.yoli", // 佑里
            "com.coloros.note", // 备忘录
            "com.heytap.music", // 音乐
            "com.heytap.health", // 健康
            "com.coloros.shortcuts", // 快捷指令
            "com.coloros.note", // 备忘录
            "com.heytap.music", // 音乐
            "com.heytap.health", // 健康
            "com.coloros.shortcuts", // 快捷指令
            "com.coloros.familyguard", // 家庭安全卫士
            "com.oneplus.brickmod", // 图文扫描
            "com.oplus.tips", // Tips
            "com.coloros.translate", // 翻译
            "com.oneplus.bbs", // 社区
            "com.heytap.vip", // 会员
            "com.coloros.digitalwellbeing"}; // 手机使用管理

    //推荐应用
    private static final String METIS_CONTENT_URI = "content://com.oplus.metis.app_recommend_provider";

    /**
     * Read from the first provider row only. getPredictedAppsFromMetis strips brackets and spaces
     * from its value and splits it on commas.
     */
    private static final String METIS_COLUM_INDEX = "pkgName";

    private PredictedInfoDao mDao;
    /**
     * Fetched lazily on the first shouldHideFromSuggestions call, then reused.
     */
    private LauncherApps mLauncherApps;

    /**
     * Replaced on every getAdvertisementApps call and may be null when the ad server returns no
     * list.
     */
    private SystemUiAdList mSystemUiAdList;

    /**
     * One package name per grid slot (columns × rows) from the latest getAdvertisementApps result.
     * Slots past the end of the list, or whose app has no target component, stay null.
     */
    private String[] mExposureApp;

    /**
     * True only when the last getPredictedApps call filled every requested slot.
     */
    private boolean mEnoughData;

    private PredictedAppManager() {
        registerUserRemovedBroadcast();
    }

    /**
     * Returns the sourceApps entry whose key and user match, and appends a clone of it to
     * recommendedApps. It returns null, adding nothing, when that key and user are already in
     * recommendedApps, when no entry matches or LauncherApps hides it, when it is a hidden
     * privacy-locked app, or when it is archived. With matchComponent the key is the flattened
     * "package/class" string, otherwise just the package. The caller gets the source entry, not
     * the clone that went into the list.
     */
    private AppInfo addAppByUser(String key, boolean matchComponent, ArrayList<AppInfo> sourceApps,
                                 List<AppInfo> recommendedApps, int userId) {
        // The duplicate check uses the same key form as the lookup, so a package-only default is
        // rejected if any component of that package is already listed for the user.
        for (AppInfo appInfo : recommendedApps) {
            String key1 = getKey(appInfo, matchComponent);
            if (TextUtils.equals(key, key1) && appInfo.user.getIdentifier() == userId) {
                LogUtils.i(TAG, "addApp, ignore duplicated package: " + key);
                return null;
            }
        }
        AppInfo app = filterAppByUser(key, matchComponent, sourceApps, userId);
        if (app == null) {
            return null;
        }
        if (DeepProtectedAppsManager.getInstance(LauncherApplication.getAppContext())
                .isAppHiddenEntryAndSupportPrivacyLock(app)) {
            return null;
        }
        if (app.getIsArchived()) {
            return null;
        }
        // The clone, not the shared source entry, receives the fancy drawable update and goes into
        // the result list.
        AppInfo copyApp = app.clone();
        // Redrawing the fancy icon needs a live Launcher activity, its LauncherAppState icon cache
        // and a device profile. If any of these is missing, the clone is still added with its
        // current icon.
        if (app.mIsFancyIcon) {
            Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (launcher == null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "addAppByUser skip updateFancyDrawable: launcher is null");
                }
            } else {
                LauncherAppState appState = LauncherAppState.getInstance(launcher);
                if (appState == null) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "addAppByUser skip updateFancyDrawable: LauncherAppState is null");
                    }
                } else {
                    IconCache iconCache = appState.getIconCache();
                    DeviceProfile dp = launcher.getDeviceProfile();
                    if (iconCache != null && dp != null) {
                        IconUtils.updateFancyDrawable(copyApp, launcher, dp, iconCache);
                    } else {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "addAppByUser skip updateFancyDrawable: iconCache or dp is null");
                        }
                    }
                }
            }
        }
        recommendedApps.add(copyApp);
        return app;
    }

    /**
     * The database upsert runs on the shared thread pool, so the caller never waits on disk I/O.
     */
    public static void reportAppLaunchInBackground(ItemInfo info, String component) {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> saveAppLaunch(info, component));
    }

    /**
     * Upserts one launch record. Widgets are looked up by appWidgetId and user, everything else by
     * flattened component and user. An existing row gets its count incremented and its last click
     * set to now. Otherwise a row is inserted with count 1 and, for widgets, the widget id. A
     * component launched for the third time therefore ends with mLaunchCount 3. Every exception is
     * logged and swallowed. traceEnd sits after the try/catch, so the trace section is always
     * closed.
     */
    public static void saveAppLaunch(ItemInfo info, String component) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "reporAppLaunch");
        try {
            PredictedInfo predictedInfo;
            if (info instanceof LauncherAppWidgetInfo) {
                predictedInfo = PredictedDatabase.getInstance()
                        .predictedInfoDao()
                        .selectPredictedInfo(((LauncherAppWidgetInfo) info).appWidgetId,
                                info.user.getIdentifier());
            } else {
                predictedInfo = PredictedDatabase.getInstance()
                        .predictedInfoDao()
                        .getInfoByUser(component, info.user.getIdentifier());
            }
            long t1 = System.currentTimeMillis();
            if (predictedInfo != null) {
                predictedInfo.mLaunchCount++;
                predictedInfo.mLastClickTime = t1;
                PredictedDatabase.getInstance().predictedInfoDao().update(predictedInfo);
            } else {
                predictedInfo = new PredictedInfo();
                predictedInfo.mLaunchCount = 1;
                predictedInfo.mComponent = component;
                predictedInfo.mUser = info.user.getIdentifier();
                predictedInfo.mLastClickTime = t1;
                if (info instanceof LauncherAppWidgetInfo) {
                    predictedInfo.appwidgetId = ((LauncherAppWidgetInfo) info).appWidgetId;
                }
                PredictedDatabase.getInstance().predictedInfoDao().insert(predictedInfo);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "PredictedDatabase Error e=", e);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Walks the cursor rows in order and offers each row's component and user to addAppByUser
     * until count reaches order. count is the number already taken, so it caps new additions.
     * Example: order 4, count 2, rows A (added), B (rejected as duplicate), C (added) gives count
     * 4, the next row stops the loop, and the method returns [A, C]. It returns the PredictedInfo
     * rows actually added and closes the cursor. A null or empty cursor returns an empty list.
     */
    private List<PredictedInfo> fillFromCursor(int order, List<AppInfo> recommendedApps,
                                               ArrayList<AppInfo> sourceApps, int count, Cursor cursor) {
        ArrayList<PredictedInfo> copied = new ArrayList<>(order);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Once the limit is reached, break leaves the loop without reading the
                    // remaining rows.
                    if (count < order) {
                        PredictedInfo info = PredictedInfo.fromCursor(cursor);
                        AppInfo addedInfo =
                                addAppByUser(info.mComponent, true, sourceApps, recommendedApps,
                                        info.mUser);
                        if (addedInfo != null) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG, "getRecommendedApps from database, " + info);
                            }
                            copied.add(info);
                            count++;
                        }
                        // In a do-while, continue jumps to the moveToNext() condition, so each
                        // added or rejected row advances the cursor.
                        continue;
                    }
                    break;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return copied;
    }

    /**
     * First removes from sourceApps every candidate whose component and user match a disabled
     * database row. It then passes the rest, in order, through addAppByUser until copiedApps holds
     * order entries, so duplicates and hidden, locked or archived apps are dropped as well. In the
     * path from getPredictedApps, sourceApps is the provider-derived list, not the model's
     * all-apps data, so the removal changes only that local list.
     */
    private List<AppInfo> fillFromMetis(ArrayList<AppInfo> sourceApps, int order) {
        ArrayList<AppInfo> copiedApps = new ArrayList<>(order);
        Cursor disabledCursor = null;
        try {
            disabledCursor = PredictedDatabase.getInstance().predictedInfoDao().getDisabledCursor();
            if (disabledCursor != null && disabledCursor.moveToFirst()) {
                do {
                    PredictedInfo info = PredictedInfo.fromCursor(disabledCursor);
                    sourceApps.removeIf(sourceApp -> TextUtils.equals(info.mComponent,
                            getKey(sourceApp, true))
                            && sourceApp.user.getIdentifier() == info.mUser);
                } while (disabledCursor.moveToNext());
            }
        } catch (Exception e) {
            // If reading the disabled rows fails, the candidates not yet removed are still used
            // below.
            LogUtils.e(TAG, "Error processing disabledCursor", e);
        } finally {
            if (disabledCursor != null) {
                disabledCursor.close();
            }
        }
        // Each candidate is looked up again in the same list by its own key. This returns that
        // entry or an earlier one with the same component and user, which addAppByUser then
        // rejects as a duplicate.
        for (AppInfo app : sourceApps) {
            if (copiedApps.size() < order) {
                String key = getKey(app, true);
                ItemInfo recommendedApp =
                        addAppByUser(key, true, sourceApps, copiedApps, app.user.getIdentifier());
                if (recommendedApp != null) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "getPredictedAppsFromMetis title=" + recommendedApp.title);
                    }
                }
            }
        }
        return copiedApps;
    }

    /**
     * Returns the first sourceApps entry whose key, in the form chosen by matchComponent, and user
     * both match. It returns null when LauncherApps hides the package from suggestions, when
     * nothing matches, or when iteration throws, which is logged and treated as no match.
     */
    private AppInfo filterAppByUser(String component, boolean matchComponent,
                                    ArrayList<AppInfo> sourceApps, int userId) {
        String packageInfo = component;
        if (shouldHideFromSuggestions(packageInfo, matchComponent, userId)) {
            return null;
        }
        try {
            for (AppInfo info : sourceApps) {
                String key = getKey(info, matchComponent);
                if (TextUtils.equals(packageInfo, key)
                        && userId == info.user.getIdentifier()) {
                    return info;
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "filterApp exception, e = " + e.toString());
        }
        return null;
    }

    /**
     * Returns packageNames in their original order, minus every name that appears in a disabled
     * row for the calling process's user. A stored "com.a/.Main" disabled for that user removes
     * "com.a". If an exception occurs, the result holds only the names added before it, possibly
     * none, so fewer defaults are offered in that round.
     */
    private List<String> filterDisabledDefaultPackageNames(String[] packageNames) {
        int myUserId = Process.myUserHandle().getIdentifier();
        ArrayList<String> defaultPackages = new ArrayList<>();

        Cursor disabledCursor = null;
        try {
            disabledCursor = PredictedDatabase.getInstance().predictedInfoDao().getDisabledCursor();
            ArrayList<Pair<String, Integer>> disabledPackages = new ArrayList<>();

            if (disabledCursor != null && disabledCursor.moveToFirst()) {
                do {
                    PredictedInfo info = PredictedInfo.fromCursor(disabledCursor);
                    String packageName = info.mComponent;
                    // Stored components are "package/class". Splitting on the first "/" reduces
                    // them to the package so they compare with the default list.
                    if (packageName != null && packageName.contains("/")) packageName = info.mComponent.split("/")[0];
                    if (packageName != null) {
                        disabledPackages.add(new Pair<>(packageName, info.mUser));
                    }
                } while (disabledCursor.moveToNext());
            }

            for (String packageName : packageNames) {
                if (!disabledPackages.stream().anyMatch(pair ->
                        packageName.equals(pair.first) && myUserId == pair.second)) {
                    defaultPackages.add(packageName);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error processing disabledCursor", e);
        } finally {
            if (disabledCursor != null) {
                disabledCursor.close();
            }
        }

        return defaultPackages;
    }

    /**
     * Scans layoutApps for entries whose target package equals the ad's package and removes every
     * one found. It returns the former index of the first removed entry that is at or before the
     * ad's position while the shrunk list still has at least that many items. Otherwise it returns
     * -1, and the caller falls back to the server position. Example: [X, AD, Y] with position 2
     * removes AD at index 1. The size is now 2 ≥ 2 and 1 ≤ 2, so it returns 1.
     */
    private int getAdvertisementAppPosition(
            SystemUiAdEntity systemUiAdEntity, List<AppInfo> layoutApps) {
        //判断广告是否已存在apps内
        ListIterator<AppInfo> itr = layoutApps.listIterator();
        while (itr != null && itr.hasNext()) {
            ItemInfo appWrapper = itr.next();
            if (appWrapper != null && appWrapper.getTargetPackage() != null && TextUtils.equals(
                    appWrapper.getTargetPackage(), systemUiAdEntity.getPkgName())) {
                // After remove() the iterator steps back, so previousIndex()+1 equals the index
                // the removed entry had.
                itr.remove();
                if (layoutApps.size() >= systemUiAdEntity.getPosition()
                        && itr.previousIndex() + 1 <= systemUiAdEntity.getPosition()) {
                    return itr.previousIndex() + 1;
                }
            }
        }
        return -1;
    }

    public static PredictedAppManager getInstance() {
        return sSingleton.get();
    }

    /**
     * The flattened form "package/class" is what the database stores as mComponent. The
     * package-only form is used for default packages. Returns null when the app has no
     * componentName.
     */
    private String getKey(AppInfo appInfo, boolean matchComponent) {
        ComponentName component = appInfo.componentName;
        if (component == null) {
            return null;
        }
        String key;
        if (matchComponent) {
            key = component.flattenToString();
        } else {
            key = component.getPackageName();
        }
        return key;
    }

    /**
     * Reads the pkgName value of the provider's first row. Example: "[com.a, com.b]" becomes
     * "com.a,com.b" and then ["com.a", "com.b"]. For each package in that ranked order, it
     * collects every model entry whose target package matches, skipping the people-service
     * component class. The result is then filtered and trimmed by fillFromMetis. A null cursor or
     * an empty stripped value returns an empty list right away. A query error is logged, and
     * whatever was collected still goes to fillFromMetis.
     */
    private List<AppInfo> getPredictedAppsFromMetis(List<AppInfo> models, int numPredictedAppsShow) {
        ArrayList<AppInfo> list = new ArrayList<>(numPredictedAppsShow);
        Uri uri = Uri.parse(METIS_CONTENT_URI);
        ContentResolver contentResolver = LauncherApplication.getAppContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String pkgIndex = cursor.getString(cursor.getColumnIndex(METIS_COLUM_INDEX));
                    pkgIndex = pkgIndex.replaceAll("[\\[\\]]", "");
                    pkgIndex = pkgIndex.replaceAll(" ", "");
                    List<String> listsTr = List.of(pkgIndex.split(","));
                    // Splitting an empty string yields one empty element, so emptiness is checked
                    // on the string itself.
                    if (!TextUtils.isEmpty(pkgIndex)) {
                        for (String s : listsTr) {
                            // One package can contribute several entries, for example one per user
                            // or per launcher activity. fillFromMetis later drops repeats of the
                            // same component and user.
                            for (AppInfo appInfo : models) {
                                String pkg = "";
                                if (appInfo.getTargetComponent() != null) {
                                    pkg = appInfo.getTargetComponent().getPackageName();
                                }
                                if (pkg.equals(s)) {
                                    //剔除人脉服务容器
                                    if (!appInfo.componentName.getClassName().equals(
                                            BrandComponentUtils.getString(BrandComponentUtils
                                                    .OPLUS_PEOPLE_COMPONTNAME_CLASSNAME))) {
                                        list.add(appInfo);
                                    }
                                }
                            }
                        }
                    } else {
                        LogUtils.w(TAG, "getPredictedAppsFromMetis pkgName isEmpty return");
                        return list;
                    }
                }
            } else {
                LogUtils.w(TAG, "Metis provider error, cursor is null");
                return list;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error querying Metis provider", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fillFromMetis(list, numPredictedAppsShow);
    }

    /**
     * Deletes that package's rows for the user on the thread pool. The trailing "/" turns the
     * argument into the form every flattened component of the package begins with. ret stays -1 in
     * the log when the delete throws.
     */
    private void onPackageRemoved(int userId, String packageName) {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            int ret = -1;
            try {
                ret = PredictedDatabase.getInstance().predictedInfoDao()
                        .deletePackageWithUser(userId, packageName + "/");
            } catch (Exception e) {
                LogUtils.e(TAG, "onPackageRemoved: error occurs.", e);
            }
            LogUtils.d(TAG, "onPackageRemoved:" + packageName + ", userId=" + userId
                    + ", ret=" + ret);
        });
    }

    /**
     * Registered on the application context from the singleton's constructor, so it lives as long
     * as the process. A missing extra defaults to 0 and user 0 is skipped, so only a non-zero
     * removed user id triggers onUserRemoved.
     */
    private void registerUserRemovedBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_REMOVED);
        LauncherApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int userId = 0;
                if (intent != null) {
                    userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, 0);
                }
                if (userId != 0) {
                    onUserRemoved(userId);
                }
            }
        }, filter, null, null, Context.RECEIVER_EXPORTED);
    }

    public boolean canDisablePackage() {
        return mEnoughData;
    }

    /**
     * Marks the component ignored for the user with the current time. If it has no row yet, it
     * inserts one with launch count 0, so getEnabledCursor stops offering it and fillFromMetis and
     * the default filter skip it. This runs on the caller's thread, and only SQLiteException is
     * caught.
     */
    public void disablePackage(String component, int user) {
        long t1 = System.currentTimeMillis();
        try {
            PredictedInfo info = PredictedDatabase.getInstance().predictedInfoDao()
                    .getInfoByUser(component, user);
            if (info != null) {
                info.mIgnored = true;
                info.mIgnoreTime = t1;
                info.mUser = user;
                PredictedDatabase.getInstance().predictedInfoDao().update(info);
            } else {
                info = new PredictedInfo();
                info.mComponent = component;
                info.mIgnored = true;
                info.mIgnoreTime = t1;
                info.mUser = user;
                info.mLaunchCount = 0;
                PredictedDatabase.getInstance().predictedInfoDao().insert(info);
            }
        } catch (SQLiteException e) {
            LogUtils.e(TAG, "PredictedDatabase Error e=" + e.getMessage());
        }
    }

    /**
     * Places each ad entity into layoutApps in place. A package the app filter would not show for
     * the current user is evicted from the ad cache and skipped. Old copies of the package are
     * removed, and a new AppInfo carrying the ad intent is inserted at the old slot or at the
     * server position. If no AppInfo is found or the entity has no intent, the removed copies are
     * not put back. The method then records the visible slots and returns a new list copied from
     * layoutApps.
     */
    public List<AppInfo> getAdvertisementApps(
            Context context, int numAllAppsColumns, int appsRow, List<AppInfo> layoutApps) {
        mSystemUiAdList = GlobalSearchAdServer.getsInstance().getAdList();
        if (mSystemUiAdList != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "mSystemUiAdList = "
                        + mSystemUiAdList.getRequestId()
                        + " , numAllAppsColumns = "
                        + numAllAppsColumns
                        + " , appsRow = "
                        + appsRow
                        + " ,listArray:"
                        + Arrays.toString(mSystemUiAdList.getEntityArray()));
            }
            for (SystemUiAdEntity systemUiAdEntity : mSystemUiAdList.getEntityArray()) {
                // A new filter is built for every entity. It checks the package for the current
                // process user with flag value 0.
                OplusAppFilter appFilter = OplusAppFilter.newInstance(context);
                boolean appVisible =
                        appFilter.shouldShowApp(systemUiAdEntity.getPkgName(), Process.myUserHandle(), 0);
                if (!appVisible) {
                    GlobalSearchAdServer.getsInstance().onRemoveAdAppCache(systemUiAdEntity.getPkgName());
                    continue;
                }
                int adPosition = getAdvertisementAppPosition(systemUiAdEntity, layoutApps);
                if (adPosition == -1) {
                    //未查找到重复广告，是服务器下发的新广告
                    adPosition = systemUiAdEntity.getPosition();
                }
                AppInfo appInfo =
                        PredictionAppsCommercialHelper.findAppInfo(systemUiAdEntity.getPkgName());
                if (appInfo != null) {
                    if (systemUiAdEntity.getIntent() != null) {
                        // The ad intent is set on a new AppInfo instance, not on the one
                        // findAppInfo returned.
                        AppInfo dupFolderAppInfo = new AppInfo(appInfo);
                        dupFolderAppInfo.setIntent(systemUiAdEntity.getIntent());
                        layoutApps.add(adPosition, dupFolderAppInfo);
                    }
                }
            }
        } else if (LogUtils.isLoggableInfo()){
            LogUtils.i(TAG, "mSystemUiAdList is  null");
        }

        List<AppInfo> newRecommendedApps = new ArrayList<>(layoutApps);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "newRecommendedApps:" + newRecommendedApps);
        }
        // Exposure slots are filled from the returned copy, so later changes to layoutApps do not
        // affect them.
        onExposureStart(numAllAppsColumns, appsRow, newRecommendedApps);
        return newRecommendedApps;
    }

    public String[] getExposureApp() {
        return mExposureApp;
    }

    /**
     * Returns the slot index of the first match, or -1 when there is no match or
     * getAdvertisementApps has not run yet.
     */
    public int getExposureAppPosition(String packageName) {
        if (mExposureApp != null) {
            for (int i = 0; i < mExposureApp.length; i++) {
                if (mExposureApp[i] != null && mExposureApp[i].equals(packageName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public SystemUiAdList getSystemUiAdList() {
        return mSystemUiAdList;
    }

    public void init() {
        mDao = PredictedDatabase.getInstance().predictedInfoDao();
    }

    /**
     * Each package becomes its own background delete task. Calling with no packages does nothing.
     */
    public void onPackagesRemoved(int userId, String... packages) {
        if (packages.length > 0) {
            for (String packageName : packages) {
                onPackageRemoved(userId, packageName);
            }
        }
    }

    /**
     * Removes every row of the user on the thread pool. Only a failure to open the database file
     * is caught here.
     */
    public void onUserRemoved(int userId) {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                int ret = PredictedDatabase.getInstance().predictedInfoDao().deleteUser(userId);
                LogUtils.d(TAG, "onUserRemoved:" + ", userId=" + userId + ", ret=" + ret);
            } catch (SQLiteCantOpenDatabaseException e) {
                LogUtils.e(TAG, "can't open database file.");
            }
        });
    }

    /**
     * With matchComponent, the "package/class" key is cut to the package before LauncherApps is
     * asked whether to hide it from suggestions for that user. A null component is never hidden.
     */
    public boolean shouldHideFromSuggestions(String component, boolean matchComponent,
                                             int userId) {
        if (matchComponent && component != null) {
            int index = component.indexOf("/");
            component = component.substring(0, index);
        }
        if (mLauncherApps == null) {
            mLauncherApps = LauncherApplication.getAppContext().getSystemService(LauncherApps.class);
        }
        if (component != null && mLauncherApps.shouldHideFromSuggestions(component,
                UserHandle.of(userId))) {
            LogUtils.d(TAG, "filterApp, shouldHideFromSuggestions package: " + component);
            return true;
        }
        return false;
    }

    /**
     * Replaces mExposureApp with a fresh array on each call. With 4 columns and 2 rows there are 8
     * slots: 10 apps record the first 8 packages, and 5 apps leave slots 5 to 7 null.
     */
    private void onExposureStart(
            int numAllAppsColumns, int appsRow, List<AppInfo> newRecommendedApps) {
        mExposureApp = new String[numAllAppsColumns * appsRow];
        for (int i = 0; i < newRecommendedApps.size(); i++) {
            if (i < numAllAppsColumns * appsRow
                    && newRecommendedApps.get(i).getTargetComponent() != null) {
                mExposureApp[i] = newRecommendedApps.get(i).getTargetComponent().getPackageName();
            }
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder str = new StringBuilder("mExposureApp:");
            str.append(Arrays.toString(mExposureApp));
            LogUtils.d(TAG, str.toString());
        }
    }

    /**
     * Reports only items with a target component, using its flattened form as the database key.
     * The background report is handed to LauncherCardUtil.checkAnimaRunning with the launcher. If
     * no Launcher activity exists, the launch is not recorded.
     */
    public void reportAppLaunch(ItemInfo info) {
        if (info == null || info.getTargetComponent() == null) {
            return;
        }

        String component = info.getTargetComponent().flattenToString();
        if (TextUtils.isEmpty(component)) {
            LogUtils.i(TAG, "reportAppLaunch, component is null");
            return;
        }

        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null) {
            Runnable task = () -> reportAppLaunchInBackground(info, component);
            LauncherCardUtil.checkAnimaRunning(launcher, task);
        }
    }

    /**
     * Fills up to numPredictedAppsShow slots in stages: provider ranking, then enabled history
     * rows, then default packages, then disabled history rows. Later stages run only while slots
     * remain, and addAppByUser keeps a component or package from appearing twice for the same
     * user. Example: with 8 wanted, 5 from the provider, 1 from history and 1 default leave one
     * slot for a disabled row, which is then re-enabled. mEnoughData records whether every slot
     * was filled.
     */
    public List<AppInfo> getPredictedApps(int numPredictedAppsShow) {
        long t1 = System.currentTimeMillis();
        // The model's background all-apps list is used directly, without copying. The history and
        // default stages only read it.
        ArrayList<AppInfo> sourceApps =
                LauncherAppState.INSTANCE.get(LauncherApplication.getAppContext()).getModel()
                        .mBgAllAppsList.data;
        List<AppInfo> recommendedApps = getPredictedAppsFromMetis(sourceApps, numPredictedAppsShow);
        // The provider alone filled every slot, so the database is not read at all.
        if (recommendedApps.size() >= numPredictedAppsShow) {
            mEnoughData = true;
            LogUtils.i(TAG, "getPredictedApps ret.size(): " + recommendedApps.size());
            return recommendedApps;
        }
        Cursor enabledCursor = PredictedDatabase.getInstance().predictedInfoDao().getEnabledCursor();
        fillFromCursor(numPredictedAppsShow, recommendedApps, sourceApps, 0, enabledCursor);
        // The count is taken from the list size, because the provider picks were added before the
        // enabled rows.
        int count = recommendedApps.size();
        LogUtils.i(TAG, "getPredictedApps after enabledCursor, count = " + count);
        if (count < numPredictedAppsShow) {
            List<String> defaultPackages = filterDisabledDefaultPackageNames(DEFAULT_PACKAGES);
            // Defaults are matched by package for the process's own user, so the first launcher
            // entry of each package found in sourceApps is used.
            for (int i = 0; i < defaultPackages.size() && count < numPredictedAppsShow;
                    i++) {
                AppInfo defaultApp =
                        addAppByUser(defaultPackages.get(i), false, sourceApps, recommendedApps, Process.myUserHandle().getIdentifier());
                if (defaultApp != null) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "getPredictedApps from default packages, "
                                + defaultPackages.get(i) + " defaultPackage size=" + defaultPackages.size()
                                + " title=" + defaultApp.title);
                    }
                    ++count;
                }
            }
        }
        count = recommendedApps.size();
        if (count < numPredictedAppsShow) {
            // Disabled rows are the last resort. Each one that makes it into the list has its
            // ignored flag and time cleared and is saved, so it counts as enabled in later runs.
            Cursor disabledCursor = PredictedDatabase.getInstance().predictedInfoDao().getDisabledCursor();
            List<PredictedInfo> disabledApps = fillFromCursor(numPredictedAppsShow, recommendedApps, sourceApps, count, disabledCursor);
            for (PredictedInfo info : disabledApps) {
                info.mIgnored = false;
                info.mIgnoreTime = 0;
                PredictedDatabase.getInstance().predictedInfoDao().update(info);
            }

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "getPredictedApps after disabledCursor, count = " + recommendedApps.size());
            }
        }
        int t = recommendedApps.size();
        // A shortfall after every stage leaves mEnoughData false, and canDisablePackage() then
        // reports false.
        mEnoughData = t >= numPredictedAppsShow;
        if (LogUtils.isLoggableInfo()) {
            StringBuilder sb = new StringBuilder();
            sb.append("getPredictedApps count = ").append(t).append(" cost = ").append(System.currentTimeMillis() - t1);
            LogUtils.i(TAG, sb.toString());
        }
        return recommendedApps;
    }
}
