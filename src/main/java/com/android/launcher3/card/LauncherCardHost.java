/*
 * Process-wide helper for placing cards on the workspace. It reads card and widget entries from
 * the launcher model's background data. checkCardAddAble caps how many cards of one type can be
 * added and shows a toast once the cap is reached. getCardCountByType counts the placed cards of a
 * type and deletes database rows whose screen or cell holds no view, unless the workspace is still
 * loading. getAllCards turns the card manager's configs into WidgetItem entries only when card
 * features and permission allow.
 */
package com.android.launcher3.card;

import android.view.View;
import android.widget.Toast;

import com.android.common.LauncherApplication;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LightOsCardFeatureUtil;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.model.WidgetItem;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntSparseArrayMap;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.manager.domain.CardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LauncherCardHost {
    private static final String TAG = "LauncherCardHost";
    private static volatile LauncherCardHost sInstance = new LauncherCardHost();
    public static final int SAME_CARD_MAX_COUNT = 5;

    private LauncherCardHost() {
    }

    /**
     * The field is filled when the class loads, so the locked branch runs only if sInstance is
     * null at call time.
     */
    public static LauncherCardHost getInstance() {
        if (sInstance == null) {
            synchronized (LauncherCardHost.class) {
                if (sInstance == null) {
                    sInstance = new LauncherCardHost();
                }
            }
        }
        return sInstance;
    }

    /**
     * Fewer than 5 cards in total always passes. Otherwise cards of the given type are counted,
     * and reaching 5 shows a toast and returns false; for example, 7 cards with 5 of type 3
     * rejects type 3 but accepts type 4.
     */
    public boolean checkCardAddAble(final Launcher launcher, int cardType) {
        if (launcher == null) {
            LogUtils.d(TAG, "checkCardAddAble, launcher == null, return");
            return false;
        }
        final IntSparseArrayMap<LauncherCardInfo> cards = launcher.getModel().mBgDataModel.allCards;
        LogUtils.d("Card", TAG, "LauncherCardHost cards.size:"+cards.size());
        if (cards.size() < SAME_CARD_MAX_COUNT) {
            return true;
        }
        int count = 0;
        for (LauncherCardInfo cardInfo : cards) {
            if (cardInfo.mCardType == cardType) {
                count++;
            }
            if (count >= SAME_CARD_MAX_COUNT) {
                Toast.makeText(launcher, launcher.getString(R.string.add_card_reached_max_count_tips), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public ArrayList<WidgetItem> getAllCards() {
        List<CardConfigInfo> list = new ArrayList<CardConfigInfo>();
        // Each of the three gates leaves the list empty, so the result is then an empty ArrayList,
        // never null.
        if (!AppFeatureUtils.INSTANCE.isLightOSDisableCard() && !LightOsCardFeatureUtil.isLiteCardFeatureEnabled() && CardPermissionManager.getInstance().isPermissionAllowed()) {
            list = CardManager.getInstance().getAllCardConfigList();
        }
        ArrayList<WidgetItem> result = new ArrayList<>();
        for (CardConfigInfo card : list) {
            result.add(new WidgetItem(card));
        }
        LogUtils.d("Card", TAG, "getAllCards size " + result.size());
        return result;
    }

    public int getCardCountByType(final Launcher launcher, int cardType) {
        if (launcher == null) {
            LogUtils.d(TAG, "getCardCountByType, launcher == null, return");
            return 0;
        }
        int count = 0;
        IntSparseArrayMap<LauncherCardInfo> cards = launcher.getModel().mBgDataModel.allCards;
        final ArrayList<ItemInfo> invalidCards = new ArrayList<>();
        CellLayout cellLayout;
        for (LauncherCardInfo cardInfo : cards) {
            if (cardInfo.mCardType == cardType) {
                // Stack items count without a view check. Other cards count only when their screen
                // exists and a view occupies their cell; the rest are gathered as invalid.
                if (cardInfo.mIsStackItem) {
                    count++;
                } else {
                    cellLayout = launcher.getWorkspace().getScreenWithId(cardInfo.screenId);
                    if (cellLayout == null) {
                        invalidCards.add(cardInfo);
                    } else {
                        View child = cellLayout.getShortcutsAndWidgets().getChildAt(cardInfo.getCellX(), cardInfo.getCellY());
                        if (child == null) {
                            invalidCards.add(cardInfo);
                        } else {
                            count++;
                        }
                    }
                }
            }
        }
        if (!invalidCards.isEmpty()) {
            LogUtils.i("Card", TAG, "getCardCountByType cardType " + cardType + ",count " + count +", isWorkspaceLoading:" +launcher.isWorkspaceLoading()+",invalidCards " + Arrays.toString(invalidCards.toArray()));
            // Invalid rows are deleted only after workspace loading, since during loading views
            // may not be bound yet; the count excludes them either way.
            if (!launcher.isWorkspaceLoading()) {
                launcher.getModelWriter().deleteItemsFromDatabase(invalidCards,"getCardCountByType invalid Cards");
            }
        }
        // No card counted: fall back to the app widget entries of this card type
        if (count == 0) {
            Iterator iterator = launcher.getModel().mBgDataModel.allAppWidgets.iterator();
            while (iterator.hasNext()) {
                LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) iterator.next();
                if (widgetInfo.mCardType == cardType) {
                    count++;
                }
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Card", TAG, "getCardCountByType, count =" + count);
        }
        return count;
    }

    /**
     * Loops over a copy made at entry, so changes to the caller's list during the loop do not
     * affect it. A null list throws at list.size().
     */
    public void updateCardName(List<CardConfigInfo> list) {
        LogUtils.d("Card", TAG, "update card name for loading apk..., list size:" + list.size());
        ArrayList<CardConfigInfo> cardConfigInfoList = new ArrayList<>(list.size());
        cardConfigInfoList.addAll(list);
        for (CardConfigInfo cardConfigInfo : cardConfigInfoList) {
            cardConfigInfo.getCardName(LauncherApplication.getAppContext());
        }
    }
}
