/*
 * Loads a photo URL into an ImageView through BaseImageLoader, supplying the cache directory and
 * an optional background transform. Callers pick the transform with a setter before loading.
 * processBitmapInBackground applies at most one: fit to screen width first, then circle crop, then
 * the trip size. The cache path prefers the last non-null external cache directory, otherwise a
 * "cache" folder under the app storage directory. Each transform returns null if it throws.
 */
package com.tortafen.account.web;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.tortafen.account.utility.StoragePathHelper;
import com.tortafen.api.utility.FileApi;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseImageLoader;

import java.io.File;

public class WebImageLoader extends BaseImageLoader {

    /**
     * If several flags are set, only the highest-priority one takes effect, in the order checked
     * by processBitmapInBackground.
     */
    boolean bFitBitmapToScreenWidthBeforeDisplay = false;
    boolean bFitBitmapToTripDefineSizeBeforeDisplay = false;
    boolean bSetCircleBitmapBeforeDisplay = false;
    boolean DEBUG = false;

    public WebImageLoader(Context context, ImageView imgUserIcon, String photoUrl) {
        super(context, imgUserIcon, photoUrl);
    }

    public void setFitToScreenWhileDisplay()
    {
        bFitBitmapToScreenWidthBeforeDisplay = true;
    }

    public void setCircleImageWhileDisplay()
    {
        bSetCircleBitmapBeforeDisplay = true;
    }

    public void setFitTripDefineDisplay() {
        bFitBitmapToTripDefineSizeBeforeDisplay = true;
    }

    @Override
    public Bitmap processBitmapInBackground(Bitmap bm) {

        Bitmap bitmap = null;

        if (bFitBitmapToScreenWidthBeforeDisplay) {
            // The context must be an Activity. Otherwise the cast inside getFitBitmapToScreen
            // fails within its try block and the result is null.
            bitmap = BitmapProcess.getFitBitmapToScreen(mContext, bm);
        }
        else if(bSetCircleBitmapBeforeDisplay){
            bitmap = BitmapProcess.getDrawCircleImage(bm);
        }
        else if (bFitBitmapToTripDefineSizeBeforeDisplay) {
            bitmap = BitmapProcess.getImageByFitTripDefineToScreen(mContext, bm);
        } else {
            // With no flag set, the downloaded bitmap is returned unchanged.
            bitmap = bm;
        }

        return bitmap;
    }

    /**
     * 優先使用系統的外部Cache目錄；若取不到，則使用自訂的cache路徑，並在需要時建立該資料夾。
     *
     * @return 最適當的存放cache路徑。
     */
    @Override
    public String getCachePath(Context context) {

        String cachePath = null;

        File savePath = Cache.getSystemCacheFolder(context);

        if (savePath != null) {
            cachePath = savePath.getAbsolutePath();

        } else {
            cachePath = Cache.getCustomizeCachePath(context);

            if (cachePath != null) {
                // The folder is created only on this fallback path. The system cache directory is
                // not created here.
                FileApi.createFolderIfNotExist(cachePath);
            }
        }
        return cachePath;
    }

    //繼承後，有關於處理BitmapFile的內容放在BaseImageLoader中，不過Cache的路徑還是要各自取得。
    public static class Cache
    {
        public static final String CUSTOMIZE_FOLDER_CACHE = "cache";

        public static File getSystemCacheFolder(Context ctx) {

            // The array has one entry per storage volume, and an entry can be null when that
            // volume is unavailable.
            File[] savePaths = ContextCompat.getExternalCacheDirs(ctx);
            if (savePaths == null) {
                return null;
            }

            //從最後一個路徑往前找，回傳第一個可用的路徑。
            File savePath = null;
            // Scanning from the end means a secondary volume, when present, is preferred over the
            // primary one listed first. Null entries are skipped.
            for (int i = savePaths.length - 1; i >= 0; i--) {
                savePath = savePaths[i];
                if (savePath != null) return savePath;
            }
            return null;
        }

        public static String getCustomizeCachePath(Context ctx) {
            String storageDirPath = StoragePathHelper.getCompatStorageDirPath(ctx);
            // Yields null when no storage directory is known, and getCachePath then returns null
            // too.
            return storageDirPath == null ? null : FileApi.connectFolder(storageDirPath, CUSTOMIZE_FOLDER_CACHE);
        }
    }

    private static class BitmapProcess{

        private static Bitmap getFitBitmapToScreen(Context context, Bitmap result) {

            Bitmap resizeBitmap = null;

            try {
                int scaleWidth = 0;
                int originPhotoWidth = 0;
                int targetPhotoHeight = 0;
                int originPhotoHeight = result.getHeight();
                float ratio = 0;

                originPhotoWidth = result.getWidth();

                Point screenPoint = UtilityApi.Screen.getScreenSize((Activity) context);
                scaleWidth = screenPoint.x;

                // Keeps the aspect ratio. A 540x400 photo on a 1080-wide screen gives a ratio of
                // 2.0 and a height of 800.
                ratio = scaleWidth / (float) originPhotoWidth;
                targetPhotoHeight = (int) (originPhotoHeight * ratio);
                resizeBitmap = Bitmap.createScaledBitmap(result, scaleWidth, targetPhotoHeight, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resizeBitmap;
        }

        private static Bitmap getImageByFitTripDefineToScreen(Context context, Bitmap result) {

            Bitmap resizeBitmap = null;
            try {
                int scaleWidth = 0;
                int targetPhotoHeight = 0;

                Point screenPoint = UtilityApi.Screen.getScreenSize((Activity) context);
                final float scale = context.getResources().getDisplayMetrics().density;
                scaleWidth = screenPoint.x;
                // In landscape the width is halved before the margin is taken off.
                if(UtilityApi.Screen.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
                    scaleWidth = scaleWidth/2;

                // Subtracts 80 dp converted to pixels. At density 2 on a 1080-wide portrait screen
                // the width becomes 920 and the height 613. In landscape at 1920 it becomes 800 by
                // 533. The source aspect ratio is ignored.
                scaleWidth = (int) (scaleWidth - 80 * scale);

                targetPhotoHeight = scaleWidth * 2 / 3;

                resizeBitmap = Bitmap.createScaledBitmap(result, scaleWidth, targetPhotoHeight, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resizeBitmap;
        }

        public static Bitmap getDrawCircleImage(Bitmap bitmap) {
            Bitmap output = null;

            try {
                // Every image is scaled to a 300x300 square first, so a non-square source is
                // stretched and the circle has a radius of 150.
                int orignalSize = 300;
                if (bitmap != null) {
                    bitmap = getResizedBitmap(bitmap, orignalSize, orignalSize);
                }
                // A null input reaches this line, and the resulting exception is caught so the
                // method returns null.
                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);

                Canvas c = new Canvas(output);
                // The clamped shader paints the bitmap only inside the circle. The rest of the
                // ARGB_8888 output stays transparent.
                c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return output;
        }

        /**
         * The height comes before the width in this signature. Callers here pass equal values, so
         * the order has no effect.
         */
        public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            Matrix matrix = new Matrix();

            matrix.postScale(scaleWidth, scaleHeight);
            // Applies the scale matrix to the whole bitmap with filtering on, giving exactly
            // newWidth by newHeight pixels.
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
            return resizedBitmap;
        }

    }
}
