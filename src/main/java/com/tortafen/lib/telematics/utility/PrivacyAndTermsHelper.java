/*
 * Checks and records acceptance of privacy and terms through WebAgent.PrivacyAndTerms. Each
 * request runs in an AsyncTask on a newly created cached thread pool, and its result is delivered
 * on the UI thread. The check path validates or fetches the IMSI, sends a request tagged with
 * CAR_LOG_TYPE and reports through WebTaskCallbackCheck. The agree path sends a request built by
 * the caller and reports through WebTaskCallbackAgree. Both a failed call and an unsuccessful
 * reply end in onFail.
 */
package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.lib.telematics.model.privacyandterms.PrivacyAndTermsCheck;
import com.tortafen.lib.telematics.model.web.reponse.privacyandterms.PrivacyAndTermsAgreeResult;
import com.tortafen.lib.telematics.model.web.reponse.privacyandterms.PrivacyAndTermsCheckResult;
import com.tortafen.lib.telematics.model.web.request.privacyandterms.PrivacyAndTermsAgreeRequest;
import com.tortafen.lib.telematics.model.web.request.privacyandterms.PrivacyAndTermsCheckRequest;
import com.tortafen.lib.telematics.web.WebAgent;

import java.util.concurrent.Executors;

public class PrivacyAndTermsHelper {

    private static final String TAG = PrivacyAndTermsHelper.class.getSimpleName();
    /**
     * Log type codes for requests. The check task always sends CAR_LOG_TYPE.
     */
    public static int CAR_LOG_TYPE = 9;
    public static int MOBILE_LOG_TYPE = 10;

    public static void check(Context context,String passCode,String Imsi,WebTaskCallbackCheck webTaskCallback){

        // An empty IMSI fails at once on the calling thread, with no onPreExecute and no request
        // sent.
        if (UtilityApi.checkStringNotEmpty(Imsi)){
            PrivacyAndTermsCheckTask(context,passCode,Imsi,webTaskCallback);
        }else {
            webTaskCallback.onFail();
        }

    }

    public static void check(Context context,String passCode,WebTaskCallbackCheck webTaskCallback){

        // This overload sends whatever UtilityApi.getIMSI returns, without the emptiness check of
        // the other overload.
        String Imsi = UtilityApi.getIMSI(context);
        PrivacyAndTermsCheckTask(context, passCode, Imsi, webTaskCallback);
    }



    /**
     * The anonymous task reads these parameters directly. Java allows that only because they are
     * never reassigned, so a change that reassigns one will not compile.
     */
    public static void PrivacyAndTermsCheckTask(Context context,String passCode,String Imsi,WebTaskCallbackCheck webTaskCallback){

        new AsyncTask<Object,Object,PrivacyAndTermsCheckResult>(){

            @Override
            protected void onPreExecute() {
                webTaskCallback.onPreExecute();
            }

            @Override
            protected PrivacyAndTermsCheckResult doInBackground(Object... params) {

                PrivacyAndTermsCheckRequest privacyAndTermsCheckRequest = new PrivacyAndTermsCheckRequest(passCode,CAR_LOG_TYPE,Imsi);

                PrivacyAndTermsCheckResult privacyAndTermsCheckResult = WebAgent.PrivacyAndTerms.check(context,privacyAndTermsCheckRequest);

                return privacyAndTermsCheckResult;
            }

            @Override
            protected void onPostExecute(PrivacyAndTermsCheckResult result) {
                super.onPostExecute(result);
                // Success needs both a non-null result and isSuccess. Only then is the check model
                // passed on to onSuccess.
                if (result != null && result.isSuccess()){
                    webTaskCallback.onSuccess(result.getPrivacyAndTermsCheck());
                }else {
                    webTaskCallback.onFail();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }



    public static void PrivacyAndTermsAgree(Context context, final PrivacyAndTermsAgreeRequest privacyAndTermsAgreeRequest, WebTaskCallbackAgree webTaskCallbackAgree){
        // Agree has no onPreExecute callback, so callers get no start signal. Only onSuccess or
        // onFail arrive, on the UI thread.
        new AsyncTask<Object,Object,PrivacyAndTermsAgreeResult>(){

            @Override
            protected PrivacyAndTermsAgreeResult doInBackground(Object... params) {

                PrivacyAndTermsAgreeResult resuItemResult = WebAgent.PrivacyAndTerms.agree(context,privacyAndTermsAgreeRequest);
                return resuItemResult;
            }

            @Override
            protected void onPostExecute(PrivacyAndTermsAgreeResult result) {
                super.onPostExecute(result);
                if(result != null && result.isSuccess()){
                    webTaskCallbackAgree.onSuccess();
                }else {
                    webTaskCallbackAgree.onFail();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }



    public interface WebTaskCallbackCheck {
        public void onPreExecute();

        public void onSuccess(PrivacyAndTermsCheck privacyAndTermsCheck);

        public void onFail();

    }

    public interface WebTaskCallbackAgree{
        public void onSuccess();

        public void onFail();
    }
}
