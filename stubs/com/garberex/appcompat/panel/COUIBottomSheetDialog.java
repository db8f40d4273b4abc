// Stand-in for the phone maker's UI widget library (not served): a dialog whose content sits in
// a panel with a drag handle at the bottom of the screen.
package com.garberex.appcompat.panel;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.dynamicanimation.animation.FloatValueHolder;

import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;

public class COUIBottomSheetDialog extends AppCompatDialog {
    /** The content container. */
    public FrameLayout e;
    /** The panel: drag handle and content container. */
    public COUIPanelContentLayout f;
    private boolean mShowInMaxHeight;
    private boolean mInTinyScreen;
    private boolean mHeightChangeAnim;
    private boolean mEdgeToEdge;
    private boolean mHandlePanel;
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private OnAnimationListener mAnimationListener;
    private View.OnTouchListener mOutSideViewTouchListener;

    /** Callbacks around the show and dismiss animations. */
    public interface OnAnimationListener {
        default void onShowAnimationStart() {
        }

        default void onShowAnimationEnd() {
        }

        default void onDismissAnimationStart() {
        }

        default void onDismissAnimationEnd() {
        }
    }

    public COUIBottomSheetDialog(Context context) {
        this(context, 0);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        f = new COUIPanelContentLayout(getContext());
        e = new FrameLayout(getContext());
        f.addView(e);
    }

    /** A spring animation for the panel's content changes. */
    public static COUISpringAnimation createContentChangeSpringAnimation() {
        return new COUISpringAnimation(new FloatValueHolder());
    }

    @Override
    public void setContentView(View view) {
        e.removeAllViews();
        e.addView(view);
        // The panel sits at the bottom of its window, which its user may make taller
        super.setContentView(f, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public COUIPanelContentLayout getDragableLinearLayout() {
        return f;
    }

    public ViewGroup getContainer() {
        return e;
    }

    @Override
    public void show() {
        if (mAnimationListener != null) {
            mAnimationListener.onShowAnimationStart();
        }
        super.show();
        if (mAnimationListener != null) {
            mAnimationListener.onShowAnimationEnd();
        }
    }

    /** Dismisses, with the dismiss animation callbacks when performAnim is set. */
    public void dismiss(boolean performAnim) {
        if (performAnim && mAnimationListener != null) {
            mAnimationListener.onDismissAnimationStart();
        }
        super.dismiss();
        if (performAnim && mAnimationListener != null) {
            mAnimationListener.onDismissAnimationEnd();
        }
    }

    @Override
    public void dismiss() {
        dismiss(true);
    }

    public void setAnimationListener(OnAnimationListener listener) {
        mAnimationListener = listener;
    }

    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        mShowInMaxHeight = showInMaxHeight;
    }

    public void setIsInTinyScreen(boolean inTinyScreen, boolean animate) {
        mInTinyScreen = inTinyScreen;
    }

    public void setHeightChangeAnim(boolean heightChangeAnim) {
        mHeightChangeAnim = heightChangeAnim;
    }

    /** Lays the panel out again after a configuration change. */
    public void updateLayoutWhileConfigChange(Configuration configuration) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setCouiPanelEdgeToEdgeEnable(boolean enable) {
        mEdgeToEdge = enable;
    }

    public void setIsHandlePanel(boolean handlePanel) {
        mHandlePanel = handlePanel;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setPanelBackgroundTintColor(int color) {
        f.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /** Touches outside the panel go to the listener (none: null). */
    public void setOutSideViewTouchListener(View.OnTouchListener listener) {
        mOutSideViewTouchListener = listener;
    }

    private final COUIBottomSheetBehavior<FrameLayout> mBehavior = new COUIBottomSheetBehavior<>();

    /** Whether the panel follows a drag of its handle. */
    private boolean mDraggable = true;

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    /** Hides the drag handle at the top of the panel. */
    public void hideDragView() {
        f.getDragView().setVisibility(View.GONE);
    }

    /** The mask behind the panel: its alpha sets how much the screen behind is dimmed. */
    public void setOutsideMaskColor(int color) {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(android.graphics.Color.alpha(color) / 255f);
        }
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return mBehavior;
    }
}
