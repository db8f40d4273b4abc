package com.oplus.garsatia.plugin

/**
 * value 1:open force copy
 */
const val VAL_FORCE_COPY_STATUS_ON = "1"

/**
 * key for force copy status
 */
const val KEY_FORCE_COPY_STATUS = "force_copy_status"
