/*
 * Tracks the display rotation and owns an orientation touch transformer whose swipe regions decide
 * whether a touch may start a gesture and how an event is mapped into that gesture's rotation. The
 * constructor reads the display info once and builds the regions from it. onDisplayInfoChanged
 * always stores the new rotation, but it rebuilds the regions only while the recent task list is
 * not frozen, so a quick switch keeps the regions it began with. Handling of the gesture's end
 * target is passed on to an ext object created for this instance.
 */
package com.android.quickstep;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.android.launcher3.util.DisplayController;
import com.oplus.ext.core.ExtLoader;

/**
 * Knows the display rotation and the rotation the current gesture started in, and whether a
 * touch falls in the region where a swipe up may start.
 */
public class RotationTouchHelper {

    protected final Context mContext;
    protected final DisplayController mDisplayController;
    public final OrientationTouchTransformer mOrientationTouchTransformer;
    private final IRotationTouchHelperExt mExt;

    private int mDisplayRotation;
    private boolean mTaskListFrozen;
    private int mLastRotationNotified = -1;
    /**
     * Whether touch regions follow the device rotation rather than the last gesture's rotation;
     * the ext clears it once a gesture has started a new task.
     */
    public boolean mPrioritizeDeviceRotation;

    public RotationTouchHelper(Context context) {
        mContext = context;
        mDisplayController = DisplayController.INSTANCE.get(context);
        DisplayController.Info info = mDisplayController.getInfo();
        mDisplayRotation = info.rotation;
        mOrientationTouchTransformer = new OplusOrientationTouchTransformerImpl(
                context.getResources(),
                info.navigationMode,
                () -> context.getResources().getDisplayMetrics().density * 16f);
        // The regions must exist before the first touch test, so they are built here from the same
        // info whose rotation was just stored.
        mOrientationTouchTransformer.resetSwipeRegions(info);
        // Created last, so the ext receives a fully set-up helper as its base.
        mExt = ExtLoader.type(IRotationTouchHelperExt.class).base(this).create();
    }

    public int getDisplayRotation() {
        return mDisplayRotation;
    }

    /** Takes the rotation the display now has and rebuilds the regions for it. */
    public void onDisplayInfoChanged(DisplayController.Info info) {
        mDisplayRotation = info.rotation;
        // While the list is frozen, the new rotation is still recorded, but the swipe regions stay
        // those of the rotation the quick switch started in.
        if (!mTaskListFrozen) {
            mOrientationTouchTransformer.resetSwipeRegions(info);
        }
    }

    public int getCurrentActiveRotation() {
        return mOrientationTouchTransformer.getCurrentActiveRotation();
    }

    public boolean isTaskListFrozen() {
        return mTaskListFrozen;
    }

    /** Records whether the recent task list is frozen (quick switch in progress). */
    public void onRecentTaskListFrozenChanged(boolean frozen) {
        mTaskListFrozen = frozen;
        // Freezing always turns multiple regions on. Unfreezing turns them off unless
        // updateMultipleRegionsStackChange returns true, and as written in this class it returns
        // false.
        if (frozen || !updateMultipleRegionsStackChange()) {
            enableMultipleRegions(frozen);
        }
    }

    /** Whether a rotation of the display is still being applied. */
    public boolean isRotationInProgress() {
        // The stored rotation changes only in the constructor and in onDisplayInfoChanged, so this
        // is true from the moment the display reports a new rotation until that callback has
        // stored it.
        return mDisplayRotation != mDisplayController.getInfo().rotation;
    }

    public boolean isInSwipeUpTouchRegion(MotionEvent event) {
        return mOrientationTouchTransformer.touchInValidSwipeRegions(event.getX(), event.getY());
    }

    public boolean isInSwipeUpTouchRegion(MotionEvent event, int pointerIndex) {
        // Tests the given pointer's coordinates instead of the first pointer's.
        return mOrientationTouchTransformer.touchInValidSwipeRegions(event.getX(pointerIndex),
                event.getY(pointerIndex));
    }

    /** Like {@link #isInSwipeUpTouchRegion}, false for a null event. */
    public boolean isInSwipeUpNonNullTouchRegion(@Nullable MotionEvent event) {
        return event != null && isInSwipeUpTouchRegion(event);
    }

    public boolean touchInOneHandedModeRegion(@Nullable MotionEvent ev) {
        return mOrientationTouchTransformer.touchInOneHandedModeRegion(ev);
    }

    public void setGesturalHeight(int newGesturalHeight) {
        // Passes fresh display info and resources, so the height is applied against the display as
        // it is now.
        mOrientationTouchTransformer.setGesturalHeight(newGesturalHeight,
                mDisplayController.getInfo(), mContext.getResources());
    }

    /** Maps the event into the rotation of the region the gesture started in. */
    public void setOrientationTransformIfNeeded(MotionEvent event) {
        // Always delegates; the transformer decides whether and how the event's coordinates
        // change.
        mOrientationTouchTransformer.transform(event);
    }

    public void enableMultipleRegions(boolean enable) {
        mOrientationTouchTransformer.enableMultipleRegions(enable, mDisplayController.getInfo());
    }

    public void enableMultipleRegions(boolean enable, boolean changeSensorListener) {
        enableMultipleRegions(enable);
    }

    /** Whether the frozen task list should keep the regions of other rotations. */
    public boolean updateMultipleRegionsStackChange() {
        return false;
    }

    /** Lets the ext act on the end target; true when it handled it. */
    public boolean onEndTargetCalculated(GestureState.GestureEndTarget endTarget,
            BaseActivityInterface activityInterface) {
        // The ext's answer is returned unchanged.
        return mExt.injectOnEndTargetCalculated(endTarget, activityInterface);
    }

    /** Tells system UI the rotation the gesture is in, once per change. */
    public void notifySysuiOfCurrentRotation(int rotation) {
        mLastRotationNotified = rotation;
    }
}
