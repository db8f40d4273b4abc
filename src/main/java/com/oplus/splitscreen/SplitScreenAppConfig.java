/*
 * Holds per-package and per-activity split-screen rules loaded from an XML config, and answers
 * lookup queries against them. On the first init it registers a settings change listener and
 * queues a load on the shell background executor. The load compares the version of the config read
 * through OplusSettings with the version of the bundled system file, and parses the newer one if
 * it is above the current version. Parsed entries go into a map keyed as "tag/name", and each
 * query builds the same key and checks the map under mLock. A reload swaps the whole map under
 * that lock, and dump can read, add or remove entries, toggle a vertical split override, or
 * trigger a reload.
 */
package com.oplus.splitscreen;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Xml;

import com.android.internal.util.XmlUtils;
import com.android.wm.shell.ShellBackgroundThread;
import com.oplus.settings.OplusSettings;
import com.oplus.settings.OplusSettingsChangeListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.xmlpull.v1.XmlPullParser;

public class SplitScreenAppConfig {
    private static final String ATTR_CONFIG_TYPE = "type";
    private static final String ATTR_NAME = "attr";
    private static final String ATTR_STATUS = "status";
    private static final String CONFIG_TYPE_LARGE_SCREEN = "largescreen";
    private static final String DEFAULT_CONFIG_FILE_PATH = "/system_ext/oplus/sys_wms_split_app.xml";
    private static final String DEFAULT_LARGE_SCREEN_CONFIG_FILE_PATH = "/system_ext/oplus/sys_wms_split_app_ps.xml";
    private static final String RUS_CONFIG_FILE_PATH = "config/sys_wms_split_app.xml";
    private static final String TAG = "SplitScreenAppConfig";
    private static final String TAG_FORBID_FULL_NAME = "full";
    private static final String TAG_FORBID_POCKET_STUDIO_SPLIT = "psbp";
    private static final String TAG_FORBID_SPLIT = "bp";
    private static final String TAG_FORCE_SPLIT = "p";
    private static final String TAG_FULLSCREEN_CAPTION = "disableFullScreenCaption";
    private static final String TAG_ROOT = "settings";
    private static final String TAG_VERSION = "version";
    private static final String TAG_VERTICAL_SPLIT = "vSplit";
    private Context mContext;
    /**
     * Starts at 1, and a config is loaded only when its version is strictly greater, so files
     * reporting version 0 or 1 are never applied.
     */
    private long mCurVersion = 1;
    /**
     * Set through the dump debug_vertical_split command; while true, inVerticalSplitEnableList
     * returns true for any non-null component.
     */
    private boolean mDebugVerticalSplit;
    private boolean mInit;
    /**
     * Fixed at construction; it picks the default file path and decides which root type attribute
     * getConfigVersion accepts.
     */
    private final boolean mIsLargeScreenDevice;
    /**
     * Keys are Item.getTag strings such as "bp/com.example.Main", so one name can appear once per
     * tag.
     */
    private final ArrayMap<String, Item> mMap = new ArrayMap<>();
    private final Object mLock = new Object();

    /**
     * The JVM initializes this holder once, thread-safely, on first use, so the constructor and
     * its large-screen check run exactly once.
     */
    public static class LazyHolder {
        private static final SplitScreenAppConfig INSTANCE = new SplitScreenAppConfig();

        private LazyHolder() {
        }

        public static SplitScreenAppConfig getInstance4() {
            return INSTANCE;
        }
    }

    /**
     * Non-large-screen devices accept every root; large-screen devices accept only a root whose
     * type is exactly "largescreen", so a missing type is rejected there.
     */
    private boolean configTypeMatched(String configType) {
        if (!this.mIsLargeScreenDevice) {
            return true;
        }
        if (TextUtils.isEmpty(configType) || !CONFIG_TYPE_LARGE_SCREEN.equals(configType)) {
            return false;
        }
        return true;
    }

    /**
     * Scans start tags in document order and returns the first version element's text as a long.
     * Returns 0 for an empty path, a root type that does not match the device, no version element,
     * non-numeric text, or any exception while opening or parsing. The stream is closed on every
     * return path.
     */
    private long getConfigVersion(String configPath, boolean isRusConfig) {
        if (TextUtils.isEmpty(configPath)) {
            return 0;
        }
        InputStream inputStream = null;
        try {
            if (isRusConfig) {
                inputStream = OplusSettings.readConfig(this.mContext, configPath, 0);
            } else {
                inputStream = new FileInputStream(configPath);
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, StandardCharsets.UTF_8.name());
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    String tagName = parser.getName().trim();
                    // In a well-formed file the root comes before any version element, so a
                    // mismatched type ends the scan before a version can be read.
                    if (TAG_ROOT.equals(tagName) && !configTypeMatched(XmlUtils.readStringAttribute(parser, ATTR_CONFIG_TYPE))) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                        return 0;
                    } else if (TAG_VERSION.equals(tagName)) {
                        // Moves onto the text inside the version element; for example,
                        // <version>12</version> gives "12" and then 12.
                        parser.next();
                        String versionStr = parser.getText().trim();
                        long version = 0;
                        try {
                            version = Long.parseLong(versionStr);
                        } catch (NumberFormatException e3) {
                            Log.e(TAG, "parse version error", e3);
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e2) {
                            }
                        }
                        return version;
                    }
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e4) {
                }
            }
            return 0;
        } catch (Exception e5) {
            Log.e(TAG, "getConfigVersion error", e5);
            if (inputStream == null) {
                return 0;
            }
            try {
                inputStream.close();
                return 0;
            } catch (Exception e6) {
                return 0;
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e7) {
                }
            }
            throw th;
        }
    }

    private String getDefaultConfigPath() {
        return this.mIsLargeScreenDevice ? DEFAULT_LARGE_SCREEN_CONFIG_FILE_PATH : DEFAULT_CONFIG_FILE_PATH;
    }

    public static SplitScreenAppConfig getInstance() {
        return LazyHolder.getInstance4();
    }

    private boolean isLargeScreenDevice() {
        return SplitToggleHelper.getInstance().hasLargeScreenFeature();
    }

    private void loadConfigs() {
        // If no background executor is available, the load is skipped and the map is left as it
        // is.
        Executor executor = ShellBackgroundThread.getExecutor();
        if (executor != null) {
            executor.execute(this::loadConfigsInner);
        }
    }

    /**
     * Both versions are read first, and the RUS_CONFIG_FILE_PATH source wins ties. With both at 5
     * it is used; with it at 3 and the default file at 5, the default file is used with version 5.
     */
    private void loadConfigsInner() {
        boolean useRusConfig = true;
        long rusConfigVersion = getConfigVersion(RUS_CONFIG_FILE_PATH, true);
        long defaultConfigVersion = getConfigVersion(getDefaultConfigPath(), false);
        long version = rusConfigVersion;
        if (rusConfigVersion < defaultConfigVersion) {
            version = defaultConfigVersion;
            useRusConfig = false;
        }
        // Only a strictly newer version replaces the map; with mCurVersion at 5, a reload where
        // both sources report 5 does nothing.
        if (version > this.mCurVersion) {
            // The version is recorded before the chosen stream is opened and parsed.
            this.mCurVersion = version;
            InputStream inputStream = null;
            try {
                if (useRusConfig) {
                    inputStream = OplusSettings.readConfig(this.mContext, RUS_CONFIG_FILE_PATH, 0);
                } else {
                    inputStream = new FileInputStream(getDefaultConfigPath());
                }
                readConfigsFromXML(inputStream);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e2) {
                if (inputStream == null) {
                    return;
                }
                try {
                    inputStream.close();
                } catch (Exception e3) {
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e4) {
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Any change to the RUS_CONFIG_FILE_PATH config triggers a full reload, which still compares
     * both versions before replacing anything.
     */
    private void registerDataFileChangeListener() {
        OplusSettings.registerChangeListener(this.mContext, RUS_CONFIG_FILE_PATH, 0, new OplusSettingsChangeListener(null) {
            public void onSettingsChange(boolean selfChange, String key, int userId) {
                SplitScreenAppConfig.this.loadConfigs();
            }
        });
    }

    /**
     * args[1] selects the subcommand and args[2] is its argument; args[0] is not read. get_config
     * and remove_config take a full key such as "p/com.example.Main", and set_config takes the
     * same form, parsed by parseCmdItem. reload_xml reruns the versioned load, so it changes
     * nothing unless a newer version exists.
     */
    public void dump(PrintWriter pw, String[] args) {
        pw.println("Current Version:" + this.mCurVersion);
        if (1 < args.length) {
            String cmd = args[1];
            if (TextUtils.equals("get_config", cmd)) {
                if (2 < args.length) {
                    Item item = this.mMap.get(args[2]);
                    String configText = "Not Found";
                    if (item != null) {
                        configText = item.toString();
                    }
                    pw.println(configText);
                }
            } else if (TextUtils.equals("set_config", cmd)) {
                if (2 < args.length) {
                    Item item2 = parseCmdItem(args[2]);
                    if (item2 != null) {
                        this.mMap.put(item2.getTag(), item2);
                        pw.println("insert item:" + item2.toString());
                    }
                }
            } else if (TextUtils.equals("remove_config", cmd)) {
                if (2 < args.length) {
                    Item item3 = this.mMap.get(args[2]);
                    if (item3 != null) {
                        this.mMap.remove(item3.getTag());
                        pw.println("remove item:" + item3.toString());
                    } else {
                        pw.println("Not Found");
                    }
                }
            } else if (TextUtils.equals("debug_vertical_split", cmd)) {
                if (2 < args.length) {
                    // Only the exact string "1" turns the override on; any other value turns it
                    // off.
                    this.mDebugVerticalSplit = "1".equals(args[2]);
                }
            } else if (TextUtils.equals("reload_xml", cmd)) {
                loadConfigs();
            }
        }
    }

    /**
     * Either a package-wide entry or an entry for the short flattened component name, such as
     * "disableFullScreenCaption/com.example/.Main", is enough to match.
     */
    public boolean inDisableFullscreenCaptionList(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        String packageName = componentName.getPackageName();
        String className = componentName.flattenToShortString();
        synchronized (this.mLock) {
            if (this.mMap.containsKey(Item.getTag(TAG_FULLSCREEN_CAPTION, packageName))) {
                return true;
            }
            return this.mMap.containsKey(Item.getTag(TAG_FULLSCREEN_CAPTION, className));
        }
    }

    /**
     * Matches only an exact "bp/" plus class name key; no package-level entry is consulted here.
     */
    public boolean inDisableSplitList(String activityClassName) {
        if (TextUtils.isEmpty(activityClassName)) {
            return false;
        }
        synchronized (this.mLock) {
            if (!this.mMap.containsKey(Item.getTag(TAG_FORBID_SPLIT, activityClassName))) {
                return false;
            }
            return true;
        }
    }

    public boolean inEnableSplitList(String activityClassName) {
        if (TextUtils.isEmpty(activityClassName)) {
            return false;
        }
        synchronized (this.mLock) {
            if (!this.mMap.containsKey(Item.getTag(TAG_FORCE_SPLIT, activityClassName))) {
                return false;
            }
            return true;
        }
    }

    public boolean inForbidActivityList(String activityClassName) {
        if (TextUtils.isEmpty(activityClassName)) {
            return false;
        }
        synchronized (this.mLock) {
            if (!this.mMap.containsKey(Item.getTag(TAG_FORBID_FULL_NAME, activityClassName))) {
                return false;
            }
            return true;
        }
    }

    /**
     * Only the first call takes effect. The context is kept for later OplusSettings reads, and the
     * listener is registered before the first load is queued.
     */
    public void init(Context context) {
        if (!this.mInit) {
            this.mInit = true;
            this.mContext = context;
            registerDataFileChangeListener();
            loadConfigs();
        }
    }

    /**
     * Returns false at once only when both names are empty; otherwise a "psbp/" entry for either
     * the package or the activity is enough.
     */
    public boolean isInPocketStudioBlackList(String packageName, String activityName) {
        if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(activityName)) {
            return false;
        }
        synchronized (this.mLock) {
            if (!this.mMap.containsKey(Item.getTag(TAG_FORBID_POCKET_STUDIO_SPLIT, packageName))) {
                if (!this.mMap.containsKey(Item.getTag(TAG_FORBID_POCKET_STUDIO_SPLIT, activityName))) {
                    return false;
                }
            }
            return true;
        }
    }

    private SplitScreenAppConfig() {
        this.mIsLargeScreenDevice = isLargeScreenDevice();
    }

    /**
     * Splits at the first '/' (character 47) and needs a non-empty name after it. For example,
     * "vSplit/com.example" gives a VerticalSplitItem with empty status, which counts as enabled.
     * An unknown tag, a missing slash or a trailing slash gives null.
     */
    private Item parseCmdItem(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            return null;
        }
        int divIndex = cmd.indexOf(47);
        if (divIndex < 0 || divIndex + 1 >= cmd.length()) {
            return null;
        }
        String tag = cmd.substring(0, divIndex);
        String name = cmd.substring(divIndex + 1);
        Item item = null;
        switch (tag) {
            case TAG_VERTICAL_SPLIT:
                item = new VerticalSplitItem(tag, name, "");
                break;
            case TAG_FORCE_SPLIT:
            case TAG_FORBID_SPLIT:
            case TAG_FORBID_FULL_NAME:
            case TAG_FORBID_POCKET_STUDIO_SPLIT:
            case TAG_FULLSCREEN_CAPTION:
                item = new Item(tag, name);
                break;
            default:
                break;
        }
        return item;
    }

    /**
     * The document must start with a settings root, and each direct child with a known tag becomes
     * an entry; a later duplicate key replaces an earlier one. Entries collect in a local map and
     * replace mMap in one step under mLock, so queries see either the old set or the new one. Any
     * parse error is logged and mMap keeps its previous contents.
     */
    private void readConfigsFromXML(InputStream stream) {
        if (stream != null) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(stream, StandardCharsets.UTF_8.name());
                XmlUtils.beginDocument(parser, TAG_ROOT);
                ArrayMap<String, Item> configs = new ArrayMap<>();
                int outerDepth = parser.getDepth();
                // Visits only elements nested inside the root; unknown tags produce no entry and
                // are skipped.
                while (XmlUtils.nextElementWithin(parser, outerDepth)) {
                    Item item = null;
                    String name = parser.getName();
                    switch (name) {
                        case TAG_FORCE_SPLIT:
                        case TAG_FORBID_SPLIT:
                        case TAG_FORBID_FULL_NAME:
                        case TAG_FORBID_POCKET_STUDIO_SPLIT:
                        case TAG_FULLSCREEN_CAPTION:
                            item = new Item(parser.getName(), XmlUtils.readStringAttribute(parser, ATTR_NAME));
                            break;
                        case TAG_VERTICAL_SPLIT:
                            item = new VerticalSplitItem(parser.getName(), XmlUtils.readStringAttribute(parser, ATTR_NAME), XmlUtils.readStringAttribute(parser, ATTR_STATUS));
                            break;
                        default:
                            break;
                    }
                    if (item != null) {
                        configs.put(item.getTag(), item);
                    }
                }
                synchronized (this.mLock) {
                    this.mMap.clear();
                    this.mMap.putAll(configs);
                }
            } catch (Exception e) {
                Log.e(TAG, "readConfigsFromXML error", e);
            }
        }
    }

    /**
     * An entry for the exact short component name decides first: without "disable" status it
     * enables, and with it, it disables even when a package-wide entry exists. Without such an
     * entry, any package-wide vSplit entry enables, whatever its status.
     */
    public boolean inVerticalSplitEnableList(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        if (this.mDebugVerticalSplit) {
            return true;
        }
        String packageName = componentName.getPackageName();
        String className = componentName.flattenToShortString();
        synchronized (this.mLock) {
            // Both parsers create vSplit-tagged keys only as VerticalSplitItem, so the cast
            // matches what the map holds.
            VerticalSplitItem item = (VerticalSplitItem) this.mMap.get(Item.getTag(TAG_VERTICAL_SPLIT, className));
            if (item == null) {
                return this.mMap.containsKey(Item.getTag(TAG_VERTICAL_SPLIT, packageName));
            }
            return !VerticalSplitItem.isDisable(item);
        }
    }

    /**
     * Pairs a tag with the attr value from the config; getTag joins them with '/' to form the key
     * that every lookup rebuilds.
     */
    public static class Item {
        private final String mAttrPkgName;
        private final String mTagName;

        public Item(String tagName, String pkgName) {
            this.mTagName = tagName;
            this.mAttrPkgName = pkgName;
        }

        public static String getTag(String tagName, String pkgName) {
            return tagName + "/" + pkgName;
        }

        @Override
        public String toString() {
            return getTag();
        }

        public String getTag() {
            return getTag(this.mTagName, this.mAttrPkgName);
        }
    }

    public static class VerticalSplitItem extends Item {
        private final boolean mDisable;

        public VerticalSplitItem(String tagName, String pkgName, String status) {
            super(tagName, pkgName);
            // Only the exact status "disable" disables the entry; null, empty or any other value
            // leaves it enabled.
            this.mDisable = "disable".equals(status);
        }

        public static boolean isDisable(VerticalSplitItem item) {
            return item.mDisable;
        }

        @Override
        public String toString() {
            return "VerticalSplitItem{Tag=" + getTag() + ", disable=" + this.mDisable + '}';
        }
    }
}
