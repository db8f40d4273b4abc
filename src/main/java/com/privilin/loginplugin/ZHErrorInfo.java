/*
 * A serializable error record of an integer code and an optional description; toString gives the
 * code followed by the description.
 */
package com.privilin.loginplugin;

import java.io.Serializable;

/**
 *  错误返回信息。 <br>
 *  一般有错误码int和描述两个元素
 */
public class ZHErrorInfo implements Serializable {

	private static final long serialVersionUID = -8782228350377087127L;
	
	public int code = 0;
	public String desc;

	public ZHErrorInfo() {
	}
	
	public ZHErrorInfo(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}
	
	@Override
	public String toString() {
		// For example, code 5 with desc "timeout" gives "5 timeout"; with a null desc it gives "5
		// " with a trailing space.
		if(desc!=null){
			return String.format("%d %s",code,desc);
		}else{
			return String.format("%d ",code);
		}
	}
}
