package garsatia.app.instant

/**
 * 拦截器接口，由外部接入方实现，
 * 在路由过程中相关的拦截需求可在实现里实现逻辑
 */
interface IInstantCardInterceptor {
    /**
     * 运行时路由拦截器
     * @param appId 包名
     * @param url 原始路径
     * @param path 当前路径
     */
    fun routerIntercept(appId: String?, url: String?, path: String?): Boolean
}
