/*
 * Hosts the simple-mode button in its own window and builds that window's layout parameters.
 * initWindowParams must run after the layout has been inflated into this view, because it looks up
 * the scroll view, content frame and text view children by id, and then sizes and places the
 * window from the scaled rectangle of a ZoomPositionInfo. Until then the getters return null.
 */
package com.oplus.zoom.zoommenu;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.wm.shell.R;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomUtil;

public class SimpleModeControlView extends FrameLayout {
    private Paint mPaint;
    private WindowManager.LayoutParams mWindowParams;

    private TextView mTextView;
    private ScrollView mButton;
    private FrameLayout mButtonContent;

    private final int BUTTON_WIDTH = 94;
    private final int BUTTON_HEIGHT = 150;

    public View getButton() {
        return this.mButton;
    }

    public View getButtonContent() {
        return this.mButtonContent;
    }

    public SimpleModeControlView(Context context) {
        super(context);
    }

    public SimpleModeControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WindowManager.LayoutParams getWindowParams() {
        return this.mWindowParams;
    }

    /**
     * The window starts at the scaled rectangle's left edge and matches its width, so the button
     * spans the scaled window. Example: a scale rect with left 100, top 400 and width 600, where
     * dip2px returns 18 for 6, gives x 100, y 382 and width 600.
     */
    public void initWindowParams(ZoomPositionInfo zoomPositionInfo, Context context) {
        // Looked up here rather than in the constructors because the children are added only when
        // the layout is inflated.
        this.mButton = (ScrollView) findViewById(R.id.button_scroll_view);
        this.mButtonContent = (FrameLayout) findViewById(R.id.button_content);
        this.mTextView = (TextView) findViewById(R.id.button_text);

        this.mWindowParams = new WindowManager.LayoutParams();
        this.mWindowParams.type = 2038;
        this.mWindowParams.format = 1;
        this.mWindowParams.flags |= 0x1040308;
        this.mWindowParams.privateFlags = 16;
        this.mWindowParams.setFitInsetsTypes(0);
        this.mWindowParams.gravity = 8388659;
        this.mWindowParams.x = zoomPositionInfo.getScaleRect().left;
        // place the button slightly above the scaled window
        this.mWindowParams.y = zoomPositionInfo.getScaleRect().top - ZoomUtil.dip2px(context, 6.0f);
        this.mWindowParams.width = zoomPositionInfo.getScaleRect().width();
        this.mWindowParams.height = -2;
        this.mWindowParams.setTitle("ZoomSimpleModeButton");
    }
}
