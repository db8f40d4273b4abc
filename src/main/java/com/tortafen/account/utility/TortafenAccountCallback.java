/*
 * Lists each state the SDK's start-up check can report as its own method. onError and onNotOwner
 * also carry the exception, while isOBUPhoneVersion returns a value to the caller instead of
 * receiving one.
 */
package com.tortafen.account.utility;

import com.tortafen.account.model.TortafenException;

/**
 * Told how KingwayAccountSdk.sdkInitialize found the device's account.
 */
public interface TortafenAccountCallback {
    void onSuccess();

    void onSuspended();

    void onNotRegistered();

    void onInitMode();

    void onExpired();

    void onError(TortafenException e);

    void onOfflineMode();

    void onNotOwner(TortafenException e);

    boolean isOBUPhoneVersion();

    void onUnregisteredFromServer();
}
