/*
 * Covers the launcher's receivers and services for the machine: import and export asks, link
 * starts, the priority-app and home-key lists, the custom launcher ask, the settings asks,
 * priority-app registration, boot, package removal, function keys, and GlaNative's page callbacks.
 * Broadcasts go out either through ordered, which returns the final result extras, or through
 * sendBroadcast followed by idling the main looper. Services are run through handle, and receivers
 * run on the main thread through onMain; both come from OnLauncherApplication. Each test then
 * reads back shared preferences, files, or the service intents the application's shadow recorded.
 */
package com.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.launcher2.link.LinkActivityService;
import com.android.launcher2.pref.PrefExportService;
import com.android.launcher2.pref.PrefImportService;
import com.android.launcher2.pref.PrefSmcService;
import com.android.launcher2.priorityapp.PriorityMode;
import com.android.launcher2.priorityapp.pref.PriorityAppRegisterReceiver;
import com.cyrolor.newinterface.GlaNative;
import com.google.gson.JsonParser;
import com.welrovan.IUpdateView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MachineReceiversTest extends OnLauncherApplication {

    private Bundle ordered(Intent intent, Bundle initial) {
        // Same pattern as elsewhere: a one-element holder that the final receiver fills with
        // getResultExtras(true) after the main looper is idled.
        Bundle[] out = new Bundle[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                out[0] = getResultExtras(true);
            }
        }, null, 0, null, initial);
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    private static Bundle impExpLists() {
        // The three lists the receiver appends to, each started empty so the launcher's entry
        // lands at index 0.
        Bundle b = new Bundle();
        b.putStringArrayList("mIdList", new ArrayList<String>());
        b.putIntegerArrayList("canExport", new ArrayList<Integer>());
        b.putIntegerArrayList("totalNum", new ArrayList<Integer>());
        return b;
    }

    @Test
    public void exportAskAddsTheLauncherModuleWithItsFiveItems() {
        Bundle r = ordered(new Intent("jp.co.ricoh.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM"), impExpLists());
        assertEquals("M_Launchar", r.getStringArrayList("mIdList").get(0));
        // The launcher module reports five items in total.
        assertEquals(Integer.valueOf(5), r.getIntegerArrayList("totalNum").get(0));
    }

    @Test
    public void importAskAddsTheLauncherModule() {
        Bundle r = ordered(new Intent("jp.co.ricoh.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM"), impExpLists());
        assertEquals("M_Launchar", r.getStringArrayList("mIdList").get(0));
        // In the import ask, the canExport entry is 1 for the launcher module.
        assertEquals(Integer.valueOf(1), r.getIntegerArrayList("canExport").get(0));
    }

    @Test
    public void linkStartIsHandedToTheLinkService() {
        Intent start = new Intent(Intent.ACTION_VIEW);
        // The INTENT extra is passed to the service under the name START_INTENT, and ID is kept as
        // it is.
        app.sendBroadcast(new Intent("jp.co.ricoh.advop.launcher.action.LINK_START_ACTIVITY")
                .putExtra("ID", "7").putExtra("INTENT", start));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LinkActivityService.class.getName(), service.getComponent().getClassName());
        assertEquals("7", service.getStringExtra("ID"));
        assertEquals(Intent.ACTION_VIEW, ((Intent) service.getParcelableExtra("START_INTENT")).getAction());
    }

    @Test
    public void priorityAppListIsWrittenAndAnAppFromItBecomesThePriorityApp() throws Exception {
        // One launcher activity that the package manager resolves for MAIN/LAUNCHER, so the list
        // has an entry to write.
        ResolveInfo copy = new ResolveInfo();
        copy.activityInfo = new ActivityInfo();
        copy.activityInfo.packageName = "com.example.copy";
        copy.activityInfo.name = "com.example.copy.Main";
        copy.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), copy);
        // result 0 means the list was written; filepath names the JSON file.
        Bundle list = ordered(new Intent("com.android.launcher.action.GET_PRIORITY_APP_LIST"), null);
        assertEquals(0, list.getInt("result"));
        String json = new String(Files.readAllBytes(Paths.get(list.getString("filepath"))), "UTF-8");
        assertTrue(json.contains("com.example.copy"));
        // The id of the first entry under func-priority is the form SET_PRIORITY_APP accepts.
        String id = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("func-priority").getAsJsonArray("func")
                .get(0).getAsJsonObject().get("id").getAsString();

        // An intent URI that is not in the list is refused with -1.
        assertEquals(-1, ordered(new Intent("com.android.launcher.action.SET_PRIORITY_APP")
                .putExtra("app_id", "#Intent;component=a/.B;end"), null).getInt("result"));
        assertEquals(0, ordered(new Intent("com.android.launcher.action.SET_PRIORITY_APP")
                .putExtra("app_id", id), null).getInt("result"));
        // The accepted id is stored and read back exactly as it was given.
        assertEquals(id, PriorityMode.getInstance().getCommonPriorityAppIntentUri(app));
    }

    @Test
    public void homeKeyAppListIsWrittenToAFile() {
        Bundle r = ordered(new Intent("com.android.launcher.action.GET_HOME_KEY_APP_LIST"), null);
        assertEquals(0, r.getInt("result"));
        assertTrue(Files.exists(Paths.get(r.getString("filepath"))));
    }

    @Test
    public void customLauncherAskTellsTheCurrentCustomLauncher() {
        // Stores the current custom launcher that the ask below should report.
        LauncherSettingPreferences.setDefaultLauncherPackageName(app, "com.example.home");
        Bundle r = ordered(new Intent("com.android.launcher.action.GET_CUSTOMIZE_LAUNCHER")
                .putExtra("PACKAGE_NAME", "com.example.asker"), null);
        // This receiver's result keys are in upper case: RESULT, not result.
        assertEquals(0, r.getInt("RESULT"));
        assertEquals("com.example.home", r.getString("CURRENT_CUSTOMIZE_LAUNCHER_NAME"));
    }

    @Test
    public void smcAskRegistersThisPackageAndStartsTheSmcService() {
        Bundle initial = new Bundle();
        // The receiver appends this package; the list starts empty, so the package is at index 0.
        initial.putStringArrayList("PACKAGE_NAME_LIST", new ArrayList<String>());
        Bundle r = ordered(new Intent("jp.co.ricoh.advop.settings2.GET_SMC_ASK").putExtra("SMC_ID", 3L), initial);
        assertEquals(app.getPackageName(), r.getStringArrayList("PACKAGE_NAME_LIST").get(0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PrefSmcService.class.getName(), service.getComponent().getClassName());
        // The SMC_ID long is handed on to the service unchanged.
        assertEquals(3L, service.getLongExtra("SMC_ID", 0));
    }

    @Test
    public void appThatWithdrawsIsNoLongerOfferedAsPriorityAppUntilItRegistersAgain() {
        Intent withdraw = new Intent(PriorityAppRegisterReceiver.ACTION_INTENT_REGISTER_PRIORITY_APP)
                .putExtra("PACKAGE_NAME", "com.example.scan").putExtra("REGISTER", false);
        // REGISTER false adds the package to the static exclude list.
        app.sendBroadcast(withdraw);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PriorityAppRegisterReceiver.getExcludePackageList().contains("com.example.scan"));
        // The same intent object, with REGISTER now true, takes the package out again and leaves
        // the static list empty.
        app.sendBroadcast(withdraw.putExtra("REGISTER", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PriorityAppRegisterReceiver.getExcludePackageList().isEmpty());
    }

    @Test
    public void firstBootSavesThisLauncherAsTheDefault() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver stores this package under the LauncherSetting preferences.
        assertEquals(app.getPackageName(), app.getSharedPreferences("LauncherSetting", Context.MODE_PRIVATE)
                .getString("defaultLauncherPackageName", null));
    }

    @Test
    public void removedPackageLeavesThisLaunchersDeclaredHomeThePreferredOne() throws Exception {
        // delivered as the system does: Robolectric's manifest receivers lose their data filter
        onMain(() -> new PackageReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other"))));
        List<ComponentName> homes = new ArrayList<>();
        // Fills homes with the components of the preferred activities; the first one is expected
        // to be this app's Launcher.
        app.getPackageManager().getPreferredActivities(new ArrayList<IntentFilter>(), homes, null);
        assertEquals(new ComponentName(app, Launcher.class), homes.get(0));
        // The preferred home is exported, so the system can start it.
        assertTrue(app.getPackageManager().getActivityInfo(homes.get(0), 0).exported);
    }

    @Test
    public void faxNoticeBeforeTheDestinationLeavesTheFaxKeyPending() {
        // The boot shortcut broadcast with the extra "4" set, before any destination is known.
        app.sendBroadcast(new Intent("jp.co.ricoh.advop.legacyappmanager.action.BOOT_SHORTCUT").putExtra("4", true));
        shadowOf(Looper.getMainLooper()).idle();
        // faxAvailable stays at INIT, the pending value, and is not set to an answer.
        assertEquals("INIT", app.getSharedPreferences("function_key", Context.MODE_PRIVATE).getString("faxAvailable", null));
    }

    @Test
    public void functionKeyTextsAreExportedToTheCsv() throws Exception {
        app.getSharedPreferences("function_key", Context.MODE_PRIVATE).edit().putString("func0_text", "Copy").commit();
        // Only these two extras select what is exported; the service is run on this intent
        // directly.
        Intent request = new Intent().putExtra("exportTarget", 1).putExtra("target", 2);
        handle(PrefExportService.class, request);
        String csv = new String(Files.readAllBytes(app.getFileStreamPath("export_pref.csv").toPath()), "UTF-8");
        // A row of quoted fields: the id, three zeros, the label, then the stored text of
        // func0_text.
        assertTrue(csv.startsWith("\"10200008\",\"0\",\"0\",\"0\",\"Function key 1-Name\",\"Copy\""));
    }

    @Test
    public void functionKeyTextIsImportedFromTheCsv() throws Exception {
        File csv = new File(app.getCacheDir(), "import.csv");
        // The label field is just "key" here, so only the id and the last field decide what is
        // written.
        Files.write(csv.toPath(), "\"10200008\",\"0\",\"0\",\"0\",\"key\",\"Scan\"\n".getBytes("UTF-8"));
        Intent request = new Intent().putExtra("filePath", csv.getPath());
        handle(PrefImportService.class, request);
        // The row's id maps to func0_text, which takes the value of the last field.
        assertEquals("Scan", app.getSharedPreferences("function_key", Context.MODE_PRIVATE).getString("func0_text", null));
    }

    @Test
    public void resolutionChangeReachesTheRegisteredPages() {
        // Holds the arguments of the last resolutionChange call the proxy sees.
        Object[][] got = new Object[1][];
        // The proxy records resolutionChange arguments and answers every other call with null.
        onMain(() -> GlaNative.setIUpdateViewContext((IUpdateView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IUpdateView.class}, (proxy, m, args) -> {
                    if (m.getName().equals("resolutionChange")) got[0] = args;
                    return null;
                }), "home"));
        app.sendBroadcast(new Intent("com.gla.action.resolutionChange")
                .putExtra("width", 1280).putExtra("height", 720).putExtra("orientation", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // width, height and orientation arrive in that order.
        assertEquals(Arrays.asList(1280, 720, 1), Arrays.asList(got[0]));
    }

    @Test
    public void closingALaterPageKeepsTheCurrentPage() {
        IUpdateView page = (IUpdateView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IUpdateView.class}, (proxy, m, args) -> null);
        onMain(() -> {
            // pageA is registered again after pageB, and then pageB is closed.
            GlaNative.setIUpdateViewContext(page, "pageA");
            GlaNative.setIUpdateViewContext(page, "pageB");
            GlaNative.setIUpdateViewContext(page, "pageA");
            GlaNative.listOnDestory("pageB");
        });
        // The first element getAttrKey returns is the current page, still pageA; the unknown key
        // in the request does not change it.
        assertEquals("pageA", GlaNative.getAttrKey(new String[] {"", "noSuchKey"}).get(0));
    }
}
