/*
 * Provides the shared logic of a payment screen. Subclasses supply the layouts through
 * updateLayoutHeight, getRowHeightDp and bindLayouts, while createView loads the amount, the coin
 * balance, the allowed pay types and the voucher count. A tap on a pay-type row records
 * selectedLineId; the confirm tap reports an event, then pays by voucher alone, by coin, by a
 * typed payment through the shared PayManagerCore, or opens the card view. Results come back
 * through onActivityResult and the OnPayListener callbacks. The controller posts progress codes to
 * uiHandler once onResume or onRestart has registered this view with it.
 */
package com.privilin.payPlugin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.lib.Utils.LogUtils;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.activities.ZHVoucherActivity;
import com.privilin.loginplugin.bean.VoucherBean;
import com.privilin.loginplugin.callback.OnGetVoucherTotalNumListener;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.loginplugin.protocols.EventReportProtocol;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.loginplugin.views.LoadingDialog;
import com.privilin.loginplugin.views.LoginPromptView;
import com.privilin.loginplugin.views.ToastHelper;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.loginplugin.voucher.VoucherQuery;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.activities.ZHReChargeActivity;
import com.privilin.payPlugin.callback.OnGetActivityListenerNew;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.PayParams;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.privilin.payPlugin.manager.CoinManager;
import com.privilin.payPlugin.manager.PayManagerCore;
import com.privilin.payPlugin.protocol.getactivity.ActivityInfo;
import com.privilin.payPlugin.utils.PayType;
import com.privilin.payPlugin.utils.PayUtils;
import com.heepay.plugin.api.HeepayPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the clicks, voucher-count callbacks, recharge-activity callbacks and payment callbacks
 * of the screen itself.
 */
public abstract class BasePayView extends AbstractPayAndRechageView
		implements
			View.OnClickListener,
			OnGetVoucherTotalNumListener,
			OnGetActivityListenerNew, OnPayListener {

	/**
	 * Pay types to offer, sorted by PayType for tourist status, coin support and card support;
	 * createPayTypeView turns them into rows.
	 */
	protected List payTypeList;
	/**
	 * Amount still due. It starts as the controller's amount and is lowered by a chosen voucher,
	 * never below zero.
	 */
	protected float payAmount;
	/**
	 * Coin balance compared against payAmount; it is refreshed when the recharge screen returns
	 * resultCode 90.
	 */
	private float privilinMoney; // 拥有的海马币金额
	protected PayManagerCore payController;  // 管理支付相关的类
	private CoinManager coinManager;

	/**
	 * Starts as an empty bean of type "0" and is replaced when the voucher screen returns
	 * resultCode 1101; its id decides the voucher branches on confirm.
	 */
	private VoucherBean selectedVoucher; // 用来记录选择的代金券

	protected PayAndRechargeViewComponent payViewComponent;

	private ZHUserInfo userInfo;
	private VoucherQuery voucherQuery;
	protected SDKTextSize textSize;
	protected RelativeLayout rootLayout;
	protected RelativeLayout titleLayout;
	protected RelativeLayout bottomLayout;
	protected RelativeLayout activityLayout;
	/**
	 * One dialog is reused for progress, errors and the final confirmation; its cancel button ends
	 * the payment.
	 */
	LoadingDialog loadingDialog;
	private TextView voucherNumView;
	/**
	 * 滚动文本内容
	 */
	private AlwaysMarqueeTextView activityTextView;
	/**
	 * 可用代金券数量
	 */
	private String voucherTotalNum;
	private ResourceHelper resources;

	/**
	 * Static, so it is shared by every instance. It is set false when the voucher or recharge
	 * screen starts, and a second tap does nothing until something sets it true again.
	 */
	public static boolean canStartActivity = true;

	/**
	 * Created lazily in onPaySuccess and only appended to, so text from repeated successes
	 * accumulates.
	 */
	StringBuffer payMessageBuffer;
	/**
	 * Receives progress codes that payController posts once setHandler(uiHandler) has run in
	 * onResume or onRestart. Messages are handled on the main looper.
	 */
	private Handler uiHandler = new Handler(context.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Drops the message when the activity is already finishing, so no dialog or toast is
			// shown over a screen that is going away.
			if (((Activity) context).isFinishing()) {
				return;
			}
			LogUtils.d("消费handler msg.what:" + msg.what);
			switch (msg.what) {
				// Codes 101, 103 and 110 all show the spinner dialog and differ only in the string
				// key shown.
				case 101 :
					loadingDialog.showLoading();
					loadingDialog.show();
					loadingDialog.setMessage(DensityUtils.getString(context,
							"zh_pay_doing"));
					break;

				case 102 :
					ToastHelper.makeText(context,
							DensityUtils.getString(context, "zh_pay_notEnough"),
							Toast.LENGTH_LONG).show();
					break;

				case 103 :
					loadingDialog.showLoading();
					loadingDialog.show();
					loadingDialog.setMessage(DensityUtils.getString(context,
							"zh_pay_verify"));
					break;

				case 104 :
					loadingDialog.dismiss();
					ToastHelper.makeText(context,
							DensityUtils.getString(context, "zh_voucher_pay_success"),
							Toast.LENGTH_SHORT).show();
					finish();
					break;

				// For a server error the description is kept on screen and only the spinner is
				// hidden. For any other error the dialog is dismissed.
				case 109 :
					int errorCode2 = ((ZHErrorInfo) msg.obj).code;
					String errorStr2 = ((ZHErrorInfo) msg.obj).desc;
					if (errorCode2 == ErrorCodes.CODE_SERVER_ERROR) {
						loadingDialog.setMessage(DensityUtils.getString(context,
								"zh_pay_refreshFailed") + errorStr2);
						loadingDialog.hideLoading();
					} else {
						loadingDialog.setMessage(DensityUtils.getString(context,
								"zh_pay_refreshFailed"));
						loadingDialog.dismiss();
					}
					break;

				case 110 :
					loadingDialog.showLoading();
					loadingDialog.show();
					loadingDialog.setMessage(DensityUtils.getString(context,
							"zh_pay_refreshing"));
					break;

				case 111 :
					ToastHelper.makeText(context,
							DensityUtils.getString(context, "zh_pay_errorPwd"),
							Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
					break;

				case 108 :
					payMessageBuffer.append(DensityUtils.getString(context,
							"zh_pay_privilin_now")
							+ payAmount
							+ DensityUtils.getString(context, "zh_pay_hmicon"));
					break;

				// The controller passes the PayParams for this payment in msg.obj. The loading
				// dialog is closed before the plugin takes over the screen.
				case 116 :
					loadingDialog.dismiss();
					PayParams params = (PayParams) msg.obj;
					// Joins token id, agent id and bill number with commas, followed by a fixed
					// trailing field. For example, tokens "t", "a" and "b" give "t,a,b,30".
					String heepayParams = params.getTokenId() + "," + params.getAgentId()
							+ "," + params.getBillNo()
							+ ",30";
					// 调用 Heepay 插件支付
					HeepayPlugin.pay((Activity) context, heepayParams);
					break;

				default :
					break;
			}
		}
	};

	public BasePayView(ViewHost viewHost, Context ctx) {
		super(viewHost, ctx);
		new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (((Activity) context).isFinishing()) {
					return;
				}
				super.handleMessage(msg);
				LogUtils.d("充值handler msg.what:" + msg.what);
				switch (msg.what) {
					case 101 :
						loadingDialog.showLoading();
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils.getString(context,
								"zh_recharge_doing"));
						break;

					case 103 :
						loadingDialog.showLoading();
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils.getString(context,
								"zh_recharge_verify"));
						break;
					case 105 :
						loadingDialog.dismiss();
						ZHErrorInfo errorInfo = (ZHErrorInfo) msg.obj;
						ToastHelper.makeTextWithGravity(context, Gravity.BOTTOM,
								errorInfo.desc, Toast.LENGTH_LONG)
								.show();
						finish();
						break;
					case 106 :
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils.getString(context,
								"zh_recharge_refresh"));
						break;
					default :
						break;
				}
			}
		};
	}

	/**
	 * Order matters here: the loading dialog and its cancel handler exist before any payment
	 * starts, and the controller, user info and amount are read before payTypeList and the layout
	 * height that depend on them.
	 */
	@Override
	protected final View createView(ViewHost viewHost, Context context) {
		textSize = SDKTextSize.getInstance(context);
		payViewComponent = new PayAndRechargeViewComponent(context);

		new EventReportProtocol(context).report(
				"3", "100", "",
				context);
		voucherTotalNum = "0";
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setMessage(DensityUtils.getString(context, "zh_pay_doing"));
		// Cancelling reports result code 0 to the controller and closes the screen, so an
		// abandoned payment is still ended.
		loadingDialog.setCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				payController.finishPay(0);
				finish();
			}
		});
		loadingDialog.dismiss();
		this.payController = PayManager.getInstance().getPayManagerCore();
		this.voucherQuery = new VoucherQuery(context);
		PayManager.getInstance().getVoucherManager();
		this.coinManager = PayManager.getInstance().getCoinManager();
		this.resources = ResourceHelper.getInstance(context);
		VoucherBean condition = new VoucherBean();
		condition.setVoucher_type("0");
		condition.setSearch_type(VoucherBean.SEARCH_TYPE_GAME_TO_USE);
		// Asks asynchronously for the number of usable game vouchers of type "0". The answer lands
		// in onGetVoucherTotalNumSuccess, which rewrites voucherNumView.
		voucherQuery.getVoucherTotalNum(this, condition);
		// No row is selected at first; confirm with -1 falls through to the "please select" toast.
		selectedLineId = -1;

		userInfo = ZHLoginSDK.getInstance().getUserInfo();
		payAmount = payController.getPayAmount();
		privilinMoney = userInfo.getPrivilinMoney();
		boolean isSupportCard = DensityUtils
				.isSupportCard(this.context);
		// Coin payment is offered only when the account supports coins, and card payment only when
		// DensityUtils reports card support.
		payTypeList = PayType.getSortedPayTypeList(isTourist(),
				userInfo.isSupportPrivilinCoin,
				isSupportCard);
		selectedVoucher = new VoucherBean();
		selectedVoucher.setVoucher_type("0");
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		int layoutHeight;
		// Tourists reserve three row heights and others two, because shift-left by one doubles the
		// value. With a 1920 px screen and 144 px rows, the results are 1488 and 1632.
		if (isTourist()) {
			layoutHeight = dm.heightPixels - DensityUtils.dip2px(getRowHeightDp(), this.context)
					* 3;
		} else {
			layoutHeight = dm.heightPixels
					- (DensityUtils.dip2px(getRowHeightDp(), this.context) << 1);
		}

		updateLayoutHeight(layoutHeight, true);

		// Recharge activities are requested only for non-tourists whose account supports Privilin
		// coin. Results arrive in onGetSuccess or onGetFailed.
		if (!isTourist() && userInfo.isSupportPrivilinCoin) {
			coinManager.requestActivity(this);
		}
		// Tells the component the type matching the initial selectedLineId, so the amount line is
		// drawn before any tap.
		payViewComponent.selectPayType(
				PayType.getSelectPayType(selectedLineId), payAmount);
		return rootLayout;
	}

	protected abstract void updateLayoutHeight(int rootLayoutHeight, boolean isGone);

	/**
	 * 绑定三个布局到当前正在使用的布局
	 */
	protected final void bindLayouts(RelativeLayout titleLayout, RelativeLayout activityLayout, RelativeLayout bottomLayout) {
		this.titleLayout = titleLayout;
		this.activityLayout = activityLayout;
		this.bottomLayout = bottomLayout;
	}

	/**
	 * 创建代金券布局
	 */
	public final LinearLayout createVoucherBar() {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.topMargin = DensityUtils.dip2px(15, context);
		linearLayout.setLayoutParams(lp1);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(DensityUtils.dip2px(10, context),
				DensityUtils.dip2px(5, context), DensityUtils.dip2px(10, context),
				DensityUtils.dip2px(5, context));
		linearLayout.setBackgroundColor(Color.WHITE);

		TextView voucherExplainView = new TextView(context);
		voucherExplainView.setTextColor(0xff5a5a5a);
		voucherExplainView.setTextSize(textSize.getLargeTextSize());
		voucherExplainView.setText(DensityUtils.getString(context,
				"voucher_game"));

		voucherNumView = new TextView(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.weight = 1.0f;
		voucherNumView.setLayoutParams(lp2);
		voucherNumView.setGravity(Gravity.RIGHT);
		voucherNumView.setTextColor(0xffc5051b);
		voucherNumView.setTextSize(textSize.getLargeTextSize());
		voucherNumView.setText(DensityUtils.getString(context,
				"voucher_to_use_num")
				+ voucherTotalNum
				+ DensityUtils.getString(context, "zhang"));
		linearLayout.addView(voucherExplainView);
		linearLayout.addView(voucherNumView);
		// Opens the voucher list with request code 101; its result is handled by resultCode 1101
		// in onActivityResult.
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canStartActivity) {
					Intent intent = new Intent(context, ZHVoucherActivity.class);
					intent.putExtra("from", "ZHPayActivity");
					((Activity) context).startActivityForResult(intent, 101);
					canStartActivity = false;
				}

			}
		});
		return linearLayout;
	}

	/**
	 * The row state depends on isBalanceEnough at build time, and it is refreshed later through
	 * updatePrivilinMoney after a recharge.
	 */
	protected final LinearLayout createPayTypeView() {
		return payViewComponent.createPayTypeLayout(payTypeList,
				isBalanceEnough(), privilinMoney, this);
	}

	/**
	 * 判断当前海马币余额是否足够消费
	 */
	private boolean isBalanceEnough() {
		// Equality counts as enough: a balance of 50 covers an amount of 50.
		boolean isEnough = privilinMoney >= payAmount;
		LogUtils.d("海马币充足:" + isEnough);
		return isEnough;
	}

	/**
	 * 创建游戏活动View，包括喇叭和滚动文本
	 */
	protected final RelativeLayout createActivityBar() {
		RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the bar above the view whose id is 1048584 in the same parent.
		layoutParams.addRule(RelativeLayout.ABOVE,
				1048584);
		rl.setLayoutParams(layoutParams);
		rl.setBackgroundColor(Color.TRANSPARENT);

		ImageView speakerImg = new ImageView(context);
		speakerImg.setId(1050640);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(20, context),
				DensityUtils.dip2px(20, context));
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		speakerImg.setLayoutParams(lp1);
		speakerImg.setBackgroundDrawable(resources.getDrawable("ZHActivitySpeaker.png"));

		activityTextView = new AlwaysMarqueeTextView(context);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.addRule(RelativeLayout.RIGHT_OF, 1050640);
		activityTextView.setLayoutParams(lp2);
		activityTextView.setTextSize(textSize.getMediumTextSize());
		activityTextView.setTextColor(0xff666666);
		activityTextView.setSingleLine(true);
		// This id is the one onClick treats as the recharge entry, so a tap on the text goes
		// through onClick and not through the bar's own listener.
		activityTextView.setId(1048585);
		// Tourists see a fixed prompt at once. For others the bar stays hidden until onGetSuccess
		// finds a recharge activity.
		if (isTourist()) {
			activityTextView.setText(DensityUtils.getString(context, "zh_activity_tourist")
					+ DensityUtils.getString(context, "zh_click_read"));
		} else {
			rl.setVisibility(View.GONE);
		}
		activityTextView.setOnClickListener(this);

		rl.addView(speakerImg);
		rl.addView(activityTextView);
		// A tap on the bar outside the text starts a recharge only when the account supports
		// coins, and skips the tourist check that onClick makes.
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ZHUserInfo.getInstance().isSupportPrivilinCoin()) {
					startRecharge();
				}
			}
		});
		return rl;
	}

	/**
	 * A secureLevel of 0 marks the user as a tourist; that drives pay types, layout height and the
	 * recharge prompt.
	 */
	protected final boolean isTourist() {
		return userInfo.secureLevel == 0;
	}

	/**
	 * 用来接收各个从消费界面返回的状态，比如充值、选择代金券等，以及处理各个支付结果状态
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored entirely. The request code is checked first, and only
		// then the result code, so the order of these branches decides which handler runs.
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only a server error from request 1001 ends the payment; any other code is ignored.
			if (requestCode == 1001) {
				int errorCode = data.getIntExtra("errorCode", 0);
				if (errorCode == ErrorCodes.CODE_SERVER_ERROR) {
					payController.finishPay(errorCode);
					finish();
				}
			} else if (requestCode == 1000) { // 不处理
			} else if (resultCode == 90) {  // 海马币充值处理结果
				// Expects a Float under "privilinCoin". A missing key unboxes null and throws
				// NullPointerException.
				privilinMoney = (Float) data.getExtras().get("privilinCoin");
				payViewComponent.updatePrivilinMoney(privilinMoney,
						isBalanceEnough());
			} else if (resultCode == 1101) { // 代金劵返回结果
				// The voucher bean is read from the extras under "voucher"; the bar then shows its
				// amount in place of the count.
				selectedVoucher = (VoucherBean) data.getExtras().get("voucher");
				voucherNumView.setText(DensityUtils.getString(context,
						"voucher_amount_tv")
						+ selectedVoucher.getAmount());
				// The type and search fields are reset on the returned bean, so the payment
				// request sends the same filter that the count query used.
				selectedVoucher.setVoucher_type("0");
				selectedVoucher.setSearch_type(VoucherBean.SEARCH_TYPE_GAME_TO_USE);
				payAmount = payController.getPayAmount();
				// 计算减免代金券后的金额的时候，可能出现191.9599999等奇怪的金额
				payAmount = Math.round((payAmount - Float.valueOf(selectedVoucher.getAmount())) * 100f) / 100f;
				// A voucher larger than the amount clamps to 0. For example, 10 minus 15 gives 0,
				// which sends confirm down the voucher-only path.
				payAmount = (payAmount > 0) ? payAmount : 0;
				payViewComponent.updatePayAmount(payAmount);
			} else if (resultCode == 4128) {
				String platFormBack = data.getExtras().getString("respCode");
				LogUtils.e(platFormBack);
				// The report pairs the current amount with the type index of
				// PayType.HUI_YUAN_WEIXIN followed by "0".
				String payCode = "" + PayType.HUI_YUAN_WEIXIN.getIndex();
				String weixin_report = DensityUtils.join(new String[]{
						"" + payAmount, payCode + "0"
						});
				new EventReportProtocol(context).report(
						"3", "113", weixin_report, context);// 微信返回码统计
				// "01" asks the server to verify the order. "00" takes no action here, and "-1"
				// only shows a toast.
				if ("01".equals(platFormBack)) { // 提交给服务器验证
					payController.verifyOrder();
				} else if ("00".equals(platFormBack)) { // 支付成功
				} else if ("-1".equals(platFormBack)) { // 支付失败
					Toast.makeText(
							context,
							DensityUtils.getString(context, "zh_weixin_pay_fail"), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Every other result is left to the controller, which knows the channel it
				// started.
				payController.handleActivityResult(data);
			}
		}
	}

	/**
	 * Row taps only change the selection and the amount shown. The confirm id 1048578 starts the
	 * payment for whatever row is selected at that moment.
	 */
	@Override
	public void onClick(View v) {
		int buttonId = v.getId();
		// The amount is captured once, so every report in this call uses the same value.
		float price = payAmount;
		// Runs before any branch for every click, including confirm and back.
		deselectOnClick(buttonId);

		if (v.getId() == 1048601) {
			selectedLineId = v.getId();
			typeIconFirst.setImageDrawable(resources.getDrawable("zh_pay_type_select.png"));

			new EventReportProtocol(context).report(
					"3",
					"108", price + "",
					context);// 点海马支付统计

			payViewComponent.selectPayType(
					PayType.getSelectPayType(selectedLineId), payAmount);
		} else if (v.getId() == 1048608) {
			selectedLineId = v.getId();
			typeIconSecond.setImageDrawable(resources.getDrawable("zh_pay_type_select.png"));
			payViewComponent.selectPayType(
					PayType.getSelectPayType(selectedLineId), payAmount);
		} else if (v.getId() == 1048609) {
			selectedLineId = v.getId();

			typeIconThird.setImageDrawable(resources.getDrawable("zh_pay_type_select.png"));
			payViewComponent.selectPayType(
					PayType.getSelectPayType(selectedLineId), payAmount);
		} else if (v.getId() == 2097187) {
			selectedLineId = v.getId();
			typeIconSixth.setImageDrawable(resources.getDrawable("zh_pay_type_select.png"));
			payViewComponent.selectPayType(
					PayType.getSelectPayType(selectedLineId), payAmount);
		} else if (v.getId() == 1048610) {
			selectedLineId = v.getId();
			typeIconFourth.setImageDrawable(resources.getDrawable("zh_pay_type_select.png"));
			payViewComponent.selectPayType(
					PayType.getSelectPayType(selectedLineId), payAmount);
		} else if (v.getId() == 1048612) {
			selectedLineId = v.getId();
			typeIconSeventh.setImageDrawable(resources.getDrawable("zh_pay_type_select.png"));
			payViewComponent.selectPayType(
					PayType.getSelectPayType(selectedLineId), payAmount);
		} else if (v.getId() == 1048613) {
			selectedLineId = v.getId();
			typeIconEighth.setImageDrawable(resources.getDrawable("zh_pay_type_select.png"));
			payViewComponent.selectPayType(
					PayType.getSelectPayType(selectedLineId), payAmount);

		} else if (v.getId() == 1048578) {
			// Reports the confirm tap together with the amount and the chosen type index. A "0" is
			// appended for some types and not for PayType.ALI or PayType.MO9.
			switch (selectedLineId) {
				case 1048601 :
					new EventReportProtocol(context).report(
							"3",
							"104", DensityUtils.join(new String[]{"" + price,
									PayType.PRIVILIN_COIN.getIndex() + "0"}),
							context);// 海马支付确定按钮统计
					break;
				case 1048608 :
					new EventReportProtocol(context).report(
							"3",
							"104",
							DensityUtils.join(new String[]{"" + price, PayType.ALI.getIndex()}), context);// 支付宝支付确定按钮统计
					break;
				case 1048609 :
					new EventReportProtocol(context).report(
							"3",
							"104",
							DensityUtils.join(new String[]{"" + price, PayType.UNION.getIndex() + "0"}), context);// 银联支付确定按钮统计
					break;
				case 1048610 :
					new EventReportProtocol(context).report(
							"3",
							"104",
							DensityUtils.join(new String[]{"" + price, PayType.CARD.getIndex() + "0"}), context);// 点卡支付确定按钮统计
					break;
				case 1048612 :
					new EventReportProtocol(context).report(
							"3",
							"104",
							DensityUtils.join(new String[]{"" + price, PayType.MO9.getIndex()}), context);// MO9支付确定按钮统计
					break;
				case 1048613 :
					new EventReportProtocol(context).report(
							"3",
							"104",
							DensityUtils.join(new String[]{"" + price, PayType.PP.getIndex() + "0"}), context);// PP支付确定按钮统计
					break;
				default :
					break;
			}

			// A voucher that has an id and leaves nothing to pay is sent alone through
			// payByVoucher; the selected row is not used.
			if (!"".equals(selectedVoucher.getId())
					&& null != selectedVoucher.getId() && payAmount == 0) { // 代金券全额抵扣
				payController.payByVoucher(selectedVoucher);
				new EventReportProtocol(context).report(
						"3", "112",
						DensityUtils.join(new String[]{selectedVoucher.getId(),
								selectedVoucher.getAmount()}), context);// 向服务器上报使用的代金券
			} else {
				// A partial voucher is only reported here; the same bean is then passed to the
				// chosen channel below.
				if (!"".equals(selectedVoucher.getId())
						&& null != selectedVoucher.getId() && payAmount > 0) { // 使用代金券
					new EventReportProtocol(context).report(
							"3", "112",
							DensityUtils.join(new String[]{selectedVoucher.getId(),
									selectedVoucher.getAmount()}), context);// 统计使用代金券情况
				}

				// The coin path checks the reduced payAmount against the balance; when the balance
				// is short, uiHandler shows the "not enough" toast through code 102.
				if (selectedLineId == 1048601) { // 海马币支付

					if (isBalanceEnough()) { // 海马币充足
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils.getString(context, "zh_pay_now"));
						payController.payByPrivilinCoin(selectedVoucher);
					} else {
						uiHandler.sendEmptyMessage(102);
					}
				} else if (selectedLineId == 1048608) { //支付宝支付
					payController.payByType(PayType.ALI.getIndex(), selectedVoucher);
				} else if (selectedLineId == 1048609) { // 银联支付
					payController.payByType(PayType.UNION.getIndex(), selectedVoucher);
				} else if (selectedLineId == 2097187) { // 微信支付
					payController.payByType(
							PayType.HUI_YUAN_WEIXIN.getIndex(), selectedVoucher);
				} else if (selectedLineId == 1048610) { // 点卡支付
					// The card view receives a list of three items: this class's simple name, the
					// amount and the product name.
					ArrayList<String> cardList = new ArrayList<String>();
					cardList.add(getClass().getSimpleName());
					cardList.add(payAmount + "");
					cardList.add("" + payController.getProductName());
					// Stops this view from receiving pay callbacks before the card view is shown,
					// so results go only to the new view.
					payController.removePayListener(this);
					ZHPayCardView payCardView = new ZHPayCardView(viewHost,
							context, cardList);
					viewHost.showView(payCardView);

				} else if (selectedLineId == 1048612) { // MO9支付
					payController.payByType(PayType.MO9.getIndex(), selectedVoucher);
				} else if (selectedLineId == 1048613) { // PP支付
					payController.payByType(PayType.PP.getIndex(), selectedVoucher);
				} else {
					ToastHelper.makeText(context,
							DensityUtils.getString(context, "please_select_pay_type"),
							Toast.LENGTH_SHORT).show();
				}
			}

		} else if (v.getId() == 1048585) { // 充值
			// Tourists are sent to the login prompt in place of this view, because recharge needs
			// an account.
			new EventReportProtocol(context).report(
					"3",
					"103", "",
					context);
			if (isTourist()) {
				LoginPromptView loginView = new LoginPromptView(viewHost, context);
				viewHost.switchView(this, loginView);
			} else {
				startRecharge();
			}
		} else if (v.getId() == 1048577) { // 返回
			// Disables the back button before finishing, so a second tap cannot trigger the back
			// handling twice.
			View backBtn = rootLayout.findViewById(1048577);
			if (backBtn != null) {
				backBtn.setEnabled(false);
			}
			PayUtils.onBackClicked();
			finish();
		}
	}

	/**
	 * Starts the recharge screen with request code 90; its balance returns through resultCode 90
	 * in onActivityResult.
	 */
	final void startRecharge() {
		if (canStartActivity) {
			Intent intent = new Intent();
			intent.setClass(context, ZHReChargeActivity.class);
			intent.putExtra("fromMothed", "gotoRechargeActivity");
			((Activity) context).startActivityForResult(intent, 90);
			canStartActivity = false;
		}
	}

	/**
	 * Unregisters from both shared managers, so they stop calling back into a destroyed view.
	 */
	@Override
	protected final void onDestroy() {
		if (payController != null) {
			payController.removePayListener(this);
		}
		if (coinManager != null) {
			coinManager.removeListener(this);
		}
	}

	/**
	 * A failed count leaves the "0" set in createView on screen.
	 */
	@Override
	public void onGetVoucherTotalNumFailed(ZHErrorInfo zhErrorInfo) {

	}

	/**
	 * Assumes createVoucherBar has already created voucherNumView.
	 */
	@Override
	public void onGetVoucherTotalNumSuccess(String numString) {
		voucherTotalNum = numString;
		voucherNumView.setText(DensityUtils.getString(context,
				"voucher_to_use_num")
				+ voucherTotalNum
				+ DensityUtils.getString(context, "zhang"));
	}

	/**
	 * Hides the recharge-activity bar when the request fails.
	 */
	@Override
	public void onGetFailed(ZHErrorInfo error) {
		LogUtils.logFailure(error.toString());
		activityLayout.setVisibility(View.GONE);
	}

	@Override
	public void onGetSuccess(ActivityInfo activityInfo) {
		// The bar is shown only when the result, its list and its title are all present and the
		// list and title are not empty.
		boolean hasActivity = activityInfo != null
				&& activityInfo.getActivityList() != null
				&& !activityInfo.getActivityList().isEmpty()
				&& activityInfo.getTitle() != null
				&& !"".equals(activityInfo.getTitle());
		LogUtils.d("存在充返活动:" + hasActivity);
		if (hasActivity) {
			activityTextView.setText(activityInfo.getTitle()
					+ DensityUtils.getString(context, "zh_click_read"));

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The height is recalculated with three rows, as for tourists, so the content leaves
			// room for the now visible bar; the content view is then set again.
			int rootLayoutHeight = dm.heightPixels - DensityUtils.dip2px(getRowHeightDp(), context) * 3;
			updateLayoutHeight(rootLayoutHeight, false);
			super.setContentView(rootLayout);
			activityLayout.setVisibility(View.VISIBLE);

		} else {
			activityLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the same registration as onResume: the listener, the activity and uiHandler are handed
	 * to the shared controller, which another screen may have pointed elsewhere.
	 */
	@Override
	public final void onRestart() {
		super.onRestart();
		payController.addPayListener(this);
		payController.setActivity((Activity) context);
		payController.setHandler(uiHandler);
	}

	@Override
	public final void onResume() {
		super.onResume();
		payController.addPayListener(this);
		payController.setActivity((Activity) context);
		payController.setHandler(uiHandler);

	}

	/**
	 * Height in dp of one row; createView and onGetSuccess subtract multiples of it from the
	 * screen height.
	 */
	protected abstract int getRowHeightDp();

	@Override
	protected final boolean hasFirstTypeIcon() {
		return true;
	}

	@Override
	public final boolean canFinish() {
		return super.canFinish();
	}

	/**
	 * No network shows the error description both in the dialog and as a toast; any other error
	 * names the product in the toast. Both cases close the dialog and the screen.
	 */
	@Override
	public void onPayFailed(ZHPayOrderInfo arg0, ZHErrorInfo errorInfo) {
		if (((Activity) context).isFinishing()) {
			return;
		}
		if (errorInfo.code == ErrorCodes.CODE_NO_NETWORK) {
			loadingDialog.setMessage(errorInfo.desc);

			ToastHelper.makeText(context, errorInfo.desc,
					Toast.LENGTH_LONG).show();
		} else {
			ToastHelper.makeText(
					context,
					DensityUtils.getString(context, "zh_pay_buy")
							+ PayManager.getInstance().getPayManagerCore().getProductName()
							+ DensityUtils.getString(context, "zh_pay_fail")
							+ errorInfo.desc, Toast.LENGTH_LONG).show();
		}
		loadingDialog.dismiss();
		finish();
	}

	/**
	 * Turns the progress dialog into a confirmation without a spinner that shows the amount paid;
	 * the screen is left open until the user acts.
	 */
	@Override
	public void onPaySuccess(ZHPayOrderInfo arg0) {
		if (((Activity) context).isFinishing()) {
			return;
		}
		loadingDialog.show();
		loadingDialog.hideLoading();
		loadingDialog.showConfirm();
		// The buffer is created only on the first success, and later successes append to the same
		// text.
		if (payMessageBuffer == null) {
			payMessageBuffer = new StringBuffer();
		}
		payMessageBuffer.append(DensityUtils.getString(context,
				"zh_pay_privilin_now"))
				.append(payAmount)
				.append(DensityUtils.getString(context, "zh_pay_hmicon"));
		loadingDialog.setMessage(payMessageBuffer.toString());

	}
}
