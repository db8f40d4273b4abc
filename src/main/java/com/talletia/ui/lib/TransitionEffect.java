/*
 * Builds one screen-transition effect from an integer type and applies it while a paged view
 * draws. The constructor reads the display size, and configEffect builds the effect sized to it
 * and records whether it is a sec effect, which getIsSecEffect reports. performSecTransition gives
 * the effect the view group and drawing time, while performTransition passes a normalised
 * distance. One Camera is reused for every call.
 */
package com.talletia.ui.lib;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

public class TransitionEffect {

	private Aux mEffect;
	private Camera mCamera;
	private Context mContext;
	private int mWidth = 480;
	private int mHeight = 800;
	private boolean mIsSecEffect = false;

	public TransitionEffect(Context context) {
		mContext = context;
		mCamera = new Camera();
		initScreenSize();
	}

	/**
	 * Types 11 to 13 still install an effect but return false; 1 and unknown types fall back to
	 * the same effect as 0. Sizes are copied at creation, so a later size change needs a new call.
	 */
	private boolean setEffect(int type) {
		boolean ret = true;		
		mIsSecEffect = false;
				
		switch (type) {
		case 0:
			mEffect = new aUx();
			break;
		case 2:
			mEffect = new AUX(mWidth, mHeight);
			break;
		case 3:
			mEffect = new COn(mWidth, mHeight);
			break;
		case 4:
			mEffect = new con(mWidth, mHeight);
			break;
		case 5:
			mEffect = new CoN(mWidth, mHeight);
			break;
		case 6:
			mEffect = new aUX(mWidth, mHeight);
			break;
		case 7:
			mEffect = new coN(mWidth, mHeight);
			break;
		case 8:
			mEffect = new auX(mWidth, mHeight);
			break;

		case 9:
			mEffect = new cON(mWidth, mHeight);
			break;

		case 10:
			mIsSecEffect = true;
			mEffect = new cOn(mWidth, mHeight, true);
			break;
		case 11:
			mIsSecEffect = true;
			mEffect = new cOn(mWidth, mHeight, false);
			ret = false;
			break;
		case 12:
			mIsSecEffect = true;
			mEffect = new Con(mWidth, mHeight, false);
			ret = false;
			break;
		case 13:
			mIsSecEffect = true;
			mEffect = new CON(mWidth, mHeight);
			ret = false;
			break;
		default:
			mEffect = new aUx();
			break;
		}
		return ret;
	}

	/**
	 * Replaces the 480x800 defaults with the current display's pixel size; it runs only from the
	 * constructor unless called again.
	 */
	void initScreenSize() {
		DisplayMetrics m = new DisplayMetrics();
		m = mContext.getResources().getDisplayMetrics();

		int width = m.widthPixels;
		int height = m.heightPixels;
		mWidth = width;
		mHeight = height;
	}

	public boolean configEffect(int type) {

		boolean ret = true;
		ret = setEffect(type);
		return ret;
	}

	public boolean getIsSecEffect() {
		return mIsSecEffect;
	}

	public void performSecTransition(EffectViewGroup vg, Canvas canvas, int screenIndex, boolean scrollLeft, float transDistance, long drawTime) {
		((aux) mEffect).applySecTransition(vg, mCamera, canvas, screenIndex, scrollLeft, transDistance, drawTime);
	}

	public void performTransition(Canvas canvas, int screenIndex, boolean scrollLeft, boolean inorder, float transDistance) {
		if (!inorder) {
			// Direction is flipped for negative distances, decided before the distance is normalised
			scrollLeft = transDistance < 0 ? !scrollLeft : scrollLeft;
			// With mWidth 480, a distance of 120 becomes 360 with direction kept, and -120 becomes
			// 120 with direction flipped.
			transDistance = transDistance < 0 ? -transDistance : mWidth - transDistance;
			((AUx) mEffect).applyTransition(mCamera, canvas, screenIndex, scrollLeft, transDistance);
		}
	}
}
