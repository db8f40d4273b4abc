/*
 * Orders widget items by a chain of tie-breakers. Items of the current user come first, then card
 * items, then, on some device configurations, weather widgets. After that, smaller area sorts
 * first, then smaller height, then the label through LabelComparator.
 */
package com.android.launcher3.widget

import android.os.Process
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.WidgetUtils
import com.android.launcher3.model.WidgetItem
import com.android.launcher3.util.LabelComparator
import java.util.Comparator

class OplusWidgetItemComparator : Comparator<WidgetItem> {

	private val mMyUserHandle = Process.myUserHandle()

	private val mCollator = LabelComparator()

	override fun compare(a: WidgetItem, b: WidgetItem): Int {
		val aMyProfile = mMyUserHandle == a.user
		val bMyProfile = mMyUserHandle == b.user
		// xor is true only when exactly one item matches, so a tie falls through to the next rule.
		if (aMyProfile xor bMyProfile) {
			return if (aMyProfile) -1 else 1
		}

		val aIsCard = a.cardConfigInfo != null
		val bIsCard = b.cardConfigInfo != null
		if (aIsCard xor bIsCard) {
			return if (aIsCard) -1 else 1
		}

		// At this point both items are either cards or non-cards, so checking a alone shows that
		// neither is a card.
		if (!aIsCard && (FeatureOption.isOPDevice || AppFeatureUtils.isLayoutMyOplusInFolder)) {
			val aIsWeather = WidgetUtils.isOPWeatherWidget(a.widgetInfo.component)
			val aIsNewWeather = WidgetUtils.isOPWeatherWidget(b.widgetInfo.component)
			if (aIsWeather xor aIsNewWeather) {
				return if (aIsWeather) -1 else 1
			}
		}

		// For example, 2x2 and 4x1 both have area 4, so spanY decides and 4x1 sorts first.
		val aSpan = a.spanX * a.spanY
		val bSpan = b.spanX * b.spanY
		if (aSpan != bSpan) {
			return aSpan.compareTo(bSpan)
		}

		return if (a.spanY != b.spanY) {
			a.spanY.compareTo(b.spanY)
		} else {
			return mCollator.compare(a.label, b.label)
		}
	}
}
