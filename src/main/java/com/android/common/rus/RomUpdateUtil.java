/*
 * Reads the app-lock configuration from a ROM update content provider, parses its XML into package
 * lists, a lock limit and a version, and passes them to OplusLockManager. A process-wide singleton
 * holds the application context. init() applies the stored config once and then registers a
 * receiver, so later update broadcasts run the same read-parse-apply path again. The receiver
 * handles three cases: an init-finished action, which asks the lock manager to rebuild from its
 * own config; update broadcasts that name either lock config; and one that names the branch
 * navigator config. Provider reads take the "xml" or "version" column from the row whose
 * filtername equals the config name.
 */
package com.android.common.rus;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.config.FeatureOption;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.applock.OplusLockManager;

import logging.DebugLogHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RomUpdateUtil {
    /**
     * Used only as a trigger name in the receiver; a match still re-reads LOCK_CONFIG_NAME,
     * because parseLockAppConf reads no other config.
     */
    public static final String EXP_LOCK_CONFIG_NAME = "lock_whitelist_exp";
    private static final String ACTION_INIT_RECENT_LOCK_FINISH = "oplus.intent.action.INIT_RECENT_LOCK_FINISH";
    public static final String LOCK_CONFIG_NAME = "sys_recent_task_lock_config";
    private static final String RUS_BROADCAST_ACTION = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
    /**
     * Key of the string array list extra on RUS_BROADCAST_ACTION that names the configs that
     * changed.
     */
    private static final String RUS_EXTRA_KEY = "ROM_UPDATE_CONFIG_LIST";
    private static final String TAG = "RomUpdateUtil";
    /**
     * Created lazily in getInstance and only read or written while holding SINSTANCE_LOCK.
     */
    private static RomUpdateUtil sInstance;
    private static final Object SINSTANCE_LOCK = new Object();
    /**
     * Attribute on each config element that carries its value, e.g. att="com.example.app" or
     * att="5".
     */
    private static final String XML_KEY_ATTRIBUTE = "att";
    /**
     * Provider column holding the whole config XML; getDataFromProvider projects only this column.
     */
    private static final String XML_KEY_CONTENT = "xml";
    private static final String XML_KEY_FOBID_LOCK_PKG = "fobid_lock_pkg";
    private static final String XML_KEY_LOCK_APP_LIMIT = "locked_app_limit_num";
    private static final String XML_KEY_LOCK_PKG = "lock_pkg_new";
    private static final String XML_KEY_SUPER_LOCK_PKG = "super_lock_pkg";
    /**
     * Serves both as the provider column read by getDataVersionFromProvider and as an element name
     * inside the config XML.
     */
    private static final String XML_KEY_VERSION = "version";
    public static final Uri CONTENT_URI = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
    /**
     * Registered in registerRomUpdateReceiver for both ACTION_INIT_RECENT_LOCK_FINISH and
     * RUS_BROADCAST_ACTION, so any other action that reaches here is treated as an update
     * broadcast.
     */
    private final BroadcastReceiver mBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogUtils.d(RomUpdateUtil.TAG, "onReceive, intent is null");
                return;
            }
            String action = intent.getAction();
            // The init-finished broadcast carries no config list; the lock manager rebuilds from
            // its own config, and nothing is read from the provider.
            if (RomUpdateUtil.ACTION_INIT_RECENT_LOCK_FINISH.equals(action)) {
                OplusLockManager.getInstance().updateAppLockDataByConfig();
                return;
            }
            ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra(RomUpdateUtil.RUS_EXTRA_KEY);
            LogFormatter.log("onReceive: registerRomUpdateReceiver() changeTableNameList:", stringArrayListExtra, RomUpdateUtil.TAG);
            // A broadcast without the list extra changes nothing.
            if (stringArrayListExtra == null) {
                return;
            }
            // Either lock config name triggers the same full re-read and push.
            if (stringArrayListExtra.contains(RomUpdateUtil.LOCK_CONFIG_NAME) || stringArrayListExtra.contains(RomUpdateUtil.EXP_LOCK_CONFIG_NAME)) {
                RomUpdateUtil.this.updateLockConfIfNeeded(context);
            }
            if (stringArrayListExtra.contains("oplus_branch_navigator_enabled_config")) {
                FeatureOption.initBranchSearchFeature(context);
            }
        }
    };
    private final Context mContext;

    /**
     * Holds one parse result. It is an inner class, so each instance keeps a reference to its
     * RomUpdateUtil. The getters return the live lists, not copies.
     */
    public class LockConfigBean {
        List<String> mForbidLockPkgList = new ArrayList();
        List<String> mLockPkgList = new ArrayList();
        /**
         * Stays 0 if the XML has no locked_app_limit_num element.
         */
        int mLockAppLimit = 0;
        /**
         * Filled from elements whose tag equals the R.string.rm_lock_pkg resource; used instead of
         * mLockPkgList when FeatureOption.isOplusExpLockPkgSupport is set.
         */
        List<String> mLockPkgListOplus = new ArrayList();
        /**
         * Stays "" if the XML has no version element.
         */
        String mRemoteVersion = "";
        List<String> mSuperLockPkgList = new ArrayList();

        public LockConfigBean() {
        }

        public void addForbidLockPkg(String packageName) {
            this.mForbidLockPkgList.add(packageName);
        }

        public void addLockPkg(String packageName) {
            this.mLockPkgList.add(packageName);
        }

        public void addOplusLockPkg(String packageName) {
            this.mLockPkgListOplus.add(packageName);
        }

        public void addSuperLockPkg(String packageName) {
            this.mSuperLockPkgList.add(packageName);
        }

        public List<String> getForbidLockPkgList() {
            return this.mForbidLockPkgList;
        }

        public List<String> getLockPkgList() {
            return this.mLockPkgList;
        }

        public List<String> getOplusLockPkgList() {
            return this.mLockPkgListOplus;
        }

        public List<String> getSuperLockPkgList() {
            return this.mSuperLockPkgList;
        }
    }

    private RomUpdateUtil(Context context) {
        // The singleton outlives any caller, so it keeps the application context rather than an
        // Activity or Service context.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Returns the XML text from the first matching row, or null when the provider is missing, no
     * row matches, or the query throws. The unstable client means a provider crash surfaces as an
     * exception here, which is caught, instead of ending this process. The cursor and client are
     * closed on every path.
     */
    private String getDataFromProvider(Context context, String configName) {
        ContentResolver contentResolver;
        ContentProviderClient providerClient = null;
        Cursor cursor = null;
        String configXml = null;
        try {
            contentResolver = context.getContentResolver();
            providerClient = contentResolver.acquireUnstableContentProviderClient(CONTENT_URI);
            if (providerClient != null) {
                cursor = providerClient.query(CONTENT_URI, new String[]{XML_KEY_CONTENT}, "filtername=\"" + configName + "\"", null, null);
            }
            // An empty result is only logged, and configXml stays null.
            if (cursor == null || cursor.getCount() <= 0) {
                LogUtils.w(TAG, "Config " + configName + " cursor is null !!!");
            } else {
                int columnIndex = cursor.getColumnIndex(XML_KEY_CONTENT);
                // A new cursor sits before the first row, so this step is needed before getString;
                // later rows are ignored.
                cursor.moveToNext();
                configXml = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (providerClient != null) {
                providerClient.close();
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "We can not get data" + configName + " from provider");
            if (cursor != null) {
                cursor.close();
            }
            if (providerClient != null) {
                providerClient.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (providerClient != null) {
                providerClient.close();
            }
            throw th;
        }
        return configXml;
    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static RomUpdateUtil getInstance(Context context) {
        RomUpdateUtil romUpdateUtil;
        synchronized (SINSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new RomUpdateUtil(context);
            }
            romUpdateUtil = sInstance;
        }
        return romUpdateUtil;
    }

    /**
     * Returns null when there is no XML or parsing fails, so updateLockConfIfNeeded pushes
     * nothing. Packages already collected are then discarded too.
     */
    private LockConfigBean parseLockAppConf(Context context) {
        String configXml = getDataFromProvider(context, LOCK_CONFIG_NAME);
        DebugLogHelper.log("parseLockAppConf: parseXmlContent xml:", configXml, TAG);
        if (configXml == null || configXml.isEmpty()) {
            return null;
        }
        try {
            LockConfigBean lockConfigBean = new LockConfigBean();
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(configXml));
            // Moves onto the root start tag, so the loop begins inside it and never matches the
            // root's own name.
            parser.nextTag();
            int next;
            do {
                next = parser.next();
                // End tags and text between elements are skipped.
                if (next == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // Null when the element has no att attribute. The list adders then store null,
                    // while parseInt(null) throws NumberFormatException and the whole parse
                    // returns null.
                    String attributeValue = parser.getAttributeValue(null, XML_KEY_ATTRIBUTE);
                    if (XML_KEY_LOCK_APP_LIMIT.equals(name)) {
                        // E.g. att="5" sets the limit to 5; att="five" throws, and the whole
                        // config is dropped.
                        lockConfigBean.mLockAppLimit = Integer.parseInt(attributeValue);
                    } else if (XML_KEY_LOCK_PKG.equals(name)) {
                        lockConfigBean.addLockPkg(attributeValue);
                    } else if (context.getApplicationContext().getResources().getString(R.string.rm_lock_pkg).equals(name)) {
                        lockConfigBean.addOplusLockPkg(attributeValue);
                    } else if (XML_KEY_FOBID_LOCK_PKG.equals(name)) {
                        lockConfigBean.addForbidLockPkg(attributeValue);
                    } else if (XML_KEY_SUPER_LOCK_PKG.equals(name)) {
                        lockConfigBean.addSuperLockPkg(attributeValue);
                    } else if (XML_KEY_VERSION.equals(name)) {
                        // Reads the element's text, e.g. <version>12</version> gives "12", and
                        // leaves the parser on the matching end tag.
                        lockConfigBean.mRemoteVersion = parser.nextText();
                    }
                }
            } while (next != XmlPullParser.END_DOCUMENT);
            return lockConfigBean;
        } catch (NullPointerException e) {
            LogUtils.e(TAG, "parseXmlContent() Exception:" + e);
            return null;
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "parseXmlContent() Exception:" + e);
            return null;
        } catch (XmlPullParserException e) {
            LogUtils.e(TAG, "parseXmlContent() Exception:" + e);
            return null;
        } catch (IOException e) {
            LogUtils.e(TAG, "parseXmlContent() Exception:" + e);
            return null;
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(TAG, "parseXmlContent() Exception:" + e);
            return null;
        } catch (Throwable th) {
            throw th;
        }
    }

    private void registerRomUpdateReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RUS_BROADCAST_ACTION);
        intentFilter.addAction(ACTION_INIT_RECENT_LOCK_FINISH);
        // RECEIVER_EXPORTED lets the receiver get broadcasts sent by other apps, including the
        // update provider.
        try {
            // Context.RECEIVER_EXPORTED lets the receiver get broadcasts sent by other
            // apps, including the update provider.
            context.registerReceiver(this.mBr, intentFilter, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            // If registration fails, only the one-time read in init is applied and later updates
            // are missed.
            ErrorAndDebugLog.logError("registerRomUpdateReceiver: e = ", TAG, e);
        }
    }

    /**
     * Runs synchronously on the caller's thread, both the provider query and the XML parse. A null
     * result leaves the lock manager's data as it was.
     */
    private void updateLockConfIfNeeded(Context context) {
        LockConfigBean lockConfig = parseLockAppConf(context);
        if (lockConfig == null) {
            return;
        }
        // The flag only chooses which lockable list is passed, the rm_lock_pkg list or the
        // lock_pkg_new list. Version, limit, forbidden and super-lock lists are passed the same
        // way in both branches.
        if (FeatureOption.isOplusExpLockPkgSupport) {
            OplusLockManager.getInstance().updateAppLockDataByRUS(lockConfig.mRemoteVersion, lockConfig.mLockAppLimit, lockConfig.getForbidLockPkgList(), lockConfig.getOplusLockPkgList(), lockConfig.getSuperLockPkgList());
        } else {
            OplusLockManager.getInstance().updateAppLockDataByRUS(lockConfig.mRemoteVersion, lockConfig.mLockAppLimit, lockConfig.getForbidLockPkgList(), lockConfig.getLockPkgList(), lockConfig.getSuperLockPkgList());
        }
    }

    /**
     * Works like getDataFromProvider but reads the version column. It returns "" rather than null
     * when the context is null, no row matches, or the query throws.
     */
    public String getDataVersionFromProvider(Context context, String configName) {
        ContentResolver contentResolver;
        Cursor cursor = null;
        String dataVersion = "";
        ContentProviderClient contentProviderClient = null;
        DebugLogHelper.log("getDataVersionFromProvider: configName:", configName, TAG);
        try {
            String[] projection = {XML_KEY_VERSION};
            // A null context skips the query and leaves dataVersion as "".
            if (context != null) {
                contentResolver = context.getContentResolver();
                contentProviderClient = contentResolver.acquireUnstableContentProviderClient(CONTENT_URI);
            } else {
                contentResolver = null;
                contentProviderClient = null;
            }
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(CONTENT_URI, projection, "filtername=\"" + configName + "\"", null, null);
            }
            if (cursor == null || cursor.getCount() <= 0) {
                LogUtils.w(TAG, "Config " + configName + " cursor is null !!!");
            } else {
                int columnIndex = cursor.getColumnIndex(XML_KEY_VERSION);
                cursor.moveToNext();
                dataVersion = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "We can not get data version with " + configName + " from provider");
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            throw th;
        }
        return dataVersion;
    }

    public String getLockAppConfVersion(Context context) {
        // Reports the stored version of the main lock config only, not of the exp config.
        return getDataVersionFromProvider(context, LOCK_CONFIG_NAME);
    }

    public void init() {
        // The current config is applied before the receiver exists, so the first state does not
        // depend on a broadcast arriving.
        updateLockConfIfNeeded(this.mContext);
        registerRomUpdateReceiver(this.mContext);
    }
}
