/*
 * Data-access contract for predicted_info rows, which are looked up by component and user or by id
 * and user. PredictedDatabase_Impl creates PredictedInfoDao_Impl to serve it. Two raw cursor
 * queries split disabled and enabled records, and fromCursor can turn their rows into records.
 */
package com.android.launcher.predictedapps;

import android.database.Cursor;

import java.util.List;

public interface PredictedInfoDao {
    long insert(PredictedInfo info);

    int update(PredictedInfo info);

    Cursor getDisabledCursor();

    Cursor getEnabledCursor();

    PredictedInfo getInfoByUser(String component, int user);

    int getIgnoredCount();

    int deletePackageWithUser(int user, String component);

    int deleteUser(int user);

    PredictedInfo selectPredictedInfo(int id, int user);

    List<PredictedInfo> selectPredictedInfo(List<Integer> ids, int user);
}
