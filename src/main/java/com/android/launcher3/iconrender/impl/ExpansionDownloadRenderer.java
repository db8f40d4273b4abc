/*
 * Adds a progress drawable in front of the label of an app whose expansion download is running.
 * accept requires both the item's expansion-downloading flag and a DownloadAppsManager record for
 * its package whose state is an expansions type. Otherwise accept resets the view, which drops the
 * drawable. createPrefixDrawable builds the drawable from the host view and the current text
 * appearance. renderInner feeds it progress and install state after the base class renders, and
 * text appearance changes are forwarded to the live drawable.
 */
package com.android.launcher3.iconrender.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.download.ExpansionsDownloadProgressDrawable;
import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.iconrender.AbstractTitlePrefixRenderer;
import com.android.launcher3.iconrender.RenderManager;
import com.android.launcher3.iconrender.TitleRenderParams;
import com.android.launcher3.iconrender.TitleRenderResult;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.log.LogUtils;

/**
 * created for oplus expansion app download tip
 */
public class ExpansionDownloadRenderer extends AbstractTitlePrefixRenderer {
    private static final String TAG = "ExpansionDownloadRenderer";

    private ExpansionsDownloadProgressDrawable mDrawable;
    public ExpansionDownloadRenderer(Context context, RenderManager manager) {
        super(context, manager);
    }

    @Override
    public boolean accept(RenderManager renderManager, Context context, ItemInfoWithIcon info, TitleRenderParams params) {
        boolean result = false;
        // The finally block resets the view whenever the check declines or throws. A thrown error
        // is rethrown after result is cleared.
        try {
            result = info != null && info.isOplusExpansionDownloadingApp();
            if (result) {
                DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(context);
                // The record is looked up by target package. A missing record, or one that is not
                // an expansions type, makes accept return false.
                OplusPackageInstallInfo downloadInfo = downloadAppsManager.getDownloadInfoByPkgName(info.getTargetPackage());
                if (LogUtils.isLoggableDebug()){
                    LogUtils.d("InstallApp", TAG, String.format("Expansion download applyLabel,item=%s,downloadInfo=%s", info, downloadInfo));
                }
                if (downloadInfo != null && downloadInfo.mState.isOplusExpansionsType()) {
                    //result is true
                } else {
                    if (LogUtils.isLoggableDebug()){
                        LogUtils.d("InstallApp", TAG, "downloadInfo is not expansions type!");
                    }
                    result = false;
                }
            }
        }catch (Throwable throwable) {
            result = false;
            throw throwable;
        } finally {
            if (!result){
                onViewReset(renderManager.getHostView());
            }
        }
        return result;
    }

    @Override
    public void onViewReset(BubbleTextView textView) {
        super.onViewReset(textView);
        mDrawable = null;
    }

    @Override
    public int priority() {
        // The same value as DownloadAppTitleRenderer.PRIORITY.
        return 11;
    }

    @Override
    public Drawable createPrefixDrawable(Context context, TitleRenderParams params) {
        // Kept in mDrawable so text appearance changes and view resets can reach it.
        mDrawable = new ExpansionsDownloadProgressDrawable(mRenderManager.getHostView(), params.mItemInfo);
        mDrawable.onTextAppearanceChanged(mRenderManager.getCurrentTextAppearance());
        return mDrawable;
    }

    /**
     * 获取extension download的progress
     * @param info （app info）
     */
    private int getProgress(ItemInfo info) {
        // Promise items supply their level and workspace items their install progress; any other
        // type yields 0. A promise item not from the store is only logged, and its level is still
        // returned.
        int progress = 0;
        if (info instanceof PromiseAppInfo) {
            PromiseAppInfo promiseAppInfo = (PromiseAppInfo) info;
            progress = promiseAppInfo.level;
            if (!promiseAppInfo.mInstallState.isFromOplusAppStore() && LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, "ItemInfo is not OplusStore, expansionDownload update cancel." + info);
            }
        } else if (info instanceof WorkspaceItemInfo) {
            progress = ((WorkspaceItemInfo) info).getInstallProgress();
        } else if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG,"ItemInfo is not PromiseAppInfo or WorkspaceItemInfo, expansionDownload update cancel." + info);
        }
        return progress;
    }

    @Override
    public void renderInner(TitleRenderResult renderResult, TextView textView, CharSequence appName, TitleRenderParams params) {
        super.renderInner(renderResult, textView, appName, params);
        ItemInfo info = params.mItemInfo;
        // Progress and state are applied only when a prefix drawable exists.
        if (getDrawable() != null) {
            if (LogUtils.isLoggableDebug()){
                LogUtils.d("InstallApp", TAG, "renderInner.info = " + info);
            }
            int progress = getProgress(info);
            ((ExpansionsDownloadProgressDrawable)getDrawable()).applyProgressAndState(progress, info.mInstallState.getInstallState(), params.needDownloadAnimation);
        }
    }

    @Override
    public void onTextAppearanceChanged(int textAppearance) {
        super.onTextAppearanceChanged(textAppearance);
        // Before the first createPrefixDrawable, or after a reset, there is no drawable to update.
        if (mDrawable != null) {
            mDrawable.onTextAppearanceChanged(textAppearance);
        }
    }
}
