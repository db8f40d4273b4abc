/*
 * Runs three ad-terms web calls (a check by user id, a check by device IMSI, and an agree call),
 * each in its own AsyncTask, and reports the outcome through a callback interface. The network
 * call runs in doInBackground through WebAgent. onPostExecute, on the main thread, sends a null or
 * unsuccessful result to onFail and anything else to onSuccess. Each call creates a fresh cached
 * thread pool, so separate calls do not wait on one another.
 */
package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheck;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheckByUserid;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsAgreeResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckByUseridResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckResult;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsAgreeRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckByUseridRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckRequest;
import com.tortafen.lib.telematics.web.WebAgent;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class AdTermsHelper {
	private static final String TAG = AdTermsHelper.class.getSimpleName();
	/**
	 * This log type is sent with every IMSI-based check. It is read when the background step runs,
	 * so reassigning this public non-final field affects tasks that have not reached that step
	 * yet.
	 */
	public static int CAR_LOG_TYPE = 9;
	public static int MOBILE_LOG_TYPE = 10;

	public static void checkByUserId(Context context, String passCode, WebTaskCallbackCheckByUserid webTaskCallback) {
		// Forwards the pass code unchanged; the task does all the work.
		AdTermsCheckByUseridTask(context, passCode,webTaskCallback);
	}

	public static void check(Context context, String passCode, WebTaskCallbackCheck webTaskCallback) {
		// The IMSI is read on the calling thread before the task starts and is sent along with the
		// pass code.
		String imsi = UtilityApi.getIMSI(context);
		AdTermsCheckTask(context, passCode, imsi,webTaskCallback);
	}

	public static void  AdTermsCheckByUseridTask(final  Context context, final  String passCode,final  WebTaskCallbackCheckByUserid webTaskCallback){
		new AsyncTask<Object,Object,AdTermsCheckByUseridResult>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the thread that calls executeOnExecutor, before the background step.
				// Only this task calls the callback's onPreExecute.
				webTaskCallback.onPreExecute();
			}

			@Override
			protected AdTermsCheckByUseridResult doInBackground( Object... params ) {

				// The request is built inside doInBackground, off the main thread, from the
				// captured pass code.
				AdTermsCheckByUseridRequest adTermsCheckByUseridRequest = new AdTermsCheckByUseridRequest(passCode);

				return WebAgent.AdTerms.checkByUserid(context,adTermsCheckByUseridRequest);
			}

			@Override
			protected void onPostExecute( AdTermsCheckByUseridResult result ) {
				super.onPostExecute(result);

				// A null result and a result whose isSuccess is false both end in onFail, and the
				// callback cannot tell which one happened.
				if(result != null && result.isSuccess()){
					webTaskCallback.onSuccess(result.getAdTermsCheckByUseridList());
				}
				else{
					webTaskCallback.onFail();
				}
			}
		}.executeOnExecutor( Executors.newCachedThreadPool());
	}

	public static void  AdTermsCheckTask(final  Context context, final String passCode,final String imsi,final WebTaskCallbackCheck webTaskCallback){
		new AsyncTask<Object,Object,AdTermsCheckResult>(){

			@Override
			protected AdTermsCheckResult doInBackground( Object... params ) {

				// Combines the pass code, CAR_LOG_TYPE as read at this moment, and the IMSI
				// captured in check.
				AdTermsCheckRequest adTermsCheckRequest = new AdTermsCheckRequest(passCode, CAR_LOG_TYPE,imsi);

				return WebAgent.AdTerms.check(context,adTermsCheckRequest);
			}

			@Override
			protected void onPostExecute( AdTermsCheckResult result ) {
				super.onPostExecute(result);

				if(result != null && result.isSuccess()){
					webTaskCallback.onSuccess(result.getAdTermsCheck());
				}
				else{
					webTaskCallback.onFail();
				}
			}
		}.executeOnExecutor( Executors.newCachedThreadPool());
	}


	public static void  AdTermsAgree(final  Context context,final  AdTermsAgreeRequest adTermsAgreeRequest ,final WebTaskCallbackAgree webTaskCallbackAgree){
		new AsyncTask<Object,Object,AdTermsAgreeResult>(){

			@Override
			protected AdTermsAgreeResult doInBackground( Object... params ) {

				// Unlike the check tasks, the caller builds the request, and it is sent exactly as
				// given.
				return WebAgent.AdTerms.agree(context,adTermsAgreeRequest);
			}

			@Override
			protected void onPostExecute( AdTermsAgreeResult result ) {
				super.onPostExecute(result);

				if(result != null && result.isSuccess()){
					// Success carries no data; only the outcome reaches the callback.
					webTaskCallbackAgree.onSuccess();
				}
				else{
					webTaskCallbackAgree.onFail();
				}
			}
		}.executeOnExecutor( Executors.newCachedThreadPool());
	}


	/**
	 *for AdTermsCheckByUserid
	 */
	public interface WebTaskCallbackCheckByUserid {
		/**
		 * Called from the by-user-id task's onPreExecute, before any request is sent.
		 */
		void onPreExecute();
		/**
		 * Receives the list straight from the result object, only after a non-null, successful
		 * result.
		 */
		void onSuccess(ArrayList<AdTermsCheckByUserid> adTermsAgreeByUserid);
		void onNetworkException();
		void onFail();
	}

	/**
	 *for AdTermsCheck
	 */
	public interface WebTaskCallbackCheck {
		void onSuccess(AdTermsCheck adTermsCheck);
		void onFail();
	}

	/**
	 *for  AdTermsAgree
	 */
	public interface WebTaskCallbackAgree{
		void onSuccess();
		void onFail();
	}
	public interface ByUserIdAdTermsCallback {
		void onSuccess();
		void onFail();
	}
}
