/*
 * Draws a circular seek control: a background drawable, a highlight bitmap clipped to a pie wedge
 * that grows with progress, and a thumb drawable rotated about the arc center. init reads
 * drawables, range and angles from styled attributes and turns them into a start angle, a sweep
 * and a rotation. onMeasure sets a square arc rectangle and a center point from the larger layout
 * side. Touches become an angle about that center, then a progress value, which updateProgress
 * clamps, converts to sweep degrees, reports to the listener and redraws. Touch and drawing rely
 * on the center, radius and ignore radius that onMeasure sets.
 */
package com.welrovan;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher.R;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;

public class SeekArc extends View {

	private static final String TAG = SeekArc.class.getName();

	/**
	 * Marker returned by getProgressForAngle for a touch outside the arc's range; updateProgress
	 * drops any call that carries it.
	 */
	private static int INVALID_PROGRESS_VALUE = -1;
	private static final int DIRECTION_TOP = 2;
	private static final int DIRECTION_BOTTOM = 3;
	private static final int DIRECTION_LEFT = 4;
	private static final int DIRECTION_RIGHT = 5;

	private boolean isBroadsideArc;

	/**
	 * Smaller and larger of the measured width and height, refreshed on every onMeasure.
	 */
	private int min_layout;
	private int max_layout;
	private int breachHight = 0;
	private int measurePasses = -1;
	private int direction;
	private int layoutWidth;
	private int layoutHeight;

	private double mTouchAngle;
	/**
	 * Touches closer to the center than this distance in pixels are ignored; set by setTouchInSide
	 * from arcRadius.
	 */
	private float mTouchIgnoreRadius;
	private RectF arcRect = new RectF();
	private Paint arcPaint;
	private Paint mProgressPaint;
	/**
	 * Current progress expressed in degrees of arc, from 0 up to maxSweepAngle; drives both the
	 * highlight wedge and the thumb rotation.
	 */
	private float mProgressSweep = 0;
	private Drawable mThumb;
	private Drawable background;
	private int mThumbXPos;
	private int mThumbYPos;
	/**
	 * Arc center in view pixels, half of the larger layout side on both axes, so it matches the
	 * center of arcRect.
	 */
	private int mTranslateCenterX;
	private int mTranslateCenterY;
	/**
	 * Shifts Android's 0 degrees (3 o'clock) back a quarter turn so startAngle 0 is drawn at 12
	 * o'clock.
	 */
	private final int angleOffset = -90;

	private int count = 0;

	/** 进度条绘制的最大值 */
	private int max = 100;
	/** 进度条当前的值 */
	private int progress = 0;
	/** 进度条的宽度 */
	private int progressWidth = 4;
	/** 圆弧的宽度 */
	private int arcWidth = 2;
	/** The start angle (0 is at 3 o'clock on the android circle,270-angle is at 12 o'clock on the android circle). */
	/** 起始角度(0度在android circle的3时位置，270度在12时方向) */
	private int startAngle = 0;
	/**
	 * Keeps the configured start angle when init folds a wrapping range into rotation and resets
	 * startAngle to 0.
	 */
	private int startAngle_ = 0;
	private int maxSweepAngle = 360;
	/**
	 * Extra degrees added to every drawn and touched angle, turning the whole arc around its
	 * center.
	 */
	private int rotation = 0;
	/** 是否圆弧线上是否带园头 */
	private boolean mRoundedEdges = false;
	/** 是否允许在圆弧内侧触摸 */
	private boolean touchInside = true;
	/** 是否顺时针绘制 */
	private boolean mClockwise = true;
	private int arcRadius = 0; // 半径
	private float offsetValue = 1.498f;
	Point point0 = new Point();
	private OnSeekArcChangeListener mOnSeekArcChangeListener;

	private Drawable hingLightDrawable;
	private Bitmap highLigtbitmap;

	HashMap<Integer, SoftReference<Bitmap>> cache;

	private boolean Destroy;

	public SeekArc(Context context) {
		super(context);
		init(context, null, 0);
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public SeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Shared by all three constructors; paints are built after the attributes are read so they
	 * pick up the final stroke widths.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		cache = new HashMap<Integer, SoftReference<Bitmap>>();
		Resources res = getResources();
		float density = context.getResources().getDisplayMetrics().density;
		int arcColor = res.getColor(android.R.color.background_dark);
		int progressColor = res.getColor(android.R.color.holo_blue_light);
		breachHight = 0;
		// Scales the default width from dp to pixels, e.g. 4 at density 2 gives 8; a width given
		// in attributes replaces it.
		progressWidth = (int) (progressWidth * density);

		if (attrs != null) {
			// Attributes are read by position in the SeekArc styleable: drawables at 0 to 2, then
			// max, progress, widths and angles.
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekArc, defStyle, 0);

			try {
				mThumb = a.getDrawable(0);
				hingLightDrawable = a.getDrawable(2);
				background = a.getDrawable(1);

			} catch (Exception e) {

			}

			if (mThumb != null) {

				int thumbHalfheight = mThumb.getIntrinsicHeight() / 2;
				int thumbHalfWidth = mThumb.getIntrinsicWidth() / 2;

				Log.e(TAG + "1", "mThumb.getIntrinsicHeight():" + mThumb.getIntrinsicHeight() + "mThumb.getIntrinsicWidth():" + mThumb.getIntrinsicWidth()
						+ getResources().getDisplayMetrics().density);
				// Centers the thumb on the origin so it can be drawn after a canvas rotation;
				// onMeasure later replaces these bounds.
				mThumb.setBounds(-thumbHalfWidth, -thumbHalfheight, thumbHalfWidth, thumbHalfheight);
			}

			if (hingLightDrawable != null) {

				try {
					// A highlight that is not a BitmapDrawable throws here, the catch swallows it,
					// and highLigtbitmap stays null, so no highlight is drawn.
					highLigtbitmap = ((BitmapDrawable) hingLightDrawable).getBitmap();

					hightLightWidth = highLigtbitmap.getWidth();
					hightLightHeight = highLigtbitmap.getHeight();
					Log.e(TAG + "1", "mThumb.getIntrinsicWidth():" + highLigtbitmap.getWidth() + "mThumb.getIntrinsicHeight():"
							+ highLigtbitmap.getHeight() + getResources().getDisplayMetrics().density);
					int hingLightDrawableHalfHeight = hingLightDrawable.getIntrinsicHeight() / 2;
					int hingLightDrawableHalfWidth = hingLightDrawable.getIntrinsicWidth() / 2;

					hingLightDrawable.setBounds(-hingLightDrawableHalfWidth, -hingLightDrawableHalfHeight, hingLightDrawableHalfWidth,
							hingLightDrawableHalfHeight);
				} catch (Exception e) {

				}
			}
			if (direction == DIRECTION_TOP || direction == DIRECTION_BOTTOM || direction == DIRECTION_LEFT || direction == DIRECTION_RIGHT) {
				isBroadsideArc = true;
			}

			max = a.getInteger(5, max);
			progress = a.getInteger(8, progress);
			progressWidth = (int) a.getDimension(7, progressWidth);
			arcWidth = (int) a.getDimension(4, arcWidth);
			startAngle = a.getInt(9, startAngle);
			maxSweepAngle = a.getInt(10, maxSweepAngle);
			count++;
			if (count <= 1) {
				// Turns the attribute pair into start plus sweep. Start 300 and end 60 wrap past
				// 360: rotation becomes 310, startAngle 0, sweep 360 - (300 - 60) = 120. Start 30
				// and end 270 give sweep 240 with no rotation; equal values give an empty arc.
				if (maxSweepAngle < startAngle) {
					rotation = startAngle + 10;
					startAngle_ = startAngle;
					startAngle = 0;
					maxSweepAngle = 360 - (startAngle_ - maxSweepAngle);

				} else if (maxSweepAngle > startAngle) {
					rotation = 0;
					maxSweepAngle = maxSweepAngle - startAngle;
				} else {
					rotation = 0;
					startAngle = 0;
					maxSweepAngle = 0;
				}

			}

			a.recycle();
		}

		// Progress is clamped into 0..max; sweep into 0..360, while a start angle outside 0..360
		// is reset to 0 rather than clamped.
		progress = (progress > max) ? max : progress;
		progress = (progress < 0) ? 0 : progress;

		maxSweepAngle = (maxSweepAngle > 360) ? 360 : maxSweepAngle;
		maxSweepAngle = (maxSweepAngle < 0) ? 0 : maxSweepAngle;

		startAngle = (startAngle > 360) ? 0 : startAngle;
		startAngle = (startAngle < 0) ? 0 : startAngle;

		arcPaint = new Paint();
		arcPaint.setColor(arcColor);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(arcWidth);

		mProgressPaint = new Paint();
		mProgressPaint.setColor(progressColor);
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(progressWidth);

		if (mRoundedEdges) {
			arcPaint.setStrokeCap(Paint.Cap.ROUND);
			mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		}
	}

	/**
	 * Derives an arc angle in degrees from how far a chord sits inside a circle of radius radios.
	 * With radius 100, breachHight 20, min_layout 150 and DIRECTION_TOP: ratio 80/100 = 0.8,
	 * arccos about 37, giving 360 - 74 = 286. Any direction outside the four named ones returns 0.
	 */
	private int getStartAn1gle_0(int breachHight, int radios) {
		int angle = 180;

		if (radios < min_layout && direction == DIRECTION_TOP) {

			float b1 = (radios - breachHight / 1.0f);
			float alpha = (b1 / (float) (radios));
			double f = arccos(alpha);
			angle = (int) Math.round(f);
			angle = 360 - angle * 2;
		} else if (radios >= min_layout && direction == DIRECTION_TOP) {
			if (radios != min_layout) {
				float b1 = (radios - breachHight / 1.0f);
				float alpha = (b1 / (float) (radios));
				double f = arccos(alpha);
				angle = (int) Math.round(f);
				angle = (180 - angle) * 2;
			}

		} else if (radios < min_layout && direction == DIRECTION_LEFT) {
			float b1 = (radios - breachHight / 1.0f);
			float alpha = (b1 / (float) (radios));
			double f = arccos(alpha);
			angle = (int) Math.round(f);
			angle = 360 - angle * 2;
		} else if (radios >= min_layout && direction == DIRECTION_LEFT) {
			if (radios != min_layout) {
				float b1 = (radios - breachHight / 1.0f);
				float alpha = (b1 / (float) (radios));
				double f = arccos(alpha);
				angle = (int) Math.round(f) / 2;
				angle = (180 - angle);
			}
		} else if (radios < min_layout && direction == DIRECTION_RIGHT) {
			float b1 = (radios - breachHight / 1.0f);
			float alpha = (b1 / (float) (radios));
			double f = arccos(alpha);
			angle = (int) Math.round(f);
			angle = 360 - angle * 2;
		} else if (radios >= min_layout && direction == DIRECTION_RIGHT) {
			if (radios != min_layout) {
				float b1 = (radios - breachHight / 1.0f);
				float alpha = (b1 / (float) (radios));
				double f = arccos(alpha);
				angle = (int) Math.round(f) / 2;
				angle = (180 - angle);
			}
		} else if (radios < min_layout && direction == DIRECTION_BOTTOM) {
			float b1 = (radios - breachHight / 1.0f);
			float alpha = (b1 / (float) (radios));
			double f = arccos(alpha);
			angle = (int) Math.round(f);
			angle = 360 - angle * 2;
		} else if (radios >= min_layout && direction == DIRECTION_BOTTOM) {
			if (radios != min_layout) {
				float b1 = (radios - breachHight / 1.0f);
				float alpha = (b1 / (float) (radios));
				double f = arccos(alpha);
				angle = (int) Math.round(f) / 2;
				angle = (180 - angle);
			}
		} else {
			angle = 0;
		}
		return angle;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

		layoutHeight = height;
		layoutWidth = width;
		min_layout = Math.min(layoutWidth, layoutHeight);
		max_layout = Math.max(layoutWidth, layoutHeight);

		// Both center coordinates use the larger side, so in a wide view the center sits below the
		// middle of the view's height.
		mTranslateCenterX = (int) (max_layout * 0.50f); // 需要向右移动半个宽度 ==平移拖放位圆心
		mTranslateCenterY = (int) (max_layout * 0.50f);

		// Diameter is the larger side minus twice the bottom padding, e.g. 400 by 300 with padding
		// 20 gives 360, arcRadius 180 and arcRect from 20 to 380 on both axes.
		int radius = max_layout - getPaddingBottom() * 2;
		arcRadius = radius / 2;
		breachHight = Math.abs(max_layout - min_layout);
		breachHight = 0;

		if (arcRadius != 0 && measurePasses < 4 && breachHight != 0) {

			maxSweepAngle = getStartAn1gle_0(breachHight, arcRadius);
			Log.e("0115", "" + maxSweepAngle);
			if (direction == DIRECTION_TOP) {
				if (arcRadius >= min_layout) {
					rotation = (360 - maxSweepAngle / 2 - 0);
				} else {
					rotation = (360 - maxSweepAngle / 2);

				}
			} else if (direction == DIRECTION_LEFT) {
				mClockwise = true;
				rotation = (270 - maxSweepAngle / 2);

			} else if (direction == DIRECTION_RIGHT) {
				mClockwise = false;
				if (arcRadius > min_layout) {
					rotation = 90 - maxSweepAngle / 2;
				} else if (arcRadius == min_layout) {
					rotation = 0;
				} else {
					rotation = 270;
				}
				rotation = 270 - maxSweepAngle / 2;
			} else if (direction == DIRECTION_BOTTOM) {
				mClockwise = false;
				if (arcRadius >= min_layout) {

					rotation = 180 - maxSweepAngle / 2;
				}

			}
			measurePasses++;
		}

		float top = 0;
		float left = 0;
		if (layoutWidth > layoutHeight) {
			top = layoutWidth / 2 - radius / 2;
			left = layoutWidth / 2 - radius / 2;
		} else {
			top = layoutHeight / 2 - radius / 2;
			left = layoutHeight / 2 - radius / 2;
		}
		// Set the Rect of image;
		arcRect.set(left, top, left + radius, top + radius);
		if (background != null)
			background.setBounds((int) arcRect.left, (int) arcRect.top, (int) arcRect.right, (int) arcRect.bottom);

		if (mThumb != null) {
			// The thumb covers the whole arc rectangle, so its artwork is expected to place the
			// knob on the ring; onDraw rotates it about the rectangle's center.
			mThumb.setBounds((int) arcRect.left, (int) arcRect.top, (int) arcRect.right, (int) arcRect.bottom);
		}

		// Thumb position on the circle relative to the center, adding 90 degrees to the sweep,
		// start and rotation; updateThumbPosition repeats this after each progress change.
		int arcStart = (int) mProgressSweep + startAngle + rotation + 90;
		mThumbXPos = (int) (arcRadius * Math.cos(Math.toRadians(arcStart)));
		mThumbYPos = (int) (arcRadius * Math.sin(Math.toRadians(arcStart)));

		// Runs on every measure because the ignore radius depends on the arcRadius just computed.
		setTouchInSide(touchInside);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int hightLightWidth;

	private int hightLightHeight;

	@Override
	protected void onDraw(Canvas canvas) {
		// Canvas angle where the progress wedge begins: with startAngle 0 and no rotation this is
		// -90, straight up.
		int arcStart = startAngle + angleOffset + rotation;
		if (background != null) {
			background.draw(canvas);
		}

		// Sweeps of 3 degrees or less draw no highlight.
		if (highLigtbitmap != null && mProgressSweep > 3.0f) {
			canvas.save();
			// Scales and center-crops the bitmap to the arc rectangle; the result replaces the
			// field, so later frames start from the already scaled bitmap.
			highLigtbitmap = ThumbnailUtils.extractThumbnail(highLigtbitmap, (int) arcRect.width(), (int) arcRect.height());

			// A pie slice from the center out along the progress arc and back; clipping to it
			// reveals only the highlight under the progress.
			Path path = new Path();
			path.moveTo(mTranslateCenterX, mTranslateCenterY);
			path.arcTo(arcRect, arcStart, mProgressSweep);
			path.lineTo(mTranslateCenterX, mTranslateCenterY);

			canvas.clipPath(path);

			canvas.drawBitmap(highLigtbitmap, arcRect.left, arcRect.top, mProgressPaint);

			canvas.restore();

		}

		// The thumb is drawn only when its intrinsic height exceeds the arc radius.
		if (mThumb != null && mThumb.getIntrinsicHeight() > arcRadius) {
			canvas.save();
			// Within 2 degrees of the end the thumb snaps to the full sweep, so it lands at the
			// very end of the arc.
			if (mProgressSweep >= maxSweepAngle - 2) {
				canvas.rotate(maxSweepAngle, arcRect.centerX(), arcRect.centerY());
			} else {
				canvas.rotate(mProgressSweep, arcRect.centerX(), arcRect.centerY());
			}
			mThumb.draw(canvas);
			canvas.restore();
		}

	}

	/**
	 * Does nothing unless the Destroy flag is set; then recycles every cached bitmap that is still
	 * held and not yet recycled.
	 */
	void recycleAllnotUsedBitmap() {
		if (null == cache || !Destroy) {
			return;
		}
		Collection<SoftReference<Bitmap>> values = cache.values();
		for (SoftReference<Bitmap> iterable_element : values) {
			if (null != iterable_element && null != iterable_element.get() && !iterable_element.get().isRecycled()) {
				Bitmap b = iterable_element.get();
				b.recycle();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down notifies the listener before the first update; up and cancel both notify stop and
		// clear the pressed state.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onStartTrackingTouch();
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			onStopTrackingTouch();
			setPressed(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			onStopTrackingTouch();
			setPressed(false);
			break;
		}
		// Consuming every event keeps move and up events coming to this view after the down.
		return true;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Passes pressed and other states to a stateful thumb so it can switch its image;
		// invalidate redraws with it.
		if (mThumb != null && mThumb.isStateful()) {
			int[] state = getDrawableState();
			mThumb.setState(state);
		}
		invalidate();
	}

	private void onStartTrackingTouch() {
		if (mOnSeekArcChangeListener != null) {
			mOnSeekArcChangeListener.onStartTrackingTouch(this);
		}
	}

	private void onStopTrackingTouch() {
		if (mOnSeekArcChangeListener != null) {
			mOnSeekArcChangeListener.onStopTrackingTouch(this);
		}
	}

	/**
	 * Touches inside the ignore radius change nothing, not even the pressed state.
	 */
	private void updateOnTouch(MotionEvent event) {
		boolean ignoreTouch = ignoreTouch(event.getX(), event.getY());
		if (ignoreTouch) {
			return;
		}
		setPressed(true);
		mTouchAngle = getTouchDegrees(event.getX(), event.getY());
		int progress = getProgressForAngle(mTouchAngle);
		onProgressRefresh(progress, true);
	}

	/**
	 * Angle of the touch measured clockwise from 12 o'clock, minus rotation and startAngle. With
	 * no rotation or start angle, a touch right of center gives atan2 0 plus 90 = 90; straight up
	 * gives 0; left gives 270.
	 */
	private double getTouchDegrees(float xPos, float yPos) {
		float x = xPos - mTranslateCenterX;
		float y = yPos - mTranslateCenterY;
		// invert the x-coord if we are rotating anti-clockwise
		x = (mClockwise) ? x : -x;
		// convert to arc Angle
		double angle = Math.toDegrees(Math.atan2(y, x) + (Math.PI / 2) - Math.toRadians(rotation));
		// A single wrap of 360 brings small negatives into range; the value returned can still be
		// negative after subtracting startAngle, and getProgressForAngle rejects it.
		if (angle < 0) {
			angle = 360 + angle;
		}
		return angle - startAngle;
	}

	private void onProgressRefresh(int progress, boolean fromUser) {
		updateProgress(progress, fromUser);
	}

	private void updateThumbPosition() {
		int thumbAngle = (int) (startAngle + mProgressSweep + rotation + 90);
		mThumbXPos = (int) (arcRadius * Math.cos(Math.toRadians(thumbAngle)));
		mThumbYPos = (int) (arcRadius * Math.sin(Math.toRadians(thumbAngle)));
	}

	/**
	 * Maps a progress value to sweep degrees, tells the listener only if the value changed, stores
	 * it, then moves the thumb and redraws.
	 */
	private void updateProgress(int progress, boolean fromUser) {
		if (progress == INVALID_PROGRESS_VALUE) {
			return;
		}

		// For ranges of 205 or more, values within 3 of either end snap to that end, e.g. max 300
		// turns 298 into 300 and 2 into 0; smaller ranges are clamped into 0..max.
		if (max >= 205) {
			if (progress > max - 3) {
				progress = max;
			}
			if (progress < 3) {
				progress = 0;
			}
		} else {
			// change the progress range
			if (progress > this.max) {
				progress = this.max;
			}
			if (progress < 0) {
				progress = 0;
			}
		}

		// Sweep is progress as a fraction of max times the full arc, e.g. 50 of 100 on a 240
		// degree arc gives 120.
		mProgressSweep = (float) progress / (float) max * (float) maxSweepAngle;
		// Compared before this.progress is overwritten, so setting the same value again raises no
		// callback.
		if (mOnSeekArcChangeListener != null && this.progress != progress) {
			mOnSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
		}
		this.progress = progress;

		updateThumbPosition();
		invalidate();
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		mOnSeekArcChangeListener = l;
	}

	/**
	 * Reported to the listener with fromUser false, telling it apart from touch updates.
	 */
	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setMax(int max) {

		this.max = max;
	}

	public int getProgressWidth() {
		return progressWidth;
	}

	public void setProgressWidth(int progressWidth) {
		this.progressWidth = progressWidth;
		mProgressPaint.setStrokeWidth(progressWidth);
	}

	public int getArcWidth() {
		return arcWidth;
	}

	public void setArcWidth(int arcWidth) {
		this.arcWidth = arcWidth;
		arcPaint.setStrokeWidth(arcWidth);
	}

	public int getArcRotation() {
		return rotation;
	}

	public void setArcRotation(int rotation) {
		this.rotation = rotation;
		updateThumbPosition();
	}

	public int getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
		updateThumbPosition();
	}

	public int getSweepAngle() {
		return maxSweepAngle;
	}

	public void setSweepAngle(int sweepAngle) {
		this.maxSweepAngle = sweepAngle;
		updateThumbPosition();
	}

	public void setRoundedEdges(boolean isEnabled) {
		mRoundedEdges = isEnabled;
		if (mRoundedEdges) {
			arcPaint.setStrokeCap(Paint.Cap.ROUND);
			mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		} else {
			arcPaint.setStrokeCap(Paint.Cap.SQUARE);
			mProgressPaint.setStrokeCap(Paint.Cap.SQUARE);
		}
	}

	/**
	 * Without a thumb the flag is not stored and the ignore radius keeps its old value. With
	 * touchInside only the inner quarter of the radius is ignored; otherwise everything inside the
	 * ring minus half the smaller thumb side is ignored.
	 */
	public void setTouchInSide(boolean isEnabled) {
		if (mThumb == null) {
			return;
		}
		int thumbHalfHeight = mThumb.getIntrinsicHeight() / 2;
		int thumbHalfWidth = mThumb.getIntrinsicWidth() / 2;
		touchInside = isEnabled;
		if (touchInside) {
			mTouchIgnoreRadius = (float) arcRadius / 4;
		} else {
			mTouchIgnoreRadius = (float) arcRadius - Math.min(thumbHalfWidth, thumbHalfHeight);
		}
	}

	public void setClockwise(boolean isClockwise) {
		mClockwise = isClockwise;
	}

	/**
	 * Receives touch start and stop, plus each change of progress with a flag telling touch input
	 * from setProgress.
	 */
	public interface OnSeekArcChangeListener {

		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	// 二分法求反余弦，返回角度值(0-180)
	public static double arccos(double a) {
		// Inverse cosine in degrees by bisection over 0..180: cosine falls across that range, so a
		// value whose cosine is at least a raises the lower bound, otherwise the upper bound
		// drops, until they are within 0.00001. For 0.5 it converges on 60.
		double degrees = 90;
		double lower = 0;
		double upper = 180;
		if (a < 1.0 && a > -1.0) {
			do {
				if (Math.cos(Math.PI * degrees / 180) >= a) {
					lower = degrees;
					degrees = (lower + upper) / 2;
				}
				if (Math.cos(Math.PI * degrees / 180) <= a) {
					upper = degrees;
					degrees = (lower + upper) / 2;
				}
			} while (Math.abs(lower - upper) > 0.00001);
		}
		return degrees;
	}

	/**
	 * Distance from the arc center by Pythagoras, compared with mTouchIgnoreRadius.
	 */
	private boolean ignoreTouch(float xPos, float yPos) {
		boolean ignore = false;
		float x = xPos - mTranslateCenterX;
		float y = yPos - mTranslateCenterY;
		float touchRadius = (float) (Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));
		if (touchRadius < mTouchIgnoreRadius) {
			ignore = true;
		}
		return ignore;
	}

	/**
	 * Converts degrees to progress and marks results below 0 or above max as invalid, e.g. max 100
	 * on a 240 degree arc: 120 degrees gives 50, 300 degrees gives 125 and is rejected.
	 */
	private int getProgressForAngle(double angle) {
		int touchProgress = (int) Math.round(valuePerDegree() * angle);

		touchProgress = (touchProgress < 0) ? INVALID_PROGRESS_VALUE : touchProgress;
		touchProgress = (touchProgress > max) ? INVALID_PROGRESS_VALUE : touchProgress;
		return touchProgress;
	}

	/**
	 * Progress units per degree of arc, max divided by the sweep.
	 */
	private float valuePerDegree() {
		return (float) max / (float) maxSweepAngle;
	}

	public int getProgress() {
		// Returns the stored progress, updated by both touch and setProgress.
		return progress;
	}
}
