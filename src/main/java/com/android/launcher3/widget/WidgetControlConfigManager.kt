/*
 * Singleton config manager for a widget list, built on the RUS XML base class with RUS support
 * turned on.
 */
package com.android.launcher3.widget

import com.android.rusconfig.RusBaseXmlType1ConfigManager

class WidgetControlConfigManager  : RusBaseXmlType1ConfigManager() {
    companion object {
        private val sInstance by lazy {  WidgetControlConfigManager() }
        @JvmStatic
        fun getInstance(): WidgetControlConfigManager {
            return sInstance
        }
    }
    override fun  supportRus():Boolean  {
        return  true;
    }

    /**
     * Both the RUS and local-file lookups use the same config name.
     */
    override fun  getRusRomConfigName():String  {
        return "app_nebula_fwk_widget_wl";
    }

    override fun  getLocalFileConfigName():String  {
        return "app_nebula_fwk_widget_wl";
    }
}
