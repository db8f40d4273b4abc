/*
 * String form of the recents-animation-start reason, equal to its logName.
 */
package com.oplus.quickstep.utils.tilecardfirst

const val TILE_CARD_FIRST_ABORT_REASON_RECENTS_ANIM_START = "onRecentsAnimationStart"
