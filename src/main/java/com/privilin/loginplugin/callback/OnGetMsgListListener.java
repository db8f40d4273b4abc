/*
 * Message-list callbacks; success passes a raw List, so element types go unchecked.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

import java.util.List;

/**
 * 获取留言列表的回调
 *
 */
public interface OnGetMsgListListener {
	public  void  onGetMsgListSuccess(List msgList);
	public void onGetMsgListFailed(ZHErrorInfo  zhErrorInfo);
}
