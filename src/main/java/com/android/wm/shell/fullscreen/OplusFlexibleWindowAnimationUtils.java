/*
 * Paints window-animation layers and computes the spring and screen values those animations use,
 * all through static methods with no shared mutable state. drawSurface records a Picture and fills
 * it with a background color. It then draws either a package icon or a layer screenshot into it,
 * placed by drawContentSource, and sets the rendered hardware bitmap as the target surface's
 * buffer. When a blur surface is passed, a Gaussian-blurred copy of the screenshot is rendered and
 * set on that surface through drawBlurSurface. Buffers are only queued on the caller's transaction
 * and never applied here, so the caller must apply it.
 */
package com.android.wm.shell.fullscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.SystemProperties;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.window.ScreenCapture;

import com.android.launcher.AnimationRecordFormatter;
import com.android.launcher.ViewLogHelper;
import com.android.wm.shell.splitscreen.OplusMultiWindowUtils;
import com.oplus.launcher.graphic.GaussianBlur;

public class OplusFlexibleWindowAnimationUtils {

    private static final String DARK_PANLE_COLOR = "#FF191919";
    private static final float DIVIDE_HALF = 0.5f;
    /**
     * A bounce of 0 gives a damping ratio of 1.0; this is computed once, at class load.
     */
    public static final float DAMPING_RATIO_FROM_BOUNCE = getDampingRatioFromBounce(0.0f);
    /**
     * (2π / 0.15)² = 41.89² ≈ 1754.6, computed once at class load.
     */
    public static final float STIFFNESS_FROM_RESPONSE = getStiffnessFromResponse(0.15f);
    public static final int ICON_SIZE = 64;
    /**
     * Alignment codes read by drawContentSource: NORMAL (0) centers horizontally, LEFT (1) pins to
     * x = 0, RIGHT (2) pins to the right edge.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    private static final String NORMAL_PANLE_COLOR = "#FFF0F8F5";
    public static final int NORMAL = 0;
    /**
     * Read once at class load with a default of 200, and passed as the blur radius for screenshot
     * blurs in drawSurface.
     */
    public static final int SBLUR_RADIUS = SystemProperties.getInt("persist.sys.drag.blur", 200);
    private static final String TAG = "OplusFlexibleWindowAnimationUtils";
    private static String RESPONSE_X_TO_STIFFNESS = System.getProperty("persist.sys.full_task_anim_response", "0.3");

    public static SurfaceControl buildBufferSurface(SurfaceControl surfaceControl, int width, int height, SurfaceSession surfaceSession, String pkgName, String callsite) {
        // Creates a visible buffer layer of width × height under surfaceControl; pkgName becomes
        // the layer name and callsite is only a debug label.
        return new SurfaceControl.Builder(surfaceSession).setParent(surfaceControl).setBufferSize(width, height).setFormat(-3).setName(pkgName).setCallsite(callsite).setHidden(false).build();
    }

    public static SurfaceControl buildContainerSurface(SurfaceSession surfaceSession, String pkgName, String surfaceName) {
        // Creates a bufferless container layer; unlike buildBufferSurface, it has no parent set
        // and surfaceName is used only as the callsite label.
        return new SurfaceControl.Builder(surfaceSession).setContainerLayer().setName(pkgName).setHidden(false).setCallsite(surfaceName).build();
    }

    public static float calculationStep(float start, float end, float fraction) {
        return ViewLogHelper.lerp(end, fraction, start, fraction);
    }

    public static int dpToPx(float dp, Resources resources) {
        // Unit 1 is density-independent pixels, so the result is dp × density, truncated toward
        // zero; for example, 24 dp at density 2.75 gives 66.
        return (int) TypedValue.applyDimension(1, dp, resources.getDisplayMetrics());
    }

    /**
     * Returns silently when blurSc or bitmap is null, which lets drawSurface pass a blur bitmap
     * that was never generated. Placement uses sourceDstRect's size rather than the bitmap's own
     * size, so the blur lines up with the sharp content drawn at that size.
     */
    public static final void drawBlurSurface(SurfaceControl blurSc, Bitmap bitmap, SurfaceControl.Transaction transaction, Rect sourceDstRect, int width, int height, int band) {
        if (blurSc == null || bitmap == null) {
            return;
        }
        Picture picture = new Picture();
        drawContentSource(bitmap, picture.beginRecording(width, height), sourceDstRect.width(), sourceDstRect.height(), width, height, band);
        picture.endRecording();
        // The hardware buffer is queued on the transaction before the wrapping bitmap is recycled.
        Bitmap bitmap2 = Bitmap.createBitmap(picture);
        transaction.setBuffer(blurSc, bitmap2.getHardwareBuffer()).setColorSpace(blurSc, ColorSpace.get(ColorSpace.Named.SRGB));
        bitmap2.recycle();
    }

    /**
     * width and height are the content size and width2 and height2 the canvas size; they only
     * position the bitmap, which is drawn at its own size. Vertical placement is always centered,
     * and any alignment other than 0, 1 or 2 draws nothing. For example, 64-pixel content on a
     * 1080-pixel canvas lands at x = 508 for alignment 0 and x = 1016 for alignment 2.
     */
    public static void drawContentSource(Bitmap bitmap, Canvas canvas, int width, int height, int width2, int height2, int alignment) {
        if (bitmap != null) {
            if (alignment == 0) {
                canvas.drawBitmap(bitmap, (width2 - width) * DIVIDE_HALF, (height2 - height) * DIVIDE_HALF, (Paint) null);
            } else if (alignment == 1) {
                canvas.drawBitmap(bitmap, 0.0f, (height2 - height) * DIVIDE_HALF, (Paint) null);
            } else if (alignment == 2) {
                canvas.drawBitmap(bitmap, width2 - width, (height2 - height) * DIVIDE_HALF, (Paint) null);
            }
        }
    }

    /**
     * The source is chosen in this order: a non-null pkgName draws the icon and skips the capture
     * even when surfaceControl is set, then a non-null surfaceControl is captured, and otherwise
     * only the background color is drawn.
     */
    public static void drawSurface(int backgroundColor, String pkgName, SurfaceControl surfaceControl, Rect sourceCrop, Rect dstRect, int width, int height, SurfaceControl.Transaction transaction, SurfaceControl targetSc, Context context, int alignment, SurfaceControl blurSc) {
        Bitmap specifySizePackageIcon;
        String tag = TAG;
        Log.d(tag, "drawSurface:" + targetSc + " begin  backgroundColor:" + backgroundColor);
        Picture picture = new Picture();
        Canvas beginRecording = picture.beginRecording(width, height);
        beginRecording.drawColor(backgroundColor);
        Bitmap bitmap = null;
        if (pkgName != null) {
            specifySizePackageIcon = OplusMultiWindowUtils.getSpecifySizePackageIcon(context, pkgName, 64, 64);
            if (specifySizePackageIcon != null) {
                drawContentSource(specifySizePackageIcon, beginRecording, specifySizePackageIcon.getWidth(), specifySizePackageIcon.getHeight(), width, height, alignment);
            }
        } else if (surfaceControl != null) {
            Log.d(tag, "captureLayers begin");
            // Captures sourceCrop of the layer tree, including secure and protected layers.
            ScreenCapture.ScreenshotHardwareBuffer captureLayers = ScreenCapture.captureLayers(new ScreenCapture.LayerCaptureArgs.Builder(surfaceControl).setSourceCrop(sourceCrop).setCaptureSecureLayers(true).setAllowProtected(true).build());
            Log.d(tag, "captureLayers over");
            ColorSpace colorSpace = null;
            HardwareBuffer hardwareBuffer = captureLayers != null ? captureLayers.getHardwareBuffer() : null;
            if (captureLayers != null) {
                colorSpace = captureLayers.getColorSpace();
            }
            specifySizePackageIcon = null;
            Bitmap generateGaussianBitmap = null;
            // A missing buffer leaves the bitmap null, which is handled by the placeholder below.
            if (hardwareBuffer != null) {
                try {
                    specifySizePackageIcon = Bitmap.wrapHardwareBuffer(hardwareBuffer, colorSpace);
                    if (blurSc != null) {
                        Picture picture2 = new Picture();
                        Canvas beginRecording2 = picture2.beginRecording(width, height);
                        beginRecording2.drawColor(backgroundColor);
                        // The capture is drawn at the top-left over the background and cut to
                        // width × height, so the blur covers the same area as the target surface.
                        beginRecording2.drawBitmap(specifySizePackageIcon, new Rect(0, 0, width, height), new Rect(0, 0, width, height), (Paint) null);
                        picture2.endRecording();
                        Bitmap bitmap2 = Bitmap.createBitmap(picture2);
                        generateGaussianBitmap = GaussianBlur.getInstance().generateGaussianBitmap(bitmap2, SBLUR_RADIUS, 1.0f, true);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Unexpected snapshot without USAGE_GPU_SAMPLED_IMAGE: " + hardwareBuffer, e);
                    generateGaussianBitmap = null;
                }
            }
            // The placeholder is sized to dstRect when given, or else to sourceCrop, and erased to
            // a constant color.
            if (specifySizePackageIcon == null) {
                if (dstRect != null) {
                    specifySizePackageIcon = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
                } else {
                    specifySizePackageIcon = Bitmap.createBitmap(sourceCrop.width(), sourceCrop.height(), Bitmap.Config.ARGB_8888);
                }
                specifySizePackageIcon.eraseColor(-16777216);
            }
            // With dstRect set, the capture is scaled to dstRect's size before placement;
            // otherwise it is placed at sourceCrop's size unscaled.
            if (dstRect != null) {
                Log.d(TAG, "createScaledBitmap begin");
                specifySizePackageIcon = Bitmap.createScaledBitmap(specifySizePackageIcon, dstRect.width(), dstRect.height(), true);
                drawContentSource(specifySizePackageIcon, beginRecording, dstRect.width(), dstRect.height(), width, height, alignment);
                try {
                    // The blur bitmap is recycled in finally, whether or not drawBlurSurface
                    // throws.
                    drawBlurSurface(blurSc, generateGaussianBitmap, transaction, dstRect, width, height, alignment);
                } finally {
                    if (generateGaussianBitmap != null) {
                        generateGaussianBitmap.recycle();
                    }
                }
                Log.d(TAG, "createScaledBitmap over");
            } else {
                drawContentSource(specifySizePackageIcon, beginRecording, sourceCrop.width(), sourceCrop.height(), width, height, alignment);
                try {
                    drawBlurSurface(blurSc, generateGaussianBitmap, transaction, sourceCrop, width, height, alignment);
                } finally {
                    if (generateGaussianBitmap != null) {
                        generateGaussianBitmap.recycle();
                    }
                }
            }
        } else {
            specifySizePackageIcon = null;
        }
        picture.endRecording();
        // The source bitmap is recycled only after the picture is rendered, because the Picture
        // still refers to it during playback.
        try {
            bitmap = Bitmap.createBitmap(picture);
            transaction.setBuffer(targetSc, bitmap.getHardwareBuffer()).setColorSpace(targetSc, ColorSpace.get(ColorSpace.Named.SRGB));
        } catch (Throwable th) {
            // On failure the rendered bitmap is recycled and the error is rethrown; on success it
            // is recycled only after its buffer is queued.
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw th;
        } finally {
            if (specifySizePackageIcon != null) {
                specifySizePackageIcon.recycle();
            }
        }
        bitmap.recycle();
        Log.d(TAG, "drawSurface:" + targetSc + " over");
    }

    public static String generateSurfacePkgNameByUserId(String pkgName, int userId) {
        // User 0 keeps the plain package name; any other user gets a name built by
        // AnimationRecordFormatter from the user id, package name and ":", which keeps per-user
        // layer names apart.
        return userId == 0 ? pkgName : AnimationRecordFormatter.format(userId, pkgName, ":");
    }

    public static int getBackColor(int windowMode) {
        // Bit 32 of windowMode selects the dark panel color; otherwise the light one is used, and
        // both are fully opaque.
        if ((windowMode & 32) != 0) {
            return Color.parseColor(DARK_PANLE_COLOR);
        }
        return Color.parseColor(NORMAL_PANLE_COLOR);
    }

    public static float getDampingRatioFromBounce(float bounce) {
        // Examples: bounce 0.3 gives 0.7, and any bounce of 1 or more gives zero or less, which is
        // replaced by 1.0.
        float dampingRatio = 1.0f - bounce;
        String tag = TAG;
        Log.d(tag, "dampingRatio bounce: " + bounce + ", dampingRatio " + dampingRatio);
        if (dampingRatio <= 0.0f) {
            return 1.0f;
        }
        return dampingRatio;
    }

    /**
     * Returns the largest radius among corner positions 0 to 3, or 0 when none are reported; the
     * first comparison against 0 keeps the result non-negative.
     */
    public static int getDisplayCornerRadius(Display display) {
        RoundedCorner roundedCorner = display.getRoundedCorner(0);
        int max = roundedCorner != null ? Math.max(0, roundedCorner.getRadius()) : 0;
        RoundedCorner roundedCorner2 = display.getRoundedCorner(1);
        if (roundedCorner2 != null) {
            max = Math.max(max, roundedCorner2.getRadius());
        }
        RoundedCorner roundedCorner3 = display.getRoundedCorner(2);
        if (roundedCorner3 != null) {
            max = Math.max(max, roundedCorner3.getRadius());
        }
        RoundedCorner roundedCorner4 = display.getRoundedCorner(3);
        return roundedCorner4 != null ? Math.max(max, roundedCorner4.getRadius()) : max;
    }

    /**
     * Computes stiffness as (2π / response)². A response of 0 is treated as 1, giving about 39.48,
     * and 0.3 gives about 438.6. A non-positive result falls back to 1500.
     */
    public static float getStiffnessFromResponse(float response) {
        double twoPi;
        double divisor;
        if (response == 0.0f) {
            twoPi = 6.283185307179586d;
            divisor = 1.0d;
        } else {
            twoPi = 6.283185307179586d;
            divisor = response;
        }
        float stiffness = (float) Math.pow(twoPi / divisor, 2.0d);
        String tag = TAG;
        Log.d(tag, "stiffness response: " + response + ", stiffness:" + stiffness);
        if (stiffness <= 0.0f) {
            return 1500.0f;
        }
        return stiffness;
    }
}
