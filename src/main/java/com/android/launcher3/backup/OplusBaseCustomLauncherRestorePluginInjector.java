/*
 * Restore-side hook for a launcher backup plugin. It reads a hidden space app list from the
 * restored layout folder, and through readLauncherSettings it turns restored icon size and icon
 * pack settings into an IconConfig that is written to the system configuration. onPrepare must run
 * first: prepare sets mSDLauncherRestorePath and fills the main-user and multi-user package lists,
 * which onRestore then hands to DeepProtectedAppsManager. The icon helpers share cached state.
 * loadIconConfig fetches the system Configuration and the ux icon config once and caches the
 * parsed IconConfig, so later setting changes edit that same object, and saveIconConfig merges it
 * back into a Configuration and applies it through the activity manager.
 */
package com.android.launcher3.backup;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.activity.BuilderFinisher;

import com.android.common.config.FeatureOption;
import com.android.common.util.ConfigurationWrapper;
import com.android.common.util.ExceptionLogger;
import com.android.launcher.LaunchComponentAliasVerifier;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;
import com.android.launcher.backup.backrestore.restore.OplusRestoreComponentCompat;
import com.android.launcher.backup.util.LayoutXMLUtils;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.ui.util.UxIconPackHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OplusBaseCustomLauncherRestorePluginInjector {
    protected static final String APPLICATION_TAG = "application";
    /**
     * Icon size for a restored size setting: DEFAULT for medium or any unknown value, LARGE for
     * "L", SMALL for "S".
     */
    private static final int DEFAULT_ICON_SIZE = 4700;
    private static final String HIDDEN_SPACE_LIST_XML = "launcher_hidden_space_list.xml";
    /**
     * Radius set when the restored pack is ICONPACK_HOS.
     */
    private static final int HOS_ICON_RADIUS = 30;
    protected static final String ICONPACK_HOS = "com.oneplus.iconpack.oneplush2";
    protected static final String ICONPACK_OOS = "com.oneplus.iconpack.onepluso2";
    private static final String ICONPACK_OP = "com.oneplus.iconpack.oneplus";
    protected static final String ICON_SIZE = "pref_icon_size";
    protected static final String ICON_SIZE_LARGE = "L";
    protected static final String ICON_SIZE_MEDIUM = "M";
    protected static final String ICON_SIZE_SMALL = "S";
    private static final int LARGE_ICON_SIZE = 5400;
    /**
     * Radius shared by ICONPACK_OP and ICONPACK_OOS.
     */
    private static final int OOS_ICON_RADIUS = 75;
    private static final String PACKAGE_NAME_ATTR = "packageName";
    private static final String PROFILE_ID_ATTR = "profileId";
    private static final String SETTING_PROVIDER_ICONPACK_KEY = "launcher_iconpack";
    private static final int SMALL_ICON_SIZE = 4000;
    private static final String TAG = OplusBaseCustomLauncherRestorePluginInjector.class.getSimpleName();
    /**
     * Set once a non-empty icon pack value is read; nothing here clears it.
     */
    protected boolean mIsReadIconpack = false;
    /**
     * Filled by loadHiddenSpaceList and read by restore; nothing clears these lists, so each load
     * appends to what is already there.
     */
    private final ArrayList<String> mMainUserPackages = new ArrayList<>();
    private final ArrayList<String> mMultiUserPackages = new ArrayList<>();
    /**
     * Cached system configuration. It stays null if fetching it fails, and it is replaced by
     * applyIconPack's result for packs other than the three named ones.
     */
    private Configuration mConfiguration = null;
    /**
     * Filled once from mConfiguration by loadIconConfig and then reused.
     */
    private Long mSystemIconConfig = null;
    /**
     * Once set, loadIconConfig returns this same object, so edits made by successive
     * readLauncherSettings calls accumulate on it.
     */
    private IconConfig mIconConfig = null;
    /**
     * Restore layout folder set by prepare; it is null before prepare runs.
     */
    protected String mSDLauncherRestorePath;

    /**
     * Maps each name through LaunchComponentAliasVerifier and keeps the original when no new name
     * comes back, so the output has the same size and order as the input.
     */
    private ArrayList<String> getMappingPackages(Context context, ArrayList<String> packageNames) {
        ArrayList<String> mappedPackages = new ArrayList<>();
        for (String packageName : packageNames) {
            String newPackageName = LaunchComponentAliasVerifier.getNewPackageName(context, packageName);
            if (newPackageName != null) {
                mappedPackages.add(newPackageName);
            } else {
                mappedPackages.add(packageName);
            }
        }
        return mappedPackages;
    }

    /**
     * Chooses ICONPACK_OOS when both FeatureOption.isExp and isOPDevice hold, else ICONPACK_HOS,
     * and applies it as a restored icon pack setting; this sets mIsReadIconpack and the matching
     * radius.
     */
    public void initIconpack(Context context) {
        String iconPack;
        if (FeatureOption.isExp && FeatureOption.isOPDevice) {
            iconPack = ICONPACK_OOS;
        } else {
            iconPack = ICONPACK_HOS;
        }
        readLauncherSettings(context, SETTING_PROVIDER_ICONPACK_KEY, iconPack);
    }

    public boolean isReadIconpack() {
        return this.mIsReadIconpack;
    }

    public void loadHiddenSpaceList(Context context, AbstractPlugin launcherRestorePlugin) {
        // The file is looked up under mSDLauncherRestorePath, so prepare must have set that path
        // first; an unavailable file leaves both lists unchanged.
        FileDescriptor fileDescriptor = launcherRestorePlugin.getFileDescriptor(this.mSDLauncherRestorePath + File.separator + HIDDEN_SPACE_LIST_XML);
        if (LayoutXMLUtils.isXmlAvailable(fileDescriptor)) {
            String xmlContent = LayoutXMLUtils.getXmlContent(fileDescriptor);
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(xmlContent));
                // A parse error stops the loop and keeps the packages added so far.
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    // Apps with a non-zero profile id belong to another user
                    boolean isMainUser = true;
                    // Only application start tags count; every other event, including end tags and
                    // text, is passed over.
                    if (eventType == XmlPullParser.START_TAG && APPLICATION_TAG.equals(parser.getName())) {
                        int attributeCount = parser.getAttributeCount();
                        String packageName = null;
                        // A later packageName attribute on the same tag overwrites an earlier one.
                        // Any profileId other than the exact string "0", such as "10", marks the
                        // app as another user's.
                        for (int i = 0; i < attributeCount; i++) {
                            String attributeName = parser.getAttributeName(i);
                            String attributeValue = parser.getAttributeValue(i);
                            if (PACKAGE_NAME_ATTR.equals(attributeName)) {
                                packageName = attributeValue;
                            } else if (PROFILE_ID_ATTR.equals(attributeName) && !"0".equals(attributeValue)) {
                                isMainUser = false;
                            }
                        }
                        // When OplusRestoreComponentCompat returns a component for the saved name,
                        // that component's package is stored instead.
                        if (!TextUtils.isEmpty(packageName)) {
                            ComponentName oplusAppCompatComponentName = OplusRestoreComponentCompat.Companion.getInstance().getOplusAppCompatComponentName(context, packageName, null);
                            if (oplusAppCompatComponentName != null) {
                                packageName = oplusAppCompatComponentName.getPackageName();
                            }
                        }
                        // A tag without a packageName adds nothing, and a tag with no profileId
                        // counts as a main-user app.
                        if (isMainUser && packageName != null) {
                            this.mMainUserPackages.add(packageName);
                        } else if (packageName != null) {
                            this.mMultiUserPackages.add(packageName);
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logError("parseXmlContent error occur, e: ", TAG, e);
            }
        }
    }

    /**
     * Returns the cached IconConfig when present. Otherwise it fetches the system Configuration at
     * most once and reads its ux icon config at most once, then parses that with the app
     * resources. If getConfiguration throws, mConfiguration stays null and is passed on to
     * ConfigurationWrapper as it is.
     */
    public IconConfig loadIconConfig(Context context) {
        if (this.mIconConfig != null) {
            return this.mIconConfig;
        }
        if (this.mConfiguration == null) {
            IActivityManager service = ActivityManager.getService();
            try {
                this.mConfiguration = service.getConfiguration();
            } catch (Exception e) {
                LogUtils.e(TAG, "getConfiguration e:" + e.getMessage());
                e.printStackTrace();
            }
        }
        if (this.mSystemIconConfig == null) {
            this.mSystemIconConfig = Long.valueOf(ConfigurationWrapper.getUxIconConfig(this.mConfiguration));
        }
        this.mIconConfig = IconConfigParser.parserConfig(context.getResources(), this.mSystemIconConfig.longValue());
        return this.mIconConfig;
    }

    /**
     * Lifecycle hooks with no work here; setup happens in onPrepare.
     */
    public void onCreate(Context context, BRPluginHandler bRPluginHandler, BREngineConfig bREngineConfig, AbstractPlugin launcherRestorePlugin) {
    }

    public void onDestroy(Bundle bundle, AbstractPlugin launcherRestorePlugin, Context context) {
    }

    public void onCancel(Bundle bundle, AbstractPlugin launcherRestorePlugin, Context context) {
    }

    public void onContinue(Bundle bundle, AbstractPlugin launcherRestorePlugin, Context context) {
    }

    public void onPause(Bundle bundle, AbstractPlugin launcherRestorePlugin, Context context) {
    }

    public void onPreview(Bundle bundle, AbstractPlugin launcherRestorePlugin, Context context) {
    }

    /**
     * Runs prepare and always returns null as the result bundle.
     */
    public Bundle onPrepare(Bundle bundle, AbstractPlugin launcherRestorePlugin, Context context) {
        prepare(context, launcherRestorePlugin);
        return null;
    }

    /**
     * Depends on onPrepare having filled the package lists; without it, restore finds both lists
     * empty and does nothing.
     */
    public void onRestore(Bundle bundle, AbstractPlugin launcherRestorePlugin, Context context) {
        restore(launcherRestorePlugin, context);
    }

    public void prepare(Context context, AbstractPlugin launcherRestorePlugin) {
        // Built from the engine's restore root path with File.separator and "Layout".
        // loadHiddenSpaceList reads its file relative to this path, so the path must be set before
        // that call.
        StringBuilder builder = new StringBuilder().append(launcherRestorePlugin.getBREngineConfig().getRestoreRootPath());
        this.mSDLauncherRestorePath = BuilderFinisher.finishWith(File.separator, "Layout", builder);
        loadHiddenSpaceList(context, launcherRestorePlugin);
    }

    /**
     * Handles two keys and ignores any other; key must be non-null because key.equals is called on
     * it. For ICON_SIZE, "L" maps to 5400, "S" to 4000, and anything else, null included, to 4700
     * (e.g. "M"). For the icon pack key, a non-empty value sets theme 3 with shape 0 and a fixed
     * radius for the named packs, or theme 5 plus applyIconPack for any other pack.
     */
    public void readLauncherSettings(Context context, String key, String value) {
        int iconSize;
        if (key.equals(ICON_SIZE)) {
            if (value != null && value.equals(ICON_SIZE_LARGE)) {
                iconSize = LARGE_ICON_SIZE;
            } else if (value != null && value.equals(ICON_SIZE_SMALL)) {
                iconSize = SMALL_ICON_SIZE;
            } else {
                iconSize = DEFAULT_ICON_SIZE;
            }
            IconConfig iconConfig = loadIconConfig(context);
            if (iconConfig != null) {
                iconConfig.setIconSize(iconSize);
                // The cached mConfiguration is passed along so saveIconConfig reuses it; when it
                // is null, saveIconConfig fetches a fresh one.
                saveIconConfig(iconConfig, this.mConfiguration);
            }
        } else if (key.equals(SETTING_PROVIDER_ICONPACK_KEY)) {
            if (!TextUtils.isEmpty(value)) {
                this.mIsReadIconpack = true;
                IconConfig iconConfig = loadIconConfig(context);
                if (iconConfig != null) {
                    iconConfig.setTheme(3);
                    if (ICONPACK_OP.equals(value) || ICONPACK_OOS.equals(value)) {
                        iconConfig.setIconShape(0);
                        iconConfig.setIconRadius(OOS_ICON_RADIUS);
                    } else if (ICONPACK_HOS.equals(value)) {
                        iconConfig.setIconShape(0);
                        iconConfig.setIconRadius(HOS_ICON_RADIUS);
                    } else {
                        iconConfig.setTheme(5);
                        // The configuration returned by applyIconPack replaces the cached one, so
                        // later saves carry this pack too.
                        this.mConfiguration = UxIconPackHelper.applyIconPack(this.mConfiguration, value);
                    }
                    saveIconConfig(iconConfig, this.mConfiguration);
                }
            }
        }
    }

    /**
     * Calls addPrivacyApp only when at least one list is non-empty, and passes both lists even if
     * one of them is empty.
     */
    public void restore(AbstractPlugin launcherRestorePlugin, Context context) {
        if (this.mMainUserPackages.size() > 0 || this.mMultiUserPackages.size() > 0) {
            DeepProtectedAppsManager.getInstance(context).addPrivacyApp(this.mMainUserPackages, this.mMultiUserPackages);
        }
    }

    /**
     * Falls back to a fresh configuration from the activity manager when none is given, writes the
     * merged IconConfig into it and applies it with updateConfiguration. Only RemoteException is
     * caught here, so other exceptions reach the caller.
     */
    public void saveIconConfig(IconConfig iconConfig, Configuration configuration) {
        try {
            IActivityManager service = ActivityManager.getService();
            if (configuration == null) {
                configuration = service.getConfiguration();
            }
            ConfigurationWrapper.setUxIconConfig(configuration, IconConfigParser.mergeConfig(iconConfig));
            service.updateConfiguration(configuration);
        } catch (RemoteException e) {
            LogUtils.e(TAG, getClass().getSimpleName() + " save iconConfig fail = " + e.getMessage());
        }
    }
}
