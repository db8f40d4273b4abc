/*
 * Props-fetch callbacks: success passes an untyped List, failure a ZHErrorInfo.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

import java.util.List;

public  interface  OnGetPropsListener {
	public void  onGetPropsSuccess(List list) ;
	public void onGetPropsFailed(ZHErrorInfo zhErrorInfo);
}
