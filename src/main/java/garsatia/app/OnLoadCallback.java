/*
 * TimeOutLoadCallback wraps an implementation so that only the first of onSuccess and onError
 * reaches it, while onPreview, onFirstFrame and onCardViewCreated pass straight through.
 */
package garsatia.app;

import android.view.View;

import java.util.Map;

/** How a card service tells its host about loading; every step but the one it needs may be left out. */
public interface OnLoadCallback {
    default void onSuccess(View view) {
    }

    default void onError(int code, String message) {
    }

    default void onPreview(View view) {
    }

    default void onFirstFrame(View view) {
    }

    default void onCardViewCreated(Object innerCard, View view, Map<String, Object> map) {
    }
}
