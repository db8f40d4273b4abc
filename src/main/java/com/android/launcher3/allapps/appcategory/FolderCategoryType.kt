package com.android.launcher3.allapps.appcategory

/**
 * Category codes are plain Ints, not an enum; 0 to 16 are contiguous, while 50 and 100 sit apart,
 * so code that indexes by type must not assume a dense range.
 */
object FolderCategoryType {

    // 效率
    const val TYPE_PRODUCTIVITY = 0

    // 工具
    const val TYPE_TOOLS = 1

    // 购物
    const val TYPE_SHOPPING = 2

    // 导航
    const val TYPE_NAVIGATION = 3

    // 教育
    const val TYPE_EDUCATION = 4

    // 金融
    const val TYPE_FINANCE = 5

    // 旅游
    const val TYPE_TRAVEL = 6

    // 拍照
    const val TYPE_PHOTOS = 7

    // 社交
    const val TYPE_SOCIAL_NETWORKING = 8

    // 生活方式
    const val TYPE_LIFE_STYLE = 9

    // 视频
    const val TYPE_VIDEO = 10

    // 系统优化
    const val TYPE_SYSTEM_OPTIMIZATION = 11

    // 新闻阅读
    const val TYPE_NEWS_READINGS = 12

    // 医疗健康
    const val TYPE_MEDICAL_HEALTH = 13

    // 音乐
    const val TYPE_MUSIC = 14

    // 游戏
    const val TYPE_GAMES = 15

    // 娱乐
    const val TYPE_ENTERTAINMENT = 16

    // 运营商手机定制属性
    const val TYPE_CARRIER = 50

    // 无法识别
    const val TYPE_OTHER = 100
}
