/*
 * Builds the shared recharge screen: a grid of preset amounts with a custom-amount cell, optional
 * props and activity discount rows, and a list of pay channels, then starts payment for the chosen
 * amount and channel and reports the outcome in a loading dialog. createContentView takes its
 * managers from PayManager, lets the subclass build the layout through initSubViews, and registers
 * this view for callbacks. The activity request answers in onGetSuccess or onGetFailed, which fill
 * presetAmounts and rebuild the amount grid. Typing a custom amount starts a delayed poll that
 * asks the recharge manager for the reward, answered in onGetActcalculateSuccess. Payment progress
 * arrives as numbered messages on the main-thread handler, sent by the recharge core and by the
 * broadcast receiver, and rechargeMoney, rewardMoney, isCustomAmount and selectedIndex are the
 * state every step reads and writes.
 */
package com.privilin.payPlugin.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.lib.Utils.LogUtils;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.activities.ZHMyPropsActivity;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.loginplugin.protocols.EventReportProtocol;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.loginplugin.views.KeyboardStateListener;
import com.privilin.loginplugin.views.KeyboardLayout;
import com.privilin.loginplugin.views.LoadingDialog;
import com.privilin.loginplugin.views.ToastHelper;
import com.privilin.loginplugin.views.ZHRechargePreferentialView;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.model.HeepayInfo;
import com.privilin.payPlugin.callback.OnGetActcalculateListener;
import com.privilin.payPlugin.callback.OnGetActivityListenerNew;
import com.privilin.payPlugin.callback.OnGetBackMoneyListener;
import com.privilin.payPlugin.infos.PayParams;
import com.privilin.payPlugin.manager.ActivityManager;
import com.privilin.payPlugin.manager.PayCallbackManager;
import com.privilin.payPlugin.manager.PayManagerCore;
import com.privilin.payPlugin.manager.RechargeManager;
import com.privilin.payPlugin.manager.RechargeManagerCore;
import com.privilin.payPlugin.protocol.getactivity.ActivityInfo;
import com.privilin.payPlugin.protocol.getactivity.PropsInfo;
import com.privilin.payPlugin.utils.PayType;
import com.privilin.payPlugin.utils.PayUtils;
import com.heepay.plugin.api.HeepayPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseRechargeView extends AbstractPayAndRechageView implements View.OnClickListener, KeyboardStateListener, OnGetActcalculateListener, OnGetActivityListenerNew, OnGetBackMoneyListener {
	/**
	 * Static, so it is shared by every instance; the props row opens the props page only while
	 * this is true and clears it when it does so.
	 */
	public static boolean showPropsPage = true;
	/**
	 * Looked up inside the last (custom) cell of the amount grid, so it stays null until
	 * refreshPreferentialView has run once.
	 */
	EditText customAmountEdit;
	/**
	 * The props coupon currently applied; onGetSuccess keeps it across activity refreshes unless
	 * it is null or a recharge has finished.
	 */
	private PropsInfo selectedProps;
	private ActivityManager activityManager;
	private PayCallbackManager payCallbackManager;
	/**
	 * True when presetAmounts came from the server's preferential list rather than the default
	 * list; passed to the grid view when it is rebuilt.
	 */
	private boolean fromServerList;
	private LinearLayout preferentialListLayout;
	RechargeManager rechargeManager;
	PayManagerCore payResultHandler;
	protected LinearLayout activitySection;
	protected LinearLayout propsSection;
	ZHRechargePreferentialView preferentialView;
	PreferentiaActivityItem activityItem;
	PreferentiaActivityItem propsItem;
	/**
	 * Sent with every startPay call: the props id when a props coupon is chosen, and an empty
	 * string when the activity row is chosen.
	 */
	String activityId;
	protected float privilinMoney;
	/**
	 * Reward reported by the calculation callback or by message 106; a nonzero value switches the
	 * success message to the form that also names the reward.
	 */
	float rewardMoney;
	/**
	 * One request object reused for both the activity and the calculation requests, so
	 * preferential type, id, amount list and amount text accumulate on it between calls.
	 */
	PayParams payParams = new PayParams();
	protected RelativeLayout contentLayout;
	protected TextView privilinMoneyText;
	protected TextView vipLevelText;
	/**
	 * True while the custom-amount cell is the selection; updateRechargeMoneyText then takes the
	 * amount from the text field instead of presetAmounts.
	 */
	boolean isCustomAmount;
	/**
	 * Allows only one calculate request at a time: cleared just before calculate is sent and set
	 * again by both the success and the failure callback.
	 */
	boolean calcReady;
	private String fromType = "1";
	/**
	 * Set once a success or failure message has been handled; after that onGetSuccess neither
	 * resets the amount nor rebuilds the grid, and takes the props coupon from the new response.
	 */
	boolean rechargeDone = false;
	/**
	 * False while the custom field is empty; a reward from the calculation is shown only while
	 * this is true.
	 */
	boolean amountValid = true;
	private TextView preferentialTitle;
	protected PayAndRechargeViewComponent payComponent;
	protected float rechargeMoney;
	int selectedIndex;
	/**
	 * Each element is a String[] whose first entry is a label that PayUtils.parseAmount turns into
	 * the amount; the fallback entries show the layout as label, preferential text and amount
	 * string.
	 */
	ArrayList presetAmounts;
	protected int screenWidth;
	protected int screenHeight;
	protected List payTypeList;
	LoadingDialog loadingDialog;
	/**
	 * Created and registered the first time the PayType.WEI_XIN branch starts a payment, and
	 * unregistered in onDestroy.
	 */
	private AppRegister wxReceiver;

	protected KeyboardLayout keyboardLayout;
	protected RelativeLayout bottomLayout;

	/**
	 * Given this view's handler and Activity, so the progress messages it posts arrive in the
	 * handler below.
	 */
	RechargeManagerCore payManager;

	protected SDKTextSize textSize;

	private ResourceHelper resourceLoader;


	public BaseRechargeView(ViewHost viewHost, Context context) {
		super(viewHost, context);
	}

	/**
	 * Runs on the main looper and ignores every message once the host Activity is finishing, so
	 * the dialog is never shown on a closing window; context must be an Activity for the cast.
	 */
	Handler handler = new Handler(context.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!((Activity) context).isFinishing()) {
				super.handleMessage(msg);
				switch (msg.what) {
					// Shows the progress dialog only when payManager reports no pending order
					// through isWeixinOrderPending; otherwise the dialog is only reset.
					case 101: // 开始充值,显示dialog
						loadingDialog.reset();
						if (!payManager.isWeixinOrderPending()) {
							loadingDialog.show();
							loadingDialog.setMessage(DensityUtils.getString(context, "zh_recharge_doing"));
						}
						break;
					case 103: // 验证中
						if (selectedLineId != 1048611) {
							loadingDialog.reset();
							loadingDialog.show();
							loadingDialog.setMessage(DensityUtils.getString(context, "zh_recharge_verify"));
						}
						break;
					case 104: // 成功
						loadingDialog.show();
						loadingDialog.setSuccess();
						loadingDialog.stopSpinner();

						// Floats print with a decimal part: rechargeMoney 100 and rewardMoney 10
						// give result1 + "100.0" + result2 + "10.0" + result3.
						if (rewardMoney != 0) {
							String tempMessage = DensityUtils.getString(context, "zh_recharge_result1") + rechargeMoney
									+ DensityUtils.getString(context, "zh_recharge_result2") + rewardMoney
									+ DensityUtils.getString(context, "zh_recharge_result3");
							loadingDialog.setMessage(tempMessage);
						} else {
							String tempMessage = DensityUtils.getString(context, "zh_recharge_result1") + rechargeMoney
									+ DensityUtils.getString(context, "zh_pay_hmicon") + "!";
							loadingDialog.setMessage(tempMessage);
						}

						// Marks the recharge as finished, refreshes balance and VIP level from the
						// user info, and registers this view for pay callbacks again.
						rechargeDone = true;

						privilinMoneyText.setText(ZHLoginSDK.getInstance().getUserInfo().getPrivilinMoney() + "");
						vipLevelText.setText(ZHLoginSDK.getInstance().getUserInfo().getViplevel());

						bindPayListener();
						break;
					case 105: // 失败
						loadingDialog.stopSpinner();
						loadingDialog.dismiss();
						// Message 105 must carry a ZHErrorInfo in obj; AppRegister builds one for
						// a cancelled payment.
						ZHErrorInfo info = (ZHErrorInfo) msg.obj;

						ToastHelper.makeText(context, info.desc, Toast.LENGTH_LONG).show();
						rechargeDone = true;
						privilinMoneyText.setText(ZHLoginSDK.getInstance().getUserInfo().getPrivilinMoney() + "");
						vipLevelText.setText(ZHLoginSDK.getInstance().getUserInfo().getViplevel());
						bindPayListener();
						break;
					case 106: // 重新获取haima币
						// Message 106 must carry a map holding the "rewards" key; only the reward
						// is stored, the amount stays as it is.
						HashMap<String, Double> resultMap = (HashMap<String, Double>) msg.obj;
						rewardMoney = resultMap.get("rewards").floatValue();
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils.getString(context, "zh_recharge_refresh"));
						break;
					case 116:
						loadingDialog.dismiss();
						HeepayInfo heeInfo = (HeepayInfo) msg.obj;
						// Builds a comma-joined string of agent id, order id, amount and a fixed
						// trailing 30; agent "A", order "B" and amount "10" give "A,B,10,30",
						// which is handed to HeepayPlugin.pay.
						String payInfo = heeInfo.getAgentId() + "," + heeInfo.getOrderId() + "," + heeInfo.getAmount() + ",30";
						HeepayPlugin.pay((Activity) context, payInfo);
						break;
					default:
						break;

				}
			}
		}
	};

	/**
	 * Restarts the countdown on each call, so typing several characters within one second sends
	 * only the last amount; the first run comes after 1 s.
	 */
	final void startPolling(final String amount) {
		if (this.pollTimer != null) {
			this.pollTimer.cancel();
		}
		this.pollTimer = new Timer();
		// The task runs on the timer thread, so it only posts the amount to pollHandler, which
		// does the work on the main thread and cancels the timer, so the 2 s period never repeats.
		this.pollTimer.schedule(new TimerTask() {
			public void run() {
				Message message = new Message();
				message.obj = amount;
				message.what = 0;
				BaseRechargeView.this.pollHandler.sendMessage(message);
			}
		}, 1000L, 2000L);
	}

	/**
	 * Hides the props row when info is null, has no count, or its count parses to zero or less;
	 * count must be a numeric string.
	 */
	private void applyPropsActivity(final PropsInfo info) {
		if (info == null || info.getCount() == null || Integer.parseInt(info.getCount()) <= 0) {
			this.propsItem.setVisibility(View.GONE);
			return;
		}
		this.propsSection.setVisibility(View.VISIBLE);
		this.propsItem.setVisibility(View.VISIBLE);
		// Auto-selects the props coupon only when the activity row is not already checked, setting
		// payActivityType "2" and this coupon's id for the next payment.
		if (!this.activityItem.isChecked()) {
			this.propsItem.setChecked(true);
			applyPreferentialChoice("1", info.getId());
			this.payActivityType = "2";
			this.activityId = info.getId();
			this.activityManager.requestActivity(this, this.payParams);
		}
		// Name "X" with count "3" shows as "X(共3张)".
		this.propsItem.setTitle(info.getName() + "(共" + info.getCount() + "张)");
		this.propsItem.setContent(DensityUtils.getString(this.context, "zh_charge_back_scale") + info.getScale() + "%");
		this.propsItem.setListener(new PreferentiaActivityItem.PreferentiaListener() {
			public final void onSelect() {
				BaseRechargeView.this.propsItem.setChecked(true);
				BaseRechargeView.this.activityItem.setChecked(false);
				applyPreferentialChoice("1", info.getId());
				BaseRechargeView.this.activityId = info.getId();
				BaseRechargeView.this.payActivityType = "2";
			}

			// Opens the props list with request code 999; the chosen coupon comes back through
			// onActivityResult.
			public final void onClick() {
				if (BaseRechargeView.showPropsPage) {
					Intent propsIntent = new Intent(BaseRechargeView.this.context, ZHMyPropsActivity.class);
					propsIntent.putExtra("from", "BaseRechargeView");
					propsIntent.putExtra("prop", info);
					((Activity)BaseRechargeView.this.context).startActivityForResult(propsIntent,999);
					BaseRechargeView.showPropsPage = false;
				}
			}
		});
	}

	/**
	 * ############################################创建视图方法区#############################
	 */

	private void refreshPreferentialView() {
		// Rebuilds the amount grid from presetAmounts; the last cell of getItemViewList is the
		// custom-amount cell and the others map index for index onto presetAmounts.
		this.preferentialListLayout.removeAllViews();
		this.preferentialView = new ZHRechargePreferentialView(this.context, getItemCount(),fromServerList);
		this.preferentialView.setData(this.presetAmounts);
		this.preferentialListLayout.addView(this.preferentialView);
		final List itemViewList = this.preferentialView.getItemViewList();
		// Relies on the custom cell always being the last item view.
		RelativeLayout customItem = (RelativeLayout) itemViewList.get(itemViewList.size() - 1);
		this.customAmountEdit = ((EditText) customItem.findViewById(PayUtils.customAmountEditId));
		for (int i = 0; i < itemViewList.size(); i++) {
			// Copied into a final local so each click listener keeps its own cell index.
			final int index = i;
			View itemView = (View) itemViewList.get(i);
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					BaseRechargeView.this.selectedIndex = index;
					// Preset cell: takes its amount from the label, shows only its own mark, hides
					// the custom mark, clears the custom field and resets the reward text to the
					// "?" placeholder.
					if (index != itemViewList.size() - 1) {
						Float money = Float.valueOf(PayUtils.parseAmount(((String[]) BaseRechargeView.this.presetAmounts.get(index))[0]));
						BaseRechargeView.this.payComponent.selectPayType(PayType.getSelectPayType(BaseRechargeView.this.selectedLineId), money);
						BaseRechargeView.this.rechargeMoney = money;
						itemView.findViewById(PayUtils.selectedMarkId).setVisibility(View.VISIBLE);
						for (int i = 0; i < itemViewList.size() - 1; i++) {
							if (i == index) continue;
							((RelativeLayout) itemViewList.get(i)).findViewById(PayUtils.selectedMarkId).setVisibility(View.INVISIBLE);
						}
						customItem.findViewById(PayUtils.customAmountMarkId).setVisibility(View.INVISIBLE);
						BaseRechargeView.this.isCustomAmount = false;
						BaseRechargeView.this.customAmountEdit.getText().clear();
						BaseRechargeView.this.preferentialView.getIpreText().setText(DensityUtils.getString(BaseRechargeView.this.context, "zh_fan") + " ? " + DensityUtils.getString(BaseRechargeView.this.context, "zh_yuan"));
					} else {
						customItem.findViewById(PayUtils.customAmountMarkId).setVisibility(View.VISIBLE);
						BaseRechargeView.this.isCustomAmount = true;
						for (int i = 0; i < itemViewList.size() - 1; i++)
							((RelativeLayout) itemViewList.get(i)).findViewById(PayUtils.selectedMarkId).setVisibility(View.INVISIBLE);
					}
					BaseRechargeView.this.updateRechargeMoneyText();
				}
			});
		}

		// Touching the field switches to custom mode; returning false lets the EditText still
		// handle the touch for focus and cursor.
		this.preferentialView.getEditText().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				BaseRechargeView.this.isCustomAmount = true;
				customItem.findViewById(PayUtils.customAmountMarkId).setVisibility(View.VISIBLE);
				for (int i = 0; i < itemViewList.size() - 1; i++)
					((RelativeLayout) itemViewList.get(i)).findViewById(PayUtils.selectedMarkId).setVisibility(View.INVISIBLE);
				BaseRechargeView.this.updateRechargeMoneyText();
				return false;
			}
		});

		// The text watcher is attached only in these three cases; otherwise a custom amount is
		// picked up through onStateChanged(-2) from the keyboard listener.
		if ((ZHLoginSDK.orientation == 0) || "me.privilin.androidassist".equals(this.context.getPackageName()) || (com.alipay.android.app.b.b.getModel().contains("Droid4X")))
			this.preferentialView.getEditText().addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
					String customAmount = preferentialView.getEditText().getText().toString();
					if (!customAmount.equals("")) {
						// A leading zero such as "05" is rejected; setText("") calls this watcher
						// again with empty text, which runs the else branch and marks the amount
						// invalid.
						if (customAmount.substring(0, 1).equals("0")) {
							ToastHelper.makeText(BaseRechargeView.this.context, DensityUtils.getString(BaseRechargeView.this.context, "zh_recharge_no0"), 0).show();
							preferentialView.getEditText().setText("");
							return;
						}
						amountValid = true;
						// A valid amount starts the delayed poll that sends it for a reward
						// calculation.
						startPolling(customAmount);
					} else {
						if (isCustomAmount) {
							ToastHelper.makeText(BaseRechargeView.this.context, DensityUtils.getString(BaseRechargeView.this.context, "zh_recharge_no0"), 0).show();
						}
						preferentialView.getIpreText().setText(DensityUtils.getString(BaseRechargeView.this.context, "zh_other_pay_pre"));
						amountValid = false;
					}
					updateRechargeMoneyText();
				}

				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				}
			});
		updateRechargeMoneyText();
	}

	/**
	 * An empty field resets rechargeMoney to 0 and returns false; a field holding just "0" also
	 * returns false but leaves rechargeMoney alone.
	 */
	private boolean isAmountEntered() {
		if (PayUtils.isEditEmpty(this.customAmountEdit)) {
			this.rechargeMoney = 0.0F;
			return false;
		}
		if ("0".equals(this.preferentialView.getEditText().getText().toString())) {
			return false;
		}
		return true;
	}

	/**
	 * Registers this view with payCallbackManager; called at creation and again after each success
	 * or failure message.
	 */
	final void bindPayListener() {
		this.payCallbackManager.register(this);
	}

	/**
	 * The preset at selectedIndex is used first and the custom field overrides it: index 1 parsing
	 * to 50 with custom "80" gives 80, while custom mode with an empty field ends at 0, which the
	 * pay button refuses.
	 */
	final void updateRechargeMoneyText() {
		if ((this.presetAmounts != null) && (!this.presetAmounts.isEmpty()) && (this.selectedIndex <= this.presetAmounts.size() - 1))
			this.rechargeMoney = PayUtils.parseAmount(((String[]) this.presetAmounts.get(this.selectedIndex))[0]);
		if (isCustomAmount && isAmountEntered()) {
			this.rechargeMoney = Float.parseFloat(customAmountEdit.getText().toString());
		}

		// The amount label is looked up by ID in keyboardLayout and skipped when the subclass
		// layout has no such view.
		View rechargeText = this.keyboardLayout.findViewById(1048597);
		if (rechargeText != null)
			((TextView) rechargeText).setText(DensityUtils.getString(this.context, "zh_recharge_money_with_money_code") + rechargeMoney + DensityUtils.getString(this.context, "zh_pay_yuan"));
	}

	/**
	 * Stores the chosen discount on payParams and, in custom mode, polls the typed amount again so
	 * the reward is recalculated for the new choice.
	 */
	final void applyPreferentialChoice(String type, String id) {
		this.payParams.setPreferentialType(type);
		this.payParams.setPreferentialId(id);
		if (isCustomAmount)
			startPolling(this.preferentialView.getEditText().getText().toString());
		// Joins every preset amount with commas, for example presets parsing to 50 and 100 give
		// "50.0,100.0"; presetAmounts must hold at least one entry here.
		String amounts = "" + PayUtils.parseAmount(((String[]) this.presetAmounts.get(0))[0]);
		for (int i = 1; i < this.presetAmounts.size(); i++)
			amounts = amounts + "," + PayUtils.parseAmount(((String[]) this.presetAmounts.get(i))[0]);
		this.payParams.setPreferentialAmounts(amounts);
		this.activityManager.requestActivity(this, this.payParams);
	}

	/**
	 * Number of cells the amount grid should lay out, passed to the grid view when it is built.
	 */
	protected abstract int getItemCount();

	/**
	 * Builds the subclass layout; it must assign keyboardLayout, which createContentView sets as
	 * the content view right afterwards, and the sections used by the callbacks.
	 */
	protected abstract void initSubViews();

	/**
	 * Managers, payComponent and textSize are created before initSubViews because the section
	 * builders below read them, and bindPayListener and the handler hand-off come after the layout
	 * exists.
	 */
	@Override
	protected final View createContentView(ViewHost viewHost, Context context) {
		this.textSize = SDKTextSize.getInstance(context);

		this.payComponent = new PayAndRechargeViewComponent(context);
		this.payResultHandler = PayManager.getInstance().getPayResultHandler();
		this.payManager = PayManager.getInstance().getRechargeManagerCore();
		this.rechargeManager = PayManager.getInstance().getRechargeManager();
		this.activityManager = PayManager.getInstance().getActivityManager();
		this.payCallbackManager = PayManager.getInstance().getPayCallbackManager();
		new EventReportProtocol(context).report("4", "100", "", context);

		this.resourceLoader = ResourceHelper.getInstance(context);
		this.presetAmounts = new ArrayList<String[]>();

		this.loadingDialog = new LoadingDialog(context);
		this.loadingDialog.setMessage(DensityUtils.getString(context, "zh_pay_doing"));
		// Confirming the dialog reports error 0 to payResultHandler and, when the Activity was
		// opened with fromMothed "gotoRechargeActivity", returns the displayed balance with result
		// code 90 and finishes.
		this.loadingDialog.setConfirmListener(new View.OnClickListener() {
			public void onClick(View view) {
				BaseRechargeView.this.loadingDialog.dismiss();
				BaseRechargeView.this.payResultHandler.handleError(0);
				Intent intent = ((Activity)context).getIntent();
				if(intent.getExtras() != null && "gotoRechargeActivity".equals((String)intent.getExtras().get("fromMothed"))){
					Intent intent1 = new Intent();
					// The balance label must hold a numeric string for Float.valueOf.
					intent1.putExtra("privilinCoin", Float.valueOf(BaseRechargeView.this.privilinMoneyText.getText().toString().trim()));
					((Activity) context).setResult(90,intent1);
					((Activity) context).finish();
				}

				// 24*60*60*1000 is 86,400,000 ms: when more than a day has passed since the stored
				// dialog time and getAliNoPwdAuth is "0", the Activity closes, the time is stamped
				// again and notifyPayReady is called.
				if((System.currentTimeMillis()-ZHUserInfo.getInstance().getDialogTime()) > (24*60*60*1000) &&  "0".equals(ZHUserInfo.getInstance().getAliNoPwdAuth())){
					((Activity) context).finish();
					ZHUserInfo.getInstance().setDialogTime(System.currentTimeMillis());
					ZHLoginSDK.getInstance().notifyPayReady();
				}
			}
		});
		this.loadingDialog.dismiss();

		DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;
		this.privilinMoney = ZHLoginSDK.getInstance().getUserInfo().getPrivilinMoney();
		this.rechargeMoney = 0.0F;
		this.rewardMoney = 0.0F;
		this.isCustomAmount = false;
		this.selectedIndex = 0;
		this.fromServerList = false;
		// Starts true so the first polled amount may send a calculate request.
		this.calcReady = true;
		// The pay channel list handed to the layout excludes the coin option.
		this.payTypeList = PayType.getSortedPayTypeListWithoutPrivilinCoin(DensityUtils.getPayTypes(this.context));
		initSubViews();
		setContentView(this.keyboardLayout);
		bindPayListener();
		this.payComponent.keyboardView.setOnKeyboardStateChangedListener(this);
		// Since payManager comes from the PayManager singleton, it is pointed at this view's
		// handler and Activity here and again in onViewShow and onResume, so results keep arriving
		// in this view.
		this.payManager.setHandler(this.handler);
		this.payManager.setActivity((Activity) context);
		return this.keyboardLayout;
	}

	/**
	 * Handles only state -2, running the same custom-amount checks as the text watcher but without
	 * a toast and without touching amountValid.
	 */
	@Override
	public final void onStateChanged(int input) {

		switch (input) {
			case -2:
				if (this.preferentialView != null) {
					String customAmount = this.preferentialView.getEditText().getText().toString();
					if (!customAmount.equals("")) {
						// A leading zero clears the field and leaves the switch before the amount
						// label is refreshed.
						if (customAmount.substring(0, 1).equals("0")) {
							this.preferentialView.getEditText().setText("");
							break;
						}
						startPolling(customAmount);
					} else {
						this.preferentialView.getIpreText().setText(DensityUtils.getString(this.context, "zh_other_pay_pre"));
					}
					updateRechargeMoneyText();
				}
				break;
		}
	}

	@Override
	public final void onViewShow() {
		super.onViewShow();
		this.payManager.setHandler(this.handler);
		this.payManager.setActivity((Activity) this.context);
	}

	@Override
	public final boolean shouldCloseOnBack() {
		return super.shouldCloseOnBack();
	}

	/**
	 * Stored so the next onGetSuccess applies this coupon instead of the one in the response while
	 * no recharge has finished.
	 */
	public final void setPropsInfo(PropsInfo info) {
		this.selectedProps = info;
	}

	@Override
	protected final boolean hasFirstTypeIcon() {
		return false;
	}

	/**
	 * ###########################################下面创建视图中的section区#############################
	 */

	protected final LinearLayout createPayTypeList() {
		// This view is the click listener, so taps on channel rows reach onClick.
		return this.payComponent.buildPayTypeLayout(this.payTypeList, false, 0.0F, this);
	}

	/**
	 * Creates propsItem and activityItem, which the activity callbacks use without null checks, so
	 * the subclass must call this before the first callback; -1 and -2 are MATCH_PARENT and
	 * WRAP_CONTENT, and -1 as a color is white.
	 */
	protected final LinearLayout createPropsHeader() {
		LinearLayout preferentialHeader = new LinearLayout(this.context);
		preferentialHeader.setBackgroundColor(-1);
		preferentialHeader.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		preferentialHeader.setOrientation(LinearLayout.VERTICAL);
		this.preferentialTitle = new TextView(this.context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
		this.preferentialTitle.setPadding(DensityUtils.dpToPx(10, context), DensityUtils.dpToPx(10, context), DensityUtils.dpToPx(0, context), DensityUtils.dpToPx(10, context));
		this.preferentialTitle.setLayoutParams(titleParams);
		this.preferentialTitle.setTextColor(0xFF666666);
		this.preferentialTitle.setBackgroundColor(0xFFEFEFEF);
		this.preferentialTitle.setTextSize(this.textSize.getMediumTextSize());
		this.preferentialTitle.setText(DensityUtils.getString(this.context, "zh_choice_preferential_activity"));
		preferentialHeader.addView(this.preferentialTitle);
		// 道具
		this.propsItem = new PreferentiaActivityItem(this.context);
		this.activityItem = new PreferentiaActivityItem(this.context);
		preferentialHeader.addView(this.propsItem.getRootView());
		preferentialHeader.addView(this.activityItem.getRootView());

		return preferentialHeader;
	}

	/**
	 * Creates preferentialListLayout, the container refreshPreferentialView empties and fills, so
	 * it must exist before the first activity callback.
	 */
	protected final LinearLayout createPreferentialContainer() {
		LinearLayout preferentialContainer = new LinearLayout(this.context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);
		preferentialContainer.setLayoutParams(containerParams);
		preferentialContainer.setPadding(DensityUtils.dpToPx(8, context), DensityUtils.dpToPx(8, context), DensityUtils.dpToPx(8, context), DensityUtils.dpToPx(8, context));
		preferentialContainer.setOrientation(LinearLayout.VERTICAL);
		preferentialContainer.setBackgroundColor(-1);
		// 添加布局
		this.preferentialListLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams preParams = new LinearLayout.LayoutParams(-2, -2);
		this.preferentialListLayout.setLayoutParams(preParams);
		this.preferentialListLayout.setGravity(Gravity.CENTER);
		preferentialContainer.addView(this.preferentialListLayout);

		return preferentialContainer;
	}

	/**
	 * Single-line grey section title for the amount area, styled like the preferential title.
	 */
	public final TextView createPayMoneyTitle() {
		TextView payTitle = new TextView(this.context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
		payTitle.setPadding(DensityUtils.dpToPx(10, context), DensityUtils.dpToPx(10, context), DensityUtils.dpToPx(0, context), DensityUtils.dpToPx(10, context));
		payTitle.setLayoutParams(titleParams);
		payTitle.setLines(1);
		payTitle.setBackgroundColor(0xFFEFEFEF);
		payTitle.setTextColor(0xFF666666);
		payTitle.setTextSize(this.textSize.getMediumTextSize());
		payTitle.setText(DensityUtils.getString(this.context, "zh_choice_paymoney"));
		return payTitle;
	}

	/**
	 * ############################################生命周期方法区#############################
	 */

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data Intent are ignored; code 1001 finishes only on a cancel code, and
		// code 1000 takes no action.
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			if (requestCode == 1001) {
				int errorCode = data.getIntExtra("errorCode", 0);
				if (errorCode == ErrorCodes.CANCEL) {
					this.payResultHandler.handleError(errorCode);
					finish();
				}
			} else if (requestCode == 1000) {
			} else if (requestCode == 999) { // 从道具列表页点击道具返回
				// The coupon returned by the props list takes the count of the previously selected
				// coupon, and the activity row is unchecked so applyPropsActivity selects the new
				// coupon.
				PropsInfo propsInfo = (PropsInfo) data.getExtras().get("prop");
				propsInfo.setCount(this.selectedProps.getCount());
				this.selectedProps = propsInfo;
				this.activityItem.setChecked(false);
				this.applyPropsActivity(propsInfo);
			} else if (resultCode == 4128) { // 微信支付返回
				// Result code 4128 is checked only when the request code is none of 1001, 1000 or
				// 999; the keyboard is hidden and the payment reported before respCode is read.
				String respCode = data.getExtras().getString("respCode");
				this.loadingDialog.dismiss();

				InputMethodManager inputManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null)
					inputManager.hideSoftInputFromWindow(this.customAmountEdit.getWindowToken(), 0);

				new EventReportProtocol(this.context).report("4", "107", DensityUtils.buildReportParam(this.payActivityType, "" + this.rechargeMoney, PayType.HUI_YUAN_WEIXIN.getIndex()), this.context);

				// "01" asks payManager to check the order status, "00" takes no action and "-1"
				// shows the failure toast.
				if ("01".equals(respCode)) {
					this.payManager.checkOrderStatus();
				}
				if ("00".equals(respCode)) {
				}
				if ("-1".equals(respCode)) {
					Toast.makeText(this.context, DensityUtils.getString(this.context, "zh_weixin_pay_fail"), 0).show();
				}
			} else {
				// Every other result goes to payManager.handleResult.
				this.payManager.handleResult(data);
			}
		}

	}

	/**
	 * Channel rows record their ID in selectedLineId, mark their icon and refresh the pay display;
	 * the pay button then branches on selectedLineId.
	 */
	@Override
	public void onClick(View view) {
		int itemId = view.getId();
		float money = this.rechargeMoney;
		deselectOnClick(itemId);

		if (view.getId() == 1048608) { // 支付宝
			this.selectedLineId = view.getId();
			this.typeIconSecond.setImageDrawable(this.resourceLoader.getDrawable("zh_pay_type_select.png"));
			this.payComponent.selectPayType(PayType.getSelectPayType(this.selectedLineId), this.rechargeMoney);
		}
		else if (view.getId() == 1048609) { // 银联
			this.selectedLineId = view.getId();
			this.typeIconThird.setImageDrawable(this.resourceLoader.getDrawable("zh_pay_type_select.png"));
			this.payComponent.selectPayType(PayType.getSelectPayType(this.selectedLineId), this.rechargeMoney);
		}
		else if (view.getId() == 1048610) { // 充值卡
			this.selectedLineId = view.getId();
			this.typeIconFourth.setImageDrawable(this.resourceLoader.getDrawable("zh_pay_type_select.png"));
			this.payComponent.selectPayType(PayType.getSelectPayType(this.selectedLineId), this.rechargeMoney);
		}
		else if (view.getId() == 1048611) { // 微信
			this.selectedLineId = view.getId();
			this.typeIconFifth.setImageDrawable(this.resourceLoader.getDrawable("zh_pay_type_select.png"));
			this.payComponent.selectPayType(PayType.getSelectPayType(this.selectedLineId), this.rechargeMoney);
		}
		else if (view.getId() == 2097187) { // 汇元微信
			this.selectedLineId = view.getId();
			this.typeIconSixth.setImageDrawable(this.resourceLoader.getDrawable("zh_pay_type_select.png"));
			this.payComponent.selectPayType(PayType.getSelectPayType(this.selectedLineId), this.rechargeMoney);
		}
		else if (view.getId() == 1048612) { // mo9
			this.selectedLineId = view.getId();
			this.typeIconSeventh.setImageDrawable(this.resourceLoader.getDrawable("zh_pay_type_select.png"));
			this.payComponent.selectPayType(PayType.getSelectPayType(this.selectedLineId), this.rechargeMoney);
		}
		else if (view.getId() == 1048613) { // PP
			this.selectedLineId = view.getId();
			this.typeIconEighth.setImageDrawable(this.resourceLoader.getDrawable("zh_pay_type_select.png"));
			this.payComponent.selectPayType(PayType.getSelectPayType(this.selectedLineId), this.rechargeMoney);
		}
		else if (view.getId() == 1048578) { // 立即支付
			// A zero or negative amount is refused before any channel is tried.
			if (this.rechargeMoney <= 0) {
				ToastHelper.makeText(this.context, DensityUtils.getString(this.context, "zh_recharge_no0"), 0).show();
			}
			else if (this.selectedLineId == 1048608) {
				new EventReportProtocol(this.context).report("4", "101", DensityUtils.buildReportParam(this.payActivityType, "" + this.rechargeMoney, PayType.ALI.getIndex()), this.context);
				// These first two channels start only when a preset is chosen or the custom field
				// holds a usable amount.
				if ((!this.isCustomAmount) || (isAmountEntered())) {
					this.payManager.startPay(this.rechargeMoney, (Activity) this.context, PayType.ALI.getIndex(), "", "", "", this.payActivityType, this.activityId, this.fromType);
				}

			} else if (this.selectedLineId == 1048609) {
				if ((!this.isCustomAmount) || (isAmountEntered())) {
					new EventReportProtocol(this.context).report("4", "101", DensityUtils.buildReportParam(this.payActivityType, "" + this.rechargeMoney, PayType.UNION.getIndex()), this.context);
					this.payManager.startPay(this.rechargeMoney, (Activity) this.context, PayType.UNION.getIndex(), "", "", "", this.payActivityType, this.activityId, this.fromType);
				}
			} else if (this.selectedLineId == 1048610) {
				new EventReportProtocol(this.context).report("4", "101", DensityUtils.buildReportParam(this.payActivityType, "" + this.rechargeMoney, PayType.CARD.getIndex()), this.context);
				// The card view receives, in this order, this class's simple name, amount,
				// activity type, activity id and fromType, and is pushed onto the view host
				// instead of calling startPay.
				ArrayList<String> paramList = new ArrayList<String>();
				paramList.add(getClass().getSimpleName());
				paramList.add("" + this.rechargeMoney);
				paramList.add("" + this.payActivityType);
				paramList.add("" + this.activityId);
				paramList.add("" + this.fromType);
				ZHPayCardView cardView = new ZHPayCardView(this.viewHost, this.context, paramList);
				this.viewHost.pushView(cardView);
			} else if (this.selectedLineId == 1048612) {
				new EventReportProtocol(this.context).report("4", "101", DensityUtils.buildReportParam(this.payActivityType, "" + this.rechargeMoney, PayType.MO9.getIndex()), this.context);
				this.payManager.startPay(this.rechargeMoney, (Activity) this.context, PayType.MO9.getIndex(), "", "", "", this.payActivityType, this.activityId, this.fromType);
			} else if (this.selectedLineId == 1048613) {
				new EventReportProtocol(this.context).report("4", "101", DensityUtils.buildReportParam(payActivityType, "" + this.rechargeMoney, PayType.PP.getIndex()), context);
				this.payManager.startPay(this.rechargeMoney, (Activity) this.context, PayType.PP.getIndex(), "", "", "", this.payActivityType, this.activityId, this.fromType);
			} else if (this.selectedLineId == 1048611) {
				new EventReportProtocol(this.context).report("4", "101", DensityUtils.buildReportParam(this.payActivityType, "" + this.rechargeMoney, PayType.WEI_XIN.getIndex()), this.context);
				// The receiver is registered only once per view; on API 33 and up it is registered
				// as not exported, so only broadcasts from this app reach it.
				IntentFilter wxFilter = new IntentFilter();
				wxFilter.addAction("me.privilin.WXPay");
				if (this.wxReceiver == null) {
					this.wxReceiver = new AppRegister();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						this.context.registerReceiver(this.wxReceiver, wxFilter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						this.context.registerReceiver(this.wxReceiver, wxFilter);
					}
				}
				this.payManager.startPay(this.rechargeMoney, (Activity) this.context, PayType.WEI_XIN.getIndex(), "", "", "", this.payActivityType, this.activityId, this.fromType);
			} else if (this.selectedLineId == 2097187) {
				new EventReportProtocol(this.context).report("4", "101", DensityUtils.buildReportParam(this.payActivityType, "" + this.rechargeMoney, PayType.HUI_YUAN_WEIXIN.getIndex()), this.context);
				this.payManager.startPay(this.rechargeMoney, (Activity) this.context, PayType.HUI_YUAN_WEIXIN.getIndex(), "", "", "", this.payActivityType, this.activityId, this.fromType);
			}
			else {
				ToastHelper.makeText(this.context, DensityUtils.getString(this.context, "please_select_pay_type"), 0).show();
			}
		} else if (view.getId() == 1048577) { // 返回键
			// The close button is disabled first so a second tap cannot run finish again.
			View closeButton = this.keyboardLayout.findViewById(1048577);
			if (closeButton != null)
				closeButton.setEnabled(false);
			PayUtils.releaseResources();
			finish();
		}
	}

	/**
	 * Removes this view from every manager it was registered with; wxReceiver is set back to null
	 * so a second call does not unregister it again, which would throw.
	 */
	@Override
	protected final void onDestroy() {
		if (this.payCallbackManager != null) {
			this.payCallbackManager.unregister(this);
		}
		if (this.activityManager != null) {
			this.activityManager.removeListener(this);
		}
		if (this.rechargeManager != null) {
			this.rechargeManager.removeListener(this);
		}
		if (this.wxReceiver != null) {
			this.context.unregisterReceiver(this.wxReceiver);
			this.wxReceiver = null;
		}
	}

	/**
	 * Touched only by startPolling and pollHandler, both on the main thread.
	 */
	Timer pollTimer;

	/**
	 * Stores the amount on payParams and sends calculate only when no request is outstanding; an
	 * amount that arrives while calcReady is false is stored but not sent.
	 */
	Handler pollHandler = new Handler(this.context.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String customAmount = (String) msg.obj;
			BaseRechargeView.this.payParams.setAmountText(customAmount);
			if ((BaseRechargeView.this.calcReady) && BaseRechargeView.this.payParams.getAmountText() != null && !"".equals(BaseRechargeView.this.payParams.getAmountText())) {
				BaseRechargeView.this.calcReady = false;
				BaseRechargeView.this.rechargeManager.calculate(BaseRechargeView.this, BaseRechargeView.this.payParams);
			}
			// The parsed amount updates the pay-type display even when no calculation is sent.
			if (!"".equals(customAmount)) {
				float money = Float.parseFloat(customAmount);
				BaseRechargeView.this.payComponent.selectPayType(PayType.getSelectPayType(BaseRechargeView.this.selectedLineId), money);
			}
			BaseRechargeView.this.pollTimer.cancel();
		}
	};
	/**
	 * Discount type sent with each payment and report: "1" by default, "2" when a props coupon is
	 * chosen, "3" when the activity row is chosen.
	 */
	String payActivityType = "1";

	/**
	 * Clears the in-flight flag so the next poll can send a new calculation.
	 */
	@Override
	public void onGetActcalculateFailed(ZHErrorInfo error) {
		this.calcReady = true;
	}

	/**
	 * The reward is shown only in custom mode with a valid amount; "0" shows the "?" placeholder,
	 * while "5" shows zh_fan + "5" + zh_yuan.
	 */
	@Override
	public void onGetActcalculateSuccess(String reward) {
		this.calcReady = true;
		if ((amountValid) && (isCustomAmount)) {
			if (this.customAmountEdit.getText().toString().equals(""))
				rewardMoney = Float.parseFloat("0");
			rewardMoney = Float.parseFloat(reward);
			if (reward.equals("0")) {
				this.preferentialView.getIpreText().setVisibility(View.VISIBLE);
				this.preferentialView.getIpreText().setText(DensityUtils.getString(this.context, "zh_fan") + " ? " + DensityUtils.getString(this.context, "zh_yuan"));
			} else {
				this.preferentialView.getIpreText().setVisibility(View.VISIBLE);
				this.preferentialView.getIpreText().setText(DensityUtils.getString(this.context, "zh_fan") + reward + DensityUtils.getString(this.context, "zh_yuan"));
			}
		}
	}

	/**
	 * Only logged; the grid keeps the percentages it already shows.
	 */
	@Override
	public void onGetBackMoneyFailed(ZHErrorInfo zhErrorInfo) {
		LogUtils.error("获取充值页面充返活动内容失败:" + zhErrorInfo);
	}

	/**
	 * The server string is passed unchanged to the grid view.
	 */
	@Override
	public void onGetBackMoneySuccess(String rechargeBackList) {
		this.preferentialView.refreshData(rechargeBackList);
	}

	/**
	 * With no response the props section is hidden and, when nothing was loaded before, a single
	 * fallback entry for 100 is used before the grid is rebuilt.
	 */
	@Override
	public void onGetFailed(ZHErrorInfo error) {
		LogUtils.error("获取充值页面充返活动内容失败:" + error);
		this.fromServerList = false;
		this.propsSection.setVisibility(View.GONE);
		if (this.presetAmounts.size() <= 0) {
			this.presetAmounts.add(new String[]{DensityUtils.getString(this.context, "zh_chong") + 100.0F + DensityUtils.getString(this.context, "zh_yuan"), DensityUtils.getString(this.context, "zh_pre_0"), "100.0"});
		}
		refreshPreferentialView();
	}

	/**
	 * The server's preferential list is preferred over the default list, and a single 100 entry is
	 * the fallback when both are empty.
	 */
	@Override
	public void onGetSuccess(final ActivityInfo activityInfo) {
		this.presetAmounts.clear();
		if ((activityInfo.getPreferentialList() != null) && (!activityInfo.getPreferentialList().isEmpty())) {
			this.fromServerList = true;
			this.presetAmounts.addAll(PayUtils.parsePreferentialList(activityInfo.getPreferentialList()));
		} else {
			this.fromServerList = false;
			this.presetAmounts.addAll(PayUtils.parsePreferentialList(activityInfo.getDefaultPreferentialList()));
		}
		if (this.presetAmounts.size() <= 0)
			this.presetAmounts.add(new String[]{DensityUtils.getString(this.context, "zh_chong") + 100.0F + DensityUtils.getString(this.context, "zh_yuan"), DensityUtils.getString(this.context, "zh_pre_0"), "100.0"});
		// Before a recharge finishes, the amount resets to the first preset and the grid is
		// rebuilt; afterwards the current grid and amount stay as they are.
		if ((!this.presetAmounts.isEmpty()) && (!this.rechargeDone))
			this.rechargeMoney = Float.valueOf(PayUtils.parseAmount(((String[]) this.presetAmounts.get(0))[0])).floatValue();
		if (this.presetAmounts.size() > 0) {
			this.activitySection.setVisibility(View.VISIBLE);
			if (!this.rechargeDone)
				refreshPreferentialView();
		} else {
			this.activitySection.setVisibility(View.GONE);
		}
		this.payComponent.selectPayType(PayType.getSelectPayType(this.selectedLineId), this.rechargeMoney);

		// Keeps the coupon the user picked unless there is none or a recharge has finished, and
		// always takes the coupon count from the response.
		if (this.selectedProps == null || this.rechargeDone) {
			this.selectedProps = activityInfo.getPropsInfo();
		}
		if (this.selectedProps != null && activityInfo.getPropsInfo() != null)
			this.selectedProps.setCount(activityInfo.getPropsInfo().getCount());
		// Hidden first; applyPropsActivity or the activity branch below shows it again when either
		// row has content.
		this.propsSection.setVisibility(View.GONE);
		this.applyPropsActivity(this.selectedProps);

		// 添加活动
		if ((activityInfo.getContent() != null) && (!"".equals(activityInfo.getContent()))) {
			this.propsSection.setVisibility(View.VISIBLE);
			this.activityItem.setVisibility(View.VISIBLE);
			// The activity row is auto-checked unless a visible props row is already checked,
			// which sets payActivityType "3" and an empty activityId.
			if ((!this.propsItem.isChecked()) || this.propsItem.getRootView().getVisibility() == View.GONE) {
				this.activityItem.setChecked(true);
				applyPreferentialChoice("2", "");
				this.payActivityType = "3";
				this.activityId = "";
			}
			this.activityItem.setTitle(activityInfo.getTitle());
			final int length;
			// The collapsed text stops at the first space, or uses the whole content when there is
			// none: "A B C" shows "A".
			if (activityInfo.getContent().indexOf(" ") == -1) {
				length = activityInfo.getContent().length();
			} else {
				length = activityInfo.getContent().indexOf(" ");
			}
			this.activityItem.setContent(activityInfo.getContent().substring(0, length));
			this.activityItem.setListener(new PreferentiaActivityItem.PreferentiaListener() {
				public final void onSelect() {
					BaseRechargeView.this.propsItem.setChecked(false);
					BaseRechargeView.this.activityItem.setChecked(true);
					applyPreferentialChoice("2", "");
					BaseRechargeView.this.payActivityType = "3";
				}

				// Taps toggle between the full content with spaces turned into line breaks plus
				// the appended text ("A\nB\nC" for the same example) and the collapsed first part.
				public final void onClick() {
					if (!BaseRechargeView.this.activityItem.isPending()) {
						BaseRechargeView.this.activityItem.setContent(activityInfo.getContent().replace(" ", "\n"));
						if ((activityInfo.getAppendContent() != null) && (!"".equals(activityInfo.getAppendContent())))
							BaseRechargeView.this.activityItem.appendContent(activityInfo.getAppendContent());
						BaseRechargeView.this.activityItem.setPending(true);
					} else {
						BaseRechargeView.this.activityItem.setContent(activityInfo.getContent().substring(0, length));
						BaseRechargeView.this.activityItem.setPending(false);
					}
				}
			});
		} else {
			this.activityItem.setVisibility(View.GONE);
		}
		// With neither props nor activity shown, every preset gets a zero back percentage (three
		// presets give "0,0,0") and the reward text is hidden.
		if (this.propsSection.getVisibility() == View.GONE) {
			String backPercentaes = "0";
			for (int i = 1; i < this.presetAmounts.size(); i++)
				backPercentaes = backPercentaes + ",0";
			this.preferentialView.refreshData(backPercentaes);
			this.preferentialView.getIpreText().setVisibility(View.GONE);
		}
	}

	/**
	 * *****验证第三方支付订单
	 */
	@Override
	public final void onResume() {
		// A pending order is cleared before its status is checked, so later resumes do not check
		// it again.
		super.onResume();
		this.payManager.setHandler(this.handler);
		this.payManager.setActivity((Activity) this.context);

		if (this.payManager.isWeixinOrderPending()) {
			LogUtils.debug("验证微信支付订单");
			this.payManager.clearWeixinOrder();
			this.payManager.checkOrderStatus();
		}
		this.keyboardLayout.invalidate();

	}

	/**
	 * Receives the "me.privilin.WXPay" broadcast registered in onClick and turns it into the
	 * handler's success or failure messages.
	 */
	class AppRegister extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Both extras must be present as integers; only type 5 is handled and any other
				// type is ignored.
				int type = (Integer) bundle.get("type");
				int code = (Integer) bundle.get("errorCode");
				if (type == 5) {
					BaseRechargeView.this.loadingDialog.dismiss();
					// -2 becomes message 105 with the cancel text, 0 becomes message 104, and any
					// other code shows a toast without changing rechargeDone.
					switch (code) {
						case -2: // 取消
							ZHErrorInfo info = new ZHErrorInfo();
							info.code = code;
							info.desc = DensityUtils.getString(context, "zh_cancel_pay");
							Message msg = BaseRechargeView.this.handler.obtainMessage();
							msg.obj = info;
							msg.what = 105;
							BaseRechargeView.this.handler.sendMessage(msg);
							break;
						case 0: // 成功
							BaseRechargeView.this.handler.sendEmptyMessage(104);
							break;
						default:
							ToastHelper.makeText(context, DensityUtils.getString(context, "zh_weixin_pay_fail"), 0).show();
					}
				}
			}
		}
	}

}
