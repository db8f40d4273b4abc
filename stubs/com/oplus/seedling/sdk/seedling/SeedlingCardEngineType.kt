// Stands in for the seedling card SDK's kind of engine a card runs on.
package com.oplus.seedling.sdk.seedling

enum class SeedlingCardEngineType { ENGINE_TYPE_UNKNOWN, ENGINE_TYPE_STANDARD, ENGINE_TYPE_LITE }
