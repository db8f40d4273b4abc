/*
 * Runs the same diff as the badge reporter, but keyed by shortcut id, user and uid: it updates the
 * current map in place to match the new one and reports changed, removed and added entries through
 * DiffResult. Unlike the badge version, it has no first-clear full refresh, compares no values and
 * saves no deeplinks. The new map loses its matched keys as a side effect, so only the added ones
 * are left in it.
 */
package com.android.launcher.badge;

import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.dot.OplusDotInfo;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShortCutBadgeDiffReporter {

    private static final String TAG = "ShortCutBadgeInfoDiffReporter";

    private DiffResult mDiffResult;

    public ShortCutBadgeDiffReporter(DiffResult diffResult) {
        mDiffResult = diffResult;
    }

    private void sendResult(ConcurrentHashMap<DotUtils.ShortCutIdUserUidKey,
            OplusDotInfo> dotInfoMap) {
        if (mDiffResult != null) {
            mDiffResult.onResult(dotInfoMap);
        }
    }

    public void process(
            ConcurrentHashMap<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> currDotInfoMap,
            ConcurrentHashMap<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> newDotInfoMap) {
        // Same empty-map rule: an empty current map takes and reports the full new map unless both
        // are empty, in which case nothing is sent.
        if (currDotInfoMap.isEmpty()) {
            if (currDotInfoMap.size() != newDotInfoMap.size()) {
                currDotInfoMap.clear();
                currDotInfoMap.putAll(newDotInfoMap);
                sendResult(currDotInfoMap);
            }
            return;
        }

        ConcurrentHashMap<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> updateDotInfo =
                new ConcurrentHashMap<>();
        //先遍历老集合中的key
        Iterator<Map.Entry<DotUtils.ShortCutIdUserUidKey, OplusDotInfo>> iterator =
                currDotInfoMap.entrySet()
                        .iterator();
        List<DotUtils.ShortCutIdUserUidKey> removeKeyList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> orgDotInfoEntry = iterator.next();
            LogUtils.d("Badge", TAG,
                    "遍历老的shortcut集合：orgDotInfoEntry is ：" + orgDotInfoEntry);
            DotUtils.ShortCutIdUserUidKey itemId = orgDotInfoEntry.getKey();

            OplusDotInfo newDotInf = newDotInfoMap.get(itemId);
            LogUtils.d("Badge", TAG,
                    "以老的shortcut集合中的一个key在新集合中寻找目标：newDotInf is ：" + newDotInf);
            if (newDotInf == null) {
                removeKeyList.add(itemId);
                continue;
            }
            LogUtils.d("Badge", TAG,
                    "以老的shortcut集合中的一个key在新集合中寻找目标  找到了：newDotInf is ：" + newDotInf);

            // There is no equality check, so every key present in both maps is reported as
            // updated; an unchanged shortcut with count 3 still lands in updateDotInfo. The old
            // instance receives the new data through makeCopy and stays in currDotInfoMap.
            OplusDotInfo updateDotInfo1 = orgDotInfoEntry.getValue();
            updateDotInfo1.makeCopy(newDotInf);
            LogUtils.d("Badge", TAG,
                    "老的集合和新的新集合中同key但是value不同 加入更新包中" + updateDotInfo1);
            updateDotInfo.put(itemId, updateDotInfo1);
            LogUtils.d("Badge", TAG,
                    "process -- update info: " + updateDotInfo1);

            // Dropping matched keys leaves only additions for the final loop.
            newDotInfoMap.remove(itemId);
        }
        // Removals run after iteration over currDotInfoMap ends; no lock is taken because no
        // shared map is touched here.
        for (DotUtils.ShortCutIdUserUidKey removeKey : removeKeyList) {
            if (removeKey == null) {
                continue;
            }

            OplusDotInfo removeDotInfo = currDotInfoMap.remove(removeKey);
            if (removeDotInfo == null) {
                LogUtils.w("Badge", TAG, "process " +
                        "-- skip remove put, dotInfo null, key = " + removeKey);
                continue;
            }

            // A removed key is reported with its old value and is gone from currDotInfoMap
            // afterwards.
            updateDotInfo.put(removeKey, removeDotInfo);
            LogUtils.d("Badge", TAG, "process " +
                    "-- remove info: " + removeDotInfo);
        }

        //最后，将新集合中剩余的部分更新到老的中去
        Iterator<Map.Entry<DotUtils.ShortCutIdUserUidKey, OplusDotInfo>> newItemIterator =
                newDotInfoMap.entrySet().iterator();
        while (newItemIterator.hasNext()) {
            Map.Entry<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> newItem = newItemIterator.next();
            DotUtils.ShortCutIdUserUidKey itemId = newItem.getKey();

            OplusDotInfo dotInf = newItem.getValue();
            if (itemId == null || dotInf == null) {
                LogUtils.w("Badge", TAG, "process " +
                        "-- skip add put, key/value null, key = " +
                        itemId + ", value = " + dotInf);
                continue;
            }

            // Each added entry shares one instance between the current and the update map.
            currDotInfoMap.put(itemId, dotInf);
            updateDotInfo.put(itemId, dotInf);

            LogUtils.d("Badge", TAG, "process " +
                    "-- add info: " + dotInf);
        }

        // Full dumps of both maps happen only with debug logging on, since they walk every entry.
        if (LogUtils.isLoggableDebug()) {
            for (Map.Entry<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> entry :
                    currDotInfoMap.entrySet()) {
                LogUtils.d("Badge", TAG,
                        "currDotInfo: " + "key = " + entry.getKey() + ", value = " + entry.getValue());
            }

            for (Map.Entry<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> entry :
                    updateDotInfo.entrySet()) {
                LogUtils.d("Badge", TAG,
                        "updateDotInfo: " + "key = " + entry.getKey() + ", value = "
                                + entry.getValue());
            }
        }

        // Sent even when empty, so the callback fires once per diff past the early return.
        sendResult(updateDotInfo);
        LogUtils.d("Badge", TAG, "process end! curr size = " +
                currDotInfoMap.size() + ", update size = " + updateDotInfo.size());
    }

    public interface DiffResult {

        void onResult(ConcurrentHashMap<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> dotInfoMap);
    }
}
