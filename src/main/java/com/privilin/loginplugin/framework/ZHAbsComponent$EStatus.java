package com.privilin.loginplugin.framework;

/**
 * 该类是组件里某个访问组件状态的枚举定义。
 * 
 */

public enum ZHAbsComponent$EStatus
{
	/**
	 * 未执行
	 */
	NotExcute,

	/**
	 * 执行中
	 */
	Running,

	/**
	 * 执行成功
	 */
	ExcuteSuccess,

	/**
	 * 执行失败
	 */
	ExcuteFailed;
}
