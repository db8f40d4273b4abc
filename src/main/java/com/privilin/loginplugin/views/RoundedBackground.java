/*
 * Holds a context, a content view and two colors. Each build call makes a new View whose
 * background is a top-to-bottom gradient from topColor to bottomColor, with 6dp corners, sized to
 * fill a RelativeLayout parent.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.privilin.payPlugin.DensityUtils;

/**
 * The rounded panel drawn behind a view: a top-to-bottom blend of two colors.
 */
final class RoundedBackground {
	private final Context context;
	private final View content;
	private final int topColor;
	private final int bottomColor;

	RoundedBackground(Context context, View content, int topColor, int bottomColor) {
		this.context = context;
		this.content = content;
		this.topColor = topColor;
		this.bottomColor = bottomColor;
	}

	View build() {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {topColor, bottomColor});
		// The radius is converted to pixels: 6dp becomes 12 pixels at density 2.0.
		drawable.setCornerRadius(DensityUtils.dip2px(6, context));
		View background = new View(context);
		background.setBackgroundDrawable(drawable);
		background.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		// The minimum height is copied once, at build time, so later changes to the content's
		// minimum height are not followed.
		background.setMinimumHeight(content.getMinimumHeight());
		return background;
	}
}
