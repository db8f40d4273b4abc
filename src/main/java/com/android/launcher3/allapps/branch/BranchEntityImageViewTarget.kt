/*
 * A Glide target that loads a drawable for one list position and shows it only if the ImageView's
 * image tag still equals that position. An image that arrives after the view has been tagged for
 * another position is dropped.
 */
package com.android.launcher3.allapps.branch

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition

import com.android.common.debug.LogUtils
import com.android.launcher3.R

class BranchEntityImageViewTarget(val iconIV : ImageView, val position : Int) : ImageViewTarget<Drawable>(
    iconIV
) {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        super.onResourceReady(resource, transition)
        if (iconIV.getTag(R.id.image_tag) == position) {
            iconIV.setImageDrawable(resource)
        }
    }

    /**
     * Only logs, so the drawable that the base class sets through this hook during
     * super.onResourceReady is not displayed; onResourceReady's tag check does that instead.
     */
    override fun setResource(resource: Drawable?) {
        LogUtils.d("BranchUIManagerImpl", "setResource")
    }
}
