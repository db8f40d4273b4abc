/*
 * Callback reporting whether a card view loaded, with an error type on failure.
 */
package com.android.launcher3.card.utils;

import com.android.launcher3.card.uscard.USCardView;

public interface IUSCardLoadResult {

    void onError(USCardView usCardView, int errorType);
    void onSuccess(USCardView usCardView);

}
