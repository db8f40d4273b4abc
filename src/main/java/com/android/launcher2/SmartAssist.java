/*
 * Answers a help service's broadcast queries about which screen this app is showing. A singleton
 * holds the current ScreenType. registerHelpInfo and unregisterHelpInfo broadcast start and end
 * notices when that type is a help target. init registers a receiver that, for an ask naming this
 * package, replies with the current type's HelpInfo. Asks go unanswered until init runs and after
 * terminate unregisters the receiver.
 */
package com.android.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Helper to supply help information for smart assist.
 */
public class SmartAssist {
    /**
     * Actions shared with the help service: asks arrive on the first, and replies and start/end
     * notices go out on the others.
     */
    private static final String INTENT_ACTION_HELP_INFO_ASK = "jp.co.ricoh.advop.helpservice.HELP_INFO_ASK";
    private static final String INTENT_ACTION_HELP_INFO_RES = "jp.co.ricoh.advop.helpservice.HELP_INFO_RES";
    private static final String INTENT_ACTION_HELP_APP_START = "jp.co.ricoh.advop.helpservice.APP_START";
    private static final String INTENT_ACTION_HELP_APP_END = "jp.co.ricoh.advop.helpservice.APP_END";

    /**
     * Extra keys for the package name and HelpInfo fields, used both to read incoming asks and to
     * fill outgoing broadcasts.
     */
    private static final String INTENT_KEY_PACKAGE_NAME = "package_name";
    private static final String INTENT_KEY_APP_ID = "app_id";
    private static final String INTENT_KEY_HELP_KEYWORD = "help_keyword";
    private static final String INTENT_KEY_ERROR_ID = "error_id";
    private static final String INTENT_KEY_CONTENTS_URL = "contents_url";

    private static final String APP_ID_HOME = "home";
    private static final String APP_ID_SETTINGS = "screenfeatures";

    private static final SmartAssist INSTANCE = new SmartAssist();
    private static final String TAG = "Launcher:SmtAsist";

    /**
     * Non-null only between init and terminate; terminate uses it to know whether anything is
     * registered.
     */
    private BroadcastReceiver mHelpInfoAskReceiver = null;
    /**
     * Starts as OTHER_APP, and unregisterHelpInfo resets it to that value.
     */
    private ScreenType mHelpType = ScreenType.OTHER_APP;

    public static SmartAssist getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("param is null");
        }

        Log.i(TAG, "init");

        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_HELP_INFO_ASK);
        mHelpInfoAskReceiver = new HelpInfoAskReceiver();
        // Each call creates and registers a fresh receiver, and only the most recent one is kept
        // for terminate to unregister.
        context.registerReceiver(mHelpInfoAskReceiver, filter);
    }

    public void terminate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("param is null");
        }

        Log.i(TAG, "terminate");

        // Calling this before init or a second time does nothing beyond the log.
        if (mHelpInfoAskReceiver != null) {
            context.unregisterReceiver(mHelpInfoAskReceiver);
            mHelpInfoAskReceiver = null;
        }
    }

    /**
     * Replaces the current type and sends a start notice only when the new type is a help target.
     * No end notice is sent for the type it replaces.
     */
    public void registerHelpInfo(Context context, ScreenType newScrType) {
        if (context == null || newScrType == null) {
            throw new IllegalArgumentException("param is null");
        }

        Log.i(TAG, "register: " + mHelpType + " -> " + newScrType);
        mHelpType = newScrType;

        if (mHelpType.isHelpTarget()) {
            notifyHelpAppStarted(context);
        }
    }

    public void unregisterHelpInfo(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("param is null");
        }

        Log.i(TAG, "unregister");

        // OTHER_APP is itself a help target, so unregistering while already in OTHER_APP still
        // sends an end notice.
        if (mHelpType != null) {
            if (mHelpType.isHelpTarget()) {
                notifyHelpAppFinished(context);
            }
        }
        mHelpType = ScreenType.OTHER_APP;
    }

    private void notifyHelpAppStarted(Context context) {
        Intent newIntent = new Intent();
        newIntent.setAction(INTENT_ACTION_HELP_APP_START);
        newIntent.putExtra(INTENT_KEY_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(newIntent);
    }

    private void notifyHelpAppFinished(Context context) {
        Intent newIntent = new Intent();
        newIntent.setAction(INTENT_ACTION_HELP_APP_END);
        newIntent.putExtra(INTENT_KEY_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(newIntent);
    }

    /**
     * Only help-target types get a reply carrying their app id, keyword, error id and URL. For
     * HOME_DARKSCREEN, only a warning is logged.
     */
    private void responseHelpInfo(Context context) {
        if (mHelpType != null && mHelpType.isHelpTarget()) {
            HelpInfo helpInfo = mHelpType.getHelpInfo();
            Intent newIntent = new Intent();
            newIntent.setAction(INTENT_ACTION_HELP_INFO_RES);
            newIntent.putExtra(INTENT_KEY_PACKAGE_NAME, context.getPackageName());
            newIntent.putExtra(INTENT_KEY_APP_ID, helpInfo.appId);
            newIntent.putExtra(INTENT_KEY_HELP_KEYWORD, helpInfo.helpKeyword);
            newIntent.putExtra(INTENT_KEY_ERROR_ID, helpInfo.errorId);
            newIntent.putExtra(INTENT_KEY_CONTENTS_URL, helpInfo.contentsUrl);
            context.sendBroadcast(newIntent);
            Log.i(TAG, "resHelpInfo type:" + mHelpType + " info " + helpInfo.toString());
        } else {
            Log.w(TAG, "need not response " + mHelpType);
        }
    }

    /**
     * Immutable reply payload; any field may be null and is sent as a null extra.
     */
    private static class HelpInfo {
        final String appId;
        final String helpKeyword;
        final String errorId;
        final String contentsUrl;

        HelpInfo(String id, String keyword, String err, String url) {
            appId = id;
            helpKeyword = keyword;
            errorId = err;
            contentsUrl = url;
        }

        @Override
        public String toString() {
            return "HelpInfo appId:" + appId + " keyword:" + helpKeyword +
                    " errorId:" + errorId + " url:" + contentsUrl;
        }
    }

    /**
     * Each constant supplies its own help payload and target flag. HOME_DARKSCREEN is the only
     * type that is not a help target. OTHER_APP and HOME report the same home app id, and SETTINGS
     * reports its own id.
     */
    public static enum ScreenType {
        OTHER_APP {
            @Override
            public HelpInfo getHelpInfo() {
                return new HelpInfo(APP_ID_HOME, null, null, null);
            }

            @Override
            public boolean isHelpTarget() {
                return true;
            }
        },
        HOME {
            @Override
            public HelpInfo getHelpInfo() {
                return new HelpInfo(APP_ID_HOME, null, null, null);
            }

            @Override
            public boolean isHelpTarget() {
                return true;
            }
        },
        HOME_DARKSCREEN {
            @Override
            public HelpInfo getHelpInfo() {
                return new HelpInfo(null, null, null, null);
            }

            @Override
            public boolean isHelpTarget() {
                return false;
            }
        },
        SETTINGS {
            @Override
            public HelpInfo getHelpInfo() {
                return new HelpInfo(APP_ID_SETTINGS, null, null, null);
            }

            @Override
            public boolean isHelpTarget() {
                return true;
            }
        };

        public abstract HelpInfo getHelpInfo();
        public abstract boolean isHelpTarget();
    }

    private class HelpInfoAskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /* check parameter */
            if (intent == null) {
                Log.e(TAG, "intent is null");
                return;
            }

            /* check action */
            if (INTENT_ACTION_HELP_INFO_ASK.equals(intent.getAction())) {

                // check id
                String pkg = intent.getStringExtra(INTENT_KEY_PACKAGE_NAME);
                Log.i(TAG, "rcv HelpInfoAsk pkg:" + pkg);
                // Asks that name another package, or name none, are ignored, so only queries
                // addressed to this app get a reply.
                if (pkg == null || !context.getPackageName().equals(pkg)) {
                    return;
                }

                responseHelpInfo(context);
            }
        }
    }

}
