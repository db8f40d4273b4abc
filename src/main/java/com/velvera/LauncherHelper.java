/*
 * Provides two launcher helpers. One decides from a cached resource list whether a launch-bar icon
 * gets its extra background image. The other runs an asynchronous market query and reports one
 * PlusStoreBasicItem, chosen by mode, through PlusStoreServiceCallback. The query runs with
 * network and progress dialogs turned off, so all user feedback is left to the callback.
 */
package com.velvera;

import android.content.Context;

import com.android.launcher.R;
import com.tortafen.account.utility.DebugHelper;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.web.VelveRaDialogWebAsyncTask;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;
import com.tortafen.lib.telematics.model.market.PlusStoreBasicItem;
import com.tortafen.lib.telematics.model.web.reponse.market.PlusStoreBasicServiceResult;
import com.tortafen.lib.telematics.model.web.request.market.GetPlusServiceListRequest;
import com.tortafen.lib.telematics.utility.PlusStoreBasicHelper;
import com.tortafen.lib.telematics.web.WebAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

public class LauncherHelper {
    static final String TAG = LauncherHelper.class.getSimpleName();

    /**
     * Static cache shared by all callers, filled lazily from R.array.launch_bar_icon_name_list.
     */
    public static ArrayList<String> mLaunchBarIconNameList;

    /**
     * @return if return true add iconView plus imageView to LaunchBar.
     */
    public static boolean checkAddBackGroundImage(Context context, String iconName) {
        boolean isAdd = true;

        // Reloads when the cache is unset or empty; if the resource array is itself empty, it is
        // reread on every call.
        if (mLaunchBarIconNameList == null || mLaunchBarIconNameList.size() == 0) {
            mLaunchBarIconNameList = LauncherHelper.getLaunchBarIconNameList(context);
        }

        // Exact, case-sensitive match. A listed name returns false and anything else, null
        // included, returns true. Example: with list [a, b], iconName b gives false and c gives
        // true.
        for (String launchBarIconName : mLaunchBarIconNameList) {
            if (launchBarIconName.equals(iconName)) {
                isAdd = false;
                break;
            }
        }
        return isAdd;
    }

    public static ArrayList<String> getLaunchBarIconNameList(Context context) {
        ArrayList<String> arrayList = new ArrayList<String>();
        // Returns a new list on each call; only checkAddBackGroundImage stores it.
        Collections.addAll(arrayList, context.getResources().getStringArray(R.array.launch_bar_icon_name_list));                           //Add multiple items
        return arrayList;
    }


    /**
     * mode picks the lookup: 2 uses the platform-month lookup, and 0 or 1 use the
     * combined-services lookup.
     */
    public static void checkShowAllAppsRemindDialogByPurchased(final Context context, final int mode, final PlusStoreServiceCallback callback) {

        DebugHelper.debugLog(TAG, "checkShowAllAppsRemindDialogByPurchased");
        VelveRaDialogWebAsyncTask<PlusStoreBasicServiceResult> velveRaDialogWebAsyncTask =
                new VelveRaDialogWebAsyncTask<PlusStoreBasicServiceResult>(context, new WebAgentCallback<PlusStoreBasicServiceResult>() {
                    @Override
                    public PlusStoreBasicServiceResult getWebAgentResult() {

                        // The request carries the account pass code and the device IMSI.
                        String pass = KingwayAccountSdk.getPassParse(context).getPassCode();
                        String imsi = UtilityApi.getIMSI(context);

                        return WebAgent.Market.getPlusStoreBasicService(context, new GetPlusServiceListRequest(pass, imsi));
                    }
                });

        WebCallback<PlusStoreBasicServiceResult> webCallback = new WebCallback<PlusStoreBasicServiceResult>() {

            @Override
            public void onPreExecute() {
                callback.onPreExecute();
            }

            @Override
            public void onResultSucceed(PlusStoreBasicServiceResult result) {
                // A null or unsuccessful result, or a lookup that returns null, ends in onFail. A
                // successful result with any mode other than 0, 1 or 2 triggers no callback at
                // all.
                if (result != null && result.isSuccess()) {
                    DebugHelper.debugLog(TAG, "getPlatformMonthAndNoPurchaseOrUseRecords");
                    if (mode == 2) {
                        PlusStoreBasicItem platformMonthAndNoPurchaseOrUseRecords = PlusStoreBasicHelper.getPlatformMonthAndNoPurchaseOrUseRecords(result.getPlusStoreBasicItems());
                        if (platformMonthAndNoPurchaseOrUseRecords != null) {
                            callback.onSuccess(platformMonthAndNoPurchaseOrUseRecords);
                        } else {
                            callback.onFail();
                        }
                    } else if (mode == 0 || mode == 1) {
                        PlusStoreBasicItem combinedServicesAndNoPurchaseOrUseRecords = PlusStoreBasicHelper.getCombinedServicesAndNoPurchaseOrUseRecords(result.getPlusStoreBasicItems());
                        if (combinedServicesAndNoPurchaseOrUseRecords != null) {
                            callback.onSuccess(combinedServicesAndNoPurchaseOrUseRecords);
                        } else {
                            callback.onFail();
                        }
                    }
                } else {
                    callback.onFail();
                }
            }

            @Override
            public void onResultFail() {
                callback.onFail();
            }

            // Left empty: no cleanup, and PlusStoreServiceCallback has no final hook.
            @Override
            public void onResultFinal() {

            }
        };
        // Each call creates a new cached thread pool to run the task.
        velveRaDialogWebAsyncTask.setWebCallback(webCallback).notShowNetworkDialog().notShowProgressDialog().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * onPreExecute is forwarded first, then at most one of onSuccess or onFail, and neither for an
     * unmatched mode.
     */
    public interface PlusStoreServiceCallback {
        void onPreExecute();

        void onSuccess(PlusStoreBasicItem plusStoreBasicItem);

        void onFail();
    }
}
