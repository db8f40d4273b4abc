/*
 * Builds the landscape recharge screen in keyboardLayout. It has a 44 dp title bar, a content row
 * split into a fixed-width left panel and a ScrollView to its right, and a 44 dp bottom bar
 * showing rechargeMoney. The left panel lists user name, privilin balance and VIP level with
 * icons, with the customer service line at its bottom. The ScrollView holds the hidden props
 * section, the amount title, activitySection and the payment types. initSubViews sets panelWidth,
 * which getItemCount subtracts, so getItemCount depends on initSubViews having run first.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.loginplugin.views.KeyboardLayout;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;

public class ZHRechargeLandView extends BaseRechargeView {
    /**
     * Left panel width in dp. It is 0 until initSubViews sets it to 210.
     */
    private int panelWidth;

    public ZHRechargeLandView(ViewHost viewHost, Context context) {
        super(viewHost, context);
    }

    /**
     * Each row is an icon, a label and a value. The passed rowParams is changed in place to centre
     * vertically (gravity 16). Because the caller passes one shared params object, all three rows
     * get this setting.
     */
    private LinearLayout buildInfoRow(String label, String value, LinearLayout.LayoutParams rowParams) {
        LinearLayout row = new LinearLayout(this.mContext);
        row.setOrientation(0);
        rowParams.gravity = 16;
        row.setLayoutParams(rowParams);
        // The icon gets a drawable only for the three known labels. For any other label it stays
        // an empty 14 dp slot.
        ImageView iconView = new ImageView(this.mContext);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtils.dp(14, this.mContext), DensityUtils.dp(14, this.mContext));
        iconParams.rightMargin = DensityUtils.dp(3, this.mContext);
        iconView.setLayoutParams(iconParams);
        TextView labelView = new TextView(this.mContext);
        labelView.setTextColor(-10855846);
        labelView.setTextSize(textSize.getSmallTextSize());
        labelView.setText(label);
        TextView valueView = new TextView(this.mContext);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        valueView.setTextColor(-3865317);
        valueView.setTextSize(textSize.getSmallTextSize());
        valueView.setText(value);
        row.addView(iconView);
        row.addView(labelView);
        row.addView(valueView);
        // Matching by localized label also sets privilinMoneyText and vipLevelText for later updates.
        if (label.equals(DensityUtils.getString(this.mContext, "zh_privilin_money_no"))) {
            this.privilinMoneyText = valueView;
            ResourceHelper resourceHelper = ResourceHelper.getInstance(this.mContext);
            Drawable icon = resourceHelper.getDrawable("ZHPayMoney.png");
            iconView.setImageDrawable(icon);
        } else if (label.equals(DensityUtils.getString(this.mContext, "zh_user_id"))) {
            ResourceHelper resourceHelper2 = ResourceHelper.getInstance(this.mContext);
            Drawable icon2 = resourceHelper2.getDrawable("ZHPayAccount.png");
            iconView.setImageDrawable(icon2);
        } else if (label.equals(DensityUtils.getString(this.mContext, "vip_level"))) {
            this.vipLevelText = valueView;
            ResourceHelper resourceHelper3 = ResourceHelper.getInstance(this.mContext);
            Drawable icon3 = resourceHelper3.getDrawable("ZHVip.png");
            iconView.setImageDrawable(icon3);
        }
        return row;
    }

    @Override
    protected final void initSubViews() {
        this.panelWidth = 210;
        // Subtracts two 44 dp bars, since shifting left by 1 doubles the value. Example: if dp(44)
        // yields 132 and screenHeight is 1080, contentHeight is 1080 − 264 = 816.
        int contentHeight = this.screenHeight - (DensityUtils.dp(44, this.mContext) << 1);
        this.keyboardLayout = this.payComponent.createRootLayout();
        this.keyboardLayout.addView(this.payComponent.createTitleBar(DensityUtils.getString(this.mContext, "zh_recharge_center"), 44, this));
        KeyboardLayout keyboardLayout2 = this.keyboardLayout;
        RelativeLayout contentRow = new RelativeLayout(this.mContext);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, contentHeight);
        // Rule 3 is RelativeLayout.BELOW, which puts the row under the view with id 1048579.
        contentParams.addRule(3, 1048579);
        contentRow.setLayoutParams(contentParams);
        contentRow.setBackgroundColor(-1);
        contentRow.setGravity(1);
        LinearLayout leftPanel = new LinearLayout(this.mContext);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(DensityUtils.dp(this.panelWidth, this.mContext), -1);
        leftPanel.setLayoutParams(leftParams);
        leftPanel.setOrientation(1);
        // Rule 9 is ALIGN_PARENT_LEFT. The id set on the next line is what the ScrollView's
        // RIGHT_OF rule refers to.
        leftParams.addRule(9);
        leftPanel.setId(1048592);
        leftPanel.setPadding(DensityUtils.dp(14, this.mContext), DensityUtils.dp(8, this.mContext), DensityUtils.dp(8, this.mContext), DensityUtils.dp(8, this.mContext));
        // 112 is Gravity.FILL_VERTICAL.
        leftPanel.setGravity(112);
        leftPanel.setBackgroundColor(-1052689);
        ZHUserInfo userInfo = ZHLoginSDK.getInstance().getUserInfo();
        LinearLayout infoSection = new LinearLayout(this.mContext);
        // Zero height with weight 1 lets the info section take the panel's spare height, which
        // pushes the customer service text to the bottom.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(-1, 0);
        infoParams.weight = 1.0f;
        infoSection.setLayoutParams(infoParams);
        infoSection.setOrientation(1);
        // One params object, with 10 dp top and bottom margins, is shared by all three info rows.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2, -2);
        rowParams.topMargin = DensityUtils.dp(10, this.mContext);
        rowParams.bottomMargin = DensityUtils.dp(10, this.mContext);
        // Reads the localUserName field directly. When it is null or empty the row shows
        // getUserName; otherwise it shows getLocalUserName.
        String localUserName = ZHUserInfo.getInstance().localUserName;
        String nickname = (localUserName == null || "".equals(localUserName)) ? ZHUserInfo.getInstance().getUserName() : ZHUserInfo.getInstance().getLocalUserName();
        infoSection.addView(buildInfoRow(DensityUtils.getString(this.mContext, "zh_user_id"), nickname, rowParams));
        infoSection.addView(buildInfoRow(DensityUtils.getString(this.mContext, "zh_privilin_money_no"), String.valueOf(this.privilinMoney), rowParams));
        infoSection.addView(buildInfoRow(DensityUtils.getString(this.mContext, "vip_level"), userInfo.getViplevel(), rowParams));
        leftPanel.addView(infoSection);
        TextView versionText = new TextView(this.mContext);
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(-2, -2);
        versionParams.setMargins(DensityUtils.dp(0, this.mContext), DensityUtils.dp(15, this.mContext), DensityUtils.dp(0, this.mContext), DensityUtils.dp(0, this.mContext));
        versionText.setLayoutParams(versionParams);
        // Gravity 80 is BOTTOM. It is set after setLayoutParams, but on the same params object the
        // view already holds.
        versionParams.gravity = 80;
        versionText.setTextColor(-10066330);
        versionText.setTextSize(textSize.getSmallTextSize());
        versionText.setText(DensityUtils.getString(this.mContext, "zh_qq2") + ZHLoginSDK.getInstance().getCustomServicePhone());
        leftPanel.addView(versionText);
        ScrollView scrollView = new ScrollView(this.mContext);
        scrollView.setBackgroundColor(-1052689);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-1, contentHeight);
        // Rule 1 is RIGHT_OF, so the ScrollView is placed to the right of the left panel with id
        // 1048592.
        scrollParams.addRule(1, 1048592);
        scrollView.setLayoutParams(scrollParams);
        LinearLayout scrollContent = new LinearLayout(this.mContext);
        scrollContent.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scrollContent.setBackgroundColor(-1052689);
        scrollContent.setPadding(DensityUtils.dp(0, this.mContext), DensityUtils.dp(0, this.mContext), DensityUtils.dp(8, this.mContext), DensityUtils.dp(8, this.mContext));
        scrollContent.setOrientation(1);
        scrollView.addView(scrollContent);
        this.propsSection = createPropsHeader();
        // The props section starts hidden (8 is View.GONE).
        this.propsSection.setVisibility(8);
        this.activitySection = createPreferentialContainer();
        scrollContent.addView(this.propsSection);
        scrollContent.addView(createPayMoneyTitle());
        scrollContent.addView(this.activitySection);
        scrollContent.addView(this.payComponent.createSectionTitle("zh_choice_paytype"));
        scrollContent.addView(createPayTypeList());
        contentRow.addView(leftPanel);
        contentRow.addView(scrollView);
        keyboardLayout2.addView(contentRow);
        this.bottomLayout = this.payComponent.createBottomBar(44, this.rechargeMoney, false, this);
        this.keyboardLayout.addView(this.bottomLayout);
        this.keyboardLayout.setBackgroundColor(-1052689);
        initSelection(this.payTypeList, this.keyboardLayout);
        bindViews(this.keyboardLayout);
    }

    @Override
    protected final int getItemCount() {
        // Width left for the right side: screen width minus the left panel and a 20 dp margin on
        // each side. Example: screenWidth 1920, with dp(210) yielding 630 and dp(20) yielding 60,
        // gives 1920 − 630 − 120 = 1170.
        return (this.screenWidth - DensityUtils.dp(this.panelWidth, this.mContext)) - (DensityUtils.dp(20, this.mContext) * 2);
    }
}
