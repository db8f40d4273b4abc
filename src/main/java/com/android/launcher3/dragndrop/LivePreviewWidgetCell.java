/*
 * A WidgetCell that can hold a RemoteViews preview, plus a static helper that turns RemoteViews
 * into a bitmap. The helper inflates the preview, measures and lays it out at the widget's span
 * size, records the unscaled width in the caller's array, then draws it into a software bitmap
 * shrunk to fit maxWidth.
 */
package com.android.launcher3.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.icons.BitmapRenderer;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.android.launcher3.widget.WidgetCell;

public class LivePreviewWidgetCell extends WidgetCell {

    private RemoteViews mPreview;

    public LivePreviewWidgetCell(Context context) {
        this(context, null);
    }

    public LivePreviewWidgetCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePreviewWidgetCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPreview(RemoteViews preview) {
        mPreview = preview;
    }

    /**
     * size needs at least one slot, because size[0] receives the unscaled render width. Returns
     * null if inflating, measuring or laying out throws. A null preview still yields a blank
     * bitmap at span size.
     */
    public static Bitmap generateFromRemoteViews(BaseActivity activity,
            RemoteViews preview, LauncherAppWidgetProviderInfo info, int maxWidth, int[] size) {

        DeviceProfile deviceProfile = activity.getDeviceProfile();
        // Render the {@link RemoteViews} on the view.
        int widthSpec = deviceProfile.cellLayout().getCellWidthPx() * info.spanX;
        int heightSpec = deviceProfile.cellLayout().getCellHeightPx() * info.spanY;

        View preView = null;
        if (preview != null) {
            try {
                preView = preview.apply(activity, new FrameLayout(activity));
                preView.measure(View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(heightSpec, View.MeasureSpec.EXACTLY));
                // The measured values replace the span-based ones and become the layout and bitmap
                // size.
                widthSpec = preView.getMeasuredWidth();
                heightSpec = preView.getMeasuredHeight();
                preView.layout(0, 0, widthSpec, heightSpec);
            } catch (Exception e) {
                return null;
            }
        }

        // Provide the render width for the preview if needed
        size[0] = widthSpec;

        // Draw the scaled preview into a bitmap no greater than the maximum size
        float scale = 1f;
        // Example: width 400 and maxWidth 300 give scale 0.75, so height 200 becomes 150 and width
        // becomes 300.
        if (widthSpec > maxWidth) {
            scale = maxWidth / (float) widthSpec;
            heightSpec = (int) (scale * heightSpec);
            widthSpec = maxWidth;
        }

        // Draw the {@link RemoteViews}
        float scaleFinal = scale;
        View viewFinal = preView;
        Bitmap preBitmap = BitmapRenderer.createSoftwareBitmap(widthSpec, heightSpec, c -> {
            // Scaling the canvas lets the full-size laid-out view fit into the smaller bitmap.
            c.scale(scaleFinal, scaleFinal);
            if (viewFinal != null) {
                viewFinal.draw(c);
            }
        });

        return preBitmap;
    }
}
