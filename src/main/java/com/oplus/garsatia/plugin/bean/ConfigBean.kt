package com.oplus.garsatia.plugin.bean

/** The config of a plugin package: its version, which tells how its files are kept. */
open class ConfigBean(val version: Int = 0)
