/*
 * Holds the parameters of a split-screen start that the app-lock flow deferred, and rebuilds them
 * from a bundle written with AppLockManager's keys. The field defaults mark unset values: -1 for
 * enterSplitType and both task ids, and 0 for the users, side position and ratio.
 */
package com.oplus.splitscreen.applock;

import android.content.Intent;
import android.os.Bundle;

public class PendingStartInfo {
    public int enterSplitType = -1;
    public int toType = AppLockManager.PENDING_TO_MINIZIED;
    public Intent mainIntent;
    public Intent sideIntent;
    public int sidePosition = 0;
    public int mainTaskId = -1;
    public int sideTaskId = -1;
    public int mainUser = 0;
    public int sideUser = 0;
    public int splitRatio = AppLockManager.DEFAULT_SPLIT_RATIO;

    /**
     * Create pending start info from bundle
     * @param bundle    the bundle with pending start info
     * @return          new pending start info
     */
    public static PendingStartInfo fromBundle(Bundle bundle){
        // A null bundle yields an instance holding every field default.
        PendingStartInfo info = new PendingStartInfo();
        if (bundle == null) {
            return info;
        }
        // This key is read without an explicit default, so an absent enterSplitType becomes 0
        // rather than the field's -1. An absent toType becomes -1, which matches neither
        // PENDING_TO_MINIZIED nor PENDING_TO_NORMAL, so shouldShowDividerVisibility returns false
        // for it.
        info.enterSplitType = bundle.getInt(AppLockManager.PENDING_ENTER_KEY_FROM_TYPE);
        info.toType = bundle.getInt(AppLockManager.PENDING_ENTER_KEY_TO_TYPE, -1);
        // Absent intent keys leave the intents null, and AppLockManager's encryption checks treat
        // a null intent as no app on that side.
        info.mainIntent = bundle.getParcelable(AppLockManager.PENDING_ENTER_KEY_MAININTENT);
        info.sideIntent = bundle.getParcelable(AppLockManager.PENDING_ENTER_KEY_SIDEINTENT);
        info.sidePosition = bundle.getInt(AppLockManager.PENDING_ENTER_KEY_SIDEPOSITION);
        info.mainUser = bundle.getInt(AppLockManager.PENDING_ENTER_KEY_MAINUSER);
        info.sideUser = bundle.getInt(AppLockManager.PENDING_ENTER_KEY_SIDEUSER);
        info.mainTaskId = bundle.getInt(AppLockManager.PENDING_ENTER_KEY_MAINTASKID, -1);
        info.sideTaskId = bundle.getInt(AppLockManager.PENDING_ENTER_KEY_SIDETASKID, -1);
        info.splitRatio = bundle.getInt(AppLockManager.PENDING_ENTER_KEY_SPLITTATIO, AppLockManager.DEFAULT_SPLIT_RATIO);
        return info;
    }

    @Override
    public String toString() {
        // Builds a one-line log form. Intents are printed in short form only when present, while
        // ids, users, side position and ratio are always included. For example, a default instance
        // gives "(PendingStartInfo
        // ,enterSplitType=-1,toType=0,mainTaskId=-1,mainUser=0,sideTaskId=-1,sideUser=0,sidePosition=0,splitRatio=0)".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(PendingStartInfo ,");
        stringBuilder.append("enterSplitType=")
                .append(enterSplitType);
        stringBuilder.append(",toType=")
                .append(toType);
        if (mainIntent != null) {
            stringBuilder.append(",mainIntent=");
            stringBuilder.append(mainIntent.toShortString(true,
                    true, true, false));
        }
        stringBuilder.append(",mainTaskId=")
                .append(mainTaskId);
        stringBuilder.append(",mainUser=")
                .append(mainUser);
        if (sideIntent != null) {
            stringBuilder.append(",sideIntent=");
            stringBuilder.append(sideIntent.toShortString(true,
                    true, true, false));
        }
        stringBuilder.append(",sideTaskId=")
                .append(sideTaskId);
        stringBuilder.append(",sideUser=")
                .append(sideUser);
        stringBuilder.append(",sidePosition=")
                .append(sidePosition);
        stringBuilder.append(",splitRatio=")
                .append(splitRatio)
                .append(")");
        return stringBuilder.toString();
    }
}
