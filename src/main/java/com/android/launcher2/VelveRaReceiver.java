/*
 * Dispatches on the broadcast action it receives. On boot it moves stored preferences into the
 * database, starts the ad service when the account mode is 2, sends an ads-completed broadcast,
 * and runs offline setup for the stored mode. That setup sets mobile data and sends widget-init
 * broadcasts. It then starts online account initialization, whose callbacks record expiry or open
 * error or registration screens. Most other actions only show debug toasts, except registration,
 * ads-service and widget-init-completed.
 */
package com.android.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tortafen.account.model.TortafenException;
import com.tortafen.account.model.UserInfo;
import com.tortafen.account.ui.AccountErrorActivity;
import com.tortafen.account.ui.StartRegistrationActivity;
import com.tortafen.account.ui.SuspendedErrorActivity;
import com.tortafen.account.utility.DebugHelper;
import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.TortafenAccountCallback;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.utility.Sqlite.MainDatabaseHelper;
import com.tortafen.account.utility.Sqlite.SettingsManagerSharePreferences;
import com.tortafen.account.utility.VersionHelper;
import com.tortafen.ads.api.AdsApi;
import com.tortafen.api.utility.Encoder;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.lib.telematics.model.market.PlusStoreBasicItem;
import com.tortafen.lib.telematics.model.web.reponse.market.PlusStoreBasicServiceResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class VelveRaReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		String intentAction = intent.getAction();
		
		DebugHelper.debugLog("velvera", "VelveRaReceiver:" + intentAction);
		
		if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) 
		{
			if (DebugHelper.checkOpen())
				UtilityApi.showToast(context,"ACTION_BOOT_COMPLETED");
			
			// Offline setup runs first and works from the locally stored mode; the online
			// callbacks registered next can then change the expired flag or open screens.
			initialize(context);
			initializeAccountOnline(context);
		}
		else if (intentAction.equals("mcu.mode.accoff")) 
		{
			if (DebugHelper.checkOpen())
				UtilityApi.showToast(context,"ACTION_MCU_MODE_ACC_OFF");
		}
		else if (intentAction.equals("com.tortafen.register")) 
		{
			if (DebugHelper.checkOpen())
				UtilityApi.showToast(context,"ACTION_REGISTER");
			
			// The registration action opens the registration screen directly, the same screen that
			// offline mode -1 and the online not-registered callback open.
			context.startActivity(StartRegistrationActivity.getIntent(context));
		}
		else if (intentAction.equals("com.tortafen.ads_service")) 
		{
			if (DebugHelper.checkOpen())
				UtilityApi.showToast(context,"ACTION_START_ADS_SERVICE_IF_IS_VALUE_ADDED_MODE");
			
			// A separate "com.tortafen.ads_service" broadcast reaches this method as well, so it
			// is re-entered when mode 2 sends that broadcast during offline init.
			startAdsServiceIfIsInFreeServicemode(context.getApplicationContext());
		}
		else if(intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			if (DebugHelper.checkOpen())
				UtilityApi.showToast(context,ConnectivityManager.CONNECTIVITY_ACTION);
		}
		else if (intentAction.equals("com.tortafen.initwidget_completed"))
		{
			// Offline modes 0, 1 and 2 send the initwidget broadcast, but mode -1 does not; the
			// home key is re-enabled only when this completed action arrives.
			ItsBroadcastApi.setHomeKeyEnabled(context, true);
		}
		else if (intentAction.equals("com.velvera.START_VR_SERVICE"))
		{
			if (DebugHelper.checkOpen())
				UtilityApi.showToast(context,"ACTION_NAME.START_VR_SERVICE");
		}
		else if (intentAction.equals("com.autokingvr.FORCE_CLOSE_VR_CMD"))
		{
			if (DebugHelper.checkOpen())
				UtilityApi.showToast(context, "ACTION_NAME.ACTION_DISABLE_VR");
		}
	}

	private void initialize(Context context) 
	{
		// The database import comes first so that the mode and user lookups below run after any
		// migration has been done.
		MainDatabaseHelper.importSharePreferences2DbIfNotYet(context.getApplicationContext());
		
		// 先啟動廣告service
		startAdsServiceIfIsInFreeServicemode(context.getApplicationContext());
		
		// No version is checked here; the ads-completed broadcast is sent on every boot.
		showAdsDependsOnVersion(context.getApplicationContext());
		
		// 離線的方式
		initialzeAccountOffline(context);
	}
	
	private void startAdsServiceIfIsInFreeServicemode(Context applicationContext)
	{
		// Only mode 2 builds and starts the ad service; every other mode returns without doing
		// anything.
		if (KingwayAccountSdk.getMode(applicationContext) == 2)
		{
			UserInfo userInfo = KingwayAccountSdk.getUserInfo(applicationContext);
			Intent mAdService = null;
			try {
				// The stored password is Base64-decoded before use, so the account name and
				// decoded password are what the ad service intent receives.
				mAdService = AdsApi.getAdServiceIntent(applicationContext, userInfo.getAccount(), Encoder.getBase64Decode(userInfo.getPassword()), null, null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If decoding threw, the intent stays null and no service is started.
			if (mAdService != null)
			{
				applicationContext.startService(mAdService);
			}
		}
	}
	
	private void showAdsDependsOnVersion(Context context)
	{
		context.sendBroadcast(new Intent("com.tortafen.ads_completed"));
	}
	
	protected void initialzeAccountOffline(Context context)
	{
		// The shared-user-id host flag is set before the mode switch, so it is set for every mode,
		// including values no case handles.
		SettingsManagerSharePreferences.setSharedUserIdHost(true);
		final int mode = KingwayAccountSdk.getMode(context);
		// Only -1, 0, 1 and 2 have cases; any other mode leaves mobile data unchanged and sends no
		// widget broadcast.
		switch(mode)
		{
		case -1:
			context.startActivity(StartRegistrationActivity.getIntent(context));
			break;
		case 0:
			UtilityApi.Network.setMobileDataEnabled(false);
			context.sendBroadcast(new Intent("com.tortafen.initwidget"));
			break;
		case 1:
		{
			PlusStoreBasicServiceResult psResult=SettingsManager.PlusStoreBasicService.getPlusStoreBasicServiceResult(context);
			// With no stored store result, mobile data is neither turned on nor off, but the
			// widget init broadcast below is still sent.
			if(psResult!=null)
			{
				ArrayList<PlusStoreBasicItem> psList = psResult.getPlusStoreBasicItems();
				boolean isCarNetworkingServicesEnabled = isCarNetworkingServicesEnabled(psList);
				boolean isCombinedServiceEnabled = isCombinedServiceEnabled(psList);
				// Example: car networking item found but not bought (false), combined item bought
				// (true), so false || true turns mobile data on.
				if (isCarNetworkingServicesEnabled || isCombinedServiceEnabled)
				{
					UtilityApi.Network.setMobileDataEnabled(true);
				}
			}
			context.sendBroadcast(new Intent("com.tortafen.initwidget"));
			break;
		}
		case 2:
			UtilityApi.Network.setMobileDataEnabled(true);
			context.sendBroadcast(new Intent("com.tortafen.initwidget"));
			
			// On the version this check detects, mode 2 skips the ads_service broadcast; mobile
			// data and widget init are still applied.
			if (!VersionHelper.isHyundaiIoniqVersion(context))
			{
				context.sendBroadcast(new Intent("com.tortafen.ads_service"));
			}
			break;
		}
	}
	
	/**
	 * Returns the bought flag of the first car-networking item in the list and ignores later ones;
	 * an empty list or no such item gives false.
	 */
	private boolean isCarNetworkingServicesEnabled(ArrayList<PlusStoreBasicItem> psList)
	{
		boolean isCarNetworkingServicesEnabled = false;
		for (PlusStoreBasicItem plusStoreBasicItem : psList)
		{
			if (PlusStoreBasicItem.Helper.isCarNetworkingServicesType(plusStoreBasicItem))
			{
				isCarNetworkingServicesEnabled = PlusStoreBasicItem.Helper.getBuyableHasBuy(plusStoreBasicItem);
				break;
			}
		}
		return isCarNetworkingServicesEnabled;
	}
	
	/**
	 * Works the same way for combined-service items: only the first match counts, and no match
	 * gives false.
	 */
	private boolean isCombinedServiceEnabled(ArrayList<PlusStoreBasicItem> psList)
	{
		boolean isCombinedServiceEnabled = false;
		for (PlusStoreBasicItem plusStoreBasicItem : psList)
		{
			if (PlusStoreBasicItem.Helper.isCombinedServicesType(plusStoreBasicItem))
			{
				isCombinedServiceEnabled = PlusStoreBasicItem.Helper.getBuyableHasBuy(plusStoreBasicItem);
				break;
			}
		}
		return isCombinedServiceEnabled;
	}
	
	protected void initializeAccountOnline(final Context context)
	{
		// The context is final so that each callback can use it to start screens, show toasts or
		// update the account state.
		KingwayAccountSdk.sdkInitialize(context, new TortafenAccountCallback() {
			
			public void onSuccess() {
				// A successful init clears the expired flag, and onExpired sets it; these two are
				// the only callbacks that change it.
				KingwayAccountSdk.setAccountExpired(context, false);
				if (DebugHelper.checkOpen())
					UtilityApi.showToast(context,"onSuccess()");
			}
			
			public void onSuspended() {
				context.startActivity(SuspendedErrorActivity.getIntent(context));
				if (DebugHelper.checkOpen())
					UtilityApi.showToast(context,"onSuspended()");
			}
			
			public void onNotRegistered() {
				context.startActivity(StartRegistrationActivity.getIntent(context));
				if (DebugHelper.checkOpen())
					UtilityApi.showToast(context,"onNotRegistered()");
			}
			
			public void onInitMode() {
				if (DebugHelper.checkOpen())
					UtilityApi.showToast(context,"onInitMode()");
			}
			
			public void onExpired() {
				KingwayAccountSdk.setAccountExpired(context, true);
				if (DebugHelper.checkOpen())
					UtilityApi.showToast(context,"onExpired()");
			}
			
			public void onError(TortafenException e) {
				if (DebugHelper.checkOpen())
					UtilityApi.showToast(context,"onError():"+e.toString());
			}
			
			public void onOfflineMode() {
				if (DebugHelper.checkOpen())
					UtilityApi.showToast(context,"onOfflineMode()");
			}

			@Override
			public void onNotOwner(TortafenException e) {
				// The exception text is passed to the error screen, so the user sees the same
				// message that the debug toast shows.
				context.startActivity(AccountErrorActivity.getIntent(context,e.toString()));
				if (DebugHelper.checkOpen())
					UtilityApi.showToast(context,"onNotOwner():"+e.toString());
			}

			@Override
			public boolean isOBUPhoneVersion()
			{
				// Tells the SDK this caller is not the OBU phone build.
				return false;
			}

			@Override
			public void onUnregisteredFromServer()
			{
				// When the server reports the device as unregistered, the hardware binding is
				// released; no screen is opened.
				KingwayAccountSdk.unBindingHardwareWebService(context);
			}
		});
	}
}
