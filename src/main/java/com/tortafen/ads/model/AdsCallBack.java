/*
 * Callbacks from an ad video dialog. The skip, cancel and dismiss calls also pass the ad shown and
 * how far it played, for example 4000 of 15000 ms.
 */
package com.tortafen.ads.model;

/**
 * Told what happens to an ad video dialog: prepared, passed (played through), skipped,
 * cancelled, dismissed, failed, or its sound switched. Positions and durations are in ms.
 */
public interface AdsCallBack {
    void onResultPreparedListener();

    void onResultPassListener();

    void onResultSkipADListener(VideoAdRealTime videoAdRealTime, int currentPosition, int duration);

    void onResultCancelListener(VideoAdRealTime videoAdRealTime, int currentPosition, int duration);

    void onResultDismissListener(VideoAdRealTime videoAdRealTime, int currentPosition, int duration);

    void onResultErrorListener();

    /**
     * The fail and video-fail calls carry a message text; the error call carries none.
     */
    void onResultFailListener(String msg);

    void onResultVideoFailListener(String msg);

    void onResultMuteBtnListener(boolean isMute);
}
