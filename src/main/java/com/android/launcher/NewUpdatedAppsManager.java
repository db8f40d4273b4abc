/*
 * Keeps an in-memory list of package names read from an XML file in a fixed directory, and reports
 * changes to that list to one registered callback. The private constructor queues a FileObserver
 * on a worker thread, and the observer reacts only to close-after-write events on the file. On
 * each event the file is read again. The old list is diffed against the new one, the callback
 * hears removals and then additions, and the cached list is then replaced.
 * loadNewUpdatedAppPkgNames does a single first read, and isNewUpdatedApp answers lookups. Every
 * access to the list reference is guarded by the instance monitor, but file reads happen outside
 * it.
 */
package com.android.launcher;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Xml;

import com.android.common.rus.LogFormatter;
import com.android.common.util.ExceptionLogger;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class NewUpdatedAppsManager {

    /**
     * Read once when the class loads, so later changes to the log level do not affect this class.
     */
    private static final boolean DEBUG_ENABLE = LogUtils.isLoggableDebug();

    public static final String PATH_NEW_UPDATED_APPS_LIST_O = "/data/oplus/common/";

    private static final String FILE_NEW_UPDATED_APPS_LIST = "notLaunchedPkgs.xml";
    private static final String TAG = "NewUpdatedAppsManager";
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile NewUpdatedAppsManager mInstance = null;

    private IGreenPointAppsUpdateCallback mCallback;
    /**
     * Null when the file is missing or could not be read. Both diff methods and isNewUpdatedApp
     * treat null as "no packages".
     */
    private ArrayList<String> mNewUpdatedAppPkgNames = null;
    private NewUpdatedAppsObserver mNewUpdatedAppsObserver = null;
    /**
     * Set after the first load so later calls skip the read. Later changes arrive only through the
     * observer.
     */
    private boolean mIsInit = false;
    private String mObserverFilePath = null;

    public static NewUpdatedAppsManager getInstance() {
        if (mInstance == null) {
            synchronized (NewUpdatedAppsManager.class) {
                if (mInstance == null) {
                    mInstance = new NewUpdatedAppsManager();
                }
            }
        }
        return mInstance;
    }

    private NewUpdatedAppsManager() {
        // Start watching the list file on a worker thread.
        Executors.THREAD_POOL_EXECUTOR.execute(() -> startObserving());
    }

    /**
     * Returns the entries of the new list that are absent from the cached list. For example,
     * cached [a, b] and new [b, c] give [c]. If either list is null the result is empty. Each
     * lookup uses contains, a linear scan, so the cost grows with the product of the two sizes.
     */
    private ArrayList<String> getNewGreenPointApps(ArrayList<String> newUpdatedList) {
        ArrayList<String> extraNewUpdatedList = new ArrayList<String>();
        synchronized (this) {
            if (newUpdatedList != null && mNewUpdatedAppPkgNames != null) {
                for (String newapp : newUpdatedList) {
                    if (!mNewUpdatedAppPkgNames.contains(newapp)) {
                        extraNewUpdatedList.add(newapp);
                    }
                }
            }
        }
        if (DEBUG_ENABLE) {
            LogFormatter.log("getNewGreenPointApps extraNewUpdatedList = ",
                extraNewUpdatedList, TAG);
        }
        return extraNewUpdatedList;
    }

    /**
     * Returns the cached entries that are absent from the new list, so the parameter is the
     * freshly read list. For example, cached [a, b] and new [b, c] give [a]. A null new list, as
     * after a failed read, reports nothing as removed.
     */
    private ArrayList<String> getRemovedGreenPointApps(ArrayList<String> launchedAppList) {
        ArrayList<String> extraLaunchedAppList = new ArrayList<String>();
        synchronized (this) {
            if (launchedAppList != null && mNewUpdatedAppPkgNames != null) {
                for (String newLaunchedApp : mNewUpdatedAppPkgNames) {
                    if (!launchedAppList.contains(newLaunchedApp)) {
                        extraLaunchedAppList.add(newLaunchedApp);
                    }
                }
            }
        }
        if (DEBUG_ENABLE) {
            LogFormatter.log("getRemovedGreenPointApps launchedAppList = ",
                extraLaunchedAppList, TAG);
        }
        return extraLaunchedAppList;
    }

    private void startObserving() {
        mObserverFilePath = PATH_NEW_UPDATED_APPS_LIST_O;

        LogUtils.d(TAG, "onCreate mObserverFilePath " + mObserverFilePath);

        // Held in a field so the observer stays reachable while it watches.
        mNewUpdatedAppsObserver = new NewUpdatedAppsObserver(
            new File(mObserverFilePath, FILE_NEW_UPDATED_APPS_LIST));
        mNewUpdatedAppsObserver.startWatching();
    }

    /**
     * Returns null when the file does not exist or when reading or closing it fails. Otherwise it
     * returns a list, which may be empty.
     */
    private ArrayList<String> readNewUpdatedAppListFromFile() {
        ArrayList<String> newUpdatedAppList = null;
        // Uses the same directory that startObserving watches, so this works before the worker
        // thread has run.
        File newAppFile = new File(PATH_NEW_UPDATED_APPS_LIST_O, FILE_NEW_UPDATED_APPS_LIST);
        if(! newAppFile.exists()){
            LogUtils.i(TAG, "readNewUpdatedAppListFromFile file doesn't exist");
            return newUpdatedAppList;
        }
        newUpdatedAppList = new ArrayList<String>();
        FileInputStream in = null;
        try{
            in = new FileInputStream(newAppFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in , null);
            int type = 0;
            // Walks every parser event until END_DOCUMENT and keeps the "att" attribute of each
            // "p" start tag. Missing or empty values are skipped, so <p att="x"/><p/> yields [x].
            do {
                type = parser.next();
                if (type == XmlPullParser.START_TAG && "p".equals(parser.getName())) {
                    String pkgName = parser.getAttributeValue(null, "att");
                    if (!TextUtils.isEmpty(pkgName)) {
                        newUpdatedAppList.add(pkgName);
                    }
                }
            } while (type != XmlPullParser.END_DOCUMENT);
        } catch (Exception e) {
            LogUtils.w(TAG, "readNewUpdatedAppListFromFile e = " + e);
            // A failed read yields no list.
            newUpdatedAppList = null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                ExceptionLogger.log("readNewUpdatedAppListFromFile e2 = ", TAG, e2);
                // A failure to close also discards the list, even if parsing succeeded.
                newUpdatedAppList = null;
            }
        }
        return newUpdatedAppList;
    }

    /**
     * Performs the one-time first read without calling the callback. Later updates come from the
     * observer's events.
     */
    public void loadNewUpdatedAppPkgNames() {
        if (!mIsInit) {
            synchronized (this) {
                mNewUpdatedAppPkgNames = readNewUpdatedAppListFromFile();
                if (DEBUG_ENABLE) {
                    LogUtils.d(TAG, "loadNewUpdatedAppPkgNames mNewUpdatedAppPkgNames = "
                        + mNewUpdatedAppPkgNames);
                }
            }
            mIsInit = true;
        }
    }

    /**
     * With no callback set, events still refresh the cached list but report nothing.
     */
    public void setCallback(IGreenPointAppsUpdateCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns true only for an exact match in the cached list. A null or empty package, or no
     * list, gives false.
     */
    public boolean isNewUpdatedApp(String pkg) {
        if (pkg == null) {
            LogUtils.d(TAG, "isNewUpdatedApp, pkg == null, return");
            return false;
        }

        synchronized (this) {
            if (TextUtils.isEmpty(pkg)
                || mNewUpdatedAppPkgNames == null) {
                return false;
            }
            for (String pkgName : mNewUpdatedAppPkgNames) {
                if (pkg.equals(pkgName)) return true;
            }
            return false;
        }
    }

    public interface IGreenPointAppsUpdateCallback {
        void onAddGreenPointApps(ArrayList<String> greenPointAppList);
        void onRemoveGreenPointApps(ArrayList<String> greenPointAppList);
    }

    public class NewUpdatedAppsObserver extends FileObserver {
        public NewUpdatedAppsObserver(File watchFile) {
            super(watchFile.getAbsolutePath(), FileObserver.CLOSE_WRITE);
        }

        @Override
        public void onEvent(int event , String path) {
            // The event code and path are ignored, and the whole file is read again on each
            // close-after-write.
            ArrayList<String> newUpdatedAppList = readNewUpdatedAppListFromFile();
            if (DEBUG_ENABLE) {
                LogFormatter.log("onEvent newUpdatedAppList = ",
                    newUpdatedAppList, TAG);
            }
            // Both diffs must be computed against the old cache before it is replaced below.
            // Replacing it first would make both results empty.
            if (mCallback != null) {
                mCallback.onRemoveGreenPointApps(getRemovedGreenPointApps(newUpdatedAppList));
                mCallback.onAddGreenPointApps(getNewGreenPointApps(newUpdatedAppList));
            }

            // Replaced after the callbacks run, so a concurrent isNewUpdatedApp still sees the old
            // list until this point.
            synchronized(NewUpdatedAppsManager.this) {
                if (DEBUG_ENABLE) {
                    LogUtils.d(TAG,"onEvent mNewUpdatedAppPkgNames = " + mNewUpdatedAppPkgNames);
                }
                mNewUpdatedAppPkgNames = newUpdatedAppList;
            }
        }
    }
}
