/*
 * Factory for the app's dialogs, mostly BaseCustomDialog in the AppThemeDialog style, each
 * returned unshown with its buttons already wired. A button may dismiss the dialog, hand a result
 * to a caller-supplied Callback or VoucherCallback, or leave the screen by finishing the activity,
 * starting another one or sending a broadcast. Two dialogs check a typed password by
 * Base64-encoding it and comparing the encoded text. The progress dialogs are plain AlertDialogs
 * that the caller must dismiss itself.
 */
package com.tortafen.account.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.account.ui.AdsClauseActivity;
import com.tortafen.account.widget.BaseCustomDialog;
import com.tortafen.accountsystem.R;
import com.tortafen.api.login.utils.PasswordEditText;
import com.tortafen.api.utility.Encoder;

import java.io.UnsupportedEncodingException;

public class DialogAgent {

	public interface Callback {
		void onSucceed();

		void onFailed();
	}

	public static BaseCustomDialog getBaseThemeDialog(Activity activity) {
		return new BaseCustomDialog(activity, R.style.AppThemeDialog);
	}
	/**
	 * Takes a Context rather than an Activity, so any component can build it. The register button
	 * only sends the "com.tortafen.register" broadcast and leaves the action to whichever receiver
	 * handles it.
	 */
	public static BaseCustomDialog getNeedToRegisterDialog(final Context context) {
		final BaseCustomDialog dialog = new BaseCustomDialog(context, R.style.AppThemeDialog);
		dialog.setTitle("無法使用此服務");
		dialog.setMessage("此為樂客車聯網會員專屬功能，\n需同意服務條款並開通帳號後才能使用。");
		dialog.setNegativeButton(context.getString(R.string.skip), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(context.getString(R.string.register), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.sendBroadcast(new Intent("com.tortafen.register"));
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 個人資訊編輯-密碼確認
	 */
	public static BaseCustomDialog getCheckPasswordDialog(
			final Activity activity, final Callback callback) {
		// Reports through callback: cancel gives onFailed, and confirm gives onSucceed or onFailed
		// depending on the password check.
		final BaseCustomDialog dialog = new BaseCustomDialog(activity,
				R.style.AppThemeDialog);
		dialog.setTitle("請輸入樂客帳戶密碼");
		final EditText editTextPassword = new PasswordEditText(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		editTextPassword.setLayoutParams(params);

		dialog.setView(editTextPassword);

		dialog.setNegativeButton(activity.getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						callback.onFailed();
					}
				});
		dialog.setPositiveButton(activity.getString(R.string.confirm),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts empty, so if encoding fails the checks below see an empty string
						// and take the failure path. The comparison is on encoded text, so the
						// password returned by getUserInfo must be stored in the same Base64 form
						// to match.
						String inputPasswordEncode = "";
						try {
							// 把密碼編碼
							inputPasswordEncode = Encoder
									.getBase64Encode(editTextPassword.getText()
											.toString());
						} catch (UnsupportedEncodingException e) {
							DebugHelper.crashlyticsLogException(e);
						}
						// 記錄輸入密碼是否為空
						boolean isNotEmpty = com.tortafen.api.utility.UtilityApi
								.checkStringNotEmpty(inputPasswordEncode);

						// 輸入密碼和原密碼是否相同
						boolean isEqual = inputPasswordEncode
								.equals(KingwayAccountSdk.getUserInfo(activity)
										.getPassword());

						// 不為空且更動密碼與原密碼相同
						if (isNotEmpty && isEqual) {
							callback.onSucceed();
						} else {
							// A wrong or empty password opens a separate message dialog before
							// onFailed runs.
							DialogAgent
									.getShowMessageDialog(activity, "密碼錯誤",
											"您輸入的密碼錯誤，請確認後再重新輸入",
											activity.getString(R.string.confirm))
									.show();
							callback.onFailed();
						}
						// The dialog is dismissed in both branches, after the callback has run.
						dialog.dismiss();
					}
				});
		return dialog;
	}

	/**
	 * 顯示訊息
	 */
	public static BaseCustomDialog getShowMessageDialog(final Activity activity,
			String title, String msg, String buttonMsg) {
		// A single-button dialog whose only button closes it; the button sits in the negative
		// slot.
		final BaseCustomDialog dialog = new BaseCustomDialog(activity,
				R.style.AppThemeDialog);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setNegativeButton(buttonMsg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 取得 ProgressDialog，顯示指定文字
	 */
	public static AlertDialog getVelveRaProgressDialog(Activity activity,
			String arg) {
		// Inflates the custom progress layout and starts its frame animation before the dialog is
		// created. The image view's drawable must be an AnimationDrawable, or the cast fails.
		AlertDialog.Builder progressDialog = new AlertDialog.Builder(activity,
				R.style.ProgressBarDialog);
		View view = activity.getLayoutInflater().inflate(
				R.layout.inflate_progressbar_custom_view, null);

		ImageView imageViewProgressBar = (ImageView) view
				.findViewById(R.id.imageView_progressbar);
		TextView textViewProgressBar = (TextView) view
				.findViewById(R.id.textView_progressbar);

		textViewProgressBar.setText(arg);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageViewProgressBar
				.getDrawable();
		animationDrawable.start();

		progressDialog.setView(view);
		// Not cancelable, so back presses and outside touches do not close it; the caller must
		// dismiss it when its work ends.
		progressDialog.setCancelable(false);

		return progressDialog.create();
	}

	/**
	 * 取得 ProgressDialog - loading_more
	 */
	public static AlertDialog getVelveRaProgressDialog(Activity activity) {
		// Same spinner with the loading_more text; it only resolves the string and delegates.
		String loadingMoreText = activity.getResources().getString(
				R.string.loading_more);
		return getVelveRaProgressDialog(activity, loadingMoreText);
	}

	/**
	 * 取得 ProgressDialog - loading_setting
	 */
	public static AlertDialog setVelveRaProgressDialog(Activity activity) {
		// Same spinner with the loading_setting text, despite the set prefix; it also returns a
		// new dialog.
		String loadingMoreText = activity.getResources().getString(
				R.string.loading_setting);
		return getVelveRaProgressDialog(activity, loadingMoreText);
	}

	/**
	 * dismiss
	 */
	public static DialogInterface.OnClickListener getDismissClick() {
		// For AlertDialog button listeners that should only close the dialog.
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	}

	public static DatePickerDialog getDatePickerDialog(Activity activity,
			DatePickerDialog.OnDateSetListener dateSetListener, int year, int monthOfYear,
			int dayOfMonth) {
		// From API 21 the DataPickerTheme style is used, and below that AppThemeDialog. The month
		// is zero-based, as DatePickerDialog expects.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new DatePickerDialog(activity, R.style.DataPickerTheme,
					dateSetListener, year, monthOfYear, dayOfMonth);
		} else {
			return new DatePickerDialog(activity, R.style.AppThemeDialog,
					dateSetListener, year, monthOfYear, dayOfMonth);
		}
	}

	/**
	 * The negative button finishes the host activity. The positive one opens the system Wi-Fi
	 * settings with FLAG_ACTIVITY_NEW_TASK. Both also dismiss the dialog.
	 */
	public static BaseCustomDialog getAgreeAdsClauseOrEnableWifiDialog(final Activity activity) {
		final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);
		dialog.setTitle(activity.getString(R.string.cannot_use_service_title));
		dialog.setMessage(activity.getString(R.string.cannot_use_service_content));
		dialog.setNegativeButton(activity.getString(R.string.cannot_use_service_go_to_ads_clause), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(activity.getString(R.string.enable_wifi), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Cancel finishes the host activity. The positive button starts AdsClauseActivity with the
	 * intent getIntent builds for false, and the host activity stays open.
	 */
	public static BaseCustomDialog getAgreeAdsClauseLimitBeforeUsingSerialNumberDialog(final Activity activity) {
		final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);
		dialog.setTitle(activity.getString(R.string.cannot_use_service_title));
		dialog.setMessage(activity.getString(R.string.cannot_use_service_content_serial_number));
		dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(activity.getString(R.string.cannot_use_service_go_to_ads_clause), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = AdsClauseActivity.getIntent(activity, false);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * onSucceed receives the dialog and its inflated view, so the receiver can decide whether to
	 * close it or show an error inside it.
	 */
	public interface VoucherCallback {
		void onSucceed(Dialog dialog, View view, String serialNumber);
		void onFailed();
	}
	
	public static BaseCustomDialog getSerialNumberDialog(final Activity activity, final VoucherCallback callback) {
		final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);
		dialog.setTitle(activity.getString(R.string.serial_number_title));
		final View viewParent = activity.getLayoutInflater().inflate(R.layout.inflate_serial_number_dialog, null);
		final EditText editTextSerialNumber = (EditText) viewParent.findViewById(R.id.editText_serial_number);
		// Input is capped at 8 characters, so the serial passed on is never longer than that.
		UtilityApi.setMaxLength(editTextSerialNumber, 8);
		dialog.setView(viewParent);
		// Cancel reports onFailed before dismissing.
		dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onFailed();
				dialog.dismiss();
			}
		});
		// Confirm does not dismiss. It passes the dialog, its view and the raw text, which may be
		// empty, to callback.onSucceed, and the dialog stays open until the callback closes it.
		dialog.setPositiveButton(activity.getString(R.string.confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onSucceed(dialog, viewParent, editTextSerialNumber.getText().toString());
			}
		});
		return dialog;
	}
	
	/**
	 * Offers the same Wi-Fi settings shortcut as getAgreeAdsClauseOrEnableWifiDialog, but skip
	 * only closes the dialog and leaves the activity running.
	 */
	public static BaseCustomDialog getNetworkUnavaliableDialog(final Activity activity) {
		final BaseCustomDialog dialog = new BaseCustomDialog(activity,
				R.style.AppThemeDialog);
		dialog.setTitle(activity.getString(R.string.no_network_title));
		dialog.setMessage(activity.getString(R.string.no_network_content));
		dialog.setNegativeButton(activity.getString(R.string.skip),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setPositiveButton(activity.getString(R.string.enable_wifi),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
						dialog.dismiss();
					}
				});
		return dialog;
	}
	
	/**
	 * Password gate for opening the activity class c. Cancel, or a wrong or empty password, only
	 * closes the dialog with no message, and setCancelable(false) means only the buttons can close
	 * it.
	 */
	public static BaseCustomDialog getDebugModeDialog(final Activity activity, final Class<?> c) {
		final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);
		dialog.setTitle("請輸入工程模式密碼");
		final EditText editTextPassword = new PasswordEditText(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		editTextPassword.setLayoutParams(params);

		dialog.setView(editTextPassword);

		dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(activity.getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is compared in Base64 form against a fixed encoded constant. If
				// encoding fails, the value stays empty and the check fails.
				String inputPasswordEncode = "";
				try {
					// 把密碼編碼
					inputPasswordEncode = Encoder.getBase64Encode(editTextPassword.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 記錄輸入密碼是否為空
				boolean isNotEmpty = com.tortafen.api.utility.UtilityApi
						.checkStringNotEmpty(inputPasswordEncode);

				// 輸入密碼是否為工程模式密碼
				boolean isDebugModePassword = inputPasswordEncode
						.equals("eWF3Z25pazI4ODM1Ng==");

				// 不為空且輸入工程模式密碼
				if (isNotEmpty && isDebugModePassword) {
					activity.startActivity(new Intent(activity, c));
				}
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Message only, with the bottom buttons hidden, so the caller keeps the returned dialog and
	 * closes it itself.
	 */
	public static BaseCustomDialog getunBindingHardwareWebServiceDialog(Context context) {
		final BaseCustomDialog dialog = new BaseCustomDialog(context, R.style.AppThemeDialog);
		dialog.setMessage(R.string.unBindingHardwareWebService_content);
		dialog.setBottomButtonsGone();
		return dialog;
	}
}
