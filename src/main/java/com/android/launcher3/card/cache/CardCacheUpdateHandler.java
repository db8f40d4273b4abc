/*
 * Queues card cache reads, writes and deletions onto the CardCache worker handler so database work
 * stays off the caller's thread, and hands read results back through the cache's callback handler.
 * Each public method builds a task and posts it tagged with one class-wide token.
 * SerializedCardUpdateTask stores or deletes a card's UI data depending on whether it holds any,
 * and CardEntryFetchTask looks an entry up and reports only hits. Because every task goes to the
 * same handler, the tasks run one at a time in the order they were posted.
 */
package com.android.launcher3.card.cache;

import android.os.SystemClock;

import com.oplus.card.manager.domain.model.CardModel;

import garsatia.app.bean.GarsatiaUIData;

/**
 * For card cache update and read task
 */
class CardCacheUpdateHandler {
    private static final String LOG_TAG = "CardCacheUpdateHandler";

    /**
     * Owns the worker and callback handlers and the database calls; every task this handler
     * creates shares it.
     */
    private final CardCache mCardCache;

    /**
     * Static, so all instances tag their tasks with the same object, and any instance can cancel
     * them.
     */
    private static final Object CARD_UPDATE_TOKEN = new Object();

    public CardCacheUpdateHandler(CardCache cardCache) {
        mCardCache = cardCache;
        // Drops tasks still queued under this token, such as those from an earlier instance,
        // before new ones are posted.
        mCardCache.mWorkerHandler.removeCallbacksAndMessages(CARD_UPDATE_TOKEN);
    }

    public void getCardCachedEntry(int cardId, int displayType, CardCache.OnCacheLoadedCallback callback) {
        if (callback == null) {
            CardCache.log(LOG_TAG, "getCardCachedEntry but callback is null, " +
                    "ignored! cardId=%d");
            return;
        }

        CardCache.log(LOG_TAG, "getCardCachedEntry, cardId=%d,cardType=%d", cardId, displayType);
        // The callback is invoked only on a cache hit; a miss leaves it uncalled.
        Runnable task = new CardEntryFetchTask(cardId, displayType, callback);
        // Scheduled one millisecond past now on the worker handler; later posts get equal or later
        // times, so queued tasks keep their posting order.
        mCardCache.mWorkerHandler.postAtTime(task, CARD_UPDATE_TOKEN,
                SystemClock.uptimeMillis() + 1);
    }

    public void removeCardCache(int cardId, int displayType) {
        CardCache.log(LOG_TAG, "removeCardCache, cardId=%d,cardType=%d", cardId, displayType);

        // A null UI data value is what makes the task delete the entry rather than store it.
        Runnable task = new SerializedCardUpdateTask(cardId, displayType, null);
        mCardCache.mWorkerHandler.postAtTime(task, CARD_UPDATE_TOKEN,
                SystemClock.uptimeMillis() + 1);
    }

    public void updateCache(CardModel card) {
        CardCache.log(LOG_TAG, "updateCache, model=%s", card);

        int cardId = 0;
        int displayType = 0;
        GarsatiaUIData uiData = null;
        if (card != null) {
            cardId = card.getCardId();
            displayType = card.getType();
            uiData = card.getUiData();
        }

        // Also catches a null card, whose fields stay 0 and null; without this return, a null
        // uiData would reach the task and delete the entry.
        if (uiData == null) {
            CardCache.log(LOG_TAG, "UiData is null, ignored! cardId=%d", cardId);
            return;
        }

        Runnable task = new SerializedCardUpdateTask(cardId, displayType, uiData);
        mCardCache.mWorkerHandler.postAtTime(task, CARD_UPDATE_TOKEN,
                SystemClock.uptimeMillis() + 1);
    }

    public class SerializedCardUpdateTask implements Runnable {
        private final int mCardId;
        private final int mCardType;
        private final GarsatiaUIData mUIData;

        public SerializedCardUpdateTask(int cardId, int displayType, GarsatiaUIData uiData) {
            mCardId = cardId;
            mCardType = displayType;
            mUIData = uiData;
        }

        @Override
        public void run() {
            if (mUIData == null) {
                mCardCache.removeCardFromDBCache(mCardId, mCardType);
            } else {
                mCardCache.updateCardToDBCache(mCardId, mCardType, mUIData);
            }
        }
    }

    public class CardEntryFetchTask implements Runnable {
        private static final String LOG_TAG = "CardEntryFetchTask";

        private final int mCardId;
        private final int mCardType;
        private final CardCache.OnCacheLoadedCallback mCallback;

        public CardEntryFetchTask(int cardId, int displayType, CardCache.OnCacheLoadedCallback callback) {
            mCardId = cardId;
            mCardType = displayType;
            mCallback = callback;
        }

        @Override
        public void run() {
            final CachedEntry cachedEntry = mCardCache.getCardFromDBCache(mCardId, mCardType);
            if (cachedEntry != null) {
                CardCache.log(LOG_TAG, "cache hit,cardId=%d,cardType=%d", mCardId, mCardType);
                // deliver the cached entry through the callback handler
                Runnable task = () -> {
                    mCallback.onCacheLoaded(cachedEntry);
                };
                // Hands the hit to the callback handler's thread rather than calling back on the
                // worker.
                mCardCache.mCallbackHandler.post(task);
            } else {
                CardCache.log(LOG_TAG, "cache missed,cardId=%d,cardType=%d", mCardId, mCardType);
            }
        }
    }
}
