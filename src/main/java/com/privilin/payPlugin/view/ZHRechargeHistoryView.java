/*
 * Shows the signed-in user's recharge history in a fixed 340×334 dp white panel centred on screen,
 * with back and close buttons in the header. createView builds the panel, a hidden message view
 * above a ListView, and an adapter over records. It then asks the RechargeRecordManager from
 * PayManager to load records for the ZHLoginSDK user, with this view as the listener. The result
 * comes back through onGetRecorderSuccess or onGetRecorderFailed, which switch between showing the
 * list and showing the message. onDestroy unregisters the listener from that manager.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.loginplugin.views.LoadingDialog;
import com.privilin.loginplugin.views.ToastHelper;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.callback.OnGetRechargeRecorderListener;
import com.privilin.payPlugin.manager.RechargeRecordManager;
import com.privilin.payPlugin.view.adapter.RechargeRecordAdapter;

import java.util.ArrayList;

public class ZHRechargeHistoryView extends BaseView implements View.OnClickListener, OnGetRechargeRecorderListener {
    /**
     * Progress dialog whose cancel button dismisses it and then finishes this view.
     */
    LoadingDialog loadingDialog;
    private RechargeRecordAdapter mRechargeRecordAdapter;
    private LinearLayout mRootLayout;
    private ListView mlistView;
    /**
     * List handed to mRechargeRecordAdapter at creation. Loaded results are appended to it.
     */
    private ArrayList records;
    /**
     * Set in createView. onDestroy checks it for null before unregistering.
     */
    private RechargeRecordManager rechargeRecordManager;
    /**
     * Holds the outer instance.
     */
    private ZHRechargeHistoryView self;
    /**
     * Message shown in place of the list when there are no records or loading fails. It starts as
     * GONE.
     */
    private TextView tv_no_recyclerview;

    public ZHRechargeHistoryView(ViewHost viewHost, Context context) {
        super(viewHost, context);
        this.self = this;
    }

    @Override
    protected final View createView(ViewHost viewHost, Context context) {
        // records must exist before the adapter is built over it further down.
        this.records = new ArrayList();
        this.loadingDialog = new LoadingDialog(context);
        this.loadingDialog.setMessage(DensityUtils.getString(context, "zh_pay_doing"));
        this.loadingDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZHRechargeHistoryView.this.loadingDialog.dismiss();
                ZHRechargeHistoryView.this.finish();
            }
        });
        // The dialog is dismissed right after setup, so the panel opens without it.
        this.loadingDialog.dismiss();
        this.mRootLayout = new LinearLayout(this.mContext);
        LinearLayout.LayoutParams mRootLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        this.mRootLayout.setGravity(Gravity.CENTER);
        this.mRootLayout.setLayoutParams(mRootLayoutParams);
        LinearLayout mFrameLayout = new LinearLayout(this.mContext);
        // The panel has a fixed dp size whatever the screen size. The root centres it with
        // Gravity.CENTER.
        LinearLayout.LayoutParams mFrameLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dp(340, this.mContext), DensityUtils.dp(334, this.mContext));
        mFrameLayout.setLayoutParams(mFrameLayoutParams);
        mFrameLayout.setBackgroundDrawable(DensityUtils.createColorDrawable(-1, Paint.Style.FILL, this.mContext));
        mFrameLayout.setOrientation(LinearLayout.VERTICAL);
        this.mRootLayout.addView(mFrameLayout);
        RelativeLayout headLayout = new RelativeLayout(this.mContext);
        headLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtils.dp(41, this.mContext)));
        TextView tv_title = new TextView(this.mContext);
        RelativeLayout.LayoutParams mTvTitleParams = new RelativeLayout.LayoutParams(-2, -2);
        mTvTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mTvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_title.setLayoutParams(mTvTitleParams);
        tv_title.setTextColor(-10855846);
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setTextSize(DensityUtils.sp(13, this.mContext));
        tv_title.setText(DensityUtils.getString(this.mContext, "zh_recharge_history_title"));
        headLayout.addView(tv_title);
        ImageView btn_left = new ImageView(this.mContext);
        RelativeLayout.LayoutParams btn_left_params = new RelativeLayout.LayoutParams(DensityUtils.dp(30, this.mContext), DensityUtils.dp(30, this.mContext));
        btn_left.setPadding(DensityUtils.dp(5, this.mContext), DensityUtils.dp(5, this.mContext), DensityUtils.dp(5, this.mContext), DensityUtils.dp(5, this.mContext));
        btn_left_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btn_left_params.addRule(RelativeLayout.CENTER_VERTICAL);
        btn_left_params.leftMargin = DensityUtils.dp(5, this.mContext);
        btn_left_params.topMargin = DensityUtils.dp(5, this.mContext);
        btn_left.setLayoutParams(btn_left_params);
        ResourceHelper mHelper = ResourceHelper.getInstance(this.mContext);
        Drawable normalDrawable = mHelper.getDrawable("back_w_normal.png");
        Drawable pressDrawable = mHelper.getDrawable("back_w_press.png");
        Context context2 = this.mContext;
        btn_left.setImageDrawable(DensityUtils.createStateDrawable(normalDrawable, pressDrawable, null));
        // onClick switches on these ids, 1048577 for back and 1048578 for close. Changing an id
        // here needs the same change there.
        btn_left.setId(1048577);
        btn_left.setOnClickListener(this);
        headLayout.addView(btn_left);
        ImageView btn_right = new ImageView(this.mContext);
        RelativeLayout.LayoutParams btn_right_params = new RelativeLayout.LayoutParams(DensityUtils.dp(30, this.mContext), DensityUtils.dp(30, this.mContext));
        btn_right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn_right_params.addRule(RelativeLayout.CENTER_VERTICAL);
        btn_right_params.rightMargin = DensityUtils.dp(5, this.mContext);
        btn_right_params.topMargin = DensityUtils.dp(5, this.mContext);
        btn_right.setPadding(DensityUtils.dp(5, this.mContext), DensityUtils.dp(5, this.mContext), DensityUtils.dp(5, this.mContext), DensityUtils.dp(5, this.mContext));
        btn_right.setLayoutParams(btn_right_params);
        Drawable normalDrawable2 = mHelper.getDrawable("close_w_normal.png");
        Drawable pressDrawable2 = mHelper.getDrawable("close_w_press.png");
        Context context3 = this.mContext;
        btn_right.setImageDrawable(DensityUtils.createStateDrawable(normalDrawable2, pressDrawable2, null));
        btn_right.setId(1048578);
        btn_right.setOnClickListener(this);
        headLayout.addView(btn_right);
        // A 1 dp separator line, added under the header.
        ImageView fgxh = new ImageView(this.mContext);
        fgxh.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtils.dp(1, this.mContext)));
        ResourceHelper resourceHelper = ResourceHelper.getInstance(this.mContext);
        fgxh.setBackgroundColor(-2236963);
        mFrameLayout.addView(headLayout);
        mFrameLayout.addView(fgxh);
        LinearLayout contentLayout = new LinearLayout(this.mContext);
        // contentLayout fills the rest of the panel. The message view and the list both live in
        // it, and once a result arrives only one of them is visible.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.tv_no_recyclerview = new TextView(this.mContext);
        this.tv_no_recyclerview.setText("暂无记录");
        this.tv_no_recyclerview.setTextSize(DensityUtils.sp(13, this.mContext));
        this.tv_no_recyclerview.setTextColor(-10855846);
        this.tv_no_recyclerview.setGravity(Gravity.CENTER);
        this.tv_no_recyclerview.setVisibility(View.GONE);
        contentLayout.addView(this.tv_no_recyclerview);
        ListView listView = new ListView(this.mContext);
        listView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        listView.setBackgroundColor(-1);
        listView.setCacheColorHint(0);
        // Dividers between rows are set to 0 dp height.
        listView.setDividerHeight(DensityUtils.dp(0, this.mContext));
        this.mlistView = listView;
        contentLayout.addView(this.mlistView);
        mFrameLayout.addView(contentLayout);
        // The adapter is attached before loading starts, so results only need a notify.
        this.mRechargeRecordAdapter = new RechargeRecordAdapter(this.mContext, this.records);
        this.mlistView.setAdapter(this.mRechargeRecordAdapter);
        this.rechargeRecordManager = PayManager.getInstance().getRechargeRecordManager();
        // Loading starts last, once the list, adapter and message view exist, because the
        // callbacks use all three.
        this.rechargeRecordManager.loadRecords(this, ZHLoginSDK.getInstance().getUserInfo());
        return this.mRootLayout;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case 1048577:
                // Back pops only this view, so the host returns to the previous one.
                this.viewHost.popView(this);
                break;
            case 1048578:
                // Close calls closeView on the host rather than popping only this view.
                this.viewHost.closeView();
                break;
        }
    }

    @Override
    protected final void onDestroy() {
        if (this.rechargeRecordManager != null) {
            this.rechargeRecordManager.unregister(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public void onGetRecorderFailed(ZHErrorInfo error) {
        // An error with code 1003 changes nothing on screen. Any other code hides the list, puts
        // the failure text in the message view and shows a short toast (duration 0).
        if (error.code != 1003) {
            this.tv_no_recyclerview.setVisibility(View.VISIBLE);
            this.tv_no_recyclerview.setText("获取充值记录失败！");
            this.mlistView.setVisibility(View.GONE);
            ToastHelper.makeText(this.mContext, "获取充值记录失败！", 0).show();
        }
    }

    @Override
    public void onGetRecorderSuccess(ArrayList res) {
        // New records are appended to records, and the emptiness check runs on the combined list.
        // Example: 3 earlier records plus 0 new gives size 3, so the list stays visible. 0 plus 0
        // shows the empty text and a toast.
        this.records.addAll(res);
        if (this.records.size() != 0) {
            this.mRechargeRecordAdapter.notifyDataSetChanged();
            this.tv_no_recyclerview.setVisibility(View.GONE);
            this.mlistView.setVisibility(View.VISIBLE);
            return;
        }
        // Empty case: show the message view with the no-records text, hide the list and show a
        // toast.
        this.tv_no_recyclerview.setVisibility(View.VISIBLE);
        this.mlistView.setVisibility(View.GONE);
        this.tv_no_recyclerview.setText("暂无记录");
        ToastHelper.makeText(this.mContext, "暂无充值记录", 0).show();
    }
}
