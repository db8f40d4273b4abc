/*
 * Controls the navigation button views of the taskbar. init hands the containers to initButtons,
 * which subclasses fill through addButton, and then pushes the current state. Every button lands
 * in mAllButtons, and the visible ones make up the button region. Button state is a bit mask:
 * updateStateForFlag only changes the mask, and applyState hands it to every StatePropertyHolder.
 * The button root can move between the taskbar drag layer and a separate window parent, and its
 * vertical offset is the sum of a set value and an animated one.
 */
package com.android.launcher3.taskbar;

import androidx.annotation.Nullable;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.R;
import com.android.launcher3.util.MultiValueAlpha;
import com.android.launcher3.views.BaseDragLayer;
import com.android.quickstep.AnimatedFloat;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation buttons of the taskbar (back, home, recents and the contextual ones): builds them,
 * lets their visibility follow the button state flags through {@link StatePropertyHolder}s, and
 * moves them into a window of their own when the taskbar window cannot show them.
 */
public class NavbarButtonsViewController {

    protected final TaskbarActivityContext mContext;
    protected final FrameLayout mNavButtonsView;
    protected final ViewGroup mNavButtonContainer;
    protected final ViewGroup mEndContextualContainer;
    protected final ViewGroup mStartContextualContainer;
    /** Parent of the buttons while they live in their own window. */
    protected final FrameLayout mSeparateWindowParent;
    /** Makes the whole separate window touchable. */
    protected final ViewTreeObserver.OnComputeInternalInsetsListener mSeparateWindowInsetsComputer;
    protected final RecentsHitboxExtender mHitboxExtender = new RecentsHitboxExtender();
    /**
     * Holders that map the state mask to a property; applyState and the skipping of animations
     * reach only the holders registered here.
     */
    protected final ArrayList<StatePropertyHolder> mPropertyHolders = new ArrayList<>();
    /**
     * Every inflated button, visible or not; the region code filters them.
     */
    protected final ArrayList<ImageView> mAllButtons = new ArrayList<>();
    /**
     * Its changes call updateNavButtonTranslationY, so the animated part is added to the set
     * offset on every update.
     */
    protected final AnimatedFloat mTaskbarNavButtonTranslationYForEnableChange =
            new AnimatedFloat(this::updateNavButtonTranslationY);

    protected TaskbarControllers mControllers;
    protected MultiValueAlpha mHomeButtonAlpha;
    protected MultiValueAlpha mBackButtonAlpha;

    /**
     * The last system UI flags passed in; the field is public so other classes can read it
     * directly.
     */
    public long mSysuiStateFlags;
    /**
     * Bit mask of button state flags, changed by updateStateForFlag and pushed by applyState.
     */
    protected int mState;
    protected boolean mNavbarIsHidden;
    protected boolean mWasNavbarHidden;
    /**
     * True while the button root lives in the separate window parent; both move methods check it,
     * so each runs only once per round trip.
     */
    protected boolean mAreNavButtonsInSeparateWindow;
    protected boolean mIsImeRenderingNavButtons;
    protected int mNavButtonWidthInWorkspace;
    protected float mTaskbarAlignment;

    private float mNavButtonTranslationY;

    public NavbarButtonsViewController(TaskbarActivityContext context, FrameLayout navButtonsView) {
        mContext = context;
        mNavButtonsView = navButtonsView;
        // The start contextual container is looked up, but init passes only the end containers to
        // initButtons.
        mNavButtonContainer = navButtonsView.findViewById(R.id.end_nav_buttons);
        mEndContextualContainer = navButtonsView.findViewById(R.id.end_contextual_buttons);
        mStartContextualContainer = navButtonsView.findViewById(R.id.start_contextual_buttons);
        mSeparateWindowParent = new FrameLayout(context);
        mSeparateWindowInsetsComputer = info -> {
            info.setTouchableInsets(
                    ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_FRAME);
        };
    }

    public void init(TaskbarControllers controllers) {
        mControllers = controllers;
        initButtons(mNavButtonContainer, mEndContextualContainer,
                controllers.navButtonController);
        // Pushes the starting mask, so the holders of the new buttons start in step with it.
        applyState();
    }

    /** Builds the buttons; subclasses add the buttons of their layout. */
    protected void initButtons(ViewGroup navContainer, ViewGroup endContainer,
            TaskbarNavButtonController navButtonController) {
    }

    /** Inflates one button that reports clicks and long clicks of its type. */
    protected ImageView addButton(int drawableId, int buttonType, ViewGroup parent,
            TaskbarNavButtonController navButtonController, int id, int layoutId) {
        // The button joins its parent and the button list first; then its clicks and long clicks
        // report its type to the controller.
        ImageView button = addButton(parent, id, layoutId);
        button.setImageResource(drawableId);
        button.setOnClickListener(v -> navButtonController.onButtonClick(buttonType));
        button.setOnLongClickListener(v -> navButtonController.onButtonLongClick(buttonType));
        return button;
    }

    /** Inflates one button with the id into the parent. */
    protected ImageView addButton(ViewGroup parent, int id, int layoutId) {
        // Inflated without attaching, so the id is set before the button is added by hand.
        ImageView button = (ImageView) mContext.getLayoutInflater().inflate(layoutId, parent, false);
        button.setId(id);
        parent.addView(button);
        // Only buttons added here count toward the visible region.
        mAllButtons.add(button);
        return button;
    }

    public void updateStateForSysuiFlags(long changeFlags, long systemUiStateFlags,
            boolean skipAnim) {
        // Stores the flags, then pushes the mask. With skipAnim, every holder's animation is ended
        // so the buttons jump to their end values.
        parseSystemUiFlags(systemUiStateFlags);
        applyState();
        if (skipAnim) {
            for (StatePropertyHolder holder : mPropertyHolders) {
                holder.endAnimation();
            }
        }
    }

    protected void parseSystemUiFlags(long systemUiStateFlags) {
        mSysuiStateFlags = systemUiStateFlags;
    }

    public void updateStateForFlag(int flag, boolean enabled) {
        // Only the mask changes, and nothing moves until applyState runs; for example, mask 0101
        // with flag 0100 cleared leaves 0001.
        if (enabled) {
            mState |= flag;
        } else {
            mState &= ~flag;
        }
    }

    /** Every holder follows the current button state. */
    public void applyState() {
        for (StatePropertyHolder holder : mPropertyHolders) {
            holder.setState(mState);
        }
    }

    /** Moves the buttons into a window of their own. */
    public void moveNavButtonsToNewWindow() {
        // Does nothing when the buttons were already moved or when the IME draws them.
        if (mAreNavButtonsInSeparateWindow || mIsImeRenderingNavButtons) {
            return;
        }
        mAreNavButtonsInSeparateWindow = true;
        // Removed from the drag layer first, since a view can have only one parent.
        mContext.getDragLayer().removeView(mNavButtonsView);
        mSeparateWindowParent.addView(mNavButtonsView);
        // The new window uses the taskbar context's default layout params.
        mContext.addWindowView(mSeparateWindowParent, mContext.createDefaultWindowLayoutParams());
    }

    /** Brings the buttons back into the taskbar window. */
    public void moveNavButtonsBackToTaskbarWindow() {
        if (!mAreNavButtonsInSeparateWindow) {
            return;
        }
        mAreNavButtonsInSeparateWindow = false;
        // Reverse order: detach from the window parent, reattach to the drag layer, then remove
        // the extra window.
        mSeparateWindowParent.removeView(mNavButtonsView);
        mContext.getDragLayer().addView(mNavButtonsView);
        mContext.removeWindowView(mSeparateWindowParent);
    }

    public void onConfigurationChanged(int configChanges) {
        // Any configuration change just reapplies the mask; configChanges is not read.
        applyState();
    }

    public void onDestroy() {
        // Holders and buttons are dropped first. Then the root returns to the taskbar window if it
        // was moved, which also removes the extra window.
        mPropertyHolders.clear();
        mAllButtons.clear();
        moveNavButtonsBackToTaskbarWindow();
    }

    /** Adapts the button colours to what is behind them; the base keeps them as they are. */
    public void updateNavButtonDarkIntensity() {
    }

    /** Follows the taskbar's line-up with the hotseat (0 own place, 1 hotseat). */
    public void updateTaskbarAlignment(float alignment) {
        mTaskbarAlignment = alignment;
        // Stored before the switch update, so an override can read it as well.
        updatePostionSwitchVisible(alignment);
    }

    /** Shows the position switch for the given alignment; the base has no switch. */
    public void updatePostionSwitchVisible(float alignment) {
    }

    public void setNavButtonTranslationY(float translationY) {
        mNavButtonTranslationY = translationY;
        updateNavButtonTranslationY();
    }

    private void updateNavButtonTranslationY() {
        // The offset is the sum of both parts; for example, 10 set and 5 animated gives 15.
        mNavButtonsView.setTranslationY(
                mNavButtonTranslationY + mTaskbarNavButtonTranslationYForEnableChange.value);
    }

    /** Adds the bounds of the visible buttons, in the parent's coordinates, to the region. */
    public void addVisibleButtonsRegion(BaseDragLayer<?> parent, Region outRegion) {
        int[] parentLocation = new int[2];
        int[] buttonLocation = new int[2];
        // The parent's window coordinates are subtracted from each button's to get coordinates
        // relative to the parent.
        parent.getLocationInWindow(parentLocation);
        for (ImageView button : mAllButtons) {
            // Hidden, fully transparent or detached buttons add nothing.
            if (button.getVisibility() == View.VISIBLE && button.getAlpha() > 0
                    && button.isAttachedToWindow()) {
                button.getLocationInWindow(buttonLocation);
                // For example, a parent at (0, 100) and a 48 by 48 button at (40, 130) give the
                // rect (40, 30, 88, 78).
                int left = buttonLocation[0] - parentLocation[0];
                int top = buttonLocation[1] - parentLocation[1];
                // UNION merges the rect with what the region already holds, so callers can add
                // other areas too.
                outRegion.op(new Rect(left, top, left + button.getWidth(),
                        top + button.getHeight()), Region.Op.UNION);
            }
        }
    }

    /**
     * Called when the taskbar icons start animating between their own and the launcher's
     * alignment.
     *
     * @param currentAlignment alignment when the animation starts (0 in app, 1 on the launcher)
     * @param endValue alignment the animation runs to, null when unknown
     */
    public void onIconAlignmentStarted(float currentAlignment, @Nullable Float endValue) {
    }
}
