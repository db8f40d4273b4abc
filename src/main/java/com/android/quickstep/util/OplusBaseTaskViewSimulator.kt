package com.android.quickstep.util

/**
 * The phone maker's part of [TaskViewSimulator]: the values its gesture code reads and sets on
 * the simulated task view besides the shared ones.
 */
open class OplusBaseTaskViewSimulator
