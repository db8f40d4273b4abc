/*
 * Holds typed references to one pager item of the taskbar guide: an animation view, a title and a
 * summary text view, and a scroll container with a maximum height, under a LinearLayoutCompat
 * root. The inflate overloads inflate the item layout and pass it to bind. bind looks up the four
 * children one after another and throws with the id of the first one not found. No holder is built
 * until all four lookups have succeeded.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.android.launcher3.R;
import com.garberex.appcompat.statement.COUIMaxHeightScrollView;
import com.garberex.appcompat.textview.COUITextView;
import com.oplus.anim.EffectiveAnimationView;

import viewutil.ViewFinder;

public final class TaskbarGuidePagePagerItemBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final EffectiveAnimationView animationView;

    @NonNull
    public final COUITextView guideTipsTvSummary;

    @NonNull
    public final COUITextView guideTipsTvTitle;

    @NonNull
    public final COUIMaxHeightScrollView scrollTextView;

    /**
     * Only bind calls this, after null-checking each child.
     */
    private TaskbarGuidePagePagerItemBinding(@NonNull LinearLayoutCompat rootView, @NonNull EffectiveAnimationView animationView, @NonNull COUITextView guideTipsTvSummary, @NonNull COUITextView guideTipsTvTitle, @NonNull COUIMaxHeightScrollView scrollTextView) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.guideTipsTvSummary = guideTipsTvSummary;
        this.guideTipsTvTitle = guideTipsTvTitle;
        this.scrollTextView = scrollTextView;
    }

    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskbarGuidePagePagerItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the item root is neither attached nor given parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskbarGuidePagePagerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the item root, which bind expects, even
        // when the caller asks for attachment.
        View root = inflater.inflate(R.layout.taskbar_guide_page_pager_item, parent, false);
        // A true flag with a null parent makes addView throw a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskbarGuidePagePagerItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // The lookup order decides which id is reported. If both text views are absent, the
        // summary id is named, because it is checked before the title.
        missingId: {
            id = R.id.animation_view;
            EffectiveAnimationView animationView = (EffectiveAnimationView) ViewFinder.findChildViewById(id, rootView);
            if (animationView == null) {
                break missingId;
            }

            id = R.id.guide_tips_tv_summary;
            COUITextView guideTipsTvSummary = (COUITextView) ViewFinder.findChildViewById(id, rootView);
            if (guideTipsTvSummary == null) {
                break missingId;
            }

            id = R.id.guide_tips_tv_title;
            COUITextView guideTipsTvTitle = (COUITextView) ViewFinder.findChildViewById(id, rootView);
            if (guideTipsTvTitle == null) {
                break missingId;
            }

            id = R.id.scroll_text_view;
            COUIMaxHeightScrollView scrollTextView = (COUIMaxHeightScrollView) ViewFinder.findChildViewById(id, rootView);
            if (scrollTextView == null) {
                break missingId;
            }

            // The cast to LinearLayoutCompat happens only here, so a wrong root type shows up as a
            // ClassCastException after all four children were found.
            return new TaskbarGuidePagePagerItemBinding((LinearLayoutCompat) rootView, animationView, guideTipsTvSummary, guideTipsTvTitle, scrollTextView);
        }
        // Builds the message from the resource name of the id that was current when the block was
        // left.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
