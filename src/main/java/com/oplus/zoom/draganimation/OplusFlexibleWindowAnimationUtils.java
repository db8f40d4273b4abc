/*
 * Builds SurfaceControl layers and paints their content for flexible-window drag animations.
 * drawSurface records a panel into a Picture: a background color, then either an app icon or a
 * captured screen region placed by drawContentSource, with a black image used when capture fails.
 * The result becomes a hardware buffer queued on the caller's transaction. Smaller helpers pick
 * the background color from a flag bit, tag surface names with a user id, and interpolate between
 * two values.
 */
package com.oplus.zoom.draganimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.GraphicBuffer;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.UserHandle;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.window.ScreenCapture;

import com.android.wm.shell.splitscreen.OplusMultiWindowUtils;

/**
* FlexibleTaskSurface工具类
*/
public class OplusFlexibleWindowAnimationUtils {
    /**
     * OplusFlexibleWindowAnimationUtils单元名称
     */
    private static final String TAG = OplusFlexibleWindowAnimationUtils.class.getName();
    /**
     * 默认颜色-白色#F0F8F5
     */
    private static final String NORMAL_PANLE_COLOR = "#FFF0F8F5";
    /**
     * 默认颜色-黑色 191919
     */
    private static final String DARK_PANLE_COLOR = "#FF191919";
    /**
     * 图标大小64
     */
    private static final int ICON_SIZE = 64;
    /**
     * 分割比率一半
     */
    private static final float DIVIDE_HALF = 0.5f;
    /**
     * 补充源内容填充区域 填充区域
     */
    public static final int NORMAL = 0;
    /**
     * 补充源内容填充区域 左边
     */
    public static final int LEFT = 1;
    /**
     * 补充源内容填充区域 右边
     */
    public static final int RIGHT = 2;

    /**
     * 创建Canvas缓冲层
     * @param parent parent
     * @param width width
     * @param height height
     * @param sSession sSession
     * @param name name
     * @param callsite callsite
     * @return SurfaceControl
     */
    public static SurfaceControl buildBufferSurface(SurfaceControl parent, int width, int height,
                                                    SurfaceSession sSession,String name,String callsite) {
        // Creates a visible, translucent buffer layer of the given size under parent, ready to
        // receive content such as the buffer drawSurface sets.
        return new SurfaceControl.Builder(sSession)
            .setParent(parent)
            .setBufferSize(width, height)
            .setFormat(PixelFormat.TRANSLUCENT)
            .setName(name)
            .setCallsite(callsite)
            .setHidden(false)
            .build();
    }

    /**
     * 创建容器Surface
     * @param sSession sSession
     * @param name name
     * @param callsite callsite
     * @return SurfaceControl
     */
    public static SurfaceControl buildContainerSurface(SurfaceSession sSession,String name,String callsite) {
        // A container layer holds no buffer of its own and gets no parent here; it only groups
        // child layers.
        return new SurfaceControl.Builder(sSession)
            .setContainerLayer()
            .setName(name)
            .setHidden(false)
            .setCallsite(callsite)
            .build();
    }

    /**
     * 绘制内容源
     * 在指定面板中填充内容源,无法填满部分采用背景色填充
     * @param source source
     * @param panle panle
     * @param srcWidth srcWidth
     * @param srcHeight srcHeight
     * @param panleWidth panleWidth
     * @param panleHeight panleHeight
     * @param align    RIGHT or LEFT or NORMAL
     */
    public static void drawContentSource(Bitmap source, Canvas panle,
                int srcWidth,int srcHeight,int panleWidth, int panleHeight,int align) {
        // A null source, or an align value other than LEFT, RIGHT or NORMAL, draws nothing and
        // leaves the background as it is.
        if (source != null) {
            switch (align) {
                case LEFT :
                    // All cases center vertically; e.g. a 64x64 icon in a 1080x2400 panel gets y =
                    // (2400 - 64) * 0.5 = 1168, and LEFT puts x at 0.
                    panle.drawBitmap(source, 0, (panleHeight - srcHeight) * DIVIDE_HALF ,null);
                    break;
                case RIGHT:
                    // With the same sizes x = 1080 - 64 = 1016; a source larger than the panel
                    // gets negative offsets and is clipped by the canvas.
                    panle.drawBitmap(source, panleWidth - srcWidth, (panleHeight - srcHeight) * DIVIDE_HALF ,null);
                    break;
                case NORMAL:
                    // Centered both ways: x = (1080 - 64) * 0.5 = 508.
                    panle.drawBitmap(source, (panleWidth - srcWidth) * DIVIDE_HALF, (panleHeight - srcHeight) * DIVIDE_HALF ,null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 重绘Surface
     * @param color color
     * @param pkgname pkgname
     * @param screenSC screenSC
     * @param crop crop
     * @param cropDstRect cropDstRect
     * @param width width
     * @param height height
     * @param transaction transaction
     * @param targetSC targetSC
     * @param context context
     * @param align align
     */
    public static void drawSurface(int color, String pkgname, SurfaceControl screenSC, Rect crop, Rect cropDstRect,
                                   int width, int height, SurfaceControl.Transaction transaction, SurfaceControl targetSC,
                                   Context context, int align) {
        Log.d(TAG, "drawSurface:" + targetSC + " begin");
        // Drawing goes into a Picture first so the whole panel can later become one
        // hardware-backed bitmap.
        Picture picture = new Picture();
        Canvas panle = picture.beginRecording(width, height);
        // This fill shows wherever the content does not cover the panel.
        panle.drawColor(color);
        // 准备原始图片
        if (pkgname != null) {
            // 根据包名加载指定大小的图标
            Bitmap icon = OplusMultiWindowUtils.getSpecifySizePackageIcon(context, pkgname, ICON_SIZE, ICON_SIZE);
            // A 64x64 icon is requested, but placement uses the loaded bitmap's own dimensions.
            if (icon != null) {
                drawContentSource(icon, panle, icon.getWidth(), icon.getHeight(), width, height, align);
            }
        } else {
            // With no package name and no screen layer, the panel holds only the background color.
            Bitmap srcImg = null;
            if (screenSC != null) {
                Log.d(TAG, "captureLayers begin");
                // Captures the crop region of screenSC, including secure and protected layers,
                // into a hardware buffer.
                final ScreenCapture.ScreenshotHardwareBuffer screenshotBuffer = ScreenCapture.captureLayers(
                        new ScreenCapture.LayerCaptureArgs.Builder(screenSC)
                                .setSourceCrop(crop)
                                .setCaptureSecureLayers(true)
                                .setAllowProtected(true)
                                .build());
                Log.d(TAG, "captureLayers over");
                HardwareBuffer hwBuffer = null;
                ColorSpace namedColorSpace = null;
                if (screenshotBuffer != null) {
                    hwBuffer = screenshotBuffer.getHardwareBuffer();
                    namedColorSpace = screenshotBuffer.getColorSpace();
                }
                if (hwBuffer != null) {
                    try {
                        // Wrapping throws IllegalArgumentException when the buffer cannot be
                        // sampled by the GPU; the error is logged and the black image below is
                        // used instead.
                        srcImg  = Bitmap.wrapHardwareBuffer(hwBuffer, namedColorSpace);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "Unexpected snapshot without USAGE_GPU_SAMPLED_IMAGE: " + hwBuffer, e);
                    }
                }
                // 截取原始设备图失败 填充黑图
                if (srcImg == null) {
                    if (cropDstRect != null) {
                        // The black image matches the size the content will be drawn at:
                        // cropDstRect when given, otherwise crop.
                        srcImg = Bitmap.createBitmap(cropDstRect.width(), cropDstRect.height(), Bitmap.Config.ARGB_8888);
                    } else {
                        srcImg = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
                    }
                    srcImg.eraseColor(Color.BLACK);
                }
                // (裁剪矩形框决定底图) 新尺寸决定了转换
                if (cropDstRect != null) {
                    Log.d(TAG, "createScaledBitmap begin");
                    // The capture or black image is scaled to cropDstRect, so the captured region
                    // can be stretched to the destination size.
                    Bitmap src = Bitmap.createScaledBitmap(srcImg, cropDstRect.width(), cropDstRect.height(), true);
                    drawContentSource(src, panle, cropDstRect.width(), cropDstRect.height(), width, height, align);
                    Log.d(TAG, "createScaledBitmap over");
                } else {
                    drawContentSource(srcImg, panle, crop.width(), crop.height(), width, height, align);
                }
            }
        }
        // Recording must end before createBitmap(picture); that bitmap is hardware-backed, which
        // is what supplies getHardwareBuffer.
        picture.endRecording();
        final GraphicBuffer graphicBuffer = GraphicBuffer.createFromHardwareBuffer(
                Bitmap.createBitmap(picture).getHardwareBuffer());
        // Only queues the buffer and sRGB color space on the transaction; nothing changes on
        // screen until the caller applies it.
        transaction
                .setBuffer(targetSC, graphicBuffer)
                .setColorSpace(targetSC, ColorSpace.get(ColorSpace.Named.SRGB));
        Log.d(TAG, "drawSurface:" + targetSC + " over");
    }

    /**
     * 根据用户ID生成Surface图层唯一标志
     * @param srcSurfaceName srcSurfaceName
     * @param userId userId
     * @return String
     */
    public static String generateSurfacePkgNameByUserId(String srcSurfaceName, int userId) {
        // Example: name "Task" with user 10 becomes "Task:10", while the owner user keeps the
        // plain name, so names stay distinct per user.
        if (userId != UserHandle.USER_OWNER) {
            return srcSurfaceName + ":" + userId;
        }
        return srcSurfaceName;
    }

    /**
     * 根据标志位返回面板背景色
     * @param flags flags
     * @return int类型的颜色
     */
    public static int getBackColor(int flags) {
        // Only bit 0x20 of flags is tested; all other bits leave the result unchanged.
        if ((flags & 0x20) != 0) {
            return Color.parseColor(DARK_PANLE_COLOR);
        } else {
            return Color.parseColor(NORMAL_PANLE_COLOR);
        }
    }

    /**
     * 计算中间值方法
     * @param outIDouble outIDouble
     * @param tmpSrc tmpSrc
     * @param tmpDst tmpDst
     * @return 中间值
     */
    public static float calculationStep(float outIDouble, float tmpSrc, float tmpDst) {
        // Linear interpolation from tmpDst at outIDouble 0 to tmpSrc at outIDouble 1; e.g. tmpSrc
        // 100, tmpDst 20, outIDouble 0.25 gives 80 * 0.25 + 20 = 40, and values outside 0..1
        // extrapolate.
        return (tmpSrc - tmpDst) * outIDouble + tmpDst;
    }
}
