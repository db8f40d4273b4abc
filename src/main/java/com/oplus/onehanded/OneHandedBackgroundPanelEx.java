/*
 * Paints the one-handed mode background: a blur image stretched over the whole area, with an arrow
 * image centred horizontally just above the vertical middle. Both source images are decoded from
 * resources and kept behind soft references, so they are decoded again after the garbage collector
 * clears them. setCustomBackgroundDrawable builds the combined bitmap, keeps it, and sets it as
 * the view's background.
 */
package com.oplus.onehanded;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.android.wm.shell.R;
import com.android.wm.shell.onehanded.BackgroundWindowManager;

import java.lang.ref.SoftReference;

public class OneHandedBackgroundPanelEx {
    private static final String TAG = OneHandedBackgroundPanelEx.class.getSimpleName();
    public static final boolean mEnable = true;
    private SoftReference<Bitmap> mArrowBitmap;
    private SoftReference<Bitmap> mBlurBitmap;
    private Bitmap mBackgroundBitmap = null;
    private final int mArrowUpGap;
    private final Context mContext;
    /**
     * One scratch rect is shared by both draws, first filled with the full area and then with the
     * arrow bounds, so calls must not overlap across threads.
     */
    private final Rect mTmpRect = new Rect();

    public OneHandedBackgroundPanelEx(Context context, BackgroundWindowManager bwm) {
        mContext = context;
        mArrowUpGap = mContext.getResources().getDimensionPixelSize(R.dimen.one_handed_arrow_up_margin_bottom);
    }

    private Bitmap createBackgroundBitmap(int width, int height) {
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 2412 background takes about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Log.d(TAG, "createBackgroundBitmap width = " + width + " , height = " + height);
        Canvas canvas = new Canvas(bitmap);
        Bitmap blurBitmap = getBlurBitmap();
        if (blurBitmap != null) {
            mTmpRect.set(0, 0, width, height);
            canvas.drawBitmap(blurBitmap, null, mTmpRect, null);
        }
        Bitmap arrowBitmap = getArrowBitmap();
        if (arrowBitmap != null) {
            // The arrow scales with the area: at 1080 by 2412 the width is round(1080 × 0.1019) =
            // 110 and the height is round(2412 × 0.01493) = 36.
            int arrowWidth = (int) Math.round(((double) width) * OneHandedConstant.ARROW_BITMAP_WIDTH_RATIO);
            int arrowHeight = (int) Math.round(((double) height) * OneHandedConstant.ARROW_BITMAP_HEIGHT_RATIO);
            getArrowDrawRect(mTmpRect, arrowWidth, arrowHeight, width, height);
            canvas.drawBitmap(arrowBitmap, null, mTmpRect, null);
        }
        canvas.save(31);
        canvas.restore();
        return bitmap;
    }

    private Bitmap getArrowBitmap() {
        SoftReference<Bitmap> softReference = mArrowBitmap;
        // A cleared soft reference returns null, which sends the code on to decode the resource
        // again.
        if (softReference != null && softReference.get() != null) {
            return mArrowBitmap.get();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.one_handed_arrow_up_png);
        mArrowBitmap = new SoftReference<>(bitmap);
        return bitmap;
    }

    private void getArrowDrawRect(Rect rect, int arrowWidth, int arrowHeight, int width, int height) {
        // With width 1080 and arrow width 110, left is (1080 − 110) / 2 = 485. With height 2412,
        // top is 1206 − 36 − mArrowUpGap, so the arrow's bottom edge sits mArrowUpGap above the
        // middle.
        rect.left = (width - arrowWidth) / 2;
        rect.top = (Math.round(((float) height) * 0.5f) - arrowHeight) - mArrowUpGap;
        rect.right = rect.left + arrowWidth;
        rect.bottom = rect.top + arrowHeight;
    }

    private Bitmap getBlurBitmap() {
        SoftReference<Bitmap> softReference = mBlurBitmap;
        if (softReference != null && softReference.get() != null) {
            return mBlurBitmap.get();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.one_handed_backgroud_blur_png);
        mBlurBitmap = new SoftReference<>(bitmap);
        return bitmap;
    }

    private void releaseBitmap(Bitmap bitmap) {
        // Skips null and recycled bitmaps, so a missing previous background can be passed in.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setCustomBackgroundDrawable(View view, Rect rect) {
        try {
            // The bitmap is rebuilt only when the size changes, and the old one is recycled once
            // the view shows the new one, to free its pixels.
            Bitmap oldBitmap = null;
            if (mBackgroundBitmap == null || mBackgroundBitmap.getWidth() != rect.width() || mBackgroundBitmap.getHeight() != rect.height()) {
                Bitmap newBitmap = createBackgroundBitmap(rect.width(), rect.height());
                oldBitmap = mBackgroundBitmap;
                mBackgroundBitmap = newBitmap;
            }
            // This branch is reached if no bitmap has ever been kept or the kept one was recycled
            // elsewhere.
            if (mBackgroundBitmap == null || mBackgroundBitmap.isRecycled()) {
                Log.e(TAG, "no custom background exist");
            } else {
                view.setBackground(new BitmapDrawable(mBackgroundBitmap));
                releaseBitmap(oldBitmap);
            }
        } catch (Exception e) {
            // Any failure, such as bitmap allocation for an empty rect, is printed, and the view
            // keeps its previous background.
            e.printStackTrace();
        }
    }
}
