package garsatia.app.instant

/**
 * 用于获取卡片内存相关信息的回调
 */
interface IInstantCardMemCallback {

    /**
     * 检查卡片内存相关信息回调方法
     * @param pkgName  packageName
     * @param msg  msg卡片占用内存信息数据
     */
    fun cardMemoryInfo(pkgName: String, msg: String)
}
