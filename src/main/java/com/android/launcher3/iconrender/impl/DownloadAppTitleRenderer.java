/*
 * Renders the label of an app that is installing, upgrading, recovering or waiting. It shows a
 * download-state title and, when cross-fade is enabled, wraps the text in a TextCrossFadeSpan.
 * accept decides whether the renderer applies; after an install ends, it keeps the renderer active
 * while the span fades back to the real title. renderInner builds the spannable text that accept's
 * decision leads to. The span and the spannable are shared between these calls and are cleared by
 * onViewReset. mTransitingToNormalState survives resets, so a running fade-back is not started
 * twice.
 */
package com.android.launcher3.iconrender.impl;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.iconrender.AbstractTitleRenderer;
import com.android.launcher3.iconrender.RenderManager;
import com.android.launcher3.iconrender.TitleRenderParams;
import com.android.launcher3.iconrender.TitleRenderResult;
import com.android.launcher3.icons.span.TextCrossFadeSpan;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.oplus.basecommon.log.LogUtils;

/**
 * created for appLabel renderer of 'installing app', use CrossTextFade animation of span to apply appLabel.
 */
public class DownloadAppTitleRenderer extends AbstractTitleRenderer {
    public static final int PRIORITY = 11;
    private static final String TAG = "DownloadAppTitleRenderer";

    private TextCrossFadeSpan mTextCrossFadeSpan;
    private SpannableString mSpannableString;
    /**
     * Becomes true when accept starts a fade from the download title back to info.title. It
     * becomes false again when the span's animation listener fires or another case abandons the
     * transition.
     */
    private boolean mTransitingToNormalState;
    private boolean mEnableTextCrossFade = true;
    public DownloadAppTitleRenderer(Context context, RenderManager manager) {
        super(context, manager);
    }

    @Override
    public void beforeTextViewOnMeasure(BubbleTextView textView, int widthMeasureSpec, int heightMeasureSpec) {
        super.beforeTextViewOnMeasure(textView, widthMeasureSpec, heightMeasureSpec);
        // The span needs the width taken from the measure spec. Before a span exists, there is
        // nothing to inform.
        if (mTextCrossFadeSpan != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            mTextCrossFadeSpan.setMeasuredTextViewWidth(textView, width);
        }
    }

    @Override
    public boolean accept(RenderManager renderManager, Context context, ItemInfoWithIcon info, TitleRenderParams params) {
        boolean isNewInstallApp = info != null
                && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                && (info.isNewInstallingOrUpgradingApp() || info.isRecoverOrWaitingApp());
        boolean result = isNewInstallApp;
        if (isEnableTextCrossFade()) {
            TextCrossFadeSpan textCrossFadeSpan = getTextCrossFadeSpan();
            BubbleTextView bubbleTextView = renderManager != null ? renderManager.getHostView() : null;
            // The item is no longer installing, but a download animation was requested and a span
            // still exists. This is the end of an install, so the renderer may stay active to fade
            // to the normal title.
            if (!result && params.needDownloadAnimation && textCrossFadeSpan != null) {
                if(LogUtils.isLoggableDebug()){
                    LogUtils.d("InstallApp", TAG, String.format("apply app label other.cross fade.info:%s", info));
                }
                // The fade-back starts only once, and only if the title is non-empty and differs
                // from the shown text. Example: the view shows a download title and info.title is
                // the app name, so the fade starts and result becomes true.
                if (info != null && bubbleTextView != null && !mTransitingToNormalState
                        && !TextUtils.isEmpty(info.title) && !TextUtils.equals(bubbleTextView.getText(), info.title)){
                    mTransitingToNormalState = true;
                    result = true;
                    BubbleTextView finalBubbleTextView = bubbleTextView;
                    // When the fade finishes, the listener clears the flag, drops the span through
                    // onViewReset and requests a fresh title render. That fresh render no longer
                    // sees a transition in progress.
                    textCrossFadeSpan.addAnimationListener((crossFadeSpan) -> {
                        mTransitingToNormalState = false;
                        onViewReset(finalBubbleTextView);
                        if (renderManager != null){
                            renderManager.requestRenderTitle();
                        }
                        return false;
                    });
                } else if (mTransitingToNormalState){
                    // still in transiting process.
                    result = textCrossFadeSpan.isRunning();
                }
            } else {
                // Any other case abandons a pending transition: the item is installing, no
                // download animation was requested, or there is no span.
                mTransitingToNormalState = false;
            }

            // When the renderer declines, the span and spannable are dropped, so a later install
            // starts with a fresh span.
            if (!result && renderManager != null){
                onViewReset(renderManager.getHostView());
            }
        }
        if (result) {
            // if accept, then update render params: not intercept apply.
            processRenderParams(params);
        }
        return result;
    }

    @Override
    public void renderInner(TitleRenderResult renderResult, TextView textView, CharSequence appName, TitleRenderParams params) {
        if (isEnableTextCrossFade()){
            boolean newSpanCreated = false;
            // The span is created lazily on the first render. newSpanCreated forces new spannable
            // text below, even if the view already shows the same characters.
            if (mTextCrossFadeSpan == null) {
                mTextCrossFadeSpan = new TextCrossFadeSpan(textView);
                newSpanCreated = true;
            }
            boolean transitingToNormalState = isTransitingToNormalState();
            CharSequence downloadTitle =  getDownloadTitle(getContext(), params.mItemInfo.mInstallState.getInstallState());
            // An empty download title falls back to the app name. A null title is left as it is.
            if (downloadTitle != null && downloadTitle.equals("")) {
                downloadTitle = appName;
            }
            CharSequence newText = transitingToNormalState ? appName : downloadTitle;
            if (!newSpanCreated && TextUtils.equals(textView.getText(), newText) && mSpannableString != null) {
                // directly changed from 'app-install state' to 'app-normal state', we can reuse the spannable object.
                renderResult.interceptApplyLabel = true;
            } else {
                mSpannableString = SpannableString.valueOf(newText);
                // The span covers the whole text, so the cross-fade applies to every character.
                mSpannableString.setSpan(mTextCrossFadeSpan, 0, newText == null ? 0 : newText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                renderResult.interceptApplyLabel = false;
            }
            // set render result.
            renderResult.mResult = mSpannableString;
        }else {
            // Without cross-fade, the plain download title is returned and interceptApplyLabel is
            // left untouched.
            renderResult.mResult = getDownloadTitle(getContext(),params.mItemInfo.mInstallState.getInstallState());
        }
    }

    public String getDownloadTitle(Context context, int mInstallState) {
        return DownloadAppUtils.getDownloadAppTitle(context, mInstallState);
    }

    @Override
    public int priority() {
        return PRIORITY;
    }

    public TextCrossFadeSpan getTextCrossFadeSpan() {
        return mTextCrossFadeSpan;
    }

    public boolean isTransitingToNormalState() {
        return mTransitingToNormalState;
    }

    private void processRenderParams(TitleRenderParams params){
        if (mTransitingToNormalState && params != null) {
        // force the cross-fade animation rendering at the time of transition-to-Normal-state.
            params.mForceNotInterceptApplyLabel = true;
        }
    }

    @Override
    public void onViewReset(BubbleTextView textView) {
        super.onViewReset(textView);
        mTextCrossFadeSpan = null;
        mSpannableString = null;
        // keep mTransitingToNormalState state.
    }


    /**
     * Disabling this makes accept skip all span handling and makes renderInner return the plain
     * download title.
     */
    public void setEnableTextCrossFade(boolean enable){
        mEnableTextCrossFade = enable;
    }

    public boolean isEnableTextCrossFade(){
        return mEnableTextCrossFade;
    }
}
