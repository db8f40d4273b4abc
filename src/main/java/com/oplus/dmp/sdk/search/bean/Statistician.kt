/*
 * Base for statisticians: name is the runtime subclass's simple name, param starts as
 * "__unused_param__", and the no-argument constructor sets useBeforeFilter to false.
 */
package com.oplus.dmp.sdk.search.bean

abstract class Statistician(
    /**
     * 是否在过滤器生效前使用
     */
    private var useBeforeFilter: Boolean
) {

    constructor() : this(false)

    /**
     * 统计器名称.需要与实际实现类名一致
     */
    val name: String = this::class.java.simpleName
    open var param = "__unused_param__"

}
