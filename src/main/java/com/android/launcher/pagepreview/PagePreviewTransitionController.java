/*
 * Moves the whole page-preview root view, not single children, to match each launcher state. When
 * a state is applied, either at once or as part of a state animation, the target state supplies a
 * page-preview translation and both axes are written onto the root through a property setter. The
 * Y write is skipped whenever the toggle-bar hook reports that it has handled Y itself. The root
 * view is fetched once in the constructor, so the page-preview manager must already hold its
 * layout when this controller is built.
 */
package com.android.launcher.pagepreview;

import android.os.Debug;

import com.android.launcher.Launcher;
import com.android.launcher.togglebar.ToggleBarHookTransitionController;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.oplus.basecommon.log.LogUtils;

/**
 * PagePreviewTransitionController
 * 控制整个PagePreview 根视图的移动（这个一定要注意，是移动的根视图，非个别子view）
 */
public class PagePreviewTransitionController implements StateManager.StateHandler<LauncherState> {
    private static final String TAG = "PagePreviewTransition";
    /**
     * Used both to look up the root view once and to let states compute translations for this
     * launcher.
     */
    private final Launcher mLauncher;
    private final PagePreviewRoot mPagePreviewLayout;

    public PagePreviewTransitionController(Launcher launcher) {
        mLauncher = launcher;
        mPagePreviewLayout = mLauncher.getPagePreviewManager().getPagePreviewLayout();
    }

    /**
     * Shared by the immediate and animated paths; the setter decides whether values apply at once
     * or are recorded into the pending animation. A null state leaves the view untouched.
     */
    private void setPagePreviewLayoutProperty(LauncherState state, PropertySetter setter) {
        if (state != null) {
            final LauncherState.ScaleAndTranslation scaleAndTranslation
                    = state.getPagePreviewScaleAndTranslation(mLauncher);
            setter.setFloat(mPagePreviewLayout, LauncherAnimUtils.VIEW_TRANSLATE_X, scaleAndTranslation.translationX,
                    null);
            // The hook returns true when it has dealt with translation Y itself; only when it
            // returns false is the state's own Y applied and logged here.
            if (!ToggleBarHookTransitionController.hookTranslateYPagePreview(state, setter)) {
                setter.setFloat(mPagePreviewLayout, LauncherAnimUtils.VIEW_TRANSLATE_Y,
                        scaleAndTranslation.translationY, null);
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "[PagePreviewRootDebug] setPagePreviewLayoutProperty"
                            + " translationY = " + scaleAndTranslation.translationY
                            + " caller " + Debug.getCallers(7));
                }
            }
        }
    }

    @Override
    public void setState(LauncherState state) {
        // OVERVIEW is excluded only on the immediate path, so the root keeps whatever translation
        // it had; the animated path has no such check.
        if (state == LauncherState.OVERVIEW) {
            return;
        }

        setPagePreviewLayoutProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animator) {
        // When the state manager disallows drag-layer internal animation toward this state, no
        // translation is added to the animation.
        if (!mLauncher.getStateManager().isDragLayerInternalAnimateAllowed(toState)) {
            return;
        }
        setPagePreviewLayoutProperty(toState, animator);
    }

}
