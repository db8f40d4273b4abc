/*
 * Positions and scales a floating toolbar menu view. animateBounds records the destination in
 * targetRect and, on a first layout or when the view has no layout pending, snaps lastRect to it;
 * setHorizontalOffset and setScaleValue apply single values to lastRect and the view. Two spring
 * animations, horizontal and scale, act on this object through named float properties built from
 * getter and setter objects. removeWhenHidden, given exactly 0, hands the view back to its parent
 * toolbar for removal; it and cancelAnimation empty both rectangles, so the next animateBounds
 * starts fresh.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import com.android.launcher.batchdrag.SpringForceFactory;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;

import java.util.ArrayList;

public class MenuViewAnimatorImpl implements IBottomFloatingToolbarMenuViewAnimator {
    /**
     * Bounds currently applied to the view; targetRect holds where animateBounds last asked it to
     * go.
     */
    public final RectF lastRect = new RectF();
    public COUIBottomFloatingToolbar.InternalActionAnimationCounter actionCounter;
    public boolean needsLayout = true;
    public float scale = 0.0f;
    public final COUISpringAnimation horizontalAnimation;
    public final COUIBottomFloatingToolbarMenuView menuView;

    /**
     * Reads the animated float from an animator; MenuViewAnimatorImplProperty calls it from
     * getValue.
     */
    public interface GetPropertyCall<T extends MenuViewAnimatorImpl> {
        float getProperty(T t);
    }

    public interface SetPropertyCall<T extends MenuViewAnimatorImpl> {
        void setProperty(T t, float f);
    }

    public final RectF targetRect = new RectF();
    public final COUISpringAnimation scaleAnimation;
    public boolean visible;

    public MenuViewAnimatorImpl(COUIBottomFloatingToolbarMenuView menuView) {
        this.menuView = menuView;
        COUISpringForce spring = SpringForceFactory.create(0.5f, 0.4f);
        HorizontalGetter horizontalGetter = new HorizontalGetter();
        HorizontalSetter horizontalSetter = new HorizontalSetter();
        HorizontalUpdateListener horizontalUpdateListener = new HorizontalUpdateListener(this);
        MenuViewAnimatorImplProperty horizontalProperty = new MenuViewAnimatorImplProperty("horizontal", horizontalGetter, horizontalSetter);
        // The spring targets this animator, not the view: it reads and writes its value through
        // horizontalProperty's getter and setter, and the update listener is told of each frame.
        COUISpringAnimation horizontalAnimation2 = new COUISpringAnimation(this, horizontalProperty);
        horizontalAnimation2.spring = spring;
        horizontalAnimation2.addUpdateListener(horizontalUpdateListener);
        this.horizontalAnimation = horizontalAnimation2;
        COUISpringForce spring2 = SpringForceFactory.create(0.5f, 0.4f);
        ScaleGetter scaleGetter = new ScaleGetter();
        ScaleSetter scaleSetter = new ScaleSetter();
        ScaleUpdateListener scaleUpdateListener = new ScaleUpdateListener(this);
        MenuViewAnimatorImplProperty scaleProperty = new MenuViewAnimatorImplProperty("scale", scaleGetter, scaleSetter);
        COUISpringAnimation scaleAnimation2 = new COUISpringAnimation(this, scaleProperty);
        scaleAnimation2.spring = spring2;
        scaleAnimation2.addUpdateListener(scaleUpdateListener);
        this.scaleAnimation = scaleAnimation2;
    }

    @Override // com.garberex.appcompat.bottomfloatingtoolbar.IBottomFloatingToolbarMenuViewAnimator
    public final void animateVisibility(boolean z) {
        // Applies full or zero scale at once around the view's center, without starting
        // scaleAnimation; visible keeps the requested state.
        this.visible = z;
        if (z) {
            COUIBottomFloatingToolbarMenuView menuView2 = this.menuView;
            menuView2.setPivotX(((float) menuView2.getWidth()) / 2.0f);
            COUIBottomFloatingToolbarMenuView menuView3 = this.menuView;
            menuView3.setPivotY(((float) menuView3.getHeight()) / 2.0f);
            this.menuView.setScaleX(1.0f);
            this.menuView.setScaleY(1.0f);
        } else {
            COUIBottomFloatingToolbarMenuView menuView4 = this.menuView;
            menuView4.setPivotX(((float) menuView4.getWidth()) / 2.0f);
            COUIBottomFloatingToolbarMenuView menuView5 = this.menuView;
            menuView5.setPivotY(((float) menuView5.getHeight()) / 2.0f);
            this.menuView.setScaleX(0.0f);
            this.menuView.setScaleY(0.0f);
        }
    }

    @Override // com.garberex.appcompat.bottomfloatingtoolbar.IBottomFloatingToolbarMenuViewAnimator
    public final void cancelAnimation() {
        // An empty targetRect makes the next animateBounds take its first-layout branch and set
        // lastRect directly.
        this.targetRect.setEmpty();
        this.lastRect.setEmpty();
    }

    public final void removeWhenHidden(float f) {
        // Exact float comparison: only a value of precisely 0 triggers removal.
        if (f == 0.0f) {
            this.menuView.onHidden();
            ViewParent parent = this.menuView.getParent();
            if (parent instanceof COUIBottomFloatingToolbar) {
                COUIBottomFloatingToolbar toolbar = (COUIBottomFloatingToolbar) parent;
                // The list is created on demand so remove never runs on null; endViewTransition
                // then lets the parent finish removing a view it kept for a transition.
                if (toolbar.transitionViews == null) {
                    toolbar.transitionViews = new ArrayList<>();
                }
                toolbar.transitionViews.remove(this.menuView);
                toolbar.endViewTransition(this.menuView);
            }
            this.targetRect.setEmpty();
            this.lastRect.setEmpty();
        }
    }

    public final void setHorizontalOffset(float f) {
        RectF rectF = this.lastRect;
        float f2 = rectF.top;
        // offsetTo keeps width and height, so only left and right shift; e.g. lastRect (10, 0,
        // 110, 40) with f = 30 becomes (30, 0, 130, 40).
        rectF.offsetTo(f, f2);
        this.menuView.setX(rectF.left);
        ViewParent parent = this.menuView.getParent();
        // The parent is invalidated so it redraws with the menu at its new position.
        if (parent instanceof View) {
            ((View) parent).invalidate();
        }
    }

    public final void setScaleValue(float f) {
        // the animated value is the scale multiplied by 10000
        this.scale = f / 10000.0f;
        // Example: an animated value of 5000 gives scale 0.5; the pivot is recomputed from the
        // current size on every call so scaling stays centered.
        this.menuView.setPivotX(((float) this.menuView.getWidth()) / 2.0f);
        this.menuView.setPivotY(((float) this.menuView.getHeight()) / 2.0f);
        this.menuView.setScaleX(this.scale);
        this.menuView.setScaleY(this.scale);
    }

    @Override // com.garberex.appcompat.bottomfloatingtoolbar.IBottomFloatingToolbarMenuViewAnimator
    public final void animateBounds(int i, int i2, int i3, int i4) {
        this.needsLayout = true;
        RectF rectF = this.targetRect;
        float f = (float) i;
        // Same target as before: only mark the view for layout and leave both rectangles
        // untouched.
        if (rectF.left == f && rectF.top == ((float) i2) && rectF.right == ((float) i3) && rectF.bottom == ((float) i4)) {
            this.menuView.needsLayout = true;
            return;
        }
        // On the first call, after a cancel or removal, or with no layout pending, jump straight
        // there: animateBounds(10, 0, 110, 40) on an empty targetRect sets lastRect to (10, 0,
        // 110, 40).
        if (rectF.isEmpty() || !this.menuView.needsLayout) {
            this.lastRect.set(f, (float) i2, (float) i3, (float) i4);
        } else {
            ViewParent parent = this.menuView.getParent();
            if (parent instanceof COUIBottomFloatingToolbar) {
                ((COUIBottomFloatingToolbar) parent).getGroupAlignStyle();
            }
        }
        this.targetRect.set(f, (float) i2, (float) i3, (float) i4);
        COUIBottomFloatingToolbarMenuView menuView2 = this.menuView;
        menuView2.needsLayout = true;
        // Only the right edge is applied to the view here, truncated to int.
        menuView2.setRight((int) this.targetRect.right);
    }
}
