/*
 * Decides which launcher cards and widgets are protected from removal, which are removed when
 * given packages are affected, and which app label titles a widget. It relies on three inputs:
 * feature config lists, a system setting that maps widget provider class names to package names,
 * and installed-app labels. init parses the remove-card and protected-card config and registers an
 * observer on the setting. The observer re-parses the setting, diffs it against the stored
 * snapshot, and retitles affected widgets and the stacks showing them. The relation snapshot, the
 * lazy-load flag and the label cache are shared by the observer path, getAppNameByWidgetClassName
 * and removeCardAndWidget; registering or unregistering resets all three.
 */
package com.android.launcher.operators;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.WidgetUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.util.LauncherBindableItemsContainer;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ContentResolverExtKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton obtained through getInstance. Card checks and card removal depend on init
 * having run, because mRemoveCardSet and mRemoveCards stay null until then, and both paths then
 * treat every card as unaffected.
 */
public class CustomWidgetHelper {
    /**
     * Settings.System key whose string value parseCmccWidgetAppRelationForPackages turns into the
     * class-name-to-package map.
     */
    private static final String KEY_CMCC_WIDGET_APP_RELATION = "settings.system.cmcc_widget_app_relation";
    private static final String PROP_AICD_WIDGET_SUPPORT = "ro.sys.custom.aicd.widget.support";
    /**
     * Read once when the class loads. Every relation feature checks for exactly 1; any other
     * value, including the default 0, turns off parsing, observer registration, lazy loading and
     * label lookup.
     */
    private static final int AICD_WIDGET_SUPPORT = SystemProperties.getInt(PROP_AICD_WIDGET_SUPPORT, 0);
    private static volatile CustomWidgetHelper sInstance = null;
    private static final String TAG = "CustomWidgetHelper";
    /**
     * Card types parsed from the special-card config; isDisableRemoveCard reports cards of these
     * types as not removable.
     */
    private Set<Integer> mRemoveCardSet;
    /**
     * Starts as an empty list rather than null, so removeCardAndWidget can call isEmpty on it even
     * before init.
     */
    private List<String> mRemoveCardConfig = Collections.emptyList();
    /**
     * Package name to the card types to remove when that package is among those passed to
     * removeCardAndWidget. It is null when the remove-card config is empty.
     */
    private Map<String, List<Integer>> mRemoveCards;
    private List<String> mSpecialCard;
    private List<String> mSpecialWidget;
    /**
     * Last parsed relation of widget provider class name to package name. It is always replaced
     * with a new map rather than edited in place; getAppNameByWidgetClassName and
     * removeCardAndWidget copy it before reading.
     */
    private volatile Map<String, String> mLastCmccWidgetAppRelation = new HashMap<>();
    /**
     * Set once the snapshot has been loaded lazily while no observer is registered. After that the
     * setting is not reread on demand until unregisterCmccWidgetAppRelationObserver clears the
     * flag.
     */
    private final AtomicBoolean mLazyCmccRelationSnapshotLoaded = new AtomicBoolean(false);
    /**
     * Package name to application label. It is cleared whenever the relation is reparsed or the
     * observer is registered or unregistered, so a changed setting leads to fresh label lookups.
     */
    private final Map<String, String> mPackageNameToAppLabelCache = new HashMap<>();

    /**
     * Non-null while registered. Its presence also tells ensureCmccWidgetAppRelationSnapshot that
     * the observer keeps the snapshot current, so the lazy load is skipped.
     */
    private volatile ContentObserver mCmccWidgetAppRelationObserver;
    /**
     * Recomputed at the start of each removeCardAndWidget call and read during its workspace walk
     * and by collectStackContentsToRemove. As instance fields they keep the values from the last
     * call.
     */
    private boolean mHasWidgetRemoval = false;
    private boolean mHasCardRemoval = false;

    private CustomWidgetHelper() {}

    private void clearAppLabelCache() {
        this.mPackageNameToAppLabelCache.clear();
    }

    /**
     * Checks every item of one stack against the card and widget removal policies. A match is
     * queued paired with the stack view rather than its own view, so the removal goes through the
     * stack container. A null map skips that kind of item.
     */
    private void collectStackContentsToRemove(StackInfo stackInfo, StackGroupView stackView, Set<String> packageNames,
            Map<String, List<Integer>> cardRemoveMap, Map<String, String> widgetRemoveMap,
            List<Pair<View, ItemInfo>> toRemove) {
        for (ItemInfo item : stackInfo.getMContents()) {
            if (this.mHasCardRemoval && cardRemoveMap != null && (item instanceof LauncherCardInfo)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("STACK", TAG, "tryAddStackCardForRemoval:" + item);
                }
                tryAddStackCardForRemoval((LauncherCardInfo) item, stackView, packageNames, cardRemoveMap, toRemove);
            }
            if (this.mHasWidgetRemoval && widgetRemoveMap != null && (item instanceof LauncherAppWidgetInfo)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("STACK", TAG, "tryAddStackWidgetForRemoval:" + item);
                }
                tryAddStackWidgetForRemoval((LauncherAppWidgetInfo) item, stackView, packageNames, widgetRemoveMap,
                        toRemove);
            }
        }
    }

    /**
     * Returns classes whose package is new or changed, with the new package, plus classes that
     * vanished, with their old package. Example: old {A→p1, B→p2}, new {A→p3, C→p4} gives {A→p3,
     * C→p4, B→p2}. TextUtils.equals treats a missing old value as different, so every new key
     * lands in the diff.
     */
    private static Map<String, String> diffCmccWidgetAppRelation(Map<String, String> oldMap, Map<String, String> newMap) {
        HashMap<String, String> diff = new HashMap<>();
        for (Map.Entry<String, String> entry : newMap.entrySet()) {
            String className = entry.getKey();
            String packageName = entry.getValue();
            if (!TextUtils.equals(oldMap.get(className), packageName)) {
                diff.put(className, packageName);
            }
        }
        for (Map.Entry<String, String> entry : oldMap.entrySet()) {
            String className = entry.getKey();
            if (!newMap.containsKey(className)) {
                diff.put(className, entry.getValue());
            }
        }
        return diff;
    }

    /**
     * Loads the snapshot on demand only when the feature is on, a resolver is given, no observer
     * is registered and no lazy load has happened yet. A null parse result becomes an empty map.
     * The flag is set even when that map is empty, so an empty setting is not read again.
     */
    private void ensureCmccWidgetAppRelationSnapshot(ContentResolver contentResolver) {
        if (contentResolver != null && AICD_WIDGET_SUPPORT == 1 && this.mCmccWidgetAppRelationObserver == null
                && !this.mLazyCmccRelationSnapshotLoaded.get()) {
            Map<String, String> parsed = parseCmccWidgetAppRelationForPackages(contentResolver);
            this.mLastCmccWidgetAppRelation = parsed != null ? new HashMap<>(parsed) : new HashMap<>();
            this.mLazyCmccRelationSnapshotLoaded.set(true);
        }
    }

    /**
     * Scans every bound widget in the background model and keys matches by provider class name. If
     * two widgets share a class, the one at the later index overwrites the earlier, so each class
     * yields one info. Missing input, model or widgets give an empty map.
     */
    private static Map<String, LauncherAppWidgetInfo> findAppWidgetInfosByClassName(Launcher launcher,
            Set<String> classNames) {
        HashMap<String, LauncherAppWidgetInfo> result = new HashMap<>();
        if (classNames == null || classNames.isEmpty()) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG, "findAppWidgetInfosByClassName classNames is null or empty");
            return result;
        }
        if (launcher == null || launcher.getModel() == null || launcher.getModel().mBgDataModel == null) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG, "findAppWidgetInfosByClassName, launcher or model unavailable");
            return result;
        }
        SparseArray<LauncherAppWidgetInfo> allAppWidgets = launcher.getModel().mBgDataModel.allAppWidgets;
        if (allAppWidgets == null || allAppWidgets.size() == 0) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG, "findAppWidgetInfosByClassName allAppWidgets is null or empty");
            return result;
        }
        int N = allAppWidgets.size();
        for (int i = 0; i < N; i++) {
            LauncherAppWidgetInfo info = allAppWidgets.valueAt(i);
            String className = getWidgetClassName(info);
            if (!TextUtils.isEmpty(className) && classNames.contains(className)) {
                result.put(className, info);
            }
        }
        return result;
    }

    /**
     * Walks the workspace items through mapOverItems. Returning true stops the walk at the first
     * widget whose id matches. The one-element array lets the anonymous operator hand the view
     * back. Returns null when nothing matches or an argument is missing.
     */
    private static View findWidgetViewForLauncherAppWidgetInfo(Launcher launcher,
            final LauncherAppWidgetInfo widgetInfo) {
        if (launcher != null && widgetInfo != null && launcher.getWorkspace() != null) {
            final View[] result = new View[1];
            launcher.getWorkspace().mapOverItems(new LauncherBindableItemsContainer.ItemOperator() {
                @Override
                public boolean evaluate(ItemInfo itemInfo, View view) {
                    if ((itemInfo instanceof LauncherAppWidgetInfo)) {
                        if (((LauncherAppWidgetInfo) itemInfo).id == widgetInfo.id) {
                            result[0] = view;
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            }, true);
            return result[0];
        }
        if (LogUtils.isLoggableInfo())
            LogUtils.i("Widget", TAG, "findWidgetViewForLauncherAppWidgetInfo launcher or widgetInfo is null");
        return null;
    }

    /**
     * Builds the "package/class" string for every given widget, the same form the special-widget
     * config uses; a widget without a target component adds an empty string.
     */
    private static Set<String> getAppWidgetSet(ArrayList<LauncherAppWidgetInfo> appWidgets) {
        HashSet<String> set = new HashSet<>();
        Iterator<LauncherAppWidgetInfo> iterator = appWidgets.iterator();
        while (iterator.hasNext()) {
            LauncherAppWidgetInfo item = iterator.next();
            String widgetInfo = getWidgetInfo(item.getTargetComponent());
            set.add(widgetInfo);
        }
        return set;
    }

    /**
     * Returns null when the package is not installed or the package manager reports no label.
     */
    private static String getApplicationLabelInternal(Context context, String pkgName) {
        String applicationLabel = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            CharSequence label = context.getPackageManager().getApplicationLabel(applicationInfo);
            if (label != null) {
                applicationLabel = label.toString();
            }
            return applicationLabel;
        } catch (PackageManager.NameNotFoundException e) {
            if (LogUtils.isLoggableWarn())
                LogUtils.w("Widget", TAG, "getAppNameByWidgetClassName package not found: " + pkgName, e);
            return null;
        }
    }

    /**
     * Only non-empty labels are cached, so a failed lookup is retried on the next call. A null
     * context or empty package name returns null without any lookup.
     */
    private String getApplicationLabelWithCache(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        String cached = this.mPackageNameToAppLabelCache.get(pkgName);
        if (cached != null) {
            return cached;
        }
        String label = getApplicationLabelInternal(context, pkgName);
        if (!TextUtils.isEmpty(label)) {
            this.mPackageNameToAppLabelCache.put(pkgName, label);
        }
        return label;
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from each
     * creating an instance, and the volatile field makes the finished instance visible to other
     * threads.
     */
    public static CustomWidgetHelper getInstance() {
        if (sInstance == null) {
            synchronized (CustomWidgetHelper.class) {
                if (sInstance == null) {
                    sInstance = new CustomWidgetHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null when the info or its providerName is missing; callers use the class name as the
     * key into the relation map.
     */
    private static String getWidgetClassName(LauncherAppWidgetInfo widgetInfo) {
        if (widgetInfo != null && widgetInfo.providerName != null)
            return widgetInfo.providerName.getClassName();
        return null;
    }

    /**
     * Produces "package/class"; a null component gives an empty string.
     */
    private static String getWidgetInfo(ComponentName componentName) {
        return componentName != null ? componentName.getPackageName() + "/" + componentName.getClassName() : "";
    }

    /**
     * Runs on the main looper through the observer's handler. It clears the label cache so renamed
     * apps get fresh labels, reparses, diffs against the stored snapshot, and stores the new
     * snapshot before applying updates, so the next change diffs against current state. Classes
     * that vanished from the setting stay in the diff with their old package, so their widgets are
     * retitled with that package's label.
     */
    private void handleCmccWidgetAppRelationChanged(Uri uri) {
        com.android.launcher.Launcher launcher = CommonUtils.getLauncher();
        if (launcher == null) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG, "handleCmccWidgetAppRelationChanged, launcher is null");
            return;
        }
        clearAppLabelCache();
        Map<String, String> newRelation = parseCmccWidgetAppRelationForPackages(launcher.getContentResolver());
        // A null result only means the feature is off; treating it as empty makes every old entry
        // show up in the diff as removed.
        if (newRelation == null) {
            newRelation = new HashMap<>();
        }
        Map<String, String> oldMap = this.mLastCmccWidgetAppRelation != null ? this.mLastCmccWidgetAppRelation
                : new HashMap<>();
        Map<String, String> diff = diffCmccWidgetAppRelation(oldMap, newRelation);
        this.mLastCmccWidgetAppRelation = new HashMap<>(newRelation);
        if (diff.isEmpty()) {
            if (LogUtils.isLoggableDebug())
                LogUtils.d("Widget", TAG, "handleCmccWidgetAppRelationChanged, no diff, uri = " + uri);
            return;
        }
        // One model scan serves all changed classes, instead of one scan per class.
        Map<String, LauncherAppWidgetInfo> appWidgetInfoMap
                = findAppWidgetInfosByClassName(launcher, diff.keySet());
        Iterator<Map.Entry<String, String>> it = diff.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String className = entry.getKey();
            String packageName = entry.getValue();
            LauncherAppWidgetInfo widgetInfo = appWidgetInfoMap.get(className);
            // When no widget matched, this returns null, and the view is then used only in the
            // debug log.
            View view = findWidgetViewForLauncherAppWidgetInfo(launcher, widgetInfo);
            String appLabel = getApplicationLabelWithCache(launcher, packageName);
            if (widgetInfo != null && !TextUtils.isEmpty(appLabel)) {
                String appEditWidgetTitle = WidgetUtils.getAppEditWidgetTitle(widgetInfo, launcher);
                // A title from the widget's own edit setting takes priority; an absent, empty or
                // literal "null" title lets the app label replace it.
                if (appEditWidgetTitle == null || appEditWidgetTitle.isEmpty() || appEditWidgetTitle.equals("null")) {
                    widgetInfo.title = appLabel;
                    // Only custom host views refresh their visible name here; other views get the
                    // new title in the model alone.
                    if (view instanceof CustomLauncherAppWidgetHostView) {
                        ((CustomLauncherAppWidgetHostView) view).getWidgetNameHelper().updateTitle(widgetInfo,
                                widgetInfo);
                    }
                    // A widget inside a stack must also tell the stack, which shows the title of
                    // its visible item.
                    notifyStackTitleIfNeededForWidget(launcher, widgetInfo);
                }
            }
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("CmccWidgetAppRelation changed: className=");
                sb.append(className);
                sb.append(", packageName=");
                sb.append(packageName);
                sb.append(", widgetInfo=");
                sb.append(widgetInfo);
                sb.append(", widgetView=");
                sb.append(view);
                LogUtils.d("Widget", TAG, sb.toString());
            }
        }
    }

    /**
     * Acts only on widgets inside a stack, looking the stack up by the widget's container id. The
     * stack is told only when this widget is the stack's visible item; hidden items keep their new
     * title in the model until shown.
     */
    private static void notifyStackTitleIfNeededForWidget(Launcher launcher, LauncherAppWidgetInfo widgetInfo) {
        if (launcher != null && widgetInfo != null && launcher.getModel() != null
                && launcher.getModel().mBgDataModel != null) {
            if (!widgetInfo.mIsStackItem) {
                return;
            }
            StackInfo stackInfo = launcher.getModel().mBgDataModel.findStack(widgetInfo.container);
            if (stackInfo == null) {
                if (LogUtils.isLoggableInfo())
                    LogUtils.i("STACK", TAG,
                            "notifyStackTitleIfNeededForWidget stackInfo is null");
                return;
            }
            if (stackInfo.getVisibleItemInfoInGroup() != widgetInfo) {
                return;
            }
            StackGroupView stackGroupView = StackUtils.Views.getStackGroupView(launcher, widgetInfo);
            if (stackGroupView != null) {
                stackGroupView.onCurrentVisibleViewTitleChanged(widgetInfo);
                return;
            }
            return;
        }
        if (LogUtils.isLoggableInfo())
            LogUtils.i("STACK", TAG, "notifyStackTitleIfNeededForWidget launcher or model is null");
    }

    /**
     * Format: entries split by ';', each "class:packages" with packages split by ','. With two or
     * more packages the second is used, otherwise the first. Example: "com.a.W:p1,p2;com.b.X:p3"
     * gives {com.a.W→p2, com.b.X→p3}. Entries whose colon is missing, first or last are skipped,
     * and a repeated class keeps its later package.
     */
    private static Map<String, String> parseCmccWidgetAppRelationForPackages(ContentResolver resolver) {
        if (AICD_WIDGET_SUPPORT != 1) {
            return null;
        }
        HashMap<String, String> relation = new HashMap<>();
        String relationStr = null;
        try {
            relationStr = Settings.System.getString(resolver, KEY_CMCC_WIDGET_APP_RELATION);
        } catch (Exception e) {
            if (LogUtils.isLoggableWarn())
                LogUtils.w("Widget", TAG, "parseCmccWidgetAppRelationForPackages getString failed", e);
        }
        if (relationStr != null && !TextUtils.isEmpty(relationStr)) {
            String[] relationArr = relationStr.split(";");
            for (int i = 0; i < relationArr.length; i++) {
                String relationItem = relationArr[i];
                if (!TextUtils.isEmpty(relationItem)) {
                    int colonIndex = relationItem.indexOf(':');
                    if (colonIndex > 0 && colonIndex < relationItem.length() - 1) {
                        String className = relationItem.substring(0, colonIndex).trim();
                        String packageNamesPart = relationItem.substring(colonIndex + 1).trim();
                        String[] packageNamesArr = packageNamesPart.split(",");
                        if (packageNamesArr.length != 0) {
                            String packageName = packageNamesArr.length > 1 ? packageNamesArr[1].trim()
                                    : packageNamesArr[0].trim();
                            if (!TextUtils.isEmpty(packageName)) {
                                relation.put(className, packageName);
                            }
                        }
                    }
                }
            }
        }
        return relation;
    }

    /**
     * Each entry is "package|type|type…", with '|' escaped because split takes a regular
     * expression. Example: "com.x|3|7" gives com.x→[3, 7]. Non-numeric types are logged and
     * skipped, a bare package maps to an empty list, and a repeated package keeps its later list.
     */
    private static Map<String, List<Integer>> parseCustomCardsFromList(List<String> config) {
        Map<String, List<Integer>> customMap = new HashMap<>();
        if (config == null) {
            return customMap;
        }
        for (String card : config) {
            String[] split = card.split("\\|");
            if (split == null) {
                if (LogUtils.isLoggableInfo())
                    LogUtils.i("Card", TAG, "parseCustomCardsFromList config error return");
            } else {
                List<Integer> list = new ArrayList<>();
                for (int i = 1; i < split.length; i++) {
                    try {
                        int cardType = Integer.parseInt(split[i]);
                        list.add(Integer.valueOf(cardType));
                    } catch (NumberFormatException e) {
                        if (LogUtils.isLoggableError())
                            LogUtils.e(TAG, "disable remove card config is error");
                    }
                }
                customMap.put(split[0], list);
            }
        }
        return customMap;
    }

    /**
     * Each non-empty string is trimmed and parsed as an int; unparsable ones are logged and
     * skipped. Example: ["5", " 9", "x"] gives {5, 9}. An empty result, like an empty or null
     * input, returns the immutable empty set.
     */
    private Set<Integer> parseDisableRemoveCardTypeSet(List<String> list) {
        if (list != null && !list.isEmpty()) {
            HashSet<Integer> hashSet = new HashSet<>(list.size());
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                String s = it.next();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        int type = Integer.parseInt(s.trim());
                        hashSet.add(Integer.valueOf(type));
                    } catch (NumberFormatException e) {
                        if (LogUtils.isLoggableError())
                            LogUtils.e(TAG, "disable remove card config is error");
                    }
                }
            }
            return hashSet.isEmpty() ? Collections.emptySet() : hashSet;
        }
        return Collections.emptySet();
    }

    /**
     * Re-registering first unregisters the old observer, which also resets the snapshot, the lazy
     * flag and the cache. A fresh snapshot is then taken before the new observer attaches, so the
     * first change is diffed against the state at registration.
     */
    private void registerCmccWidgetAppRelationObserver(final Context context) {
        if (AICD_WIDGET_SUPPORT != 1) {
            return;
        }
        if (this.mCmccWidgetAppRelationObserver != null) {
            unregisterCmccWidgetAppRelationObserver(context);
        }
        Map<String, String> initial = parseCmccWidgetAppRelationForPackages(context.getContentResolver());
        this.mLastCmccWidgetAppRelation = initial != null ? new HashMap<>(initial) : new HashMap<>();
        clearAppLabelCache();

        // The handler on the main looper makes onChange, and with it every title and view update,
        // run on the main thread.
        this.mCmccWidgetAppRelationObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                CustomWidgetHelper.this.handleCmccWidgetAppRelationChanged(uri);
            }
        };

        Uri uri = Settings.System.getUriFor(KEY_CMCC_WIDGET_APP_RELATION);

        // notifyForDescendants is false, so only changes to this exact setting URI reach the
        // observer.
        ContentResolverExtKt.asyncRegisterContentObserverPurely(context.getContentResolver(),
                uri, false, this.mCmccWidgetAppRelationObserver);
    }

    /**
     * True when any given package lists the card's type. Example: map {p1→[3]}, packages {p1, p2}
     * and a card of type 3 give true; a card of type 4 gives false.
     */
    private static boolean stackCardMatchesRemovalPolicy(LauncherCardInfo cardInfo, Set<String> packageNames,
            Map<String, List<Integer>> cardRemoveMap) {
        for (String pkgName : packageNames) {
            List<Integer> dropCardTypes = cardRemoveMap.get(pkgName);
            if (dropCardTypes != null && dropCardTypes.contains(Integer.valueOf(cardInfo.mCardType))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The widget's class name alone selects the mapped package; the package of the widget's own
     * component is not compared. The widget matches when that mapped package is among the given
     * packages.
     */
    private static boolean stackWidgetMatchesRemovalPolicy(LauncherAppWidgetInfo widgetInfo, Set<String> packageNames,
            Map<String, String> widgetRemoveMap) {
        ComponentName component = widgetInfo.getTargetComponent();
        if (component == null) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("STACK", TAG,
                        "stackWidgetMatchesRemovalPolicy component is null");
            return false;
        }
        String targetPackage = widgetRemoveMap.get(component.getClassName());
        return targetPackage != null && packageNames.contains(targetPackage);
    }

    /**
     * Only queues the card; removeCardAndWidget removes queued items after its walk ends.
     */
    private static void tryAddStackCardForRemoval(LauncherCardInfo cardInfo, StackGroupView stackView,
            Set<String> packageNames, Map<String, List<Integer>> cardRemoveMap,
            List<Pair<View, ItemInfo>> toRemove) {
        if (!stackCardMatchesRemovalPolicy(cardInfo, packageNames, cardRemoveMap)) {
            return;
        }
        toRemove.add(Pair.create(stackView, cardInfo));
    }

    /**
     * Only queues the widget; removeCardAndWidget removes queued items after its walk ends.
     */
    private static void tryAddStackWidgetForRemoval(LauncherAppWidgetInfo widgetInfo, StackGroupView stackView,
            Set<String> packageNames, Map<String, String> widgetRemoveMap,
            List<Pair<View, ItemInfo>> toRemove) {
        if (!stackWidgetMatchesRemovalPolicy(widgetInfo, packageNames, widgetRemoveMap)) {
            return;
        }
        toRemove.add(Pair.create(stackView, widgetInfo));
    }

    /**
     * True only when the item's "package/class" appears in the special-widget config and also
     * among the widgets already in the background model. A missing launcher, model or item gives
     * false.
     */
    public boolean addedSpecialWidget(Launcher launcher, ItemInfo item) {
        if (launcher == null || launcher.getModel() == null || launcher.getModel().mBgDataModel == null
                || item == null) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG, "Launcher or WidgetInfo is null");
            return false;
        }
        ArrayList<LauncherAppWidgetInfo> appWidgets = launcher.getModel().mBgDataModel.appWidgets;
        List<String> specialWidget = getSpecialWidgets();
        String widgetInfo = getWidgetInfo(item.getTargetComponent());
        Set<String> appWidgetSet = getAppWidgetSet(appWidgets);
        return specialWidget.contains(widgetInfo) && appWidgetSet.contains(widgetInfo);
    }

    /**
     * A null or empty list gives false.
     */
    public boolean containsWidgetInfo(List<String> specialWidgets, String widgetInfo) {
        return (specialWidgets == null || specialWidgets.isEmpty()) ? false : specialWidgets.contains(widgetInfo);
    }

    /**
     * Resolves the app label for a widget. It looks the class up first in the relation snapshot,
     * then in the special-widget config read as class→package. That fallback runs only when the
     * snapshot has entries but none for this class; an empty snapshot returns null at once.
     */
    public String getAppNameByWidgetClassName(Context context, LauncherAppWidgetInfo widgetInfo) {
        if (context == null || widgetInfo == null) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG, "getAppNameByWidgetClassName context or widgetInfo is null");
            return null;
        }
        if (AICD_WIDGET_SUPPORT != 1) {
            return null;
        }
        String className = getWidgetClassName(widgetInfo);
        ensureCmccWidgetAppRelationSnapshot(context.getContentResolver());
        Map<String, String> snapshot = new HashMap<>(this.mLastCmccWidgetAppRelation);
        if (snapshot.isEmpty()) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG, "getAppNameByWidgetClassName classNameToTriggerPackage is empty");
            return null;
        }
        String packageName = snapshot.get(className);
        if (TextUtils.isEmpty(packageName)) {
            List<String> specialWidget = getSpecialWidgets();
            HashMap<String, String> map = new HashMap<>();
            // Inverts "package/class" entries into class→package. Example: "com.p/com.p.W" adds
            // com.p.W→com.p. Entries with fewer than two parts or an empty part are ignored.
            for (String componentName : specialWidget) {
                if (!TextUtils.isEmpty(componentName)) {
                    String[] split = componentName.split("/");
                    if (split != null && split.length >= 2) {
                        if (!TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1])) {
                            map.put(split[1].trim(), split[0].trim());
                        }
                    }
                }
            }
            packageName = map.get(className);
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
        }
        return getApplicationLabelWithCache(context, packageName);
    }

    /**
     * Fetched from the feature config on first use and kept; later calls return the stored list.
     */
    public List<String> getSpecialCard() {
        if (this.mSpecialCard == null) {
            this.mSpecialCard = AppFeatureUtils.INSTANCE.getDisableRemoveCard();
        }
        return this.mSpecialCard;
    }

    /**
     * Fetched from the feature config on first use and kept; later calls return the stored list.
     */
    public List<String> getSpecialWidgets() {
        if (this.mSpecialWidget == null) {
            this.mSpecialWidget = AppFeatureUtils.INSTANCE.getDisableRemoveWidgets();
        }
        return this.mSpecialWidget;
    }

    /**
     * Parses the remove-card config into mRemoveCards, then the protected card types, and
     * registers the observer last. An empty remove-card config leaves mRemoveCards null, which
     * turns off card removal in removeCardAndWidget.
     */
    public void init(Context context) {
        List<String> list = AppFeatureUtils.INSTANCE.getRemoveCard();
        if (list.isEmpty()) {
            this.mRemoveCardConfig = Collections.emptyList();
            this.mRemoveCards = null;
        } else {
            this.mRemoveCardConfig = new ArrayList<>(list);
            this.mRemoveCards = parseCustomCardsFromList(this.mRemoveCardConfig);
        }
        this.mRemoveCardSet = parseDisableRemoveCardTypeSet(getSpecialCard());
        registerCmccWidgetAppRelationObserver(context);
    }

    /**
     * Non-card items give false, and so does any item when no protected types were configured.
     */
    public boolean isDisableRemoveCard(ItemInfo item) {
        if (this.mRemoveCardSet != null && !this.mRemoveCardSet.isEmpty()) {
            if (!(item instanceof LauncherCardInfo)) {
                return false;
            }
            LauncherCardInfo cardInfo = (LauncherCardInfo) item;
            return this.mRemoveCardSet.contains(Integer.valueOf(cardInfo.mCardType));
        }
        if (LogUtils.isLoggableInfo())
            LogUtils.i("Card", TAG, "mRemoveCardSet is null or empty");
        return false;
    }

    /**
     * Takes the special-widget list from the caller. The launcher is only checked for null. A null
     * or empty list, a non-widget item or a widget without a target component gives false.
     */
    public boolean isDisableRemoveWidget(ItemInfo item, Launcher launcher, List<String> specialWidgets) {
        if (item != null && (item instanceof LauncherAppWidgetInfo) && launcher != null && specialWidgets != null
                && !specialWidgets.isEmpty()) {
            ComponentName targetComponent = item.getTargetComponent();
            if (targetComponent == null) {
                return false;
            }
            return containsWidgetInfo(specialWidgets, getWidgetInfo(targetComponent));
        }
        return false;
    }

    /**
     * Walks every workspace item and queues (view, info) pairs for cards whose type is configured
     * for one of the packages, widgets whose class maps to one of the packages, and matching items
     * inside stacks. Removal runs only after the walk ends, so mapOverItems never sees items
     * disappear during traversal.
     */
    public void removeCardAndWidget(Launcher launcher, Set<String> packageNames) {
        if (launcher == null || packageNames == null || packageNames.isEmpty()) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG, "removeCardAndWidget launcher or packageNames is null or empty");
            return;
        }
        Map<String, String> diffMap;
        // Widget removal uses the whole relation snapshot, loaded lazily if no observer has filled
        // it.
        if (AICD_WIDGET_SUPPORT != 1) {
            diffMap = null;
        } else {
            ensureCmccWidgetAppRelationSnapshot(launcher.getContentResolver());
            diffMap = new HashMap<>(this.mLastCmccWidgetAppRelation);
        }

        // Returns early when neither card config nor relation entries exist, before the flags are
        // updated.
        if (this.mRemoveCardConfig.isEmpty() && (diffMap == null || diffMap.isEmpty())) {
            return;
        }

        // Card removal depends on the parsed map, not the raw list.
        this.mHasCardRemoval = this.mRemoveCards != null;
        this.mHasWidgetRemoval = diffMap != null && !diffMap.isEmpty();

        if (launcher.getWorkspace() == null) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG, "removeCardAndWidget workspace is null");
            return;
        }

        List<Pair<View, ItemInfo>> toRemove = new ArrayList<>();
        // The operator always returns false, so every item is visited.
        launcher.getWorkspace().mapOverItems((itemInfo, view) -> {
            if (this.mHasCardRemoval && (itemInfo instanceof LauncherCardInfo) && (view instanceof LauncherCardView)) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) itemInfo;
                LauncherCardView cardView = (LauncherCardView) view;
                for (String pkgName : packageNames) {
                    List<Integer> list;
                    if (this.mRemoveCards != null && this.mRemoveCards.containsKey(pkgName)
                            && (list = this.mRemoveCards.get(pkgName)) != null
                            && list.contains(Integer.valueOf(cardInfo.mCardType))) {
                        toRemove.add(Pair.create(cardView, cardInfo));
                        // Stops at the first matching package so one card is queued only once.
                        break;
                    }
                }
            }

            if (this.mHasWidgetRemoval && (itemInfo instanceof LauncherAppWidgetInfo)) {
                LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) itemInfo;
                ComponentName component = widgetInfo.getTargetComponent();
                if (component != null) {
                    String targetPackage = diffMap.get(component.getClassName());
                    if (targetPackage != null && packageNames.contains(targetPackage)) {
                        toRemove.add(Pair.create(view, widgetInfo));
                    }
                }
            }

            // Stack contents go through collectStackContentsToRemove and are queued paired with
            // the stack view.
            if ((this.mHasWidgetRemoval || this.mHasCardRemoval) && (itemInfo instanceof StackInfo)
                    && (view instanceof StackGroupView)) {
                collectStackContentsToRemove((StackInfo) itemInfo, (StackGroupView) view,
                        packageNames, this.mRemoveCards, diffMap, toRemove);
            }
            return false;
        });

        for (Pair<View, ItemInfo> pair : toRemove) {
            launcher.removeItem(pair.first, pair.second, true);
        }
    }

    /**
     * No-op when no observer is registered. Otherwise it clears the snapshot, the lazy flag and
     * the label cache, so the next lazy read rebuilds everything from the setting.
     */
    public void unregisterCmccWidgetAppRelationObserver(Context context) {
        if (this.mCmccWidgetAppRelationObserver == null) {
            if (LogUtils.isLoggableInfo())
                LogUtils.i("Widget", TAG,
                        "unregisterCmccWidgetAppRelationObserver mCmccWidgetAppRelationObserver is null");
            return;
        }
        this.mLastCmccWidgetAppRelation = new HashMap<>();
        this.mLazyCmccRelationSnapshotLoaded.set(false);
        clearAppLabelCache();

        ContentResolverExtKt.asyncUnregisterObserverPurely(context.getContentResolver(),
                this.mCmccWidgetAppRelationObserver);
        this.mCmccWidgetAppRelationObserver = null;
    }

    /**
     * Checks the item against the special-widget list from the feature config. Non-widget items, a
     * null launcher or a widget without a target component give false.
     */
    public boolean isDisableRemoveWidget(Object item, Launcher launcher) {
        if (item != null && (item instanceof LauncherAppWidgetInfo) && launcher != null) {
            ComponentName component = ((LauncherAppWidgetInfo) item).getTargetComponent();
            if (component == null) {
                if (LogUtils.isLoggableInfo())
                    LogUtils.i("Widget", TAG, "isDisableRemoveWidget component is null");
                return false;
            }
            String widgetInfo = getWidgetInfo(component);
            List<String> specialWidget = getSpecialWidgets();
            return containsWidgetInfo(specialWidget, widgetInfo);
        }
        if (LogUtils.isLoggableInfo())
            LogUtils.i("Widget", TAG, "Item or Launcher is null");
        return false;
    }

}
