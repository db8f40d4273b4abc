package com.pelvivel.xtlibrary.twproject.launcher.view;

import com.pelvivel.xtlibrary.twproject.view.BaseView;

/***
 * 首页view接口
 */
public interface LauncherView extends BaseView {
}
