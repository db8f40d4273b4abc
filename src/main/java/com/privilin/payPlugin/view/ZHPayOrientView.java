/*
 * Builds the portrait payment screen as a title bar, a scrolling body, an activity bar and a
 * bottom bar, all stacked in rootLayout. updateLayoutHeight is the entry point. On the first call
 * it creates the root and the bars through payViewComponent. On later calls it clears the root,
 * reuses the bars held in titleLayout, activityLayout and bottomLayout, and rebuilds only the
 * scrolling body at the new height. The body shows a white card with user name, goods name and
 * amount, then the voucher bar, the payment type list and a customer service footer.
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
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;

public class ZHPayOrientView extends BasePayView {
    public ZHPayOrientView(ViewHost viewHost, Context context) {
        super(viewHost, context);
    }

    @Override
    protected final int getRowHeightDp() {
        return 50;
    }

    /**
     * Makes one horizontal key/value pair, with the key in one text color and the value in
     * another, both at the small text size. The given itemParams object is set on the row as is,
     * so rows built with the same params object share its margins.
     */
    private LinearLayout buildInfoRow(String key, String value, LinearLayout.LayoutParams itemParams) {
        LinearLayout row = new LinearLayout(mContext);
        LinearLayout.LayoutParams flexParams = new LinearLayout.LayoutParams(-1, -2);
        flexParams.weight = 1.0f;
        row.setOrientation(0);
        row.setLayoutParams(itemParams);
        TextView keyTv = new TextView(mContext);
        keyTv.setTextColor(-10855846);
        keyTv.setTextSize(textSize.getSmallTextSize());
        keyTv.setText(key);
        TextView valueTv = new TextView(mContext);
        valueTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        valueTv.setTextColor(-3865317);
        valueTv.setTextSize(textSize.getSmallTextSize());
        valueTv.setText(value);
        row.addView(keyTv);
        row.addView(valueTv);
        return row;
    }

    /**
     * Builds the scrolling body, whose height is the caller's height argument. Rule 3 is
     * RelativeLayout.BELOW, so the ScrollView sits under the view with id 1048579. In the layout
     * params, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
     */
    private ScrollView buildContentView(int height) {
        int width = -1;
        ScrollView scrollView = new ScrollView(mContext);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-1, height);
        scrollParams.addRule(3, 1048579);
        scrollView.setLayoutParams(scrollParams);
        LinearLayout scrollContent = new LinearLayout(mContext);
        scrollContent.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scrollContent.setOrientation(1);
        scrollView.addView(scrollContent);
        int horizontalPadding = DensityUtils.dp(10, mContext);
        LinearLayout card = new LinearLayout(mContext);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
        cardParams.topMargin = DensityUtils.dp(15, mContext);
        card.setLayoutParams(cardParams);
        card.setOrientation(1);
        card.setBackgroundDrawable(DensityUtils.createColorDrawable(-1, Paint.Style.FILL, mContext));
        LinearLayout cardTop = new LinearLayout(mContext);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(-1, -2);
        topParams.setMargins(horizontalPadding, DensityUtils.dp(10, mContext), DensityUtils.dp(0, mContext), DensityUtils.dp(0, mContext));
        cardTop.setLayoutParams(topParams);
        cardTop.setOrientation(0);
        card.addView(cardTop);
        // itemParams adds a 20 dp right margin. The same object is reused for the amount row in
        // cardBottom, so both rows share one params instance.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-2, -2);
        itemParams.rightMargin = DensityUtils.dp(20, mContext);
        // Tourists see getUserName, and everyone else sees getLocalUserName. If that value is null
        // or empty, the next line falls back to getUserName. Example: a non-tourist whose local
        // name is "" sees getUserName.
        String localUserName = isTourist() ? ZHUserInfo.getInstance().getUserName() : ZHUserInfo.getInstance().getLocalUserName();
        String userName = (localUserName == null || "".equals(localUserName)) ? ZHUserInfo.getInstance().getUserName() : localUserName;
        cardTop.addView(buildInfoRow(DensityUtils.getString(mContext, "zh_user_id"), userName, itemParams));
        // The goods name row gets its own params with no right margin, since it is the last item
        // on its line.
        LinearLayout.LayoutParams itemParams2 = new LinearLayout.LayoutParams(-2, -2);
        cardTop.addView(buildInfoRow(DensityUtils.getString(mContext, "zh_good_name_no"), payController.getGoodsName(), itemParams2));
        LinearLayout cardBottom = new LinearLayout(mContext);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(width, -2);
        bottomParams.setMargins(horizontalPadding, DensityUtils.dp(10, mContext), DensityUtils.dp(0, mContext), DensityUtils.dp(10, mContext));
        cardBottom.setLayoutParams(bottomParams);
        cardBottom.setOrientation(0);
        card.addView(cardBottom);
        // The amount text is payAmount followed by the localized zh_pay_yuan string.
        cardBottom.addView(buildInfoRow(DensityUtils.getString(mContext, "zh_pay_money_no"), this.payAmount + DensityUtils.getString(mContext, "zh_pay_yuan"), itemParams));
        LinearLayout voucherBar = createVoucherBar();
        LinearLayout payTypeListView = createPayTypeView();
        // The order of the addView calls sets the vertical order: card, voucher bar, section
        // title, payment type list, footer.
        scrollContent.addView(card);
        scrollContent.addView(voucherBar);
        scrollContent.addView(this.payViewComponent.createSectionTitle("zh_choice_paytype"));
        scrollContent.addView(payTypeListView);
        TextView footer = new TextView(mContext);
        footer.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtils.dp(30, mContext)));
        footer.setGravity(17);
        footer.setBackgroundDrawable(DensityUtils.createColorDrawable(-1052689, Paint.Style.FILL, mContext));
        footer.setTextSize(textSize.getNormalTextSize());
        // The footer text is the localized zh_qq2 prefix followed by the phone number from
        // ZHLoginSDK.
        footer.setText(DensityUtils.getString(mContext, "zh_qq2") + ZHLoginSDK.getInstance().getCustomServicePhone());
        scrollContent.addView(footer);
        return scrollView;
    }

    @Override
    protected final void updateLayoutHeight(int height, boolean isInit) {
        RelativeLayout titleView;
        RelativeLayout bottomView;
        ScrollView contentView;
        RelativeLayout voucherView;
        if (isInit) {
            this.rootLayout = this.payViewComponent.createRootLayout();
            titleView = this.payViewComponent.createTitleBar(DensityUtils.getString(mContext, "zh_pay_center"), 50, this);
            contentView = buildContentView(height);
            voucherView = createActivityBar();
            bottomView = this.payViewComponent.createBottomBar(50, this.payAmount, true, this);
        } else {
            // Removing all children first detaches the reused bars. Android's addView throws if a
            // child still has a parent.
            this.rootLayout.removeAllViews();
            titleView = this.titleLayout;
            // The body is rebuilt even on re-layout, so its ScrollView takes the new height.
            contentView = buildContentView(height);
            voucherView = this.activityLayout;
            bottomView = this.bottomLayout;
        }
        this.rootLayout.addView(titleView);
        this.rootLayout.addView(contentView);
        this.rootLayout.addView(voucherView);
        this.rootLayout.addView(bottomView);
        this.rootLayout.setBackgroundColor(-1052689);
        // Selection, view binding and layout binding run only after all four children are attached
        // to rootLayout.
        initSelection(this.payTypeList, this.rootLayout);
        bindViews(this.rootLayout);
        bindLayouts(titleView, voucherView, bottomView);
    }
}
