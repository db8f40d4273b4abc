/*
 * Drives spring animations for the app drawer's edit mode, fading views in and out and animating a
 * blur progress when the device supports drawer blur. Callers reach one shared instance through
 * getInstance and call startBackAnim, startExitAnim or tabAlphaUpdateAnim. Each of these builds
 * springs through animateView or tabAlphaUpdateViewAnim, which set a start value, zero velocity
 * and a target force and then call v(). Three custom properties decide what a spring writes: view
 * alpha, alpha that turns a view GONE at exactly 0, and a blur progress kept in the shared mBlur
 * field. Exit springs end with listeners that set final visibility from the state of showView.
 */
package com.android.launcher3.allapps;

import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.android.launcher.SpringForceFactory;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;

public class DrawerEditAnimHelper {
    /**
     * Created lazily by getInstance and kept in this static field, so mBlur and mTabAlphaAnim are
     * shared by every caller.
     */
    private static DrawerEditAnimHelper sDrawerAnimHelper;
    private static final float VIEW_ANIM_RESPONSE_1 = 0.15f;
    private static final float VIEW_ANIM_RESPONSE_2 = 0.35f;
    private static final float VIEW_ANIM_STOP_ALPHA = 0.12f;
    private static final float MINIMAL_VISIBLE_CHANGE = 0.001f;
    /**
     * Latest spring built by tabAlphaUpdateViewAnim, kept so the next call can act on it while it
     * still runs.
     */
    private COUISpringAnimation mTabAlphaAnim;
    /**
     * Blur progress for TAB_EMPTY; there is one field per helper, not one per view, so every view
     * animated through TAB_EMPTY reads and writes this same value.
     */
    private float mBlur = 0;

    private final FloatPropertyCompat<View> TAB_EMPTY = new FloatPropertyCompat<View>("tab_empty") {
        @Override
        public float getValue(View view) {
            return mBlur;
        }

        @Override
        public void setValue(View view, float value) {
            // The progress is stored first so getValue reports what was last applied; for example
            // progress 0.5 passes 75 for both values to initNoBlur, and 1 passes 150.
            mBlur = value;
            // Blur radius scales with the animated progress
            OplusBlurProperties.initNoBlur(view.getContext(), view, mBlur * 150f, mBlur * 150f);
        }
    };

    private final FloatPropertyCompat<View> TAB_SHOW = new FloatPropertyCompat<View>("tab_show") {
        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }
    };

    private final FloatPropertyCompat<View> SELECT_HIDE = new FloatPropertyCompat<View>("select_hide") {
        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);

            // Visibility becomes GONE only when the written value is exactly 0, and nothing here
            // makes the view visible again; the exit listeners for menus and scrollView restore
            // VISIBLE when showView is not GONE.
            if (value == 0) {
                view.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds a fresh spring on each call, starting at start with zero velocity and aiming at end;
     * callers pass VIEW_ANIM_RESPONSE_1 or VIEW_ANIM_RESPONSE_2 as dampingRatio, which goes to the
     * force's d(). The spring is not stored, so later calls cannot reach it.
     */
    private void animateView(View view, FloatPropertyCompat<View> param, float start, float end, float dampingRatio, float stop, COUIDynamicAnimation.OnAnimationEndListener endListener) {
        COUISpringAnimation springAnim = new COUISpringAnimation(view, param);
        springAnim.value = start;
        springAnim.startValueSet = true;
        springAnim.velocity = 0f;
        springAnim.k(stop);

        COUISpringForce force = new COUISpringForce(end);
        force.a(0f);
        force.d(dampingRatio);
        springAnim.A = force;

        if (endListener != null) {
            springAnim.a(endListener);
        }
        springAnim.v();
    }

    public static DrawerEditAnimHelper getInstance() {
        if (sDrawerAnimHelper == null) {
            sDrawerAnimHelper = new DrawerEditAnimHelper();
        }

        return sDrawerAnimHelper;
    }

    private void tabAlphaUpdateViewAnim(View view, float start, float end) {
        // Only the latest spring is tracked: one that is still running is passed to c() before the
        // new spring replaces it.
        if (mTabAlphaAnim != null && mTabAlphaAnim.running) {
            mTabAlphaAnim.c();
        }

        COUISpringAnimation alphaAnimation = new COUISpringAnimation(view, TAB_SHOW);
        alphaAnimation.value = start;
        alphaAnimation.startValueSet = true;
        alphaAnimation.velocity = 0.0f;
        alphaAnimation.k(MINIMAL_VISIBLE_CHANGE);
        mTabAlphaAnim = alphaAnimation;
        // Unlike animateView, the force here comes from SpringForceFactory with
        // VIEW_ANIM_RESPONSE_2.
        COUISpringForce force = SpringForceFactory.createSpringForce(end, 0.0f, VIEW_ANIM_RESPONSE_2);
        mTabAlphaAnim.A = force;
        mTabAlphaAnim.v();
    }

    public void startBackAnim(final View fromView, final View toView, final View tabView, final View tabEmptyView, boolean isLockTab, final View selectEmptyView) {
        // All four of these must be non-null or the call does nothing; tabEmptyView alone is
        // optional.
        if (fromView != null && toView != null && tabView != null && selectEmptyView != null) {
            // Blur progress runs from 0 to 1 on selectEmptyView only when drawer blur is supported
            // and the view is already visible.
            if (OplusBlurProperties.isSupportDrawerBlur() && selectEmptyView.getVisibility() == View.VISIBLE) {
                animateView(selectEmptyView, TAB_EMPTY, 0f, 1f, VIEW_ANIM_RESPONSE_2, MINIMAL_VISIBLE_CHANGE, null);
            }

            if (toView.getVisibility() == View.VISIBLE) {
                animateView(toView, COUIDynamicAnimation.z, 0f, 1f, VIEW_ANIM_RESPONSE_2, MINIMAL_VISIBLE_CHANGE, null);
            }

            // A locked tab is left as it is; only an unlocked tabView is animated.
            if (!isLockTab) {
                animateView(tabView, COUIDynamicAnimation.z, 0f, 1f, VIEW_ANIM_RESPONSE_2, MINIMAL_VISIBLE_CHANGE, null);
            }

            // fromView fades through SELECT_HIDE, so it turns GONE once its value reaches exactly
            // 0.
            animateView(fromView, SELECT_HIDE, 1f, 0f, VIEW_ANIM_RESPONSE_1, MINIMAL_VISIBLE_CHANGE, null);

            if (tabEmptyView != null) {
                animateView(tabEmptyView, COUIDynamicAnimation.z, 0f, 1f, VIEW_ANIM_RESPONSE_2, MINIMAL_VISIBLE_CHANGE, null);
            }
        }
    }

    public void startExitAnim(final View hideView, final View showView, final View menus, final View scrollView, boolean isLockTab, final View tabParentView) {
        // scrollView is the only optional view here; if any of the other four is null, nothing is
        // animated.
        if (hideView != null && showView != null && menus != null && tabParentView != null) {
            animateView(hideView, COUIDynamicAnimation.z, 1f, 0f, VIEW_ANIM_RESPONSE_1, MINIMAL_VISIBLE_CHANGE, new COUIDynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                    // Visibility is decided from showView when the spring ends, not when it
                    // starts, and the canceled flag is not consulted.
                    if (showView.getVisibility() == View.GONE) {
                        hideView.setVisibility(View.GONE);
                    }
                }
            });

            if (OplusBlurProperties.isSupportDrawerBlur() && tabParentView.getVisibility() == View.VISIBLE) {
                animateView(tabParentView, TAB_EMPTY, 1f, 0f, VIEW_ANIM_RESPONSE_1, MINIMAL_VISIBLE_CHANGE, new COUIDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        if (showView.getVisibility() == View.GONE) {
                            tabParentView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            if (!isLockTab) {
                animateView(menus, SELECT_HIDE, 1f, 0f, VIEW_ANIM_RESPONSE_1, MINIMAL_VISIBLE_CHANGE, new COUIDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        // SELECT_HIDE may already have made menus GONE at 0, so while showView is
                        // still shown the view is set back to VISIBLE.
                        if (showView.getVisibility() == View.GONE) {
                            menus.setVisibility(View.GONE);
                        } else {
                            menus.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            animateView(showView, COUIDynamicAnimation.z, 0f, 1f, VIEW_ANIM_RESPONSE_2, MINIMAL_VISIBLE_CHANGE, null);

            if (scrollView != null) {
                animateView(scrollView, SELECT_HIDE, 1f, 0f, VIEW_ANIM_RESPONSE_1, MINIMAL_VISIBLE_CHANGE, new COUIDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        if (showView.getVisibility() == View.GONE) {
                            scrollView.setVisibility(View.GONE);
                        } else {
                            scrollView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * A null view is ignored; otherwise a new tab alpha spring from start to end replaces the
     * tracked one.
     */
    public void tabAlphaUpdateAnim(View view, float start, float end) {
        if (view == null) {
            return;
        }

        tabAlphaUpdateViewAnim(view, start, end);
    }
}
