/*
 * Acts as a download button label that follows one download, matched by URL. setDownIndex or
 * setDowningUrl stores the URL to follow. While the view is attached it listens for
 * DOWN_CALLBACK_BROAD broadcasts, reads the BaseDownloadInfo under "info_key", and only for a
 * matching URL sets the text to download, start or a percentage. The text can also be set and read
 * directly.
 */
package com.android.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher.R;
import com.android.launcher.model.RecommendInfo;
import com.android.launcher.util.BroadcastReceiver;
import com.android.launcher.util.Constant;
import com.kaopu.download.BaseDownloadStateFactory;
import com.kaopu.download.kernel.BaseDownloadInfo;

public class DownLoadGame_Tv_horizontal extends LinearLayout {

    private Context mContext;
    private LinearLayout downLL;
    private TextView downtv;
    /**
     * URL of the download this label follows; while it is null every broadcast is ignored.
     */
    private String sortIndexUrl;
    private String packageName111;

    public DownLoadGame_Tv_horizontal(Context context) {
        this(context, null);
    }

    public DownLoadGame_Tv_horizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadGame_Tv_horizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.view_downloadgame_tv, this);
        downLL = (LinearLayout) findViewById(R.id.download_ll);
        downtv = (TextView) findViewById(R.id.download_tv_tv);
        // The params object is the one downLL holds, so the wrap-content sizes apply at its first
        // layout without a setLayoutParams call.
        LinearLayout.LayoutParams parent_Lp = (LinearLayout.LayoutParams) downLL.getLayoutParams();
        parent_Lp.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
        parent_Lp.width = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
        downtv.setTextSize(14);
    }

    public void setDownText(String str) throws Exception {
        downtv.setText(str);
    }

    /**
     * 功能简述:获取按钮状态 功能详细描述: 如果用于自己实现按钮点击事件使用 注意:
     *
     * @return 状态描述
     */
    public String getDownText() {
        return downtv.getText().toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mContext.registerReceiver(mDownLoadCallBackReceiver, new IntentFilter(Constant.DOWN_CALLBACK_BROAD));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext.unregisterReceiver(mDownLoadCallBackReceiver);
    }

    public BroadcastReceiver mDownLoadCallBackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra or any other exception in this block ends in the empty catch,
                // leaving the text unchanged.
                BaseDownloadInfo mInfo = intent.getParcelableExtra("info_key");
                if (sortIndexUrl != null && (mInfo.getUrl().equals(sortIndexUrl))) {
                    // States are compared by their int values: failed and new both show the
                    // download text, downloaded shows start, and any other state is treated as in
                    // progress.
                    if (mInfo.getState().getState().getIntValue() == BaseDownloadStateFactory.getDownloadFailedState().getState().getIntValue()) {
                        downtv.setText(R.string.download);
                    } else if (mInfo.getState().getState().getIntValue() == BaseDownloadStateFactory.getDownloadNewState().getState().getIntValue()) {
                        downtv.setText(R.string.download);
                    } else if (mInfo.getState().getState().getIntValue() == BaseDownloadStateFactory.getDownloadedState().getState().getIntValue()) {
                        downtv.setText(R.string.start);
                    } else {
                        // With 512 of 2048 bytes done the fraction is 0.25, sPress becomes 25, and
                        // the text is the down string, the down_press string formatted with 25,
                        // then "%".
                        float progress = getDownloadProgress(mInfo.getdSize(), mInfo.getfSize());
                        int sPress = (int) (progress * 100);
                        downtv.setText(mContext.getString(R.string.down) + mContext.getString(R.string.down_press, sPress) + "%");
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    
    /**
     * A file size of 0 returns 0 instead of dividing, so an unknown size shows 0%.
     */
    public static float getDownloadProgress(long downloadSize, long fileSize) {
        if (fileSize == 0) {
            return 0.0f;
        }
        return (float) ((downloadSize * 1.0) / (fileSize * 1.0));
    }

    /**
     * Only the followed URL changes; the text updates at the next matching broadcast.
     */
    public void setDownIndex(RecommendInfo.AppData appData) throws Exception {
            sortIndexUrl = appData.DownLoadUrl;
        packageName111 = appData.PackageName;
    }

    public void setDowningUrl(String downLoadUrl) throws Exception {
        sortIndexUrl = downLoadUrl;
    }
}
