// Stands in for the car head unit's screen-fitting library: it keeps the screen it is initialised
// with, scales the skin's design sizes (layout strings "left,top,width,height", found by name) to
// it, shows images through universal-image-loader and sends the skin's broadcasts.
package com.cyrolor;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class SysBaseInterface {

    private static final SysBaseInterface INSTANCE = new SysBaseInterface();

    private Context mContext;
    private boolean mInitSuccess;
    private int mFullScreen;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mDesignWidth;
    private int mDesignHeight;
    private int mVisualMode;
    private int mOrientation;
    private int mFitMode;
    private long mLastClickTime;
    /** The line layouts set by the Init calls: their anchor rule, until cleared. */
    private final Map<RelativeLayout.LayoutParams, Integer> mInitLineLayouts = new HashMap<>();

    public static SysBaseInterface getInstance() {
        return INSTANCE;
    }

    public void InitResolution(Context context, int bgId, int fullScreen, int screenWidth, int screenHeight,
            int designWidth, int designHeight, int statusBarHeight, int visualMode, int orientation, int flag) {
        mContext = context.getApplicationContext();
        mDesignWidth = designWidth;
        mDesignHeight = designHeight;
        mFitMode = flag;
        ReInitResolution(fullScreen, screenWidth, screenHeight, visualMode, orientation);
        mInitSuccess = true;
    }

    public void ReInitResolution(int fullScreen, int screenWidth, int screenHeight, int visualMode, int orientation) {
        mFullScreen = fullScreen;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mVisualMode = visualMode;
        mOrientation = orientation;
    }

    public boolean isInitSuccess() {
        return mInitSuccess;
    }

    /** Whether the car device's native library is loaded: this program has none. */
    public String isLoadLib() {
        return "0";
    }

    public int getFitMode() {
        return mFitMode;
    }

    public double getFitModeDsx() {
        return mDesignWidth == 0 ? 1 : (double) mScreenWidth / mDesignWidth;
    }

    public double getFitModeDsy() {
        return mDesignHeight == 0 ? 1 : (double) mScreenHeight / mDesignHeight;
    }

    /** 0 while the screen has the design size (images keep theirs), else 1. */
    public int getImageZoomMode() {
        return getFitModeDsx() == 1 && getFitModeDsy() == 1 ? 0 : 1;
    }

    /** The string resource of that name, or -1. */
    public int GetResourceId(String name) {
        return getId(name, "string");
    }

    /** The view id of that name, or -1. */
    public int GetContentId(String name) {
        return getId(name, "id");
    }

    private int getId(String name, String type) {
        if (mContext == null) {
            return -1;
        }
        int id = mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
        return id == 0 ? -1 : id;
    }

    private static int scale(int v, double s) {
        return (int) Math.round(v * s);
    }

    /** Fills the parent, inside the rect's design-size insets. */
    public RelativeLayout.LayoutParams fillLayout(RelativeLayout.LayoutParams ps, Rect rect) {
        ps.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        ps.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        ps.setMargins(scale(rect.left, getFitModeDsx()), scale(rect.top, getFitModeDsy()),
                scale(rect.right, getFitModeDsx()), scale(rect.bottom, getFitModeDsy()));
        return ps;
    }

    /** The rect as it is, unscaled. */
    public RelativeLayout.LayoutParams calculateFixLayout(RelativeLayout.LayoutParams ps, Rect rect) {
        return layout(ps, rect, 1, 1);
    }

    /** The design-size rect scaled to the screen. */
    public RelativeLayout.LayoutParams calculateLayout(RelativeLayout.LayoutParams ps, Rect rect) {
        return layout(ps, rect, getFitModeDsx(), getFitModeDsy());
    }

    private static RelativeLayout.LayoutParams layout(RelativeLayout.LayoutParams ps, Rect rect, double sx, double sy) {
        ps.leftMargin = scale(rect.left, sx);
        ps.topMargin = scale(rect.top, sy);
        ps.width = scale(rect.width(), sx);
        ps.height = scale(rect.height(), sy);
        return ps;
    }

    public WindowManager.LayoutParams calDialogLayout(WindowManager.LayoutParams ps, Rect rect) {
        ps.x = scale(rect.left, getFitModeDsx());
        ps.y = scale(rect.top, getFitModeDsy());
        ps.width = scale(rect.width(), getFitModeDsx());
        ps.height = scale(rect.height(), getFitModeDsy());
        return ps;
    }

    /** The layout back in design size, as a layout string. */
    public String getViewLayout(Context context, RelativeLayout.LayoutParams ps) {
        return scale(ps.leftMargin, 1 / getFitModeDsx()) + "," + scale(ps.topMargin, 1 / getFitModeDsy()) + ","
                + scale(ps.width, 1 / getFitModeDsx()) + "," + scale(ps.height, 1 / getFitModeDsy());
    }

    /** The rect of the skin's layout string of that name; an empty rect when there is none. */
    private Rect layoutRect(Context context, String stringId) {
        int id = GetResourceId(stringId);
        String[] v = id == -1 ? new String[0] : context.getString(id).split(",");
        if (v.length < 4) {
            return new Rect();
        }
        int left = Integer.parseInt(v[0].trim());
        int top = Integer.parseInt(v[1].trim());
        return new Rect(left, top, left + Integer.parseInt(v[2].trim()), top + Integer.parseInt(v[3].trim()));
    }

    public RelativeLayout.LayoutParams ChangeLayout(Context context, RelativeLayout.LayoutParams ps, int type, String stringId) {
        return calculateLayout(ps, layoutRect(context, stringId));
    }

    /** Laid out beside the view id, on the side the RelativeLayout rule direction names. */
    public RelativeLayout.LayoutParams ChangeLineLayout(Context context, RelativeLayout.LayoutParams ps, int type, String stringId,
            int id, int direction) {
        ps.addRule(direction, id);
        return ChangeLayout(context, ps, type, stringId);
    }

    public RelativeLayout.LayoutParams ChangeTextViewLayout(RelativeLayout.LayoutParams ps, TextView textView, float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * getFitModeDsy()));
        return ps;
    }

    public RelativeLayout.LayoutParams ChangeLineTextViewLayout(RelativeLayout.LayoutParams ps, TextView textView, int id,
            int direction, float size) {
        ps.addRule(direction, id);
        return ChangeTextViewLayout(ps, textView, size);
    }

    /** As ChangeLayout, scaled by the given ratios instead of the screen's. */
    public RelativeLayout.LayoutParams ChangeinitLayout(Context context, RelativeLayout.LayoutParams ps, int type, String stringId,
            float ratioX, float ratioY) {
        return layout(ps, layoutRect(context, stringId), ratioX, ratioY);
    }

    public RelativeLayout.LayoutParams ChangeInitLineLayout(Context context, RelativeLayout.LayoutParams ps, int type, String stringId,
            int id, int direction, float ratioX, float ratioY) {
        ps.addRule(direction, id);
        mInitLineLayouts.put(ps, direction);
        return ChangeinitLayout(context, ps, type, stringId, ratioX, ratioY);
    }

    public RelativeLayout.LayoutParams ChangeInitTextViewLayout(RelativeLayout.LayoutParams ps, TextView textView, float ratioX,
            float ratioY, float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * ratioY);
        return ps;
    }

    public RelativeLayout.LayoutParams ChangeInitLineTextViewLayout(RelativeLayout.LayoutParams ps, TextView textView, int id,
            int direction, float size, float ratioX, float ratioY) {
        ps.addRule(direction, id);
        mInitLineLayouts.put(ps, direction);
        return ChangeInitTextViewLayout(ps, textView, ratioX, ratioY, size);
    }

    /** Takes the anchor rules of the Init line layouts away again. */
    public void clearInitLineLayout() {
        for (Map.Entry<RelativeLayout.LayoutParams, Integer> e : mInitLineLayouts.entrySet()) {
            e.getKey().removeRule(e.getValue());
        }
        mInitLineLayouts.clear();
    }

    /** True when the last click was less than threshold ms ago. */
    public boolean isFastDoubleClick(int threshold) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - mLastClickTime < threshold;
        mLastClickTime = now;
        return fast;
    }

    public ImageLoader getImageLoaderInstance() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(mContext));
        }
        return loader;
    }

    private static String uri(String path) {
        return ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN
                ? ImageDownloader.Scheme.FILE.wrap(path) : path;
    }

    /** Loads the image in the background; a radian above 0 rounds its corners. */
    public void RefreshImage(String path, ImageView imageView, int radian) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true);
        if (radian > 0) {
            options.displayer(new RoundedBitmapDisplayer(radian));
        }
        getImageLoaderInstance().displayImage(uri(path), imageView, options.build());
    }

    /** Loads the image at once. */
    public void directRefreshImage(String path, ImageView imageView, int radian) {
        Bitmap bitmap = getImageLoaderInstance().loadImageSync(uri(path));
        if (bitmap != null) {
            imageView.setImageDrawable(radian > 0 ? new RoundedBitmapDisplayer.RoundedDrawable(bitmap, radian, 0)
                    : new BitmapDrawable(imageView.getResources(), bitmap));
        }
    }

    public void RefreshWidgetImage(String path, RemoteViews views, int id, AppWidgetManager appWidgetManager,
            ComponentName component, int radian) {
        Bitmap bitmap = getImageLoaderInstance().loadImageSync(uri(path));
        if (bitmap != null) {
            views.setImageViewBitmap(id, bitmap);
            appWidgetManager.updateAppWidget(component, views);
        }
    }

    /** Sizes and places a widget's view (and its text, if fontSize is above 0) from a design-size rect. */
    public void changeWidgetLayout(Context context, RemoteViews views, int id, int fontSize, int type, Rect rect, int bgId,
            int fullScreen, int designWidth, int designHeight, int statusBarHeight) {
        if (!mInitSuccess) {
            android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
            InitResolution(context, bgId, fullScreen, dm.widthPixels, dm.heightPixels, designWidth, designHeight,
                    statusBarHeight, 0, 0, 0);
        }
        views.setViewLayoutWidth(id, scale(rect.width(), getFitModeDsx()), TypedValue.COMPLEX_UNIT_PX);
        views.setViewLayoutHeight(id, scale(rect.height(), getFitModeDsy()), TypedValue.COMPLEX_UNIT_PX);
        views.setViewLayoutMargin(id, RemoteViews.MARGIN_LEFT, scale(rect.left, getFitModeDsx()), TypedValue.COMPLEX_UNIT_PX);
        views.setViewLayoutMargin(id, RemoteViews.MARGIN_TOP, scale(rect.top, getFitModeDsy()), TypedValue.COMPLEX_UNIT_PX);
        if (fontSize > 0) {
            views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_PX, (float) (fontSize * getFitModeDsy()));
        }
    }

    /** One broadcast for each action in the list. */
    public void sendBroadcastList(Context context, String[] actions) {
        for (String action : actions) {
            context.sendBroadcast(new Intent(action));
        }
    }

    /** A broadcast of the first entry's action, with the other entries ("key*value") as extras. */
    public void sendBroadcastKeyList(Context context, String[] list) {
        Intent intent = new Intent(list[0]);
        for (int i = 1; i < list.length; i++) {
            String[] kv = list[i].split("\\*", 2);
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        context.sendBroadcast(intent);
    }
}
