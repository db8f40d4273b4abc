/*
 * Tracks IME visibility and height per display as a singleton fed by shell insets callbacks. init
 * stores the DisplayInsetsController and registers this object as a display window listener. Each
 * added display then gets a PerDisplay that subscribes to that display's insets changes, and a
 * removed display unsubscribes. PerDisplay reduces each InsetsState to a visible flag and a
 * height, with floating IMEs counted as height 0, and tells ImePositionListeners only when either
 * value changes. The public getters report display 0 and return false or 0 until it has been
 * added.
 */
package com.oplus.zoom.common;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.InsetsSource;
import android.view.InsetsState;

import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.DisplayInsetsController;

import java.util.ArrayList;

public class ZoomInsetsController implements DisplayController.OnDisplaysChangedListener {
    private static final String TAG = "ZoomInsetsController";
    private static volatile ZoomInsetsController sInstance;

    /**
     * Called in reverse order of adding by onImePositionChanged.
     */
    private final ArrayList<ImePositionListener> mImeListeners = new ArrayList<>();
    private PerDisplay mDefaultDisplay;
    private DisplayInsetsController mDisplayInsetsController;
    private final SparseArray<PerDisplay> mInsetsPerDisplay = new SparseArray();

    public static ZoomInsetsController getInstance() {
        if (sInstance == null) {
            synchronized (ZoomInsetsController.class) {
                if (sInstance == null) {
                    sInstance = new ZoomInsetsController();
                }
            }
        }
        return sInstance;
    }

    private void onImePositionChanged(int displayId, boolean visible, int imeHeight, boolean isFloating) {
        for (int i = mImeListeners.size() - 1; i >= 0; i--) {
            mImeListeners.get(i).onImePositionChanged(displayId, visible, imeHeight, isFloating);
        }
    }

    public void addImePositionListener(ImePositionListener listener) {
        this.mImeListeners.add(listener);
    }

    public int getImeHeight() {
        PerDisplay perDisplay = mDefaultDisplay;
        return perDisplay != null ? perDisplay.getImeHeight() : 0;
    }

    /**
     * Must run before any display callback arrives, because PerDisplay.register uses
     * mDisplayInsetsController.
     */
    public void init(DisplayController displayController, DisplayInsetsController displayInsetsController) {
        this.mDisplayInsetsController = displayInsetsController;
        displayController.addDisplayWindowListener(this);
    }


    public boolean isImeVisible() {
        return this.mDefaultDisplay != null ?
                this.mDefaultDisplay.isImeVisible() : false;
    }

    /**
     * The PerDisplay subscribes to insets before it is stored; display 0 also becomes the source
     * for getImeHeight and isImeVisible.
     */
    public void onDisplayAdded(int displayId) {
        PerDisplay perDisplay = new PerDisplay(displayId);
        perDisplay.register();
        mInsetsPerDisplay.put(displayId, perDisplay);
        if (displayId == 0) {
            mDefaultDisplay = perDisplay;
        }
    }

    public void onDisplayRemoved(int displayId) {
        PerDisplay perDisplay = mInsetsPerDisplay.get(displayId);
        if (perDisplay == null) {
            return;
        }
        perDisplay.unregister();
        mInsetsPerDisplay.remove(displayId);
    }

    public void removeImePositionListener(ImePositionListener listener) {
        this.mImeListeners.remove(listener);
    }

    public interface ImePositionListener {
        void onImePositionChanged(int displayId, boolean visible, int imeHeight, boolean isFloating);
    }

    public class PerDisplay implements DisplayInsetsController.OnInsetsChangedListener {
        final int mDisplayId;
        /**
         * Passed to ZoomUtil.dip2px together with display 0's density to get the height limit for
         * a floating IME.
         */
        private static final int MAX_FLOATING_IME_HEIGHT = 44;
        private int mImeHeight;
        private boolean mImeShow;
        InsetsState mInsetsState;

        public PerDisplay(int displayId) {
            this.mDisplayId = displayId;
        }

        /**
         * A frame of height 0 counts as floating, as does any frame not taller than the limit
         * derived from MAX_FLOATING_IME_HEIGHT; if display 0 has not been added yet, the density
         * passed is 0.
         */
        private boolean calcIsFloating(InsetsSource imeSource) {
            Rect rect = imeSource.getFrame();
            int height = rect.height();
            if (height == 0) {
                return true;
            }
            if (rect.height() > ZoomUtil.dip2px(ZoomDisplayController.getInstance().getDensity(), MAX_FLOATING_IME_HEIGHT)) {
                return false;
            }
            return true;
        }

        private void updateImeInsetsState(InsetsState state) {
            InsetsSource imeSource;
            // With no state or no IME source the method returns early, so the last known
            // visibility and height are kept.
            if (state == null || (imeSource = state.peekSource(InsetsSource.ID_IME)) == null) {
                return;
            }
            Rect imeFrame = imeSource.getVisibleFrame() != null ? imeSource.getVisibleFrame() : imeSource.getFrame();
            boolean imeVisible = imeSource.isVisible();
            boolean isFloating = calcIsFloating(imeSource);
            // A floating IME reports height 0, so listeners get a nonzero height only for a docked
            // IME, taken from the full frame.
            int imeHeight = !isFloating ? imeSource.getFrame().height() : 0;
            // Listeners fire only when visibility or height differs from the stored values; a
            // change of the floating flag alone, with height still 0, is not reported.
            if (imeVisible == this.mImeShow && imeHeight == this.mImeHeight) {
                return;
            }
            this.mImeShow = imeVisible;
            this.mImeHeight = imeHeight;
            onImePositionChanged(this.mDisplayId, imeVisible, imeHeight, isFloating);
        }

        public int getImeHeight() {
            return this.mImeHeight;
        }

        public void insetsChanged(InsetsState insetsState) {
            updateImeInsetsState(insetsState);
            // The state is stored after the IME values have been updated from it.
            this.mInsetsState = insetsState;
        }

        public boolean isImeVisible() {
            return this.mImeShow;
        }

        public void register() {
            ZoomInsetsController.this.mDisplayInsetsController.addInsetsChangedListener(this.mDisplayId, this);
        }

        public void unregister() {
            ZoomInsetsController.this.mDisplayInsetsController.removeInsetsChangedListener(this.mDisplayId, this);
        }
    }
}
