/*
 * Static helpers that load an image URL into an ImageView with Glide, scaled with fitCenter, with
 * a placeholder shown while loading that is reused on error.
 */
package com.android.launcher.manager;

import android.content.Context;
import android.widget.ImageView;

import com.android.launcher.R;
import com.bumptech.glide.Glide;

/**
 * Description : 图片显示
 */
public class GlideManager {
	public static void DisplayImageView(Context mContext,String url,ImageView iamgeView1){
		Glide.with(mContext)
				.load(url)
				.fitCenter()
				.placeholder(R.mipmap.ic_launcher)
				.error(R.mipmap.ic_launcher)
				.into(iamgeView1);
	}
	/**
	 * Same as above, but it uses the loading image and asks Glide for a fixed width and height
	 * through override.
	 */
	public static void DisplayImageViewAddWidth_Heigh(Context mContext,String url,ImageView iamgeView1,int width,int heigh){
		Glide.with(mContext)
				.load(url)
				.fitCenter()
				.placeholder(R.mipmap.loading)
				.error(R.mipmap.loading)
				.override(width, heigh)
				.into(iamgeView1);
	}
}
