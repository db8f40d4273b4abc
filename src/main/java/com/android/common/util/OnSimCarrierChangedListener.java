/*
 * Declares one no-argument callback, onSimCarrierChanged, for implementers to receive.
 */
package com.android.common.util;

public interface OnSimCarrierChangedListener {

    void onSimCarrierChanged();
}
