/*
 * Loads the split-screen app lists from config/sys_wms_split_app.xml through OplusSettings and
 * reloads them whenever that file changes. The lazily created singleton registers the change
 * listener and then reads the file once during construction. Each start tag named p, bp, full or
 * toast adds its attr value to the matching list. Every reload clears and refills the lists under
 * mLock, and isForceFullScreenActivity reads under the same lock, so it never sees a list midway
 * through a reload.
 */
package com.oplus.splitscreen;

import android.app.AppGlobals;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.oplus.settings.OplusSettings;
import com.oplus.settings.OplusSettingsChangeListener;
import com.oplus.splitscreen.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class SplitAppReader {
    private static final String FORCE_PKG_NAME = "bp";
    private static final String FULL_NAME = "full";
    private static final String PKG_ATTR = "attr";
    private static final String PKG_NAME = "p";
    private static final String SPLIT_WINDOW_APP_FILE_PATH = "config/sys_wms_split_app.xml";
    private static final String TAG = "SplitAppReader";
    private static final String TOAST_NAME = "toast";
    /**
     * Empty, so a file with no full tags leaves the full-screen list empty too.
     */
    private static final List<String> DEFAULT_FORCE_FULL_SCREEN_ACTIVITY = Arrays.asList(new String[0]);
    /**
     * Set to true when a p or bp entry is read; full and toast entries leave it unchanged.
     */
    private static boolean sHasUpdate = false;
    private static volatile SplitAppReader sIns = null;
    private ArrayList<String> mAllowPackageName = new ArrayList<>();
    private Context mContext;
    private ArrayList<String> mForceFUllScreenActivities = new ArrayList<>();
    private ArrayList<String> mForcePackageName = new ArrayList<>();
    private Object mLock = new Object();
    private ArrayList<String> mToastPackageList = new ArrayList<>();

    private SplitAppReader() {
        // The context comes from AppGlobals, so getInstance needs nothing from its callers.
        Context initialApplication = AppGlobals.getInitialApplication();
        this.mContext = initialApplication;
        // Registered before the first read, so a change reported after this point triggers another
        // full reload.
        registerSplitWindowFileChangeListener();
        getSplitWindowApp();
    }

    private void getSplitWindowApp() {
        synchronized (this.mLock) {
            InputStream inputStream = null;
            try {
                // A null stream skips the clearing, so the lists from the last good read stay in
                // place.
                inputStream = OplusSettings.readConfig(this.mContext, SPLIT_WINDOW_APP_FILE_PATH, 0);
                if (inputStream != null) {
                    // Clearing first makes a reload replace the entries rather than append to
                    // them.
                    this.mAllowPackageName.clear();
                    this.mForcePackageName.clear();
                    this.mForceFUllScreenActivities.clear();
                    this.mToastPackageList.clear();
                    readAppListFromXML(inputStream);
                    if (this.mForceFUllScreenActivities.isEmpty()) {
                        this.mForceFUllScreenActivities.addAll(DEFAULT_FORCE_FULL_SCREEN_ACTIVITY);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        LogUtil.debugD(TAG, "getSplitWindowApp() close inputStream error!");
                    }
                }
            } catch (Exception e) {
                LogUtil.debugD(TAG, "getSplitWindowApp() error!");
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        LogUtil.debugD(TAG, "getSplitWindowApp() close inputStream error!");
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        LogUtil.debugD(TAG, "getSplitWindowApp() close inputStream error!");
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Double-checked locking on the volatile sIns. The unlocked check avoids synchronization once
     * the instance exists. The second check stops two threads that both saw null from building two
     * instances.
     */
    public static SplitAppReader getInstance() {
        if (sIns == null) {
            synchronized (SplitAppReader.class) {
                if (sIns == null) {
                    sIns = new SplitAppReader();
                }
            }
        }
        return sIns;
    }

    private void readAppListFromXML(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            // Event 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG. Only start tags are
            // inspected, so tags are matched by name at any depth, and text and nesting are
            // ignored.
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                if (eventType == 2 && PKG_NAME.equals(parser.getName())) {
                    // A tag without an attr attribute yields null, which is added to the list as
                    // is.
                    String attributeValue = parser.getAttributeValue(null, "attr");
                    this.mAllowPackageName.add(attributeValue);
                    sHasUpdate = true;
                } else if (eventType == 2 && FORCE_PKG_NAME.equals(parser.getName())) {
                    String attributeValue = parser.getAttributeValue(null, "attr");
                    this.mForcePackageName.add(attributeValue);
                    sHasUpdate = true;
                } else if (eventType == 2 && FULL_NAME.equals(parser.getName())) {
                    String attributeValue = parser.getAttributeValue(null, "attr");
                    this.mForceFUllScreenActivities.add(attributeValue);
                } else if (eventType == 2 && TOAST_NAME.equals(parser.getName())) {
                    String attributeValue = parser.getAttributeValue(null, "attr");
                    this.mToastPackageList.add(attributeValue);
                }
            }
        } catch (Exception e) {
            LogUtil.debugD(TAG, "readAppListFromXML() error!");
        }
    }

    private void registerSplitWindowFileChangeListener() {
        OplusSettingsChangeListener listener = new OplusSettingsChangeListener(new Handler(Looper.myLooper())) {
            public void onSettingsChange(boolean selfChange, String path, int userId) {
                LogUtil.debugD(SplitAppReader.TAG, "split window file change, path = " + path);
                // Rereads the whole file whatever the selfChange, path or userId values are.
                SplitAppReader.this.getSplitWindowApp();
            }
        };
        OplusSettings.registerChangeListener(this.mContext, SPLIT_WINDOW_APP_FILE_PATH, 0, listener);
    }

    /**
     * Exact string match on the full entries. The lookup waits on mLock for any reload in
     * progress, and a name not in the file gives false.
     */
    public boolean isForceFullScreenActivity(String activityName) {
        boolean contains;
        synchronized (this.mLock) {
            LogUtil.debugD(TAG, "isForceFullScreenActivity activityName:" + activityName + " mForceFUllScreenActivities:" + this.mForceFUllScreenActivities);
            contains = this.mForceFUllScreenActivities.contains(activityName);
        }
        return contains;
    }
}
