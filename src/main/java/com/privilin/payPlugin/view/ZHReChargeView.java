/*
 * Builds the portrait recharge screen inside keyboardLayout: a title bar, a fixed-height
 * ScrollView and a bottom bar showing rechargeMoney. initSubViews assembles everything in one
 * pass. The scrolling body holds an account card (user name, privilin balance, VIP level), the
 * hidden props section, the amount title, activitySection, the payment types and a customer
 * service line. buildInfoRow also keeps the balance and VIP value views in privilinMoneyText and
 * vipLevelText. getItemCount gives the screen width less the side margins.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.views.KeyboardLayout;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;

public class ZHReChargeView extends BaseRechargeView {
    public ZHReChargeView(ViewHost viewHost, Context context) {
        super(viewHost, context);
    }

    /**
     * The label and value colors are the reverse of the pay screen's rows. After the row is built,
     * its label is compared with the localized strings, and the value view is kept in
     * privilinMoneyText or vipLevelText. Any other label keeps no reference.
     */
    private LinearLayout buildInfoRow(String label, String value, LinearLayout.LayoutParams rowParams) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(0);
        row.setLayoutParams(rowParams);
        TextView labelView = new TextView(mContext);
        labelView.setTextColor(-3865317);
        labelView.setTextSize(textSize.getSmallTextSize());
        labelView.setText(label);
        TextView valueView = new TextView(mContext);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        valueView.setTextColor(-10855846);
        valueView.setTextSize(textSize.getSmallTextSize());
        valueView.setText(value);
        row.addView(labelView);
        row.addView(valueView);
        if (label.equals(DensityUtils.getString(mContext, "zh_privilin_money_no"))) {
            privilinMoneyText = valueView;
        }
        if (label.equals(DensityUtils.getString(mContext, "vip_level"))) {
            vipLevelText = valueView;
        }
        return row;
    }

    @Override
    protected final void initSubViews() {
        // The scroll height leaves room for a 50 dp title bar and a 50 dp bottom bar. Example: if
        // dp(50) yields 150 and screenHeight is 1920, contentHeight is 1920 − 300 = 1620.
        int contentHeight = screenHeight - (DensityUtils.dp(50, mContext) * 2);
        this.keyboardLayout = payComponent.createRootLayout();
        this.keyboardLayout.addView(payComponent.createTitleBar(DensityUtils.getString(mContext, "zh_recharge_center"), 50, this));
        // keyboardLayout2 is the same root object, held so the ScrollView can be added to it at
        // the end.
        KeyboardLayout keyboardLayout2 = this.keyboardLayout;
        ScrollView scrollView = new ScrollView(mContext);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-1, contentHeight);
        // Rule 3 is RelativeLayout.BELOW, so the ScrollView sits under the view with id 1048579.
        scrollParams.addRule(3, 1048579);
        scrollView.setLayoutParams(scrollParams);
        LinearLayout scrollContent = new LinearLayout(mContext);
        scrollContent.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scrollContent.setOrientation(1);
        ZHUserInfo userInfo = ZHLoginSDK.getInstance().getUserInfo();
        LinearLayout card = new LinearLayout(mContext);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
        cardParams.topMargin = DensityUtils.dp(15, mContext);
        card.setLayoutParams(cardParams);
        card.setOrientation(1);
        card.setBackgroundDrawable(DensityUtils.createColorDrawable(-1, Paint.Style.FILL, mContext));
        LinearLayout accountSection = new LinearLayout(mContext);
        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(-1, -2);
        accountParams.setMargins(DensityUtils.dp(10, mContext), DensityUtils.dp(10, mContext), DensityUtils.dp(0, mContext), DensityUtils.dp(10, mContext));
        accountSection.setLayoutParams(accountParams);
        accountSection.setOrientation(0);
        // infoParams, with its 20 dp right margin, is shared by the user row and the VIP row.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(-2, -2);
        infoParams.rightMargin = DensityUtils.dp(20, mContext);
        // Reads the localUserName field directly. When it is null or empty the row shows
        // getUserName; otherwise it shows getLocalUserName.
        String localUserName = ZHUserInfo.getInstance().localUserName;
        String nickname = (localUserName == null || "".equals(localUserName)) ? ZHUserInfo.getInstance().getUserName() : ZHUserInfo.getInstance().getLocalUserName();
        accountSection.addView(buildInfoRow(DensityUtils.getString(mContext, "zh_user_id"), nickname, infoParams));
        LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(-2, -2);
        // The value view of this balance row becomes privilinMoneyText through the label match in
        // buildInfoRow.
        accountSection.addView(buildInfoRow(DensityUtils.getString(mContext, "zh_privilin_money_no"), String.valueOf(privilinMoney), balanceParams));
        LinearLayout vipSection = new LinearLayout(mContext);
        LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(-1, -2);
        vipParams.setMargins(DensityUtils.dp(10, mContext), DensityUtils.dp(10, mContext), DensityUtils.dp(0, mContext), DensityUtils.dp(10, mContext));
        vipSection.setLayoutParams(vipParams);
        vipSection.setOrientation(0);
        // The VIP level comes from the ZHLoginSDK user info, while the name above comes from
        // ZHUserInfo.getInstance().
        vipSection.addView(buildInfoRow(DensityUtils.getString(mContext, "vip_level"), userInfo.getViplevel(), infoParams));
        card.addView(accountSection);
        card.addView(vipSection);
        this.activitySection = createPreferentialContainer();
        this.propsSection = createPropsHeader();
        // The props section starts hidden (8 is View.GONE).
        this.propsSection.setVisibility(8);
        scrollContent.addView(card);
        scrollContent.addView(this.propsSection);
        scrollContent.addView(createPayMoneyTitle());
        scrollContent.addView(this.activitySection);
        scrollContent.addView(payComponent.createSectionTitle("zh_choice_paytype"));
        scrollContent.addView(createPayTypeList());
        TextView versionText = new TextView(mContext);
        versionText.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtils.dp(30, mContext)));
        versionText.setGravity(17);
        versionText.setBackgroundDrawable(DensityUtils.createColorDrawable(-1052689, Paint.Style.FILL, mContext));
        versionText.setTextColor(-10066330);
        versionText.setTextSize(textSize.getNormalTextSize());
        versionText.setText(DensityUtils.getString(mContext, "zh_qq2") + ZHLoginSDK.getInstance().getCustomServicePhone());
        scrollContent.addView(versionText);
        // scrollContent is attached only after all its children are added. It is the ScrollView's
        // single child.
        scrollView.addView(scrollContent);
        keyboardLayout2.addView(scrollView);
        this.bottomLayout = payComponent.createBottomBar(50, this.rechargeMoney, false, this);
        this.keyboardLayout.addView(this.bottomLayout);
        // Selection and binding run after the bottom bar is attached, so the whole tree is in
        // place.
        initSelection(this.payTypeList, this.keyboardLayout);
        bindViews(this.keyboardLayout);
        this.keyboardLayout.setBackgroundColor(-1052689);
    }

    @Override
    protected final int getItemCount() {
        // Screen width less a 20 dp margin on each side. Example: screenWidth 1080 with dp(20)
        // yielding 60 gives 1080 − 120 = 960.
        return this.screenWidth - (DensityUtils.dp(20, this.mContext) * 2);
    }
}
