/*
 * Maps the device's SIM operator to an operator-specific app package, and adjusts launcher app
 * lists around that package. getSIMCardType reads MCC/MNC values from TelephonyManager and turns
 * the first recognised one into an integer region code. getMyVodafoneApp and getOtherVodafoneApp
 * translate that code into package names. onAddApp and placeMyVodafoneIcon change caller-owned
 * lists in place. No state is kept between calls, so every public call reads the SIM again.
 */
package com.android.launcher.operators;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.android.common.config.FeatureOption;
import com.android.common.config.VersionInfo;
import com.android.common.debug.LogUtils;
import com.android.launcher.DefaultWorkspaceHelper;
import com.android.launcher.Launcher;
import com.android.launcher.R;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Vodafone EEA custom operator
 */
public class VodafoneEeaOperatorCustomizer extends Customizer {

    /**
     * Log tag used by every LogUtils call in this class.
     */
    private static final String TAG = "VodafoneEeaOperatorCustomizer";

    /**
     * MCC/MNC prefixes matched with startsWith in getSIMCardType. A six-digit operator value whose
     * first five digits equal one of these also matches.
     */
    private static final String MCCMNC_UK = "23415";

    private static final String MCCMNC_DE_1 = "26202";
    private static final String MCCMNC_DE_2 = "26209";

    private static final String MCCMNC_ES = "21401";

    private static final String MCCMNC_IT = "22210";

    private static final String MCCMNC_PT = "26801";

    private static final String MCCMNC_RO = "22601";
    private static final String MCCMNC_IE = "27201";

    private static final String MCCMNC_CZ_1 = "23003";
    private static final String MCCMNC_CZ_2 = "23009";

    private static final String MCCMNC_GR = "20205";

    private static final String MCCMNC_HU = "21670";

    private static final String MCCMNC_NL = "20404";

    private static final String MCCMNC_NZ = "53001";

    private static final String MCCMNC_ZA = "65501";

    /**
     * Region codes are consecutive ints starting at 0, and 0 means no recognised SIM. Inserting or
     * reordering a constant above ES shifts the public RLM_SPECIAL_MY_VODAFONE_Y value, which is
     * currently 4 (INVALID 0, UK 1, DE 2, IT 3, ES 4).
     */
    public static final int RLM_SPECIAL_MY_VODAFONE_X = 0;

    private static final int INVALID = RLM_SPECIAL_MY_VODAFONE_X;
    private static final int UK = INVALID + 1;
    private static final int DE = UK + 1;
    private static final int IT = DE + 1;
    /* Vodafone Spain */
    private static final int ES = IT + 1;
    /**
     * Public alias bound to the ES code, so it follows any renumbering of the constants before it.
     */
    public static final int RLM_SPECIAL_MY_VODAFONE_Y = ES;
    private static final int PT = ES + 1;
    private static final int RO = PT + 1;

    private static final int IE = RO + 1;
    private static final int CZ = IE + 1;
    private static final int GR = CZ + 1;
    private static final int HU = GR + 1;
    private static final int NL = HU + 1;
    private static final int NZ = NL + 1;
    private static final int ZA = NZ + 1;

    private static final String PACKAGE_VODAFONE_UK = "com.myvodafoneapp";
    private static final String PACKAGE_VODAFONE_DE = "com.appseleration.android.selfcare";
    private static final String PACKAGE_VODAFONE_IT = "it.vodafone.my190";

    /*
     * Vodafone Spain
     */
    private static final String PACKAGE_VODAFONE_ES = "es.vodafone.mobile.mivodafone";

    private static final String PACKAGE_VODAFONE_PT = "com.vodafone.mCare";
    private static final String PACKAGE_VODAFONE_RO = "ro.vodafone.mcare.android";
    private static final String PACKAGE_VODAFONE_IE = "com.VodafoneIreland.MyVodafone";
    private static final String PACKAGE_VODAFONE_CZ = "com.zentity.vodafone";
    private static final String PACKAGE_VODAFONE_GR = "com.myvodafone.android";
    private static final String PACKAGE_VODAFONE_HU = "hu.vodafone.apps.myvodafone";
    private static final String PACKAGE_VODAFONE_NL = "com.vodafone.android";
    private static final String PACKAGE_VODAFONE_NZ = "nz.co.vodafone.android.myaccount";
    private static final String PACKAGE_VODAFONE_ZA = "za.co.vodacom.android.app";

    /**
     * Shared instance; the class holds no fields of its own, so one instance serves all callers.
     */
    public static final Customizer INSTANCE = new VodafoneEeaOperatorCustomizer();

    /**
     * Returns the single package for the detected region, or null when no SIM is recognised. A
     * region code without a case below also falls through to null.
     */
    public static String getMyVodafoneApp(Context context) {
        switch (getSIMCardType(context)) {
            case INVALID:
                return null;

            case DE:
                return PACKAGE_VODAFONE_DE;

            case UK:
                return PACKAGE_VODAFONE_UK;

            case ES:
                return PACKAGE_VODAFONE_ES;

            case IT:
                return PACKAGE_VODAFONE_IT;

            case PT:
                return PACKAGE_VODAFONE_PT;

	        case GR:
		        return PACKAGE_VODAFONE_GR;

            case RO:
                return PACKAGE_VODAFONE_RO;

            case IE:
                return PACKAGE_VODAFONE_IE;

            case CZ:
                return PACKAGE_VODAFONE_CZ;

            case HU:
                return PACKAGE_VODAFONE_HU;

            case NL:
                return PACKAGE_VODAFONE_NL;

            case NZ:
                return PACKAGE_VODAFONE_NZ;

            case ZA:
                return PACKAGE_VODAFONE_ZA;
        }

        return null;
    }

    /**
     * Returns extra packages only for PT, IT, RO, GR, DE, ES and CZ SIMs, and null for every other
     * region, including INVALID. The set removes duplicates.
     */
    public static Set<String> getOtherVodafoneApp(Context context) {
        int simType = getSIMCardType(context);
        HashSet<String> items = new HashSet<>();
        switch (simType) {
            case PT:
                items.add("pt.vodafone.android.app.rbt");
                items.add("pt.vodafone.smartrouter");
                items.add("com.vodafone.vtv.pt");
                items.add("au.com.vodafone.dreamlabapp");
                break;
            case IT:
            case RO:
                items.add("au.com.vodafone.dreamland");
                break;
            case GR:
                items.add("au.com.vodafone.dreamlabapp");
                break;
            case DE:
                items.add("com.vodafone.android.app.rbt");
                items.add("au.com.vodafone.dreamlabapp");
                break;
            case ES:
                items.add("es.vodafone.tvonline");
                items.add("au.com.vodafone.dreamlabapp");
                break;
            case CZ:
                items.add("com.medicalit.zachranka");
                break;
            default:
                break;
        }

        // The stk package is added only when a region already contributed entries. As a result, a
        // non-null result always holds at least two packages.
        if (items.isEmpty()) {
            return null;
        } else {
            items.add("com.android.stk");
        }
        return items;
    }

    /**
     * @param context the context
     * @return the sim card type
     */
    private static int getSIMCardType(Context context) {
        // Returns INVALID when the telephony service is unavailable.
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            LogUtils.d(TAG, "getSIMCardType telephonyManager is null");
            return INVALID;
        }
        // Checks only the default SIM state. If it reports absent, no slot is examined.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            LogUtils.d(TAG, "isInsertCorrectSimCard sim state is absent");
            return INVALID;
        }
        int simCount = telephonyManager.getSimCount();
        String simOperator;
        String operatorName;
        // Slots are scanned in index order, and the first slot whose operator matches a prefix
        // decides the result. For example, slot 0 with an unknown operator and slot 1 reading
        // "26209" returns DE.
        for (int i = 0; i < simCount; i++) {
            simOperator = telephonyManager.getSimOperatorNumericForPhone(i);
            operatorName = telephonyManager.getSimOperatorNameForPhone(i);
            LogUtils.d(TAG, "getSIMCardType simOperator = " + simOperator + ", operatorName = " + operatorName);
            // Slots with no operator value are skipped instead of ending the scan.
            if (TextUtils.isEmpty(simOperator)) {
                continue;
            }
            if (simOperator.startsWith(MCCMNC_IT)) {
                return IT;
            } else if (simOperator.startsWith(MCCMNC_DE_1) || simOperator.startsWith(MCCMNC_DE_2)) {
                return DE;
            } else if (simOperator.startsWith(MCCMNC_ES)) {
                return ES;
            } else if (simOperator.startsWith(MCCMNC_UK)) {
                return UK;
            } else if (simOperator.startsWith(MCCMNC_PT)) {
                return PT;
            } else if (simOperator.startsWith(MCCMNC_RO)) {
                return RO;
            } else if (simOperator.startsWith(MCCMNC_IE)) {
                return IE;
            } else if (simOperator.startsWith(MCCMNC_CZ_1) || simOperator.startsWith(MCCMNC_CZ_2)) {
                return CZ;
            } else if (simOperator.startsWith(MCCMNC_GR)) {
                return GR;
            } else if (simOperator.startsWith(MCCMNC_HU)) {
                return HU;
            } else if (simOperator.startsWith(MCCMNC_NL)) {
                return NL;
            } else if (simOperator.startsWith(MCCMNC_NZ)) {
                return NZ;
            } else if (simOperator.startsWith(MCCMNC_ZA)) {
                return ZA;
            }
        }
        // Reached when there are zero slots or when no slot matched any prefix.
        LogUtils.d(TAG, "getSIMCardType no simOperator");
        return INVALID;
    }

    /**
     * Removes apps whose package is listed in the hide-package resource array, but only when the
     * current project ID appears in the project resource array. Removal goes through the iterator
     * so the list can shrink while it is being traversed.
     */
    private void hideAppsForSpecifiedProjects(Context context, List<AppInfo> apps) {
        if (isHideProject(context)) {
            List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.vodafone_eea_hide_app_packagename));
            Iterator<AppInfo> iterator = apps.iterator();
            while (iterator.hasNext()) {
                if (list.contains(iterator.next().componentName.getPackageName())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Compares VersionInfo.PROJECT_ID against the project string array. An empty array means
     * nothing is hidden.
     */
    private boolean isHideProject(Context context) {
        List<String> vodafoneEeaHideAppProject = Arrays.asList(context.getResources().getStringArray(R.array.vodafone_eea_hide_app_project));
        return vodafoneEeaHideAppProject.contains(VersionInfo.PROJECT_ID);
    }

    @Override
    public void onAddApp(Launcher launcher, @NonNull List<AppInfo> added) {
        // The superclass handling runs first, so the list scanned below is whatever super left in
        // it.
        super.onAddApp(launcher, added);
        LogUtils.d(TAG, "myVodafoneApp " + getMyVodafoneApp(launcher.getApplicationContext()));
        if (FeatureOption.isRLMDevice) {
            // The returned set is not kept; the call only makes the SIM be read and logged on RLM
            // devices.
            getOtherVodafoneApp(launcher.getApplicationContext());
        }
        // Apps the helper placed into a folder are first gathered in a set and removed after the
        // loop, so the list is not modified while the loop iterates over it.
        Set<AppInfo> popAppInfo = new HashSet<>();
        for (AppInfo ai : added) {
            if (DefaultWorkspaceHelper.placeGooglePaiAppInGoogleFolderIfNeeded(launcher.getModel().mBgDataModel, ai, launcher)) {
                popAppInfo.add(ai);
            }
        }
        if (!added.isEmpty()) {
            // Mutates the caller's list: apps already placed by the helper no longer appear in it.
            added.removeAll(popAppInfo);
        }
    }

    /**
     * Moves at most one item, the first whose target package equals the detected app (ignoring
     * case). It hands that item to the model with argument 0, then drops it from itemList. The
     * method does nothing when no SIM is recognised or when no item matches.
     */
    public void placeMyVodafoneIcon(Context context, LauncherModel model, List<Pair<ItemInfo, Object>> itemList) {
        String myVodafoneApp = getMyVodafoneApp(context);
        if (myVodafoneApp == null) {
            return;
        }
        ArrayList<Pair<ItemInfo, Object>> vodafoneItems = new ArrayList<>();
        for (Pair<ItemInfo, Object> itemInfo : itemList) {
            // Items without a target component are skipped, which avoids dereferencing a null
            // component.
            if ((itemInfo.first.getTargetComponent() != null) && myVodafoneApp.equalsIgnoreCase(itemInfo.first.getTargetComponent().getPackageName())) {
                vodafoneItems.add(itemInfo);
                LogUtils.d(TAG, "placeMyVodafoneIcon special app " + myVodafoneApp);
                // Stops at the first match, so duplicate entries for the same package stay in
                // itemList.
                break;
            }
        }
        if (!vodafoneItems.isEmpty()) {
            model.addAndBindAddedWorkspaceItems(vodafoneItems, 0);
            itemList.removeAll(vodafoneItems);
        }
    }

}
