/*
 * Inflates or wraps the taskbar_type_updated_content_layout view tree and exposes its root
 * LinearLayout plus one EffectiveAnimationView child as typed fields. Both inflate overloads end
 * in bind, which does the ID lookup and the casts once, so callers never search by ID themselves.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import bindingutils.ViewBindingUtils;

public final class TaskbarTypeUpdatedContentLayoutBinding {
  private final LinearLayout rootView;

  /**
   * Child found under R.id.taskbar_float_type_json; bind only builds a binding once this lookup is
   * non-null.
   */
  public final EffectiveAnimationView taskbarFloatTypeJson;

  /**
   * Same object as rootView, exposed as a public field next to the private root.
   */
  public final LinearLayout taskbarTypeUpdatedContentLayout;

  private TaskbarTypeUpdatedContentLayoutBinding(LinearLayout rootView,
      EffectiveAnimationView taskbarFloatTypeJson,
      LinearLayout taskbarTypeUpdatedContentLayout) {
    this.rootView = rootView;
    this.taskbarFloatTypeJson = taskbarFloatTypeJson;
    this.taskbarTypeUpdatedContentLayout = taskbarTypeUpdatedContentLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static TaskbarTypeUpdatedContentLayoutBinding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TaskbarTypeUpdatedContentLayoutBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false even when a parent is given, so the parent only supplies
    // layout params and addView below does the attaching. With attachToParent true and a null
    // parent, that addView call throws a NullPointerException.
    View root = inflater.inflate(R.layout.taskbar_type_updated_content_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TaskbarTypeUpdatedContentLayoutBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.taskbar_float_type_json;
      EffectiveAnimationView taskbarFloatTypeJson =
          (EffectiveAnimationView) ViewBindingUtils.findChildViewById(id, rootView);
      if (taskbarFloatTypeJson == null) {
        break missingId;
      }

      // The root itself fills this field, so a root that is not a LinearLayout fails this cast
      // with a ClassCastException.
      LinearLayout taskbarTypeUpdatedContentLayout = (LinearLayout) rootView;

      return new TaskbarTypeUpdatedContentLayoutBinding((LinearLayout) rootView,
          taskbarFloatTypeJson, taskbarTypeUpdatedContentLayout);
    }
    // Turns the numeric ID left in id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
