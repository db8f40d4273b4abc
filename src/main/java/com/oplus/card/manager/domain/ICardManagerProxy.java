/*
 * Declares the calls a card manager proxy offers: installing a config getter callback, handling
 * the lifecycle of UI data channels, subscribing to card change events, and sending card actions.
 */
package com.oplus.card.manager.domain;

import com.oplus.card.manager.domain.model.CardAction;
import com.oplus.card.manager.domain.model.ChangeCardEvent;
import com.oplus.card.manager.domain.model.UIData;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public interface ICardManagerProxy {

    void setupConfigGetterCallback(CardManager.ConfigGetterCallback callback);

    /**
     * Each channel is identified by its screenId, cardType and uiDataType; the consumer is a
     * Kotlin function returning Unit, so Kotlin lambdas can be passed directly.
     */
    void createUIDataChannel(Function1<? super UIData, Unit> consumer, int screenId, int cardType, int uiDataType);

    void replaceUIDataChannel(Function1<? super UIData, Unit> consumer, int screenId, int cardType, int uiDataType);

    void stopObserveUIDataChannel(Function1<? super UIData, Unit> consumer, int screenId, int cardType, int uiDataType);

    void destroyUIDataChannel(Function1<? super UIData, Unit> consumer, int screenId, int cardType, int uiDataType);

    void registerChangeCardEventCallback(Function1<? super ChangeCardEvent, Unit> callback);

    void unregisterChangeCardEventCallback(Function1<? super ChangeCardEvent, Unit> callback);

    void requestCardAction(CardAction cardAction, int screenId, int cardType, int actionId);
}
