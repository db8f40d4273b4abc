/*
 * Callback contract for drag service work: adding cards and requesting widget-bind permission with
 * a result, checking whether a drag is allowed, counting cards, paired notify/on methods for
 * widget drag start and end, edit-state and sync events, and sending or receiving card info lists.
 */
package com.android.launcher3.dragndrop;

import android.os.Bundle;

import com.android.launcher3.card.LauncherCardInfo;

import java.util.List;

public interface IDragCallback {
    boolean addCardToLauncher(int cardType, Bundle bundle);

    int checkoutAssistantAllowDrag(DragCardInfo dragCardInfo);

    int getSingleCardNum(int cardType);

    void notifyStartWidgetDrag(DragCardInfo dragCardInfo);

    void notifyWidgetDragEnd(DragResultInfo dragResultInfo);

    void onEditStateChanged(boolean isEditState);

    void onStartWidgetDrag(DragCardInfo dragCardInfo);

    void onSyncEvent(int event);

    void onWidgetDragEnd(DragResultInfo dragResultInfo);

    void receiveCardInfoList(CardInfoList cardInfoList);

    boolean requestBindAppWidgetPermission(String packageName);

    void sendCardInfoList(List<LauncherCardInfo> list);
}
