/*
 * Redraws any drawable into a new 96-pixel square bitmap, then paints that bitmap through a shader
 * onto a second bitmap of the same size, clipped to a rounded rectangle.
 */
package com.android.launcher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Gives every tile icon the same size and rounded corners.
 */
public class IconUtils {
	public static final int ICON_SIZE = 96;

	public static Drawable uniformIcon(Drawable icon, int roundRadius) {
		Bitmap source = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		// Setting these bounds scales the icon to fill the square, whatever its own size or aspect
		// ratio.
		icon.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
		icon.draw(new Canvas(source));
		Bitmap rounded = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The radius is in pixels: 48 (half of 96) gives a circle, and 0 keeps square corners.
		new Canvas(rounded).drawRoundRect(new RectF(0, 0, ICON_SIZE, ICON_SIZE),
				roundRadius, roundRadius, paint);
		return new BitmapDrawable(rounded);
	}
}
