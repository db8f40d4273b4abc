/*
 * Shows one widget or shortcut in the picker: its name, its span as dims text and a preview
 * bitmap. The cell also tags itself with what a click or drag should add. Child views are looked
 * up in onFinishInflate, and applyFromCellItem needs that to have run first, since mWidgetDims is
 * only set there. The preview size fields come from mCellSize through setContainerWidth, which the
 * constructor calls and subclasses can override.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.model.WidgetItem;

import java.util.function.Consumer;

/** The view of one widget in the widget picker: preview, name and size. */
public class WidgetCell extends LinearLayout {

    /**
     * In this class, setContainerWidth sets the preset and target preview sizes all equal to
     * mCellSize.
     */
    protected int mPresetPreviewSize;
    protected int mCellSize;
    protected int mTargetPreviewWidth;
    protected int mTargetPreviewHeight;
    protected ImageView mWidgetImage;
    protected TextView mWidgetName;
    protected TextView mWidgetDims;
    protected FrameLayout mAppWidgetHostViewPreviewContainer;
    protected NavigableAppWidgetHostView mAppWidgetHostViewPreview;
    protected WidgetItem mItem;

    public WidgetCell(Context context) {
        this(context, null);
    }

    public WidgetCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClipToPadding(false);
        // Called from the constructor, so a subclass override runs here, before that subclass's
        // own field initialisers.
        setContainerWidth();
    }

    /**
     * Sizes the cell and the square preview inside it; the base cell keeps its width and lets the
     * preview take all of it.
     */
    public void setContainerWidth() {
        // Width and height both take the preset size, so the preview target is a square as wide as
        // the cell.
        mPresetPreviewSize = mCellSize;
        mTargetPreviewWidth = mPresetPreviewSize;
        mTargetPreviewHeight = mPresetPreviewSize;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWidgetImage = findViewById(com.android.launcher3.R.id.widget_preview);
        mWidgetName = findViewById(com.android.launcher3.R.id.widget_name);
        mWidgetDims = findViewById(com.android.launcher3.R.id.widget_dims);
        // A layout without a dims view gets a detached TextView, so applyFromCellItem can always
        // set the dims text; that text is then never shown.
        if (mWidgetDims == null) {
            mWidgetDims = new TextView(getContext());
        }
    }

    /**
     * Shows the widget: its name, size and preview (the bitmap, or the icon changer). A widget's
     * cell is tagged with the pending widget that a click or drag adds.
     */
    public void applyFromCellItem(WidgetItem item, float previewScale,
            Consumer<Bitmap> callback, Bitmap cachedPreview) {
        mItem = item;
        // A widget is tagged with a new pending widget whose span comes from the provider's
        // minimum size and this cell's context. Anything else, such as a shortcut, is tagged with
        // the item itself.
        if (item.widgetInfo != null) {
            // -105: the widget tray, as AddWidgetProviderCallable names the picker's container
            setTag(new PendingAddWidgetInfo(item.widgetInfo, getContext(), -105));
        } else {
            setTag(item);
        }
        if (mWidgetName != null) {
            mWidgetName.setText(item.label);
        }
        // The dims come from the item's spans, not from the span just worked out for the tag, so
        // the two can differ.
        mWidgetDims.setText(getContext().getString(com.android.launcher3.R.string.widget_dims_format,
                item.spanX, item.spanY));
        // With no cached preview, both the image and the callback are left alone, so the view
        // keeps whatever bitmap it showed before.
        if (mWidgetImage != null && cachedPreview != null) {
            mWidgetImage.setImageBitmap(cachedPreview);
        }
        if (callback != null && cachedPreview != null) {
            callback.accept(cachedPreview);
        }
    }

    public WidgetItem getWidgetItem() {
        return mItem;
    }
}
