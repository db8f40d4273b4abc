/*
 * Shows a fixed list of gesture tutorial cards, each an image with a title, taken from two
 * parallel resource arrays that the constructor shortens when a feature flag is on.
 * onCreateViewHolder inflates one card and stores its image and title views in the holder.
 * onBindViewHolder then fills those views by position and wires the image's click to the
 * registered listener with that position. The listener must be set before the user taps, or taps
 * are ignored.
 */
package com.android.launcher.guide.side

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R

class GuideLearningViewAdapter(context: Context) : RecyclerView.Adapter<GuideLearningViewAdapter.ViewHolder>() {
    private var mContext: Context? = null
    /**
     * Drawable ids, one per card. mTitleIds must stay the same length and order, because both
     * arrays are read with the same position and getItemCount uses only this one.
     */
    private var mImageIds: IntArray = intArrayOf(R.drawable.gestures_learning_back, R.drawable.gestures_learning_home, R.drawable.gestures_learning_recent, R.drawable.gestures_learning_switchapp)
    private var mOnItemClickListener: OnRecycleItemClickListener? = null
    private var mTitleIds: IntArray = intArrayOf(R.string.side_gestures_back_msg, R.string.side_gestures_home_msg, R.string.gesture_navigation_slip_recents_title, R.string.side_gestures_switch_app_msg)
    private var mInflater: LayoutInflater? = null

    /**
     * Keeps the card's views so each bind reuses them instead of looking them up again.
     */
    class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        private var mImg: ImageView? = null
        private var mTxt: TextView? = null

        fun getMImg(): ImageView? {
            return this.mImg
        }

        fun getMTxt(): TextView? {
            return this.mTxt
        }

        fun setMImg(imageView: ImageView?) {
            this.mImg = imageView
        }

        fun setMTxt(textView: TextView?) {
            this.mTxt = textView
        }
    }

    init {
        this.mContext = context
        this.mInflater = context.getSystemService("layout_inflater") as LayoutInflater
        // With the light-animation feature, only the back and switch-app cards remain, so
        // getItemCount drops from 4 to 2.
        if (AppFeatureUtils.isHomeGestureLightAnimation()) {
            this.mImageIds = intArrayOf(R.drawable.gestures_learning_back, R.drawable.gestures_learning_switchapp)
            this.mTitleIds = intArrayOf(R.string.side_gestures_back_msg, R.string.side_gestures_switch_app_msg)
        }
    }

    override fun getItemCount(): Int {
        return this.mImageIds.size
    }

    fun setOnItemClickListener(onItemClickListener: OnRecycleItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mImg = holder.getMImg()
        if (mImg != null) {
            mImg.setImageResource(mImageIds.get(position))
        }
        val mTxt = holder.getMTxt()
        if (mTxt != null) {
            mTxt.setText(mTitleIds.get(position))
        }
        val mImg2 = holder.getMImg()
        if (mImg2 != null) {
            // The lambda captures the bind-time position, so a card that is rebound reports its
            // new position. Only the image is clickable, not the title.
            mImg2.setOnClickListener(View.OnClickListener {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onClick(position)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var inflate: View? = null
        if (mInflater != null) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            inflate = mInflater!!.inflate(R.layout.guide_page_learning_item, parent, false)
        }
        val viewHolder = ViewHolder(inflate!!)
        viewHolder.setMImg(if (inflate != null) inflate.findViewById<View?>(R.id.image) as ImageView else null)
        viewHolder.setMTxt(inflate.findViewById<View?>(R.id.title) as TextView)
        return viewHolder
    }

    fun interface OnRecycleItemClickListener {
        fun onClick(position: Int)
    }
}
