/*
 * Lays out the payment screen as two side-by-side panes between bars. A title bar comes first,
 * then a content band with a fixed 210-dip grey summary pane on the left and a scrolling column of
 * voucher bar and payment types on the right, then the activity bar and a bottom bar built with
 * the amount. Shared state and builders come from BasePayView, such as payViewComponent,
 * payController, payAmount, payTypeList and textSize. updateLayoutHeight is the entry point: on
 * creation it builds every part, and later it rebuilds only the content band at the new height
 * while reusing the stored bars, then re-runs selection and binding.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;

public class ZHPayLandView extends BasePayView {

    public ZHPayLandView(ViewHost iController,
                         Context _context) {
        super(iController, _context);
    }


    /**
     * Builds one summary row of an icon, a grey label and a red value, with extra styling chosen
     * by the label. The goods-name label gets the money image and the user-id label gets the
     * account image. The amount label gets no image (its icon keeps its 14-dip slot), a value of
     * size 11 and the yuan symbol in front, so "6" shows as that symbol followed by 6.
     */
    private LinearLayout createInfoRow(String title,
                                         String content,
                                         LinearLayout.LayoutParams rowParams) {
        LinearLayout info = new LinearLayout(mContext);
        info.setOrientation(LinearLayout.HORIZONTAL);
        // The caller passes one params object for all three rows, so this gravity is written to
        // that shared object each time; a value meant for a single row must not be set on it.
        rowParams.gravity = Gravity.CENTER_VERTICAL;
        info.setLayoutParams(rowParams);
        ImageView icon = new ImageView(mContext);
        LinearLayout.LayoutParams vectorParam = new LinearLayout.LayoutParams(
                DensityUtils.dip2px(14, mContext), DensityUtils.dip2px(14, mContext));
        vectorParam.rightMargin = DensityUtils.dip2px(3, mContext);
        icon.setLayoutParams(vectorParam);
        TextView tv1 = new TextView(mContext);
        tv1.setTextColor(0xFF5A5A5A);
        tv1.setTextSize(textSize.getMediumTextSize());
        tv1.setText(title);
        TextView tv2 = new TextView(mContext);
        LinearLayout.LayoutParams tv2Param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv2.setLayoutParams(tv2Param);
        tv2.setTextColor(0xFFC5051B);
        tv2.setTextSize(textSize.getMediumTextSize());
        tv2.setText(content);
        info.addView(icon);
        info.addView(tv1);
        info.addView(tv2);
        // Matching is done on the localized strings, so the title must come from the same resource
        // key for the styling to apply.
        if (title.equals(DensityUtils.getString(mContext, "zh_good_name"))){
            icon.setImageDrawable(ResourceHelper.getInstance(mContext).getDrawable("ZHPayMoney.png"));
        }
        else if (title.equals(DensityUtils.getString(mContext, "zh_user_id"))){
            icon.setImageDrawable(ResourceHelper.getInstance(mContext).getDrawable("ZHPayAccount.png"));
        }
        else if (title.equals(DensityUtils.getString(mContext, "zh_pay_money"))){
            tv2.setTextSize(DensityUtils.scaleTextSize(11, mContext));
            tv2.setText( DensityUtils.getString(mContext, "symbol_yuan") + content );
        }
        return info;
    }


    private RelativeLayout createContentLayout(int height) {
        RelativeLayout contentLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams contentLayoutP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        // Placed below the view with id 0x100003 in its parent, at the height passed in.
        contentLayoutP.addRule(RelativeLayout.BELOW, 0x100003);
        contentLayout.setLayoutParams(contentLayoutP);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout leftInfoLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams leftInfoLayoutP = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(210, mContext), RelativeLayout.LayoutParams.MATCH_PARENT);
        leftInfoLayout.setLayoutParams(leftInfoLayoutP);
        leftInfoLayout.setOrientation(LinearLayout.VERTICAL);
        leftInfoLayoutP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // This id lets the scroll view be placed RIGHT_OF this pane, so both places must keep the
        // same value.
        leftInfoLayout.setId(0x100010);
        leftInfoLayout.setPadding(DensityUtils.dip2px(14, mContext),
                DensityUtils
                        .dip2px(8, mContext), DensityUtils.dip2px(8, mContext),
                DensityUtils
                        .dip2px(8, mContext));
        leftInfoLayout.setGravity(Gravity.FILL_VERTICAL);
        leftInfoLayout.setBackgroundColor(0xFFEFEFEF);
        ZHLoginSDK.getInstance()
                .getUserInfo();
        LinearLayout userInfoLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams userInfoLayoutP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Zero height with weight 1 lets the three info rows take whatever space is left above the
        // service line.
        userInfoLayoutP.weight = 1;
        userInfoLayout.setLayoutParams(userInfoLayoutP);
        userInfoLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sparams.topMargin = DensityUtils.dip2px(10, mContext);
        sparams.bottomMargin = DensityUtils.dip2px(10, mContext);
        String showname = null;
        if (isTourist()) {
            showname = ZHUserInfo.getInstance().getUserName();
        }
        else {
            showname = ZHUserInfo.getInstance().getLocalUserName();
        }
          // Tourists start from getUserName and others from getLocalUserName; if that is null or
          // empty, the code falls back to getUserName, so a user with an empty local name still
          // sees a name.
          showname = (showname == null || ""
                .equals(showname)) ? ZHUserInfo.getInstance().getUserName()
                : showname;
        LinearLayout usernameLayout = createInfoRow(
                DensityUtils.getString(mContext, "zh_user_id"), showname, sparams);
        userInfoLayout.addView(usernameLayout);
        LinearLayout productNameLayout = createInfoRow(
                DensityUtils.getString(mContext, "zh_good_name"), payController.getGoodsName(),
                sparams);
        userInfoLayout.addView(productNameLayout);
        LinearLayout moneyLayout = createInfoRow(
                DensityUtils.getString(mContext, "zh_pay_money"),
                String.valueOf(payAmount), sparams);
        userInfoLayout.addView(moneyLayout);
        leftInfoLayout.addView(userInfoLayout);
        TextView qqtv = new TextView(mContext);
        LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p4.setMargins(DensityUtils.dip2px(0, mContext), DensityUtils
                .dip2px(15, mContext), DensityUtils.dip2px(0, mContext), DensityUtils.dip2px(0, mContext));
        qqtv.setLayoutParams(p4);
        // Gravity is set after setLayoutParams but on the same params object the view holds, so it
        // still applies at layout.
        p4.gravity = Gravity.BOTTOM;
        qqtv.setTextColor(0xFF666666);
        qqtv.setTextSize(textSize.getMediumTextSize());
        // The line reads the zh_qq2 string followed directly by the SDK's customer service number.
        qqtv.setText(DensityUtils.getString(mContext, "zh_qq2")
                + ZHLoginSDK.getInstance().getCustomServicePhone());
        leftInfoLayout.addView(qqtv);
        ScrollView scrollView = new ScrollView(mContext);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        // Fills the width to the right of the 210-dip pane, with the same height as the band.
        scrollParams.addRule(RelativeLayout.RIGHT_OF,
                0x100010);
        scrollView.setLayoutParams(scrollParams);

        LinearLayout paytypeLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams paytypeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        paytypeLayout.setOrientation(LinearLayout.VERTICAL);
        paytypeLayout.setLayoutParams(paytypeLayoutParams);
        // The right column shows, in this order, the voucher bar, the payment type heading and the
        // payment type list.
        paytypeLayout.addView(createVoucherBar());
        paytypeLayout.addView(payViewComponent.createSectionTitle("zh_choice_paytype"));
        paytypeLayout.addView(createPayTypeView());
        scrollView.addView(paytypeLayout);

        contentLayout.addView(leftInfoLayout);
        contentLayout.addView(scrollView);
        return contentLayout;
    }

    @Override
    protected final void updateLayoutHeight(int height, boolean isCreate) {
        RelativeLayout titleLayout;
        RelativeLayout contentLayout;
        RelativeLayout acitvityLayout;
        RelativeLayout bottomLayout;
        // The create path builds every part; the other path needs rootLayout and the stored title,
        // activity and bottom bars to already be set.
        if (isCreate) {
            rootLayout = payViewComponent
                    .createRootLayout();
            titleLayout = payViewComponent.createTitleBar(
                    DensityUtils.getString(mContext, "zh_pay_center"), 44, this);
            contentLayout = createContentLayout(height);
            acitvityLayout = createActivityBar();
            bottomLayout = payViewComponent.createBottomBar(44,
                    payAmount, true, this);
        }
        else {
            // Only the content band is rebuilt at the new height; the bars are re-added as they
            // are, so their state is kept.
            rootLayout.removeAllViews();
            titleLayout = super.titleLayout;
            contentLayout =  createContentLayout(height);
            acitvityLayout = super.activityLayout;
            bottomLayout = super.bottomLayout;
        }
        // The add order (title, content, activity, bottom) fixes the order of the root's children.
        rootLayout.addView(titleLayout);
        rootLayout.addView(contentLayout);
        rootLayout.addView(acitvityLayout);
        rootLayout.addView(bottomLayout);
        rootLayout.setBackgroundColor(0xFFEFEFEF);
        // Runs after every rebuild, because createContentLayout makes new payment type views each
        // time.
        initSelection(payTypeList, rootLayout);
        bindViews(rootLayout);
        bindLayouts(titleLayout, acitvityLayout, bottomLayout);
    }

    @Override
    protected final int getRowHeightDp() {
        return 44;
    }
}
