// Stands in for the seedling card SDK's start request.
package com.oplus.seedling.sdk.seedling

data class SeedlingIntent(val id: String, val size: List<Int>, val initData: String = "")
