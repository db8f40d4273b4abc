/*
 * Exposes the app's remote calls as static methods. Most of them pass a request object and an
 * action name to the inherited getRequestResultByAction, then hand the raw response string to the
 * constructor of a matching result type, which does the parsing. Nested static classes group the
 * calls by area, and they handle failure in two ways. Tracking, Push, PrivacyAndTerms, AdTerms,
 * Purchase, Rescue, News, Store, Market and PassCode catch every Exception, print it and return
 * null; Weather, Account, Favorite, Search, Kmpt, Reserved and the other top-level calls let
 * unchecked exceptions reach the caller. PassCode and GoogleApi do not use the shared helper:
 * PassCode builds its JSON itself and posts it through WebService, and GoogleApi delegates to
 * GoogleMapApi.
 */
package com.tortafen.lib.telematics.web;

import android.content.Context;

import com.tortafen.lib.telematics.model.BaseWebPostData;
import com.tortafen.lib.telematics.model.Geocoder.LocationQueryResult;
import com.tortafen.lib.telematics.model.PassCodeResult;
import com.tortafen.lib.telematics.model.web.reponse.CarBrandModelResult;
import com.tortafen.lib.telematics.model.web.reponse.DownloadFavoriteResult;
import com.tortafen.lib.telematics.model.web.reponse.EmptyWebResult;
import com.tortafen.lib.telematics.model.web.reponse.GetLatestCarPositionResult;
import com.tortafen.lib.telematics.model.web.reponse.LocalKingUserDataResponse;
import com.tortafen.lib.telematics.model.web.reponse.MemberLastUpdateResult;
import com.tortafen.lib.telematics.model.web.reponse.NaviKingFavoritesSyncResult;
import com.tortafen.lib.telematics.model.web.reponse.ReservedInsertResult;
import com.tortafen.lib.telematics.model.web.reponse.UpdateUserCarInformationResult;
import com.tortafen.lib.telematics.model.web.reponse.UserCarsInfoResult;
import com.tortafen.lib.telematics.model.web.reponse.WebChangeNewPasswordResult;
import com.tortafen.lib.telematics.model.web.reponse.WebCheckForgetPasswordCaptchaResult;
import com.tortafen.lib.telematics.model.web.reponse.WebCheckRegisterResult;
import com.tortafen.lib.telematics.model.web.reponse.WebSendForgetPasswordCaptchaResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsAgreeResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckByUseridResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckResult;
import com.tortafen.lib.telematics.model.web.reponse.homeCompany.HomeCompanyUpdateResult;
import com.tortafen.lib.telematics.model.web.reponse.kmpt.GetKmptCameraResult;
import com.tortafen.lib.telematics.model.web.reponse.kmpt.GetKmptRoadResult;
import com.tortafen.lib.telematics.model.web.reponse.kmpt.KmptCctvInfoByNodeIdResult;
import com.tortafen.lib.telematics.model.web.reponse.kmpt.KmptRoadByRoudIdMainResult;
import com.tortafen.lib.telematics.model.web.reponse.market.PlusStoreBasicServiceResult;
import com.tortafen.lib.telematics.model.web.reponse.market.UseProjectVoucherResult;
import com.tortafen.lib.telematics.model.web.reponse.news.CarNewsResponseResult;
import com.tortafen.lib.telematics.model.web.reponse.privacyandterms.PrivacyAndTermsAgreeResult;
import com.tortafen.lib.telematics.model.web.reponse.privacyandterms.PrivacyAndTermsCheckResult;
import com.tortafen.lib.telematics.model.web.reponse.purchase.PurchaseHistoryResult;
import com.tortafen.lib.telematics.model.web.reponse.push.PushHistoryResult;
import com.tortafen.lib.telematics.model.web.reponse.push.PushSettingsResult;
import com.tortafen.lib.telematics.model.web.reponse.push.RemovePushListResult;
import com.tortafen.lib.telematics.model.web.reponse.push.SetPushEnableResult;
import com.tortafen.lib.telematics.model.web.reponse.rescue.CarAssistanceResult;
import com.tortafen.lib.telematics.model.web.reponse.reserve.ReservedDeleteResult;
import com.tortafen.lib.telematics.model.web.reponse.reserve.ReservedNaviResult;
import com.tortafen.lib.telematics.model.web.reponse.reserve.ReservedRemoveAllResult;
import com.tortafen.lib.telematics.model.web.reponse.search.AddressSearchResult;
import com.tortafen.lib.telematics.model.web.reponse.search.PoiSearchResult;
import com.tortafen.lib.telematics.model.web.reponse.storeTemp.CreateUserPaymentResult;
import com.tortafen.lib.telematics.model.web.reponse.storeTemp.GetUserPaymentResult;
import com.tortafen.lib.telematics.model.web.reponse.tracking.GetCarTrackingDetailResult;
import com.tortafen.lib.telematics.model.web.reponse.tracking.GetCarTrackingMainListResult;
import com.tortafen.lib.telematics.model.web.reponse.tracking.RemoveCarTrackIdResult;
import com.tortafen.lib.telematics.model.web.reponse.weather.WeatherLatLonResult;
import com.tortafen.lib.telematics.model.web.request.CarBrandModelRequset;
import com.tortafen.lib.telematics.model.web.request.EmptyWebRequest;
import com.tortafen.lib.telematics.model.web.request.FavoriteBackupInfo;
import com.tortafen.lib.telematics.model.web.request.GetLatestCarPositionRequest;
import com.tortafen.lib.telematics.model.web.request.NaviKingFavoritesSyncInfo;
import com.tortafen.lib.telematics.model.web.request.UpdateUserCarInformationRequset;
import com.tortafen.lib.telematics.model.web.request.WebChangeNewPasswordRequest;
import com.tortafen.lib.telematics.model.web.request.WebCheckForgetPasswordCaptchaRequest;
import com.tortafen.lib.telematics.model.web.request.WebCheckRegisterRequest;
import com.tortafen.lib.telematics.model.web.request.WebSendForgetPasswordCaptchaRequest;
import com.tortafen.lib.telematics.model.web.request.account.LocalKingUserDataRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsAgreeRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckByUseridRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckRequest;
import com.tortafen.lib.telematics.model.web.request.kmpt.KmptCctvByNode;
import com.tortafen.lib.telematics.model.web.request.kmpt.KmptRoadId;
import com.tortafen.lib.telematics.model.web.request.kmpt.TmcRoadGetKmptRoad;
import com.tortafen.lib.telematics.model.web.request.kmpt.TmcRoadKmptCameraId;
import com.tortafen.lib.telematics.model.web.request.market.GetPlusServiceListRequest;
import com.tortafen.lib.telematics.model.web.request.market.UseProjectVoucherRequest;
import com.tortafen.lib.telematics.model.web.request.news.CarNewsRequest;
import com.tortafen.lib.telematics.model.web.request.privacyandterms.PrivacyAndTermsAgreeRequest;
import com.tortafen.lib.telematics.model.web.request.privacyandterms.PrivacyAndTermsCheckRequest;
import com.tortafen.lib.telematics.model.web.request.purchase.PurchaseHistoryRequest;
import com.tortafen.lib.telematics.model.web.request.push.PushHistoryRequest;
import com.tortafen.lib.telematics.model.web.request.push.PushSettingsRequest;
import com.tortafen.lib.telematics.model.web.request.push.RemovePushListRequest;
import com.tortafen.lib.telematics.model.web.request.push.SetPushEnableRequest;
import com.tortafen.lib.telematics.model.web.request.rescue.RoadAssistanceRequest;
import com.tortafen.lib.telematics.model.web.request.reserve.ReservedDeleteRequest;
import com.tortafen.lib.telematics.model.web.request.reserve.ReservedGetListRequest;
import com.tortafen.lib.telematics.model.web.request.reserve.ReservedInsertRequest;
import com.tortafen.lib.telematics.model.web.request.reserve.ReservedRemoveAllRequest;
import com.tortafen.lib.telematics.model.web.request.search.AddressSearchRequest;
import com.tortafen.lib.telematics.model.web.request.search.PoiSearchRequest;
import com.tortafen.lib.telematics.model.web.request.storeTemp.CreateUserPaymentRequest;
import com.tortafen.lib.telematics.model.web.request.storeTemp.GetUserPaymentRequest;
import com.tortafen.lib.telematics.model.web.request.tracking.GetCarTrackingDetailRequest;
import com.tortafen.lib.telematics.model.web.request.tracking.GetCarTrackingMainListRequest;
import com.tortafen.lib.telematics.model.web.request.tracking.RemoveCarTrackIdRequest;
import com.tortafen.lib.telematics.model.web.request.weather.WeatherLatLonRequest;
import com.tortafen.lib.telematics.utility.GoogleMapApi;
import com.tortafen.lib.telematics.utility.encode.TokenEncode;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The Class WebAgent.
 */
public class WebAgent extends BaseWebAgent {

    /**
     * Fire-and-forget call: it sends a GSensorSendPush body under the "GSensorSendPush" action and
     * discards the response string. Any exception thrown while sending is caught and printed, so
     * the caller cannot tell whether the request succeeded.
     */
    public static void GSensorSendPush(Context context) {
        try {
            // A new GSensorSendPush is built on each call, so its EventEpoch is stamped with the
            // current time when getJsonResult runs, not reused from an earlier call.
            getRequestResultByAction(context, new GSensorSendPush(), "GSensorSendPush");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked exception with no fields or messages of its own. In this class only getUserCars
     * declares it, which forces its callers to catch or declare it.
     */
    public static class RequestFailException extends Exception {

    }

    /**
     * The five strings go to the request constructor in the order hardware key, brand, model,
     * year, number. Swapping two arguments still compiles but sends the values in the wrong
     * fields, so keep call sites in this order.
     */
    public static UpdateUserCarInformationResult updateUserCarInformation(Context ctx, String hardWareKey, String brand, String model, String year, String number) {

        UpdateUserCarInformationRequset requset = new UpdateUserCarInformationRequset(hardWareKey, brand, model, year, number);

        // Runs the "UpdateUserCarInformation" action. There is no try/catch here, so an unchecked
        // exception from the helper or from the result constructor propagates to the caller
        // instead of producing a null result.
        String rawData = getRequestResultByAction(ctx, requset, "UpdateUserCarInformation");

        UpdateUserCarInformationResult result = new UpdateUserCarInformationResult(rawData);

        return result;

    }

    /**
     * Needs no caller input: a fresh empty CarBrandModelRequset is sent under the
     * "CarBrandModelList" action and the response is parsed into CarBrandModelResult.
     */
    public static CarBrandModelResult getCarBrandModelList(Context ctx) {

        CarBrandModelRequset requset = new CarBrandModelRequset();

        String rawData = getRequestResultByAction(ctx, requset, "CarBrandModelList");

        CarBrandModelResult carsResult = new CarBrandModelResult(rawData);
        return carsResult;

    }

    /**
     * Gets the UserCars
     *
     * @param ctx             Activity
     * @param emptyWebRequest without any data,just use pass
     * @return UserCarsInfoResult
     */
    public static UserCarsInfoResult getUserCars(Context ctx, EmptyWebRequest emptyWebRequest) throws RequestFailException {
        // The caller's EmptyWebRequest is sent unchanged under the "GetUserOwnCars" action.
        // Because of the throws clause, callers must handle RequestFailException even though this
        // body does not throw it directly.
        String result = getRequestResultByAction(ctx, emptyWebRequest, "GetUserOwnCars");

        UserCarsInfoResult userOwnCarsInfoResult = new UserCarsInfoResult(result);

        return userOwnCarsInfoResult;

    }

    /**
     * Gets the CarLatestPosition
     *
     * @param ctx                         Activity
     * @param getLatestCarPositionRequest GetLatestCarPositionRequest
     * @return GetLatestCarPositionResult
     */

    public static GetLatestCarPositionResult getLatestCarPosition(Context ctx, GetLatestCarPositionRequest getLatestCarPositionRequest) {
        // The caller's request object is serialized as is; nothing here checks or fills its fields
        // before the "GetLatestCarPosition" action is run.
        String result = getRequestResultByAction(ctx, getLatestCarPositionRequest, "GetLatestCarPosition");

        GetLatestCarPositionResult getLatestCarPositionResult = new GetLatestCarPositionResult(result);

        return getLatestCarPositionResult;

    }


    /**
     * This method, checkForgetPasswordCaptcha, changeNewPassword and checkRegister share one
     * shape: send the caller's request under a fixed action name and wrap the raw response in the
     * matching result type. None of them catches exceptions, so failures surface as unchecked
     * exceptions from the helper or the parser.
     */
    public static WebSendForgetPasswordCaptchaResult sendForgetPasswordCaptcha(Context ctx,
                                                                               WebSendForgetPasswordCaptchaRequest webSendForgetPasswordCaptchaRequest) {

        String result = getRequestResultByAction(ctx, webSendForgetPasswordCaptchaRequest, "SendForgetPasswordCaptcha");

        WebSendForgetPasswordCaptchaResult webSendForgetPasswordCaptchaResult = new WebSendForgetPasswordCaptchaResult(result);

        return webSendForgetPasswordCaptchaResult;
    }

    public static WebCheckForgetPasswordCaptchaResult checkForgetPasswordCaptcha(Context ctx,
                                                                                 WebCheckForgetPasswordCaptchaRequest webCheckForgetPasswordCaptchaRequest) {

        // Only the action name and the request and result types differ from
        // sendForgetPasswordCaptcha. Nothing here carries state from that call into this one;
        // whatever links the two has to travel inside the request object.
        String result = getRequestResultByAction(ctx, webCheckForgetPasswordCaptchaRequest, "CheckForgetPasswordCaptcha");

        WebCheckForgetPasswordCaptchaResult webCheckForgetPasswordCaptchaResult = new WebCheckForgetPasswordCaptchaResult(result);

        return webCheckForgetPasswordCaptchaResult;
    }

    public static WebChangeNewPasswordResult changeNewPassword(Context ctx, WebChangeNewPasswordRequest webChangeNewPasswordRequest) {

        String result = getRequestResultByAction(ctx, webChangeNewPasswordRequest, "ChangeNewPassword");

        WebChangeNewPasswordResult webChangeNewPasswordResult = new WebChangeNewPasswordResult(result);

        return webChangeNewPasswordResult;
    }

    public static WebCheckRegisterResult checkRegister(Context ctx, WebCheckRegisterRequest webCheckRegisterRequest) {

        String result = getRequestResultByAction(ctx, webCheckRegisterRequest, "CheckRegister");

        WebCheckRegisterResult webCheckRegisterResult = new WebCheckRegisterResult(result);

        return webCheckRegisterResult;
    }

    /**
     * Every call in this group starts with a null result and assigns it only after both the
     * request and the parsing succeed. Any Exception is caught and printed, so callers must treat
     * a null return as failure.
     */
    public static class Tracking {
        /**
         * Gets the Get car tracking Main list
         *
         * @param context                   Activity
         * @param getCarTrackingMainRequest get car tracking main list
         * @return GetCarTrackingMainListResult
         */
        public static GetCarTrackingMainListResult GetCarTrackingMainList(Context context, GetCarTrackingMainListRequest getCarTrackingMainRequest) {

            GetCarTrackingMainListResult getCarTrackingMainResult = null;
            try {
                // If getRequestResultByAction throws, the next line never runs and the method
                // returns the initial null.
                String responseResult = getRequestResultByAction(context, getCarTrackingMainRequest, "GetCarTrackingMainList");

                getCarTrackingMainResult = new GetCarTrackingMainListResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return getCarTrackingMainResult;

        }

        /**
         * Gets the Get car tracking details
         *
         * @param context                     Activity
         * @param getCarTrackingDetailRequest get car tracking details
         * @return GetCarTrackingDetailResult
         */
        public static GetCarTrackingDetailResult GetCarTrackingDetail(Context context, GetCarTrackingDetailRequest getCarTrackingDetailRequest) {

            GetCarTrackingDetailResult trackingDetailResult = null;
            try {
                String responseResult = getRequestResultByAction(context, getCarTrackingDetailRequest, "GetCarTrackingDetail");

                // A parse failure inside the GetCarTrackingDetailResult constructor is caught by
                // the same handler, so a malformed response is also reported as null.
                trackingDetailResult = new GetCarTrackingDetailResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return trackingDetailResult;

        }

        /**
         * Remove Car Track ID
         *
         * @param context                    Activity
         * @param removeCarTrackIdRequest    removeCarTrackIdRequest
         * @return RemoveCarTrackIdResult
         */
        public static RemoveCarTrackIdResult RemoveCarTrackID(Context context, RemoveCarTrackIdRequest removeCarTrackIdRequest) {

            RemoveCarTrackIdResult removeCarTrackIdResult = null;
            try {
                // The method is named RemoveCarTrackID and the action string is spelled the same
                // way. Renaming the method is harmless, but changing this string changes which
                // action is requested.
                String responseResult = getRequestResultByAction(context, removeCarTrackIdRequest, "RemoveCarTrackID");

                removeCarTrackIdResult = new RemoveCarTrackIdResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return removeCarTrackIdResult;

        }
    }

    /**
     * Same null-on-failure pattern as Tracking: each method returns null when the request or the
     * parsing throws, and prints the stack trace.
     */
    public static class Push {
        /**
         * Push Settings
         *
         * @param context                    Activity
         * @param pushSettingsRequest 		 PushSettingsRequest
         * @return PushSettingsResult
         */
        public static PushSettingsResult PushSettings(Context context, PushSettingsRequest pushSettingsRequest) {
            PushSettingsResult pushSettingsResult = null;
            try {
                String responseResult = getRequestResultByAction(context, pushSettingsRequest, "PushSettings");

                pushSettingsResult = new PushSettingsResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return pushSettingsResult;

        }

        public static SetPushEnableResult SetPushEnable(Context context, SetPushEnableRequest setPushEnableRequest) {
            SetPushEnableResult setPushEnableResult = null;
            try {
                // Sends the caller's SetPushEnableRequest under the "SetPushEnable" action;
                // whether push is being turned on or off is decided by the request object, not
                // here.
                String responseResult = getRequestResultByAction(context, setPushEnableRequest, "SetPushEnable");
                setPushEnableResult = new SetPushEnableResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return setPushEnableResult;
        }

        public static PushHistoryResult getPushHistory(Context context, PushHistoryRequest pushHistoryRequest) {
            PushHistoryResult pushHistoryResult = null;
            try {
                // The action name, "GetCarStartPushList", does not follow the method name. Search
                // for this string, not for getPushHistory, when matching calls to the remote side.
                String responseResult = getRequestResultByAction(context, pushHistoryRequest, "GetCarStartPushList");
                pushHistoryResult = new PushHistoryResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return pushHistoryResult;
        }

        public static RemovePushListResult removePushList(Context context, RemovePushListRequest removePushListRequest) {
            RemovePushListResult removePushListResult = null;
            try {
                // Paired with getPushHistory: it uses the "RemoveCarStartPushList" action and
                // returns null if the request or parsing fails.
                String responseResult = getRequestResultByAction(context, removePushListRequest, "RemoveCarStartPushList");
                removePushListResult = new RemovePushListResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return removePushListResult;
        }
    }

    /**
     * Two calls with separate request and result types. check runs "PrivacyAndTermsCheck" and
     * agree runs "PrivacyAndTermsAgree", and both return null on any exception.
     */
    public static class PrivacyAndTerms {
        public static PrivacyAndTermsCheckResult check(Context context, PrivacyAndTermsCheckRequest privacyAndTermsCheckRequest) {
            PrivacyAndTermsCheckResult checkResult = null;
            try {
                String responseResult = getRequestResultByAction(context, privacyAndTermsCheckRequest, "PrivacyAndTermsCheck");
                checkResult = new PrivacyAndTermsCheckResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return checkResult;
        }

        public static PrivacyAndTermsAgreeResult agree(Context context, PrivacyAndTermsAgreeRequest privacyAndTermsAgreeRequest) {
            PrivacyAndTermsAgreeResult agreeResult = null;
            try {
                String responseResult = getRequestResultByAction(context, privacyAndTermsAgreeRequest, "PrivacyAndTermsAgree");
                agreeResult = new PrivacyAndTermsAgreeResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return agreeResult;
        }
    }

    /**
     * Parallel to PrivacyAndTerms, with one extra lookup. checkByUserid sends its own request type
     * under "AdTermsCheckByUserid", separate from the plain "AdTermsCheck" call. All three return
     * null on failure.
     */
    public static class AdTerms {
        public static AdTermsCheckResult check(Context context, AdTermsCheckRequest adTermsCheckRequest) {
            AdTermsCheckResult checkResult = null;
            try {
                String responseResult = getRequestResultByAction(context, adTermsCheckRequest, "AdTermsCheck");
                checkResult = new AdTermsCheckResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return checkResult;
        }

        /**
         * A caught exception here leaves checkResult null. That null is indistinguishable from a
         * failed check call, so callers cannot tell which step went wrong.
         */
        public static AdTermsCheckByUseridResult checkByUserid(Context context, AdTermsCheckByUseridRequest adTermsCheckByUseridRequest) {
            AdTermsCheckByUseridResult checkResult = null;
            try {
                String responseResult = getRequestResultByAction(context, adTermsCheckByUseridRequest, "AdTermsCheckByUserid");
                checkResult = new AdTermsCheckByUseridResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return checkResult;
        }

        public static AdTermsAgreeResult agree(Context context, AdTermsAgreeRequest adTermsAgreeRequest) {
            AdTermsAgreeResult agreeResult = null;
            try {
                String responseResult = getRequestResultByAction(context, adTermsAgreeRequest, "AdTermsAgree");
                agreeResult = new AdTermsAgreeResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return agreeResult;
        }
    }

    /**
     * Unlike most grouped calls, this one has no try/catch. A network or parse failure reaches the
     * caller as an unchecked exception rather than a null result.
     */
    public static class Weather {
        /**
         * Gets the Weather by latitude and longitude
         *
         * @param ctx                    Activity
         * @param weatherLatLonRequest 	 WeatherLatLonRequest
         * @return WeatherLatLonResult
         */
        public static WeatherLatLonResult getWeatherByLatLng(Context ctx, WeatherLatLonRequest weatherLatLonRequest) {

            // Latitude and longitude travel inside WeatherLatLonRequest; this method adds nothing
            // to them before sending under "GetWeatherByLatLng".
            String responseResult = getRequestResultByAction(ctx, weatherLatLonRequest, "GetWeatherByLatLng");

            WeatherLatLonResult weatherLatLonResult = new WeatherLatLonResult(responseResult);

            return weatherLatLonResult;

        }
    }

    /**
     * Reads and writes per-user data under four actions. The download calls accept an optional
     * EmptyWebRequest, and the upload calls return EmptyWebResult because only the response status
     * is parsed. No method here catches exceptions.
     */
    public static class Account {

        /**
         * The one-argument overload builds its own EmptyWebRequest and sends it under the same
         * "GetLKUserData" action as the two-argument overload, so both produce the same kind of
         * request.
         */
        public static LocalKingUserDataResponse getLocalKingUserData(Context context) {
            String responseResult = getRequestResultByAction(context, new EmptyWebRequest(), "GetLKUserData");
            return new LocalKingUserDataResponse(responseResult);
        }

        public static LocalKingUserDataResponse getLocalKingUserData(Context context, EmptyWebRequest emptyWebRequest) {
            String responseResult = getRequestResultByAction(context, emptyWebRequest, "GetLKUserData");
            return new LocalKingUserDataResponse(responseResult);
        }

        /**
         * The upload action is "UpdateLKUserData", not the "GetLKUserData" used for download; the
         * two are separate actions even though they handle the same data.
         */
        public static EmptyWebResult uploadLocalKingUserData(Context context, LocalKingUserDataRequest localKingUserDataRequest) {
            String responseResult = getRequestResultByAction(context, localKingUserDataRequest, "UpdateLKUserData");
            return new EmptyWebResult(responseResult);
        }

        public static HomeCompanyUpdateResult getUserHomeCompany(Context context) {
            // Delegates to the two-argument overload with a fresh EmptyWebRequest, so a change to
            // the action or parsing only needs to be made there.
            return getUserHomeCompany(context, new EmptyWebRequest());
        }

        public static HomeCompanyUpdateResult getUserHomeCompany(Context context, EmptyWebRequest emptyWebRequest) {
            // Home and company locations are downloaded with the "NaviKingOption_HAC_Download"
            // action and parsed into HomeCompanyUpdateResult, even though this is a read.
            String responseResult = getRequestResultByAction(context ,emptyWebRequest,"NaviKingOption_HAC_Download");
            HomeCompanyUpdateResult homeCompanyResult = new HomeCompanyUpdateResult(responseResult);
            return homeCompanyResult ;
        }

        /**
         * The request type is nested in FavoriteBackupInfo, but it is sent under its own
         * "NaviKingOption_HAC_Upload" action and not through the Favorite calls.
         */
        public static EmptyWebResult uploadUserHomeCompany(Context context, FavoriteBackupInfo.HomeCompanyUpdateRequest homeCompanyUpdateRequest ) {
            String responseResult = getRequestResultByAction(context, homeCompanyUpdateRequest, "NaviKingOption_HAC_Upload");
            EmptyWebResult emptyWebResult = new EmptyWebResult(responseResult);
            return emptyWebResult;
        }
    }

    /**
     * The first three calls take the same FavoriteBackupInfo; only the action name decides whether
     * favorites are downloaded, uploaded or checked for their last update. naviKingFavoritesSync
     * uses its own request and result types.
     */
    public static class Favorite {


        public static DownloadFavoriteResult getDownloadFavorites(Context ctx, FavoriteBackupInfo info) {

            String responseResult = getRequestResultByAction(ctx, info, "DownloadFavorites");

            DownloadFavoriteResult downloadFavoriteresult = new DownloadFavoriteResult(responseResult);


            return downloadFavoriteresult;
        }



        public static DownloadFavoriteResult getUploadFavorites(Context ctx, FavoriteBackupInfo info) {


            // Upload and download send the same kind of request object; here "UploadFavorites" is
            // the action.
            String responseResult = getRequestResultByAction(ctx, info, "UploadFavorites");

            // The upload response is parsed with DownloadFavoriteResult, the same type used for
            // downloads, so changes to that class affect both calls.
            DownloadFavoriteResult uploadFavoriteresult = new DownloadFavoriteResult(responseResult);


            return uploadFavoriteresult;
        }

        public static MemberLastUpdateResult checkLastFavorites(Context ctx, FavoriteBackupInfo info) {


            // Runs "CheckLastFavorites" and parses the response as MemberLastUpdateResult rather
            // than as favorites data.
            String responseResult = getRequestResultByAction(ctx, info, "CheckLastFavorites");

            MemberLastUpdateResult lastUpdateInfo = new MemberLastUpdateResult(responseResult);


            return lastUpdateInfo;
        }

        public static NaviKingFavoritesSyncResult naviKingFavoritesSync(Context ctx, NaviKingFavoritesSyncInfo info) {
            // No exception handling: a failed sync propagates to the caller as an unchecked
            // exception.
            String responseResult = getRequestResultByAction(ctx, info,  "NaviKingFavoritesSync");
            NaviKingFavoritesSyncResult result=new NaviKingFavoritesSyncResult(responseResult);

            return result ;
        }
    }

    /**
     * The Class Search.
     */
    public static class Search {
        /**
         * Gets the Poi search result.
         *
         * @param context          the activity context
         * @param poiSearchRequest PoiSearchRequest
         * @return PoiSearchResult
         */
        public static PoiSearchResult searchPoi(Context context, PoiSearchRequest poiSearchRequest) {

            // The caller builds the search criteria in PoiSearchRequest. This method only chooses
            // the "POISearch" action and parses the result.
            String result = getRequestResultByAction(context, poiSearchRequest, "POISearch");

            PoiSearchResult poiSearchSearch = new PoiSearchResult(result);
            return poiSearchSearch;

        }

        /**
         * Gets the Address search result.
         *
         * @param context        the activity context
         * @param addressRequest AddressSearchRequest
         * @return AddressSearchResult
         */
        public static AddressSearchResult searchAddress(Context context, AddressSearchRequest addressRequest) {

            // Runs "AddressSearch"; as with the other Search calls, nothing is caught here.
            String result = getRequestResultByAction(context, addressRequest, "AddressSearch");

            AddressSearchResult addressSearchSearch = new AddressSearchResult(result);
            return addressSearchSearch;

        }
        /**
         * Get the Search Poi
         * @param context           context
         * @param poiSearchRequest  PoiSearchRequest
         * @return PoiSearchResult
         */
        public static PoiSearchResult searchPOICarFixBrand(Context context,PoiSearchRequest poiSearchRequest){
            // Reuses PoiSearchRequest and PoiSearchResult from searchPoi and changes only the
            // action to "POICarFixBrand", so both calls share one request and result format.
            String result = getRequestResultByAction(context, poiSearchRequest ,"POICarFixBrand");
            PoiSearchResult poiSearchSearch = new PoiSearchResult(result);
            return poiSearchSearch;
        }
    }

    /**
     * Reverse geocoding through GoogleMapApi instead of the action helper, so the failure behavior
     * is whatever GoogleMapApi does.
     */
    public static class GoogleApi {

        public static LocationQueryResult getAddressByLocation(Context context, double latitude, double longitude) {
            // Latitude and longitude are passed through in that order; this method does no range
            // checking of its own.
            LocationQueryResult result = GoogleMapApi.getAddressByLocation(context, latitude, longitude);
            return result;
        }

    }

    /**
     * Four lookups that can be chained: getRoad lists roads, getKmptNodeByRoadId takes a road id,
     * and getCctvByNodeId and getCameraInfoById take node and camera ids. Each sends the caller's
     * request under a fixed action and does not catch exceptions.
     */
    public static class Kmpt {

        /**
         * Gets the Road info
         *
         * @param context                 context
         * @param tmcRoadGetKmptRoad tmcRoadKmptRoad
         * @return GetKmptRoadResult
         */
        public static GetKmptRoadResult getRoad(Context context, TmcRoadGetKmptRoad tmcRoadGetKmptRoad) {
            String result = getRequestResultByAction(context, tmcRoadGetKmptRoad, "GetKMPTRoadList");
            GetKmptRoadResult kmptRoadResult = new GetKmptRoadResult(result);
            return kmptRoadResult;
        }

        /**
         * Gets the Kmpt node by road id
         *
         * @param context    context
         * @param kmptRoadId KmptRoadId
         * @return KmptRoadByRoudIdMainResult
         */
        public static KmptRoadByRoudIdMainResult getKmptNodeByRoadId(Context context, KmptRoadId kmptRoadId) {
            String result = getRequestResultByAction(context, kmptRoadId, "GetKMPTNodeByRoadID");
            return new KmptRoadByRoudIdMainResult(result);
        }

        /**
         * Gets the Cctv info
         *
         * @param context   context
         * @param kmptByNode KmptCctvByNode
         * @return KmptCctvInfoByNodeIdResult
         */
        public static KmptCctvInfoByNodeIdResult getCctvByNodeId(Context context, KmptCctvByNode kmptByNode) {
            // Sends the request and parses the response in one expression, using the
            // "GetKMPTCCTVByNodeOld" action. An exception from either step propagates to the
            // caller.
            return new KmptCctvInfoByNodeIdResult(getRequestResultByAction(context, kmptByNode, "GetKMPTCCTVByNodeOld"));
        }

        /**
         * Gets the Camera info
         *
         * @param context            context
         * @param tmcRoadCameraId TmcRoadKmptCameraId
         * @return GetKmptCameraResult
         */
        public static GetKmptCameraResult getCameraInfoById(Context context, TmcRoadKmptCameraId tmcRoadCameraId) {
            String result = getRequestResultByAction(context, tmcRoadCameraId, "GetKMPTCamera");
            return new GetKmptCameraResult(result);
        }

    }

    /**
     * List, insert, delete-one and delete-all calls for reserved navigation entries. Each sends
     * the caller's request under its action and parses the response into a result type specific to
     * that call, with no exception handling.
     */
    public static class Reserved {
        /**
         * Gets the Reserved Navi List
         *
         * @param context    context
         * @param reservedGetListRequest ReservedGetListRequest
         * @return ReservedNaviResult
         */
        public static ReservedNaviResult getReservedNaviList(Context context, ReservedGetListRequest reservedGetListRequest) {
            String result = getRequestResultByAction(context, reservedGetListRequest, "GetReservedNavi");
            ReservedNaviResult reservedNaviListResult = new ReservedNaviResult(result);
            return reservedNaviListResult;
        }

        /**
         * Insert the Reserved Navi
         *
         * @param context    context
         * @param reservedInsertRequest ReservedInsertRequest
         * @return ReservedInsertResult
         */
        public static ReservedInsertResult insertReservedNavi(Context context, ReservedInsertRequest reservedInsertRequest) {
            String result = getRequestResultByAction(context, reservedInsertRequest, "InsertReservedNavi");
            return new ReservedInsertResult(result);
        }

        /**
         * Delete the Reserved Navi
         * @param context               context
         * @param reservedDeleteRequest ReservedDeleteRequest
         * @return ReservedDeleteResult
         */
        public static ReservedDeleteResult deleteReservedNavi(Context context, ReservedDeleteRequest reservedDeleteRequest){
            String result = getRequestResultByAction(context, reservedDeleteRequest, "DeleteReservedNavi");
            return new ReservedDeleteResult(result);
        }

        /**
         * Delete all the Reserved Navi
         * @param context               context
         * @param reservedDeleteRequest ReservedRemoveAllRequest
         * @return ReservedRemoveAllResult
         */
        public static ReservedRemoveAllResult deleteAllReservedNavi(Context context, ReservedRemoveAllRequest reservedDeleteRequest){
            // Despite its parameter name, this takes a ReservedRemoveAllRequest and runs
            // "RemoveAllReservedNavi", not the single-entry delete.
            String result = getRequestResultByAction(context, reservedDeleteRequest, "RemoveAllReservedNavi");
            return new ReservedRemoveAllResult(result);
        }
    }

    /**
     * Request body for the GSensorSendPush call. It serializes the pass code inherited from
     * BaseWebPostData together with one event timestamp taken when the JSON is built.
     */
    public static class GSensorSendPush extends BaseWebPostData {

        @Override
        public String getJsonResult() {
            // Stays null if JSONStringer throws, and that null is what callers of getJsonResult
            // receive.
            String result = null;
            try {
                JSONStringer jsonText = new JSONStringer();

                jsonText.object();
                // mPassCode comes from BaseWebPostData, so it must already be set on this object
                // when getJsonResult runs; this class never assigns it.
                jsonText.key("input_code").value(mPassCode);

                // "input_datas" is an array holding exactly one object. For example, a pass code P
                // built at time T serializes as {"input_code":P,"input_datas":[{"EventEpoch":T}]}.
                jsonText.key("input_datas");
                jsonText.array();
                jsonText.object();
                // System.currentTimeMillis() gives milliseconds since the Unix epoch, read each
                // time the JSON is built, so calling getJsonResult twice can yield two different
                // timestamps.
                jsonText.key("EventEpoch").value(System.currentTimeMillis());
                jsonText.endObject();
                jsonText.endArray();

                jsonText.endObject();
                // The object(), array() and matching end calls must stay balanced in this order;
                // JSONStringer throws JSONException on a mismatch, which would make this method
                // return null.
                result = jsonText.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return result;
        }

    }

    /**
     * Uses the null-on-failure pattern. The order history is requested with the
     * "GetOrderMainByHardwarekey" action, so the request object has to carry whatever that action
     * expects.
     */
    public static class Purchase {
        /**
         * Get purchase history
         *
         * @param context                   Activity
         * @param purchaseHistoryRequest 	PurchaseHistoryRequest
         * @return PurchaseHistoryResult
         */

        public static PurchaseHistoryResult getPurchaseHistory(Context context, PurchaseHistoryRequest purchaseHistoryRequest) {
            PurchaseHistoryResult purchaseHistoryResult = null;

            try {

                String responeResult = getRequestResultByAction(context, purchaseHistoryRequest, "GetOrderMainByHardwarekey");
                purchaseHistoryResult = new PurchaseHistoryResult(responeResult);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return purchaseHistoryResult;

        }
    }

    /**
     * Sends the caller's RoadAssistanceRequest under "GetRoadAssistance" and returns
     * CarAssistanceResult, or null if the request or parsing throws.
     */
    public static class Rescue {
        /**
         * Get the car assistance service
         * @param context                   Activity
         * @param roadAssistanceRequest 	RoadAssistanceRequest
         * @return CarAssistanceResult
         */
        public static CarAssistanceResult getRoadAssistance(Context context, RoadAssistanceRequest roadAssistanceRequest) {
            CarAssistanceResult carAssistanceResult = null;
            try {
                String responseResult = getRequestResultByAction(context, roadAssistanceRequest, "GetRoadAssistance");
                carAssistanceResult = new CarAssistanceResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return carAssistanceResult;
        }
    }

    /**
     * Single call under "GetCarNews"; any exception is printed and turned into a null result.
     */
    public static class News {

        public static CarNewsResponseResult getCarNewsService(Context context, CarNewsRequest carNewsRequest) {
            CarNewsResponseResult carNewsResponseResult = null;
            try {
                String responseResult = getRequestResultByAction(context, carNewsRequest, "GetCarNews");
                carNewsResponseResult = new CarNewsResponseResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return carNewsResponseResult;
        }
    }

    /**
     * Reads and creates user payment records under "GetUserPayment" and "CreateUserPayment". Both
     * return null on any exception, so a null from createUserPayment does not show whether the
     * server received the request.
     */
    public static class Store {

        public static GetUserPaymentResult getUserPayment(Context context, GetUserPaymentRequest getUserPaymentRequest) {
            GetUserPaymentResult getUserPaymentResult = null;
            try {
                String responseResult = getRequestResultByAction(context, getUserPaymentRequest, "GetUserPayment");
                getUserPaymentResult = new GetUserPaymentResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return getUserPaymentResult;
        }

        public static CreateUserPaymentResult createUserPayment(Context context, CreateUserPaymentRequest createUserPaymentRequest) {
            CreateUserPaymentResult createUserPaymentResult = null;
            try {
                String responseResult = getRequestResultByAction(context, createUserPaymentRequest, "CreateUserPayment");
                createUserPaymentResult = new CreateUserPaymentResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return createUserPaymentResult;
        }
    }

    /**
     * Lists basic store services and redeems vouchers under "GetPlusStoreBasicService" and
     * "UseProjectVoucher". Both follow the catch-print-return-null pattern.
     */
    public static class Market {

        public static PlusStoreBasicServiceResult getPlusStoreBasicService(Context context, GetPlusServiceListRequest getPlusServiceListRequest) {
            PlusStoreBasicServiceResult plusStoreBasicServiceResult = null;
            try {
                String responseResult = getRequestResultByAction(context, getPlusServiceListRequest, "GetPlusStoreBasicService");
                plusStoreBasicServiceResult = new PlusStoreBasicServiceResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return plusStoreBasicServiceResult;

        }

        public static UseProjectVoucherResult useProjectVoucher(Context context, UseProjectVoucherRequest useProjectVoucherRequest) {
            UseProjectVoucherResult useProjectVoucherResult = null;
            try {
                String responseResult = getRequestResultByAction(context, useProjectVoucherRequest, "UseProjectVoucher");
                useProjectVoucherResult = new UseProjectVoucherResult(responseResult);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return useProjectVoucherResult;

        }
    }

    /**
     * Obtains a pass code without getRequestResultByAction. Each call builds a "GetPass" WebItem
     * on the base URL from WebService, builds the JSON with JsonPasrser, and posts it with
     * WebService.getResponseByType. Failures are caught and give a null PassCodeResult.
     */
    public static class PassCode {
        public static PassCodeResult getPassTypeDevice(Context context, final String deviceId) {
            WebItem item = new WebItem("GetPass", WebService.getBaseUrl(context));
            // The device path passes null as the first argument, the device id, and 3 as the type
            // argument; the phone path uses a different builder and passes 2.
            final String requestJSONData = JsonPasrser.getPassRequest(null, deviceId, 3);

            PassCodeResult resultPassCode = null;
            try {
                // The JSON string is posted as built; a network or parse failure lands in the
                // catch and leaves resultPassCode null.
                String responseResult = WebService.getResponseByType(item, requestJSONData);
                resultPassCode = new PassCodeResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultPassCode;
        }

        public static PassCodeResult getPassTypePhone(Context context, final String account, final String PW, final String deviceId) {
            WebItem item = new WebItem("GetPass", WebService.getBaseUrl(context));
            // Account, password and device id are forwarded in that order to
            // getPassRequestByPhone. The password is used exactly as given here, so callers that
            // start from a raw password should go through getPassFromPhone.
            final String requestJSONData = JsonPasrser.getPassRequestByPhone(account, PW, deviceId, 2);

            PassCodeResult resultPassCode = null;
            try {
                String responseResult = WebService.getResponseByType(item, requestJSONData);
                resultPassCode = new PassCodeResult(responseResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultPassCode;
        }

        public static PassCodeResult getPassFromPhone(Context context, String deviceId, String phone, String password) {
            // Reorders the arguments for getPassTypePhone: phone becomes account, deviceId moves
            // to last, and the password is first passed through TokenEncode.getPhoneID. The
            // argument orders of the two methods differ, so check positions when calling either
            // one.
            return getPassTypePhone(context, phone, TokenEncode.getPhoneID(password), deviceId);
        }


    }

}
