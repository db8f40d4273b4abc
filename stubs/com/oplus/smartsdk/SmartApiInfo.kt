// Stand-in for the smart card engine SDK's card data bundle: what the host sends to the engine.
package com.oplus.smartsdk

class SmartApiInfo(
    val data: ByteArray,
    val layoutName: String,
    val version: Int,
    val themeId: Int,
    val idMaps: HashMap<String, Int>?,
    val value: String,
    val forceChangeCardUI: Boolean
)
