/*
 * Sends each account-related server action by name and wraps the returned text in a parse type
 * that matches that action. Each wrapper except the two GetPass calls goes through
 * getRequestResultByAction. That method first puts a pass code on the post object if it has none,
 * then builds a WebItem from the base URL, the action name and the post's JSON. It sends the item
 * through WebService and logs the URL, request and response when debugging is on. PassCode
 * supplies the code: it reuses a stored, unexpired one, else asks the server again with the saved
 * account, else falls back to the device IMEI.
 */
package com.tortafen.account.web;

import android.content.Context;
import android.util.Log;

import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.DebugHelper;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.utility.UtilityApi;
import com.tortafen.account.web.parse.CheckHardwareBindingParse;
import com.tortafen.account.web.parse.CheckRegisterParse;
import com.tortafen.account.web.parse.CreatePhoneAccountPointParse;
import com.tortafen.account.web.parse.GetCarBrandModelParse;
import com.tortafen.account.web.parse.GetCarInformationParse;
import com.tortafen.account.web.parse.GetKkboxAccountParse;
import com.tortafen.account.web.parse.GetLKUserDataParse;
import com.tortafen.account.web.parse.GetPassParse;
import com.tortafen.account.web.parse.GetUserOwnCarsParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.parse.PrivacyAndTermsCheckParse;
import com.tortafen.account.web.parse.UnBindingHardwareParse;
import com.tortafen.account.web.parse.UpdateUserCarInformationParse;
import com.tortafen.account.web.post.AdTermsAgreePost;
import com.tortafen.account.web.post.CarBrandModelPost;
import com.tortafen.account.web.post.ChangeNewPasswordPost;
import com.tortafen.account.web.post.CheckForgetPasswordCaptchaPost;
import com.tortafen.account.web.post.CheckHardwareBindingPost;
import com.tortafen.account.web.post.CheckRegisterPost;
import com.tortafen.account.web.post.CreateAccountPost;
import com.tortafen.account.web.post.GetCarInformationPost;
import com.tortafen.account.web.post.GetKkboxAccountPost;
import com.tortafen.account.web.post.GetPassByDeviceIdPost;
import com.tortafen.account.web.post.GetPassByPhonePost;
import com.tortafen.account.web.post.GetUserOwnCarsPost;
import com.tortafen.account.web.post.NoMessagePost;
import com.tortafen.account.web.post.PhoneRegisterPost;
import com.tortafen.account.web.post.PrivacyAndTermsAgreePost;
import com.tortafen.account.web.post.PrivacyAndTermsCheckPost;
import com.tortafen.account.web.post.ResendRegisterPost;
import com.tortafen.account.web.post.SendForgetPasswordCaptchaPost;
import com.tortafen.account.web.post.UpdateLKUserdataPost;
import com.tortafen.account.web.post.UpdateUserCarInformationPost;
import com.tortafen.api.model.WebPostImpl;

import java.io.UnsupportedEncodingException;

public class WebAgent {
    /**
     * Used both for the per-action debug line and for the request and response logs.
     */
    private static final String TAG = "WebService";

    /**
     * 取得車型車種資訊
     */
    public static GetCarBrandModelParse getCarBrandModelData(Context ctx, CarBrandModelPost carBrandModelPost) throws Exception {

        // Each action string is sent exactly as written, and the casing differs between actions
        // (for example "resendRegister" and "updatelkuserdata"), so keep each string as it stands.
        return new GetCarBrandModelParse(getRequestResultByAction(ctx,carBrandModelPost, "CarBrandModelList"));
    }

    public static NoMessageParse phoneRegister(Context ctx, PhoneRegisterPost phoneRegisterPost) throws Exception {

        return new NoMessageParse(getRequestResultByAction(ctx, phoneRegisterPost, "PhoneRegister"));
    }

    public static CheckRegisterParse checkRegister(Context ctx, CheckRegisterPost checkRegisterPost) throws Exception {

        return new CheckRegisterParse(getRequestResultByAction(ctx, checkRegisterPost, "CheckRegister"));
    }

    public static NoMessageParse resendRegister(Context ctx, ResendRegisterPost resendRegisterPost) throws Exception {

        return new NoMessageParse(getRequestResultByAction(ctx, resendRegisterPost, "resendRegister"));
    }

    /**
     * The body is a NoMessagePost, so this request carries no fields of its own besides the pass
     * code added on the way out.
     */
    public static GetLKUserDataParse getLKUserData(Context ctx, NoMessagePost noMessagePost) throws Exception {

        return new GetLKUserDataParse(getRequestResultByAction(ctx, noMessagePost, "getLKUserData"));
    }

    public static CreatePhoneAccountPointParse createAccount(Context ctx, CreateAccountPost createAccountPost) throws Exception {

        return new CreatePhoneAccountPointParse(getRequestResultByAction(ctx, createAccountPost, "CreatePhoneAccount_Point"));
    }

    public static CheckHardwareBindingParse checkHardwareBinding(Context ctx, CheckHardwareBindingPost checkHardwareBindingPost) throws Exception {

        return new CheckHardwareBindingParse(getRequestResultByAction(ctx, checkHardwareBindingPost, "CheckHardwareBinding"));
    }

    /**
     * Reuses the CheckHardwareBindingPost body; only the action name differs from
     * checkHardwareBinding.
     */
    public static UnBindingHardwareParse unBindingHardware(Context ctx, CheckHardwareBindingPost checkHardwareBindingPost) throws Exception {

        return new UnBindingHardwareParse(getRequestResultByAction(ctx, checkHardwareBindingPost, "UnBindingHardware"));
    }

    public static NoMessageParse updateLKUserdata(Context ctx, UpdateLKUserdataPost updateLKUserdataPost) throws Exception{

        return new NoMessageParse(getRequestResultByAction(ctx, updateLKUserdataPost, "updatelkuserdata"));
    }

    public static NoMessageParse sendForgetPasswordCaptcha(Context ctx, SendForgetPasswordCaptchaPost sendForgetPasswordCaptchaPost) throws Exception {

        return new NoMessageParse(getRequestResultByAction(ctx, sendForgetPasswordCaptchaPost, "SendForgetPasswordCaptcha"));
    }

    public static NoMessageParse checkForgetPasswordCaptcha(Context ctx, CheckForgetPasswordCaptchaPost checkForgetPasswordCaptchaPost) throws Exception {

        return new NoMessageParse(getRequestResultByAction(ctx, checkForgetPasswordCaptchaPost, "checkForgetPasswordCaptcha"));
    }

    public static NoMessageParse changeNewPassword(Context ctx, ChangeNewPasswordPost changeNewPasswordPost) throws Exception {

        return new NoMessageParse(getRequestResultByAction(ctx, changeNewPasswordPost, "ChangeNewPassword"));
    }

    public static UpdateUserCarInformationParse updateUserCarInformation(Context ctx, UpdateUserCarInformationPost updateUserCarInformationPost) throws Exception {

        return new UpdateUserCarInformationParse(getRequestResultByAction(ctx, updateUserCarInformationPost, "UpdateUserCarInformation"));
    }

    public static GetUserOwnCarsParse getUserOwnCarsParse(Context ctx, GetUserOwnCarsPost getUserOwnCarsPost) throws Exception {

        return new GetUserOwnCarsParse(getRequestResultByAction(ctx, getUserOwnCarsPost, "GetUserOwnCars"));
    }

    public static GetCarInformationParse getCarInformation(Context ctx, GetCarInformationPost getCarInformationPost) throws Exception {

        return new GetCarInformationParse(getRequestResultByAction(ctx, getCarInformationPost, "GetCarInformation"));
    }

    public static GetKkboxAccountParse getKKBOXAccount(Context ctx, GetKkboxAccountPost getKkboxAcountPost) throws Exception {
        return new GetKkboxAccountParse(getRequestResultByAction(ctx, getKkboxAcountPost, "GetKKBOXAccount"));
    }

    /**
     * 若尚未設定PassCode則先取得PassCode，再以指定的ActionName取得網路資訊。
     *
     * @return 伺服器回傳的結果字串。
     */
    public static String getRequestResultByAction(Context ctx, WebPostImpl webRequestImpl, String requestActionName) throws Exception {

        // Logs only the action name here, before any pass-code lookup or network call.
        DebugHelper.debugLog(TAG, requestActionName);

        //前置作業，先檢查PassCode，是否有被設定。
        if (!webRequestImpl.hasPassCode()) {
            // Runs only when the post has no pass code, so a code the caller already set is kept.
            // getPassCode may make a GetPass network call of its own and can return an empty
            // string or the device IMEI instead of a server code.
            webRequestImpl.setPassCode(PassCode.getPassCode(ctx));
        }

        return getRequestResultWithoutCheckPassCode(ctx, webRequestImpl, requestActionName);
    }

    /**
     * 不檢查Passode，直接使用取得網路資訊。
     */
    public static String getRequestResultWithoutCheckPassCode(Context ctx, WebPostImpl webRequestImpl, String requestActionName) throws Exception {

        // getJSONResult is called here and again for logging, so the post is serialized twice per
        // request.
        WebItem item = getWebItem(ctx, requestActionName, webRequestImpl);

        // Any exception from the request is not caught here and reaches the caller through the
        // throws clause.
        String result = WebService.getResponseByType(item);

        logServiceInfo(item.getRequestUrl(), item.getActionName(), webRequestImpl.getJSONResult(), result);

        return result;
    }

    /**
     * 分別加入ActionName, RequestUrl, 以及，Post的資料
     */
    public static WebItem getWebItem(Context context, String actionName, WebPostImpl webRequestImpl){
        // The base URL is read from the context on every call rather than cached in this class.
        String RequestUrl = WebService.getBaseUrl(context);
        WebItem item = new WebItem(actionName, RequestUrl);
        item.setPostData(webRequestImpl.getJSONResult());
        return item;
    }

    private static void logServiceInfo(String serviceUrl, String command, String request, String response) {

        try {
            // Logs only when DebugHelper.checkOpen() is true. A NullPointerException while logging
            // is printed instead of thrown, so it cannot fail a request that already got its
            // result.
            if (DebugHelper.checkOpen()) {
                Log.i(TAG, "ServiceUrl:\n" + serviceUrl);
                Log.i(TAG, "Request:\n" + request);
                Log.i(TAG, "Response:\n" + response);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //====== static class =========//
    public static class PassCode {

        /**
         * 首先拿取現有的PassCode，並判斷有沒有過期。如果過期，則重新用GetPass 更新一次PassCode。
         */
        public static String getPassCode(Context ctx) {

            String passId = "";
            // The expiry check comes first, but the stored JSON is read either way so that both
            // conditions can be tested together.
            boolean checkTimeResult = KingwayAccountSdk.isGetPassExpired(ctx);

            //讀取內部已紀錄的PassCode資訊，未過期則直接使用。
            String passDataJson = SettingsManager.User.getPassCodeJsonString(ctx);
            // The stored code is used only if it is unexpired, the stored JSON is non-empty and
            // its parsed result code is 1. Otherwise control falls through to a fresh request.
            if (!checkTimeResult && UtilityApi.checkStringNotEmpty(passDataJson)) {
                GetPassParse getPassParse = KingwayAccountSdk.getPassParse(ctx);
                if (getPassParse.getResultCode() == 1) {
                    // getPassParse(ctx) is called a second time here instead of reusing the object
                    // checked on the line above.
                    passId = KingwayAccountSdk.getPassParse(ctx).getPassCode();
                    return passId;
                }
            }

            UserInfo savedUserInfo = KingwayAccountSdk.getUserInfo(ctx);
            GetPassParse getPassParse = null;

            // A fresh GetPass is tried only when a saved account exists. With no account,
            // getPassParse stays null and the IMEI branch below is taken.
            if (UtilityApi.checkStringNotEmpty(savedUserInfo.getAccount())) {
                //如果登入過，以帳號密碼重新取得PassCode。
                try {
                    GetPassByPhonePost getPassByPhonePost = new GetPassByPhonePost(ctx, savedUserInfo.getAccount(), savedUserInfo.getPasswordEncode());
                    // An UnsupportedEncodingException while building the post leaves getPassParse
                    // null, which also ends in the IMEI fallback.
                    getPassParse = PassCode.getPassCodeByPhone(ctx, getPassByPhonePost);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            //註: 當網路癱瘓或其他因素，回傳的getPassParse為null；因此必須加以判斷，否則會有NullPointer Exception問題。
            if (getPassParse != null && getPassParse.getResultCode() == 1) {
                setPassCodeAndLastUpdatedTime(ctx, getPassParse);
                passId = getPassParse.getPassCode();
            }
            else if (getPassParse != null && getPassParse.getResultCode() == -4) {
                passId = "";
            } else {
                passId = com.tortafen.api.utility.UtilityApi.getDeviceIMEI(ctx);
            }

            return passId;
        }

        /**
         * 紀錄回傳的passCode與最後更新時間至ＳharedPreference
         */
        public static void setPassCodeAndLastUpdatedTime(Context ctx, GetPassParse getPassParse) {
            // Only successful results are stored. The whole JSON string is saved, and that is what
            // getPassCode reads back later as the stored pass data.
            if (getPassParse != null && getPassParse.getResultCode() == 1) {
                KingwayAccountSdk.setPassCodeAndLastUpdatedTime(ctx, getPassParse.getOriginJsonString());
            }
        }

        /**
         * Returns null instead of throwing when the request or parsing fails, so callers must
         * check for null.
         */
        public static GetPassParse getPassCodeByDeviceId(Context ctx, GetPassByDeviceIdPost getPassByDeviceIdPost) {

            GetPassParse getPassByDeviceIdParse = null;

            try {

                // Uses the variant that skips the pass-code check. Going through
                // getRequestResultByAction would call getPassCode again, which could call back
                // into this GetPass request.
                getPassByDeviceIdParse = new GetPassParse(getRequestResultWithoutCheckPassCode(ctx, getPassByDeviceIdPost, "GetPass"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return getPassByDeviceIdParse;
        }

        public static GetPassParse getPassCodeByPhone(Context ctx, GetPassByPhonePost getPassByPhonePost) {

            GetPassParse getPassByPhoneParse = null;

            try {

                // Like the device-id variant, this skips the pass-code check so that getPassCode,
                // which calls this method, is not re-entered.
                getPassByPhoneParse = new GetPassParse(getRequestResultWithoutCheckPassCode(ctx, getPassByPhonePost,"GetPass"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return getPassByPhoneParse;
        }
    }

    public static class AdTerms {

        /**
         * Sends AdTermsAgree through the normal pass-code path and returns a NoMessageParse.
         */
        public static NoMessageParse agree(Context ctx, AdTermsAgreePost adTermsAgreePost) throws Exception {
            return new NoMessageParse(getRequestResultByAction(ctx, adTermsAgreePost, "AdTermsAgree"));
        }
    }

    public static class PrivacyAndTerms {

        /**
         * Both actions here go through getRequestResultByAction, so a pass code is attached before
         * sending.
         */
        public static PrivacyAndTermsCheckParse check(Context ctx, PrivacyAndTermsCheckPost privacyAndTermsCheckPost) throws Exception {
            return new PrivacyAndTermsCheckParse(getRequestResultByAction(ctx, privacyAndTermsCheckPost, "PrivacyAndTermsCheck"));
        }

        public static NoMessageParse agree(Context ctx, PrivacyAndTermsAgreePost privacyAndTermsAgreePost) throws Exception {
            return new NoMessageParse(getRequestResultByAction(ctx, privacyAndTermsAgreePost, "PrivacyAndTermsAgree"));
        }
    }
}
