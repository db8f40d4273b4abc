/*
 * Lists launchable apps, a home-launcher entry and machine shortcuts so the user can pick one as
 * the priority app, then saves that pick through PriorityMode and closes. onCreate fills a
 * PickAdapter in one of two ways. If customizableLauncherExists is true, it adds only the launcher
 * entry. Otherwise it adds the launcher, every LAUNCHER-category activity that isExcludePackage
 * lets through, and each MachineShortcutManager entry. It then sorts the items and stores the
 * current priority app in the adapter, so getView can check the matching row. mSettingsTarget is
 * chosen from the intent action and decides which settings store is read and written, and a row
 * tap saves that row's intent and label and finishes.
 */
package com.android.launcher2.priorityapp.pref;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.launcher.R;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.LauncherModel;
import com.android.launcher2.LauncherSettingPreferences;
import com.android.launcher2.OemInfoManager;
import com.android.launcher2.SmartAssist;
import com.android.launcher2.priorityapp.PriorityMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 優先アプリ選択activity
//======================================================================================================//
public class PriorityAppPreferenceActivity extends ListActivity implements AdapterView.OnItemClickListener {

    // registered apps excluded in app selection list.
    public static final List<String> excludeList = Collections.unmodifiableList( new ArrayList< String >() {{
        // isExcludePackage always drops these package names, testing this list before the
        // receiver's runtime list and before any HDD, OEM or boot check.
        add("jp.co.ricoh.advop.manual");
        add("com.android.settings");
        add("jp.co.ricoh.advop.settingsroot");
        add("com.android.gallery");
        add("com.android.gallery3d");
        add("com.cooliris.media");
        add("com.android.browser");
        add("jp.co.ricoh.advop.simpleauth");
        add("jp.co.ricoh.isdk.appsite");
    }});

    // 設定対象（共有領域か、カレントユーザーか）
    private PriorityMode.eSettingsTarget mSettingsTarget = PriorityMode.eSettingsTarget.TARGET_FORCE_COMMON_SETTING;

    // ------------------------------------------------------------------
    // onCreate:Activityの作成
    // ------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // スマートアシスト経由の場合を除いて共有領域に対する設定とする
        if (getIntent().getAction() != null && getIntent().getAction().equals(PriorityMode.eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER.toString())) {
            // Only an action equal to TARGET_COMMON_OR_CURRENTUSER.toString() changes the target.
            // A null action or any other action keeps the forced-common default, so reads and the
            // later save both use the shared settings.
            mSettingsTarget = PriorityMode.eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER;
        }
        Log.i(TAG, "action:" + getIntent().getAction());

        // ActionBarを設定
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // アプリ一覧
        ListView list = getListView();
        // The adapter wraps this empty list by reference; the add calls below and sort then change
        // it in place.
        PickAdapter adapter = new PickAdapter(this, new ArrayList<ShortcutInfo>());

        // Both branches add the launcher entry, because setAndroidAppList calls setLauncher itself
        // before adding the installed apps.
        if (LauncherSettingPreferences.customizableLauncherExists(this)) {
            setLauncher(adapter);
        } else {
            setAndroidAppList(adapter);
            // Machine shortcuts are added after the apps, but the sort below decides the final
            // order anyway.
            setMachineAppList(adapter); // 機体アプリのアイテムを追加する
        }

        // ラベル順に並べ、ランチャーを先頭にする
        adapter.sort(new Comparator<ShortcutInfo>() {

            @Override
            public int compare(ShortcutInfo lhs, ShortcutInfo rhs) {

                // Items with a null label, or null items, go last. The launcher package goes
                // first. All other items are ordered by String.compareTo on the label, which is
                // case-sensitive. For example, "Zebra" sorts before "apple" because uppercase
                // letters come before lowercase in that ordering. Likewise, comparing an item
                // labeled "Scan" with the launcher entry returns 1, so the launcher is placed
                // ahead of it.
                int ret = -1;

                if (lhs == null || lhs.getLabel() == null) {
                    ret = 1;
                } else if (rhs == null || rhs.getLabel() == null) {
                    ret = -1;
                } else if ("com.android.launcher".equals(lhs.getPackageName())) {
                    ret = -1;
                } else if ("com.android.launcher".equals(rhs.getPackageName())) {
                    ret = 1;
                } else {
                    ret = lhs.getLabel().compareTo(rhs.getLabel());
                }

                return ret;
            }
        });

        // onItemClick removes this listener again on the first tap.
        list.setOnItemClickListener(this);
        setListAdapter(adapter);

        // 現在の優先アプリの情報を設定
        PriorityMode modeInstance = PriorityMode.getInstance();

        // These are set after setListAdapter but still inside onCreate. Rows are bound during
        // layout, after onCreate returns, so isPriApp sees these values from the first getView. If
        // PriorityMode returns nulls here, no row is shown checked.
        adapter.priappName = modeInstance.getPriAppName(mSettingsTarget);
        adapter.priPackageName = modeInstance.getPriPackageName(mSettingsTarget);
        adapter.priIntent = modeInstance.getPriorityAppCopyIntent(mSettingsTarget);
    }

    // ------------------------------------------------------------------
    // onResume:Activity再開
    // ------------------------------------------------------------------
    @Override
    public void onResume() {
        // Help info is registered on each resume and removed again in onPause, so the two calls
        // stay paired across every foreground period.
        Log.i(TAG, "onResume");
        super.onResume();

        // スマートアシストにヘルプ情報を登録する
        SmartAssist.getInstance().registerHelpInfo(getApplicationContext(),
                SmartAssist.ScreenType.SETTINGS);
    }

    // ------------------------------------------------------------------
    // onPause:Activity一時停止
    // ------------------------------------------------------------------
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();

        // スマートアシストにヘルプ情報登録を解除する
        SmartAssist.getInstance().unregisterHelpInfo(getApplicationContext());
    }

    // ------------------------------------------------------------------
    // onOptionsItemSelected:メニューの選択
    // ------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;

        switch (item.getItemId()) {

            // The Up button enabled in onCreate closes the screen without saving anything, leaving
            // the current priority app unchanged.
            case android.R.id.home:
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is detached before saving, so a second quick tap cannot save a different
        // app before finish takes effect.
        getListView().setOnItemClickListener(null);

        // The position indexes the sorted list directly, so the saved item is the row the user
        // actually sees.
        ShortcutInfo shortcutInfo = (ShortcutInfo)getListAdapter().getItem(position);

        Log.i(TAG, "Priority App: " + shortcutInfo);
        // sendPriorityAppySetting does nothing for a null item, but finish still runs.
        sendPriorityAppySetting(shortcutInfo);
        finish();
    }

    // ------------------------------------------------------------------
    // setAndroidAppList:アプリ一覧をリストビューに設定します
    // ------------------------------------------------------------------
    private void setAndroidAppList(PickAdapter adapter) {
        Log.i(TAG, "setAppList");

        if (adapter != null) {

            // The launcher entry is added first, so it is present even when the package query
            // below returns nothing.
            setLauncher(adapter); // ランチャーのアイテムを追加する

            // LAUNCHERカテゴリの検索用インテントを作成する
            Intent intent = new Intent();
            // ACTION_MAIN together with CATEGORY_LAUNCHER matches the activities that the system
            // shows as app entry points.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager pm = getPackageManager();

            // インテントアクションがLAUNCHERのアプリ一覧を取得する。
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

            // With a null result, the list keeps only the launcher entry added above.
            if (resolveInfos == null) {
                Log.i(TAG, "resolveInfos is null");
            } else {
                for (ResolveInfo resolveInfo : resolveInfos) {

                    // Entries without activity or application info, or without a class name, are
                    // skipped, because both package and class are needed to build the component in
                    // ShortcutInfo.
                    if (resolveInfo == null || resolveInfo.activityInfo == null
                            || resolveInfo.activityInfo.applicationInfo == null
                            || resolveInfo.activityInfo.name == null) {
                        continue;
                    }

                    String label = resolveInfo.loadLabel(pm).toString();
                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    resolveInfo.loadIcon(pm);

                    // 自分自身のActivityは除く
                    if (className.equals(PriorityAppPreferenceActivity.class.getName())
                            && packageName.equals(getPackageName())) {
                        continue;
                    }
                    Log.i(TAG, "setAndroidAppList:packageName=" + packageName);

                    // The application is cast to LauncherApplication because isExcludePackage
                    // needs its model and context for the HDD, OEM and boot checks.
                    final LauncherApplication app = (LauncherApplication)this.getApplication();

                    // The check runs per activity, not per package. A package with two launcher
                    // activities is tested twice and can appear as two rows, which isPriApp will
                    // then both check.
                    if (!isExcludePackage(app, packageName)) {
                        // インテント名はパッケージ名とクラスから取得する
                        ShortcutInfo shortCutInfo = new ShortcutInfo(label, packageName,
                                className, null);
                        // The four-argument constructor is used with a null icon, so the rows show
                        // only text.
                        adapter.add(shortCutInfo);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the package must not be offered. The checks run in this order: the static
     * excludeList, the receiver's runtime list, then HDD visibility, OEM visibility and
     * boot-intent flags. The last three run only if launcherApp is non-null. For example, with a
     * null launcherApp, a package in neither list returns false. Because the method is public and
     * static, it can be called without an activity instance.
     */
    static public boolean isExcludePackage(LauncherApplication launcherApp, String packageName) {

        boolean ret = false;

        if (excludeList.contains(packageName)) {

            Log.i(TAG, "isExcludePackage:exlude, packageName(contains excludeList):" + packageName);
            ret = true;

        } else if (PriorityAppRegisterReceiver.getExcludePackageList().contains(packageName)) {

            // The receiver's list is a copy taken on each call, so changes made by a broadcast
            // apply the next time this method runs.
            Log.i(TAG,
                    "isExcludePackage:exlude, packageName(contains PriorityAppRegisterReceiver excludeList):"
                            + packageName);
            ret = true;

        } else if (launcherApp == null) {

            // アプリケーション引数がnullの場合は除外しない
            Log.i(TAG, "isExcludePackage:launcherApp is null");

        } else {

            // アプリケーションコアの参照
            final Context context = launcherApp.getApplicationContext();

            // HDDが無い場合は削除対象
            if (!LauncherModel.isHddVisibleApp(context, packageName)) {

                Log.i(TAG, "isExcludePackage:exlude package (HDD): " + packageName);
                // An HDD-hidden package is excluded here, before the OEM or boot checks are
                // reached.
                ret = true;

            } else if (!OemInfoManager.getInstance().isOemVisibleApp(packageName)) {

                // OEMによる表示対応フィルタリング
                Log.i(TAG, "isExcludePackage:exlude package (OEM): " + packageName);
                // An OEM-hidden package is excluded without consulting the boot intent.
                ret = true;

            } else {

                // パッケージ毎に必要なパラメータをエキストラから検査して活性条件を決定する
                boolean isBooted = true;

                // ブートインテントの取得
                final Intent bootIntent = launcherApp.getModel().getBootIntetnt();

                // FAXが有効に無ければ削除対象
                if ("jp.co.ricoh.advop.simplefax".equals(packageName)
                        || "jp.co.ricoh.advop.smartfax".equals(packageName)) {
                    // isBooted starts as true, so a package outside all of the named groups stays
                    // allowed. For the two packages named here, ICON_CODE_FAX, then
                    // ICON_CODE_FAX_COOP, then ICON_CODE_FAX_OTHER are read with a false default.
                    // Any one of them being true keeps the package, while a missing extra counts
                    // as false.
                    if (bootIntent != null) {
                        isBooted = bootIntent.getBooleanExtra(
                                ICON_CODE_FAX, false);
                        if (!isBooted) {
                            isBooted = bootIntent.getBooleanExtra(
                                    ICON_CODE_FAX_COOP, false);
                            if (!isBooted) {
                                isBooted = bootIntent.getBooleanExtra(
                                        ICON_CODE_FAX_OTHER, false);
                            }
                        }
                    } else {
                        // Without a boot intent, these packages are always excluded.
                        isBooted = false;
                    }
                }

                // SCANが無ければfalse
                if ("jp.co.ricoh.advop.scanner".equals(packageName)
                        || "jp.co.ricoh.advop.scantome".equals(packageName)
                        || "jp.co.ricoh.advop.smartscanner".equals(packageName)) {
                    // Each package name belongs to only one of these groups, so at most one
                    // assignment replaces the initial true.
                    if (bootIntent != null) {
                        isBooted = bootIntent.getBooleanExtra(
                                ICON_CODE_SCAN, false);
                    } else {
                        isBooted = false;
                    }
                }

                // PRINTが無ければfalse
                if ("jp.co.ricoh.advop.simpleprinter".equals(packageName)
                        || "jp.co.ricoh.advop.smartprtstoredjob".equals(packageName)) {
                    // This check works like the scan check, but it reads the ICON_CODE_PRINTER
                    // extra.
                    if (bootIntent != null) {
                        isBooted = bootIntent.getBooleanExtra(
                                ICON_CODE_PRINTER, false);
                    } else {
                        isBooted = false;
                    }
                }

                if ("jp.co.ricoh.advop.mediaapp.appui".equals(packageName)
                        || "jp.co.ricoh.advop.mediaprint.appui".equals(packageName)) {
                    // These two packages take their result entirely from
                    // LauncherApplication.isMediaAppBooted, which receives the boot intent as it
                    // is, even when that intent is null.
                    isBooted = LauncherApplication.isMediaAppBooted(bootIntent);
                }

                // not BOOTなアプリケーションは削除対象
                if (!isBooted) {
                    Log.i(TAG, "isExcludePackage:exlude, packageName(Boot):" + packageName);
                }

                // The result is the inverse of isBooted, so a package matched by none of the
                // groups returns false.
                ret = !isBooted;
            }
        }

        return ret;
    }

    // ------------------------------------------------------------------
    // setMachineAppList:機体アプリ一覧をリストビューに設定します
    // ------------------------------------------------------------------
    private void setMachineAppList(PickAdapter adapter) {

        // Each machine shortcut keeps its own intent and icon. If it has a name ID, its label is
        // replaced by the string of that name from the other package's resources. If the lookup
        // fails, the label from getName is kept.
        if (adapter != null) {
            List<MachineShortcutInfo> list = MachineShortcutManager.getInstance().getList();
            for (MachineShortcutInfo machineShortcut : list) {
                String label = machineShortcut.getName();
                final Drawable icon = machineShortcut.getIcon();
                Intent shortCutIntent = machineShortcut.getIntent();
                String nameId = machineShortcut.getNameID();
                if (nameId != null) {
                    final PackageManager pm = getPackageManager();
                    try {
                        // A NameNotFoundException from this call, thrown when that package is not
                        // installed, is caught below, and the original label is kept.
                        Resources resources = pm.getResourcesForApplication(
                                "jp.co.ricoh.advop.legacyappmanager");
                        if (resources != null) {
                            // getIdentifier returns 0 when no string of that name exists. In that
                            // case getString(0) throws Resources.NotFoundException, which is
                            // caught, so the label stays unchanged.
                            int id = resources.getIdentifier(nameId, "string",
                                    "jp.co.ricoh.advop.legacyappmanager");
                            Log.i(TAG, "id:" + id);
                            String newName = resources.getString(id);
                            Log.i(TAG, "setMachineAppList nameId:" + nameId
                                    + ", label:" + label + "->" + newName);
                            label = newName;
                        } else {
                            Log.w(TAG, "setMachineAppList failed. "
                                    + "resources:null "
                                    + ", nameId:" + nameId
                                    + ", label:" + label);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.i(TAG, "setMachineAppList failed. "
                                + " nameId:" + nameId
                                + ", label:" + label
                                + ", exception:" + e.toString());
                    } catch (Resources.NotFoundException e) {
                        Log.w(TAG, "setMachineAppList failed. "
                                + " nameId:" + nameId
                                + ", label:" + label
                                + ", exception:" + e.toString());
                    }
                }

                // This constructor leaves the package and class names null, so isPriApp matches
                // machine shortcuts by comparing intents rather than package names.
                ShortcutInfo shortCutInfo = new ShortcutInfo(label, shortCutIntent, icon);
                adapter.add(shortCutInfo);
            }
        }
    }

    // ------------------------------------------------------------------
    // setLauncher:ランチャーアクティビティをリストビューに設定します
    // ------------------------------------------------------------------
    private void setLauncher(PickAdapter adapter) {

        // アプリ引数の検査
        if (adapter != null) {

            // The package name here is the one the comparator moves to the top. It is also the
            // name isPriApp matches against the stored priority package.
            ShortcutInfo shortcutInfo = new ShortcutInfo(
                    getString(R.string.all_apps_home_button_label),
                    "com.android.launcher",
                    "com.android.launcher2.Launcher");
            adapter.add(shortcutInfo);
        }
    }

    // ------------------------------------------------------------------
    // sendPriorityAppySetting:タップされた優先アプリの設定を保存します
    // ------------------------------------------------------------------
    private void sendPriorityAppySetting(ShortcutInfo shortcutInfo) {

        // A null item saves nothing and leaves the existing priority setting in place.
        if (shortcutInfo != null) {
            PriorityMode modeInstance = PriorityMode.getInstance();
            // The item's intent and label are saved into the store selected by mSettingsTarget,
            // the same store onCreate read the current priority app from.
            modeInstance.savePriAppSetting(mSettingsTarget, this, shortcutInfo.getIntent(),
                    shortcutInfo.getLabel());
        }
    }

    // ------------------------------------------------------------------
    // ショートカット情報を管理するクラス
    // ------------------------------------------------------------------
    static public class ShortcutInfo {

        // ---------- 変数
        private String mLabel = null;

        /**
         * This field stays null for items built from an intent, and isPriApp uses that null to
         * switch to intent comparison.
         */
        private String mPackageName = null;

        private String mClassName = null;

        private Intent mIntent = null;

        private Drawable mIcon = null;

        // ------------------------------------------------------------------
        // ShortcutInfo:コンストラクタ
        //
        // 引数: String label(I):ラベル<br>
        // Intent intent(I):インテント<br>
        // Drawable icon(I):アイコン<br>
        // ------------------------------------------------------------------
        public ShortcutInfo(String label, Intent intent, Drawable icon) {

            // The package and class names remain null here, and the intent is stored by reference.
            mLabel = label;
            mIntent = intent;
            mIcon = icon;
        }

        // ------------------------------------------------------------------
        // ShortcutInfo:コンストラクタ
        //
        // 引数: String label(I):ラベル<br>
        // String packageName(I):パッケージ<br>
        // String className(I):クラス<br>
        // Drawable icon(I):アイコン<br>
        // ------------------------------------------------------------------
        public ShortcutInfo(String label, String packageName, String className, Drawable icon) {

            // The icon may be null; getView does not read it.
            mLabel = label;
            mPackageName = packageName;
            mClassName = className;
            mIcon = icon;

            // パッケージ名とクラス名からインテントを生成する
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // new ComponentName throws on a null package or class name. setAndroidAppList skips
            // entries with a null class name before reaching here.
            intent.setComponent(new ComponentName(packageName, className));
            // The two flags are added to the intent that gets saved, so they apply whenever that
            // saved intent is started.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mIntent = intent;
        }

        // ------------------------------------------------------------------
        // ShortcutInfo:コンストラクタ
        //
        // 引数: String label(I):ラベル<br>
        // String packageName(I):パッケージ<br>
        // String className(I):クラス<br>
        // ------------------------------------------------------------------
        public ShortcutInfo(String label, String packageName, String className) {
            // This constructor passes a null icon, which is what setLauncher relies on.
            this(label, packageName, className, null);
        }

        // ------------------------------------------------------------------
        // getLabel:ラベル
        //
        // 返値: String: ラベル<br>
        // ------------------------------------------------------------------
        public String getLabel() {
            return mLabel;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getClassName() {
            return mClassName;
        }

        // ------------------------------------------------------------------
        // getIcon:アイコン
        //
        // 返値: Drawable: アイコン<br>
        // ------------------------------------------------------------------
        public Drawable getIcon() {
            return mIcon;
        }

        // ------------------------------------------------------------------
        // getIntent:インテント
        //
        // 返値: Intent: インテント<br>
        // ------------------------------------------------------------------
        public Intent getIntent() {
            return mIntent;
        }
    }

    // ------------------------------------------------------------------
    // アプリ一覧用リストビューアダプター
    // ------------------------------------------------------------------
    static public class PickAdapter extends BaseAdapter {

        // ---------- 変数
        private final List<ShortcutInfo> mItems;

        private final LayoutInflater mInflater;

        // 優先アプリの情報
        String priappName;

        /**
         * These priority fields are package-private, so the activity sets them directly after
         * construction. Until they are set, or if they are set to null, isPriApp matches no row.
         */
        String priPackageName;

        Intent priIntent;

        // ------------------------------------------------------------------
        // PickAdapter:コンストラクタ
        //
        // 引数: Context context(I):コンテキスト<br>
        // List<ShortcutInfo> list(I):ショートカットリスト<br>
        // ------------------------------------------------------------------
        public PickAdapter(Context context, List<ShortcutInfo> list) {
            // The caller's list is kept rather than copied, so the caller and the adapter share
            // the same items.
            mItems = list;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // ------------------------------------------------------------------
        // add:追加
        //
        // 引数: ShortcutInfo ShortcutInfo(I):追加情報<br>
        // ------------------------------------------------------------------
        public void add(ShortcutInfo ShortcutInfo) {
            // No change notification is sent, so items must be added before the list is shown,
            // which is what onCreate does.
            mItems.add(ShortcutInfo);
        }

        // ------------------------------------------------------------------
        // getCount:カウント
        //
        // 返値: int: カウント<br>
        // ------------------------------------------------------------------
        @Override
        public int getCount() {
            return mItems.size();
        }

        // ------------------------------------------------------------------
        // getItem:アイテム
        //
        // 引数: int position(I):位置<br>
        //
        // 返値: Object: アイテム<br>
        // ------------------------------------------------------------------
        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        // ------------------------------------------------------------------
        // getItemId:アイテムID<br>
        //
        // 引数: int position(I):位置<br>
        //
        // 返値: long: アイテムID<br>
        // ------------------------------------------------------------------
        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when the list is re-sorted.
            return position;
        }

        // ------------------------------------------------------------------
        // getView:ビュー
        //
        // 引数: int position(I):位置<br>
        // View convertView(I):変換ビュー<br>
        // ViewGroup parent(I):親<br>
        //
        // 返値: View: ビュー<br>
        // ------------------------------------------------------------------
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are; the text and checked state below are reset on
            // every bind, so no stale state carries over.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.priorityapp_row, parent, false);
            }

            ShortcutInfo shortcutInfo = (ShortcutInfo)getItem(position);

            // The cast requires the root view of priorityapp_row to be a CheckedTextView.
            CheckedTextView checkedTextView = (CheckedTextView)convertView;
            String label = shortcutInfo.getLabel();
            checkedTextView.setText(label);

            // Each call to getView also logs through isPriApp.
            if (isPriApp(shortcutInfo)) {
                checkedTextView.setChecked(true);
            } else {
                checkedTextView.setChecked(false);
            }

            return convertView;
        }

        public void sort(Comparator<ShortcutInfo> comparator) {
            // The sort runs in place and sends no change notification, just like add.
            Collections.sort(mItems, comparator);
        }

        /** 優先アプリかどうかを返す
         * @param shortcutInfo
         * @return
         * 
         * true:優先アプリ<br>
         *         false:優先アプリ以外<br>
         */
        private boolean isPriApp(ShortcutInfo shortcutInfo) {

            boolean isPri = false;
            String log;

            // 優先アプリのパッケージ名とショートカットのパッケージ名を比較する
            // パッケージ名が取得できなかった場合はインテントで比較
            String compPackageName = shortcutInfo.getPackageName();
            // An item with a package name matches on package alone, so every activity of the
            // priority package is checked. An item without a package name, such as a machine
            // shortcut, matches only when both intents produce the same toUri(0) string.
            if (compPackageName != null) {
                if (compPackageName.equals(priPackageName)) {
                    isPri = true;
                    log = "package:" + compPackageName;
                } else {
                    log = "package pri:" + priPackageName
                            + ", comp:" + compPackageName;
                }
            } else {
                Intent compIntent = shortcutInfo.getIntent();
                if (priIntent != null) {
                    if (compIntent != null) {
                        // toUri(0) encodes the action, categories, component, flags and extras.
                        // Two intents that differ only in flags therefore do not match.
                        if (priIntent.toUri(0).equals(compIntent.toUri(0))) {
                            isPri = true;
                        }
                        log = "intent pri:" + priIntent.toUri(0)
                                + ", comp:" + compIntent.toUri(0);
                    } else {
                        log = "intent pri:" + priIntent.toUri(0)
                                + " ,comp:null";
                    }
                } else {
                    log = "intent pri:null";
                }
            }
            // A log line is written for every row bound, including on each scroll.
            Log.i(TAG, "priApp:" + priappName + ", isPriApp:" + isPri + "," + log);

            return isPri;
        }
    }

    //---------- 定数
    private static final String TAG = "launcher:"
            + PriorityAppPreferenceActivity.class.getSimpleName();

    // FAXボタンのコードです
    public static final String ICON_CODE_FAX = "4";

    /**
     * Together with ICON_CODE_FAX and ICON_CODE_FAX_OTHER, this value is read as a boolean extra
     * key on the boot intent by isExcludePackage.
     */
    public static final String ICON_CODE_FAX_COOP = "10";

    public static final String ICON_CODE_FAX_OTHER = "31";

    // PRINTERボタンコードです
    public static final String ICON_CODE_PRINTER = "3";

    // スキャナボタンコードです
    public static final String ICON_CODE_SCAN = "5";
}
