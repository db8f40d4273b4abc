/*
 * Wraps a card model that may be null and forwards the launcher's lifecycle, drag, size, message
 * and view-binding calls to it; when no model is set, each call does nothing or returns a default.
 * Two flags track whether the card is currently shown (set by create and resume, cleared by pause)
 * and subscribed (set by setCardModel and subscribed, cleared by unSubscribed), so repeated calls
 * don't send the same event twice. On resume, if the model has no UI data or its view still shows
 * a default card, the launcher card cache is queried asynchronously, and its callback feeds either
 * UI data or an instant-card URL back into the model. Release can first destroy the card through
 * the card manager and then releases the model.
 */
package com.android.launcher3.card;

import android.os.Bundle;
import android.os.Debug;
import android.view.View;

import com.android.common.LauncherApplication;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DebugLogUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.card.cache.CachedEntry;
import com.android.launcher3.card.cache.CardCache;
import com.android.launcher3.card.seed.SeedParams;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.card.manager.domain.ICardView;
import com.oplus.card.manager.domain.model.CardModel;

import java.util.List;

import javax.annotation.Nullable;

import garsatia.app.InstantCard;
import garsatia.app.bean.GarsatiaUIData;

public class CardModelWrapper {
    private static final String TAG = "CardModelWrapper";
    /**
     * Null until a model is supplied; nearly every public method checks it first and returns early
     * or returns a default.
     */
    @Nullable
    private CardModel mCardModel;
    /**
     * True from a resume, or a create outside item binding, until the next pause or reset; pause
     * sends onHide only while it is set.
     */
    private boolean mCurrentResume;
    /**
     * Makes subscribe and unsubscribe one-shot per transition, so a second subscribed() call is
     * only logged.
     */
    private boolean mCurrentSubscribed;

    public CardModelWrapper() {
    }

    public CardModelWrapper(CardModel cardModel) {
        mCardModel = cardModel;
    }

    /**
     * The cache callbacks call these static entry points with the wrapper captured at request
     * time, so the handlers see whatever model is set when the result arrives.
     */
    public static void onInstantCardCacheLoaded(CardModelWrapper cardModelWrapper, CachedEntry entry) {
        cardModelWrapper.handleInstantCardCacheEntry(entry);
    }

    public static void onCardCacheLoaded(CardModelWrapper cardModelWrapper, CachedEntry entry) {
        cardModelWrapper.handleCardCacheEntry(entry);
    }

    /**
     * Looks the entry up by card id and type; the result arrives later through onCardCacheLoaded.
     */
    private void getCardCacheEntry() {
        if (mCardModel != null) {
            LauncherAppState.getInstance(LauncherApplication.getAppContext()).getCardCache()
                    .getCardCachedEntry(mCardModel.getCardId(), mCardModel.getType(),
                            entry -> onCardCacheLoaded(this, entry));
        } else {
            LogUtils.i(TAG, "getCardCacheEntry mCardModel is null");
        }
    }

    private void getInstantCardCacheEntry() {
        if (mCardModel != null) {
            LauncherAppState.getInstance(LauncherApplication.getAppContext()).getCardCache()
                    .getInstantCardCachedEntry(mCardModel.getCardId(),
                            mCardModel.getType(), entry -> onInstantCardCacheLoaded(this, entry));
        }
    }

    /**
     * Returns the cached URL unchanged unless the model has launcher card info, the URL is
     * non-null and the card is a suggest card. In that case the type, id, old widget code and old
     * card info are appended to the URL.
     */
    private String getInstantCardUrl(CachedEntry entry) {
        String instantCardUrl = entry.getInstantCardUrl();
        LauncherCardInfo cardInfo = mCardModel.getLauncherCardInfo();
        if (cardInfo == null || instantCardUrl == null || !LauncherCardUtil.isSuggestCard(cardInfo)) {
            return instantCardUrl;
        }
        return LauncherCardUtil.withAppendCardInfo(instantCardUrl,
                mCardModel.getType(), mCardModel.getCardId(),
                cardInfo.mOldWidgetCode, cardInfo.mOldCardInfo, cardInfo);
    }

    /**
     * True only for a LauncherCardView that has a default card set or has no smart view; any other
     * view type gives false.
     */
    private boolean isDefaultCardView() {
        ICardView cardView = mCardModel.getCardView();
        return cardView instanceof LauncherCardView
                && (((LauncherCardView) cardView).defaultCard != null
                || !((LauncherCardView) cardView).hasSmartView());
    }

    /**
     * Used only to write caller traces to the log file on create and release.
     */
    private boolean isGroupCard() {
        if (mCardModel != null && mCardModel.getType() == 222220070) {
            return true;
        }
        return false;
    }

    /**
     * Cached data is applied only while the model has no UI data of its own, or while its view is
     * still a default card; otherwise the already loaded data wins. The flags here are false,true,
     * whereas setPreViewUiData passes true,false.
     */
    private void handleCardCacheEntry(CachedEntry entry) {
        GarsatiaUIData cachedUiData = entry.getUIData();
        boolean isDefaultCard = isDefaultCardView();
        LogUtils.i(TAG, "getCardCacheEntry cachedUiData = " + cachedUiData
                + ", isDefaultCard = " + isDefaultCard);
        if (mCardModel.getUiData() != null && !isDefaultCard) {
            CardCache.log(TAG, "CardModel.uiData is loaded, ignore cache.id=%d,type=%d",
                    mCardModel.getCardId(), mCardModel.getType());
            return;
        }
        CardCache.log(TAG, "CardModel.uiData is null, use cache.id=%d,type=%d",
                mCardModel.getCardId(), mCardModel.getType());
        mCardModel.receiveUIData(cachedUiData, false, true);
    }

    /**
     * Instant cards take the possibly extended URL without checking whether UI data is already
     * present.
     */
    private void handleInstantCardCacheEntry(CachedEntry entry) {
        String instantCardUrl = getInstantCardUrl(entry);
        CardCache.log(TAG, "CardModel.instantCardUrl is loaded, ignore cache.id=%d,type=%d,instantCardUrl=%s",
                mCardModel.getCardId(), mCardModel.getType(), instantCardUrl);
        mCardModel.receiveUIData(instantCardUrl);
    }

    /**
     * Prefixes each message with the card's type, id and host tag, and drops it when debug logging
     * is off or no model is set.
     */
    private void logD(String msg) {
        if (LogUtils.isLoggableDebug() && mCardModel != null) {
            LogUtils.d("Card", "CardModelWrapper",
                    CardConstant.INSTANCE.logCardTag(mCardModel.getType(),
                    mCardModel.getCardId(), mCardModel.getHostId()) + msg);
        }
    }

    private void logI(String msg) {
        if (LogUtils.isLoggableInfo() && mCardModel != null) {
            LogUtils.i("Card", "CardModelWrapper",
                    CardConstant.INSTANCE.logCardTag(mCardModel.getType(),
                    mCardModel.getCardId(), mCardModel.getHostId()) + msg);
        }
    }

    private void tryUseUiDataFromCache() {
        if (AppFeatureUtils.isFoldScreen() || mCardModel == null) {
            return;
        }
        boolean isDefaultCard = isDefaultCardView();
        DebugLogUtils.logBoolean("tryUseUiDataFromCache isDefaultCard = ", TAG, isDefaultCard);
        // Either branch triggers a load. Example: a model with UI data whose view has no smart
        // view still reloads from cache; a model without UI data and host id 3 does not.
        if ((mCardModel.getUiData() == null && mCardModel.getHostId() != 3)
                || isDefaultCard) {
            CardCache.log(TAG, "CardModel.uiData is null, try load cache.id=%d,type=%d",
                    mCardModel.getCardId(), mCardModel.getType());
            // Instant cards load a URL from the cache; every other card loads UI data.
            if (mCardModel.getCard() instanceof InstantCard) {
                getInstantCardCacheEntry();
            } else {
                getCardCacheEntry();
            }
        }
    }

    public void bindView(LauncherCardView launcherCardView) {
        bindView(launcherCardView, false);
    }

    /**
     * Runs only once per model, because it is guarded by hasCreate.
     */
    public void create() {
        if (mCardModel == null) {
            return;
        }
        CardConfigInfo cardConfig = mCardModel.getCardConfig();
        LauncherCardInfo launcherCardInfo = mCardModel.getLauncherCardInfo();
        Launcher launcherActivity = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        logI("create, hasCreate = " + mCardModel.hasCreate() + " seedParams=" + mCardModel.getSeedParams() + " CardConfig:" + cardConfig + " launcherCardInfo:" + launcherCardInfo + " card:" + mCardModel.getCard());
        if (!mCardModel.hasCreate()) {
            mCardModel.onCreate();
            // Either source can trigger onShow; for example, a null config with a launcher info
            // category of 2 still shows the card.
            if ((cardConfig != null && cardConfig.getCategory() != 1) || (launcherCardInfo != null && launcherCardInfo.mCategory != 1)) {
                // While items are being bound, onShow is sent but the flag stays false, so the
                // next resume(false) passes its guard and sends onShow again, this time with a
                // cache lookup.
                if (launcherActivity != null && !launcherActivity.isBindingItems()) {
                    mCurrentResume = true;
                }
                mCardModel.onShow();
            }
            if (isGroupCard()) {
                LogUtils.toFile(TAG, "create groupCard cardId:" + mCardModel.getCardId() + " caller:" + Debug.getCallers(10));
            }
        }
    }

    public void destroy() {
        if (mCardModel == null) {
            return;
        }
        logI("destroy");
        mCardModel.onDestroy();
    }

    @Nullable
    public CardModel getCardModel() {
        return mCardModel;
    }

    @Nullable
    public GarsatiaUIData getPreViewUiData() {
        if (mCardModel == null) {
            return null;
        }
        return mCardModel.getUiData();
    }

    /**
     * Returns null when no model is set, even though this method carries no Nullable annotation.
     */
    public SeedParams getSeedParams() {
        if (mCardModel == null) {
            return null;
        }
        return mCardModel.getSeedParams();
    }

    @Nullable
    public List<Integer> getSupportedMorphSizeList() {
        return mCardModel != null ? mCardModel.getSupportedMorphSizeList() : null;
    }

    public boolean isCurrentResume() {
        return mCurrentResume;
    }

    /**
     * When no model is set, this and the other support queries return FALSE.
     */
    public Boolean needSameScreenData() {
        return mCardModel == null ? Boolean.FALSE : mCardModel.needSameScreenData();
    }

    /**
     * 当卡片被替换新的宿主后回调
     */
    public void notifyCardReplaceHost() {
        if (mCardModel == null) {
            return;
        }
        logI("notifyCardReplaceHost");
        // A host replacement is reported to the model as a drag end with needReplaceChannel true.
        mCardModel.onDragEnd(true);
    }

    public void onDragEnd(Boolean needReplaceChannel) {
        // Logging before the null check has no effect without a model, because logI checks the
        // model itself.
        logI("onDragEnd: needReplaceChannel = " + needReplaceChannel);
        if (mCardModel != null) {
            mCardModel.onDragEnd(needReplaceChannel);
        }
    }

    public void onDragStart() {
        logI("onDragStart");
        if (mCardModel != null) {
            mCardModel.onDragStart();
        }
    }

    public void onSizeChange(View view, Bundle data) {
        if (mCardModel != null) {
            mCardModel.onSizeChange(view, data);
        }
    }

    // Card Life-Cycle Changed
    public boolean pause() {
        // Returns true only when it actually hid the card. A second pause in a row returns false
        // and sends nothing.
        if (mCardModel == null) {
            return false;
        }
        logI("pause, mCurrentResume = " + mCurrentResume + ", caller: " + Debug.getCallers(3));
        if (mCurrentResume) {
            mCurrentResume = false;
            mCardModel.onHide();
            return true;
        }
        return false;
    }

    public boolean release(Boolean cacheActivated) {
        if (mCardModel == null) {
            LogUtils.w("Card", TAG, "release fail, mCardModel is null");
            return false;
        }
        logI("release, cacheActivated = " + cacheActivated);
        // Without an active cache, the card manager destroys the card by type, id and host before
        // the model's own release, whose result is returned.
        if (!cacheActivated) {
            CardManager.getInstance().destroyCard(mCardModel.getType(), mCardModel.getCardId(), mCardModel.getHostId());
        }
        boolean isRelease = mCardModel.release(cacheActivated);
        if (isGroupCard()) {
            LogUtils.toFile(TAG, "release groupCard:" + isRelease + " cardId:" + mCardModel.getCardId() + ", caller:" + Debug.getCallers(10));
        }
        return isRelease;
    }

    public void renderFail() {
        if (mCardModel == null) {
            return;
        }
        logI("renderFail");
        mCardModel.onRenderFailed();
    }

    public void resetCurrentResumeState() {
        // Clears the flag without sending onHide, so the next resume(false) shows the card again.
        mCurrentResume = false;
    }

    public void resetUiData() {
        if (mCardModel != null) {
            mCardModel.resetUiData();
        }
    }

    public boolean resume(boolean ignoreState) {
        if (mCardModel == null) {
            return false;
        }
        logI("resume, mCurrentResume = " + mCurrentResume + ", ignoreState = " + ignoreState);
        // ignoreState forces a show even if the card is already marked resumed. The return value
        // tells whether onShow was sent.
        if (!mCurrentResume || ignoreState) {
            mCurrentResume = true;
            // The cache request only starts here; its data reaches the model asynchronously, after
            // onShow below.
            tryUseUiDataFromCache();
            mCardModel.onShow();
            return true;
        }
        return false;
    }

    public void sendMessage(String message) {
        if (mCardModel != null) {
            mCardModel.sendMessage(message);
        }
    }

    public void setCardModel(CardModel cardModel, ICardView cardView, boolean needSubscribed) {
        CardModel preCardModel = mCardModel;
        mCardModel = cardModel;
        // Subscribes only when there was no previous model, subscription is requested and the new
        // model is non-null. Replacing an existing model sends nothing to either model and keeps
        // mCurrentSubscribed as it was.
        if (preCardModel == null && needSubscribed && mCardModel != null) {
            mCurrentSubscribed = true;
            mCardModel.onSubscribe(cardView);
        }
        logI("setCardModel, needSubscribed = " + needSubscribed + ", cardModel = " + cardModel + ", view = " + cardView);
    }

    public void setPreViewUiData(GarsatiaUIData uiData) {
        if (mCardModel == null) {
            return;
        }
        // The log reads uiData.getData().length, so uiData must be non-null and hold data.
        logI("setPreViewUiData uiData.size = " + uiData.getData().length);
        mCardModel.receiveUIData(uiData, true, false);
    }

    public void subscribed(ICardView iCardView) {
        if (mCardModel == null) {
            return;
        }
        if (mCurrentSubscribed) {
            logI("subscribed, already subscribed");
        } else {
            logI("subscribed, view: " + iCardView);
            mCurrentSubscribed = true;
            // The flag is set before the model is notified, matching setCardModel's order.
            mCardModel.onSubscribe(iCardView);
        }
    }

    public Boolean supportCardNoPadding() {
        return mCardModel == null ? Boolean.FALSE : mCardModel.supportCardNoPadding();
    }

    public Boolean supportSyncDataWhenDrag() {
        return mCardModel == null ? Boolean.FALSE : mCardModel.supportSyncDataWhenDrag();
    }

    public void unSubscribed() {
        if (mCardModel == null) {
            return;
        }
        // Unsubscribes only after a recorded subscription, so onUnsubscribe is sent at most once
        // per subscribe.
        if (!mCurrentSubscribed) {
            logI("unSubscribed, already unsubscribed");
            return;
        }
        logI("unSubscribed");
        mCurrentSubscribed = false;
        mCardModel.onUnsubscribe();
    }

    public void unbindView() {
        if (mCardModel == null) {
            return;
        }
        mCardModel.unbindView();
    }


    /**
     * 卡片绑定到sdk View
     */
    public void bindView(LauncherCardView launcherCardView, boolean isResetBg) {
        if (mCardModel == null) {
            return;
        }
        // The one-argument overload passes false for isResetBg.
        mCardModel.bindView(launcherCardView, isResetBg);
    }
}
