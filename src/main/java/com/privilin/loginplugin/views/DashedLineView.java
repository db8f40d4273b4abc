/*
 * Draws a grey dashed horizontal line along the top of the view with a stroke 10dp wide. The line
 * runs from x 0 to a fixed 480dp regardless of the view's own width.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.privilin.payPlugin.DensityUtils;

public class DashedLineView extends View
{

	private int strokeWidth;
	/**
	 * Kept so onDraw can convert 480dp to pixels on every draw.
	 */
	private Context mContext;

	public DashedLineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext=context;
		strokeWidth = DensityUtils.dip2px(10, context);
	}
	public DashedLineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext=context;
		strokeWidth = DensityUtils.dip2px(10, context);
	}
	public DashedLineView(Context context)
	{
		super(context);
		mContext=context;
		strokeWidth = DensityUtils.dip2px(10, context);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff666666);
		paint.setStrokeWidth(strokeWidth);
		Path path = new Path();
		path.moveTo(0, 1);
		path.lineTo(DensityUtils.dip2px(480, mContext), 1);
		// Intervals of 5 on and 5 off are in raw pixels and are not scaled by density; the phase
		// of 1 shifts the pattern start by one pixel.
		paint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));
		// 画线
		canvas.drawPath(path, paint);
	}

}
