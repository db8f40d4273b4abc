/*
 * Calls, by reflection, a method declared directly on the target's runtime class and returns its
 * result cast to T, or null if the lookup or the call throws.
 */
package com.android.common.util

object ReflectUtil {

    @JvmStatic
    fun <T> methodInvoke(target: Any, methodName: String?): T? =
        methodInvoke<T>(target, methodName, null)

    // 反射调用对象声明的方法，失败时返回 null
    @JvmStatic
    fun <T> methodInvoke(
        target: Any,
        methodName: String?,
        parameterTypes: Array<Class<*>>?,
        vararg initargs: Any?
    ): T? = runCatching {
        (if (parameterTypes != null && parameterTypes.size > 0) {
            target.javaClass.getDeclaredMethod(methodName, *parameterTypes)
        } else {
            // A null or empty parameterTypes selects the no-argument overload.
            target.javaClass.getDeclaredMethod(methodName)
        }).invoke(target, *initargs) as T?
    }.getOrNull()
}
