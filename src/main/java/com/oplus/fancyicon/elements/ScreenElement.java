/*
 * Base of every manifest element: reads the name, category and visibility attributes once, then
 * lets subclasses fill in doTick and render. callTick guards doTick so that each tick time runs at
 * most once, and doRender guards render so that hidden elements draw nothing. reset clears the
 * tick guard, and visibility changes made through show ask the root to render.
 */
package com.oplus.fancyicon.elements;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.oplus.fancyicon.ScreenElementRoot;

import org.w3c.dom.Element;

/**
 * One element of a fancy icon's manifest: named, optionally in a category (shown only while
 * that battery category is active), visible or hidden, ticked every frame and drawn when visible.
 */
public abstract class ScreenElement {
    protected final ScreenElementRoot mRoot;
    protected final String mName;
    protected final String mCategory;
    protected boolean mIsVisible = true;
    protected float mForegroundScale = 1.0f;
    /**
     * -1 marks no tick yet, so the first call with a normal time runs.
     */
    private long mLastTickTime = -1;

    public ScreenElement(Element element, ScreenElementRoot root) {
        mRoot = root;
        // A missing attribute reads as an empty string under the DOM, so name and category are
        // empty rather than null unless there is no node.
        mName = element == null ? null : element.getAttribute("name");
        mCategory = element == null ? null : element.getAttribute("category");
        // Only "false", in any letter case, hides the element; a missing or any other value leaves
        // it visible.
        if (element != null && "false".equalsIgnoreCase(element.getAttribute("visibility"))) {
            mIsVisible = false;
        }
    }

    public String getName() {
        return mName;
    }

    public String getCategory() {
        return mCategory;
    }

    public ScreenElementRoot getRoot() {
        return mRoot;
    }

    public void init() {
    }

    /** Ticks at most once per tick time, however many callers ask. */
    public final void callTick(long currentTime) {
        // Example: callTick(1000) twice runs doTick once, and callTick(1016) then runs it again.
        if (mLastTickTime == currentTime) {
            return;
        }
        mLastTickTime = currentTime;
        doTick(currentTime);
    }

    protected void doTick(long currentTime) {
    }

    public final void doRender(Canvas canvas) {
        if (isVisible()) {
            render(canvas);
        }
    }

    protected abstract void render(Canvas canvas);

    public boolean onTouch(MotionEvent event) {
        return false;
    }

    public boolean hasAnimationRunning() {
        return false;
    }

    public void show(boolean show) {
        // Render is requested only on an actual change.
        if (mIsVisible != show) {
            mIsVisible = show;
            mRoot.requestRender();
        }
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /** Back to the state the manifest describes. */
    public void reset() {
        mLastTickTime = -1;
    }

    public void setForegroundScale(float scale) {
        mForegroundScale = scale;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void end() {
    }

    public void onRenderThreadStoped() {
    }
}
