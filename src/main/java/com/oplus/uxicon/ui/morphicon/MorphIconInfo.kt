/*
 * Holds the mutable inputs for one morph icon request; isEmpty is true when any field is null or
 * pkgName is null or an empty string.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.text.TextUtils

import com.oplus.uxicon.helper.IconConfig

data class MorphIconInfo(
	var componentName: ComponentName? = null,
	var pkgName: String? = null,
	var iconFuncType: Int? = null,
	var iconConfig: IconConfig? = null,
	var iconFormat: IconFormat? = null,
) {
	fun isEmpty(): Boolean {
		return componentName == null
				|| TextUtils.isEmpty(pkgName)
				|| iconFuncType == null
				|| iconFormat == null
				|| iconConfig == null
	}

	// componentName is left out of the string form
	override fun toString(): String {
		return "MorphIconInfo(pkgName=$pkgName, iconFuncType=$iconFuncType, iconConfig=$iconConfig, " +
				"iconFormat=$iconFormat)"
	}
}
