/*
 * Manages video ads on the device. It fetches the ad list and the daily schedules through web
 * tasks and caches them as JSON in SettingsManager.AdCache. It downloads each ad as an mp4 into
 * the ad directory and keeps a per-ad status map, holding the file path, play count and download
 * state, which is persisted as JSON. On playback, getAdId reads today's schedule for the current
 * hour, takes the first eligible id from the queue ids and then from the free ids, and launches
 * the video activity; with no eligible id it asks the activity for the startup ad. Impressions are
 * appended to a cached list and uploaded, and the cache is cleared when the server answers with
 * output code 1.
 */
package com.tortafen.ads.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortafen.ads.Macro;
import com.tortafen.ads.activity.UiSurfaceViewVideoActivity;
import com.tortafen.ads.model.AdImpression;
import com.tortafen.ads.model.GetVideoAdRealTimeResult;
import com.tortafen.ads.model.QueueData;
import com.tortafen.ads.model.UploadAdImpressionResult;
import com.tortafen.ads.model.VideoAd;
import com.tortafen.ads.model.VideoAdResult;
import com.tortafen.ads.model.VideoAdStatus;
import com.tortafen.ads.model.VideoSchedule;
import com.tortafen.ads.model.VideoScheduleHour;
import com.tortafen.ads.model.VideoScheduleResult;
import com.tortafen.ads.utils.AdDebugHelper;
import com.tortafen.ads.utils.DataDirectoryHelper;
import com.tortafen.ads.utils.DownloadManager.DefaultRetryPolicy;
import com.tortafen.ads.utils.DownloadManager.DownloadRequest;
import com.tortafen.ads.utils.DownloadManager.DownloadStatusListener;
import com.tortafen.ads.utils.DownloadManager.ThinDownloadManager;
import com.tortafen.ads.utils.FileApi;
import com.tortafen.ads.utils.MemberHelper;
import com.tortafen.ads.utils.SettingsManager;
import com.tortafen.ads.utils.UtilityApi;
import com.tortafen.ads.web.api.GetVideoAdRealTimeTask;
import com.tortafen.ads.web.api.GetVideoAdTask;
import com.tortafen.ads.web.api.GetVideoScheduleTask;
import com.tortafen.ads.web.api.UploadAdClickTask;
import com.tortafen.ads.web.api.UploadAdImpressionTask;
import com.tortafen.ads.web.api.UploadAdSkipTask;
import com.tortafen.ads.web.api.WebApiInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Every member is static, so shared state lives either in settings or in the two static fields
 * near the end of the class, and it is shared by every caller in the process.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";

    public static String HLS_V4 = "(format=m3u8-aapl)"; //添加此字尾最多只支援到Ver.4的m3u8
    /**
     * getMultiRateUrl appends this suffix directly to the end of a URL, so it is added as given,
     * with no separator.
     */
    public static String HLS_V3 = "(format=m3u8-aapl-v3).m3u8"; //添加此字尾最保險，但注意所有Local的廣告都保留mp4

    public static final int TYPE_URL = 1;
    public static final int TYPE_COUPON_ID = 2;
    public static final int TYPE_PACKAGE_NAME = 3;


    /*
     *     功能：
     *     判斷本機端影片種類
     *  參數：
     *     context : 宣告
     *     adId : 廣告ID
     *  回傳值：true:是串流廣告 false: 是下載後的mp4廣告
     */
    public static boolean checksNotFindLocalVideoAd(Context context, String adId) {

        // Returns false only when the persisted status marks the ad as downloaded and the mp4
        // named after adId exists. Every other case returns true: no stored map, no entry for the
        // id, a download still running, or a file removed after it finished. downloadVideo uses
        // the true result to queue the ad again.
        HashMap<String, VideoAdStatus> videoAdStatusMap = getVideoAdStatusMap(context);
        VideoAdStatus videoAdStatus = new VideoAdStatus();


        // The extra get() check covers a key stored with a null value, which containsKey alone
        // would let through.
        if ((videoAdStatusMap != null) && (videoAdStatusMap.containsKey(adId)) && videoAdStatusMap.get(adId) != null) {
            videoAdStatus = videoAdStatusMap.get(adId);
        }

        if (videoAdStatus != null && videoAdStatus.getDownloadComplete()) {
            // The path is rebuilt from the ad directory and the id rather than read from the
            // entry's file path, by plain concatenation: id A12 gives the directory string
            // followed by A12.mp4.
            File file = new File(DataDirectoryHelper.getADPath(context) + adId + ".mp4");

            if (file.exists()) {
                return false;
            }
        }

        return true;
    }

    /*
    *   功能：
    *   將下載後SD卡上已刪除影片,且本機端保留影片檔案做刪除
    *   參數:
    *   context : 宣告
    *   <p/>
    *   檢查流程:
    *   先比對本機端的影片FileName與VideoAdList(待播放列表）比對
    *   1. 有一樣會 pass
    *   2. 不一手會 刪除
    */
    public static void checkAndDeleteLocalVideoAd(Context context) {
        // Nothing is deleted unless the cached ad list, the status map and the directory listing
        // are all non-empty. If any one of them is null or empty, every file stays on disk.
        boolean saveLocalVideoAd = false;

        ArrayList<VideoAd> videoAdList = getVideoAdList(context);

        if (videoAdList != null && videoAdList.size() > 0) {

            HashMap<String, VideoAdStatus> videoAdStatusMap = getVideoAdStatusMap(context);

            if (videoAdStatusMap != null && videoAdStatusMap.size() > 0) {

                /* 抓取所有的FileName */
                ArrayList<String> localVideoAdList = getLocalVideoAdList(context);

                if (localVideoAdList != null && localVideoAdList.size() > 0) {

                    for (int i = 0; i < localVideoAdList.size(); i++) {
                        // Reset for each file, so a file is kept only when some entry of the ad
                        // list matches it in this pass.
                        saveLocalVideoAd = false;

                        String localFileName = localVideoAdList.get(i);

                        if (UtilityApi.checkStringNotEmpty(localFileName)) {
                            AdDebugHelper.debugLog(TAG, "localFileName:" + localFileName);

                            try {
                                for (int y = 0; y < videoAdList.size(); y++) {
                                    // A file is kept when its name without .mp4 equals an id in
                                    // the ad list and the status map marks that id as downloaded.
                                    // Example: the list holds A12 and B7, and A12 is complete. The
                                    // local file A12 is kept, and the local file C3 is deleted
                                    // because no list entry has that id.
                                    Boolean checkAdId = UtilityApi.checkStringNotEmpty(videoAdList.get(y).getAdId()) && videoAdList.get(y).getAdId().equals(localFileName);
                                    // This test depends only on the file name, not on y, so it
                                    // gives the same answer on every pass of the inner loop.
                                    Boolean checkVideoAdStatus = videoAdStatusMap.get(localFileName) != null && videoAdStatusMap.get(localFileName).getDownloadComplete();

                                    if (checkAdId && checkVideoAdStatus) {
                                        AdDebugHelper.debugLog(TAG, "本機端的FileName有存在VideoAdList(待播放列表)上,而且下載完成");
                                        saveLocalVideoAd = true;
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            if (!saveLocalVideoAd) {
                                AdDebugHelper.debugLog(TAG, "localFileName:" + localFileName + " 不在待播放的List上或下載未完成");

                                try {
                                    // The local file name is checked before deleting, whatever
                                    // the number of ads in the list.
                                    if (localFileName != null) {
                                        // The path is rebuilt with the .mp4 suffix added back, so
                                        // a directory entry whose name never had that suffix maps
                                        // to a path that does not exist, and deleteLocalVideoAd
                                        // then does nothing.
                                        deleteLocalVideoAd(DataDirectoryHelper.getADPath(context) + localFileName + ".mp4");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /* 刪除本機影片 */
    public static void deleteLocalVideoAd(String FilePath) throws IOException {
        // File.delete reports failure through its boolean result rather than by throwing. That
        // result is discarded here, so a failed delete goes unnoticed by callers.
        File file = new File(FilePath);


        if (file.exists()) {
            file.delete();
        }
    }

    /*
    *   功能：
    *   抓取Ad folder下所有檔名,並把.mp4字眼拿掉
    *   參數：
    *   context：宣告
    *   回傳值:
    *   ArrayList<String>
    */
    public static ArrayList<String> getLocalVideoAdList(Context context) {
        // Returns null rather than an empty list when the listing fails. File.list returns null
        // for a missing or unreadable folder, and reading fileNames.length then throws, which the
        // catch turns into a null result.
        ArrayList<String> localVideoList = null;

        String folderPath = DataDirectoryHelper.getADPath(context);

        try {
            File folder = new File(folderPath);
            String[] fileNames = folder.list();

            localVideoList = new ArrayList<>();

            for (int i = 0; i < fileNames.length; i++) {
                String fileName = fileNames[i];

//              略過.nomedia檔案
                if (!fileName.equals(".nomedia")) {
//              將.mp4字眼拿掉
                    localVideoList.add(fileName.replace(".mp4", ""));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            localVideoList = null;
        }

        return localVideoList;
    }

    public static ArrayList<VideoAd> getVideoAdList(Context context) {
        // Parses the cached JSON on each call. It returns null when the cache is empty or the
        // parsed output code is not 1, so callers must check for null.
        ArrayList<VideoAd> videoAdList = null;

        String result = SettingsManager.AdCache.getVideoAdCache(context);

        if (UtilityApi.checkStringNotEmpty(result)) {
            VideoAdResult videoAdResult = new VideoAdResult(result);

            if (videoAdResult.getOutputCode() == 1) {
                videoAdList = videoAdResult.getVideoAdList();
            }
        }

        return videoAdList;
    }

    public static String getVideoAdListStr(Context context) {
        // Applies the same validity test as getVideoAdList but returns the raw cached string
        // instead of the parsed list, and null when that test fails.
        String videoAdList = null;

        String result = SettingsManager.AdCache.getVideoAdCache(context);

        if (UtilityApi.checkStringNotEmpty(result)) {
            VideoAdResult videoAdResult = new VideoAdResult(result);

            if (videoAdResult.getOutputCode() == 1) {
                videoAdList = result;
            }
        }

        return videoAdList;
    }

    public static void setVideoAdCache(Context context, String data) {
        SettingsManager.AdCache.setVideoAdCache(context, data);
        // The timestamp written here is the value getVideoAdTask passes to Macro.checkUpdatedTime
        // with its 30-minute window.
        SettingsManager.AdCache.setVideoAdCacheLastUpdated(context);
    }

    public static void setVideoAdStatusMap(Context context, HashMap<String, VideoAdStatus> videoAdStatusMap) {
        // The whole map is serialized and replaces the stored copy. There is no merge, so
        // whichever caller writes last sets what later readers see.
        String videoAdStatusData = new Gson().toJson(videoAdStatusMap);

        SettingsManager.AdCache.setVideoAdStatusData(context, videoAdStatusData);
    }


    public static HashMap<String, VideoAdStatus> getVideoAdStatusMap(Context context) {
        HashMap<String, VideoAdStatus> videoAdStatusMap = null;
        // Returns null when nothing is stored. The anonymous TypeToken subclass keeps the generic
        // type, so Gson builds VideoAdStatus values instead of plain maps.
        String videoAdStatusData = SettingsManager.AdCache.getVideoAdStatusData(context);

        if (UtilityApi.checkStringNotEmpty(videoAdStatusData)) {
            final Gson gson = new Gson();

            final Type listType = new TypeToken<HashMap<String, VideoAdStatus>>(){}.getType();

            videoAdStatusMap = gson.fromJson(videoAdStatusData,listType);
        }

        return videoAdStatusMap;
    }

    public static void saveVideoScheduleToLocal(final Context context, ArrayList<VideoSchedule> videoScheduleList) {
        // Each schedule is stored under its own date key with override on, so a fresh response
        // replaces older entries for the same day. The update timestamp is set only when the list
        // is non-empty.
        if (videoScheduleList != null && videoScheduleList.size() > 0) {
            //設定存入本層的時戳
            SettingsManager.AdCache.setVideoScheduleCacheLastUpdated(context);

            for (VideoSchedule videoSchedule : videoScheduleList) {
                saveVideoScheduleToLocal(context, videoSchedule, true);
            }
        }
    }

    public static void saveVideoSchedule(Context context, String videoSchedule) {
        // Stores the whole raw response under one key. getQueue does not read it; it reads the
        // per-date entries.
        SettingsManager.AdCache.setVideoScheduleCache(context, videoSchedule);
    }

    public static String getVideoSchedule(Context context) {
        return SettingsManager.AdCache.getVideoScheduleCache(context);
    }

    public static void saveVideoScheduleToLocal(Context context, VideoSchedule videoSchedule) {
        // Defaults to no override, so an existing non-empty entry for that date is left unchanged.
        saveVideoScheduleToLocal(context, videoSchedule, false);
    }

    public static void saveVideoScheduleToLocal(Context context, VideoSchedule videoSchedule, boolean bOverride) {
        if (videoSchedule != null &&
                UtilityApi.checkStringNotEmpty(videoSchedule.getYear()) &&
                UtilityApi.checkStringNotEmpty(videoSchedule.getMonth()) &&
                UtilityApi.checkStringNotEmpty(videoSchedule.getDay())) {


            // The key joins year, month and day exactly as the schedule gives them, so year Y,
            // month 3, day 5 gives Y-3-5. getQueue looks up with getDate's yyyy-M-d form, so a
            // lookup matches only when the schedule's month and day have no leading zeros.
            String dateKey = videoSchedule.getYear() + "-" + videoSchedule.getMonth() + "-" + videoSchedule.getDay();

            if (bOverride) {
                AdDebugHelper.debugLog(TAG, "ScheduleToLocal 直接覆蓋存入");
                String glsonData = new Gson().toJson(videoSchedule);
                SettingsManager.AdCache.setVideoScheduleCache(context, dateKey, glsonData);
            } else {
                // Without override, an entry is written only when the key has no non-empty value
                // yet.
                if (!UtilityApi.checkStringNotEmpty(SettingsManager.AdCache.getVideoScheduleCache(context, dateKey))) {
                    String glsonData = new Gson().toJson(videoSchedule);
                    SettingsManager.AdCache.setVideoScheduleCache(context, dateKey, glsonData);
                }
            }
        }
    }

    /* 正式播放廣告的方法 */
    public static void playAdVideo(Context context) {
        AdDebugHelper.debugLog(TAG, "playAdVideo() 播放離線下載廣告");

        // getAdId has a side effect: when it picks an id from the queue, that ad's count is
        // reduced and the status map is saved, so each call uses up one play.
        String adId = getAdId(context);
        String adIdPath = AdsManager.getVideoPath(context, adId);

        AdDebugHelper.debugLog(TAG, "adId:" + adId);
        AdDebugHelper.debugLog(TAG, "adIdPath:" + adIdPath);

        // Both the id and a stored path must be non-empty. getVideoPath returns an empty string
        // for an id with no status entry, which leads to the startup branch.
        if (UtilityApi.checkStringNotEmpty(adId) && UtilityApi.checkStringNotEmpty(adIdPath)) {
            Intent killerIntent = UiSurfaceViewVideoActivity.Intent(context, adId, adIdPath);
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and Android
            // refuses startActivity from a non-Activity context without it.
            killerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(killerIntent);


        } else {
//            adId , local Video URL為空(開機廣告)
            AdDebugHelper.debugLog(TAG, "播放開機廣告");
            // An empty id together with the STARTUP path is what this method passes when no
            // downloaded ad qualifies.
            Intent killerIntent = UiSurfaceViewVideoActivity.Intent(context, "", "STARTUP");
            killerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(killerIntent);
        }

    }

    /*
     * 功能：
     * 取得要播放的庫告ID
     * 參數 :
     * context：宣告
     * 回傳值:
     * queue_id
     */
    public static String getAdId(Context context) {
        QueueData queueData = getQueue(context);
        // The result is never null. It is an empty string when today has no schedule for the
        // current hour or no listed ad qualifies.
        String adId = "";

        if (queueData != null && UtilityApi.checkStringNotEmpty(queueData.getQueue())) {
            adId = getAndCheckQueueId(context, queueData);

            if (UtilityApi.checkStringNotEmpty(adId)) {
                return adId;
            }
        }

        return adId;
    }


    /* 取得正確要播放的廣告(queue_id) */
    public static String getAndCheckQueueId(Context context, QueueData queueData) {
        // Works in two passes: queue ids first, where a chosen id uses up one count, then free
        // ids, which are returned without changing any count. Within each pass the order is
        // whatever the shuffle iterators of QueueData give.
        String adId = "";
        HashMap<String, VideoAdStatus> videoAdStatusMap = getVideoAdStatusMap(context);

        // A non-empty queue string is needed even to reach the free pass. With an empty queue and
        // ids only in free, the result is an empty string.
        if (UtilityApi.checkStringNotEmpty(queueData.getQueue()) && videoAdStatusMap != null) {

            //Queue
            Iterator queueIte = queueData.getQueueShuffle();

            if (queueIte != null) {
                while (queueIte.hasNext()) {
                    // Ids come from toString of each element. An id with no status entry, meaning
                    // it was never queued for download, is skipped.
                    adId = queueIte.next().toString();

                    if (videoAdStatusMap.containsKey(adId) && videoAdStatusMap.get(adId) != null) {
                        VideoAdStatus videoAdStatus = videoAdStatusMap.get(adId);

                        // VideoAdStatus.checkCanPlay decides whether an entry may play, using its
                        // own stored fields and the context.
                        if (videoAdStatus != null && videoAdStatus.checkCanPlay(context)) {

                            //queue:可刪除
                            videoAdStatusMap.get(adId).reduceCount();
                            // The reduced count is saved to settings before returning, so the next
                            // call, which reloads the map, sees the lower count.
                            setVideoAdStatusMap(context, videoAdStatusMap);

                            //存有返回值，且count >0
                            return adId;
                        }
                    }
                    //Queue的adid找不到local檔案則跳過，繼續找尋下一個
                }
            }

            //Free
            Iterator freeIte = queueData.getFreeShuffle();

            if (freeIte != null) {
                while (freeIte.hasNext()) {
                    adId = freeIte.next().toString();

                    if (videoAdStatusMap.containsKey(adId) && videoAdStatusMap.get(adId) != null) {
                        VideoAdStatus videoAdStatus = videoAdStatusMap.get(adId);

                        // Free ids pass the same eligibility check, but nothing is decremented or
                        // saved for them.
                        if (videoAdStatus != null && videoAdStatus.checkCanPlay(context)) {

                            //Free:不計數
                            //存有返回值，且count >0
                            return adId;
                        }
                    }
                }
            }
        }

        // Also returned when no status map is stored, so callers fall back to the startup ad.
        return "";
    }

    /*
    *    功能：
    *    從Cache抓取最新排程，取出queue與free
    *    參數：
    *    context：宣告
    *    回傳值
    *    QueueData
     */
    public static QueueData getQueue(Context context) {
        String date = getDate();
        String hour = getHour();

        // The method returns null, not this empty object, whenever today has no stored schedule,
        // the schedule has no hours, or no hour entry matches.
        QueueData queueData = new QueueData();

        if (UtilityApi.checkStringNotEmpty(date)) {
            queueData.setDate(date);
            // Reads the per-date entry written by saveVideoScheduleToLocal, under today's key in
            // yyyy-M-d form.
            String videoScheduleStr = SettingsManager.AdCache.getVideoScheduleCache(context, date);

            if (UtilityApi.checkStringNotEmpty(videoScheduleStr)) {


                final Gson gson = new Gson();

                final Type type = new TypeToken<VideoSchedule>() {
                }.getType();

                VideoSchedule videoSchedule = gson.fromJson(videoScheduleStr, type);


                // A schedule that parses to null or has no hour list gives a null result, the same
                // as a missing entry.
                if (videoSchedule != null && videoSchedule.getHourList() != null && videoSchedule.getHourList().size() > 0) {


                    queueData.setVideoSchedule(videoSchedule);

                    for (VideoScheduleHour videoScheduleHour : videoSchedule.getHourList()) {
                        // The first hour entry whose string ends with the current hour string is
                        // used, and later entries are not checked.
                        if (videoScheduleHour.getHour().endsWith(hour)) {

                            queueData.setHour(hour);
                            // The queue and free values are copied from the matched hour entry.
                            // getAndCheckQueueId then walks them through the shuffle iterators of
                            // QueueData.
                            queueData.setQueue(videoScheduleHour.getQueue());
                            queueData.setFree(videoScheduleHour.getFree());
                            queueData.setVideoScheduleHour(videoScheduleHour);

                            return queueData;
                        }
                    }
                }
            }
        }

        return null;
    }


    public static String getDate() {
        // The yyyy-M-d pattern has no zero padding, so month 3 and day 5 format as 3 and 5,
        // matching the dateKey form. It uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        return sdf.format(new Date());
    }

    public static String getHour() {
        // The H pattern gives the hour 0 to 23 without padding, for example 9 for nine in the
        // morning and 21 for nine at night.
        SimpleDateFormat sdf = new SimpleDateFormat("H");
        return sdf.format(new Date());
    }

    /*
    * 功能:
    * 取得本機廣告路徑
    * 參數：
    * context
    * adId
    * 回傳值：FilePath
     */
    public static String getVideoPath(Context context, String adId) {
        // Returns the path recorded when the download was queued, which is the destination Uri
        // string, or an empty string with no entry. It checks neither download completion nor
        // whether the file exists.
        HashMap<String, VideoAdStatus> videoAdStatusMap = AdsManager.getVideoAdStatusMap(context);

        if ((videoAdStatusMap != null) && (videoAdStatusMap.containsKey(adId)) && videoAdStatusMap.get(adId) != null) {
                return videoAdStatusMap.get(adId).getFilePath();
        }

        return "";
    }

    /* 功能：
     *	寫入AdImpression
     *參數：
    * context adid
     */
    public static void saveAdImpressionCache(Context context, String adid) {
        // A null context or an empty adid makes this a no-op. Otherwise it reads the stored JSON
        // list, appends one record and writes the whole list back.
        if (context != null && UtilityApi.checkStringNotEmpty(adid)) {
            AdImpression adImpression = new AdImpression();
            // The new record is filled from the context and adid before the stored list is read.
            adImpression.setAdImpression(context, adid);

            String adImpressionListStr = SettingsManager.AdCache.getAdImpressionCache(context);

            if (UtilityApi.checkStringNotEmpty(adImpressionListStr)) {

                final Gson gson = new Gson();

                final Type listType = new TypeToken<ArrayList<AdImpression>>() {
                }.getType();

                ArrayList<AdImpression> adImpressionList = gson.fromJson(adImpressionListStr, listType);

                adImpressionList.add(adImpression);

                String adImpressionCache = new Gson().toJson(adImpressionList);

                SettingsManager.AdCache.setAdImpressionCache(context, adImpressionCache);

            } else {
                // With no cache yet, or after clearAdImpressionCache stored an empty string, a new
                // one-element list is started.
                ArrayList<AdImpression> adImpressionList = new ArrayList<>();
                adImpressionList.add(adImpression);

                String adImpressionCache = new Gson().toJson(adImpressionList);

                SettingsManager.AdCache.setAdImpressionCache(context, adImpressionCache);
            }
        }
    }

    /* 功能：
     *	取得總表快取的內容
     *	<p/>
     *	1.context為空時，return null
     *  2.米有內容return null
     *  3.內容若是空字串
     *  return null
     *  */
    public static ArrayList<AdImpression> getAdImpressionCache(Context context) {
        // Parses the stored JSON list. The comment above gives the null cases; a non-empty result
        // holds every impression not yet cleared.
        ArrayList<AdImpression> adImpressionList = null;

        if (context != null) {
            String adImpressionListStr = SettingsManager.AdCache.getAdImpressionCache(context);

            if (UtilityApi.checkStringNotEmpty(adImpressionListStr)) {
                final Gson gson = new Gson();

                final Type listType = new TypeToken<ArrayList<AdImpression>>() {
                }.getType();

                adImpressionList = gson.fromJson(adImpressionListStr, listType);
            }
        }

        return adImpressionList;
    }

    /* 清除總表快取內容 */
    public static void clearAdImpressionCache(Context context) {
        if (context != null) {
            // Stores an empty string instead of removing the key. Readers treat an empty value as
            // no cache, so the next impression starts a new list.
            SettingsManager.AdCache.setAdImpressionCache(context, "");
        }
    }

    /* 開機廣告即時撈取 */
    public static void getVideoAdRealTimeTaskTask(final Context context, boolean bDownload) {
        new GetVideoAdRealTimeTask(context, false,
                new WebApiInterface() {
                    @Override
                    public void onResultDone(String result) {
                        if (UtilityApi.checkStringNotEmpty(result)) {
                            GetVideoAdRealTimeResult videoAdRealTimeResult = new GetVideoAdRealTimeResult(result);

                            switch (videoAdRealTimeResult.getOutputCode()) {
                            }
                        }
                    }
                }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /* Part1.連線拿資料 */
    public static void getVideoAdTask(final Context context, final boolean bDownload) {

        // Fetches only when Macro.checkUpdatedTime rejects the last update time against a window
        // of 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes. Otherwise the call does nothing
        // and the cached list stays as it is.
        if (!Macro.checkUpdatedTime(SettingsManager.AdCache.getVideoAdCacheLastUpdated(context), 1000 * 60 * 30)) {
            // Each call builds a new executor with Executors.newCachedThreadPool for the task. The
            // result arrives in onResultDone.
            new GetVideoAdTask(context, false,
                    new WebApiInterface() {
                        @Override
                        public void onResultDone(String result) {
                            if (UtilityApi.checkStringNotEmpty(result)) {

                                VideoAdResult videoDataResult = new VideoAdResult(result);

                                switch (videoDataResult.getOutputCode()) {
                                    case 1: //Get (ondownloadComplete)-> Send

                                        //存入無論超不超過時戳都要更新cache
                                        setVideoAdCache(context, result);

                                        if (bDownload) {
                                            // Downloads use the list parsed from this response, so
                                            // download ids are set on these VideoAd objects, which
                                            // the download callbacks later search by id.
                                            AdsManager.downloadVideo(context, videoDataResult.getVideoAdList());
                                        }

                                        break;

                                    default:
                                        break;
                                }

                            }
                        }
                    }).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /* Part3. 連線拿資料 */
    public static void getVideoScheduleTask(final Context context) {
//          如果沒有超過時戳版次將不進行更新
        if (!Macro.checkUpdatedTime(SettingsManager.AdCache.getVideoScheduleCacheLastUpdated(context), 1000 * 60 * 30)) {
            // The same 30-minute rule applies here, but it checks the schedule timestamp, which
            // saveVideoScheduleToLocal sets when it stores a non-empty list.
            new GetVideoScheduleTask(context, false,
                    new WebApiInterface() {
                        @Override
                        public void onResultDone(String result) {
                            if (UtilityApi.checkStringNotEmpty(result)) {
                                VideoScheduleResult videoScheduleResult = new VideoScheduleResult(result);

                                switch (videoScheduleResult.getOutputCode()) {
                                    case 1: //Get (ondownloadComplete)-> Send
                                        // Output code 1 stores each day's schedule with override
                                        // on, then keeps the raw response under its own key.
                                        AdsManager.saveVideoScheduleToLocal(context, videoScheduleResult.getVideoScheduleList());

                                        AdsManager.saveVideoSchedule(context, result);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /* 先將這益次播放庫告的adid存入快取總表 */
    public static void checkAndUploadAdImpressionTask(Context context, String adid) {
        if (UtilityApi.checkStringNotEmpty(adid)) {
            // The impression is cached first, so it is kept even without a network and goes out
            // with the next upload that succeeds.
            AdsManager.saveAdImpressionCache(context, adid);

            if (UtilityApi.isNetworkWorking(context)) {
                ArrayList<AdImpression> adImpressionList = AdsManager.getAdImpressionCache(context);

                if (adImpressionList != null && adImpressionList.size() > 0) {
                    // The cache is cleared only when the server answers with output code 1, so
                    // records from a failed upload stay for the next attempt.
                    AdsManager.UploadAdImpressionTask(context);
                }
            }
        }
    }

    /* 再撈出快取總表的內容 回傳 廣告播放次數記錄 */
    public static void checkAndUploadAdImpressionTask(Context context) {
        // Same upload path without adding a record, which pushes out impressions still waiting in
        // the cache.
        if (UtilityApi.isNetworkWorking(context)) {

            ArrayList<AdImpression> adImpressionList = AdsManager.getAdImpressionCache(context);

            if (adImpressionList != null && adImpressionList.size() > 0) {
                AdsManager.UploadAdImpressionTask(context);
            }
        }
    }

    /* 若中途讓使用者skip則把最後播放ad的時間記錄啟動 */
    public static void uploadAdSkipTask(final Context context, String adid) {
        // Runs only with a working network and a non-empty id. The response is parsed as
        // UploadAdImpressionResult, and code 1 clears the impression cache, as in
        // UploadAdImpressionTask.
        if (UtilityApi.isNetworkWorking(context) && UtilityApi.checkStringNotEmpty(adid)) {
            new UploadAdSkipTask(context, false, adid,
                    new WebApiInterface() {
                        @Override
                        public void onResultDone(String result) {
                            if (UtilityApi.checkStringNotEmpty(result)) {
                                UploadAdImpressionResult uploadAdImpressionResult = new UploadAdImpressionResult(result);

                                switch (uploadAdImpressionResult.getOutputCode()) {
                                    case 1:

                                        //後台回傳成功後清空cache內容
                                        AdsManager.clearAdImpressionCache(context);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }

            ).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }


    /**
     * A static method despite its capitalized name. It starts the upload unconditionally, and both
     * checkAndUploadAdImpressionTask overloads check the network and a non-empty cache before
     * calling it.
     */
    public static void UploadAdImpressionTask(final Context context) {
        new UploadAdImpressionTask(context, false,
                new WebApiInterface() {
                    @Override
                    public void onResultDone(String result) {
                        if (UtilityApi.checkStringNotEmpty(result)) {
                            UploadAdImpressionResult uploadAdImpressionResult = new UploadAdImpressionResult(result);

                            switch (uploadAdImpressionResult.getOutputCode()) {
                                case 1:

                                    //後台回傳成功後清空cache內容
                                    AdsManager.clearAdImpressionCache(context);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }

        ).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static void UploadAdClickTask(Context context, AdImpression adImpression) {
        // Sends the given AdImpression through UploadAdClickTask. The response is parsed, and the
        // impression cache in settings is not changed.
        new UploadAdClickTask(context, false, adImpression,
                new WebApiInterface() {
                    @Override
                    public void onResultDone(String result) {
                        if (UtilityApi.checkStringNotEmpty(result)) {
                            UploadAdImpressionResult uploadAdImpressionResult = new UploadAdImpressionResult(result);

                            switch (uploadAdImpressionResult.getOutputCode()) {

                                default:
                                    break;
                            }
                        }
                    }
                }

        ).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /* Part2.開始下載影片 */
    public static void downloadVideo(final Context context, final ArrayList<VideoAd> videoAdList) {
        String adPath = DataDirectoryHelper.getADPath(context);
        AdDebugHelper.debugLog(TAG, "adPath:" + adPath);

        // The .nomedia file in the ad directory keeps Android's media scanner from listing these
        // ad videos in gallery apps.
        FileApi.createNoMediaFile(adPath);

        // The static map is reloaded from settings on every call. Entries of earlier downloads
        // that are not complete are carried over, so their callbacks still find them.
        HashMap<String, VideoAdStatus> previousStatusMap = mVideoAdStatusMap;
        mVideoAdStatusMap = getVideoAdStatusMap(context);
        if (mVideoAdStatusMap == null) {
            mVideoAdStatusMap = new HashMap<>();
        }
        if (previousStatusMap != null) {
            for (Map.Entry<String, VideoAdStatus> entry : previousStatusMap.entrySet()) {
                // Incomplete entries held in memory replace the stored ones for the same id, so
                // progress from an active download is kept. Completed entries come from storage.
                if (entry.getValue() != null && !entry.getValue().getDownloadComplete()) {
                    mVideoAdStatusMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // The map is reloaded even when the path is empty or the list is empty and nothing gets
        // queued.
        if (UtilityApi.checkStringNotEmpty(adPath) && videoAdList != null && videoAdList.size() > 0) {
            if (mDownloadManager == null) {
                // Created once and kept in the static field, so later calls add their requests to
                // the same manager.
                mDownloadManager = new ThinDownloadManager(1);
            }

            for (int i = 0; i < videoAdList.size(); i++) {
                // Ads already downloaded with their file present are skipped. Incomplete ones are
                // queued again, and the new entry replaces their status.
                if (checksNotFindLocalVideoAd(context, videoAdList.get(i).getAdId())) {
                    AdDebugHelper.debugLog(TAG, "若該ADID 還沒下載 就要走下載流程:" + videoAdList.get(i).getAdId());
                    Uri downloadUri = Uri.parse(videoAdList.get(i).getUrl());

                    // The destination is the ad directory followed by adId.mp4, the same name that
                    // checksNotFindLocalVideoAd and the cleanup code rebuild.
                    Uri destinationUri = Uri.parse(adPath + videoAdList.get(i).getAdId() + ".mp4");

                    DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                            .setRetryPolicy(new DefaultRetryPolicy())
                            .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                            .setDownloadListener(new DownloadStatusListener() {
                                @Override
                                public void onDownloadComplete(int id) {
                                    // The callback finds its ad by comparing the given id with the
                                    // download id stored on each VideoAd of this call's list.
                                    for (int i = 0; i < videoAdList.size(); i++) {
                                        if (videoAdList.get(i).getDownloadId() == id) {
                                            // Only completion writes the in-memory map to
                                            // settings. Progress and failure updates stay in
                                            // memory until a later completion saves them.
                                            mVideoAdStatusMap.get(videoAdList.get(i).getAdId()).setDownloadComplete(true);
                                            setVideoAdStatusMap(context, mVideoAdStatusMap);
                                        }
                                    }
                                }

                                @Override
                                public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                                    for (int i = 0; i < videoAdList.size(); i++) {
                                        if (videoAdList.get(i).getDownloadId() == id) {
                                            // A failure only marks the entry as incomplete in
                                            // memory. checksNotFindLocalVideoAd then still returns
                                            // true for this ad, so a later downloadVideo call
                                            // queues it again.
                                            mVideoAdStatusMap.get(videoAdList.get(i).getAdId()).setDownloadComplete(false);
                                        }
                                    }
                                }

                                @Override
                                public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                                    for (int i = 0; i < videoAdList.size(); i++) {
                                        if (videoAdList.get(i).getDownloadId() == id) {
                                            // Byte counts and percentage are copied into the
                                            // entry, and they reach settings only with the next
                                            // completion save.
                                            mVideoAdStatusMap.get(videoAdList.get(i).getAdId()).setDownlaodedBytes(downlaodedBytes);
                                            mVideoAdStatusMap.get(videoAdList.get(i).getAdId()).setTotalBytes(totalBytes);
                                            mVideoAdStatusMap.get(videoAdList.get(i).getAdId()).setProgress(progress);
                                        }
                                    }
                                }
                            });
                    AdDebugHelper.debugLog(TAG, "開始下載:" + videoAdList.get(i).getAdId());

                    // add returns the id that the listener callbacks receive. It is stored on the
                    // VideoAd and in the new status entry.
                    int downloadId = mDownloadManager.add(downloadRequest);
                    videoAdList.get(i).setDownloadId(downloadId);

                    // The new entry starts as incomplete, with the ad's play count that
                    // getAndCheckQueueId later reduces each time the ad is chosen from the queue.
                    VideoAdStatus videoAdStatus = new VideoAdStatus();
                    videoAdStatus.setAdId(videoAdList.get(i).getAdId());
                    videoAdStatus.setCount(videoAdList.get(i).getCount());
                    videoAdStatus.setDownloadId(downloadId);
                    videoAdStatus.setFilePath(destinationUri.toString());
                    videoAdStatus.setDownloadComplete(false);

                    // put replaces any existing entry for this id, including one carried over as
                    // incomplete.
                    mVideoAdStatusMap.put(videoAdList.get(i).getAdId(), videoAdStatus);
                }
            }

        }
    }

    public static void logIn(Context context, String phonenumber, String password, String opid, String appid) {
        // A non-empty opid and appid take precedence over phone credentials. If neither pair is
        // complete, the user is logged out.
        if (context != null) {

            if (UtilityApi.checkStringNotEmpty(opid) && UtilityApi.checkStringNotEmpty(appid)) {
                logInFaceBook(context, opid, appid);
            } else if (UtilityApi.checkStringNotEmpty(phonenumber) && UtilityApi.checkStringNotEmpty(password)) {
                logInPhone(context, phonenumber, password);
            } else {
                logOut(context);
            }
        }
    }

    public static void logInPhone(Context context, String phonenumber, String password) {

        if (context != null) {
            // Stores the phone credentials with empty opid and appid fields. The last argument is
            // 2 here and 1 in logInFaceBook.
            SettingsManager.setTempUserData(context, phonenumber, password, "", "", 2);
        }
    }

    public static void logInFaceBook(Context context, String opid, String appid) {

        if (context != null) {
            SettingsManager.setTempUserData(context, "", "", opid, appid, 1);

            // Also stores the opid and appid through setFbUserData, with the other three fields
            // empty.
            SettingsManager.setFbUserData(context, opid, "", "", "", appid);
        }
    }

    public static void logOut(Context context) {
        if (context != null) {
            // Logging out is done by MemberHelper, and a null context makes it a no-op.
            MemberHelper.setLogOut(context);
        }
    }

    /**
     * A single download manager shared by every downloadVideo call for as long as the process
     * lives.
     */
    static ThinDownloadManager mDownloadManager;
    /**
     * Only downloadVideo assigns this map. The download callbacks look up entries by ad id and
     * rely on downloadVideo having put one before adding the request.
     */
    static HashMap<String, VideoAdStatus> mVideoAdStatusMap;

    public static String getMultiRateUrl(String url) {
        /* HLS_V4 | HLS_V3 路徑轉換*/

        if (UtilityApi.checkStringNotEmpty(url) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Appends HLS_V3 to a non-empty URL, so a URL X becomes X(format=m3u8-aapl-v3).m3u8.
            // Empty input or an API level below ICE_CREAM_SANDWICH gives an empty string.
            return url + HLS_V3;
        }

        return "";
    }

    /* 回傳此台設備是否kill adVideoDialog */
    public static boolean byPassAdVideoDialog(Context context) {
        // Returns true only when the release string is exactly 4.4.2 or 4.4.4 and Build.MODEL
        // contains one of the listed substrings. The substring match with indexOf is
        // case-sensitive, and every other device returns false.
        if (Build.VERSION.RELEASE.equals("4.4.2")) {
            //4.4.2
            if (Build.MODEL.indexOf("ASUS") >= 0 || Build.MODEL.indexOf("Acer") >= 0 || Build.MODEL.indexOf("B1-711") >= 0) {
                return true;
            } else {
                return false;
            }
        } else if (Build.VERSION.RELEASE.equals("4.4.4")) {
            //4.4.4
            if (Build.MODEL.indexOf("rkpx3") >= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
