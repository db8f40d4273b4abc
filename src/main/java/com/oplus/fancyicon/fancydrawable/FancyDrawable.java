/*
 * Wraps a renderer controller's screen-element root as an Android Drawable. The constructor
 * registers the drawable with the controller and derives scale factors from the requested size
 * over the root's suggested minimum size, and setBounds recomputes those factors. draw translates
 * and scales the canvas, then takes one of three routes: fill the icon mask path with the root's
 * rendering via a bitmap shader, render into a scratch bitmap and draw it through a lighting
 * filter for dark mode, or render straight onto the canvas. onResume and onPause flip the paused
 * flag and forward to the controller and the root's commands. Each completed draw ends by checking
 * whether the root's thread has stopped, and if so asks the helper callback to reset the drawable
 * on a background task.
 */
package com.oplus.fancyicon.fancydrawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.os.Trace;

import com.oplus.fancyicon.AppsIconConfig;
import com.oplus.fancyicon.BaseRendererController;
import com.oplus.fancyicon.IHelperCallback;
import com.oplus.fancyicon.IRenderable;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FancyDrawable extends Drawable implements IRenderable {

    /**
     * Lighting filter that multiplies each colour channel by the same constant as DARK_MODE_COLOR
     * and adds nothing; only the dark-mode route in draw uses it.
     */
    protected static final ColorFilter DARK_MODE_COLOR_FILTER = new LightingColorFilter(14079702, 0);

    private static final int DARK_MODE_COLOR = 14079702;

    /**
     * Reference icon edge in pixels at density 2.0; the constructor scales it by device density
     * over DENSITY_720p, so density 3.0 gives (104 * 3) / 2 = 156.
     */
    private static final int DRAWABLE_HEIGHT_720p = 104;

    private static final int DRAWABLE_WIDTH_720p = 104;

    private static final float DENSITY_720p = 2.0f;

    private static final String LOG_TAG = "FancyDrawable";

    /**
     * Actual drawable width
     */
    protected int mDrawableWidth;
    /**
     * Actual drawable height
     */
    protected int mDrawableHeight;
    /**
     * Initial drawable width, not scale
     */
    protected int mDrawableWidthRaw;
    /**
     * Initial drawable height, not scale
     */
    protected int mDrawableHeightRaw;
    protected String mName;
    protected String mUniqueTime;
    protected AppsIconConfig mIconConfig = new AppsIconConfig();
    protected IHelperCallback mHelperCallback;
    protected BaseRendererController mController;
    private Context mContext;
    private int mAlpha = 255;
    private Bitmap mTmpBitmap;
    /**
     * Starts true so that the first onResume takes the resume branch and ticks the controller.
     */
    private boolean mPaused = true;
    /**
     * Ratio of drawn size to the root's raw size; stays 1 when there is no root or the raw size is
     * not positive.
     */
    private float mScaleX = 1;
    private float mScaleY = 1;
    /**
     * Extra shrink multiplied into the theme icon scale in draw; 1 means no shrink.
     */
    private float mNoTransparentScale = 1;
    private String mDescribe = "";
    /**
     * Keeps a second reset task from starting while one is pending; set in checkControllerCleaned
     * and cleared by clearResetting when the reset reports success.
     */
    private boolean mIsResetting = false;
    /**
     * One reused instance that postInvalidate queues on the root's handler, so invalidateSelf runs
     * on that handler's thread.
     */
    private Runnable mInvalidateSelfRunnable = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    /**
     * @param controller may be null
     * @param w          non-positive to use the default size.
     * @param h          non-positive to use the default size.
     */
    public FancyDrawable(Context context, BaseRendererController controller, int w, int h) {
        // Density is needed only for the default-size fallback when w or h is not positive.
        final float density = context.getResources().getDisplayMetrics().density;
        if (w > 0 && h > 0) {
            setDrawableWidth(w);
            setDrawableHeight(h);
        } else {
            final int defaultSize = (int) ((DRAWABLE_WIDTH_720p * density) / DENSITY_720p);
            setDrawableWidth(defaultSize);
            setDrawableHeight(defaultSize);
        }

        mContext = context;
        mController = controller;

        if (mController != null) {
            mController.addRenderable(this);

            // The cast assumes the controller's root is a FancyDrawableRoot; any other root type
            // throws ClassCastException here.
            FancyDrawableRoot root = (FancyDrawableRoot) mController.getRoot();
            if (root != null) {
                mDrawableWidthRaw = root.getSuggestedMinimumWidth();
                mDrawableHeightRaw = root.getSuggestedMinimumHeight();
                // Raw size is the root's own coordinate space; for example, width 156 over raw 104
                // gives a scale of 1.5, and a non-positive raw size leaves the scale at 1.
                if (mDrawableWidthRaw > 0 && mDrawableHeightRaw > 0) {
                    mScaleX = (float) mDrawableWidth / mDrawableWidthRaw;
                    mScaleY = (float) mDrawableHeight / mDrawableHeightRaw;
                }

                // Falls back to 1 if the ratio came out zero or negative, for example when the
                // default size truncates to 0.
                if (mScaleX <= 0) {
                    mScaleX = 1;
                }
                if (mScaleY <= 0) {
                    mScaleY = 1;
                }
            }
        }
        LogUtil.i(LOG_TAG, "FancyDrawable init: "
                        + ", w: " + mDrawableWidth
                        + ", h:" + mDrawableHeight
                        + ", scale: " + mIconConfig.getThemeIconScale()
                        + ", wRaw: " + mDrawableWidthRaw
                        + ", hRaw: " + mDrawableHeightRaw
                        + ", mScaleX: " + mScaleX
        );
        // Runs last so the icon config sees the final width, including the default-size fallback.
        mIconConfig.updateDefaultIconSize(mDrawableWidth);
    }

    /**
     * Static so the anonymous AsyncTask can clear the flag through the outer instance after a
     * successful reset.
     */
    public static void clearResetting(FancyDrawable te) {
        te.mIsResetting = false;
    }

    private void setDrawableHeight(int h) {
        mDrawableHeight = h;
    }

    private void setDrawableWidth(int w) {
        mDrawableWidth = w;
    }

    /**
     * Stores the shrink only for non-default theme icons, the same branch where draw reads it;
     * 0.85 with a theme scale of 1 draws the content at 85%.
     */
    public void addTransparentPixels(float noTransScale) {
        boolean isThemeIcon = Utils.isDefaultThemeIcon();
        if (!isThemeIcon) {
            mNoTransparentScale = noTransScale;
            invalidateSelf();
        }
    }

    /**
     * Runs at the end of each completed draw. When the root's thread has stopped and a helper
     * callback is set, it calls resetDrawable off the UI thread with this drawable's name. On
     * success it clears the flag and posts an invalidate so the next frame draws with the reset
     * state.
     */
    public void checkControllerCleaned() {
        if (mController == null) {
            return;
        }

        final ScreenElementRoot root = mController.getRoot();
        if (root == null) {
            return;
        }

        if (root.isThreadStoped() && mHelperCallback != null) {
            LogUtil.d(LOG_TAG, "checkControllerCleaned, incorrect launcher instance," +
                        "reset drawable now!!");
            if (!mIsResetting) {
                mIsResetting = true;
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    public Boolean doInBackground(Void... params) {
                        return mHelperCallback.resetDrawable(root.getContext(), FancyDrawable.this,
                                mName);
                    }

                    @Override
                    public void onPostExecute(Boolean succeed) {
                        if (succeed) {
                            clearResetting(FancyDrawable.this);
                            postInvalidate();
                            LogUtil.d(LOG_TAG, "checkControllerCleaned, resetDrawable" +
                                        " succeed!!");
                        } else {
                            LogUtil.d(LOG_TAG, "checkControllerCleaned, resetDrawable" +
                                        " failed!!");
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Returns the controller's verdict, and only when it is true detaches the controller from its
     * thread; returns false with no controller.
     */
    public boolean cleanUp() {
        if (mController == null) {
            LogUtil.w(LOG_TAG, "cleanUp mController == null");
            return false;
        }
        final boolean clean = mController.cleanUp(this);
        LogUtil.d(LOG_TAG, "debugFancyIcon, cleanUp, mName = " + this + ", cleaned = " + clean);
        if (clean) {
            mController.removeSelfFromThread();
        }
        return clean;
    }

    @Override
    public void draw(Canvas canvas) {
        if (LogUtil.DEBUG) {
            String traceName = "FancyDrawable.draw";
            if (null != mName) {
                traceName += "[" + mName + "]";
            }
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceName);
        }

        try {
            // mAlpha only switches drawing on or off; partial values are not applied, because the
            // paints below use the root's own alpha.
            if (mAlpha <= 0) {
                return;
            }

            if (mController == null) {
                LogUtil.w(LOG_TAG, "draw mController == null");
                return;
            }

            ScreenElementRoot root = mController.getRoot();
            if (root == null) {
                LogUtil.w(LOG_TAG, "draw root == null");
                return;
            }

            // Set before each render so the root's text follows the config's current foreground
            // scale.
            root.setFontScale(mIconConfig.getForegroundScale());

            // Created once, square with the raw width as both sides, and reused by the mask and
            // dark-mode routes; a raw width of 0 makes createBitmap throw, and the catch below
            // logs it, so nothing is drawn.
            if (mTmpBitmap == null) {
                mTmpBitmap = Bitmap.createBitmap(mDrawableWidthRaw, mDrawableWidthRaw,
                            Bitmap.Config.ARGB_8888);
            }
            // The early returns above come before this save, so each normal exit below pairs it
            // with exactly one restore.
            canvas.save();

            // Translate, then scale, so the root's raw coordinates land inside the bounds: raw 104
            // into 156-pixel bounds scales by 1.5 from the bounds' top-left corner.
            Rect bound = getBounds();
            if (bound != null) {
                canvas.translate(bound.left, bound.top);
            }

            canvas.scale(mScaleX, mScaleY);
            final boolean needDarkMode = mIconConfig.needDarkModeIcon(mContext);
            // Mask route: render the root into the cleared scratch bitmap, then paint the mask
            // path with that bitmap as a shader, so only pixels inside the mask appear.
            if (mIconConfig.needClipMask()) {
                Path path = mIconConfig.getIconMask(mContext);
                float scale = mIconConfig.getIconScale();
                if (path != null) {
                    Canvas c = new Canvas();
                    c.setDrawFilter(new PaintFlagsDrawFilter(0,
                                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    c.setBitmap(mTmpBitmap);
                    // Clears the previous frame, since the bitmap is reused across draws.
                    c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

                    if (mIconConfig.needScaleIconContent()) {
                        // Shrinks the rendered content about the raw centre so it matches the
                        // scaled mask drawn below.
                        c.scale(scale, scale, mDrawableWidthRaw / 2.0f, mDrawableWidthRaw / 2.0f);
                    }
                    root.doRender(c);

                    Path newPath = new Path();
                    Matrix matrix = new Matrix();
                    Paint paint = new Paint(
                                Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

                    BitmapShader shader = new BitmapShader(mTmpBitmap, Shader.TileMode.CLAMP,
                                Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                    // Centres the scaled mask: raw 104 with scale 0.9 gives offset 104 * 0.1 / 2 =
                    // 5.2 on each axis, applied after the scale.
                    float offset = mDrawableWidthRaw * (1 - mIconConfig.getIconScale()) / 2;
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(offset, offset);

                    path.transform(matrix, newPath);
                    // Mask fills take the root's alpha rather than mAlpha.
                    paint.setAlpha(root.getRootAlpha());
                    canvas.drawPath(newPath, paint);

                    // This route returns here, so the theme shrink and the dark-mode filter below
                    // are never applied to masked icons.
                    canvas.restore();
                    checkControllerCleaned();
                    return;
                }
            }

            // Non-default theme icons are shrunk by the theme scale times the transparent-pixel
            // factor, clipped to the raw rectangle first so content cannot spill outside it.
            boolean isThemeIcon = Utils.isDefaultThemeIcon();
            if (!isThemeIcon) {
                float themeScale = mIconConfig.getThemeIconScale() * mNoTransparentScale;
                if (themeScale != 1f) {
                    // For raw 104 and themeScale 0.85, the offset is 7.8. Dividing by the scale
                    // (about 9.18) before translating inside the scaled canvas moves the content
                    // 7.8 outer units, centring the 88.4-wide content in 104.
                    float offsetX = mDrawableWidthRaw * (1 - themeScale) / 2;
                    float offsetY = mDrawableHeightRaw * (1 - themeScale) / 2;

                    Path path = new Path();
                    path.addRect(new RectF(0, 0, mDrawableWidthRaw, mDrawableHeightRaw),
                                Path.Direction.CCW);
                    // The clip is applied before the scale, so it bounds the raw 0..raw-size area
                    // rather than the shrunk area.
                    canvas.clipPath(path);

                    canvas.scale(themeScale, themeScale);
                    canvas.translate(offsetX / themeScale, offsetY / themeScale);
                }
            }

            if (needDarkMode) {
                Canvas c = new Canvas();
                c.setBitmap(mTmpBitmap);
                c.setDrawFilter(
                            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                // The scratch bitmap is cleared, the root is rendered into it, then the bitmap is
                // drawn with the dark filter. Otherwise the root is rendered directly to the canvas.
                root.doRender(c);

                Paint paint = new Paint(
                            Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setAlpha(root.getRootAlpha());
                // The filter acts on the whole rendered bitmap at once, which is why dark mode
                // goes through the scratch bitmap instead of the canvas.
                paint.setColorFilter(DARK_MODE_COLOR_FILTER);
                canvas.drawBitmap(mTmpBitmap, 0, 0, paint);
            } else {
                root.doRender(canvas);
            }

            canvas.restore();
            checkControllerCleaned();
        } catch (Exception ex) {
            // Render failures, including running out of memory, are logged and swallowed so that
            // one icon draws nothing instead of crashing the caller; the trace section still
            // closes in finally.
            LogUtil.w(LOG_TAG, "draw error: " + ex.toString());
        } catch (OutOfMemoryError memory) {
            LogUtil.w(LOG_TAG, "draw memory out: " + memory.toString());
        } finally {
            if (LogUtil.DEBUG) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
    }

    public BaseRendererController getController() {
        return mController;
    }

    /**
     * True while the drawable is resumed, that is, between onResume and onPause.
     */
    @Override
    public boolean getCurrentState() {
        return !mPaused;
    }

    public float getIconScale() {
        return mIconConfig.getIconScale();
    }

    /**
     * Returns the scaled drawable width, not the raw root width.
     */
    public float getIconWidth() {
        return mDrawableWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawableHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawableWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * The flag and controller.pausedSelf change only on a real transition, but the root receives
     * the "pause" command on every call.
     */
    public void onPause() {
        if (mController == null) {
            LogUtil.w(LOG_TAG, "onPause mController == null");
            return;
        }

        if (!mPaused) {
            mPaused = true;
            mController.pausedSelf();
        }

        LogUtil.d(LOG_TAG, "debugFancyIcon, onPause, mName = " + this);
        ScreenElementRoot root = mController.getRoot();

        if (root != null) {
            root.command("pause");
        }
    }

    /**
     * Pauses the controller's thread directly; unlike onPause it leaves mPaused untouched.
     */
    public void onPauseThread() {
        if (mController == null) {
            LogUtil.w(LOG_TAG, "onPauseThread mController == null");
            return;
        }

        LogUtil.d(LOG_TAG, "debugFancyIcon, onPauseThread, mName = " + mController);
        mController.pauseThread();
    }

    /**
     * On leaving the paused state, this resumes with the controller and ticks it at the current
     * elapsed time so the first frame reflects now, then queues a redraw. The root receives the
     * "resume" command on every call.
     */
    public void onResume() {
        if (mController == null) {
            LogUtil.w(LOG_TAG, "onResume mController == null");
            return;
        }

        if (mPaused) {
            mPaused = false;
            mController.resumeSelf();

            mController.tick(SystemClock.elapsedRealtime());
            postInvalidate();
        }

        LogUtil.d(LOG_TAG, "debugFancyIcon, onResume, mName = " + this);

        ScreenElementRoot root = mController.getRoot();
        if (root != null) {
            root.command("resume");
        }
    }

    public void onResumeThread() {
        if (mController == null) {
            LogUtil.w(LOG_TAG, "onResumeThread mController == null");
            return;
        }
        LogUtil.d(LOG_TAG, "debugFancyIcon, onResumeThread, mName = " + mController);
        mController.resumeThread();
    }

    /**
     * Does nothing when there is no controller, root or handler, so no redraw happens until one
     * exists.
     */
    @Override
    public void postInvalidate() {
        if (mController == null) {
            LogUtil.w(LOG_TAG, "postInvalidate mController == null");
            return;
        }

        ScreenElementRoot root = mController.getRoot();
        if (root != null && root.getHandler() != null) {
            root.getHandler().post(mInvalidateSelfRunnable);
        }
    }

    /**
     * Any non-positive value hides the drawable entirely in draw; other values only trigger a
     * redraw.
     */
    @Override
    public void setAlpha(int alpha) {
        LogUtil.d(LOG_TAG, "setAlpha alpha = " + alpha);
        mAlpha = alpha;
        invalidateSelf();
    }

    /**
     * Replaces the config used from the next draw onward; the constructor's updateDefaultIconSize
     * call was made on the previous instance and is not repeated here.
     */
    public void setAppIconConfig(AppsIconConfig iconConfig) {
        mIconConfig = iconConfig;
    }

    /**
     * Recomputes the scale from the new bounds whenever the raw size is known; for example, bounds
     * 0,0,208,208 over raw 104 give 2.0. Empty or inverted bounds keep the previous scale.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (mDrawableWidthRaw > 0 && mDrawableHeightRaw > 0) {
            int w = right - left;
            int h = bottom - top;
            if (w > 0 && h > 0) {
                mScaleX = (float) w / mDrawableWidthRaw;
                mScaleY = (float) h / mDrawableHeightRaw;

                if (mScaleX <= 0) {
                    mScaleX = 1;
                }
                if (mScaleY <= 0) {
                    mScaleY = 1;
                }
            }
        }

        super.setBounds(left, top, right, bottom);
    }

    /**
     * Caller colour filters have no effect; only the internal dark-mode filter is ever used.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * A null controller is ignored and the current one kept; this method does not register the
     * drawable with the controller.
     */
    public void setController(BaseRendererController controller) {
        if (controller != null) {
            mController = controller;
        }
    }

    public void setDescribe(String describe) {
        mDescribe = describe;
    }

    public void setHelperCallback(IHelperCallback helperCallback) {
        mHelperCallback = helperCallback;
    }

    /**
     * The timestamp marks when the name was set, and toString uses it to tell apart instances that
     * share a name.
     */
    public void setName(String name) {
        this.mName = name;
        this.mUniqueTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Gives the detailed form only when debug logging is on, which is what the cleanUp, onPause
     * and onResume log lines print.
     */
    @Override
    public String toString() {
        if (!LogUtil.DEBUG) {
            return super.toString();
        }

        String name = (mName == null ? "null" : mName);

        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        builder.append(" | Name: ").append(name);
        builder.append(" | Hash: ").append(System.identityHashCode(this));
        builder.append(" | mUniqueTime: ").append(mUniqueTime);
        builder.append(" | mDescribe: ").append(mDescribe);
        builder.append(" | Paused: ").append(mPaused);
        builder.append(" | Size: ").append(mDrawableWidth).append("x").append(mDrawableHeight);
        builder.append(" | RawSize: ").append(mDrawableWidthRaw).append("x").append(mDrawableHeightRaw);
        builder.append(" | Scale: ").append(mScaleX).append(",").append(mScaleY);
        builder.append(" | Alpha: ").append(mAlpha);
        Rect bound = getBounds();
        if (bound != null) {
            builder.append(" | Bounds: [").append(bound.left).append(",").append(bound.top).append(",")
                        .append(bound.right).append(",").append(bound.bottom).append("]");
        }

        builder.append(" | ConfigScale: ").append(mIconConfig.getIconScale()).append(",")
                    .append(mIconConfig.getThemeIconScale()).append(",").append(mIconConfig.getForegroundScale());

        return builder.toString();
    }
}
