/*
 * Holds two fixed, read-only lookup lists, one of package names and one of integer card ids.
 * Neither list has behavior of its own, and a contains check on either is a linear scan.
 */
package com.android.launcher3.anim.floatingdrawable

/**图标类型卡片的黑名单，该列表下的卡片不启用拉伸功能*/
object ExtentedDrawableBlackList {
    @JvmStatic
    val PKG_ICON_DISABLE = listOf(
        "com.baidu.searchbox",
        "com.shoujiduoduo.ringtone",
        "com.impor.droug",
        "com.ss.android.article.news",
        "com.kuaiyin.player",
        "com.fk.nearme.gamecenter",
        "com.jd.jdlite",
        "cn.TuHu.android",
        "com.yx.jjdmtr.nearme.gamecenter",
        "com.wuba",
        "com.coloros.ocrscanner",
        "com.xingin.xhs",
        "com.baidu.haokan",
        "com.oplus.calendar",
        "com.lingan.seeyou",
        "com.sankuai.youxuan",
        "com.sina.news"
    )

    /**卡片Id的黑名单，该列表下的卡片在图标和小组件模式下都将不启用拉伸功能*/
    @JvmStatic
    val CARD_ID_CARD_DISABLE = listOf(
        222220045,
        222220044,
        206,
        222220043,
        207,
        208,
        222220015,
        222220053,
        222220054,
        222220055,
        222220056,
        222220057,
        222220058,
        200334,
        200335,
        200336,
        201312,
        251778,
        100454,
        262708,
        258598,
        258599,
        258600,
        201533,
        201534,
        201535,
        258987,
        258989,
        258988,
        201562,
        201563,
        201564,
        10001526,
        264098,
    )
}
