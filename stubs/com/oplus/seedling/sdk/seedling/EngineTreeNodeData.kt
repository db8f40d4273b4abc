// Stands in for the seedling card SDK's node of a card's view tree as the engine parsed it.
package com.oplus.seedling.sdk.seedling

data class EngineTreeNodeData(
    val type: String,
    val id: String,
    val attrs: MutableMap<String, Any?>,
    val children: MutableList<EngineTreeNodeData>,
)
