/*
 * Holds one app's notification settings row, read from a content provider cursor, and turns its
 * stored icon bytes into a themed Drawable. createByCursor reads each named column of the cursor's
 * current row. It maps an integer 1 to true and any other value to false. It reads the status bar
 * and fold columns only when the SHOW_ICON column exists; otherwise it raises a flag that callers
 * can test with isPropertiesOnOs6NotAvailable. The icon array is cloned on both set and get, so
 * changes to a caller's array never reach the stored copy. getDrawable decodes those bytes and
 * picks one of two icon paths, depending on whether the default theme is active for the context's
 * user.
 */
package com.android.launcher3.dot;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.icon.OplusUxIconManager;
import com.oplus.theme.OplusConvertIcon;
import com.oplus.theme.OplusThirdPartUtil;

public class SmallApp {
    private static final String TAG = SmallApp.class.getSimpleName();

    /**
     * Column names that createByCursor passes to getColumnIndex; each must match the provider's
     * column name exactly for its value to be found.
     */
    public static final String NAME = "name";
    public static final String PKG = "pkg";
    public static final String ICON = "icon";
    public static final String NOTIFY = "notify";
    public static final String LOCKSCREEN = "lockscreen";
    public static final String HIDEDETAIL = "hidedetail";
    public static final String BADGE = "badge";
    public static final String DOT = "dot";
    public static final String BANNER = "banner";
    public static final String RING = "ring";
    public static final String VIBRATE = "vibrate";
    public static final String LIGHT = "light";
    public static final String PRIORITY = "priority";

    public static final String SHOW_ICON = "statusbar";//是否展示状态栏图标

    public static final String FOLD = "fold";//是否折叠该消息

    public static final String CHANGEABLE_SHOW_ICON = "statusbar_user";//用户是否可以设置是否展示状态栏消息

    public static final String CHANGEABLE_FOLD = "fold_user";//用户是否可以设置是否折叠该消息


    private String mPkg;
    private String mAppName;
    /**
     * Stays null when the cursor's icon blob is null, because setIcon ignores null.
     */
    private byte[] mIcon;
    private boolean mNotify;
    private boolean mLockScreen;
    private boolean mHideDetail;
    /**
     * Raw integer from the badge column, stored without mapping.
     * SmallAppUtils.getSmallAppBadgeOption returns it, and returns 0 when a package is not found.
     */
    private int mBadgeOption;
    /**
     * Filled from the DOT column.
     */
    private boolean mCircleBadge;
    private boolean mBanner;
    private boolean mSound;
    private boolean mVibrate;
    private boolean mLight;
    private boolean mPriority;
    /**
     * These four fields are filled only when the cursor has the SHOW_ICON column; otherwise they
     * keep their default of false.
     */
    private boolean mChangeableShowIcon;
    private boolean mShowIcon;
    private boolean mChangeableFold;
    private boolean mFold;
    //主要用于标记从instant app及之上可以获取到折叠是否打开状态，这里表示没有获取到
    private boolean mPropertiesOnOs6NotAvailable;

    public String getPkg() {
        return mPkg;
    }

    public void setPkg(String pkg) {
        mPkg = pkg;
    }

    public String getAppName() {
        return mAppName;
    }

    private void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * Returns a fresh copy on each call, so each of getDrawable's calls clones the array again.
     */
    public byte[] getIcon() {
        if (mIcon == null) return null;
        return mIcon.clone();
    }

    /**
     * A null argument leaves any earlier icon in place rather than clearing it.
     */
    public void setIcon(byte[] icon) {
        if (icon == null) return;
        mIcon = icon.clone();
    }

    public boolean isNotify() {
        return mNotify;
    }

    public void setNotify(boolean notify) {
        mNotify = notify;
    }

    public boolean isLockScreen() {
        return mLockScreen;
    }

    public void setLockScreen(boolean lockScreen) {
        mLockScreen = lockScreen;
    }

    public boolean isHideDetail() {
        return mHideDetail;
    }

    private void setHideDetail(boolean hideDetail) {
        mHideDetail = hideDetail;
    }

    public int getBadgeOption() {
        return mBadgeOption;
    }

    public void setBadgeOption(int badgeOption) {
        mBadgeOption = badgeOption;
    }

    public boolean isCircleBadge() {
        return mCircleBadge;
    }

    private void setCircleBadge(boolean circleBadge) {
        mCircleBadge = circleBadge;
    }

    public boolean isBanner() {
        return mBanner;
    }

    public void setBanner(boolean banner) {
        mBanner = banner;
    }

    public boolean isSound() {
        return mSound;
    }

    public void setSound(boolean sound) {
        mSound = sound;
    }

    public boolean isVibrate() {
        return mVibrate;
    }

    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    public boolean isLight() {
        return mLight;
    }

    public void setLight(boolean light) {
        mLight = light;
    }

    public boolean isPriprity() {
        return mPriority;
    }

    public void setPriprity(boolean priprity) {
        mPriority = priprity;
    }

    public boolean isShowIcon() {
        return mShowIcon;
    }

    public void setShowIcon(boolean showIcon) {
        mShowIcon = showIcon;
    }

    public boolean isFold() {
        return mFold;
    }

    public void setFold(boolean mFold) {
        this.mFold = mFold;
    }

    public boolean isChangeableShowIcon() {
        return mChangeableShowIcon;
    }

    public void setChangeableShowIcon(boolean mChangeableShowIcon) {
        this.mChangeableShowIcon = mChangeableShowIcon;
    }

    public boolean isChangeableFold() {
        return mChangeableFold;
    }

    private void setChangeableFold(boolean changeableFold) {
        mChangeableFold = changeableFold;
    }

    public boolean isPropertiesOnOs6NotAvailable() {
        return mPropertiesOnOs6NotAvailable;
    }

    /**
     * Takes no argument because the flag can only be raised, never reset; createByCursor is the
     * only caller.
     */
    private void setPropertiesOnOs6NotAvailable() {
        mPropertiesOnOs6NotAvailable = true;
    }

    /**
     * Leaves out the icon bytes, the fold flag and both changeable flags.
     */
    @Override
    public String toString() {
        return "pkg:" + mPkg
                + ",appName:" + mAppName
                + ",mNotify:" + mNotify
                + ",mLockScreen:" + mLockScreen
                + ",mHideDetail:" + mHideDetail
                + ",mBadgeOption:" + mBadgeOption
                + ",light:" + mLight
                + ",mBanner:" + mBanner
                + ",mSound:" + mSound
                + ",mVibrate:" + mVibrate
                + ",priority:" + mPriority
                + ",mCircleBadge:" + mCircleBadge
                + ",mShowIcon:" + mShowIcon;
    }

    /**
     * Reads only the cursor's current row; the caller positions, advances and closes the cursor.
     * Always returns a new object, never null. For the boolean columns, a stored 1 gives true, and
     * 0 or 2 both give false.
     */
    public static SmallApp createByCursor(Cursor curSor) {
        SmallApp smallApp = new SmallApp();
        smallApp.setPkg(curSor.getString(curSor.getColumnIndex(SmallApp.PKG)));
        smallApp.setAppName(curSor.getString(curSor.getColumnIndex(SmallApp.NAME)));
        smallApp.setIcon(curSor.getBlob(curSor.getColumnIndex(SmallApp.ICON)));
        smallApp.setNotify(curSor.getInt(curSor.getColumnIndex(SmallApp.NOTIFY)) == 1 ? true : false);
        smallApp.setLockScreen(curSor.getInt(curSor.getColumnIndex(SmallApp.LOCKSCREEN)) == 1 ? true : false);
        smallApp.setHideDetail(curSor.getInt(curSor.getColumnIndex(SmallApp.HIDEDETAIL)) == 1 ? true : false);
        smallApp.setBadgeOption(curSor.getInt(curSor.getColumnIndex(SmallApp.BADGE)));
        smallApp.setCircleBadge(curSor.getInt(curSor.getColumnIndex(SmallApp.DOT)) == 1 ? true : false);
        smallApp.setBanner(curSor.getInt(curSor.getColumnIndex(SmallApp.BANNER)) == 1 ? true : false);
        smallApp.setSound(curSor.getInt(curSor.getColumnIndex(SmallApp.RING)) == 1 ? true : false);
        smallApp.setVibrate(curSor.getInt(curSor.getColumnIndex(SmallApp.VIBRATE)) == 1 ? true : false);
        smallApp.setLight(curSor.getInt(curSor.getColumnIndex(SmallApp.LIGHT)) == 1 ? true : false);
        smallApp.setPriprity(curSor.getInt(curSor.getColumnIndex(SmallApp.PRIORITY)) == 1 ? true : false);
        // getColumnIndex returns -1 when the column is absent. When SHOW_ICON is present, the
        // other three columns are read without checks of their own.
        if (curSor.getColumnIndex(SmallApp.SHOW_ICON) != -1) {
            smallApp.setShowIcon(curSor.getInt(curSor.getColumnIndex(SmallApp.SHOW_ICON)) == 1 ? true : false);
            smallApp.setChangeableShowIcon(curSor.getInt(curSor.getColumnIndex(SmallApp.CHANGEABLE_SHOW_ICON)) == 1 ? true : false);
            smallApp.setFold(curSor.getInt(curSor.getColumnIndex(SmallApp.FOLD)) == 1 ? true : false);
            smallApp.setChangeableFold(curSor.getInt(curSor.getColumnIndex(SmallApp.CHANGEABLE_FOLD)) == 1 ? true : false);
        } else {
            // Lets callers tell the false defaults above apart from false values actually read
            // from the provider.
            smallApp.setPropertiesOnOs6NotAvailable();
            LogUtils.d(TAG, "createByCursor: the instant app engine is old->");
        }
        return smallApp;
    }

    /**
     * Returns null when the app, its icon bytes or the context is null, or when any step below
     * throws.
     */
    public static Drawable getDrawable(Context context, SmallApp smallApp) {
        if ((smallApp == null) || (smallApp.getIcon() == null) || (context == null)) {
            return null;
        }
        Bitmap bitmapIcon;
        try {
            bitmapIcon = BitmapFactory.decodeByteArray(smallApp.getIcon(), 0, smallApp.getIcon().length);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmapIcon);
            // With the default theme for this user, the decoded icon goes through
            // OplusUxIconManager together with this context's own package name. Otherwise it is
            // converted by OplusConvertIcon and wrapped in a new BitmapDrawable.
            if (OplusThirdPartUtil.getDefaultTheme(context.getUserId())) {
                PackageManager packageManager = context.getPackageManager();
                // Gives null instead of throwing when no PackageManager is available.
                return packageManager != null ? OplusUxIconManager.getUxIconDrawable(packageManager, context.getPackageName(), bitmapDrawable, false) : null;
            } else {
                Bitmap roundBitmap = OplusConvertIcon.convertIconBitmap(bitmapDrawable, context.getResources(), true);
                return new BitmapDrawable(context.getResources(), roundBitmap);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getDrawable()--e:" + e);
            return null;
        }
    }
}
