/*
 * Sends the user's privacy-and-terms and ad-clause choices to the server and tracks whether each
 * still needs sending. The public agree methods turn a stored state int into the request value,
 * skip the call when the version string fails checkStringNotEmpty, and otherwise start a
 * background web task. That task's success callback clears the matching need-to-upload flag in
 * SettingsManager.User, and its failure callback sets the flag again. A separate check task asks
 * the server for the privacy state tied to this device's IMSI and passes it to the caller's
 * callback. Broadcast helpers announce that an upload is pending, and getters expose fixed default
 * version strings.
 */
package com.tortafen.account.utility;

import android.content.Context;
import android.content.Intent;

import com.tortafen.account.web.VelveRaDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.parse.PrivacyAndTermsCheckParse;
import com.tortafen.account.web.post.AdTermsAgreePost;
import com.tortafen.account.web.post.PrivacyAndTermsAgreePost;
import com.tortafen.account.web.post.PrivacyAndTermsCheckPost;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsAgreeRequest;
import com.tortafen.lib.telematics.utility.AdTermsHelper;
import com.tortafen.lib.telematics.utility.PrivacyAndTermsHelper;

/**
 * @desc 隱私權以及廣告條款會使用到的工具集合
 */
public class TermsAndClauseHelper {

    /**
     * Fixed version labels that the two getters below return unchanged.
     */
    private static final String DEFAULT_VERSION_PRIVACY = "20170301";
    private static final String DEFAULT_VERSION_ADS = "20161219";

    public static String getDefaultVersionPrivacy(){
        return DEFAULT_VERSION_PRIVACY;
    }

    public static String getDefaultVersionAds(){
        return DEFAULT_VERSION_ADS;
    }

    /**
     * The intent carries only an action, with no extras and no target component, so it reaches any
     * receiver registered for that action.
     */
    public static void sendBroadcastUploadPrivacyAndTerms(Context context){
        context.sendBroadcast(new Intent("PRIVACY_AND_TEMRS_NEED_UPLOAD"));
    }

    public static void sendBroadcastUploadAdsClause(Context context){
        context.sendBroadcast(new Intent("ADS_CLAUSE_NEED_UPLOAD"));
    }

    /**
     * @desc 設定隱私權服務是否需要向server上傳
     */
    public static void setNeedToUploadPrivacyAndTerms(Context mContext, boolean isNeedToUploadPrivacyAndterms){
        SettingsManager.User.setNeedToUploadPrivacyAndTermsState(mContext, isNeedToUploadPrivacyAndterms);
    }

    /**
     * @desc 設定廣告條款服務是否需要向server上傳
     */
    public static void setNeedToUploadAdsClause(Context mContext, boolean isNeedToUploadAdsClause){
        SettingsManager.User.setNeedToUploadAdsClauseState(mContext, isNeedToUploadAdsClause);
    }

    public static boolean isNeededToUploadPrivacyAndTerms(Context mContext) {
        return SettingsManager.User.isNeedToUploadPrivacyAndTermsState(mContext);
    }

    public static boolean isNeededToUploadAdsClause(Context mContext) {
        return SettingsManager.User.isNeedToUploadAdsClauseState(mContext);
    }

    /**
     * Runs as a background task with no network or progress dialog and with autoRetry. The
     * caller's onSuccess receives the parsed check only when the response reports success; a
     * non-successful response or a failed request both call onFail.
     */
    public static void executePrivacyAndTermsCheckTask(final Context context, final PrivacyAndTermsHelper.WebTaskCallbackCheck webTaskCallback){

        new VelveRaDialogWebAsyncTask<>(context,
                new WebAgentCallback<PrivacyAndTermsCheckParse>() {

                    @Override
                    public PrivacyAndTermsCheckParse getWebAgentResult() throws Exception {
                        // The IMSI is read inside getWebAgentResult, so it is taken when the task
                        // runs, not when this method is called.
                        String imsi = com.tortafen.api.utility.UtilityApi.getIMSI(context);
                        PrivacyAndTermsCheckPost privacyAndTermsCheckPost = new PrivacyAndTermsCheckPost(PrivacyAndTermsHelper.CAR_LOG_TYPE, imsi);
                        return WebAgent.PrivacyAndTerms.check(context, privacyAndTermsCheckPost);
                    }

                }
        ).setWebCallback(
                new WebCallback<PrivacyAndTermsCheckParse>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(PrivacyAndTermsCheckParse result) {

                        if (result.isSuccessful()) {
                            webTaskCallback.onSuccess(result.getPrivacyAndTermsCheck());
                        } else {
                            webTaskCallback.onFail();
                        }
                    }

                    @Override
                    public void onResultFail() {
                        webTaskCallback.onFail();
                    }

                    @Override
                    public void onResultFinal() {

                    }
                }
        ).notShowNetworkDialog().notShowProgressDialog().autoRetry().execute();
    }

    /**
     * If the version string fails checkStringNotEmpty, nothing is sent and the upload flag is left
     * as it was.
     */
    public static void executePrivacyAndTermsAgree(Context context, String privacyTermsVersion, int agree){
        if (com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(privacyTermsVersion)){
            final Context finalContext = context;
            // The state is compared with AGREE's value: a match sends "1" and anything else sends
            // "0", so both DISAGREE and INIT send "0".
            executePrivacyAndTermsAgree(context, privacyTermsVersion, agree == SettingsManager.User.PrivacyAndTermsState.AGREE.getValue() ? "1" : "0", new PrivacyAndTermsHelper.WebTaskCallbackAgree() {
                @Override
                public void onSuccess() {
                    DebugHelper.debugLog("TermsAndClause", "upload privacy and terms status success");
                    // Success clears the need-to-upload flag, and failure sets it to true so the
                    // pending upload stays recorded.
                    setNeedToUploadPrivacyAndTerms(finalContext, false);
                }

                @Override
                public void onFail() {
                    DebugHelper.debugLog("TermsAndClause", "upload privacy and terms status fail");
                    setNeedToUploadPrivacyAndTerms(finalContext, true);
                }
            });
        }
    }

    /**
     * Follows the same pattern as the privacy upload. If the version fails checkStringNotEmpty,
     * nothing is sent and the flag stays untouched.
     */
    public static void executeAdsClauseAgree(Context context, String adsversion, int state){
        if (com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(adsversion)) {
            final Context finalContext = context;
            // Only AGREE's value sends AdTermsAgreeRequest.AGREE; every other state, INIT
            // included, sends DISAGREE.
            executeAdTermsAgree(context, adsversion, state == SettingsManager.User.AdsClauseState.AGREE.getValue()
                    ? AdTermsAgreeRequest.AGREE
                    : AdTermsAgreeRequest.DISAGREE, new AdTermsHelper.WebTaskCallbackAgree() {

                @Override
                public void onSuccess() {
                    DebugHelper.debugLog("TermsAndClause", "upload ad terms status success");
                    setNeedToUploadAdsClause(finalContext, false);

                    // After a successful ad-terms upload, this broadcasts an action asking for the
                    // plus-store basic service to be fetched. It is not sent on failure.
                    finalContext.sendBroadcast(new Intent("VELVERA_EXECUTE_GET_PLUS_STORE_BASIC_SERVICE"));
                }

                @Override
                public void onFail() {
                    DebugHelper.debugLog("TermsAndClause", "upload ad terms status fail");
                    setNeedToUploadAdsClause(finalContext, true);
                }
            });
        }
    }

    /**
     * Builds the post from the fixed log type, the IMSI, this app's package name, the version and
     * the "1"/"0" agree value. Like the check task, it runs without dialogs and with autoRetry.
     */
    private static void executePrivacyAndTermsAgree(final Context context, final String privacyVersion, final String agree, final PrivacyAndTermsHelper.WebTaskCallbackAgree callback){

        new VelveRaDialogWebAsyncTask<>(context,
                new WebAgentCallback<NoMessageParse>() {

                    @Override
                    public NoMessageParse getWebAgentResult() throws Exception {
                        int logType = PrivacyAndTermsHelper.CAR_LOG_TYPE;
                        String imsi = com.tortafen.api.utility.UtilityApi.getIMSI(context);
                        String appId = com.tortafen.api.utility.UtilityApi.AppInfo.getAppPackageName(context);
                        PrivacyAndTermsAgreePost privacyAndTermsAgreePost = new PrivacyAndTermsAgreePost(logType, imsi, appId, privacyVersion, agree);
                        return WebAgent.PrivacyAndTerms.agree(context, privacyAndTermsAgreePost);
                    }

                }
        ).setWebCallback(
                new WebCallback<NoMessageParse>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(NoMessageParse result) {

                        // Only a result code of exactly 1 counts as success; a code of 0, or any
                        // other value, goes to onFail just as a failed request does.
                        if (result.getResultCode() == 1) {
                            callback.onSuccess();
                        } else {
                            callback.onFail();
                        }
                    }

                    @Override
                    public void onResultFail() {
                        callback.onFail();
                    }

                    @Override
                    public void onResultFinal() {

                    }
                }
        ).notShowNetworkDialog().notShowProgressDialog().autoRetry().execute();
    }

    /**
     * Mirrors the privacy agree worker but uses the ad-terms log type, post and endpoint. The
     * isAgree value is whichever AdTermsAgreeRequest constant the caller chose.
     */
    private static void executeAdTermsAgree(final Context context, final String adTermsVersion, final String isAgree, final AdTermsHelper.WebTaskCallbackAgree callback){

        new VelveRaDialogWebAsyncTask<>(context,
                new WebAgentCallback<NoMessageParse>() {

                    @Override
                    public NoMessageParse getWebAgentResult() throws Exception {
                        int logType = AdTermsHelper.CAR_LOG_TYPE;
                        String imsi = com.tortafen.api.utility.UtilityApi.getIMSI(context);
                        String appId = com.tortafen.api.utility.UtilityApi.AppInfo.getAppPackageName(context);
                        AdTermsAgreePost adTermsAgreePost = new AdTermsAgreePost(logType, imsi, appId, adTermsVersion, isAgree);
                        return WebAgent.AdTerms.agree(context, adTermsAgreePost);
                    }

                }
        ).setWebCallback(
                new WebCallback<NoMessageParse>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(NoMessageParse result) {

                        // As with the privacy upload, only a result code of 1 reaches onSuccess.
                        if (result.getResultCode() == 1) {
                            callback.onSuccess();
                        } else {
                            callback.onFail();
                        }
                    }

                    @Override
                    public void onResultFail() {
                        callback.onFail();
                    }

                    @Override
                    public void onResultFinal() {

                    }
                }
        ).notShowNetworkDialog().notShowProgressDialog().autoRetry().execute();
    }
}
