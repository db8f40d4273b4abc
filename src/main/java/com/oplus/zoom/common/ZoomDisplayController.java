/*
 * Mirrors the shell DisplayController into a process-wide singleton that keeps one DisplayRecord
 * per display id and passes display events on to registered DisplayChangedListeners. init must run
 * first. It registers a display window listener whose callbacks add, refresh or drop records in
 * mDisplays and then notify listeners. It also registers a display-changing controller that
 * forwards rotations. Display 0 is cached as mDefaultDisplay, and the public getters read only
 * that record, falling back to 0, false or an empty DisplayLayout until display 0 has been added.
 * Configuration changes are reduced to a bit mask of CHANGED_ROTATION and CHANGED_DISPLAY before
 * listeners see them.
 */
package com.oplus.zoom.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.util.SparseArray;
import android.view.InsetsState;
import android.view.WindowInsets;
import android.window.DisplayAreaInfo;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.DisplayLayout;

import java.util.ArrayList;

public class ZoomDisplayController {
    /**
     * Bit flags combined into the mask passed to onDisplayChanged: CHANGED_DISPLAY marks a size or
     * density change and CHANGED_ROTATION a rotation change, and both can be set at once, giving
     * 3.
     */
    public static final int CHANGED_DISPLAY = 2;
    public static final int CHANGED_NONE = 0;
    public static final int CHANGED_ROTATION = 1;
    private static final String TAG = "ZoomDisplayController";
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference before construction is visible.
     */
    private static volatile ZoomDisplayController sInstance;
    private DisplayController mDisplayController;
    private Context mContext;
    /**
     * Every notify loop walks this list from the end, so a listener that unregisters itself during
     * a callback does not shift the listeners still waiting to be called.
     */
    private final ArrayList<DisplayChangedListener> mDisplayChangedListeners = new ArrayList<>();

    /**
     * Record of display 0, assigned in onDisplayAdded; it stays null until that display is added,
     * which is the case the getters' fallback values cover.
     */
    private DisplayRecord mDefaultDisplay;
    /**
     * Width and height of display 0 as they were just before its latest configuration change; both
     * stay 0 until such a change arrives.
     */
    private int mLastScreenWidth;
    private int mLastScreenHeight;
    /**
     * Records keyed by display id; also used as the lock in onDisplayRemoved.
     */
    private final SparseArray<DisplayRecord> mDisplays = new SparseArray<>();

    /**
     * The unsynchronized first check skips the lock once the instance exists, and the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static ZoomDisplayController getInstance() {
        if (sInstance == null) {
            synchronized (ZoomDisplayController.class) {
                if (sInstance == null) {
                    sInstance = new ZoomDisplayController();
                }
            }
        }
        return sInstance;
    }

    private void notifyDisplayAdd(int displayId) {
        for (int i = mDisplayChangedListeners.size() - 1; i >= 0; i--) {
            mDisplayChangedListeners.get(i).onDisplayAdded(displayId);
        }
    }

    private void notifyDisplayChanged(int displayId, int flags, Configuration newConfig) {
        for (int i = mDisplayChangedListeners.size() - 1; i >= 0; i--) {
            mDisplayChangedListeners.get(i).onDisplayChanged(displayId, flags, newConfig);
        }
    }

    private void notifyDisplayRemove(int displayId) {
        for (int i = mDisplayChangedListeners.size() - 1; i >= 0; i--) {
            mDisplayChangedListeners.get(i).onDisplayRemove(displayId);
        }
    }

    /**
     * Every listener receives the same wct object, so operations added by several listeners end up
     * in one transaction.
     */
    private void onRotateDisplay(int displayId, int fromRotation, int toRotation, DisplayAreaInfo info, WindowContainerTransaction wct) {
        for (int i = mDisplayChangedListeners.size() - 1; i >= 0; i--) {
            mDisplayChangedListeners.get(i).onRotateDisplay(displayId, fromRotation, toRotation, info, wct);
        }
    }

    public float getDensity() {
        return mDefaultDisplay != null ?
                this.mDefaultDisplay.getDensity() : 0.0F;
    }

    /**
     * Returns a new empty DisplayLayout rather than null before display 0 exists, so callers need
     * no null check; that object is not stored anywhere.
     */
    public DisplayLayout getDisplayLayout() {
        return mDefaultDisplay != null ?
                this.mDefaultDisplay.getDisplayLayout() : new DisplayLayout();
    }

    /**
     * Together with getLastScreenWidth this gives display 0's size before its latest configuration
     * change, which callers can compare with getScreenWidth and getScreenHeight.
     */
    public int getLastScreenHeight() {
        return this.mLastScreenHeight;
    }

    public int getLastScreenWidth() {
        return this.mLastScreenWidth;
    }

    public int getRotation() {
        return this.mDefaultDisplay != null ?
                this.mDefaultDisplay.getRotation() : 0;
    }

    public int getScreenHeight() {
        return mDefaultDisplay != null ?
                mDefaultDisplay.getScreenHeight() : 0;
    }

    public int getScreenWidth() {
        return mDefaultDisplay != null ?
                mDefaultDisplay.getScreenWidth() : 0;
    }

    /**
     * mDisplays and mDefaultDisplay are filled only by callbacks from the listener registered
     * here, so the getters return their fallback values until init has run and display 0 has been
     * reported.
     */
    public void init(DisplayController displayController, Context context) {
        this.mDisplayController = displayController;
        this.mContext = context;
        this.mDisplayController.addDisplayWindowListener(new DisplayController.OnDisplaysChangedListener() {
            public void onDisplayAdded(int displayId) {
                // A repeated add event for a known id is ignored, so the existing record is kept
                // and listeners are not told twice.
                if (ZoomDisplayController.this.mDisplays.get(displayId) != null)
                    return;
                LogD.d(TAG, "onDisplayAdded");
                DisplayRecord displayRecord = new DisplayRecord(displayId);
                // The record keeps the layout object obtained from DisplayController; all width,
                // height, rotation and density values it reports are read from that layout.
                displayRecord.setDisplayLayout(
                        mDisplayController.getDisplayContext(displayId),
                        mDisplayController.getDisplayLayout(displayId));
                mDisplays.put(displayId, displayRecord);
                // Display id 0 is treated as the default display that backs the public getters.
                if (displayId == 0) mDefaultDisplay = displayRecord;
                notifyDisplayAdd(displayId);
            }

            public void onDisplayConfigurationChanged(int displayId, Configuration newConfig) {
                DisplayRecord displayRecord = mDisplays.get(displayId);
                if (displayRecord == null) {
                    LogD.w(TAG, "Skipping Display Configuration change on non-added display.");
                    return;
                }
                // The new layout is fetched here but stored in the record only after the old
                // width, height, density and rotation have been read from it; storing it first
                // would make every old-versus-new comparison below equal.
                DisplayLayout newDisplayLayout = mDisplayController.getDisplayLayout(displayId);
                // Old values come from the record of displayId; mLast sizes track display 0 only.
                int oldScreenWidth = displayRecord.getScreenWidth();
                int oldScreenHeight = displayRecord.getScreenHeight();
                if (displayId == 0) {
                    mLastScreenWidth = oldScreenWidth;
                    mLastScreenHeight = oldScreenHeight;
                }
                float oldDensity = displayRecord.getDensity();
                int oldRotation = displayRecord.getRotation();
                int newScreenWidth = newDisplayLayout.width();
                int newScreenHeight = newDisplayLayout.height();
                float newDensity = newDisplayLayout.density();
                int newRotation = newDisplayLayout.rotation();

                // 更新旧DisplayLayout
                displayRecord.setDisplayLayout(
                        mDisplayController.getDisplayContext(displayId),
                        newDisplayLayout
                );

                LogD.d(
                        TAG,
                        new StringBuilder("onDisplayConfigurationChanged, w:")
                                .append(oldScreenWidth)
                                .append(", h:")
                                .append(oldScreenHeight)
                                .append(", new w:")
                                .append(newScreenWidth)
                                .append(", new h:")
                                .append(newScreenHeight)
                                .append("oldDensity:")
                                .append(oldDensity)
                                .append(", newDensity:")
                                .append(newDensity)
                                .append("context density: ")
                                .append(context.getResources().getDisplayMetrics().density)
                                .toString()
                );
                // Sizes are compared as max/min pairs, so a pure rotation that swaps them, e.g.
                // 1080x2400 at rotation 0 to 2400x1080 at rotation 1, yields only CHANGED_ROTATION
                // (1). A new resolution or density at the same rotation, e.g. 1080x2400 to
                // 1440x3200, yields CHANGED_DISPLAY (2), and both together give 3.
                int changed =
                        (oldRotation != newRotation ? CHANGED_ROTATION : CHANGED_NONE)
                                | ((Math.max(oldScreenWidth, oldScreenHeight) != Math.max(newScreenWidth, newScreenHeight)
                                || Math.min(oldScreenWidth, oldScreenHeight) != Math.min(newScreenWidth, newScreenHeight)
                                || oldDensity != newDensity) ? CHANGED_DISPLAY : CHANGED_NONE);
                // Listeners are called for every configuration change of a known display, with a
                // mask of CHANGED_NONE (0) when nothing compared has changed.
                notifyDisplayChanged(displayId, changed, newConfig);
            }

            public void onDisplayRemoved(int displayId) {
                // The lookup and the removal happen together under the mDisplays lock, while
                // listeners are notified after the lock is released.
                synchronized (mDisplays) {
                    if (mDisplays.get(displayId) == null)
                        return;
                    LogD.d(TAG, "onDisplayRemoved");
                    mDisplays.remove(displayId);
                }
                notifyDisplayRemove(displayId);
            }

            @Override
            public void onFixedRotationFinished(int displayId) {
                LogD.d(TAG, "onFixedRotationFinished");
                // Fixed-rotation start and finish are passed straight to listeners without
                // touching any DisplayRecord.
                for (int i = mDisplayChangedListeners.size() - 1; i >= 0; i--) {
                    mDisplayChangedListeners.get(i).onFixedRotationFinished(displayId);
                }
            }

            @Override
            public void onFixedRotationStarted(int displayId, int newRotation) {
                LogD.d(TAG, "onFixedRotationStarted");
                for (int i = mDisplayChangedListeners.size() - 1; i >= 0; i--) {
                    mDisplayChangedListeners.get(i).onFixedRotationStarted(displayId, newRotation);
                }
            }
        });

        // Routes each rotation of a display, with the display area info and transaction supplied
        // by DisplayController, to the listeners through onRotateDisplay.
        this.mDisplayController.addDisplayChangingController(
                (display, fromRotation, toRotation, newDisplayAreaInfo, t) ->
                        onRotateDisplay(display, fromRotation, toRotation, newDisplayAreaInfo, t)
        );
    }

    public boolean isLandscape() {
        return this.mDefaultDisplay != null ?
                this.mDefaultDisplay.isLandscape() : false;
    }

    /**
     * Looks only at display 0. It returns true when no insets state is known or when the status
     * bar inset within the display frame is Insets.NONE or has a top of 0. It returns false only
     * for a nonzero top inset.
     */
    public boolean isStatusbarHide() {
        InsetsState insetsState = mDisplayController.getInsetsState(0);
        if (insetsState == null)
            return true;
        Insets statusBarInsets = insetsState.calculateInsets(insetsState.getDisplayFrame(), WindowInsets.Type.statusBars(), false);
        if (statusBarInsets == Insets.NONE) {
            return true;
        }
        if (statusBarInsets != Insets.NONE && statusBarInsets.top == 0) {
            return true;
        }
        return false;
    }

    /**
     * The new listener immediately receives onDisplayAdded for each display already recorded, so a
     * late registration still sees the full set; the list does not check for duplicates, so adding
     * a listener twice makes it receive each event twice.
     */
    public void registerDisplayChangedListener(DisplayChangedListener listener) {
        this.mDisplayChangedListeners.add(listener);
        for (int i = 0; i < this.mDisplays.size(); i++) {
            listener.onDisplayAdded(this.mDisplays.keyAt(i));
        }
    }

    public void unRegisterDisplayChangedListener(DisplayChangedListener listener) {
        this.mDisplayChangedListeners.remove(listener);
    }

    /**
     * Every callback has an empty default, so an implementer overrides only the events it needs;
     * the flags argument of onDisplayChanged is the CHANGED_* mask.
     */
    public interface DisplayChangedListener {
        default void onDisplayAdded(int displayId) {
        }

        default void onDisplayChanged(int displayId, int flags, Configuration newConfig) {
        }

        default void onDisplayRemove(int displayId) {
        }

        default void onFixedRotationFinished(int displayId) {
        }

        default void onFixedRotationStarted(int displayId, int rotation) {
        }

        default void onRotateDisplay(int displayId, int fromRotation, int toRotation
                , DisplayAreaInfo newDisplayAreaInfo, WindowContainerTransaction t) {
        }
    }

    /**
     * Every getter reads mDisplayLayout; onDisplayAdded sets it right after construction and
     * before the record is put into mDisplays.
     */
    public static class DisplayRecord {
        private Context mContext;
        DisplayLayout mDisplayLayout;
        private int mDisplayId;

        /**
         * Private, so only the outer class can set the layout; each configuration change replaces
         * the whole layout object.
         */
        private void setDisplayLayout(Context context, DisplayLayout displayLayout) {
            this.mContext = context;
            this.mDisplayLayout = displayLayout;
        }

        public float getDensity() {
            return this.mDisplayLayout.density();
        }

        public DisplayLayout getDisplayLayout() {
            return this.mDisplayLayout;
        }

        public int getRotation() {
            return this.mDisplayLayout.rotation();
        }

        public int getScreenHeight() {
            return this.mDisplayLayout.height();
        }

        public int getScreenWidth() {
            return this.mDisplayLayout.width();
        }

        public boolean isLandscape() {
            return this.mDisplayLayout.isLandscape();
        }

        private DisplayRecord(int displayId) {
            this.mDisplayId = displayId;
        }
    }
}
