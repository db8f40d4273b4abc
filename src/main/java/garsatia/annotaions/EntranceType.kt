package garsatia.annotaions

/**
 * Host ids are spaced apart and not ordered by meaning, so compare them only for equality. The
 * value -1 marks an unset host.
 */
const val ENTRANCE_HOST_ID_AOD = 40 //息屏卡片
const val ENTRANCE_HOST_ID_ASSISTANT = 0 //负一屏
const val ENTRANCE_HOST_ID_ASSISTANT_SEEDLING_CONTAINER = 2 //负一屏生态容器
const val ENTRANCE_HOST_ID_CALENDAR = 110 //日历
const val ENTRANCE_HOST_ID_CAPSULE = 6 //胶囊页
const val ENTRANCE_HOST_ID_CAR_LAUNCHER = 80 //车载桌面
const val ENTRANCE_HOST_ID_FULL_SEARCH = 130 //全局搜索
const val ENTRANCE_HOST_ID_HEADSET = 50 //耳机
const val ENTRANCE_HOST_ID_LAUNCHER = 1 //桌面
const val ENTRANCE_HOST_ID_LAUNCHER_SEEDLING_CONTAINER = 3 //桌面生态容器
const val ENTRANCE_HOST_ID_LOCK_SCREEN = 5 //锁屏
const val ENTRANCE_HOST_ID_NOTIFICATION = 30 //通知中心
const val ENTRANCE_HOST_ID_PERSISTENT_CONTAINER = 4 //常驻服务容器
const val ENTRANCE_HOST_ID_POI = 150 //POI
const val ENTRANCE_HOST_ID_SECONDARY_LOCKSCREEN = 60 //二级锁屏
const val ENTRANCE_HOST_ID_SECONDARY_NOTIFICATION = 70 //二级通知中心
const val ENTRANCE_HOST_ID_SEEDLING_HOST_APP = 100 //列表入口（小服务中心）
const val ENTRANCE_HOST_ID_SPEECH_ASSISTANT = 120 //语音助手
const val ENTRANCE_HOST_ID_STATUS_BAR = 20 //状态栏
const val ENTRANCE_HOST_ID_UMS_AI_FLOW = 140 // ums智能体
const val ENTRANCE_HOST_ID_UNDEFINED = -1 //默认值
const val ENTRANCE_HOST_ID_WATCH = 90 //手表

/**
 * Importance levels run from 1 to 5, and a higher number means more important. Level 1 only marks
 * a card for display on the launcher or assistant page.
 */
const val IMPORTANCE_1_SHOW_IN_LAUNCHER_ASSISTANT = 1 //显示在桌面/负一屏
const val IMPORTANCE_2_RESERVED = 2 //预留
const val IMPORTANCE_3_NORMAL = 3 //一般重要
const val IMPORTANCE_4_IMPOTANT = 4 //比较重要
const val IMPORTANCE_5_VERY_IMPORTTANT = 5 //非常重要
