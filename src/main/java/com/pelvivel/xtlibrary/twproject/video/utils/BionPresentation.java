/*
 * Shows a layout on a secondary display through one shared Presentation instance.
 * getBionPresentation builds it on the first call, getSurfaceLayout looks up the frame that holds
 * the video, and setPersentation(false) drops the shared instance so that the next get builds a
 * fresh one.
 */
package com.pelvivel.xtlibrary.twproject.video.utils;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelvivel.xtlibrary.R;

public class BionPresentation extends Presentation {
    private static BionPresentation mBionPresentation;
    private FrameLayout mVideoSV;

    private boolean flag = false;

    private BionPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    /**
     * After the first call, later calls return the existing instance and ignore the context and
     * display passed in.
     */
    public static BionPresentation getBionPresentation(Context outerContext, Display display) {
        if (mBionPresentation == null)
            mBionPresentation = new BionPresentation(outerContext, display);
        return mBionPresentation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_presentation);
    }

    /**
     * Before onCreate has set the layout, the lookup gives null, and that null is not cached, so
     * the next call looks again.
     */
    public FrameLayout getSurfaceLayout() {
        if (mVideoSV == null)
            mVideoSV = (FrameLayout) (findViewById(R.id.sv_video_sub));
        return mVideoSV;
    }

    public boolean getPersentation() {
        return flag;
    }

    public void setPersentation(boolean flag) {
        if (!flag) {
            mBionPresentation = null;
        }
        this.flag = flag;
    }
}
