/*
 * Uses the same queuing scheme as the card cache handler but for instant cards, caching only the
 * instant card URL taken from a card's config rather than UI data. Requests become tasks posted to
 * CardCache's worker handler under a class-wide token, so they run one by one in posting order.
 * Lookups go through the instant-card read path and report hits on the callback handler. A null
 * URL in an update task means delete, so removal and update share one task type.
 */
package com.android.launcher3.card.cache;

import android.os.SystemClock;

import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.manager.domain.model.CardModel;

/**
 * For instant card cache update and read task
 */
class InstantCardCacheUpdateHandler {
    private static final String LOG_TAG = "InstantCardCacheUpdateHandler";

    private final CardCache mCardCache;

    /**
     * Its own token, a different object from the one in CardCacheUpdateHandler, so cancelling here
     * leaves that class's queued tasks alone.
     */
    private static final Object CARD_UPDATE_TOKEN = new Object();

    public InstantCardCacheUpdateHandler(CardCache cardCache) {
        mCardCache = cardCache;
        // Clears tasks left queued under this token before this instance posts any.
        mCardCache.mWorkerHandler.removeCallbacksAndMessages(CARD_UPDATE_TOKEN);
    }

    public void getCardCachedEntry(int cardId, int cardType, CardCache.OnCacheLoadedCallback callback) {
        if (callback == null) {
            CardCache.log(LOG_TAG, "getCardCachedEntry but callback is null, " +
                    "ignored! cardId=%d");
            return;
        }

        CardCache.log(LOG_TAG, "getCardCachedEntry, cardId=%d,cardType=%d", cardId, cardType);
        Runnable task = new CardEntryFetchTask(cardId, cardType, callback);
        // Posted one millisecond ahead of now; later posts get equal or later times, which keeps
        // FIFO order on the worker.
        mCardCache.mWorkerHandler.postAtTime(task, CARD_UPDATE_TOKEN,
                SystemClock.uptimeMillis() + 1);
    }

    public void removeCardCache(int cardId, int cardType) {
        CardCache.log(LOG_TAG, "removeCardCache, cardId=%d,cardType=%d", cardId, cardType);

        Runnable task = new SerializedCardUpdateTask(cardId, cardType, null);
        mCardCache.mWorkerHandler.postAtTime(task, CARD_UPDATE_TOKEN,
                SystemClock.uptimeMillis() + 1);
    }

    public void updateCache(CardModel card) {
        CardCache.log(LOG_TAG, "updateCache, model=%s", card);

        int cardId = 0;
        int cardType = 0;
        CardConfigInfo configInfo = null;
        if (card != null) {
            cardId = card.getCardId();
            cardType = card.getType();
            configInfo = card.getCardConfig();
        }

        // A null card also lands here with id 0, so nothing is posted.
        if (configInfo == null) {
            CardCache.log(LOG_TAG, "cardConfig is null, ignored! cardId=%d", cardId);
            return;
        }

        // If the config returns a null URL, the posted task deletes the cached entry rather than
        // storing anything.
        Runnable task = new SerializedCardUpdateTask(cardId, cardType, configInfo.getInstantCardUrl());
        mCardCache.mWorkerHandler.postAtTime(task, CARD_UPDATE_TOKEN,
                SystemClock.uptimeMillis() + 1);
    }

    public class SerializedCardUpdateTask implements Runnable {
        private final int mCardId;
        private final int mCardType;
        private final String mInstantCardUrl;

        public SerializedCardUpdateTask(int cardId, int cardType, String url) {
            mCardId = cardId;
            mCardType = cardType;
            mInstantCardUrl = url;
        }

        @Override
        public void run() {
            // A null URL signals removal, as posted by removeCardCache.
            if (mInstantCardUrl == null) {
                mCardCache.removeCardFromDBCache(mCardId, mCardType);
            } else {
                mCardCache.updateInstantCardToDBCache(mCardId, mCardType, mInstantCardUrl);
            }
        }
    }

    public class CardEntryFetchTask implements Runnable {
        private static final String LOG_TAG = "CardEntryFetchTask";

        private final int mCardId;
        private final int mCardType;
        private final CardCache.OnCacheLoadedCallback mCallback;

        public CardEntryFetchTask(int cardId, int cardType, CardCache.OnCacheLoadedCallback callback) {
            mCardId = cardId;
            mCardType = cardType;
            mCallback = callback;
        }

        @Override
        public void run() {
            // Reads through the instant-card lookup rather than the UI-data one; a miss only logs,
            // so the callback is never called.
            final CachedEntry cachedEntry = mCardCache.getInstantCardFromDBCache(mCardId, mCardType);
            if (cachedEntry != null) {
                CardCache.log(LOG_TAG, "cache hit,cardId=%d,cardType=%d", mCardId, mCardType);
                // deliver the cached entry through the callback handler
                Runnable task = () -> {
                    mCallback.onCacheLoaded(cachedEntry);
                };
                // Runs the callback on the callback handler's thread, not the worker.
                mCardCache.mCallbackHandler.post(task);
            } else {
                CardCache.log(LOG_TAG, "cache missed,cardId=%d,cardType=%d", mCardId, mCardType);
            }
        }
    }
}
