/*
 * Draws a translucent black pie over the whole view. setProgress, pause and start each change the
 * state and invalidate the view, so onDraw redraws with the new values.
 */
package com.android.launcher.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the part of a downloading tile's icon not downloaded yet; paused, the whole icon is dimmed.
 */
public class CircularProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private int mProgress;
	private boolean mPaused;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.argb(0x99, 0, 0, 0));
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void pause() {
		mPaused = true;
		invalidate();
	}

	public void start() {
		mPaused = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mBounds.set(0, 0, getWidth(), getHeight());
		// Progress above 100 is capped at 100. While paused, done is 0, so the wedge covers the
		// full circle.
		float done = mPaused ? 0 : 360f * Math.min(mProgress, 100) / 100;
		// The wedge starts at the top (-90 degrees) plus the finished angle and sweeps the rest
		// clockwise. For example, progress 25 gives done 90, a start of 0 and a sweep of 270,
		// which leaves the top-right quarter clear.
		canvas.drawArc(mBounds, -90 + done, 360 - done, true, mPaint);
	}
}
