package com.android.launcher3.allapps.branch

/**
 * IBranchCommon 的默认实现
 *
 */
object BranchManagerInjector : IBranchCommon
