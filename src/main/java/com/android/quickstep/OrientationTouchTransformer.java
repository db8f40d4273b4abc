/*
 * Builds a gesture strip along the bottom edge of a display, stores it under that display's size
 * and rotation, and sets two assistant corner rectangles from the strip built last. On
 * ACTION_DOWN, transform tries every stored strip, maps the touch from the current rotation into
 * that strip's own rotation, and settles on the first strip that contains it. Every later event of
 * the gesture is then mapped into the settled strip's rotation, whether or not it stays inside.
 * Changes to navigation mode, gesture height or the multi-region option rebuild or trim the map.
 * resetLastTouchRect must run between gestures to release the settled strip.
 */
package com.android.quickstep;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.android.launcher3.util.DisplayController.Info;
import com.android.launcher3.util.DisplayController.NavigationMode;
import com.android.launcher3.util.window.CachedDisplayInfo;

/**
 * Keeps the navigation-bar regions where a swipe may start, one per display rotation, and maps
 * the touches of a gesture into the rotation of the region it started in.
 */
public class OrientationTouchTransformer {

    protected final Resources mResources;
    protected final QuickStepContractInfo mContractInfo;
    /**
     * Keyed by size and rotation. resetSwipeRegions(Info) leaves exactly one entry here, and the
     * no-argument reset keeps only the entry for mCachedDisplayInfo.
     */
    protected final ArrayMap<CachedDisplayInfo, OrientationRectF> mSwipeTouchRegions =
            new ArrayMap<>();
    /**
     * Both corners are recomputed from whichever strip createRegionForDisplay built last, not from
     * every stored strip.
     */
    protected final RectF mAssistantLeftRegion = new RectF();
    protected final RectF mAssistantRightRegion = new RectF();
    protected final RectF mOneHandedModeRegion = new RectF();

    protected NavigationMode mMode;
    /**
     * The display the regions were last reset for; its rotation is the current rotation that
     * transform maps every event from.
     */
    protected CachedDisplayInfo mCachedDisplayInfo = new CachedDisplayInfo();
    @Nullable
    protected CachedDisplayInfo mLastTouchedDisplayInfo;
    @Nullable
    protected OrientationRectF mLastRectTouched;
    /**
     * Rotation of the strip the last gesture settled on; resetLastTouchRect does not clear it, so
     * it keeps that gesture's value.
     */
    protected int mActiveTouchRotation;
    /**
     * -1 means multiple regions are off; otherwise it holds the rotation that was in effect when
     * they were turned on.
     */
    protected int mQuickStepStartingRotation = -1;
    protected int mNavBarGesturalHeight;
    protected int mNavBarLargerGesturalHeight;
    protected int mNavbarGestureWidth;
    protected int mNavbarGestureHeight;
    protected boolean mEnableMultipleRegions;
    protected boolean mIsAssitantValid;
    protected boolean mIsOneHandledValid;
    /**
     * Whether the touch starts in the area a panoramic window keeps free. That area comes from the
     * window manager's panoramic layout, which this transformer is not given, so no point is in it
     * yet: the check answers false and touches take the normal gesture path.
     */
    public boolean isPanoramicHotAreaAvoidZone(float x, float y) {
        return false;
    }

    public OrientationTouchTransformer(Resources resources, NavigationMode mode,
            QuickStepContractInfo contractInfo) {
        mResources = resources;
        mMode = mode;
        mContractInfo = contractInfo;
        mNavBarGesturalHeight = getNavbarSize(resources, "navigation_bar_gesture_height");
        mNavBarLargerGesturalHeight = getNavbarSize(resources,
                "navigation_bar_gesture_larger_height");
        // Without the larger-height resource getNavbarSize gives 0, so the larger height falls
        // back to the normal height instead of a zero-height strip.
        if (mNavBarLargerGesturalHeight == 0) {
            mNavBarLargerGesturalHeight = mNavBarGesturalHeight;
        }
    }

    private static int getNavbarSize(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when no such system dimen exists; answering 0 here means
        // getDimensionPixelSize is never asked for a missing resource, which would throw.
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    public void setNavigationMode(NavigationMode newMode, Info info, Resources newRes) {
        mMode = newMode;
        resetSwipeRegions(info);
    }

    /** Sets the height of the gesture strip and rebuilds the regions. */
    public void setGesturalHeight(int newGesturalHeight, Info info, Resources newRes) {
        // An unchanged height returns early, so repeated calls with the same value keep any extra
        // rotation strips instead of cutting the map back to one.
        if (mNavBarGesturalHeight == newGesturalHeight) {
            return;
        }
        mNavBarGesturalHeight = newGesturalHeight;
        resetSwipeRegions(info);
    }

    /** Drops every region and keeps only the one of the given display. */
    public void resetSwipeRegions(@Nullable Info region) {
        // Without display info nothing changes: the old map and mCachedDisplayInfo stay as they
        // were.
        if (region == null) {
            return;
        }
        mCachedDisplayInfo = new CachedDisplayInfo(region.currentSize, region.rotation);
        // Clearing first drops the strips of other rotations that multiple regions may have added.
        mSwipeTouchRegions.clear();
        mSwipeTouchRegions.put(mCachedDisplayInfo, createRegionForDisplay(region));
    }

    /** Drops the regions of other rotations, keeping the current one. */
    public void resetSwipeRegions() {
        // The strip is read before the clear. If no strip exists for the current display, the map
        // ends up empty, and with no settled strip touchInValidSwipeRegions answers false for
        // every point.
        OrientationRectF regionToKeep = mSwipeTouchRegions.get(mCachedDisplayInfo);
        mSwipeTouchRegions.clear();
        if (regionToKeep != null) {
            mSwipeTouchRegions.put(mCachedDisplayInfo, regionToKeep);
        }
    }

    /** The gesture strip at the bottom of the display. */
    protected OrientationRectF createRegionForDisplay(Info display) {
        Point size = display.currentSize;
        OrientationRectF orientationRectF = new OrientationRectF(0, 0, size.x, size.y,
                display.rotation);
        // Example: a 1080 x 2400 display with a 100 px gestural height gives a strip from (0,
        // 2300) to (1080, 2400).
        orientationRectF.top = orientationRectF.bottom - mNavBarGesturalHeight;
        updateAssistantRegions(orientationRectF);
        return orientationRectF;
    }

    /** Puts the assistant corners at both ends of the strip. */
    protected void updateAssistantRegions(OrientationRectF orientationRectF) {
        // Each corner is twice the radius wide and reaches one radius above the strip. With the
        // strip above and a 40 px radius, the left corner is (0, 2260)-(80, 2400) and the right
        // one is (1000, 2260)-(1080, 2400).
        float cornerSize = mContractInfo.getWindowCornerRadius();
        mAssistantLeftRegion.set(orientationRectF.left, orientationRectF.top - cornerSize,
                orientationRectF.left + cornerSize * 2, orientationRectF.bottom);
        mAssistantRightRegion.set(orientationRectF.right - cornerSize * 2,
                orientationRectF.top - cornerSize, orientationRectF.right,
                orientationRectF.bottom);
    }

    /** The regions in virtual key mode where the system defers gestures. */
    protected Region getVitualKeyDefferRegions(Info display) {
        return new Region();
    }

    /** Called when the gesture settles on the region it started in. */
    protected void onLastTouchRectChanged() { }

    /** Whether the point falls in one of the regions where a swipe may start. */
    protected boolean touchInValidSwipeRegions(float x, float y) {
        // Once a gesture has settled, only its own strip counts, even if the display has since
        // been reset to another rotation.
        if (mLastRectTouched != null) {
            return mLastRectTouched.contains(x, y);
        }
        OrientationRectF current = mSwipeTouchRegions.get(mCachedDisplayInfo);
        return current != null && current.contains(x, y);
    }

    public boolean touchInAssistantRegion(MotionEvent ev) {
        return mAssistantLeftRegion.contains(ev.getX(), ev.getY())
                || mAssistantRightRegion.contains(ev.getX(), ev.getY());
    }

    public boolean touchInOneHandedModeRegion(@Nullable MotionEvent ev) {
        return ev != null && mOneHandedModeRegion.contains(ev.getX(), ev.getY());
    }

    /** Allows swipes to start in the regions of other rotations as well. */
    public void enableMultipleRegions(boolean enableMultipleRegions, Info info) {
        // Two-button mode never gets multiple regions, whatever the caller asks for.
        mEnableMultipleRegions = enableMultipleRegions && mMode != NavigationMode.TWO_BUTTONS;
        mQuickStepStartingRotation = mEnableMultipleRegions ? info.rotation : -1;
        // Turning the option off trims the map back to the given display's single strip; turning
        // it on changes no region here.
        if (!mEnableMultipleRegions) {
            resetSwipeRegions(info);
        }
    }

    public int getQuickStepStartingRotation() {
        return mQuickStepStartingRotation;
    }

    public int getCurrentActiveRotation() {
        return mActiveTouchRotation;
    }

    /** Clears the region the last gesture started in. */
    public void resetLastTouchRect() {
        mLastRectTouched = null;
        mLastTouchedDisplayInfo = null;
    }

    /** Settles the gesture on its region at down, then maps the event into its rotation. */
    public void transform(MotionEvent event) {
        int eventAction = event.getActionMasked();
        if (eventAction == MotionEvent.ACTION_DOWN) {
            // Strips are tried in map order and the first one containing the mapped point wins. A
            // down that matches none leaves the event unmapped and the settled strip as it was.
            for (int i = 0; i < mSwipeTouchRegions.size(); i++) {
                OrientationRectF rect = mSwipeTouchRegions.valueAt(i);
                // forceTransform is false, so a miss leaves the event untouched for the next strip
                // to try.
                if (rect.applyTransformFromRotation(event, mCachedDisplayInfo.rotation, false)) {
                    mLastRectTouched = rect;
                    mLastTouchedDisplayInfo = mSwipeTouchRegions.keyAt(i);
                    mActiveTouchRotation = rect.mRotation;
                    // The hook runs after the three fields are set, so an override sees the new
                    // strip and rotation.
                    onLastTouchRectChanged();
                    break;
                }
            }
        } else if (mLastRectTouched != null) {
            // Mapping is forced here so that moves and ups outside the strip still reach the
            // handler in the strip's rotation; the return value is not needed.
            mLastRectTouched.applyTransformFromRotation(event, mCachedDisplayInfo.rotation, true);
        }
    }

    /** What the transformer needs from the system UI contract. */
    public interface QuickStepContractInfo {
        float getWindowCornerRadius();
    }

    /** A touch region in the coordinates of the rotation it was made for. */
    public static class OrientationRectF
            extends OplusOrientationTouchTransformerImpl.OplusOrientationRectF {

        private final Matrix mTmpMatrix = new Matrix();
        public final int mRotation;

        public OrientationRectF(float left, float top, float right, float bottom, int rotation) {
            super(left, top, right, bottom);
            mRotation = rotation;
        }

        /**
         * Maps the event from the current display rotation into this region's rotation; returns
         * whether it falls in the region. With forceTransform the event stays mapped even when
         * it falls outside.
         */
        public boolean applyTransformFromRotation(MotionEvent event, int currentRotation,
                boolean forceTransform) {
            // Adding 4 before the modulo keeps delta in 0..3 when the current rotation is the
            // larger one. For example, a strip at rotation 0 on a display at rotation 1 gives (0 -
            // 1 + 4) % 4 = 3.
            int delta = (mRotation - currentRotation + 4) % 4;
            if (delta == Surface.ROTATION_0) {
                // Same rotation: there is no mapping, only the bounds check.
                return contains(event.getX(), event.getY());
            }
            // For a quarter turn the two extents swap, because the event's axes swap.
            float width = delta % 2 == 0 ? width() : height();
            float height = delta % 2 == 0 ? height() : width();
            mTmpMatrix.reset();
            // Rotating by -90 degrees per step and then translating brings the point back to
            // non-negative coordinates. Delta 1 maps (x, y) to (y, w - x), delta 2 to (w - x, h -
            // y), and delta 3 to (h - y, x), where w and h are the values picked above.
            mTmpMatrix.setRotate(-90f * delta);
            switch (delta) {
                case Surface.ROTATION_90:
                    mTmpMatrix.postTranslate(0, width);
                    break;
                case Surface.ROTATION_180:
                    mTmpMatrix.postTranslate(width, height);
                    break;
                case Surface.ROTATION_270:
                    mTmpMatrix.postTranslate(height, 0);
                    break;
                default:
                    break;
            }
            // The test runs on a copy, so the caller's event changes only on a hit or when forced.
            // The copy is recycled right after, which returns it to the MotionEvent pool.
            MotionEvent copy = MotionEvent.obtain(event);
            copy.transform(mTmpMatrix);
            boolean contained = contains(copy.getX(), copy.getY());
            copy.recycle();
            if (contained || forceTransform) {
                event.transform(mTmpMatrix);
            }
            return contained;
        }
    }
}
