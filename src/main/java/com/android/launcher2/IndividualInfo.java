/*
 * Holds what the launcher shows for one app entry: label, launch intent, flattened icon bytes and
 * availability and installed flags. It also holds the static rules that decide whether that entry
 * may be shown. Entries from the legacy app manager package are identified by an icon code read
 * from the intent, and two static maps turn that code into a required-function key and a drawable
 * name; other packages go through PackageManager and LauncherModel. checkIsAvailable combines
 * LauncherModel, AuthManager, the installed flag and the shared isRequestedInvalid flag into one
 * boolean, while the two load methods fill in the label and icon.
 */
package com.android.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.launcher2.priorityapp.AuthManager;
import com.android.launcher2.priorityapp.pref.MachineShortcutInfo;
import com.android.launcher2.priorityapp.pref.MachineShortcutManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndividualInfo {

    private static final String TAG = "Launcher.IndividualInfo";

    public String text = null;
    public String funcId = null;
    public Intent launchIntent = null;
    public byte[] iconData = null;
    public boolean isAvailable = false;
    /**
     * Defaults to true; checkIsAvailable returns false for the entry once this is cleared.
     */
    public boolean isInstalled = true;

    /**
     * Maps an icon code to the limit-function key that LauncherModel checks; an empty string means
     * no key applies, and a code absent from the map, such as 34, yields null.
     */
    public static final Map<Integer, String> sRequiredFunctionMap = new HashMap<Integer, String> ();
    /**
     * Maps an icon code to the drawable resource name looked up in the legacy package; several
     * codes share the same drawable name.
     */
    private static final Map<Integer, String> sIconNameMap = new HashMap<Integer, String> ();

    /**
     * A single flag shared by every entry and thread; it is read and written only through the
     * synchronized accessors at the end of the class.
     */
    private static boolean isRequestedInvalid = false;

    static {
        sRequiredFunctionMap.put(0/*up1*/, "");
        sRequiredFunctionMap.put(1/*co1*/, "limit_func_copy");
        sRequiredFunctionMap.put(2/*dx1*/, "limit_func_docbox");
        sRequiredFunctionMap.put(3/*pr1*/, "limit_func_printer");
        sRequiredFunctionMap.put(4/*fx1*/, "limit_func_fax");
        sRequiredFunctionMap.put(5/*sc1*/, "limit_func_scan");
        sRequiredFunctionMap.put(6/*br1*/, "limit_func_browser");
        sRequiredFunctionMap.put(7/*non1*/, "limit_func_copy");
        sRequiredFunctionMap.put(8/*non1*/, "limit_func_docbox");
        sRequiredFunctionMap.put(9/*non1*/, "limit_func_printer");
        sRequiredFunctionMap.put(10/*coofax*/, "limit_func_fax");
        sRequiredFunctionMap.put(11/*non1*/, "limit_func_scan");
        sRequiredFunctionMap.put(12/*non1*/, "limit_func_browser");
        sRequiredFunctionMap.put(13/*sdk1*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(14/*sdk2*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(15/*sdk3*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(16/*kantanscan*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(17/*kantanmoji*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(18/*kantanprint*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(19/*app2me*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(20/*non2*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(21/*globalscan*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(22/*kantanprint2*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(23/*non3*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(24/*kantanprint3*/, "limit_func_sdkj");
        sRequiredFunctionMap.put(25/*con1*/,"");
        sRequiredFunctionMap.put(26/*fiery*/,"");
        sRequiredFunctionMap.put(27/*address*/,"");
        sRequiredFunctionMap.put(28/*non4*/,"");
        sRequiredFunctionMap.put(29/*non5*/,"");
        sRequiredFunctionMap.put(30/*non6*/,"");
        sRequiredFunctionMap.put(31/*cloudfax*/,"limit_func_fax");
        sRequiredFunctionMap.put(32/*non7*/,"");
        sRequiredFunctionMap.put(33/*non8*/,"");
        sRequiredFunctionMap.put(35/*maintenance*/,"");


        sIconNameMap.put(0/*up1*/, "sys_icon_app_up1");
        sIconNameMap.put(1/*co1*/, "sys_icon_app_legcopy");
        sIconNameMap.put(2/*dx1*/, "sys_icon_app_legdocu");
        sIconNameMap.put(3/*pr1*/, "sys_icon_app_legprint");
        sIconNameMap.put(4/*fx1*/, "sys_icon_app_legfax");
        sIconNameMap.put(5/*sc1*/, "sys_icon_app_legscan");
        sIconNameMap.put(6/*br1*/, "sys_icon_app_legbrows");
        sIconNameMap.put(7/*non1*/, "sys_icon_app_legnon1");
        sIconNameMap.put(8/*non1*/, "sys_icon_app_legnon1");
        sIconNameMap.put(9/*non1*/, "sys_icon_app_legnon1");
        sIconNameMap.put(10/*coofax*/, "sys_icon_app_legfaxcoo");
        sIconNameMap.put(11/*non1*/, "sys_icon_app_legnon1");
        sIconNameMap.put(12/*non1*/, "sys_icon_app_legnon1");
        sIconNameMap.put(13/*sdk1*/, "sys_icon_app_legsdk1");
        sIconNameMap.put(14/*sdk2*/, "sys_icon_app_legsdk2");
        sIconNameMap.put(15/*sdk3*/, "sys_icon_app_legsdk3");
        sIconNameMap.put(16/*kantanscan*/, "sys_icon_app_legkantanscan");
        sIconNameMap.put(17/*kantanmoji*/, "sys_icon_app_legkantanmoji");
        sIconNameMap.put(18/*kantanprint*/ ,"sys_icon_app_legkantanprint");
        sIconNameMap.put(19/*app2me*/, "sys_icon_app_legapp2me");
        sIconNameMap.put(20/*non2*/, "sys_icon_app_legnon2");
        sIconNameMap.put(21/*globalscan*/, "sys_icon_app_legglobalscan");
        sIconNameMap.put(22/*kantanprint2*/, "sys_icon_app_legkantanprint");
        sIconNameMap.put(23/*non3*/, "sys_icon_app_legnon2");
        sIconNameMap.put(24/*kantanprint3*/, "sys_icon_app_legkantanprint");
        sIconNameMap.put(25/*con1*/, "sys_icon_app_legcon1");
        sIconNameMap.put(26/*fiery*/, "sys_icon_app_legfiery");
        sIconNameMap.put(27/*address*/, "sys_icon_app_legaddress");
        sIconNameMap.put(28/*non4*/, "sys_icon_app_legnon1");
        sIconNameMap.put(29/*non5*/, "sys_icon_app_legnon1");
        sIconNameMap.put(30/*non6*/, "sys_icon_app_legnon1");
        sIconNameMap.put(31/*cloudfax*/, "sys_icon_app_legcloudfax");
        sIconNameMap.put(32/*non7*/, "sys_icon_app_legnon1");
        sIconNameMap.put(33/*non8*/, "sys_icon_app_legnon1");
        sIconNameMap.put(35/*maintenance*/, "sys_icon_app_legmaintenance");
    }

    /**
     * Fills iconData. For the legacy package, the drawable is found by name in that package's
     * resources; for any other package, PackageManager supplies the activity icon. On
     * NameNotFoundException the error is logged and iconData keeps its previous value.
     */
    public void loadIconFromIntent(Context context, Intent intent) {
        Log.i(TAG, "loadIcon");
        if (intent == null) {
            Log.i(TAG, "intent is null.");
            return;
        }
        Drawable d = null;
        ComponentName cmp = intent.getComponent();
        String packageName = null;
        if (cmp != null) {
            packageName = cmp.getPackageName();
        }
        if ("jp.co.ricoh.advop.legacyappmanager".equals(packageName)) {
            int icon_code = getIconCode(intent);
            String iconName = sIconNameMap.get(icon_code);
            PackageManager appPackageManager = context.getPackageManager();
            try {
                // Only resources are read through this context; CONTEXT_INCLUDE_CODE is not
                // passed, so no code from the package is loaded.
                Context pcontext = context.createPackageContext(
                        packageName, Context.CONTEXT_RESTRICTED);
                Resources resource = pcontext.getResources();
                int resourceId = resource.getIdentifier(iconName, "drawable", packageName);
                Log.i(TAG, "  resid : " + resourceId);
                d = resource.getDrawable(resourceId);
                iconData = flattenDrawable(d);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "", e);
            }
        }
        else {
            PackageManager pm = context.getPackageManager();
            try {
                d = pm.getActivityIcon(intent);
                iconData = flattenDrawable(d);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * A BitmapDrawable's own bitmap goes straight to ItemInfo.flattenBitmap. Any other drawable is
     * first drawn at its intrinsic size onto a new ARGB_8888 bitmap, so a drawable reporting 48 by
     * 48 becomes a 48 by 48 bitmap.
     */
    private byte[] flattenDrawable(Drawable d) {
        byte[] ret = null;
        if (d instanceof BitmapDrawable) {
            Log.i(TAG, "  BitmapDrawable");
            final Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
            ret = ItemInfo.flattenBitmap(bitmap);
        }
        else {
            Log.i(TAG, "  OtherDrawable");
            Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
                    d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(bitmap);
            // Bounds must be set before draw, since a Drawable's default bounds are empty and it
            // would paint nothing.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(c);
            if (bitmap != null) {
                ret = ItemInfo.flattenBitmap(bitmap);
                // Only the temporary bitmap made here is recycled, after flattening; the
                // BitmapDrawable's bitmap in the other branch still belongs to its drawable.
                bitmap.recycle();
            }
        }
        return ret;
    }

    /**
     * Sets text from the intent; a null intent gives an empty label.
     */
    public void loadTextFromIntent(Context context, Intent intent) {
        Log.i(TAG, "loadName");
        if (intent == null) {
            Log.w(TAG, "intent is null");
            text = "";
            return;
        }

        ComponentName cmp = intent.getComponent();
        String packageName = null;
        if (cmp != null) {
            packageName = cmp.getPackageName();
        }

        if ("jp.co.ricoh.advop.legacyappmanager".equals(packageName)) {
            // Starts empty, so a code with no matching shortcut ends as an empty label; if several
            // shortcuts match, the last one in the list wins because the loop never stops early.
            text = "";
            int icon_code = getIconCode(intent);
            Log.i(TAG, "  lam code" + icon_code);
            List<MachineShortcutInfo> list = MachineShortcutManager.getInstance().getList();
            for (MachineShortcutInfo info : list) {
                Log.i(TAG, "  > " + info.getName() + "/" + info.getNameID() + "/" + info.getIntent().toUri(0));
                // Shortcuts are matched only by icon code, so other fields of their intents play
                // no part in the match.
                final int iconCodeShortcut = getIconCode(info.getIntent());
                if (icon_code == iconCodeShortcut) {
                    text = info.getName();
                }
            }
        }
        else {
            Log.i(TAG, "  " + packageName);
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = null;
            try {
                // If the package is not found, the exception is logged and text keeps the value it
                // had before.
                info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                text = info.loadLabel(pm).toString();
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Returns true only if at least one of auth visibility, machine-admin rights, document-admin
     * rights or the home-login exception allows the entry, and every gate also passes: boot
     * visible, no pending invalid request, installed, HDD check passed, and not disabled by the
     * ACL.
     */
    public static boolean checkIsAvailable(LauncherApplication app, IndividualInfo iInfo) {
        if (iInfo == null || iInfo.launchIntent == null) {
            Log.i(TAG, "iInfo or intent is null.");
            return false;
        }
        boolean isVisible_auth = false;
        boolean isShowAppForDisableHomeLogin = false;
        boolean isVisible_boot = false;
        boolean isVisible_hdd = false;
        boolean isVisible_acl = true;
        String packageName = null;
        String className = null;
        boolean isMachineManage = false;
        boolean isDocboxManage = false;

        LauncherModel model = app.getModel();
        ComponentName cmp = iInfo.launchIntent.getComponent();
        if (cmp != null) {
            packageName = cmp.getPackageName();
            className = cmp.getClassName();
        }
        String reqfunc = getRequiredFunction(app, iInfo.launchIntent);
        if ("jp.co.ricoh.advop.legacyappmanager".equals(packageName)) {
            isVisible_auth = model.isAuthVisible(reqfunc, iInfo.launchIntent);
            isVisible_boot = model.isBootVisible(reqfunc, iInfo.launchIntent);
            // Legacy entries always pass the HDD check.
            isVisible_hdd = true;
            // isDisableApp gets the entry's own icon code here, and the fixed code 99 for other
            // packages.
            isVisible_acl = AuthManager.getInstance().isDisableApp(packageName, className, getIconCode(iInfo.launchIntent));
        }
        else {
            isVisible_auth = model.isAuthVisibleApp(reqfunc);
            isVisible_boot = model.isBootVisibleApp(reqfunc ,packageName);
            isVisible_hdd = LauncherModel.isHddVisibleApp(app.getApplicationContext(), packageName);
            isVisible_acl = AuthManager.getInstance().isDisableApp(packageName, className, 99);
        }
        isMachineManage = model.canMachineManage(1);
        if (null != reqfunc) {
            // Document-admin rights count only for these four function keys: a reqfunc of
            // "limit_func_copy" leaves isDocboxManage false, while "limit_func_fax" asks
            // canDocumentManage.
            if ( reqfunc.contains("limit_func_docbox") ||
                    reqfunc.contains("limit_func_printer") ||
                    reqfunc.contains("limit_func_fax") ||
                    reqfunc.contains("limit_func_scan") ) {
                isDocboxManage = model.canDocumentManage();
            }
            // Not asked when reqfunc is null, for example a legacy code missing from
            // sRequiredFunctionMap, so that case relies on the other three flags.
            isShowAppForDisableHomeLogin = model.needShowAppForDisableHomeLogin(reqfunc, iInfo.launchIntent);
        }
        // isVisible_acl holds whether the app is disabled by the ACL
        final boolean ret = ((isVisible_auth || isMachineManage ||
                    isDocboxManage || isShowAppForDisableHomeLogin) &&
                isVisible_boot && !isRequestedInvalid() && iInfo.isInstalled &&
                isVisible_hdd && !isVisible_acl);

        // Worked case: auth false, machine admin true, boot true, no invalid request, installed,
        // HDD true and ACL false gives true; setting only the ACL flag to true makes it false. The
        // logged RequestInvalidate value comes from a second call to isRequestedInvalid.
        StringBuilder logStr = new StringBuilder();
        logStr.append("isAuthVisible:");
        logStr.append(isVisible_auth);
        logStr.append(", isMachineAdmin:");
        logStr.append(isMachineManage);
        logStr.append(", isDocumentAdmin:");
        logStr.append(isDocboxManage);
        logStr.append(", needShowAppForDisableHomeLogin:");
        logStr.append(isShowAppForDisableHomeLogin);
        logStr.append(", isBootVisible:");
        logStr.append(isVisible_boot);
        logStr.append(", RequestInvalidate:");
        logStr.append(isRequestedInvalid());
        logStr.append(", isInstalled:");
        logStr.append(iInfo.isInstalled);
        logStr.append(", isHdd:");
        logStr.append(isVisible_hdd);
        logStr.append(", isAppAcl:");
        logStr.append(isVisible_acl);

        Log.i(TAG, logStr.toString());
        return ret;
    }

    /**
     * Prefers the icon_code extra. When that is absent (-1), it parses the intent data as a
     * decimal integer, so data "5" gives 5. Any failure there, such as null data or non-numeric
     * text, is swallowed and -1 is returned.
     */
    public static int getIconCode(Intent intent) {
        int icon_code = intent.getIntExtra("icon_code", -1);
        if (icon_code == -1) {
            // fall back to the icon code in the intent data
            try {
                icon_code = Integer.parseInt(intent.getData().toString());
            }
            catch (Exception e) {
            }
        }
        return icon_code;
    }

    /**
     * Legacy entries look up their code in sRequiredFunctionMap, so an unmapped code gives null;
     * other packages ask LauncherModel.getLimitFunc by package name.
     */
    public static String getRequiredFunction(Context context, Intent intent) {
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
        String requiredFunction = null;
        if ("jp.co.ricoh.advop.legacyappmanager".equals(packageName)) {
            requiredFunction = sRequiredFunctionMap.get(getIconCode(intent));
        }
        else {
            requiredFunction = LauncherModel.getLimitFunc(context, packageName);
        }
        return requiredFunction;
    }

    /**
     * Synchronized on the class together with setRequestedInvalid, so a value written on one
     * thread is seen by readers on other threads.
     */
    public synchronized static boolean isRequestedInvalid() {
        Log.i(TAG, "isRequestedInvalid:" + isRequestedInvalid);
        return isRequestedInvalid;
    }

    /**
     * While this is set to true, checkIsAvailable returns false for every entry.
     */
    public synchronized static void setRequestedInvalid(boolean flg) {
        Log.i(TAG, "setRequestedInvalid:" + flg);
        isRequestedInvalid = flg;
    }

}
