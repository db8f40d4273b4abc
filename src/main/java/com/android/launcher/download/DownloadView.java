/*
 * Shows one game's download as a shrinking circle with a progress label, and passes taps on to the
 * download library. setInfo finds or builds the BaseDownloadInfo for a GameInfo, and
 * setDownloadInfo binds it to both helpers before calling its display method. The inner
 * DownloadDisplayHelper turns each download state into a call to showDownload or showUnDownload.
 * The view and its display helper share the single mInfo field, so whichever one sets it changes
 * what both see. The download receiver is registered only while the view is attached to a window.
 */
package com.android.launcher.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher.BaseApplication;
import com.android.launcher.R;
import com.android.launcher.model.GameInfo;
import com.android.launcher.util.Constant;
import com.android.launcher.util.Utils;
import com.android.launcher.view.DrawCircleView;
import com.cyjh.util.MD5Util;
import com.kaopu.download.BaseDownloadOperate;
import com.kaopu.download.BaseDownloadStateFactory;
import com.kaopu.download.abst.ADownloadDisplayHelper;
import com.kaopu.download.intf.IDownloadView;
import com.kaopu.download.kernel.BaseDownloadInfo;

import java.io.File;

public class DownloadView extends RelativeLayout implements IDownloadView<BaseDownloadInfo>, View.OnClickListener {

    /**
     * Built during field initialization, before init runs; its setter and getter read and write
     * this view's mInfo directly.
     */
    protected DownloadDisplayHelper mDisplayHelper = new DownloadDisplayHelper(this);

    protected GameDownloadHelper mClickHelper = new GameDownloadHelper(this);

    protected Context mContext;

    /**
     * Shared with DownloadDisplayHelper and null until setInfo or setDownloadInfo runs, while
     * getState, onClick, downClick and showDownload all dereference it.
     */
    private BaseDownloadInfo mInfo;

    private DrawCircleView drawCircleView;

    private TextView updateBtn;

    private RelativeLayout updateRl;

    /**
     * Set only by setInfo, and sent as an extra in the broadcast that goes out when progress
     * reaches 100.
     */
    private String packageName;

    public DownloadView(Context context) {
        super(context);
        init(context);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        // Paired with the unregister in onDetachedFromWindow, so the receiver is held only between
        // attach and detach.
        mDisplayHelper.registerDownloadReceiver();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mDisplayHelper.unregisterDownloadReceiver();
        super.onDetachedFromWindow();
    }

    @Override
    public BaseDownloadInfo getDownloadInfo() {
        return mInfo;
    }

    @Override
    public void setDownloadInfo(BaseDownloadInfo info) {
        // Stores the info and binds it to both helpers before calling display, so each helper
        // already holds the info when display hands control back to it.
        mInfo = info;
        mDisplayHelper.setDownloadInfo(mInfo);
        mClickHelper.setDownloadInfo(mInfo);
        mInfo.display(mDisplayHelper);
    }

    @Override
    public boolean checkDownloadState(BaseDownloadInfo info) {
        // Matches by identification, which createDownloadInfo sets to the download URL; while no
        // info is bound, nothing matches.
        if (mInfo != null) {
            return mInfo.getIdentification().equals(info.getIdentification());
        } else {
            return false;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public BaseDownloadStateFactory.State getState() {
        return mInfo.getState().getState();
    }

    @Override
    public void onClick(View view) {
        mInfo.onClick(mClickHelper);
    }


    /**
     * Runs the same path as onClick, for callers that have no View to pass.
     */
    public void downClick() {
        mInfo.onClick(mClickHelper);
    }


    public void setInfo(GameInfo gameinfo) {
        packageName = gameinfo.getPackageName();
        // An existing record for the same download URL is reused; a new one is built only when the
        // lookup returns null.
        BaseDownloadInfo info = BaseDownloadOperate.getDownloadInfo(mContext, gameinfo.getDownPath());
        if (info != null) {
            mInfo = info;
        } else {
            mInfo = createDownloadInfo(gameinfo);
        }
        setDownloadInfo(mInfo);
    }


    private BaseDownloadInfo createDownloadInfo(GameInfo info) {
        BaseDownloadInfo result = new BaseDownloadInfo();
        result.setIdentification(info.getDownPath());
        result.setUrl(info.getDownPath());
        result.setSaveDir(Environment.getExternalStorageDirectory().getPath() + "/" + mContext.getString(R.string.app_name));
        // Naming the file after the MD5 of the URL gives each URL one fixed apk name inside the
        // app-named folder on external storage.
        result.setSaveName(MD5Util.MD5(info.getDownPath()) + ".apk");

        // The callback carries the game's index and package name along with the download.
        DownloadCallBackImpl callBack = new DownloadCallBackImpl();
        callBack.setIndex(info.getIndex());
        callBack.setPackageName(info.getPackageName());
        result.setCallBack(callBack);

        return result;
    }


    /**
     * 设置布局
     *
     * @param context
     */
    protected void init(Context context) {
        mContext = context;
        LayoutInflater
                .from(getContext())
                .inflate(
                        R.layout.view_game_download_layout,
                        this);
        drawCircleView = (DrawCircleView) findViewById(R.id.drawcircleview);
        // The cast requires the circle's parent in the inflated layout to be a LinearLayout; the
        // circle is then resized to the constant app icon size.
        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) drawCircleView.getLayoutParams();
        layoutparams.height = Constant.APPICONHEIGH;
        layoutparams.width = Constant.APPICONWIDTH;
        drawCircleView.setLayoutParams(layoutparams);
        updateBtn = (TextView) findViewById(R.id.vgdl_update_btn);
        updateRl = (RelativeLayout) findViewById(R.id.vgdl_update_btn_rl);

        // The label is sized from a nominal cell height of one eighth of the screen height in
        // portrait and one fifth in landscape. For a 1920 px portrait screen this height is 240,
        // the text size comes from 240 / 6 = 40 px, and the top padding from 240 / 7 = 34 px by
        // integer division, each converted through px2dip.
        int appheigh = 0;
        if (Utils.isScreenOriatationPortrait(mContext)) {
            appheigh = Constant.SCREENHEIGH / 8;
        } else {
            appheigh = Constant.SCREENHEIGH / 5;
        }

        updateBtn.setTextSize(Utils.px2dip(mContext, appheigh / 6));
        updateBtn.setPadding(0, Utils.px2dip(mContext, appheigh / 7), 0, 0);

    }


    /**
     * @param strId string_id
     * @Title: showUnDownload
     * @Description: 界面显示为未下载状态
     */
    public void showUnDownload(int strId) {
        // The strId argument does not change the view; only the circle is reset to 0.
        drawCircleView.setProcess(0);
    }

    protected void showDownload() {
        // Progress is the downloaded size over the total size, truncated to a whole percent: 25 of
        // 100 bytes gives 0.25, then 25.
        float progress = getDownloadProgress(mInfo.getdSize(), mInfo.getfSize());
        int intProgress = (int) (progress * 100);
        Log.i("showDownload", "showDownload" + intProgress);
        updateBtn.setVisibility(VISIBLE);
        // At exactly 100 the label switches to the installing text and a broadcast carrying the
        // package name goes out; every call that reaches 100 sends that broadcast again.
        if (intProgress == 100) {
            updateBtn.setText(mContext.getString(R.string.set_up_ing));

            Intent local = new Intent();
            local.putExtra("packageName", packageName);
            local.setAction(Constant.SEND_BROADCASE_DOWNLOAD_100);
            BaseApplication.getApplication().sendBroadcast(local);
        } else {
            updateBtn.setText(mContext.getString(R.string.down) + mContext.getString(R.string.down_press, intProgress) + "%");
        }
        // The circle is given the remaining share, so a download that is 25 percent done draws 75
        // and a finished one draws 0.
        drawCircleView.setProcess(100 - intProgress);
        drawCircleView.invalidate();
    }


    /**
     * Returns 0 when the total is 0 rather than dividing by zero; otherwise currSize / totalSize,
     * so 50 of 200 gives 0.25.
     */
    public static float getDownloadProgress(long currSize, long totalSize) {
        return (float) (totalSize == 0 ? 0 : (1.0 * currSize / totalSize) * 1.0);
    }

    /**
     * Scales the same ratio to degrees and truncates it: 50 of 200 gives 90.
     */
    public static int getDownloadProgress360(long currSize, long totalSize) {
        return (int) (totalSize == 0 ? 0 : 360 * (1.0 * currSize / totalSize) * 1.0);
    }


    /**
     * Each callback logs the URL and maps its state to a view update: new, downloaded, pausing,
     * paused, canceling and failed reset the circle; wait, downloading and connect show progress;
     * none only logs.
     */
    public class DownloadDisplayHelper extends ADownloadDisplayHelper<BaseDownloadInfo> {

        public DownloadDisplayHelper(IDownloadView<BaseDownloadInfo> view) {
            super(view);
        }

        @Override
        public void setDownloadInfo(BaseDownloadInfo info) {
            // Writes the outer view's field, so the view and this helper cannot hold different
            // infos.
            DownloadView.this.mInfo = info;
        }

        @Override
        public BaseDownloadInfo getDownloadInfo() {
            return DownloadView.this.mInfo;
        }

        @Override
        public void onDownloadNewDisplay() {
            Log.i("FFF", mInfo.getUrl() + "===onDownloadNewDisplay======");
            showUnDownload(R.string.find_down);
        }

        @Override
        public void onDownloadWaitDisplay() {
            Log.i("FFF", mInfo.getUrl() + "===onDownloadWaitDisplay======");
            showDownload();
        }

        @Override
        public void onDownloadingDisplay() {
            Log.i("FFF", mInfo.getUrl() + "===onDownloadingDisplay======");
            showDownload();
        }

        @Override
        public void onDownloadedDisplay() {
            Log.i("FFF", mInfo.getUrl() + "===onDownloadedDisplay======");
            showUnDownload(R.string.set_up);
        }

        @Override
        public void onDownloadPausingDisplay() {
            Log.i("FFF", mInfo.getUrl() + "===onDownloadPausingDisplay======");
            showUnDownload(R.string.find_down);
        }

        @Override
        public void onDownloadPausedDisplay() {
            Log.i("FFF", mInfo.getUrl() + "===onDownloadPausedDisplay======");
            showUnDownload(R.string.find_down);
        }

        @Override
        public void onDownloadCancelingDisplay() {
            Log.i("FFF", mInfo.getUrl() + "===onDownloadCancelingDisplay======");
            showUnDownload(R.string.find_down);
        }

        @Override
        public void onDownloadFailedDisplay() {
            Log.i("FFF", mInfo.getUrl() + "===onDownloadFailedDisplay======");
            showUnDownload(R.string.find_down);
            // Deletes the file at the info's save path if one exists, which for infos built by
            // createDownloadInfo is the MD5-named apk.
            File file = new File(mInfo.getSaveDir() + File.separator + mInfo.getSaveName());
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public void onDownloadNoneDisplay() {
            Log.i("FFF", mInfo.getUrl() + "===onDownloadNoneDisplay======");
        }

        @Override
        public void onDownloadConnectDisplay() {
            showDownload();
        }
    }
}
