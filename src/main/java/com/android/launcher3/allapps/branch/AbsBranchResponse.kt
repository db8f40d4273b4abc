/*
 * Declares an abstract callback contract, generic over the payload type T, through which branch
 * search results are handed back: subclasses implement cancelQuery plus one handler per result
 * category, and may read or replace the nullable app list given at construction.
 */
package com.android.launcher3.allapps.branch

import com.android.launcher3.allapps.LauncherAlphabeticalAppsList

abstract class AbsBranchResponse<T>
  @JvmOverloads
  constructor(
    var mAppList: LauncherAlphabeticalAppsList? = null
  ) {
    /**
     * 取消搜索
     */
    abstract fun cancelQuery()

    /**
     * 应用商店无结果
     */
    abstract fun appStoreEmpty(data: T)

    /**
     * 应用商店搜索
     */
    abstract fun appStoreSearch(data: T)

    /**
     * 自动联想
     */
    abstract fun searchAutoSuggests(data: T)

    /**
     * 本地应用搜索
     */
    abstract fun searchLocalApps(data: T)

    /**
     * 本地搜索结果为空
     */
    abstract fun searchLocalEmpty(data: T)



    /**
     * 建议应用
     */
    abstract fun suggestedApps(data: T)

    /**
     * 建议链接
     */
    abstract fun suggestedLinks(data: T)

    /**
     * 关键词提示
     */
    abstract fun hints(data: T)

    /**
     * Result-category codes, distinct values 1 to 6, so each can key one category.
     */
    companion object {
      const val TYPE_DATA_BRANCH_SUGGESTED_LINK = 1

      // 关键词提示
      const val TYPE_DATA_BRANCH_HINTS = 2

      // 自动联想
      const val TYPE_DATA_BRANCH_AUTO_SUGGEST = 3

      // 远程应用
      const val TYPE_DATA_BRANCH_REMOTE_APP = 4

      // 本地应用
      const val TYPE_DATA_BRANCH_LOCAL_APP = 5

      // 建议应用
      const val TYPE_DATA_BRANCH_SUGGESTED_APP = 6
    }
  }
