/*
 * Starts Animators for named views from row tables and keeps them from running twice at once.
 * setTables loads an open table and a close table. checkActionAnimator picks the rows whose first
 * cell matches a view key and starts each through addAnimatorEvent, as do the two add methods for
 * rows passed in directly. mListAnimators holds each started entry, deduplicated by view name plus
 * the action in cell 4, until its end callback removes it. mDisplayMap keeps the last requested
 * visibility per key ("0" hide, "1" show), which the end callback reads. A display of "20000"
 * skips visibility handling entirely, and any other value toggles the current visibility.
 */
package com.welrovan;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

import com.cyrolor.newinterface.BaseLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationDriver {
    /**
     * In-flight entries; an entry is added before its animator starts and removed in
     * onAnimationEnd.
     */
    private List<AllProperty> mListAnimators = new ArrayList<AllProperty>();
    private List<String[]> mListArrays = new ArrayList<String[]>();
    private List<String[]> mCloseListArrays = new ArrayList<String[]>();
    /**
     * Key to last requested display ("0" or "1"); a later show request can flip a pending hide
     * before it ends.
     */
    public Map<String, String> mDisplayMap = new HashMap<String, String>();
    private Handler handler;
    private Animator startParallelExecuteAnimators;
    public Handler animatorhandler = null;
    private BaseLogic mLogic;

    /**
     * @param mLogic the mLogic to set
     */
    public void setLogicInterface(BaseLogic mLogic) {
        this.mLogic = mLogic;
    }

    /**
     * Stays true until every started animator's end callback has fired and removed its entry.
     */
    public boolean isAnimatorRunning() {
        if (mListAnimators.size() > 0)
            return true;
        return false;
    }

    private class AllProperty {
        public String animateAct;
        public String viewname;
        public String display;
        public Animator animator;
        public View view;
    }

    public int checkActionAnimator(String strKey, View view, String Display) {
        int ret = 0;
        boolean flag = false;
        List<String[]> mTmpListArrays = mListArrays;
        String mTmpDisplay1 = "";
        String mTmpDisplay = null;
        // "20000": rows come from the open table, and no display is tracked or changed.
        if (!Display.equals("20000")) {
            if (Display.equals("0")) {
                // Hiding an already invisible view starts nothing and returns 0, but still records
                // "0".
                if (view.getVisibility() == View.INVISIBLE) {
                    mDisplayMap.put(strKey, "0");
                    return ret;
                } else
                    mTmpDisplay = "0";
            } else if (Display.equals("1")) {
                if (view.getVisibility() == View.VISIBLE) {
                    mDisplayMap.put(strKey, "1");
                    return ret;
                } else
                    mTmpDisplay = "1";
            } else {
                // Any other code toggles: a visible view is hidden ("0"), otherwise shown ("1").
                if (view.getVisibility() == View.VISIBLE)
                    mTmpDisplay = "0";
                else
                    mTmpDisplay = "1";
            }
            mDisplayMap.put(strKey, mTmpDisplay);
            // Hiding uses the close table and tags entries "0" so the end callback can hide the
            // view. Showing uses the open table with a null tag, and sets the view visible later.
            if (mTmpDisplay.equals("0"))
                mTmpListArrays = mCloseListArrays;
            else if (mTmpDisplay.equals("1")) {
                mTmpDisplay1 = mTmpDisplay;
                mTmpDisplay = null;
            }
        }

        if (mTmpListArrays.size() == 0)
            return ret;

        int findcount = 0;
        for (int i = 0; i < mTmpListArrays.size(); i++) {
            String[] tmp = mTmpListArrays.get(i);
            if (tmp.length <= 0)
                continue;

            if (!strKey.equals(tmp[0]))
                continue;

            // On a start, i-- makes the loop look at the same row again; findcount counts the
            // starts.
            flag = addAnimatorEvent(strKey, view, tmp, mTmpDisplay);
            if (flag) {
                i--;
                findcount++;
            }
        }

        if (findcount > 0) {
            // For a show, the view is made visible only if at least one animator started.
            if (mTmpDisplay1.equals("1")) {
                view.setVisibility(View.VISIBLE);
            }
            ret = 1;
        }
        return ret;
    }

    /**
     * Starts every given row for this key without matching cell 0 against strKey and without
     * visibility handling. It returns false in every case.
     */
    public boolean addActionAnimator(String strKey, View view, String[][] list) {
        if (list == null)
            return false;
        for (int i = 0; i < list.length; i++) {
            addAnimatorEvent(strKey, view, list[i], "20000");
        }

        return false;
    }

    public boolean addDisplayActionAnimator(String strKey, View view, String[][] list,
            String Display) {
        if (list == null)
            return false;
        String tmpDisplay = null;
        // Unlike checkActionAnimator, no early return when the view already has the requested
        // visibility.
        if (!Display.equals("20000")) {
            if (Display.equals("0")) {
                tmpDisplay = "0";
                mDisplayMap.put(strKey, "0");
            } else if (Display.equals("1")) {
                tmpDisplay = "1";
                mDisplayMap.put(strKey, "1");
            } else {
                if (view.getVisibility() == View.VISIBLE)
                    tmpDisplay = "0";
                else
                    tmpDisplay = "1";
            }
            mDisplayMap.put(strKey, tmpDisplay);

            // For a show, the view is made visible before its animators start, and the entries
            // carry a null tag so the end callback leaves visibility alone.
            if (tmpDisplay.equals("1")) {
                tmpDisplay = null;
                view.setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < list.length; i++) {
            addAnimatorEvent(strKey, view, list[i], tmpDisplay);
        }

        return false;
    }

    /**
     * Returns true only when it started a new animator. A second request with the same view name
     * and action (cell 4) is ignored while the first entry remains in mListAnimators. Rows need at
     * least 12 cells, with numeric cells 1 and 7 to 11, or indexing and parsing throw.
     */
    public Boolean addAnimatorEvent(String strKey, View view, String[] listInit, String Display) {
        AllProperty allProperty = new AllProperty();
        allProperty.viewname = strKey;
        allProperty.animateAct = listInit[4];
        boolean ref = false;

        if (!isRuning(allProperty)) {
            allProperty.view = view;

            Animator animator = getAnimator(view, listInit);
            allProperty.animator = animator;
            allProperty.display = Display;

            mListAnimators.add(allProperty);
            addListeners(animator);

            animator.start();
            return true;
        }
        return ref;
    }

    /**
     * Appends to the existing tables rather than replacing them, so repeated calls accumulate
     * rows.
     */
    public void setTables(String[][] listInit, String[][] listCloseInit, Handler handler) {
        if (listInit != null) {
            for (int i = 0; i < listInit.length; i++)
                mListArrays.add(listInit[i]);
        }

        if (listCloseInit != null) {
            for (int i = 0; i < listCloseInit.length; i++)
                mCloseListArrays.add(listCloseInit[i]);
        }

        this.handler = handler;
    }

    /**
     * Entries match on view name and action only, not on the view or animator object.
     */
    private boolean isAnimatorEqual(AllProperty oldValue, AllProperty newValue) {
        if (oldValue.viewname.equals(newValue.viewname)
                && oldValue.animateAct.equals(newValue.animateAct))
            return true;
        return false;
    }

    private void addListeners(Animator animator) {
        animator.addListener(new AnimationListerEnd() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                AllProperty tmpProperty = null;
                // Walks backwards so remove(i) does not skip the next entry. An Animator's cancel
                // also delivers onAnimationEnd, so cancelled entries are removed too.
                for (int i = mListAnimators.size() - 1; i >= 0; i--) {
                    tmpProperty = mListAnimators.get(i);
                    if (tmpProperty.animator.equals(arg0)) {
                        if (tmpProperty.display != null && tmpProperty.display.equals("0")) {
                            // If the key still asks for "0" the view is hidden; if a show request
                            // changed it to "1" meanwhile, the view's transforms are reset instead
                            // so it stays visible in its normal state.
                            if (mDisplayMap.get(tmpProperty.viewname).equals("0")) {
                                tmpProperty.view.setVisibility(View.INVISIBLE);
                            } else {
                                ReducedValue(tmpProperty);
                            }
                            tmpProperty.display = null;
                        }
                        mListAnimators.remove(i);
                    }
                }
            }
        });
    }

    /**
     * Restores zero translation, full alpha, unit scale and drawing, undoing what a hide animation
     * may have left on the view.
     */
    private void ReducedValue(AllProperty animatorProperty) {
        animatorProperty.view.setTranslationX(0);
        animatorProperty.view.setTranslationY(0);
        animatorProperty.view.setAlpha(1);
        animatorProperty.view.setWillNotDraw(false);
        animatorProperty.view.setScaleX(1);
        animatorProperty.view.setScaleY(1);
    }

    private void addAllProperty(String layoutName, int displayFlag, Animator animator) {
        AllProperty allProperty = new AllProperty();
        allProperty.animator = animator;
        this.mListAnimators.add(allProperty);

    }

    /**
     * Adapter with empty cancel, repeat and start callbacks, so a subclass only needs
     * onAnimationEnd.
     */
    abstract static class AnimationListerEnd implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator arg0) {
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

        @Override
        public void onAnimationStart(Animator arg0) {
        }
    }

    private Animator getAnimator(View view, String[] tableOpen) {
        Animator animator = null;
        if (tableOpen == null) {
            return animator;
        }

        float floatA, floatB;

        // Cells 10 and 11 are parsed as the two float values handed to the animator builder.
        String strA = tableOpen[10];
        String strB = tableOpen[11];

        floatA = Float.valueOf(strA).floatValue();
        floatB = Float.valueOf(strB).floatValue();

        Animator mAnimator = null;
        // The view's width and height are read now, so they are 0 if the view has not been laid
        // out yet.
        mAnimator = ViewUtil.AnimatorUtils.addAnimator(view, Integer.valueOf(tableOpen[1])
                .intValue(), -2, -2,
                tableOpen[4],
                tableOpen[5],
                tableOpen[6],
                Long.valueOf(tableOpen[7]).longValue(), Integer.valueOf(tableOpen[8]).intValue(),
                Integer.valueOf(tableOpen[9]).intValue(), view.getWidth(), view.getHeight(),
                new float[] {
                        floatA, floatB
                });
        return mAnimator;
    }

    private boolean isRuning(List<AllProperty> lis) {
        boolean ref = false;
        for (int i = 0; i < lis.size(); i++) {
            AllProperty allProperty = lis.get(i);
            if (allProperty.animator.isRunning())
                return true;
        }

        return ref;
    }

    /**
     * True when an entry with the same view name and action is still listed, whether or not its
     * animator is actually running.
     */
    private boolean isRuning(AllProperty allProperty) {
        boolean ref = false;
        for (int i = 0; i < mListAnimators.size(); i++) {
            AllProperty lis = mListAnimators.get(i);
            if (isAnimatorEqual(lis, allProperty))
                return true;
        }

        return ref;
    }
}
