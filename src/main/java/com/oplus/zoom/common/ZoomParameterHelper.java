package com.oplus.zoom.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;

import com.oplus.zoom.common.zoomparameter.LargeScreenZoomParameter;
import com.oplus.zoom.common.zoomparameter.MiddleScreenZoomParameter;
import com.oplus.zoom.common.zoomparameter.SmallScreenZoomParameter;
import com.oplus.zoom.common.zoomparameter.ZoomParameter;

/**
 * Description: zoom parameters management
 */
public class ZoomParameterHelper {
    public static final int HOT_EDGE_OF_SHOW_FLOAT_HANDLE = 40;
    public static final int MIDDLE_SCREEN_HEIGHT_THRESHOLD_DP = 900;
    public static final int MIDDLE_SCREEN_WIDTH_THRESHOLD_DP = 840;
    public static final int SMALL_SCREEN_HEIGHT_THRESHOLD_DP = 480;
    public static final int SMALL_SCREEN_WIDTH_THRESHOLD_DP = 600;
    public static final int ZOOM_IME_SPACE = 24;
    public static final int ZOOM_SHADOW_RADIUS_WITHOUT_FOCUS = 6;
    public static final int ZOOM_SHADOW_RADIUS_WITH_FOCUS = 10;

    private static final String TAG = "ZoomParameterHelper";
    private static final float FOLD_SMALLSCREEN_THRESOLD_RATIO = 0.6f;
    private static volatile ZoomParameterHelper sInstance;

    private Context mContext;
    private PerDisplay mDefaultDisplay;
    private ZoomDisplayController mDisplayController;
    private final SparseArray<PerDisplay> mZoomParameters = new SparseArray<>();
    private final boolean mIsFlipDevice = ZoomUtil.isFlipDevice();
    private final boolean mIsFoldDevice = ZoomUtil.isFoldDevice();
    private final boolean mIsTabletDevice = ZoomUtil.isTabletDevice();

    /**
     * Keeps one PerDisplay per display id. Only the default display's entry is stored in
     * mDefaultDisplay, and every public getter of the helper reads from that one.
     */
    private ZoomDisplayController.DisplayChangedListener mDisplayListener = new ZoomDisplayController.DisplayChangedListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            final PerDisplay perDisplay = new PerDisplay(displayId);
            mZoomParameters.put(displayId, perDisplay);
            // When a default display is added again, it replaces the cached default entry.
            // Removing it never clears mDefaultDisplay, so getters keep using the last default
            // entry.
            if (displayId == Display.DEFAULT_DISPLAY) {
                mDefaultDisplay = perDisplay;
            }
        }

        @Override
        public void onDisplayChanged(int displayId, int change, Configuration newConfig) {
            // Only bit value 2 of the change mask triggers a rebuild. Other changes keep the
            // current screen type and parameter store.
            if ((change & 2) != 0) {
                final PerDisplay perDisplay = mZoomParameters.get(displayId);
                if (perDisplay == null) {
                    return;
                }
                // change the store.
                perDisplay.initZoomDefaultInfo();
            }
        }

        @Override
        public void onDisplayRemove(int displayId) {
            final PerDisplay perDisplay = mZoomParameters.get(displayId);
            if (perDisplay == null) {
                return;
            }
            mZoomParameters.remove(displayId);
        }
    };

    /**
     * get zoom parameter helper instance
     *
     * @return ZoomParameterHelper instance
     */
    public static ZoomParameterHelper getInstance() {
        // This is double-checked locking. The field is volatile so that other threads never see a
        // partly built instance. The first null check avoids taking the lock once the instance
        // exists.
        if (sInstance == null) {
            synchronized (ZoomParameterHelper.class) {
                if (sInstance == null) {
                    sInstance = new ZoomParameterHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * get Zoom position info in mini mode
     *
     * @param isShowInputMethod whether input method display
     * @return mini zoom window position info
     */
    public ZoomPositionInfo getDefaultMiniPositionInfo(boolean isShowInputMethod) {
        // Before init has registered the listener and the default display has been added, this
        // returns an empty position. That position has an empty rect and a scale of 0.
        if (mDefaultDisplay == null) {
            return new ZoomPositionInfo();
        }
        return mDefaultDisplay.getDefaultMiniPositionInfo(isShowInputMethod);
    }

    /**
     * get zoom center bound in mini mode when display parameters changed
     *
     * @param rect           zoom center bound
     * @param newOrientation new orientation
     * @param positionInfo   mini zoom position info
     * @return new mini center zoom bound
     */
    public Rect getDefaultMiniZoomRectForDisplayChange(Rect rect, int newOrientation, ZoomPositionInfo positionInfo) {
        if (mDefaultDisplay == null) {
            return new Rect();
        }
        return mDefaultDisplay.getDefaultMiniZoomRectForDisplayChange(rect, newOrientation, positionInfo);
    }

    /**
     * get Zoom position info in super mini mode
     *
     * @param showInputMethod whether input method display
     * @return super mini zoom window position info
     */
    public ZoomPositionInfo getDefaultSuperMiniPositionInfo(boolean showInputMethod) {
        if (mDefaultDisplay == null) {
            return new ZoomPositionInfo();
        }
        return mDefaultDisplay.getDefaultSuperMiniPositionInfo(showInputMethod);
    }

    /**
     * Get the initial bounds of the zoom window, not including the input method adjusted side
     *
     * @return the zoom center bound
     */
    public Rect getDefaultZoomBound(boolean isShowInputMethod) {
        if (mDefaultDisplay == null) {
            return new Rect();
        }
        return mDefaultDisplay.getDefaultZoomBound(isShowInputMethod);
    }

    /**
     * Get the initial position of the zoom window (scalingRect is different from the actual rect of the zoom window)
     *
     * @return ZoomPositionInfo Get the initial position of the zoom window
     */
    public ZoomPositionInfo getDefaultZoomPositionInfo(boolean isShowInputMethod) {
        if (mDefaultDisplay == null) {
            return new ZoomPositionInfo();
        }
        return mDefaultDisplay.getDefaultZoomPositionInfo(isShowInputMethod);
    }

    /**
     * Magnify the position information when the handle is displayed
     *
     * @param isShowInputMethod whether input display
     * @return the default drag bar zoom window position information
     */
    public ZoomPositionInfo getDefaultZoomPositionInfoInHandle(boolean isShowInputMethod, boolean isLeft) {
        if (mDefaultDisplay == null) {
            return new ZoomPositionInfo();
        }
        return mDefaultDisplay.getDefaultZoomPositionInfoInHandle(isShowInputMethod, isLeft);
    }

    /**
     * Before the default display exists this falls back to scale 1. The other scale getters do the
     * same, except the super mini scale, which falls back to 0.2.
     */
    public float getDefaultZoomScale(boolean isShowInputMethod) {
        if (mDefaultDisplay == null) {
            return 1.f;
        }
        return mDefaultDisplay.getDefaultZoomScale(isShowInputMethod);
    }

    /**
     * Maximum distance at which the zoom window in mini mode can be dragged to the left or right side
     *
     * @return the left and right limit
     */
    public int getLeftRightLimitInMini() {
        // A limit of 0 before the default display exists means the window cannot be dragged to
        // either side.
        if (mDefaultDisplay == null) {
            return 0;
        }
        return mDefaultDisplay.getLeftRightLimitInMini();
    }

    /**
     * The maximum distance at which the zoom window in super mini mode can be dragged to the left or right side
     *
     * @return the value of the left and right limit
     */
    public int getLeftRightLimitInSuperMini() {
        if (mDefaultDisplay == null) {
            return 0;
        }
        return mDefaultDisplay.getLeftRightLimitInSuperMini();
    }

    public float getMaxMiniZoomScale(boolean isShowInputMethod) {
        if (mDefaultDisplay == null) {
            return 1.f;
        }
        return mDefaultDisplay.getMaxMiniZoomScale(isShowInputMethod);
    }

    public float getMaxZoomScale(boolean isShowInputMethod) {
        if (mDefaultDisplay == null) {
            return 1.f;
        }
        return mDefaultDisplay.getMaxZoomScale(isShowInputMethod);
    }

    public float getMinMiniZoomScale(boolean isShowInputMethod) {
        if (mDefaultDisplay == null) {
            return 1.f;
        }
        return mDefaultDisplay.getMinMiniZoomScale(isShowInputMethod);
    }

    /**
     * There is no null guard here. Calling this before init throws a NullPointerException.
     */
    public int getRotation() {
        return mDisplayController.getRotation();
    }

    /**
     * get screen type
     *
     * @return 1 small, 2 middle, 3 large
     */
    public int getScreenType() {
        // There is no null guard on mDefaultDisplay, unlike the other getters. Calling this before
        // the default display is added throws.
        return mDefaultDisplay.getScreenType();
    }

    /**
     * get super mini mode zoom scale
     *
     * @param showInputMethod whether input method is show
     * @return super mini mode zoom scale
     */
    public float getSuperMiniZoomScale(boolean showInputMethod) {
        if (mDefaultDisplay == null) {
            return 0.2f;
        }
        return mDefaultDisplay.getSuperMiniZoomScale(showInputMethod);
    }

    public int getTopBottomLimitInMini() {
        if (mDefaultDisplay == null) {
            return 0;
        }
        return mDefaultDisplay.getTopBottomLimitInMini();
    }

    /**
     * Maximum distance at which the zoom window in super mini mode can be dragged
     * to the top or bottom side
     *
     * @return the value of the top and bottom limits
     */
    public int getTopBottomLimitInSuperMini() {
        if (mDefaultDisplay == null) {
            return 0;
        }
        return mDefaultDisplay.getTopBottomLimitInSuperMini();
    }

    /**
     * Get the maximum distance the zoom window can move to the top of the screen
     *
     * @return the value of the top limit
     */
    public int getTopLimitInZoom() {
        if (mDefaultDisplay == null) {
            return 0;
        }
        return mDefaultDisplay.getTopLimitInZoom();
    }

    public int getZoomCornerRadius() {
        if (mDefaultDisplay == null) {
            return 0;
        }
        return mDefaultDisplay.getZoomCornerRadius();
    }

    /**
     * Initialize the helper
     *
     * @param context           context instance
     * @param displayController display manager
     */
    public void init(Context context, ZoomDisplayController displayController) {
        // This must run before any display callback. PerDisplay reads mContext and
        // mDisplayController while it is being built.
        mContext = context;
        mDisplayController = displayController;
        // Registering may fire onDisplayAdded at once, which builds PerDisplay. The two fields
        // above must be assigned first.
        mDisplayController.registerDisplayChangedListener(mDisplayListener);
    }

    /**
     * Determine whether the screen is vertical
     *
     * @param orientation rotation, 0 or 2 means vertical
     * @return is port screen
     */
    public boolean isPortScreen(int orientation) {
        // Only rotations 0 and 180 count as portrait. Rotations 90 and 270 count as landscape.
        return orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180;
    }

    /**
     * get zoom position info in mini mode
     * @param isShowInputMethod whether input display
     * @param isPort is port screen
     * @return zoom window info in mini mode
     */
    public ZoomPositionInfo getDefaultMiniPositionInfo(boolean isShowInputMethod, boolean isPort) {
        if (mDefaultDisplay == null) {
            return new ZoomPositionInfo();
        }
        return mDefaultDisplay.getDefaultMiniPositionInfo(isShowInputMethod, isPort);
    }

    /**
     * get zoom position info in super mini mode
     * @param isShowInputMethod whether input display
     * @param isPort is port screen
     * @return zoom window info in super mini mode
     */
    public ZoomPositionInfo getDefaultSuperMiniPositionInfo(boolean isShowInputMethod, boolean isPort) {
        if (mDefaultDisplay == null) {
            return new ZoomPositionInfo();
        }
        return mDefaultDisplay.getDefaultSuperMiniPositionInfo(isShowInputMethod, isPort);
    }

    /**
     * get zoom bound
     * @param isShowInputMethod whether input display
     * @param isPort is port screen
     * @return the bound of zoom
     */
    public Rect getDefaultZoomBound(boolean isShowInputMethod, boolean isPort) {
        if (mDefaultDisplay == null) {
            return new Rect();
        }
        return mDefaultDisplay.getDefaultZoomBound(isShowInputMethod, isPort);
    }

    /**
     * get zoom position info
     *
     * @param isShowInputMethod whether input display
     * @param isPort is port screen
     * @return the zoom position info
     */
    public ZoomPositionInfo getDefaultZoomPositionInfo(boolean isShowInputMethod, boolean isPort) {
        if (mDefaultDisplay == null) {
            return new ZoomPositionInfo();
        }
        return mDefaultDisplay.getDefaultZoomPositionInfo(isShowInputMethod, isPort);
    }

    /**
     * Holds the screen type and parameter store for one display. Both are rebuilt together by
     * initZoomDefaultInfo, so they always match.
     */
    public class PerDisplay {
        private final int mDisplayId;
        private ZoomParameter mParameterStore;
        private int mScreenType;

        /**
         * Initialising in the constructor ensures mParameterStore is never null after
         * construction.
         */
        public PerDisplay(int displayId) {
            this.mDisplayId = displayId;
            initZoomDefaultInfo();
        }

        /**
         * Calculate screen type from the smaller and bigger screen sides
         *
         * @return screen type: 1 small, 2 middle, 3 large
         */
        private int computeScreenType() {
            int screenType;
            // Width and height are swapped in landscape so the values are in portrait terms. Only
            // min and max are used below, so the swap does not change the result.
            int screenWidthPx = isPortScreen() ? getScreenWidth() : getScreenHeight();
            int screenHeightPx = isPortScreen() ? getScreenHeight() : getScreenWidth();
            float density = getDensity();
            int smaller = Math.min(screenWidthPx, screenHeightPx);
            int bigger = Math.max(screenWidthPx, screenHeightPx);
            // Thresholds are converted from dp to px at the current density. For example, at
            // density 3.0 the 600 dp small width becomes 1800 px.
            int smallWidth = ZoomUtil.dip2px(density, SMALL_SCREEN_WIDTH_THRESHOLD_DP);
            int smallHeight = ZoomUtil.dip2px(density, SMALL_SCREEN_HEIGHT_THRESHOLD_DP);
            int middleWidth = ZoomUtil.dip2px(density, MIDDLE_SCREEN_WIDTH_THRESHOLD_DP);
            int middleHeight = ZoomUtil.dip2px(density, MIDDLE_SCREEN_HEIGHT_THRESHOLD_DP);
            // If the short side is under 600 dp the screen is small (1). It is middle (2) if the
            // short side is at least 600 dp but under 840 dp, and the long side is under 900 dp.
            // Everything else is large (3).
            if (smaller < smallWidth) {
                screenType = 1;
            } else if (smaller >= smallWidth && smaller < middleWidth && bigger < middleHeight) {
                screenType = 2;
            } else {
                screenType = 3;
            }
            // Cached so that getScreenType can return it without recomputing.
            mScreenType = screenType;
            LogD.d(TAG, "computeScreenType screenType = " + screenType);
            return screenType;
        }

        private float getDensity() {
            return mDisplayController.getDensity();
        }

        /**
         * Reads the controller's global rotation, not a rotation for mDisplayId. So every display
         * is judged by the same orientation.
         */
        private int getRotation() {
            return mDisplayController.getRotation();
        }

        private int getScreenHeight() {
            return mDisplayController.getScreenHeight();
        }

        private int getScreenWidth() {
            return mDisplayController.getScreenWidth();
        }

        /**
         * Get the corresponding screen type parameter accessor
         *
         * @param screenType screen type
         * @return screen type parameter accessor
         */
        private ZoomParameter getZoomParameterStore(int screenType) {
            // Any type other than 1 or 2, including unexpected values, maps to the large parameter
            // set.
            return (screenType == 1
                    ? new SmallScreenZoomParameter(mContext, mDisplayId)
                    : (screenType == 2
                    ? new MiddleScreenZoomParameter(mContext, mDisplayId)
                    : new LargeScreenZoomParameter(mContext, mDisplayId)));

        }

        private boolean isPortScreen() {
            // The rotation is read twice. A rotation change between the two reads could give a
            // mixed answer.
            return getRotation() == Surface.ROTATION_0 || getRotation() == Surface.ROTATION_180;
        }

        public ZoomPositionInfo getDefaultMiniPositionInfo(boolean isShowInputMethod) {
            return getDefaultMiniPositionInfo(isShowInputMethod, isPortScreen());
        }

        public Rect getDefaultMiniZoomRectForDisplayChange(Rect openRect, int newOrientation, ZoomPositionInfo positionInfo) {
            return mParameterStore.getDefaultMiniZoomRectForDisplayChange(openRect, newOrientation, positionInfo);
        }

        public ZoomPositionInfo getDefaultSuperMiniPositionInfo(boolean showInputMethod) {
            return getDefaultSuperMiniPositionInfo(showInputMethod, isPortScreen());
        }

        public Rect getDefaultZoomBound(boolean isShowInputMethod) {
            return getDefaultZoomBound(isShowInputMethod, isPortScreen());
        }

        public ZoomPositionInfo getDefaultZoomPositionInfo(boolean isShowInputMethod) {
            return getDefaultZoomPositionInfo(isShowInputMethod, isPortScreen());
        }

        public ZoomPositionInfo getDefaultZoomPositionInfoInHandle(boolean isShowInputMethod, boolean isLeft) {
            // Orientation is taken from the current rotation, not from the caller.
            return mParameterStore.getDefaultZoomPositionInfoInHandle(isShowInputMethod, isPortScreen(), isLeft);
        }

        public float getDefaultZoomScale(boolean isShowInputMethod) {
            return mParameterStore.getDefaultZoomScale(isShowInputMethod, isPortScreen());
        }

        public int getLeftRightLimitInMini() {
            return mParameterStore.getLeftRightLimitInMini(isPortScreen());
        }

        public int getLeftRightLimitInSuperMini() {
            return mParameterStore.getLeftRightLimitInSuperMini(isPortScreen());
        }

        public float getMaxMiniZoomScale(boolean isShowInputMethod) {
            return mParameterStore.getMaxMiniZoomScale(isShowInputMethod, isPortScreen());
        }

        public float getMaxZoomScale(boolean isShowInputMethod) {
            return mParameterStore.getMaxZoomScale(isShowInputMethod, isPortScreen());
        }

        public float getMinMiniZoomScale(boolean isShowInputMethod) {
            return mParameterStore.getMinMiniZoomScale(isShowInputMethod, isPortScreen());
        }

        public int getScreenType() {
            return mScreenType;
        }

        public float getSuperMiniZoomScale(boolean isShowInputMethod) {
            // The super mini scale does not depend on orientation, unlike the other scale getters.
            return mParameterStore.getSuperMiniZoomScale(isShowInputMethod);
        }

        public int getTopBottomLimitInMini() {
            return mParameterStore.getTopBottomLimitInMini(isPortScreen());
        }

        public int getTopBottomLimitInSuperMini() {
            return mParameterStore.getTopBottomLimitInSuperMini(isPortScreen());
        }

        public int getTopLimitInZoom() {
            return mParameterStore.getTopLimitInZoom(isPortScreen());
        }

        public int getZoomCornerRadius() {
            return mParameterStore.getZoomCornerRadius(isPortScreen());
        }

        /**
         * Judge the screen type and initialize the matching parameter store
         */
        public void initZoomDefaultInfo() {
            LogD.d(TAG, "initZoomDefaultInfo");
            // The type must be computed before the store is chosen, because the store class
            // depends on it.
            int screenType = computeScreenType();
            this.mParameterStore = getZoomParameterStore(screenType);
            // The new store is initialised after it is assigned. A getter on another thread could
            // see it before its defaults are set.
            this.mParameterStore.initZoomDefaultInfo();
        }

        public ZoomPositionInfo getDefaultMiniPositionInfo(boolean isShowInputMethod, boolean isPort) {
            return mParameterStore.getDefaultMiniPositionInfo(isShowInputMethod, isPort);
        }

        public ZoomPositionInfo getDefaultSuperMiniPositionInfo(boolean isShowInputMethod, boolean isPort) {
            return mParameterStore.getDefaultSuperMiniPositionInfo(isShowInputMethod, isPort);
        }

        public Rect getDefaultZoomBound(boolean isShowInputMethod, boolean isPort) {
            return mParameterStore.getDefaultZoomBound(isShowInputMethod, isPort);
        }

        public ZoomPositionInfo getDefaultZoomPositionInfo(boolean isShowInputMethod, boolean isPort) {
            return mParameterStore.getDefaultZoomPositionInfo(isShowInputMethod, isPort);
        }
    }
}
