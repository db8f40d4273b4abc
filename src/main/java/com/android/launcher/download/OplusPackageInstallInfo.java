/*
 * Holds one launcher download entry: title, package, an InstallState built from a stored int,
 * progress, source, icon data, and flags for incremental and expansions downloads. toContentValues
 * writes the persistent subset as six named columns. The raw state value it stores is the form the
 * constructor takes, so a row can be turned back into an entry.
 */
package com.android.launcher.download;

import android.content.ComponentName;
import android.content.ContentValues;
import android.graphics.Bitmap;

public class OplusPackageInstallInfo {

    public final String mTitle;
    public final String mPackageName;
    public final InstallState mState;
    public int mProgress;
    public String mInstallSource;
    public String mIconPath;

    public ComponentName mComponentName;

    public Bitmap mIcon;
    /**
     * Volatile so flag writes from one thread are seen by readers on another without locking.
     */
    private volatile boolean mHasIncDownload;
    private volatile boolean mOplusExpansionsDownloadFinish;
    private volatile boolean mGoogleExpansionsDownloadFinish;
    /**
     * Always 0, since the only constructor sets it and it is final.
     */
    public final int mItemType;

    public OplusPackageInstallInfo(String title, String pkg, int state, int progress,
                                   String installSource, String iconPath) {
        mTitle = title;
        mPackageName = pkg;
        mState = new InstallState(state);
        mProgress = progress;
        mInstallSource = installSource;
        mIconPath = iconPath;
        mItemType = 0;
        // Pairs the package with a fixed class name so every entry has a ComponentName;
        // ComponentName rejects a null package, so pkg must not be null.
        mComponentName = new ComponentName(pkg, "downloadAppClassName");
    }

    public boolean isGoogleExpansionsDownloadFinish() {
        return mGoogleExpansionsDownloadFinish;
    }

    public boolean isHasIncDownload() {
        return mHasIncDownload;
    }

    public boolean isOplusExpansionsDownloadFinish() {
        return mOplusExpansionsDownloadFinish;
    }

    public void setGoogleExpansionsDownloadFinish(boolean googleExpansionsDownloadFinish) {
        mGoogleExpansionsDownloadFinish = googleExpansionsDownloadFinish;
    }

    public void setHasIncDownload(boolean hasIncDownload) {
        mHasIncDownload = hasIncDownload;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public void setOplusExpansionsDownloadFinish(boolean oplusExpansionsDownloadFinish) {
        mOplusExpansionsDownloadFinish = oplusExpansionsDownloadFinish;
    }

    public ContentValues toContentValues() {
        // The icon bitmap, component name, item type, startup flag and download flags are not
        // written; only the icon's path is.
        ContentValues values = new ContentValues(6);
        values.put("title", mTitle);
        values.put("packageName", mPackageName);
        // Stores the full value with type bits, not just getInstallState, so the type survives a
        // round trip.
        values.put("installState", mState.value());
        values.put("installSource", mInstallSource);
        values.put("downloadProgress", mProgress);
        values.put("iconPath", mIconPath);
        return values;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName()
                + "(packageName=" + mPackageName
                + " mIconPath=" + mIconPath
                + " mItemType = " + mItemType
                + " mState=" + mState.toString()
                + ")";
    }
}
