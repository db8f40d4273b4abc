/*
 * Walks the user through picking a car brand, model and year in three chained list dialogs, and
 * separately sends an edited car record to the server. getCarBrandModelList fetches the catalogue,
 * keeps it in mCarModelServers and opens the brand dialog. Each pick stores its text in a field
 * and opens the next dialog, and the year pick hands all three strings to mCarProfileCallback.
 * updateCarInfo reports its outcome through mCarProfileUpdateCallback. Both callbacks are invoked
 * without null checks, so each must be set before the flow that calls it runs.
 */
package com.tortafen.account.utility;

import android.app.Activity;
import android.content.Context;

import com.tortafen.account.model.CarModelServer;
import com.tortafen.account.model.UserOwnCarsInfo;
import com.tortafen.account.web.VelveRaDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.GetCarBrandModelParse;
import com.tortafen.account.web.parse.UpdateUserCarInformationParse;
import com.tortafen.account.web.post.CarBrandModelPost;
import com.tortafen.account.web.post.UpdateUserCarInformationPost;
import com.tortafen.account.widget.RegisterAlertDialog;
import com.tortafen.accountsystem.R;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;

public class CarProfileHelper {

	/**
	 * Catalogue from the last successful fetch. Its order defines the indexes the brand dialog
	 * reports, so showCarModelDialog can look a brand up by position.
	 */
	ArrayList<CarModelServer> mCarModelServers;
	/**
	 * These three hold the text of the latest pick at each step and stay null until that step is
	 * reached.
	 */
	private String mCarBrandStr;
	private String mCarModelStr;
	private String mCarYearStr;
	public CarProfileCallback mCarProfileCallback;
	public CarProfileUpdateCallback mCarProfileUpdateCallback;

	public interface CarProfileCallback {
		public void onFinish(String brand, String model, String year);
	}

	public interface CarProfileUpdateCallback {
		public void onSuccess();

		public void onFail();
	}

	public CarProfileHelper(Activity activity) {
	}

	public void setCarProfileCallback(CarProfileCallback carProfileCallback) {
		this.mCarProfileCallback = carProfileCallback;
	}

	public void setCarProfileUpdateCallback(
			CarProfileUpdateCallback carProfileUpdateCallback) {
		this.mCarProfileUpdateCallback = carProfileUpdateCallback;
	}

	/**
	 * Starts the catalogue request. The first anonymous callback builds the post from the activity
	 * and the value of getPasscodeByDeviceId, and returns the parsed reply. The second handles the
	 * outcome: on success it fills mCarModelServers and opens the brand dialog, and on failure it
	 * only shows a network-error toast, so no dialog appears.
	 */
	public void getCarBrandModelList(final Activity activity) {
		new VelveRaDialogWebAsyncTask<GetCarBrandModelParse>(activity,
				new WebAgentCallback<GetCarBrandModelParse>() {

					@Override
					public GetCarBrandModelParse getWebAgentResult()
							throws Exception {
						CarBrandModelPost carBrandModelPost = new CarBrandModelPost(
								activity, KingwayAccountSdk
										.getPasscodeByDeviceId(activity));
						return WebAgent.getCarBrandModelData(activity,
								carBrandModelPost);
					}
				}).setWebCallback(
				new WebCallback<GetCarBrandModelParse>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public void onResultSucceed(GetCarBrandModelParse result) {
						// A fresh list is made on every success, so an earlier catalogue never
						// mixes with this one. In the filtered branch only matching brands are
						// copied, compared without regard to case; otherwise the parsed list
						// itself is kept.
						mCarModelServers = new ArrayList<>();
						// The Hyundai Ioniq build only offers Hyundai models
						if (VersionHelper.isHyundaiIoniqVersion(activity)) {
							for (CarModelServer carModelServer : result
									.getCarModelServers()) {
								if (carModelServer.getBrandName()
										.equalsIgnoreCase("HYUNDAI")) {
									mCarModelServers.add(carModelServer);
								}
							}
						} else {
							mCarModelServers = result.getCarModelServers();
						}
						// Opening the brand dialog only here ensures mCarModelServers is filled
						// before showCarBrandDialog reads it.
						showCarBrandDialog(activity);
					}

					@Override
					public void onResultFail() {
						com.tortafen.api.utility.UtilityApi.showToast(activity,
								R.string.network_connect_error);
					}

					@Override
					public void onResultFinal() {

					}

				}).executeOnExecutor(Executors.newCachedThreadPool());

	}

	/**
	 * Requires mCarModelServers to be set, so it must follow a successful getCarBrandModelList.
	 * Brands are shown upper-cased, one entry per catalogue item and in list order, so an entry's
	 * position in the dialog equals its index in mCarModelServers.
	 */
	public void showCarBrandDialog(final Context context) {

		ArrayList<String> carBrands = new ArrayList<>();
		for (int i = 0; i < mCarModelServers.size(); i++) {
			carBrands.add(mCarModelServers.get(i).getBrandName().toUpperCase());
		}

		String[] infoList = carBrands.toArray(new String[carBrands.size()]);

		RegisterAlertDialog mCarBrandDialog = new RegisterAlertDialog(context,
				context.getString(R.string.register_choose_carinfo_brand),
				infoList);
		mCarBrandDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {
			@Override
			public void onTextChange(String targetText, int which) {
				// The chosen index is passed on so the model dialog lists that brand's models. For
				// example, picking the third entry passes 2, and showCarModelDialog reads
				// mCarModelServers.get(2).
				mCarBrandStr = targetText;
				showCarModelDialog(context, which);
			}

			@Override
			public void onNextChange(int whichPage) {
			}
		});
		mCarBrandDialog.show();
	}

	/**
	 * which must be a valid index into mCarModelServers, as supplied by the brand dialog. The
	 * model list is shown as stored, without case changes.
	 */
	public void showCarModelDialog(final Context context, final int which) {

		ArrayList<String> carTypeList = mCarModelServers.get(which)
				.getBrandModel();

		String[] infoList = carTypeList.toArray(new String[carTypeList.size()]);

		RegisterAlertDialog mCarTypeDialog = new RegisterAlertDialog(context,
				context.getString(R.string.register_choose_carinfo_type),
				infoList);
		mCarTypeDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {
			@Override
			public void onTextChange(String targetText, int which) {
				mCarModelStr = targetText;
				showCarYearDialog(context);
			}

			@Override
			public void onNextChange(int whichPage) {
			}
		});
		mCarTypeDialog.show();
	}

	public void showCarYearDialog(final Context context) {

		ArrayList<String> carYearList = new ArrayList<>();

		// The list is built newest first. With a current year of Y, the loop adds Y, Y-1 and so
		// on, giving Y-1979 entries in all.
		final int year = Calendar.getInstance().get(Calendar.YEAR);

		// Years from the current one down to 1980
		for (int carYear = year; carYear >= 1980; carYear--) {
			carYearList.add(String.valueOf(carYear));
		}

		String[] infoList = carYearList.toArray(new String[carYearList.size()]);

		RegisterAlertDialog mCarYearDialog = new RegisterAlertDialog(context,
				context.getString(R.string.register_choose_carinfo_year),
				infoList);
		mCarYearDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {
			@Override
			public void onTextChange(String targetText, int which) {
				// Last step of the chain: all three stored strings are delivered together, so the
				// listener gets the brand and model chosen earlier in this same run.
				mCarYearStr = targetText;
				mCarProfileCallback.onFinish(mCarBrandStr, mCarModelStr,
						mCarYearStr);
			}

			@Override
			public void onNextChange(int whichPage) {
			}
		});
		mCarYearDialog.show();
	}

	/**
	 * The getters return whatever the dialogs stored, or null for any step not yet reached.
	 */
	public String getCarBrand() {
		return mCarBrandStr;
	}

	public String getCarModel() {
		return mCarModelStr;
	}

	public String getCarYear() {
		return mCarYearStr;
	}

	/**
	 * Sends userOwnCarsInfo as an update. The user sees a success or failure toast, and
	 * mCarProfileUpdateCallback gets one onSuccess or onFail for each outcome callback that fires.
	 */
	public void updateCarInfo(final Activity activity,
			final UserOwnCarsInfo userOwnCarsInfo) {
		new VelveRaDialogWebAsyncTask<UpdateUserCarInformationParse>(activity,
				new WebAgentCallback<UpdateUserCarInformationParse>() {

					@Override
					public UpdateUserCarInformationParse getWebAgentResult()
							throws Exception {
						UpdateUserCarInformationPost updateUserCarInformationPost = new UpdateUserCarInformationPost(
								activity, userOwnCarsInfo);
						return WebAgent.updateUserCarInformation(activity,
								updateUserCarInformationPost);
					}
				}).setWebCallback(
				new WebCallback<UpdateUserCarInformationParse>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public void onResultSucceed(
							UpdateUserCarInformationParse result) {
						// A reply counts as success only when it has a raw JSON body and a result
						// code of exactly 1. A missing body, or any other code such as 0, takes
						// the same failure path as a network error.
						if (result.getOriginJsonString() == null
								|| result.getResultCode() != 1) {
							com.tortafen.api.utility.UtilityApi.showToast(activity,
									R.string.update_failed);
							mCarProfileUpdateCallback.onFail();
							return;
						}
						com.tortafen.api.utility.UtilityApi.showToast(activity,
								R.string.update_successfully);
						mCarProfileUpdateCallback.onSuccess();
					}

					@Override
					public void onResultFail() {
						com.tortafen.api.utility.UtilityApi.showToast(activity, R.string.update_failed);
						mCarProfileUpdateCallback.onFail();
					}

					@Override
					public void onResultFinal() {

					}

				}).execute();
	}
}
