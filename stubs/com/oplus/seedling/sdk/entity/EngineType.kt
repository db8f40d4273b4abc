// Stands in for the seedling card SDK's engine types.
package com.oplus.seedling.sdk.entity

enum class EngineType { STANDARD, LITE }
