/*
 * Gives any SearchManager a RagAgent by building a new AiSearchManager on every call.
 */
package com.oplus.dmp.sdk.aisearch

import com.oplus.dmp.sdk.SearchManager

fun SearchManager.getRagAgent(): RagAgent = AiSearchManager()
