/*
 * Builds a prepaid-card payment form in code and submits it as either an order payment or a
 * recharge, chosen by the first string in the view's data list. buildView reads that list and
 * points the order manager and the recharge manager at two main-thread handlers. It then assembles
 * a card-type dropdown, an amount selector, card number and password fields, and a submit button.
 * A submit click checks the two fields, then calls payByCard on the order manager (after
 * registering this view as its OnPayListener) or recharge on the recharge manager. Progress and
 * results reach one shared LoadingDialog through the handlers or through onPaySuccess and
 * onPayFailed, and these paths record errorCode, which the dialog's confirm button reads to decide
 * whether the view closes.
 */
package com.privilin.payPlugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.loginplugin.bean.VoucherBean;
import com.privilin.loginplugin.protocols.EventReportProtocol;
import com.privilin.loginplugin.views.LoadingDialog;
import com.privilin.loginplugin.views.ZHAlwaysMarqueeTextView;
import com.privilin.loginplugin.views.ZHSingleSelectCheckBoxs;
import com.privilin.loginplugin.views.OnMoneySelectListener;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.privilin.payPlugin.manager.PayManagerCore;
import com.privilin.payPlugin.manager.RechargeManagerCore;
import com.privilin.payPlugin.utils.PayType;
import com.privilin.loginplugin.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the dropdown arrow, the close button and the submit button, and
 * as the order manager's pay listener; onClick tells them apart by their fixed view ids.
 */
public class ZHPayCardView extends BaseView implements OnClickListener,OnPayListener{
	private EditText cardNumberInput, cardPasswordInput;
	private LinearLayout cardTypeSelector;
	PopupWindow cardTypePopup;
	ImageButton cardTypeArrow;
	/**
	 * type is copied from data entry 0 and picks pay or recharge behaviour in every branch below;
	 * orderAmount is filled only for the two pay types.
	 */
	String type, orderAmount;
	/**
	 * rechargeAmount is filled only for the two recharge types; productName is filled only for the
	 * pay types and is placed inside the pay result messages.
	 */
	private String rechargeAmount, productName;
	RelativeLayout cardTypeLayout;
	private VoucherBean voucher;
	private RechargeManagerCore payManager; 
	PayManagerCore payOrderManager;
	private Handler payHandler;
	LoadingDialog loadingDialog;
	/**
	 * Holds the last result code, shared by the handlers, the pay callbacks and the confirm
	 * button: 0 after a success, otherwise the code carried by the failure info.
	 */
	int errorCode;
	ResourceHelper resources;
	TextView moneyHintText,cardTypeText;
	ZHSingleSelectCheckBoxs amountSelector;
	public ZHPayCardView(ViewHost host, Context context, Object paramObject) {
		super(host, context, paramObject);
	}
	@Override
	protected final View buildView(ViewHost host, final Context context) {
		voucher = new VoucherBean();
		// Bound to the main looper so that managers posting from other threads still update the
		// dialog on the UI thread; the submit check also sends code 112 here itself.
		payHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Skips all UI work once the activity is finishing, so no dialog or toast is shown
				// on a closing window.
				if (!((Activity) context).isFinishing()) {
					switch (msg.what) {

					case 101:
						loadingDialog.showProgress();
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils
								.getString(context, "zh_card_pay_notice"));
						break;
					case 112:
						Toast.makeText(context,
								DensityUtils.getString(context, "zh_card_error_toast"),
								Toast.LENGTH_SHORT).show();
						break;
					case 103:// 请求
						loadingDialog.showProgress();
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils.getString(context,
								"zh_pay_verify"));
						break;

					default:
						break;
					}
				}
			}
		};
		// Given to the recharge manager below; its codes cover progress, verification, success,
		// failure and refresh states of a recharge.
		final Handler resultHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (!((Activity) context).isFinishing()) {
					super.handleMessage(msg);
					switch (msg.what) {
					
					case 101:
						loadingDialog.showProgress();
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils
								.getString(context, "zh_card_pay_notice"));
						break;
					case 103:// 请求充值
						loadingDialog.showProgress();
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils.getString(context,
								"zh_recharge_verify"));
						break;
					case 104:// 充值成功
						// Reset to 0 so a later confirm click is judged on this success and not on
						// an earlier failure code.
						errorCode = 0;
						loadingDialog.hideProgress();
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils.getString(context,
								"zh_recharge_success"));
						break;
					case 105:// 充值失败
						// For code 105, msg.obj is cast to ZHErrorInfo: its code is kept for the
						// confirm button, its desc becomes the dialog text, and PayManager is told
						// the pay flow has ended.
						ZHErrorInfo errorInfo = (ZHErrorInfo) msg.obj;
						errorCode = errorInfo.code;
						loadingDialog.hideProgress();
						loadingDialog.showConfirmButton();
						loadingDialog.show();
						loadingDialog.setMessage(errorInfo.desc);
						PayManager.getInstance().notifyPayEnd();
						break;

					case 106:
						loadingDialog.show();
						loadingDialog.setMessage(DensityUtils.getString(context,
								"zh_recharge_refresh"));

						break;
					default:
						break;
					}
				}
			}
		};
		
		// Both managers come from the PayManager singleton, so these setters point them at this
		// view's handlers and activity; payHandler goes to the order manager and resultHandler to
		// the recharge manager.
		payOrderManager = PayManager.getInstance().getPayOrderManager();
		payOrderManager.setHandler(payHandler);
		payOrderManager.setActivity((Activity)context);
		payManager = PayManager.getInstance().getRechargeManager();
		payManager.setHandler(resultHandler);
		payManager.setActivity((Activity) context);
		// The dialog is created, given a default message and dismissed at once; the handlers and
		// pay callbacks show it again when needed.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setMessage(DensityUtils.getString(context, "zh_pay_doing"));
		loadingDialog.setConfirmClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				// Codes ERROR_KEEP_VIEW and -108 leave the form open after the dialog closes; any
				// other code closes the view through clearView, and for the two pay types the code
				// is first passed to handleErrorCode.
				if(errorCode!=ErrorCodes.ERROR_KEEP_VIEW&&errorCode!=-108){
					if(type.equals("ZHPayOrientView")||type.equals("ZHPayLandView")){
						payOrderManager.handleErrorCode(errorCode);
					}else if(type.equals("ZHReChargeView")){
						
					}else if(type.equals("ZHRechargeLandView")){
						
					}
					getViewHost().clearView();
				}
			}
		});
		loadingDialog.dismiss();
		
		resources = ResourceHelper.getInstance(context);
		// Entry 0 is the view type and entry 1 the amount string. Pay types also read the product
		// name from entry 2, while recharge types read entries 2 to 4 later, when the form is
		// submitted.
		ArrayList list = (ArrayList) this.data;
		if (list != null && list.size() > 0) {
			if (((String) list.get(0)).equals("ZHPayOrientView")||((String) list.get(0)).equals("ZHPayLandView")) {
				type = (String) list.get(0);
				orderAmount = (String) list.get(1);
				productName=(String)list.get(2);
				new EventReportProtocol(context).reportEvent("3", "106", "", context);//充值or支付数据埋点
			} else if (((String) list.get(0)).equals("ZHReChargeView")||((String) list.get(0)).equals("ZHRechargeLandView")) {
				type = (String) list.get(0);
				rechargeAmount = (String) list.get(1);
				new EventReportProtocol(context).reportEvent("4", "103", "", context);//充值or支付数据埋点
			}
		}
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, given as width then height.
		LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(-1,-1);
		LinearLayout.LayoutParams warpContent = new LinearLayout.LayoutParams(-2,-2);
		LinearLayout.LayoutParams matchContent = new LinearLayout.LayoutParams(-2,-1);
		LinearLayout.LayoutParams matchWarpParams = new LinearLayout.LayoutParams(-1,-2);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(matchParams);
		
		// The whole form sits in a ScrollView inside rl, so on a short or landscape screen the
		// lower fields and the button can still be scrolled into view.
		ScrollView sv = new ScrollView(context);
		sv.setVerticalScrollBarEnabled(false);
		sv.setHorizontalScrollBarEnabled(false);
		sv.setBackgroundDrawable(DensityUtils.createShapeDrawable(-1, Paint.Style.FILL, context));
		sv.setLayoutParams(matchParams);
		rl.addView(sv);
		
		FrameLayout.LayoutParams matchContent2 = new FrameLayout.LayoutParams(-1,-2);
		LinearLayout ll = new LinearLayout(context);
		ll.setPadding(0, 0, 0, DensityUtils.dip2px(25, context));
	    ll.setOrientation(LinearLayout.VERTICAL);
	    ll.setLayoutParams(matchContent2);
		sv.addView(ll);
		
		
		RelativeLayout titleLayout = new RelativeLayout(context);
		// Fixed numeric ids; those set on the close button, the arrow and the submit button are
		// the values onClick compares against.
		titleLayout.setId(1052673);
		RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(
				-1,
				DensityUtils.dip2px(50, context));
		titleLayout.setBackgroundColor(-3865317);
		titleLayout.setLayoutParams(titleLayoutParam);

		// 标题
				TextView titleText = new TextView(context);
				RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(-2,-2);
				titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				titleText.setTextColor(-1);
				// If type matches neither pair, no title text is set.
				if (type.equals("ZHPayOrientView")||type.equals("ZHPayLandView")) {
					titleText.setText(DensityUtils.getString(context, "zh_card_title_pay"));
				} else if(type.equals("ZHReChargeView")||type.equals("ZHRechargeLandView")){
					titleText.setText(DensityUtils.getString(context, "zh_card_title_recharge"));
				}
				titleText.setTextSize(DensityUtils.scaleTextSize(10, context));
				titleText.setLayoutParams(titleParam);
				
				ImageButton closeButton = new ImageButton(context);
				closeButton.setId(1052674);
				RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(
						DensityUtils.dip2px(15, context), DensityUtils.dip2px(15, context));
				closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeParam.addRule(RelativeLayout.CENTER_VERTICAL);
				closeParam.rightMargin = DensityUtils.dip2px(30, context);
				closeButton.setBackgroundDrawable(DensityUtils.createStateDrawable(resources
						.getDrawable("zh_close_blue_normal.png"),
						resources.getDrawable("zh_close_blue_press.png"), null));
				closeButton.setLayoutParams(closeParam);
				closeButton.setOnClickListener(this);
				
				titleLayout.addView(titleText);
				titleLayout.addView(closeButton);
				ll.addView(titleLayout);	
				
				// 类型选择
				LinearLayout cardType = new LinearLayout(context);
				cardType.setGravity(Gravity.CENTER_VERTICAL);
				cardType.setPadding(DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context), DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context));
				cardType.setLayoutParams(matchWarpParams);
				
				TextView textView = new TextView(context);
				textView.setText(DensityUtils.getString(context, "zh_card_type"));
				textView.setTextColor(-13421773);
				textView.setLayoutParams(warpContent);
				cardType.addView(textView);

				cardTypeSelector = new LinearLayout(context);
				cardTypeSelector.setGravity(Gravity.CENTER);
				cardTypeSelector.setBackgroundDrawable(DensityUtils.createBorderDrawable(-5263441, Paint.Style.STROKE));
				cardTypeSelector.setPadding(DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(5, context), DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(5, context));
				cardTypeSelector.setLayoutParams(warpContent);
				cardType.addView(cardTypeSelector);
				cardTypeText = new TextView(context);
				cardTypeText.setTextColor(-13421773);
				cardTypeText.setLayoutParams(warpContent);
				// The tag holds the card type code sent on submit. It starts at 1 for the first
				// list entry, and the adapter sets it to position+1, so picking the second entry
				// stores 2 and submits the string "2".
				cardTypeText.setTag(1);
				cardTypeText.setText(DensityUtils.getString(context, "zh_card_type_yidong"));
				cardTypeSelector.addView(cardTypeText);
				
				cardTypeArrow = new ImageButton(context);
				cardTypeArrow.setId(1052678);
				LinearLayout.LayoutParams cardTypeParams = new LinearLayout.LayoutParams(
						DensityUtils.dip2px(24, context), DensityUtils.dip2px(16, context));
				cardTypeParams.leftMargin = DensityUtils.dip2px(5, context);
				cardTypeArrow.setBackgroundColor(0);
				cardTypeArrow.setPadding(DensityUtils.dip2px(4, context),
						DensityUtils.dip2px(4, context), DensityUtils.dip2px(4, context),
						DensityUtils.dip2px(4, context));
				cardTypeArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
				cardTypeArrow.setBackgroundDrawable(resources.getDrawable("zh_btn_arrow_down.png"));
				cardTypeArrow.setLayoutParams(cardTypeParams);
				cardTypeArrow.setOnClickListener(this);
				cardTypeSelector.addView(cardTypeArrow);
				ll.addView(cardType);
				
				ImageView line1 = new ImageView(context);
				line1.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
				line1.setLayoutParams(matchWarpParams);
				ll.addView(line1);
				
				//面值
				LinearLayout moneyLayout = new LinearLayout(context);
				moneyLayout.setGravity(Gravity.CENTER_VERTICAL);
				moneyLayout.setPadding(DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context), DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context));
				moneyLayout.setOrientation(LinearLayout.VERTICAL);
				moneyLayout.setLayoutParams(matchWarpParams);
				
				TextView moneyLabel = new TextView(context);
				moneyLabel.setText(DensityUtils.getString(context, "zh_card_string_money"));
				moneyLabel.setTextColor(-13421773);
				moneyLabel.setLayoutParams(warpContent);
				
				LinearLayout moneyLayout2 = new LinearLayout(context);
				moneyLayout2.setGravity(Gravity.CENTER);
				moneyLayout2.setLayoutParams(matchWarpParams);
				
			amountSelector = new ZHSingleSelectCheckBoxs(context);
	       	amountSelector.setOnSelectListener( new OnMoneySelectListener () {
			
				@Override
				public void onMoneySelected() {
					if(type.equals("ZHPayOrientView")||type.equals("ZHPayLandView")){
						// For pay types, the hint shows how much the chosen face value exceeds the
						// order amount, as a float. For example, a card of 50 against an order of
						// 30 gives 20.0, which is inserted twice into the text.
						float value=Float.parseFloat(amountSelector.getMoney())-Float.parseFloat(orderAmount);
						moneyHintText.setText(DensityUtils.getString(context, "zh_card_string_duo")+value+DensityUtils.getString(context, "zh_card_string_exchange")+value+DensityUtils.getString(context, "zh_card_string_cun"));
					}else if(type.equals("ZHReChargeView")||type.equals("ZHRechargeLandView")){
						// For recharge types, the hint shows the selected face value parsed as an
						// integer; a selection of "100" prints 100.
						moneyHintText.setText(DensityUtils.getString(context, "zh_card_string_recharge")+Integer.parseInt(amountSelector.getMoney())+DensityUtils.getString(context, "zh_card_string_recharge_ge"));
					}
					
				}
			});
	        // Face values offered by the selector, keyed by position 0 to 7 and rising from 10 to
	        // 500; setData also receives the amount due and the type so the selector can work from
	        // them.
	        Map medals= new HashMap();
	        medals.put(0, "10");
	        medals.put(1, "20");
	        medals.put(2, "30");
	        medals.put(3, "50");
	        medals.put(4, "100");
	        medals.put(5, "200");
	        medals.put(6, "300");
	        medals.put(7, "500");
	       
			if(type.equals("ZHPayOrientView")||type.equals("ZHPayLandView")){
				amountSelector.setData(Float.parseFloat(orderAmount),type,medals);
			}else if(type.equals("ZHReChargeView")||type.equals("ZHRechargeLandView")){
				amountSelector.setData(Float.parseFloat(rechargeAmount),type,medals);
			}
			moneyLayout2.addView(amountSelector);
			
			// For pay types the hint stays empty until a value is picked; recharge types show the
			// current selection at once.
			moneyHintText = new TextView(context);
			moneyHintText.setTextColor(-1507071);
			moneyHintText.setLayoutParams(matchWarpParams);
			if(type.equals("ZHReChargeView")||type.equals("ZHRechargeLandView")){
				moneyHintText.setText(DensityUtils.getString(context, "zh_card_string_recharge")+Integer.parseInt(amountSelector.getMoney())+DensityUtils.getString(context, "zh_card_string_recharge_ge"));
			}
			
				moneyLayout.addView(moneyLabel);
				moneyLayout.addView(moneyLayout2);
				moneyLayout.addView(moneyHintText);
				ll.addView(moneyLayout);

				ImageView line2 = new ImageView(context);
				line2.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
				line2.setLayoutParams(matchWarpParams);
				ll.addView(line2);
				//充值卡号
				LinearLayout cardNumLayout = new LinearLayout(context);
				cardNumLayout.setGravity(Gravity.CENTER_VERTICAL);
				cardNumLayout.setPadding(DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context), DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context));
				cardNumLayout.setLayoutParams(matchWarpParams);
				
				TextView cardNum = new TextView(context);
				cardNum.setText(DensityUtils.getString(context, "zh_card_number"));
				cardNum.setTextColor(-13421773);
				cardNum.setLayoutParams(warpContent);
				cardNumLayout.addView(cardNum);
				
				cardNumberInput = new EditText(context);
				cardNumberInput.setHint(DensityUtils.getString(context,
						"zh_card_number_hint"));
				cardNumberInput.setTextSize(DensityUtils.scaleTextSize(8, context));
				cardNumberInput.setBackgroundDrawable(null);
				cardNumberInput.setLayoutParams(matchWarpParams);
				cardNumberInput.setSingleLine(true);
				cardNumLayout.addView(cardNumberInput);
				
				ll.addView(cardNumLayout);

				ImageView line3 = new ImageView(context);
				line3.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
				line3.setLayoutParams(matchWarpParams);
				ll.addView(line3);
				//充值卡密码
				LinearLayout cardPwdLayout = new LinearLayout(context);
				cardPwdLayout.setGravity(Gravity.CENTER_VERTICAL);
				cardPwdLayout.setPadding(DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context), DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context));
				cardPwdLayout.setLayoutParams(matchWarpParams);
				
				TextView cardPwdLabel = new TextView(context);
				cardPwdLabel.setText(DensityUtils.getString(context, "zh_card_pwd"));
				cardPwdLabel.setTextColor(-13421773);
				cardPwdLabel.setLayoutParams(warpContent);
				cardPwdLayout.addView(cardPwdLabel);
				
				cardPasswordInput = new EditText(context);
				cardPasswordInput.setHint(DensityUtils.getString(context,
						"zh_card_pwd_hint"));
				cardPasswordInput.setTextSize(DensityUtils.scaleTextSize(8, context));
				cardPasswordInput.setBackgroundDrawable(null);
				cardPasswordInput.setSingleLine(true);
				cardPasswordInput.setLayoutParams(matchWarpParams);
				cardPwdLayout.addView(cardPasswordInput);
				
				ll.addView(cardPwdLayout);
				
				ImageView line4 = new ImageView(context);
				line4.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
				line4.setLayoutParams(matchWarpParams);
				ll.addView(line4);
				
				TextView noticeText = new TextView(context);
				// Turns literal backslash-n sequences in the resource string into real line
				// breaks, so the notice can span several lines.
				String str = DensityUtils.getString(context, "zh_card_notice").replace("\\n", "\n");
				noticeText.setText(str);
				noticeText.setPadding(DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context), DensityUtils.dip2px(10, context),
						DensityUtils.dip2px(10, context));
				noticeText.setTextColor(-1507071);
				noticeText.setLayoutParams(warpContent);
				ll.addView(noticeText);

				Button buildOrderButton = new Button(context);
				buildOrderButton.setId(1052677);
				LinearLayout.LayoutParams sureParam = new LinearLayout.LayoutParams(
						-1, DensityUtils.dip2px(42, context));
				sureParam.bottomMargin = DensityUtils.dip2px(10, context);
				sureParam.topMargin = DensityUtils.dip2px(10, context);
				sureParam.leftMargin = DensityUtils.dip2px(50, context);
				sureParam.rightMargin = DensityUtils.dip2px(50, context);
				buildOrderButton.setBackgroundDrawable(DensityUtils.createColorSelector(-3865317, -511957));
				buildOrderButton.setText(DensityUtils.getString(context,
						"zh_card_btnsure"));
				buildOrderButton.setTextColor(-1);
				buildOrderButton.setTextSize(DensityUtils.scaleTextSize(9, context));
				buildOrderButton.setLayoutParams(sureParam);
				buildOrderButton.setOnClickListener(this);
				ll.addView(buildOrderButton);
				
				// Content of the card type dropdown: a white container holding the list, which the
				// popup below displays.
				cardTypeLayout = new RelativeLayout(context);
				RelativeLayout.LayoutParams al = new RelativeLayout.LayoutParams(
						-2,
						-2);
				cardTypeLayout.setBackgroundColor(-1);
				cardTypeLayout.setLayoutParams(al);
				ListView cardTypeList = new ListView(context);
				cardTypeList.setId(1048593);
				RelativeLayout.LayoutParams cardTypeListParam = new RelativeLayout.LayoutParams(
						-1, -2);

				cardTypeList.setCacheColorHint(0);
				cardTypeList.setBackgroundColor(-1);
				cardTypeList.setFadingEdgeLength(0);
				cardTypeList.setScrollBarStyle(0);
				cardTypeList.setDivider(new ColorDrawable(-13421773));
				cardTypeList.setLayoutParams(cardTypeListParam);
				cardTypeLayout.addView(cardTypeList);

				// The adapter receives this view so that a row click can update cardTypeText and
				// close the popup.
				MyCardTypeAdapter cardTypeAdapter = new MyCardTypeAdapter(this,
						context);
				cardTypeList.setAdapter(cardTypeAdapter);
				WindowManager wm = (WindowManager) cardType.getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				// The popup starts 350 pixels wide, but onClick resets its width to the selector's
				// measured width before each show.
				cardTypePopup = new PopupWindow(cardTypeLayout,
						350, -2);
				cardTypePopup.setBackgroundDrawable(new ColorDrawable(-1));
				cardTypePopup
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				// A background drawable together with outside-touchable and focusable lets a touch
				// outside the popup, or Back, dismiss it.
				cardTypePopup.setOutsideTouchable(true);
				cardTypePopup.setFocusable(true);
				cardTypePopup.update();
				// Restores the down arrow however the popup closes, whether by a row click, an
				// outside touch or Back.
				cardTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						cardTypeArrow.setBackgroundDrawable(resources
								.getDrawable("zh_btn_arrow_down.png"));
					}
				});
		return rl;
	}
	@Override
	protected final void onDestroy() {
		if(payOrderManager != null){
			payOrderManager.removeOnPayListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == 1052678) {
			// Opens only when hidden. The width is read at click time, after layout, so the
			// dropdown lines up with the selector box; the arrow then points up until dismissal.
			if (!cardTypePopup.isShowing()) {
				int w = cardTypeSelector.getWidth();
				cardTypePopup.setWidth(w);
				cardTypePopup.showAsDropDown(cardTypeSelector);
				cardTypeArrow.setBackgroundDrawable(resources
						.getDrawable("zh_btn_arrow_up.png"));
			}
		} else if (v.getId() == 1052674) {

			// PayManager is told the pay flow has ended before the view closes, whichever type is
			// showing.
			PayManager.getInstance().notifyPayEnd();
			finish();

		} else if (v.getId() == 1052677) {
			// Both fields must be non-empty and at most 26 characters long. For example, a
			// 27-character number or an empty password only sends code 112 for a toast, and
			// nothing is submitted.
			if (cardNumberInput.getText().toString().length() > 26
					|| cardNumberInput.getText().toString().equals("")
					|| cardPasswordInput.getText().toString().length() > 26
					|| cardPasswordInput.getText().toString().equals("")) {
				payHandler.sendEmptyMessage(112);
			} else {
				if (type.equals("ZHPayOrientView")||type.equals("ZHPayLandView")) {
					// The listener is registered before payByCard so that the result callbacks
					// reach this view.
					payOrderManager.addOnPayListener(this);
					payOrderManager.payByCard(cardTypeText.getTag().toString(), cardNumberInput.getText().toString(), 
							cardPasswordInput.getText().toString(), amountSelector.getMoney(), voucher);
					
				} else if (type.equals("ZHReChargeView")||type.equals("ZHRechargeLandView")) {
					// Recharge passes the selected amount as a float, the CARD type index, the
					// card type code from the tag, both inputs, and data entries 2 to 4 from the
					// list read in buildView.
					List list = (List) this.data;
					payManager.recharge(Float.parseFloat(amountSelector.getMoney()), (Activity) context, PayType.CARD.getIndex(),
						cardTypeText.getTag().toString(), cardNumberInput.getText().toString(), 
						cardPasswordInput.getText().toString(), (String) list.get(2), (String) list.get(3), (String) list.get(4));
				}
			}
		}	
	}
	/**
	 * Lists the three card types from string resources; row order fixes the code each selection
	 * stores, since the code is position+1.
	 */
	public class MyCardTypeAdapter extends BaseAdapter {
		ArrayList cardTypes; private Context context;
		final ZHPayCardView cardView;
		public MyCardTypeAdapter(final ZHPayCardView view,
				final Context context) {
			cardView = view;
			this.context = context;
			cardTypes = new ArrayList();
			cardTypes.add(DensityUtils.getString(context,"zh_card_type_yidong"));
			cardTypes.add(DensityUtils.getString(context,"zh_card_type_dianxin"));
			cardTypes.add(DensityUtils.getString(context,"zh_card_type_liantong"));
		}

		public int getCount() {
			return cardTypes.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			LinearLayout layout;
			// A recycled row keeps its label through the ViewHolder tag, so only new rows build
			// views.
			if (convertView != null) {
				layout = (LinearLayout) convertView;
				holder = (ViewHolder) convertView.getTag();
			} else {			
				holder = new ViewHolder();
				layout = new LinearLayout(context);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						-1, -2);
				layout.setBackgroundDrawable(DensityUtils.createColorSelector(-3865317,-1));
				layout.setPadding(DensityUtils.dip2px(5, context),
						DensityUtils.dip2px(6, context), DensityUtils.dip2px(6, context),
						DensityUtils.dip2px(5, context));
				layout.setMinimumHeight(DensityUtils.dip2px(40, context));
				layout.setLayoutParams(param);
				holder.label = new ZHAlwaysMarqueeTextView(context);
				LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
						-1, -2);
				textParam.gravity = 16;
				textParam.leftMargin = DensityUtils.dip2px(10, context);
				textParam.weight = 1.0F;
				holder.label.setSingleLine();
				holder.label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				holder.label.setTextColor(-13421773);
				holder.label.setTextSize(DensityUtils.scaleTextSize(7, context));
				holder.label.setLayoutParams(textParam);
				layout.addView(holder.label);
				layout.setTag(holder);
			}
			holder.label.setText((CharSequence) cardTypes
					.get(position));
			// The listener is set on every call because a recycled row may now show a different
			// position.
			layout.setOnClickListener(new OnClickListener() {
			
				public void onClick(View v) {
				// Copies the row label into the selector, stores position+1 as the card type code,
				// closes the popup if it is showing, and resets the arrow.
				cardView.cardTypeText.setText((CharSequence) cardTypes
							.get(position));
					cardView.cardTypeText.setTag(position + 1);
				if (cardView.cardTypeLayout.isShown())
						cardView.cardTypePopup.dismiss();
				cardView.cardTypeArrow.setBackgroundDrawable(cardView.resources
								.getDrawable("zh_btn_arrow_down.png"));
					
				}
			});
			return layout;
		}
	}

	/**
	 * Caches the row label so recycled rows can be relabelled without looking up their child
	 * views.
	 */
	public class ViewHolder {
		TextView label;
	};
	
	@Override
	public void onPaySuccess(ZHPayOrderInfo info) {
		if(!((Activity) context).isFinishing()){
			errorCode = 0;
			loadingDialog.show();
			loadingDialog.hideProgress();
			loadingDialog.showConfirmButton();
			loadingDialog.setMessage(DensityUtils.getString(context, "zh_pay_buy")+productName+DensityUtils.getString(context, "zh_pay_success"));
		}
	}
	@Override
	public void onPayFailed(ZHPayOrderInfo info,
			ZHErrorInfo error) {
		if(!((Activity) context).isFinishing()){
			loadingDialog.show();
			loadingDialog.showConfirmButton();
			loadingDialog.hideProgress();
			errorCode=error.code;
			// For ERROR_SHOW_DESC_ONLY, only the error's desc is shown; any other code wraps desc
			// in the purchase-failed message with the product name. The code is kept in either
			// case for the confirm button.
			if(errorCode==ErrorCodes.ERROR_SHOW_DESC_ONLY){
				loadingDialog.setMessage(error.desc);
			}else{
				loadingDialog.setMessage(DensityUtils.getString(context, "zh_pay_buy")+productName+DensityUtils.getString(context, "zh_pay_fail")+error.desc);
			}
		}
	}
	
}
