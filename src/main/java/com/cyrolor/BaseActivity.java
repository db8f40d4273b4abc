/*
 * Looks up a control's layout string resource by name, splits it on "x" and applies fixed
 * positions of the result: index 7 as text size, and indices 2, 3, 5 and 6 as left margin, top
 * margin, width and height. Each method logs failures under "Qt5Core" and returns a default rather
 * than throwing.
 */
package com.cyrolor;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {
	public static final String TAG = "BaseActivity";

	public class CtrlAttribute {
		public View		mCtrlView;
		public View		mCtrlChildView;
		public String	mCtrlType;

		public CtrlAttribute(View view, View childView, String type) {
			mCtrlView = view;
			mCtrlChildView = childView;
			mCtrlType = type;
		}
	}

	public Map<String,CtrlAttribute> mCtrlsMap;  //该布局下的所有控件对象
	
	
	protected List<ControlHolder> mControlList = new ArrayList<ControlHolder>();
	
	

	/**
	 * 获取已配置的Str控件宽高序列
	 * @param viewName 控件名称-(install_new_button):width
	 * @param mode 模式 1:横屏模式 0:竖屏模式
	 * @return 控件序列String数组
	 */
	public String[] getViewAttr(String viewName, int mode) {
		String[] user = { "", "", "", "", "", "", "", "" };
		try {
			String name = viewName;
			if (mode == 1) {
				// In landscape mode the "_horizontal" suffix is stripped first, and the full name
				// is retried if that lookup returns -1.
				name = viewName.replace("_horizontal", "");
			}
			int resourceId = SysBaseInterface.getInstance().GetResourceId(name);
			if (resourceId == -1) {
				// 回退到原始名称
				resourceId = SysBaseInterface.getInstance().GetResourceId(viewName);

				if (resourceId == -1) {
					return user;
				}
			}
			String qss = (String) getResources().getText(resourceId);
			user = qss.split("x");
		} catch (Exception e) {
			Log.i("Qt5Core", e.toString(), e);
		}
		return user;
	}

	/**
	 * 获取控件字体大小
	 * @param attrs 控件属性序列 通过getViewAttr获得
	 * @return 字体大小
	 */
	public int getViewTextsize(String[] attrs) {
		int textSize = 18;

		try {
			if (attrs.length > 7) {
				// For "10x20x30x40x50x60x70x24" this yields 24, while the eight empty default
				// entries fail parseInt and keep 18.
				textSize = Integer.parseInt(attrs[7]);
			}
		} catch (Exception e) {
			Log.i("Qt5Core", e.toString(), e);
		}

		return textSize;
	}

	/**
	 * 控件尺寸变换
	 * @param viewLayout 控件布局参数类
	 * @param mAttrs 控件属性序列
	 */
	public RelativeLayout.LayoutParams viewAttrChange(
			RelativeLayout.LayoutParams viewLayout, String[] mAttrs) {
		try {
			if (mAttrs.length > 7) {
				// Fields change in place in this order, so a bad entry leaves earlier ones already
				// set; the example above gives margins 30 and 40 and a size of 60 by 70.
				viewLayout.leftMargin = Integer.parseInt(mAttrs[2]);
				viewLayout.topMargin = Integer.parseInt(mAttrs[3]);
				viewLayout.width = Integer.parseInt(mAttrs[5]);
				viewLayout.height = Integer.parseInt(mAttrs[6]);
			}
		} catch (Exception e) {
			Log.i("Qt5Core", e.toString(), e);
		}

		return viewLayout;
	}
}
