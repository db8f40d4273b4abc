/*
 * Binds the pull-up guide panel, whose root is a PullUpGuidePagePanel holding two tip texts, a
 * find-more text, an animation view, a button and a placeholder view. inflate always inflates
 * detached, adds the root to the parent only on request, and then hands it to bind. bind resolves
 * the six children by id in a fixed order and fails on the first absent one, naming its resource.
 * The root is cast to the panel type only after every lookup succeeds.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.R;
import com.android.launcher3.pullup.view.PullUpGuidePagePanel;
import com.garberex.appcompat.button.COUIButton;
import com.oplus.anim.EffectiveAnimationView;

public final class PullUpDomesticTipsLayoutBinding implements ViewBinding {
  @NonNull
  private final PullUpGuidePagePanel rootView;

  /**
   * Typed as plain View, so a view of any class with the branch_place_holder id satisfies the
   * lookup; only its presence is checked.
   */
  @NonNull
  public final View branchPlaceHolder;

  @NonNull
  public final TextView findMoreTv;

  @NonNull
  public final TextView firstTipTv;

  /**
   * Resolved by id guide_anim_v; a view of another class under that id fails the assignment with
   * ClassCastException.
   */
  @NonNull
  public final EffectiveAnimationView guideAnimV;

  @NonNull
  public final COUIButton knowBtn;

  @NonNull
  public final TextView secondeTipTv;

  private PullUpDomesticTipsLayoutBinding(@NonNull PullUpGuidePagePanel rootView,
      @NonNull View branchPlaceHolder, @NonNull TextView findMoreTv, @NonNull TextView firstTipTv,
      @NonNull EffectiveAnimationView guideAnimV, @NonNull COUIButton knowBtn,
      @NonNull TextView secondeTipTv) {
    this.rootView = rootView;
    this.branchPlaceHolder = branchPlaceHolder;
    this.findMoreTv = findMoreTv;
    this.firstTipTv = firstTipTv;
    this.guideAnimV = guideAnimV;
    this.knowBtn = knowBtn;
    this.secondeTipTv = secondeTipTv;
  }

  @Override
  @NonNull
  public PullUpGuidePagePanel getRoot() {
    return rootView;
  }

  @NonNull
  public static PullUpDomesticTipsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PullUpDomesticTipsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pull_up_domestic_tips_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PullUpDomesticTipsLayoutBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view in "id".
    int id;
    // The order of lookups fixes which id is reported. Example: with find_more_tv and know_btn
    // both missing, the error names find_more_tv because it is checked second.
    missingId: {
      id = R.id.branch_place_holder;
      View branchPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (branchPlaceHolder == null) {
        break missingId;
      }

      id = R.id.find_more_tv;
      TextView findMoreTv = ViewBindings.findChildViewById(rootView, id);
      if (findMoreTv == null) {
        break missingId;
      }

      id = R.id.first_tip_tv;
      TextView firstTipTv = ViewBindings.findChildViewById(rootView, id);
      if (firstTipTv == null) {
        break missingId;
      }

      id = R.id.guide_anim_v;
      EffectiveAnimationView guideAnimV = ViewBindings.findChildViewById(rootView, id);
      if (guideAnimV == null) {
        break missingId;
      }

      id = R.id.know_btn;
      COUIButton knowBtn = ViewBindings.findChildViewById(rootView, id);
      if (knowBtn == null) {
        break missingId;
      }

      id = R.id.seconde_tip_tv;
      TextView secondeTipTv = ViewBindings.findChildViewById(rootView, id);
      if (secondeTipTv == null) {
        break missingId;
      }

      // rootView is cast to PullUpGuidePagePanel only here, so a wrongly typed root still passes
      // the six lookups before it fails.
      return new PullUpDomesticTipsLayoutBinding((PullUpGuidePagePanel) rootView, branchPlaceHolder,
          findMoreTv, firstTipTv, guideAnimV, knowBtn, secondeTipTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
