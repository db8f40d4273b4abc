/*
 * Shows the current user's consumption records in a centred 340 by 334 dip panel that holds a
 * title bar, back and close buttons, and a list that gives way to a text message when there is
 * nothing to show. createView builds the whole tree, binds a ConsumeRecordAdapter to the records
 * list, and at once asks PayManager's ConsumeRecordManager for records, with this view as the
 * listener. The manager answers through onGetConsumeRecorderSuccess or onGetConsumeRecorderFailed,
 * which either fill the shared list or switch to the message. Button taps are dispatched by view
 * id in onClick, and onDestroy unregisters this view from the manager.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.loginplugin.views.LoadingDialog;
import com.privilin.loginplugin.views.ToastHelper;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.callback.OnGetConsumeRecorderListener;
import com.privilin.payPlugin.manager.ConsumeRecordManager;
import com.privilin.payPlugin.view.adapter.ConsumeRecordAdapter;

import java.util.ArrayList;

public class ZHConsumeHistoryView extends BaseView implements View.OnClickListener,
        OnGetConsumeRecorderListener {
    /**
     * Raw list shared by reference with the adapter: rows appear only because the success callback
     * adds to this same object and then notifies the adapter.
     */
    private ArrayList records;
    LoadingDialog progressDialog;
    /**
     * Alias of this, passed to the record manager as the callback target.
     */
    private ZHConsumeHistoryView   self = this;
    private ListView listView;
    private ConsumeRecordAdapter adapter;
    private TextView emptyView;// 没有数据时显示
    private ConsumeRecordManager recordManager;
    private LinearLayout rootLayout;

    public ZHConsumeHistoryView(ViewHost iController,
                                Context _context) {
        super(iController, _context);
    }

    @Override
    protected final View createView(final ViewHost iController,
                                           Context _context) {
        // 声明列表
        records = new ArrayList();
        // 初始化
        progressDialog = new LoadingDialog(_context);
        progressDialog.setMessage(DensityUtils.getString(_context,
                        "zh_pay_doing"));
        // Cancelling the loading dialog also closes this view through finish().
        progressDialog.setOnCancelClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                finish();
            }
        });
        // Dismissed right after setup, so the view opens with the dialog hidden.
        progressDialog.dismiss();

        //根布局，方便寬高匹配
        rootLayout = new LinearLayout(mContext);
        //设置rootLayout参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A full-size root with centred gravity keeps the fixed-size panel in the middle of the
        // host.
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setLayoutParams(params);

        LinearLayout linearlayout = new LinearLayout(
                mContext);
        LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(
                DensityUtils.dip2px(340,
                        mContext), DensityUtils.dip2px(334,
                        mContext));
        linearlayout.setLayoutParams(layoutparams1);
        linearlayout.setBackgroundDrawable(DensityUtils.createBackground(
                -1, Paint.Style.FILL, mContext));
        // 1 is LinearLayout.VERTICAL, so the title bar, the divider line and the body stack from
        // top to bottom.
        linearlayout.setOrientation(1);

        rootLayout.addView(linearlayout);

        // 标题栏
        RelativeLayout relativelayout2 = new RelativeLayout(
                mContext);
        relativelayout2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(41, mContext)));
        TextView textview2 = new TextView(mContext);
        RelativeLayout.LayoutParams relativelayoutparams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativelayoutparams1.addRule(RelativeLayout.CENTER_VERTICAL);
        // CENTER_IN_PARENT already centres the title on both axes within the 41-dip bar.
        relativelayoutparams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        textview2.setLayoutParams(relativelayoutparams1);
        textview2.setTextColor(0xFF5A5A5A);
        textview2.getPaint().setFakeBoldText(true);
        textview2.setTextSize(DensityUtils.scaleTextSize(13,
                mContext));
        textview2.setText(DensityUtils.getString(mContext,
                        "zh_pay_history_title"));
        relativelayout2.addView(textview2);

        // 图片返回按键
        ImageView imageview1 = new ImageView(mContext);
        RelativeLayout.LayoutParams relativelayoutparams3 = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(30, mContext),
                DensityUtils.dip2px(30, mContext));
        relativelayoutparams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativelayoutparams3.addRule(RelativeLayout.CENTER_VERTICAL);
        relativelayoutparams3.leftMargin = DensityUtils
                .dip2px(5, mContext);
        relativelayoutparams3.topMargin = DensityUtils
                .dip2px(5, mContext);
        imageview1.setLayoutParams(relativelayoutparams3);
        imageview1
                .setImageDrawable(DensityUtils.createSelector(ResourceHelper.getInstance(mContext).getDrawable(
                        "back_w_normal.png"), ResourceHelper.getInstance(mContext).getDrawable(
                        "back_w_press.png"), null));
        imageview1.setPadding(DensityUtils.dip2px(5, mContext), DensityUtils.dip2px(
                                5, mContext), DensityUtils.dip2px(5, mContext),
                DensityUtils.dip2px(
                        5, mContext));
        // onClick switches on the ids 0x100001 and 0x100002, so changing either one here needs the
        // same change there.
        imageview1.setId( 0x100001);
        imageview1.setOnClickListener(this);
        relativelayout2.addView(imageview1);

        // 图片关闭按键
        ImageView imageview = new ImageView(mContext);
        RelativeLayout.LayoutParams relativelayoutparams = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(30, mContext),
                DensityUtils.dip2px(30, mContext));
        relativelayoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativelayoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativelayoutparams.rightMargin = DensityUtils.dip2px(5, mContext);
        relativelayoutparams.topMargin = DensityUtils.dip2px(5, mContext);
        imageview.setLayoutParams(relativelayoutparams);
        imageview
                .setImageDrawable(DensityUtils.createSelector(ResourceHelper.getInstance(mContext).getDrawable(
                        "close_w_normal.png"), ResourceHelper.getInstance(mContext).getDrawable(
                        "close_w_press.png"), null));
        imageview.setPadding(DensityUtils.dip2px(5, mContext), DensityUtils.dip2px(
                                5, mContext), DensityUtils.dip2px(5, mContext),
                DensityUtils
                        .dip2px(5, mContext));
        imageview.setId( 0x100002);
        imageview.setOnClickListener(this);
        relativelayout2.addView(imageview);

        ImageView imageview2 = new ImageView(mContext);
        imageview2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils
                .dip2px(1, mContext)));
        // A one-dip grey line between the title bar and the body.
        imageview2.setBackgroundColor(0xFFDDDDDD);

        linearlayout.addView(relativelayout2);
        linearlayout.addView(imageview2);

        LinearLayout linearlayout2 = new LinearLayout(mContext);
        linearlayout2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
        linearlayout2.setGravity(Gravity.CENTER);//居中
        linearlayout2.setOrientation(LinearLayout.VERTICAL);

        // Hidden at first while the list is visible; the callbacks show one of the two and hide
        // the other.
        emptyView = new TextView(mContext);
        emptyView.setText("暂无记录");
        emptyView.setTextSize(DensityUtils.scaleTextSize(13, mContext));
        emptyView.setTextColor(0xFF5A5A5A);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        linearlayout2.addView(emptyView);

        // 列表
        listView = new ListView(mContext);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setBackgroundColor(0xffffffff);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(DensityUtils.dip2px(0, mContext));
        linearlayout2.addView(listView);
        linearlayout.addView(linearlayout2);

        // The adapter receives the same records object, which is still empty at this point.
        adapter = new ConsumeRecordAdapter(
                mContext, records);
        listView.setAdapter(adapter);
        recordManager = PayManager.getInstance()
                .getConsumeRecordManager();
        // The request goes out while the view is being created, before it is shown, and carries
        // the SDK's current user info.
        recordManager.requestConsumeRecords(self, ZHLoginSDK
                .getInstance().getUserInfo());
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        // Back pops only this view from the host, while close asks the host to close every view.
        switch (v.getId()) {
            case 0x100001:
                viewHost.popView(this);
                break;
            case 0x100002:
                viewHost.closeAll();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onDestroy() {
        // Guarded because recordManager is assigned only near the end of createView.
        if (recordManager != null) {
            recordManager.removeListener(this);
        }
    }

    @Override
    public void onGetConsumeRecorderFailed(ZHErrorInfo errorInfo) {
        // Code 1003 is ignored entirely: the list and message stay as they were and no toast
        // appears. Any other code hides the list and shows the failure text both in the empty view
        // and in a toast.
        if (errorInfo.code != 1003) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("获取消费记录失败！");
            listView.setVisibility(View.GONE);
            ToastHelper.makeText(mContext, "获取消费记录失败！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetConsumeRecorderSuccess(
            ArrayList recordList) {
        // Results are appended and never replace earlier ones, so if this runs twice the list
        // holds both batches; for example, 3 records followed by 2 more gives 5 rows.
        records.addAll(recordList);
        // The check uses the accumulated list, not just recordList, so an empty batch after
        // earlier records keeps the list shown.
        if (records.size() != 0) {
            adapter.notifyDataSetChanged();
            //这里设置Listview可见和不可见
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else {
            // With no records at all, the list is hidden, the message is reset to its default text
            // (overwriting any earlier failure text) and a toast is shown.
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyView.setText("暂无记录");
            ToastHelper.makeText(mContext, "暂无消费记录",
                    Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onShow() {
        super.onShow();
    }
}
