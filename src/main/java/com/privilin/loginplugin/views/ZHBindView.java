/*
 * Builds and drives one form screen that binds a phone or email to the current user or resets a
 * forgotten password, chosen by the enum passed as the view's data. createView lays out an account
 * field with a get-code button, a code field, an optional pair of password fields and a submit
 * button, and wires all three buttons to onClick through their view ids. The get-code click
 * validates the account and starts a SendCodeTask. The submit click validates the account, the
 * code and, when required, the passwords, then starts either a ForgotPwdTask or a BindTask.
 * Results return through the listener callbacks, which restore the buttons, show toasts, start a
 * countdown or finish the screen. A successful bind also requests fresh user info, and its money
 * value is stored on the SDK's user record.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.TaskListener;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.callback.OnPasswordForgotListener;
import com.privilin.loginplugin.callback.OnSafeUpListener;
import com.privilin.loginplugin.callback.OnSendCodeListener;
import com.privilin.loginplugin.protocols.BindProtocol;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.loginplugin.tasks.BindTask;
import com.privilin.loginplugin.tasks.ForgotPwdTask;
import com.privilin.loginplugin.tasks.SendCodeTask;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener and as the listener for the send-code, bind and reset requests,
 * so every callback reads and updates the same widget fields. BindProtocol's result comes back
 * through onComplete.
 */
public final class ZHBindView extends BaseView implements View.OnClickListener, TaskListener, OnPasswordForgotListener, OnSafeUpListener, OnSendCodeListener {

	private ImageButton closeButton;
	private EditText accountInput;
	/**
	 * Disabled while a code request is outstanding; onSendCodeFailed and onSafeUpFailed enable it
	 * again.
	 */
	Button getAuthCodeButton;
	private EditText authCodeInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	Button bindButton;
	/**
	 * Task references are kept only so onDestroy can cancel whichever requests were started; each
	 * new click overwrites the stored reference.
	 */
	private SendCodeTask sendCodeTask;
	private BindTask bindTask;
	private ForgotPwdTask forgotPwdTask;
	
	/**
	 * Copied from the SDK user in createView; only a value of 0 keeps the password section visible
	 * in the bind flows.
	 */
	private int secureLevel;

	public ZHBindView(ViewHost host, Context context, Object data) {
		super(host, context, data);
		
	}

	/**
	 * Attaches an InputWatcher to the field and skips a null field; createView calls it on all
	 * four inputs.
	 */
	private static void addInputWatcher(EditText editText) {
        if (editText != null)
            editText.addTextChangedListener(new InputWatcher(editText));
    }

    public static String filterInput(String value) {
        Pattern ptn = Pattern.compile("[^a-zA-Z0-9@_.#]");
        Matcher m = ptn.matcher(value);
        value = m.replaceAll("").trim();
        return value;
    }
    
    /**
     * Passed as the type when validating the confirm field; any non-zero type makes an empty value
     * show the confirm-password prompt instead of the first-password prompt.
     */
    private int passwordMode = 1;

	/**
	 * Checks the account text against the format the flow needs and shows a toast naming the
	 * problem, returning false on empty or malformed input. For ForgotPwd an email check runs
	 * first and a phone check second, so either kind passes. A null type matches no branch and
	 * returns true.
	 */
	private boolean validateAccount(ZHBindView$BindViewType bindViewType, String accountString) {
		boolean result = true;
		if (bindViewType == ZHBindView$BindViewType.bindEmail) {
			boolean emailRegExp = false;
			// Null and empty text get the "enter an email" prompt rather than the format error.
			if (accountString != null && !accountString.equals("")) {
				// 邮箱格式验证
				if (!DensityUtils.isEmail(accountString)) {
					Toast.makeText(context, "请输入正确的邮箱地址", 0).show();
				} else {
					emailRegExp = true;
				}
			} else {
				Toast.makeText(context, "请输入邮箱地址", 0).show();
			}
			if (!emailRegExp) {
				result = false;
			}
		} else if (bindViewType == ZHBindView$BindViewType.bindPhone) {
			boolean phoneRegExp = false;
			// 手机格式验证
			if (accountString != null && !accountString.equals("")) {
				if (!DensityUtils.isPhone(accountString)) {
					Toast.makeText(context, "请输入正确的手机号", 0).show();
				} else {
					phoneRegExp = true;
				}
			} else {
				Toast.makeText(context, "请输入手机号", 0).show();
			}
			if (!phoneRegExp) {
				result = false;
			}
		}else if (bindViewType == ZHBindView$BindViewType.ForgotPwd) {
			boolean phoneEmailRegExp = false;
			// 手机或邮箱格式验证
			if (accountString != null && !accountString.equals("")) {
				boolean isMatched = false;
				isMatched = DensityUtils.isEmail(accountString);
				if (!isMatched) {
					isMatched = DensityUtils.isPhone(accountString);
				}
				if (!isMatched) {
					Toast.makeText(context, "请输入正确的手机/邮箱", 0).show();
				} else {
					phoneEmailRegExp = true;
				}
			} else {
				Toast.makeText(context, "请输入手机/邮箱", 0).show();
			}
			if (!phoneEmailRegExp) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Accepts 6 to 16 characters that DensityUtils.isLetterOrDigit allows: "abc12" (5 chars) fails
	 * and "abc123" passes. On empty input, type 0 picks the first-password prompt, which asks the
	 * user to set a password when their secureLevel is 0. Any other type asks for the
	 * confirmation.
	 */
	private boolean validatePassword(String passwordString, int type) {
		boolean result = false;
		// 密码不能为空
		if (passwordString != null && !passwordString.equals("")) {
			if (passwordString.length() < 6 || passwordString.length() > 16 || !DensityUtils.isLetterOrDigit(passwordString)) {
				ToastHelper.makeText(context, "请输入6-16位字母或数字", 0).show();
			}else {
				result = true;
			}
		} else {
			if (type == 0) {

				if (ZHLoginSDK.getInstance().getUserInfo() != null && ZHLoginSDK.getInstance().getUserInfo().secureLevel == 0) {
					Toast.makeText(context, "请设置密码", 0).show();
				} else {
					Toast.makeText(context, "请输入密码", 0).show();
				}

			} else {
				Toast.makeText(context, "请输入确认密码", 0).show();
			}
		}

		return result;
	}
	
	/**
	 * Dispatches on the ids assigned in createView: 1056777 is the close button, 1056770 the
	 * get-code button and 1056772 the bind button. Clicks from any other view do nothing.
	 */
	@Override  
    public void onClick(View v) {  
		if(v.getId() == 1056777){
			// Disabling the button first stops repeat taps from calling close again while the view
			// closes.
			closeButton.setEnabled(false);
			this.close();
			return;
		}else if(v.getId() == 1056770){
			String emailOrPhoneString = accountInput.getText().toString();
			// data is the enum handed to the constructor; any other type here throws
			// ClassCastException.
			ZHBindView$BindViewType bindViewType = (ZHBindView$BindViewType) data;
			int type = 1;
			if (validateAccount(bindViewType, emailOrPhoneString)) {
				// ForgotPwd sends type 2 and no user id. The bind flows send type 1 with the
				// current user's id. The typed account text is sent as the last argument in both
				// cases.
				if (bindViewType == ZHBindView$BindViewType.ForgotPwd) {
					type = 2;
					emailOrPhoneString = null;
				} else {
					emailOrPhoneString = ZHLoginSDK.getInstance().getUserInfo().getUserId();
				}
				
			    sendCodeTask = new SendCodeTask(context);  
	            sendCodeTask.sendCode(this, emailOrPhoneString, type,accountInput.getText().toString());  
	              
	            // Both buttons take the inactive background and stay disabled until
	            // onSendCodeSuccess or onSendCodeFailed restores them.
	            getAuthCodeButton.setEnabled(false);  
	            getAuthCodeButton.setText("正在获取");  
	            getAuthCodeButton.setBackgroundDrawable(DensityUtils.createButtonBackground(-3865317,  
	                    -10855846));  
	              
	            bindButton.setEnabled(false);  
	            bindButton.setBackgroundDrawable(DensityUtils.createButtonBackground(-3865317,  
	                    -10855846));  
			}
			return;
		}else if(v.getId() == 1056772){
			String accountString = accountInput.getText().toString();
			String codeString = authCodeInput.getText().toString();
			String passwordString = passwordInput.getText().toString();
			String confirmPasswordString = confirmPasswordInput.getText().toString();
			ZHBindView$BindViewType bindViewType = (ZHBindView$BindViewType) data;
			// Validation runs in order: account format, a non-empty code, then passwords. The
			// first failure shows its toast and nothing is sent.
			if (validateAccount(bindViewType, accountString)) {

				if (codeString == null || codeString.equals("")) {
					Toast.makeText(context, "请输入验证码", 0).show();
				} else {
					boolean passwordRegExp = true;
					// && binds tighter than ||, so ForgotPwd requires passwords even when there is
					// no user info. Outside those cases, both password values are set to null
					// before the request.
					if (ZHLoginSDK.getInstance().getUserInfo() != null && ZHLoginSDK.getInstance().getUserInfo().secureLevel == 0 || bindViewType == ZHBindView$BindViewType.ForgotPwd) {
						// Short-circuit: if the first password fails, the confirm field is not
						// checked, so only one toast appears.
						if (!validatePassword(passwordString, 0) || !validatePassword(confirmPasswordString, passwordMode)) {
							passwordRegExp = false;
						}
					} else {
						confirmPasswordString = null;
						passwordString = null;
					}
					if (passwordRegExp) {
						if (bindViewType == ZHBindView$BindViewType.ForgotPwd) {
							forgotPwdTask = new ForgotPwdTask(context);
							forgotPwdTask.resetPassword(this, passwordString, confirmPasswordString, codeString, accountString);
						} else {
							bindTask = new BindTask(context);  
				            bindTask.bind(this, passwordString, confirmPasswordString, codeString, accountString, "1");  
						}
					}
				}

				
			}
			return;
		} 
        
    }
	
	/**
	 * Builds the widget tree. A padded full-screen RelativeLayout centres a 390dp-wide ScrollView,
	 * which holds a panel with a rounded background behind the main form. Sections are stacked
	 * with BELOW rules on ids 1056769, 1056771 and 1056773, so an id change must be matched in
	 * those rules and in onClick.
	 */
	@Override
	protected View createView(ViewHost host, Context context) {
		// Created here because onSendCodeSuccess starts it and needs it to exist before any code
		// request returns.
		countdownTimer = new CountdownTimer(this);
		ResourceHelper rh = ResourceHelper.getInstance(context);
		RelativeLayout mainContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainContainer.setPadding(DensityUtils.dip2px(10, context),
				DensityUtils.dip2px(10, context), DensityUtils.dip2px(10, context),
				DensityUtils.dip2px(10, context));
		mainContainer.setLayoutParams(layoutParams);
		
		ScrollView containerScrollView = new ScrollView(context);
		RelativeLayout.LayoutParams containerScrollViewLayoutParams = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(390, context),
				LayoutParams.WRAP_CONTENT);
		containerScrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		containerScrollView
				.setLayoutParams(containerScrollViewLayoutParams);
		containerScrollView.setVerticalScrollBarEnabled(false);
		containerScrollView.setHorizontalScrollBarEnabled(false);
		containerScrollView.setBackgroundDrawable(DensityUtils.createShapeDrawable(
				-1, Paint.Style.FILL, context));
		mainContainer.addView(containerScrollView);
		RelativeLayout panelContainer = new RelativeLayout(context);
		panelContainer
				.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		containerScrollView.addView(panelContainer);
		
		// 主面板
		RelativeLayout mainView = new RelativeLayout(context);
		RelativeLayout.LayoutParams mainViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mainViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainView.setLayoutParams(mainViewLayoutParams);
		mainView.setPadding(DensityUtils.dip2px(0, context),
				DensityUtils.dip2px(0, context), DensityUtils.dip2px(0, context),
				DensityUtils.dip2px(25, context));
		
		closeButton = new ImageButton(context);
		closeButton.setId(1056777);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(30, context),
				DensityUtils.dip2px(30, context));
		closeButtonParams.topMargin = DensityUtils.dip2px(5, context);
		closeButtonParams.rightMargin = DensityUtils.dip2px(5, context);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setPadding(
				DensityUtils.dip2px(5, context),
				DensityUtils.dip2px(5, context),
				DensityUtils.dip2px(5, context),
				DensityUtils.dip2px(5, context));
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeButton.setImageDrawable(DensityUtils.createSelector(rh
				.getDrawable("close_w_normal.png"), rh
				.getDrawable("close_w_press.png"), null));
		closeButton.setLayoutParams(closeButtonParams);
		// 标题
		TextView loginTitleText = new TextView(context);
		loginTitleText.setId(1056769);
		RelativeLayout.LayoutParams loginTitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loginTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loginTitleLayoutParams.topMargin = DensityUtils.dip2px(10, context);
		loginTitleLayoutParams.bottomMargin = DensityUtils.dip2px(10, context);
		loginTitleText.setTextColor(-10855846);
		loginTitleText.setTextSize(DensityUtils.scaleTextSize(13, context));
		loginTitleText.setText(DensityUtils.getString(context, "zh_login_title"));
		loginTitleText.setLayoutParams(loginTitleLayoutParams);
		
		
		LinearLayout accountView = new LinearLayout(context);
		accountView.setId(1056771);
		RelativeLayout.LayoutParams accountViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		accountViewLayoutParams.addRule(RelativeLayout.BELOW, 1056769);
		accountViewLayoutParams.leftMargin = DensityUtils.dip2px(30, context);
		accountViewLayoutParams.rightMargin = DensityUtils.dip2px(30, context);
		
		accountView.setOrientation(LinearLayout.VERTICAL);
		accountView.setLayoutParams(accountViewLayoutParams);

		LinearLayout accountInputView = new LinearLayout(context);
		LinearLayout.LayoutParams accountInputViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		accountInputView.setLayoutParams(accountInputViewLayoutParams);
		accountInputView.setPadding(0, DensityUtils.dip2px(10, context), 0, DensityUtils.dip2px(10, context));
		
		// Shared by accountInput, authCodeInput and passwordInput: full width and 40dp tall.
		// Weight 1 lets the account field share its horizontal row with the 75dp code button.
		LinearLayout.LayoutParams accountInputParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DensityUtils.dip2px(40, context));
		accountInputParams.weight = 1;
		accountInput = new EditText(context);
		accountInput.setGravity(Gravity.LEFT);
		// Only the last setGravity counts; TextView adds start alignment when no horizontal
		// gravity is given, so the text is left-aligned and vertically centred.
		accountInput.setGravity(Gravity.CENTER_VERTICAL);
		accountInput.setSingleLine(true);
		accountInput.setTextSize(DensityUtils.scaleTextSize(
				11, context));
		accountInput.setTextColor(-10855846);
		accountInput.setBackgroundDrawable(DensityUtils.createSelector(DensityUtils.createRoundRect(
				2, -2236963,
				-1118482, 6), null, DensityUtils.createRoundRect(
				2, -511957,
				-1118482, 6)));
		accountInput.setPadding(DensityUtils.dip2px(5, context), DensityUtils.dip2px(0, context), DensityUtils.dip2px(5, context), DensityUtils.dip2px(0, context));
		accountInput.setLayoutParams(accountInputParams);
		addInputWatcher(accountInput);
		// Sits in the same row as accountInput, 10dp to its right; id 1056770 routes its clicks to
		// the get-code branch of onClick.
		getAuthCodeButton=new Button(context);
		getAuthCodeButton.setId(1056770);
		LinearLayout.LayoutParams codeButtonParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(75, context), DensityUtils.dip2px(40, context));
		codeButtonParams.leftMargin = DensityUtils.dip2px(10, context);
		getAuthCodeButton.setBackgroundDrawable(DensityUtils.createButtonBackground(-3865317, -511957));
		getAuthCodeButton.setTextColor(-1);
		getAuthCodeButton.setPadding(0, 0, 0, 0);
		getAuthCodeButton.setTextSize(DensityUtils.scaleTextSize(11, context));
		getAuthCodeButton.setGravity(Gravity.CENTER);
		getAuthCodeButton.setText(DensityUtils.getString(context, "zh_bind_getAuthCode"));
		getAuthCodeButton.setLayoutParams(codeButtonParams);
		accountInputView.addView(accountInput);
		accountInputView.addView(getAuthCodeButton);
		accountView.addView(accountInputView);
		
		
		authCodeInput = new EditText(context);
		authCodeInput.setGravity(Gravity.LEFT);
		authCodeInput.setGravity(Gravity.CENTER_VERTICAL);
		authCodeInput.setSingleLine(true);
		authCodeInput.setTextSize(DensityUtils.scaleTextSize(
				11, context));
		authCodeInput.setTextColor(-10855846);
		authCodeInput.setBackgroundDrawable(DensityUtils.createSelector(DensityUtils.createRoundRect(
				2, -2236963,
				-1118482, 6), null, DensityUtils.createRoundRect(
				2, -511957,
				-1118482, 6)));
		authCodeInput.setPadding(DensityUtils.dip2px(5, context), 0, DensityUtils.dip2px(5, context), 0);
		authCodeInput.setLayoutParams(accountInputParams);
		addInputWatcher(authCodeInput);
		accountView.addView(authCodeInput);
		
		// Password section: a caption plus the two password fields. Further down, createView hides
		// it unless the user's secureLevel is 0 or the flow is ForgotPwd.
		LinearLayout passwordView = new LinearLayout(context);
		passwordView.setId(1056773);
		RelativeLayout.LayoutParams passwordViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		passwordViewLayoutParams.addRule(RelativeLayout.BELOW, 1056771);
		passwordViewLayoutParams.leftMargin = DensityUtils.dip2px(30, context);
		passwordViewLayoutParams.rightMargin = DensityUtils.dip2px(30, context);
		
		passwordView.setOrientation(LinearLayout.VERTICAL);
		passwordView.setLayoutParams(passwordViewLayoutParams);

		
		TextView setPwdText = new TextView(context);
		LinearLayout.LayoutParams setPwdTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setPwdTextLayoutParams.topMargin = DensityUtils.dip2px(10, context);
		setPwdTextLayoutParams.bottomMargin = DensityUtils.dip2px(10, context);
		setPwdText.setLayoutParams(setPwdTextLayoutParams);
		setPwdText.setTextColor(-10855846);
		setPwdText.setTextSize(DensityUtils.scaleTextSize(10, context));
		setPwdText.setText(DensityUtils.getString(context, "zh_set_pwd"));
		setPwdText.setLayoutParams(setPwdTextLayoutParams);
		
		passwordInput = new EditText(context);
		passwordInput.setGravity(Gravity.LEFT);
		passwordInput.setGravity(Gravity.CENTER_VERTICAL);
		passwordInput.setSingleLine(true);
		passwordInput.setTextSize(DensityUtils.scaleTextSize(
				11, context));
		passwordInput.setTextColor(-10855846);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setBackgroundDrawable(DensityUtils.createSelector(DensityUtils.createRoundRect(
				2, -2236963,
				-1118482, 6), null, DensityUtils.createRoundRect(
				2, -511957,
				-1118482, 6)));
		passwordInput.setHint(DensityUtils.getString(context, "zh_bind_setPPwd"));
		passwordInput.setPadding(DensityUtils.dip2px(5, context), 0, DensityUtils.dip2px(5, context), 0);
		passwordInput.setLayoutParams(accountInputParams);
		addInputWatcher(passwordInput);
		
		// The confirm field gets its own params only to add a 10dp gap above it; size and weight
		// match the shared params.
		confirmPasswordInput = new EditText(context);
		LinearLayout.LayoutParams confirmPasswordLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DensityUtils.dip2px(40, context));
		confirmPasswordLayoutParams.weight = 1;
		confirmPasswordLayoutParams.topMargin = DensityUtils.dip2px(10, context);
		confirmPasswordInput.setLayoutParams(confirmPasswordLayoutParams);
		confirmPasswordInput.setGravity(Gravity.LEFT);
		confirmPasswordInput.setGravity(Gravity.CENTER_VERTICAL);
		confirmPasswordInput.setSingleLine(true);
		confirmPasswordInput.setTextSize(DensityUtils.scaleTextSize(
				11, context));
		confirmPasswordInput.setTextColor(-10855846);
		confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordInput.setBackgroundDrawable(DensityUtils.createSelector(DensityUtils.createRoundRect(
				2, -2236963,
				-1118482, 6), null, DensityUtils.createRoundRect(
				2, -511957,
				-1118482, 6)));
		confirmPasswordInput.setHint(DensityUtils.getString(context, "zh_bind_setPwd_again"));
		confirmPasswordInput.setPadding(DensityUtils.dip2px(5, context), 0, DensityUtils.dip2px(5, context), 0);
		addInputWatcher(confirmPasswordInput);
		
		passwordView.addView(setPwdText);
		passwordView.addView(passwordInput);
		passwordView.addView(confirmPasswordInput);
		
		// 绑定按钮
		bindButton = new Button(context);
		bindButton.setId(1056772);
		RelativeLayout.LayoutParams loginButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(40, context));
		// Anchored below the password section through id 1056773.
		loginButtonLayoutParams.addRule(RelativeLayout.BELOW, 1056773);
		loginButtonLayoutParams.leftMargin = DensityUtils.dip2px(30, context);
		loginButtonLayoutParams.rightMargin = DensityUtils.dip2px(30, context);
		loginButtonLayoutParams.topMargin = DensityUtils.dip2px(10, context);
		bindButton.setTextSize(DensityUtils.scaleTextSize(11, context));
		bindButton.setBackgroundDrawable(DensityUtils.createButtonBackground(-511957, -511957));
		bindButton.setTextColor(-1);
		bindButton.setGravity(Gravity.CENTER);
		bindButton.setText(DensityUtils.getString(context, "zh_bind_bindEmail"));
	    bindButton.setLayoutParams(loginButtonLayoutParams);
	    
		mainView.addView(closeButton);
		// 添加标题
		mainView.addView(loginTitleText);
		// 添加账号输入框
		mainView.addView(accountView);
		// 添加密码输入框
		mainView.addView(passwordView);
		// 添加绑定按钮
		mainView.addView(bindButton);

		// The built background view is added to panelContainer before mainView, so it is drawn
		// underneath the form.
		RoundedBackground mainViewBackground = new RoundedBackground(context,
				mainView, -511957,
				-3865317);
		panelContainer.addView(mainViewBackground.build());
		// 添加主界面容器
		panelContainer.addView(mainView);
		
		
		getAuthCodeButton.setOnClickListener(this);  
        closeButton.setOnClickListener(this);  
        bindButton.setOnClickListener(this);  
        ZHBindView$BindViewType bindViewType = (ZHBindView$BindViewType) data;
        // With no logged-in user, secureLevel stays 0 and the password section stays visible.
        if (ZHLoginSDK.getInstance().getUserInfo() != null) {
        	secureLevel = ZHLoginSDK.getInstance().getUserInfo().getSecureLevel();  
		}
        // Hides the passwords for users with a non-zero level; the ForgotPwd branch below makes
        // them visible again, so these two steps must keep this order.
        if (secureLevel != 0) {
        	passwordView.setVisibility(View.GONE);
		}
        
        authCodeInput.setHint(DensityUtils.getString(context, "zh_bind_authCode_hit"));
        
        // Title, account hint and button label follow the flow type; a null type keeps the
        // defaults set earlier.
        if (bindViewType == ZHBindView$BindViewType.bindEmail) {
            loginTitleText.setText(DensityUtils.getString(context, "zh_bind_bindEmail_title"));
            accountInput.setHint(DensityUtils.getString(context, "zh_bind_bindEmail_account_hint"));
            bindButton.setText(DensityUtils.getString(context, "zh_bind_bindEmail"));
        } else if (bindViewType == ZHBindView$BindViewType.bindPhone) {
        	loginTitleText.setText(DensityUtils.getString(context, "zh_bind_bindPhone_title"));
            accountInput.setHint(DensityUtils.getString(context, "zh_bind_bindPhone_account_hint"));
            bindButton.setText(DensityUtils.getString(context, "zh_bind_bindPhone"));
		}else if (bindViewType == ZHBindView$BindViewType.ForgotPwd) {
			passwordView.setVisibility(View.VISIBLE);
			loginTitleText.setText(DensityUtils.getString(context, "zh_bind_bindPwd_title"));
            accountInput.setHint(DensityUtils.getString(context, "zh_bind_bindPwd_account_hint"));
            bindButton.setText(DensityUtils.getString(context, "zh_bind_bindPwd"));
		}
        
		return mainContainer;
	}

	/**
	 * Cancels each task started from this view and removes this listener from BindProtocol. Fields
	 * still null belong to requests never started and are skipped.
	 */
	@Override
	protected void onDestroy() {
		 if (sendCodeTask != null) {  
	            sendCodeTask.cancel(this);  
	        }  
	          
		 if (bindTask != null) {  
			 bindTask.cancel(this);  
	        }  
		 if (forgotPwdTask != null) {  
			 forgotPwdTask.cancel(this);
		 }
		 if (bindProtocol != null) {
			 bindProtocol.removeListener(this);
		 }
	}

	@Override
	public void onPwdForgotSuccess() {
		finish();
		if (data == ZHBindView$BindViewType.ForgotPwd) {
			ToastHelper.makeText(context, "找回密码成功", 1).show();
		}
		
	}

	@Override
	public void onPwdForgotFailed(ZHErrorInfo zhErrorInfo) {
		if (data == ZHBindView$BindViewType.ForgotPwd) {
			ToastHelper.makeText(context, zhErrorInfo.desc, 1).show();
		}
		
	}
	
	/**
	 * Created in createView and started after each successful code request.
	 */
	private CountdownTimer countdownTimer;  
	@Override  
    public void onSendCodeSuccess() {  
        countdownTimer.start();  
        bindButton.setEnabled(true);  
        bindButton.setBackgroundDrawable(DensityUtils.createButtonBackground(-3865317,  
                -511957));  
    }  
      
    @Override  
    public void onSendCodeFailed(ZHErrorInfo zhErrorInfo) {  
        getAuthCodeButton.setText(DensityUtils.getString(context, "zh_bind_getAuthCode_again"));  
        getAuthCodeButton.setBackgroundDrawable(DensityUtils.createButtonBackground(-3865317,  
                -511957));  
          
        getAuthCodeButton.setEnabled(true);  
        bindButton.setEnabled(true);  
        bindButton.setBackgroundDrawable(DensityUtils.createButtonBackground(-3865317,  
                -511957));  
          
        Toast.makeText(context, zhErrorInfo.desc, Toast.LENGTH_SHORT).show();  
    }  
  
	@Override
	public void onSafeUpSuccess(ZHUserInfo zhUserInfo) {
		finish();
		//更新游戏币值
    	bindProtocol = new BindProtocol(context);
    	bindProtocol.addListener(this);
    	bindProtocol.requestUserInfo();
		if (data == ZHBindView$BindViewType.ForgotPwd) {
			ToastHelper.makeText(context, "密码修改成功", 1).show();
		} else {
			ToastHelper.makeText(context, "绑定成功", 1).show();
			if (ZHLoginSDK.isShowTouristLogin) {
                ZHLoginSDK.isShowTouristLogin = false;
            }
		}
		
		// 绑定成功
        int toSecureLevel = zhUserInfo.secureLevel;
        if (ZHLoginSDK.getInstance().getUserInfo().secureLevel == 0) {// 原来不设密码，现在设置了，用户名格式变成邮箱或者手机号
        	ZHLoginSDK.getInstance().getUserInfo().setLocalUserName(accountInput.getText().toString());
        }  
        // Overwritten only after the check above, because that check needs the old level.
        ZHLoginSDK.getInstance().getUserInfo().setSecureLevel(toSecureLevel);
        new Thread(new RefreshUserRunnable()).start();  
		
	}

	private BindProtocol bindProtocol;
	/**
	 * Bound to the main looper; onComplete sends it an empty message 0 after storing the new money
	 * value.
	 */
	private Handler handler = new UiHandler(context.getMainLooper());
	
	@Override
	public void onSafeUpFailed(ZHErrorInfo zhErrorInfo) {
		getAuthCodeButton.setText(DensityUtils.getString(context, "zh_bind_getAuthCode_again"));  
        getAuthCodeButton.setBackgroundDrawable(DensityUtils.createButtonBackground(-3865317,  
                -511957));  
          
        getAuthCodeButton.setEnabled(true);  
        bindButton.setEnabled(true);  
        bindButton.setBackgroundDrawable(DensityUtils.createButtonBackground(-3865317,  
                -511957));  
          
        ToastHelper.makeText(context, zhErrorInfo.desc, 1).show();
	}
	@Override
	public void onStart() {
		
	}
	@Override
	public void onStop() {
		
	}
	/**
	 * Handles only BindProtocol results. On success, result.data is cast to ZHUserInfo, its money
	 * value is stored on the SDK user and message 0 goes to handler. On failure nothing happens.
	 */
	@Override
	public void onComplete(AsyncTask task, TaskResult result) {
		if (task == bindProtocol) {
			if (result.success) {
				float privilinMoney = ((ZHUserInfo)result.data).getPrivilinMoney();
				ZHLoginSDK.getInstance().getUserInfo().setPrivilinMoney(privilinMoney);
				handler.sendEmptyMessage(0);
			}
		}
		
	}

}
