/*
 * Defines shared keys and integer codes for instant cards, and JvmName makes Java callers reach
 * them as static members of InstantConstantsKt.
 */
@file:JvmName("InstantConstantsKt")

package garsatia.app.instant

const val KEY_INSTANT_DESIGN_WIDTH = "key_instant_design_width"
const val KEY_INSTANT_DESIGN_SIZE = "key_instant_design_size"
const val KEY_INSTANT_CONTAINER_WIDTH = "key_instant_container_width"
const val KEY_INSTANT_CONTAINER_HEIGHT = "key_instant_container_height"
const val KEY_INSTANT_FORBITLOAD = "key_instant_forbid_load"
/**
 * Status codes reuse the values 0 and 1 that the download results below also use, so a code means
 * something only within its own group.
 */
const val INSTANT_CARD_STATUS_UNKNOWN = 0
const val INSTANT_CARD_STATUS_NOT_FOUND = -1
const val INSTANT_CARD_STATUS_AVAILABLE = 1
const val INSTANT_CARD_STATUS_UPDATE = 2
const val INSTANT_CARD_STATUS_INCOMPATIBLE = 3
const val INSTANT_DOWNLOAD_RESULT_OK = 0
const val INSTANT_DOWNLOAD_RESULT_FAILED = 1

/**
 * Error codes start at 100, above every status and result value, so they cannot be mistaken for
 * either.
 */
const val INSTANT_DOWNLOAD_ERROR_UNKNOWN = 100
const val INSTANT_DOWNLOAD_ERROR_ALREADY_INSTALLED = 101
const val INSTANT_DOWNLOAD_ERROR_DOWNGRADE = 102
const val INSTANT_DOWNLOAD_ERROR_PACKAGE_UNAVAILABLE = 103
const val INSTANT_DOWNLOAD_ERROR_NETWORK_UNAVAILABLE = 104
const val INSTANT_DOWNLOAD_ERROR_PACKAGE_PATH_EMPTY = 105
const val INSTANT_DOWNLOAD_ERROR_SDK_NOT_INIT = 106
const val INSTANT_DOWNLOAD_ERROR_INSTALL_FAILED = 107
