/*
 * Gives typed access to the taskbar type recommendation layout. Its root view holds two option
 * texts, two radio buttons in a radio group, two animation views, and two constraint containers
 * for the animations and the texts. The inflate overloads lead to bind, which looks up nine
 * children by id in a fixed order. bind casts the root only after every lookup succeeds and throws
 * with the first missing id. The root is stored twice, as the private rootView and as the public
 * taskbarTypeRecommendViewLayout field, and both hold the same instance.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.guide.TaskbarTypeRecommendView;
import com.garberex.appcompat.textview.COUITextView;
import com.oplus.anim.EffectiveAnimationView;

import viewutil.ViewFinder;

public final class TaskbarTypeRecommendContentLayoutBinding {
    @NonNull
    private final TaskbarTypeRecommendView rootView;

    @NonNull
    public final COUITextView floatTypeText;

    @NonNull
    public final COUITextView residentTypeText;

    /**
     * Named as it stands in the layout id taskbar_float_type_botton. Renaming the field alone
     * would break callers that use this name.
     */
    @NonNull
    public final RadioButton taskbarFloatTypeBotton;

    @NonNull
    public final EffectiveAnimationView taskbarFloatTypeJson;

    @NonNull
    public final ConstraintLayout taskbarJsonAnim;

    @NonNull
    public final RadioGroup taskbarRadioGroup;

    @NonNull
    public final RadioButton taskbarResidentTypeBotton;

    @NonNull
    public final EffectiveAnimationView taskbarResidentTypeJson;

    @NonNull
    public final ConstraintLayout taskbarText;

    /**
     * Same object as the private root. It is filled from the root cast in bind, not from a child
     * lookup.
     */
    @NonNull
    public final TaskbarTypeRecommendView taskbarTypeRecommendViewLayout;

    /**
     * Eleven references, ten of them distinct objects, because the root is passed as both the
     * first and the last argument. Only bind calls this, once all nine children are found.
     */
    private TaskbarTypeRecommendContentLayoutBinding(@NonNull TaskbarTypeRecommendView rootView, @NonNull COUITextView floatTypeText, @NonNull COUITextView residentTypeText, @NonNull RadioButton taskbarFloatTypeBotton, @NonNull EffectiveAnimationView taskbarFloatTypeJson, @NonNull ConstraintLayout taskbarJsonAnim, @NonNull RadioGroup taskbarRadioGroup, @NonNull RadioButton taskbarResidentTypeBotton, @NonNull EffectiveAnimationView taskbarResidentTypeJson, @NonNull ConstraintLayout taskbarText, @NonNull TaskbarTypeRecommendView taskbarTypeRecommendViewLayout) {
        this.rootView = rootView;
        this.floatTypeText = floatTypeText;
        this.residentTypeText = residentTypeText;
        this.taskbarFloatTypeBotton = taskbarFloatTypeBotton;
        this.taskbarFloatTypeJson = taskbarFloatTypeJson;
        this.taskbarJsonAnim = taskbarJsonAnim;
        this.taskbarRadioGroup = taskbarRadioGroup;
        this.taskbarResidentTypeBotton = taskbarResidentTypeBotton;
        this.taskbarResidentTypeJson = taskbarResidentTypeJson;
        this.taskbarText = taskbarText;
        this.taskbarTypeRecommendViewLayout = taskbarTypeRecommendViewLayout;
    }

    @NonNull
    public TaskbarTypeRecommendView getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskbarTypeRecommendContentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskbarTypeRecommendContentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Kept detached during inflation so bind receives the recommendation view and not the
        // parent. With attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.taskbar_type_recommend_content_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskbarTypeRecommendContentLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // Nine lookups run in the order shown. Example: if the radio group and the two
        // resident-type views are absent but the earlier five are found, the message names
        // taskbar_radio_group, and the last three lookups never run.
        missingId: {
            id = R.id.float_type_text;
            COUITextView floatTypeText = (COUITextView) ViewFinder.findChildViewById(id, rootView);
            if (floatTypeText == null) {
                break missingId;
            }

            id = R.id.resident_type_text;
            COUITextView residentTypeText = (COUITextView) ViewFinder.findChildViewById(id, rootView);
            if (residentTypeText == null) {
                break missingId;
            }

            id = R.id.taskbar_float_type_botton;
            RadioButton taskbarFloatTypeBotton = (RadioButton) ViewFinder.findChildViewById(id, rootView);
            if (taskbarFloatTypeBotton == null) {
                break missingId;
            }

            id = R.id.taskbar_float_type_json;
            EffectiveAnimationView taskbarFloatTypeJson = (EffectiveAnimationView) ViewFinder.findChildViewById(id, rootView);
            if (taskbarFloatTypeJson == null) {
                break missingId;
            }

            id = R.id.taskbar_json_anim;
            ConstraintLayout taskbarJsonAnim = (ConstraintLayout) ViewFinder.findChildViewById(id, rootView);
            if (taskbarJsonAnim == null) {
                break missingId;
            }

            id = R.id.taskbar_radio_group;
            RadioGroup taskbarRadioGroup = (RadioGroup) ViewFinder.findChildViewById(id, rootView);
            if (taskbarRadioGroup == null) {
                break missingId;
            }

            id = R.id.taskbar_resident_type_botton;
            RadioButton taskbarResidentTypeBotton = (RadioButton) ViewFinder.findChildViewById(id, rootView);
            if (taskbarResidentTypeBotton == null) {
                break missingId;
            }

            id = R.id.taskbar_resident_type_json;
            EffectiveAnimationView taskbarResidentTypeJson = (EffectiveAnimationView) ViewFinder.findChildViewById(id, rootView);
            if (taskbarResidentTypeJson == null) {
                break missingId;
            }

            id = R.id.taskbar_text;
            ConstraintLayout taskbarText = (ConstraintLayout) ViewFinder.findChildViewById(id, rootView);
            if (taskbarText == null) {
                break missingId;
            }

            // The root is cast only after all children were found. A root of another type
            // therefore throws ClassCastException, not the missing-id error.
            TaskbarTypeRecommendView rootView_ = (TaskbarTypeRecommendView) rootView;

            // rootView is cast once more for the first argument, and rootView_ fills the last one,
            // so getRoot and taskbarTypeRecommendViewLayout return the same view.
            return new TaskbarTypeRecommendContentLayoutBinding((TaskbarTypeRecommendView) rootView, floatTypeText, residentTypeText, taskbarFloatTypeBotton, taskbarFloatTypeJson, taskbarJsonAnim, taskbarRadioGroup, taskbarResidentTypeBotton, taskbarResidentTypeJson, taskbarText, rootView_);
        }
        // Turns the id of the last lookup tried into its full resource name for the thrown
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
