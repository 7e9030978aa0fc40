/*
 * Rotates the images added with addImage, each loaded by ImageLoader with Define's options.
 * refresh starts the rotation, and a tap reports the image's index to the listener.
 */
package com.valnenix.utils.ui;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnenix.config.Define;
import com.valnenix.utils.AnimationRes;

/** 首页轮播图 */
public class Banner extends ViewFlipper {
	private AdapterView.OnItemClickListener listener;

	public Banner(Activity activity, AdapterView.OnItemClickListener listener) {
		super(activity);
		this.listener = listener;
	}

	public void addImage(String url, String id) {
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setTag(id);
		// Read before addView, so the first image gets 0 and the second gets 1, in the order they
		// were added.
		final int position = getChildCount();
		// The listener gets null for the AdapterView and the index as both position and id; the
		// image's id is kept on the view's tag.
		iv.setOnClickListener(v -> listener.onItemClick(null, v, position, position));
		addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(url, iv, Define.getDisplayImageOptions());
	}

	/** 轮流显示已加入的图片 */
	public void refresh() {
		setInAnimation(AnimationRes.inFromRightAnimation());
		setOutAnimation(AnimationRes.outToLeftAnimation());
		setFlipInterval(3000);
		// With one image or none nothing flips, so a single banner stays still.
		if (getChildCount() > 1) {
			startFlipping();
		}
	}
}
