package com.oplus.quickstep.utils.tilecardfirst.policy

/**
 * Log tag for the target visibility policy.
 */
private const val TAG = "TileCardFirstTargetVis"
