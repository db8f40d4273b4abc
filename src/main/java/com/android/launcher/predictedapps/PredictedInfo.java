/*
 * Plain record for one predicted_info row, with its column-name constants and a reader that builds
 * a record from a cursor. fromCursor copies the cursor's current row into a new object. It reads
 * the core columns by name and reads user, last_click_time and appwidget_id only when the cursor
 * contains them, so cursors from older schemas still load. A new instance assigns mUser the
 * calling process's user id.
 */
package com.android.launcher.predictedapps;

import android.database.Cursor;
import android.os.Process;

public class PredictedInfo {
    public static final String TABLE_NAME = "predicted_info";
    /**
     * Same name as the temporary table used during the schema rebuild migrations.
     */
    public static final String TEMP_TABLE_NAME = "temp_predicted_info";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_COMPONENT = "component";
    static final String COLUMN_LAUNCH_COUNT = "launch_count";
    static final String COLUMN_DISABLED = "disable";
    static final String COLUMN_DISABLE_TIME = "disable_time";
    static final String COLUMN_USER = "user";
    static final String COLUM_LAST_CLICK_TIME = "last_click_time";
    static final String COLUM_APPWIDGET_ID = "appwidget_id";

    public int mId;

    public String mComponent;

    public int mLaunchCount;

    /**
     * Stored in the disable column, where 1 means true.
     */
    public boolean mIgnored;

    public long mIgnoreTime;

    public int mUser;

    public long mLastClickTime;

    public int appwidgetId;

    /**
     * Rows built without an explicit user belong to the user running this process.
     */
    public PredictedInfo() {
        this.mUser = Process.myUserHandle().getIdentifier();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PredictedInfo{mComponent='").append(this.mComponent).append('\'');
        sb.append(", mLaunchCount=").append(this.mLaunchCount);
        sb.append(", mIgnored=").append(this.mIgnored);
        sb.append(", mIgnoreTime=").append(this.mIgnoreTime);
        sb.append(", mUser=").append(this.mUser);
        sb.append(", mLastClickTime=").append(this.mLastClickTime);
        sb.append(", appwidgetId=").append(this.appwidgetId);
        sb.append('}');

        return sb.toString();
    }

    /**
     * Reads whichever row the cursor currently points at, so the caller must move it to a row
     * first; a null cursor gives null rather than an exception.
     */
    public static PredictedInfo fromCursor(Cursor c) {
        if (c == null) {
            return null;
        }
        PredictedInfo info = new PredictedInfo();
        info.mId = c.getInt(c.getColumnIndex(COLUMN_ID));
        info.mComponent = c.getString(c.getColumnIndex(COLUMN_COMPONENT));
        info.mLaunchCount = c.getInt(c.getColumnIndex(COLUMN_LAUNCH_COUNT));
        // Only the value 1 counts as ignored; 0, 2 or any other number gives false.
        info.mIgnored = c.getInt(c.getColumnIndex(COLUMN_DISABLED)) == 1;
        // disable_time is read with getLong, so millisecond timestamps keep their full range.
        info.mIgnoreTime = c.getLong(c.getColumnIndex(COLUMN_DISABLE_TIME));
        // getColumnIndex returns -1 for a column the cursor lacks; mUser then keeps the default
        // set by the constructor.
        if (c.getColumnIndex(COLUMN_USER) != -1) {
            info.mUser = c.getInt(c.getColumnIndex(COLUMN_USER));
        }
        int lastClickTimeIndex = c.getColumnIndex(COLUM_LAST_CLICK_TIME);
        if (lastClickTimeIndex != -1) {
            info.mLastClickTime = c.getLong(lastClickTimeIndex);
        }
        int appwidgetIdIndex = c.getColumnIndex(COLUM_APPWIDGET_ID);
        if (appwidgetIdIndex != -1) {
            info.appwidgetId = c.getInt(appwidgetIdIndex);
        }
        return info;
    }
}
