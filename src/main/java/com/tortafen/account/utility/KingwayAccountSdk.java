/*
 * Keeps the account system's local state and drives its server calls. Consent states
 * (privacy/terms and ads clause), user info, device info and passcode data are read and written
 * through SettingsManager.User. getMode derives a UI mode from those values. sdkInitialize runs
 * the server hardware-binding check only for the two service modes and reports the outcome through
 * exactly one TortafenAccountCallback method. The no-argument-callback unBindingHardwareWebService
 * asks the server to unbind, then counts down in a dialog and broadcasts a factory reset through
 * ItsBroadcastApi. Status-bar title changes go out as separate broadcasts.
 */
package com.tortafen.account.utility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.account.model.DeviceInfo;
import com.tortafen.account.model.TortafenException;
import com.tortafen.account.model.UserInfo;
import com.tortafen.account.ui.BootUpActivity;
import com.tortafen.account.ui.UnBindDialogActivity;
import com.tortafen.account.utility.SettingsManager.User.AdsClauseState;
import com.tortafen.account.utility.SettingsManager.User.PrivacyAndTermsState;
import com.tortafen.account.utility.Sqlite.SettingsManagerSharePreferences;
import com.tortafen.account.web.VelveRaDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.CheckHardwareBindingParse;
import com.tortafen.account.web.parse.GetPassParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.parse.UnBindingHardwareParse;
import com.tortafen.account.web.post.CheckHardwareBindingPost;
import com.tortafen.account.web.post.GetPassByDeviceIdPost;
import com.tortafen.account.web.post.UpdateLKUserdataPost;
import com.tortafen.account.widget.BaseCustomDialog;
import com.tortafen.accountsystem.R;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.util.concurrent.Executors;

public class KingwayAccountSdk {

	public static final String TAG = KingwayAccountSdk.class.getName();
	// 資料庫資料週期性refresh (ms)
	public static int GETPASS_UPDATED_DURATION = 12*3600*1000;

    /**
     * setTitle broadcasts on this action, with "mode" and "title" extras.
     */
    public static final String ACTION_SET_TITLE = "android.intent.action.SET_STATUSBAR_TITLE";

	/** UI預設狀態*/
	public static final int INIT_MODE = -1;
	
	/** Offline 狀態*/
	public static final int OFFLINE_MODE = 0;
	
	/** 免費期狀態*/
	public static final int IN_FREE_SERVICE_MODE = 2;
	
	/** 非免費期狀態*/	
	public static final int NOT_IN_FREE_SERVICE_MODE = 1;
	
	/**
	 * 判斷是否需要初始化
	 * @param ctx
	 * @return 需要重新初始化:true 不需要:false
	 */
	public static boolean needInitializeAccountSDK(final Context ctx) {
		int state = SettingsManager.User.getAdsClauseState(ctx);
		Log.d("velvera", "state:" + state+", needInitialize:"+(state != SettingsManager.User.AdsClauseState.DISAGREE.getValue()));
		// Every state except DISAGREE, including INIT and AGREE, returns true.
		return state != SettingsManager.User.AdsClauseState.DISAGREE.getValue();
	}

    /**
     * SDK初始化
     *
     * @param context
     * @param callback
     */
    public synchronized static void sdkInitialize(final Context context, final TortafenAccountCallback callback) {
        // Both settings are applied on every call, before getMode reads any stored state.
        SettingsManagerSharePreferences.setSharedUserIdHost(true);
        SettingsManagerSharePreferences.setAccountSystemPackagenameByVersion(callback.isOBUPhoneVersion());

        // INIT_MODE and OFFLINE_MODE return without a network call, so the server check runs only
        // for IN_FREE_SERVICE_MODE or NOT_IN_FREE_SERVICE_MODE.
        final int state = KingwayAccountSdk.getMode(context);
        if (state == INIT_MODE) {
            callback.onInitMode();
            return;
        }
        if (state == OFFLINE_MODE) {
            callback.onOfflineMode();
            return;
        }

        new VelveRaDialogWebAsyncTask<CheckHardwareBindingParse>(context, new WebAgentCallback<CheckHardwareBindingParse>() {
            @Override
            public CheckHardwareBindingParse getWebAgentResult() throws Exception {
                // The IMSI is the hardware key. With a stored account only the key is posted;
                // otherwise a passcode is fetched by device id first, inside this same task, and
                // sent along with it.
                String hardwareKey = com.tortafen.api.utility.UtilityApi.getIMSI(context);
                UserInfo userInfo = KingwayAccountSdk.getUserInfo(context);
                CheckHardwareBindingPost checkHardwareBindingPost;

                if (UtilityApi.checkStringNotEmpty(userInfo.getAccount()))
                    checkHardwareBindingPost = new CheckHardwareBindingPost(context, hardwareKey);
                else
                    checkHardwareBindingPost = new CheckHardwareBindingPost(context, hardwareKey, KingwayAccountSdk.getPasscodeByDeviceId(context));

                return WebAgent.checkHardwareBinding(context, checkHardwareBindingPost);
            }
        }).setWebCallback(new WebCallback<CheckHardwareBindingParse>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(CheckHardwareBindingParse webAgentResult) {
                if (webAgentResult.getResultCode() == 1) {
                    // An inactive device is reported before DeviceInfo is saved, so a suspended
                    // result leaves the stored device info unchanged.
                    if (!webAgentResult.isActive()) {
                        callback.onSuspended();
                        return;
                    }

                    DeviceInfo deviceInfo = webAgentResult.getDeviceInfo();
                    // DeviceInfo is saved before the status checks, so every later outcome in this
                    // branch finds the new value stored.
                    KingwayAccountSdk.setDeviceInfo(context, deviceInfo);

                    if (webAgentResult.getStatus() == CheckHardwareBindingParse.STATUS_UNREGISTERED_FROM_SERVER) {
                        callback.onUnregisteredFromServer();
                        return;
                    }

                    // In the success branch, a userId of -1 means no user; for example, active,
                    // not unregistered and userId -1 clears the stored user and calls
                    // onNotRegistered.
                    if (deviceInfo.getUserId() == -1) {
                        KingwayAccountSdk.clearUserInfo(context);
                        callback.onNotRegistered();
                        return;
                    }

                    // Only the owner gets onSuccess or onExpired, chosen by the stored
                    // DeviceInfo's expiry; any other user falls through to onNotOwner.
                    if (webAgentResult.isOwner()) {
                        if (deviceInfo.isExpired())
                            callback.onExpired();
                        else
                            callback.onSuccess();
                        return;
                    }

                    callback.onNotOwner(new TortafenException(SERVER_RETURN_NOT_OWNER));
                    return;
                }

                // For any result code other than 1, DeviceInfo is still saved. userId 0 then means
                // the user has never logged in; any other userId is reported as a server failure.
                DeviceInfo deviceInfo = webAgentResult.getDeviceInfo();

                KingwayAccountSdk.setDeviceInfo(context, deviceInfo);

                int userId = deviceInfo.getUserId();
                //使用者還沒登入過
                if (userId == 0) {
                    KingwayAccountSdk.clearUserInfo(context);
                    callback.onNotRegistered();
                    return;
                }
                callback.onError(new TortafenException(SERVER_RETURN_FAILURE));
            }

            @Override
            public void onResultFail() {
                // Transport failures map to SERVER_CONNECTION_FAILED, unlike server-side failures,
                // which use SERVER_RETURN_FAILURE.
                callback.onError(new TortafenException(SERVER_CONNECTION_FAILED));
            }

            @Override
            public void onResultFinal() {

            }
        }).notShowNetworkDialog()
                .notShowProgressDialog()
                .autoRetry()
                .execute();
    }
	
	/**
	 * 更新隱私權和條款使用者選取過後的狀態
	 * @param ctx
	 * @param state
	 */
	public static void setPrivacyAndTermsState(final Context ctx, final PrivacyAndTermsState state) {
		SettingsManager.User.setPrivacyAndTermsState(ctx, state);
		
		/** 隱私權和條款為重置狀態,將廣告子條款也要重置*/
		if(state.getValue() == PrivacyAndTermsState.INIT.getValue())
			setAdsClauseState(ctx, AdsClauseState.INIT);
		// DISAGREE also forces the ads clause to DISAGREE, while AGREE leaves the ads clause as it
		// was.
		if (state.getValue() == PrivacyAndTermsState.DISAGREE.getValue())
			setAdsClauseState(ctx, AdsClauseState.DISAGREE);
	}
	
	/**
	 * 取得隱私權和條款使用者選取狀態
	 * @param ctx
	 * @return
	 */
	public static int getPrivacyAndTermsState(final Context ctx) {
		return SettingsManager.User.getPrivacyAndTermsState(ctx);
	}
	
	public static void setAdsClauseState(final Context ctx, final AdsClauseState state) {
		SettingsManager.User.setAdsClauseState(ctx, state);
	}
	
	public static int getAdsClauseState(final Context ctx) {
		return SettingsManager.User.getAdsClauseState(ctx);
	}

	/**
	 * 是否在免費期內: 已同意廣告子條款且帳號未過期
	 * @param ctx
	 * @return
	 */
	public static boolean isVelveraServiceFreePeriod(final Context ctx) {
		int adsClauseState = getAdsClauseState(ctx);
		// Unlike getMode, this ignores the privacy/terms state and the login state.
		return isAgreeAdsClause(adsClauseState) && !isAccountExpired(ctx);
	}
	
	/**
	 * 判斷目前狀態是否是預設狀態
	 * @param privacyAndTermsState
	 * @param adsClauseState
	 * @return
	 */
	private static boolean isPrivacyAndAdsInitMode(int privacyAndTermsState, int adsClauseState) {
		// Either state being INIT is enough; both do not need to be INIT.
		return privacyAndTermsState == PrivacyAndTermsState.INIT.getValue() || adsClauseState == AdsClauseState.INIT.getValue();
	}
	
	/**
	 * 判斷廣告子條款使用者是否選取同意;同意-true;不同意-false
	 * @param adsClauseState
	 * @return
	 */
	public static boolean isAgreeAdsClause(int adsClauseState) {
		return adsClauseState == AdsClauseState.AGREE.getValue();
	}
	
	public static boolean isAgreePrivacyAndTerms(int privacyAndTermsState) {
		return privacyAndTermsState == PrivacyAndTermsState.AGREE.getValue();
	}

	/**
	 * 判斷隱私權和條款使用者是否選取同意;同意-false;不同意-true
	 * @param privacyAndTermsState
	 * @return
	 */
	private static boolean isDisAgreePrivacyAndTerms(int privacyAndTermsState) {
		return privacyAndTermsState == PrivacyAndTermsState.DISAGREE.getValue();
	}
	
	/**
	 * 判斷條款跟隱私權以及廣告子條款取得SDK目前的狀態
	 * @param ctx
	 * @return
	 */
	public static int getMode(final Context ctx) {
		final int privacyAndTermsState = KingwayAccountSdk.getPrivacyAndTermsState(ctx);
		final int adsClauseState = KingwayAccountSdk.getAdsClauseState(ctx);
        // isLogined needs both a non-empty account and a non-empty password.
        boolean isAgreePrivacyAndTermsButNotLoginYet = isAgreePrivacyAndTerms(privacyAndTermsState) && !(isLogined(ctx));

		/**
		 * 如果整個系統的狀態是INIT狀態或者已同意隱私權和條款但未登入過
		 * 回傳INIT_MODE
		 */
		if(isPrivacyAndAdsInitMode(privacyAndTermsState, adsClauseState) || isAgreePrivacyAndTermsButNotLoginYet)
			return KingwayAccountSdk.INIT_MODE;

        if(isDisAgreePrivacyAndTerms(privacyAndTermsState))
            return KingwayAccountSdk.OFFLINE_MODE;

        if(isAgreePrivacyAndTerms(privacyAndTermsState))
        {
            // Expiry is checked before the ads clause; for example, privacy AGREE, ads AGREE and
            // an expired account give NOT_IN_FREE_SERVICE_MODE (1), not 2.
            if (isAccountExpired(ctx))
                return KingwayAccountSdk.NOT_IN_FREE_SERVICE_MODE;

            if (isAgreeAdsClause(adsClauseState))
                return KingwayAccountSdk.IN_FREE_SERVICE_MODE;

            return KingwayAccountSdk.NOT_IN_FREE_SERVICE_MODE;
        }

		// Reached only when the privacy state is none of INIT, AGREE or DISAGREE.
		return KingwayAccountSdk.OFFLINE_MODE;
	}

    /**
     * 重灌回第一次啟動時段
     * @param context
     * @param callBack
     */
    public static void unBindingHardwareWebService(final Context context, final UnBindingHardwareCallBack callBack) {
        // The request is built as in sdkInitialize, but it is sent to the unbind endpoint and runs
        // on a new cached thread pool.
        new VelveRaDialogWebAsyncTask<UnBindingHardwareParse>(context, new WebAgentCallback<UnBindingHardwareParse>(){
            @Override
            public UnBindingHardwareParse getWebAgentResult() throws Exception {
                String hardwareKey = com.tortafen.api.utility.UtilityApi.getIMSI(context);
                UserInfo userInfo = KingwayAccountSdk.getUserInfo(context);
                CheckHardwareBindingPost checkHardwareBindingPost;

                if (UtilityApi.checkStringNotEmpty(userInfo.getAccount()))
                    checkHardwareBindingPost = new CheckHardwareBindingPost(context, hardwareKey);
                else
                    checkHardwareBindingPost = new CheckHardwareBindingPost(context, hardwareKey, KingwayAccountSdk.getPasscodeByDeviceId(context));

                return WebAgent.unBindingHardware(context, checkHardwareBindingPost);
            }
        }).setWebCallback(new WebCallback<UnBindingHardwareParse>(){
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(UnBindingHardwareParse webAgentResult) {
                // Only result code 1 triggers reInstallSystem; any other code shows the server's
                // error message as a toast.
                if(webAgentResult.getResultCode() == 1)
                    callBack.reInstallSystem();
                else
                    com.tortafen.api.utility.UtilityApi.showToast(context, webAgentResult.getErrorMsg());
            }

            @Override
            public void onResultFail() {
                com.tortafen.api.utility.UtilityApi.showToast(context, R.string.network_connect_error);
            }

            @Override
            public void onResultFinal() {

            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }
	
	
	/**
	 * 重灌系統Callback
	 *
	 */
	public interface UnBindingHardwareCallBack {
		void reInstallSystem();
	}

	public interface UpdateLKUserdataCallBack {
		void onResultSucceed();
	}

	/**
	 * 更新KT_USER的資料, Callback
	 * @param userInfo
	 */
	public static void updateLKUserdata(final Activity activity, final UserInfo userInfo, final UpdateLKUserdataCallBack callBack) {
		new VelveRaDialogWebAsyncTask<NoMessageParse>(activity, new WebAgentCallback<NoMessageParse>(){
			@Override
			public NoMessageParse getWebAgentResult() throws Exception {
				UpdateLKUserdataPost updateLKUserdataPost = new UpdateLKUserdataPost(activity, userInfo);
				return WebAgent.updateLKUserdata(activity, updateLKUserdataPost);
			}
		}).setWebCallback(new WebCallback<NoMessageParse>(){
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onResultSucceed(NoMessageParse webAgentResult) {
				// The callback runs before the success toast, and it runs only for result code 1.
				if(webAgentResult.getResultCode() == 1){
					callBack.onResultSucceed();
					com.tortafen.api.utility.UtilityApi.showToast(activity, R.string.update_successfully);
				} else {
					com.tortafen.api.utility.UtilityApi.showToast(activity, R.string.update_failed);
				}
			}

			@Override
			public void onResultFail() {
				com.tortafen.api.utility.UtilityApi.showToast(activity, R.string.network_connect_error);
			}

			@Override
			public void onResultFinal() {

			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

    /**
     * 寫入會員硬體資訊(DeviceInfo)
     * @param ctx
     */
    public static void setDeviceInfo(final Context ctx, final DeviceInfo deviceInfo) {
        // getDeviceInfo and getUserDeviceInfo both read back this same stored value.
        SettingsManager.User.setUserDeviceInfo(ctx, deviceInfo);
    }

    /**
     * 取得會員硬體資訊
     * @param ctx
     * @return
     */
	public static DeviceInfo getDeviceInfo(final Context ctx) {
		return SettingsManager.User.getUserDeviceInfo(ctx);
	}

	/**
	 * 將會員資訊存入DB
	 * @param ctx
	 * @param userInfo
	 */
	public static void setUserInfo(final Context ctx, final UserInfo userInfo) {
		SettingsManager.User.setUserInfo(ctx,userInfo);
	}
	
	/**
	 * 取得會員資訊
	 * @param ctx
	 * @return
	 */
	public static UserInfo getUserInfo(final Context ctx) {
		return SettingsManager.User.getUserInfo(ctx);
	}
	
	/**
	 * 刪除User表格內所有資料
	 * @param ctx
	 */
	public static void clearUserInfo(final Context ctx) {
		SettingsManager.User.clearUserInfo(ctx);
	}
	
	/**
	 * 會員是否已登入過
	 * @param ctx
	 * @return
	 */
	public static boolean isLogined(Context ctx){
        // Stays false unless both credentials are present; a NullPointerException during the
        // lookup is printed and also yields false.
        boolean isLogined = false;
        try{
            UserInfo userInfo = getUserInfo(ctx);
            if (com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(userInfo.getAccount())
                    &&com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(userInfo.getPassword())) {
                isLogined = true;
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return isLogined;
	}
	
	/**
	 * 顯示尚未登入會員之提示訊息
	 * @param ctx
	 */
	public static void showNotLoginHint(final Context ctx) {
		Toast.makeText(ctx, "發生錯誤，尚未登入會員", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 顯示尚未安裝會員之提示訊息
	 * @param ctx
	 */
	static void showNotInstallHint(final Context ctx) {
		Toast.makeText(ctx, "未偵測到會員系統", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * @param context
	 * @return 為true:GetPass超過GETPASS_UPDATED_DURATION未更新
	 */
	public static boolean isGetPassExpired(Context context) {
		final long timeLastUpdated = SettingsManager.User.getPasscodeLastUpdatedTime(context);
		final long timeNow = System.currentTimeMillis();

		// With GETPASS_UPDATED_DURATION at 43,200,000 ms (12 h), an update at time T counts as
		// expired only after T + 43,200,000. Exactly at 12 h it is not yet expired. The field is
		// public and non-final, so a change to it affects every later check.
		final long duration = timeLastUpdated + GETPASS_UPDATED_DURATION;
		boolean expiredFlag = duration  < timeNow; 
		return expiredFlag;
	}
	
	/**
	 * Set GetPass数据
	 * 
	 * @param context
	 * @param passCode
	 */
	public static void setPassCodeAndLastUpdatedTime(Context context, String passCode) {
		// The JSON and its timestamp are written together, and isGetPassExpired reads that
		// timestamp.
		SettingsManager.User.setPassCodeJsonString(context, passCode);
        SettingsManager.User.setPassCodeLastUpdatedTime(context, System.currentTimeMillis());
	}
	
	public static GetPassParse getPassParse(Context context) {
		String jsonText = SettingsManager.User.getPassCodeJsonString(context);
		GetPassParse parse = null;
		try {
			parse = new GetPassParse(jsonText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when GetPassParse throws on the stored JSON.
		return parse;
	}
	
	public static String getPassCode(Context context) {
		String passCode = WebAgent.PassCode.getPassCode(context);
		return passCode;
	}

	public static boolean isAccountExpired(final Context context) {
		return SettingsManager.User.isAccountExpired(context);
	}

	public static boolean is4GLimit(final Context context) {
		return SettingsManager.NetworkLimit.is4GLimit(context);
	}

	public static DeviceInfo getUserDeviceInfo(final Context context) {
		return SettingsManager.User.getUserDeviceInfo(context);
	}

	public static void setAccountExpired(final Context context, boolean isExpired) {
		SettingsManager.User.setAccountExpired(context, isExpired);
	}

	public static void openFakeBootUpActivity(final Activity activity) {
		activity.startActivity(BootUpActivity.getIntent(activity));
	}
    /*
	 * Go Launcher Home
	 */

	public static void gotoLauncher(Context mContext) {
		Intent intentLauncherHome = new Intent(Intent.ACTION_MAIN, null);
		ComponentName mHomecom = new ComponentName("com.android.launcher",
				"com.android.launcher2.Launcher");
		intentLauncherHome.setComponent(mHomecom);
		intentLauncherHome.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK is needed because the Context passed in may not be an Activity.
		intentLauncherHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intentLauncherHome);
	}

	 /**
     * 解綁定同時做做倒數
     * @param context
     */
    private static void showDialogThenUnbind(final Context context){

        // An Activity context shows the countdown dialog in place. Any other context starts
        // UnBindDialogActivity with NEW_TASK, because a non-Activity context cannot start an
        // activity otherwise.
        if (context instanceof Activity){


            final BaseCustomDialog dialog = DialogAgent.getunBindingHardwareWebServiceDialog(context);
            // Both cancel paths are disabled, so the dialog stays up until onFinish dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

            new CountDownTimer(11000,1000){

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 9,980 ms remaining shows as 9 in the title.
                    int remaintime = (int)(millisUntilFinished/1000);
                    String title = context.getString(R.string.unBindingHardwareWebService_title, remaintime);
                    dialog.setTitle(title);
                }

                @Override
                public void onFinish() {
                    // The dialog is dismissed before the factory-reset broadcast is sent.
                    dialog.dismiss();
                    ItsBroadcastApi.factoryReset(context);
                }
            }.start();

        }else{
            Intent intent = new Intent(context, UnBindDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }


    }
    
    /**
	 * 重灌系統callback & 倒數
	 * @param context
	 */
	public static void unBindingHardwareWebService(final Context context){
		// The server unbind must succeed before the countdown and the factory reset start.
		unBindingHardwareWebService(context, new UnBindingHardwareCallBack() {
			
			@Override
			public void reInstallSystem() {
				showDialogThenUnbind(context);
			}
		});
	}
	
	/**
	 * These messages become the TortafenException text passed to the sdkInitialize callbacks.
	 */
	static final String SERVER_CONNECTION_FAILED="伺服器連線異常，請重新連線",
			SERVER_RETURN_NOT_OWNER="登入帳號非原先車主，請洽客服",
			SERVER_RETURN_FAILURE="伺服器回傳失敗，請重新連線";
    /**
     * 用Device Id 登入 Get Pass
     * @param context
     * @return
     */
    public static String getPasscodeByDeviceId(Context context){
		  // This makes a blocking server call; both server tasks call it from getWebAgentResult
		  // when no account is stored.
		  GetPassByDeviceIdPost getPassByDeviceIdPost = new GetPassByDeviceIdPost(context);
	      GetPassParse  getPassParse = WebAgent.PassCode.getPassCodeByDeviceId(context,getPassByDeviceIdPost);
	      return getPassParse.getPassCode();
    }
    
    public static void setTitle(Context context,int mode,String title) {
		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		// The "title" extra carries the given title, and mode selects how the receiver
		// treats it.
		bundle.putString("title", title);
		// The Intent names no component or package, so any receiver registered for
		// ACTION_SET_TITLE gets it.
		Intent intent = new Intent();
		intent.setAction(ACTION_SET_TITLE);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
	
	public static void setTitle(Context context,String title) {
		// Plain text titles use mode 1.
		setTitle(context,1,title);
	}
	
	public static void setTitleLogo(Context context) {
		// The logo form uses mode 0 with an empty title.
		setTitle(context,0,"");
	}
}
