/*
 * Groups what the host may ask of a seedling card beyond any card: snapshots and views by size
 * code, engine type and identifiers, size and bounds changes, screen and color states, click
 * actions and engine-side data parsing. Every method is abstract, so an implementation supplies
 * all of them.
 */
package garsatia.app

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingCardEngineType

/** A card run by the seedling engine: what the host asks of it beyond any card. */
interface SeedlingCard : Card {
    fun getViewScreenShot(): Bitmap?
    fun getCardEngineType(): SeedlingCardEngineType
    fun getCodeContext(): String?
    fun getCurrentPageId(): String
    fun getServiceId(): String
    fun getTimestamp(): Long
    fun getUpkVersion(): String
    /**
     * Nullable, whereas getViewListBySize is typed non-null and gives a list that may be empty.
     */
    fun getViewBySize(cardSize: Int): View?
    fun getViewListBySize(cardSize: Int): List<View>
    fun getViewProperty(view: View, key: String): Any?
    fun notifyCanStartAnimation(view: View, canStartAnimation: Boolean)
    fun notifyLiteReload()
    fun notifySizeChange(oldSize: Int, newSize: Int)
    fun onTrimMemory(level: Int)
    fun parseDataByEngine(data: String, callback: ParseDataByEngineCallback)
    fun performCardClickAction(params: Map<String, Any>?): Boolean
    fun setAODStatus(status: Boolean)
    fun setDynamicConfiguration(view: View, configurations: Bundle)
    /**
     * Each bound comes in two forms, one for a given view and one with no view argument.
     */
    fun setMaxHeight(view: View, maxHeight: Int)
    fun setMaxHeight(maxHeight: Int)
    fun setMaxWidth(view: View, maxWidth: Int)
    fun setMaxWidth(maxWidth: Int)
    fun setScreenLocked(locked: Boolean)
    fun setSecondaryScreenCapsuleDarkMode(isDarkMode: Boolean, isNeedAnimation: Boolean, duration: Int)
    fun setViewStatusListener(view: View, listener: IViewStatusListener?)
    fun setWidgetColor(color: Int, isColorReversed: Boolean)
}
