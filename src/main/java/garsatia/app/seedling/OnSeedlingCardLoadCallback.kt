package garsatia.app.seedling

import android.view.View
import garsatia.app.OnLoadCallback

/**
 * Load callback for seedling cards, extending [OnLoadCallback].
 */
interface OnSeedlingCardLoadCallback : OnLoadCallback {
    /**
     * These overrides only delegate to the parent defaults, leaving implementers free to override
     * each one selectively.
     */
    override fun onCardViewCreated(innerCard: Any, view: View, map: Map<String, Any>?) {
        super.onCardViewCreated(innerCard, view, map)
    }

    override fun onSuccess(view: View) {
        super.onSuccess(view)
    }

    /**
     * Called when part of the card has loaded, with a result code.
     */
    fun onPartSuccess(view: View, code: Int)

    override fun onError(code: Int, message: String) {
        super.onError(code, message)
    }

    /**
     * Overridden without a body, so every implementer must handle the first frame itself.
     */
    override fun onFirstFrame(view: View?)

    override fun onPreview(view: View) {
        super.onPreview(view)
    }
}
