/*
 * Data holder bundling a HashEntity with remote, local and built-in ConfigBean values.
 */
package com.oplus.garsatia.plugin.bean

/**
 * checkForceCopySwitch is the only var, so it can change after construction; soFile defaults to an
 * empty string.
 */
data class PluginUpdateBean(val hashEntity: HashEntity?,
                            val remoteConfig: ConfigBean?,
                            val localConfig: ConfigBean?,
                            val parent: String,
                            val child: String,
                            val soFile: String = "",
                            var checkForceCopySwitch: Boolean = false,
                            val builtInConfig: ConfigBean? = null)
