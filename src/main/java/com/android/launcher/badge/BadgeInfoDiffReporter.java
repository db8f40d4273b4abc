/*
 * Diffs a freshly built badge map against the current one, keyed by package and user, and edits
 * the current map in place until it matches the new one. It then hands only the changed, removed
 * and added entries to the DiffResult callback given at construction. process also consumes the
 * new map: each key found in both maps is removed from it, so afterwards it holds only the added
 * keys. If the current map is empty, or the notification listener reports its first-clear flag,
 * the whole current map is replaced and passed on instead of a delta. Removed entries that carry a
 * deeplink have it saved in a shared map while that map's lock is held.
 */
package com.android.launcher.badge;

import com.android.common.util.AppFeatureUtils;
import com.android.launcher3.dot.OplusDotInfo;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.util.PackageUserKey;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BadgeInfoDiffReporter {

    private static final String TAG = "BadgeInfoDiffReporter";
    private static final boolean DEBUG = false;

    /**
     * Receiver of every result; when null, sendResult drops results silently.
     */
    private DiffResult mDiffResult;



    public BadgeInfoDiffReporter(DiffResult diffResult) {
        mDiffResult = diffResult;
    }

    private void sendResult(ConcurrentHashMap<PackageUserKey, OplusDotInfo> dotInfoMap) {
        if (mDiffResult != null) {
            mDiffResult.onResult(dotInfoMap);
        }
    }

    /**
     * Both maps must be non-null, and newDotInfo is modified: matched keys are removed from it.
     */
    public void process(
            ConcurrentHashMap<PackageUserKey, OplusDotInfo> currDotInfo,
            ConcurrentHashMap<PackageUserKey, OplusDotInfo> newDotInfo) {
        // An empty current map differs in size only when newDotInfo has entries, so an
        // empty-to-empty update sends nothing; otherwise the full new map, not a delta, is copied
        // in and reported.
        if (currDotInfo.isEmpty()) {
            if (currDotInfo.size() != newDotInfo.size()) {
                currDotInfo.clear();
                currDotInfo.putAll(newDotInfo);
                sendResult(currDotInfo);
            }
            return;
        }

        NotificationListener notificationListener = NotificationListener.getInstanceIfConnected();
        // The first-clear flag forces a full replace and report, and is reset afterwards, so one
        // process call takes this path each time the flag is set.
        if (notificationListener != null && notificationListener.isFirstClear()) {
            currDotInfo.clear();
            currDotInfo.putAll(newDotInfo);
            sendResult(currDotInfo);
            LogUtils.d("Badge", TAG,
                    "process isFirst " + notificationListener.isFirstClear());
            notificationListener.setFirstClear(false);
            return;
        }

        ConcurrentHashMap<PackageUserKey, OplusDotInfo> updateDotInfo = new ConcurrentHashMap<>();
        //先遍历老集合中的key
        Iterator<Map.Entry<PackageUserKey, OplusDotInfo>> iterator = currDotInfo.entrySet()
                .iterator();
        // Missing keys are collected here and removed in a second pass below, where the shared
        // deeplink map is also written.
        List<PackageUserKey> removeKeyList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<PackageUserKey, OplusDotInfo> oldItem = iterator.next();
            PackageUserKey itemId = oldItem.getKey();

            OplusDotInfo newDotInf = newDotInfo.get(itemId);
            if (newDotInf == null) {
                removeKeyList.add(itemId);
                continue;
            }

            OplusDotInfo oldDotInf = oldItem.getValue();

            //老的key在新集合中找到了，再判断value是否相等，如果相等不需要处理。
            // 如果不相等，不对等了，要将新的value赋值给老的，并放到updateDotInfo包中
            if (!oldDotInf.equals(newDotInf)) {
                if (getFoldFlag()) {
                    newDotInf.setNumberCount(oldDotInf.getActualNumberCount());
                    newDotInf.setMcsDeeplinkInfo(oldDotInf.getMcsDeeplinkInfo());
                }
                // The count and deeplink are carried over from the old entry so they survive the
                // refresh, and the fold-screen branch above sets the same two fields. makeCopy
                // then takes the new info into oldDotInf, which stays in currDotInfo and is what
                // goes into the update map; equal entries produce no update.
                newDotInf.setNumberCount(oldDotInf.getActualNumberCount());
                newDotInf.setMcsDeeplinkInfo(oldDotInf.getMcsDeeplinkInfo());
                oldDotInf.makeCopy(newDotInf);
                updateDotInfo.put(itemId, oldDotInf);
            }
            // Removing each matched key leaves only brand-new keys in newDotInfo for the add loop
            // below.
            newDotInfo.remove(itemId);
        }

        // The removal pass holds the lock of the shared deeplink map, which it writes below.
        synchronized (BadgeDataProviderCompat.PACKAGE_USER_TO_MCS_DEEPLINK_INFOS) {
            for (PackageUserKey removeKey : removeKeyList) {
                if (removeKey == null) {
                    continue;
                }

                OplusDotInfo removeDotInfo = currDotInfo.remove(removeKey);
                if (removeDotInfo == null) {
                    LogUtils.w("Badge", TAG, "process " +
                            "-- skip remove put, dotInfo null, key = " + removeKey);
                    continue;
                }
                // A removed key is reported with its last value; its absence from currDotInfo
                // afterwards is what marks it as removed.
                updateDotInfo.put(removeKey, removeDotInfo);

                LogUtils.d("Badge", TAG, "process " +
                    "-- remove info: " + removeDotInfo +
                            ", remove key is : " + removeKey);

                // Keeps the deeplink of a removed badge in the shared map under the same
                // package-user key.
                if (removeDotInfo.getMcsDeeplinkInfo() != null) {
                    BadgeDataProviderCompat.PACKAGE_USER_TO_MCS_DEEPLINK_INFOS.put(removeKey,
                            removeDotInfo.getMcsDeeplinkInfo());
                    LogUtils.d("Badge", TAG, "process " +
                            "-- Save deeplink: " + removeDotInfo +
                            ", key is : " + removeKey);
                }
            }
        }

        //最后，将新集合中剩余的部分更新到老的中去
        Iterator<Map.Entry<PackageUserKey, OplusDotInfo>> newItemIterator =
                newDotInfo.entrySet().iterator();
        while (newItemIterator.hasNext()) {
            Map.Entry<PackageUserKey, OplusDotInfo> newItem = newItemIterator.next();
            PackageUserKey itemId = newItem.getKey();

            OplusDotInfo dotInf = newItem.getValue();
            if (itemId == null || dotInf == null) {
                LogUtils.w("Badge", TAG, "process " +
                        "-- skip add put, key/value null, key = " +
                        itemId + ", value = " + dotInf);
                continue;
            }

            // Keys left here are new; the same instance goes into both currDotInfo and the update
            // map.
            currDotInfo.put(itemId, dotInf);
            updateDotInfo.put(itemId, dotInf);
        }

        if (LogUtils.isLoggableDebug()) {
            for (Map.Entry<PackageUserKey, OplusDotInfo> entry : currDotInfo.entrySet()) {
            }

            for (Map.Entry<PackageUserKey, OplusDotInfo> entry : updateDotInfo.entrySet()) {
            }
        }

        // The update map is sent even when empty, so the callback runs on every diff that gets
        // past the early returns.
        sendResult(updateDotInfo);
        LogUtils.d("Badge", TAG, "process end! curr size = " +
                currDotInfo.size() + ", update size = " + updateDotInfo.size() +
                ", updatedDotInfo = " + updateDotInfo);
    }

    private boolean getFoldFlag() {
        return AppFeatureUtils.isFoldScreen();
    }

    /**
     * Receives either the whole current map (a full refresh) or a delta of changed, removed and
     * added entries.
     */
    public interface DiffResult {

        void onResult(ConcurrentHashMap<PackageUserKey, OplusDotInfo> dotInfoMap);
    }
}
