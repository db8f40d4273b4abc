/*
 * Helpers for an Android screen that build property animators, bind child views to holder records,
 * push string-encoded content into those views and draw framed bitmaps. AnimatorUtils collects
 * animators in one static queue through its addAnimator overloads. startSerialExecuteAnimators or
 * startParallelExecuteAnimators then runs that batch and empties the queue, so adds must come
 * before the start call. The create and config methods find a child by id, record it in a
 * ControlHolder, set a GlaNative attribute object as its tag and resize it; the set...Content
 * methods later read that tag back. AnimListener relies on the static animation and handler set
 * through setAnimationDisappearLisenter.
 */
package com.welrovan;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrolor.ControlHolder;
import com.cyrolor.ViewHolder;
import com.cyrolor.newinterface.GlaNative;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {
    private static final String NAME = "share";
    /**
     * Callback and handler stored by setAnimationDisappearLisenter and read by AnimListener; both
     * are replaced together, and the listener clears animation after calling it once.
     */
    private static Animation animation;
    private static Handler handler;

    /**
     * Owns the static animators queue that every addAnimator overload appends to and that both
     * start methods drain. The queue spans calls, so animators added for one view are started
     * together with any others queued since the last start.
     */
    public static class AnimatorUtils {
        /**
         * Created lazily by instance(); holds animators in the order they were added, which is the
         * playing order for startSerialExecuteAnimators.
         */
        private static List<Animator> animators = null;

        /**
         * Every add method calls this first so the queue exists before anything is appended.
         */
        private static void instance() {
            if (animators == null) {
                animators = new ArrayList<Animator>();
            }
        }

        /**
         * Drops queued animators without starting them; does nothing if nothing was ever added.
         */
        public static void clearAnimators() {
            if (animators != null) {
                animators.clear();
            }
        }

        /**
         * loadAnimator add animator to the AnimatorUtils
         *
         * @param context context
         * @param Res     animator resources file
         */
        public static Animator addAnimator(Object view, Context context, int Res) {
            // The animator comes from an animator XML resource, gets the view as its target and is
            // always queued, whatever duration the resource sets. The same instance is returned so
            // the caller can attach listeners before the batch starts.
            instance();
            Animator animator = AnimatorInflater.loadAnimator(context, Res);
            animator.setTarget(view);
            animators.add(animator);
            return animator;
        }

        /**
         * Same as the resource overload, plus it moves the view's pivot to a percentage of the
         * given size before the batch starts. For example widthRate 50, heightRate 25, width 400
         * and height 200 give pivot (200, 50), so a scale or rotation in the resource turns around
         * that point.
         */
        public static Animator addAnimator(View view, Context context, int Res5, int widthRate, int heightRate, int width, int height) {
            instance();
            Animator animator = AnimatorInflater.loadAnimator(context, Res5);
            animator.setTarget(view);
            animators.add(animator);

            // The cast makes this float division; with integer division any rate below 100 would
            // become 0.
            float dex_x = ((float) widthRate / 100) * width;
            float dex_y = ((float) heightRate / 100) * height;
            view.setPivotX(dex_x);
            view.setPivotY(dex_y);
            // Redraw so the new pivot takes effect on the next frame.
            view.invalidate();
            return animator;
        }

        /**
         * ofFloat add animator to the animatorList
         *
         * @param interpolator increase interpolator
         * @param duration     animation duration
         * @param values       Smart indefinite parameter( 1-float)
         */
        public static Animator addAnimator(Object view, String propertyName, TimeInterpolator interpolator, long duration, float... values) {
            // Returns null and queues nothing when no values are given. With values, the animator
            // is built and returned in every case, but it only joins the queue when duration is
            // nonzero, so with a zero duration the caller must start it separately.
            instance();
            ObjectAnimator anim = null;
            if (values.length > 0) {
                anim = ObjectAnimator.ofFloat(view, propertyName, values);
                // A null interpolator keeps the animator's default timing.
                if (interpolator != null) {
                    anim.setInterpolator(interpolator);
                }
                if (duration != 0) {
                    anim.setDuration(duration);
                    animators.add(anim);
                }
            }
            return anim;
        }

        /**
         * Animates propertyName from param1 percent to param2 percent of the view size: of height
         * for translationY, of width for every other property. For example param1 25, param2 75
         * and width 400 animate from 100 to 300. Any valueType other than intType or floatType
         * returns null before any setting is applied; both accepted types build a float animator.
         */
        public static Animator addAnimator(Object view, long startDelay, int repeatMode, int repeatCount, String propertyName, String valueType, String interpolator, long duration,
                                           int widthRate, int heightRate, int width, int height, int param1, int param2) {
            instance();
            ObjectAnimator anim = null;
            float begin = 0;
            float end = 0;
            if (valueType.equals("intType") || valueType.equals("floatType")) {
                begin = (((float) param1) / 100) * width;
                end = (((float) param2) / 100) * width;
                // translationY overrides the width-based values computed just above.
                if (propertyName.equals("translationY")) {
                    begin = (((float) param1) / 100) * height;
                    end = (((float) param2) / 100) * height;
                }
                anim = ObjectAnimator.ofFloat(view, propertyName, begin, end);
            } else {
                return anim;
            }
            // Names map to Android interpolators; an unknown non-empty name falls back to
            // DecelerateInterpolator, while null or empty leaves the ValueAnimator default of
            // AccelerateDecelerate.
            if (!TextUtils.isEmpty(interpolator)) {
                TimeInterpolator animationInterpolator;
                if (interpolator.equals("AccelerateDecelerate")) {
                    animationInterpolator = new AccelerateDecelerateInterpolator();
                } else if (interpolator.equals("Accelerate")) {
                    animationInterpolator = new AccelerateInterpolator();
                } else if (interpolator.equals("Decelerate")) {
                    animationInterpolator = new DecelerateInterpolator();
                } else if (interpolator.equals("Anticipate")) {
                    animationInterpolator = new AnticipateInterpolator();
                } else if (interpolator.equals("AnticipateOvershoot")) {
                    animationInterpolator = new AnticipateOvershootInterpolator();
                } else if (interpolator.equals("Overshott")) {
                    animationInterpolator = new OvershootInterpolator();
                } else {
                    animationInterpolator = new DecelerateInterpolator();
                }

                anim.setInterpolator(animationInterpolator);
            }

            // Repeat settings apply only when repeatCount is -1 to 2 and repeatMode is above -2;
            // -1 is ValueAnimator.INFINITE, and a count of 3 or more leaves the animator playing
            // once.
            if (repeatCount > -2 && repeatMode > -2 && repeatCount <= 2) {
                anim.setRepeatMode(repeatMode);
                anim.setRepeatCount(repeatCount);
            }

            // Zero or negative delays are ignored, leaving the animator's own delay.
            if (startDelay > 0) {
                anim.setStartDelay(startDelay);
            }
            // Pivot placement and queuing both depend on a nonzero duration; with duration 0 the
            // animator is returned configured but not queued, and the pivot is left unchanged.
            if (duration != 0) {
                anim.setDuration(duration);
                // A negative rate or size skips the pivot move but the animator is still queued.
                // The target is cast to View only here, so a non-View target is accepted as long
                // as this branch is skipped.
                if (heightRate >= 0 && widthRate >= 0 && width >= 0 && height >= 0) {
                    float dex_x = ((float) widthRate / 100) * width;
                    float dex_y = ((float) heightRate / 100) * height;
                    ((View) view).setPivotX(dex_x);
                    ((View) view).setPivotY(dex_y);
                    ((View) view).invalidate();
                }
                animators.add(anim);
            }
            return anim;
        }

        /**
         * Builds an int or float animator straight from values instead of percentages. intType
         * reads exactly values[0] and values[1] as start and end ints. floatType passes all
         * values, so three or more give intermediate keyframes. The interpolator, repeat, delay,
         * pivot and queue rules are the same as in the percentage overload.
         */
        public static Animator addAnimator(Object view, long startDelay, int repeatMode, int repeatCount, String propertyName, String valueType, String interpolator, long duration,
                                           int widthRate, int heightRate, int width, int height, float... values) {
            instance();
            ObjectAnimator anim = null;
            if (values.length > 0) {
                if (valueType.equals("intType")) {
                    anim = ObjectAnimator.ofInt(view, propertyName, (int) values[0], (int) values[1]);
                } else if (valueType.equals("floatType")) {
                    anim = ObjectAnimator.ofFloat(view, propertyName, values);
                }
                if (!TextUtils.isEmpty(interpolator)) {
                    TimeInterpolator animationInterpolator;
                    if (interpolator.equals("AccelerateDecelerate")) {
                        animationInterpolator = new AccelerateDecelerateInterpolator();
                    } else if (interpolator.equals("Accelerate")) {
                        animationInterpolator = new AccelerateInterpolator();
                    } else if (interpolator.equals("Decelerate")) {
                        animationInterpolator = new DecelerateInterpolator();
                    } else if (interpolator.equals("Anticipate")) {
                        animationInterpolator = new AnticipateInterpolator();
                    } else if (interpolator.equals("AnticipateOvershoot")) {
                        animationInterpolator = new AnticipateOvershootInterpolator();
                    } else if (interpolator.equals("Overshott")) {
                        animationInterpolator = new OvershootInterpolator();
                    } else {
                        animationInterpolator = new DecelerateInterpolator();
                    }

                    anim.setInterpolator(animationInterpolator);
                }

                if (repeatCount > -2 && repeatMode > -2 && repeatCount <= 2) {
                    anim.setRepeatMode(repeatMode);
                    anim.setRepeatCount(repeatCount);
                }

                if (startDelay > 0) {
                    anim.setStartDelay(startDelay);
                }
                if (duration != 0) {
                    anim.setDuration(duration);
                    if (heightRate >= 0 && widthRate >= 0 && width >= 0 && height >= 0) {
                        float dex_x = ((float) widthRate / 100) * width;
                        float dex_y = ((float) heightRate / 100) * height;
                        ((View) view).setPivotX(dex_x);
                        ((View) view).setPivotY(dex_y);
                        ((View) view).invalidate();
                    }
                    animators.add(anim);
                }
            }
            return anim;
        }

        /**
         * Picks the properties that differ between row 1 (start) and row 2 (end) of values[0],
         * each row read as four columns. Slot 0 is translationY when column 3 differs; slot 1 is
         * translationX when column 0 or 2 differs; slot 2 is scaleX when column 0 minus column 2
         * differs; slot 3 is scaleY when column 1 minus column 3 differs. Unchosen slots stay
         * null. Example: start {0,0,100,50}, end {20,0,140,50} give translationX and scaleX
         * (widths -100 and -120).
         */
        private static String[] obtainAllAction(int width, int height, float[][]... values) {
            String[] propertyNames = new String[4];
            float w_start = (values[0][1][0] - values[0][1][2]);
            float w_end = (values[0][2][0] - values[0][2][2]);
            float h_start = (values[0][1][1] - values[0][1][3]);
            float h_end = (values[0][2][1] - values[0][2][3]);
            // translationY
            if (values[0][1][3] != values[0][2][3]) {
                propertyNames[0] = "translationY";
            }
            if (values[0][1][2] != values[0][2][2] || values[0][1][0] != values[0][2][0]) {
                propertyNames[1] = "translationX";
            }
            if (w_end != w_start) {
                propertyNames[2] = "scaleX";
            }
            if (h_start != h_end) {
                propertyNames[3] = "scaleY";
            }
            return propertyNames;
        }

        /**
         * Queues one animator per property chosen by obtainAllAction, so one call can add up to
         * four animators sharing delay, repeat, interpolator and duration;
         * startParallelExecuteAnimators runs them at once. The per-property return values are not
         * kept. When imageResource has more than one entry the view also gets a framed background
         * from createBitmap, which reads indexes 0 to 5, and the view must then be an ImageView.
         */
        public static void addAnimator(Object view, long startDelay, int repeatMode, int repeatCount, String valueType,
                                       String interpolator, long duration,
                                       int widthRate, int heightRate, int width, int height, Context context, int[] imageResource, float[][]... values) {
            instance();
            String[] wh = obtainAllAction(width, height, values);
            // A null view adds nothing, not even the background.
            if (view != null) {
                // wh holds the name of each property to animate, in the order translationY,
                // translationX, scaleX, scaleY, and null for the others; each is queued once.
                for (String property : wh) {
                    if (property != null) {
                        addAnimator(view, startDelay, repeatMode, repeatCount, property, valueType, interpolator, duration,
                                widthRate, heightRate, width, height, values);
                    }
                }
                if (imageResource != null && imageResource.length > 1) {
                    Bitmap tmp_bitmap = createBitmap(context, imageResource, width, height);
                    ((ImageView) view).setBackground(new BitmapDrawable(tmp_bitmap));
                }
            }
        }

        /**
         * Turns the coordinate table values[0] into start and end values for one property:
         * translations go through getValues, scaleX and scaleY through getValuesScale. Only those
         * four names get a float animator here. For floatType the interpolator, repeat, delay,
         * pivot and queue rules match the other overloads.
         */
        public static Animator addAnimator(Object view, long startDelay, int repeatMode, int repeatCount, String propertyName, String valueType, String interpolator, long duration,
                                           int widthRate, int heightRate, int width, int height, float[][]... values) {
            instance();
            ObjectAnimator anim = null;
            if (values.length > 0) {
                if (valueType.equals("intType")) {
                    anim = ObjectAnimator.ofInt(view, propertyName, 0, 1);
                    // intType animators are returned as they are, without settings and not queued
                    return anim;
                } else if (valueType.equals("floatType")) {
                    float dex_value[];
                    if (propertyName.equals("translationY") || propertyName.equals("translationX")) {
                        // 坐标一样就不播放
                        if (!isChange(values)) {
                            return anim;
                        } else {
                            // Offsets are measured from row 0, so the translation is relative to
                            // where row 0 places the view.
                            dex_value = getValues(view, propertyName, values);
                            anim = ObjectAnimator.ofFloat(view, propertyName, dex_value[0], dex_value[1]);
                        }

                    } else if (propertyName.equals("scaleX")) {
                        dex_value = getValuesScale(view, propertyName, values);
                        anim = ObjectAnimator.ofFloat(view, propertyName, dex_value[0], dex_value[1]);
                    } else if (propertyName.equals("scaleY")) {
                        dex_value = getValuesScale(view, propertyName, values);
                        anim = ObjectAnimator.ofFloat(view, propertyName, dex_value[0], dex_value[1]);
                    }
                }
                if (!TextUtils.isEmpty(interpolator)) {
                    TimeInterpolator animationInterpolator;
                    if (interpolator.equals("AccelerateDecelerate")) {
                        animationInterpolator = new AccelerateDecelerateInterpolator();
                    } else if (interpolator.equals("Accelerate")) {
                        animationInterpolator = new AccelerateInterpolator();
                    } else if (interpolator.equals("Decelerate")) {
                        animationInterpolator = new DecelerateInterpolator();
                    } else if (interpolator.equals("Anticipate")) {
                        animationInterpolator = new AnticipateInterpolator();
                    } else if (interpolator.equals("AnticipateOvershoot")) {
                        animationInterpolator = new AnticipateOvershootInterpolator();
                    } else if (interpolator.equals("Overshott")) {
                        animationInterpolator = new OvershootInterpolator();
                    } else {
                        animationInterpolator = new DecelerateInterpolator();
                    }

                    anim.setInterpolator(animationInterpolator);
                }

                if (repeatCount > -2 && repeatMode > -2 && repeatCount <= 2) {
                    anim.setRepeatMode(repeatMode);
                    anim.setRepeatCount(repeatCount);
                }

                if (startDelay > 0) {
                    anim.setStartDelay(startDelay);
                }
                if (duration != 0) {
                    anim.setDuration(duration);
                    if (heightRate >= 0 && widthRate >= 0 && width >= 0 && height >= 0) {
                        float dex_x = ((float) widthRate / 100) * width;
                        float dex_y = ((float) heightRate / 100) * height;
                        ((View) view).setPivotX(dex_x);
                        ((View) view).setPivotY(dex_y);
                        ((View) view).invalidate();
                    }
                    animators.add(anim);
                }
            }
            return anim;
        }

        /**
         * True as soon as any of the four columns differs between row 1 and row 2 of values[0];
         * false only when all four match. Each row must have at least four entries.
         */
        private static boolean isChange(float[][]... values) {
            for (int i = 0; i < 4; i++) {
                if (values[0][1][i] == values[0][2][i]) {
                    continue;
                } else {
                    return true;
                }
            }
            return false;
        }

        /**
         * ofInt add animator to the animatorList
         *
         * @param interpolator increase interpolator
         * @param duration     animation duration
         * @param values       Smart indefinite parameter( 1-int)
         */
        public static Animator addAnimator(Object view, String propertyName, TimeInterpolator interpolator, long duration,
                                           int... values) {
            // Int counterpart of the float overload: null when no values are given, queued only
            // when duration is nonzero.
            instance();
            ObjectAnimator anim = null;
            if (values.length > 0) {
                anim = ObjectAnimator.ofInt(view, propertyName, values);
                if (interpolator != null) {
                    anim.setInterpolator(interpolator);
                }
                if (duration != 0) {
                    anim.setDuration(duration);
                    animators.add(anim);
                }
            }
            return anim;
        }

        /**
         * start sequentially execute the animations
         *
         * @return return animatorSet
         */
        public static Animator startSerialExecuteAnimators() {
            // One queued animator is played alone, and two or more play one after another in queue
            // order; an empty queue still starts an empty set. The queue is emptied after starting
            // so the next batch begins fresh.
            AnimatorSet animatorSet = new AnimatorSet();
            if (animators != null && animators.size() > 0 && animators.size() < 2) {
                animatorSet.play(animators.get(0));
            } else if (animators != null && animators.size() >= 2) {
                animatorSet.playSequentially(animators);
            }
            animatorSet.start();
            animators.clear();
            return animatorSet;
        }

        /**
         * start parallel execute the animations
         *
         * @return return animatorSet
         */
        public static Animator startParallelExecuteAnimators() {
            // Same as the serial start, except all queued animators start together; each keeps its
            // own delay and duration.
            AnimatorSet animatorSet = new AnimatorSet();
            if (animators != null && animators.size() > 0 && animators.size() < 2) {
                animatorSet.play(animators.get(0));
            } else if (animators != null && animators.size() >= 2) {
                animatorSet.playTogether(animators);
            }
            animatorSet.start();
            animators.clear();
            return animatorSet;
        }
    }

    /**
     * Registers the callback that the next AnimListener end or cancel will fire; it replaces any
     * callback not yet fired.
     */
    public static void setAnimationDisappearLisenter(Handler handler, Animation animation) {
        ViewUtil.animation = animation;
        ViewUtil.handler = handler;
    }

    /**
     * Always returns a holder. It is filled and added to viewsList only when the id resolves to a
     * child of view and viewsList is not null; otherwise the holder stays empty and the list is
     * untouched.
     */
    public static ControlHolder findControlView(View view, String name, int id, List<ControlHolder> viewsList) {
        ControlHolder holder = new ControlHolder();
        if (view != null) {
            // 通过id查找当前子View
            View curView = view.findViewById(id);
            if (curView != null && viewsList != null) {
                holder.setView(curView);
                holder.setId(id);
                // Without a name the id's resource entry name is used, so an id declared as
                // @+id/btn_ok gives the name btn_ok.
                if (name == null) {
                    name = view.getResources().getResourceEntryName(id);
                }
                holder.setName(name);

                int i = 0;
                int duplicateIndex = -1;
                // A match needs both name and id equal. The first match is replaced in place, so
                // the list keeps its order and holds one holder per pair, while a new pair is
                // appended.
                for (ControlHolder controlHolder : viewsList) {
                    if (name.equals(controlHolder.getName()) && id == controlHolder.getId()) {
                        // 重复,不需要再添加
                        duplicateIndex = i;
                        break;
                    }
                    i++;
                }
                if (duplicateIndex == -1) {
                    viewsList.add(holder);
                    return holder;
                } else {
                    viewsList.set(duplicateIndex, holder);
                    return holder;
                }
            }
        }
        return holder;
    }

    /**
     * Returns start and end offsets for a translation, measured from row 0 of values[0]: column 0
     * for translationX, column 1 for translationY. Example: rows {100,40,..}, {100,40,..},
     * {160,10,..} give translationX 0 to 60 and translationY 0 to -30. Any other property name
     * yields {0, 0}, and view is not read.
     */
    public static float[] getValues(Object view, String propertyName, float[][]... values) {
        float[] start = new float[2];
        if ("translationX".equals(propertyName)) {
            start[0] = values[0][1][0] - values[0][0][0];
            start[1] = values[0][2][0] - values[0][0][0];
        } else if ("translationY".equals(propertyName)) {
            start[0] = values[0][1][1] - values[0][0][1];
            start[1] = values[0][2][1] - values[0][0][1];
        }
        return start;
    }

    /**
     * Scale factors come from sizes in values[0]: each width is column 0 minus column 2 and each
     * height is column 1 minus column 3, with row 0 as the reference size that counts as scale 1.
     * scaleX uses absolute widths, so the sign of the difference does not matter; scaleY keeps
     * signs. Equal start and end sizes leave the result at {0, 0}, and obtainAllAction does not
     * choose that property in that case.
     */
    public static float[] getValuesScale(Object view, String propertyName, float[][]... values) {
        float[] ff = new float[2];
        float w_start = (values[0][1][0] - values[0][1][2]);
        float w_end = (values[0][2][0] - values[0][2][2]);
        float h_start = (values[0][1][1] - values[0][1][3]);
        float h_end = (values[0][2][1] - values[0][2][3]);
        float h_src = (values[0][0][1] - values[0][0][3]);
        float w_src = (values[0][0][0] - values[0][0][2]);

        // scaleX
        if ("scaleX".equals(propertyName)) {
            // 缩放大小
            if (w_end != w_start && Math.abs(w_start) > Math.abs(w_end)) {
                ff[0] = Math.abs(w_start) / Math.abs(w_src);
                ff[1] = Math.abs(w_end) / Math.abs(w_src);
            } else if (w_end != w_start && Math.abs(w_start) < Math.abs(w_end)) {
                // 放大大小
                ff[0] = Math.abs(w_start) / Math.abs(w_src);
                ff[1] = Math.abs(w_end) / Math.abs(w_src);
            }
        }

        // scaleY
        if ("scaleY".equals(propertyName)) {
            // A shrinking height starts from the view's current scaleY rather than from the table,
            // and ends at end height over reference height. Example: reference 100, end 50 ends at
            // 0.5.
            if (h_end != h_start && Math.abs(h_start) > Math.abs(h_end)) {
                // 缩放
                ff[0] = ((View) view).getScaleY();
                ff[1] = h_end / h_src;
            } else if (h_end != h_start && Math.abs(h_start) < Math.abs(h_end)) {
                ff[0] = h_start / h_src;
                ff[1] = h_end / h_src;
            }
        }
        return ff;
    }

    /**
     * find a resource view by id ,and then add the view into the ControlHolder
     *
     * @param view             parent view
     * @param name             child view name
     * @param controlHolder
     * @param id               child view id
     * @param controlHolderList controlHolder list
     * @return return child view ,or return null
     */
    public static View findView(View view, String name, ControlHolder controlHolder, int id,
                                List<ControlHolder> controlHolderList) {
        // Returns the child found by id, or null when view is null or has no such child. The list
        // is only checked for null and nothing is added to it here. The new ViewHolder is named
        // after the resource entry when name is null, and it goes to controlHolder.setList when a
        // holder is given.
        View curView = null;
        if (view != null) {
            curView = view.findViewById(id);
            if (curView != null && controlHolderList != null) {
                ViewHolder viewItem = new ViewHolder();
                viewItem.setView(curView);
                viewItem.setId(id);
                if (name == null) {
                    name = view.getResources().getResourceEntryName(id);
                }
                viewItem.setName(name);

                if (controlHolder != null) {
                    controlHolder.setList(viewItem);
                }
            }
        }
        return curView;
    }

    /**
     * find a ControlHolder by it's name in the ControlHolder list
     *
     * @param name            name
     * @param controlHolderList ControlHolder
     * @return return the found ControlHolder, or null
     */
    public static ControlHolder getControlHolderByName(String name, List<ControlHolder> controlHolderList) {
        // Linear scan returning the first holder whose name matches; later holders with the same
        // name are never returned.
        ControlHolder holder = null;
        if (name != null && controlHolderList != null) {
            for (ControlHolder item : controlHolderList) {
                if (name.equals(item.getName())) {
                    holder = item;
                    break;
                }
            }
        }
        return holder;
    }

    /**
     * find a ViewHolder by it's name in the ControlHolder
     *
     * @param name            name
     * @param controlHolder ControlHolder
     * @return return the found ViewHolder, or null
     */
    public static ViewHolder getViewHolderByName(String name, ControlHolder controlHolder) {
        // Delegates to the holder's own lookup; a null name or holder returns null without calling
        // it.
        ViewHolder view = null;
        if (name != null && controlHolder != null) {
            view = controlHolder.getViewHolderByName(name);
        }
        return view;
    }

    /**
     * Stores normal and highlight image paths as an imagebuttonAttr tag. setImageContent later
     * casts this tag, so the tag has to be set first.
     */
    public static void setImageButtonTag(String a_imagepath, String a_hlimagepath, ImageView View) {
        GlaNative.imagebuttonAttr tmp_Attrs = new GlaNative.imagebuttonAttr();
        tmp_Attrs.a_imagepath = a_imagepath;
        tmp_Attrs.a_hlimagepath = a_hlimagepath;
        View.setTag(tmp_Attrs);
    }

    /**
     * Replaces the tag with a fresh imagebuttonAttr carrying the id and layout index. When
     * imagepath splits on '?' or '@' into more than three parts, part 0 becomes the normal path
     * and part 3 the highlight, e.g. "a?b@c?d" gives "a" and "d". Otherwise both paths are copied
     * from the old tag, which must already be an imagebuttonAttr. The whole imagepath string, not
     * a parsed part, goes to directRefreshImage unless it is exactly "$#$".
     */
    public static void setImageContent(String imagepath, int a_id, int a_layoutindex, ImageView View, int imageindex) {
        GlaNative.imagebuttonAttr Attrs = (GlaNative.imagebuttonAttr) View.getTag();
        GlaNative.imagebuttonAttr tmp_Attrs = new GlaNative.imagebuttonAttr();
        tmp_Attrs.a_id = a_id;
        tmp_Attrs.a_layoutindex = a_layoutindex;
        String[] array = imagepath.split("[?@?]");
        if (array.length > 3) {
            tmp_Attrs.a_imagepath = array[0];
            tmp_Attrs.a_hlimagepath = array[3];
        } else {
            tmp_Attrs.a_imagepath = Attrs.a_imagepath;
            tmp_Attrs.a_hlimagepath = Attrs.a_hlimagepath;
        }
        View.setTag(tmp_Attrs);
        if (!imagepath.equals("$#$")) {
            GlaNative.directRefreshImage(imagepath, View, imageindex);
        }
    }

    /**
     * Creates the checkboxAttr tag that setCheckBoxContent reads back; it later shows a_imagepath
     * when unchecked and a_hlimagepath when checked.
     */
    public static void setCheckBoxTag(boolean a_touchenable, boolean a_checked, String a_imagepath,
                                      String a_hlimagepath, ImageView View) {
        GlaNative.checkboxAttr tmp_Attrs = new GlaNative.checkboxAttr();
        tmp_Attrs.a_touchenable = a_touchenable;
        tmp_Attrs.a_checked = a_checked;
        tmp_Attrs.a_imagepath = a_imagepath;
        tmp_Attrs.a_hlimagepath = a_hlimagepath;
        View.setTag(tmp_Attrs);
    }

    /**
     * Gives the TextView an empty textviewAttr tag.
     */
    public static void setTextTag(TextView View) {
        GlaNative.textviewAttr tmp_Attrs = new GlaNative.textviewAttr();
        View.setTag(tmp_Attrs);
    }

    /**
     * "false" and "true" only change the checked state and keep both stored paths. Any other
     * string keeps the old state and may replace the paths using the same split as
     * setImageContent. The tag must have been set by setCheckBoxTag first, because the touch flag
     * and paths are copied from it.
     */
    public static void setCheckBoxContent(String imagepath, int a_id, int a_layoutindex, ImageView View, int imageindex) {
        GlaNative.checkboxAttr Attrs = (GlaNative.checkboxAttr) View.getTag();
        GlaNative.checkboxAttr tmp_Attrs = new GlaNative.checkboxAttr();
        tmp_Attrs.a_id = a_id;
        tmp_Attrs.a_layoutindex = a_layoutindex;
        tmp_Attrs.a_touchenable = Attrs.a_touchenable;
        tmp_Attrs.a_imagepath = Attrs.a_imagepath;
        tmp_Attrs.a_hlimagepath = Attrs.a_hlimagepath;
        if (imagepath.equals("false")) {
            tmp_Attrs.a_checked = false;
        } else if (imagepath.equals("true")) {
            tmp_Attrs.a_checked = true;
        } else {
            tmp_Attrs.a_checked = Attrs.a_checked;
            String[] array = imagepath.split("[?@?]");
            if (array.length > 3) {
                tmp_Attrs.a_imagepath = array[0];
                tmp_Attrs.a_hlimagepath = array[3];
            }
        }
        View.setTag(tmp_Attrs);

        // An empty string is forwarded unchanged. Otherwise the image shown is the highlight path
        // when checked and the normal path when not, so "true" shows the stored highlight image.
        if (imagepath.equals("")) {
            GlaNative.directRefreshImage(imagepath, View, imageindex);
        } else if (tmp_Attrs.a_checked) {
            GlaNative.directRefreshImage(tmp_Attrs.a_hlimagepath, View, imageindex);
        } else {
            GlaNative.directRefreshImage(tmp_Attrs.a_imagepath, View, imageindex);
        }
    }

    /**
     * Finds and registers the child through findControlView, then resizes it as an ImageView
     * inside a RelativeLayout: type 1 uses GlaNative.ChangeLineLayout with offsetId, and any other
     * type uses ChangeLayout. The layout and listener steps run only when the holder yields a
     * non-null view.
     */
    public static ControlHolder createControlView(View curView, int offsetId, int type, Context context,
                                                  View.OnClickListener listener, String name, int id, String string, List<ControlHolder> controlHolderList,
                                                  int textType) {
        ControlHolder controlHolder = findControlView(curView, name, id, controlHolderList);
        ImageView imageView = (ImageView) controlHolder.getView();
        if (imageView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            if (type == 1) {
                layoutParams = GlaNative.ChangeLineLayout(context, layoutParams, textType, string, offsetId, type);
                imageView.setLayoutParams(layoutParams);
            } else {
                layoutParams = GlaNative.ChangeLayout(context, layoutParams, textType, string);
                imageView.setLayoutParams(layoutParams);
            }
            // The parameter type makes this test true for any non-null listener, so it only
            // filters out null. A listener that also implements OnLongClickListener is attached
            // for long clicks too.
            if (listener instanceof View.OnClickListener) {
                imageView.setOnClickListener(listener);
            }
            if (listener instanceof View.OnLongClickListener) {
                imageView.setOnLongClickListener((View.OnLongClickListener) listener);
            }
        }
        return controlHolder;
    }

    /**
     * Same find-and-resize as createControlView, but it registers the child in controlHolder
     * through findView instead of adding a holder to the list. curView must contain an ImageView
     * with this id inside a RelativeLayout, because the found view is cast and its layout params
     * are read directly.
     */
    public static ImageView configImageView(View curView, int offsetId, int type, Context context, String name, ControlHolder controlHolder, int id,
                                            String string, List<ControlHolder> controlHolderList, int textType) {
        ImageView imageView = (ImageView) findView(curView, name, controlHolder, id, controlHolderList);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        if (type == 1) {
            layoutParams = GlaNative.ChangeLineLayout(context, layoutParams, textType, string, offsetId, type);
            imageView.setLayoutParams(layoutParams);
        } else {
            layoutParams = GlaNative.ChangeLayout(context, layoutParams, textType, string);
            imageView.setLayoutParams(layoutParams);
        }
        return imageView;
    }

    /**
     * After configuring, it adds an imageAttr tag; index is stored as the tag's a_imageradian
     * value.
     */
    public static ImageView createImageView(View curView, int offsetId, int type, Context context, ControlHolder controlHolder, String name, int id,
                                            String string, List<ControlHolder> controlHolderList, int textType, int index, String imagepath) {
        ImageView imageView = configImageView(curView, offsetId, type, context, name, controlHolder, id, string, controlHolderList, textType);
        setImageTag(imageView, imagepath, index);
        return imageView;
    }

    /**
     * Configures the view and gives it the checkbox tag that setCheckBoxContent needs.
     */
    public static ImageView createCheckView(View curView, int offsetId, int type, Context context, ControlHolder controlHolder, String name, int id,
                                            String string, List<ControlHolder> controlHolderList, int textType, boolean touchEnable, boolean checked, String imagePath,
                                            String hlImagePath) {
        ImageView imageView = configImageView(curView, offsetId, type, context, name, controlHolder, id, string, controlHolderList, textType);
        setCheckBoxTag(touchEnable, checked, imagePath, hlImagePath, imageView);
        return imageView;
    }

    /**
     * Configures the view and gives it the image button tag that setImageContent needs.
     */
    public static ImageView createImageButtonView(View curView, int offsetId, int type, Context context, ControlHolder controlHolder,
                                                  String name, int id, String string, List<ControlHolder> controlHolderList, int textType, String imagePath, String hlImagePath) {
        ImageView imageView = configImageView(curView, offsetId, type, context, name, controlHolder, id, string, controlHolderList, textType);
        setImageButtonTag(imagePath, hlImagePath, imageView);
        return imageView;
    }

    /**
     * Text views get an empty textviewAttr tag and, when textType is 1, the selected state. Layout
     * follows type as for the image views, but it is computed from the view's current text size
     * instead of from string.
     */
    public static TextView createTextView(View curView, int offsetId, int type, ControlHolder controlHolder, String name, int id,
                                          List<ControlHolder> controlHolderList, int textType) {
        TextView textView = (TextView) findView(curView, name, controlHolder, id, controlHolderList);
        setTextTag(textView);
        if (textType == 1) {
            textView.setSelected(true);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        if (type == 1) {
            layoutParams = GlaNative.ChangeLineTextViewLayout(layoutParams, textView, offsetId, type, textView.getTextSize());
            textView.setLayoutParams(layoutParams);
        } else {
            layoutParams = GlaNative.ChangeTextViewLayout(layoutParams, textView, textView.getTextSize());
            textView.setLayoutParams(layoutParams);
        }
        return textView;
    }

    /**
     * Seek arcs pass layout text type 2 and take no textType parameter; otherwise they follow the
     * image views' type rule.
     */
    public static SeekArc createSeekArcView(View curView, int offsetId, int type, Context context, ControlHolder controlHolder, String name, int id,
                                            String string, List<ControlHolder> controlHolderList) {
        SeekArc seekArc = (SeekArc) findView(curView, name, controlHolder, id, controlHolderList);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekArc.getLayoutParams();
        if (type == 1) {
            layoutParams = GlaNative.ChangeLineLayout(context, layoutParams, 2, string, offsetId, type);
            seekArc.setLayoutParams(layoutParams);
        } else {
            layoutParams = GlaNative.ChangeLayout(context, layoutParams, 2, string);
            seekArc.setLayoutParams(layoutParams);
        }
        return seekArc;
    }

    /**
     * Same as createSeekArcView for a SeekBar child.
     */
    public static SeekBar createSeekBarView(View curView, int offsetId, int type, Context context, ControlHolder controlHolder, String name, int id,
                                            String string, List<ControlHolder> controlHolderList) {
        SeekBar seekBar = (SeekBar) findView(curView, name, controlHolder, id, controlHolderList);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        if (type == 1) {
            layoutParams = GlaNative.ChangeLineLayout(context, layoutParams, 2, string, offsetId, type);
            seekBar.setLayoutParams(layoutParams);
        } else {
            layoutParams = GlaNative.ChangeLayout(context, layoutParams, 2, string);
            seekBar.setLayoutParams(layoutParams);
        }
        return seekBar;
    }


    /**
     * Content strings are split on the literal "?**?". "color?**?#FF0000" sets only the text
     * color. "Hi?**?setselected?**?true" sets the text "Hi" and the selected state, and
     * "setenabled" in the middle part sets enabled instead; any third part other than true,
     * ignoring case, gives false. Anything else becomes the text as a whole, and "$#$" leaves the
     * view unchanged.
     */
    public static void setTextViewContent(String itemString, int a_id, int a_layoutindex, TextView view) {
        GlaNative.textviewAttr Attrs = (GlaNative.textviewAttr) view.getTag();
        GlaNative.textviewAttr tmp_Attrs = new GlaNative.textviewAttr();
        tmp_Attrs.a_id = a_id;
        tmp_Attrs.a_layoutindex = a_layoutindex;
        // Color.parseColor throws IllegalArgumentException for a color it cannot read; catching it
        // keeps the view's old color.
        try {
            if (!itemString.equals("$#$")) {
                // color?**?xxxxxxxxxxxx
                String[] array1 = itemString.split("\\?\\*\\*\\?");
                if (array1.length > 1 && array1[0].startsWith("color")) {
                    view.setTextColor(Color.parseColor(array1[1]));
                } else if (array1.length > 2 && (array1[1].startsWith("setselected") || array1[1].startsWith("setenabled"))) {
                    view.setText(array1[0]);
                    if (array1[1].startsWith("setselected")) {
                        view.setSelected(Boolean.valueOf(array1[2]));
                    } else {
                        view.setEnabled(Boolean.valueOf(array1[2]));
                    }
                } else {
                    view.setText(itemString);
                }
            }
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Stores imagePath and imageRadian in a new imageAttr tag, replacing any previous tag.
     */
    public static void setImageTag(ImageView View, String imagePath, int imageRadian) {
        GlaNative.imageAttr tmp_Attrs = new GlaNative.imageAttr();
        tmp_Attrs.a_imagepath = imagePath;
        tmp_Attrs.a_imageradian = imageRadian;
        View.setTag(tmp_Attrs);
    }

    /**
     * "$#$" skips the refresh and only turns an INVISIBLE view VISIBLE; a GONE view stays GONE.
     * Other strings go straight to GlaNative.directRefreshImage.
     */
    public static void setImageViewContent(String itemString, ImageView View, int imageIndex) {
        if (!itemString.equals("$#$")) {
            GlaNative.directRefreshImage(itemString, View, imageIndex);
        } else if (View.getVisibility() == View.INVISIBLE) {
            View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set content for the SeekArc,(itemString="#24#"setMax; itemString="24"setProgress)
     *
     * @param itemString
     * @param View
     */
    public static void setSeekArcViewContent(String itemString, SeekArc View) {
        // Every '#' is removed before the maximum is parsed, so "#24#" and "24#" both set max 24.
        // A string that is not an integer after that, including an empty one, is ignored through
        // the caught NumberFormatException.
        try {
            if (!itemString.equals("$#$")) {
                if (itemString.contains("#")) {
                    View.setMax(Integer.parseInt(itemString.replaceAll("#", "")));
                } else {
                    View.setProgress(Integer.parseInt(itemString));
                }
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Same rules as setSeekArcViewContent, for a SeekBar.
     */
    public static void setSeekBarViewContent(String itemString, SeekBar View) {
        try {
            if (!itemString.equals("$#$")) {
                if (itemString.contains("#")) {
                    View.setMax(Integer.parseInt(itemString.replaceAll("#", "")));
                } else {
                    View.setProgress(Integer.parseInt(itemString));
                }
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Stored in the private preferences file "share" and written with apply, which updates memory
     * at once and writes to disk in the background.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Reads from the same "share" file; a missing key returns an empty string, so callers cannot
     * tell a missing key from a stored empty one.
     */
    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Looks up an id resource by name in the app's own package. getIdentifier returns 0 when no
     * such name exists, and any exception also leaves 0, so 0 means not found.
     */
    public static int getViewIDbyName(Context context, String name) {
        int ID = 0;
        try {
            ID = context.getResources().getIdentifier(name, "id", context.getPackageName());
        } catch (Exception e) {

        }
        return ID;
    }

    /**
     * Draws a frame bitmap of width by height. imageResource[0] to [3] go at the top-left,
     * top-right, bottom-left and bottom-right corners; [4] is repeated along the top and bottom
     * edges and [5] along the left and right edges. The interior of the new ARGB_8888 bitmap stays
     * transparent. The array needs at least six entries.
     */
    public static Bitmap createBitmap(Context context, int[] imageResource, int width, int height) {
        boolean b_resize_bitmap = false;
        double scale = 0.0;
        int v_width = width;
        int v_height = height;
        int scale_times = 2;

        Drawable drawable_light_d1 = context.getResources().getDrawable(imageResource[4]);
        Drawable drawable_light_d2 = context.getResources().getDrawable(imageResource[5]);

        Drawable drawable_d1 = context.getResources().getDrawable(imageResource[0]);
        Drawable drawable_d2 = context.getResources().getDrawable(imageResource[1]);
        Drawable drawable_d3 = context.getResources().getDrawable(imageResource[2]);
        Drawable drawable_d4 = context.getResources().getDrawable(imageResource[3]);

        // Corner bounds use each drawable's own size, pinned to the matching corner of the target
        // area.
        Rect f_rect = new Rect(0, 0, drawable_d1.getMinimumWidth(), drawable_d1.getIntrinsicHeight());
        Rect r_rect = new Rect(0 + v_width - drawable_d2.getMinimumWidth(), 0, v_width,
                drawable_d2.getIntrinsicHeight());
        Rect f_xia_rect = new Rect(0, v_height - drawable_d3.getIntrinsicHeight(),
                drawable_d3.getIntrinsicWidth(), v_height);
        Rect r_xia_rect = new Rect(0 + v_width - drawable_d4.getIntrinsicWidth(),
                v_height - drawable_d4.getIntrinsicHeight(), v_width, v_height);

        drawable_d1.setBounds(f_rect);
        drawable_d2.setBounds(r_rect);
        drawable_d3.setBounds(f_xia_rect);
        drawable_d4.setBounds(r_xia_rect);

        int d1_h_width_1 = drawable_light_d1.getIntrinsicWidth();
        int d1_h_height_1 = drawable_light_d1.getIntrinsicHeight();

        int d1_h_width_2 = drawable_light_d2.getIntrinsicWidth();
        int d1_h_height_2 = drawable_light_d2.getIntrinsicHeight();

        Bitmap bitmapNew = null;
        // Drawing at the given width needs room for the top-left corner, one top tile and the
        // top-right corner side by side. Example: corners 20 wide and a tile 10 wide need 50, so a
        // width of 40 draws at 80 instead.
        if (drawable_d1.getIntrinsicWidth() + d1_h_width_1 + drawable_d2.getIntrinsicWidth() <= v_width) {
            bitmapNew = Bitmap.createBitmap(v_width, v_height, Bitmap.Config.ARGB_8888);
        } else {
            // too small for the border pieces: draw at double size and scale down afterwards
            b_resize_bitmap = true;
            v_width = width * scale_times;
            v_height = height * scale_times;
            System.out.println("createBitmap:" + width + "  " + height);
            bitmapNew = Bitmap.createBitmap(v_width, v_height, Bitmap.Config.ARGB_8888);

            // Corner bounds are recomputed because the right and bottom corners depend on the
            // doubled size.
            f_rect = new Rect(0, 0, drawable_d1.getIntrinsicWidth(), drawable_d1.getIntrinsicHeight());
            r_rect = new Rect(0 + v_width - drawable_d2.getIntrinsicWidth(), 0, v_width,
                    drawable_d2.getIntrinsicHeight());
            f_xia_rect = new Rect(0, v_height - drawable_d3.getIntrinsicHeight(),
                    drawable_d3.getIntrinsicWidth(), v_height);
            r_xia_rect = new Rect(0 + v_width - drawable_d4.getIntrinsicWidth(),
                    v_height - drawable_d4.getIntrinsicHeight(), v_width, v_height);
            drawable_d1.setBounds(f_rect);
            drawable_d2.setBounds(r_rect);
            drawable_d3.setBounds(f_xia_rect);
            drawable_d4.setBounds(r_xia_rect);
        }
        Canvas canvas = new Canvas(bitmapNew);
        drawable_d1.draw(canvas);
        drawable_d2.draw(canvas);
        drawable_d3.draw(canvas);
        drawable_d4.draw(canvas);

        // Tiles fill the span inside one tile width at each end. Example: with v_width 105 and a
        // tile 10 wide, (105 - 20) / 10 gives 8 tiles covering x 10 to 90, and the remainder 5
        // adds one more tile shifted right by 5, covering 85 to 95.
        int count_withd = (v_width - 2 * d1_h_width_1) / d1_h_width_1;
        // Vertical tiles use the height of imageResource[5] for both the count and the end
        // margins.
        int count_height = (v_height - 2 * d1_h_height_2) / d1_h_height_2;

        int additionalcorrection_h = (v_width - 2 * d1_h_width_1) % d1_h_width_1;
        int additionalcorrection_v = (v_height - 2 * d1_h_height_2) % d1_h_height_2;

        for (int i = 1; i <= count_withd; i++) {
            Rect itemRect = new Rect(0 + d1_h_width_1 * i, 0, d1_h_width_1 * i + d1_h_width_1,
                    drawable_light_d1.getIntrinsicHeight());
            drawable_light_d1.setBounds(itemRect);
            drawable_light_d1.draw(canvas);
            if (i == count_withd && additionalcorrection_h > 0) {
                Rect itemLastRect = new Rect(0 + d1_h_width_1 * i + additionalcorrection_h, 0,
                        d1_h_width_1 * i + d1_h_width_1 + additionalcorrection_h,
                        drawable_light_d1.getIntrinsicHeight());
                drawable_light_d1.setBounds(itemLastRect);
                drawable_light_d1.draw(canvas);
            }
        }

        // Same tiles along the bottom edge, aligned to the bitmap's bottom.
        for (int i = 1; i <= count_withd; i++) {
            Rect itemRect = new Rect(0 + d1_h_width_1 * i, v_height - d1_h_height_1, d1_h_width_1 * i + d1_h_width_1,
                    v_height);
            drawable_light_d1.setBounds(itemRect);
            drawable_light_d1.draw(canvas);
            if (i == count_withd && additionalcorrection_h > 0) {
                Rect itemLastRect = new Rect(0 + d1_h_width_1 * i + additionalcorrection_h,
                        v_height - d1_h_height_1, d1_h_width_1 * i + d1_h_width_1 + additionalcorrection_h, v_height);
                drawable_light_d1.setBounds(itemLastRect);
                drawable_light_d1.draw(canvas);
            }
        }

        // Left edge, stepping down one tile height at a time from the first tile height.
        for (int i = 1; i <= count_height; i++) {
            Rect itemRect = new Rect(0, i * d1_h_height_2, d1_h_width_2, d1_h_height_2 * i + d1_h_height_2);
            drawable_light_d2.setBounds(itemRect);
            drawable_light_d2.draw(canvas);
            if (i == count_height && additionalcorrection_v > 0) {
                Rect itemLastRect = new Rect(0, d1_h_height_2 * i + additionalcorrection_v,
                        d1_h_width_2, d1_h_height_2 * i + d1_h_height_2 + additionalcorrection_v);
                drawable_light_d2.setBounds(itemLastRect);
                drawable_light_d2.draw(canvas);
            }
        }

        // Right edge, aligned to the bitmap's right side.
        for (int i = 1; i <= count_height; i++) {
            Rect itemRect = new Rect(v_width - d1_h_width_2, i * d1_h_height_2, v_width, d1_h_height_2 * i + d1_h_height_2);
            drawable_light_d2.setBounds(itemRect);
            drawable_light_d2.draw(canvas);
            if (i == count_height && additionalcorrection_v > 0) {
                Rect itemLastRect = new Rect(v_width - d1_h_width_2, d1_h_height_2 * i + additionalcorrection_v,
                        v_width, d1_h_height_2 * i + d1_h_height_2 + additionalcorrection_v);
                drawable_light_d2.setBounds(itemLastRect);
                drawable_light_d2.draw(canvas);
            }
        }

        // Only the doubled case is scaled. Both ratios are 0.5 there, so the bitmap returns to
        // width by height; taking the smaller ratio keeps the aspect ratio.
        if (b_resize_bitmap) {
            Matrix m = new Matrix();
            double scale_width = (double) width / v_width;
            double scale_height = (double) height / v_height;
            if (scale_width > scale_height) {
                scale = scale_height;
            } else
                scale = scale_width;

            m.setScale((float) scale, (float) scale);
            bitmapNew = Bitmap.createBitmap(bitmapNew, 0, 0, v_width, v_height, m, true);
        }

        return bitmapNew;
    }

    /**
     * Renders the view's current drawing into a new bitmap of its current size. The view must
     * already be laid out, because Bitmap.createBitmap rejects a zero width or height.
     */
    public static Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Attach to an animator or set so the registered Animation disappears when it finishes or is
     * cancelled. The callback is posted to the stored handler 1 ms later instead of running inside
     * the animator callback.
     */
    public static class AnimListener implements Animator.AnimatorListener {

        /**
         * A cancelled Android animator also reports onAnimationEnd, so two runnables can be
         * posted. The first calls disappear and clears the static field, and the null check inside
         * run makes the second do nothing.
         */
        @Override
        public void onAnimationCancel(Animator animator) {
            if (animation != null) {
                // handler is used whenever animation is non-null; setAnimationDisappearLisenter
                // sets both together, so it must be given a non-null handler.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (animation != null) {
                            animation.disappear();
                        }
                        animation = null;
                    }
                }, 1);
            }
        }

        /**
         * Normal completion path. Because animation is cleared after the call, the callback runs
         * once per setAnimationDisappearLisenter call, not once per animator that carries this
         * listener.
         */
        @Override
        public void onAnimationEnd(Animator animator) {
            if (animation != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (animation != null) {
                            animation.disappear();
                        }
                        animation = null;
                    }
                }, 1);
            }
        }

        /**
         * Repeats and starts need no action.
         */
        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        @Override
        public void onAnimationStart(Animator animator) {

        }
    }

    /**
     * Single callback that AnimListener invokes once the watched animation ends or is cancelled.
     */
    public static interface Animation {
        public void disappear();
    }
}
