/*
 * Click handler that DownloadView passes to its download info's onClick on every tap.
 */
package com.android.launcher.download;

import com.kaopu.download.BaseDownloadClickHelper;
import com.kaopu.download.intf.IDownloadView;
import com.kaopu.download.kernel.BaseDownloadInfo;

/**
 * Every state callback is overridden with an empty body, so a tap in any download state runs no
 * code of this class; behaviour for a given state goes into the matching method.
 */
public class GameDownloadHelper extends BaseDownloadClickHelper<BaseDownloadInfo> {

    public GameDownloadHelper(IDownloadView<BaseDownloadInfo> view) {
        super(view);
    }

    @Override
    public void onDownloadConnectingClick() {

    }

    @Override
    public void onDownloadWaitClick() {

    }

    @Override
    public void onDownloadingClick() {

    }

    @Override
    public void onDownloadPausingClick() {

    }

    @Override
    public void onDownloadPausedClick() {

    }

    @Override
    public void onDownloadCancelingClick() {

    }

    @Override
    public void onDownloadNoneClick() {

    }

    @Override
    public void onDownloadedClick() {

    }

    @Override
    public void onDownloadFailedClick() {

    }

    @Override
    public void onDownloadNewClick() {

    }
}
