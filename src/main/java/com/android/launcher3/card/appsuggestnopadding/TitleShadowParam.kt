package com.android.launcher3.card.appsuggestnopadding

/**
 * 自由化参数-阴影参数类
 */
data class TitleShadowParam(
    var radius:Float,
    var dx:Float,
    var dy:Float,
    var color:String
)
